/*
 * Spinner adapter that shows vehicle-type names, each beside an image picked by its position.
 * getView and getDropDownView bind in the same way: a ViewHolder is cached in the row tag, the
 * name is taken from the array, the image is chosen from the 1-based position, and the font is
 * applied. Images exist only for the first four positions.
 */
package com.melvolor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.utils.AppConstants;

import java.text.NumberFormat;

public class CarTypeAdapter extends ArrayAdapter<String> implements AppConstants {
    /**
     * The vehicle-type names shown in the spinner. getCount uses this array's length.
     */
    public String[] countryList;
    private Context mContext;
    private LayoutInflater inflater;
    private Typeface typefaceOpenSansRegular;
    private NumberFormat formatter;

    public CarTypeAdapter(Context context, String[] tempList) {
        super(context, R.layout.item_spn_country_code, tempList);

        this.mContext = context;
        this.countryList = tempList;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Font loaded once per adapter and reused for every row.
        typefaceOpenSansRegular = Typeface.createFromAsset(mContext.getAssets(), "VarelaRound-Regular.ttf");
        formatter = ApplicationController.getNumberFormatter();
    }

    @Override
    public int getCount() {
        return countryList.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*private view holder class*/
    public class ViewHolder {
        TextView txtCarName;
        ImageView ivCarType;

        public TextView gettxtCarName() {
            return txtCarName;
        }

        public void settxtCarName(TextView txtCarName) {
            this.txtCarName = txtCarName;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_spn_car_types, parent, false);

            holder.txtCarName = (TextView) convertView.findViewById(R.id.txt_car_name);
            holder.ivCarType = (ImageView) convertView.findViewById(R.id.iv_car_type);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtCarName.setText(countryList[position]);
        // Position 0 becomes "1" and shows type_1. From position 4 on, no image is set, so a
        // recycled row keeps the image it showed before.
        setCarTypes("" + (position + 1), holder);

        setfont(holder);
        return convertView;
    }

    /**
     * Binds the popup rows exactly like the collapsed view, so both show the same image and font.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_spn_car_types, parent, false);
            holder.txtCarName = (TextView) convertView.findViewById(R.id.txt_car_name);
            holder.ivCarType = (ImageView) convertView.findViewById(R.id.iv_car_type);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtCarName.setText(countryList[position]);
        setCarTypes("" + (position + 1), holder);

        setfont(holder);
        return convertView;
    }

    private void setfont(ViewHolder holder) {
        holder.txtCarName.setTypeface(typefaceOpenSansRegular);

    }

    /**
     * Compares trimmed strings, so " 2" still maps to type_2. Unmatched ids leave the image
     * untouched.
     */
    private void setCarTypes(String carId, ViewHolder holder) {
        if (carId.trim().equals("1")) {
            holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_1);
        } else if (carId.trim().equals("2")) {
            holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_2);
        } else if (carId.trim().equals("3")) {
            holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_3);
        } else if (carId.trim().equals("4")) {
            holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_4);
        }
    }

}
