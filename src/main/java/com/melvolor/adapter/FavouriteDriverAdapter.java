/*
 * Binds favourite drivers to rows showing the name, phone, car color and model, rating and photo.
 * Unlike a copying adapter, it extends ArrayAdapter and keeps the caller's list object itself, so
 * getCount and the inherited getItem read that shared list. Rows are recycled through a ViewHolder
 * tag. Each bind shows the delete area only for models marked selected, and loads the photo
 * through Picasso from the server base URL joined to the model's path.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.model.FavouriteDriverModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavouriteDriverAdapter extends ArrayAdapter<FavouriteDriverModel> implements AppConstants{

	private Activity mContext;
	private ArrayList<FavouriteDriverModel> favouriteDriverModels;
	private LayoutInflater inflater;

	private Typeface typefaceOpenSansRegular;

	public FavouriteDriverAdapter(Activity context, ArrayList<FavouriteDriverModel> tempList) {
		super(context, R.layout.item_fav_driver, tempList);
		this.mContext = context;
		// The same list reference is kept here and in ArrayAdapter, so edits by the caller change
		// what both see.
		this.favouriteDriverModels = tempList;
		inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// createFromAsset throws if the font file is missing from the app's assets.
		typefaceOpenSansRegular = Typeface.createFromAsset(mContext.getAssets(), "VarelaRound-Regular.ttf");

	}

	@Override
	public int getCount() {
		// Reads the shared list directly, so the count reflects the caller's current list size.
		return favouriteDriverModels.size();
	}


	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if(convertView == null){

			viewHolder = new ViewHolder();

			// Inflating with the parent and attachToRoot false resolves the row's layout params
			// against the list without adding the row to it.
			convertView = inflater.inflate(R.layout.item_fav_driver, parent, false);

			viewHolder.txtDriverName = (TextView)convertView.findViewById(R.id.txt_driver_name);
			viewHolder.txtCarColor = (TextView)convertView.findViewById(R.id.txt_car_color);
			viewHolder.txtCarModel = (TextView)convertView.findViewById(R.id.txt_car_details);

			viewHolder.txtContactNumber = (TextView)convertView.findViewById(R.id.txt_phone_no);
			viewHolder.imgDriver = (ImageView)convertView.findViewById(R.id.img_driver);
			viewHolder.rbDriver = (RatingBar)convertView.findViewById(R.id.rb_driver);
			viewHolder.rltDelete = (RelativeLayout)convertView.findViewById(R.id.rlt_delete);
			viewHolder.btnDelete = (TextView)convertView.findViewById(R.id.btn_delete);

			convertView.setTag(viewHolder);

		}else{

			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Visibility is set in both branches, so a recycled row never keeps the delete area from
		// another position.
		if(favouriteDriverModels.get(position).isSelected()){

			viewHolder.rltDelete.setVisibility(View.VISIBLE);

		}else{

			viewHolder.rltDelete.setVisibility(View.GONE);

		}


		// String concatenation turns a null part into the text "null"; a first name "Ana" with a
		// null last name shows "Ana null".
		viewHolder.txtDriverName.setText(favouriteDriverModels.get(position).getFirstName()+" "+favouriteDriverModels.get(position).getLastName());
		viewHolder.txtContactNumber.setText(favouriteDriverModels.get(position).getPhoneNo());
		viewHolder.txtCarColor.setText(favouriteDriverModels.get(position).getCarColor());
		viewHolder.txtCarModel.setText(favouriteDriverModels.get(position).getModelName());
		// A photo loads only when the path is not empty. Otherwise any pending load is cancelled and
		// the default image is shown.
		if (favouriteDriverModels.get(position).getPhotoUrl()!=null && favouriteDriverModels.get(position).getPhotoUrl().length()>0) {
			// The path is appended to the server base URL, so the model holds a relative path. The
			// default driver image shows while loading and replaces a failed load.
			Picasso.with(mContext)
					.load(AbstractApiModel.SERVER_BASE_URL+favouriteDriverModels.get(position).getPhotoUrl())
					.placeholder(mContext.getResources().getDrawable(R.drawable.img_driver))
					.error(mContext.getResources().getDrawable(R.drawable.img_driver))
					.into(viewHolder.imgDriver);
		} else {
			// Cancelling stops an earlier load started for this recycled ImageView from
			// overwriting the default image later.
			Picasso.with(mContext).cancelRequest(viewHolder.imgDriver);
			viewHolder.imgDriver.setImageResource(R.drawable.img_driver);
		}
		// The model's rating is narrowed to float because RatingBar takes a float.
		viewHolder.rbDriver.setRating((float)favouriteDriverModels.get(position).getRating());
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder also keeps a reference to its adapter.
	 */
	private class ViewHolder{

		TextView txtDriverName,txtCarColor,txtCarModel,txtContactNumber,btnDelete;
		ImageView imgDriver;
		RatingBar rbDriver;
		RelativeLayout rltDelete;
	}


}
