/*
 * Drives a driver-side screen for booking a ride on a passenger's behalf: the driver picks pickup
 * and destination on a map screen, chooses taxi or outstation, fills in the passenger's name,
 * email and phone, and submits. Map results come back through setLatLngDataToFareDialog, and once
 * both ends are set, callEstimateFareApi asks the server for a fare, which
 * EstimateFareApiCallResult stores and setChargesToTextView shows. On confirm, setData copies the
 * form into fields, validateInputs checks duty status, ride balance and each input in turn, and
 * bookCar packs the locations, passenger data and stored estimate into a BookACarModel for the
 * manual booking call. A second path prices the trip locally: callCarFareApiTask loads rates
 * through fareCalculator, and calculateEstimatedCharges fetches a route distance whose result
 * feeds calculateFare. Every network call is asynchronous and reports back through an inner
 * delegate class that reads and writes the fragment's shared fields.
 */
package com.melvolor.fragment.driver;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.CountryCodeAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.model.BookACarModel;
import com.melvolor.model.BookingResponseModel;
import com.melvolor.model.EstimateFareRequestModel;
import com.melvolor.model.EstimateFareResponseModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.FareDialogLocationFromMapActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;
import com.melvolor.utils.ValidationRule;

public class ManualBookingFragment extends AbstractFragment {
    private View view;
    /**
     * twoButtonActionDialog offers retry or go back when fare rates fail to load;
     * rechargeRidesActionDialog is cleared to null on dismiss so a later call can build it again.
     */
    private TwoButtonActionDialog twoButtonActionDialog, rechargeRidesActionDialog;
    private Activity activity;
    private TextView txtPickupValue, txtDestinationValue, txtEstimatedCharges, txtApproxFareMsg;
    private EditText etFirstName, etLastName, etEmail, etPhoneNumber;
    /**
     * Filled from the form by setData on each confirm click, then read by validateInputs and
     * bookCar.
     */
    private String firstName,lastName,countryCode,phoneNo,email,currencyValue;
    /**
     * Rates copied from the car fare response by fareCalculator and used by calculateFare;
     * mFreeDistance is taken off the raw route distance before it is turned into kilometres.
     */
    private double mInitialFare, mPerKm, mPerMinute, mBookingFee, mMinimumFare, mDiscount, mFreeDistance, mCancellationCharges;
    /**
     * Outstation distance bounds, compared with the raw route distance before free distance is
     * removed.
     */
    private double outstationMinDistance, outstationMaxDistance;
    private Spinner spnCountryCode;
    private Button btnConfirmBooking;
    /**
     * A coordinate of 0.0 marks an end that has not been chosen; bookCar sends 0.0 for a missing
     * destination.
     */
    private Double pickUpLat = 0.0, pickUpLng = 0.0, destinationLat = 0.0, destinationLng = 0.0, currentLatitude = 0.0, currentLongitude = 0.0;
    /**
     * An empty pickUpLocation or destinationLocation means that end is not chosen yet; several
     * methods test this before fetching a fare.
     */
    private String pickUpLocation = "", destinationLocation = "", carTypeId;
    /**
     * distanceInMeters and estimateFareWithOutDiscount come from the server estimate and go into
     * the booking; the other values are accumulated by the local route calculation.
     */
    private double distanceInKM, totalFare,totalFareWithDiscount,durationInMinute,distanceInMts,estimateFareWithOutDiscount,distanceInMeters;
    private BookACarModel bookACarModel;
    /**
     * Set only in initView, to 1, together with the cash radio button being checked.
     */
    private int paymentModeSelected;
    private RadioButton rbOutstation, rbTaxi, rbCash;
    /**
     * Toggled by the taxi and outstation radio listeners and read again from rbOutstation in
     * setData, so the radio state wins at confirm time.
     */
    private boolean isOutStationTour;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;

