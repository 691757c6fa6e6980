/*
 * Shows the invoice of a past trip from the passenger's side of the trip and lets the driver go on
 * to rate that passenger. onCreate binds the views, reads the trip identifiers, passenger names
 * and status from the launching intent, and requests the invoice for tourId in the background.
 * When the response parses, TripInvoiceApiCallResult hands it to setDataInFields, which picks what
 * to show by service type, tiered distance pricing, promo, credits, payment method and
 * cancellation status. The rating button sends the loaded model as JSON to the rating screen. A
 * successful return from that screen fetches the invoice again and redraws the fields, which is
 * why the tax containers are cleared before rows are added.
 */
package com.melvolor.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.melvolor.application.ApplicationController;
import com.melvolor.model.TaxModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This activity display invoice for past rides.</br>
 *
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class JobHistoryInvoiceActivity extends AbstractFragmentActivity {
    private TextView txtDriverName, txtTripDate, txtTripSource, txtTripDestination,
            txtTripDistanceValue, txtTripDurationValue, txtWaitingTimeValue, txtPromoCode,
            txtPromoCodeValue, txtCredits, txtCreditsValue, txtTotal, txtTotalValue,
            txtBaseFareValue, txtdistanceFareValue, txttimeFareValue, txtCarTypeValue,
            txtServiceTypeValue, txtFreeDistanceValue, txtCancellationFineValue, txtCancellationFine,
            txtPhoneBookingChargesValue, txtPhoneBookingCharges, txtAmountCollectedValue,
            txtNoGpsFound, txtDriverAmount, txtDriverAmountValue, txtTripTotalFareValue,
            txtCashStatus, txtTripStats,txtWaitingTimeFareValue,txtDefaultMap,txtMinusSymbol,txtUsedCreditsValue,txtUsedCreditMinusSymbol,
            txtMinimumFareValue;
    private RelativeLayout rltLayoutCompleteFareBreakdown, rltLayoutBilledToCard,rltFareBreakdown;
    private ImageView imgPassenger, imgStaticMap;
    private LinearLayout lnLayoutTripFareStats, lnLayoutCancellationCharges, lnLayoutTaxListContainer,
            lnLayoutCancelTaxListContainer,lnLayoutUsedCredits,lnLayoutFreeDistance;
    // Pickup and drop coordinates from the intent extras; each is 0.0 when its extra is absent.
    private double discount, sLat, sLng, dLat, dLng, totalFare, minimumFare;
    // Car type key, "1" by default and overwritten by setDataInFields for car type ids "1" to "4".
    private String carId = "1";
    // Built inside setDataInFields, so loadTaxDetails and loadCancelTripTaxDetails can run only
    // after that method has created it, as happens when they are called from its end.
    private DecimalFormat decimalFormat;
    // App-wide number formatter, read again in onResume so that a change made while another screen
    // was open shows up on the next redraw.
    private NumberFormat formatter;
    private ScrollView scrInvoiceScreen;
    // Never null after getValueFromBundle, so the equalsIgnoreCase checks in setDataInFields can
    // run without a null guard.
    private String tripStatus;
    private String tourId, userTourId, passengerFirstName, passengerLastName;
    private HashMap<Marker, String> markerHasMap;
    private ApiCallAsyncTask apiCallAsyncTask;
    private Activity activity;
	private ImageView imgMapOverlay;
    private TextView minimumFareText,txtThanks,
            txtDistanceFare,txtDistanceFareBeforeKmTitle,txtDistanceFareBeforeKm,txtDistanceFareAfterKmTitle,txtDistanceFareAfterKm,txtDistanceFareBeforeKmValue,txtDistanceFareAfterKmValue;
    // Trip start time in the unit DateUtils.getDateFromLong expects, parsed from a string extra.
    private Long tripDateTime;
    // Null until the first invoice response parses; the rating click handler returns early while
    // it is still null.
    private TripInvoiceModel tripInvoiceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view lookups in initUI depend on the layout, so the content view is set first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_invoice);
		// initUI already calls activity.getResources(), so this field must be assigned before
		// initUI runs.
		activity = this;
		// setDataInFields uses formatter when the response arrives, so it is read before the
		// request is started.
		formatter = ApplicationController.getNumberFormatter();

		initUI();
		// tourId must be read here before callTripInvoiceApi uses it.
		getValueFromBundle();
		setHeaderTypeface();
		setStatusBar();
		callTripInvoiceApi();
	}

	/**
	 * This method is used to get values from bundle passed from previous screen
	 */
	private void getValueFromBundle() {
		/*
		 * Getting values from bundle means from previous activity
		 */
		tourId = getIntent().getStringExtra("tourId");
		// Kept as a string, but setDataInFields later parses it with Integer.parseInt, so it must
		// hold a whole number.
		userTourId = getIntent().getStringExtra("userTourId");
		// The extra must be a decimal string. Long.parseLong throws NumberFormatException when it
		// is missing or not numeric, which happens during onCreate.
		tripDateTime = Long.parseLong(getIntent().getStringExtra("tripDateTime"));
		tripStatus = getIntent().getStringExtra("trip_status");
		// A missing status becomes the empty string, which matches none of the status names
		// compared later, so the trip is treated as not cancelled.
		if (tripStatus == null) {
			tripStatus = "";
		}
		passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
		passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");
		// Coordinates are sent as doubles, unlike the string extras above, so getDoubleExtra with
		// a 0.0 fallback is used.
		sLat = getIntent().getDoubleExtra("S_LAT", 0.0);
		sLng = getIntent().getDoubleExtra("S_LNG", 0.0);
		dLat = getIntent().getDoubleExtra("D_LAT", 0.0);
		dLng = getIntent().getDoubleExtra("D_LNG", 0.0);
	}

	@Override
	public void initUI() {
		// Header views such as txtHeader and ibtnRight are inherited, so the superclass setup runs
		// before they are configured here.
		super.initUI();
		// The shared header gets the job history title on this screen.
		txtHeader.setText(getResources().getString(R.string.menu_job_history));
		txtNotificationCount.setVisibility(View.GONE);
		// The star icon is set but INVISIBLE, so it keeps its space in the header without being
		// shown or tapped.
		ibtnRight.setImageResource(R.drawable.icon_star);
		ibtnRight.setVisibility(View.INVISIBLE);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
		txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
		txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
		txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
		txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
		txtWaitingTimeValue = (TextView) findViewById(R.id.txt_waitingTime_value);
		txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
		// The total fare, the amount payable and the amount collected are set in bold of the same
		// round typeface to stand out from the rest of the breakdown.
		txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
		txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
		txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
		txtCredits = (TextView) findViewById(R.id.txt_credits);
		txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
		txtTotal = (TextView) findViewById(R.id.txt_pay);
		txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
        /*
         * Dynamically visible or gone coupon, credits & pay field
         */
		{
			// Promo, credits and payable rows start visible. setDataInFields hides the promo row
			// when there is no discount.
			txtPromoCode.setVisibility(View.VISIBLE);
			txtPromoCodeValue.setVisibility(View.VISIBLE);

			txtCredits.setVisibility(View.VISIBLE);
			txtCreditsValue.setVisibility(View.VISIBLE);

			txtTotal.setVisibility(View.VISIBLE);
			txtTotalValue.setVisibility(View.VISIBLE);
		}

		txtTotalValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
		txtDriverAmount = (TextView) findViewById(R.id.txt_driver_amount);
		txtDriverAmountValue = (TextView) findViewById(R.id.txt_driver_amount_value);
		// The driver amount row stays hidden, although setDataInFields still writes a value into
		// it.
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
		((TextView) findViewById(R.id.txt_driver))
				.setText(activity.getResources().getString(R.string.passenger));
		txtCashStatus = (TextView) findViewById(R.id.txt_cash_status);
		rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// The billed-to-card block is hidden on this screen and nothing below shows it again.
		rltLayoutBilledToCard.setVisibility(View.GONE);
		lnLayoutTripFareStats = (LinearLayout) findViewById(R.id.ln_trip_details_basic);
		rltLayoutCompleteFareBreakdown = (RelativeLayout) findViewById(R.id.rl_complete_fare_breakdown);
		txtBaseFareValue = (TextView) findViewById(R.id.txt_base_fare_value);
		txtdistanceFareValue = (TextView) findViewById(R.id.txt_distance_fare_value);
		txttimeFareValue = (TextView) findViewById(R.id.txt_time_fare_value);
		txtAmountCollectedValue = (TextView) findViewById(R.id.txt_amount_collected_value);
		txtAmountCollectedValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
		txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
		minimumFareText = (TextView) findViewById(R.id.txt_minimumfare_text);
		txtServiceTypeValue = (TextView) findViewById(R.id.txt_service_type_value);
		rltFareBreakdown = (RelativeLayout) findViewById(R.id.rlt_fare_breakdown);
		imgStaticMap = (ImageView) findViewById(R.id.img_static_map);
		txtDefaultMap = (TextView) findViewById(R.id.txt_default_map);
		lnLayoutTaxListContainer = (LinearLayout) findViewById(R.id.ln_layout_tax_list_container);
		lnLayoutCancelTaxListContainer = (LinearLayout) findViewById(R.id.ln_layout_cancel_tax_list_container);

        // PHONE BOOKING CHARGES
        txtPhoneBookingCharges = (TextView) findViewById(R.id.txt_phone_booking_charges);
        txtPhoneBookingChargesValue = (TextView) findViewById(R.id.txt_phone_booking_charges_value);
        txtWaitingTimeFareValue = (TextView)findViewById(R.id.txt_waiting_time_fare_value);
        {
        	/*
        	 * Dynamically visible phone booking charges field
        	 */
        	txtPhoneBookingCharges.setVisibility(View.VISIBLE);
        	// The phone booking row starts visible. setDataInFields hides both views when the
        	// charge is null or not above zero.
        	txtPhoneBookingChargesValue.setVisibility(View.VISIBLE);
		}

		// The used credits row is filled only for cancelled trips in setDataInFields.
		lnLayoutUsedCredits = (LinearLayout)findViewById(R.id.ln_layout_used_credits);
		txtUsedCreditsValue = (TextView)findViewById(R.id.txt_used_credits_value);
		txtUsedCreditMinusSymbol = (TextView)findViewById(R.id.txt_used_credits_minus_synbol);
		lnLayoutFreeDistance = (LinearLayout)findViewById(R.id.ln_layout_free_distance);
		txtFreeDistanceValue = (TextView)findViewById(R.id.txt_free_distance_value);

		txtDistanceFareBeforeKmTitle = (TextView)findViewById(R.id.txt_distance_fare_before_km_title);
		txtDistanceFareBeforeKm = (TextView)findViewById(R.id.txt_distance_fare_before_km);
		txtDistanceFareBeforeKmValue = (TextView)findViewById(R.id.txt_distance_fare_before_km_value);

		txtDistanceFareAfterKmTitle = (TextView)findViewById(R.id.txt_distance_fare_after_km_title);
		txtDistanceFareAfterKm = (TextView)findViewById(R.id.txt_distance_fare_after_km);
		txtDistanceFareAfterKmValue = (TextView)findViewById(R.id.txt_distance_fare_after_km_value);

		txtDistanceFare = (TextView)findViewById(R.id.txt_distance_fare);

		txtThanks = (TextView)findViewById(R.id.txt_thanks);

		{
			// Listeners are attached only after btnRate is available from the superclass setup.
			setListeners();
		}

	}

    /**
     * This method is used to set listeners on UI elements
     */
    private void setListeners() {
        // Rating is always offered. The listener itself refuses to act until the invoice model has
        // loaded.
        btnRate.setOnClickListener(new RatingButtonOnClickListener());
        btnRate.setVisibility(View.VISIBLE);
    }

    
    /**
     * This method is used to call api for trip invoice
     */
    private void callTripInvoiceApi() {
        // The task is built with this activity and a fresh result delegate. Each call, including
        // the one after rating, starts a new request and replaces the stored task reference.
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, new TripInvoiceApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * This class is used to get result of trip invoice api
     */
    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate{
        @Override
        public void apiCallResult(String result) {
            tripInvoiceModel = responseParser.getTripInvoiceModel(result);
            if(tripInvoiceModel != null) {
                // The raw response is stored under tourId before the UI is filled, so it is kept
                // even if drawing the fields later throws.
                TripInvoiceModel.updateInvoice(tourId, result);
                setDataInFields(tripInvoiceModel);
            }
        }
    }

    /**
     * This method is used to set the data on the UI fields
     *
     * @param tripInvoiceModel : the model class which has all the invoice data
     */
    private void setDataInFields(TripInvoiceModel tripInvoiceModel) {
        // US symbols with '.' as the separator make amounts read like "12.50" on any device
        // locale. This also lets the distance code parse its own formatted output with
        // Double.parseDouble.
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.US);
        symbol.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.00",symbol);
		// The "0.00" pattern gives exactly two decimals. For example 7.5 becomes "7.50" and 3.456
		// becomes "3.46".
		decimalFormat.setMaximumFractionDigits(2);
        // Ids are matched case-insensitively against "1" to "4". Any other id leaves the car type
        // label as laid out and carId unchanged.
        if(tripInvoiceModel.getCarTypeId().equalsIgnoreCase("1")){
            txtCarTypeValue.setText(
					activity.getResources().getString(R.string.cartype_1));
            carId ="1";
        } else if(tripInvoiceModel.getCarTypeId().equalsIgnoreCase("2")){
            txtCarTypeValue.setText(
					activity.getResources().getString(R.string.cartype_2));
            carId ="2";
        }else if(tripInvoiceModel.getCarTypeId().equalsIgnoreCase("3")){
            txtCarTypeValue.setText(
					activity.getResources().getString(R.string.cartype_3));
            carId ="3";
        }else if(tripInvoiceModel.getCarTypeId().equalsIgnoreCase("4")){
            txtCarTypeValue.setText(
					activity.getResources().getString(R.string.cartype_4));
            carId ="4";
        }
        // *** loading static map image using picasso
        loadSaticMap(tripInvoiceModel.getStaticMapImgUrl());
        // Outstation trips hide the per-item fare breakdown and show only the service type; every
        // other trip is labelled taxi and keeps the breakdown.
        if (tripInvoiceModel.isOutStationTour()){
            txtServiceTypeValue.setText(activity.getResources().
					getString(R.string.outstation));
            rltFareBreakdown.setVisibility(View.GONE);
        } else {
            txtServiceTypeValue.setText(activity.getResources().
					getString(R.string.taxi));
            rltFareBreakdown.setVisibility(View.VISIBLE);
        }

        txtDriverAmountValue.setText(activity.getResources().
				getString(R.string.currency_name)
                + " " + decimalFormat.format(tripInvoiceModel
				.getDriverAmount()));
        txtTripDate.setText(DateUtils.getInstance().
                getDateFromLong(tripDateTime, "dd/MM/yyyy, hh:mm aa"));
        // The trip number comes from userTourId through the shared formatter, so a value that is
        // not a whole number makes Integer.parseInt throw here.
        txtThanks.setText(getResources().getString(R.string.trip_id_msg_driver) + " " + formatter.format(Integer.parseInt(userTourId)) + ".");

        /*
         * If job status is passenger not available or cancelled by passenger. Then there is no passenger name being needed.
         */
        if (tripStatus.equalsIgnoreCase("cancelled by passenger")
				|| tripStatus.equalsIgnoreCase("passenger unavailable")) {
			txtDriverName.setText(getString(R.string.blank_space));
		} else if (!TextUtils.isEmpty(passengerFirstName)) {
			// The last name is appended exactly as received, after one space.
			txtDriverName.setText(passengerFirstName + " "+passengerLastName);
        } else {
			txtDriverName.setText(getString(R.string.blank_space));
        }

        txtTripSource.setText(tripInvoiceModel.getSourceAddress());
        txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());
        // A parse failure inside this block skips the remaining distance lines without an error
        // and leaves their views as the layout defines them.
        try{
            double distance = CommonUtils.metersToKilometers(Double.parseDouble(tripInvoiceModel.getDistance()));
            // Rounds the kilometre value to two decimals by formatting and reparsing. For example
            // 12.3456 becomes 12.35, which the shared formatter then renders.
            distance = Double.parseDouble(decimalFormat.format(distance));
            txtTripDistanceValue.setText(formatter.format(distance)
					+ " " + getString(R.string.unit_km));

            double freeDistance = CommonUtils.metersToKilometers(Double.parseDouble(tripInvoiceModel.getFreeDistance()));
            freeDistance = Double.parseDouble(decimalFormat.format(freeDistance));
            // A free distance of zero or less hides the whole free distance row.
            if(freeDistance > 0){
				txtFreeDistanceValue.setText(formatter.format(freeDistance)
						+ " " + getString(R.string.unit_km));
            } else {
                lnLayoutFreeDistance.setVisibility(View.GONE);
            }
        }catch (Exception e){}
        double initialFare = tripInvoiceModel.getInitialFare();
        double distanceFare = tripInvoiceModel.getDistanceFare();
        double timeFare = tripInvoiceModel.getTimeFare();
        double promocodeValue = tripInvoiceModel.getPromoDiscount();
        double creditsValue = tripInvoiceModel.getUsedCredits();
        double fareValue = tripInvoiceModel.getTotal();
        // The raw fare parts are logged under the FareBreakdown tag before any rounding for
        // display.
        Log.d("FareBreakdown", "Distance fare: " + distanceFare);
        Log.d("FareBreakdown", "Time fare: " + timeFare);
        Log.d("FareBreakdown", "Fare: " + fareValue);
        Log.d("FareBreakdown", "Promocode: " + promocodeValue);
        Log.d("FareBreakdown", "Credits: " + creditsValue);

        txtBaseFareValue.setText(activity.getResources().
				getString(R.string.currency_name)
                + " " + decimalFormat.format(initialFare));
        // A positive threshold switches to tiered pricing. The single distance fare row is hidden
        // and two rows show the fare before and after the threshold, with labels built from the
        // distance_fare_before_km and distance_fare_after_km format strings and the threshold
        // converted by metersToKilometers.
        if(tripInvoiceModel.getKmToIncreaseFare() > 0 ){
            txtDistanceFareAfterKm.setText(String.format(activity.getString(R.string.distance_fare_after_km),CommonUtils.metersToKilometers(tripInvoiceModel.getKmToIncreaseFare())));
            txtDistanceFareBeforeKm.setText(String.format(activity.getString(R.string.distance_fare_before_km),CommonUtils.metersToKilometers(tripInvoiceModel.getKmToIncreaseFare())));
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
            // Without a threshold, the single distance fare row is shown and all four tier views
            // are hidden.
            txtdistanceFareValue.setText(activity.getResources().
					getString(R.string.currency_name)
                    + " " + decimalFormat.format(tripInvoiceModel.getDistanceFare()));
            txtDistanceFareAfterKmTitle.setVisibility(View.GONE);
            txtDistanceFareAfterKm.setVisibility(View.GONE);
            txtDistanceFareBeforeKmTitle.setVisibility(View.GONE);
            txtDistanceFareBeforeKm.setVisibility(View.GONE);
            txtDistanceFareBeforeKmValue.setVisibility(View.GONE);
            txtDistanceFareAfterKmValue.setVisibility(View.GONE);
            txtDistanceFare.setVisibility(View.VISIBLE);
        }

        txttimeFareValue.setText(activity.getResources().
				getString(R.string.currency_name)
                + " " + decimalFormat.format(tripInvoiceModel.getTimeFare()));
        // A null waiting fare leaves that value as the layout defines it rather than showing a
        // zero.
        if(tripInvoiceModel.getArrivedWaitingTimeFare() != null){
            txtWaitingTimeFareValue.setText(activity.getResources().
					getString(R.string.currency_name)
                    + " " + decimalFormat.format(tripInvoiceModel.getArrivedWaitingTimeFare()));
        }
        // Both a null and a zero charge hide the label and the value together.
        if (tripInvoiceModel.getPhoneBookingCharges() != null && tripInvoiceModel.getPhoneBookingCharges() > 0) {
            txtPhoneBookingChargesValue.setText(activity.getResources().
					getString(R.string.currency_name) + " "
                    + decimalFormat.format(tripInvoiceModel
					.getPhoneBookingCharges()));
        } else {
            txtPhoneBookingChargesValue.setVisibility(View.GONE);
            txtPhoneBookingCharges.setVisibility(View.GONE);
        }

        // The promo row is shown only for a positive discount and hidden otherwise.
        if(tripInvoiceModel.getPromoDiscount() > 0){
            txtPromoCodeValue.setText(activity.getResources().
					getString(R.string.currency_name)
                    + " " + decimalFormat.format(tripInvoiceModel.getPromoDiscount()));
        }else{
            txtPromoCodeValue.setVisibility(View.GONE);
            txtPromoCode.setVisibility(View.GONE);
        }
        /*
         * If credits used, then set minus symbol, otherwise plus symbol & text value of credit usage.
         */
		txtCreditsValue.setText(activity.getResources().
				getString(R.string.currency_name)
				+ " " + decimalFormat.format(creditsValue));
		// The sign is drawn in a separate view. A positive credit shows "-" with the amount. A
		// negative credit shows "+" with the amount negated, so -3 reads "+" and "3.00". Zero
		// hides the sign and leaves "0.00".
		if (creditsValue > 0) {
			txtMinusSymbol.setText("-");
		} else {
			txtMinusSymbol.setText("+");
			if (creditsValue != 0) {
				txtCreditsValue.setText(activity.getResources().
						getString(R.string.currency_name)
						+ " " + decimalFormat.format(-1*creditsValue));
			} else {
				txtMinusSymbol.setVisibility(View.INVISIBLE);
			}
		}

        // An unpaid card trip shows 0.00 as collected, whatever the model reports as the final
        // amount.
        if(tripInvoiceModel.isCard() && !tripInvoiceModel.isPaymentPaid()){
            txtAmountCollectedValue.setText(activity.getResources().
					getString(R.string.currency_name) + " "
                    + decimalFormat.format(.0));
        }else{
            txtAmountCollectedValue.setText(activity.getResources().
					getString(R.string.currency_name) + " "
                    + decimalFormat.format(tripInvoiceModel
					.getFinalAmountCollected()));
        }
        // Durations are cast to long before formatting, so any fractional part is dropped first.
        txtTripDurationValue.setText(DateUtils.
				calculateTripDurationForInvoice((long) tripInvoiceModel
						.getDuration()));
		txtWaitingTimeValue.setText(DateUtils.
				calculateTripDurationForInvoice((long) tripInvoiceModel.getWaitingTime()));
        // Shows the trip total. For cancelled trips this is overwritten below with the charges.
        txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name)
                + " " + decimalFormat.format(tripInvoiceModel.getTotal()));

        // The payable line uses the charges value, which can differ from the trip total shown
        // above it.
        txtTotalValue.setText(activity.getResources().getString(R.string.currency_name)
                + " " + decimalFormat.format(tripInvoiceModel.getCharges()));
        // The payment status appears only when money was collected. Card trips report received in
        // green or pending in red, and cash trips report not received in red or received in green.
        if(tripInvoiceModel.getFinalAmountCollected() > 0) {
            if(tripInvoiceModel.isCard()){
                txtCashStatus.setVisibility(View.VISIBLE);
                if(tripInvoiceModel.isPaymentPaid()){
                    txtCashStatus.
                            setText(activity.getResources().
									getString(R.string.card_payment_received));
                    txtCashStatus.
                            setTextColor(activity.getResources().
									getColor(R.color.green));
                }else {
                    txtCashStatus.
                            setText(activity.getResources().
									getString(R.string.card_payment_pending));
                    txtCashStatus.setTextColor(Color.RED);
                }
            }else{
                txtCashStatus.setVisibility(View.VISIBLE);
                if(tripInvoiceModel.isCashNotReceived()){
                    txtCashStatus.setText(R.string.cash_not_received);
					txtCashStatus.setTextColor(Color.RED);
                }else {
                    txtCashStatus.setText(R.string.cash_received);
                    txtCashStatus.setTextColor(activity.getResources().
							getColor(R.color.green));
                }
            }
        }else if(tripStatus.equalsIgnoreCase("passenger unavailable") ||
                tripStatus.equalsIgnoreCase("cancelled by passenger")){
            txtCashStatus.setVisibility(View.GONE);
        }else {
            txtCashStatus.setVisibility(View.GONE);
        }
        // A passenger-side cancellation replaces the fare breakdown with the fine, the charges as
        // the total, a reason message and a credit adjustment line.
        if (tripStatus.equalsIgnoreCase("cancelled by passenger")
				|| tripStatus.equalsIgnoreCase("passenger unavailable")) {
			lnLayoutCancellationCharges.setVisibility(View.VISIBLE);
			lnLayoutCancelTaxListContainer.setVisibility(View.VISIBLE);
			txtCancellationFine.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setText(activity.getResources().
					getString(R.string.currency_name)
					+ " " + decimalFormat.format(tripInvoiceModel.getFine()));
			txtTripTotalFareValue.setText(activity.getResources().
					getString(R.string.currency_name)
					+ " "
					+ decimalFormat.format(tripInvoiceModel.getCharges()));
			// The reason text tells a passenger cancellation apart from an absent passenger.
			if (tripStatus.equalsIgnoreCase("cancelled by passenger")) {
				txtTripStats.setText(activity.getResources().
						getString(R.string.passenger_cancelled_trip_msg));
			} else {
				txtTripStats.setText(activity.getResources().
						getString(R.string.charges_dueto_rider_absence));
			}
			txtUsedCreditsValue.setVisibility(View.VISIBLE);
			// The status text is replaced by a credit adjustment note. It is seen only if the
			// block above left the status view visible, which needs a positive amount collected.
			txtCashStatus.setText(activity.getResources().getString(R.string.credit_adjustment));
			txtCashStatus.setTextColor(activity.getResources().getColor(R.color.green));
			// Credits are shown as an absolute amount with a sign view. Zero hides the sign. A
			// negative value shows plus and a positive one shows minus, so -4 reads "+ 4.00". The
			// row is made visible only in the two nonzero branches.
			if (tripInvoiceModel.getUsedCredits() == 0) {
				txtUsedCreditMinusSymbol.setVisibility(View.INVISIBLE);
				txtUsedCreditsValue.setText(activity.getResources().
						getString(R.string.currency_name)
						+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			} else if (tripInvoiceModel.getUsedCredits() < 0) {
				lnLayoutUsedCredits.setVisibility(View.VISIBLE);
				txtUsedCreditMinusSymbol.setVisibility(View.VISIBLE);
				txtUsedCreditMinusSymbol.setText(activity.getString(R.string.symbol_plus));
				txtUsedCreditsValue.setText(activity.getResources().
						getString(R.string.currency_name)
						+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			} else {
				lnLayoutUsedCredits.setVisibility(View.VISIBLE);
				txtUsedCreditMinusSymbol.setVisibility(View.VISIBLE);
				txtUsedCreditMinusSymbol.setText(activity.getString(R.string.symbol_minus));
				txtUsedCreditsValue.setText(activity.getResources().
						getString(R.string.currency_name)
						+ " " + decimalFormat.format(Math.abs(tripInvoiceModel.getUsedCredits())));
			}

			txtTripStats.setTextColor(Color.BLACK);
			// The regular trip statistics and the complete fare breakdown are hidden, so only the
			// cancellation figures remain.
			lnLayoutTripFareStats.setVisibility(View.GONE);
			rltLayoutCompleteFareBreakdown.setVisibility(View.GONE);
			// Adds two rows under the cancellation section, the total tax and then the charges as
			// the total.
			setCancelTripTaxDetails(tripInvoiceModel.getTaxList(), tripInvoiceModel.getTotalTaxAmount(), tripInvoiceModel.getCharges());
		}
		// The total tax row is added for every trip status, cancelled or not.
		setTaxDetails(tripInvoiceModel.getTaxList(), tripInvoiceModel.getTotalTaxAmount());
		// The passenger photo loads last, after all text fields are set.
		loadPassengerImage(tripInvoiceModel.getpPhotoUrl());
    }

    /**
     * This method is used to load passenger image using picasso
     * @param pPhotoUrl relative path of the passenger photo on the server
     */
    private void loadPassengerImage(String pPhotoUrl) {
        {// *** loading passenger image using picasso
            // The server base address and project name form the prefix, to which the relative
            // photo path is appended.
            String imgRequestUrl = AbstractApiModel.SERVER_BASE_IP+AbstractApiModel.SERVER_BASE_PROJECT_NAME;
            // With an empty path no request is made and the image view keeps what the layout gave
            // it. A failed load shows the default profile picture.
            if(!TextUtils.isEmpty(pPhotoUrl)) {
                imgRequestUrl = imgRequestUrl + pPhotoUrl;
                Picasso.with(activity).load(imgRequestUrl)
						.fit()
                        .error(R.drawable.img_profile_pic)
						.placeholder(R.drawable.progress_animation)
						.into(imgPassenger);
            }
        }
    }

    /**
     * This method is used to load static map image for user using picasso
     * @param staticMapImgUrl relative path of the static map image on the server
     */
    private void loadSaticMap(String staticMapImgUrl) {
        {// *** loading static map image using picasso
            // Uses the same server prefix as the passenger photo.
            String imgRequestUrl = AbstractApiModel.SERVER_BASE_IP+AbstractApiModel.SERVER_BASE_PROJECT_NAME;
            if(!TextUtils.isEmpty(staticMapImgUrl)) {
                // The default map text is hidden before loading. The loading image serves as both
                // placeholder and error image, so a failed load still shows that picture instead
                // of an empty frame.
                txtDefaultMap.setVisibility(View.GONE);
                imgRequestUrl = imgRequestUrl + staticMapImgUrl;
                Picasso.with(activity)
						.load(imgRequestUrl)
                        .error(R.drawable.img_map_loading)
						.placeholder(R.drawable.img_map_loading)
						.into(imgStaticMap);
            } else {
                txtDefaultMap.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Called when the activity will start interacting with the user.</br>
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reads the formatter again in case the app-wide one changed while this screen was paused.
        // Text that is already drawn is not reformatted until the next invoice load.
        formatter = ApplicationController.getNumberFormatter();
    }

    /*
     * Reloads the invoice after returning successfully from the rating screen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one used when the rating screen is started. A successful
        // rating triggers a new invoice request and a redraw.
        if (resultCode == RESULT_OK && requestCode == 9292) {
            callTripInvoiceApi();
        }
    }

    /**
     * This class is used to set listener on rating button</br>
     *
     */
    private class RatingButtonOnClickListener implements View.OnClickListener{
        /**
         * Called when a view has been clicked.</br>
         */
        @Override
        public void onClick(View v) {
            // Taps made before the invoice has loaded are ignored, since there is nothing yet to
            // send.
            if (tripInvoiceModel == null) {
                return;
            }
            {// ** save passenger name in model class
        		// The names from the intent are copied into the model so that they travel inside
        		// the JSON below.
        		tripInvoiceModel.setpFirstName(passengerFirstName);
            	tripInvoiceModel.setpLastName(passengerLastName);
            }
            Intent intent = new Intent(activity, RatePassengerActivity.class);
            intent.putExtra("tourId", tourId);
            intent.putExtra("userTourId", userTourId);
            // The whole model, including the names just set, is serialized with Gson and passed
            // under "userTourJson" next to the two trip ids.
            String jsonUserTourData  = new Gson().toJson(tripInvoiceModel);
            {// *** pass data to next screen
            	intent.putExtra("userTourJson", jsonUserTourData);
            	// Started for a result, so that onActivityResult can reload the invoice when
            	// rating succeeds.
            	startActivityForResult(intent, 9292);
            }
        }
    }

    /*
     * Set tax details
     */
    private void setTaxDetails(ArrayList<TaxModel> taxList, double totalTaxAmount) {
    	// The container is cleared first because setDataInFields runs again after each successful
    	// rating, and rows would otherwise pile up.
    	lnLayoutTaxListContainer.removeAllViews();
    	{/// **** total tax amount
    		// Adds one row labelled with the total tax string. The percent is 0, so no percentage
    		// suffix is added.
    		loadTaxDetails(activity.getString(R.string.total_tax_amount), 0, totalTaxAmount);
    	}
    }

    /*
     * Load tax details
     */
    private void loadTaxDetails(String taxType, double taxPercent,
			double taxAmount) {

		// Each row is a fresh view_tax_types view inflated without a parent, as the class-level
		// InflateParams suppression allows. It is attached to the container at the end.
		View view_tax_types
				= ((LayoutInflater) activity.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
				(R.layout.view_tax_types, null);

		TextView txt_tax_type
				= (TextView) view_tax_types.findViewById(R.id.txt_tax_type);
		TextView txt_tax_type_value
				= (TextView) view_tax_types.findViewById(R.id.txt_tax_type_value);
		// Both texts get the same round regular font used elsewhere on the screen.
		txt_tax_type.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
		txt_tax_type_value.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));

		// An empty label leaves the row's title as the layout defines it. A positive percent adds
		// a suffix, so "VAT" at 5 reads "VAT (5.00%)".
		if (!TextUtils.isEmpty(taxType)) {
			if (taxPercent > 0) {
				txt_tax_type.setText(taxType + " (" + decimalFormat.format(taxPercent) + "%)");
			} else {
				txt_tax_type.setText(taxType);
			}
		}// null check

		{/// set entries
			// The amount is written with the currency name and two decimals. This needs
			// decimalFormat, which setDataInFields has already created.
			txt_tax_type_value.setText(activity.getResources().
					getString(R.string.currency_name) + " "
					+ decimalFormat.format(taxAmount));
		}

		{/// ***** add view in layout
			lnLayoutTaxListContainer.addView(view_tax_types);
		}

	}

    /*
     * Set tax details for cancelled trip
      */
    private void setCancelTripTaxDetails(ArrayList<TaxModel> taxList, double totalTaxAmount, double charges) {
		// Cleared for the same reason as the trip tax container, since a reload after rating would
		// otherwise duplicate these rows.
		lnLayoutCancelTaxListContainer.removeAllViews();
		{/// tax amount
			loadCancelTripTaxDetails(activity.getString(R.string.total_tax_amount), 0, totalTaxAmount);
		}

		{/// total amount
			// The second row reuses the tax row layout to show the cancellation charges as the
			// total.
			loadCancelTripTaxDetails(activity.getString(R.string.total), 0, charges);
		}
    }

    /*
    * Load tax details
     */
	private void loadCancelTripTaxDetails(String taxType, double taxPercent,
			double taxAmount) {

		// Builds the row the same way as loadTaxDetails but adds it to the cancellation container.
		View view_tax_types
				= ((LayoutInflater) activity.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
				(R.layout.view_tax_types, null);

		TextView txt_tax_type
				= (TextView) view_tax_types.findViewById(R.id.txt_tax_type);
		TextView txt_tax_type_value
				= (TextView) view_tax_types.findViewById(R.id.txt_tax_type_value);
		txt_tax_type.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
		txt_tax_type_value.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));

		// The label and percent rules are the same as for trip tax rows. A positive percent is
		// shown in parentheses with two decimals.
		if (!TextUtils.isEmpty(taxType)) {
			if (taxPercent > 0) {
				txt_tax_type.setText(taxType + " (" + decimalFormat.format(taxPercent) + "%)");
			} else {
				txt_tax_type.setText(taxType);
			}
		}// null check

		{/// set entries
			txt_tax_type_value.setText(activity.getResources().
					getString(R.string.currency_name) + " "
					+ decimalFormat.format(taxAmount));
		}

		{/// ***** add view in layout
			// The row is added to the cancellation container, which setDataInFields makes visible
			// only for cancelled or absent-passenger trips.
			lnLayoutCancelTaxListContainer.addView(view_tax_types);
		}

	}

}
