/*
 * Collects a card number, CVV, expiry month and year, and a billing city, state and ZIP code, then
 * sends them through an asynchronous add-card request. When that request returns a parsed
 * response, the masked card number is stored in preferences and handed back to the caller. Tapping
 * save checks the network, hides the keyboard and runs validateForm. That method fills the
 * cardNumber, cvv, month and year fields that callAddCardDetailsApi and the response handler later
 * read, so validation has to pass before the request is built. Optional intent extras change only
 * the card field's hint and the save button's label.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.CountryCodeAdapterAlternate;
import com.melvolor.adapter.StatesAdapter;
import com.melvolor.model.AddCardAuthoResponseModel;
import com.melvolor.model.AddCardResponseModel;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.CardDetailsRequestModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.util.Calendar;

public class AddCardActivity extends AbstractFragmentActivity {
	private Activity activity;
	private Button btnSave;
	private EditText etCardNumber, etCVV, etAddress, etCity, etZipCode;
	private Spinner spnMonth, spnYear, spnState;
	private Typeface typeFaceGeosansLight;
	private ApiCallAsyncTask addCardApiCallAsyncTask;
	private ResponseParser responseParser;
	private AppPreferenceManager appPreferenceManager;
	/**
	 * cardNumber, cvv, month and year are written only by validateForm and are read by
	 * callAddCardDetailsApi and the response handlers, so their values always come from the last
	 * validation that passed.
	 */
	private String month;

	private ProgressDialog progressDialog;
	private String year;
	private String cvv;
	private boolean saveCard = false;
	private boolean isWallet = false;
	/**
	 * These are lower bounds only: a 12-digit card number or a 2-digit CVV is rejected, while any
	 * longer value passes.
	 */
	private final int MIN_CARD_NUMBER_LENGTH = 13;
	private final int MIN_YEAR_LENGTH = 2;
	private final int MIN_CVV_LENGTH = 3;
	private final String YEAR_PREFIX = "20";
	private String cardNumber;

	private final String CLIENT_KEY = "YOUR_CLIENT_KEY";
	private final String API_LOGIN_ID = "YOUR_API_LOGIN_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_card);
		activity = this;

		// initUi has to run before the three spinner setters, because they fill the spinner views
		// that it looks up.
		initUi();
		appPreferenceManager = new AppPreferenceManager(activity);
		responseParser = new ResponseParser(activity);

		setMonthToSpinner();
		setYearToSpinner();
		setStatesToSpinner();

	}

	/**
	 * This method is used to initialize ui elements
	 * */
	private void initUi() {
		super.initUI();
		txtHeader.setText(R.string.add_card_details);
		txtNotificationCount.setVisibility(View.GONE);
		etCardNumber = (EditText) findViewById(R.id.et_card_no);
		etCVV = (EditText) findViewById(R.id.et_cvv);
		spnMonth = (Spinner) findViewById(R.id.spn_month);
		spnYear = (Spinner) findViewById(R.id.spn_year);
		btnSave = (Button) findViewById(R.id.btn_save);

		etAddress = (EditText) findViewById(R.id.et_address);
		etCity = (EditText) findViewById(R.id.et_city);
		etZipCode = (EditText) findViewById(R.id.et_zip_code);
		spnState = (Spinner) findViewById(R.id.spn_state);

		typeFaceGeosansLight = Typeface
				.createFromAsset(activity.getApplicationContext()
						.getAssets(), "VarelaRound-Regular.ttf");
		// The caller's card number only becomes hint text; the field itself starts empty, and
		// validation reads only what the user types.
		if (getIntent().hasExtra("cardNumber")) {
			etCardNumber.setHint(getIntent()
					.getStringExtra("cardNumber"));
		}
		// A true isWallet only relabels the save button as done; the validation and request flow
		// stay the same.
		if (getIntent().hasExtra("isWallet")) {
			isWallet = getIntent().getExtras().getBoolean("isWallet");
			if (isWallet) {
				btnSave.setText(getString(R.string.done));
			}
		}

		if (getIntent().hasExtra("saveCard")) {
			saveCard = getIntent().getBooleanExtra("saveCard", false);
		}
		setListener();
		setTypeface();

	}

	/**
	 * This method is used to set on click listeners
	 * */
	private void setListener() {
		btnSave.setOnClickListener(new SaveOnClickListener());
	}

	/**
	 * This method is used to set type face
	 * */
	private void setTypeface() {
		btnSave.setTypeface(typeFaceGeosansLight);

	}

	/**
	 * This method is used to format card number for showing on payement page
	 * */
	static String getFormattedCardNo(String cardNo) {
		// Null and strings shorter than four characters come back unchanged. Otherwise only the
		// last four characters survive, so "4111111111111111" becomes "xxxx xxxx xxxx 1111".
		if (cardNo == null || cardNo.length() < 4) {
			return cardNo;
		}
		String formattedCardNo = "xxxx xxxx xxxx "
				+ cardNo.substring(cardNo.length() - 4, cardNo.length());
		return formattedCardNo;
	}

	/**
	 * This method is used to perform validation checking
	 * */
	private boolean validateForm() {
		// The checks run in screen order and return at the first failure, marking that field with
		// setError or showing a toast, so each tap reports one problem.
		String cardNum = etCardNumber.getText().toString().trim();

		if (isEmpty(cardNum)) {
			etCardNumber
					.setError(activity.getResources().getString(
							R.string.msg_card_number));
			return false;
		} else if (cardNum.length() < MIN_CARD_NUMBER_LENGTH) {
			etCardNumber
					.setError(activity.getResources().getString(
							R.string.msg_card_number));
			return false;
		} else {
			// The trimmed text is stored, so spaces around the number are never sent.
			cardNumber = cardNum;
		}
		String cardCvv = etCVV.getText().toString().trim();
		if (isEmpty(cardCvv)) {
			etCVV.setError(activity.getResources().getString(
					R.string.msg_card_secret));
			return false;
		} else if (cardCvv.length() < MIN_CVV_LENGTH) {
			etCVV.setError(activity.getResources().getString(
					R.string.msg_card_secret));
			return false;
		} else {
			cvv = cardCvv;
		}

		// check for month
		String sMonth = spnMonth.getSelectedItem().toString();
		// An unparsable month leaves -1 here, which is lower than any current month in the
		// comparison below.
		int monthInteger = -1;
		try {
			monthInteger = Integer.parseInt(sMonth);
		} catch (Exception e) {

		}

		// The month keeps the spinner text exactly as shown, while the year is rebuilt from its
		// parsed integer, or becomes "-1" if parsing failed.
		month = "" + spnMonth.getSelectedItem().toString();

		String sYear = spnYear.getSelectedItem().toString();
		int yearInteger = -1;
		try {
			yearInteger = Integer.parseInt(sYear);
		} catch (Exception e) {

		}
		year = "" + yearInteger;

		/* check with current date */
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 puts it on the same 1 to 12 scale as the
		// parsed spinner month.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;

		// Only a past month in the current year is rejected: with a current month of 5, picking 3
		// in the same year shows the toast. Any other selected year passes this check, so the
		// DateUtils year list decides which years can be picked.
		if ((yearInteger == currentYear && monthInteger < currentMonth)) {
			Toast.makeText(activity, getString(R.string.valid_month),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		String city = etCity.getText().toString().trim();
		if (isEmpty(city)) {
			etCity.setError(activity.getResources().getString(
					R.string.enter_city));
			return false;
		}
		String state = spnState.getSelectedItem().toString();
		// The first spinner entry is the select_state placeholder, and it is matched
		// case-insensitively so that choosing it counts as no state.
		if (isEmpty(state)
				|| state.equalsIgnoreCase(getString(R.string.select_state))) {
			Toast.makeText(activity, getString(R.string.select_state),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		String zipCode = etZipCode.getText().toString().trim();
		if (isEmpty(zipCode)) {
			etZipCode.setError(activity.getResources().getString(
					R.string.enter_zip_code));
			return false;
		} else if (etZipCode.getText().toString().trim().length() < 5) {
			etZipCode.setError(activity.getResources().getString(
					R.string.enter_valid_zip_code));
			return false;
		}
		return true;
	}

	private boolean isEmpty(String value) {
		// Callers trim before calling, so text made only of whitespace counts as empty too.
		if (null == value || value.length() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/** method to show progress dialog */
	private void showProgressDialog(String msg) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(msg);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** method to dismiss progress dialog */
	private void dismissProgressDialog() {
		// The null check lets this run before any dialog has been created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * This method fills the month spinner and selects the current month
	 * */
	private void setMonthToSpinner() {
		String[] monthList;
		CountryCodeAdapterAlternate mMonthAdapter = null;
		monthList = activity.getResources().getStringArray(R.array.array_months);
		mMonthAdapter = new CountryCodeAdapterAlternate(
				activity, monthList);
		spnMonth.setAdapter(mMonthAdapter);
		int currentMonth = Calendar
				.getInstance().get(Calendar.MONTH);

		// The zero-based month is used directly as the list index, so in May the fifth entry,
		// index 4, is selected.
		spnMonth.setSelection(currentMonth);
	}

	/**
	 * This method fills the year spinner with the card validity years
	 * */
	private void setYearToSpinner() {
		String[] yearList;
		CountryCodeAdapterAlternate mYearAdapter = null;
		yearList = DateUtils
				.getValidityYearsForCard();
		mYearAdapter = new CountryCodeAdapterAlternate(
				activity, yearList);
		spnYear.setAdapter(mYearAdapter);
	}

	private void setStatesToSpinner() {
		String[] stateList;
		StatesAdapter statesAdapter = null;
		stateList = activity.getResources().getStringArray(R.array.array_us_states);
		statesAdapter = new StatesAdapter(activity, stateList);
		spnState.setAdapter(statesAdapter);
		// Index 0 is the placeholder entry that validateForm rejects, so the user must pick a
		// state.
		spnState.setSelection(0);
	}

	/**
	 * This method is used to finish current activity after setting code for
	 * callback.
	 * */
	private void setResultData(String cardNumber) {
		Intent returnIntent = new Intent();
		// CreditPaymentActivity reads only the JSON extra; CARD_NUMBER carries the same string as
		// plain text.
		returnIntent.putExtra("CARD_NUMBER",
				cardNumber);
		// Sign-up and wallet payment read the card as CardDetailsModel JSON.
		CardDetailsModel cardDetailsModel = new CardDetailsModel();
		cardDetailsModel.setCardNumber(cardNumber);
		returnIntent.putExtra("cardDetailsJson", new Gson().toJson(cardDetailsModel));

		// The result is set before leaving, so the caller receives it together with RESULT_OK.
		setResult(RESULT_OK, returnIntent);
		onBackPressed();

	}

	/**
	 * This method is used to call addcard api
	 * */
	private void callAddCardDetailsApi() {
		CardDetailsRequestModel cardDetailsRequestModel = new CardDetailsRequestModel();
		// Card number, month, year and CVV come from validateForm. Address, city and ZIP are read
		// again from the fields without trimming, and the address is never checked.
		cardDetailsRequestModel.setCardNumber(cardNumber);
		cardDetailsRequestModel.setValidTillMonth(month);
		cardDetailsRequestModel.setValidTillYear(year);
		cardDetailsRequestModel.setCvv(cvv);

		cardDetailsRequestModel.setAddress(etAddress.getText().toString());
		cardDetailsRequestModel.setCity(etCity.getText().toString());
		cardDetailsRequestModel.setState(spnState.getSelectedItem().toString());
		cardDetailsRequestModel.setZip(etZipCode.getText().toString());

		addCardApiCallAsyncTask = AsyncTaskForRequest.addCardDetailsApiTask(
				cardDetailsRequestModel, activity, new AddCardDetailsApiResult());
		// The response arrives in AddCardDetailsApiResult.
		addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
	}

	/**
	 * This NetworkRequestCallback is used to get response result of addcard api
	 * call
	 * */
	private class AddCardApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			Gson gson = new Gson();
			if (result != null) {
				AddCardResponseModel messageModel = gson.fromJson(result,
						AddCardResponseModel.class);
				if (messageModel == null) {
					Logger.debug("Message Model = null");
				}
				else {
					appPreferenceManager.setCreditCardNo(cardNumber);
					appPreferenceManager.setIsCardAvailable(true);
					setResultData(cardNumber);
				}
			}

		}
	}

	/**
	 * This NetworkRequestCallback is used to get response result of addcard api
	 * call
	 * */
	private class AddCardDetailsApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("Response: " + result);
			AddCardAuthoResponseModel model =
					responseParser.getAddCardAuthoResponseModel(result);
			if (model != null) {
				// Only the masked form is stored and returned, so preferences and the caller see
				// just the last four digits.
				appPreferenceManager.setCreditCardNo(getFormattedCardNo(cardNumber));
				appPreferenceManager.setIsCardAvailable(true);
				setResultData(getFormattedCardNo(cardNumber));
			}
		}
	}

	private class SaveOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When offline, only a toast appears and no validation runs.
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			} else {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Any exception thrown while validating or setting up the request is swallowed,
				// and the screen stays as it was.
				try {
					if (validateForm()) {
						callAddCardDetailsApi();
					}
				} catch (Exception e) {

				}

			}
		}
	}

	private class CancelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}
