/*
 * Collects and confirms a scheduled ride booking. Pickup and car type arrive through the launching
 * intent, the destination comes back from a map screen and the pickup time from a date-time
 * dialog. On creation a tariff request runs first; its result fills the fare rates and, when an
 * unpaid trip is reported, leads to a pending-payment screen instead. Each destination or promo
 * change triggers a server fare estimate whose figures and promo state are kept in fields and
 * shown in the charges text. Confirming validates destination and time, builds a BookACarModel,
 * asks yes or no, then posts the booking and closes with RESULT_OK on success.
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
import com.melvolor.dialogs.DateTimeDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.model.BookACarModel;
import com.melvolor.model.BookingResponseModel;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.ClientTokenModelResponse;
import com.melvolor.model.CreditModel;
import com.melvolor.model.EstimateFareRequestModel;
import com.melvolor.model.EstimateFareResponseModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.MinMaxTimeModel;
import com.melvolor.model.PromoCodeModel;
import com.melvolor.model.PromoCodeResponseModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.models.ElementModel;
import com.melvolor.models.RowsModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.socket.SocketHelper;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Keeps all booking state in instance fields that the click listeners and the asynchronous
 * callbacks below read and overwrite. Each callback overwrites them when its response is handled,
 * so the figures on screen come from the last response handled.
 */
public class ConfirmLaterBookingActivity extends AbstractFragmentActivity implements AppConstants {

    private EditText etDateTime;
    private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue, txtDestination, txtDestinationValue,
            txtEstimatedCharges, txtEstimatedChargesText, txtPromoCode, txtPromoCodeValue,
            txtPromoCodeDiscount, txtAddCard, txtCardNumber, txtEditCard, txtWalletBalance;

    private Spinner spnCarTypes;
    private ImageView imgCarType, imgRemovePromoCode;

    private LinearLayout lnLayoutDestination;
    private RelativeLayout rltApplyPromoCode, rltPromoCodeApplied;

    private RelativeLayout rltOutstationCarType, rltCarType;
    private View view;
    private View viewEditCard, viewLineBelowOutstation, viewLineBelowCarType;
    private RadioButton rbtnCard, rbtnCash, rbtnWallet;
    private EditText etPromoCode;
    private Button btnApplyPromoCode;
    private Button btnConfirm;
    private TwoButtonActionDialog twoButtonActionDialog;

    private String pickUpPlace;
    private String destinationPlace;
    private Double pickUpLongitude, pickUpLatitude;
    private boolean isOutStationTour;

    /**
     * totalFare and totalFareWithDiscount come from the local route-based calculation in
     * calculateFare; durationInMinute is a running sum that the route callback adds to rather than
     * replaces.
     */
    private double totalFare, distanceInKM, durationInMinute, distanceInMeters;
    private double estimateChargesWithoutPromo;
    /**
     * Tariff rates copied by fareCalculator from the tariff model; they stay zero until the first
     * tariff response has been parsed.
     */
    private double mInitialFare, mMinimumFare, mPerKm, mPerMinute, mBookingFee;
    private double mFreeDistance, mCancellationCharges, mDiscount;
    private double totalFareWithDiscount;
    private Double currentLat, currentLong;
    private Double receiverLat, receiverLng;
    private Double driverLat = 0.0, driverLng = 0.0;
    /**
     * 0.0 in both coordinates marks that no destination is chosen: callEstimateFareApi then sends
     * null coordinates, and a spinner change skips re-estimation.
     */
    private Double destinationLat = 0.0, destinationLong = 0.0;
    private double distanceDriver = 0.0;
    private Activity activity;
    private Bundle bundle;
    private String destinationAddress;
    private String carId;
    private ApiCallAsyncTask apiCallAsyncTaskEstimateFare,
            apiCallAsyncTaskCalculateRoute, bookACarApiCallAsyncTask, tokenApiCallAsyncTask;
    private BookACarModel bookACarModel;
    private CardDetailsModel cardDetailsModel;
    private FareDetailModel fareDetailModel;
    private EstimateFareResponseModel estimateFareResponseModel;
    /**
     * Promo id, promo code and currency as returned by the last server estimate;
     * RemovePromoCodeClickListener nulls the first two.
     */
    private String promoCodeId, promoCodeValue, currencyValue;
    private double discountAmount = 0.0;
    private boolean isPromoCodeApplied;
    private PromoCodeResponseModel promoCodeResponseModel;
    /**
     * Payment type sent with the booking, set only by initUI and the three radio-button listeners.
     */
    private int paymentModeSelected;
    private boolean isFixedFare = false;
    private String nonce = "";
    private ClientTokenModelResponse clientTokenModelResponse;
    private boolean isOldCard = true;
    /**
     * Server-format pickup time from setDateTime; bookCar checks the edit text for emptiness but
     * sends this value.
     */
    private String dateTimeVal;
    /**
     * Last tariff model received; null until the first tariff response parses, and while null the
     * date-time picker does not open and fareCalculator keeps the earlier rates.
     */
    private MinMaxTimeModel minMaxTimeModel;
    private double outstationMinDistance;
    private double outstationMaxDistance;
    private double walletBalance;
    private CardDetailsModel preBookingCardDetailsModel;
    /**
     * Starts false and is overwritten by both the tariff and the estimate responses; each time it
     * is false after one of them, a pending-payment lookup is made.
     */
    private boolean isPaymentPaid;
    /**
     * Formats with two decimals and a '.' separator whatever the device locale, so 3.456 becomes
     * "3.46".
     */
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    /**
     * Server estimate figures: the charges text shows the discounted one, the booking sends the
     * undiscounted one, and an undiscounted value of zero or less hides the charges text.
     */
    private double estimateFareWithDiscount;
    private double estimateFareWithOutDiscount;
    /**
     * Metres from the route lookup, used for the local fare and the outstation range check;
     * distanceInMeters instead holds the server estimate's distance, which the booking sends.
     */
    private double distanceInMts;