    /**
     * initView must run first, because every later step here reads the views it looks up;
     * setCarTypeId in particular hides rbOutstation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_manual_booking, null);
        initView(view);
        setCurrentLocation();
        setListener();
        setCountryCodeToSpinner();
        setCarTypeId();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    public void initView(View view) {
        // txtHeader is a base-class field that is used right after initUI.
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_manual_booking));

        spnCountryCode = (Spinner) view.findViewById(R.id.spn_country_code);
        txtPickupValue = (TextView) view.findViewById(R.id.txt_pickup_value);
        txtDestinationValue = (TextView) view.findViewById(R.id.txt_destination_value);
        txtEstimatedCharges = (TextView) view.findViewById(R.id.txt_estimated_charges);
        txtApproxFareMsg = (TextView) view.findViewById(R.id.txt_approx_fare_msg);
        etFirstName = (EditText) view.findViewById(R.id.et_first_name);
        etLastName = (EditText) view.findViewById(R.id.et_last_name);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
        btnConfirmBooking = (Button) view.findViewById(R.id.btn_confirm_booking);
        rbOutstation = (RadioButton) view.findViewById(R.id.rb_outstation);
        rbTaxi = (RadioButton) view.findViewById(R.id.rb_taxi);
        rbCash = (RadioButton) view.findViewById(R.id.rb_cash);

        // Default state: taxi and cash are both selected and checked, payment mode is 1, and the
        // trip is not outstation.
        rbTaxi.setSelected(true);
        rbTaxi.setChecked(true);
        rbCash.setSelected(true);
        rbCash.setChecked(true);
        paymentModeSelected = 1;
        isOutStationTour = false;
    }

    //  read car type from stored user data; hide outstation option for car type "4"
    private void setCarTypeId() {
        // Expects stored user data that includes a car model; carTypeId taken here may later be
        // replaced by the value from fareCalculator.
        Gson gson = new Gson();
        UserModel userData = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
        this.carTypeId = userData.getCarModel().getCarTypeId();

        // Trimmed and compared case-insensitively, so " 4 " also hides the outstation choice; a
        // null id leaves it visible.
        if (carTypeId != null && carTypeId.trim().equalsIgnoreCase("4")) {
            rbOutstation.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the two location labels to open the map, the confirm button to validation and booking,
     * and the two trip-type radios to a fare refresh.
     */
    private void setListener() {
        txtDestinationValue.setOnClickListener(new GetDestinationOnClickListener());
        txtPickupValue.setOnClickListener(new GetPickUpLocationOnClickListener());
        btnConfirmBooking.setOnClickListener(new ConfirmBookingButtonOnClickListener());
        rbOutstation.setOnClickListener(new rbOutstationOnClickListener());
        rbTaxi.setOnClickListener(new rbTaxiOnClickListener());
    }

