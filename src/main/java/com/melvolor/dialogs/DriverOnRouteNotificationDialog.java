/*
 * Shows a dialog telling the passenger that a driver has accepted the trip, filled from the
 * BookingStatusResponseModel given to the constructor. onCreate sets the layout, makes the window
 * background transparent and calls iniUI. iniUI binds the views, applies the VarelaRound font
 * across the whole tree and then calls setData. setData fills in the message, driver, car and
 * rating fields and passes the photo path to loadDriverImage, which loads the photo with Picasso.
 * The OK button only dismisses the dialog, and the activity passed in must be a
 * SlidingFragmentActivity because the font is created through it.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.filedownload.FileDownloadModel;
import com.melvolor.filedownload.FileLoadAsyncTaskListDelegate;
import com.melvolor.filedownload.FileLoadAsynkTask;
import com.melvolor.model.BookingStatusResponseModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class DriverOnRouteNotificationDialog extends Dialog {

	private RelativeLayout rltLayoutRoot;
	private TextView txtDriverName, txtCarColor, txtCarName, txtNotificationMsg,
			txtCarNo, txtCarType, txtNoRatingAvailable;
	private ImageView imgDriver, imgCarType;
	private Button btnOkey;
	private RatingBar rbDriver;
	private Activity activity;
	private BookingStatusResponseModel bookingStatusResponseModel;
	private Typeface typeFaceMyriad;

	public DriverOnRouteNotificationDialog(Activity activity,
			BookingStatusResponseModel bookingStatusResponseModel) {
		super(activity);
		this.activity = activity;
		this.bookingStatusResponseModel = bookingStatusResponseModel;
		// The cast throws ClassCastException for any other activity type; the font is created once
		// here and reused by setAllTypeface for every text view.
		typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("VarelaRound-Regular.ttf");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_car_route_notification);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iniUI();

	}

	private void iniUI() {
		rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
		txtNotificationMsg = (TextView) findViewById(R.id.txt_notification_message);
		imgDriver = (ImageView) findViewById(R.id.img_driver);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		// This progress image is made visible, and nothing in this class hides it again.
		ImageView progressImage = (ImageView) findViewById(R.id.img_holo_driver_image);
		progressImage.setVisibility(View.VISIBLE);
		txtCarType = (TextView) findViewById(R.id.txt_car_type);
		imgCarType = (ImageView) findViewById(R.id.img_car_type);
		txtCarColor = (TextView) findViewById(R.id.txt_car_color);
		txtCarName = (TextView) findViewById(R.id.txt_car_name);
		txtCarNo = (TextView) findViewById(R.id.txt_car_number);
		rbDriver = (RatingBar) findViewById(R.id.rb_driver1);
		btnOkey = (Button) findViewById(R.id.btn_okey);
		btnOkey.setOnClickListener(new OkeyButtonOnClickListener());
		txtNoRatingAvailable = (TextView) findViewById(R.id.txt_no_rating_available);

		// Runs after every view is bound and before setData, so each TextView under the root,
		// including the OK button (Button is a TextView), gets the font before text is filled in.
		setAllTypeface(rltLayoutRoot);

		setData();

	}

	private void setData() {
		// Joins first and last name from preferences with a single space, using a separate
		// preference manager instance for each part.
		String passengerName = new AppPreferenceManager(activity)
				.getFirstName()
				+ " "
				+ new AppPreferenceManager(activity).getLastName();
		String message = activity.getResources().getString(
				R.string.driver_accept_trip_msg);
		// The resource text should contain the literal {passenger_name}; if it does not, the
		// message appears unchanged.
		txtNotificationMsg.setText(message.replace("{passenger_name}",
				passengerName));

		txtDriverName.setText(bookingStatusResponseModel.getFullName());
		txtCarColor.setText(bookingStatusResponseModel.getCarColor());
		txtCarName.setText(bookingStatusResponseModel.getModelName());
		txtCarNo.setText(bookingStatusResponseModel.getCarPlateNo());

		// The car type id is compared case-insensitively against "1" to "4", and each match sets
		// its own icon and label; any other id leaves the layout's defaults, and a null id throws
		// NullPointerException.
		if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase("1")) {
			imgCarType
					.setImageResource(R.drawable.img_vehicle_type_1_clicked);
			txtCarType.setText(R.string.cartype_1);
		} else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase(
				"2")) {
			imgCarType
					.setImageResource(R.drawable.img_vehicle_type_2_clicked);
			txtCarType.setText(R.string.cartype_2);
		} else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase(
				"3")) {
			imgCarType
					.setImageResource(R.drawable.img_vehicle_type_3_clicked);
			txtCarType.setText(R.string.cartype_3);
		} else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase(
				"4")) {
			imgCarType
					.setImageResource(R.drawable.img_vehicle_type_4_clicked);
			txtCarType.setText(R.string.cartype_4);
		}

		// The rating string is parsed to a float, so null or non-numeric text throws here. For
		// example "4.5" shows the bar with 4.5 stars, while "0" shows the no-rating text and hides
		// the bar with INVISIBLE, which keeps its space in the layout.
		Float rating = Float.parseFloat(bookingStatusResponseModel.getRating());

		if (rating > 0) {
			txtNoRatingAvailable.setVisibility(View.GONE);
			rbDriver.setVisibility(View.VISIBLE);
			rbDriver.setRating(rating);
		} else {
			txtNoRatingAvailable.setVisibility(View.VISIBLE);
			rbDriver.setVisibility(View.INVISIBLE);
		}

		String imageUrl = bookingStatusResponseModel.getPhotoUrl();
		loadDriverImage(imageUrl);
	}

	private void loadDriverImage(String imageUrl) {
		// Builds an absolute URL by putting the server base and project name in front of the
		// relative path from the model. Picasso shows progress_animation while loading and
		// img_driver if loading fails, and fit() scales the photo to the ImageView bounds.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
		if (photoUrl != null && !photoUrl.equals("")) {
			String imageName = photoUrl;
			Picasso.with(activity).load(imageName).fit()
					.error(R.drawable.img_driver)
					.placeholder(R.drawable.progress_animation)
					.into(imgDriver);
		}
	}

	/**
	 * An alternative loader that downloads the photo into a cache file with FileLoadAsynkTask and
	 * decodes it in DriverProfileImageResult; it builds the URL with the "/taxijet" path and takes
	 * the local file name from FileUtils.
	 */
	private void setImage(String imageUrl) {
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + "/taxijet" + imageUrl;
		if (photoUrl != null && !photoUrl.equals("")) {
			String imageName = FileUtils.generateFileNameFromUrl(photoUrl);
			String imageLocalPath = getDirectory() + File.separator + imageName;

			FileDownloadModel imageDownloadModel = new FileDownloadModel();
			imageDownloadModel.setImageLocalPath(imageLocalPath);
			imageDownloadModel.setImageUrl(photoUrl);
			FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(
					new DriverProfileImageResult(imageLocalPath),
					imageDownloadModel, getDirectory(), activity);
			imageLoadAsynkTask.execute(imageLoadAsynkTask);
		}
	}

	/**
	 * Callback for setImage's download; it keeps the local path so the completion handler knows
	 * which file to decode.
	 */
	private class DriverProfileImageResult implements
			FileLoadAsyncTaskListDelegate {
		private String imageLocalPath;

		public DriverProfileImageResult(String imageLocalPath) {
			this.imageLocalPath = imageLocalPath;
		}

		@Override
		public void imageLoadAsyncTaskListUpdates(String localPath) {

		}

		@Override
		public void imageLoadAsyncTaskListOnComplete() {
			// The photo is decoded with a 200 by 200 sampling target to keep the bitmap small in
			// memory.
			imgDriver.setImageBitmap(FileUtils.decodeSampledBitmapFromPath(
					imageLocalPath, 200, 200));
		}
	}

	private String getDirectory() {
		// Uses the external cache directory when one is available and falls back to the app's
		// internal cache otherwise.
		return activity.getExternalCacheDir() == null ? activity.getCacheDir()
				+ "driver_profile" : activity.getExternalCacheDir()
				+ "driver_profile";
	}

	/**
	 * Walks the view tree recursively: groups recurse into each child, leaf TextViews get the
	 * font, and any other view is left alone; an empty group returns at once.
	 */
	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup) {
			if (((ViewGroup) view).getChildCount() == 0)
				return;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeFaceMyriad);
		}
	}

	private class OkeyButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DriverOnRouteNotificationDialog.this.dismiss();
		}

	}

}
