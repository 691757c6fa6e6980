/*
 * Shows the invoice for one past trip. It reads the trip ids, trip time, status and coordinates
 * from the launching Intent, then requests the invoice from the server. When the reply parses into
 * a TripInvoiceModel, it fills in the fare breakdown, payment status, tax rows, static map and
 * driver photo. Trips cancelled by the passenger, or marked passenger unavailable, hide the normal
 * fare sections and show the fine, credits and a cancellation tax block instead. The
 * favourite-driver toggle and the rating button read tripInvoiceModel, which is set only after an
 * invoice reply parses, and a successful return from the rating screen fetches the invoice again.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TaxModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.Logger;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen activity built on AbstractFragmentActivity, whose inherited header views, rate button,
 * typefaces and responseParser are used throughout.
 */
public class BookingHistoryInvoiceActivity extends AbstractFragmentActivity {

    /**
     * Views bound once in initUI and filled or hidden by setDataInFields each time an invoice
     * reply is parsed.
     */
    private TextView txtServiceTypeValue;
    private TextView txtCarTypeValue;
    private TextView txtDriverName;
    private TextView txtMinusSymbol;
    private TextView txtCredits;
    private TextView txtCreditsValue;
    private TextView txtTotal;
    private TextView txtTotalValue;
    private TextView txtTripDate;
    private TextView txtTripSource;
    private TextView txtTripDestination;
    private TextView txtTripDistanceValue;
    private TextView txtTripDurationValue;
    private TextView txtWaitingTimeValue;
    private TextView txtTripTotalFareValue;
    private TextView txtBillToCardValue;
    private TextView txtTripStats;
    private TextView txtPromoCode;
    private TextView txtPromoCodeValue;
    private TextView txtThanks;
    private TextView txtNoGpsFound;
    private TextView txtFavDriver;
    private TextView txtCancellationFine;
    private TextView txtCancellationFineValue;
    private TextView txtCashStatus;
    private TextView txtDistanceFareBeforeKmTitle;
    private TextView txtDistanceFareBeforeKm;
    private TextView txtDistanceFareBeforeKmValue;
    private TextView txtDistanceFareAfterKmTitle;
    private TextView txtDistanceFareAfterKm;
    private TextView txtDistanceFareAfterKmValue;
    private TextView txtDistanceFare;
    private TextView minimumFareText;
    private TextView txtPhoneBookingCharges;
    private TextView txtPhoneBookingChargesValue;
    private TextView txtBaseFareValue;
    private TextView txtUsedCreditMinusSymbol;
    private TextView txtFreeDistanceValue;
    private TextView txtdistanceFareValue;
    private TextView txttimeFareValue;
    private TextView txtAmountCollectedValue;
    private TextView txtWaitingTimeFareValue;
    private TextView txtUsedCreditsValue;
    private TextView txtDefaultMap;
    private RelativeLayout rltLayoutBilledToCard;
    private RelativeLayout rltLayoutCompleteFareBreakdown;
    private RelativeLayout rltFareBreakdown;
    private RelativeLayout rltFav;
    private ImageView imgFavIcon;
    private ImageView imgMapOverlay;
    private ImageView imgStaticMap;
    private ImageView imgDriver;
    private ScrollView scrInvoiceScreen;
    private LinearLayout lnLayoutTripFareStats;
    private LinearLayout lnLayoutFreeDistance;
    private LinearLayout lnLayoutCancellationCharges;
    private LinearLayout lnLayoutTaxListContainer;
    private LinearLayout lnLayoutCancelTaxListContainer;
    private LinearLayout lnLayoutUsedCredits;
    /**
     * Two-decimal money and distance format. It is built in setDataInFields, so it is null until
     * the first invoice arrives; the tax row builders run after that point and rely on it.
     */
    private DecimalFormat decimalFormat;
    /**
     * Holds the most recent invoice request; the favourite requests use their own local tasks
     * instead.
     */
    ApiCallAsyncTask apiCallAsyncTask;
    private HashMap<Marker, String> markerHasMap;
    private String tripStatus;
    private String tourId;
    private String userTourId;
    /**
     * Set to "1" through "4" from the invoice car type id; any other id leaves the previous value,
     * starting from "0".
     */
    private String carId = "0";
    private double totalFare;
    /**
     * Decides which request a favourite tap sends. setDataInFields sets it from the invoice, and
     * it also changes after a mark or unmark reply reports SUCCESS.
     */
    private boolean isDriverFav = false;
    /**
     * Pickup and drop coordinates from the Intent, defaulting to 0 when an extra is absent.
     */
    private double dLat;
    private double dLng;
    private double sLat;
    private double sLng;
    private double minimumFare;
    /**
     * Null until an invoice reply parses, and replaced on every later reload; the favourite and
     * rating listeners read it.
     */
    TripInvoiceModel tripInvoiceModel;
    private Long tripDateTime;
    /**
     * Application number formatter used for the trip id and distances; fetched again in onResume.
     */
    private NumberFormat formatter;
    private Activity activity;
    private double discount;
    private Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking_invoice);
        // Assigned before initUI because setMapHeight, called from initUI, reads the window
        // manager through activity.
        activity = this;
        formatter = ApplicationController.getNumberFormatter();
        initUI();
        setStatusBar();
        getValueFromBundle();
        setHeaderTypeface();
        callTripInvoiceApi();
        // Attached after initUI so txtFavDriver is already bound.
        txtFavDriver.setOnClickListener(new onFavDriverClick());

    }

    @Override
    public void initUI() {
        // txtNotificationCount, ibtnRight, ibtnShare and txtHeader are inherited fields, and the
        // super call runs before they are changed here.
        super.initUI();
        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setVisibility(View.GONE);
        ibtnShare.setVisibility(View.GONE);
        txtHeader.setText(getResources().getString(R.string.header_booking_invoice));
        txtFavDriver = findViewById(R.id.txt_fav_driver);
        imgFavIcon = findViewById(R.id.img_fav_icon);
        rltFav = findViewById(R.id.rlt_fav);
        txtThanks = findViewById(R.id.txt_thanks);
        txtDriverName = findViewById(R.id.txt_driver_name);
        txtTripDate = findViewById(R.id.txt_trip_date);
        txtTripSource = findViewById(R.id.txt_pickup_address);
        txtTripDestination = findViewById(R.id.txt_destination_address);
        txtTripDistanceValue = findViewById(R.id.txt_distance_value);
        txtTripDurationValue = findViewById(R.id.txt_duration_value);
        txtWaitingTimeValue = findViewById(R.id.txt_waitingTime_value);
        txtCarTypeValue = findViewById(R.id.txt_car_type_value);
        txtTripTotalFareValue = findViewById(R.id.txt_total_fare_value);
        txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtBillToCardValue = findViewById(R.id.txt_billed_to_card_value);
        txtTripStats = findViewById(R.id.txt_trip_stats);
        txtPromoCode = findViewById(R.id.txt_promo_code);
        txtPromoCodeValue = findViewById(R.id.txt_promo_code_value);
        txtCredits = findViewById(R.id.txt_credits);
        txtCreditsValue = findViewById(R.id.txt_credits_value);
        txtTotal = findViewById(R.id.txt_pay);
        txtTotalValue = findViewById(R.id.txt_pay_value);
        txtTotalValue.setTypeface(typefaceRegularRound, Typeface.BOLD);

        txtNoGpsFound = findViewById(R.id.txt_no_gps_found);
        lnLayoutTripFareStats = findViewById(R.id.ln_trip_details_basic);
        rltLayoutCompleteFareBreakdown = findViewById(R.id.rl_complete_fare_breakdown);
        imgDriver = findViewById(R.id.img_driver_image);
        ((ImageView) findViewById(R.id.img_holo_driver_image)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_trip_stats)).setTypeface(typefaceRegularRound, Typeface.BOLD);
        lnLayoutCancellationCharges = findViewById(R.id.ln_layout_cancellation_fine);
        txtCancellationFine = findViewById(R.id.txt_cancellation_fine);
        txtCancellationFineValue = findViewById(R.id.txt_cancellation_fine_value);
        rltLayoutBilledToCard = findViewById(R.id.rlt_layout_invoice_billed_to_card);
        // The billed-to-card row starts hidden; the cancellation branch later writes its value
        // text without changing this visibility.
        rltLayoutBilledToCard.setVisibility(View.GONE);
        imgMapOverlay = findViewById(R.id.img_overlap_map);
        scrInvoiceScreen = findViewById(R.id.scr_booking_invoice);
        ibtnShare.setVisibility(View.GONE);
        txtCashStatus = findViewById(R.id.txt_cash_status);
        txtBaseFareValue = findViewById(R.id.txt_base_fare_value);
        txtdistanceFareValue = findViewById(R.id.txt_distance_fare_value);
        txttimeFareValue = findViewById(R.id.txt_time_fare_value);
        txtAmountCollectedValue = findViewById(R.id.txt_amount_collected_value);
        txtAmountCollectedValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtMinusSymbol = findViewById(R.id.txt_minus_synbol_view);
        minimumFareText = findViewById(R.id.txt_minimumfare_text);
        txtServiceTypeValue = findViewById(R.id.txt_service_type_value);
        rltFareBreakdown = findViewById(R.id.rlt_fare_breakdown);
        imgStaticMap = findViewById(R.id.img_static_map);
        txtDefaultMap = findViewById(R.id.txt_default_map);
        lnLayoutTaxListContainer = findViewById(R.id.ln_layout_tax_list_container);
        lnLayoutCancelTaxListContainer = findViewById(R.id.ln_layout_cancel_tax_list_container);
        txtWaitingTimeFareValue = findViewById(R.id.txt_waiting_time_fare_value);
        lnLayoutUsedCredits = findViewById(R.id.ln_layout_used_credits);
        txtUsedCreditsValue = findViewById(R.id.txt_used_credits_value);

        txtUsedCreditMinusSymbol = findViewById(R.id.txt_used_credits_minus_synbol);

        txtPhoneBookingCharges = findViewById(R.id.txt_phone_booking_charges);
        txtPhoneBookingChargesValue = findViewById(R.id.txt_phone_booking_charges_value);
        // Made visible here and hidden again by setDataInFields when the phone booking charge is
        // null or not positive.
        txtPhoneBookingCharges.setVisibility(View.VISIBLE);
        txtPhoneBookingChargesValue.setVisibility(View.VISIBLE);


        txtFreeDistanceValue = findViewById(R.id.txt_free_distance_value);
        txtDistanceFareBeforeKmTitle = findViewById(R.id.txt_distance_fare_before_km_title);
        txtDistanceFareBeforeKm = findViewById(R.id.txt_distance_fare_before_km);
        txtDistanceFareBeforeKmValue = findViewById(R.id.txt_distance_fare_before_km_value);
        txtDistanceFareAfterKmTitle = findViewById(R.id.txt_distance_fare_after_km_title);
        txtDistanceFareAfterKm = findViewById(R.id.txt_distance_fare_after_km);
        txtDistanceFareAfterKmValue = findViewById(R.id.txt_distance_fare_after_km_value);
        txtDistanceFare = findViewById(R.id.txt_distance_fare);
        lnLayoutFreeDistance = findViewById(R.id.ln_layout_free_distance);
        // Hooks up and shows the inherited rate button.
        setListeners();
        setMapHeight();

    }

    /**
     * The tripDateTime extra must be a decimal string. If it is missing or not numeric,
     * Long.parseLong throws NumberFormatException, and onCreate does not catch it.
     */
    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra("tourId");
        userTourId = getIntent().getStringExtra("userTourId");
        tripStatus = getIntent().getStringExtra("trip_status");
        tripDateTime = Long.parseLong(getIntent().getStringExtra("tripDateTime"));
        sLat = getIntent().getDoubleExtra("S_LAT", 0);
        sLng = getIntent().getDoubleExtra("S_LNG", 0);
        dLat = getIntent().getDoubleExtra("D_LAT", 0);
        dLng = getIntent().getDoubleExtra("D_LNG", 0);
    }

    /**
     * A new result delegate is made on each call, so a reload from onActivityResult runs the same
     * parse-and-fill path as the first load.
     */
    private void callTripInvoiceApi() {
        TripInvoiceApiCallResult tripInvoiceApiCallResult = new TripInvoiceApiCallResult();
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, tripInvoiceApiCallResult);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Fills every invoice view from one parsed model and chooses between the normal layout and the
     * cancellation layout. It runs again on each reload, so it sets both the text and the
     * visibility of the views it depends on.
     */
    private void setDataInFields(TripInvoiceModel tripInvoiceModel) {

        // US symbols with a '.' separator keep the formatted text parseable by Double.parseDouble
        // below, whatever the device locale.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        // The "0.00" pattern always prints two decimals; for example, 3.456 becomes "3.46" and 5
        // becomes "5.00".
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);

        // The car type id is matched as the text "1" to "4"; any other id leaves the car type view
        // with its earlier text and carId unchanged.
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

        loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());
        // Outstation trips hide the per-component fare breakdown; all other trips show it.
        if (tripInvoiceModel.isOutStationTour()) {
            txtServiceTypeValue.setText(activity.getResources().getString(R.string.outstation));
            rltFareBreakdown.setVisibility(View.GONE);
        } else {
            txtServiceTypeValue.setText(activity.getResources().getString(R.string.taxi));
            rltFareBreakdown.setVisibility(View.VISIBLE);
        }

        if (tripInvoiceModel.isFavouriteDriver()) {
            isDriverFav = true;
            txtFavDriver.setText(getString(R.string.make_driver_unfav));
            imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
        } else {
            isDriverFav = false;
            txtFavDriver.setText(R.string.make_driver_favourite);
            imgFavIcon.setImageResource(R.drawable.star_icon);
        }


        // The pattern gives day/month/year followed by 12-hour time with an AM/PM marker.
        txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, "dd/MM/yyyy, hh:mm aa"));
        // userTourId must be an integer string, because Integer.parseInt throws otherwise, and
        // nothing here catches it.
        txtThanks.setText(getResources().getString(R.string.trip_id_msg) + formatter.format(Integer.parseInt(userTourId))+".");
        txtDriverName.setText(tripInvoiceModel.getFirstName() + " " + tripInvoiceModel.getLastName());
        txtTripSource.setText(tripInvoiceModel.getSourceAddress());
        txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());
        // Any parse failure in this block is swallowed. Distance is read first, so if it fails,
        // free distance is never processed and its row keeps its layout state.
        try {
            double distance = CommonUtils.metersToKilometers(Double.parseDouble(tripInvoiceModel.getDistance()));
            // Rounds through the two-decimal text and back, so the formatter receives a value
            // already cut to two places; for example, 12.3456 becomes "12.35" and then 12.35.
            distance = Double.parseDouble(decimalFormat.format(distance));
            txtTripDistanceValue.setText(formatter.format(distance) +" "+getString(R.string.unit_km));

            double freeDistance = CommonUtils.metersToKilometers(Double.parseDouble(tripInvoiceModel.getFreeDistance()));
            freeDistance = Double.parseDouble(decimalFormat.format(freeDistance));
            // Free distance that rounds to 0.00, such as 0.004, counts as none and hides the row.
            if (freeDistance > 0.0) {
                txtFreeDistanceValue.setText(formatter.format(freeDistance)+" "+getString(R.string.unit_km));
            } else lnLayoutFreeDistance.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        // Only creditsValue is used after the log lines; the other locals feed the logging alone.
        double initialFare = tripInvoiceModel.getInitialFare();
        double distanceFare = tripInvoiceModel.getDistanceFare();
        double timeFare = tripInvoiceModel.getTimeFare();
        double promocodeValue = tripInvoiceModel.getPromoDiscount();
        double creditsValue = tripInvoiceModel.getUsedCredits();
        double fareValue = tripInvoiceModel.getTotal();

        Log.d("FareBreakdown", "Initial fare: " + initialFare);
        Log.d("FareBreakdown", "Distance fare: " + distanceFare);
        Log.d("FareBreakdown", "Time fare: " + timeFare);
        Log.d("FareBreakdown", "Fare: " + fareValue);
        Log.d("FareBreakdown", "Promocode: " + promocodeValue);
        Log.d("FareBreakdown", "Credits: " + creditsValue);


        txtBaseFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(initialFare));

        // A positive threshold switches the distance fare to two tiers, below and above the
        // threshold. The single distance fare rows are hidden, and the threshold, passed through
        // metersToKilometers, is put into both labels.
        if (tripInvoiceModel.getKmToIncreaseFare() > 0) {
            txtDistanceFareAfterKm.setText(String.format(activity.getString(R.string.distance_fare_after_km), (CommonUtils.metersToKilometers(tripInvoiceModel.getKmToIncreaseFare()))));
            txtDistanceFareBeforeKm.setText(String.format(activity.getString(R.string.distance_fare_before_km), (CommonUtils.metersToKilometers(tripInvoiceModel.getKmToIncreaseFare()))));
            txtDistanceFareAfterKmValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getDistanceFareAfterSpecificKm()));
            txtDistanceFareBeforeKmValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getDistanceFareBeforeSpecificKm()));
            txtDistanceFare.setVisibility(View.GONE);
            txtdistanceFareValue.setVisibility(View.GONE);
            txtDistanceFareAfterKmTitle.setVisibility(View.VISIBLE);
            txtDistanceFareAfterKm.setVisibility(View.VISIBLE);
            txtDistanceFareBeforeKmTitle.setVisibility(View.VISIBLE);
            txtDistanceFareBeforeKm.setVisibility(View.VISIBLE);
            txtDistanceFareBeforeKmValue.setVisibility(View.VISIBLE);
            txtDistanceFareAfterKmValue.setVisibility(View.VISIBLE);
        } else {
            // Without a threshold, only the single distance fare row is filled and the tier rows
            // are hidden.
            txtdistanceFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getDistanceFare()));
            txtDistanceFareAfterKmTitle.setVisibility(View.GONE);
            txtDistanceFareAfterKm.setVisibility(View.GONE);
            txtDistanceFareBeforeKmTitle.setVisibility(View.GONE);
            txtDistanceFareBeforeKm.setVisibility(View.GONE);
            txtDistanceFareBeforeKmValue.setVisibility(View.GONE);
            txtDistanceFareAfterKmValue.setVisibility(View.GONE);
            txtDistanceFare.setVisibility(View.VISIBLE);

        }
        txttimeFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getTimeFare()));
        // The waiting time fare is boxed and may be absent; when it is null, the view keeps
        // whatever text it already had.
        if (tripInvoiceModel.getArrivedWaitingTimeFare() != null) {
            txtWaitingTimeFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getArrivedWaitingTimeFare()));
        }
        // This row shows getCharges, while the trip total fare row below shows getTotal.
        txtTotalValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getCharges()));
        // Phone booking charges show only when present and above zero; otherwise both the label
        // and the value are hidden.
        if (tripInvoiceModel.getPhoneBookingCharges() != null && tripInvoiceModel.getPhoneBookingCharges() > 0) {
            txtPhoneBookingChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getPhoneBookingCharges()));
        } else {
            txtPhoneBookingChargesValue.setVisibility(View.GONE);
            txtPhoneBookingCharges.setVisibility(View.GONE);
        }
        // A promo discount of zero or less hides both promo views.
        if (tripInvoiceModel.getPromoDiscount() > 0) {
            txtPromoCodeValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getPromoDiscount()));
        } else {
            txtPromoCodeValue.setVisibility(View.GONE);
            txtPromoCode.setVisibility(View.GONE);
        }
        txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(creditsValue));

        // The sign shown depends on the credits value: a positive value shows "-" with the amount
        // unchanged. A negative value shows "+" with the amount negated, so -25 shows "+" and
        // "25.00". Zero hides the sign but keeps "0.00".
        if (creditsValue > 0.0) {
            txtMinusSymbol.setText("-");
        } else {
            txtMinusSymbol.setText("+");

            if (creditsValue != 0) {
                txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(-1 * (creditsValue)));
            } else {
                txtMinusSymbol.setVisibility(View.INVISIBLE);
            }
        }

        // An unpaid card trip shows 0.00 as collected, whatever final amount the invoice carries.
        if (tripInvoiceModel.isCard() && !tripInvoiceModel.isPaymentPaid()) {
            txtAmountCollectedValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(0));
        } else {
            txtAmountCollectedValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getFinalAmountCollected()));
        }
        // Duration and waiting time are truncated to long before formatting.
        txtTripDurationValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getDuration()));
        txtWaitingTimeValue.setText(DateUtils.calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));
        txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getTotal()));


        // The payment status appears only when more than zero was collected. It shows four cases:
        // card paid, card pending, cash not received, and cash received.
        if (tripInvoiceModel.getFinalAmountCollected() > 0) {
            txtCashStatus.setVisibility(View.VISIBLE);
            if (tripInvoiceModel.isCard()) {
                if (tripInvoiceModel.isPaymentPaid()) {
                    txtCashStatus.setText(activity.getResources().getString(R.string.card_payment_received));
                    txtCashStatus.setTextColor(activity.getResources().getColor(R.color.green));
                } else {
                    txtCashStatus.setText(activity.getResources().getString(R.string.card_payment_pending));
                    txtCashStatus.setTextColor(Color.RED);
                }
            } else if (tripInvoiceModel.isCashNotReceived()) {
                txtCashStatus.setText(R.string.cash_not_received);
                txtCashStatus.setTextColor(Color.RED);
            } else {
                txtCashStatus.setText(R.string.cash_received);
                txtCashStatus.setTextColor(activity.getResources().getColor(R.color.green));
            }
        } else {
            txtCashStatus.setVisibility(View.GONE);
        }


        // The status comes from the trip_status extra and is matched case-insensitively against
        // these two literal texts. The extra must be present, because equalsIgnoreCase is called
        // on it directly.
        if (tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable")) {


            lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
            lnLayoutCancelTaxListContainer.setVisibility(View.VISIBLE);
            txtCancellationFine.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getFine()));
            txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getTotal()));
            txtBillToCardValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(tripInvoiceModel.getFine()));
            if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
                txtTripStats.setText(activity.getResources().getString(R.string.you_cancelled_trip_msg));
            } else {
                txtTripStats.setText(activity.getResources().getString(R.string.charges_dueto_absence));
            }

            // This changes only the text and colour; if the status view was hidden above because
            // nothing was collected, it stays hidden.
            txtCashStatus.setText(activity.getResources().getString(R.string.credit_adjustment));
            txtCashStatus.setTextColor(activity.getResources().getColor(R.color.green));

            txtUsedCreditsValue.setVisibility(View.VISIBLE);

            // The credits row uses the absolute value with a sign symbol. A negative value shows
            // plus and a positive value shows minus. Zero hides the symbol and, unlike the other
            // two cases, does not make the credits container visible.
            if (tripInvoiceModel.getUsedCredits() == 0) {
                txtUsedCreditMinusSymbol.setVisibility(View.INVISIBLE);
                txtUsedCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
            } else if (tripInvoiceModel.getUsedCredits() < 0) {
                lnLayoutUsedCredits.setVisibility(View.VISIBLE);
                txtUsedCreditMinusSymbol.setVisibility(View.VISIBLE);
                txtUsedCreditMinusSymbol.setText(activity.getString(R.string.symbol_plus));
                txtUsedCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
            } else {
                lnLayoutUsedCredits.setVisibility(View.VISIBLE);
                txtUsedCreditMinusSymbol.setVisibility(View.VISIBLE);
                txtUsedCreditMinusSymbol.setText(activity.getString(R.string.symbol_minus));
                txtUsedCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
            }

            txtTripStats.setTextColor(Color.BLACK);

            // The normal fare sections are hidden for these statuses, and the cancellation tax
            // block below replaces them.
            lnLayoutTripFareStats.setVisibility(View.GONE);
            rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
            // Adds a total tax row and a total charges row to the cancellation container.
            setCancelTripTaxDetails(tripInvoiceModel.getTaxList(), tripInvoiceModel.getTotalTaxAmount(), tripInvoiceModel.getCharges());
        }

        // The driver photo and the regular tax row are set for every status, including
        // cancellations.
        loadDriverImage(tripInvoiceModel.getdPhotoUrl());
        setTaxDetails(tripInvoiceModel.getTaxList(), tripInvoiceModel.getTotalTaxAmount());
    }

    /**
     * Builds the photo URL by joining the server base address, the project name and the relative
     * path. An empty path sends no request and leaves the driver image as it was.
     */
    private void loadDriverImage(String photoUrl) {
        String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
        if (!TextUtils.isEmpty(photoUrl)) {
            imageName += photoUrl;
            // fit() scales the image to the view's measured size, and the default driver drawable
            // is shown if loading fails.
            Picasso.with(activity)
                    .load(imageName)
                    .fit()
                    .error(R.drawable.img_driver)
                    .placeholder(R.drawable.progress_animation)
                    .into(imgDriver);
        }

    }

    /**
     * Works out a 35 dp square in pixels from the display density and only logs it; for example, a
     * density of 2.0 gives 70.0 for both sides.
     */
    private void setMapHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float densityScale = dm.density;
        float scaledWidth = (float) (35.0f * densityScale);
        float scaledHeight = (float) (35.0f * densityScale);
        Logger.debug("Density Scale---> " + densityScale);
        Logger.debug("Scaled Width---> " + scaledWidth);
        Logger.debug("Scaled Height---> " + scaledHeight);
    }

    private void setListeners() {
        btnRate.setOnClickListener(new RatingButtonOnClickListener());
        btnRate.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9292 pairs with the startActivityForResult call in
        // RatingButtonOnClickListener; other codes, or a result that is not OK, leave the shown
        // invoice as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the invoice after returning from the rating screen
        if (resultCode == RESULT_OK && requestCode == 9292) {
            callTripInvoiceApi();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on each resume, so values formatted after coming back use the application's
        // current formatter.
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Sends an unmark request when the driver is currently a favourite, and a mark request
     * otherwise. The text and icon change only in the reply handlers.
     */
    private class onFavDriverClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isDriverFav == true) {
                unmarkFavCall();
            } else {
                markFavCall();
            }
        }
    }

    /**
     * Parses the reply as a MessageModel and treats a case-insensitive "SUCCESS" type as marked. A
     * null model or any other type leaves the state, text and icon unchanged.
     */
    private class MarkFavApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = new Gson().fromJson(json, MessageModel.class);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                isDriverFav = true;
                txtFavDriver.setText(getString(R.string.make_driver_unfav));
                imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
            }
        }
    }

    /**
     * Mirrors MarkFavApiResult: only a SUCCESS reply clears the favourite flag and restores the
     * plain star and label.
     */
    private class UnMarkFavApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = new Gson().fromJson(json, MessageModel.class);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                isDriverFav = false;
                txtFavDriver.setText(getString(R.string.make_driver_favourite));
                imgFavIcon.setImageResource(R.drawable.star_icon);
            }
        }
    }

    /**
     * Reads the driver id from the loaded invoice, so the invoice must have arrived before the
     * favourite toggle is used; the task shows the wait message while it runs.
     */
    private void markFavCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.markDriverFavApiTask(activity, tripInvoiceModel.getDriverId(), new MarkFavApiResult());
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Same as markFavCall but sends the unmark request, with its own reply handler.
     */
    private void unmarkFavCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.unmarkDriverFavApiTask(activity, tripInvoiceModel.getDriverId(), new UnMarkFavApiResult());
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Opens the rating screen with the trip ids, a flag marking the invoice as the caller, and the
     * whole invoice serialized with Gson. Request code 9292 lets onActivityResult reload the
     * invoice afterwards.
     */
    public class RatingButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, RateTripActivity.class);
            intent.putExtra("tourId", tourId);
            intent.putExtra("userTourId", userTourId);
            intent.putExtra("IS_FROM_INVOICE", true);
            intent.putExtra("userTourJson", new Gson().toJson(tripInvoiceModel));
            startActivityForResult(intent, 9292);
            Logger.debug("TourId Invoice--->> " + tourId);

        }

    }

    /**
     * Uses the same base-address joining as the driver photo. A map path hides the default-map
     * text and loads the image, with a loading drawable both while waiting and on error; an empty
     * path shows the default-map text instead.
     */
    private void loadSaticMap(String staticMapUrl) {
        String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME;
        if (!TextUtils.isEmpty(staticMapUrl)) {
            txtDefaultMap.setVisibility(View.GONE);
            imageName += staticMapUrl;
            Picasso.with(activity)
                    .load(imageName)
                    .error(R.drawable.img_map_loading)
                    .placeholder(R.drawable.img_map_loading)
                    .into(imgStaticMap);
        } else {
            txtDefaultMap.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the container first so a reload does not stack rows, then adds one row labelled total
     * tax with the total amount. The percentage is 0, so no suffix is added.
     */
    private void setTaxDetails(ArrayList<TaxModel> taxList, double totalTaxAmount) {
        lnLayoutTaxListContainer.removeAllViews();
        loadTaxDetails(activity.getString(R.string.total_tax_amount), 0, totalTaxAmount);
    }

    /**
     * The row is inflated with no parent, so addView gives it the container's default layout
     * params. A positive percentage adds a suffix, so "VAT" with 5 becomes "VAT (5.00%)"; an empty
     * label keeps the layout's text.
     */
    private void loadTaxDetails(String taxType, double taxPercent, double taxAmount) {
        View taxTypesView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_tax_types, null);
        TextView txtTaxType = (TextView) taxTypesView.findViewById(R.id.txt_tax_type);
        TextView txtTaxTypeValue = (TextView) taxTypesView.findViewById(R.id.txt_tax_type_value);

        txtTaxType.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
        txtTaxTypeValue.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));

        if (!TextUtils.isEmpty(taxType)) {
            if (taxPercent > 0) {
                txtTaxType.setText(taxType + " (" + decimalFormat.format(taxPercent) + "%)");
            } else {
                txtTaxType.setText(taxType);
            }
        }

        txtTaxTypeValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(taxAmount));

        lnLayoutTaxListContainer.addView(taxTypesView);
    }

    /**
     * Clears the cancellation container, then adds the total tax row followed by the total charges
     * row, in that order.
     */
    private void setCancelTripTaxDetails(ArrayList<TaxModel> taxList, double totalTaxAmount, double charges) {
        lnLayoutCancelTaxListContainer.removeAllViews();
        loadCancelTripTaxDetails(activity.getString(R.string.total_tax_amount), 0, totalTaxAmount);
        loadCancelTripTaxDetails(activity.getString(R.string.total), 0, charges);
    }

    /**
     * Works the same way as loadTaxDetails, but adds its row to the cancellation tax container.
     */
    private void loadCancelTripTaxDetails(String taxType, double taxPercent, double taxAmount) {
        View taxTypesView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_tax_types, null);
        TextView txtTaxType = (TextView) taxTypesView.findViewById(R.id.txt_tax_type);
        TextView txtTaxTypeValue = (TextView) taxTypesView.findViewById(R.id.txt_tax_type_value);

        txtTaxType.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
        txtTaxTypeValue.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));

        if (!TextUtils.isEmpty(taxType)) {
            if (taxPercent > 0) {
                txtTaxType.setText(taxType + " (" + decimalFormat.format(taxPercent) + "%)");
            } else {
                txtTaxType.setText(taxType);
            }
        }
        txtTaxTypeValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(taxAmount));

        lnLayoutCancelTaxListContainer.addView(taxTypesView);
    }

    /**
     * Handles the invoice reply. The error listener is attached only for this parse, so an error
     * dialog's OK closes the screen, and it is removed afterwards. A null model leaves every field
     * and view as they were.
     */
    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {

            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            tripInvoiceModel = responseParser.getTripInvoiceModel(json);
            responseParser.setAlertDialogListener(null);
            if (tripInvoiceModel != null) {
                // A parsed reply is handed on with tourId as raw JSON before the totals are copied
                // and the views are filled.
                TripInvoiceModel.updateInvoice(tourId, json);
                totalFare = tripInvoiceModel.getTotal();
                minimumFare = tripInvoiceModel.getMinimumFare();
                setDataInFields(tripInvoiceModel);
            }
        }
    }

    /**
     * Closes the invoice screen when the user accepts the error dialog raised while parsing the
     * invoice.
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            finish();
        }

    }

}