    /**
     * set country code spinner
     */
    private void setCountryCodeToSpinner() {
        String[] countryList = getResources().getStringArray(R.array.array_country_code);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);
        spnCountryCode.setAdapter(countryCodeAdapter);
        // Starts the spinner on the position CommonUtils finds for "+91".
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition("+91", activity));
    }


    /**
     * Zeroes the accumulators first, because RouteCalculateApiCallResult adds to distanceInKM and
     * durationInMinute rather than assigning them. calculateRoute does not reset durationInMinute,
     * so only this method clears it.
     */
    private void calculateEstimatedCharges() {
        totalFare = 0.0;
        distanceInKM = 0.0;
        durationInMinute = 0.0;
        txtEstimatedCharges.setVisibility(View.VISIBLE);
        txtApproxFareMsg.setVisibility(View.VISIBLE);
        calculateRoute(pickUpLat, pickUpLng, destinationLat, destinationLng);
    }

    /**
     * calculate route by calling the distance api
     *
     * @param calcRouteSrcLat  source latitude
     * @param calcRouteSrcLng  source longitude
     * @param calcRouteDestLat destination latitude
     * @param calcRouteDestLng destination longitude
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        // Resets the distance and fare totals, then starts the distance request; the answer
        // arrives later in RouteCalculateApiCallResult.
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng,
                activity, new RouteCalculateApiCallResult());
        // The task is passed to its own execute call as the parameter.
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    /**
     *  Callback method to get lat lng and address data as return from map
     */
    public void setLatLngDataToFareDialog(Double lat, Double lng, String address, boolean isDestination) {
        if (isDestination) {
            if (address.equalsIgnoreCase(pickUpLocation)) {
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtDestinationValue.setText("");
                return;
            }
            destinationLocation = address;
            destinationLat = lat;
            destinationLng = lng;
            txtDestinationValue.setText(destinationLocation);
        } else {
            if (address.equalsIgnoreCase(destinationLocation)) {
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtPickupValue.setText("");
                return;
            }
            pickUpLocation = address;
            pickUpLat = lat;
            pickUpLng = lng;
            txtPickupValue.setText(pickUpLocation);
        }

        // An estimate is requested only when both ends are known, so choosing just the pickup
        // fetches nothing.
        if (!TextUtils.isEmpty(pickUpLocation) && !TextUtils.isEmpty(destinationLocation)) {
            this.callEstimateFareApi();
        }
    }

    /**
     * calculate fare using this method
     */
    private void calculateFare() {
        // The discount is subtracted before the minimum fare is applied. Example: initial 50 +
        // booking 10 + 5 km × 12 + 20 min × 1 − discount 5 = 135; with a minimum of 150 the shown
        // fare is 150, and for an outstation trip it doubles to 300, labelled round trip.
        totalFare = (mInitialFare + mBookingFee) + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute) - mDiscount;
        if (totalFare < mMinimumFare) {
            totalFareWithDiscount = mMinimumFare;
        } else {
            totalFareWithDiscount = totalFare;
        }

        if (isOutStationTour) {
            totalFareWithDiscount = totalFareWithDiscount * 2;
            // This path labels the amount with the currency_name string resource, while
            // setChargesToTextView uses the currency from the server.
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.charges) + " : " +
                    getString(R.string.currency_name) + " " + CommonUtils.formatFigureToTwoPlaces(totalFareWithDiscount) + " " + activity.getString(R.string.round_trip));

        } else {
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " : " +
                    getString(R.string.currency_name) + " " + CommonUtils.formatFigureToTwoPlaces(totalFareWithDiscount)
                    + "(" + getString(R.string.fare_calculator_approx) + ")");

        }
    }


    /**
     * Shows the allowed range converted to kilometres and clears the destination and the fare
     * labels, so the driver has to pick a destination again.
     */
    private void invalidSelectionForOutStation() {
        String message = String.format(activity.getResources().getString(R.string.msg_outstation_alert), CommonUtils.metersToKilometers(outstationMinDistance), CommonUtils.metersToKilometers(outstationMaxDistance));
        showDialog(message, "", false);
        txtDestinationValue.setText("");
        destinationLocation = "";
        destinationLat = 0.0;
        destinationLng = 0.0;
        txtEstimatedCharges.setVisibility(View.GONE);
        txtApproxFareMsg.setVisibility(View.GONE);
    }


    /**
     * The callback is DialogDelegate, whose setCommunication is empty, so a click on this dialog
     * triggers nothing further here.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Loads this driver's fare rates behind a progress message; the result is handled by
     * CarFareApiCallResult.
     */
    public void callCarFareApiTask() {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getDriverCarFareApiTask(activity,
                new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
    }

    /**
     * Not cancelable, so the driver must choose retry, which reloads the rates, or go back, which
     * only closes the dialog.
     */
    private void showDialog() {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.retry), getString(R.string.go_back),
                getString(R.string.fare_fetch_err_msg), new retryListener(), new goBackListener());
        twoButtonActionDialog.setCancelable(false);
        twoButtonActionDialog.show();
    }

    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    /**
     * A null model leaves every rate as it was. carTypeId is overwritten with the server's value,
     * which callEstimateFareApi and bookCar then send.
     */
    private void fareCalculator(FareDetailModel fareDetailModel) {
        if (fareDetailModel != null) {
            mInitialFare = fareDetailModel.getInitialFare();
            mMinimumFare = fareDetailModel.getMinimumFare();
            mPerKm = fareDetailModel.getPerKmFare();
            mPerMinute = fareDetailModel.getPerMinuteFare();
            mBookingFee = fareDetailModel.getBookingFees();
            mDiscount = fareDetailModel.getDiscount();
            mFreeDistance = fareDetailModel.getFreeDistance();
            outstationMinDistance = fareDetailModel.getOutstationMinDistance();
            outstationMaxDistance = fareDetailModel.getOutstationMaxDistance();
            mCancellationCharges = fareDetailModel.getCancellationCharges();
            carTypeId = fareDetailModel.getCarTypeId();
        }
    }


    /**
     * click listener that validates the inputs and calls the booking api
     */
    private class ConfirmBookingButtonOnClickListener implements View.OnClickListener {
        /**
         * setData has to run before validateInputs, because validation reads the fields that
         * setData fills.
         */
        @Override
        public void onClick(View view) {
            setData();
            if (validateInputs()) {
                bookCar();
            }
        }
    }

    private class retryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If the retry fails again, CarFareApiCallResult opens a new retry dialog.
            dismissDialog();
            callCarFareApiTask();
        }
    }

    private class goBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    }

    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String taskData) {
            Gson gson = new Gson();
            DistanceResponseModel responseModel;
            try {
                double tempDistance = 0.0;
                responseModel = gson.fromJson(taskData, DistanceResponseModel.class);
                // Both the overall status and the first element's status must be usable before any
                // distance is read; otherwise a generic error toast is shown.
                if (!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") &&
                        !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() != null
                            && !responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
                            // tempDistance keeps the raw distance for the outstation range check.
                            // The charged distance has the free distance removed and is floored at
                            // zero: 12,000 − 2,000 = 10,000, which adds 10.0 km; 1,500 − 2,000
                            // becomes 0.
                            tempDistance = distanceInMts;
                            if (mFreeDistance > 0) {
                                distanceInMts = distanceInMts - mFreeDistance;
                                if (distanceInMts < 0) {
                                    distanceInMts = 0;
                                }
                            }
                            distanceInKM = distanceInKM + (distanceInMts / 1000.0);
                            // Durations arrive in seconds and are added up as minutes; 900 s adds
                            // 15.0.
                            double durationInSeconds = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            durationInMinute = durationInMinute + durationInSeconds / 60.0;
                        }
                        // An outstation trip whose raw distance falls outside the bounds is
                        // rejected before any fare is shown. With bounds of 50,000 and 300,000, a
                        // distance of 40,000 clears the destination.
                        if (isOutStationTour && (tempDistance < outstationMinDistance || tempDistance > outstationMaxDistance)) {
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
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * opens the map to pick the pick up location
     */
    private class GetPickUpLocationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Request code 1234 is shared with the destination picker; the IS_DESTINATION extra
            // tells the two apart. The current coordinates stay 0.0 if GPS gave no fix.
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            i.putExtra("IS_DESTINATION", false);
            i.putExtra("latitude", currentLatitude);
            i.putExtra("longitude", currentLongitude);
            activity.startActivityForResult(i, 1234);
        }
    }

    /**
     * get destination location from map
     */
    private class GetDestinationOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("latitude", currentLatitude);
            i.putExtra("longitude", currentLongitude);
            // The destination picker also receives the pickup point and the trip type, in addition
            // to the current position.
            i.putExtra("pickup_latitude", pickUpLat);
            i.putExtra("pickup_longitude", pickUpLng);
            i.putExtra("pickup_place", pickUpLocation);
            i.putExtra("is_outstation", isOutStationTour);
            activity.startActivityForResult(i, 1234);
        }
    }


    private class rbTaxiOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Switching trip type refreshes the server estimate, because the request carries the
            // outstation flag.
            isOutStationTour = false;
            if (!TextUtils.isEmpty(pickUpLocation) && !TextUtils.isEmpty(destinationLocation)) {
                callEstimateFareApi();
            }
        }
    }

    private class rbOutstationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same as the taxi listener, but with the outstation flag set before the estimate is
            // refreshed.
            isOutStationTour = true;
            if (!TextUtils.isEmpty(pickUpLocation) && !TextUtils.isEmpty(destinationLocation)) {
                callEstimateFareApi();
            }
        }
    }


    /**
     * book a car request here
     */
    private void bookCar() {
        bookACarModel = new BookACarModel();
        // validateInputs requires a destination only for outstation trips, so a taxi booking
        // without one is sent with the not_defined text and 0.0 coordinates. This also writes the
        // field itself, which is why the outstation check in validateInputs treats not_defined as
        // missing.
        if (TextUtils.isEmpty(destinationLocation)) {
            destinationLat = 0.0;
            destinationLng = 0.0;
            destinationLocation = activity.getString(R.string.not_defined);
        }
        bookACarModel.setCarTypeId(carTypeId);
        bookACarModel.setSourceAddress(pickUpLocation);
        // Coordinates are sent as strings made by concatenating the boxed Double values, for
        // example "0.0".
        bookACarModel.setsLatitude("" + pickUpLat);
        bookACarModel.setsLongitude("" + pickUpLng);
        bookACarModel.setDestinationAddress(destinationLocation);
        bookACarModel.setdLatitude("" + destinationLat);
        bookACarModel.setdLongitude("" + destinationLng);
        bookACarModel.setpFirstName(firstName);
        bookACarModel.setpLastName(lastName);
        bookACarModel.setpPhoneCode(countryCode);
        bookACarModel.setpPhone(phoneNo);
        bookACarModel.setpEmail(email);
        bookACarModel.setPaymentType(paymentModeSelected);
        bookACarModel.setOutStationTour(isOutStationTour);
        try {
            // Charges and distance come from the last server estimate, so they are 0 if none was
            // received. A formatting exception leaves both unset while the booking still goes
            // ahead.
            bookACarModel.setCharges("" + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
            String distance = CommonUtils.formatFigureToTwoPlaces(distanceInMeters);
            bookACarModel.setDistance("" + distance);
        } catch (Exception ignored) {
        }
        callManualBookingApi();
    }

    private void setData() {
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        // The spinner's selected item text is taken as the phone code.
        countryCode = spnCountryCode.getSelectedItem().toString().trim();
        phoneNo = etPhoneNumber.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        // Re-reads the trip type from the radio button, overriding whatever the listeners last
        // set.
        isOutStationTour = rbOutstation.isChecked();
    }

    /**
     * get current latitude and longitude of the user at starting of the screen
     */
    private void setCurrentLocation() {
        // Without a fix, the current coordinates stay 0.0, and the map pickers receive those.
        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
    }

    /**
     * validate the inputs here
     */
    private boolean validateInputs() {
        // Checks run in a fixed order, and only the first failure shows a message; true is
        // returned only when every check passes.
        boolean value = false;
        ValidationRule validationRule = new ValidationRule();
        if (!appPreferenceManager.getDriverOnDutyStatus()) {
            displayToastMessage(activity.getResources().getString(R.string.msg_manual_booking_offline));
        } else if (appPreferenceManager.getDriverRideCount() == 0) {
            // if ride count is zero
            String message = String.format(getActivity().getString(R.string.msg_recharge_rides_alert), 0, getActivity().getString(R.string.rides).toLowerCase());
            showRechargeRidesActionDialog(false, message);
        } else if (TextUtils.isEmpty(pickUpLocation)) {
            displayToastMessage(activity.getResources().getString(R.string.please_select_pickup_location));
        } else if (!TextUtils.isEmpty(destinationLocation) && pickUpLocation.equalsIgnoreCase(destinationLocation)) {
            displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
            // Both labels are cleared, but pickUpLocation and destinationLocation keep their
            // values.
            txtPickupValue.setText("");
            txtDestinationValue.setText("");
        } else if (isOutStationTour && (destinationLocation == null || TextUtils.isEmpty(destinationLocation) || destinationLocation.equalsIgnoreCase(getString(R.string.not_defined))
                || destinationLocation.equalsIgnoreCase(getString(R.string.unknown_location)))) {
            displayToastMessage(getString(R.string.dest_enter_req));
        } else if (firstName.equalsIgnoreCase("")) {
            displayToastMessage(activity.getResources().getString(R.string.msg_first_name));
        } else if (!validationRule.isValidFullName(firstName)) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_first_name));
        } else if (lastName.equalsIgnoreCase("")) {
            displayToastMessage(activity.getResources().getString(R.string.msg_last_name));
        } else if (!validationRule.isValidFullName(lastName)) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_last_name));
        } else if (email.equalsIgnoreCase("")) {
            displayToastMessage(activity.getResources().getString(R.string.msg_email));
        } else if (!validationRule.isValidEmail(email)) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_email));
        } else if (email.contains(" ")) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_email));
        } else if (phoneNo.equalsIgnoreCase("")) {
            displayToastMessage(activity.getResources().getString(R.string.msg_mobile));
        } else if (phoneNo.length() < 7) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_mobile));
        } else value = true;
        return value;
    }

    private void callManualBookingApi() {
        // The result is handled by ManualBookingApiResult; no progress message is set here, unlike
        // the car fare request.
        ApiCallAsyncTask bookACarApiCallAsyncTask = AsyncTaskForRequest.getManualBookingApiTask(bookACarModel,
                activity, new ManualBookingApiResult());
        bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
    }

    /**
     * shows alert dialog asking to recharge rides
     */
    private void showRechargeRidesActionDialog(boolean cancelable, String message) {
        try {
            // While a dialog object is still held, a call dismisses it and clears the field
            // instead of showing a new one; the next call then shows the new message. Exceptions
            // are only printed.
            if (rechargeRidesActionDialog == null) {
                rechargeRidesActionDialog = new TwoButtonActionDialog(getActivity(), getActivity().getResources().getString(R.string.yes), getString(R.string.no),
                        message, new PositiveClickListener(), new NegativeClickListener());
                rechargeRidesActionDialog.setCancelable(cancelable);
                rechargeRidesActionDialog.show();
            } else {
                dismissRechargeRidesJobRequestDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissRechargeRidesJobRequestDialog() {
        if (rechargeRidesActionDialog != null && rechargeRidesActionDialog.isShowing()) {
            rechargeRidesActionDialog.dismiss();
            // Clearing the reference lets showRechargeRidesActionDialog build a fresh dialog next
            // time.
            rechargeRidesActionDialog = null;
        }
    }

    private void loadRechargeRides() {
        // The instanceof check also covers a detached fragment, where getActivity returns null, so
        // nothing happens outside DriverMenuActivity.
        if (getActivity() != null && getActivity() instanceof DriverMenuActivity) {
            ((DriverMenuActivity) getActivity()).loadRechargeRides();
        }
    }

    private class PositiveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes the dialog before asking the host activity to open recharge rides.
            dismissRechargeRidesJobRequestDialog();
            loadRechargeRides();
        }
    }

    private class NegativeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissRechargeRidesJobRequestDialog();
        }
    }

    // Api call to get the fare from the server
    private void callEstimateFareApi() {
        // Sends the car type, both ends as strings, the outstation flag and an empty promo code;
        // the answer goes to EstimateFareApiCallResult.
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setCarTypeId(carTypeId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLat));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLng));
        estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
        estimateFareRequestModel.setdLongitude(String.valueOf(destinationLng));
        estimateFareRequestModel.setOutStationTour(isOutStationTour);
        estimateFareRequestModel.setPromoCode("");
        ApiCallAsyncTask apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    // ApiCallResult to get the current charges
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String taskData) {
            if (taskData != null) {
                // A response containing this HTML head is taken as an error page, so only a toast
                // is shown; a null response is ignored.
                if (taskData.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    Logger.debug("response Json" + taskData);
                    EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(taskData);
                    if (estimateFareResponseModel != null) {
                        currencyValue = estimateFareResponseModel.getCurrency();
                        distanceInMeters = estimateFareResponseModel.getDistanceInMeters();
                        estimateFareWithOutDiscount = estimateFareResponseModel.getEstimateFareWithoutDiscount();
                        setChargesToTextView();
                    } else {
                        // A parse failure zeroes the stored estimate, so bookCar would send 0
                        // charges. For an outstation trip the destination and fare labels are also
                        // cleared, so a new destination has to be chosen.
                        distanceInMeters = 0;
                        estimateFareWithOutDiscount = 0;
                        if (isOutStationTour) {
                            destinationLng = 0.0;
                            destinationLat = 0.0;
                            destinationLocation = "";
                            txtDestinationValue.setText("");
                            txtEstimatedCharges.setVisibility(View.GONE);
                            txtApproxFareMsg.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    // show the estimated fare in the charges text view
    private void setChargesToTextView() {
        // Only a positive amount is shown, labelled with the server currency. Zero hides the
        // charges label but leaves the approximate-fare message as it was.
        if (estimateFareWithOutDiscount > 0) {
            txtEstimatedCharges.setVisibility(View.VISIBLE);
            txtApproxFareMsg.setVisibility(View.VISIBLE);

            if (isOutStationTour) {
                txtEstimatedCharges.setText(activity.getResources().getString(R.string.charges) + " " + currencyValue + " "
                        + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
            } else {
                txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges) + " " + currencyValue + " "
                        + CommonUtils.formatFigureToTwoPlaces(estimateFareWithOutDiscount));
            }
        } else {
            txtEstimatedCharges.setVisibility(View.GONE);
        }
    }

    private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String taskData) {
            // A null response does nothing, an HTML page shows a toast, and a response that parses
            // to no rates opens the retry dialog.
            if (taskData != null) {
                if (taskData.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    FareDetailModel fareDetailModel = responseParser.getFareModel(taskData);
                    if (fareDetailModel == null) {
                        showDialog();
                    } else {
                        fareCalculator(fareDetailModel);
                    }
                }
            }
        }
    }

    /**
     * Implementation of calling manual Booking Api
     */
    private class ManualBookingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String taskData) {
            if (taskData != null) {
                // Read directly: the parser's model is null for the error answers handled below.
                BookingResponseModel messageModel = new Gson().fromJson(taskData, BookingResponseModel.class);
                // Both the success type and the business-error type show the server's messages as
                // a long toast; any other type shows nothing, and the form is left as it is.
                if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    displayLongToastMessage(messageModel.getMessages());
                } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                    displayLongToastMessage(messageModel.getMessages());
                }
            }
        }
    }

    /**
     * Passed to CommonInfoDialog; its callback is empty, so dialog actions lead to nothing in this
     * fragment.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String type) {

        }
    }

}
