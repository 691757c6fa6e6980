/*
 * Lets a passenger choose a car type, a pickup point and a destination, then shows that car type's
 * rate card and a server-computed fare estimate. On creation it reads the device location, wires
 * the listeners, fills the car-type spinner and requests the fare list. That response is cached in
 * app preferences, and setViews reads it back to show the rates for the current carId. Points are
 * picked in a separate map activity; the public setLatLngDataToFareDialog records a picked point
 * into the shared address and coordinate fields that later estimate requests read.
 */
package com.melvolor.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.CarTypeAdapter;
import com.melvolor.model.EstimateFareRequestModel;
import com.melvolor.model.EstimateFareResponseModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.models.ElementModel;
import com.melvolor.models.RowsModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.FareDialogLocationFromMapActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.util.ArrayList;

public class FareCalculatorFragment extends AbstractFragment {
    private Button btnCalculateFare;
    private Activity activity;
    /**
     * Destination coordinates start at 0.0, and the spinner listener treats nonzero values as "a
     * destination has been chosen"; pickUpLat and pickUpLng stay null until a pickup is recorded.
     */
    private Double destinationLat = 0.0, destinationLng = 0.0, currentLatitude = 0.0,
            currentLongitude = 0.0, pickUpLat, pickUpLng;
    /**
     * Empty rather than null so the equalsIgnoreCase checks in setLatLngDataToFareDialog work
     * before either end has been chosen.
     */
    private String pickUpLocation = "", destination = "";

    /**
     * Rate card of the currently selected car type, copied from the cached fare list by setViews.
     */
    private double mInitialFare, mPerKm, mPerMinute, mCancellationCharges;
    private TextView txtSourceAddress, txtDestinationAddress, txtCancellationChargesValue,
            txtMinimumFareValue, txtBookingFeeValue, txtEstimatedCharges;
    private TextView txtInitialFareValue, txtInitialKMValue, txtPerKmValue, txtPerMinuteValue;
    private ImageView ivCarType;
    private String carId;
    /**
     * distanceInMts and durationInMinute are written by RouteCalculateApiCallResult;
     * durationInMinute is added to, so it must be reset before a new route is read.
     */
    private double distanceInMts, distanceInKM, durationInMinute, totalFare, totalFareWithDiscount;
    private ApiCallAsyncTask apiCallAsyncTaskEstimateFare;
    private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
    private Spinner spnCarTypes;
    private double mDiscount, mFreeDistance;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        view = inflater.inflate(R.layout.fragment_fare_calculator, null);
        activity = getActivity();
        // initView must run before the listener and spinner setup, which use the views it finds.
        initView(view);
        // Taken before the listeners are set so the map-picker intents carry the device position;
        // without a fix they send 0.0, 0.0.
        setCurrentLocation();
        setListeners();
        setCarTypesToSpinner();
        // carId is already "1" from initView, so the first setViews call after this response shows
        // the first car type.
        callCarFareApiTask();
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    public void initView(View view) {
        // The header TextView used below is not declared here, so the base-class initUI is run
        // first.
        super.initUI(view);

        btnCalculateFare = (Button) view.findViewById(R.id.btn_calculate_fare);
        spnCarTypes=(Spinner) view.findViewById(R.id.spn_car_types);
        txtHeader.setText(getResources().getString(R.string.menu_fare_estimate));
        txtSourceAddress = (TextView) view.findViewById(R.id.txt_source_address);
        txtDestinationAddress = (TextView) view.findViewById(R.id.txt_destination_address);
        txtInitialFareValue = (TextView) view.findViewById(R.id.txt_initial_fare_value);
        txtInitialKMValue = (TextView) view.findViewById(R.id.txt_initial_km_value);
        txtPerKmValue = (TextView) view.findViewById(R.id.txt_per_km_fare_value);
        txtPerMinuteValue = (TextView) view.findViewById(R.id.txt_per_min_fare_value);
        txtCancellationChargesValue = (TextView) view.findViewById(R.id.txt_cancellation_charges_value);
        txtEstimatedCharges = (TextView) view.findViewById(R.id.txt_estimated_charges);
        txtEstimatedCharges.setTypeface(txtEstimatedCharges.getTypeface(), Typeface.BOLD);
        ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
        // Default id matching spinner position 0, because the spinner listener maps a position p
        // to the id p + 1.
        carId = "1";

    }
    private void setCarTypesToSpinner() {
        String[] carTypesList=getResources().getStringArray(R.array.array_car_types);
        // The adapter holds the car-type names from the string array; an entry's position in that
        // array decides the carId sent to the server.
        CarTypeAdapter countryCodeAdapter = new CarTypeAdapter(activity, carTypesList);
        spnCarTypes.setAdapter(countryCodeAdapter);
    }
    private void setListeners() {
        txtDestinationAddress.setOnClickListener(new GetDestinationOnClickListener());
        btnCalculateFare.setOnClickListener(new CalculateFareButtonOnClickListener());
        txtSourceAddress.setOnClickListener(new GetPickUpLocationOnClickListener());
        spnCarTypes.setOnItemSelectedListener(new CarTypeItemOnClickListener());

    }

