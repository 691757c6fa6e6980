/*
 * Shows the invoice for one past trip: fare breakdown, driver, addresses, and a map with pickup
 * and drop-off pins. onCreate reads ids, status, time and endpoint coordinates from the launching
 * intent. It then feeds an invoice JSON to TripInvoiceApiCallResult, either straight from the
 * intent or after an async API call. That result parses the JSON, stores it under tripId and fills
 * every field through setDataInFields. Map work (setMapIcons, drawRoute, boundToMap) retries on a
 * two-second Handler delay until the GoogleMap exists and the camera can be fitted. Rating
 * launches RateTripActivity and reloads the invoice on success; the favourite toggle calls mark or
 * unmark APIs and flips isDriverFav only on a SUCCESS reply.
 */
package com.melvolor.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.filedownload.FileDownloadModel;
import com.melvolor.filedownload.FileLoadAsyncTaskListDelegate;
import com.melvolor.filedownload.FileLoadAsynkTask;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.Logger;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Uses txtHeader, ibtnShare, ibtnRight, btnRate, txtNotificationCount, typefaceRegularRound,
 * responseParser and appPreferenceManager without declaring them, so they come from
 * AbstractFragmentActivity.
 */
public class BookingHistoryInvoiceOldActivity extends AbstractFragmentActivity {
	// variables
	/**
	 * Trip Id
	 */
	private String tripId;
	/**
	 * Shown to the user as the trip number and passed to the rating screen, while tripId keys the
	 * API call, the CSV file name and the stored invoice.
	 */
	private String userTourId;
	/**
	 * Trip Status
	 */
	private String tripStatus;
	/**
	 * Trip Status-TEXT-VIEW
	 */
	private TextView txtTripStats;
	/**
	 * Book Time
	 */
	private Long tripDateTime;
	/**
	 * Map Overlay
	 */
	private ImageView imgMapOverlay;
	/**
	 * Driver name
	 */
	private TextView txtDriverName;
	/**
	 * Car Type-TEXT-VIEW
	 */
	private TextView txtCarTypeValue;
	/**
	 * Trip Id
	 */
	private TextView txtTripId;
	/**
	 * Scroll View
	 */
	private ScrollView scrInvoiceScreen;
	/**
	 * Trip Date-TEXT-VIEW
	 */
	private TextView txtTripDate;
	/**
	 * Driver Image
	 */
	private ImageView imgDriver;
	/**
	 * Trip Source-TEXT-VIEW
	 */
	private TextView txtTripSource;
	/**
	 * Trip Destination-TEXT-VIEW
	 */
	private TextView txtTripDestination;
	/**
	 * Trip Distance Value-TEXT-VIEW
	 */
	private TextView txtTripDistanceValue;
	/**
	 * Trip Duration Value-TEXT-VIEW
	 */
	private TextView txtTripDurationValue;
	/**
	 * Trip Total Fare Value-TEXT-VIEW
	 */
	private TextView txtTripTotalFareValue;

	/**
	 * Promo Code
	 */
	private TextView txtPromoCode;

	/**
	 * Credits
	 */
	private TextView txtCredits;

	/**
	 * Pay
	 */
	private TextView txtTotal;
	/**
	 * Promo Code Value
	 */
	private TextView txtPromoCodeValue;

	/**
	 * Credits Value
	 */
	private TextView txtCreditsValue;

	/**
	 * Pay Value
	 */
	private TextView txtTotalValue;

	/**
	 * Fav Driver Image
	 */
	private ImageView imgFavIcon;

	/**
	 * Add to Fav Driver
	 */
	private TextView txtFavDriver;

	/**
	 * Map Route
	 */
	private GoogleMap mapRoute;
	/**
	 * Activity
	 */
	private Activity activity;

	/**
	 * Trip Number Formatter
	 */
	private NumberFormat formatter;

	/**
	 * Car id
	 */
	private String carId = "0";

	/**
	 * Invoice Model
	 */
	TripInvoiceModel tripInvoiceModel;

