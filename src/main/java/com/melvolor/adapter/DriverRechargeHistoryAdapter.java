/*
 * Lists a driver's recharge history, one row per DriverRechargeHistoryModel copied from the
 * caller's list at construction. getView reuses recycled rows through a ViewHolder kept in the row
 * tag and sets the VarelaRound typeface only on newly inflated rows. It then binds the date,
 * recharge mode, order status and ride count for the position. The status picks text, color and
 * icon, and the ride label picks a singular or plural string from the absolute ride count.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.model.DriverRechargeHistoryModel;
import com.melvolor.utils.DateUtils;

import java.util.ArrayList;

public class DriverRechargeHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<DriverRechargeHistoryModel> summaryList = new ArrayList<DriverRechargeHistoryModel>();
    private LayoutInflater mLayoutInflater;
    private Typeface typeFaceVarelaRound;
    private String dateFormat;

    public DriverRechargeHistoryAdapter(Activity activity, ArrayList<DriverRechargeHistoryModel> summaryList) {
        this.activity = activity;
        this.mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.summaryList.addAll(summaryList);
        // The cast requires the activity to be a SlidingFragmentActivity, or construction throws
        // ClassCastException.
        typeFaceVarelaRound = ((SlidingFragmentActivity) activity)
                .createTypeFace("VarelaRound-Regular.ttf");
    }

    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public DriverRechargeHistoryModel getItem(int position) {
        return summaryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, matching the list order at the time of the call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A null parent means the row's root layout params are not resolved against the list.
            convertView = mLayoutInflater.inflate(R.layout.item_recharge_rides_history, null);
            viewHolder = new ViewHolder();
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.txtRechargeCode = (TextView) convertView.findViewById(R.id.txt_recharge_code);
            viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            viewHolder.txtRechargeModes=(TextView)convertView.findViewById(R.id.txt_recharge_mode);
            viewHolder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
            convertView.setTag(viewHolder);
            setAllTypeface(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Dates use a fixed pattern of day/month/year followed by twelve-hour time and an AM/PM
        // marker, whatever the device locale's own date order.
        String dateTime = DateUtils.getInstance().getDateFromLong(summaryList.get(position).getDate(), "dd/MM/yyyy, hh:mm aa");
        String status = summaryList.get(position).getOrderStatus();
        // The absolute value picks the label, so a count of -3 still takes the plural string while
        // the shown text keeps the sign, "-3" followed by the rides string.
        int noOfRides = Math.abs(summaryList.get(position).getNoOfRides());
        viewHolder.txtDate.setText(dateTime);
        // A null or empty mode shows the blank_space string, so the mode view is always
        // overwritten when a row is reused.
        if (!TextUtils.isEmpty(summaryList.get(position).getRechargeMode()))
            viewHolder.txtRechargeModes.setText(summaryList.get(position).getRechargeMode());
        else
            viewHolder.txtRechargeModes.setText(activity.getString(R.string.blank_space));

        // Matching is case-insensitive: "SUCCESS" shows green with the success icon, any other
        // non-empty status shows "Failed" in red with the fail icon. For a null or empty status
        // the three status views are left untouched.
        if (!TextUtils.isEmpty(status)) {
            if (status.equalsIgnoreCase("Success")) {
                viewHolder.txtStatus.setText("Success");
                viewHolder.txtStatus.setTextColor(Color.GREEN);
                viewHolder.imgStatus.setImageResource(R.drawable.icon_success);
            } else {
                viewHolder.txtStatus.setText("Failed");
                viewHolder.txtStatus.setTextColor(Color.RED);
                viewHolder.imgStatus.setImageResource(R.drawable.icon_fail);

            }
        }
        // Only counts above 1 in absolute value take the rides string; 0, 1 and -1 all take ride,
        // and 2 takes rides.
        if (noOfRides > 1)
            viewHolder.txtRechargeCode.setText(summaryList.get(position).getNoOfRides() + " " + activity.getString(R.string.rides));
        else
            viewHolder.txtRechargeCode.setText(summaryList.get(position).getNoOfRides() + " " + activity.getString(R.string.ride));

        return convertView;
    }

    /**
     * Recurses through every ViewGroup that has children and gives each leaf TextView the
     * VarelaRound face.
     */
    private void setAllTypeface(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceVarelaRound);
        }

    }

    /**
     * Holds the row's views so lookups happen once per inflated row.
     */
    private static class ViewHolder {
        private TextView txtDate;
        private TextView txtRechargeCode;
        private TextView txtStatus;
        private TextView txtRechargeModes;
        private ImageView imgStatus;

    }
}
