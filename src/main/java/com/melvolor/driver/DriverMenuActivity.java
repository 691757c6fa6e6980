/*
 * Runs the driver's main screen: a menu list fragment sits behind or beside the content frame, and
 * the chosen position decides which fragment fills the content frame. onCreate registers the
 * device, connects the socket, starts the badge service, and starts location tracking if the
 * driver is on duty, then shows the first fragment. Menu taps, back presses, notification intents
 * in onNewIntent and advance-booking broadcasts all go through onMenuSelected. onMenuSelected
 * keeps mContent and selectedItem in step. An empty session key opens an info dialog whose OK
 * clears stored data and returns to login.
 */
package com.melvolor.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.LoginActivity;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.fcm.RegisterDeviceToAppServer;
import com.melvolor.fragment.NotificationFragment;
import com.melvolor.fragment.SettingsFragment;
import com.melvolor.fragment.SupportFragment;
import com.melvolor.fragment.driver.AdvanceJobListFragment;
import com.melvolor.fragment.driver.CurrentJobsFragment;
import com.melvolor.fragment.driver.DashboardSummaryFragment;
import com.melvolor.fragment.driver.DriverMenuListFragment;
import com.melvolor.fragment.driver.JobHistoryListFragment;
import com.melvolor.fragment.driver.ManualBookingFragment;
import com.melvolor.fragment.driver.RechargeRidesFragment;
import com.melvolor.fragment.passenger.BookACarFragment;
import com.melvolor.lib.SlidingMenu;
import com.melvolor.listeners.MenuSelectedListener;
import com.melvolor.location.LocationTracker;
import com.melvolor.model.TourDetailModel;
import com.melvolor.networking.BadgeCountService;
import com.melvolor.socket.SocketHelper;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;

/**
 * Implements MenuSelectedListener so the menu list can report a tapped position through
 * onMenuSelected.
 */
public class DriverMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener,AppConstants{
	private Activity activity;
	/**
	 * Fragment last placed in content_frame; most branches in this class choose their action with
	 * instanceof checks on it.
	 */
	private Fragment mContent;
	private DialogCommunicationDelegate dialogCommunicationDelegate;
	/**
	 * Tag given to the exit confirmation dialog and matched case-insensitively in
	 * DialogCommunicationDelegate.
	 */
	private String EXIT_MESSAGE = "EXIT_MESSAGE";
	/**
	 * Set with tourDetailJson when a new-job notice arrives while current jobs is not shown; the
	 * next onMenuSelected(0) passes the job to the new CurrentJobsFragment and resets it.
	 */
	private boolean isFromNewJob;
	private String tourDetailJson;
	/**
	 * Menu position last loaded, starting at 0; choosing it again refreshes the screen instead of
	 * switching.
	 */
	private int selectedItem;
	private DriverMenuListFragment driverMenuListFragment;
	private TextView txtUserName;
	private ImageView imgDriverImg,imgDriverImgHollow;
	private ImageView imgMenuLogo;
	/**
	 * Non-null only between onResume and onPause, so unregistering happens once per registration.
	 */
	private AdvanceJobBroadcastReceiver advanceJobBroadcastReceiver;
	/**
	 * Null whenever no advance-job dialog is open; the receiver checks this so it never opens a
	 * second dialog.
	 */
	private TwoButtonActionDialog advanceJobRequestActionDialog;
	public boolean notificationIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		// These start on every onCreate, before any layout is set.
		registerDeviceToServer();
		connectSocket();
		startBadgeCountService();
		dialogCommunicationDelegate=new DialogCommunicationDelegate();
		// appPreferenceManager is inherited; tracking only starts when the stored duty status is
		// on, and onDestroy stops it.
		if(appPreferenceManager.getDriverOnDutyStatus())
		{
			startLocationService();
		}
		// After each back-stack change, onResume is called on whatever fragment is now in
		// content_frame, so the screen revealed by a pop reloads.
		getSupportFragmentManager().addOnBackStackChangedListener(getListener());

		// set the Above View
		setContentView(R.layout.activity_menu);
		// set the Behind View

		if (findViewById(R.id.menu_frame) == null) {
			// The layout has no menu_frame here, so the menu goes into a behind view that slides
			// in over the content.
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(0);
		} else {
			// menu_frame is already part of the layout, so an empty view fills the behind slot and
			// sliding is switched off.
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(2);
		}