    /**
     * Order matters: initUI must bind the views before setListeners and setData touch them,
     * getIntentData must run before manageOutstationViews and setData, which read
     * isOutStationTour, pickUpPlace and carId, and the tariff request goes last because it uses
     * the carId from the intent, or "1" for an outstation tour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_later_booking);
        activity = this;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);
        formatter = ApplicationController.getNumberFormatter();
        initUI();
        setCarTypesToSpinner();
        setListeners();
        getIntentData();
        manageOutstationViews();
        setData();
        setStatusBar();
        callMinMaxTimeApiTask(carId);
    }

    /**
     * Three views share a destination listener, so tapping the row, its label or its value all
     * open the map picker.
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
        txtEditCard.setOnClickListener(new changeCardListener());
        txtAddCard.setOnClickListener(new addCardListener());
        etDateTime.setOnClickListener(new dateTimeInputListener());
        spnCarTypes.setOnItemSelectedListener(new CarTypeItemOnClickListener());
    }

    /**
     * For an outstation tour the fixed car-type row is hidden in favour of the spinner, so the
     * image and name are filled only for regular bookings with a car id. The destination starts
     * empty, and the card links start hidden and non-clickable; the wallet listener later makes
     * them clickable but keeps them hidden.
     */
    private void setData() {
        if (!isOutStationTour && !TextUtils.isEmpty(carId))
            setCarTypes(carId);
        txtPickupValue.setText(pickUpPlace);
        txtDestinationValue.setText("");
        txtAddCard.setClickable(false);
        txtEditCard.setClickable(false);
        txtAddCard.setVisibility(View.GONE);
        txtEditCard.setVisibility(View.GONE);
    }

