/*
 * Shows the invoice for one past trip: passenger name and photo, addresses, distance, duration,
 * the fare breakdown and a map of the route. Trip identifiers, passenger names and endpoint
 * coordinates come from Intent extras. The invoice JSON either comes from an extra (offline mode)
 * or is fetched by an async API task. Both paths go through TripInvoiceApiCallResult, which parses
 * the JSON into tripInvoiceModel, sets carId and fills the views. The map code reads shared fields
 * (tripInvoiceModel, carId and the four coordinates) and retries on a 2-second Handler delay while
 * the map or its layout is not ready. Rating the passenger opens another screen, and a successful
 * result fetches the invoice again.
 */
package com.melvolor.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.melvolor.application.ApplicationController;
import com.melvolor.filedownload.FileDownloadModel;
import com.melvolor.filedownload.FileLoadAsyncTaskListDelegate;
import com.melvolor.filedownload.FileLoadAsynkTask;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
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

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class JobHistoryInvoiceOldActivity extends AbstractFragmentActivity {
    // Holds this activity as the Context for resources, intents, Picasso loads and the rating
    // launch.
    private Activity activity;
    private ApiCallAsyncTask apiCallAsyncTask;
    // carId starts at "1" so the first setMapIcons call in onCreate has a pin before any invoice
    // is parsed. The result handler and setDataInFields overwrite it. getValueFromBundle turns a
    // null tripStatus into "", so the later equalsIgnoreCase calls never run on null.
    private String tourId, userTourId, carId = "1", tripStatus, passengerFirstName, passengerLastName;
    // Parsed from a string extra in getValueFromBundle and passed to DateUtils to show the trip
    // date.
    private Long tripDateTime;
    // Set by getCarDetails from the cached car type whose id matches the invoice's car type. It
    // stays 0 until a match is found.
    private double discount;
    // Null until a response parses. The rate button and drawRoute both do nothing while it is
    // null.
    private TripInvoiceModel tripInvoiceModel;
    // getMap() can return null before the map fragment is ready, so setMapIcons and drawRoute both
    // check this field and retry later.
    private GoogleMap mapRoute;
    // The coordinates come from extras and default to 0. The map code treats any zero among the
    // four as no endpoints. minimumFare keeps the invoice minimum rounded to two decimals so it
    // can be compared with the total.
    private double sLat, sLng, dLat, dLng, minimumFare, totalFare;
    private ImageView imgPassenger, imgStaticMap;
    // Maps each marker to the text shown in its info window. It is replaced by a new map whenever
    // markers are redrawn, and AddressInfoWindowAdapter reads it by marker.
    private HashMap<Marker, String> markerHasMap;
    // App-wide number format, read again in onResume. It formats the trip id, distance and
    // cancellation fine; money amounts use a local DecimalFormat instead.
    private NumberFormat formatter;
    // Transparent view over the map. Its touch listener stops the enclosing ScrollView from taking
    // map drags.
    private ImageView imgMapOverlay;
    private ScrollView scrInvoiceScreen;
    private LinearLayout lnLayoutCancellationCharges, lnLayoutTripFareStats;
    private RelativeLayout rltLayoutBilledToCard, rltLayoutCompleteFareBreakdown, rltFareBreakdown;

    private TextView txtBaseFareValue, txtdistanceFareValue, txttimeFareValue, txtAmountCollectedValue,
            txtDriverName, txtTripId, txtTripDate, txtTripSource, txtTripDestination,
            txtTripDistanceValue, txtTripDurationValue, txtWaitingTimeValue, txtTripTotalFareValue,
            txtPromoCode, txtPromoCodeValue, txtCredits, txtCreditsValue, txtTotal, txtTotalValue,
            txtCancellationFine, txtCancellationFineValue, txtCarTypeValue, txtCashStatus, txtServiceTypeValue,
            txtMinusSymbol, minimumFareText, txtTripStats, txtNoGpsFound, txtDriverAmountValue, txtDriverAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and formatter must be ready before initUI binds views. getValueFromBundle must
        // run before any result is handled, because setDataInFields reads userTourId,
        // tripDateTime, tripStatus and the passenger names, and setMapIcons reads the coordinates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking_invoice_old);
        activity = this;
        formatter = ApplicationController.getNumberFormatter();
        initUI();
        getValueFromBundle();
        setHeaderTypeface();
        // In offline mode the stored invoice JSON goes straight into the same delegate the API
        // task uses, so parsing and display happen at once inside onCreate.
        if (getIntent().getBooleanExtra("IS_OFFLINE", false)) {
            new TripInvoiceApiCallResult().apiCallResult(getIntent().getStringExtra("TRIP_INVOICE_DATA"));
            setMapIcons();
        } else {
            // The API call returns later. setMapIcons runs at once with the default carId, and the
            // result handler calls it again once the real car type is known.
            callTripInvoiceApi();
            setMapIcons();
        }
        setStatusBar();
    }

    // tripDateTime requires the "tripDateTime" extra to hold a decimal long string, otherwise
    // Long.parseLong throws and onCreate fails.
    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra("tourId");
        userTourId = getIntent().getStringExtra("userTourId");
        tripDateTime = Long.parseLong(getIntent().getStringExtra("tripDateTime"));
        tripStatus = getIntent().getStringExtra("trip_status");

        // Normalising to "" lets every later status comparison call equalsIgnoreCase directly.
        if (tripStatus == null)
            tripStatus = "";

        passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
        passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");

        // A missing coordinate extra gives 0, which the map methods read as an absent endpoint.
        sLat = getIntent().getDoubleExtra("S_LAT", 0);
        sLng = getIntent().getDoubleExtra("S_LNG", 0);
        dLat = getIntent().getDoubleExtra("D_LAT", 0);
        dLng = getIntent().getDoubleExtra("D_LNG", 0);
    }

    @Override
    public void initUI() {
        // super.initUI() runs first because txtHeader, txtNotificationCount, ibtnRight and btnRate
        // are inherited, not declared here.
        super.initUI();
        // May store null if the map is not yet available; setMapIcons fetches it again and
        // retries.
        mapRoute = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        txtHeader.setText(getResources().getString(R.string.menu_job_history));
        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setImageResource(R.drawable.icon_star);
        ibtnRight.setVisibility(View.INVISIBLE);
        txtTripId = (TextView) findViewById(R.id.txt_trip_id);
        txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
        txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
        txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
        txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
        txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
        txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
        txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);
        txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtCredits = (TextView) findViewById(R.id.txt_credits);
        txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
        txtTotal = (TextView) findViewById(R.id.txt_pay);
        txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
        // The promo, credits and payable rows are forced visible whatever the layout defaults are.
        txtPromoCode.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setVisibility(View.VISIBLE);
        txtCredits.setVisibility(View.VISIBLE);
        txtCreditsValue.setVisibility(View.VISIBLE);
        txtTotal.setVisibility(View.VISIBLE);
        txtTotalValue.setVisibility(View.VISIBLE);

        //Driver Amount
        txtDriverAmount = (TextView) findViewById(R.id.txt_driver_amount);
        txtDriverAmountValue = (TextView) findViewById(R.id.txt_driver_amount_value);
        // The driver-amount row stays hidden, although setDataInFields still writes its value.
        txtDriverAmount.setVisibility(View.GONE);
        txtDriverAmountValue.setVisibility(View.GONE);
        lnLayoutCancellationCharges = (LinearLayout) findViewById(R.id.ln_layout_cancellation_fine);
        txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
        txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);
        txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtNoGpsFound = (TextView) findViewById(R.id.txt_no_gps_found);
        imgPassenger = (ImageView) findViewById(R.id.img_driver_image);
        imgMapOverlay = (ImageView) findViewById(R.id.img_overlap_map);
        scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);
        ((TextView) findViewById(R.id.txt_driver)).setText(activity.getResources().getString(R.string.passenger));
        txtCashStatus = (TextView) findViewById(R.id.txt_cash_status);
        rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
        // The billed-to-card row is hidden on this screen in all cases.
        rltLayoutBilledToCard.setVisibility(View.GONE);

        //Fare Breakdown
        lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
        rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
        txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
        txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
        txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
        txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
        txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
        minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);
        txtServiceTypeValue = (TextView) findViewById(R.id.txt_service_type_value);
        rltFareBreakdown = (RelativeLayout) findViewById(R.id.rlt_fare_breakdown);
        imgStaticMap = (ImageView) findViewById(R.id.img_static_map);
        // setListeners must come after the views are bound, because it uses btnRate and
        // imgMapOverlay.
        setListeners();
    }

    private void setListeners() {
        btnRate.setOnClickListener(new RatingButtonOnClickListener());
        btnRate.setVisibility(View.VISIBLE);
        imgMapOverlay.setOnTouchListener(new MapOverlayOntTouchListener());
    }

    // Taps are ignored until an invoice has loaded. The whole model is passed on as JSON. Request
    // code 9292 must match the check in onActivityResult, which reloads the invoice.
    private class RatingButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (tripInvoiceModel == null) {
                return;
            }
            Intent intent = new Intent(activity, RatePassengerActivity.class);
            intent.putExtra("tourId", tourId);
            intent.putExtra("userTourId", userTourId);
            intent.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
            startActivityForResult(intent, 9292);
        }
    }

    // Builds the invoice request for tourId and runs it. The response is delivered to a new
    // TripInvoiceApiCallResult. This is called from onCreate and again after a successful rating.
    private void callTripInvoiceApi() {
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, new TripInvoiceApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    // Parses the car-type list cached in preferences and copies the discount of the entry whose id
    // equals carId, ignoring case. If several entries match, the last one wins; if none match,
    // discount keeps its previous value. The parameter shadows the carId field.
    private void getCarDetails(String carId) {
        String carDetails = appPreferenceManager.getCarTypeData();
        Logger.debug(carDetails);
        ArrayList<FareDetailModel> carTypeModelList = responseParser.getCarTypeList(carDetails);
        // In effect the list must be non-null and non-empty before looping.
        if (carTypeModelList != null && !(carTypeModelList != null && carTypeModelList.size() == 0)) {
            for (FareDetailModel carTypeModel : carTypeModelList) {
                if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + carId))
                    discount = carTypeModel.getDiscount();
            }
        }
    }

    // Handles both the API response and the offline JSON. If parsing gives null, nothing on screen
    // changes. Car type ids "1" to "4" pick the matching label and carId; any other id falls to
    // label 5 and carId "5". The markers are then redrawn with that pin, the raw JSON is handed to
    // updateInvoice under tourId, and the views are filled.
    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            tripInvoiceModel = responseParser.getTripInvoiceModel(result);
            if (tripInvoiceModel != null) {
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
                } else {
                    txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_5));
                    carId = "5";
                }
                // Runs after carId is set, so the destination pin matches the car type of this
                // invoice.
                setMapIcons();

                // Update the stored invoice JSON
                TripInvoiceModel.updateInvoice(tourId, result);
                setDataInFields(tripInvoiceModel);
            }
        }
    }

    // Fills every invoice view from the model. It reads fields loaded by getValueFromBundle, so it
    // must only run after onCreate has read the extras.
    private void setDataInFields(TripInvoiceModel tripInvoiceModel) {
        getCarDetails(tripInvoiceModel.getCarTypeId());
        // Fixing US symbols with a '.' separator makes "0.00" always print a dot, whatever the
        // device locale. This matters because df's output is parsed back with Double.parseDouble
        // for the distance and the minimum fare. For example, 1234.5678 prints as "1234.57".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.00", symbols);
        if (!TextUtils.isEmpty(tripInvoiceModel.getStaticMapImgUrl())) {
            loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());
        }
        // Only ids 1 to 3 are re-applied here. For id 4 or any other id, the label set by the
        // result handler remains.
        if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("1")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
            carId = "1";
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("2")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
            carId = "2";
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase("3")) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
            carId = "3";
        }

        // Outstation trips hide the whole fare breakdown block; all other trips show it.
        if (tripInvoiceModel.isOutStationTour()) {
            txtServiceTypeValue.setText(activity.getResources().getString(R.string.outstation));
            rltFareBreakdown.setVisibility(View.GONE);
        } else {
            txtServiceTypeValue.setText(activity.getResources().getString(R.string.taxi));
            rltFareBreakdown.setVisibility(View.VISIBLE);
        }
        txtDriverAmountValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getDriverAmount()));
        txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, "dd/MM/yyyy, hh:mm aa"));
        // userTourId must parse as an int, otherwise this throws. The number is formatted with the
        // app formatter and a trailing period is added.
        txtTripId.setText(getResources().getString(R.string.trip_id_msg_driver) + formatter.format(Integer.parseInt(userTourId)) + ".");
        // For a passenger cancellation or no-show the name is blanked. The same two status strings
        // also decide the cancellation layout further down.
        if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable"))
            txtDriverName.setText(getString(R.string.blank_space));
        else
            txtDriverName.setText(passengerFirstName + " " + passengerLastName);
        txtTripSource.setText(tripInvoiceModel.getSourceAddress());
        txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());

        // The distance string is in metres: it is divided by 1000, rounded to two decimals through
        // df, parsed back and then formatted. For example, "8437" becomes 8.437, then "8.44", then
        // 8.44 km. Any parse failure leaves the distance field unset.
        try {
            double tripDistance = Double.parseDouble(tripInvoiceModel.getDistance());
            tripDistance = tripDistance / 1000;
            tripDistance = Double.parseDouble(df.format(tripDistance));
            txtTripDistanceValue.setText(formatter.format(tripDistance) + " " + getString(R.string.unit_km));
        } catch (Exception e) {
        }

        // The base fare shown adds the booking fee to the initial fare, so 40 + 10 displays as
        // 50.00. discountedFareValue is only logged: a total of 120 with promo 20 and credits 10
        // logs 90.
        double initialFare = tripInvoiceModel.getInitialFare();
        double bookingFees = tripInvoiceModel.getBookingFees();
        double baseFare = initialFare + bookingFees;
        double distanceFare = tripInvoiceModel.getDistanceFare();
        double timeFare = tripInvoiceModel.getTimeFare();
        double promocodeValue = tripInvoiceModel.getPromoDiscount();
        double creditsValue = tripInvoiceModel.getUsedCredits();
        double fareValue = tripInvoiceModel.getTotal();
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

        txtBaseFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(baseFare));
        txtdistanceFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getDistanceFare()));
        txttimeFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getTimeFare()));
        txtPromoCodeValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getPromoDiscount()));
        txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(creditsValue));

        // Positive credits are shown with "-" because they reduce the bill. Negative credits show
        // "+" with the sign removed, so -15 displays as + 15.00. Zero credits hide the symbol but
        // keep the 0.00 text.
        if (creditsValue > 0) {
            txtMinusSymbol.setText("-");
        } else {
            txtMinusSymbol.setText("+");
            if (creditsValue != 0.0) {
                txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(-1 * creditsValue));
            } else {
                txtMinusSymbol.setVisibility(View.INVISIBLE);
            }
        }

        txtAmountCollectedValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getFinalAmountCollected()));
        // Duration and waiting time are cast to long before formatting, so any fractional part is
        // dropped.
        txtTripDurationValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getDuration()));
        txtWaitingTimeValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));

        txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getTotal()));
        // The minimum fare is rounded to two decimals, then compared exactly with the raw total.
        // The label shows only when they are equal: a minimum of 25.0 and a total of 25.0 show it,
        // while a total of 25.004 does not.
        minimumFare = Double.parseDouble(df.format(tripInvoiceModel.getMinimumFare()));
        if (minimumFare == fareValue) {
            minimumFareText.setVisibility(View.VISIBLE);
        } else {
            minimumFareText.setVisibility(View.GONE);
        }

        // The payable row shows getCharges(), not getTotal(). The two can differ, for example
        // after promo or credits.
        txtTotalValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getCharges()));

        // For a cancellation or no-show the fine is shown using the app formatter rather than df.
        // The total fare line is overwritten with the minimum fare, a status message is chosen,
        // and the trip stats and full breakdown are hidden.
        if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable")) {
            lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
            txtCancellationFine.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setText(activity.getResources().getString(R.string.currency_name) + " " + formatter.format(tripInvoiceModel.getFine()));
            txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + df.format(tripInvoiceModel.getMinimumFare()));
            if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
                txtTripStats.setText(activity.getResources().getString(R.string.passenger_cancelled_trip_msg));
            } else {
                txtTripStats.setText(activity.getResources().getString(R.string.charges_dueto_rider_absence));
            }
            txtTripStats.setTextColor(Color.BLACK);
            lnLayoutTripFareStats.setVisibility(View.GONE);
            rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
        }

        if (tripInvoiceModel.isCard()) {
            txtCashStatus.setVisibility(View.GONE);
        } else {
            txtCashStatus.setVisibility(View.GONE);
            if (tripInvoiceModel.isCard() && tripInvoiceModel.isCashNotReceived()) {
                txtCashStatus.setText(R.string.cash_not_received);
            } else {
                txtCashStatus.setText(R.string.cash_received);
            }
        }
        // The passenger photo is loaded last, after all text fields are set.
        loadPassengerImage(tripInvoiceModel.getpPhotoUrl());
    }

    // The relative photo path is appended to the server base. An empty path leaves the current
    // image unchanged. A failed load shows the default profile picture.
    private void loadPassengerImage(String photoUrl) {
        String imagePath = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
        if (!TextUtils.isEmpty(photoUrl)) {
            imagePath += photoUrl;
            Picasso.with(activity).load(imagePath).error(R.drawable.img_profile_pic).placeholder(R.drawable.progress_animation).into(imgPassenger);
        }
    }

    // The static map path is resolved the same way as the passenger photo, with a loading
    // placeholder but no error image.
    private void loadSaticMap(String photoUrl) {
        String imagePath = AbstractApiModel.SERVER_BASE_IP +AbstractApiModel.SERVER_BASE_PROJECT_NAME;
        if (!TextUtils.isEmpty(photoUrl)) {
            imagePath += photoUrl;
            Picasso.with(activity).load(imagePath).placeholder(R.drawable.progress_animation).into(imgStaticMap);
        }
    }

    // The local file and the download URL share the name tourId + ".csv". When the download task
    // completes it calls CSVDownloadComplereResult, which reads that same local path and draws the
    // route.
    private void loadTripCsv() {
        String fileDirPath = ApplicationController.CSV_DIR_PATH;
        String fileName = tourId+".csv";
        String localFilePath = fileDirPath+ fileName;

        FileDownloadModel model = new FileDownloadModel();
        model.setImageLocalPath(localFilePath);
        model.setImageUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_DOWNLOAD_URL + fileName);

        FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(new CSVDownloadComplereResult(localFilePath), model, fileDirPath,activity);
        imageLoadAsynkTask.execute(imageLoadAsynkTask);
    }

    // Keeps the local path given at construction so the completion callback knows which file to
    // read. Progress updates are ignored.
    private class CSVDownloadComplereResult implements FileLoadAsyncTaskListDelegate{
        private  String csvLocalPath = "";

        public CSVDownloadComplereResult(String csvLocalPath) {
            this.csvLocalPath = csvLocalPath;
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String imageContleId) {
        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {
            Logger.debug("CVS Downloaded");
            // Each line of the file is passed on. Parsing and route drawing run in
            // extractLocationFromFileContent.
            ArrayList<String> FileData = FileUtils.readFile(csvLocalPath);
            extractLocationFromFileContent(FileData);
        }
    }

    // Deferred call to drawRoute with the same points and bounds, used while the map is not yet
    // available.
    private class PostMapDelayed implements Runnable{
        private ArrayList<LatLng> mArray;
        private LatLngBounds.Builder builder;

        public PostMapDelayed(ArrayList<LatLng> mArray, LatLngBounds.Builder builder) {
            this.mArray = mArray;
            this.builder = builder;
        }

        @Override
        public void run() {
            drawRoute(mArray, builder);
        }
    }

    // Each line is expected as timestamp,latitude,longitude, for example "100,12.5,77.25", which
    // gives the point (12.5, 77.25). The timestamp is parsed and discarded only to move the
    // tokenizer on. A line with a non-numeric field or fewer than three fields throws and is
    // skipped. Valid points feed both the polyline list and the bounds builder.
    private void extractLocationFromFileContent(ArrayList<String> FileData) {
        ArrayList<LatLng> mArray = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng latLng;
        Double latitude, longitude;
        for (String data : FileData) {
            try{
                StringTokenizer latLngStringTokenizer = new StringTokenizer(data, ",");
                // first element is timestamp
                Double.valueOf(latLngStringTokenizer.nextToken()).longValue();
                // second element is latitude
                latitude = Double.valueOf(latLngStringTokenizer.nextToken());
                // third element is longitude
                longitude = Double.valueOf(latLngStringTokenizer.nextToken());
                latLng = new LatLng(latitude, longitude);
                mArray.add(latLng);
                builder.include(latLng);
            }catch (Exception e){
            }

        }
        drawRoute(mArray, builder);
    }

    // Clears the map, then draws one of two things, but only once an invoice is loaded. With more
    // than two GPS points it draws the recorded route. Otherwise, if all four extra coordinates
    // are non-zero, it shows the "no GPS" message and marks the endpoints from the extras. With
    // neither, nothing is redrawn.
    private void drawRoute(ArrayList<LatLng> mArray, LatLngBounds.Builder builder) {
        if (mapRoute == null) {
            // While the map is null, drawing is re-posted through PostMapDelayed with the same
            // data.
            new Handler().postAtTime(new PostMapDelayed(mArray,builder),2000);
            return;
        }
        mapRoute.clear();
        if (tripInvoiceModel != null) {
            // A red polyline of width 10 joins the points in file order. The first point is the
            // pickup and the last point is the destination.
            if (mArray.size() > 2) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(mArray);
                polylineOptions.color(Color.RED);
                polylineOptions.width(10);
                mapRoute.addPolyline(polylineOptions);

                markerHasMap = new HashMap<Marker, String>();
                Marker pickup = mapRoute.addMarker(new MarkerOptions().position(new LatLng(mArray.get(0).latitude, mArray.get(0).longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
                markerHasMap.put(pickup, activity.getResources().getString(R.string.__pickup) + tripInvoiceModel.getSourceAddress());

                // The destination marker is skipped when the last point has a zero latitude or
                // longitude.
                if (mArray.get(mArray.size() - 1).longitude != 0 && mArray.get(mArray.size() - 1).latitude != 0) {
                    // The destination pin is chosen from carId by the chained ternary; ids other
                    // than "1" to "4" get the last pin.
                    Marker destination = mapRoute.addMarker(new MarkerOptions().position(new LatLng(mArray.get(mArray.size() - 1).latitude, mArray.get(mArray.size() - 1).longitude)).icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 : carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_4 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_5 : R.drawable.pin_vehicle_type_5)).draggable(false));
                    markerHasMap.put(destination, activity.getResources().getString(R.string.__destination) + tripInvoiceModel.getDestinationAddress());
                }
                mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());

                // The endpoints are added to the builder again; they are already included from
                // parsing, so the bounds stay the same.
                builder.include(new LatLng(mArray.get(0).latitude, mArray.get(0).longitude));
                builder.include(new LatLng(mArray.get(mArray.size() - 1).latitude, mArray.get(mArray.size() - 1).longitude));
                boundToMap(builder);
                txtNoGpsFound.setVisibility(View.GONE);
            } else if (sLat != 0 && sLng != 0 && dLat != 0 && dLng != 0) {
                txtNoGpsFound.setVisibility(View.VISIBLE);
                markerHasMap = new HashMap<Marker, String>();
                mapRoute.addMarker(new MarkerOptions().position(new LatLng(sLat, sLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));

                if (mArray.get(mArray.size() - 1).longitude != 0 && mArray.get(mArray.size() - 1).latitude != 0) {
                    mapRoute.addMarker(new MarkerOptions().position(new LatLng(dLat, dLng)).icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 : carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_4 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_5 : R.drawable.pin_vehicle_type_5)).draggable(false));
                }
                mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());

                builder.include(new LatLng(sLat, sLng));
                builder.include(new LatLng(dLat, dLng));
                boundToMap(builder);
            }
        }
    }

    // Adds pickup and destination markers at the extra coordinates without clearing the map first.
    // If the map is still null, it retries every 2 seconds until the map appears or the activity
    // is finishing. Endpoints are drawn only when all four coordinates are non-zero. carId is
    // never null here because the field starts at "1".
    private void setMapIcons() {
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
        if (sLat != 0 && sLng != 0 && dLat != 0 && dLng != 0) {
            markerHasMap = new HashMap<Marker, String>();
            mapRoute.addMarker(new MarkerOptions().position(new LatLng(sLat, sLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));

            if (carId != null) {
                // The pin is chosen from carId, with ids other than "1" to "4" getting
                // pin_vehicle_type_5.
                mapRoute.addMarker(new MarkerOptions().position(new LatLng(dLat, dLng)).icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : carId.equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 : carId.equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3 : carId.equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5)).draggable(false));
            }
            mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());

            builder.include(new LatLng(sLat, sLng));
            builder.include(new LatLng(dLat, dLng));
            boundToMap(builder);
        }
    }

    // Retries fitting the camera with the same bounds builder, used when the previous attempt
    // threw.
    private class BoundRunnable implements Runnable {
        private LatLngBounds.Builder builder;

        public BoundRunnable(LatLngBounds.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            boundToMap(builder);
        }
    }

    // build() throws when no point was included, and animating to bounds throws before the map has
    // been laid out. Either failure is caught and the fit is retried after 2 seconds. The 40 dp
    // value is the padding kept around the bounds.
    private void boundToMap(LatLngBounds.Builder builder) {
        try {
            LatLngBounds bounds = builder.build();
            mapRoute.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) CommonUtils.dpTopx(40, activity)));
        } catch (Exception e) {
            new Handler().postDelayed(new BoundRunnable(builder), 2000);
        }
    }

    // Supplies the marker pop-up. getInfoWindow inflates a custom view only for markers with a
    // non-empty entry in markerHasMap. Otherwise it returns null, and the map then asks
    // getInfoContents, which also returns null.
    private class AddressInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        TextView txtAddress;
        private String address;

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View view = null;
            address = markerHasMap.get(marker);
            if (!(address == null || (address != null && address.equals("")))) {
                view = getLayoutInflater().inflate(R.layout.item_address_map, null);
                txtAddress = (TextView) view.findViewById(R.id.txt_address);
                txtAddress.setText(address);
            }
            return view;
        }
    }

    // While a finger is down or moving, the ScrollView is told not to intercept, so drags reach
    // the map. Returning false lets the event pass through the overlay. ACTION_UP re-enables
    // interception and consumes the event. Other actions, including ACTION_CANCEL, are consumed
    // without re-enabling interception.
    private class MapOverlayOntTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean value = false;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
                    value = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
                    value = false;
                    break;

                case MotionEvent.ACTION_UP:
                    scrInvoiceScreen.requestDisallowInterceptTouchEvent(false);
                    value = true;
                    break;

                default:
                    value = true;
                    break;
            }
            return value;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the formatter; text already on screen is not reformatted until the fields are
        // filled again.
        formatter = ApplicationController.getNumberFormatter();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rating started with request code 9292 reloads the invoice, which then
        // refills the views and map markers.
        if (resultCode == RESULT_OK && requestCode == 9292) {
            callTripInvoiceApi();
        }
    }
}