    private void setViews() {
        // Reads the fare list cached by CarFareApiCallResult rather than a live response, so it
        // can be rerun on every spinner change without a network call.
        String json = appPreferenceManager.getCarTypeData();
        Logger.debug(json);
        ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);
        // The condition reduces to "list is non-null and non-empty".
        if (fareDetailModel != null && (fareDetailModel == null || fareDetailModel.size() != 0)) {

            for (FareDetailModel carTypeModel : fareDetailModel) {
                // Matches carId case-insensitively against each model's id; if nothing matches,
                // the rate fields and texts keep their previous values.
                if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + carId)) {
                    mInitialFare = carTypeModel.getInitialFare();
                    mPerKm = carTypeModel.getPerKmFare();
                    mPerMinute = carTypeModel.getPerMinuteFare();
                    mDiscount = carTypeModel.getDiscount();
                    mCancellationCharges = carTypeModel.getCancellationCharges();
                    mFreeDistance = carTypeModel.getFreeDistance();
                    txtInitialFareValue.setText(activity.getResources().getString(R.string.currency_name) + " " + CommonUtils.formatFigureToTwoPlaces(mInitialFare));
                    txtPerKmValue.setText(activity.getResources().getString(R.string.currency_name) + " " + CommonUtils.formatFigureToTwoPlaces(mPerKm));
                    txtPerMinuteValue.setText(activity.getResources().getString(R.string.currency_name) + " " + CommonUtils.formatFigureToTwoPlaces(mPerMinute));
                    // Free distance is held in meters and is converted with metersToKilometers
                    // only for display.
                    txtInitialKMValue.setText(CommonUtils.formatFigureToTwoPlaces(CommonUtils.metersToKilometers(mFreeDistance)) + " " + activity.getResources().getString(R.string.unit_km));
                    txtCancellationChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " " + CommonUtils.formatFigureToTwoPlaces(mCancellationCharges));

