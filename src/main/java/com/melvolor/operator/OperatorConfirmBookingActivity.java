/*
 * Operator screen that confirms a booking for a passenger: it shows the chosen car type and pickup
 * place, lets the operator pick an optional destination on a map, estimates the fare and sends the
 * booking. onCreate reads pickup data and car type from the launching intent, loads that car
 * type's rates from the cached car-type list and fills the views. A picked destination comes back
 * through onActivityResult to setDestination, which starts a distance request. Its callback adds
 * distance and duration to shared fields, and calculateFare turns them into the shown estimate.
 * Tapping confirm validates the passenger fields, builds a BookACarModel from that shared state
 * and posts it, and a successful reply closes the screen with RESULT_OK.
 */
package com.melvolor.operator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.CountryCodeAdapterAlternate;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.model.BookACarModel;
import com.melvolor.model.BookingResponseModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.models.ElementModel;
import com.melvolor.models.RowsModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.FareDialogLocationFromMapActivity;
import com.melvolor.socket.SocketHelper;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.ValidationRule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OperatorConfirmBookingActivity extends AbstractFragmentActivity {
    private Activity activity;
    private Button btnConfirm;
    private ImageView imgCarType;
    private LinearLayout lnLayoutDestination;
    private TwoButtonActionDialog twoButtonActionDialog;
    private DecimalFormat decimalFormat;
    private NumberFormat formatter;
    private TextView txtCarType, txtCarTypeValue, txtPickup, txtPickupValue, txtDestination, txtDestinationValue, txtEstimatedCharges;
    private String pickUpPlace, destinationPlace, destinationAddress;
    /**
     * Pickup coordinates come from the intent. Destination coordinates stay null until a
     * destination is picked, and bookCar writes 0.0 into them when none was.
     */
    private Double pickUpLatitude, pickUpLongitude, destinationLat, destinationLong;
    private Bundle bundle;
    private Double driverLat = 0.0;
    private Double receiverLng;
    private Double receiverLat;

    /**
     * Raw fare before the minimum floor is applied; totalFareWithDiscount holds the floored value
     * that is shown and sent.
     */
    private double totalFare;

    private Double driverLng = 0.0;
    private double distanceDriver = 0.0;

    // -------- From fare calculator------------------
    private Double currentLat, currentLong;

    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
    private String carId;

    /**
     * Running totals filled by the route callback. The callback adds to them instead of assigning,
     * so they must be zeroed before each route request.
     */
    private double distanceInKM;
    private double durationInMinute;
    /**
     * Rates of the selected car type, copied from the cached list by fareCalculator. They stay 0.0
     * when no entry matches carId, which makes the estimate 0.
     */
    private double mInitialFare;
    private double mMinimumFare;
    private double mPerKm;
    private double mPerMinute;
    private double mBookingFee;
    private double mDiscount;
    private double mCancellationCharges;
    private double totalFareWithDiscount;

    /**
     * Callback for info dialogs; it ignores the message, so closing a dialog triggers nothing
     * further.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
        }
    }

    private int paymentModeSelected;

    private EditText etPassengerName;
    private EditText etPassengerContact;
    private EditText etPassengerEmail;

    private String passengerName;
    private String passnegerContact;
    private String passnegerEmail;

    private Spinner spnCountryId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_corporate_booking);
        // This must be set before initUI, which reads resources through it.
        activity = OperatorConfirmBookingActivity.this;
        // US symbols keep '.' as the decimal separator, and the pattern pads to two integer
        // digits: 7.5 becomes 07.50 and 35 becomes 35.00.
        final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("00.00", otherSymbols);
        formatter = ApplicationController.getNumberFormatter();
        initUI();
        setListeners();
        // Intent data must be read before fareCalculator and setData, because both read carId and
        // setData also needs pickUpPlace.
        getIntentData();
        fareCalculator();
        setData();
        setStatusBar();
        setCountryCodeToSpinner();
    }


    private void setListeners() {
        lnLayoutDestination.setOnClickListener(new DestinationSelectListener());
        txtDestination.setOnClickListener(new DestinationSelectListener());
        txtDestinationValue.setOnClickListener(new DestinationSelectListener());
        btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());
    }

    private void setData() {
        // carId must be non-null and is compared after trimming. Values other than 1, 2 or 3 keep
        // the layout's default image and text.
        if (carId.trim().equals("1")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
            txtCarTypeValue.setText(getString(R.string.cartype_1));
        } else if (carId.trim().equals("2")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
            txtCarTypeValue.setText(getString(R.string.cartype_2));
        } else if (carId.trim().equals("3")) {
            imgCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
            txtCarTypeValue.setText(getString(R.string.cartype_3));

        }

        txtPickupValue.setText((pickUpPlace));
        // The destination starts empty because it is optional.
        txtDestinationValue.setText("");
    }

    private void getIntentData() {
        bundle = getIntent().getExtras();
        pickUpPlace = bundle.getString("pickUpPlace");
        // Pickup coordinates arrive as strings and are parsed here, so a missing or non-numeric
        // extra throws and the caller must supply both.
        pickUpLatitude = Double.parseDouble(bundle.getString("pickUpLatitude"));
        pickUpLongitude = Double.parseDouble(bundle.getString("pickUpLongitude"));
        // Driver and current positions fall back to 0.0 when the extras are absent.
        driverLat = bundle.getDouble("driverLocationLat", 0.00);
        driverLng = bundle.getDouble("driverLocationLng", 0.00);
        currentLat = bundle.getDouble("currentLatForDestScreen", 0.00);
        currentLong = bundle.getDouble("currentLngForDestScreen", 0.00);
        carId = bundle.getString("carId");
    }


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
        imgCarType = (ImageView) findViewById(R.id.img_car_type);
        lnLayoutDestination = (LinearLayout) findViewById(R.id.ln_layout_destination);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_booking);
        paymentModeSelected = 1;
        // txtHeader and txtNotificationCount come from the superclass, which is why super.initUI
        // runs first.
        txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));
        txtNotificationCount.setVisibility(View.GONE);
        // The estimate line stays hidden until setDestination shows it.
        txtEstimatedCharges.setVisibility(View.GONE);
        etPassengerContact = (EditText) findViewById(R.id.et_passenger_number);
        etPassengerEmail = (EditText) findViewById(R.id.et_passenger_email);
        etPassengerName = (EditText) findViewById(R.id.et_passenger_name);
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
    }


    private void fareCalculator() {
        // Rates come from car-type JSON cached in preferences, not from a network call.
        String json = appPreferenceManager.getCarTypeData();
        ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);
        if (fareDetailModel != null) {
            if (fareDetailModel != null && fareDetailModel.size() == 0)
                return;
            else
            for (FareDetailModel carTypeModel : fareDetailModel) {

                // The id match ignores case. If several entries match, the rates of the last one
                // win.
                if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + carId)) {
                    mInitialFare = carTypeModel.getInitialFare();
                    mMinimumFare = carTypeModel.getMinimumFare();
                    mPerKm = carTypeModel.getPerKmFare();
                    mPerMinute = carTypeModel.getPerMinuteFare();
                    mBookingFee = carTypeModel.getBookingFees();
                    mDiscount = carTypeModel.getDiscount();
                    mCancellationCharges = carTypeModel.getCancellationCharges();
                    Logger.debug(carTypeModel.getInitialFare() + ":::" + carTypeModel.getCarTypeId() + ":::" + carTypeModel.getPerKmFare());
                }
            }
        }
    }


    /**
     * This method is set destination value here
     */
    public void setDestination(Double dLat, Double dLng, String particularPlace) {
        destinationLat = dLat;
        destinationLong = dLng;
        destinationAddress = particularPlace;
        txtDestinationValue.setText(destinationAddress);
        // The line is shown before the route reply arrives, so its previous text stays visible
        // until calculateFare replaces it.
        txtEstimatedCharges.setVisibility(View.VISIBLE);
        calculateEstimatedCharges();
    }

    private void calculateEstimatedCharges() {
        // This zeroes the accumulators the route callback adds onto, so a new destination does not
        // stack on the previous route.
        totalFare = 0;
        distanceInKM = 0.0;
        durationInMinute = 0.0;
        distanceInKM = 0.0;
        totalFare = 0.0;
        calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
    }


    /**
     * This method is to calculate a route between pick up and destination lat long
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        // The request runs asynchronously; RouteCalculateApiCallResult receives the reply and then
        // calls calculateFare.
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }


    /**
     * This method is to calculate Fare
     */
    private void calculateFare() {
        // For example, initial 5 plus booking fee 2 plus 10 km at 1.5 plus 20 min at 0.5, minus a
        // discount of 3, gives 29. With a minimum of 35, the floor below shows 35.00.
        totalFare = (mInitialFare + mBookingFee + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute)) - mDiscount;

        if (totalFare < mMinimumFare)
            totalFareWithDiscount = mMinimumFare;
        else
            totalFareWithDiscount = totalFare;
        // Non-Arabic locales use the padded US format, while Arabic uses the application-wide
        // formatter refreshed in onResume.
        if (!Locale.getDefault().getLanguage().equals("ar")) {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : " + activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(totalFareWithDiscount) + " (Approx.)");
        } else {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : " + activity.getResources().getString(R.string.currency_name) + " " + formatter.format(totalFareWithDiscount) + " (Approx.)");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The formatter is fetched again on each resume, so the Arabic estimate uses the
        // application's current formatter.
        formatter = ApplicationController.getNumberFormatter();
    }


    /**
     * This method is to book a car .
     */
    private void bookCar() {
        // Nothing is sent unless validation passes. Validation also copies the trimmed field texts
        // into the passenger fields used below.
        if (validateFields()) {
            bookACarModel = new BookACarModel();

            // Without a destination, the booking is sent with 0.0 coordinates and the not-defined
            // label. Charges then stay 00.00 if no route was ever calculated.
            if (destinationAddress == null || destinationAddress.length() == 0) {
                destinationLat = 0.00;
                destinationLong = 0.00;
                destinationAddress = activity.getResources().getString(R.string.not_defined);
            }


            bookACarModel.setCarTypeId(carId);

            bookACarModel.setSourceAddress(pickUpPlace);
            // Coordinates are sent as strings built by concatenation.
            bookACarModel.setsLatitude("" + pickUpLatitude);
            bookACarModel.setsLongitude("" + pickUpLongitude);

            bookACarModel.setDestinationAddress(destinationAddress);
            bookACarModel.setdLatitude("" + destinationLat);
            bookACarModel.setdLongitude("" + destinationLong);

            bookACarModel.setpFirstName(passengerName);
            bookACarModel.setpLastName("");

            bookACarModel.setpEmail(passnegerEmail);
            bookACarModel.setpPhone(passnegerContact);
            // Validation already requires a contact, so after it passes this guard holds and the
            // spinner's selected code is always attached.
            if(passnegerContact!=null&&passnegerContact.length()>0){
                bookACarModel.setpPhoneCode(spnCountryId.getSelectedItem().toString());
            }
            String distance = "";
            try {
                // Charges and distance use the same two-decimal US format, and the distance adds
                // distanceDriver to the route length. If formatting throws, distance stays empty
                // and that empty string is still stored as the trip distance.
                bookACarModel.setCharges("" + formatFigureToTwoPlaces(totalFareWithDiscount));
                distance = formatFigureToTwoPlaces(distanceInKM + distanceDriver);
                bookACarModel.setDistance("" + distance);
            } catch (Exception e) {}
            appPreferenceManager.setTripDistance("" + distance);
            callBookACarApi();
        }
    }

    private boolean validateFields() {
        boolean isValid = false;
        // Fields are checked in the order name, contact, email. The first failure shows a dialog
        // and leaves isValid false.
        passengerName = etPassengerName.getText().toString().trim();
        passnegerContact = etPassengerContact.getText().toString().trim();
        passnegerEmail = etPassengerEmail.getText().toString().trim();

        ValidationRule validationRule = new ValidationRule();
        if (passengerName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_first_name_p), "", true);
        } else if (!validationRule.isValidFullName(passengerName)) {
            showDialog(activity.getResources().getString(R.string.invalid_name_p), "", true);
        } else if (passnegerContact.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_mobile_p), "", true);
        } else if (passnegerContact.length() < 7) {
            showDialog(activity.getResources().getString(R.string.invalid_mobile_p), "", true);
        } else if (passnegerEmail.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_email_p), "", true);
        } else if (!validationRule.isValidEmail(passnegerEmail)) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        }else if (passnegerEmail.contains(" ")) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * This method is used to format an amount to 2 decimal places
     */
    public String formatFigureToTwoPlaces(double value) {
        // A fresh formatter per call gives the same output as decimalFormat: 3.456 becomes 03.46
        // and 3 becomes 03.00.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String output = myFormatter.format(value);
        return output;
    }



    /**
     * This method is to call api to book a car type.
     */
    private void callBookACarApi() {

        // The reply is handled by BookACarApiResult.
        bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarOperatorApiTask(bookACarModel, activity, new BookACarApiResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
        // The shared socket helper is initialised as soon as the request starts, without waiting
        // for the reply.
        SocketHelper.getInstance(activity).initSocketHelper();
    }


    private void showDialog(String message, String action, boolean cancelable) {
        // The OK label is fixed, action is passed through unchanged, and cancelable is applied
        // after show.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);

    }

    private BookACarModel bookACarModel;

    private ApiCallAsyncTask bookACarApiCallAsyncTask;


    private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            if (result != null) {
                BookingResponseModel bookingResponseModel = gson.fromJson(result, BookingResponseModel.class);
                // A null result does nothing. If a type is missing, this throws. Response types
                // other than these two are ignored silently.
                if (bookingResponseModel.getType().equalsIgnoreCase("SUCCESS")) {
                    // On success, the screen closes without showing any confirmation; the booking
                    // screen is reset through the result.
                    setResult(RESULT_OK);
                    finish();
                } else if (bookingResponseModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                    // Business errors show the server's message in a cancelable dialog and keep
                    // the screen open for another attempt.
                    showDialog(bookingResponseModel.getMessages(), "", true);
                }

            }
        }
    }

    /**
     * This method is to perform actions on cancel button click.
     */
    private class cancelDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only a dialog created by showActionDialog that is still showing gets dismissed.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing())
                twoButtonActionDialog.dismiss();

        }
    }


    private void showActionDialog(String message, boolean cancellable, View.OnClickListener listener1, View.OnClickListener listener2) {

        // The dialog is kept in a field so that cancelDialogListener can dismiss it later.
        twoButtonActionDialog = new TwoButtonActionDialog(activity, getString(R.string.ok), getString(R.string.cancel), message, listener1, listener2);
        twoButtonActionDialog.show();
        twoButtonActionDialog.setCancelable(cancellable);
    }


    /**
     * Books the car when the confirm button is clicked.
     */
    private class BookingConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            bookCar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled map screen, leave the destination
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1234 matches the request code used by DestinationSelectListener. Missing
                // coordinates fall back to 0.0.
                case 1234:
                    setDestination(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0), data.getStringExtra("ADDRESS"));
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Opens the map screen to pick the destination.
     */
    private class DestinationSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);
            // The map opens at the passenger position held in ApplicationController. When the
            // latitude is null, both values fall back to 0.0.
            currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
            currentLong = ApplicationController.PASSENGER_CURRENT_LNG;
            if (currentLat == null) {
                currentLong = 0.0;
                currentLat = 0.0;
            }
            intent.putExtra("IS_DESTINATION", true);
            intent.putExtra("latitude", currentLat);
            intent.putExtra("longitude", currentLong);
            // The screen is started for a result, so the pick comes back to onActivityResult under
            // code 1234.
            activity.startActivityForResult(intent, 1234);
        }
    }

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            Gson gson = new Gson();
            try {
                // Parsing and every later access sit inside the try, so a null result, malformed
                // JSON or missing fields hide the fare text and show an error message.
                DistanceResponseModel calcDistResponse = gson.fromJson(result, DistanceResponseModel.class);
                // A top-level ZERO_RESULTS or INVALID_REQUEST status shows an error toast and
                // leaves the estimate text as it was.
                if (!calcDistResponse.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !calcDistResponse.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    // Only the first row and its first element are checked. An empty rows or
                    // elements list throws here, and the catch below shows an error message.
                    if (calcDistResponse.getRows().get(0).getElements().get(0).getStatus() != null && !calcDistResponse.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {

                        // Metres are converted to kilometres and seconds to minutes, then added to
                        // the totals; for example, 12500 m and 900 s add 12.5 km and 15 min.
                        for (int i = 0; i < calcDistResponse.getRows().get(0).getElements().size(); i++) {
                            double distanceInMts = calcDistResponse.getRows().get(0).getElements().get(0).getDistance().getValue();
                            distanceInKM = distanceInKM + (distanceInMts / 1000);
                            double durationInSeconds = calcDistResponse.getRows().get(0).getElements().get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + (durationInSeconds / 60);
                        }

                        calculateFare();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                txtEstimatedCharges.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setCountryCodeToSpinner() {
        String[] countryList = getResources().getStringArray(R.array.array_country_code);
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            // In Arabic locales, CommonUtils converts the list before it reaches the adapter.
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }

        CountryCodeAdapterAlternate countryCodeAdapter = new CountryCodeAdapterAlternate(activity, countryList);
        spnCountryId.setAdapter(countryCodeAdapter);
        // The default selection is the position that CommonUtils finds for +91.
        spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+91", activity));
    }
}
