/*
 * Shows an unpaid trip's invoice and lets the passenger start an online payment for it. The
 * invoice arrives as a JSON string in the "TRIP_INVOICE_DATA" extra, is parsed with Gson into
 * TripInvoiceModel, and fills the trip id, addresses, amount, pickup time and driver photo. Pay
 * Now requests an RSA key for the trip, and a usable reply opens CCAvenueWebViewActivity with
 * gateway settings, the raw key reply and the original invoice JSON. onCreate must build the views
 * and the formatter before reading the intent, because setData writes into them.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.CCAvenuePayment.CCAvenueWebViewActivity;
import com.melvolor.model.RSAResponseModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PendingPaymentActivity extends AbstractFragmentActivity {

	private Activity activity;
	private TextView txtTripIdValue, txtPickupValue, txtAmountToPayValue, txtDestinationValue;
	private Button btnPayNow;
	private ImageView imgDriver;
	private Bundle bundle;
	private String invoiceData;
	private String tourId;
	private TextView txtPickupTime;
	private Float finalAmountCollected;
	private DecimalFormat decimalFormat;
		
	/**
	 * setListeners needs btnPayNow and the inherited ibtnLeft, so it runs after initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_payments);		
		activity = this;		
		initUI();
		setStatusBar();
		setListeners();
		getIntentData();
	}

	@Override
	public void initUI() {
		super.initUI();
		txtTripIdValue = (TextView) findViewById(R.id.txt_trip_id_title);
		txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
		txtAmountToPayValue = (TextView) findViewById(R.id.txt_amount_to_pay_value);
		txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
		btnPayNow = (Button) findViewById(R.id.btn_pay_now);
		imgDriver = (ImageView) findViewById(R.id.img_driver);
		txtPickupTime = (TextView) findViewById(R.id.txt_pickup_time);
		// Both header views come from the base class and may be absent from this layout, hence the
		// null checks.
		if (txtHeader != null) {
			txtHeader.setText(activity.getResources().getString(R.string.pending_payment));
		}
		if (txtNotificationCount != null) {
			txtNotificationCount.setVisibility(View.GONE);
		}
		// US symbols keep '.' as the separator whatever the device locale; "00.00" gives at least
		// two integer digits and exactly two decimals, so 5.5 shows as "05.50" and 123.456 as
		// "123.46".
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("00.00", otherSymbols);
	}

	private void setListeners() {
		btnPayNow.setOnClickListener(new PayNowClickListener());
		ibtnLeft.setOnClickListener(new onBackClickListener());
	}
	
	/**
	 * An empty trip id hides its row, while empty addresses leave the layout's text in place.
	 */
	private void setData(TripInvoiceModel tripInvoiceModel) {
		if (!TextUtils.isEmpty(tripInvoiceModel.getUserTourId())) {
			txtTripIdValue.setText(String.format(activity.getResources().getString(R.string.trip_id_msg_format), tripInvoiceModel.getUserTourId()));
		} else {
			txtTripIdValue.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(tripInvoiceModel.getSourceAddress())) {
			txtPickupValue.setText(tripInvoiceModel.getSourceAddress());
		}
		if (!TextUtils.isEmpty(tripInvoiceModel.getDestinationAddress())) {
			txtDestinationValue.setText(tripInvoiceModel.getDestinationAddress());
		}
		txtAmountToPayValue.setText(activity.getResources().getString(R.string.currency_name) + " "
				+ decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));
		// A non-positive time leaves the pickup-time label as laid out; otherwise it is shown as
		// day/month/year with a 12-hour clock and AM/PM marker.
		if (tripInvoiceModel.getDateTime() > 0) {
			txtPickupTime.setText(DateUtils.getInstance().getDateFromLong(tripInvoiceModel.getDateTime(), "dd/MM/yyyy, hh:mm aa"));
		}	
		loadDriverImage(tripInvoiceModel.getdPhotoUrl());
	}
	
	/**
	 * Packs the settings the payment web view reads; redirect and cancel both use the same URL.
	 */
	private void goToPayment(String result) {
		Bundle bundle = new Bundle();
		bundle.putString("access_code", "YOUR_CCAVENUE_ACCESS_CODE");
		bundle.putString("merchant_id", "YOUR_CCAVENUE_MERCHANT_ID");
		bundle.putString("currency", activity.getResources().getString(R.string.currency_ccavenue));
		bundle.putString("redirect_url", AbstractApiModel.CCAVENUE_REDIRECTION_URL);
		bundle.putString("cancel_url", AbstractApiModel.CCAVENUE_REDIRECTION_URL);		
		bundle.putString("rsa_key_url", AbstractApiModel.CCAVENUE_RSA_KEY_URL);
		// The whole reply from the key request is passed on, not just the key, together with the
		// invoice JSON read from the intent.
		bundle.putString("rsa_response", result);
		bundle.putString("TRIP_INVOICE_DATA", invoiceData);
		goToActivity(activity, CCAvenueWebViewActivity.class, bundle);
	}

	public class onBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * When the extra is empty nothing is shown and tourId stays null, so Pay Now does nothing.
	 * tourId and finalAmountCollected are cached from the parsed model.
	 */
	private void getIntentData() {
		bundle = this.getIntent().getExtras();
		invoiceData = bundle.getString("TRIP_INVOICE_DATA");
		if(!TextUtils.isEmpty(invoiceData)) {
			TripInvoiceModel model = new Gson().fromJson(invoiceData, TripInvoiceModel.class);
			tourId = model.getTourId();
			finalAmountCollected = model.getFinalAmountCollected();
			setData(model);
		}
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
	/*****************DRIVER PHOTO ***********************/
	private void loadDriverImage(String imageUrl) {
		// The photo URL is the server base and project name followed by the relative path from the
		// invoice; nothing loads for an empty path, so the image view keeps its layout content.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
		if(!TextUtils.isEmpty(imageUrl)) {
			// Picasso shows the animated placeholder while loading and the default profile picture
			// on failure, and fit() scales the image to the view's size.
			Picasso.with(activity).load(photoUrl).fit().error(R.drawable.img_profile_pic)
			.placeholder(R.drawable.progress_animation).into(imgDriver);
		}
	}
	
	/*********************CCAVENUE*****************************/
	public void callGetRSAKeyApiTask(String accessCode, String tourId, String env) {
		// Unlike the credit balance request, this one shows the progress bar while it waits; the
		// reply goes to GetRSAKeyApiCallResult.
		ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getCCAVENUERSAKey(
				activity, new GetRSAKeyApiCallResult(),	accessCode, tourId, env);
		
		pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
		pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
	}
	/********* GET RSA KEY API CALL RESULT *********/
	private class GetRSAKeyApiCallResult implements ApiCallAsyncTaskDelegate {

		/**
		 * Checks run in a fixed order: an HTML page in place of JSON gives a generic error toast;
		 * a null parse result does nothing; a key that is itself an HTML page gives the same
		 * toast; a key containing "ERROR" is shown as the message text; an empty key asks the user
		 * to retry later; any other key continues to payment.
		 */
		@Override
		public void apiCallResult(String result) {
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				RSAResponseModel tempModel = responseParser.getRSAResponseModel(result);
				if (tempModel != null) {
					if (tempModel.getRsaKey().contains("<!DOCTYPE html><html><head>")) {
						displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
					} else if (tempModel.getRsaKey().contains("ERROR")) {
						displayToastMessage(tempModel.getRsaKey());
					} else if (TextUtils.isEmpty(tempModel.getRsaKey())) {
						displayToastMessage(activity.getResources().getString(R.string.try_after_sometime));						
					} else {
						goToPayment(result);
					}
				}
			}
		}
	}
	
	private class PayNowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a tour id from the invoice the tap is ignored; otherwise the access code
			// string, the tour id and the "LIVE" environment go to the key request.
			if(!TextUtils.isEmpty(tourId)) {
				callGetRSAKeyApiTask("YOUR_CCAVENUE_ACCESS_CODE", tourId, "LIVE");
			}			
		}
	}
}
