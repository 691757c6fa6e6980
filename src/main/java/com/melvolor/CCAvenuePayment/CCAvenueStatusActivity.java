/*
 * Shows the result of a passenger payment for a tour. The tourId extra is read on create and
 * drives a status API task. Its delegate parses the reply into a CCAvenueTransactionModel and
 * hands it to setData, which fills in status, icon, bank reference, tour id, card, mode and
 * amount. Leaving through OK, the header's left button or back runs goToMainScreen, whose target
 * depends on whether the stored model reports SUCCESS. The transactionModel field links the API
 * delegate, setData and goToMainScreen.
 */
package com.melvolor.CCAvenuePayment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.model.CCAvenueTransactionModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.ui.AbstractFragmentActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CCAvenueStatusActivity extends AbstractFragmentActivity {

	private TextView txtReferenceNumberValue;
	private TextView txtTripIdValue;
	private TextView txtCardNameValue;
	private TextView txtPaymentModeValue;
	private TextView txtAmountValue;
	private TextView txtPaymentStatus;

	private ImageView ivPaymentStatus;

	private Button btnOk;

	private Activity activity;
	private DecimalFormat decimalFormat;

	private String tourId;

	private Bundle bundle;

	/**
	 * Null until the API reply is parsed; goToMainScreen checks for that case.
	 */
	private CCAvenueTransactionModel transactionModel;

	/**
	 * Views must be bound before listeners are attached, and tourId must be read before the
	 * request that uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccavenue_status);

		activity = this;
		initUI();
		setStatusBar();

		setListeners();

		getIntentData();

		callTransactionStatusApiTask();

	}

	@Override
	public void initUI() {
		super.initUI();

		txtReferenceNumberValue = (TextView) findViewById(R.id.txt_reference_number_value);
		txtTripIdValue = (TextView) findViewById(R.id.txt_trip_id_value);
		txtCardNameValue = (TextView) findViewById(R.id.txt_card_name_value);
		txtPaymentModeValue = (TextView) findViewById(R.id.txt_payment_mode_value);
		txtAmountValue = (TextView) findViewById(R.id.txt_amount_value);
		txtPaymentStatus = (TextView) findViewById(R.id.txt_payment_status);

		ivPaymentStatus = (ImageView) findViewById(R.id.iv_payment_status);

		btnOk = (Button) findViewById(R.id.btn_ok);

		// Unlike the driver screen, the right header button is left as the base class set it.
		if (txtHeader != null) {
			txtHeader.setText(activity.getResources().getString(
					R.string.payment_status));
		}

		if (txtNotificationCount != null) {
			txtNotificationCount.setVisibility(View.GONE);
		}
		
		// US symbols fix the separator to a dot; "00.00" pads to two integer digits and rounds to
		// two decimals, so 7.5 shows as 07.50.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		
		decimalFormat = new DecimalFormat("00.00", otherSymbols);

	}

	private void getIntentData() {
		bundle = getIntent().getExtras();

		if (bundle != null) {
			tourId = bundle.getString("tourId");
		}
	}

	public void callTransactionStatusApiTask() {

		// No request is made when the extra is missing, leaving the layout in its initial state.
		if (tourId != null) {
			ApiCallAsyncTask transactionStatuApiCallAsyncTask = AsyncTaskForRequest
					.getCCAvenueTransactionStatusApiTask(tourId,
							activity, new CCAvenueTransactionApiCallResult());

			transactionStatuApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading_wait));

			transactionStatuApiCallAsyncTask.execute(transactionStatuApiCallAsyncTask);
		}
	}

	private void setData() {
		// An empty order status means no usable result, so the screen shows a toast and finishes.
		if (!TextUtils.isEmpty(transactionModel.getOrderStatus())) {
			txtPaymentStatus.setVisibility(View.VISIBLE);
			ivPaymentStatus.setVisibility(View.VISIBLE);
			
			if (transactionModel.getOrderStatus().equalsIgnoreCase(
					"SUCCESS")) {
				txtPaymentStatus.setText(activity.getResources().getString(
						R.string.payment_success));

				txtPaymentStatus.setTextColor(activity.getResources().getColor(
						R.color.green));

				ivPaymentStatus.setImageResource(R.drawable.icon_success);

			} else {
				// The server's failure message wins over the status-based text; only when it is
				// empty does Aborted map to the cancelled string, and every other status maps to
				// the failed string.
				if (!TextUtils.isEmpty(transactionModel.getFailureMessage())) {
					txtPaymentStatus.setText(transactionModel.getFailureMessage());
				} else {
					if (transactionModel.getOrderStatus().equalsIgnoreCase(
							"Aborted")) {
						txtPaymentStatus.setText(activity.getResources().getString(
								R.string.payment_cancelled));
					} else {
						txtPaymentStatus.setText(activity.getResources().getString(
								R.string.payment_failed));
					}
				}

				txtPaymentStatus.setTextColor(activity.getResources().getColor(
						R.color.red));

				ivPaymentStatus.setImageResource(R.drawable.icon_fail);
			}

			// Blank or literal "null" values, trimmed and compared case-insensitively, are
			// replaced by the blank_space string.
			if (!TextUtils.isEmpty(transactionModel.getBankRefNo()) && !transactionModel.getBankRefNo().trim().equalsIgnoreCase("null")) {
				txtReferenceNumberValue.setText(transactionModel.getBankRefNo());
			} else {
				txtReferenceNumberValue.setText(activity.getResources().getString(R.string.blank_space));
			}

			// The trip id row shows the user's tour id from the reply.
			if (!TextUtils.isEmpty(transactionModel.getUserTourId()) && !transactionModel.getUserTourId().trim().equalsIgnoreCase("null")) {
				txtTripIdValue.setText(transactionModel.getUserTourId());
			} else {
				txtTripIdValue.setText(activity.getResources().getString(R.string.blank_space));
			}

			if (!TextUtils.isEmpty(transactionModel.getCardName()) && !transactionModel.getCardName().trim().equalsIgnoreCase("null")) {
				txtCardNameValue.setText(transactionModel.getCardName());
			} else {
				txtCardNameValue.setText(activity.getResources().getString(R.string.blank_space));
			}

			if (!TextUtils.isEmpty(transactionModel.getPaymentMode()) && !transactionModel.getPaymentMode().trim().equalsIgnoreCase("null")) {
				txtPaymentModeValue.setText(transactionModel.getPaymentMode());
			} else {
				txtPaymentModeValue.setText(activity.getResources().getString(R.string.blank_space));
			}
			
			// The amount is shown after the currency string, padded and rounded by the shared
			// formatter.
			txtAmountValue.setText(activity.getResources().getString(R.string.currency_name)+" "+decimalFormat.format(transactionModel.getAmount()));

		} else {
			showToast(activity.getResources().getString(R.string.transaction_failed));
			finish();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	
	private void setListeners(){
		btnOk.setOnClickListener(new OKOnClickListener());
		ibtnLeft.setOnClickListener(new OKOnClickListener());
	}
	
	private void goToMainScreen(){
		
		// Only a SUCCESS order opens PassengerMenuActivity, with no extras; before the reply
		// arrives (model still null) or for any other status the screen just finishes.
		if(activity != null && transactionModel != null && transactionModel.getOrderStatus().equalsIgnoreCase("SUCCESS")){
					switchToActivity(activity, PassengerMenuActivity.class, null);
		}else{
			finish();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		goToMainScreen();
		
	}

	/**
	 * Both the OK button and the header's left button use this listener.
	 */
	public class OKOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			goToMainScreen();
		}
	}

// --------------------------- Transaction Api Call Method ----------------------------

	private class CCAvenueTransactionApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {

			Gson gson = new Gson();

            // Empty input makes Gson return null, and the else branch below handles that by
            // closing the screen.
            transactionModel = gson.fromJson(json, CCAvenueTransactionModel.class);

			if (transactionModel != null) {
				setData();
			} else {
				showToast(activity.getResources().getString(R.string.transaction_failed));
				finish();
			}

		}

	}

}
