/*
 * Builds the settings screen and connects each control to its action: opening profile, contact and
 * policy screens, sharing the app, signing out, changing the password, switching push
 * notifications, a fake-location toggle and a job-request sound level. onCreateView creates
 * AppPreferenceManager before initUI, because initUI reads the notification flag, session key,
 * user role and sound level from it, and then calls setListeners. Sign-out goes through a
 * confirmation dialog whose "SIGN_OUT" tag reaches DialogDelegate, which starts the logout
 * request. LogOutApiCallResult then clears stored data and opens LoginActivity with the saved
 * email. Network results come back through ApiCallAsyncTaskDelegate callbacks that update
 * preferences or show dialogs.
 */
package com.melvolor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.melvolor.ContactUsActivity;
import com.melvolor.HelpActivity;
import com.melvolor.LoginActivity;
import com.melvolor.R;
import com.melvolor.TermsOfServiceActivity;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.ChangePasswordDialog;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.driver.DriverProfileActivity;
import com.melvolor.location.LocationTracker;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.PassengerProfileActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;

/**
 * View fields stay null until onCreateView has run initUI, so every listener here depends on that
 * setup having happened first.
 */
public class SettingsFragment extends AbstractFragment{
	private Activity activity;
	private AlertDialogMessage alertDialogMessage;
	private Button btnSignOut,btnAboutUs,btnPrivacy,btnTermsCondition,btnShare,btnContactSupport,btnProfile
	,btnPushNotif,btnChangePassword,btnLocations,btnEmailLogFile,btnSound,btnRefundPolicy;
	private String sessionKey;
	private AppPreferenceManager appPreferenceManager;
	private ApiCallAsyncTask pushNotifApiCallAsyncTask,apiCallAsyncTask;
	private SlidingFragmentActivity slidingFragmentActivity;
	/**
	 * Written by the notification checkbox before each request starts and read by
	 * PushNotifApiCallResult, so a response stores whatever value was set last.
	 */
	private Boolean notifStatus;
	private ChangePasswordDialog changePasswordDialog;
	/**
	 * Becomes true in initUI when the stored role is "6", and is passed to the help screen under
	 * "is_driver".
	 */
	private boolean isDriver = false;
	private RelativeLayout rltLayoutSound;
	private CheckBox chkNotifications;
	private ToggleButton tbtnFakeLocation;
	private DialogDelegate dialogDelegate;
	private SeekBar sbSound;
	private ImageView imgSound;
	private OnAlertOKListener logoutAlertDialogOkListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		// Must exist before initUI, which reads several preference values through it.
		appPreferenceManager = new AppPreferenceManager(getActivity());
		activity = getActivity();
		initUI(view);
		setHeaderTypeface();
		// Assigned after initUI, which is fine because the sign-out listener reads this field only
		// when clicked.
		dialogDelegate = new DialogDelegate();
		return view;
	}

	/**
	 * Initializing all ui elements
	 * @param view
	 */
	@Override
	public void initUI(View view){
		super.initUI(view);
		rltLayoutSound = (RelativeLayout) view.findViewById(R.id.rlt_layout_sound);
		tbtnFakeLocation = (ToggleButton) view.findViewById(R.id.tbtn_fake_location);
		// Mirrors the global static flag, so the toggle shows the current mode each time the view
		// is built.
		tbtnFakeLocation.setChecked(ApplicationController.IS_FAKE_LOCATION);
		btnEmailLogFile = (Button) view.findViewById(R.id.btn_send_email);
		btnChangePassword = (Button) view.findViewById(R.id.btn_password_change);
		imgSound = (ImageView) view.findViewById(R.id.img_sound);
		chkNotifications = (CheckBox) view.findViewById(R.id.chk_notification_switch);
		// The preference is stored as a string and only "true" (any case) checks the box. This
		// runs before setListeners, so setting the initial state here does not send a
		// push-notification request.
		if (appPreferenceManager.getNotificationSent().equalsIgnoreCase("true"))   {
			chkNotifications.setChecked(true);
		} else {
			chkNotifications.setChecked(false);
		}
		// The host activity must be a SlidingFragmentActivity, or this cast throws; the menu
		// button toggles it.
		slidingFragmentActivity = (SlidingFragmentActivity)getActivity();
		btnSound = (Button) view.findViewById(R.id.btn_sound);
		sbSound = (SeekBar) view.findViewById(R.id.sb_sound);
		btnSignOut = (Button)view.findViewById(R.id.btn_signout);
		btnAboutUs = (Button)view.findViewById(R.id.btn_about_us);
		btnPrivacy = (Button)view.findViewById(R.id.btn_privacy);
		btnTermsCondition = (Button)view.findViewById(R.id.btn_terms);
		btnShare = (Button)view.findViewById(R.id.btn_share);
		btnContactSupport = (Button)view.findViewById(R.id.btn_contact_support);
		btnPushNotif = (Button) view.findViewById(R.id.btn_push_notif);
		btnProfile = (Button) view.findViewById(R.id.btn_profile);
		btnLocations = (Button) view.findViewById(R.id.btn_admin_location);
		btnRefundPolicy = (Button) view.findViewById(R.id.btn_refund_policy);
		txtHeader.setText(getResources().getString(R.string.settings));
		alertDialogMessage = new AlertDialogMessage();
		sessionKey = appPreferenceManager.getSessionKey();
		// For role "6", the share, push, notification and refund-policy controls are hidden and
		// isDriver is set. For every other role the sound row is hidden instead.
		if(appPreferenceManager.getUserRole().equalsIgnoreCase("6")){
			btnShare.setVisibility(View.GONE);
			btnPushNotif.setVisibility(View.GONE);
			chkNotifications.setVisibility(View.GONE);
			btnRefundPolicy.setVisibility(View.GONE);
			isDriver = true;
		}else{
			rltLayoutSound.setVisibility(View.GONE);
		}
		setListeners();
		// If the root is not found, setAllTypeface receives null and does nothing, since null
		// fails the instanceof checks.
		ViewGroup root = (ViewGroup) view.findViewById(R.id.rlt_layout_root);
	    if(root!=null)
	        Logger.debug("ROOT found");
	    else
	    	Logger.debug("ROOT found");
	    setAllTypeface(root);
	    // The level is stored as a fraction and shown as a percent, e.g. 0.45 becomes 45; the int
	    // cast truncates any remainder.
	    int soundLevel = (int)(appPreferenceManager.getSoundLevel() * 100);
	    setSoundIcon(soundLevel);
	    // The seek bar listener is already attached here, so this call can run
	    // soundSeekBarListener, which writes the same level back to preferences.
	    sbSound.setProgress(soundLevel);
	    // Produces a label such as the sound string followed by " (45%)".
	    btnSound.setText(activity.getResources().getString(R.string.job_request_sound) + " (" + soundLevel + "%)");
	}
	
	/**
	 * Shows the volume icon matching a sound level from 0 to 100
	 * @param val sound level in percent
	 */
	private void setSoundIcon(int val){
		// 0 shows mute, 1 to 33 level one, 34 to 66 level two, and anything else, 67 upward or
		// negative, level three; e.g. 50 gives level two and 67 level three.
		if( val == 0){
	    	imgSound.setImageResource(R.drawable.sound_mute);
	    } else if (val > 0 && val < 34) {
	    	imgSound.setImageResource(R.drawable.sound_vol_1);
	    } else if ( val > 33 && val < 67) {
	    	imgSound.setImageResource(R.drawable.sound_vol_2);
	    } else {
	    	imgSound.setImageResource(R.drawable.sound_vol_3);
	    }
	}
	
	/**
	 * Changing Typeface of all components in Layout
	 * @param view should be view root
	 */
	private void setAllTypeface(View view) {
		// Walks the tree depth first and styles only leaf views. Buttons and CheckBoxes extend
		// TextView, so they get the font too, while an empty ViewGroup is not a TextView and is
		// skipped.
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        setAllTypeface(((ViewGroup) view).getChildAt(i));
		    }
		} else {
			if (view instanceof TextView) {
				((TextView) view).setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
			}
		}
	}
	
	/**
	 * Set Listeners to ui
	 */
	private void setListeners() {
		// ibtnLeft comes from AbstractFragment and opens or closes the sliding menu.
		ibtnLeft.setOnClickListener(new MenuButtonOnClickListener());
		btnSignOut.setOnClickListener(new SignOutButtonOnClickListener());
		btnContactSupport.setOnClickListener(new ContactSupportButtonOnClickListener());
		btnAboutUs.setOnClickListener(new AboutUsButtonOnClickListener());
		btnPrivacy.setOnClickListener(new PrivacyButtonOnClickListener());
		btnTermsCondition.setOnClickListener(new TermsButtonOnClickListener());
		btnShare.setOnClickListener(new ShareButtonOnClickListener());
		sbSound.setOnSeekBarChangeListener(new soundSeekBarListener());
		Typeface typeFaceGeosansLight = createTypeFace("VarelaRound-Regular.ttf");
		btnChangePassword.setTypeface(typeFaceGeosansLight);
		btnChangePassword.setOnClickListener(new ChangePasswordOnClickListener());
		// The same button opens the driver profile for role "6" and the passenger profile for all
		// other roles.
		if(appPreferenceManager.getUserRole().equalsIgnoreCase("6")){
			btnProfile.setOnClickListener(new DriverProfileOnClickListener());	
		}else{
			btnProfile.setOnClickListener(new ProfileOnClickListener());
		}
		chkNotifications.setOnCheckedChangeListener(new NotificationsChkListener());
		// Attached after the toggle was set in initUI, so the initial state does not restart the
		// location service.
		tbtnFakeLocation.setOnCheckedChangeListener(new FakeLocationOnToggleListener());
		btnEmailLogFile.setOnClickListener(new ButtonEmailLogFileOnClickListener());
		btnRefundPolicy.setOnClickListener(new RefundPolicyButtonOnClickListener());
	}
	
	/**
	 * Open Browser for particular URL
	 * @param url
	 */
	private void goToUrl (String url) {
	    Uri uriUrl = Uri.parse(url);
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    // Throws ActivityNotFoundException if no installed app handles ACTION_VIEW for this URI.
	    startActivity(launchBrowser);
	}
	
	private void showDialog(String str, String tag) {
		// Each dialog gets its own DialogDelegate, and the tag chooses the branch in
		// setCommunication.
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), str, tag,new DialogDelegate());
		commonInfoDialog.show();
		// Called after show, so the user can close this info dialog by going back or tapping
		// outside.
		commonInfoDialog.setCancelable(true);
	}
	
	/**
	 * Menu Button Onclick Listener
	 *
	 */
	private class MenuButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			slidingFragmentActivity.toggle();
		}
		
	}
	
	/**
	 * Alert OK listener that clears user data and returns to login
	 */
	private class OnAlertOKListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			// The email is read before clearAllData, because clearing erases the stored user JSON
			// it comes from.
			Gson gson = new Gson();
			Bundle bundle = new Bundle();
			UserModel userModel=gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
			if (userModel!=null&&userModel.getEmail()!=null) {
				bundle.putString("email", userModel.getEmail());
			}
			appPreferenceManager.clearAllData();
			switchToActivity(getActivity(), LoginActivity.class, bundle);
		}
	}

	/**
	 * Inner Class for LogOut Api call Result
	 */
	public class LogOutApiCallResult implements ApiCallAsyncTaskDelegate{
		
		@Override
		public void apiCallResult(String result) {
			Logger.debug("Logout Successful");
			// Acts only when the parser returns a model; with a null model the stored session
			// stays and the screen does not change.
			MessageModel messageModel=responseParser.getSuccessModel(result);
			if (messageModel!=null) {
				Gson gson = new Gson();
				Bundle bundle = new Bundle();
				UserModel userModel=gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
				if (userModel!=null&&userModel.getEmail()!=null) {
					bundle.putString("email", userModel.getEmail());
				}
				appPreferenceManager.clearAllData();
				// The activity stack is cleared before LoginActivity starts, so back navigation
				// does not return to logged-in screens.
				clearActivityStack();
				switchToActivity(getActivity(), LoginActivity.class, bundle);
			}
		}
	}
	
	/**
	 * Logout alert OK listener, calls the logout api
	 *
	 */
	private class LogoutAlertOkOnClickListener implements AlertDialogMessage.AlertDialogListener {
	
		@Override
		public void onAlertDialogOkButtonListener() {
			// Starts the same logout request as DialogDelegate, with LogOutApiCallResult handling
			// the reply.
			apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(getActivity(), 
					new LogOutApiCallResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}
	
	public class DialogDelegate implements CommunicationInterface{
		@Override
		public void setCommunication(String list) {
			// "SIGN_OUT" comes from the sign-out confirmation and logs out through the API.
			// "SIGN_OUT_RESULT" clears local data and opens login without a network call. Any
			// other tag does nothing.
			if(list.equalsIgnoreCase("SIGN_OUT")){
				apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(getActivity(), 
						new LogOutApiCallResult());
				apiCallAsyncTask.execute(apiCallAsyncTask);
			}else if(list.equalsIgnoreCase("SIGN_OUT_RESULT")){
				Gson gson = new Gson();
	   			Bundle bundle = new Bundle();
	   			UserModel userModel=gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
	   			if (userModel!=null&&userModel.getEmail()!=null) {
					bundle.putString("email", userModel.getEmail());
				}
	   			appPreferenceManager.clearAllData();
	   			switchToActivity(getActivity(), LoginActivity.class, bundle);
			}
			
		}
	}
	
	/**
	 * Sign out Button On click Listener
	 *
	 */
	public class SignOutButtonOnClickListener implements View.OnClickListener {
	
		@Override
		public void onClick(View arg0) {
			String role=appPreferenceManager.getUserRole();
			// The tour id comes from TourDetailModel first and falls back to the stored preference
			// when that is null.
			String currentTourId=TourDetailModel.getCurrentTourId();
			
			if(currentTourId==null){
				currentTourId=appPreferenceManager.getTourId();
			}
			
			// For role "6" with a non-empty tour id, only an info dialog is shown and no logout
			// happens. TextUtils.isEmpty treats null and "" alike.
			if (role.equalsIgnoreCase("6") && !TextUtils.isEmpty(currentTourId)) {
				showDialog(activity.getResources().getString(R.string.logout_started_trip_msg),"");
			}else {
				// The "SIGN_OUT" tag routes the confirmed answer to dialogDelegate, which starts
				// the logout request.
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, 
						activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes),
						activity.getResources().getString(R.string.signout_msg),"SIGN_OUT",dialogDelegate);
				commonMessageDialog.show();
			}
		}
	}
	
	/**
	 * Share Button On click Listener
	 *
	 */
	public class ShareButtonOnClickListener implements View.OnClickListener{
	
		@Override
		public void onClick(View arg0) {
			// The shared text is the share_text string with the app's package name appended
			// directly after it.
			String urlToShare=slidingFragmentActivity.getString(R.string.share_text)+activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
            activity.startActivity(intent);
		}
		
	}
	
	/**
	 * Contact Support Button On click Listener
	 *
	 */
	public class ContactSupportButtonOnClickListener implements View.OnClickListener {
	
		@Override
		public void onClick(View arg0) {
			goToActivity(getActivity(), ContactUsActivity.class,null);
		}
	}
	
	/**
	 * Profile Button On click Listener
	 *
	 */
	public class ProfileOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			goToActivity(getActivity(), PassengerProfileActivity.class,null);
		}
	}
	
	/**
	 * About Us Button On click Listener
	 *
	 */
	public class AboutUsButtonOnClickListener implements View.OnClickListener {
	
		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			// TermsOfServiceActivity chooses its content by the SCREEN_NAME extra; the privacy,
			// terms and refund listeners use the same key with other values.
			bundle.putString("SCREEN_NAME", "ABOUT_US");
			goToActivity(activity, TermsOfServiceActivity.class,bundle);
		}
	}
	
	/**
	 * Terms Button On click Listener
	 *
	 */
	public class TermsButtonOnClickListener implements View.OnClickListener {
	
		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "TERMS_AND_CONDITION");
			goToActivity(activity, TermsOfServiceActivity.class,bundle);
		}
	}
	
	/**
	 * Privacy Button On click Listener
	 *
	 */
	public class PrivacyButtonOnClickListener implements View.OnClickListener {
	
		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "PRIVACY_POLICY");
			goToActivity(activity, TermsOfServiceActivity.class,bundle);
		}
	}
	
	/**
	 * Driver Profile Button OnClickListener
	 */
	private class DriverProfileOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			goToActivity(getActivity(), DriverProfileActivity.class,null);
		}
	}
	
	/**
	 * Inner Class for Push Notification setting Api call Result
	 */
	private class PushNotifApiCallResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			// Saves the value without inspecting the response, stored as "true" or "false" to
			// match the string check in initUI.
			appPreferenceManager.setNotificationSent(String.valueOf(notifStatus));
		}
	}
	
	/**
	 * Notification checkbox on check change listener
	 * 
	 *
	 */
	private class NotificationsChkListener implements android.widget.CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				notifStatus = true;
			}else {
				notifStatus = false;
			}
			// Every check change, whether on or off, sends a request to the server with the new
			// value.
			pushNotifApiCallAsyncTask = AsyncTaskForRequest.pushNotificationApiTask(notifStatus,getActivity(), 
					new PushNotifApiCallResult());
			pushNotifApiCallAsyncTask.execute(pushNotifApiCallAsyncTask);
		}
	}
	
	/**
	 * Help Button On click Listener
	 *
	 */
	private class HelpButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			// Lets the help screen know whether the current user has role "6".
			bundle.putBoolean("is_driver", isDriver);
			goToActivity(getActivity(), HelpActivity.class,bundle);
		}
	}
	
	private class FakeLocationOnToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			// The service is stopped, the global flag changes, and the service is started again,
			// so the new mode applies from that restart.
			Intent intent = new Intent(getActivity().getApplicationContext(), LocationTracker.class);
			getActivity().stopService(intent);
			ApplicationController.IS_FAKE_LOCATION = isChecked;
			getActivity().startService(intent);
		}
	}
	
	/**
	 * OnClick for send email log file button
	 * 
	 */
	private class ButtonEmailLogFileOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * Refund Policy Button Listener
	 *
	 */
	public class RefundPolicyButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			bundle.putString("SCREEN_NAME", "REFUND_POLICY");
			goToActivity(activity, TermsOfServiceActivity.class,bundle);
		}
	}
	
	/**
	 * Tips Seek Bar onPercentChangedListener
	 *
	 */
	private class TipsSeekBarOnChangedListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar paramSeekBar, int progrss,
				boolean paramBoolean) {
			// Keeps the progress as a string, e.g. 15 becomes "15", for SetTipOnClickListener and
			// TipSetApiCallResult.
			tipValue = progrss+"";
		}

		@Override
		public void onStartTrackingTouch(SeekBar paramSeekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar paramSeekBar) {
			
		}
	}
	
	
	/**
	 * Inner Class for Tip Set Api call Result
	 */
	public class TipSetApiCallResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel=responseParser.getSuccessModel(result);
			if ((messageModel!=null)) {
				// The tip is saved only when the response type is "SUCCESS" in any case, and only
				// then is the confirmation shown.
				if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
					appPreferenceManager.setTipValue(tipValue);
					showDialog(activity.getResources().getString(R.string.tips_details),"");
				}
			}
		}
	}
	
	/**
	 * Set Tip Button On click Listener
	 *
	 */
	private class SetTipOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends the tip value from the last seek bar change; it is null if the seek bar never
			// moved.
			apiCallAsyncTask = AsyncTaskForRequest.getTipSetApiTask(tipValue , getActivity(), new TipSetApiCallResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}
	/**
	 * Shared by the tip seek bar, the set-tip click and its result callback.
	 */
	String tipValue;

	private class soundSeekBarListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			btnSound.setText(activity.getResources().getString(R.string.job_request_sound) + " (" + progress + "%)");
			setSoundIcon(progress);
			// Reverses the conversion in initUI, e.g. 45 becomes 0.45f, and saves on every
			// progress step, not only when tracking stops.
			float val = (float)progress/100;
			appPreferenceManager.setSoundLevel(val);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}

	/**
	 * Change password api call result
	 */
	private class ChangePasswordApiCallResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel=responseParser.getSuccessModel(result);
			if (messageModel!=null) {
				if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
					// Dismisses the dialog held in the field, which is the one from the most
					// recent click, then shows the first server message.
					changePasswordDialog.dismiss();
					showDialog(messageModel.getMessages()[0],"");
				}
			}
		}
	}

	/**
	 * Change Password on click listener
	 */

	private class ChangePasswordOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// A new dialog is created on each click and replaces the field, and the result
			// callback dismisses it after a successful change.
			changePasswordDialog = new ChangePasswordDialog(activity,new ChangePasswordApiCallResult());
			changePasswordDialog.show();
		}
	}
}
