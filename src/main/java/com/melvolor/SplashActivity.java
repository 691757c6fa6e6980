/*
 * Runs the app's startup sequence. Each resume rejects tablets, checks Google Play services, then
 * asks for a fixed set of runtime permissions through AppPermission. Denials are routed to a
 * re-ask dialog or an App Settings dialog. Once nothing is left to ask, startAppProcess reads the
 * session key and role, waits 2.5 s, creates or upgrades the database behind a progress dialog,
 * and calls the version API. The version result either leads to gotoNextScreen or to a two-button
 * dialog whose action tag DialogDelegate routes. The isDialogShowing and isAppProcessStarted flags
 * stop repeated resumes from re-entering this chain.
 */
package com.melvolor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvolor.application.ApplicationController;
import com.melvolor.dao.CreateOrUpgradeDbTask;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.TwoButtonDialog;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.model.AppVersionModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.passenger.PendingPaymentActivity;
import com.melvolor.permissions.AlertDialogProperties;
import com.melvolor.permissions.AppPermission;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DeviceUtils;
import com.melvolor.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Relies on members it uses but does not declare (appPreferenceManager, switchToActivity,
 * clearActivityStack), which therefore come from AbstractFragmentActivity;
 * callPendingPaymentApiTask overrides a method of that superclass.
 */
public class SplashActivity extends AbstractFragmentActivity{

	/**
	 * Request code for the app-details settings screen; coming back from it triggers onResume,
	 * which runs the permission check again.
	 */
	private int REQUEST_APP_SETTINGS = 2112;
	private AppPermission appPermission;

	// Permission request codes
	public static final int PERMISSION_REQUEST_CAMERA = 102;
	public static final int PERMISSION_REQUEST_PHONE_STATE = 106;
	public static final int PERMISSION_REQUEST_STORAGE = 109;
	public static final int PERMISSION_REQUEST_READ_CONTACTS = 123;
	public static final int PERMISSION_REQUEST_CALL = 108;
	public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
	/**
	 * The per-permission codes go to AppPermission.requestPermissionList, while
	 * MULTIPLE_PERMISSION_REQUEST is the one code onRequestPermissionsResult handles.
	 */
	public static final int MULTIPLE_PERMISSION_REQUEST=130;
	/**
	 * Rebuilt each time a denial dialog is shown, so the two dialogs never share button listeners
	 * or labels.
	 */
	private AlertDialogProperties alertDialogProperties;

	private Activity activity;
	private String userRole, sessionKey;
	/**
	 * True while a denial dialog from onRequestPermissionsResult is open, so onResume does not
	 * send another request underneath it; onPause resets it.
	 */
	private boolean isDialogShowing=false;
	// Set once startup has begun, because both onRequestPermissionsResult and the onResume that
	// follows it reach startAppProcess.
	private boolean isAppProcessStarted=false;

	private ArrayList<String> permissions;
	private ArrayList<String> listRational;
	/**
	 * Permissions listed in the last denial dialog; okayButtonListener asks for exactly these
	 * again.
	 */
	private String[] permissionArray;

	private static final int RC_CAMERA_AND_WIFI = 123;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Shown only while the database task runs; cancelled by DbCreatedResult and dismissed in
	 * onPause and onDestroy.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		activity = this;
		permissions = new ArrayList<String>();