		// set the Content View
		if (savedInstanceState != null){
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		// Without a restored fragment the screen opens on current jobs, position 0.
		if (mContent == null){
			mContent = new CurrentJobsFragment();
		}

		if(getIntent()!=null){
			// A launch from a notification tap opens position 6 instead.
			boolean isToNotification=getIntent().getBooleanExtra("IS_TO_NOTIFICATION", false);
			if(isToNotification){
				mContent=new NotificationFragment();
				selectedItem=6;
				// driverMenuListFragment is still null at this point and is only created below, so
				// the highlight is posted 500 ms later.
				Handler h=new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						driverMenuListFragment.setMenuItem(6);
					}
				}, 500);
				// Resets the extra so a later read of this intent does not send the driver to
				// notifications again.
				getIntent().putExtra("IS_TO_NOTIFICATION", false);
			}
		}
		// set the Above View
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		driverMenuListFragment=new DriverMenuListFragment(this,selectedItem);
		// The menu list is given selectedItem so it can mark the starting position.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame,driverMenuListFragment).commit();
		// customize the SlidingMenu
		setSlidingMenu();
		setStatusBar();
	}
	private void startLocationService() {
		Intent intent=new Intent(getApplicationContext(),LocationTracker.class);
		startService(intent);		
	}
	private void registerDeviceToServer() {
		RegisterDeviceToAppServer registerDeviceToAppServer=new RegisterDeviceToAppServer(getApplicationContext());
		registerDeviceToAppServer.startRegisteringDevice();
	}
	private void connectSocket() {
		SocketHelper socketHelper=SocketHelper.getInstance(getApplicationContext());
		socketHelper.initSocketHelper();
	}
	private void startBadgeCountService(){
		Intent intentBadge = new Intent(activity,BadgeCountService.class);
		startService(intentBadge);
	}
	private class SlidingViewOpenListner implements SlidingMenu.OnOpenListener{

		@Override
		public void onOpen() {

		}
	}
	private void setSlidingMenu() {
		// customize the SlidingMenu
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindScrollScale(0.7f);
		slidingMenu.setFadeDegree(0.5f);
		slidingMenu.setFadeEnabled(true);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}


	/**
	 * Called by the menu list and by the notification, back-press and load helpers below. It
	 * either refreshes the current position or swaps in a new fragment for position i.
	 */
	@Override
	public void onMenuSelected(int i) {		
		// Same position again: current jobs reloads in place, and the advance list and recharge
		// screen are replaced with fresh instances.
		if(i==selectedItem){
			// re-selecting the current menu item refreshes the shown fragment
			if(mContent instanceof CurrentJobsFragment){
				((CurrentJobsFragment)mContent).isFirstTimeCurrentJobCall=true;
				((CurrentJobsFragment)mContent).onResume();
			}

			if(mContent instanceof AdvanceJobListFragment){
				Fragment fragment=new AdvanceJobListFragment();
				mContent=fragment;
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			}

			if(mContent instanceof RechargeRidesFragment){
				Fragment fragment=new RechargeRidesFragment();
				mContent=fragment;
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
			Logger.debug("Already selected menu");		
			// The menu is closed 50 ms later rather than at once, after the replace has been
			// committed.
			Handler h=new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					getSlidingMenu().showContent();
				}
			}, 50);

		}else{
			selectedItem=i;
			Fragment fragment = null;
			// Pops one back-stack entry before switching so a child screen pushed over the old
			// content does not remain.
			getSupportFragmentManager().popBackStackImmediate();
			// The map fragments held by these two screens are removed before their content is
			// replaced.
			if(mContent instanceof BookACarFragment){
				((BookACarFragment)mContent).removeMapFragment();
			}else if(mContent instanceof CurrentJobsFragment){
				((CurrentJobsFragment)mContent).removeMapFragment();
			}
			// Positions 0 to 8 each map to one screen. Any other value leaves fragment null, so no
			// replace happens but the menu still closes.
			switch (i) {
			case 0:
				fragment = new CurrentJobsFragment();
				mContent = fragment;
				// A pending new job is handed over only once, because isFromNewJob is reset right
				// after.
				if(isFromNewJob){
					TourDetailModel tourDetailModel=new Gson().fromJson(tourDetailJson,TourDetailModel.class);
					((CurrentJobsFragment)mContent).tourDetailModel=tourDetailModel;
					((CurrentJobsFragment)mContent).isFromNewJob=isFromNewJob;
					isFromNewJob=false;
				}
				break;
			case 1:
				fragment = new DashboardSummaryFragment();
				mContent = fragment;
				break;
			case 2:
				fragment = new JobHistoryListFragment();
				mContent = fragment;
				break;
			case 3:
				fragment = new AdvanceJobListFragment();
				mContent=fragment;
				break;
			case 4:
				fragment=new ManualBookingFragment();
				mContent=fragment;
				break;
			case 5:
				fragment=new RechargeRidesFragment();
				mContent=fragment;
				break;
			case 6:
				fragment=new NotificationFragment();
				mContent=fragment;
				break;
			case 7:
				fragment=new SupportFragment();
				mContent=fragment;
				break;
			case 8:
				fragment=new SettingsFragment();
				mContent=fragment;
				break;
			default:				
				break;
			}

			// An empty session key means the session ended; the invalid-session dialog is shown
			// and the new fragment is not placed.
			if(appPreferenceManager.getSessionKey().equals("")){
				showDialog(activity.getResources().getString(R.string.session_expired));
			}else {
				if (getSupportFragmentManager() != null && fragment != null) {
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
				}
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getSlidingMenu().showContent();									
					}
				}, 50);
			}		
		}
	}
	/**
	 * The "invalid_session" tag makes DialogDelegate clear stored data and open login when the
	 * dialog reports back.
	 */
	private void showDialog(String message) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message,
				"invalid_session", new DialogDelegate());	
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(true);		
	}

	private FragmentManager.OnBackStackChangedListener getListener() {
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {

				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					Logger.debug("Back stack changed.....");
					Fragment currFrag=manager.findFragmentById(R.id.content_frame);
					currFrag.onResume();
				}
			}
		};

		return result;
	}

	/**
	 * Selects the given position in the side menu list.
	 */
	public void setMenuItem(int position){
		driverMenuListFragment.setMenuItem(position);
	}

	/**
	 * User Exit Pressed. User exit pressed Shows Dialog to confirm
	 * the exit event.
	 */
	@Override
	public void onBackPressed() {
		// Current jobs, or no content at all, asks before exiting; any other screen returns to
		// position 0 instead.
		if(mContent!=null){
			if(mContent instanceof CurrentJobsFragment){
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg), 

						EXIT_MESSAGE, dialogCommunicationDelegate);
				commonMessageDialog.show();
			}else{
				onMenuSelected(0);
				setMenuItem(0);
			}
		}else{
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg), 

					EXIT_MESSAGE, dialogCommunicationDelegate);
			commonMessageDialog.show();
		}
	}

	/**
	 * <p>
	 * Clears every other activity from the application activity stack,
	 * keeps this one on it and registers the advance booking receiver.
	 * </p>
	 * 
	 */
	
	@Override
	protected void onResume() {
		super.onResume();
		// This activity is taken off the stack before clearActivityStack and added back
		// afterwards, so the clear acts on the other entries only.
		ApplicationController.activityStack.remove(this);
		clearActivityStack();
		ApplicationController.activityStack.add(this);
		// Registering here and unregistering in onPause means advance-booking broadcasts are only
		// handled while this screen is resumed.
		if (activity != null) {
			registerBroadcastreceiversRideLaterTrip();
		}
	}
	@Override
	protected void onPause() {
		// Stops any alert sound still playing from the advance-job dialog.
		CommonUtils.getInstance().stopMediaPlayer();
		unregisterBroadcastreceiversRideLaterTrip();
		super.onPause();
	}


	private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener{

		@Override
		public void onAlertDialogOkButtonListener() {
			clearActivityStack();
		}

	}


	public class DialogCommunicationDelegate implements CommunicationInterface{
		@Override
		public void setCommunication(String message) {
			// Only the exit dialog's tag clears the activity stack; other messages are ignored.
			if(message.equalsIgnoreCase(EXIT_MESSAGE)){
				clearActivityStack();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this notification.
		setIntent(intent);
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			// A missing key reads as false, and the checks below run in order so only the first
			// true flag is handled. If both NEW_JOB_NOTIFICATION and DRIVER_RECHARGE are true,
			// only the new job is handled.
			boolean isNewJobNotification=bundle.getBoolean("NEW_JOB_NOTIFICATION");
			boolean isCancelJobNotification=bundle.getBoolean("CANCEL_JOB_BY_PASSENGER_NOTIFICATION");
			boolean isAnnouncementNotification=bundle.getBoolean("IS_TO_NOTIFICATION");
			boolean isNewRideLaterJobNotification=bundle.getBoolean("NEW_RIDE_LATER_JOB_NOTIFICATION");
			boolean isDriverRecharge=bundle.getBoolean("DRIVER_RECHARGE");
			boolean isForegroundNotification=bundle.getBoolean("IS_FOREGROUND_NOTIFICATION");
			// checking notification type fire.
			if(isNewJobNotification){
				isFromNewJob=true;
				tourDetailJson=intent.getStringExtra("TOUR_MODEL");
				// With current jobs already shown, the job is applied at once and the pending flag
				// is reset; otherwise it waits for position 0 to load.
				if(mContent instanceof CurrentJobsFragment){
					TourDetailModel tourDetailModel=new Gson().fromJson(intent.getStringExtra("TOUR_MODEL"),TourDetailModel.class);
					((CurrentJobsFragment)mContent).tourDetailModel=tourDetailModel;
					((CurrentJobsFragment)mContent).showMapInfoWindow(tourDetailModel, true);
					((CurrentJobsFragment)mContent).isFromNewJob=true;
					isFromNewJob=false;
				}else{
					driverMenuListFragment.setMenuItem(0);
				}
			}else if(isCancelJobNotification){
				// A passenger cancellation clears the stored tour id on the current-jobs screen,
				// then reloads job history or moves the menu to position 2.
				if(mContent instanceof CurrentJobsFragment){
					((CurrentJobsFragment)mContent).clearTourIdFromDB();
				}

				if(mContent instanceof JobHistoryListFragment){
					((JobHistoryListFragment)mContent).callJobHistoryAsyncTask();

				}else{
					driverMenuListFragment.setMenuItem(2);
				}
			}else if(isAnnouncementNotification){
				if(!(mContent instanceof NotificationFragment)){
					onMenuSelected(6);
					setMenuItem(6);
				}
			}else if(isNewRideLaterJobNotification){
				// A ride-later job notice opens the advance job list unless it is already shown.
				loadAdvanceBooking();
			}else if(isDriverRecharge){
				onMenuSelected(5);
				setMenuItem(5);
			}else if(isForegroundNotification){
				driverMenuListFragment.setMenuItem(0);
				setMenuItem(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location tracker, which onCreate may have started.
		Intent intent=new Intent(this, LocationTracker.class);
		stopService(intent);
		CommonUtils.getInstance().stopMediaPlayer();
		super.onDestroy();
	}

	public void setDriverMenuNotificationCount(){
		// Resets the menu's notification badge to zero.
		driverMenuListFragment.setNotificationCount(0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			// Request 1234 returns a picked place. Latitude and longitude default to 0 if missing,
			// and the result is used only while manual booking is shown.
			case 1234:
				if(mContent instanceof ManualBookingFragment){
					((ManualBookingFragment)mContent).setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),data.getDoubleExtra("longitude", 0),data.getStringExtra("ADDRESS"),data.getBooleanExtra("IS_DESTINATION", false));
				}
				break;
			}
		}
	}
	/**
	 * Lets fragments lock or unlock the sliding menu.
	 */
	public void setMenuSlide(boolean toEnable){
		getSlidingMenu().setSlidingEnabled(toEnable);
	}

	public class DialogDelegate implements CommunicationInterface{
		@Override
		public void setCommunication(String message) {
			// Clears all stored data and the activity stack, then starts login in a new task.
			if(message.equalsIgnoreCase("invalid_session")){
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);		
				appPreferenceManager.clearAllData();
				clearActivityStack();

				Intent intent = new Intent(activity,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}
	private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener{

		@Override
		public void onAlertDialogOkButtonListener() {
			AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);		
			appPreferenceManager.clearAllData();
			Intent intent = new Intent(activity,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	//**** Broadcast receiver for advance booking job. ****//
	/**
	 * <p>
	 * Registers the receiver for the advance booking broadcast on the
	 * application context. It must be unregistered again in onPause.
	 * </p>
	 * 
	 */

	private void registerBroadcastreceiversRideLaterTrip() {
		// A new receiver is made on each resume, listening for the advance-booking action only.
		advanceJobBroadcastReceiver = new AdvanceJobBroadcastReceiver();
		IntentFilter advanceJobBroadcastFilter = new IntentFilter("com.melvolor.driver.AdvanceBookingBroadcast");
		getApplicationContext().registerReceiver(advanceJobBroadcastReceiver, advanceJobBroadcastFilter);
	}


	/**
	 * <p>
	 * This method is used to unregister the broadcast receiver Objects.
	 * After unregister the broadcast Objects it will set to null.
	 * </p>
	 * 
	 */
	private void unregisterBroadcastreceiversRideLaterTrip() {
		if (advanceJobBroadcastReceiver != null) {
			// The receiver is unregistered from the application context it was registered on, and
			// the field is nulled so a second call does nothing.
			getApplicationContext().unregisterReceiver(advanceJobBroadcastReceiver);
			advanceJobBroadcastReceiver = null;
		}
	}


	/** 
	 * Broadcast receiver for advance booking job in background with intent filter.
	 * 
	 */
	private class AdvanceJobBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts while a dialog is already open, so repeated broadcasts give one
			// dialog and one alert.
			if (activity != null && advanceJobRequestActionDialog == null ) {
				showAdvanceJobRequestActionDialog(false);
			}
		}
	}

	/**
	 * Method to show advance job request.
	 * 
	 * <p>
	 * Shows the advance booking job request dialog and plays the alert if
	 * the dialog does not exist yet; otherwise dismisses the existing dialog.
	 * </p>
	 * 
	 * @param cancelable
	 *           Its set the dialog cancel able or not.   
	 * 
	 */
	private void showAdvanceJobRequestActionDialog(boolean cancelable) {
		try {
			if (advanceJobRequestActionDialog == null) {
				advanceJobRequestActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes), getString(R.string.no), getString(R.string.new_ride_later_dialog_notification_msg), new AcceptAdvanceJobRequestListener(),
						new CancelAdvanceJobRequestListener());
				advanceJobRequestActionDialog.setCancelable(cancelable);
				advanceJobRequestActionDialog.show();
				// The alert keeps playing until the dialog is dismissed or the accept button stops
				// the media player.
				CommonUtils.getInstance().playAlert(activity);
			} else {
				dismissAdvanceJobRequestDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AcceptAdvanceJobRequestListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Accepting stops the sound, closes the dialog and opens the advance job list.
			CommonUtils.getInstance().stopMediaPlayer();
			dismissAdvanceJobRequestDialog();
			loadAdvanceBooking();
		}
	}
	private class CancelAdvanceJobRequestListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismissAdvanceJobRequestDialog();
		}
	}

	private void dismissAdvanceJobRequestDialog() {
		// Nulling the field after dismissing lets the next broadcast open a new dialog.
		if (advanceJobRequestActionDialog != null && advanceJobRequestActionDialog.isShowing()) {
			advanceJobRequestActionDialog.dismiss();
			advanceJobRequestActionDialog = null;
			CommonUtils.getInstance().stopMediaPlayer();
		}
	}

	//**** Broadcast receiver for advance booking job end. ****//
	/**
	 * Opens the advance job list unless it is already shown.
	 */

	private void loadAdvanceBooking() {
		// Position 3 is only loaded when the advance list is not already shown, so repeated
		// notices do not rebuild it.
		if (mContent == null || !(mContent instanceof AdvanceJobListFragment)) {
			onMenuSelected(3);
			setMenuItem(3);
		}
	}

	/**
	 * Uses the same pair of calls as onBackPressed to return to position 0.
	 */
	public void loadCurrentJobs(){
		onMenuSelected(0);
		setMenuItem(0);
	}

	public void showAdvanceTripMessage(int listCount){
		// The list count is passed on only while the advance job list is shown; otherwise it is
		// dropped.
		if(mContent!=null && mContent instanceof AdvanceJobListFragment){
			((AdvanceJobListFragment)mContent).showNoDataMessage(listCount);
		}
	}

	public void setProfileData(){
		driverMenuListFragment.setProfileData();
	}

	/**
	 * Opens the recharge rides menu item.
	 */

	public void loadRechargeRides(){
		// Position 5 is the recharge screen; if it is already selected, onMenuSelected replaces it
		// with a fresh instance.
		onMenuSelected(5);
		setMenuItem(5);
	}
	
	
}
