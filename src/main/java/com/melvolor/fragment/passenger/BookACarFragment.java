/*
 * Runs the passenger's book-a-ride map screen. It finds a pickup point from GPS, a location
 * broadcast, map panning or a place search. It shows nearby cars of the selected vehicle type with
 * a reaching-time estimate and passes the pickup, car type and coordinates to a confirm screen.
 * Once a booking exists, trip status JSON from the driver-location API, a broadcast or the
 * activity's stored booking goes through handleTripStatusResponse, which draws car and pickup pins
 * and switches between the booking views and the tracking views. Shared fields such as
 * currentLatitude/newLatitude, carId, canContinueSearching and isCurrentBooking tie these paths
 * together, and several Handlers and CountDownTimers poll on fixed delays. Receivers registered in
 * onCreateView are unregistered in onDestroyView, and initView must run before anything touches
 * the views or mapBookCar.
 */
package com.melvolor.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.AddressAutoCompleteAdapter;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.dialogs.DriverOnRouteNotificationDialog;
import com.melvolor.dialogs.EmergencyCallDialog;
import com.melvolor.dialogs.FareCalculatorDialog;
import com.melvolor.dialogs.NoCarNotificationDialog;
import com.melvolor.googleplacemodels.GeoCodeModel;
import com.melvolor.googleplacemodels.PredictionModel;
import com.melvolor.model.BookingStatusResponseModel;
import com.melvolor.model.ChargesModel;
import com.melvolor.model.ContactModel;
import com.melvolor.model.ContactUsModel;
import com.melvolor.model.CreditModel;
import com.melvolor.model.DriverLocationModel;
import com.melvolor.model.EmergencyModel;
import com.melvolor.model.ExpireResponseModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.NearbyCarsModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.operator.OperatorConfirmBookingActivity;
import com.melvolor.passenger.ConfirmBookingActivity;
import com.melvolor.passenger.ConfirmLaterBookingActivity;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.socket.SocketHelper;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AlertDialogMessage.AlertDialogListener;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Class BookACarFragment is a fragment to handle Book A Car Screen
 * activities.
 * 
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class BookACarFragment extends AbstractFragment implements
		AppConstants {
	/** View of the fragment. */
	private View view;
	/** The view last passed to initView. */
	private View fragmentView;

	/** The activity instance. */
	private PassengerMenuActivity activity;
	/** The btn rideNow. */
	private Button btnRideNow, btnCancelTrip, btnCallDriver;
	/** The vehicle type buttons. */
	public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4,
			ibtnVehicle5;
	// Tour id of the trip being tracked, overwritten from every trip status handled by
	// handleTripStatusResponse and passed to the cancel API when the user confirms cancellation in
	// TwoButtonDialog.
	public String tourId;
	/** The btn rideLater. */
	private Button btnRideLater;
	/** The clear text, menu and refresh buttons. */
	private ImageButton ibtnClearTextField, ibtnMenu, ibtnRefresh;
	/** The rlt layout location. */
	private RelativeLayout rltLayoutCarDetails, rltLayoutTaxi,
			rltLayoutLocation, rltLayoutFareCalculator,
			rltLayoutFareCalculatorChild, rltLayoutMapOverlay;

	/** The txt add source. */
	private AutoCompleteTextView txtAddSource;
	// Suggestion adapter for the pickup field. It is rebuilt each time loadPlacesAutoCompleteData
	// runs, and AutoCompleteTextCLickListener reads it back to find the chosen prediction by
	// position.
	private AddressAutoCompleteAdapter<AutocompletePrediction> mAdapter;
	// Places Geo Data client shared by the adapter and the getPlaceById lookup. It is connected in
	// onStart and disconnected in onStop, so place lookups only work while the fragment is
	// started.
	private GoogleApiClient mGoogleApiClient;

	/** The map. */
	private GoogleMap mapBookCar;
	/** The v map. */
	private MapView mapView;
	/** The is searching. */
	private boolean isSearching = true, isFirstTimeNearByCalled = true;
	// isCurrentBooking is true while a trip is tracked. It blocks showNearbyCars and camera-driven
	// re-searches. isPlaceSearch makes LocationBroadcastReceiver record the broadcast position
	// without moving the map.
	private boolean isCurrentBooking, isIgnore, isPlaceSearch;
	/** A Variable marker to add a marker on a particular to location. */
	private Marker carActiveTripMarker, pickupActiveTripMarker, passengerMarker;
	// Runs tripExpireRunnable 190 seconds after a request-sent broadcast. Its callbacks are
	// removed when a new request starts and in onDestroyView.
	private Handler mTripExpireHandler;
	/** A ArrayList's of marker. */
	private ArrayList<Marker> carMarkerList;
	private ArrayList<PredictionModel> predictionList;
	// carId is the selected vehicle type as a string "1" to "5"; it drives the search filter, pin
	// icons and label highlight. place_id feeds callGeoLocationApi. tripStatus holds the last trip
	// status, or null when no trip is shown.
	private String sourcePlace, carId, place_id = "", tripStatus;
	private String placeToSearch;
	// Posts searchNearByCarsRunnable. resetSearchHandler keeps at most one post pending, and
	// onPause removes it.
	private Handler mSeacrhNearByCarsHandler;
	// flagWaiting is armed on an accepted request so the arrived-and-waiting dialog shows once.
	// focusOnCar lets status updates re-centre on the car. canContinueSearching is a one-shot
	// permit that showNearbyCars consumes. isAddressLoaded gates callReverseGeoLocationApi.
	private boolean flagWaiting = false, focusOnCar = true,
			canContinueSearching = false, isAddressLoaded = false;
	/** initial zoom level of map camera. */
	private float zoomLevel = 16;
	/**
	 * The latitude,longitude and Destination_longitude of the place to be used.
	 */
	private Double currentLatitude, currentLongitude, newLatitude, newLongitude,
			currentLatForDestScreen, currentLngForDestScreen;
	// When both are set and non-zero, visibleBookingView re-centres and searches around this point
	// after returning from a trip.
	private Double receiverLat, receiverLng;
	/** The driver lat. */
	private double driverLat, driverLng;
	/** The previous map zoom level. */
	private float previousZoomLevel;
	// imgDriver receives the driver photo through Picasso. The other two images start the
	// emergency SMS and support call flows from setListeners.
	private ImageView imgDriver, imgPassengerIcon, imgEmergency,
			imgTelecallerSupportCall;
	// Created anew by each long press on a vehicle button. FareCalculatorLayoutOnClick and
	// setLatLngDataToFareDialog use it directly, so a long press must have happened before those
	// run.
	private FareCalculatorDialog dialogFareCalculator;
	/** Focus on car m timer */
	private FocusOnCarCountDownTimer focusOnCarCountDownTimer;
	/** Text views to show infowindow text, eta and driver name. */
	private TextView txtInfoWindow, txtETA, txtETAHead, txtDriverName,
			txtCarDetails, txtCarColor, txtCarName, txtCarNo, txtVehicle1,
			txtVehicle2, txtVehicle3, txtVehicle4, txtVehicle5;
	// The hosting activity seen as a SlidingFragmentActivity, used only to toggle the side menu.
	private SlidingFragmentActivity slidingFragmentActivity;
	/** Variable for the handling the show toast action. */
	private Toast singleToast;
	// Role read from preferences. "operator" or "business owner", in any case, route booking to
	// OperatorConfirmBookingActivity and return to the booking view on result.
	private String userRole;
	/** The api call async task get nearby cars. */
	private ApiCallAsyncTask apiCallAsyncTaskPlaceSearch,
			apiCallAsyncTaskGetNearbyCars;
	/** The request progress count down timer. */
	private RequestProgressCountDownTimer requestProgressCountDownTimer;
	/** The api call async task request status. */
	private ApiCallAsyncTask requestStatusApiCallAsyncTask;
	// Details of the booked driver and car. Full parses replace it, the booking broadcast merges
	// non-null fields into it, and visibleBookingView resets it to an empty model.
	private BookingStatusResponseModel bookingStatusResponseModel;
	// Filters for the socket-status and request-sent broadcasts, registered on the application
	// context by registerBroadcastReceiver.
	private IntentFilter socketStatusIntentFilter, requestProcessIntentFilter;
	private SocketStatusBroadcastReceiver socketStatusBroadcastReceiver;
	private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
	// Only one of these two dialogs is shown at a time. dismissEarlierDialog closes whichever is
	// open before a new one is created.
	private CommonInfoDialog commonInfoDialog;
	private CommonMessageDialog commonMessageDialog;
	// Divider that hideRideNow shows and hides together with the ride-now button.
	private View viewSeparator;
	// Pinch state for lnOverlay. mode is DRAG, ZOOM or NONE, and oldDist and oldDistPoint hold the
	// finger spacing taken when the second finger went down.
	private String DRAG = "DRAG";
	private String NONE = "NONE";
	private float oldDist;
	private PointF oldDistPoint;
	private String ZOOM = "ZOOM";
	private String mode;
	// Blocking dialog shown while a ride request waits for a driver. cancelRequestProgressTimer
	// dismisses it, and tripExpireRunnable checks whether it is still showing.
	public ProgressDialog requestingProgressDialog;
	// At most one no-car dialog is kept; the previous one is cancelled before a new one is shown.
	private NoCarNotificationDialog noCarNotificationDialog;
	// Midpoint between two fingers. midPoint fills it in place, and a pinch only starts when it is
	// non-null.
	private PointF mid;
	// Filter for the location broadcast, registered in onCreateView before the view is inflated.
	private IntentFilter locationBroadcastFilter;
	private LocationBroadcastReceiver broadCastReciver;
	// Receives trip JSON under "PASSENGER_CURRENT_BOOKING_JSON", including the copies that
	// handleTripStatusResponse sends for API results.
	private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;
	private IntentFilter passengerCurrentBookingStatusIntentFilter;
	// Schedules DriverETARunnable. setCarDetailLayout removes any pending post before it decides
	// the ETA text.
	private Handler ETAHandler;
	private int ETADriver = 0;
	// Polls the driver location API every 10 seconds while the socket is disconnected.
	private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
	/** point of touch when ZOOM action occur */
	private PointF start;
	// Dialog announcing an accepted request; any earlier one is cancelled before a new one is
	// shown.
	private DriverOnRouteNotificationDialog driverOnRouteNotificationDialog;
	// Startup overlay that startMapSearchRunnable hides once the first search starts. Until then
	// it can be pinch-scaled by its touch listener.
	private LinearLayout lnOverlay;
	/**
	 * The flag to check whether the current tour is running or not. true on
	 * running trip
	 */
	private boolean isRunningTrip = false;

	// Number formatter from ApplicationController, set in onResume and used for minute counts when
	// the device language is Arabic.
	private NumberFormat formatter;
	/**
	 * Runnable to start the cars search shortly after the view is created
	 */
	private Runnable startMapSearchRunnable = new Runnable() {

		@Override
		public void run() {
			// Hides the startup overlay and runs the first search, preferring the GPS point over
			// the chosen pickup. The permit is granted because showNearbyCars does nothing without
			// it.
			lnOverlay.setVisibility(View.GONE);
			if (currentLatitude != null && currentLongitude != null) {
				canContinueSearching = true;
				showNearbyCars(currentLatitude, currentLongitude, carId);
			} else if (newLatitude != null && newLongitude != null) {
				canContinueSearching = true;
				showNearbyCars(newLatitude, newLongitude, carId);
			}
		}
	};
	/** Runnable to start the request progress dialog expire time period */
	private Runnable tripExpireRunnable = new Runnable() {

		@Override
		public void run() {
			// Expiry is requested only if the requesting dialog is still showing. If the request
			// was answered earlier, the dialog is gone and only the timer and dialog cleanup runs.
			if (requestingProgressDialog != null
					&& requestingProgressDialog.isShowing()) {
				TripExpireApi(ApplicationController.CURRENT_TOUR_ID);
			}
			cancelRequestProgressTimer();
		}
	};
	/** Runnable to calculate ETA */
	private Runnable DriverETARunnable = new Runnable() {
		@Override
		public void run() {
			// Driver coordinates of 0 count as unknown here, so no route is requested until a
			// driver position is stored.
			if (currentLatitude != null && currentLongitude != null
					&& driverLng != 0 && driverLat != 0)
				calculateRoute(currentLatitude, currentLongitude, driverLat,
						driverLng);
			// Re-posts itself every 90 seconds once a driver position is known and every 180
			// seconds otherwise, until it is removed from ETAHandler.
			if (driverLat != 0 && driverLng != 0)
				ETAHandler.postDelayed(DriverETARunnable, 90000);
			else
				ETAHandler.postDelayed(DriverETARunnable, 180000);
		}
	};
	/** Runnable to start the cars search after 30 seconds */
	private Runnable searchNearByCarsRunnable = new Runnable() {

		@Override
		public void run() {
			// The permit is granted even during a booking, but no search runs then. Exceptions are
			// swallowed so the periodic search cannot crash the screen.
			canContinueSearching = true;
			try {
				if (!isCurrentBooking)
					if (currentLatitude != null && currentLongitude != null)
						showNearbyCars(currentLatitude, currentLongitude, carId);
					else if (newLatitude != null && newLongitude != null)
						showNearbyCars(newLatitude, newLongitude, carId);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * This method describe how layout will be linked with the class for
	 * identification.
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Registered before the view is inflated, so a location broadcast can arrive at any time
		// afterwards. onDestroyView unregisters it.
		registerLocationBroadCastReceiver();
		activity = (PassengerMenuActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_book_a_car, null);
		// The client is only built here; onStart connects it.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(Places.GEO_DATA_API).build();
		// Binds every view and mapBookCar; everything below relies on this having run.
		initView(view);
		txtInfoWindow.setText(activity.getResources().getString(
				R.string.searching));
		mTripExpireHandler = new Handler();
		mSeacrhNearByCarsHandler = new Handler();
		// Vehicle type 1 starts selected, matching the carId "1" set below.
		ibtnVehicle1.setSelected(true);
		String menuTitle = ((PassengerMenuActivity) getActivity())
				.getTitle(0);
		previousZoomLevel = zoomLevel;
		// If the menu title shows the user came from a current booking and the activity holds that
		// booking's JSON, the tracking view is drawn immediately without waiting for the API.
		String currentBookingJson = ((PassengerMenuActivity) getActivity()).currentBookingJson;
		if (menuTitle != null
				&& menuTitle.equals("CURRENT_BOOKING")
				&& currentBookingJson != null) {
			handleTripStatusResponse(currentBookingJson, false);
		}
		// Sets vehicle type 1 for the search, after any booking parse above has run.
		carId = 1 + "";
		// Allows the reverse geocode started by addDefaultMaker to run.
		isAddressLoaded = true;
		addDefaultMaker();
		// Both receiver groups are registered on the application context; onDestroyView
		// unregisters them.
		registerBroadcastReceiver();
		registerBroadcastreceiversTripStatus();
		((PassengerMenuActivity) getActivity()).callCarFareApiTask();
		// Showing the my-location layer, including its button.
		mapBookCar.setMyLocationEnabled(true);
		// The my-location button resets zoom to 16, re-enables reverse geocoding, grants a search
		// and re-centres on GPS. Returning false also lets the map do its own move to the
		// location.
		mapBookCar.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				zoomLevel = 16;
				isAddressLoaded = true;
				canContinueSearching = true;
				txtInfoWindow.setText(activity.getResources().getString(
						R.string.searching));
				addCurrentMarker();
				return false;
			}
		});
		// Camera moves of more than 200 metres from the GPS point start a new search from the map
		// centre.
		mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
		mapBookCar.setTrafficEnabled(true);
		bookingStatusResponseModel = new BookingStatusResponseModel();
		appPreferenceManager = new AppPreferenceManager(activity);
		// Low-credit flags are cleared every time the screen is created.
		appPreferenceManager.setLowCreditStatus(false);
		appPreferenceManager.setIsLowCreditUpdate(false);
		userRole = appPreferenceManager.getUserRole();
		ETAHandler = new Handler();
		// The first search runs 2 seconds later through startMapSearchRunnable, which also hides
		// the overlay.
		new Handler().postDelayed(startMapSearchRunnable, 2000);
		// The credit balance is fetched at creation; PassengerCreditApiResult stores it.
		creditApiCall();
		loadPlacesAutoCompleteData();
		setVehicleCarText();
		return view;
	}

	/**
	 * Connects the Google API client.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Disconnects the Google API client.
	 */
	@Override
	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	/** Show nearby cars around the current location and load its address. **/
	private void addCurrentMarker() {
		// Fallback coordinates used when GPSTracker returns no location.
		double latitude = 23.370649, longitude = 85.320084;
		Location location = new GPSTracker(activity).getLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// A position cached in ApplicationController takes priority over the fresh GPS fix.
			if (ApplicationController.PASSENGER_CURRENT_LAT != null
					&& ApplicationController.PASSENGER_CURRENT_LNG != null) {
				latitude = ApplicationController.PASSENGER_CURRENT_LAT;
				longitude = ApplicationController.PASSENGER_CURRENT_LNG;
			}
			// On any exception, addDefaultMaker is retried after 2 seconds, and it keeps retrying
			// every 2 seconds until one attempt completes.
			try {
				showNearbyCars(latitude, longitude, carId);
				currentLatitude = newLatitude = latitude;
				currentLongitude = newLongitude = longitude;
				callReverseGeoLocationApi(latitude, longitude);
			} catch (Exception e) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						addDefaultMaker();
					}
				}, 2000);
			}
		} else {
			// Without a fix, the fallback point is still searched and reverse-geocoded, and a long
			// toast reports that location is unavailable.
			try {
				showNearbyCars(latitude, longitude, carId);
				currentLatitude = newLatitude = latitude;
				currentLongitude = newLongitude = longitude;
				callReverseGeoLocationApi(latitude, longitude);
			} catch (Exception e) {
			}
			Toast.makeText(activity,
					activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG)
					.show();
		}
	}

	// Same sequence as addCurrentMarker, but it also moves the camera to the point through
	// setCurrentLocationMarker. It is called once from onCreateView and again on each failed
	// attempt.
	public void addDefaultMaker() {
		double latitude = 23.370649, longitude = 85.320084;
		Location location =new GPSTracker(activity).getLocation();
		if(location!=null){
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		if (ApplicationController.PASSENGER_CURRENT_LAT != null
				&& ApplicationController.PASSENGER_CURRENT_LNG != null) {
			latitude = ApplicationController.PASSENGER_CURRENT_LAT;
			longitude = ApplicationController.PASSENGER_CURRENT_LNG;
		}
		// The fields are set before the search so the nearby-cars callback and the reverse geocode
		// read this point.
		try {
			currentLatitude = newLatitude = latitude;
			currentLongitude = newLongitude = longitude;
			showNearbyCars(latitude, longitude, carId);
			callReverseGeoLocationApi(latitude, longitude);
			setCurrentLocationMarker(latitude, longitude);
		} catch (Exception e) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					addDefaultMaker();
				}
			}, 2000);
		}
	} else {
			// Without a fix only the chosen pickup pair is set, leaving the GPS pair as it was;
			// later code falls back on newLatitude/newLongitude when the GPS pair is null.
			try {
				setCurrentLocationMarker(latitude, longitude);
				showNearbyCars(latitude, longitude, carId);
				newLatitude = latitude;
				newLongitude = longitude;
				callReverseGeoLocationApi(latitude, longitude);
			} catch (Exception e) {
			}
			Toast.makeText(activity,
					activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Method to register the broadcast receiver.
	 * 
	 */
	private void registerBroadcastReceiver() {
		// Both receivers sit on the application context, so they stay registered after the view is
		// gone until unregisterBroadcastReceiver runs in onDestroyView.
		socketStatusBroadcastReceiver = new SocketStatusBroadcastReceiver();
		socketStatusIntentFilter = new IntentFilter(
				"com.melvolor.driver.SocketStatusBroadcast");
		getActivity().getApplicationContext().registerReceiver(
				socketStatusBroadcastReceiver, socketStatusIntentFilter);

		requestSuccessBroadcastReceiver = new RequestSuccessBroadcastReceiver();
		requestProcessIntentFilter = new IntentFilter(
				"com.melvolor.driver.RequestProcessBroadcastReceiver");
		getActivity().getApplicationContext().registerReceiver(
				requestSuccessBroadcastReceiver, requestProcessIntentFilter);
	}

	/** Method to unregister the broadcast receiver. */
	private void unregisterBroadcastReceiver() {
		// unregisterReceiver throws for a receiver that was never registered, so this must pair
		// with registerBroadcastReceiver.
		getActivity().getApplicationContext().unregisterReceiver(
				socketStatusBroadcastReceiver);
		getActivity().getApplicationContext().unregisterReceiver(
				requestSuccessBroadcastReceiver);
	}

	/**
	 * Method to start driver location api count down timer.
	 * 
	 */
	private void startDriverLocationApiCountDownTimer() {
		// Any running timer is cancelled first so only one polling loop exists.
		if (driverLocationApiCountDownTimer != null) {
			driverLocationApiCountDownTimer.cancel();
		}
		// The near-endless duration with a 10-second interval makes the timer tick every 10
		// seconds until it is cancelled.
		driverLocationApiCountDownTimer = new DriverLocationApiCountDownTimer(
				99999999999999L, 10000L);
		driverLocationApiCountDownTimer.start();
	}

	/** Method to call driver location api. */
	private void callDriverLocationApi() {
		// The result goes to DriverLocationApiCallResult, which calls handleTripStatusResponse
		// with isFromApi set to true.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.getDriverLocationApi(activity, new DriverLocationApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Method to handle trip status response.
	 * 
	 * @param json
	 *            - json to be handled
	 * @param isFromApi
	 *            - whether call is from api or socket
	 */
	public void handleTripStatusResponse(String json, boolean isFromApi) {
		if (getActivity() != null) {
			// The same JSON is parsed both as a driver location and as booking details. Parser
			// error dialogs are off for these two attempts, because either one may not match.
			responseParser = new ResponseParser(activity);
			responseParser.setToShowErrorDailog(false);
			DriverLocationModel driverLocationModel = responseParser
					.getDriverLocationModel(json);
			BookingStatusResponseModel bookingStatusResponseTemp = responseParser
					.getBookingStatusResponse(json);
			// Only a successful booking parse replaces the kept model, and it is saved to
			// preferences so setCarDetailLayout can restore it.
			if (bookingStatusResponseTemp != null) {
				bookingStatusResponseModel = bookingStatusResponseTemp;
				Log.d("Driver Dtails: ", new Gson().toJson(bookingStatusResponseModel));
				String carDetailsData = new Gson().toJson(bookingStatusResponseModel);
				appPreferenceManager
						.setCarDetailsData(carDetailsData);
			}
			responseParser.setToShowErrorDailog(true);
			// No driver location means no live trip. A 400 ERROR-BUSSINESS reply stops driver
			// polling, drops the trip markers, retitles the menu and shows the booking view if it
			// is hidden.
			if (driverLocationModel == null) {
				MessageModel messageModel = responseParser.getErrorModel(json);
				if (messageModel != null && messageModel.getType() != null
						&& messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")
						&& messageModel.getStatusCode() == 400) {
					if (driverLocationApiCountDownTimer != null) {
						driverLocationApiCountDownTimer.cancel();
					}
					pickupActiveTripMarker = null;
					carActiveTripMarker = null;
					if (getActivity() != null) {
						((PassengerMenuActivity) getActivity())
								.setMenuTitle(
										0,
										activity.getResources().getString(
												R.string.book_a_car));
						if (!txtAddSource.isShown())
							visibleBookingView();
					}
				}
			} else {
				// API results are re-broadcast as JSON so
				// PassengerCurrentBookingStatusBroadcastReceiver handles them like other updates.
				// The setters below copy each value onto itself.
				if (isFromApi) {
					Intent intent = new Intent();
					intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
					driverLocationModel.setLatitude(driverLocationModel.getLatitude());
					driverLocationModel.setLongitude(driverLocationModel.getLongitude());
					driverLocationModel.setSlatitude(driverLocationModel.getSlatitude());
					driverLocationModel.setSlongitude(driverLocationModel.getSlongitude());
					driverLocationModel.setStatus(driverLocationModel.getStatus());
					intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson()
							.toJson(driverLocationModel));
					loadDriverImage(bookingStatusResponseModel.getPhotoUrl());
					activity.sendBroadcast(intent);
				}
				// A connected socket makes REST polling stop; otherwise the socket helper is
				// started.
				if (SocketHelper.getInstance(activity).isConnected()) {
					if (driverLocationApiCountDownTimer != null) {
						driverLocationApiCountDownTimer.cancel();
					}
				} else {
					SocketHelper.getInstance(activity).initSocketHelper();
				}
				// Old car pins go first. The status then picks the view: null or an unlisted
				// status returns to booking, and the six listed statuses switch to tracking.
				clearCarPins();
				tripStatus = driverLocationModel.getStatus();
				tourId = driverLocationModel.getTourId();
				if (tripStatus == null) {
					visibleBookingView();
				} else if (tripStatus.equalsIgnoreCase("accepted")
						|| tripStatus.equalsIgnoreCase("assigned")
						|| tripStatus.equalsIgnoreCase("started")
						|| tripStatus.equalsIgnoreCase("new")
						|| tripStatus.equalsIgnoreCase("pending")
						|| tripStatus.equalsIgnoreCase("arrived & waiting")) {
					hideBookingViews();
					mapBookCar.clear();
					// Coordinates of -1 mean the driver position is unknown. Then only the pickup
					// pin is drawn, and the camera targets it instead of the car.
					if (driverLocationModel.getLatitude() != -1
							&& driverLocationModel.getLongitude() != -1) {
						driverLat = driverLocationModel.getLatitude();
						driverLng = driverLocationModel.getLongitude();
						// Pin icon by car type id: "1" to "4" get their own pin, any other
						// non-null id gets type 5, and a null id keeps type 1 and leaves carId
						// unchanged.
						int carDrawable = R.drawable.pin_vehicle_type_1;
						if (driverLocationModel.getCarTypeId() != null) {
							carId = driverLocationModel.getCarTypeId();
							if (driverLocationModel.getCarTypeId()
									.equalsIgnoreCase("1"))
								carDrawable = R.drawable.pin_vehicle_type_1;
							else if (driverLocationModel.getCarTypeId()
									.equalsIgnoreCase("2"))
								carDrawable = R.drawable.pin_vehicle_type_2;
							else if (driverLocationModel.getCarTypeId()
									.equalsIgnoreCase("3"))
								carDrawable = R.drawable.pin_vehicle_type_3;
							else if (driverLocationModel.getCarTypeId()
									.equalsIgnoreCase("4"))
								carDrawable = R.drawable.pin_vehicle_type_4;
							else
								carDrawable = R.drawable.pin_vehicle_type_5;
						}
						carActiveTripMarker = mapBookCar
								.addMarker(new MarkerOptions().position(
										new LatLng(driverLocationModel
												.getLatitude(),
												driverLocationModel
														.getLongitude()))
										.icon(BitmapDescriptorFactory
												.fromResource(carDrawable)));
						// The camera follows the car only while focusOnCar is true.
						if (focusOnCar) {
							animateCameraOnMarker(carActiveTripMarker
									.getPosition());
						}
					}
					// The pickup pin is added on every tracking update, since mapBookCar.clear
					// above removed the previous one.
					pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions()
							.position(new LatLng(
									driverLocationModel.getSlatitude(),
									driverLocationModel.getSlongitude()))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.user_pin))
							.draggable(false));
					if (driverLocationModel.getLatitude() == -1
							&& driverLocationModel.getLongitude() == -1) {
						if (focusOnCar) {
							animateCameraOnMarker(pickupActiveTripMarker.getPosition());
						}
					}
					// The pickup pin cannot be dragged during a trip.
					mapBookCar.setOnMarkerDragListener(null);
				} else {
					visibleBookingView();
				}
			}
		}
	}

	// Returns to booking mode. It disconnects the socket, resets trip state and the booking model,
	// clears the map and shows the booking controls. It then re-runs initView on the stored view,
	// which rebinds listeners and creates a new empty car marker list.
	private void visibleBookingView() {
		SocketHelper.getInstance(activity).dissconnectSocket();
		rltLayoutLocation.setVisibility(View.VISIBLE);
		bookingStatusResponseModel=new BookingStatusResponseModel();
		rltLayoutCarDetails.setVisibility(View.VISIBLE);
		isCurrentBooking = false;
		imgPassengerIcon.setVisibility(View.VISIBLE);
		txtInfoWindow.setVisibility(View.VISIBLE);
		carActiveTripMarker = null;
		passengerMarker=null;
		tripStatus = null;
		// GoogleMap.clear removes every marker, so the trip pins disappear with it.
		mapBookCar.clear();
		txtHeader.setText(getActivity().getResources().getString(
				R.string.book_a_car));
		txtAddSource.setVisibility(View.VISIBLE);
		ibtnRefresh.setVisibility(View.VISIBLE);
		ibtnRight.setVisibility(View.VISIBLE);
		ibtnVehicle3.setVisibility(View.VISIBLE);
		ibtnVehicle2.setVisibility(View.VISIBLE);
		ibtnVehicle1.setVisibility(View.VISIBLE);
		ibtnVehicle4.setVisibility(View.VISIBLE);
		ibtnVehicle5.setVisibility(View.VISIBLE);
		rltLayoutTaxi.setVisibility(View.VISIBLE);
		btnCancelTrip.setVisibility(View.GONE);
		btnCallDriver.setVisibility(View.GONE);
		ibtnClearTextField.setVisibility(View.VISIBLE);
		// Rebinds all views and listeners on the stored view; initView also resets the header and
		// the car-details panel visibility.
		initView(fragmentView);
		((PassengerMenuActivity) getActivity()).setMenuTitle(
				0,
				activity.getResources().getString(R.string.book_a_car));
		// Zero in either coordinate is treated as unset.
		if (receiverLat != null && receiverLat.doubleValue() != 0.0
				&& receiverLng != null && receiverLng.doubleValue() != 0.0) {
			setCurrentLocationMarker(receiverLat, receiverLng);
			showNearbyCars(receiverLat, receiverLng, carId);
		}
	}

	// Switches to tracking mode: it marks isCurrentBooking, hides the location bar and clears the
	// map. The remaining view changes run only while the fragment is attached.
	private void hideBookingViews() {
		isCurrentBooking = true;
		rltLayoutLocation.setVisibility(View.GONE);
		mapBookCar.clear();
		
		if (getActivity() != null) {
			imgPassengerIcon.setVisibility(View.GONE);
		txtInfoWindow.setVisibility(View.GONE);
			((PassengerMenuActivity) getActivity()).setMenuTitle(
					0,
					getActivity().getResources().getString(
							R.string.current_booking));
			rltLayoutTaxi.setVisibility(View.GONE);
			txtHeader.setText(getActivity().getResources().getString(
					R.string.current_booking));
			txtAddSource.setVisibility(View.GONE);
			ibtnRefresh.setVisibility(View.GONE);
			ibtnRight.setVisibility(View.INVISIBLE);
			ibtnVehicle1.setVisibility(View.GONE);
			ibtnVehicle3.setVisibility(View.GONE);
			ibtnVehicle2.setVisibility(View.GONE);
			ibtnVehicle4.setVisibility(View.GONE);
			ibtnVehicle5.setVisibility(View.GONE);
			btnRideNow
					.setBackgroundResource(R.drawable.selector_common_flat);
			ibtnClearTextField.setVisibility(View.GONE);
			// The fare calculator, if one was opened, is closed because the vehicle controls are
			// hidden.
			if (dialogFareCalculator != null)
				dialogFareCalculator.dismiss();
			btnCallDriver.setVisibility(View.VISIBLE);
			btnCancelTrip.setVisibility(View.VISIBLE);
			// Fills the driver panel from the booking saved in preferences.
			setCarDetailLayout();
		}
		
	}

	// Keeps the current zoomLevel and resets the bearing to north.
	private void animateCameraOnMarker(LatLng currentLocation) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(currentLocation).zoom(zoomLevel).bearing(0).build();
		mapBookCar.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Initialization of layout items
	 * 
	 * @param view
	 */
	private void initView(View view) {
		// Base-class setup runs first; txtHeader and ibtnRight used below are fields that the base
		// class provides.
		super.initUI(view);
		// Stored so visibleBookingView can re-run initView later.
		fragmentView = view;
		txtHeader.setText(activity.getResources().getString(
				R.string.header_book_a_car));
		slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
		// getMap on the child SupportMapFragment; every other method uses mapBookCar and assumes
		// it is non-null.
		mapBookCar = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.mapView)).getMap();
		// Marker clicks and info windows are wired on every initView call, replacing the earlier
		// listeners.
		mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
		mapBookCar
				.setInfoWindowAdapter(new CarInfoWindowAdapter());
		imgPassengerIcon = (ImageView) view
				.findViewById(R.id.img_user_map_icon);
		lnOverlay = (LinearLayout) view.findViewById(R.id.ln_overlay);
		btnCancelTrip = (Button) view.findViewById(R.id.btn_cancel_trip);
		btnCallDriver = (Button) view.findViewById(R.id.btn_call_driver);
		btnRideNow = (Button) view.findViewById(R.id.btn_ride_now);
		btnRideLater = (Button) view.findViewById(R.id.btn_ride_later);
		ibtnVehicle1 = (ImageButton) view.findViewById(R.id.ibtn_vehicle1);
		ibtnVehicle2 = (ImageButton) view.findViewById(R.id.ibtn_vehicle2);
		ibtnVehicle3 = (ImageButton) view.findViewById(R.id.ibtn_vehicle3);
		ibtnVehicle4 = (ImageButton) view.findViewById(R.id.ibtn_vehicle4);
		ibtnVehicle5 = (ImageButton) view.findViewById(R.id.ibtn_vehicle5);
		txtETA = (TextView) view.findViewById(R.id.txt_eta);
		txtETAHead = (TextView) view.findViewById(R.id.txt_eta_head);
		txtInfoWindow = (TextView) view.findViewById(R.id.txt_info_window);
		txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
		txtCarDetails = (TextView) view.findViewById(R.id.txt_car_details);
		txtCarColor = (TextView) view.findViewById(R.id.txt_car_color);
		txtCarName = (TextView) view.findViewById(R.id.txt_car_name);
		txtCarNo = (TextView) view.findViewById(R.id.txt_car_number);
		imgDriver = (ImageView) view.findViewById(R.id.img_driver);
		rltLayoutCarDetails = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_cardetails);
		// The driver panel starts hidden; setCarDetailLayout shows it when a booked car is known.
		rltLayoutCarDetails.setVisibility(View.GONE);
		rltLayoutTaxi = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_cartype);
		ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
		ibtnMenu.setVisibility(View.VISIBLE);
		txtAddSource = (AutoCompleteTextView) view
				.findViewById(R.id.txt_add_source);
		ibtnRight.setVisibility(View.GONE);
		ibtnRight.setImageResource(R.drawable.btn_done);
		rltLayoutFareCalculator = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_fare_calculator);
		rltLayoutFareCalculatorChild = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_fare_calculator_child);
		ibtnClearTextField = (ImageButton) view
				.findViewById(R.id.ibtn_clear_text_field);
		ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
		rltLayoutMapOverlay = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_map_overlay);
		// Each call starts a new empty marker list.
		carMarkerList = new ArrayList<Marker>();
		btnRideNow.setEnabled(true);
		btnRideNow.setClickable(true);
		rltLayoutLocation = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_location);
		txtVehicle1 = (TextView) view.findViewById(R.id.txt_vehicle_1);
		txtVehicle2 = (TextView) view.findViewById(R.id.txt_vehicle_2);
		txtVehicle3 = (TextView) view.findViewById(R.id.txt_vehicle_3);
		txtVehicle4 = (TextView) view.findViewById(R.id.txt_vehicle_4);
		txtVehicle5 = (TextView) view.findViewById(R.id.txt_vehicle_5);
		imgTelecallerSupportCall = (ImageView) view
				.findViewById(R.id.img_telecaller_support_call);
		imgEmergency = (ImageView) view.findViewById(R.id.img_emergency);
		viewSeparator = view.findViewById(R.id.view_separator);
		
		// Listeners and the autocomplete adapter are attached on every call, and
		// visibleBookingView calls this again on the same view.
		setListeners();
		loadPlacesAutoCompleteData();
	}

	/**
	 * Sets the listeners.
	 * 
	 */
	private void setListeners() {
		// Each vehicle listener class handles both the click and the long click on its button.
		ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
		btnRideNow.setOnClickListener(new DoneButtonOnClickListener());
		ibtnVehicle1
				.setOnClickListener(new VehicleTypeOneButtonClickListener());
		ibtnVehicle2
				.setOnClickListener(new VehicleTypeTwoButtonClickListener());
		ibtnVehicle3
				.setOnClickListener(new VehicleTypeThreeButtonClickListener());
		ibtnVehicle4
				.setOnClickListener(new VehicleTypeFourButtonClickListener());
		ibtnVehicle5
				.setOnClickListener(new VehicleTypeFiveButtonClickListener());
		// A long press opens the fare calculator for that type, except type 4, whose handler only
		// consumes the press.
		ibtnVehicle1.setOnLongClickListener(new VehicleTypeOneButtonClickListener());
		ibtnVehicle2.setOnLongClickListener(new VehicleTypeTwoButtonClickListener());
		ibtnVehicle3.setOnLongClickListener(new VehicleTypeThreeButtonClickListener());
		ibtnVehicle4.setOnLongClickListener(new VehicleTypeFourButtonClickListener());
		ibtnVehicle5.setOnLongClickListener(new VehicleTypeFiveButtonClickListener());
		ibtnClearTextField
				.setOnClickListener(new ClearTextFieldOnClickListener());
		rltLayoutMapOverlay.setOnTouchListener(new MapOverlayOnTouchListener());
		ibtnRefresh.setOnClickListener(new RefreshCarsNearbyOnClickListener());
		ibtnRefresh.setVisibility(View.VISIBLE);
		btnCancelTrip.setOnClickListener(new CancelTripOnClickListener());
		btnCallDriver.setOnClickListener(new CallDriverOnClickListener());
		btnRideLater.setOnClickListener(new RideLaterClickListener());
		rltLayoutFareCalculator
				.setOnClickListener(new FareCalculatorLayoutOnClick());
		rltLayoutFareCalculator.setClickable(true);
		rltLayoutFareCalculatorChild
				.setOnClickListener(new FareCalculatorInnerLayoutOnClick());
		imgTelecallerSupportCall
				.setOnClickListener(new TelecallerSupportOnClickListener());
		imgEmergency.setOnClickListener(new EmergencyOnClickListener());
		// Pinch gestures on the startup overlay scale it around the touch start point. Returning
		// true consumes every event so none reach the map beneath.
		lnOverlay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// DRAG is entered only when the start point object exists; it is updated in
					// place rather than replaced.
					if (start != null) {
						start.set(event.getX(), event.getY());
						mode = DRAG;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					oldDistPoint = spacingPoint(event);
					// A pinch starts only when the fingers are more than 10 pixels apart, which
					// also keeps the later division by oldDist away from zero.
					if (oldDist > 10f && mid != null) {
						midPoint(mid, event);
						mode = ZOOM;
					}
					System.out.println("current time :"
							+ System.currentTimeMillis());
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
					} else if (mode == ZOOM) {
						// Scale is the current finger spacing over the starting spacing, e.g. 150
						// px now over 100 px at the start gives 1.5.
						PointF newDist = spacingPoint(event);
						float newD = spacing(event);
						float scale = newD / oldDist;
						float ratioX = newDist.x / oldDistPoint.x;
						float ratioY = newDist.y / oldDistPoint.y;
						zoom(scale, scale, start);
					}
					break;
				// Lifting any finger ends the gesture until the next pointer-down.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				}
				return true;
			}
		});
	}

	// Scales lnOverlay equally on both axes around the given pivot; point must be non-null.
	public void zoom(Float sx, Float sy, PointF point) {
		lnOverlay.setPivotX(point.x);
		lnOverlay.setPivotY(point.y);
		lnOverlay.setScaleX(sx);
		lnOverlay.setScaleY(sy);
	}

	// Straight-line distance between the first two pointers, e.g. offsets of 30 and 40 pixels give
	// 50. The event must carry at least two pointers.
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		double value = x * x + y * y;

		return (float) Math.sqrt(value);
	}

	/** Calculate the offset between the first and second pointer */
	private PointF spacingPoint(MotionEvent event) {
		PointF point = new PointF();
		point.x = event.getX(0) - event.getX(1);
		point.y = event.getY(0) - event.getY(1);
		return point;
	}

	// Writes the halfway point of the first two pointers into point, e.g. (0,0) and (100,50) give
	// (50,25).
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Method to format figure to two decimal places.
	 * 
	 * @param figure
	 *            - the figure to be formatted
	 * @return - the formatted figure
	 */
	public String formatFigureToTwoPlaces(double figure) {
		Locale current = Locale.getDefault();
		// US symbols with '.' keep the decimal point the same on any device locale.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
				Locale.US);
		otherSymbols.setDecimalSeparator('.');
		// Pattern 00.00 forces at least two integer digits and exactly two decimals, so 5.5
		// becomes "05.50" and 123.456 becomes "123.46".
		DecimalFormat myFormatter = new DecimalFormat("00.00",
				otherSymbols);
		return myFormatter.format(figure);
	}

	/**
	 * Method to show nearby cars.
	 * 
	 * @param latitude
	 *            - latitude of source location
	 * @param longitude
	 *            - longitude of source location
	 * @param carTypeId
	 *            - selected car type id
	 */
	private void showNearbyCars(Double latitude, Double longitude,
			String carTypeId) {
		// Searches only outside a booking and only with the permit, which is consumed at the end,
		// so callers set canContinueSearching to true before each call. Vehicle type 5 skips the
		// search and only hides the info text.
		if (!isCurrentBooking && canContinueSearching)
			if (carTypeId != null && carTypeId.trim().equalsIgnoreCase("5"))
				txtInfoWindow.setVisibility(View.GONE);
			else {
				txtInfoWindow.setVisibility(View.VISIBLE);
				txtInfoWindow.setText(activity.getResources().getString(R.string.searching));
				// A search already in flight is cancelled before the new one starts.
				if (apiCallAsyncTaskGetNearbyCars != null)
					apiCallAsyncTaskGetNearbyCars.cancel(true);
				// clearMapPins wipes every marker on the map, not just the car pins.
				clearMapPins(latitude, longitude);
				// An empty or null type falls back to the field carId.
				if (carTypeId == null || carTypeId.length() == 0)
					carTypeId = carId;
				// The delegate keeps the requested type, so the reply is filtered and highlighted
				// for that type even if carId changes in the meantime.
				if (latitude != null && longitude != null) {
					apiCallAsyncTaskGetNearbyCars = AsyncTaskForRequest
							.getNearByCarsApiCallAsyncTask(latitude, longitude,
									activity,
									new GetNearbyCarsApiResultDelegate(carTypeId), carTypeId);
					apiCallAsyncTaskGetNearbyCars
							.execute(apiCallAsyncTaskGetNearbyCars);
				}
				// The permit is withdrawn whether or not a task was started.
				canContinueSearching = false;
			}
	}

	// Pans the camera to the chosen pickup, or to the GPS point when none is chosen, at the
	// current zoom; the bounds builder is only handed on to the retry.
	private void boundToMap(Builder builder) {
		try {
			LatLng latlng ;
			// The chosen pickup wins over the GPS point.
			if(newLatitude != null && newLongitude != null) {
			 latlng = new LatLng(newLatitude, newLongitude);
			}else {
				 latlng = new LatLng(currentLatitude, currentLongitude);
			}
			mapBookCar.animateCamera(
					CameraUpdateFactory.newLatLng(latlng),
					new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
						}

						@Override
						public void onCancel() {
						}
					});
		} catch (Exception e) {
			// If anything in the move throws, the call is retried 500 ms later through
			// MapBoundRunnable.
			new Handler().postDelayed(new MapBoundRunnable(builder), 500);
		}
	}

	// Centres the camera on the point at the current zoom with north up; both arguments must be
	// non-null.
	private void setCurrentMarkerInCenter(Double lattitude, Double longitude) {
		LatLng currentLocation = new LatLng(lattitude, longitude);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(currentLocation).zoom(zoomLevel).bearing(0).build();
		mapBookCar.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Method to clear the pins from map.
	 * 
	 */
	private void clearCarPins() {
		// Tracked car pins are removed one by one before the whole map is cleared.
		for (Marker current : carMarkerList) {
			current.remove();
		}
		// The map is cleared using the chosen pickup if set, otherwise the GPS point; with both
		// null nothing is cleared.
		if (newLatitude != null)
			clearMapPins(newLatitude, newLongitude);
		else
			clearMapPins(currentLatitude, currentLongitude);
		// Emptying the list makes the info window and reaching-time code see no cars.
		carMarkerList.clear();
	}

	/**
	 * Adds the nearby cab map pins.
	 * 
	 * @param latitude
	 *            the latitude of the marker to be added.
	 * @param longitude
	 *            the longitude of the marker to be added.
	 * @return the marker
	 */
	private Marker addNearbyCabMapPins(Double latitude, Double longitude,
			String carTypeId) {
		LatLng currentLocation = new LatLng(latitude, longitude);
		Marker marker = null;
		String carId = this.carId;
		// The icon comes from the fragment's carId field: "1" to "4" use their own pin and any
		// other value uses type 5. A null coordinate returns a null marker.
		if (latitude != null && longitude != null)
			marker = mapBookCar.addMarker(new MarkerOptions()
					.position(currentLocation)
					.icon(BitmapDescriptorFactory.fromResource(carId
							.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 : carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5)));
		return marker;
	}

	/**
	 * Method to calculate reaching time.
	 * 
	 * @param passengerLattitude
	 *            - source lattitude of passengers
	 * @param passsengerLongitude
	 *            - source longitude of passengers
	 * @param carLattitude
	 *            - lattitude of the nearby car
	 * @param carLongitude
	 *            - longitude of the near by car
	 * @return - string to represent time.
	 */
	private String calculateReachingTime(Double passengerLattitude,
			Double passsengerLongitude, Double carLattitude,
			Double carLongitude) {
		// The distance from CommonUtils.distFrom is divided by 4.91744 and the result is treated
		// as seconds. Whole minutes come from dividing by 60, and the leftover seconds come from
		// the remainder.
		double val = CommonUtils.distFrom(passengerLattitude, passsengerLongitude,
				carLattitude, carLongitude);
		int time;
		double avg = 4.91744;
		double tempVal = val / avg;
		int cal = (int) (tempVal / 60);
		String unit;
		time = cal;
		// The singular unit is used only for exactly one minute.
		unit = (cal > 0 && cal == 1) ? getResources().getString(
				R.string.min) : getResources().getString(R.string.mins);
		String timeString;
		int sec = (int) (tempVal % 60);
		// Arabic uses the locale formatter for the digits, so formatter must already be set by
		// onResume.
		if (!Locale.getDefault().getLanguage().equals("ar"))
			timeString = time + " " + unit;
		else
			timeString = formatter.format(time) + " " + unit;
		// Leftover seconds round the minutes up: 150 seconds is 2 minutes and 30 seconds, giving
		// "3 mins away"; 40 seconds gives "1 min away".
		if (sec != 0) {
			time++;
			unit = (time > 0 && time == 1) ? getResources().getString(
					R.string.min) : getResources().getString(R.string.mins);
			if (!Locale.getDefault().getLanguage().equals("ar"))
				timeString = time + " " + unit;
			else
				timeString = formatter.format(time) + " " + unit;
		}
		timeString = timeString + " "
				+ getActivity().getResources().getString(R.string.away);
		// Only an exact zero, with no leftover seconds, shows the less-than-a-minute text.
		if (time == 0) {
			timeString = getActivity().getResources().getString(
					R.string.less_than_minute_away);
		}
		
		return timeString;
	}

	/**
	 * Calls the driver location API and restarts the nearby cars search on
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A new parser is created on each resume; the API callbacks read this field.
		responseParser = new ResponseParser(activity);
		// Refreshes the trip state right away; the result flows into handleTripStatusResponse.
		callDriverLocationApi();
		// Must be set before calculateReachingTime runs in Arabic.
		formatter = ApplicationController.getNumberFormatter();
		// Schedules the 30-second periodic search again after onPause removed it.
		resetSearchHandler();
	}

	/**
	 * Method to register location broadcast receiver.
	 * 
	 */
	private void registerLocationBroadCastReceiver() {
		// Uses getActivity, so this must run while attached; unregisterLocationBroadcastReceiver
		// in onDestroyView removes it.
		broadCastReciver = new LocationBroadcastReceiver();
		locationBroadcastFilter = new IntentFilter(
				"com.melvolor.driver.LocationBroadcast");
		getActivity().getApplicationContext().registerReceiver(broadCastReciver,
				locationBroadcastFilter);
		Logger.debug("");
	}

	/**
	 * SetCarButton method is used to make default (un-selected) state of all
	 * vehicle type buttons.
	 */
	private void setCarButtons() {
		// Callers select exactly one button right after this, so only one type stays selected.
		ibtnVehicle1.setSelected(false);
		ibtnVehicle2.setSelected(false);
		ibtnVehicle3.setSelected(false);
		ibtnVehicle4.setSelected(false);
		ibtnVehicle5.setSelected(false);
	}

	/**
	 * Method to call cancellation charges api.
	 * 
	 */
	private void getCancellationChargesApi() {
		// The charges reply opens a Yes/No dialog whose yes action cancels the trip, so the charge
		// is shown before any cancellation.
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
				.getCancellationChargesApiTask(getActivity(),
						new CancellationChargesApiCallResult());
		cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
	}

	/**
	 * Calls the Geo code Api for the stored place id.
	 */
	private void callGeoLocationApi() {
		// Uses the stored place_id; GeoCodeApiCallResult takes the result as the chosen pickup and
		// searches there.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.getGeoCodeFromMapApi(activity, place_id,
						new GeoCodeApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * On passing latitude and longitude the GeoReverseCode Api will give the
	 * address of the location.
	 * 
	 * @param currentLatitude
	 *            the latitude
	 * @param currentLongitude
	 *            the longitude
	 */
	private void callReverseGeoLocationApi(Double currentLatitude,
			Double currentLongitude) {
		// Skipped while isAddressLoaded is false, e.g. after typing or during a place lookup, or
		// when either coordinate is null or exactly 0.0.
		if (isAddressLoaded && currentLatitude != null
				&& currentLatitude != 0.0 && currentLongitude != null
				&& currentLongitude != 0.0) {
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
					.getReverseGeoCodeFromMapApi(activity, currentLatitude,
							currentLongitude,
							new ReverseGeoCodeApiCallResult());
			// Runs without a progress bar; ReverseGeoCodeApiCallResult fills the address field.
			apiCallAsyncTask.setProgressBarVisible(false);
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	/**
	 * Stops the periodic nearby cars search on pause.
	 */
	@Override
	public void onPause() {
		// Only the periodic search stops; receivers and timers keep running until onDestroyView.
		mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
		super.onPause();
	}

	/**
	 * Cancels the driver location timer, removes the map and unregisters the
	 * broadcast receivers.
	 */
	@Override
	public void onDestroyView() {
		// Stops the driver poll, request poll and pending expiry before the receivers are removed.
		if (driverLocationApiCountDownTimer != null) {
			driverLocationApiCountDownTimer.cancel();
		}
		cancelRequestProgressTimer();
		mTripExpireHandler.removeCallbacks(tripExpireRunnable);
		removeMapFragment();
		// The three unregister calls expect onCreateView to have registered every receiver;
		// unregisterReceiver throws otherwise.
		unregisterLocationBroadcastReceiver();
		unregisterBroadcastReceiver();
		unregisterBroadcastReceiversTripStatus();
		super.onDestroyView();
	}

	/**
	 * Method to unregister broadcast receiver.
	 * 
	 */
	private void unregisterLocationBroadcastReceiver() {
		// Uses getActivity, so it must run while the fragment is still attached.
		getActivity().getApplicationContext().unregisterReceiver(
				broadCastReciver);
	}

	/**
	 * This Method is used to remove the Map Fragment from the Activity
	 */
	public void removeMapFragment() {
		// Looks up R.id.map in the activity's support fragment manager and removes it with a
		// transaction if present; commit exceptions, such as one after state saving, are printed
		// and ignored.
		SupportMapFragment mapBookCar = ((SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.map));
		if (mapBookCar != null) {
			try {
				getFragmentManager().beginTransaction()
						.remove(mapBookCar).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clear map pins.
	 * 
	 * @param latitude
	 *            latitude for the marker
	 * @param longitude
	 *            longitude for the marker
	 */
	private void clearMapPins(Double latitude, Double longitude) {
		// Both coordinates must be non-null, and then every marker, polyline and overlay on the
		// map is removed; the coordinates serve only as a guard.
		if (latitude != null && longitude != null) {
			@SuppressWarnings("unused")
			LatLng currentLocation = new LatLng(latitude, longitude);
			if (latitude != null && longitude != null)
				mapBookCar.clear();
		}
	}

	/**
	 * Method to set current location marker.
	 * 
	 * @param latitude
	 *            - latitude of source location
	 * @param longitude
	 *            - longitude of source location
	 */
	private void setCurrentLocationMarker(Double latitude, Double longitude) {
		// Null coordinates are ignored.
		if (latitude != null && longitude != null) {
			LatLng currentLocation = new LatLng(latitude, longitude);
			// During a booking a hidden, draggable user pin is added and kept as passengerMarker;
			// outside a booking only the camera moves.
			if (isCurrentBooking) {
				passengerMarker = mapBookCar
						.addMarker(new MarkerOptions()
								.position(currentLocation)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.user_pin))
								.draggable(true));
				passengerMarker.setVisible(false);
				passengerMarker.showInfoWindow();
			}
			// The camera moves to the point at the current zoom with north up.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentLocation).zoom(zoomLevel).bearing(0).build();
			mapBookCar.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			// Marks a search as pending, so the info window shows the searching text until a
			// nearby-cars reply sets this back to false.
			isSearching = true;
		}
	}

	// Passes a picked location to the open fare calculator; dialogFareCalculator must already
	// exist from a long press.
	public void setLatLngDataToFareDialog(Double lat, Double lng,
			String address, boolean isDestination) {
		dialogFareCalculator.setLatLngDataToFareDialog(lat, lng, address,
				isDestination);
	}

	// Reuses one toast so rapid calls replace the text instead of stacking. On the first call
	// singleToast is null, so the try throws and the catch creates the toast.
	public void showAToast(String text) {
		try {
			singleToast.getView().isShown();
			singleToast.setText(text);
		} catch (Exception e) {
			singleToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		}
		singleToast.show();
	}

	/**
	 * Method to call request status api.
	 * 
	 */
	public void callRequestStatusApi(boolean isFromSocket) {
		// Socket-triggered calls cancel the pending request first; timer calls do not, so polls
		// can overlap.
		if (isFromSocket) {
			if (requestStatusApiCallAsyncTask != null)
				requestStatusApiCallAsyncTask.cancel(true);
		}
		requestStatusApiCallAsyncTask = AsyncTaskForRequest
				.getRequestStatusApiCallAsyncTask(activity,
						new StatusApiCallResult());
		
		requestStatusApiCallAsyncTask.execute(requestStatusApiCallAsyncTask);
	}

	/**
	 * Method to cancel requesting dialog.
	 * 
	 */
	public void cancelRequestingDialogAndApi() {
		AlertDialogMessage alertDialogMessage = new AlertDialogMessage();
		// Stops the request poll and closes the requesting dialog.
		cancelRequestProgressTimer();
		((PassengerMenuActivity) getActivity())
				.setMenuTitle(
						0,
						activity.getResources().getString(
								R.string.current_booking));
		// If the booking views are hidden, visibleBookingView restores them and sets the title
		// back to book a car, overriding the title set just above.
		if (!txtAddSource.isShown()) {
			visibleBookingView();
		}
	}

	/**
	 * Method to cancel request progress timer.
	 * 
	 */
	private void cancelRequestProgressTimer() {
		// Can be called repeatedly; a cancelled timer or dismissed dialog stays in its field.
		if (requestProgressCountDownTimer != null) {
			requestProgressCountDownTimer.cancel();
		}
		if (requestingProgressDialog != null)
			requestingProgressDialog.dismiss();
	}

	// Listens on the same action that handleTripStatusResponse broadcasts for API results.
	private void registerBroadcastreceiversTripStatus() {
		passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
		passengerCurrentBookingStatusIntentFilter = new IntentFilter(
				"com.melvolor.driver.PassengerCurrentBookingBrodcast");
		getActivity().getApplicationContext().registerReceiver(
				passengerCurrentBookingStatusBroadcastReceiver,
				passengerCurrentBookingStatusIntentFilter);
	}

	private void unregisterBroadcastReceiversTripStatus() {
		getActivity().getApplicationContext().unregisterReceiver(
				passengerCurrentBookingStatusBroadcastReceiver);
	}

	/** Method to set passenger marker. */
	public void setPassengerMarker() {
		// Resets to vehicle type 1 and re-centres on a fresh GPS fix, the stored GPS point or the
		// chosen pickup, in that order. Any exception is swallowed.
		try {
			if (activity != null) {
				carId = 1 + "";
				Location location = new GPSTracker(activity).getLocation();
				// A fresh fix overwrites both coordinate pairs and re-enables reverse geocoding.
				if (location != null) {
					isAddressLoaded = true;
					newLatitude = currentLatitude = location.getLatitude();
					newLongitude = currentLongitude = location.getLongitude();
					callReverseGeoLocationApi(currentLatitude,
							currentLongitude);
					// performClick runs the full type-1 selection, including a new search around
					// the pickup.
					ibtnVehicle1.performClick();
				} else if (currentLatitude != null && currentLongitude != null) {
					callReverseGeoLocationApi(currentLatitude,
							currentLongitude);
					ibtnVehicle1.performClick();
				}
				else if (newLatitude != null && newLongitude != null) {
					callReverseGeoLocationApi(newLatitude,
							newLongitude);
					ibtnVehicle1.performClick();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method to call trip cancel api.
	 * 
	 * @param tripId
	 *            - Id of the trip to be cancelled
	 */
	private void TripCancelApi(String tripId) {
		// CancelTripApiCallResult handles the reply and returns to booking mode on SUCCESS.
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest
				.getCancelTripPassengerApiTask(tripId, getActivity(),
						new CancelTripApiCallResult());
		cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
	}

	/**
	 * Method to show the dialog.
	 * 
	 * @param message
	 *            - the message to be shown in the dialog
	 */
	private void showDialog(String message, String action, boolean isCancalable) {
		// Any open dialog is closed first. The action string goes to the dialog, and
		// DialogDelegate does nothing with the result.
		dismissEarlierDialog();
		commonInfoDialog = new CommonInfoDialog(getActivity(),
				getActivity().getResources().getString(R.string.ok), message,
				action, new DialogDelegate());
		commonInfoDialog.show();
		// Cancelable is set after show, on the dialog already on screen.
		commonInfoDialog.setCancelable(isCancalable);
	}

	private void dismissEarlierDialog() {
		if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
			commonInfoDialog.dismiss();
		}
		if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
			commonMessageDialog.dismiss();
		}
	}

	private void showTwoButtonDialog(String message, String action,
			boolean isCancalable2) {
		dismissEarlierDialog();
		// Buttons read No and Yes; the action comes back through TwoButtonDialog, where
		// "call_cancel_trip" triggers the cancel API.
		commonMessageDialog = new CommonMessageDialog(activity, activity
				.getResources().getString(R.string.no),
				activity.getResources().getString(R.string.yes), message,
				action, new TwoButtonDialog());
		commonMessageDialog.show();
		commonMessageDialog.setCancelable(isCancalable2);
	}

	private void setCarDetailLayout() {
		try {
			// Saved booking JSON replaces the in-memory model when present.
			String carDetailsData = appPreferenceManager
					.getCarDetailsData();
			if (carDetailsData != null && carDetailsData.length() > 0) {
				bookingStatusResponseModel = new Gson().fromJson(
						carDetailsData, BookingStatusResponseModel.class);
			}
			// The driver panel appears only for a known car, with colour not "-1" and status
			// neither pending nor assigned. A null status or colour throws, and the catch leaves
			// the panel as it was.
			if (bookingStatusResponseModel != null
					&& !bookingStatusResponseModel.getStatus().equalsIgnoreCase(
							"pending")
					&& !bookingStatusResponseModel.getCarColor().equalsIgnoreCase(
							"-1")
					&& !bookingStatusResponseModel.getStatus().equalsIgnoreCase(
							"pending")
					&& !bookingStatusResponseModel.getStatus().equalsIgnoreCase(
							"assigned")) {
				rltLayoutCarDetails.setVisibility(View.VISIBLE);
				txtDriverName.setText(bookingStatusResponseModel.getFullName());
				txtCarDetails.setText(bookingStatusResponseModel.getModelName()
						+ ", "
						+ bookingStatusResponseModel.getCarColor() + ", "
						+ bookingStatusResponseModel.getCarPlateNo());
				// The call and cancel buttons stay visible only for accepted and
				// arrived-and-waiting.
				if (!bookingStatusResponseModel.getStatus().equalsIgnoreCase(
						"accepted")
						&& !bookingStatusResponseModel.getStatus()
								.equalsIgnoreCase("arrived & waiting")) {
					btnCallDriver.setVisibility(View.GONE);
					btnCancelTrip.setVisibility(View.GONE);
				}
				// Any pending ETA refresh is dropped before the text is chosen.
				ETAHandler.removeCallbacks(DriverETARunnable);
				// For accepted, a route ETA from pickup to driver is requested when all four
				// coordinates are non-zero. Arrived and started show fixed text, and any other
				// status hides the ETA.
				if (bookingStatusResponseModel.getStatus().equalsIgnoreCase(
						"accepted")) {
					if (bookingStatusResponseModel.getSlatitude() != 0.0
							&& bookingStatusResponseModel.getSlongitude() != 0.0
							&& driverLng != 0.0
							&& driverLat != 0.0)
						calculateRoute(
								bookingStatusResponseModel.getSlatitude(),
								bookingStatusResponseModel.getSlongitude(),
								driverLat, driverLng);
				} else if (bookingStatusResponseModel.getStatus()
						.equalsIgnoreCase("arrived & waiting")) {
					txtETA.setText(getString(R.string.car_arrived_waiting));
					txtETAHead.setVisibility(View.GONE);
				} else if (bookingStatusResponseModel.getStatus()
						.equalsIgnoreCase("started")) {
					txtETA.setText(getString(R.string.msg_trip_started));
					txtETAHead.setVisibility(View.GONE);
				} else {
					txtETA.setVisibility(View.GONE);
					txtETAHead.setVisibility(View.GONE);
					ETAHandler.removeCallbacks(DriverETARunnable);
				}
			} else {
				// With no car to show, the panel is hidden and the ETA label reset.
				txtETA.setText("");
				txtETAHead.setVisibility(View.VISIBLE);
				txtETA.setVisibility(View.VISIBLE);
				rltLayoutCarDetails.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method to calculate route.
	 * 
	 * @param calcRouteSrcLat
	 *            - source lattitude
	 * @param calcRouteSrcLng
	 *            - source longitude
	 * @param calcRouteDestLat
	 *            - destination lattitude
	 * @param calcRouteDestLng
	 *            - destination longitude
	 */
	private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng,
			Double calcRouteDestLat, Double calcRouteDestLng) {
		// Runs without a progress bar; RouteCalculateApiCallResult writes the minutes into txtETA.
		ApiCallAsyncTask apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest
				.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng,
						calcRouteDestLat, calcRouteDestLng, activity,
						new RouteCalculateApiCallResult());
		apiCallAsyncTaskCalculateRoute.setProgressBarVisible(false);
		apiCallAsyncTaskCalculateRoute
				.execute(apiCallAsyncTaskCalculateRoute);
	}

	private void loadDriverImage(String imageUrl) {
		// The photo path is relative to the server base address.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP
				+ AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
		// An empty path skips loading and leaves the current image.
		if (!TextUtils.isEmpty(imageUrl)) {
			Picasso.with(activity).load(photoUrl).fit()
					.placeholder(R.drawable.progress_animation)
					.error(R.drawable.img_profile_pic).into(imgDriver);
		}
	}

	/**
	 * Method to call trip expire api.
	 * 
	 * @param tripId
	 *            - trip to be expire
	 */
	private void TripExpireApi(String tripId) {
		// ExpireTripApiCallResult handles the reply and clears the stored tour id.
		ApiCallAsyncTask expireTripApiCallAsyncTask = AsyncTaskForRequest
				.getExpireTripPassengerApiTask(tripId, getActivity(),
						new ExpireTripApiCallResult());
		expireTripApiCallAsyncTask.execute(expireTripApiCallAsyncTask);
	}

	/**
	 * resetting handler to start search after time out
	 */
	private void resetSearchHandler() {
		// Removes any pending search before posting one 30 seconds out, so repeated calls push the
		// search back instead of stacking it.
		if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
			mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
			mSeacrhNearByCarsHandler.postDelayed(searchNearByCarsRunnable,
					30000L);
		}
	}

	/**
	 * Method getting the values of the Activity Instance from Data Intent on
	 * Activity Result
	 * 
	 * @param requestCode
	 *            is having the values of teh Activity call from
	 * @param resultCode
	 *            is the result code send by activity
	 * @param data
	 *            the activity return Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		hideKeyboard(rltLayoutCarDetails);
		// 4328 is the request code used when DoneButtonOnClickListener opens a confirm screen.
		// Only the operator and business owner roles return to the booking view here.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 4328) {
			if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") ||
					userRole.equalsIgnoreCase("business owner"))) {
			visibleBookingView();}
		} 
	}

	/**
	 * Method to set current location.
	 * 
	 * @param latitude
	 *            - latitude of current location
	 * @param longitude
	 *            - longitude of current location
	 */
	@SuppressWarnings("unused")
	private void setCurrentLocation(Double latitude, Double longitude) {
		// Camera-only form of setCurrentLocationMarker; null coordinates are ignored.
		if (latitude != null && longitude != null) {
			LatLng currentLocation = new LatLng(latitude, longitude);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentLocation).zoom(zoomLevel).bearing(0).build();
			mapBookCar.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * 
	 * This function will return the full address in the string form on passing
	 * the latitude and longitude as parameter.
	 * 
	 */
	private String getGeoAddress(double lat, double lng) {

		// Called on a worker thread from CameraChangedListener, where the platform Geocoder can
		// block.
		String fullAddress = activity.getResources().getString(
				R.string.unknown_location);
		if (getActivity() != null) {
			Geocoder geocoder = new Geocoder(getActivity(),
					Locale.getDefault());
			try {
				// Only the first match is used; no match keeps the unknown-location text.
				List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					if (address != null) {

						fullAddress = "";
						for (int i = 0; i <= address
								.getMaxAddressLineIndex(); i++) {
							fullAddress += address.getAddressLine(i);
							if (i < address.getMaxAddressLineIndex()) {
								fullAddress += ", ";
							}
						}
					} else {
						fullAddress = activity.getResources().getString(
								R.string.unknown_location);
					}
				}

			} catch (IOException e) {
				// Network or service failure gives the unknown-location text; any other Throwable
				// is swallowed and keeps the value built so far.
				e.printStackTrace();
				fullAddress = activity.getResources().getString(
						R.string.unknown_location);
			} catch (Throwable e) {
			}
		}
		return fullAddress;
	}

	private void creditApiCall() {
		// PassengerCreditApiResult stores the result; it runs at creation and after a
		// cancellation.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
				.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private void loadPlacesAutoCompleteData() {
		// Runs from both onCreateView and initView; each run attaches listeners and a fresh
		// adapter bound to mGoogleApiClient.
		txtAddSource.setOnItemClickListener(new AutoCompleteTextCLickListener());
		txtAddSource.setOnEditorActionListener(new AddressEditorActionListener());
		txtAddSource.addTextChangedListener(new AddressTextWatcher());
		if (getActivity() != null) {
			mAdapter = new AddressAutoCompleteAdapter<AutocompletePrediction>(
					getActivity(), mGoogleApiClient, null, null);
			txtAddSource.setAdapter(mAdapter);
		}
	}

	private void setAutoTextAndClearFocus(String address) {
		// Skipped while the field is applying a picked suggestion, so a late address does not
		// overwrite it. setText also fires AddressTextWatcher, which turns isAddressLoaded off.
		if (!txtAddSource.isPerformingCompletion()) {
			txtAddSource.setText(address);
			txtAddSource.clearFocus(); 
			txtAddSource.setCursorVisible(false);
		}
	}

	private Bundle setBundleData() {
		Bundle intentData = null;
		// Builds the extras for the confirm screens. It returns null after showing a dialog when
		// the pickup text is empty or still the searching placeholder.
		sourcePlace = txtAddSource.getText().toString();
		if (sourcePlace.trim().equalsIgnoreCase("")
				|| sourcePlace
						.trim()
						.equalsIgnoreCase(
								getActivity().getResources().getString(
										R.string.searching))) {
			showDialog(getActivity().getString(R.string.please_select_pickup_location),
					"", true);
		} else if (txtAddSource.getText().toString()
				.equalsIgnoreCase(getActivity().getResources().getString(R.string.searching))) {
			showDialog(activity.getString(R.string.wait_fetching_location), "",
					true);
		} else {
			if (!txtAddSource.getText().toString().trim().equalsIgnoreCase("")) {
				// A missing chosen pickup falls back to the GPS point.
				if (newLatitude == null)
					newLatitude = this.currentLatitude;
				if (newLongitude == null)
					newLongitude = this.currentLongitude;
				// The type follows the selected button, and no selection means type 5.
				if (ibtnVehicle1.isSelected())
					carId = "1";
				else if (ibtnVehicle2.isSelected())
					carId = "2";
				else if (ibtnVehicle3.isSelected())
					carId = "3";
				else if (ibtnVehicle4.isSelected())
					carId = "4";
				else
					carId = "5";
				intentData = new Bundle();
				intentData.putString("pickUpPlace", sourcePlace);
				intentData.putString("pickUpLatitude", newLatitude + "");
				intentData.putString("pickUpLongitude", newLongitude + "");
				// The destination screen gets the last point saved by LocationBroadcastReceiver;
				// while none is saved, string concatenation sends "null".
				intentData.putString("currentLatitude", currentLatForDestScreen
						+ "");
				intentData.putString("currentLongitude", currentLngForDestScreen
						+ "");
				intentData.putString("carId", carId);
				intentData.putDouble("driverLocationLat", driverLat);
				intentData.putDouble("driverLocationLng", driverLng);
				// Out-station is true only when vehicle type 5 is selected.
				intentData.putBoolean("isOutStationTour", false);
				if (ibtnVehicle5.isSelected()) {
					intentData.putBoolean("isOutStationTour", true);
				}
			}
		}
		return intentData;
	}

	public void setVehicleCarText() {
		// Highlights the label matching carId and clears the others; a value outside "1" to "5"
		// leaves the labels unchanged.
		if (carId.trim().equalsIgnoreCase("1")) {
			txtVehicle1.setSelected(true);
			txtVehicle2.setSelected(false);
			txtVehicle3.setSelected(false);
			txtVehicle4.setSelected(false);
			txtVehicle5.setSelected(false);
		} else if (carId.trim().equalsIgnoreCase("2")) {
			txtVehicle1.setSelected(false);
			txtVehicle2.setSelected(true);
			txtVehicle3.setSelected(false);
			txtVehicle4.setSelected(false);
			txtVehicle5.setSelected(false);
		} else if (carId.trim().equalsIgnoreCase("3")) {
			txtVehicle1.setSelected(false);
			txtVehicle2.setSelected(false);
			txtVehicle3.setSelected(true);
			txtVehicle4.setSelected(false);
			txtVehicle5.setSelected(false);
		} else if (carId.trim().equalsIgnoreCase("4")) {
			txtVehicle1.setSelected(false);
			txtVehicle2.setSelected(false);
			txtVehicle3.setSelected(false);
			txtVehicle4.setSelected(true);
			txtVehicle5.setSelected(false);
		} else if (carId.trim().equalsIgnoreCase("5")) {
			txtVehicle1.setSelected(false);
			txtVehicle2.setSelected(false);
			txtVehicle3.setSelected(false);
			txtVehicle4.setSelected(false);
			txtVehicle5.setSelected(true);
		}
	}

	private void sendSMS(String contactId) {
		// The contact id goes through as given; EmergencyOnClickListener passes an empty one.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.sendSMSApiTask(
				activity, contactId, new SendSMSApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private void showEmergencyContactDialog(
			ArrayList<ContactModel> contactNumberList) {
		EmergencyCallDialog emergencyCallDialog = new EmergencyCallDialog(
				activity, new EmergencyDialogDelegate(), contactNumberList);
		// The title bar is removed before show, the point where that call must be made.
		emergencyCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		emergencyCallDialog.show();
	}

	private void manageRideButtons(boolean isOutStationTour) {
		// Only the out-station type enables ride-now here. Other types disable it until a
		// nearby-cars reply with cars enables it again.
		if (isOutStationTour) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);
		} else {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
		}
	}

	private void hideRideNow(boolean toHide) {
		// The divider and ride-now button are shown or hidden together.
		if (toHide) {
			viewSeparator.setVisibility(View.GONE);
			btnRideNow.setVisibility(View.GONE);
		} else {
			viewSeparator.setVisibility(View.VISIBLE);
			btnRideNow.setVisibility(View.VISIBLE);
		}
	}

	private void callSupportContactAPI() {
		ApiCallAsyncTask contactApiCallAsyncTask = AsyncTaskForRequest
				.getContactApiTask(activity, new ContactApiCallResult());
		// The progress bar shows the please-wait text while the contact is fetched.
		contactApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
		contactApiCallAsyncTask.execute(contactApiCallAsyncTask);
	}

	private void callSupportContact(String contactNumber) {
		// ACTION_CALL dials directly, which needs the CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + contactNumber));
		activity.startActivity(callIntent);

	}

	/**
	 * The Class GetNearbyCarsApiResultDelegate is use to display the results of
	 * the nearby Cars to the Google Map.
	 */
	private class GetNearbyCarsApiResultDelegate implements
			ApiCallAsyncTaskDelegate {

		/** caTypeId whose car is to be shown */
		private String carTypeId;

		/**
		 * Instantiates a new gets the nearby cars api result delegate.
		 * 
		 */
		private GetNearbyCarsApiResultDelegate(String carId) {
			carTypeId = carId;
		}

		/** Call back of activity interface API class. */
		@Override
		public void apiCallResult(String json) {
			Logger.debug("Nearby Cars--->" + json);
			// Error dialogs are off only while parsing, so an empty or failed reply falls into the
			// no-cars branch without a dialog.
			responseParser.setToShowErrorDailog(false);
			ArrayList<NearbyCarsModel> nearbyCarsList = responseParser
					.getNearbyCarsModel(json);
			responseParser.setToShowErrorDailog(true);
			// With cars in the reply, the button for the searched type is selected, any id other
			// than "1" to "4" meaning type 5.
			if (nearbyCarsList != null && !nearbyCarsList.isEmpty()) {
				btnRideNow.setAlpha(1f);
				if (carTypeId.equals("2")) {
					setCarButtons();
					ibtnVehicle2.setSelected(true);
				} else if (carTypeId.equals("1")) {
					setCarButtons();
					ibtnVehicle1.setSelected(true);
				} else if (carTypeId.equals("3")) {
					setCarButtons();
					ibtnVehicle3.setSelected(true);
				} else if (carTypeId.equals("4")) {
					setCarButtons();
					ibtnVehicle4.setSelected(true);
				} else {
					setCarButtons();
					ibtnVehicle5.setSelected(true);
				}
				isSearching = false;
				try {
					// The first car in the reply is stored as the driver position before the list
					// is reversed; a parse error keeps the old value.
					driverLat = Double.parseDouble(nearbyCarsList.get(0)
							.getLatitude());
					driverLng = Double.parseDouble(nearbyCarsList.get(0)
							.getLongitude());
				} catch (Exception e) {
				}
				// After reversing, the last marker added is the first car of the reply, which is
				// the car used for the reaching time below.
				Collections.reverse(nearbyCarsList);
				if (carMarkerList != null) {
					clearCarPins();
				}
				boolean isCarFound = false;
				btnRideNow.setEnabled(true);
				btnRideNow.setClickable(true);
				btnRideNow
						.setBackgroundResource(R.drawable.selector_common_flat);
				for (NearbyCarsModel currentNearbyCar : nearbyCarsList) {
					// Only cars of the searched type get pins.
					if (currentNearbyCar.getCarTypeId().equals(carTypeId)) {
						isCarFound = true;
						Logger.debug("Nearby cars list Latitude"
								+ currentNearbyCar.getLatitude());
						Double currentNearbyLat = Double
								.parseDouble(currentNearbyCar.getLatitude());
						Double currentNearbyLng = Double
								.parseDouble(currentNearbyCar.getLongitude());
						carMarkerList.add(addNearbyCabMapPins(currentNearbyLat,
								currentNearbyLng, carTypeId));
					}
				}
				// Re-centres on the chosen pickup, or the GPS point when none is chosen.
				if (newLatitude != null) {
					setCurrentLocationMarker(newLatitude, newLongitude);
				} else {
					setCurrentLocationMarker(currentLatitude, currentLongitude);
				}
				// The builder collects the pin positions, but boundToMap only pans to the pickup.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (Marker marker : carMarkerList) {
					builder.include(marker.getPosition());
				}
				// Reaching time uses newLatitude/newLongitude, measured to the last pin added.
				if (!carMarkerList.isEmpty()) {
					String reachingTime = calculateReachingTime(newLatitude,
							newLongitude, carMarkerList.get(carMarkerList
									.size() - 1).getPosition().latitude,
							carMarkerList.get(carMarkerList.size() - 1)
									.getPosition().longitude);
					txtInfoWindow.setText(reachingTime);
				}
				// The 30-second periodic search is rescheduled after every reply.
				resetSearchHandler();
				boundToMap(builder);
				// Cars present but none of this type: a toast says no cars while ride-now stays
				// enabled.
				if (!isCarFound) {
					showAToast(activity.getResources().getString(
							R.string.no_cars));
				}
			} else {
				// An empty or unparsable reply still selects the searched type's button.
				if (carTypeId.equals("2")) {
					setCarButtons();
					ibtnVehicle2.setSelected(true);
				} else if (carTypeId.equals("1")) {
					setCarButtons();
					ibtnVehicle1.setSelected(true);
				} else if (carTypeId.equals("3")) {
					setCarButtons();
					ibtnVehicle3.setSelected(true);
				} else if (carTypeId.equals("4")) {
					setCarButtons();
					ibtnVehicle4.setSelected(true);
				} else {
					setCarButtons();
					ibtnVehicle5.setSelected(true);
				}
				isSearching = false;
				// Ride-now is disabled and dimmed to 30% until a later search finds cars.
				btnRideNow.setEnabled(false);
				btnRideNow.setClickable(false);
				btnRideNow.setAlpha(0.3f);
				btnRideNow.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_btn_press));
				if (carMarkerList != null && !carMarkerList.isEmpty()) {
					carMarkerList.clear();
				}
				// Re-centres on the chosen pickup; the call does nothing when it is null.
				setCurrentLocationMarker(newLatitude, newLongitude);
				txtInfoWindow.setText(activity.getResources().getString(
						R.string.no_cars));
				resetSearchHandler();
			}
		}
	}

	/**
	 * The Class CarMarkerOnClickListener shows the info window of the pickup
	 * or passenger marker on click.
	 */
	private class CarMarkerOnClickListener implements
			GoogleMap.OnMarkerClickListener {

		/** This method will be called on the click of the marker on Map. */
		@Override
		public boolean onMarkerClick(Marker currentMarker) {
			// Info windows open only with no trip status or before the driver arrives, meaning any
			// status other than arrived-and-waiting or started.
			if (tripStatus == null
					|| (!tripStatus.equalsIgnoreCase("arrived & waiting") && !tripStatus
							.equalsIgnoreCase("started"))) {
				if (currentMarker.equals(pickupActiveTripMarker)) {
					currentMarker.showInfoWindow();
				} else if (currentMarker.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}
			// Returning true stops the map's default centring and info window on every marker
			// click.
			return true;
		}
	}

	/**
	 * The Class CarInfoWindowAdapter builds the info window showing the
	 * reaching time or trip state for a marker.
	 */
	private class CarInfoWindowAdapter implements
			GoogleMap.InfoWindowAdapter {

		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker) {
			String reachingTime = "";
			View convertView = null;
			// The text comes from the first matching case: pickup marker with a car gives reaching
			// time; started gives running trip; pending or new gives request pending; both trip
			// markers give reaching time; the passenger marker gives time to the first car pin,
			// searching or no cars; any other marker gives its time from the passenger pin;
			// otherwise pickup unknown.
			if (marker.equals(pickupActiveTripMarker)
					&& carActiveTripMarker != null) {
				reachingTime = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						carActiveTripMarker.getPosition().latitude,
						carActiveTripMarker.getPosition().longitude);
			} else if (tripStatus != null
					&& tripStatus.equalsIgnoreCase("started")) {
				reachingTime = getActivity().getResources().getString(
						R.string._running_trip);
			} else if (tripStatus != null
					&& (tripStatus.equalsIgnoreCase("pending") || tripStatus
							.equalsIgnoreCase("new"))) {
				reachingTime = getActivity().getResources().getString(
						R.string.request_pending);
			} else if (pickupActiveTripMarker != null
					&& carActiveTripMarker != null) {
				reachingTime = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						carActiveTripMarker.getPosition().latitude,
						carActiveTripMarker.getPosition().longitude);
			} else if (marker.equals(passengerMarker) && passengerMarker != null) {
				if (carMarkerList != null && !carMarkerList.isEmpty()) {
					LatLng latLng = carMarkerList.get(0).getPosition();
					reachingTime = calculateReachingTime(
							passengerMarker.getPosition().latitude,
							passengerMarker.getPosition().longitude,
							latLng.latitude, latLng.longitude);
				} else if (isSearching) {
					reachingTime = getActivity().getResources().getString(
							R.string.searching);
				} else {
					reachingTime = getActivity().getResources().getString(
							R.string.no_cars);
				}
			} else if (passengerMarker != null) {
				reachingTime = calculateReachingTime(
						passengerMarker.getPosition().latitude,
						passengerMarker.getPosition().longitude, marker
								.getPosition().latitude, marker.getPosition().longitude);
			} else {
				reachingTime = getActivity().getResources().getString(
						R.string.pickup_unknown);
			}
			if (getActivity() != null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_min_reached, null);
				TextView txtReachingTime = (TextView) convertView
						.findViewById(R.id.txt_address);
				// Width is fixed at 50 dp, and the same text is mirrored into txtInfoWindow.
				txtReachingTime.setWidth((int) (CommonUtils.dpTopx(50,
						activity)));
				txtReachingTime.setText(reachingTime);
				txtInfoWindow.setText(reachingTime);
			}
			// When detached, null is returned and the map falls back to getInfoContents.
			return convertView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Only consulted when getInfoWindow returns null; null here gives the map's default
			// window.
			return null;
		}
	}

	/** The Inner Class MenuButtonOnClickListener toggles the sliding menu. */
	private class MenuButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the sliding menu opens or closes.
			hideKeyboard(view);
			slidingFragmentActivity.toggle();
		}
	}

	/**
	 * The Class addressTextViewClick opens the place autocomplete screen.
	 */
	private class addressTextViewClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the fullscreen Places autocomplete with request code 1020; Play services
			// errors are ignored.
			try {
				txtInfoWindow.setText(activity.getResources().getString(
						R.string.searching));
				// Reverse geocoding is off while the place search is open.
				isAddressLoaded = false;
				Intent intent = new PlaceAutocomplete.IntentBuilder(
						PlaceAutocomplete.MODE_FULLSCREEN).build(activity);
				startActivityForResult(intent, 1020);
			} catch (GooglePlayServicesRepairableException
					| GooglePlayServicesNotAvailableException e) {
			}
		}
	}

	/**
	 * The Class VehicleTypeOneButtonClickListener on click listener class that
	 * handles all the vehicle type 1 button click actions.
	 */
	private class VehicleTypeOneButtonClickListener implements OnClickListener,
			OnLongClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 1 Button on Click");
			// Resets the buttons and shows ride-now but disables it until a reply with cars
			// arrives. It clears pins, sets carId, grants one search around the chosen pickup or
			// the GPS point, then withdraws any unused permit and reschedules the periodic search.
			setCarButtons();
			hideRideNow(false);
			ibtnVehicle1.setSelected(true);
			manageRideButtons(false);
			if (carMarkerList != null) {
				clearCarPins();
			}
			carId = "1";
			canContinueSearching = true;
			setVehicleCarText();
			if (newLatitude == null) {
				setCurrentLocationMarker(currentLatitude, currentLongitude);
				showNearbyCars(currentLatitude, currentLongitude, carId);
			} else {
				setCurrentLocationMarker(newLatitude, newLongitude);
				showNearbyCars(newLatitude, newLongitude, carId);
			}
			// If the search was skipped, for example during a booking, the unused permit is
			// withdrawn here.
			canContinueSearching = false;
			resetSearchHandler();
		}

		@Override
		public boolean onLongClick(View v) {
			setCarButtons();
			ibtnVehicle1.setSelected(true);
			// Opens the fare calculator for type 1 around the GPS point; the search permit is
			// withdrawn and the periodic search restarted.
			dialogFareCalculator = new FareCalculatorDialog(
					(SlidingFragmentActivity) getActivity(),
					rltLayoutFareCalculator, 1, currentLatitude,
					currentLongitude);
			dialogFareCalculator.show();
			canContinueSearching = false;
			resetSearchHandler();
			return true;
		}
	}

	/**
	 * The Class VehicleTypeTwoButtonClickListener on click listener class that
	 * handles all the vehicle type 2 button click actions.
	 */
	private class VehicleTypeTwoButtonClickListener implements OnClickListener,
			OnLongClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("VEHICLE_TYPE_TWO Button on Click");
			// Same steps as type 1, with carId "2".
			setCarButtons();
			ibtnVehicle2.setSelected(true);
			hideRideNow(false);
			manageRideButtons(false);
			if (carMarkerList != null) {
				clearCarPins();
			}
			carId = "2";
			canContinueSearching = true;
			setVehicleCarText();
			if (newLatitude == null) {
				setCurrentLocationMarker(currentLatitude, currentLongitude);
				showNearbyCars(currentLatitude, currentLongitude, carId);
			} else {
				setCurrentLocationMarker(newLatitude, newLongitude);
				showNearbyCars(newLatitude, newLongitude, carId);
			}
			canContinueSearching = false;
			resetSearchHandler();
		}

		@Override
		public boolean onLongClick(View v) {
			setCarButtons();
			ibtnVehicle2.setSelected(true);
			// Fare calculator for type 2 around the GPS point, replacing any earlier dialog.
			dialogFareCalculator = new FareCalculatorDialog(
					(SlidingFragmentActivity) getActivity(),
					rltLayoutFareCalculator, 2, currentLatitude,
					currentLongitude);
			dialogFareCalculator.show();
			canContinueSearching = false;
			resetSearchHandler();
			return true;
		}
	}

	/**
	 * The Class VehicleTypeThreeButtonClickListener. on click listener class that
	 * handles all the vehicle type three button click actions.
	 */
	private class VehicleTypeThreeButtonClickListener implements
			OnClickListener, OnLongClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("VEHICLE_TYPE_THREE Button on Click");
			// Same steps as type 1, with carId "3".
			setCarButtons();
			ibtnVehicle3.setSelected(true);
			hideRideNow(false);
			manageRideButtons(false);
			if (carMarkerList != null) {
				clearCarPins();
			}
			carId = "3";
			canContinueSearching = true;
			setVehicleCarText();
			if (newLatitude == null) {
				setCurrentLocationMarker(currentLatitude, currentLongitude);
				showNearbyCars(currentLatitude, currentLongitude, carId);
			} else {
				setCurrentLocationMarker(newLatitude, newLongitude);
				showNearbyCars(newLatitude, newLongitude, carId);
			}
			canContinueSearching = false;
			resetSearchHandler();
		}

		@Override
		public boolean onLongClick(View v) {
			setCarButtons();
			ibtnVehicle3.setSelected(true);
			dialogFareCalculator = new FareCalculatorDialog(
					(SlidingFragmentActivity) getActivity(),
					rltLayoutFareCalculator, 3, currentLatitude,
					currentLongitude);
			dialogFareCalculator.show();
			canContinueSearching = false;
			resetSearchHandler();
			return true;
		}
	}

	/**
	 * The Class VehicleTypeFourButtonClickListener. on click listener class that
	 * handles all the vehicle type Four button click actions.
	 */
	private class VehicleTypeFourButtonClickListener implements
			OnClickListener, OnLongClickListener {
		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 4 Button on Click");
			// Same steps as type 1, with carId "4".
			setCarButtons();
			ibtnVehicle4.setSelected(true);
			hideRideNow(false);
			manageRideButtons(false);
			if (carMarkerList != null) {
				clearCarPins();
			}
			carId = "4";
			canContinueSearching = true;
			setVehicleCarText();
			if (newLatitude == null) {
				setCurrentLocationMarker(currentLatitude, currentLongitude);
				showNearbyCars(currentLatitude, currentLongitude, carId);
			} else {
				setCurrentLocationMarker(newLatitude, newLongitude);
				showNearbyCars(newLatitude, newLongitude, carId);
			}
			canContinueSearching = false;
			resetSearchHandler();
		}

		@Override
		public boolean onLongClick(View v) {
			// Consumes the long press without opening a dialog, so no click follows it.
			return true;
		}
	}

	/**
	 * The Class VehicleTypeFiveButtonClickListener. on click listener class that
	 * handles all the vehicle type 5 button click actions.
	 */
	private class VehicleTypeFiveButtonClickListener implements OnClickListener,
			OnLongClickListener {
		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 5 Button on Click");
			// Out-station type: ride-now and its divider are hidden and ride-now is enabled, and
			// pins are cleared. No search runs, and the permit stays granted for the next
			// showNearbyCars call.
			setCarButtons();
			ibtnVehicle5.setSelected(true);
			hideRideNow(true);
			manageRideButtons(true);
			if (carMarkerList != null) {
				clearCarPins();
			}
			carId = "5";
			// The reaching-time text is not shown for this type.
			txtInfoWindow.setVisibility(View.GONE);
			canContinueSearching = true;
			setVehicleCarText();
		}

		@Override
		public boolean onLongClick(View v) {
			setCarButtons();
			ibtnVehicle5.setSelected(true);
			dialogFareCalculator = new FareCalculatorDialog(
					(SlidingFragmentActivity) getActivity(),
					rltLayoutFareCalculator, 5, currentLatitude,
					currentLongitude);
			dialogFareCalculator.show();
			canContinueSearching = false;
			resetSearchHandler();
			return true;
		}
	}

	/**
	 * The Class ClearTextFieldOnClickListener clears the pickup address field.
	 */
	private class ClearTextFieldOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing focus and then requesting it again brings the cursor back; the keyboard is
			// hidden afterwards.
			BookACarFragment.this.txtAddSource.setText("");
			txtAddSource.clearFocus();
			txtAddSource.requestFocus();
			txtAddSource.setCursorVisible(true);
			hideKeyboard(txtAddSource);
		}
	}

	// Retries boundToMap with the same builder; it is posted 500 ms after a failed move.
	private class MapBoundRunnable implements Runnable {
		private Builder builder;

		public MapBoundRunnable(Builder builder) {
			this.builder = builder;
		}

		@Override
		public void run() {
			boundToMap(builder);
		}
	}

	private class PickUpPointMarkerDragListener implements
			GoogleMap.OnMarkerDragListener {

		@Override
		public void onMarkerDragStart(Marker marker) {
			// The address is emptied as soon as a drag starts.
			txtAddSource.setText("");
		}

		@Override
		public void onMarkerDrag(Marker currentMarker) {
		}

		@Override
		public void onMarkerDragEnd(Marker currentMarker) {
			// On release the pin becomes the passenger marker and its position the chosen pickup.
			// The map re-centres and reverse-geocodes there, and the search runs only if a permit
			// is already granted.
			isAddressLoaded = true;
			passengerMarker = currentMarker;
			LatLng latLng = currentMarker.getPosition();
			newLatitude = latLng.latitude;
			newLongitude = latLng.longitude;
			txtAddSource.setText("");
			clearCarPins();
			setCurrentLocationMarker(newLatitude, newLongitude);
			callReverseGeoLocationApi(newLatitude, newLongitude);
			// Searches around the dropped position with the current vehicle type.
			showNearbyCars(newLatitude, newLongitude, carId);
		}
	}

	private class RouteCalculateApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String argResult) {
			// Any exception while reading the distance reply, such as an empty rows list, is
			// swallowed and leaves txtETA unchanged.
			Gson gson = new Gson();
			try {
				DistanceResponseModel mResponseModel = gson.fromJson(argResult,
						DistanceResponseModel.class);
				double TimeInMin = 0.0;
				// ZERO_RESULTS or INVALID_REQUEST at the top level only shows an error toast.
				if (!mResponseModel.getStatus().equalsIgnoreCase(
						"ZERO_RESULTS")
						&& !mResponseModel.getStatus().equalsIgnoreCase(
								"INVALID_REQUEST")) {
					// The loop keeps the last element's duration; the value is divided by 60 to
					// give minutes.
					if (mResponseModel.getRows().get(0)
							.getElements().get(0).getStatus() != null
							&& !mResponseModel.getRows().get(0)
									.getElements().get(0).getStatus()
									.equalsIgnoreCase("ZERO_RESULTS"))
						for (int i = 0; i < mResponseModel.getRows().get(0)
								.getElements().size(); i++) {
							TimeInMin = mResponseModel.getRows().get(0)
									.getElements().get(i).getDuration()
									.getValue()
									/ 60.0;
						}
					else
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.error_occured),
								Toast.LENGTH_LONG).show();
					// Exactly 1.0 minute shows "1 min away", more shows whole minutes with "mins"
					// (e.g. 7.8 gives "7 mins away"), and under one shows the one-minute text.
					if (TimeInMin >= 1.0)
						if (TimeInMin <= 1.0)
							txtETA.setText(((int) TimeInMin) + " "
									+ getString(R.string.min) + " "
									+ getString(R.string.away));
						else
							txtETA.setText(((int) TimeInMin) + " "
									+ getString(R.string.mins) + " "
									+ getString(R.string.away));
					else
						txtETA.setText(getString(R.string.one) + " "
								+ getString(R.string.min) + " "
								+ getString(R.string.away));
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.error_occured), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
			}
		}
	}

	private class CameraChangedListener implements
			GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition argCameraPosition) {
			// Zoom is tracked on every camera move, so later camera animations keep the user's
			// zoom.
			zoomLevel = argCameraPosition.zoom;
			if (!isCurrentBooking && currentLatitude != null
					&& currentLongitude != null) {
				LatLng center = mapBookCar.getCameraPosition().target;
				Location current_location = new Location("locationA");
				current_location.setLatitude(currentLatitude);
				current_location.setLongitude(currentLongitude);
				Location new_location = new Location("locationB");
				new_location.setLatitude(center.latitude);
				new_location.setLongitude(center.longitude);
				// Moves under 200 metres from the GPS point are ignored: panning 150 m does
				// nothing, while 250 m re-centres the search.
				if (current_location.distanceTo(new_location) > 200) {
					canContinueSearching = true;
					// Both the GPS pair and the chosen pickup take the map centre, and a search
					// permit is granted.
					currentLatitude = newLatitude = center.latitude;
					currentLongitude = newLongitude = center.longitude;
					showNearbyCars(newLatitude, newLongitude, carId);
					final double lat = center.latitude;
					final double lng = center.longitude;
					try {
						// Geocoder can block, so the address lookup runs on a new thread and posts
						// its text back to the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String address = getGeoAddress(lat,
										lng);
								Log.i("qwert", "passed to geo address"+String.valueOf(lat)+" "+String.valueOf(lng));
								// A detached fragment drops the result.
								if (getActivity() != null) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													// A result for a centre that is no longer the
													// chosen one is dropped.
													if (!Double.valueOf(lat).equals(newLatitude) || !Double.valueOf(lng).equals(newLongitude)) {
														return;
													}
													sourcePlace = address;
													setAutoTextAndClearFocus(sourcePlace);

												}

											});
								}
							}
						}).start();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private class DoneButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Validates the pickup text and falls back to the GPS point for a missing chosen
				// pickup. It packs the same extras as setBundleData and opens the operator or
				// passenger confirm screen with request code 4328.
				hideKeyboard(txtAddSource);
				sourcePlace = txtAddSource.getText().toString().trim();
				if (newLatitude == null)
					newLatitude = currentLatitude;
				if (newLongitude == null)
					newLongitude = currentLongitude;
				// Empty or unknown-location text blocks booking with a dialog that cannot be
				// cancelled.
				if (sourcePlace.equalsIgnoreCase("") || sourcePlace
						.equalsIgnoreCase(getString(R.string.unknown_location))) {
					showDialog(getActivity().getString(R.string.please_select_pickup_location),
							"", false);
				} else {
					// A selection other than types 1 to 4 counts as type 5.
					if (ibtnVehicle1.isSelected())
						carId = "1";
					else if (ibtnVehicle2.isSelected())
						carId = "2";
					else if (ibtnVehicle3.isSelected())
						carId = "3";
					else if (ibtnVehicle4.isSelected())
						carId = "4";
					else
						carId = "5";
					Bundle data = new Bundle();
					data.putString("pickUpPlace", sourcePlace);
					data.putString("pickUpLatitude", newLatitude + "");
					data.putString("pickUpLongitude", newLongitude + "");
					data.putString("currentLatitude",
							currentLatForDestScreen + "");
					data.putString("currentLongitude",
							currentLngForDestScreen + "");
					data.putString("carId", carId);
					data.putDouble("driverLocationLat", driverLat);
					data.putDouble("driverLocationLng", driverLng);
					data.putBoolean("isOutStationTour", false);
					if (ibtnVehicle5.isSelected()) {
						data.putBoolean("isOutStationTour", true);
					}
					// Operators and business owners get their own confirm screen; every other
					// role, including an empty one, gets the passenger screen.
					if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator")|| 
							userRole.equalsIgnoreCase("business owner"))) {
						Intent intent = new Intent(
								activity,
								OperatorConfirmBookingActivity.class);
						intent.putExtras(data);
						activity.startActivityForResult(intent,4328);
					} else {
						Intent intent = new Intent(activity,
								ConfirmBookingActivity.class);
						intent.putExtras(data);
						activity.startActivityForResult(intent,
								4328);
					}
					// The stored tour id is cleared as the new booking starts; any exception in
					// this handler is swallowed.
					ApplicationController.CURRENT_TOUR_ID = "";
					appPreferenceManager.setTourId("");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The Class RefreshCarsNearbyOnClickListener searches again for nearby cars
	 * of the selected vehicle type.
	 */
	private class RefreshCarsNearbyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Does nothing when no type button is selected. Otherwise carId is taken from the
			// selection, the "1" default is overwritten, and one search is granted.
			if (ibtnVehicle3.isSelected() || ibtnVehicle1.isSelected()
					|| ibtnVehicle2.isSelected() || ibtnVehicle4.isSelected()
					|| ibtnVehicle5.isSelected()) {
				if (carMarkerList != null) {
					clearCarPins();
				}
				carId = "1";
				if (ibtnVehicle1.isSelected())
					carId = "1";
				else if (ibtnVehicle2.isSelected())
					carId = "2";
				else if (ibtnVehicle3.isSelected())
					carId = "3";
				else if (ibtnVehicle4.isSelected())
					carId = "4";
				else
					carId = "5";
				// The permit is granted just before the call because showNearbyCars consumes it.
				canContinueSearching = true;
				if (newLatitude == null)
					showNearbyCars(currentLatitude, currentLongitude, carId);
				else
					showNearbyCars(newLatitude, newLongitude, carId);
			}
		}
	}

	private class CancellationChargesApiCallResult implements
			ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			// A null model, e.g. for an error reply, shows nothing and leaves the trip in place.
			ChargesModel chargesModel = responseParser
					.getChargesModel(json);
			if (chargesModel != null)
				showTwoButtonDialog(chargesModel.getMessage(),
						"call_cancel_trip", true);
		}
	}

	private class CancelTripOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancellation starts by fetching the charges, and the trip is only cancelled from the
			// confirmation dialog.
			getCancellationChargesApi();
		}
	}

	/**
	 * The Class ApiErrorOkButtonListener handles the ok button on the error
	 * dialog.
	 */
	private class ApiErrorOkButtonListener implements
			AlertDialogListener {

		/**
		 * On alert dialog ok button listener.
		 */
		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	/**
	 * The Class FocusOnCarCountDownTimer focuses the camera on the active trip
	 * car when it finishes.
	 */
	private class FocusOnCarCountDownTimer extends CountDownTimer {
		public FocusOnCarCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// When the timer ends, the camera follows the car again and jumps to it if a car pin
			// exists.
			focusOnCar = true;
			if (carActiveTripMarker != null)
				animateCameraOnMarker(carActiveTripMarker.getPosition());
		}
	}

	/**
	 * The Class RequestSuccessBroadcastReceiver shows the requesting progress
	 * dialog once a ride request is sent.
	 */
	private class RequestSuccessBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each request-sent broadcast restarts the flow. It hides the driver panel, stops any
			// earlier poll and expiry, polls request status every 10 seconds, shows a requesting
			// dialog and schedules expiry 190 seconds later.
			rltLayoutCarDetails.setVisibility(View.GONE);
			cancelRequestProgressTimer();
			mTripExpireHandler.removeCallbacks(tripExpireRunnable);
			requestProgressCountDownTimer = new RequestProgressCountDownTimer(
					999999999999999999L, 10000L);
			requestProgressCountDownTimer.start();
			requestingProgressDialog = new ProgressDialog(activity);
			requestingProgressDialog.setMessage(getActivity().getResources()
					.getString(R.string._requesting));
			requestingProgressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
			requestingProgressDialog.setCancelable(false);
			requestingProgressDialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by back or outside touches; only
			// cancelRequestProgressTimer closes it.
			requestingProgressDialog.show();
			// After 190 seconds tripExpireRunnable asks the server to expire the request if the
			// dialog is still showing.
			mTripExpireHandler.postDelayed(tripExpireRunnable,
					190000L);
		}
	}

	/** The Class RequestProgressCountDownTimer polls the request status api. */
	private class RequestProgressCountDownTimer extends CountDownTimer {
		public RequestProgressCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each 10-second tick starts a status request without cancelling earlier ones.
			callRequestStatusApi(false);
		}

		@Override
		public void onFinish() {
		}
	}

	/** The Class SocketStatusBroadcastReceiver is used for socket broadcast. */
	private class SocketStatusBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as disconnected. Connected stops REST polling, and
			// disconnected restarts it only while
			// PassengerMenuActivity.isToStartTimerForDriverLocation is set.
			boolean isConnected = intent.getBooleanExtra(
					"SOCKET_BROADCAST_STATUS", false);
			if (isConnected) {
				if (driverLocationApiCountDownTimer != null) {
					driverLocationApiCountDownTimer.cancel();
				}
			} else {
				if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
					startDriverLocationApiCountDownTimer();
				}
			}
		}
	}
	
	private class PassengerCurrentBookingStatusBroadcastReceiver extends
	BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The broadcast JSON is parsed both ways; a null booking parse throws on the first
				// getter, and the catch ends the handling.
				String currentBookingJson = intent
						.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
				DriverLocationModel driverLocationModel = responseParser
						.getDriverLocationModel(currentBookingJson);
				BookingStatusResponseModel bookingStatusResponseTemp = responseParser
						.getBookingStatusResponse(currentBookingJson);
				// Non-null car and driver fields are merged into the kept model, so values from
				// earlier updates survive partial ones.
				if (bookingStatusResponseTemp.getCarPlateNo() != null) {
					bookingStatusResponseModel
							.setCarPlateNo(bookingStatusResponseTemp
									.getCarPlateNo());
				}
				if (bookingStatusResponseTemp.getModelName() != null) {
					bookingStatusResponseModel
							.setModelName(bookingStatusResponseTemp
									.getModelName());
				}
				if (bookingStatusResponseTemp.getCarYear() != null) {
					bookingStatusResponseModel
							.setCarYear(bookingStatusResponseTemp.getCarYear());
				}
				if (bookingStatusResponseTemp.getCarTypeId() != null) {
					bookingStatusResponseModel
							.setCarTypeId(bookingStatusResponseTemp
									.getCarTypeId());
				}
				if (bookingStatusResponseTemp.getCarColor() != null) {
					bookingStatusResponseModel
							.setCarColor(bookingStatusResponseTemp
									.getCarColor());
				}

				if (bookingStatusResponseTemp.getDriverNumber() != null) {
					bookingStatusResponseModel
							.setDriverNumber(bookingStatusResponseTemp
									.getDriverNumber());
				}
				if (bookingStatusResponseTemp.getRating() != null) {
					bookingStatusResponseModel
							.setRating(bookingStatusResponseTemp.getRating());
				}
				if (driverLocationModel != null
						&& driverLocationModel.getStatus() != null) {
					String status = driverLocationModel.getStatus();
					// Pending or new statuses re-run the full status handling, which redraws the
					// map.
					if (status.equalsIgnoreCase("pending")
							|| status.equalsIgnoreCase("new")) {
						handleTripStatusResponse(currentBookingJson, false);
					}
					// The call and cancel buttons are hidden for every status except accepted and
					// arrived-and-waiting.
					if (!status.equalsIgnoreCase("accepted")
							&& !status.equalsIgnoreCase("arrived & waiting")) {
						btnCancelTrip.setVisibility(View.GONE);
						btnCallDriver.setVisibility(View.GONE);
					}
					// flagWaiting, armed when a request is accepted, makes the arrived dialog show
					// once per acceptance. The passengerName placeholder becomes the stored first
					// name.
					if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase(
							"arrived & waiting") && flagWaiting) {
						ApplicationController.IS_JOB_WAITING = true;
						flagWaiting = false;
						showDialog(activity
								.getResources()
								.getString(R.string.arrived_waiting_msg)
								.replace(
										"passengerName",
										appPreferenceManager.getFirstName()),
										"", true);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * The Class StatusApiCallResult implements all the tasks which are needed
	 * to be done after Background API call.
	 */
	private class StatusApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			// Parser error dialogs are turned off for the status reply.
			responseParser.setToShowErrorDailog(false);
			BookingStatusResponseModel bookingStatusResponseTemp = responseParser
					.getBookingStatusResponse(json);
			// With no booking in the reply, a 400 ERROR-BUSSINESS error closes the requesting
			// dialog, shows the no-car dialog and stops polling.
			if (bookingStatusResponseTemp == null) {
				MessageModel messageModel = responseParser.getErrorModel(json);
				if (messageModel != null
						&& messageModel.getType().equals(
								"ERROR-BUSSINESS")
						&& messageModel.getStatusCode() == 400) {
					if (requestingProgressDialog != null)
						requestingProgressDialog.dismiss();
					AlertDialogMessage alertDialogMessage = new AlertDialogMessage();
					if (noCarNotificationDialog != null) {
						noCarNotificationDialog.cancel();
					}
					noCarNotificationDialog = new NoCarNotificationDialog(
							activity);
					noCarNotificationDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					noCarNotificationDialog.show();
					cancelRequestProgressTimer();
				}
			} else {
				if (bookingStatusResponseTemp.getStatus() != null) {
					// Accepted stops polling, keeps the booking details and shows the
					// driver-on-route dialog; pending stops polling and shows the no-car dialog.
					// Other statuses keep polling.
					if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase(
							"accepted")) {
						flagWaiting = true;
						bookingStatusResponseModel = bookingStatusResponseTemp;
						Logger.debug("Driver Dtails: "
								+ new Gson()
										.toJson(bookingStatusResponseModel));
						cancelRequestProgressTimer();
						if (driverOnRouteNotificationDialog != null) {
							driverOnRouteNotificationDialog.cancel();
						}
						driverOnRouteNotificationDialog = new DriverOnRouteNotificationDialog(
								activity, bookingStatusResponseModel);
						driverOnRouteNotificationDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						driverOnRouteNotificationDialog.show();
					} else if (bookingStatusResponseTemp.getStatus()
							.equalsIgnoreCase("pending")) {
						// Polling stops before the no-car dialog replaces any earlier one.
						cancelRequestProgressTimer();
						if (noCarNotificationDialog != null) {
							noCarNotificationDialog.cancel();
						}
						noCarNotificationDialog = new NoCarNotificationDialog(
								activity);
						noCarNotificationDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						noCarNotificationDialog.show();
					}
				}
				// Any booking reply then re-centres on the GPS point or the chosen pickup and
				// searches there if a permit exists.
				if (currentLatitude != null && currentLongitude != null) {
					setCurrentLocationMarker(currentLatitude, currentLongitude);
					showNearbyCars(currentLatitude, currentLongitude, carId);
				} else if (newLatitude != null && newLongitude != null) {
					setCurrentLocationMarker(newLatitude, newLongitude);
					showNearbyCars(newLatitude, newLongitude, carId);
				}
			}
		}
	}

	public class DialogDelegate implements
			CommunicationInterface {
		@Override
		public void setCommunication(String result) {
		}
	}

	public class EmergencyDialogDelegate implements
			CommunicationInterfaceBoth {

		@Override
		public void setCommunication(String message, String actionType) {

		}

	}

	public class TwoButtonDialog implements
			CommunicationInterface {

		@Override
		public void setCommunication(String result) {

			// Only "call_cancel_trip" acts, and it cancels the tour stored in tourId.
			if (result.equalsIgnoreCase("call_cancel_trip"))
				TripCancelApi(tourId);
		}

	}

	/** The Class CancelTripApiCallResult implements all the tasks which are needed
	 * to be done after Background API call. */
	private class CancelTripApiCallResult
			implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			MessageModel message = responseParser.getSuccessModel(json);
			// Only a SUCCESS type returns to the booking view, refreshes credit and shows the
			// cancelled dialog; other replies change nothing.
			if (message != null
					&& (message != null && message.getType() != null)) {
				if (message.getType() != null) {
					if (message.getType().equalsIgnoreCase("SUCCESS")) {
						visibleBookingView();
						creditApiCall();
						dismissEarlierDialog();
						showDialog(activity.getResources().getString(
								R.string.trip_cancelled), "", true);
					}
				}
			}
		}
	}

	/**
	 * The Class ExpireTripApiCallResult implements all the tasks which are
	 * needed to be done after Background API call.
	 */
	private class ExpireTripApiCallResult
			implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			ExpireResponseModel message = responseParser
					.getExpireResponseModel(json);
			if (message != null) {
				// A "201" status code returns to the booking view with the no-car dialog.
				if (message.getStatusCode() != null
						&& message.getStatusCode().equalsIgnoreCase("201")) {
					visibleBookingView();
					if (noCarNotificationDialog != null) {
						noCarNotificationDialog.cancel();
					}
					noCarNotificationDialog = new NoCarNotificationDialog(
							activity);
					noCarNotificationDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					noCarNotificationDialog.show();
				} else {
					// Any other code refreshes the driver location instead.
					callDriverLocationApi();
				}
				// With a non-null model, both paths clear the tour id and close the requesting
				// dialog; a null model skips all of this.
				ApplicationController.CURRENT_TOUR_ID = "";
				appPreferenceManager.setTourId("");
				cancelRequestingDialogAndApi();
			}
		}
	}

	/**
	 * The Class PassengerCreditApiResult stores the credit balance returned
	 * by the API.
	 */
	private class PassengerCreditApiResult
			implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			CreditModel creditModel = new Gson().fromJson(json,
					CreditModel.class);
			if (creditModel != null) {
				// The raw JSON and the balance formatted to two decimals are stored, then the
				// activity refreshes its credit display.
				appPreferenceManager.setCreditDetailsData(json);
				appPreferenceManager.setCreditBalance(""
						+ CommonUtils.formatFigureToTwoPlaces(creditModel
								.getCredit()));
				if (activity instanceof PassengerMenuActivity)
					activity.updateCredit();
			}
		}
	}

	/**
	 * The Class AutoCompleteTextCLickListener requests the details of the
	 * selected place.
	 */
	private class AutoCompleteTextCLickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int paramPosition, long paramLong) {
			// Looks up the chosen prediction's place by id.
			final AutocompletePrediction item = mAdapter.getItem(paramPosition);
			final String placeId = item.getPlaceId();
			final CharSequence primaryText = item.getPrimaryText(null);
			Logger.info("Autocomplete item selected: " + primaryText);
			// Reverse geocoding stays off until the place arrives, so no geocode result overwrites
			// the choice.
			isAddressLoaded = false;
			PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
					.getPlaceById(mGoogleApiClient, placeId);
			// UpdatedPlaceDetailsCallBack receives the place once the lookup completes.
			placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
			Logger.info("Called getPlaceById to get Place details for "
					+ placeId);
			txtAddSource.clearFocus();
			hideKeyboard(txtAddSource);
		}
	}
	
	/**
	 * The Class UpdatedPlaceDetailsCallBack moves the search to the selected
	 * place.
	 */
	private class UpdatedPlaceDetailsCallBack implements
			ResultCallback<PlaceBuffer> {
		@Override
		public void onResult(PlaceBuffer places) {
			// A failed lookup releases the buffer and leaves the pickup unchanged.
			if (!places.getStatus().isSuccess()) {
				Logger.error("Place query did not complete. Error: "
						+ places.getStatus().toString());
				places.release();
				return;
			}
			final Place place = places.get(0);
			Logger.info("Place details received: " + place.getAddress().toString());
			LatLng mLatLng = place.getLatLng();
			// The place becomes both the GPS point and the chosen pickup, with a search permit
			// granted.
			currentLatitude = newLatitude = mLatLng.latitude;
			currentLongitude = newLongitude = mLatLng.longitude;
			canContinueSearching = true;
			isAddressLoaded = true;
			if (newLongitude != null && newLatitude != null)
				showNearbyCars(newLatitude, newLongitude, carId);
			setAutoTextAndClearFocus(place.getAddress().toString());
			// The buffer is released after use on this path as well.
			places.release();
		}
	}

	private class AddressTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Any edit, including setText from code, turns reverse geocoding off until something
			// sets isAddressLoaded again.
			isAddressLoaded = false;
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
		
	}
	
	private class AddressEditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the Done action is consumed; it closes the keyboard without searching.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				txtAddSource.clearFocus();
				hideKeyboard(txtAddSource);
				handled = true;
			}
			return handled;
			
		}
	}

	/**
	 * The Class MapOverlayOnTouchListener shows a toast when the map overlay
	 * is touched.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class MapOverlayOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			Toast.makeText(activity, "touched", Toast.LENGTH_LONG).show();
			// Returning false leaves the touch unconsumed, after the toast is shown.
			return false;
		}
	}

	/**
	 * The Class ReverseGeoCodeApiCallResult implements the response received
	 * from the ReverseGeoCode API call.
	 */
	private class ReverseGeoCodeApiCallResult
			implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String argResult) {
			GeoCodeModel geoCodeModel = responseParser
					.getGeoCodeModel(argResult);
			isIgnore = true;
			// A null model or an empty result list shows the unknown-location text. Otherwise the
			// first formatted address fills the field; setAutoTextAndClearFocus skips both while a
			// suggestion is being applied.
			if (geoCodeModel == null) {
				setAutoTextAndClearFocus(getActivity().getResources().getString(
								R.string.unknown_location)
						);
			} else { 
				// The current text is the default before the first result replaces it.
				sourcePlace = txtAddSource.getText().toString();
				if (geoCodeModel.getResultGeoCodeList() != null
						&& geoCodeModel.getResultGeoCodeList().size() > 0) {
					sourcePlace = geoCodeModel.getResultGeoCodeList().get(0)
							.getFormattedAddress();
					setAutoTextAndClearFocus(sourcePlace);
				} else {
					setAutoTextAndClearFocus(getActivity().getResources().getString(
									R.string.unknown_location)
							);
				}
			}
		}
	}

	/**
	 * The Class GeoCodeApiCallResult implements the response received on Geo
	 * code API call.
	 */
	private class GeoCodeApiCallResult
			implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
			if (geoCodeModel != null) {
				// The first result's location becomes the chosen pickup; the search runs only if a
				// permit is granted.
				newLatitude = geoCodeModel.getResultGeoCodeList().get(0)
						.getGeoMetryModel().getLocationModel().getLat();
				newLongitude = geoCodeModel.getResultGeoCodeList().get(0)
						.getGeoMetryModel().getLocationModel().getLng();
				if (newLongitude != null && newLatitude != null)
					showNearbyCars(newLatitude, newLongitude, carId);
			}
		}
	}

	/**
	 * The Class LocationBroadcastReceiver is used to receive location update
	 * from the Service.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Location broadcasts are ignored during a booking.
			if (!isCurrentBooking) {
				if (isPlaceSearch && newLatitude == null
						&& newLongitude == null) {
					// Coordinates arrive as string extras; Double.valueOf throws on a missing
					// extra.
					currentLatitude = Double.valueOf(intent
							.getStringExtra("latitude"));
					currentLongitude = Double.valueOf(intent
							.getStringExtra("longitude"));
				} else {
					// This branch does not read the broadcast coordinates. It copies the stored
					// GPS point for the destination screen, re-centres on it and reverse-geocodes
					// it.
					if (currentLatitude != null && currentLongitude != null) {
						currentLatForDestScreen = currentLatitude;
						currentLngForDestScreen = currentLongitude;
					}
					setCurrentLocationMarker(currentLatitude, currentLongitude);
					// The first broadcast triggers a refresh click, which searches for the
					// selected vehicle type.
					if (isFirstTimeNearByCalled) {
						ibtnRefresh.performClick();
						isFirstTimeNearByCalled = false;
					}
					callReverseGeoLocationApi(currentLatitude, currentLongitude);
				}
			}
		}
	}

	/**
	 * The Class DriverLocationApiCallResult implements all the tasks which are
	 * needed to be done after Background API call.
	 */
	private class DriverLocationApiCallResult
			implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			handleTripStatusResponse(json, true);
		}
	}

	/**
	 * The Class DriverLocationApiCountDownTimer is used to call api every 10
	 * seconds.
	 */
	private class DriverLocationApiCountDownTimer extends
			CountDownTimer {
		/**
		 * Instantiates a new location count down timer.
		 * 
		 * @param millisInFuture
		 *            the millis in future
		 * @param countDownInterval
		 *            the count down interval
		 */
		public DriverLocationApiCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each 10-second tick polls the driver location.
			callDriverLocationApi();
		}

		@Override
		public void onFinish() {
			// Finishing polls once more.
			callDriverLocationApi();
		}
	}

	/**
	 * The Class FareCalculatorInnerLayoutOnClick consumes clicks on the fare
	 * calculator content.
	 */
	private class FareCalculatorInnerLayoutOnClick implements OnClickListener {
		/**
		 * Consumes taps on the calculator content so they do not reach the outer layout, which
		 * closes the dialog.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * The Class FareCalculatorLayoutOnClick dismisses the fare calculator
	 * dialog.
	 */
	private class FareCalculatorLayoutOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Touching outside the calculator content dismisses it.
			dialogFareCalculator.dismiss();
		}
	}

	/**
	 * The Class CallDriverOnClickListener calls the driver of the current
	 * booking.
	 */
	private class CallDriverOnClickListener implements OnClickListener {
		@Override
		public void onClick(View paramView) {
			// A missing or empty driver number shows a dialog instead of dialling.
			if (bookingStatusResponseModel != null) {
				if (bookingStatusResponseModel.getDriverNumber() == null
						|| bookingStatusResponseModel.getDriverNumber()
								.equalsIgnoreCase("")) {
					showDialog(activity.getResources().getString(
							R.string.driver_number_unavailable), "", false);
				} else {
					// ACTION_CALL dials directly, which needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"
							+ bookingStatusResponseModel.getDriverNumber()));
					activity.startActivity(callIntent);
				}
			}
		}
	}

	/**
	 * The Class RideLaterClickListener opens the later booking screen.
	 */
	private class RideLaterClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				hideKeyboard(txtAddSource);
				// setBundleData shows its own dialog and returns null on invalid input; then no
				// screen opens.
				Bundle data = setBundleData();
				if(data!=null) {
					Intent intent = new Intent(activity,
							ConfirmLaterBookingActivity.class);
					intent.putExtras(data);
					activity.startActivityForResult(intent, 8080);
				}
				// The stored tour id is cleared even when no screen opened.
				ApplicationController.CURRENT_TOUR_ID = "";
				appPreferenceManager.setTourId("");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The Class EmergencyOnClickListener sends the emergency SMS request.
	 */
	private class EmergencyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Asks the server to send the emergency SMS; SendSMSApiCallResult handles the contact
			// list it returns.
			sendSMS("");
		}
	}

	/**
	 * The Class TelecallerSupportOnClickListener fetches the support contact
	 * to call.
	 */
	private class TelecallerSupportOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Fetches the support numbers first; ContactApiCallResult places the call.
			callSupportContactAPI();
		}
	}

	/**
	 * The Class SendSMSApiCallResult to show a dialog in Calling Api
	 */
	private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			if (result != null) {
				// A reply containing an HTML page header counts as a server error.
				if (result
						.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(
							R.string.something_went_wrong));
				} else {
					Gson gson = new Gson();
					EmergencyModel emergencyContactResponseModel = gson
							.fromJson(result, EmergencyModel.class);
					// Contacts present open the picker dialog; with none, the user is sent to the
					// emergency contacts screen.
					if (emergencyContactResponseModel.getmContactModel().size() > 0) {
						showEmergencyContactDialog(emergencyContactResponseModel
								.getmContactModel());
					} else {
						if (activity instanceof PassengerMenuActivity) {
							displayLongToastMessage(activity.getResources()
									.getString(R.string.add_contact_send_sms));
							((PassengerMenuActivity) activity)
									.loadEmergencyFragment();
						}
					}
				}
			}
		}
	}

	private class ContactApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			if (result != null) {
				if (result.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(
							R.string.something_went_wrong));
				} else {
					ContactUsModel model = responseParser
							.getContactUsModel(result);
					if (model == null)
						displayToastMessage(activity.getResources().getString(
								R.string.something_went_wrong));
					else if (TextUtils.isEmpty(model.getPhoneNumberOne())
							&& TextUtils.isEmpty(model.getPhoneNumberTwo())) {
						displayToastMessage(activity.getResources().getString(
								R.string.try_after_sometime));
					} else {
						// The first number is preferred, and the second is used only when the
						// first is empty.
						if (!TextUtils.isEmpty(model.getPhoneNumberOne())) {
							callSupportContact(model.getPhoneNumberOne());
						} else
							callSupportContact(model.getPhoneNumberTwo());
					}
				}
			}
		}
	}
}