                    Logger.debug(carTypeModel.getInitialFare() + ":::" + carTypeModel.getCarTypeId() + ":::" + carTypeModel.getPerKmFare());
                }
            }
        }
    }

    public void callCarFareApiTask() {
        ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity, new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
        // The task is passed to execute as its own parameter.
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);

    }

    public void setLatLngDataToFareDialog(Double lat, Double lng, String address, boolean isDestination) {
        if (isDestination) {
            Logger.debug("destination...." + address);
            Logger.debug("destLat...." + lat);
            Logger.debug("destLng...." + lng);
            // A destination equal to the current pickup text is rejected; the field is blanked but
            // the stored destination and coordinates keep their previous values.
            if (address.equalsIgnoreCase(pickUpLocation)) {
                //If destination address is same as pickUpLocation
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtDestinationAddress.setText("");
            } else {
                destination = address;
                // destination was just set to address, so this comparison holds and any earlier
                // estimate is blanked whenever a new destination is accepted.
                if (destination.trim().equalsIgnoreCase(address.trim())) {
                    txtEstimatedCharges.setText(activity.getResources().getString(R.string.blank_space));
                }
                destinationLat = lat;
                destinationLng = lng;
                txtDestinationAddress.setText(destination);
            }
        } else {
            // Before any destination is chosen destination is "", so any non-empty pickup address
            // passes this check.
            if (address.equalsIgnoreCase(destination)) {
                //If pickUpLocation address is same as  destination
                displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
                txtSourceAddress.setText("");
            } else {
                Logger.debug("pickup...." + address);
                pickUpLocation = address;
                pickUpLat = lat;
                pickUpLng = lng;
                txtSourceAddress.setText(pickUpLocation);
            }

        }
    }

    public class CarTypeItemOnClickListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Spinner position 0 gives carId "1", position 3 gives "4".
            carId = "" + (position + 1);
            txtEstimatedCharges.setText(activity.getResources().getString(R.string.blank_space));
            // The car image is updated before setViews looks up the rates for the new carId.
            setCarTypes();
            setViews();
            // Re-estimates only after a destination with nonzero coordinates is set; the pickup
            // coordinates are not checked here.
            if (destinationLat != 0 && destinationLng != 0) {
                callEstimateFareApi();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private void callEstimateFareApi() {
        // Builds the request from the stored state: coordinates are sent as strings, with a fixed
        // non-outstation trip and an empty promo code.
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLat));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLng));
        estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
        estimateFareRequestModel.setdLongitude(String.valueOf(destinationLng));
        estimateFareRequestModel.setOutStationTour(false);
        estimateFareRequestModel.setPromoCode("");
        apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);
    }

    private void setChargesToTextView(EstimateFareResponseModel estimateFareResponseModel) {
        // Shows the estimate without discount, prefixed by the currency the server returned.
        txtEstimatedCharges.setText(estimateFareResponseModel.getCurrency() + " " + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithoutDiscount()));
    }

    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            // A null response is ignored without any message.
            if (response != null) {
                // A response containing an HTML page header is treated as a server error page and
                // only shows a toast.
                if (response.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    Logger.debug("response Json" + response);
                    EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(response);
                    if (estimateFareResponseModel != null) {
                        setChargesToTextView(estimateFareResponseModel);
                    }
                }

            }
        }

    }


    private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String response1) {
            if (response1 != null) {
                if (response1.contains("<!DOCTYPE html><html><head>")) {
                    if (activity != null) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    // Cached before setViews is called, because setViews reads the list from
                    // preferences, not from this response.
                    appPreferenceManager.setCarTypeData(response1);
                    setViews();
                }

            }

        }
    }

    private class GetPickUpLocationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Launched through the host activity, so Android delivers the result to that
            // activity's onActivityResult, not to this fragment's.
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            // The destination listener uses the same request code 1234; only this IS_DESTINATION
            // extra differs between the two launches.
            i.putExtra("IS_DESTINATION", false);
            i.putExtra("latitude", currentLatitude);
            i.putExtra("longitude", currentLongitude);
            activity.startActivityForResult(i, 1234);
        }
    }

    private class GetDestinationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
            i.putExtra("IS_DESTINATION", true);
            i.putExtra("latitude", currentLatitude);
            i.putExtra("longitude", currentLongitude);
            activity.startActivityForResult(i, 1234);

        }
    }

    private class CalculateFareButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Connectivity is checked first, so an offline tap neither validates nor sends
            // anything.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                displayToastMessage(activity.getString(R.string.internet_connection_slow));
                return;
            }
            // validateInputs checks the texts shown in the address fields, not the stored
            // coordinates.
            if (validateInputs()) {
                // Route totals are cleared, but the shown estimate comes from the server response,
                // not from these fields.
                totalFare = 0.0;
                distanceInKM = 0.0;
                durationInMinute = 0.0;

                callEstimateFareApi();
            }
        }

    }

    /**
     * Calculate Route on Map.
     *
     * @param calcRouteSrcLat  source latitude
     * @param calcRouteSrcLng  source longitude
     * @param calcRouteDestLat destination latitude
     * @param calcRouteDestLng destination longitude
     */
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        // Clears distance and fare totals but not durationInMinute, which the response handler
        // adds to.
        distanceInKM = 0.0;
        totalFare = 0.0;
        totalFareWithDiscount = 0.0;
        apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(true);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);

    }

    /**
     * Get response json for Calculate Routes.
     */
    private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            // Parses the route response into DistanceResponseModel.
            Gson gson = new Gson();
            try {
                DistanceResponseModel responseModel = gson.fromJson(response, DistanceResponseModel.class);
                // A top-level ZERO_RESULTS or INVALID_REQUEST status means no route, so no figures
                // are stored.
                if (responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS")
                        || responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                } else {
                    // Only the first element of the first row is checked; a missing status or
                    // ZERO_RESULTS there also counts as no route.
                    if (responseModel.getRows().get(0).getElements().get(0).getStatus() == null
                            || responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        displayToastMessage(activity.getResources().getString(R.string.error_occured));
                    } else {
                        // Distance is always taken from element 0, while durations in seconds are
                        // summed over every element of the first row; for 600 s and 300 s this
                        // adds 10 + 5 = 15 minutes to durationInMinute.
                        for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
                            distanceInMts = responseModel.getRows().get(0).getElements().get(0).getDistance().getValue();
                            double second = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            double minute = second / 60;
                            durationInMinute = durationInMinute + minute;

                        }
                    }


                }

            } catch (Exception e) {
                displayToastMessage(activity.getResources().getString(R.string.error_occured));
            }

        }
    }

    private void setCarTypes() {

        // Maps ids "1" to "4" to their car images and stores the trimmed id back; any other id
        // leaves both the image and carId unchanged.
        if (carId.trim().equals("1")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_1);
            carId = "1";
        } else if (carId.trim().equals("2")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_2);
            carId = "2";
        } else if (carId.trim().equals("3")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_3);
            carId = "3";
        } else if (carId.trim().equals("4")) {
            ivCarType.setImageResource(R.drawable.img_fare_car_4);
            carId = "4";
        }

    }

    private void setCurrentLocation() {

        GPSTracker gpsTracker = new GPSTracker(activity);
        // Without a location fix the current coordinates stay 0.0, and those zeros are what the
        // map picker receives.
        Location location = gpsTracker.getLocation();
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
    }

    private boolean validateInputs() {
        boolean isValid = false;
        String sSource = txtSourceAddress.getText().toString().trim();
        String sDestination = txtDestinationAddress.getText().toString().trim();
        if (TextUtils.isEmpty(sSource)) {
            displayToastMessage(activity.getResources().getString(R.string.select_source_address));

        } else if (TextUtils.isEmpty(sDestination)) {
            displayToastMessage(activity.getResources().getString(R.string.select_destination_address));

        } else if (sSource.equalsIgnoreCase(sDestination)) {
            //If destination address is same as pickUpLocation
            displayToastMessage(activity.getResources().getString(R.string.same_source_destination));
            txtSourceAddress.setText("");
            txtDestinationAddress.setText("");
        } else {
            isValid = true;
        }
        return isValid;
    }

}
