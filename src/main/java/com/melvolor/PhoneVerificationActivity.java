package com.melvolor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvolor.model.MessageModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by Splash, sign-up and login while the stored user is unverified (extra IS_PASSENGER).
 * The code sent by SMS is checked by the server; the code can be sent again, or the number
 * changed (the server then sends a code to the new number). Once verified the stored user is
 * marked verified and the user goes on to the home screen as SplashActivity routes.
 */
public class PhoneVerificationActivity extends AbstractFragmentActivity implements AppConstants {

	private Activity activity;
	private EditText etCode, etCountryCode, etPhoneNumber;
	private TextView txtVerifyMsg;
	/**
	 * False when the extra is missing; the stored role can still route the user as a passenger.
	 */
	private boolean isPassenger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verification);
		activity = this;
		isPassenger = getIntent().getBooleanExtra(IS_PASSENGER, false);
		initUI();
		setStatusBar();
		// Null when no user JSON is stored or it does not parse; the fields then fall back to
		// defaults.
		UserModel userModel = getStoredUser();
		// The field shows DEFAULT_COUNTRY_CODE when nothing is stored, but the message shows only
		// the stored code.
		String code = userModel != null && !TextUtils.isEmpty(userModel.getPhoneNoCode()) ? userModel.getPhoneNoCode() : DEFAULT_COUNTRY_CODE;
		etCountryCode.setText(code);
		showNumber(userModel != null ? userModel.getPhoneNoCode() : null, userModel != null ? userModel.getPhoneNo() : null);
	}

	@Override
	public void initUI() {
		super.initUI();
		initPlainHeader(R.string.scr_verify_phone, true);
		txtVerifyMsg = (TextView) findViewById(R.id.txt_verify_msg);
		etCode = (EditText) findViewById(R.id.et_verification_code);
		etCountryCode = (EditText) findViewById(R.id.et_country_code);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		findViewById(R.id.btn_verify).setOnClickListener(new VerifyOnClickListener());
		findViewById(R.id.btn_resend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No number is passed; the code goes to whatever number the server has for this
				// session.
				ApiCallAsyncTask resendApiCallAsyncTask = AsyncTaskForRequest.getResendApiCallAsyncTask(activity,
						new MessageApiCallResult());
				resendApiCallAsyncTask.execute(resendApiCallAsyncTask);
			}
		});
		findViewById(R.id.btn_update_number).setOnClickListener(new UpdateNumberOnClickListener());
	}

	private UserModel getStoredUser() {
		try {
			// A null stored string makes Gson return null rather than throw.
			return new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Changes one field of the stored user JSON; the other fields stay exactly as the server sent
	 * them.
	 */
	private void updateStoredUser(String key, Object value) {
		try {
			JSONObject user = new JSONObject(appPreferenceManager.getUserData());
			// put replaces the existing value. The key must be the name the stored JSON uses, or
			// the stored user's field stays unchanged.
			user.put(key, value);
			appPreferenceManager.setUserData(user.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showNumber(String phoneNoCode, String phoneNo) {
		// For example, "+1" and "5551234567" give "+15551234567"; a missing part adds nothing.
		String number = (phoneNoCode != null ? phoneNoCode : "") + (phoneNo != null ? phoneNo : "");
		txtVerifyMsg.setText(getString(R.string.scr_verify_msg, number));
	}

	private class VerifyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideKeyboard(etCode);
			String code = etCode.getText().toString().trim();
			// An empty code is rejected here, without a request.
			if (code.length() == 0) {
				showInfoDialog(getString(R.string.scr_msg_code));
				return;
			}
			ApiCallAsyncTask verifyApiCallAsyncTask = AsyncTaskForRequest.getNumberVerificationAsyncTask(activity, code,
					new VerificationApiCallResult());
			verifyApiCallAsyncTask.execute(verifyApiCallAsyncTask);
		}
	}

	private class VerificationApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
			// Any type other than SUCCESS (in any case) leaves the user on this screen.
			if (messageModel == null || messageModel.getType() == null || !messageModel.getType().equalsIgnoreCase("SUCCESS")) {
				return;
			}
			// Marked before routing, so a later start does not bring this screen back.
			updateStoredUser("verified", true);
			gotoHomeScreen();
		}
	}

	/**
	 * SplashActivity's routing for a verified user: driver menu, or for a passenger the pending
	 * payment check; corporate and operator accounts use the passenger menu.
	 */
	private void gotoHomeScreen() {
		String userRole = appPreferenceManager.getUserRole();
		// The extra or the stored customer role is enough for the passenger path.
		LoginActivity.gotoHomeScreen(this, isPassenger || PASSENGER.equals(userRole), userRole);
	}

	@Override
	public void callPendingPaymentApiTask() {
		LoginActivity.checkPendingPayment(this);
	}

	private class UpdateNumberOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideKeyboard(etPhoneNumber);
			String countryCode = etCountryCode.getText().toString().trim();
			String number = etPhoneNumber.getText().toString().trim();
			if (number.length() == 0) {
				showInfoDialog(getString(R.string.msg_mobile));
			} else if (number.length() < 7 || !TextUtils.isDigitsOnly(number)) {
				showInfoDialog(getString(R.string.invalid_mobile));
			} else {
				if (countryCode.length() == 0) {
					// An empty code field sends DEFAULT_COUNTRY_CODE.
					countryCode = DEFAULT_COUNTRY_CODE;
				}
				// The callback keeps the unencoded values; those are what get stored and shown.
				ApiCallAsyncTask updateApiCallAsyncTask;
				try {
					// The factory puts both values in the query as they come, so "+" is encoded here.
					updateApiCallAsyncTask = AsyncTaskForRequest.getUpdatePhoneNumberAsyncTask(activity,
							new UpdateNumberApiCallResult(number, countryCode),
							URLEncoder.encode(number, "UTF-8"), URLEncoder.encode(countryCode, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported, so this branch is not reached in practice.
					return;
				}
				updateApiCallAsyncTask.execute(updateApiCallAsyncTask);
			}
		}
	}

	/**
	 * On success the stored user and mobile take the new number, which a fresh code is sent to.
	 */
	private class UpdateNumberApiCallResult implements ApiCallAsyncTaskDelegate {
		private final String number, countryCode;

		UpdateNumberApiCallResult(String number, String countryCode) {
			this.number = number;
			this.countryCode = countryCode;
		}

		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
			if (messageModel == null || messageModel.getType() == null || !messageModel.getType().equalsIgnoreCase("SUCCESS")) {
				return;
			}
			// Stored only after the server accepted the new number.
			updateStoredUser("phoneNo", number);
			updateStoredUser("phoneNoCode", countryCode);
			appPreferenceManager.setMobile(number);
			// Cleared so a second tap does not resend the same number.
			etPhoneNumber.setText("");
			showNumber(countryCode, number);
			showInfoDialog(responseParser.getMessage(messageModel));
		}
	}

	/**
	 * Resend result: errors come up through the parser, success shows the server's message.
	 */
	private class MessageApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
			if (messageModel != null && messageModel.getMessages() != null) {
				showInfoDialog(responseParser.getMessage(messageModel));
			}
		}
	}
}