		ApplicationController.LOAD_ADMIN_LOCATION_SCREEN = true;

	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. For a resolvable error it shows Google's
	 * error dialog, and cancelling that dialog finishes the activity through CancleListener;
	 * otherwise it finishes at once. Either failure returns false, so onResume goes no further.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						PLAY_SERVICES_RESOLUTION_REQUEST, new CancleListener()).show();
			} else {
				Logger.debug("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The && chain short-circuits: a tablet gets only the unsupported-device dialog, and a
		// Play services problem skips the permission step.
		if(!checkIfTablet() && isGooglePlayServicesAvailable() && !isDialogShowing) {
			// Start process after all permission/googleapiavailability check
			methodRequiresPermission();
		}

	}

	/**
	 * Only the first call gets past the guard. The session key and role are read here, before the
	 * timer, and gotoNextScreen later uses these values.
	 */
	private void startAppProcess() {
		if (isAppProcessStarted) {
			return;
		}
		isAppProcessStarted = true;
		printKeyHash();
		sessionKey = appPreferenceManager.getSessionKey();
		userRole = appPreferenceManager.getUserRole();

		// Total time and tick interval are both 2500 ms, so onTick does nothing useful and
		// onFinish fires once after 2.5 s on the main thread.
		CountDownTimer countDownTimer = new CountDownTimer(2500, 2500) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				createDb();
			}
		};
		countDownTimer.start();

	}

	/**
	 * Cancelling the Play services error dialog ends the splash screen instead of leaving it
	 * waiting.
	 */
	private class CancleListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	private void methodRequiresPermission() {
		appPermission = AppPermission.getInstance();
		String[] perms = new String[]{Manifest.permission.CAMERA};
		// Permissions are requested by their request codes
		int[] permissionCodes = new int[]{PERMISSION_REQUEST_ACCESS_FINE_LOCATION,
			PERMISSION_REQUEST_CAMERA,
			PERMISSION_REQUEST_PHONE_STATE,
			PERMISSION_REQUEST_STORAGE,
			PERMISSION_REQUEST_READ_CONTACTS,
			PERMISSION_REQUEST_CALL};

		// A false return is taken to mean no request went out, so startup continues now; otherwise
		// it waits for onRequestPermissionsResult.
		if (!appPermission.requestPermissionList(activity, permissionCodes, MULTIPLE_PERMISSION_REQUEST)) {
			startAppProcess();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag lets the next onResume check permissions again, for example after
		// coming back from the settings screen.
		isDialogShowing=false;
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
		listRational = new ArrayList<>();
		switch (requestCode) {

			case MULTIPLE_PERMISSION_REQUEST:
				int i;
				ArrayList<String> tempPermissionList = new ArrayList<>();
				boolean showRationale;
				String[] tempArray;

				if (grantResults.length > 0) {
					for (i = 0; i < grantResults.length; i++) {
						// Below API 23 nothing is sorted, so both lists stay empty and the flow
						// reaches startAppProcess.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							showRationale = shouldShowRequestPermissionRationale(permissions[i]);
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								if (!showRationale) { //When user click on deny and never ask again button.
									listRational.add(permissions[i]);
								} else {
									tempPermissionList.add(permissions[i]);
								}
							}
						}
					}

					// This branch asks again through okayButtonListener under the same request
					// code, so the answer returns to this method.
					if (!tempPermissionList.isEmpty()) {
						isDialogShowing=true;
						tempArray = new String[tempPermissionList.size()];
						tempPermissionList.toArray(tempArray);
						tempPermissionList.clear();
						permissionArray = tempArray;
						alertDialogProperties = new AlertDialogProperties();
						alertDialogProperties.setButtontextColor(activity.getResources().getColor(R.color.white));
						alertDialogProperties.setCancelable(false);
						alertDialogProperties.setCancelButtonColor(activity.getResources().getColor(R.color.common_red_color));
						alertDialogProperties.setOkayButtonColor(activity.getResources().getColor(R.color.common_red_color));
						alertDialogProperties.setCancelButtonText("Exit");
						alertDialogProperties.setOkayButtonText("Ok");
						alertDialogProperties.setMessageTextColor(activity.getResources().getColor(R.color.black));
						alertDialogProperties.setOkayButtonListener(new okayButtonListener());
						alertDialogProperties.setCancelButtonListener(new cancelButtonListener());
						appPermission.showPermissionDialog(activity, alertDialogProperties, permissionArray);
					} else {
						// Only reached when nothing denied can be re-asked; the system will no
						// longer prompt for these, so the user is sent to settings.
						if (!listRational.isEmpty()) {
							isDialogShowing=true;
							tempArray = new String[listRational.size()];
							listRational.toArray(tempArray);
							tempPermissionList.clear();
							permissionArray = tempArray;
							alertDialogProperties = new AlertDialogProperties();
							alertDialogProperties.setButtontextColor(activity.getResources().getColor(R.color.white));
							alertDialogProperties.setCancelable(false);
							alertDialogProperties.setCancelButtonColor(activity.getResources().getColor(R.color.common_red_color));
							alertDialogProperties.setOkayButtonColor(activity.getResources().getColor(R.color.common_red_color));
							alertDialogProperties.setCancelButtonText("Exit");
							alertDialogProperties.setOkayButtonText("App Settings");
							alertDialogProperties.setMessageTextColor(activity.getResources().getColor(R.color.black));
							alertDialogProperties.setOkayButtonListener(new goToSettings());
							alertDialogProperties.setCancelButtonListener(new cancelButtonListener());
							appPermission.showPermissionDialog(activity, alertDialogProperties, permissionArray);
						} else {
							// Start process after all check and accepting permissions
							startAppProcess();
						}
					}
				}
				else {
					finish();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Closes the dialog and opens this package's system details page, where a permission the
	 * system no longer prompts for can be granted by hand.
	 */
	private class goToSettings implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			appPermission.closeDialog();
			// On return, onResume asks for the permissions again.
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + getPackageName())), REQUEST_APP_SETTINGS);
		}
	}

	/**
	 * Re-requests only the permissions in permissionArray, then closes the custom dialog.
	 */
	class okayButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			appPermission.requestPermissionList(activity, permissionArray, MULTIPLE_PERMISSION_REQUEST);
			appPermission.closeDialog();
		}
	}

	/**
	 * The Exit button closes the dialog and performs a back press, which here only calls the
	 * default and so leaves the splash screen.
	 */
	class cancelButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			appPermission.closeDialog();
			onBackPressed();
		}
	}

	/**
	 * The progress dialog blocks back and outside touches while CreateOrUpgradeDbTask runs. That
	 * task's callback is the only path on to the version check; any exception here is caught and
	 * nothing further happens.
	 */
	private void createDb() {

		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(R.string.initializing_app));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// Create db if not created or migrate from old version
			new CreateOrUpgradeDbTask(new DbCreatedResult(), getApplicationContext()).execute();

		}
		catch (Exception ex) {

		}

	}

	/**
	 * Cancels the progress dialog and moves to the version check whatever the Boolean result is.
	 */
	private class DbCreatedResult implements CreateOrUpgradeDbTask.DbTaskDelegate {

		@Override
		public void dbTaskCompletedWithResult(Boolean result) {
			progressDialog.cancel();
			callVersionApi();
		}
	}

	/**
	 * Also serves as the retry action of the version error dialog.
	 */
	private void callVersionApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getVersionApiCallAsyncTask(SplashActivity.this, new VersionApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private class VersionApiCallResult implements ApiCallAsyncTaskDelegate {

		/**
		 * The same JSON is parsed twice. As a MessageModel, a type of "error" or "ERROR-BUSSINESS"
		 * (any case) means failure; otherwise it is read as an AppVersionModel. A result code
		 * other than the three handled ones, or a null model, does nothing, and the screen stays
		 * as it is.
		 */
		@Override
		public void apiCallResult(String result) {

			Gson gson = new Gson();

			// check if success or error model
			MessageModel messageModel = gson.fromJson(result, MessageModel.class);

			if(messageModel != null && messageModel.getType() != null && (messageModel.getType().equalsIgnoreCase("error") || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {

				String msg = "";
				if (messageModel.getMessages() != null) {

					for(String message :messageModel.getMessages() ) {
						msg=msg+message+",";
					}
				}
				// Messages are joined with a trailing comma that is then cut: ["a","b"] gives
				// "a,b," and then "a,b". With no messages msg stays empty and no cut happens.
				if(msg.lastIndexOf(',')!=-1)
				{
					msg = msg.substring(0, msg.lastIndexOf(','));

				}
				// The action tag "version_error" is what DialogDelegate later matches; Retry is
				// the positive label.
				showDialog(msg,"version_error",false,activity.getResources().getString(R.string.retry),activity.getResources().getString(R.string.exit));
			} else {

				// Success response
				AppVersionModel appVersionModel = gson.fromJson(result, AppVersionModel.class);

				if (appVersionModel!=null && appVersionModel.getResultCode().equalsIgnoreCase("NO_NEW_RELEASE")) {

					gotoNextScreen();

				} else if (appVersionModel!=null && appVersionModel.getResultCode().equalsIgnoreCase("OPTIONAL_RELEASE_AVAILABLE")) {

					showDialog(appVersionModel.getMessage(),"version_update",false,activity.getResources().getString(R.string.update_now),activity.getResources().getString(R.string.later));

				} else if (appVersionModel!=null && appVersionModel.getResultCode().equalsIgnoreCase("MANDATORY_RELEASE")) {

					showDialog(appVersionModel.getMessage(),"version_update_force",false,activity.getResources().getString(R.string.update_now),activity.getResources().getString(R.string.exit));

				}

			}

		}
	}

	/**
	 * With no session key the user goes to login. Otherwise an explicitly unverified stored user
	 * goes to phone verification, role "6" goes to the driver menu, role "5" first checks for a
	 * pending payment, and any other role goes to the passenger menu. If the stored user JSON
	 * fails to parse, userModel stays null and the verification branch is skipped.
	 */
	public void gotoNextScreen() {


		UserModel userModel = null;
		try {
			userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		if (sessionKey != null && !sessionKey.equalsIgnoreCase("")) {


			if(userModel != null && userModel.isVerified() != null && !userModel.isVerified()) {
				Bundle bundle = new Bundle();
				// IS_PASSENGER is true only when the role string is "5", compared ignoring case.
				bundle.putBoolean("IS_PASSENGER", (userRole.equalsIgnoreCase("5")) ? true : false);
				switchToActivity(activity, PhoneVerificationActivity.class, bundle);
			}
			else if (userRole.equalsIgnoreCase("6"))
		{
				switchToActivity(activity, DriverMenuActivity.class, null);
			}
			else if (userRole.equalsIgnoreCase("5")) {

				callPendingPaymentApiTask();
			}
			else {
				switchToActivity(activity, PassengerMenuActivity.class, null);
			}

		} else {
			switchToActivity(this, LoginActivity.class, null);
		}
	}

	private void gotoPlayStore() {

		String packageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (android.content.ActivityNotFoundException exp) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
		clearActivityStack();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Logs, for each signing certificate, the Base64 of its "SHA" digest, which the Java security
	 * provider treats as SHA-1. Both checked exceptions are caught without logging.
	 */
	public void printKeyHash() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.debug("MY KEY HASH:"
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Copies the file jat_db from the app's databases directory to the root of external storage in
	 * 1 KB chunks, stopping when read returns -1 at end of file. IOException goes to the caller.
	 */
	@SuppressLint("SdCardPath")
	public void backupDatabase() throws IOException {
		//Open your local db as the input stream
		String inFileName = "/data/data/" + getPackageName() + "/databases/" + "jat_db";
		File dbFile = new File(inFileName);
		FileInputStream fis = new FileInputStream(dbFile);

		// Path of the backup copy on external storage
		String outFileName = Environment.getExternalStorageDirectory() + "/" + "jat_db";

		//Open the backup file as the output stream
		OutputStream output = new FileOutputStream(outFileName);

		//Transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = fis.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}

		//Close the streams
		output.flush();
		output.close();
		fis.close();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Update opens the store; Later carries on with the usual next-screen routing.
	 */
	private class OptionalVesionUpdateAlertAction implements AlertDialogMessage.AlertDialogListener, AlertDialogMessage.AlertDialogCancelListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			gotoPlayStore();
		}

		@Override
		public void onAlertDialogCancelButtonListener() {
			//which ever flow was started next that sequence should be followed
			gotoNextScreen();
		}

	}

	/**
	 * Unlike the optional case, the negative button does not continue but clears the activity
	 * stack.
	 */
	private class ForceVesionUpdateAlertAction implements AlertDialogMessage.AlertDialogListener, AlertDialogMessage.AlertDialogCancelListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			gotoPlayStore();
		}

		@Override
		public void onAlertDialogCancelButtonListener() {
			clearActivityStack();
		}

	}

	/**
	 * The positive button repeats the version call; the negative one clears the activity stack.
	 */
	private class VersionApiErrorAlertActionResult implements AlertDialogMessage.AlertDialogListener, AlertDialogMessage.AlertDialogCancelListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			callVersionApi();
		}

		@Override
		public void onAlertDialogCancelButtonListener() {
			clearActivityStack();
		}

	}

	/**
	 * type is compared with the positive labels given to showDialog ("ok", update_now, retry), and
	 * any other value counts as the negative button; message carries the action tag. For example,
	 * pressing Later on the optional-update dialog gives tag version_update on the negative side,
	 * so gotoNextScreen runs.
	 */
	public class DialogDelegate  implements CommunicationInterfaceBoth
	{
		@Override
		public void setCommunication(String message, String type) {
			if(!(type.equalsIgnoreCase("ok") || type.equalsIgnoreCase(activity.getResources().getString(R.string.update_now)) || type.equalsIgnoreCase(activity.getResources().getString(R.string.retry)) ))
			{
				if(message.equalsIgnoreCase("version_update"))
				{
					gotoNextScreen();
				}
				else if(message.equalsIgnoreCase("version_update_force"))
				{

					clearActivityStack();
				}
				else if(message.equalsIgnoreCase("version_error"))
				{

					clearActivityStack();
				}
				else if(message.equalsIgnoreCase("REQUEST_PERMISSION")){
					finish();
				}
			}
			else
			{
				if(message.equalsIgnoreCase("version_update"))
				{
					gotoPlayStore();
				}
				else if(message.equalsIgnoreCase("version_update_force"))
				{

					gotoPlayStore();
				}
				else if(message.equalsIgnoreCase("version_error"))
				{

					callVersionApi();
				}
				else if(message.equalsIgnoreCase("REQUEST_PERMISSION")){

				}
			}

		}
	}

	/**
	 * A tag containing UNSUPPORTED_DEVICE triggers a back press, so the tablet dialog's Ok leaves
	 * the screen.
	 */
	public class DialogDelegateSingle  implements CommunicationInterface
	{
		@Override
		public void setCommunication(String message) {

			if(message.contains("UNSUPPORTED_DEVICE")) {
				onBackPressed();
			}
		}
	}

	/**
	 * Cancelability is applied after show; every caller in this class passes false, so only the
	 * buttons dismiss it.
	 */
	private void showDialog(String message, String action, boolean isCancelable, String yesString, String noString)
	{

		TwoButtonDialog dialog=new TwoButtonDialog(activity,noString,yesString,message, action, new DialogDelegate());
		dialog.show();
		dialog.setCancelable(isCancelable);
	}

	/**
	 * Sets only SYSTEM_UI_FLAG_FULLSCREEN, replacing any other system UI visibility flags on the
	 * decor view.
	 */
	public void hideStatusBar() {
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
	}

	private void showDialog(String message,String action,boolean isCancelable)
	{

		CommonInfoDialog dialog=new CommonInfoDialog(activity,activity.getResources().getString(R.string.ok),message, action, new DialogDelegateSingle());
		dialog.show();
		dialog.setCancelable(isCancelable);
	}

	/**
	 * Runs on every resume, so the unsupported-device dialog appears again each time a tablet
	 * returns to this screen.
	 */
	private boolean checkIfTablet() {
		boolean isTablet= DeviceUtils.isTablet(activity);
		if(isTablet) {
			showDialog(getString(R.string.device_unsupport_message), "UNSUPPORTED_DEVICE", false);
		}
		return isTablet;
	}
	
	/**
	 * The result goes to PendingPaymentApiCallResult, and the please_wait text is set as the
	 * progress message before execute.
	 */
	@Override
	public void callPendingPaymentApiTask(){
		ApiCallAsyncTask activeTripApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
		activeTripApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
		activeTripApiCallAsyncTask.execute(activeTripApiCallAsyncTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * An HTML page body only shows a toast, with no navigation. A MessageModel status of 401
	 * clears stored data and goes to login. A tour id that is not empty and not "-1" after
	 * trimming, such as " -1 ", which counts as none, opens the pending payment screen. Otherwise
	 * role "5" goes to the passenger menu and any other role to login.
	 */
	private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result)
		{
			// Matches this exact markup prefix anywhere in the body, so an HTML response formatted
			// any other way falls through to JSON parsing.
			if(result.contains("<!DOCTYPE html><html><head>"))
			{
				Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}
			else
			{
				Gson gson = new Gson();
				MessageModel messageModel = null;
				try {
					messageModel = gson.fromJson(result, MessageModel.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				if (messageModel != null) {
					if (messageModel.getStatusCode() == 401) {
						clearDataAndLogin();
						return;
					}
				}

				TripInvoiceModel tripInvoiceModel = gson.fromJson(result, TripInvoiceModel.class);

				if (tripInvoiceModel != null && !TextUtils.isEmpty(tripInvoiceModel.getTourId()) && !tripInvoiceModel.getTourId().trim().equals("-1")) {
					goToPendingPayment(result);
				}
				else
				{
					if(userRole!=null && userRole.equalsIgnoreCase("5")) {
						switchToActivity(activity, PassengerMenuActivity.class, null);
					}
					else
					{
						switchToActivity(activity, LoginActivity.class, null);
					}
				}
			}
		}
	}

	/**
	 * The full response JSON is passed on under TRIP_INVOICE_DATA rather than the parsed model.
	 * This activity is removed from ApplicationController.activityStack before the stack is
	 * cleared.
	 */
	private void goToPendingPayment(String tripResult) {
		if (activity!= null){
			ApplicationController.activityStack.remove(activity);
			clearActivityStack();
		}

		Bundle bundle = new Bundle();
		bundle.putString("TRIP_INVOICE_DATA", tripResult);
		switchToActivity(activity, PendingPaymentActivity.class, bundle);
	}

	/**
	 * Uses a fresh AppPreferenceManager and DeviceUtils instead of the inherited members. Login is
	 * started with FLAG_ACTIVITY_NEW_TASK after all stored data is cleared.
	 */
	private void clearDataAndLogin() {
		final AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
		appPreferenceManager.clearAllData();
		DeviceUtils deviceUtils = new DeviceUtils();
		deviceUtils.clearActivityStack();
		Intent login = new Intent(activity, LoginActivity.class);
		login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(login);
	}

}