    /**
     * The pickup coordinates arrive as strings and are parsed here, so the caller must supply both
     * as numeric text: a missing or non-numeric extra makes Double.parseDouble throw. The other
     * coordinate extras fall back to 0.0 when absent. An outstation tour always starts as car type
     * "1", which matches spinner position 0.
     */
    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        pickUpLatitude = Double.parseDouble(bundle.getString("pickUpLatitude"));
        pickUpLongitude = Double.parseDouble(bundle.getString("pickUpLongitude"));
        driverLat = bundle.getDouble("driverLocationLat", 0.0);
        driverLng = bundle.getDouble("driverLocationLng", 0.0);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.0);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.0);
        carId = bundle.getString("carId");
        isOutStationTour = bundle.getBoolean("isOutStationTour");
        if (isOutStationTour)
            carId = "1";
    }

    /**
     * Binds the views and sets the defaults the rest of the screen relies on: wallet balance, card
     * number, edit-card line, the applied-promo row and both charges texts start hidden, and cash
     * starts as the checked payment type. txtHeader and txtNotificationCount are inherited and are
     * used only after super.initUI().
     */
    @Override
    public void initUI() {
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
        etDateTime = (EditText) findViewById(R.id.et_date_time_value);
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
        txtCardNumber.setVisibility(View.GONE);
        txtEditCard = (TextView) findViewById(R.id.txt_edit_card);
        rbtnCard = (RadioButton) findViewById(R.id.rb_card);
        rbtnCash = (RadioButton) findViewById(R.id.rb_cash);
        rbtnWallet = (RadioButton) findViewById(R.id.rb_wallet);
        rbtnCash.setSelected(true);
        rbtnCash.setChecked(true);
        // 1 = cash payment
        paymentModeSelected = 1;

        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);

        spnCarTypes = (Spinner) findViewById(R.id.spn_car_type);
        rltOutstationCarType = (RelativeLayout) findViewById(R.id.rlt_outstation_car_type);
        rltCarType = (RelativeLayout) findViewById(R.id.rlt_car_type);
        viewLineBelowOutstation = findViewById(R.id.view_line_below_outstation);
        viewLineBelowCarType = findViewById(R.id.view_line_below_car_type);
    }

    /**
     * Copies the figures of the last tariff model into the m-prefixed rates that calculateFare
     * uses, plus the outstation distance limits in metres. The payment check runs even when the
     * model is null. In that case isPaymentPaid keeps whatever the last response set, which is
     * false before any response, and a pending-payment lookup is started.
     */
    private void fareCalculator() {
        if (minMaxTimeModel != null) {
            mInitialFare = minMaxTimeModel.getInitialFare();
            mMinimumFare = minMaxTimeModel.getMinimumFare();
            mPerKm = minMaxTimeModel.getPerKmFare();
            mPerMinute = minMaxTimeModel.getPerMinuteFare();
            mBookingFee = minMaxTimeModel.getBookingFees();
            mDiscount = minMaxTimeModel.getDiscount();
            mFreeDistance = minMaxTimeModel.getFreeDistance();
            mCancellationCharges = minMaxTimeModel.getCancellationCharges();
            outstationMinDistance = minMaxTimeModel.getOutstationMinDistance();
            outstationMaxDistance = minMaxTimeModel.getOutstationMaxDistance();
            outstationMaxDistance = minMaxTimeModel.getOutstationMaxDistance();
            isPaymentPaid = minMaxTimeModel.isPaymentPaid();
        }
        if (!isPaymentPaid) {
            callPendingPaymentApiTask();
        }

    }

    /**
     * Receives the map picker's result through onActivityResult. An address exactly equal to the
     * pickup text, case included, is rejected: destination, server figures and estimate model are
     * reset and the charges are hidden, and with destinationAddress null bookCar later refuses to
     * book. Any other address shows the charges views and requests a fresh server estimate; the
     * figures change only when that response arrives.
     */
    public void setDestination(Double lat, Double lng, String address) {
        destinationLat = lat;
        destinationLong = lng;
        destinationAddress = address;

        if (pickUpPlace != null && pickUpPlace.equals(destinationAddress)) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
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
            callEstimateFareApi();
        }
    }

    /**
     * Starts the local fare path. It zeroes the running totals and asks for the route between the
     * pickup and the chosen destination; calculateFare then runs from RouteCalculateApiCallResult
     * once the distance returns.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0.0;
        distanceInKM = 0.0;
        durationInMinute = 0.0;
        distanceInKM = 0.0;
        totalFare = 0.0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }

    /**
     * Resets distance and fare totals but not durationInMinute. Callers must zero that field
     * first, as calculateEstimatedCharges does, because the route callback adds each returned
     * duration to it.
     */
    private void calculateRoute(final Double calcRouteSrcLat, final Double calcRouteSrcLng,
                                final Double calcRouteDestLat, final Double calcRouteDestLng) {
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat,
                calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity,
                new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     * Takes the free distance off the route metres, with a floor of zero, converts the rest to
     * kilometres, adds initial fare, booking fee, distance charge and time charge, and raises the
     * result to the minimum fare. Example: 5500 m with 1000 m free gives 4.5 km; with initial 2,
     * fee 1, 1.2 per km, 0.5 per minute and 10 minutes the fare is 2 + 1 + 5.4 + 5 = 13.4, raised
     * to 15 if the minimum is 15. If a promo was accepted before, its discount is then taken off.
     */
    private void calculateFare() {
        double tempDistanceMeters = distanceInMts;
        distanceInKM = 0.0;
        if (mFreeDistance > 0) {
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
        estimateChargesWithoutPromo = totalFareWithDiscount;
        if (promoCodeResponseModel == null) {
            setChargesToTextView();
        } else {
            applyPromocode(promoCodeResponseModel);
        }
    }

    /**
     * Refreshes the number formatter and re-reads the credit balance each time the screen comes
     * back to the foreground, so the wallet text follows the server balance.
     */
    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
        creditApiCall();
    }

    /**
     * Only validates and prepares; the booking is sent from okListener after the passenger answers
     * yes. A destination is required and may not be blank or equal to the not-defined or
     * unknown-location strings, and a blank time field shows a dialog. Charges and total both
     * carry the undiscounted server estimate, and distance carries the server's metres, each as
     * text with two decimal places. Promo fields are added only when the last estimate carried a
     * promo id.
     */
    private void bookCar() {
        if (destinationAddress != null && !destinationAddress.equalsIgnoreCase("") && !destinationAddress.equalsIgnoreCase(getString(R.string.not_defined)) && !destinationAddress.equalsIgnoreCase(getString(R.string.unknown_location))) {
            if (etDateTime.getText().toString() != null && etDateTime.getText().toString().trim().equalsIgnoreCase("")) {
                showDialog(getString(R.string.enter_time), "", true);
            } else {
                bookACarModel = new BookACarModel();
                if (destinationAddress != null && destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))) {
                    destinationAddress = "";
                }
                if (destinationAddress == null || destinationAddress.length() == 0) {
                    destinationLat = 0.0;
                    destinationLong = 0.0;
                    destinationAddress = activity.getResources().getString(R.string.not_defined);
                }
                bookACarModel.setCarTypeId(carId);
                bookACarModel.setSourceAddress(pickUpPlace);
                bookACarModel.setsLatitude("" + pickUpLatitude);
                bookACarModel.setsLongitude("" + pickUpLongitude);
                bookACarModel.setDestinationAddress(destinationAddress);
                bookACarModel.setdLatitude("" + destinationLat);
                bookACarModel.setdLongitude("" + destinationLong);
                bookACarModel.setPaymentType(paymentModeSelected);
                if (estimateFareResponseModel != null && estimateFareResponseModel.getPromoCodeId() != null) {
                    bookACarModel.setPromoCodeApplied(isPromoCodeApplied);
                    bookACarModel.setPromoCodeId(promoCodeId);
                    bookACarModel.setPromoDiscount(discountAmount);
                }
                // If a formatting call throws, the fields after it in this block stay unset and
                // distance stays the empty string, which is still saved as the trip distance and
                // booked.
                String distance = "";
                try {
                    bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                    bookACarModel.setTotal("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
                    distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
                    bookACarModel.setDistance("" + distance);
                    bookACarModel.setRideLaterPickupTimeLogs(dateTimeVal);
                } catch (Exception e) {
                }
                bookACarModel.setOutStationTour(isOutStationTour);
                // The trip distance is written to preferences before the confirmation dialog, so
                // it is stored even if the passenger then answers no.
                appPreferenceManager.setTripDistance("" + distance);
                showDialog(false);
            }
        } else {
            displayToastMessage(getString(R.string.dest_enter_req));
        }
    }

    /**
     * Posts the prepared model, and BookACarApiResult handles the reply. The socket helper is
     * initialised alongside; BookACarApiResult disconnects it when a business error comes back.
     */
    private void callBookACarApi() {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarLaterApiTask(bookACarModel,
                activity, new BookACarApiResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    /**
     * Checks a promo on its own request, storing the task in the same field as the booking
     * request. PromoCodeAPIResult applies a valid answer with the local arithmetic of
     * applyPromocode(PromoCodeResponseModel). The apply button does not use this path; it goes
     * through the estimate request.
     */
    private void callPromoCodeApi(final PromoCodeModel promoCodeModel) {
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getPromoCodeApiTask(promoCodeModel,
                activity, new PromoCodeAPIResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        SocketHelper.getInstance(activity).initSocketHelper();
    }

    /**
     * Local discount path: takes the discount off the totalFareWithDiscount left by calculateFare
     * and swaps the promo input row for the applied row. With a fare of 15, fixed mode and
     * discount 3 leaves 12; any other mode with discount 10 takes 15 × 10 / 100 = 1.5, leaving
     * 13.5. setChargesToTextView then redraws the text from the server estimate fields.
     */
    private void applyPromocode(final PromoCodeResponseModel promoCodeTempModel) {
        promoCodeResponseModel = promoCodeTempModel;
        rltApplyPromoCode.setVisibility(View.GONE);
        rltPromoCodeApplied.setVisibility(View.VISIBLE);
        txtPromoCodeValue.setText("" + promoCodeResponseModel.getPromoCode());
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0", otherSymbols);

        // The "0" pattern rounds the label to a whole number with a '.' separator, so 12.7 shows
        // as "13", and the percentage branch can pass the text to Integer.parseInt.
        String amountPromo = decimalFormat.format(promoCodeTempModel.getDiscount());

        // mode 2 is a fixed amount, otherwise a percentage
        if (promoCodeTempModel.getMode() == 2) {
            discountAmount = promoCodeTempModel.getDiscount();
            totalFareWithDiscount = totalFareWithDiscount - discountAmount;
            txtPromoCodeDiscount.setText(activity.getResources().getString(R.string.currency_name) + " "
                    + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            discountAmount = (totalFareWithDiscount * promoCodeTempModel.getDiscount()) / 100;
            totalFareWithDiscount = totalFareWithDiscount - discountAmount;
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% "
                    + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();
    }

    /**
     * Single-button information dialog. The action string goes to the dialog together with
     * DialogDelegate, which reacts only to the text "pending payment".
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Generic two-button dialog, kept in twoButtonActionDialog so dismissDialog and the listeners
     * can close it.
     */
    private void showActionDialog(final String message, boolean cancelable, final String okMsg, final String cancelMsg,
                                  final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity,
                okMsg, cancelMsg, message, okListener, cancelListener);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancelable);
    }

    /**
     * Handles only successful results. Request 1234 is the map picker that
     * DestinationSelectListener starts: missing coordinates become 0.0, and a missing address
     * arrives as null and is passed on to setDestination as it is. Request 22222 refreshes the
     * credit balance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1234:
                    setDestination(data.getDoubleExtra("latitude", 0.0),
                            data.getDoubleExtra("longitude", 0.0),
                            data.getStringExtra("ADDRESS"));
                    break;
                case 22222:
                    creditApiCall();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fetches the credit balance, which CreditApiResult stores and shows in the wallet text; it
     * runs from onResume and after request 22222.
     */
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(
                activity, new CreditApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Stores a chosen pickup time in two forms: the first argument is displayed in the time field,
     * the second is kept in dateTimeVal and sent as the pickup time.
     */
    public void setDateTime(String dateTime, String dateTimeServer) {
        etDateTime.setText(dateTime);
        dateTimeVal = dateTimeServer;
    }

    /**
     * Requests the tariff and time limits for one car type and shows a progress message meanwhile.
     * MinMaxTimeApiCallResult stores the model, which also gates the date-time picker.
     */
    public void callMinMaxTimeApiTask(final String carTypeId) {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getMinMaxTimeApiTask(activity,
                new MinMaxTimeApiCallResult(), carTypeId);
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Booking confirmation: yes runs okListener, which sends the booking, and no runs
     * cancelDialogListener, which only closes the dialog.
     */
    private void showDialog(boolean cancelable) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity,
                activity.getResources().getString(R.string.yes), getString(R.string.no),
                getString(R.string.confirm_booking_msg), new okListener(), new cancelDialogListener());
        twoButtonActionDialog.setCancelable(cancelable);
        twoButtonActionDialog.show();
    }

    /**
     * Fare-fetch failure dialog that cannot be cancelled: retry repeats the tariff request for the
     * current car id, and go back leaves the screen.
     */
    private void showDialog() {
        twoButtonActionDialog = new TwoButtonActionDialog(activity,
                activity.getResources().getString(R.string.retry), getString(R.string.go_back),
                getString(R.string.fare_fetch_err_msg), new retryListener(), new goBackListener());
        twoButtonActionDialog.setCancelable(false);
        twoButtonActionDialog.show();
    }

    /**
     * Closes whichever two-button dialog was created last, since each one is stored in the same
     * field; a null or already closed dialog is ignored.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * Fills the outstation spinner from a string array. CarTypeItemOnClickListener turns a
     * position into a car id by adding one, so the array order must follow ids 1, 2, 3 and so on.
     */
    private void setCarTypesToSpinner() {
        String[] carTypesList = getResources().getStringArray(R.array.array_outstation_car_types);
        CarTypeAdapter countryCodeAdapter = new CarTypeAdapter(activity, carTypesList);
        spnCarTypes.setAdapter(countryCodeAdapter);
    }

    /**
     * Maps car ids "1" to "4", with surrounding whitespace trimmed, to an image and a name; any
     * other id leaves the row as laid out.
     */
    private void setCarTypes(final String carTypeId) {
        if (carTypeId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carTypeId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carTypeId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
            txtCarTypeValue.setText(getString(R.string.cartype_3));
        } else if (carTypeId.trim().equals("4")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_4));
        }
    }

    /**
     * Shows exactly one car-type control with its divider line: the spinner row for outstation
     * tours, the fixed row otherwise.
     */
    private void manageOutstationViews() {
        if (isOutStationTour) {
            viewLineBelowCarType.setVisibility(View.GONE);
            rltCarType.setVisibility(View.GONE);
            viewLineBelowOutstation.setVisibility(View.VISIBLE);
            rltOutstationCarType.setVisibility(View.VISIBLE);
        } else {
            viewLineBelowCarType.setVisibility(View.VISIBLE);
            rltCarType.setVisibility(View.VISIBLE);
            viewLineBelowOutstation.setVisibility(View.GONE);
            rltOutstationCarType.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the route length falls outside the outstation range. The limits are kept in metres
     * and converted with CommonUtils.metersToKilometers for the non-cancelable message. It then
     * clears the destination text and coordinates and hides the charges.
     */
    private void invalidSelectionForOutStation() {
        showDialog(String.format(activity.getResources().getString(R.string.msg_outstation_alert),
                        CommonUtils.metersToKilometers(outstationMinDistance),
                        CommonUtils.metersToKilometers(outstationMaxDistance)),
                "", false);
        txtDestinationValue.setText("");
        destinationLat = 0.0;
        destinationLong = 0.0;
        txtEstimatedCharges.setVisibility(View.GONE);
        txtEstimatedChargesText.setVisibility(View.GONE);
    }

    /**
     * Looks up an unpaid trip with a visible progress bar. PendingPaymentApiCallResult leaves the
     * screen only when the answer carries a usable tour id.
     */
    @Override
    public void callPendingPaymentApiTask() {
        if (activity != null) {
            ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity,
                    new PendingPaymentApiCallResult());
            pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
            pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
        }
    }

    /**
     * Removes this activity from the application's activity stack before clearing the stack, then
     * opens PendingPaymentActivity with the raw invoice JSON under TRIP_INVOICE_DATA. It uses a
     * local bundle, so the intent bundle field is left untouched.
     */
    private void goToPendingPayment(final String json) {
        if (activity != null) {
            ApplicationController.activityStack.remove(activity);
            clearActivityStack();
        }

        Bundle bundle = new Bundle();
        bundle.putString("TRIP_INVOICE_DATA", json);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    /**
     * Builds the server estimate request from the current car id, the outstation flag, the pickup
     * and the trimmed promo text, which is an empty string when none is typed.
     * EstimateFareApiCallResult handles the reply, so a typed promo is checked as part of each
     * estimate.
     */
    private void callEstimateFareApi() {
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setOutStationTour(isOutStationTour);

        if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
            estimateFareRequestModel.setPromoCode(etPromoCode.getText().toString().trim());
        } else {
            estimateFareRequestModel.setPromoCode("");
        }
        estimateFareRequestModel.setCarTypeId(carId);

        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLongitude));
        // A destination of 0.0, 0.0 means none is chosen yet and is sent as null coordinates.
        if (destinationLat == 0 && destinationLong == 0) {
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
     * Server-side promo path, called only from EstimateFareApiCallResult after a non-null
     * estimate, so estimateFareResponseModel is set here. The label uses the server's discount and
     * currency: mode "2" with a discount of 5 reads as the currency, then "5", then the discount
     * word, and any other mode reads "5% " plus the discount word. The discount is formatted
     * without decimals, so parseInt accepts it.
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
            txtPromoCodeDiscount.setText(estimateFareResponseModel.getCurrency() + " "
                    + amountPromo + " " + activity.getResources().getString(R.string.discount));
        } else {
            txtPromoCodeDiscount.setText(Integer.parseInt(amountPromo) + "% "
                    + activity.getResources().getString(R.string.discount));
        }
        setChargesToTextView();

    }

    /**
     * Writes the discounted server estimate. It only ever hides the views and never shows them, so
     * callers make them visible first; an undiscounted estimate of zero or less hides them.
     * Outstation tours get the round-trip label and regular bookings the approximate label, both
     * with the currency from the estimate.
     */
    private void setChargesToTextView() {
        if (estimateFareWithOutDiscount <= 0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else{
            if (isOutStationTour) {
                txtEstimatedCharges.setText(activity.getResources().getString(R.string.charges)
                        + " : " + currencyValue + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount)
                        + " " + activity.getResources().getString(R.string.round_trip));
            } else {
                txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges)
                        + " : " + currencyValue + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareWithDiscount)
                        + "(" + getString(R.string.fare_calculator_approx) + ")");
            }
        }
    }

    /**
     * Same layout with the undiscounted figure. It is used after a promo is removed, so the
     * charges text changes without a new request.
     */
    private void setChargesToTextViewWithoutDiscount() {
        if (estimateFareWithOutDiscount <= 0) {
            txtEstimatedCharges.setVisibility(View.GONE);
            txtEstimatedChargesText.setVisibility(View.GONE);
        } else {
            if (isOutStationTour) {
                txtEstimatedCharges.setText(activity.getResources().getString(R.string.charges)
                        + " : " + currencyValue + " " +
                        CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount) +
                        " " + activity.getResources().getString(R.string.round_trip));
            } else {
                txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges)
                        + " : " + currencyValue + " " +
                        CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount) +
                        "(" + getString(R.string.fare_calculator_approx) + ")");
            }
        }
    }

    // ********** LISTENERS *********** //

    private class ApplyPromoCodeClickListener implements View.OnClickListener {
        /**
         * Applies a promo by re-running the estimate with the typed code; an empty or blank field
         * only shows a toast.
         */
        @Override
        public void onClick(final View v) {
            if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {
                callEstimateFareApi();
                hideKeyboard(rltApplyPromoCode);
            } else {
                displayToastMessage(getString(R.string.please_enter_promo_code));
            }
        }
    }

    /**
     * Closes any open two-button dialog, then opens the card form with saveCard set to true.
     */
    private class addCardListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
            Intent intent = new Intent(activity, AddCardActivity.class);
            intent.putExtra("saveCard", true);
            startActivityForResult(intent, 9191);
        }
    }

    /**
     * Opens the same card form, passing the card number when cardDetailsModel holds one.
     */
    private class changeCardListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            Intent intent = new Intent(activity, AddCardActivity.class);
            if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null) {
                intent.putExtra("cardNumber", cardDetailsModel.getCardNumber());
            }
            intent.putExtra("saveCard", true);
            startActivityForResult(intent, 9191);
        }
    }

    /**
     * The picker takes its limits from the tariff model, so taps before the tariff response has
     * arrived do nothing.
     */
    private class dateTimeInputListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            if (minMaxTimeModel != null) {
                DateTimeDialog dateTimeDialog = new DateTimeDialog(activity, minMaxTimeModel);
                dateTimeDialog.show();
            }
        }
    }

    /**
     * Wallet shows the balance text that CreditApiResult keeps current and hides every card view.
     */
    private class rbtnWalletOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            // 3 = wallet payment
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
        }
    }

    /**
     * Only switches the radio state; the card views keep their current visibility and
     * clickability.
     */
    private class rbtnCardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            // 2 = card payment
            paymentModeSelected = 2;
            rbtnCash.setChecked(false);
            rbtnCard.setChecked(true);
            rbtnWallet.setChecked(false);
        }
    }

    /**
     * Returns to the state set by initUI and setData: card links hidden and non-clickable, and
     * balance hidden.
     */
    private class rbtnCashOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            // 1 = cash payment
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
    }

    private class rechargeNowClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
        }
    }

    /**
     * Answer no to the booking confirmation: closes the dialog and sends nothing.
     */
    private class cancelDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    /**
     * bookCar validates and opens the confirmation; nothing is sent until the passenger answers
     * yes.
     */
    private class BookingConfirmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View arg0) {
            bookCar();
        }
    }

    /**
     * Clears the typed code and all promo state, then redraws the charges with the undiscounted
     * server figure without a new request; the next estimate sends an empty promo code.
     */
    private class RemovePromoCodeClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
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

    /**
     * Opens the map picker near the passenger's application-wide location, falling back to 0.0,
     * 0.0 when the latitude is unknown. It also passes the pickup, the outstation flag and the car
     * id. The result comes back to onActivityResult under request 1234.
     */
    private class DestinationSelectListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;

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
            i.putExtra("is_outstation", isOutStationTour);
            i.putExtra("car_type_id", carId);
            activity.startActivityForResult(i, 1234);
        }
    }

    // ************ ASYNC CALLBACKS *************//

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * A top-level status of ZERO_RESULTS or INVALID_REQUEST, or an element status that is
         * missing or ZERO_RESULTS, ends in an error toast. The distance is read from the first
         * element, while the durations of all elements are added to durationInMinute; 900 s adds
         * 15 minutes. Any exception during parsing ends the callback with no message.
         */
        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(json, DistanceResponseModel.class);
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                    if (!responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                        if (responseModel.getRows().get(0).getElements().get(0).getStatus() != null
                                && !responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                            for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                                distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
                                double durationInSeconds = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                                durationInMinute = (double) (durationInMinute + (durationInSeconds / 60));
                            }
                            // With limits of 50000 and 300000 m, a 40000 m outstation route is
                            // rejected, and a 120000 m route goes on to calculateFare.
                            if (isOutStationTour && (distanceInMts < outstationMinDistance
                                    || distanceInMts > outstationMaxDistance)) {
                                invalidSelectionForOutStation();
                            } else {
                                calculateFare();
                            }
                        } else {
                            displayToastMessage(getString(R.string.error_occured));
                        }
                    } else {
                        displayToastMessage(getString(R.string.error_occured));
                    }
                } else {
                    displayToastMessage(getString(R.string.error_occured));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the raw JSON and the credit rounded up to a whole number, so 12.3 becomes 13. It then
     * updates the wallet text and broadcasts the credit-update action to any registered receiver.
     */
    private class CreditApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                int balTemp = (int) Math.ceil(creditModel.getCredit());
                appPreferenceManager.setCreditBalance("" + balTemp);
                txtWalletBalance.setText(getString(R.string.currency_name) + " " + balTemp);
                Intent intent = new Intent();
                intent.setAction("com.melvolor.driver.CreditUpdateBrodcast");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Receives text back from CommonInfoDialog. Only "pending payment", the action given to the
     * error dialog of a status-202 booking reply, starts the lookup.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            String msg = message;
            if (msg.equals("pending payment")) {
                callPendingPaymentApiTask();
            }
        }
    }

    /**
     * A reply that is an HTML page counts as failure and shows a toast. A reply that the parser
     * cannot turn into a model leaves the earlier model and rates in place.
     */
    private class MinMaxTimeApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                MinMaxTimeModel tempModel = responseParser.getTimeModel(json);
                if (tempModel != null) {
                    minMaxTimeModel = tempModel;
                    fareCalculator();
                }
            }
        }
    }

    /**
     * Retry in the fare-fetch failure dialog: closes it and requests the tariffs again for the
     * current car id.
     */
    private class retryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
            callMinMaxTimeApiTask(carId);
        }
    }

    /**
     * Go back in the fare-fetch failure dialog: closes it and leaves through the normal back
     * handling.
     */
    private class goBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
            onBackPressed();
        }
    }

    /**
     * Yes in the booking confirmation: closes the dialog and posts the booking prepared by
     * bookCar.
     */
    private class okListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
            callBookACarApi();
        }
    }

    /**
     * SUCCESS sets the application-wide ride-later flag, returns RESULT_OK to the caller and
     * finishes. ERROR-BUSSINESS disconnects the socket that was started with the request and shows
     * the server's messages; status code 202 gets a non-cancelable dialog whose action leads to
     * the pending-payment lookup. Any other type, and a null reply, get no reaction.
     */
    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    // Read directly: the parser's model is null for the error answers handled below.
                    BookingResponseModel messageModel = new Gson().fromJson(json, BookingResponseModel.class);
                    if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                        ApplicationController.IS_RIDE_LATER_BOOKING = true;
                        setResult(RESULT_OK);
                        finish();
                    } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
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

    /**
     * Parses the same reply as both a promo model and a message model. A promo code in the reply
     * is applied locally; otherwise the first server message, or a generic invalid-code text, is
     * shown and the input is cleared.
     */
    private class PromoCodeAPIResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null && activity != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    PromoCodeResponseModel promoCodeTempModel = new Gson().fromJson(json, PromoCodeResponseModel.class);
                    MessageModel messageModel = new Gson().fromJson(json, MessageModel.class);
                    if (promoCodeTempModel != null && promoCodeTempModel.getPromoCode() != null) {
                        applyPromocode(promoCodeTempModel);
                    } else {
                        if (messageModel != null) {
                            displayLongToastMessage(messageModel.getMessages()[0]);
                        } else {
                            displayLongToastMessage(getString(R.string.invalid_promo_code));
                        }
                        etPromoCode.setText("");
                    }
                }
            }
        }
    }

    /**
     * Leaves for the pending-payment screen only when the invoice has a tour id that is non-empty
     * and, once trimmed, not "-1"; otherwise the booking screen stays.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                Gson gson = new Gson();
                TripInvoiceModel invoiceModel = gson.fromJson(json, TripInvoiceModel.class);
                if (invoiceModel != null && !TextUtils.isEmpty(invoiceModel.getTourId())
                        && !invoiceModel.getTourId().trim().equals("-1")) {
                    goToPendingPayment(json);
                }
            }
        }
    }

    /**
     * Copies every figure of the estimate into fields, then branches. An unpaid trip starts the
     * pending-payment lookup and skips the display. An applied promo goes through
     * applyPromocode(). A promo code the server returned but did not apply shows the charges, an
     * invalid-code toast, and clears the input. Otherwise the plain charges are shown. A null
     * model hides the charges and, for an outstation tour, clears the destination, so a new one
     * must be picked before booking.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null)
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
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

                        // When this is false, no promo or charge display happens for this
                        // response.
                        if (!isPaymentPaid) {
                            callPendingPaymentApiTask();
                        } else {
                            if (isPromoCodeApplied) {
                                applyPromocode();
                            } else if (!isPromoCodeApplied && !TextUtils.isEmpty(promoCodeValue)) {
                                setChargesToTextView();
                                displayLongToastMessage(activity.getString(R.string.invalid_promo_code));
                                etPromoCode.setText("");
                            } else {
                                setChargesToTextView();
                            }
                        }
                    } else {
                        txtEstimatedCharges.setVisibility(View.GONE);
                        txtEstimatedChargesText.setVisibility(View.GONE);
                        if (isOutStationTour) {
                            txtDestinationValue.setText("");
                            destinationAddress = "";
                            destinationLat = 0.0;
                            destinationLong = 0.0;
                        }
                    }
                }
            }
        }
    }

    /**
     * A spinner position becomes a car id by adding one, so position 2 selects "3". The tariff
     * model is not fetched again for the new id; fareCalculator reapplies the rates already held.
     */
    public class CarTypeItemOnClickListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            carId = "" + (position + 1);
            fareCalculator();
            // A new estimate runs only when both destination coordinates are non-zero, that is,
            // after a destination has been picked.
            if (destinationLat.doubleValue() != 0.0 && destinationLong.doubleValue() != 0.0)
                callEstimateFareApi();
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    }
}
