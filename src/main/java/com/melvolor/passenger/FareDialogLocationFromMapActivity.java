/*
 * Lets the user choose a pickup or destination point for a fare and returns the chosen address and
 * coordinates to the calling activity. The point can come from typing into a Places autocomplete
 * field, from panning the map, or from the my-location button. Intent extras supply the starting
 * point, the pickup to compare against, the car type and whether the trip is outstation. The map
 * opens on the starting point, and a reverse-geocoding API call fills in its address. Picking a
 * suggestion fetches place details through a GoogleApiClient that is connected between onStart and
 * onStop, while a pan of more than 200 m re-geocodes the map centre on a worker thread using the
 * platform Geocoder. All these paths write the shared fields latitude, longitude, currentLatitude,
 * currentLongitude and selectedPlace, which the book button then validates and sends back, after
 * an estimate-fare call when the trip is outstation.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melvolor.R;
import com.melvolor.adapter.AddressAutoCompleteAdapter;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.googleplacemodels.GeoCodeModel;
import com.melvolor.googleplacemodels.PredictionModel;
import com.melvolor.model.EstimateFareRequestModel;
import com.melvolor.model.EstimateFareResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FareDialogLocationFromMapActivity extends AbstractFragmentActivity {

    private AutoCompleteTextView txtAddLocation;
    private GoogleMap pickLocationMap;
    private Activity activity;
    private ImageButton ibtnClearTextField;
    private Button btnLocation;
    private ArrayList<PredictionModel> predictionList;
    private ApiCallAsyncTask apiCallAsyncTaskPlaceSearch;
    private String placeToSearch;

    /**
     * The coordinates to return. They stay null until a suggestion, an accepted pan or the
     * my-location button sets them, and sendResult then falls back to the current pair.
     */
    private Double latitude, longitude;
    /**
     * Start from the intent extras and then track the last accepted point. The camera listener
     * measures pans from this pair, and the outstation fare request uses it as the destination.
     */
    private Double currentLatitude, currentLongitude;
    private AddressAutoCompleteAdapter mAdapter;
    private String selectedPlace = "";
    private boolean isDestination;
    private String place_id = "";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Gates callReverseGeoLocationApi. It is true at start and after the my-location button, and
     * false once a suggestion's details arrive.
     */
    private boolean isAddressLoaded = false;
    private boolean firstTime = false;
    private boolean isOutStationTour;
    /**
     * Pickup point and name from the caller, compared against the choice in validatePickUp and
     * sent as the fare's source.
     */
    private double pickUpLatitude;
    private double pickUpLongitude;
    private String pickUpPlace;
    private String carTypeId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);

        activity = this;
        // A missing extra means destination mode. The coordinate extras default to 0, so a caller
        // that sends none opens the map at 0,0.
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", true);
        this.currentLatitude = getIntent().getDoubleExtra("latitude", 0d);
        this.currentLongitude = getIntent().getDoubleExtra("longitude", 0d);
        this.pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0d);
        this.pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0d);
        this.pickUpPlace = getIntent().getStringExtra("pickup_place");
        this.isOutStationTour = getIntent().getBooleanExtra("is_outstation",false);
        this.carTypeId = getIntent().getStringExtra("car_type_id");
        // Must be true before the reverse-geocode call at the end of onCreate, which is skipped
        // otherwise.
        isAddressLoaded = true;
        // Only the Places geo-data API is added. Both the autocomplete adapter and getPlaceById
        // use this client, so neither works until onStart connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .build();

        // initUI has to run before the calls below because it looks up pickLocationMap and
        // installs the camera listener.
        initUI();
        setHeaderTypeface();
        setStatusBar();

       // Centring on the starting point fires the camera listener, but the centre lies within 200
       // m of the current pair. So only the API call on the next line fills the address.
       setMarkerAtLocation(currentLatitude, currentLongitude);
        callReverseGeoLocationApi(currentLatitude, currentLongitude);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the Places client to the visible part
        // of the lifecycle.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        
    }

    @Override
    public void onStop() {
        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void initUI() {
        super.initUI();
        btnLocation = (Button) findViewById(R.id.btn_booknow);
        ibtnLeft.setImageResource(R.drawable.selector_back);
        pickLocationMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_destination)).getMap();
        txtAddLocation = (AutoCompleteTextView) findViewById(R.id.txt_add_destination);
        ibtnClearTextField = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        txtNotificationCount.setVisibility(View.GONE);

        // Both modes use the same button label; only the header and the hint differ.
        if (isDestination) {
            txtHeader.setText(getResources().getString(R.string.your_destination));
            btnLocation.setText(getResources().getString(R.string.select_location));
            txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
            if(!TextUtils.isEmpty(selectedPlace)){
            	txtAddLocation.setText(selectedPlace);
            	isAddressLoaded = false;
            }
        } else {
            txtHeader.setText(getResources().getString(R.string.your_pickup));
            btnLocation.setText(getResources().getString(R.string.select_location));
            txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
        }
        setListeners();
        loadPlacesAutoCompleteData();
    }

    /**
     * Moves the selection to the user's position. A GPS fix must exist, but when both app-wide
     * passenger coordinates are set they replace the fix's values. A null fix only shows a toast.
     */
    private void addCurrentMarker() {
        // move camera to current location if location available
        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
                latitude = ApplicationController.PASSENGER_CURRENT_LAT;
                longitude = ApplicationController.PASSENGER_CURRENT_LNG;

            }
            try {
                // Setting the current pair before the camera moves keeps the camera listener's 200
                // m test from starting a second geocode for the same point.
                this.currentLatitude = this.latitude = latitude;
                this.currentLongitude = this.longitude = longitude;
                setMarkerAtLocation(latitude, longitude);
                callReverseGeoLocationApi(latitude, longitude);

            } catch (Exception distnEx) {

                Handler handler = new Handler();
                Runnable someThread = new Runnable() {
                    public void run() {
                    
                    }
                };
                handler.postDelayed(someThread, 2000);
            }

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void setListeners() {
        // Shows the device location dot and the my-location button whose click handler is
        // installed next.
        pickLocationMap.setMyLocationEnabled(true);
        pickLocationMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {

                // Re-enables the reverse-geocode API, which a picked suggestion turns off, so the
                // new position gets an address.
                isAddressLoaded = true;
                addCurrentMarker();
                // Returning false lets the map also run its own default centring on the device
                // location.
                return false;
            }
        });

        pickLocationMap.setOnCameraChangeListener(new CameraChangedListener());

        btnLocation.setOnClickListener(new BookACarOnClickListener());

        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());

        ibtnLeft.setOnClickListener(new BackButtonOnClickListener());
    }


	private void callGeoLocationApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity,
				place_id, new GeoCodeApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);

	}

    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
                GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(json);
                if(geoCodeModel != null) {
                    latitude = geoCodeModel.getResultGeoCodeList().get(0)
                            .getGeoMetryModel().getLocationModel().getLat();
                    longitude = geoCodeModel.getResultGeoCodeList().get(0)
                            .getGeoMetryModel().getLocationModel().getLng();
                    setMarkerAtLocation(latitude, longitude);
                }
        }

    }
    
    /**
     * Adds no marker. It clears everything drawn on the map, hides the keyboard and animates the
     * camera to the point at zoom 13, facing north.
     */
    private void setMarkerAtLocation(Double latitude, Double longitude){
    	LatLng destLatLng = new LatLng(latitude, longitude);
        if(latitude != null && longitude != null) {
            if (pickLocationMap != null) {
                pickLocationMap.clear();
              
            }
            hideKeyboard(txtAddLocation);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(destLatLng).zoom(13.0f).bearing(0.0f).build();

            pickLocationMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            
        }
    }
    
    /**
     * Shows the first formatted address from the reverse-geocode reply. If the parse returns null,
     * the field shows the unknown-location text and selectedPlace keeps its value. If the result
     * list is empty, the field shows the same text, but selectedPlace first takes the field's
     * previous text, so the value sent back differs from what is on screen.
     */
    private class ReverseGeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
                GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(json);
                if(geoCodeModel == null) {
                    setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
                } else {
                    selectedPlace = txtAddLocation.getText().toString();
                    if(geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0)  {
                        selectedPlace = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();
                        setAutoTextAndClearFocus(selectedPlace);
                        txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                    } else {
                        setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
                        txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                }
        }

    }

    /**
     * Runs only while isAddressLoaded is true, with the task's progress bar hidden.
     */
    private void callReverseGeoLocationApi(Double latitude, Double longitude) {
        if(isAddressLoaded){

            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity,
                    latitude, longitude, new ReverseGeoCodeApiCallResult());
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * Finishing without calling setResult gives the caller RESULT_CANCELED, so no location is
     * reported; the toolbar back button does the same.
     */
    @Override
    public void onBackPressed() {
        finish();
        hideKeyboard(txtAddLocation);
    }

    private class BackButtonOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            FareDialogLocationFromMapActivity.this.finish();
            hideKeyboard(txtAddLocation);
        }
    }
    
    /**
     * Empties the field and gives it focus with a visible cursor, reversing what
     * setAutoTextAndClearFocus did. selectedPlace keeps its old value until something new is
     * chosen.
     */
    private class ClearTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            txtAddLocation.setText("");
            txtAddLocation.requestFocus();
            txtAddLocation.setCursorVisible(true);
            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }
    
    /**
     * Only latitude is tested because every path that sets it sets longitude in the same step.
     * When it is still null, the starting coordinates are returned.
     */
    private void sendResult(){
    	if(latitude == null){
    		latitude  = currentLatitude;
    		longitude  = currentLongitude;
    	}
    	
    	Intent intent = new Intent();
    	intent.putExtra("IS_DESTINATION", isDestination);
        intent.putExtra("ADDRESS", selectedPlace);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);

        setResult(RESULT_OK, intent);
        finish();
    }

    private class BookACarOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // An empty selectedPlace gets a dialog that cannot be dismissed. A destination that
            // matches the pickup stops at the dialog validatePickUp shows, and that check never
            // runs in pickup mode.
            if(selectedPlace.equalsIgnoreCase("")){
            	showDialog(activity.getResources().getString(R.string.empty_location_message), "", false);
            }else if(isDestination && !validatePickUp()){

            } else if(isOutStationTour) {
                // An outstation trip returns only after the fare estimate succeeds; see
                // EstimateFareApiCallResult.
                callEstimateFareApiToCheckOutstation();
            }else{
            	sendResult();
                hideKeyboard(txtAddLocation);
            }

        }
    }

    /**
     * Ignores the dialog's callback, so the dialogs here only inform and trigger nothing.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String param) {

        }
    }


    /**
     * isAutocomplete only decides whether the dialog can be dismissed. Both callers here pass an
     * empty negative-button title.
     */
    private void showDialog(String message, String negativeButtonTitle, boolean isAutocomplete) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity
                .getResources().getString(R.string.ok), message, negativeButtonTitle,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isAutocomplete);
    }

    private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID and title.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            // The prediction carries no coordinates, so they come from the asynchronous
            // getPlaceById call below.
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Logger.info("Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
            Logger.info("Called getPlaceById to get Place details for " + placeId);

            // Focus and keyboard are cleared at once, before the place details arrive.
            txtAddLocation.clearFocus();
            hideKeyboard(txtAddLocation);
        }
    }

    /**
     * Applies the looked-up place. The buffer is released on both branches to free its data.
     */
    private class UpdatedPlaceDetailsCallBack implements ResultCallback<PlaceBuffer> {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Logger.error("Place query did not complete. Error: " +
                        places.getStatus().toString());
                        places.release();
            } else {
                final Place place = places.get(0);
    
                Logger.info("Place details received: " + place.getAddress().toString());
                
                LatLng mLatLng = place.getLatLng();
                // The current and chosen pairs take the place's coordinates before the camera
                // moves. The camera listener then sees no 200 m move and does not replace this
                // address with a Geocoder one.
                currentLatitude = latitude = mLatLng.latitude;
                currentLongitude  = longitude = mLatLng.longitude;

                setMarkerAtLocation(latitude, longitude);
                setAutoTextAndClearFocus(place.getAddress().toString());
                txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                selectedPlace = (String) place.getAddress();
                // From now on, reverse-geocode API calls are skipped until the my-location button
                // is pressed.
                isAddressLoaded = false;
                places.release();
            }
        }
    }

    private class AddressTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Handles only the Done action: it closes the keyboard and consumes the event. Other actions
     * return false and get the default behaviour.
     */
    private class AddressEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                txtAddLocation.clearFocus();
                hideKeyboard(txtAddLocation);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Turns map pans into a new chosen point and an address looked up with Geocoder.
     */
    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

            if(currentLatitude == null || currentLongitude == null) {
                //dont do anything if waiting for current lat long and markers
            } else {
                LatLng center =  pickLocationMap.getCameraPosition().target;

                Location pre_location = new Location("locationA");
                pre_location.setLatitude(currentLatitude);
                pre_location.setLongitude(currentLongitude);

                Location new_location = new Location("locationB");
                new_location.setLatitude(center.latitude);
                new_location.setLongitude(center.longitude);

                // Pans are measured from the last accepted point, not from the previous frame.
                // With the anchor at A, a 150 m pan does nothing, while a further 100 m pan in the
                // same direction (250 m from A) is accepted and becomes the new anchor.
                if(pre_location.distanceTo(new_location) > 200) {
                    // The chosen point changes at once, before its address arrives; the
                    // stale-result check below compares against this value.
                    currentLatitude = latitude = center.latitude;
                    currentLongitude = longitude = center.longitude;
                    final double lat = center.latitude;
                    final double lng = center.longitude;
                    try {
                        // Geocoder.getFromLocation blocks on a lookup, so it runs on a new thread
                        // and the address is posted back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //set address
                                final String address = getGeoAddress(lat, lng);
                                Log.i("qwert" , "passed to geo address" + String.valueOf(lat) + " " + String.valueOf(lng));
                                if(FareDialogLocationFromMapActivity.this.activity != null) {
                                    FareDialogLocationFromMapActivity.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A result for a centre that is no longer the chosen
                                            // one is dropped.
                                            if(!Double.valueOf(lat).equals(latitude) || !Double.valueOf(lng).equals(longitude)) {
                                                return;
                                            }
                                            // A Geocoder result also replaces any address a
                                            // suggestion had set.
                                            selectedPlace = address;
                                            if(!firstTime) {
                                                if(txtAddLocation != null) {
                                                    setAutoTextAndClearFocus(selectedPlace);
                                                }

                                            }
                                            txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
                                            firstTime = false;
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

    /**
     * Reverse-geocodes one point with the platform Geocoder in US English, asking for one result.
     * The first result's lines are joined with ", " and no trailing separator, so lines "A" and
     * "B" give "A, B". If there is no result, or an IOException or any other Throwable occurs, the
     * unknown-location text is kept. A result with no lines has getMaxAddressLineIndex of -1 and
     * gives an empty string, which the book button then rejects.
     */
    private String getGeoAddress(double latitude, double longitude) {
        String result = activity.getResources().getString(R.string.unknown_location);
        String tempAddress = "";
        if(activity != null) {
            Geocoder geocoder = new Geocoder(activity, Locale.US);
            try {
                List<Address> list = geocoder.getFromLocation(
                        latitude, longitude, 1);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    if(address != null) {
                        tempAddress = "";
                        for (int index=0; index<= address.getMaxAddressLineIndex(); index++) {
                            tempAddress = tempAddress + address.getAddressLine(index);
                            if(index < address.getMaxAddressLineIndex()){
                                tempAddress = tempAddress + ", ";
                            }
                        }
                        result = tempAddress;
                    }
                    else {
                        result = activity.getResources().getString(R.string.unknown_location);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = activity.getResources().getString(R.string.unknown_location);
            } catch (Throwable e) {
            }
        }
        return result;

    }

    private void loadPlacesAutoCompleteData() {
        txtAddLocation.setOnItemClickListener(new AutoCompleteTextCLickListener());
        txtAddLocation.setOnEditorActionListener(new AddressEditorActionListener());
        txtAddLocation.addTextChangedListener(new AddressTextWatcher());

        if(activity != null) {
            // The adapter shares the Places client, so suggestions depend on the connection made
            // in onStart.
            mAdapter = new AddressAutoCompleteAdapter(activity, mGoogleApiClient, null, null);
            txtAddLocation.setAdapter(mAdapter);
            // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start
            // after the first character.
            txtAddLocation.setThreshold(0);
        }


    }

    /**
     * Skipped while the view is inserting a chosen suggestion, so a late geocode result does not
     * overwrite that text. Otherwise the field gets the text, loses focus and hides its cursor.
     */
    private void setAutoTextAndClearFocus(String text){
        if(!txtAddLocation.isPerformingCompletion()){
            txtAddLocation.setText(text);
            txtAddLocation.clearFocus();
            txtAddLocation.setCursorVisible(false);
        }
    }

    /**
     * Rejects a destination equal to the pickup, either by exact coordinate equality with the
     * current pair or by identical address text, and shows a dialog that can be dismissed.
     * Equality is exact: a point 1 m from the pickup passes.
     */
    private boolean validatePickUp() {
        boolean result = true;
        if(((pickUpLatitude == currentLatitude)  && (pickUpLongitude == currentLongitude)) ||  ((pickUpPlace != null) && pickUpPlace.equals(selectedPlace))){
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            result = false;
        }
        return result;
    }

    /**
     * The fare request runs from the caller's pickup to the current pair, which each way of
     * choosing a point updates.
     */
    private void callEstimateFareApiToCheckOutstation() {

        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setOutStationTour(true);
        estimateFareRequestModel.setCarTypeId(this.carTypeId);
        estimateFareRequestModel.setsLatitude(String.valueOf(this.pickUpLatitude));
        estimateFareRequestModel.setsLongitude(String.valueOf(this.pickUpLongitude));
        estimateFareRequestModel.setdLatitude(String.valueOf(this.currentLatitude));
        estimateFareRequestModel.setdLongitude(String.valueOf(this.currentLongitude));
        ApiCallAsyncTask apiCallAsyncTaskEstimateFare = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel, activity, new EstimateFareApiCallResult());
        apiCallAsyncTaskEstimateFare.execute(apiCallAsyncTaskEstimateFare);

    }

    /**
     * Only whether the reply parses matters. An HTML error page shows a toast, and a parsed model
     * returns the selection. A null reply or a failed parse does nothing and leaves the user on
     * this screen.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if(json != null) {
                if(json.contains("<!DOCTYPE html><html><head>")) {
                    if(FareDialogLocationFromMapActivity.this.activity != null) {
                        displayToastMessage(FareDialogLocationFromMapActivity.this.activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    Logger.debug("response Json" + json);
                    EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
                    if(estimateFareResponseModel != null) {
                        sendResult();
                        hideKeyboard(txtAddLocation);
                    }

                }
            }
        }

    }

}
