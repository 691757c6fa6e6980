/*
 * Runs the main screen for passengers, operators and business owners: a sliding side menu whose
 * selected position decides which content fragment fills the content frame, and mContent tracks
 * that fragment. Broadcasts carrying the current booking JSON reach two receivers. The one
 * registered for the activity's whole life sets the first menu title and the socket. The one
 * registered only while resumed advances the shared ApplicationController trip flags and shows
 * dialogs. Dialog answers return as action strings to PassengerDialogDelegate or DialogDelegate,
 * which switch menu entries, open rating or leave. While resumed, a self-reposting handler task
 * uploads the device location every 10 seconds.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.LoginActivity;
import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.fcm.RegisterDeviceToAppServer;
import com.melvolor.fragment.NotificationFragment;
import com.melvolor.fragment.SettingsFragment;
import com.melvolor.fragment.SupportFragment;
import com.melvolor.fragment.driver.CurrentJobsFragment;
import com.melvolor.fragment.passenger.AdvanceBookingListFragment;
import com.melvolor.fragment.passenger.BookACarFragment;
import com.melvolor.fragment.passenger.BookingHistoryListFragment;
import com.melvolor.fragment.passenger.EmergencyFragment;
import com.melvolor.fragment.passenger.FareCalculatorFragment;
import com.melvolor.fragment.passenger.FavouriteDriverFragment;
import com.melvolor.fragment.passenger.PassengerMenuListFragment;
import com.melvolor.fragment.passenger.ReferFriendsFragment;
import com.melvolor.lib.SlidingMenu;
import com.melvolor.listeners.MenuSelectedListener;
import com.melvolor.location.LocationTracker;
import com.melvolor.model.CreditModel;
import com.melvolor.model.DriverLocationModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.BadgeCountService;
import com.melvolor.operator.OperatorBookingHistoryFragment;
import com.melvolor.socket.SocketHelper;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class PassengerMenuActivity extends SlidingFragmentActivity implements
		MenuSelectedListener, AppConstants {

	private Activity activity;
	private PassengerMenuListFragment passengerMenuListFragment;
	private ImageView imgMenuLogo;
	/**
	 * Fragment currently placed in the content frame; most branches below choose their action by
	 * testing its type, so it must be updated whenever content is replaced through onMenuSelected.
	 */
	public Fragment mContent;
	/**
	 * Last position passed to onMenuSelected; on a new instance it is still 0 when handed to the
	 * menu list fragment in onCreate.
	 */
	private int selectedItem;
	private CommonMessageDialog commonMessageDialog;
	private ApiCallAsyncTask apiCallAsyncTask;
	private ImageView imgDriverImg;
	private ImageView imgDriverImgHollow;
	private TextView txtCurrentBalance;
	private ApiCallAsyncTask carFareApiCallAsyncTask;
	private PassengerCurrentBookingBroadcastReceiver passengerCurrentBookingBroadcastReceiver;
	private IntentFilter passengerCurrentBookingIntentFilter;
	/**
	 * Raw booking JSON from the latest broadcast, written by both booking receivers.
	 */
	public String currentBookingJson;
	private UpdateCreditBroadcastReceiver updateCreditBroadcastReceiver;
	private IntentFilter creditUpdateIntentFilter;
	private PassengerDialogDelegate passengerDialogDelegate;
	/**
	 * Action strings handed to CommonMessageDialog and compared case-insensitively in
	 * PassengerDialogDelegate to decide what a dialog answer does.
	 */
	private String DRIVER_CANCEL = "DRIVER_CANCEL";
	private String RATE_DRIVER = "RATE_DRIVER";
	private String TRIP_STARTED = "TRIP_STARTED";
	private String EXIT_MESSAGE = "EXIT_MESSAGE";
	private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;
	private IntentFilter passengerCurrentBookingStatusIntentFilter;
	private TextView txtUserName;
	/**
	 * Static flag shared across instances; every write in this class sets it to false, in the
	 * current booking receiver.
	 */
	public static boolean isToStartTimerForDriverLocation;
	private CommonInfoDialog commonInfoDialog;
	public boolean notificationIntent;
	/**
	 * Created in onCreate; mLocationUpdateTask reposts itself through this handler, and
	 * stopLocationUpdateTask removes its pending posts.
	 */
	private Handler mLocationUpdateHandler;
	/**
	 * Role read from stored user data in onCreate only; it selects between the two menu layouts in
	 * onMenuSelected and notificationPosition, and null or empty means the passenger layout.
	 */
	private String userRole;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterDeviceToAppServer registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());
		registerDeviceToAppServer.startRegisteringDevice();
		activity = this;
		mLocationUpdateHandler = new Handler();
		// LocationTracker is started here and stopped in onDestroy, so it runs for the activity's
		// lifetime rather than only while visible.
		Intent intent = new Intent(getApplicationContext(),LocationTracker.class);
		startService(intent);
		// Registered before any fragment is added, so every later back stack change, including the
		// pop at the start of onMenuSelected, re-invokes onResume on the content fragment.
		getSupportFragmentManager().addOnBackStackChangedListener(getListener());
		setContentView(R.layout.activity_menu);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		passengerDialogDelegate = new PassengerDialogDelegate();
		// check if the content frame contains the menu frame
		if (findViewById(R.id.menu_frame) == null) {
			// No menu_frame in the inflated layout: the menu goes behind the content and opens by
			// sliding from the edge margin; otherwise the layout already holds the menu, so an
			// empty placeholder is set behind and sliding is turned off.
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// restore the state
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager()
					.getFragment(savedInstanceState, "mContent");
		// No restored fragment, which is always the case after a restart because
		// onSaveInstanceState stores nothing, so the booking screen is the default content.
		if (mContent == null) {
			mContent = new BookACarFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		passengerMenuListFragment = new PassengerMenuListFragment(this,
				selectedItem);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, passengerMenuListFragment).commit();

		// customize the SlidingMenu
		setSlidingMenu();

		// check notification clicking on notification
		Bundle bundle = getIntent().getExtras();
		// Notification extras: MY_BOOKING_HISTORY only sets menu entry 1, IS_TO_NOTIFICATION also
		// swaps content; the 500 ms delay lets the asynchronously committed transactions above run
		// first.
		if (bundle != null) {
			boolean isMyBookingHistoryNotification = bundle
					.getBoolean("MY_BOOKING_HISTORY");
			if (isMyBookingHistoryNotification) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						passengerMenuListFragment.setMenuItem(1);
					}
				}, 500);
			} else if (bundle.getBoolean("IS_TO_NOTIFICATION", false)) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Runs 500 ms later, by which time userRole has been assigned further down
						// in onCreate, so notificationPosition returns 3 or 7 according to the
						// stored role.
						onMenuSelected(notificationPosition());
						passengerMenuListFragment.setMenuItem(notificationPosition());
					}
				}, 500);
			}
		}

		// start Badge count service
		Intent intentBadge = new Intent(activity, BadgeCountService.class);
		startService(intentBadge);
		// register receivers
		registerBroadCastReceivers();


		// A null model leaves status empty and userRole null, which selects the passenger menu
		// layout.
		UserModel userModel = (new Gson()).fromJson(appPreferenceManager.getUserData(),
				UserModel.class);
		String status ="";

		if (userModel != null){
			status = userModel.getStatus();
		}

		userRole = userModel != null ? userModel.getUserRole() : null;

		// Only a user outside the operator and business owner roles whose stored status is
		// "inprogress" gets the ride-request broadcast, sent after 500 ms.
		if (userModel != null && userModel.getStatus() != null
				&& !status.equals("")
				&& status
				.equalsIgnoreCase("inprogress") && !"operator".equalsIgnoreCase(userRole)&& !"business owner".equalsIgnoreCase(userRole)) {
			// send broadcst to iniiate ride request
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					sendPassengerRequestInProgressBroadcast();
				}
			}, 500);
		}
		setStatusBar();
		// Schedules a credit balance fetch 5 seconds from now.
		creditApiCall();
	}

	/**
	 * Sends an action-only broadcast; whichever receivers are registered for that action pick it
	 * up.
	 */
	private void sendPassengerRequestInProgressBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.melvolor.driver.RequestProcessBroadcastReceiver");
		sendBroadcast(intent);
	}

	/**
	 * Both receivers are registered on the application context here and unregistered in onDestroy,
	 * so they stay active while the activity is paused; the booking receiver shares its action
	 * with the status receiver added in onResume, so while resumed one broadcast reaches both.
	 */
	private void registerBroadCastReceivers() {
		// register current booking broadcast receiver
		passengerCurrentBookingBroadcastReceiver = new PassengerCurrentBookingBroadcastReceiver();
		passengerCurrentBookingIntentFilter = new IntentFilter(
				"com.melvolor.driver.PassengerCurrentBookingBrodcast");
		this.getApplicationContext().registerReceiver(
				passengerCurrentBookingBroadcastReceiver,
				passengerCurrentBookingIntentFilter);

		// register credit update broadcast receiver
		updateCreditBroadcastReceiver= new UpdateCreditBroadcastReceiver();
		creditUpdateIntentFilter = new IntentFilter("com.melvolor.driver.CreditUpdateBrodcast");
		this.getApplicationContext().registerReceiver(
				updateCreditBroadcastReceiver,
				creditUpdateIntentFilter);
	}

	/**
	 * Must follow registerBroadCastReceivers; unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is not registered.
	 */
	private void unregisterBroadcastReceivers() {
		this.getApplicationContext().unregisterReceiver(
				passengerCurrentBookingBroadcastReceiver);
		this.getApplicationContext().unregisterReceiver(
				updateCreditBroadcastReceiver);
	}

	/**
	 * A new receiver instance each onResume, paired with unregisterBroadcastReceiversTripStatus in
	 * onPause.
	 */
	private void registerBroadcastreceiversTripStatus() {
		// for current trip
		passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
		passengerCurrentBookingStatusIntentFilter = new IntentFilter(
				"com.melvolor.driver.PassengerCurrentBookingBrodcast");
		this.getApplicationContext().registerReceiver(
				passengerCurrentBookingStatusBroadcastReceiver,
				passengerCurrentBookingStatusIntentFilter);
	}

	private void unregisterBroadcastReceiversTripStatus() {
		this.getApplicationContext().unregisterReceiver(
				passengerCurrentBookingStatusBroadcastReceiver);
	}

	/**
	 * Position 0 is BookACarFragment in both menu layouts.
	 */
	public void setBookingScreen() {
		onMenuSelected(0);
	}

	/**
	 * Fetches the car fare list without a progress bar; CarFareApiCallResult saves the JSON when
	 * it parses to a non-empty list.
	 */
	public void callCarFareApiTask() {
		carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(
				activity, new CarFareApiCallResult());
		carFareApiCallAsyncTask.setProgressBarVisible(false);
		carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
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

	private class SlidingViewOpenListener implements SlidingMenu.OnOpenListener {

		public void onOpen() {

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onMenuSelected(int position) {
		selectedItem = position;
		Fragment fragment = null;
		// Pops the top back stack entry synchronously, so a fragment pushed over the content is
		// gone before the replacement; this also fires the back stack listener.
		getSupportFragmentManager().popBackStackImmediate();
		// The outgoing screen's map fragment is removed before the content frame is replaced.
		if (mContent instanceof BookACarFragment)
			((BookACarFragment) mContent).removeMapFragment();
		else if (mContent instanceof CurrentJobsFragment)
			((CurrentJobsFragment) mContent).removeMapFragment();


		if (!TextUtils.isEmpty(userRole) &&
				(userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner")))
		{
			switch (position) {
				case 0:
					fragment = new BookACarFragment();
					mContent = fragment;
					creditApiCall();
					break;
				case 1:
					fragment = new OperatorBookingHistoryFragment();
					mContent = fragment;
					break;
				case 2:
					fragment = new FavouriteDriverFragment();
					mContent = fragment;
					break;
				case 3:
					fragment = new NotificationFragment();
					mContent = fragment;
					break;
				case 4:
					fragment = new SettingsFragment();
					mContent = fragment;
					break;
			}

		}else{
			switch (position) {
				case 0:
					fragment = new BookACarFragment();
					mContent = fragment;
					creditApiCall();
					break;
				case 1:
					fragment = new BookingHistoryListFragment();
					mContent = fragment;
					break;
				case 2:
					fragment = new AdvanceBookingListFragment();
					mContent = fragment;
					break;
				case 3:
					fragment = new FareCalculatorFragment();
					mContent = fragment;
					break;
				case 4:
					fragment = new EmergencyFragment();
					mContent = fragment;
					break;
				case 5:
					fragment = new ReferFriendsFragment();
					creditApiCall();
					mContent = fragment;
					break;
				case 6:
					fragment = new SupportFragment();
					mContent = fragment;
					break;
				case 7:
					fragment = new NotificationFragment();
					mContent = fragment;
					break;
				case 8:
					fragment = new SettingsFragment();
					mContent = fragment;
					break;
			}
		}
		// An empty session key blocks the switch and shows a non-cancelable session-expired dialog
		// whose "invalid_session" action DialogDelegate turns into a logout.
		if(appPreferenceManager.getSessionKey().equals("")){
			showDialog(activity.getResources().getString(R.string.session_expired),"invalid_session",false);
		}else{
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			// The menu is closed 50 ms after the commit instead of at once.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getSlidingMenu().showContent();
				}
			},50);
		}


	}

	private FragmentManager.OnBackStackChangedListener getListener() {
		// Calls onResume on whatever fragment sits in the content frame after each back stack
		// change, so a fragment uncovered by a pop refreshes itself.
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					Logger.debug("Back stack changed.....");
					Fragment currFrag = manager
							.findFragmentById(R.id.content_frame);
					currFrag.onResume();
				}
			}
		};

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back on the booking screen, or with no content, asks to exit; EXIT_MESSAGE reaches
		// PassengerDialogDelegate, which clears the activity stack. Any other screen returns to
		// position 0 instead of leaving.
		if (mContent != null) {
			if (mContent instanceof BookACarFragment) {
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
						activity,
						activity.getResources().getString(R.string.no),
						activity.getResources().getString(R.string.yes),
						activity.getResources().getString(R.string.exit_msg),
						EXIT_MESSAGE, passengerDialogDelegate);
				commonMessageDialog.show();
			} else {
				onMenuSelected(0);
				setMenuItem(0);
			}
		} else {
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity
					.getResources().getString(R.string.no), activity
					.getResources().getString(R.string.yes), activity
					.getResources().getString(R.string.exit_msg), EXIT_MESSAGE,
					passengerDialogDelegate);
			commonMessageDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. Codes 8080, 9090 and 22222 switch to positions 2, 3
		// and 0, which are passenger-layout positions; 1020 and 4328 are forwarded only to
		// BookACarFragment, and 12346 only to EmergencyFragment.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 8080:
				onMenuSelected(2);
				setMenuItem(2);
				break;
			case 9090:
				onMenuSelected(3);
				setMenuItem(3);
				break;
			case 22222:
				onMenuSelected(0);
				setMenuItem(0);
				break;
			case 1020:
				if (mContent instanceof BookACarFragment)
					mContent.onActivityResult(requestCode, resultCode, data);
				break;
			case 4328:
				if (mContent instanceof BookACarFragment)
					mContent.onActivityResult(requestCode, resultCode, data);
				break;
			// Code 1234 delivers a picked point: latitude, longitude (each 0 when absent), address
			// and whether it is the destination, passed to whichever of the two fare-dialog
			// screens is showing.
			case 1234:
				if (mContent instanceof BookACarFragment) {
					((BookACarFragment) mContent).setLatLngDataToFareDialog(
							data.getDoubleExtra("latitude", 0),
							data.getDoubleExtra("longitude", 0),
							data.getStringExtra("ADDRESS"),
							data.getBooleanExtra("IS_DESTINATION",
									false));
				} else if (mContent instanceof FareCalculatorFragment) {
					((FareCalculatorFragment) mContent).setLatLngDataToFareDialog(
							data.getDoubleExtra("latitude", 0),
							data.getDoubleExtra("longitude", 0),
							data.getStringExtra("ADDRESS"),
							data.getBooleanExtra("IS_DESTINATION",
									false));
				}
				break;
			case 12346:
				if (mContent instanceof EmergencyFragment)
					mContent.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Registers the trip status receiver, refreshes the profile, then runs the location task
		// once immediately; it then repeats every 10 seconds until onPause.
		registerBroadcastreceiversTripStatus();
		getPassengerInfo();
		startLocationUpdateTask();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Reverses onResume: the status receiver stops and pending location posts are removed.
		unregisterBroadcastReceiversTripStatus();
		stopLocationUpdateTask();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see these extras.
		setIntent(intent);
		// ignore the intent while a ride request is in progress

		if (mContent instanceof BookACarFragment ){
			 ProgressDialog progressDialog = ((BookACarFragment)mContent).requestingProgressDialog;
			if (progressDialog!=null&&progressDialog.isShowing())
			return;
		}


		// The first true flag wins: booking history refreshes the list in place (passing true)
		// when it is already shown, otherwise only sets menu entry 1; CURRENT_BOOKING returns to
		// position 0; IS_TO_NOTIFICATION opens notifications unless they are already shown.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			boolean isMyBookingHistoryNotification = bundle
					.getBoolean("MY_BOOKING_HISTORY");
			boolean isCurrentBookingNotification = bundle
					.getBoolean("CURRENT_BOOKING");
			boolean isToNotication = bundle
					.getBoolean("IS_TO_NOTIFICATION");
			bundle.getBoolean("com.melvolor.driver.CreditUpdateBrodcast");

			if (isMyBookingHistoryNotification) {
				if (mContent instanceof BookingHistoryListFragment) {
					((BookingHistoryListFragment) mContent)
							.callBookingHistoryTask(true);
				} else {
					passengerMenuListFragment.setMenuItem(1);
				}
			} else if (isCurrentBookingNotification) {
				onMenuSelected(0);
				setMenuItem(0);
			} else if (isToNotication) {
				if (!(mContent instanceof NotificationFragment)) {
					onMenuSelected(notificationPosition());
					setMenuItem(notificationPosition());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location service, removes the lifetime receivers and pending location posts;
		// the status receiver was already removed in onPause.
		Intent intent = new Intent(this,LocationTracker.class);
		stopService(intent);
		unregisterBroadcastReceivers();
		stopLocationUpdateTask();
		super.onDestroy();
	}

	/**
	 * Delegates to the menu list fragment, which exists only after onCreate.
	 */
	public void setMenuTitle(int position, String title) {
		passengerMenuListFragment.setTitle(position, title);
	}

	public String getTitle(int position) {
		return passengerMenuListFragment.getTitle(position);
	}

	/** The notifications entry: 3 in the operator / business owner menu, 7 in the passenger menu. */
	private int notificationPosition() {
		return !TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator")
				|| userRole.equalsIgnoreCase("business owner")) ? 3 : 7;
	}

	public void setMenuItem(int position) {
		passengerMenuListFragment.setMenuItem(position);
	}

	/**
	 * Pattern "00.00" with US symbols gives locale-independent output with at least two integer
	 * digits and exactly two decimals, rounding half-even: 5.5 becomes "05.50", 123.456 becomes
	 * "123.46".
	 */
	public String formatFigureToTwoPlaces(double value) {
		Locale.getDefault();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		return myFormatter.format(value);
	}

	/**
	 * Each call builds a new CommonInfoDialog with an OK button; the action string returns to
	 * DialogDelegate, and cancelability is set after show.
	 */
	private void showDialog(String message, String action, boolean cancelable) {
		dismissEarlierDialog();
		commonInfoDialog = new CommonInfoDialog(activity, activity
				.getResources().getString(R.string.ok), message, action,
				new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}
	private void dismissEarlierDialog() {

	}

	/**
	 * Delegate of the dialog
	 */
	public class DialogDelegate implements CommunicationInterface {
		public void setCommunication(String message) {
			// Only "invalid_session" is acted on; the empty action used by the trip status dialogs
			// does nothing. Stored data is cleared and the activity stack emptied before login
			// opens in a new task.
			if (message.equalsIgnoreCase("invalid_session")) {
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
						activity);
				appPreferenceManager.clearAllData();
				clearActivityStack();
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Lifetime receiver for current booking broadcasts. The JSON first goes to BookACarFragment
	 * when shown, then the first menu title is set. Active statuses (accepted, started, arrived &
	 * waiting, pending, new, assigned) show "current booking"; ended, cancelled by passenger, any
	 * other status, or a JSON without model or status show "book a car" and disconnect the socket.
	 * The driver location timer flag is cleared in every branch except pending/new/assigned and
	 * the no-model case.
	 */
	private class PassengerCurrentBookingBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			currentBookingJson = intent
					.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
			DriverLocationModel driverLocationModel = responseParser
					.getDriverLocationModel(currentBookingJson);
			if (mContent instanceof BookACarFragment)
				((BookACarFragment) mContent).handleTripStatusResponse(
						currentBookingJson, false);

			if (driverLocationModel != null
					&& driverLocationModel.getStatus() != null) {
				String status = driverLocationModel.getStatus();
				if (status.equalsIgnoreCase("accepted")) {
					setMenuTitle(0, activity.getResources().getString(
							R.string.current_booking));
					isToStartTimerForDriverLocation = false;
				} else if (status.equalsIgnoreCase("started")) {
					setMenuTitle(0, activity.getResources().getString(
							R.string.current_booking));
					isToStartTimerForDriverLocation = false;
				} else if (status.equalsIgnoreCase("arrived & waiting")) {
					setMenuTitle(0, activity.getResources().getString(
							R.string.current_booking));
					isToStartTimerForDriverLocation = false;
				} else if (status.equalsIgnoreCase("ended")) {
					setMenuTitle(0, activity.getResources().getString(
							R.string.book_a_car));
					isToStartTimerForDriverLocation = false;
					SocketHelper.getInstance(activity).dissconnectSocket();
				} else if (status.equalsIgnoreCase("pending")
						|| status.equalsIgnoreCase("new") || status.equalsIgnoreCase("assigned")) {
					setMenuTitle(0, activity.getResources().getString(
							R.string.current_booking));
				} else if (status.equalsIgnoreCase("cancelled by passenger")) {
					setMenuTitle(0, activity.getResources().getString(
							R.string.book_a_car));
					isToStartTimerForDriverLocation = false;
					SocketHelper.getInstance(activity).dissconnectSocket();
				} else {
					setMenuTitle(0, activity.getResources().getString(
							R.string.book_a_car));
					isToStartTimerForDriverLocation = false;
					SocketHelper.getInstance(activity).dissconnectSocket();
				}
			} else {
				setMenuTitle(0, activity.getResources().getString(
						R.string.book_a_car));
				SocketHelper.getInstance(activity).dissconnectSocket();
			}
		}
	}

	/**
	 * This function was responsible for handiling api call of credit info
	 */
	private void creditApiCall(){
		// The task is created inside the delayed runnable on the main looper, so every call
		// schedules its own fetch 5000 ms later and overwrites apiCallAsyncTask; two calls within
		// 5 seconds make two requests.
		Handler h = new Handler(getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(
						activity, new PassengerCreditApiResult());
				apiCallAsyncTask.execute(apiCallAsyncTask);
			}
		},5000);
	}
	
	/**
	 * A null parse stores nothing; otherwise the raw JSON and a two-decimal balance formatted by
	 * CommonUtils are saved before the menu credit is redrawn.
	 */
	private class  PassengerCreditApiResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String json) {
			CreditModel creditModel = new Gson().fromJson(json,CreditModel.class);
			if(creditModel != null ){
				appPreferenceManager.setCreditDetailsData(json);
				appPreferenceManager.setCreditBalance(""+ CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
				Log.d("CreditsCall", "PassengerCreditApiResult: credits --> " + creditModel.getCredit());
				updateCredit();
			}
		}
	}

	public void updateCredit() {
		// Only a stored role equal to "5" refreshes the menu credit; other roles skip it.
		if (appPreferenceManager.getUserRole().equalsIgnoreCase("5")) {
			if (passengerMenuListFragment != null) {
				passengerMenuListFragment.updateMenuCredit();
			}
		}
	}
	
	/**
	 * Redraws from the stored balance only; it fetches nothing.
	 */
	private class UpdateCreditBroadcastReceiver extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
            
            updateCredit();
        }

	}

	public void setPassengerMenuNotificationCount() {
		passengerMenuListFragment.setNotificationCount(0);
	}
	
	/**
	 * Position 4 opens EmergencyFragment only in the passenger layout; in the operator layout the
	 * same position is settings.
	 */
	public void loadEmergencyFragment(){
		onMenuSelected(4);
		setMenuItem(4);
	}

	public class PassengerDialogDelegate implements CommunicationInterface {
		/**
		 * TRIP_STARTED returns to the booking screen if elsewhere. RATE_DRIVER opens
		 * RateTripActivity with a tour id taken from the booking fragment, else the stored tour
		 * id, else ApplicationController.CURRENT_TOUR_ID. DRIVER_CANCEL switches content to
		 * position 1 without setting the menu item. EXIT_MESSAGE clears the activity stack.
		 */
		public void setCommunication(String message) {
			if (message.equalsIgnoreCase(TRIP_STARTED)) {
				if (mContent != null && !(mContent instanceof BookACarFragment)) {
					onMenuSelected(0);
					setMenuItem(0);
				}
			} else if (message.equalsIgnoreCase(RATE_DRIVER)) {
				String tourId = "";
				if (mContent instanceof BookACarFragment) {
					BookACarFragment bookACarFragment = (BookACarFragment) mContent;
					tourId = bookACarFragment.tourId;
				} else {
					tourId = appPreferenceManager.getTourId();
					if (TextUtils.isEmpty(tourId)) {
						tourId = ApplicationController.CURRENT_TOUR_ID;
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("tourId", tourId);
				bundle.putBoolean("IS_FROM_INVOICE", false);
				goToActivity(activity, RateTripActivity.class, bundle);
			} else if (message.equalsIgnoreCase(DRIVER_CANCEL)) {
				onMenuSelected(1);
			} else if (message.equalsIgnoreCase(EXIT_MESSAGE)) {
				clearActivityStack();
			}
		}
	}

	/**
	 * Handles the callback response of the car fare information API.
	 */
	private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			ArrayList<FareDetailModel> carTypeList = responseParser
					.getCarTypeList(json);
			// Saves the JSON only when it parses to a non-null, non-empty list, so an empty result
			// keeps earlier saved data.
			if (carTypeList != null
					&& (carTypeList == null || carTypeList.size() != 0)) {
				appPreferenceManager.setCarTypeData(json);
			}
		}
	}

	private class AcceptripAlertOkClickListener implements
			AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {
			// Switches content to position 1 without setting the menu item.
			onMenuSelected(1);
		}
	}

	private class StartTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class EndTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class CancelByDriverTripAlertOkClickListener implements
			AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			// Same outcome as the EXIT_MESSAGE dialog action.
			clearActivityStack();
		}
	}

	private class InvalidSessionAlertDialogOkButtonListener implements
			AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {
			// Clears stored data and opens login in a new task, like DialogDelegate, but leaves
			// the activity stack as it is.
			AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
					activity);
			appPreferenceManager.clearAllData();
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void showAdvanceTripMessage() {
		// Acts only while the advance booking list is the current content.
		if (mContent != null && (mContent instanceof AdvanceBookingListFragment))
			((AdvanceBookingListFragment) mContent).showNoDataMessage();
	}

	public void loadFragment(Fragment fragment) {
		// Replaces content without touching mContent or selectedItem, so back handling and result
		// routing still see the previous fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showContent();
			}
		},50);
	}
	/**
	 * Resumed-only receiver that steps the shared ApplicationController flags so each transition
	 * acts once: accepted calls the request status API once, arrived & waiting shows one alert,
	 * started shows one trip-started prompt, and ended is handled only after started. Cancelled by
	 * driver and passenger unavailable reset all three flags and act every time they arrive.
	 */
	private class PassengerCurrentBookingStatusBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			currentBookingJson = intent
					.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
			DriverLocationModel driverLocationModel = responseParser
					.getDriverLocationModel(currentBookingJson);
			if (driverLocationModel != null
					&& driverLocationModel.getStatus() != null) {
				String status = driverLocationModel.getStatus();
				boolean isCancelledByAdmin = driverLocationModel
						.isCancelledByAdmin();
				dismissEarlierDialog();
				if (status.equalsIgnoreCase("accepted")) {
					ApplicationController.IS_JOB_STARTED = false;
					if (!ApplicationController.IS_JOB_ACCEPTED) {
						if (mContent instanceof BookACarFragment) {
							((BookACarFragment) mContent)
									.callRequestStatusApi(true);
						}
						ApplicationController.IS_JOB_ACCEPTED = true;
					}
				} else if (status.equalsIgnoreCase("arrived & waiting"))

				{
					if (!ApplicationController.IS_JOB_WAITING) {
						ApplicationController.IS_JOB_ACCEPTED = false;
						if (!ApplicationController.IS_JOB_WAITING) {
							// The arrival message has its "passengerName" placeholder replaced
							// with the stored first name; IS_WAITING_ALERT_SHOWED is set with
							// IS_JOB_WAITING.
							showDialog(
									activity.getResources()
											.getString(R.string.arrived_waiting_msg) 
											.replace(
													"passengerName",
													appPreferenceManager
															.getFirstName()),
									"", true);
							ApplicationController.IS_JOB_WAITING = true;
							ApplicationController.IS_WAITING_ALERT_SHOWED = true;
						}
					}
				} else if (status.equalsIgnoreCase("started")) {
					ApplicationController.IS_JOB_WAITING = false;
					if (!ApplicationController.IS_JOB_STARTED) {
						if (mContent != null
								&& (mContent instanceof BookingHistoryListFragment))
							((BookingHistoryListFragment) mContent)
									.updateBookingHistoyList();
						commonMessageDialog = new CommonMessageDialog(
								activity,
								activity.getResources().getString(R.string.no),
								activity.getResources().getString(R.string.yes),
								activity.getResources().getString(
										R.string.passenger_trip_started_msg),
								TRIP_STARTED, passengerDialogDelegate);
						commonMessageDialog.show();
						ApplicationController.IS_JOB_STARTED = true;
					}
				} else if (status.equalsIgnoreCase("ended")) { 
					// An "ended" with no "started" seen first does nothing here; otherwise credit
					// refreshes, the flags reset and the pending payment check runs with
					// isTourEnded true.
					if (ApplicationController.IS_JOB_STARTED) {
						creditApiCall();
						ApplicationController.IS_JOB_STARTED = false;
						ApplicationController.IS_JOB_ACCEPTED = false;
						callPendingPaymentApiTask(true);

					}
				} else if (status.equalsIgnoreCase("cancelled by driver")) {
					ApplicationController.IS_JOB_WAITING = false;
					ApplicationController.IS_JOB_STARTED = false;
					ApplicationController.IS_JOB_ACCEPTED = false;
						// Both cancellation dialogs differ only in message; their DRIVER_CANCEL
						// action opens position 1.
						if (isCancelledByAdmin) {
							commonMessageDialog = new CommonMessageDialog(
									activity,
									activity.getResources().getString(
											R.string.no),
									activity.getResources().getString(
											R.string.yes),
									activity.getResources()
											.getString(
													R.string.passenger_trip_cancelled_by_admin_msg),
									DRIVER_CANCEL, passengerDialogDelegate);
							commonMessageDialog.show();
						} else {
							commonMessageDialog = new CommonMessageDialog(
									activity,
									activity.getResources().getString(
											R.string.no),
									activity.getResources().getString(
											R.string.yes),
									activity.getResources()
											.getString(
													R.string.passenger_trip_cancelled_by_driver_msg),
									DRIVER_CANCEL, passengerDialogDelegate);
							commonMessageDialog.show();
						}
				} else if (status.equalsIgnoreCase("passenger unavailable")) {
					ApplicationController.IS_JOB_WAITING = false;
					ApplicationController.IS_JOB_STARTED = false;
					ApplicationController.IS_JOB_ACCEPTED = false;
					// Request cancelling, the alert and the credit refresh happen only while the
					// booking screen is shown; the flags reset regardless.
					if (mContent instanceof BookACarFragment) {
						((BookACarFragment) mContent)
								.cancelRequestingDialogAndApi();
						showDialog(
								activity.getResources()
										.getString(
												R.string.passenger_unavailable_socket_alert),
								"", true);
						creditApiCall();
					}
				}
			}
		}
	}

	/**
	 * This function is responsible for initiating Pending payment api task.
	 */
	public void callPendingPaymentApiTask(boolean isTourEnded) {
		// Skipped once the activity is finishing; the request shows a progress message.
		if (activity != null && !activity.isFinishing()) {
			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
					.getPendingPaymentApiTask(activity,
							new PendingPaymentApiCallResult(isTourEnded));
			pendingPaymentApiCallAsyncTask
					.setProgressBarMessage(getString(R.string.please_wait));
			pendingPaymentApiCallAsyncTask
					.execute(pendingPaymentApiCallAsyncTask);
		}
	}

	/**
	 * This inner class is responsible for handling pending payment api result.
	 */
	private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
		/**
		 * When true, a result with no pending payment still prompts the passenger to rate the
		 * driver.
		 */
		boolean isTourEnded;

		public PendingPaymentApiCallResult(boolean isTourEnded) {
			this.isTourEnded = isTourEnded;
		}
		@Override
		public void apiCallResult(String json) {
			// A response containing that HTML doctype prefix is treated as a server error page and
			// only toasted. Otherwise a tour id that is present and not "-1" opens the pending
			// payment screen; any other result, only after a finished tour, shows the rate-driver
			// prompt and refreshes the booking marker or history list.
			if (json.contains("<!DOCTYPE html><html><head>")) {
				Toast.makeText(activity,
						activity.getResources()
								.getString(R.string.something_went_wrong),
								Toast.LENGTH_LONG).show();
			} else {
				Gson gson = new Gson();
				TripInvoiceModel invoiceModel = (TripInvoiceModel) gson
						.fromJson(json, TripInvoiceModel.class);
				if (invoiceModel != null
						&& !TextUtils.isEmpty(invoiceModel.getTourId())
						&& !invoiceModel.getTourId().trim().equals("-1")) {
					goToPendingPayment(json);
				} else {
					if (isTourEnded) {
						commonMessageDialog = new CommonMessageDialog(
								activity,
								activity.getResources().getString(R.string.no),
								activity.getResources()
										.getString(R.string.yes),
								activity.getResources()
										.getString(
												R.string.passenger_trip_ended_msg),
								RATE_DRIVER, passengerDialogDelegate);
						commonMessageDialog.show();
						if (mContent != null
								&& (mContent instanceof BookACarFragment)) {
							BookACarFragment bookACarFragment = (BookACarFragment) mContent;
							bookACarFragment.setPassengerMarker();

						} else if (mContent != null
								&& (mContent instanceof BookingHistoryListFragment)) {
							((BookingHistoryListFragment) mContent)
									.updateBookingHistoyList();
						}
					}
				}
			}
		}
	}

	/**
	 * This function is responsible for going to pending payment details screen.
	 */
	private void goToPendingPayment(String json) {
		if (activity != null) {
			// This activity is removed from the shared stack before the stack is cleared;
			// switchToActivity then opens PendingPaymentActivity with the invoice JSON under
			// TRIP_INVOICE_DATA.
			ApplicationController.activityStack.remove(activity);
			clearActivityStack();
		}
		Bundle bundle = new Bundle();
		bundle.putString("TRIP_INVOICE_DATA", json);
		switchToActivity(activity, PendingPaymentActivity.class, bundle);
	}

	/**
	 * Private classs for handiling Get Info  callback
	 */
	private class GetPassengerProfileApiCallResult implements
			ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			// Null and HTML responses are ignored; the raw JSON is saved only when it parses to a
			// user model, then the menu profile redraws. userRole is not refreshed here.
			if (json != null) {
				if (!json.contains("<!DOCTYPE html><html><head>")) {
					UserModel userModel = responseParser.getUserModel(json);
					if (userModel != null) {
						if (appPreferenceManager != null) {
							appPreferenceManager.setUserData(json);
						}
						if (passengerMenuListFragment != null) {
							passengerMenuListFragment.setProfileData();
						}
					}
				}
			}
		}
	}

	private void getPassengerInfo() {
		// Runs on every onResume without a progress bar.
		ApiCallAsyncTask passengerInfoApiCallAsyncTask = AsyncTaskForRequest
				.getUserInfoAsyncTask(activity,
						new GetPassengerProfileApiCallResult());
		passengerInfoApiCallAsyncTask.setProgressBarVisible(false);
		passengerInfoApiCallAsyncTask.execute(passengerInfoApiCallAsyncTask);
	}

	private class UpdateLocationApiCallResult implements
			ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			Logger.debug(json);
		}
	}

	/**
	 * Uploads the location, then reposts itself 10000 ms later through the handler, forming a loop
	 * that lasts until stopLocationUpdateTask removes the pending post.
	 */
	Runnable mLocationUpdateTask = new Runnable() {
		@Override
		public void run() {
			updateLocation();
			if (mLocationUpdateHandler != null && mLocationUpdateTask != null) {
				mLocationUpdateHandler.postDelayed(mLocationUpdateTask, 10000);
			}
		}
	};
	private void updateLocation() {
		if (activity != null) {
			// A live GPS fix is preferred, then the coordinates cached in ApplicationController,
			// else both stay 0. Nothing is sent unless both are nonzero, so a fix with latitude
			// 12.5 and longitude 0 is skipped; values are sent as Double.toString strings.
			GPSTracker gpsTracker = new GPSTracker(activity);
			Location location = gpsTracker.getLocation();
			double currentLatitude = 0;
			double currentLongitude = 0;
			if (location != null) {
				currentLatitude = location.getLatitude();
				currentLongitude = location.getLongitude();
			} else if (ApplicationController.PASSENGER_CURRENT_LAT != null
					&& ApplicationController.PASSENGER_CURRENT_LNG != null) {
				currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
				currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
			}
			if (currentLatitude != 0 && currentLongitude != 0) {
				ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
						.updateLocationAPIAsyncTask(activity,
								new UpdateLocationApiCallResult(), currentLatitude
								+ "", currentLongitude + "");
				apiCallAsyncTask.execute(apiCallAsyncTask);
			}
		}
	}
	void startLocationUpdateTask() {
		if (mLocationUpdateTask != null) {
			// Runs the first update synchronously on the caller's thread; later runs come from the
			// handler's reposts.
			mLocationUpdateTask.run();
		}
	}

	void stopLocationUpdateTask() {
		if (mLocationUpdateHandler != null && mLocationUpdateTask != null) {
			mLocationUpdateHandler.removeCallbacks(mLocationUpdateTask);
		}
	}
}