	/**
	 * No GPS Found Text-View
	 */
	private TextView txtNoGpsFound;
	/**
	 * Layout Trip details only basic info
	 */
	private LinearLayout lnLayoutTripFareStats;
	/**
	 * Layout complete fare breakdown
	 */
	private RelativeLayout rltLayoutCompleteFareBreakdown;
	/**
	 * Layout billed to card
	 */
	private RelativeLayout rltLayoutBilledToCard;
	/**
	 * Cancellation fine
	 */
	private LinearLayout lnLayoutCancellationCharges;
	/**
	 * Billed
	 */
	private TextView txtBillToCardValue;
	/**
	 * Fine
	 */
	private TextView txtCancellationFine;
	/**
	 * Fine Value
	 */
	private TextView txtCancellationFineValue;
	/**
	 * Holds the most recent invoice fetch task; the favourite calls use local task variables
	 * instead.
	 */
	ApiCallAsyncTask apiCallAsyncTask;
	/**
	 * Intent coordinates, defaulting to 0.0; the map code treats any zero value as "no coordinate"
	 * and then skips the endpoint markers.
	 */
	private double dLat, dLng, sLat, sLng;
	/**
	 * Filled asynchronously by the snapshot callback in cropMapAndSave, as an RGB_565 copy.
	 */
	private Bitmap bitmap;
	private TextView txtCashStatus;
	private double totalFare;
	private TextView txtBaseFareValue;
	private TextView txtdistanceFareValue;
	private TextView txttimeFareValue;
	private TextView txtAmountCollectedValue;
	private TextView txtWaitingTimeValue;
	/**
	 * Set by getCarDetails from the cached car type list; stays 0.0 when no type matches.
	 */
	private double discount;
	private TextView txtMinusSymbol;
	/**
	 * Starts as the raw invoice value and is then rounded to two decimals in setDataInFields
	 * before being compared with the total.
	 */
	private double minimumFare;
	private TextView minimumFareText;
	/**
	 * Maps each drawn marker to the text its info window shows; a new map replaces it each time
	 * markers are placed.
	 */
	private HashMap<Marker, String> markerHasMap;
	private RelativeLayout rltFav;
	private TextView txtServiceTypeValue;
	private RelativeLayout rltFareBreakdown;
	/**
	 * Mirrors the server's favourite flag and decides whether a click marks or unmarks the driver;
	 * it changes only on an invoice load or a SUCCESS reply.
	 */
	private boolean isDriverFav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initUI, because initUI looks up every view by id.
		setContentView(R.layout.activity_my_booking_invoice_old);
		activity = this;
		formatter = ApplicationController.getNumberFormatter();
		// Binds views, wires listeners and tries to get the map; the map may still be null here.
		initUI();
		setStatusBar();
		// Must run before any invoice is parsed: the offline path parses synchronously on the next
		// lines, and setDataInFields reads tripDateTime, userTourId and tripStatus.
		getValueFromBundle();
		setHeaderTypeface();
		// check for offline or online.
		if (getIntent().getBooleanExtra("IS_OFFLINE", false)) {
			// offline: use the invoice data passed in the intent.
			new TripInvoiceApiCallResult().apiCallResult(getIntent().getStringExtra("TRIP_INVOICE_DATA"));
			// put markers on map
			setMapIcons();
		} else {
			// online: fetch data from server.
			callTripInvoiceApi();
			// put markers on map
			setMapIcons();
		}

