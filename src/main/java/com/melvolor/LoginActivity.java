package com.melvolor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvolor.dialogs.ForgotPasswordDialog;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.passenger.PendingPaymentActivity;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppConstants;

/**
 * Start screen when no session is stored (from Splash, logout or an expired session). The login
 * type picks the request: customer and driver log in with a UserModel (role "5" / "6"), corporate
 * and operator accounts through the operator login. The stored session and user are the ones
 * SplashActivity reads back, and the next screen is chosen as SplashActivity.gotoNextScreen does.
 */
public class LoginActivity extends AbstractFragmentActivity implements AppConstants {

	/**
	 * Spinner entries and the role id each one logs in with, index for index.
	 */
	private static final String[] LOGIN_TYPES = {PASSENGER_LOGIN, DRIVER_LOGIN, BUSINESS_OWNER, OPERATOR};
	/**
	 * Must match LOGIN_TYPES in length and order; the spinner position indexes both.
	 */
	private static final String[] LOGIN_ROLES = {PASSENGER, DRIVER, BUSINESS_OWNER_ROLE, OPERATOR_ROLE};

	private Activity activity;
	private Spinner spnLoginType;
	private EditText etEmail, etPassword;
	private String roleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;
		initUI();
		setStatusBar();
		// Logout hands over the e-mail of the account that signed out.
		String email = getIntent().getStringExtra("email");
		if (!TextUtils.isEmpty(email)) {
			etEmail.setText(email);
			// With the e-mail filled in, only the password is left to type.
			etPassword.requestFocus();
		}
	}

	@Override
	public void initUI() {
		super.initUI();
		initPlainHeader(R.string.scr_login, false);
		spnLoginType = (Spinner) findViewById(R.id.spn_login_type);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LOGIN_TYPES);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLoginType.setAdapter(typeAdapter);
		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new LoginOnClickListener());
		findViewById(R.id.txt_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ForgotPasswordDialog(activity, new ForgotPasswordApiCallResult()).show();
			}
		});
		findViewById(R.id.txt_sign_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(activity, SignUpActivity.class, null);
			}
		});
	}

	private class LoginOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideKeyboard(etPassword);
			String email = etEmail.getText().toString().trim();
			String password = etPassword.getText().toString();
			// First failing field wins, as on the sign-up screen.
			if (email.length() == 0) {
				showInfoDialog(getString(R.string.msg_email));
			} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				showInfoDialog(getString(R.string.invalid_email));
			} else if (password.length() == 0) {
				showInfoDialog(getString(R.string.msg_password));
			} else if (!isNetworkAvailable(activity)) {
				showInfoDialog(getString(R.string.no_internet_connection));
			} else {
				callLoginApi(email, password);
			}
		}
	}

	private void callLoginApi(String email, String password) {
		// With nothing selected the spinner returns INVALID_POSITION (-1); that is clamped to the
		// first entry, the customer.
		int type = Math.max(0, spnLoginType.getSelectedItemPosition());
		roleId = LOGIN_ROLES[type];
		ApiCallAsyncTask loginApiCallAsyncTask;
		// Only customer and driver send a UserModel. Every other role goes through the operator
		// login with the chosen role id.
		if (PASSENGER.equals(roleId) || DRIVER.equals(roleId)) {
			UserModel userModel = new UserModel();
			userModel.setEmail(email);
			userModel.setPassword(password);
			userModel.setRoleId(roleId);
			loginApiCallAsyncTask = AsyncTaskForRequest.getLoginApiTask(userModel, activity, new LoginApiCallResult());
		} else {
			loginApiCallAsyncTask = AsyncTaskForRequest.getLoginApiTaskOperator(email, password, roleId, activity,
					new LoginApiCallResult());
		}
		loginApiCallAsyncTask.execute(loginApiCallAsyncTask);
	}

	/**
	 * Error replies are shown by the parser's dialog; a user with a session key is stored and
	 * routed.
	 */
	private class LoginApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			if (!isUsableReply(result)) {
				return;
			}
			UserModel userModel = null;
			// A malformed reply is logged and leaves userModel null, so the login ends quietly.
			try {
				userModel = responseParser.getUserModel(result);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Without a session key nothing is stored and the screen stays.
			if (userModel == null || TextUtils.isEmpty(userModel.getApiSessionKey())) {
				return;
			}
			// Corporate and operator menus are chosen by the role the server names, if it names one.
			String userRole = roleId;
			// For customer and driver the chosen role is kept even if the server names another.
			if (!PASSENGER.equals(roleId) && !DRIVER.equals(roleId) && !TextUtils.isEmpty(userModel.getUserRole())) {
				userRole = userModel.getUserRole();
			}
			storeUser(result, userModel, userRole);
			gotoNextScreen(userModel, userRole);
		}
	}

	/**
	 * Stores the session and profile the way SignUpActivity does after registering.
	 */
	private void storeUser(String result, UserModel userModel, String userRole) {
		// The raw reply is kept as the user JSON; PhoneVerificationActivity reads it and edits
		// single fields in it.
		appPreferenceManager.setUserData(result);
		appPreferenceManager.setSessionKey(userModel.getApiSessionKey());
		appPreferenceManager.setUserRole(userRole);
		appPreferenceManager.setUserId(userModel.getUserId());
		appPreferenceManager.setFirstName(userModel.getFirstName());
		appPreferenceManager.setLastName(userModel.getLastName());
		appPreferenceManager.setEmail(userModel.getEmail());
		appPreferenceManager.setMobile(userModel.getPhoneNo());
		appPreferenceManager.setNotificationSent(userModel.getNotificationStatus());
		appPreferenceManager.setTipValue(userModel.getTip());
		CardDetailsModel cardDetailsModel = userModel.getCreditCardDetails();
		// An empty string, never null, when no card or card number came back.
		appPreferenceManager.setCreditCardNo(cardDetailsModel != null && cardDetailsModel.getCardNumber() != null
				? cardDetailsModel.getCardNumber() : "");
	}

	/**
	 * Same order as SplashActivity.gotoNextScreen: phone verification first, then the role's home;
	 * a customer goes through the pending payment check.
	 */
	private void gotoNextScreen(UserModel userModel, String userRole) {
		// A null flag counts as verified; only an explicit false leads to phone verification.
		if (userModel.isVerified() != null && !userModel.isVerified()) {
			Bundle bundle = new Bundle();
			// IS_PASSENGER is true only for the customer role.
			bundle.putBoolean(IS_PASSENGER, PASSENGER.equals(userRole));
			switchToActivity(activity, PhoneVerificationActivity.class, bundle);
		} else {
			gotoHomeScreen(this, PASSENGER.equals(userRole), userRole);
		}
	}

	/**
	 * The home of a verified user, as SplashActivity routes (PhoneVerificationActivity uses it
	 * too): a passenger goes through the screen's pending payment check, a driver to the driver
	 * menu, corporate and operator accounts to the passenger menu.
	 */
	static void gotoHomeScreen(AbstractFragmentActivity activity, boolean isPassenger, String userRole) {
		// The call is virtual; LoginActivity and PhoneVerificationActivity both run
		// checkPendingPayment from it.
		if (isPassenger) {
			activity.callPendingPaymentApiTask();
		} else if (DRIVER.equals(userRole)) {
			activity.switchToActivity(activity, DriverMenuActivity.class, null);
		} else {
			activity.switchToActivity(activity, PassengerMenuActivity.class, null);
		}
	}

	@Override
	public void callPendingPaymentApiTask() {
		checkPendingPayment(this);
	}

	/**
	 * The pending payment check after login or phone verification (PhoneVerificationActivity
	 * uses it too).
	 */
	static void checkPendingPayment(AbstractFragmentActivity activity) {
		ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity,
				new PendingPaymentApiCallResult(activity));
		pendingPaymentApiCallAsyncTask.setProgressBarMessage(activity.getString(R.string.please_wait));
		pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
	}

	/**
	 * An unpaid trip (a tourId other than "-1") opens PendingPaymentActivity, otherwise the
	 * passenger menu.
	 */
	private static class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
		private final AbstractFragmentActivity activity;

		PendingPaymentApiCallResult(AbstractFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void apiCallResult(String result) {
			TripInvoiceModel tripInvoiceModel = null;
			// A null or HTML reply leaves no invoice, which sends the passenger to the menu.
			if (result != null && !result.contains("<!DOCTYPE html><html><head>")) {
				try {
					tripInvoiceModel = new Gson().fromJson(result, TripInvoiceModel.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			if (tripInvoiceModel != null && !TextUtils.isEmpty(tripInvoiceModel.getTourId())
					&& !tripInvoiceModel.getTourId().trim().equals("-1")) {
				Bundle bundle = new Bundle();
				// The reply is passed unparsed, and the next screen reads it itself.
				bundle.putString(TRIP_INVOICE_DATA, result);
				activity.switchToActivity(activity, PendingPaymentActivity.class, bundle);
			} else {
				activity.switchToActivity(activity, PassengerMenuActivity.class, null);
			}
		}
	}

	/**
	 * ForgotPasswordDialog hands its raw reply here: errors come up through the parser, success
	 * shows the server's message.
	 */
	private class ForgotPasswordApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// A null reply shows nothing.
			if (result == null) {
				return;
			}
			MessageModel messageModel = responseParser.getSuccessModel(result);
			// A dialog appears only when the server sent messages.
			if (messageModel != null && messageModel.getMessages() != null) {
				showInfoDialog(responseParser.getMessage(messageModel));
			}
		}
	}
}
