/*
 * Runs the ride-booking confirmation screen. Pickup details arrive as intent extras, the
 * destination comes back from a map screen, the car type is either fixed or picked from a spinner,
 * and the user picks cash, card or wallet payment and may enter a promo code. Changing the
 * destination, applying a promo or changing the car type sends an estimate-fare request. Its
 * response fills the shared fare and promo fields that the charge display and bookCar later read.
 * Confirming posts a BookACarModel. A success broadcasts the new booking and finishes the screen,
 * while business errors open dialogs, one of which leads to the pending-payment flow.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.CarTypeAdapter;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.model.AddCardResponseModel;
import com.melvolor.model.BookACarModel;
import com.melvolor.model.BookingResponseModel;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.CreditModel;
import com.melvolor.model.DriverLocationModel;
import com.melvolor.model.EstimateFareRequestModel;
import com.melvolor.model.EstimateFareResponseModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.PromoCodeModel;
import com.melvolor.model.PromoCodeResponseModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.socket.SocketHelper;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import static com.melvolor.passenger.AddCardActivity.getFormattedCardNo;

public class ConfirmBookingActivity extends AbstractFragmentActivity {

    /**
     * Built by bookCar and sent by callBookACarApi; okListener resends whatever model is stored
     * here, so bookCar must have run first.
     */
    private BookACarModel bookACarModel;
    private Button btnConfirm;
    private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue, txtDestination, txtDestinationValue,
            txtPromoCode, txtPromoCodeValue, txtPromoCodeDiscount, txtAddCard, txtCardNumber, txtEditCard, txtEstimatedCharges, txtEstimatedChargesText, txtWalletBalance;
    private Bundle bundle;
    private String destinationPlace, pickUpPlace;
    /**
     * carId holds a numeric string such as "1"; it comes from the intent, or from the spinner as
     * position + 1. promoCodeId is taken from the last estimate response.
     */
    private String carId, promoCodeValue, promoCodeId;
    /**
     * A destination of 0.0, 0.0 means no destination: callEstimateFareApi then sends null
     * coordinates, and the spinner listener skips recalculation.
     */
    private Double destinationLat = 0.0, destinationLong = 0.0, pickUpLatitude, pickUpLongitude, receiverLat, receiverLng;
    private Spinner spnCarTypes;
    private EditText etPromoCode;
    private RelativeLayout rltCarType, rltApplyPromoCode, rltPromoCodeApplied, rltOutstationCarType;
    private LinearLayout lnLayoutDestination;
    private Button btnApplyPromoCode;
    private ImageView imgRemovePromoCode, imgCarType;
    private Activity activity;
    private RadioButton rbtnCard;
    private RadioButton rbtnCash, rbtnWallet;
    /**
     * Fare terms for the current carId, copied from the cached car-type table by fareCalculator
     * and used by calculateFare.
     */
    private double mInitialFare, mMinimumFare, mPerKm, mPerMinute, mDiscount,
            mBookingFee, mFreeDistance, mCancellationCharges;
    /**
     * 1 = cash, 2 = card, 3 = wallet, as set by the payment listeners; sent unchanged as the
     * booking's payment type.
     */
    private int paymentModeSelected;
    private NumberFormat formatter;
    private ApiCallAsyncTask apiCallAsyncTaskEstimateFare, tokenApiCallAsyncTask, addCardApiCallAsyncTask;
    private DialogDelegate dialogDelegate;
    private Double currentLat = 0.0, currentLong = 0.0;
    private View viewEditCard, viewLineBelowCarType, viewLineBelowOutstation;
    private int walletBalance;
    private TwoButtonActionDialog twoButtonActionDialog;
    private View view;
    /**
     * The last parsed estimate response; setDestination sets it back to null when the destination
     * is rejected, and bookCar attaches promo fields only while it carries a promo id.
     */
    private EstimateFareResponseModel estimateFareResponseModel;
    private boolean isPromoCodeApplied;
    /**
     * Working values of the locally computed route fare; distanceInMts and durationInMinute are
     * filled by RouteCalculateApiCallResult.
     */
    private double totalFare, distanceInKM, durationInMinute, distanceInMts;
    private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute, bookACarApiCallAsyncTask;
    private CardDetailsModel cardDetailsModel;
    /**
     * Starts false, and stays false until a fare entry or estimate response sets it. Whenever
     * fareCalculator or the estimate response leaves it false, the pending-payment request is
     * started.
     */
    private boolean isPaymentPaid;
    private DecimalFormat decimalFormat;
    private double totalFareWithDiscount;
    private Double driverLat = 0.0, driverLng = 0.0;
    /**
     * Route length in meters from the estimate response; bookCar adds distanceDriver to it for the
     * booking distance.
     */
    private double distanceInMeters;
    private String destinationAddress, currencyValue;
    private double distanceDriver = 0.0;
    /**
     * discountAmount is the promo discount, replaced by each estimate response or by
     * applyPromocode(model), and reset to 0.0 when the promo is removed.
     */
    private double discountAmount = 0.0, estimateFareWithDiscount;
    /**
     * When non-null, calculateFare applies this promo to the freshly computed fare instead of
     * showing the plain fare.
     */
    private PromoCodeResponseModel promoCodeResponseModel;
    /**
     * The outstation bounds are in meters, since they are compared with distanceInMts and
     * converted for display with metersToKilometers. estimateFareWithOutDiscount is sent as the
     * booking charges, and a value of 0 or less hides the charge display.
     */
    private double outstationMinDistance, outstationMaxDistance, estimateFareWithOutDiscount, estimateChargesWithoutPromo;
    private boolean isOutStationTour;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);
        activity = this;
        //set the two decimal format
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);

        // Fetched again in onResume, so the field always holds the controller's formatter as it
        // was at the last resume.
        formatter = ApplicationController.getNumberFormatter();

        dialogDelegate = new DialogDelegate();

        // Views must be bound before listeners are attached and before the later steps change
        // their text or visibility.
        initUI();
        setCarTypesToSpinner();
        setListeners();
        // Must run before manageOutstationViews and setData, which read isOutStationTour, carId
        // and pickUpPlace from the extras.
        getIntentData();
        manageOutstationViews();
        setData();
        setStatusBar();
    }

    /**
     * The three destination views each get their own DestinationSelectListener; all of them open
     * the same map screen.
     */
    private void setListeners() {
        lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
        txtDestination.setOnClickListener(new DestinationSelectListener());
        txtDestinationValue.setOnClickListener(new DestinationSelectListener());
        btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());
        imgRemovePromoCode.setOnClickListener(new RemovePromoCodeClickListener());
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
        rbtnCard.setOnClickListener(new rbtnCardOnClickListener());
        rbtnCash.setOnClickListener(new rbtnCashOnClickListener());
        rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());
        txtEditCard.setOnClickListener(new AddCardListener());
        txtAddCard.setOnClickListener(new AddCardListener());
        txtWalletBalance.setOnClickListener(new rechargeNowClickListener());
        spnCarTypes.setOnItemSelectedListener(new CarTypeItemOnClickListener());
    }

    private void setData() {
        // Outstation trips take their car type from the spinner, so the fixed car image and label
        // are filled only for other trips.
        if (!isOutStationTour && !TextUtils.isEmpty(carId)) {
            setCarTypes(carId);
        }
        txtPickupValue.setText(pickUpPlace);
        // Empty text lets the destination hint show until a place comes back from the map screen.
        txtDestinationValue.setText("");
    }

    /**
     * Switches to cash (mode 1) and hides every card and wallet view. initUI also calls it to set
     * cash as the default.
     */
    private void onCashFlowSelected() {
        paymentModeSelected = 1;
        rbtnCash.setChecked(true);
        rbtnCard.setChecked(false);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(false);
        txtEditCard.setClickable(false);
        txtAddCard.setVisibility(View.GONE);
        txtEditCard.setVisibility(View.GONE);
        viewEditCard.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        txtWalletBalance.setVisibility(View.GONE);
    }

    private void onCardFlowSelected() {
        paymentModeSelected = 2;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);
        // A saved card number in preferences shows the masked card with an edit link. Without one,
        // only the add-card link shows, and the card views become INVISIBLE, so they keep their
        // layout space.
        if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {
            txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
            txtCardNumber.setVisibility(View.VISIBLE);
            txtEditCard.setVisibility(View.VISIBLE);
            viewEditCard.setVisibility(View.VISIBLE);
            txtAddCard.setVisibility(View.INVISIBLE);
        } else {
            txtAddCard.setVisibility(View.VISIBLE);
            txtCardNumber.setVisibility(View.INVISIBLE);
            txtEditCard.setVisibility(View.INVISIBLE);
            viewEditCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The caller must supply the extras bundle, and it must pass pickUpLatitude and
     * pickUpLongitude as strings. A missing one makes Double.parseDouble throw, and a null bundle
     * fails on the first read.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.parseDouble(bundle.getString("pickUpLatitude"));
        pickUpLongitude = Double.parseDouble(bundle.getString("pickUpLongitude"));
        // The numeric extras fall back to 0.0 when absent; isOutStationTour falls back to false.
        driverLat = bundle.getDouble("driverLocationLat", 0.0);
        driverLng = bundle.getDouble("driverLocationLng", 0.0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
        carId = bundle.getString("carId");
        isOutStationTour = bundle.getBoolean("isOutStationTour");
    }

    @Override
    public void initUI() {
        // The base class sets up txtHeader and txtNotificationCount, which this method uses below,
        // so super.initUI must run first.
        super.initUI();
        txtCarType = (TextView) findViewById(R.id.txt_car_type);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtPickup = (TextView) findViewById(R.id.txt_pickup);
        txtPickupValue = (TextView) findViewById(R.id.txt_pickup_value);
        txtDestination = (TextView) findViewById(R.id.txt_destination);
        txtDestinationValue = (TextView) findViewById(R.id.txt_destination_value);
        txtEstimatedCharges = (TextView) findViewById(R.id.txt_estimated_charges);
        txtEstimatedChargesText = (TextView) findViewById(R.id.txt_approx_fare_msg);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        imgCarType = (ImageView) findViewById(R.id.img_car_type);
        txtWalletBalance = (TextView) findViewById(R.id.txt_wallet_balance);
        txtWalletBalance.setVisibility(View.GONE);
        viewEditCard = findViewById(R.id.view_line_below_edit);
        viewEditCard.setVisibility(View.GONE);
        lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
        rltApplyPromoCode = (RelativeLayout) findViewById(R.id.rlt_apply_promo_code);
        etPromoCode = (EditText) findViewById(R.id.et_promo_code);
        btnApplyPromoCode = (Button) findViewById(R.id.btn_apply);
        rltPromoCodeApplied = (RelativeLayout) findViewById(R.id.rlt_promo_code);
        rltPromoCodeApplied.setVisibility(View.GONE);
        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtPromoCodeDiscount = (TextView) findViewById(R.id.txt_promo_code_discount);
        imgRemovePromoCode = (ImageView) findViewById(R.id.img_remove_promo_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);
        txtAddCard = (TextView) findViewById(R.id.txt_add_card);
        txtCardNumber = (TextView) findViewById(R.id.txt_card_number);
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);
        spnCarTypes = (Spinner) findViewById(R.id.spn_car_type);
        rltOutstationCarType = (RelativeLayout) findViewById(R.id.rlt_outstation_car_type);
        rltCarType = (RelativeLayout) findViewById(R.id.rlt_car_type);
        viewLineBelowOutstation = (View) findViewById(R.id.view_line_below_outstation);
        viewLineBelowCarType = (View) findViewById(R.id.view_line_below_car_type);
        // Cash is the starting payment mode; onCashFlowSelected repeats the mode assignment and
        // hides the card and wallet views.
        rbtnCash.setSelected(true);
        rbtnCash.setChecked(true);
        paymentModeSelected = 1;
        onCashFlowSelected();
        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        // The charge views stay hidden until an estimate is shown.
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
    }

    /**
     * Parses the car-type JSON cached in preferences and copies the terms of the entry whose id
     * matches carId, ignoring case. Every entry is scanned with no early exit, so if several
     * match, the last one wins. A null carId becomes "null" by string concatenation and so matches
     * nothing.
     */
    private void fareCalculator() {
        String json = appPreferenceManager.getCarTypeData();
        ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);
        // A null or empty table leaves the fare fields as they were and skips the payment check.
        if (fareDetailModel != null && (fareDetailModel == null || fareDetailModel.size() != 0)) {
            for (FareDetailModel carTypeModel : fareDetailModel) {
                if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + carId)) {
                    mInitialFare = carTypeModel.getInitialFare();
                    mMinimumFare = carTypeModel.getMinimumFare();
                    mPerKm = carTypeModel.getPerKmFare();
                    mPerMinute = carTypeModel.getPerMinuteFare();
                    mBookingFee = carTypeModel.getBookingFees();
                    mDiscount = carTypeModel.getDiscount();
                    mFreeDistance = carTypeModel.getFreeDistance();
                    outstationMinDistance = carTypeModel.getOutstationMinDistance();
                    outstationMaxDistance = carTypeModel.getOutstationMaxDistance();
                    mCancellationCharges = carTypeModel.getCancellationCharges();
                    isPaymentPaid = carTypeModel.isPaymentPaid();
                    Logger.debug(carTypeModel.getInitialFare() + ":::" + carTypeModel.getCarTypeId()
                            + ":::" + carTypeModel.getPerKmFare());
                }
            }
            // If no entry matched and nothing set isPaymentPaid before, it is still false here, so
            // the pending-payment request starts.
            if (!isPaymentPaid) {
                callPendingPaymentApiTask();
            }
        }
    }

    /**
     * Takes the map screen's result. pickUpPlace must be non-null, because equals is called on it.
     */
    public void setDestination(Double lat, Double lng, String address) {
        destinationLat = lat;
        destinationLong = lng;
        destinationAddress = address;
        // A destination equal to the pickup text is rejected, and all estimate state is cleared.
        // With a null destinationAddress, bookCar then books with no destination, or blocks an
        // outstation booking.
        if (pickUpPlace.equals(destinationAddress)) {

            showDialog(activity.getResources().getString(R.string.same_source_destination));
            txtDestinationValue.setText("");
            destinationLat = 0.0;
            destinationLong = 0.0;
            destinationAddress = null;
            estimateFareWithOutDiscount = 0.0;
            estimateFareWithDiscount = 0.0;
            distanceInMeters = 0.0;
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
            estimateFareResponseModel = null;

        } else {
            txtDestinationValue.setText(destinationAddress);
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            // A new destination immediately asks the server for a fresh estimate, which also
            // re-validates any promo code typed in the field.
            callEstimateFareApi();
        }

    }

    /**
     * Clears the running totals and starts the route request; the fare itself is computed later,
     * in RouteCalculateApiCallResult.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0.0;
        distanceInKM = 0.0;
        // durationInMinute must start at 0 because the route callback adds each element's duration
        // to it.
        durationInMinute = 0;
        distanceInKM = 0.0;
        totalFare = 0.0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat,
                                Double calcRouteDestLng) {
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        // The request runs asynchronously, and RouteCalculateApiCallResult receives the JSON.
        // Clearing the totals first means no stale fare survives a failed request.
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng,
                calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * Computes the fare locally from the route distance and duration. Example: 5500 m with 1000 m
     * free gives 4.5 km; 50 initial + 10 booking fee + 4.5 × 12 per km + 15 min × 1 per minute =
     * 129. With a minimum fare of 150, the total becomes 150.
     */
    private void calculateFare() {
        double tempDistanceMeters = distanceInMts;
        distanceInKM = 0.0;
        // The free distance is in meters and is taken off before converting to km, and the
        // remainder is clamped at 0, so a 600 m trip with 1000 m free costs nothing for distance.
        if (mFreeDistance > 0.0) {
            tempDistanceMeters = tempDistanceMeters - mFreeDistance;
            if (tempDistanceMeters < 0.0) {
                tempDistanceMeters = 0.0;
            }
        }
        distanceInKM = distanceInKM + (tempDistanceMeters / 1000);
        totalFare = mInitialFare + mBookingFee + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute);
        if (totalFare < mMinimumFare) {
            totalFareWithDiscount = mMinimumFare;
        } else {
            totalFareWithDiscount = totalFare;
        }
        // Keeps the amount before any promo. applyPromocode(model) then lowers
        // totalFareWithDiscount in place.
        estimateChargesWithoutPromo = totalFareWithDiscount;
        // The charge text printed in both branches comes from estimateFareWithDiscount, which the
        // estimate response sets.
        if (promoCodeResponseModel == null) {
            setChargesToTextView();
        } else {
            applyPromocode(promoCodeResponseModel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Outstation trips need a real destination; an empty, "not defined" or "unknown location"
     * destination shows a toast and no booking is sent.
     */
    private void bookCar() {
        if (isOutStationTour && (destinationAddress == null
                || TextUtils.isEmpty(destinationAddress)
                || destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))
                || destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location)))) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else {
            bookACarModel = new BookACarModel();
            // For other trips, a missing destination is allowed: the "not defined" resource text
            // becomes empty, and then empty or null becomes the literal "Not defined" with
            // coordinates 0.0, 0.0.
            if (destinationAddress != null &&
                destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))) {
                destinationAddress = "";
            }
            if (destinationAddress == null || destinationAddress.length() == 0) {
                destinationLat = 0.0;
                destinationLong = 0.0;
                destinationAddress = "Not defined";
            }
            bookACarModel.setCarTypeId(carId);
            bookACarModel.setSourceAddress(pickUpPlace);
            bookACarModel.setsLatitude(pickUpLatitude + "");
            bookACarModel.setsLongitude(pickUpLongitude + "");
            bookACarModel.setDestinationAddress(destinationAddress);
            bookACarModel.setdLatitude(destinationLat + "");
            bookACarModel.setdLongitude(destinationLong + "");
            bookACarModel.setPaymentType(paymentModeSelected);
            // Promo fields are attached only when the last estimate response carried a promo id.
            if (estimateFareResponseModel != null
                    && estimateFareResponseModel.getPromoCodeId() != null) {
                bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                bookACarModel.setPromoCodeId(promoCodeId);
                bookACarModel.setPromoDiscount(discountAmount);
            }
            String distance = "";

            // Any exception while formatting is swallowed. The booking then goes out with whatever
            // was set before, and distance may stay "", which is also stored as the trip distance.
            try {
                bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                // Booking distance = estimate distance in meters + distanceDriver, formatted to
                // two places by CommonUtils.
                distance = CommonUtils.formatFigureToTwoPlaces((distanceInMeters + distanceDriver));
                bookACarModel.setDistance("" + distance);
            } catch (Exception e) {
            }

            bookACarModel.setOutStationTour(isOutStationTour);

            appPreferenceManager.setTripDistance("" + distance);
            callBookACarApi();
        }
    }

    /**
     * An info dialog with an empty action, using the shared dialogDelegate; an empty action never
     * matches the delegate's "pending payment" check.
     */
    private void showDialog(String message) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, "", dialogDelegate);
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(true);
    }

    /**
     * Starts the booking request (result in BookACarApiResult) and then initialises the socket
     * helper.
     */
    private void callBookACarApi() {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel,
                activity, new BookACarApiResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    /**
     * Reuses the bookACarApiCallAsyncTask field, so the field holds whichever of the two requests
     * was started last. The result goes to PromoCodeAPIResult.
     */
    private void callPromoCodeApi(PromoCodeModel promoCodeModel) {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getPromoCodeApiTask(promoCodeModel,
                activity, new PromoCodeAPIResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }


    /**
     * Applies a promo from a promo-code response to the locally computed fare. Mode 2 is a fixed
     * amount; any other mode is a percentage. Example: a fare of 200 with a percentage discount of
     * 10 gives discountAmount 20 and a fare of 180; a fixed discount of 30 gives 170.
     */
    private void applyPromocode(PromoCodeResponseModel promoCodeTempModel) {
        promoCodeResponseModel = promoCodeTempModel;
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeResponseModel.getPromoCode());
        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        // The "0" pattern with Locale.US prints the discount as a whole number using
        // DecimalFormat's default half-even rounding, so 12.5 becomes "12". That whole-number text
        // is what Integer.parseInt reads below.
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(promoCodeTempModel.getDiscount());

        if (promoCodeTempModel.getMode() == 2) {
            discountAmount = promoCodeTempModel.getDiscount();
            // The amount is taken off totalFareWithDiscount itself. calculateFare resets that
            // field before each call, so each fresh fare is discounted once.
            totalFareWithDiscount = totalFareWithDiscount - discountAmount;
            txtPromoCodeDiscount.setText(activity.getResources().getString(R.string.currency_name) + " " + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            discountAmount = totalFareWithDiscount * (promoCodeTempModel.getDiscount()) / 100;
            totalFareWithDiscount = totalFareWithDiscount - discountAmount;
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    /**
     * Sends the new booking to other components as JSON under PASSENGER_CURRENT_BOOKING_JSON: the
     * pickup coordinates, status "new", and latitude and longitude fields set to -1.0.
     */
    private void sendPassengerBookingBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
        DriverLocationModel driverLocationModel = new DriverLocationModel();
        driverLocationModel.setLatitude(-1.0);
        driverLocationModel.setLongitude(-1.0);
        driverLocationModel.setSlatitude(pickUpLatitude);
        driverLocationModel.setSlongitude(pickUpLongitude);
        driverLocationModel.setStatus("new");
        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON",
                new Gson().toJson(driverLocationModel));
        activity.sendBroadcast(intent);
    }

    /**
     * A broadcast with no extras; the action alone carries the signal.
     */
    private void sendPassengerRequestInProgressBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.melvolor.driver.RequestProcessBroadcastReceiver");
        activity.sendBroadcast(intent);
    }

    /**
     * A promo is validated through the estimate-fare request, which reads the trimmed promo text
     * itself; blank input only shows a toast.
     */
    private class ApplyPromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {

                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);

            } else {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            }
        }
    }

    /**
     * Clears every piece of promo state locally and shows the undiscounted estimate without asking
     * the server. The cleared text field means the next estimate request sends an empty promo.
     */
    private class RemovePromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            etPromoCode.setText("");
            txtPromoCodeValue.setText("");
            rltPromoCodeApplied.setVisibility(View.GONE);
            rltApplyPromoCode.setVisibility(View.VISIBLE);
            promoCodeResponseModel = null;
            promoCodeValue = null;
            promoCodeId = null;
            isPromoCodeApplied = false;
            discountAmount = 0.0;
            setChargesToTextViewWithoutDiscount();
        }
    }

    private class BookingConfirmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            bookCar();
        }
    }

    /**
     * The action string is given to the dialog along with a new DialogDelegate, whose
     * setCommunication starts the pending-payment request when it receives "pending payment".
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Stores the dialog in twoButtonActionDialog so that dismissDialog and the listeners can close
     * it.
     */
    private void showActionDialog(String message, boolean cancelable, String okMsg, String cancelMsg,
            View.OnClickListener okListener, View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg, cancelMsg, message,
                okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    /**
     * The message must not be null, because equals is called on it; every other message is
     * ignored.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            if (message.equals("pending payment")) {
                callPendingPaymentApiTask();
            }
        }
    }

    /**
     * Opens the map picker centred on the passenger's last known position, passing the pickup
     * along; the result comes back in onActivityResult under request code 1234.
     */
    private class DestinationSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            // Only the latitude is checked; when it is null, both values fall back to 0.0.
            if (currentLat == null) {
                currentLong = 0.0;
                currentLat = 0.0;
            }
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("latitude", currentLat);
            i.putExtra("longitude", currentLong);
            i.putExtra("pickup_latitude", pickUpLatitude);
            i.putExtra("pickup_longitude", pickUpLongitude);
            i.putExtra("pickup_place", pickUpPlace);
            activity.startActivityForResult(i, 1234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a screen changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 22222: //credit recharged
                    // Returning from the recharge screen refreshes the wallet balance.
                    creditApiCall();
                    break;

                case 1234: //for Map To Place

                    // The 1234 branch reads extras without a null check, so the map screen must
                    // return a data intent.
                    setDestination(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0),
                            data.getStringExtra("ADDRESS"));
                    break;

                case 9191: //get card details from add card screen
                    // The card number returned by the add-card screen is saved in preferences with
                    // an empty card type, and the payment mode is set to card (2).
                    if (data != null && data.hasExtra("CARD_NUMBER")) {
                        cardDetailsModel = new CardDetailsModel();
                        cardDetailsModel.setCardNumber(data.getStringExtra("CARD_NUMBER"));
                        cardDetailsModel.setCardType("");
                        txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                        txtEditCard.setVisibility(View.VISIBLE);
                        txtCardNumber.setVisibility(View.VISIBLE);
                        txtAddCard.setVisibility(View.GONE);
                        paymentModeSelected = 2;
                        appPreferenceManager.setCardType("");
                        appPreferenceManager.setIsCardAvailable(true);
                        appPreferenceManager.setCreditCardNo(data.getStringExtra("CARD_NUMBER"));
                        appPreferenceManager.setFormattedCardNumber(data.getStringExtra("CARD_NUMBER"));
                    }
                    break;

            }
        }
    }

    /**
     * Fetches the credit balance; PassengerRatingApiResult parses it and updates the wallet text
     * and preferences.
     */
    private void creditApiCall() {
        ApiCallAsyncTask passengerRatingApiCallAsyncTask = AsyncTaskForRequest
                .getCreditBalanceApiTask(activity, new PassengerRatingApiResult());
        passengerRatingApiCallAsyncTask.execute(passengerRatingApiCallAsyncTask);
    }

    /**
     * Fetches the car fare table, with a progress message. CarFareApiCallResult caches the table
     * and runs fareCalculator. retryListener calls this again after a failure.
     */
    public void callCarFareApiTask() {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity,
                new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            ArrayList<FareDetailModel> carTypeList = responseParser.getCarTypeList(json);
            // The JSON is cached only when it parses to a non-empty list, so a bad reply never
            // replaces a good cached table; it opens the retry dialog instead.
            if (carTypeList != null && (carTypeList == null || carTypeList.size() != 0)) {
                appPreferenceManager.setCarTypeData(json);
                fareCalculator();
            } else {
                showDialog();
            }
        }
    }

    /**
     * A yes/no booking confirmation: yes goes through okListener to callBookACarApi, and no only
     * closes the dialog.
     */
    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R
                .string.yes), getString(R.string.no), getString(R.string
                .confirm_booking_msg), new okListener(), new cancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    /**
     * Cannot be cancelled, so after a failed fare fetch the user must either retry or leave the
     * screen.
     */
    private void showDialog() {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R
                .string.retry), getString(R.string.go_back), getString(R.string
                .fare_fetch_err_msg), new retryListener(), new goBackListener());
        twoButtonActionDialog.setCancelable(false);
        twoButtonActionDialog.show();
    }

    private class cancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    private class rechargeNowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Request code 22222 makes onActivityResult refresh the balance when the recharge
            // screen returns OK.
            Intent intent = new Intent(activity, CreditSelectActivity.class);
            startActivityForResult(intent, 22222);
            dismissDialog();
        }
    }

    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sends the model already stored by bookCar; no new model is built here.
            dismissDialog();
            callBookACarApi();
        }
    }

    private class retryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
            callCarFareApiTask();
        }
    }

    private class goBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
            onBackPressed();
        }
    }

    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Maps the spinner position to a car id: position 0 gives "1" and the third item gives "3".
     * The order of the outstation car-type array therefore decides which id is booked.
     */
    public class CarTypeItemOnClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            carId = "" + (position + 1);
            fareCalculator();
            // With a destination set, the fare is recomputed locally from the new car's terms, any
            // stored promo is applied, and then a server estimate is requested, whose response
            // sets the charges shown.
            if (destinationLat != 0.0 && destinationLong != 0.0) {
                calculateFare();
                if (promoCodeResponseModel != null
                        && promoCodeResponseModel.getPromoCodeId() != null) {
                    applyPromocode(promoCodeResponseModel);
                }
                callEstimateFareApi();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Sends the card number, type and nonce; AddCardDelegate handles the reply.
     */
    private void addCard(String cardNumber, String cardType, String nonce) {
        addCardApiCallAsyncTask = AsyncTaskForRequest.addCardApiTask(cardNumber, cardType, nonce,
                activity, new AddCardDelegate());
        addCardApiCallAsyncTask.execute(addCardApiCallAsyncTask);
    }

    private class AddCardDelegate implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            AddCardResponseModel addCardResponseModel = gson.fromJson(json, AddCardResponseModel
                    .class);
            // Accepted when the message equals "Card added successfully.", ignoring case, or when
            // the card-available flag is set. A null message with a non-null model would throw
            // here.
            if (addCardResponseModel != null && ((addCardResponseModel.getMessage().equalsIgnoreCase("Card" +
                    " added" +
                    " " +
                    "successfully.") || addCardResponseModel.isCardAvailable()))) {
                cardDetailsModel = new CardDetailsModel();
                cardDetailsModel.setCardNumber(addCardResponseModel.getCardNumber());
                cardDetailsModel.setCardType(addCardResponseModel.getCardType());
                txtCardNumber.setText(getFormattedCardNo(cardDetailsModel.getCardNumber()));
                txtEditCard.setVisibility(View.VISIBLE);
                txtCardNumber.setVisibility(View.VISIBLE);
                txtAddCard.setVisibility(View.GONE);
                paymentModeSelected = 2;
                appPreferenceManager.setCardType(addCardResponseModel.getCardType());
                appPreferenceManager.setIsCardAvailable(true);
                appPreferenceManager.setCreditCardNo(addCardResponseModel.getCardNumber());
                appPreferenceManager.setFormattedCardNumber(addCardResponseModel.getCardNumber());
            }
        }
    }

    private class AddCardListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Any open two-button dialog is closed first so that it does not remain over the
            // returning screen.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
            Intent intent = new Intent(activity, AddCardActivity.class);
            // Request code 9191 routes the returned card number to onActivityResult.
            startActivityForResult(intent, 9191);
        }
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // Parses a credit balance, not a rating. The raw JSON is stored, and the balance is
            // rounded up to a whole number: 12.2 is stored and shown as 13.
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                int balTemp = (int) Math.ceil(creditModel.getCredit());
                appPreferenceManager.setCreditBalance(balTemp + "");
                txtWalletBalance.setText(getString(R.string.currency_name) + " " + balTemp);
                Intent intent = new Intent();
                // Notifies other components that the credit changed.
                intent.setAction("com.melvolor.driver.CreditUpdateBrodcast");
                sendBroadcast(intent);
            }
        }
    }


    /**
     * Wallet mode (3) hides the card views and shows the balance, fetching it again on each
     * selection.
     */
    private class rbtnWalletOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            paymentModeSelected = 3;
            rbtnCash.setChecked(false);
            rbtnCard.setChecked(false);
            rbtnWallet.setChecked(true);
            txtAddCard.setClickable(true);
            txtEditCard.setClickable(true);
            txtAddCard.setVisibility(View.GONE);
            txtEditCard.setVisibility(View.GONE);
            viewEditCard.setVisibility(View.GONE);
            txtCardNumber.setVisibility(View.GONE);
            txtWalletBalance.setVisibility(View.VISIBLE);
            creditApiCall();
        }
    }


    private class rbtnCardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onCardFlowSelected();
        }
    }


    private class rbtnCashOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onCashFlowSelected();
        }
    }


    /**
     * Leaves card as the only payment choice by hiding the cash and wallet buttons. When a saved
     * card exists, txtAddCard keeps its current visibility.
     */
    private void setDefaultModeToCard() {
        rbtnCash.setVisibility(View.GONE);
        rbtnWallet.setVisibility(View.GONE);
        rbtnCard.setVisibility(View.VISIBLE);
        paymentModeSelected = 2;
        rbtnCash.setChecked(false);
        rbtnCard.setChecked(true);
        rbtnWallet.setChecked(false);
        txtAddCard.setClickable(true);
        txtEditCard.setClickable(true);
        txtWalletBalance.setVisibility(View.GONE);
        if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo()
                .length() > 0) {
            txtCardNumber.setText(getFormattedCardNo(appPreferenceManager.getCreditCardNo()));
            txtCardNumber.setVisibility(View.VISIBLE);
            txtEditCard.setVisibility(View.VISIBLE);
            viewEditCard.setVisibility(View.VISIBLE);
        } else {
            txtAddCard.setVisibility(View.VISIBLE);
        }
    }

    private void setCarTypesToSpinner() {
        // The adapter receives the outstation car-type names in resource order;
        // CarTypeItemOnClickListener turns the index into the car id.
        String[] carTypesList = getResources().getStringArray(R.array.array_outstation_car_types);
        CarTypeAdapter countryCodeAdapter = new CarTypeAdapter(activity, carTypesList);
        spnCarTypes.setAdapter(countryCodeAdapter);
    }

    /**
     * Ids "1" to "4" (surrounding spaces allowed) each set their own image and label; any other id
     * leaves both views unchanged.
     */
    private void setCarTypes(String carId) {

        if (carId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
            txtCarTypeValue.setText(getString(R.string.cartype_3));
        } else if (carId.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_4));
        }

    }

    /**
     * Outstation trips show the spinner row and a destination hint; other trips show the fixed
     * car-type row. Exactly one of the two rows and its divider line is visible.
     */
    private void manageOutstationViews() {
        if (isOutStationTour) {
            viewLineBelowCarType.setVisibility(View.GONE);
            rltCarType.setVisibility(View.GONE);
            viewLineBelowOutstation.setVisibility(View.VISIBLE);
            rltOutstationCarType.setVisibility(View.VISIBLE);
            txtDestinationValue.setHint(activity.getString(R.string.enter_destination));
        } else {
            viewLineBelowCarType.setVisibility(View.VISIBLE);
            rltCarType.setVisibility(View.VISIBLE);
            viewLineBelowOutstation.setVisibility(View.GONE);
            rltOutstationCarType.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the route reply. Replies with status ZERO_RESULTS or INVALID_REQUEST, at either
     * level, show an error toast. Any exception, such as missing rows or elements, is swallowed
     * with no message.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(json, DistanceResponseModel.class);

                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (responseModel.getRows().get(0).getElements().
                            get(0).getStatus() != null &&
                            !responseModel.getRows().get(0).getElements()
                                    .get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        // Each element's duration in seconds is converted to minutes and added to
                        // durationInMinute (900 s adds 15), while the distance is read from
                        // element 0 on every pass.
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements()
                                    .get(0).getDistance().getValue();
                            double durationInSeconds = responseModel.getRows().get(0).getElements().
                                    get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + (durationInSeconds / 60);
                        }

                        // Bounds are in meters. With bounds of 50000 and 300000, a 40000 m route
                        // is rejected for an outstation trip and no fare is computed.
                        if (isOutStationTour && (distanceInMts < outstationMinDistance ||
                                distanceInMts > outstationMaxDistance)) {
                            invalidSelectionForOutStation();
                        } else {
                            calculateFare();
                        }
                    } else {
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));

                    }
                } else {
                    displayToastMessage(activity.getResources().getString(R.string.error_occured));

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with the allowed range in km, then clears the
     * destination and hides the charges so that a new destination must be picked.
     */
    private void invalidSelectionForOutStation() {
        showDialog(String.format(activity.getResources().
                        getString(R.string.msg_outstation_alert),
                CommonUtils.metersToKilometers(outstationMinDistance),
                CommonUtils.metersToKilometers(outstationMaxDistance)), "", false);
        txtDestinationValue.setText("");
        destinationLat = 0.0;
        destinationLong = 0.0;
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
    }

    /**
     * Overrides the base-class hook. It does nothing once activity is null, and shows a progress
     * bar while the request runs.
     */
    @Override
    public void callPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest
                    .getPendingPaymentApiTask(activity, new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // An HTML page instead of JSON is treated as a server error.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                Gson gson = new Gson();
                TripInvoiceModel invoiceModel = gson.fromJson(json, TripInvoiceModel.class);
                // Navigation happens only for a real unpaid trip: a non-empty tour id other than
                // "-1".
                if (invoiceModel != null && !TextUtils.isEmpty(invoiceModel.getTourId()) &&
                        !invoiceModel.getTourId().trim().equals("-1")) {
                    goToPendingPayment(json);
                }
            }
        }
    }

    /**
     * Removes this screen from the application's activity stack and clears the rest before opening
     * the pending-payment screen with the raw invoice JSON.
     */
    private void goToPendingPayment(String json) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }
        Bundle bundle = new Bundle();
        bundle.putString("TRIP_INVOICE_DATA", json);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setOutStationTour(isOutStationTour);
        // The promo text is sent trimmed, or as "" when blank; the server response reports whether
        // it was applied.
        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
        // With no destination (0.0, 0.0), the destination coordinates are sent as null rather than
        // zeros.
        if (destinationLat == 0.0 && destinationLong == 0.0) {
            estimateFareRequestModel.setdLatitude(null);
            estimateFareRequestModel.setdLongitude(null);
        } else {
            estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
            estimateFareRequestModel.setdLongitude(String.valueOf(destinationLong));
        }

        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel,
                activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    /**
     * Copies the estimate's fare, distance, currency and promo fields into the shared fields that
     * the display and bookCar read. A null or HTML reply changes nothing except, for HTML, a
     * toast.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    Logger.debug("response Json" + json);
                    estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
                    if (estimateFareResponseModel != null) {
                        txtEstimatedCharges.setVisibility(View.VISIBLE);
                        txtEstimatedChargesText.setVisibility(View.VISIBLE);
                        isPromoCodeApplied = estimateFareResponseModel.isPromoCodeApplied();
                        promoCodeId = estimateFareResponseModel.getPromoCodeId();
                        discountAmount = estimateFareResponseModel.getDiscount();
                        promoCodeValue = estimateFareResponseModel.getPromoCode();
                        currencyValue = estimateFareResponseModel.getCurrency();
                        distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                        estimateFareWithDiscount = estimateFareResponseModel.getEstimateFareWithDiscount();
                        estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                        isPaymentPaid = estimateFareResponseModel.isPaymentPaid();
                        // Branch order matters. An unpaid account goes to pending payment and
                        // nothing is displayed. An applied promo shows the promo row. A promo that
                        // was typed but not applied shows the charges, warns and clears the field.
                        // Otherwise the plain charges are shown.
                        if (!isPaymentPaid) {
                            callPendingPaymentApiTask();
                        } else if (isPromoCodeApplied) {
                            applyPromocode();
                        } else if (!isPromoCodeApplied && !TextUtils.isEmpty(promoCodeValue)) {
                            setChargesToTextView();
                            displayLongToastMessage(activity.getString(
                                    R.string.invalid_promo_code));
                            etPromoCode.setText("");
                        } else {
                            setChargesToTextView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the promo row from the estimate response alone and changes no amounts. The server's
     * mode "2" is printed as a fixed amount in the response currency; any other mode is printed as
     * a percentage.
     */
    private void applyPromocode() {
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeValue);
        DecimalFormatSymbols otherSymbolsPromo = new DecimalFormatSymbols(Locale.US);
        otherSymbolsPromo.setDecimalSeparator('.');
        DecimalFormat decimalFormatPromo = new DecimalFormat("0", otherSymbolsPromo);
        String amountPromo = decimalFormatPromo.format(discountAmount);

        if (estimateFareResponseModel.getMode().equalsIgnoreCase("2")) {
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " " + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% " + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();

    }

    /**
     * Shows the discounted estimate. Visibility is only ever turned off here; setDestination and
     * the estimate response are the ones that turn it on. Outstation trips get the "charges"
     * label, and other trips the "estimated charges" label with an approximate note.
     */
    private void setChargesToTextView() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else if (isOutStationTour) {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.charges) + " : " + currencyValue + " "
                    + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount));
        } else {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : "
                    + currencyValue + " "
                    + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount) + "("
                    + getString(R.string.fare_calculator_approx) + ")");
        }
    }

    /**
     * Same layout as setChargesToTextView, but prints the undiscounted estimate; used once the
     * promo has been removed.
     */
    private void setChargesToTextViewWithoutDiscount() {
        if (estimateFareWithOutDiscount <= 0.0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else if (isOutStationTour) {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.charges) + " : "
                    + currencyValue + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
        } else {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : "
                    + currencyValue + " " + CommonUtils.formatFigureToTwoPlaces
                    (estimateFareWithOutDiscount) + "(" + getString(R.string.fare_calculator_approx)
                    + ")");
        }
    }

    private class PromoCodeAPIResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null && activity != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    PromoCodeResponseModel promoCodeTempModel = new Gson().fromJson(json, PromoCodeResponseModel.class);
                    // A reply without a promo code counts as invalid: it shows a toast and clears
                    // the field, leaving earlier promo state as it was.
                    if (promoCodeTempModel != null && promoCodeTempModel.getPromoCode() != null) {
                        applyPromocode(promoCodeTempModel);
                    } else {
                        displayLongToastMessage(activity.getString(R.string.invalid_promo_code));
                        etPromoCode.setText("");
                    }
                }

            }
        }
    }

    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    // Read directly: the parser's model is null for the error answers handled below.
                    BookingResponseModel messageModel = new Gson().fromJson(json, BookingResponseModel.class);
                    // Only SUCCESS and ERROR-BUSSINESS are handled; any other type leaves the
                    // screen as it is. A reply without a type would throw here.
                    if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("pickup", pickUpPlace);
                        hashMap.put("destination", destinationPlace);
                        SocketHelper.getInstance(activity).initSocketHelper();
                        sendPassengerBookingBroadcast();
                        sendPassengerRequestInProgressBroadcast();

                        // A new booking starts with no accepted or started job; the tour id is
                        // kept both in the controller's static field and in preferences.
                        ApplicationController.IS_JOB_ACCEPTED = false;
                        ApplicationController.IS_JOB_STARTED = false;
                        ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();
                        appPreferenceManager.setTourId(messageModel.getTourId());
                        finish();
                    } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                        // On a business error the socket opened by callBookACarApi is
                        // disconnected. Status 202 opens a dialog that cannot be cancelled and
                        // carries the "pending payment" action, so DialogDelegate starts the
                        // pending-payment request; other errors open a cancellable dialog.
                        SocketHelper.getInstance(activity).dissconnectSocket();
                        if (messageModel.getStatusCode() == 202) {
                            showDialog(messageModel.getMessages(), "pending payment", false);
                        } else {
                            showDialog(messageModel.getMessages(), "", true);
                        }
                    }
                }
            }
        }

    }

}