		// The click handler picks mark or unmark from isDriverFav, which the invoice load sets.
		txtFavDriver.setOnClickListener(new onFavDriverClick());

	}

	/**
	 * On Fav
	 * 
	 */
	private class onFavDriverClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The current flag chooses the request; the UI only changes once the server answers.
			if (isDriverFav)
				unmarkFavCall();
			else
				markFavCall();
		}

	}

	/**
	 * Get Value from bundle
	 */
	private void getValueFromBundle() {
		tripId = getIntent().getStringExtra("tourId");
		userTourId = getIntent().getStringExtra("userTourId");
		tripStatus = getIntent().getStringExtra("trip_status");
		// The extra is a string holding a decimal long; a missing or non-numeric value makes
		// Long.parseLong throw, and onCreate does not catch it.
		tripDateTime = Long.parseLong(getIntent().getStringExtra("tripDateTime"));
		// Absent extras give 0.0, which setMapIcons and drawRoute read as a missing endpoint.
		sLat = getIntent().getDoubleExtra("S_LAT", 0.0);
		sLng = getIntent().getDoubleExtra("S_LNG", 0.0);
		dLat = getIntent().getDoubleExtra("D_LAT", 0.0);
		dLng = getIntent().getDoubleExtra("D_LNG", 0.0);
	}

	/**
	 * Call Trip Invoice API
	 */
	private void callTripInvoiceApi() {
		ApiCallAsyncTaskDelegate tripInvoiceApiCallResult = new TripInvoiceApiCallResult();
		// The same builder and delegate serve the first load and the reload after rating, so both
		// end in TripInvoiceApiCallResult.
		apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tripId, activity, tripInvoiceApiCallResult);
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Trip-Invoice Api Call Result Listener.
	 * 
	 */
	private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			// The dialog listener is installed only for this parse and removed right after, so
			// only a failure while parsing this response is tied to closing the screen.
			responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
			tripInvoiceModel = responseParser.getTripInvoiceModel(json);
			responseParser.setAlertDialogListener(null);
			if (tripInvoiceModel != null) {
				// Maps car type ids 1 to 4 to a label and carId; any other id leaves carId at its
				// previous value ("0" at first), which selects the last pin icon.
				if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("1")) {
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
					carId = "1";
				} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("2")) {
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
					carId = "2";
				} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("3")) {
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
					carId = "3";
				} else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("4")) {
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_4));
					carId = "4";
				}
				// Places pins again now that carId is known; setMapIcons adds markers without
				// clearing, so pins from the earlier call in onCreate stay on the map.
				setMapIcons();
				Logger.debug("invoicejson" + json);
				// The offline path also reaches this line, so JSON handed in through the intent is
				// stored again under the same tripId.
				TripInvoiceModel.updateInvoice(tripId, json);
				totalFare = tripInvoiceModel.getTotal();
				minimumFare = tripInvoiceModel.getMinimumFare();
				// Only a non-null model reaches this point; when parsing fails, none of the fields
				// change.
				setDataInFields(tripInvoiceModel);
			}

		}

	}

	/**
	 * Api-Call Error-Ok Button Listener.
	 * 
	 */
	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			// Closes the invoice screen once the user confirms the error dialog raised while
			// parsing.
			finish();
		}
	}

	/**
	 * Get CAR TYPE.
	 * 
	 * @param type
	 *            - Car-Type
	 */
	private void getCarDetails(String type) {
		// Reads the car type list cached in preferences rather than asking the server.
		String json = appPreferenceManager.getCarTypeData();
		Logger.debug(json);
		ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);
		if (fareDetailModel != null && fareDetailModel.size() != 0) {
			for (FareDetailModel carTypeModel : fareDetailModel) {
				// Concatenating with "" turns a null type into the text "null"; if several entries
				// match, the last one's discount wins.
				if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + type))
					discount = carTypeModel.getDiscount();
			}
		}

	}

	/**
	 * Set Data in fields.
	 * 
	 * @param invoiceModel
	 *            - Invoice Model
	 */
	private void setDataInFields(TripInvoiceModel invoiceModel) {

		// get Car details.
		getCarDetails(invoiceModel.getCarTypeId());
		// US symbols with '.' as the separator make the "0.00" output parse back with
		// Double.parseDouble in any device locale, for example 1234.5 becomes "1234.50" with no
		// grouping.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);
		// Car Type
		if (invoiceModel.getCarTypeId().equalsIgnoreCase("1")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
			carId = "1";
		} else if (invoiceModel.getCarTypeId().equalsIgnoreCase("2")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
			carId = "2";
		} else if (invoiceModel.getCarTypeId().equalsIgnoreCase("3")) {
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
			carId = "3";
		}
		// Outstation trips hide the whole fare breakdown block; other trips show it again, so a
		// reload restores it.
		if (tripInvoiceModel.isOutStationTour()) {
			txtServiceTypeValue.setText(activity.getResources().getString(R.string.outstation));
			rltFareBreakdown.setVisibility(View.GONE);
		} else {
			txtServiceTypeValue.setText(activity.getResources().getString(R.string.taxi));
			rltFareBreakdown.setVisibility(View.VISIBLE);
		}
		// check for fav drivers
		if (tripInvoiceModel.isFavouriteDriver()) {
			isDriverFav = true;
			txtFavDriver.setText(getString(R.string.make_driver_unfav));
			imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
		} else {
			isDriverFav = false;
			txtFavDriver.setText(R.string.make_driver_favourite);
			imgFavIcon.setImageResource(R.drawable.star_icon);
		}

		// Trip Date
		txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, "dd/MM/yyyy, hh:mm aa"));
		// Trip Id
		txtTripId.setText(getResources().getString(R.string.trip_id_msg) + formatter.format(Integer.parseInt(userTourId)) + ".");
		// Driver Name
		txtDriverName.setText(invoiceModel.getFirstName() + " " + invoiceModel.getLastName());
		// Pickup Address
		txtTripSource.setText(invoiceModel.getSourceAddress());
		// Destination Address
		txtTripDestination.setText(invoiceModel.getDestinationAddress());
		// Trip Distance Value in Kilometer
		try {
			// The invoice gives distance as a numeric string in metres; for "15320" this gives
			// 15.32, which is rounded to two decimals and then formatted with the app formatter
			// plus the km unit. A parse failure is swallowed and leaves the field as the layout
			// set it.
			double distance = Double.parseDouble(invoiceModel.getDistance()) / 1000;
			distance = Double.parseDouble(decimalFormat.format(distance));
			txtTripDistanceValue.setText(formatter.format(distance) + " " + getString(R.string.unit_km));
		} catch (Exception e) {

		}
		// Trip fare breakdown
		double initialFare = tripInvoiceModel.getInitialFare();
		double bookingFees = tripInvoiceModel.getBookingFees();
		// The displayed base fare merges the initial fare and booking fees, for example 40 + 10
		// gives "50.00".
		double baseFare = initialFare + bookingFees;

		double distanceFare = tripInvoiceModel.getDistanceFare();
		double timeFare = tripInvoiceModel.getTimeFare();

		double promocodeValue = tripInvoiceModel.getPromoDiscount();
		double creditsValue = tripInvoiceModel.getUsedCredits();

		double fareValue = tripInvoiceModel.getTotal();
		// Logged only; for a total of 200 with promo 20 and credits 30 it is 150. The pay row uses
		// getCharges instead.
		double discountedFareValue = fareValue - (promocodeValue + creditsValue);

		Log.d("FareBreakdown", "Initial fare: " + initialFare);
		Log.d("FareBreakdown", "Booking fees: " + bookingFees);
		Log.d("FareBreakdown", "Base fare: " + baseFare);
		Log.d("FareBreakdown", "Distance fare: " + distanceFare);
		Log.d("FareBreakdown", "Time fare: " + timeFare);
		Log.d("FareBreakdown", "Fare: " + fareValue);
		Log.d("FareBreakdown", "Promocode: " + promocodeValue);
		Log.d("FareBreakdown", "Credits: " + creditsValue);
		Log.d("FareBreakdown", "Discounted fare: " + discountedFareValue);
		
		txtBaseFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(baseFare));
		txtdistanceFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getDistanceFare()));
		txttimeFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getTimeFare()));
		// Equality is exact between the rounded minimum and the unrounded total, so the
		// minimum-fare label appears only when both print the same double, for example 80.0 and
		// 80.0.
		minimumFare = Double.parseDouble(decimalFormat.format((tripInvoiceModel.getMinimumFare())));
		if (minimumFare == fareValue)
			minimumFareText.setVisibility(View.VISIBLE);
		else
			minimumFareText.setVisibility(View.GONE);
		// The "Pay" row shows the invoice charges, not the total.
		txtTotalValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getCharges()));
		txtPromoCodeValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getPromoDiscount()));
		// check for creditValue
		txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(creditsValue));
		// Positive credits show a "-" sign with their amount. Negative credits show "+" with the
		// absolute value, for example -25 gives "+" and "25.00". Zero hides the sign but still
		// shows "0.00".
		if (creditsValue > 0) {
			txtMinusSymbol.setText("-");
		} else {
			txtMinusSymbol.setText("+");
			if (creditsValue != 0)
				txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(-1 * creditsValue));
			else
				txtMinusSymbol.setVisibility(View.INVISIBLE);
		}
		// Shows the final amount collected, exactly as the invoice reports it.
		txtAmountCollectedValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));
		
		// Trip Duration Value
		txtTripDurationValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getDuration()));
		// Waiting Time Value
		txtWaitingTimeValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));
		// Shows the invoice total; the cancellation branch below replaces it with the minimum
		// fare.
		txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getTotal()));

		// check for trip cancelled
		if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable")) {
			// Trip status-Cancelled by passenger
			lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
			txtCancellationFine.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setVisibility(View.VISIBLE);

			// The fine uses the shared formatter, unlike the two-decimal amounts around it.
			txtCancellationFineValue.setText(activity.getResources().getString(R.string.currency_name) + " " + formatter.format(tripInvoiceModel.getFine()));
			txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getMinimumFare()));
			// The billed-to-card row was hidden in initUI and is not made visible here, so this
			// value stays off screen.
			txtBillToCardValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getFine()));
			if (tripStatus.equalsIgnoreCase("cancelled by passenger"))
				txtTripStats.setText(activity.getResources().getString(R.string.you_cancelled_trip_msg));
			else
				txtTripStats.setText(activity.getResources().getString(R.string.charges_dueto_absence));
			txtTripStats.setTextColor(Color.BLACK);
			// Cancelled trips hide both the basic stats and the full breakdown, leaving only the
			// fine and the status message.
			lnLayoutTripFareStats.setVisibility(View.GONE);
			rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
		}
		// Cash Status

		if (invoiceModel.isCard()) {
			txtCashStatus.setVisibility(View.GONE);
		} else {
			txtCashStatus.setVisibility(View.GONE);
			if (invoiceModel.isCashNotReceived())
				txtCashStatus.setText(R.string.cash_not_received);
			else
				txtCashStatus.setText(R.string.cash_received);
		}
		loadDriverImage(invoiceModel.getdPhotoUrl());
	}

	/**
	 * Load driver image.
	 * 
	 * @param photoUrl
	 *            - 'dPhotoUrl'.
	 */
	private void loadDriverImage(String photoUrl) {
		// The photo path from the invoice is relative and is appended to the server base address
		// and project name; an empty path leaves the view unchanged.
		String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
		if (!TextUtils.isEmpty(photoUrl)) {
			imageName += photoUrl;
			// Picasso shows the progress placeholder while loading and the default profile picture
			// if the load fails.
			Picasso.with(activity).load(imageName).error(R.drawable.img_profile_pic).placeholder(R.drawable.progress_animation).into(imgDriver);
		}
	}

	/**
	 * Get complete/local directory/cache directory
	 * 
	 * @return - complete directory
	 */
	private String getDirectory() {
		// Prefers the external cache directory and falls back to internal cache; "driver_profile"
		// is appended directly to the directory string.
		return (getExternalCacheDir() == null ? getCacheDir() + "driver_profile" : getExternalCacheDir() + "driver_profile");
	}

	/**
	 * Download Driver Image Result Listener.
	 * 
	 */
	private class DriverProfileImageResult implements FileLoadAsyncTaskListDelegate {
		private String imageLocalPath;

		public DriverProfileImageResult(String imageLocalPath) {
			this.imageLocalPath = imageLocalPath;
		}

		@Override
		public void imageLoadAsyncTaskListUpdates(String localPath) {
			// Decodes the path given at construction, not the callback's localPath, downsampled to
			// fit 200 by 200.
			imgDriver.setImageBitmap(FileUtils.decodeSampledBitmapFromPath(imageLocalPath, 200, 200));
		}

		@Override
		public void imageLoadAsyncTaskListOnComplete() {

		}

	}

	/**
	 * Initialize UI.
	 */
	@Override
	public void initUI() {
		super.initUI();
		// getMap can return null while the map is not ready, which is why setMapIcons and
		// drawRoute re-fetch it or retry later.
		mapRoute = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Header controls this screen does not use are hidden.
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.GONE);
		ibtnShare.setVisibility(View.GONE);
		txtHeader.setText(getResources().getString(R.string.header_booking_invoice));
		txtFavDriver = (TextView) findViewById(R.id.txt_fav_driver);
		imgFavIcon = (ImageView) findViewById(R.id.img_fav_icon);
		rltFav = (RelativeLayout) findViewById(R.id.rlt_fav);
		// Trip Id
		txtTripId = (TextView) findViewById(R.id.txt_trip_id);
		// Driver Name
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		// Trip Date
		txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
		// Trip Source
		txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
		// Trip Destination
		txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
		// Trip Distance Value-TEXT-VIEW
		txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
		// Trip Duration Value-TEXT-VIEW
		txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
		// Waiting time
		txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);
		// Car Type-TEXT-VIEW
		txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
		// Trip Total Fare Value-TEXT-VIEW
		txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
		txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
		// Trip Billed to card Value-TEXT-VIEW
		txtBillToCardValue = (TextView) findViewById(R.id.txt_billed_to_card_value);
		txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
		// PromoCode
		txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
		// PromoCode Value
		txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
		// Credits
		txtCredits = (TextView) findViewById(R.id.txt_credits);
		// Credits Value
		txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
		// Pay
		txtTotal = (TextView) findViewById(R.id.txt_pay);
		// Pay Value
		txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
		// no gps found
		txtNoGpsFound = (TextView) findViewById(R.id.txt_no_gps_found);
		// Layout Trip details only basic info
		lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
		// Layout Complete Fare breakdown
		rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
		// Driver Image
		imgDriver = (ImageView) findViewById(R.id.img_driver_image);
		((ImageView) findViewById(R.id.img_holo_driver_image)).setVisibility(View.VISIBLE);
		// Trip Stats
		((TextView) findViewById(R.id.txt_trip_stats)).setTypeface(typefaceRegularRound, Typeface.BOLD);
		// Layout Cancellation fine
		lnLayoutCancellationCharges = (LinearLayout) findViewById(R.id.ln_layout_cancellation_fine);
		// Cancellation fine
		txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);
		// Cancellation fine Value
		txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
		// Layout Card fine
		rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// Hidden from the start; nothing shown in this class makes it visible again.
		rltLayoutBilledToCard.setVisibility(View.GONE);
		// Map Overlay
		imgMapOverlay = (ImageView) findViewById(R.id.img_overlap_map);
		// Scroll view-booking invoice
		scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);
		// The share button stays hidden even though setListeners attaches a click handler to it.
		ibtnShare.setVisibility(View.GONE);
		// Cash Status-TEXT-VIEW
		txtCashStatus = (TextView) findViewById(R.id.txt_cash_status);
		txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
		txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
		txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
		txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
		txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
		minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);
		// service type
		txtServiceTypeValue = (TextView) findViewById(R.id.txt_service_type_value);
		rltFareBreakdown = (RelativeLayout) findViewById(R.id.rlt_fare_breakdown);
		// Must follow the view lookups, because it attaches a touch listener to imgMapOverlay.
		setListeners();
		// Only computes and logs a size; no view is resized.
		setMapHeight();
	}

	/**
	 * Set Map Height
	 */
	private void setMapHeight() {
		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		float scale = display.density;
		// Converts 35 dp to pixels, for example a density of 2.0 gives 70.
		float dpWidth = 35 * scale;
		float dpHeight = 35 * scale;
		Logger.debug("Density Scale---> " + scale);
		Logger.debug("Scaled Width---> " + dpWidth);
		Logger.debug("Scaled Height---> " + dpHeight);
	}

	/**
	 * Set Listeners to UI.
	 */
	private void setListeners() {
		btnRate.setOnClickListener(new RatingButtonOnClickListener());
		// The rate button is forced visible on this screen.
		btnRate.setVisibility(View.VISIBLE);
		imgMapOverlay.setOnTouchListener(new MapOverlayOntTouchListener());
		ibtnShare.setOnClickListener(new ShareTripOnClickListener());
	}

	/**
	 * Crop Map-View and save the image.
	 */
	private void cropMapAndSave() {
		// The snapshot arrives later on a callback, so bitmap stays at its old value until
		// onSnapshotReady runs.
		mapRoute.snapshot(new SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				bitmap = snapshot;
				// RGB_565 uses 16 bits per pixel with no alpha, half the memory of ARGB_8888.
				bitmap = convert(bitmap, Bitmap.Config.RGB_565);// '565' indicates the number of bits that should be set for R,G,B accordingly.
			}
		});
	}

	/**
	 * Convert map-view to bitmap.
	 * 
	 * @param bitmap
	 *            - bitmap.
	 * @param config
	 *            - Bitmap config.
	 * @return - converted bitmap
	 */
	private Bitmap convert(Bitmap bitmap, Config config) {
		// Draws the source onto a blank bitmap of the same size in the requested config, which
		// copies the pixels into that format.
		Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
		Canvas canvas = new Canvas(convertedBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return convertedBitmap;
	}

	/**
	 * Load tour csv file
	 */
	private void loadTripCsv() {
		String localPath = ApplicationController.CSV_DIR_PATH;
		String fName = tripId + ".csv";
		// The local file is named after tripId inside the CSV directory, and the same name is
		// appended to the server download URL.
		localPath += fName;
		FileDownloadModel model = new FileDownloadModel();
		model.setImageLocalPath(localPath);
		String imageUploadUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_DOWNLOAD_URL + fName;
		model.setImageUrl(imageUploadUrl);
		// When the download completes, the callback reads the file at localPath and turns it into
		// a route.
		FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(new CSVDownloadCompleteResult(localPath), model, ApplicationController.CSV_DIR_PATH, activity);
		imageLoadAsynkTask.execute(imageLoadAsynkTask);
	}

	/**
	 * CSV Download Listener.
	 * 
	 */
	private class CSVDownloadCompleteResult implements FileLoadAsyncTaskListDelegate {
		private String csvLocalPath;

		public CSVDownloadCompleteResult(String csvLocalPath) {
			this.csvLocalPath = csvLocalPath;
		}

		@Override
		public void imageLoadAsyncTaskListOnComplete() {
			Logger.debug("CVS Downloaded");
			// Each line of the downloaded file becomes one entry passed on for parsing.
			ArrayList<String> csvFile = FileUtils.readFile(csvLocalPath);
			extractLocationFromFileContent(csvFile);

		}

		@Override
		public void imageLoadAsyncTaskListUpdates(String localPath) {

		}
	}

	/**
	 * Map the location values in ArrayList
	 * 
	 * @param csvFile
	 *            - lines of the trip csv file
	 */
	private void extractLocationFromFileContent(ArrayList<String> csvFile) {

		ArrayList<LatLng> latLngList = new ArrayList<LatLng>();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Each line is expected as "time,lat,lng"; for "5,12.97,77.59" the time is parsed and
		// discarded, giving LatLng(12.97, 77.59). Lines that fail to parse are skipped silently.
		for (String locationPing : csvFile) {
			try {
				StringTokenizer latLngStringTokenizer = new StringTokenizer(locationPing, ",");
				// skip the time column
				Double.valueOf(latLngStringTokenizer.nextToken()).longValue();
				Double lat = Double.valueOf(latLngStringTokenizer.nextToken());
				Double lng = Double.valueOf(latLngStringTokenizer.nextToken());
				LatLng latLng = new LatLng(lat, lng);
				latLngList.add(latLng);
				builder.include(latLng);
			} catch (Exception e) {
			}
		}

		// The builder already includes every parsed point, so the camera can fit the whole track.
		drawRoute(latLngList, builder);
	}

	/**
	 * Draw the route using the provided location values
	 * 
	 * @param latLngList
	 *            - route points
	 */
	private void drawRoute(ArrayList<LatLng> latLngList, LatLngBounds.Builder builder) {
		// Waits for the map with the same list and builder and tries again.
		if (mapRoute == null) {
			new Handler().postAtTime(new PostMapDelayed(latLngList, builder), 2000);
			return;
		}

		// Clearing removes any pins placed earlier by setMapIcons before the route's own markers
		// are added.
		mapRoute.clear();
		// Without an invoice there are no addresses for the labels, so the method stops after
		// clearing and before any camera move.
		if (tripInvoiceModel == null)
			return;
		// A track of three or more points is drawn as a red line. The first point gets the pickup
		// pin and the last point gets the car pin unless its latitude or longitude is zero.
		if (latLngList.size() > 2) {// route has more than two points
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.addAll(latLngList);
			polylineOptions.color(Color.RED);
			polylineOptions.width(10);
			mapRoute.addPolyline(polylineOptions);

			markerHasMap = new HashMap<Marker, String>();
			Marker mPickupMarker = mapRoute.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(0).latitude, latLngList.get(0).longitude))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
			// The info window label is the pickup prefix joined to the invoice's source address.
			markerHasMap.put(mPickupMarker, activity.getResources().getString(R.string.__pickup) + tripInvoiceModel.getSourceAddress());
			if (latLngList.get(latLngList.size() - 1).longitude != 0 && latLngList.get(latLngList.size() - 1).latitude != 0) {
				Marker mDestinationMarker = mapRoute.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(latLngList.size() - 1).latitude, latLngList.get(latLngList.size() - 1).longitude))
						.icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2
								: carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_4 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_5 : R.drawable.pin_vehicle_type_5)).draggable(false));
				markerHasMap.put(mDestinationMarker, activity.getResources().getString(R.string.__destination) + tripInvoiceModel.getDestinationAddress());
			}

			mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
			builder.include(new LatLng(latLngList.get(0).latitude, latLngList.get(0).longitude));
			builder.include(new LatLng(latLngList.get(latLngList.size() - 1).latitude, latLngList.get(latLngList.size() - 1).longitude));
			// Fits the camera to the track plus both ends.
			boundToMap(builder);
			txtNoGpsFound.setVisibility(View.GONE);
		} else if (sLat != 0.0 && sLng != 0.0 && dLat != 0.0 && dLng != 0.0) {
			txtNoGpsFound.setVisibility(View.VISIBLE);

			// Source marker and label
			markerHasMap = new HashMap<Marker, String>();
			Marker mPickupMarker = mapRoute.addMarker(new MarkerOptions().position(new LatLng(sLat, sLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
			markerHasMap.put(mPickupMarker, activity.getResources().getString(R.string.__pickup) + tripInvoiceModel.getSourceAddress());
			if (latLngList.get(latLngList.size() - 1).longitude != 0 && latLngList.get(latLngList.size() - 1).latitude != 0) {
				Marker mDestinationMarker = mapRoute.addMarker(new MarkerOptions().position(new LatLng(dLat, dLng))
						.icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2
								: carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_4 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_5 : R.drawable.pin_vehicle_type_5)).draggable(false));
				markerHasMap.put(mDestinationMarker, activity.getResources().getString(R.string.__destination) + tripInvoiceModel.getDestinationAddress());
			}
			mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
			builder.include(new LatLng(sLat, sLng));
			builder.include(new LatLng(dLat, dLng));
			boundToMap(builder);
		}
		// Every call that passes the null checks reaches this line; an empty builder makes build
		// throw, so boundToMap then keeps rescheduling itself.
		boundToMap(builder);
	}

	/**
	 * Set Map icons
	 */
	private void setMapIcons() {
		// Fetches the map lazily and polls every two seconds until it exists, stopping once the
		// activity is finishing.
		if (mapRoute == null) {
			mapRoute = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mapRoute == null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							setMapIcons();
						}
					}
				}, 2000);
				return;
			}
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// All four coordinates must be non-zero, so a trip with no intent endpoints gets no pins
		// here.
		if (sLat != 0.0 && sLng != 0.0 && dLat != 0.0 && dLng != 0.0) {
			// The new map is left empty, so AddressInfoWindowAdapter finds no address for these
			// pins and returns null.
			markerHasMap = new HashMap<Marker, String>();
			mapRoute.addMarker(new MarkerOptions().position(new LatLng(sLat, sLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
			if (carId != null) {
				// carId starts as "0", so before the invoice loads the fallback pin icon is used.
				mapRoute.addMarker(new MarkerOptions().position(new LatLng(dLat, dLng))
						.icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2
								: carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5)).draggable(false));
			}

			mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
			builder.include(new LatLng(sLat, sLng));
			builder.include(new LatLng(dLat, dLng));
			boundToMap(builder);
		}
	}

	/**
	 * Bound to the Map.
	 */
	private void boundToMap(LatLngBounds.Builder builder) {
		// build throws on an empty builder, and newLatLngBounds can throw before the map view has
		// a size; either failure retries after two seconds with the same builder.
		try {
			LatLngBounds bounds = builder.build();
			// The 40 dp padding keeps pins away from the map edges after conversion to pixels.
			mapRoute.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) CommonUtils.dpTopx(40, activity)));
		} catch (Exception e) {
			new Handler().postDelayed(new BoundRunnable(builder), 2000);
		}
	}

	/**
	 * Map Address Info Window Adapter
	 * 
	 */
	private class AddressInfoWindowAdapter implements InfoWindowAdapter {

		private String address;

		@Override
		@SuppressLint("InflateParams")
		public View getInfoWindow(Marker marker) {
			View infoView = null;
			// Looks up the label for the tapped marker; markers missing from the map, or a null
			// map, yield no label.
			address = markerHasMap != null ? markerHasMap.get(marker) : null;
			if (!TextUtils.isEmpty(address)) {
				infoView = getLayoutInflater().inflate(R.layout.item_address_map, null);
				TextView txtAddress = (TextView) infoView.findViewById(R.id.txt_address);
				txtAddress.setText(address);
			}
			// Returning null hands the choice to getInfoContents, which also returns null, so the
			// map falls back to its default window.
			return infoView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

	}

	/**
	 * Runnable to Bound the map after certain milliseconds.
	 * 
	 */
	private class BoundRunnable implements Runnable {
		/**
		 * Keeps the builder so that a failed camera fit can be retried unchanged.
		 */
		private LatLngBounds.Builder builder;

		public BoundRunnable(LatLngBounds.Builder builder) {
			this.builder = builder;
		}

		@Override
		public void run() {
			boundToMap(builder);
		}
	}

	/**
	 * Post map delay.
	 * 
	 */
	private class PostMapDelayed implements Runnable {
		/**
		 * Carries the parsed route so drawRoute can run again once the map exists.
		 */
		private ArrayList<LatLng> latLngList;
		private LatLngBounds.Builder builder;

		public PostMapDelayed(ArrayList<LatLng> latLngList, LatLngBounds.Builder builder) {
			this.latLngList = latLngList;
			this.builder = builder;
		}

		@Override
		public void run() {
			drawRoute(latLngList, builder);
		}
	}

	/**
	 * Share Trip
	 * 
	 */
	private class ShareTripOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Fits the camera to the intent endpoints, then requests a snapshot; both happen
			// asynchronously.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(sLat, sLng));
			builder.include(new LatLng(dLat, dLng));
			boundToMap(builder);
			cropMapAndSave();
		}
	}

	/**
	 * Rate Button Click Listener.
	 * 
	 */
	public class RatingButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, RateTripActivity.class);
			intent.putExtra("tourId", tripId);
			intent.putExtra("userTourId", userTourId);
			// The invoice is serialized with Gson so the rating screen gets the trip details
			// without another request.
			intent.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
			// Request code 9292 is matched in onActivityResult to reload the invoice.
			startActivityForResult(intent, 9292);
			Logger.debug("TourId Invoice--->> " + tripId);

		}

	}

	/**
	 * Map Overlay OnT-ouch Listener
	 * 
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class MapOverlayOntTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Lets the map under the transparent overlay take gestures away from the scroll view.
			int action = event.getAction();
			switch (action) {
			// On touch down and move, the scroll view is told not to intercept, and returning
			// false lets the event reach the map.
			case MotionEvent.ACTION_DOWN:
				// Disallow ScrollView to intercept touch events.
				scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
				// Disable touch on transparent view
				return false;

			// On lift, scroll interception is allowed again and the event is consumed.
			case MotionEvent.ACTION_UP:
				// Allow ScrollView to intercept touch events.
				scrInvoiceScreen.requestDisallowInterceptTouchEvent(false);
				return true;

			case MotionEvent.ACTION_MOVE:
				scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
				return false;

			// Any other action, such as a cancel, is consumed without re-allowing interception.
			default:
				return true;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the rating screen reloads the invoice, which runs the
		// whole parse and fill again.
		if (resultCode == Activity.RESULT_OK && requestCode == 9292) {
			// refresh the invoice after rating.
			callTripInvoiceApi();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches the formatter again so values filled after resuming use the current one; text
		// already shown keeps its old format.
		formatter = ApplicationController.getNumberFormatter();
	}

	/**
	 * Mark driver as favourite
	 * 
	 */
	private void markFavCall() {
		// Uses the driver id from the loaded invoice and shows a wait message while the request
		// runs.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.markDriverFavApiTask(activity, tripInvoiceModel.getDriverId(), new MarkFavApiResult());
		apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Mark driver as favourite
	 * 
	 */
	private class MarkFavApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			MessageModel msgModel = new Gson().fromJson(json, MessageModel.class);
			// Only a type of "SUCCESS", matched case-insensitively, changes the state; any other
			// reply leaves the flag and the UI as they were.
			if (msgModel != null && msgModel.getType().equalsIgnoreCase("SUCCESS")) {
				isDriverFav = true;
				txtFavDriver.setText(getString(R.string.make_driver_unfav));
				imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
			}
		}
	}

	/**
	 * Unmark driver from favourite
	 * 
	 */
	private void unmarkFavCall() {
		// Mirrors markFavCall with the unmark request and its own result handler.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.unmarkDriverFavApiTask(activity, tripInvoiceModel.getDriverId(), new UnMarkFavApiResult());
		apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Unmark driver from favourite
	 * 
	 */
	private class UnMarkFavApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			MessageModel msgModel = new Gson().fromJson(json, MessageModel.class);
			// On success, resets the flag, text and icon together to the not-favourite state.
			if (msgModel != null && msgModel.getType().equalsIgnoreCase("SUCCESS")) {
				isDriverFav = false;
				txtFavDriver.setText(getString(R.string.make_driver_favourite));
				imgFavIcon.setImageResource(R.drawable.star_icon);
			}
		}
	}

}
