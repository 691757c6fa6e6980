package com.melvolor.fragment.driver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.driver.CashCollectActivity;
import com.melvolor.driver.JobHistoryInvoiceOldActivity;
import com.melvolor.filedownload.FileDownloadModel;
import com.melvolor.filedownload.FileLoadAsyncTaskListDelegate;
import com.melvolor.filedownload.FileLoadAsynkTask;
import com.melvolor.fileupload.FileUploadApiDelegate;
import com.melvolor.fileupload.FileUploadAsyncTask;
import com.melvolor.model.EndTripModel;
import com.melvolor.model.EndTripProcessModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourEndModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.model.UserModel;
import com.melvolor.models.GpsModel;
import com.melvolor.models.Legs;
import com.melvolor.models.ResponseModel;
import com.melvolor.models.Routes;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.DriverOnDutyApi;
import com.melvolor.socket.SocketHelper;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;
import com.melvolor.utils.UiUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Current Job Screen.
 */
@SuppressLint("ClickableViewAccessibility")
public class CurrentJobsFragmentOld extends AbstractFragment implements AppConstants {

    /**
     * Taken from the child SupportMapFragment in onCreateView and possibly null there, which is
     * why setCurrentLocationMarker retries later and setListener checks it before enabling the
     * location layer.
     */
    private GoogleMap mapCurrentBooking;
    private TextView txtTravelTime, txtTravelTimeValue;
    private TextView txtCharges, txtChargesValue, txtPassengerNumber;
    private TextView txtTripIdValue, txtCountDownExpire;
    private TextView txtMessage, txtNameValue, txtPickupValue, txtDestinationValue;
    private LinearLayout lnrLayoutCall, lnrLayoutEndTrip;
    private Button btnReject, btnAccept, btnCancelAfterAccept, btnStart, btnEndTrip;
    private Button btnWaiting, btnRejectWaiting;
    private LinearLayout lnrLayoutStartTrip;
    private ImageButton ibtnRoute, ibtnCallPassenger, ibtnMessagePassenger;
    private Handler handler;
    /**
     * Set by JobExpireCountDownTimer.onFinish just before it cancels the job.
     * CancelTaskApiCallResult reads it to choose the request-expired message over the server's
     * cancel message, then resets it.
     */
    private boolean isCounterEnded = false;
    /**
     * App-wide number formatter, refreshed in onCreateView and onResume. It formats the trip id
     * and the countdown seconds.
     */
    private NumberFormat formatter;
    /**
     * At most one expiry countdown is kept. showMapInfoWindow cancels the previous one before
     * creating a new one, and accept, waiting and onDestroyView cancel it too.
     */
    private JobExpireCountDownTimer jobExpireCountDownTimer;
    /**
     * The job on screen, shared by every listener, timer and API callback; null means there is no
     * current job. The status calls check it and show the no-active-tour alert when it is null.
     */
    public TourDetailModel tourDetailModel;
    /**
     * Fare data for the current job. The accept and waiting callbacks and insertTourData replace
     * it from responses, and gotoCashCollectedActivity reloads it from local storage.
     */
    public FareDetailModel fareDetailModel;
    private RelativeLayout rltItemMapInfoWindow, rltItemContent;
    private ImageView imgDividerCharges, imgDividerTime;
    /**
     * pickUpMarker marks the passenger pickup and is replaced on every setCurrentLocationMarker
     * call. driverMarker marks the car and is replaced on every valid location broadcast.
     */
    private Marker pickUpMarker, driverMarker;
    /**
     * onResume calls the current-job API once while this is true and the driver is on duty, then
     * clears it. Later resumes use local data.
     */
    public boolean isFirstTimeCurrentJobCall = true;
    private PercentRelativeLayout lnLayoutWaiting;
    /**
     * Only one focus timer: each touch on the map overlay cancels it and starts a new one.
     */
    private FocusOnCarCountDownTimer focusOnCarCountDownTimer;
    /**
     * False for 15 s after the driver touches the map overlay, so drawRoute does not pull the
     * camera back to the car while the driver pans. FocusOnCarCountDownTimer turns it back on.
     */
    private boolean focusOnCar = true;
    /**
     * Last confirmation dialog opened. The expiry timer dismisses it if it is still showing, so a
     * late confirmation cannot act on an expired job.
     */
    private CommonMessageDialog commonMessageDialog;
    /**
     * Last info dialog. showDialog dismisses it before opening the next, and the expiry timer
     * dismisses it when it finishes.
     */
    private CommonInfoDialog commonInfoDialog;

    /**
     * Receiver and filter pairs created in registerBroadCast and unregistered in onDestroyView.
     */
    private DriverOnlineBroadcastReceiver driverOnlinBroadcastReceiver;
    private IntentFilter driverOnlineIntentFilter;
    private DriverValidLocationBroadcastReceiver driverValidLocationBroadcastReceiver;
    private IntentFilter driverValidLocationIntentFilter;
    /**
     * Route line for the current tour. It is removed when another tour takes over or the card-paid
     * end of trip closes the tour.
     */
    private Polyline polyline;
    private RatingBar rbPassenger;
    private RelativeLayout rltLayoutMapCurrentBookingOverLay;
    /**
     * MapCameraChangeListener passes this into showMapInfoWindow. drawRoute clears it after
     * focusing the camera on the car, and the listener sets it back to true after each use.
     */
    private boolean isFocusOnPassengerMarker = true;
    /**
     * Formatter with two decimals and '.' as separator, fixed through US symbols, used for the
     * charges shown in the panel.
     */
    private DecimalFormat decimalFormat;
    /**
     * One delegate instance shared by every confirmation dialog the buttons open.
     */
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    /**
     * Action tags given to CommonMessageDialog and matched in
     * DialogCommunicationDelegate.setCommunication. Each tag selects which trip API runs.
     */
    private String TRIP_START = "TRIP_START";
    private String TRIP_END = "TRIP_END";
    private String TRIP_REFUSE = "TRIP_REFUSE";
    private String TRIP_WAITING = "TRIP_WAITING";
    private String TRIP_CANCEL = "TRIP_CANCEL";
    private String TRIP_ACCEPT = "TRIP_ACCEPT";

    private double totalCharges = 0;

    /**
     * Tour id the new-job alert has already sounded for. playAlert rings only while this is empty.
     * Reject, cancel, end, request expiry and every info-dialog callback reset it to empty so the
     * next assignment rings again.
     */
    private String ringedForTripId = "";
    /**
     * Looping alert player created by playAlert. stopMediaPlayer releases it and sets it to null,
     * and only then can playAlert create a new one.
     */
    private MediaPlayer mPlayer;
    private int distanceInMts;
    private Ringtone ringtone;
    /**
     * When set, onResume draws the held tourDetailModel directly instead of calling the API, then
     * clears the flag.
     */
    public boolean isFromNewJob;

    /**
     * Stops the ringtone if it is playing.
     */
    final Runnable runnableThread = new Runnable() {

        @Override
        public void run() {
            // Exceptions from the ringtone are swallowed, so running this runnable cannot throw.
            try {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
            } catch (Exception e) {
            }
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        formatter = ApplicationController.getNumberFormatter();
        // Receivers are registered before the location broadcast below is sent, so this fragment's
        // own DriverValidLocationBroadcastReceiver gets it and places the car marker. Registration
        // is paired with unRegisterBroadcastReceiver in onDestroyView.
        registerBroadCast();
        View view = inflater.inflate(R.layout.fragment_current_jobs, null);
        // US symbols with '.' as separator keep formatted charges readable by Double.valueOf
        // whatever the device locale. The pattern 00.00 pads to at least two integer digits, so
        // 5.5 shows as 05.50.
        final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("00.00", otherSymbols);
        // getMap on the child SupportMapFragment can return null while the map is not ready. Later
        // code checks mapCurrentBooking before using it in setCurrentLocationMarker and
        // setListener.
        mapCurrentBooking = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
        // A stored current tour id means a job is in progress, so the driver is marked on duty
        // before onResume chooses its path.
        String tourId = TourDetailModel.getCurrentTourId();
        if (tourId != null) {
            appPreferenceManager.setDriverOnDutyStatus(true);
        }
        // Replays the last valid position as a broadcast so the car marker can be drawn without
        // waiting for the next location fix.
        if (ApplicationController.VALID_LAST_LAT != null && ApplicationController.VALID_LAST_LNG != null) {
            Intent driverValidLocationBroadcast = new Intent();
            driverValidLocationBroadcast.setAction("com.melvolor.driver.DriverValidLocationBroadcast");
            driverValidLocationBroadcast.putExtra("latitude", ApplicationController.VALID_LAST_LAT);
            driverValidLocationBroadcast.putExtra("longitude", ApplicationController.VALID_LAST_LNG);
            getActivity().getApplicationContext().sendBroadcast(driverValidLocationBroadcast);
        }
        // cancelAll removes every notification this app has posted, not only job alerts.
        clearNotifications();
        // Must exist before any button is clicked, because each confirmation dialog is given this
        // delegate.
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        initUI(view);
        // Runs after initUI, with the view references and map set up, to place the car marker from
        // the stored GPS track.
        drawRoute();
        return view;
    }

    /**
     * Updates the car marker from the stored GPS track of the current tour and focuses the camera
     * on it. If the held model belongs to a different tour than the stored id, the old route line
     * is removed. The car marker is created here only when none exists yet, the track is non-empty
     * and the driver is on duty, and it is placed at the last GPS point.
     */
    private void drawRoute() {
        String tourId = TourDetailModel.getCurrentTourId();
        if (tourDetailModel != null && tourDetailModel.getTourId() != null
                && !tourDetailModel.getTourId().equalsIgnoreCase(tourId)) {
            if (polyline != null) {
                polyline.remove();
            }
        }
        // Both a null and a blank id mean no tour is in progress.
        if (tourId == null || tourId.trim().equals("")) {
            return;
        }
        // GPS points stored locally for this tour. Null stops here, and an empty list gives no car
        // marker.
        ArrayList<GpsModel> gpsList = GpsModel.getTourGpsData(tourId);
        final ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
        if (gpsList == null) {
            return;
        }

        for (GpsModel gpsModel : gpsList) {
            LatLng latLng = new LatLng(gpsModel.getLat(), gpsModel.getLng());
            routePoints.add(latLng);
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(routePoints);
        polylineOptions.color(Color.RED);
        polylineOptions.width(10);

        if (polyline != null) {
            polyline.remove();
        }

        // Driver profile stored as JSON in preferences. Its car type id picks the marker icon
        // below.
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);

        // Icon by car type id: 1 gives the type 1 pin, 2 gives type 2, 3 gives the type 4 pin, and
        // 4 or any other id gives the type 5 pin.
        if (driverMarker == null && routePoints != null && routePoints.size() > 0
                && appPreferenceManager.getDriverOnDutyStatus()) {
            driverMarker = mapCurrentBooking.addMarker(new MarkerOptions().position(routePoints
                    .get(routePoints.size() - 1)).icon(
                    BitmapDescriptorFactory.fromResource(userModel.getCarModel().getCarTypeId()
                            .equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : userModel.getCarModel()
                            .getCarTypeId().equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2
                            : userModel.getCarModel().getCarTypeId().equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_4
                            : userModel.getCarModel().getCarTypeId().equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_5
                            : R.drawable.pin_vehicle_type_5)).draggable(false));
        }

        // Skipped while focusOnCar is off after a map touch. Clearing isFocusOnPassengerMarker
        // means the next camera-change redraw does not pan away to the pickup.
        if (focusOnCar && driverMarker != null) {
            animateCameraOnMarker(driverMarker.getPosition());
            isFocusOnPassengerMarker = false;
        }
    }

    /**
     * Both receivers are registered on the application context, so they outlive the fragment's
     * view unless unRegisterBroadcastReceiver runs in onDestroyView.
     */
    private void registerBroadCast() {
        driverOnlinBroadcastReceiver = new DriverOnlineBroadcastReceiver();
        driverOnlineIntentFilter = new IntentFilter("com.melvolor.driver.PassengerCurrentBookingBrodcast");
        getActivity().getApplicationContext().registerReceiver(driverOnlinBroadcastReceiver, driverOnlineIntentFilter);

        driverValidLocationBroadcastReceiver = new DriverValidLocationBroadcastReceiver();
        driverValidLocationIntentFilter = new IntentFilter("com.melvolor.driver.DriverValidLocationBroadcast");
        getActivity().getApplicationContext().registerReceiver(driverValidLocationBroadcastReceiver,
                driverValidLocationIntentFilter);
    }

    /**
     * Must pair with exactly one registerBroadCast: unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void unRegisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(driverOnlinBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(driverValidLocationBroadcastReceiver);
    }

    /**
     * Picks one of three paths. A job handed in by the caller through isFromNewJob is drawn
     * directly. The first resume while on duty fetches the job from the API. Any other resume
     * resets the map and reloads the job from local storage by the stored tour id, falling back to
     * the API when nothing is stored. Off duty, an info dialog is shown instead. The outer try
     * swallows every failure.
     */
    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
        try {
            // Recreated with the live activity on every resume.
            appPreferenceManager = new AppPreferenceManager(getActivity());
            if (isFromNewJob && tourDetailModel != null) {
                try {
                    // Charges are rewritten as a two-decimal string with '.' so that later
                    // Double.valueOf calls can read them. An unparseable value is left as it is.
                    if (tourDetailModel.getCharges() != null) {
                        tourDetailModel.setCharges(formatFigureToTwoPlaces(Double.parseDouble(tourDetailModel
                                .getCharges())));
                    }
                } catch (Exception e) {
                }
                setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
                // true asks showMapInfoWindow to pan to the pickup when the status falls into its
                // default branch.
                showMapInfoWindow(tourDetailModel, true);
                isFromNewJob = false;
            } else if (isFirstTimeCurrentJobCall && appPreferenceManager.getDriverOnDutyStatus()) {
                callCurrentJobsApi();
                isFirstTimeCurrentJobCall = false;
            } else {
                // Later resumes start from a clean map: panel hidden and pickup marker removed.
                resetMap();
                String tourId = TourDetailModel.getCurrentTourId();
                if (appPreferenceManager.getDriverOnDutyStatus()) {
                    // Local copy by stored tour id. When nothing is stored, the getCharges call
                    // below throws inside its own try, and the null check then falls back to the
                    // API.
                    tourDetailModel = TourDetailModel.getTourDetailModel(tourId);
                    try {
                        if (tourDetailModel.getCharges() != null) {
                            tourDetailModel.setCharges(formatFigureToTwoPlaces(Double.parseDouble(tourDetailModel
                                    .getCharges())));
                        }
                    } catch (Exception e) {
                    }
                    if (tourDetailModel == null) {
                        callCurrentJobsApi();
                    } else {
                        setCurrentLocationMarker(tourDetailModel.getSourceLatitude(),
                                tourDetailModel.getSourceLongitude());
                    }
                } else {
                    // Cancellable dialog with an empty action tag, so DialogDelegate only resets
                    // the alert state when it reports back.
                    showDialog(getActivity().getResources().getString(R.string.driver_online_msg), "",
                            true);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Call Current Jobs Api.
     */
    public void callCurrentJobsApi() {
        // Returns when the fragment is detached, because the request needs an activity context.
        if (getActivity() == null) {
            return;
        }
        // Any alert still open from an earlier response is dismissed before the new request
        // starts.
        if (AlertDialogMessage.alertDialog != null) {
            AlertDialogMessage.alertDialog.dismiss();
        }
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCurrentJobAsyncTask(getActivity(),
                new CurrentJobsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void resetMap() {
        if (rltItemMapInfoWindow != null) {
            rltItemMapInfoWindow.setVisibility(View.GONE);
        }
        if (pickUpMarker != null) {
            pickUpMarker.remove();
        }

    }

    /**
     * Handles the current-job response. It keeps the job and its tour id, adds dialling codes to
     * phone numbers, and stops if the job is already in the local ended list. A started job is
     * stored locally and GPS tracking is turned on. Then the pickup marker is placed for a valid
     * driver status, or a no-job dialog is shown. A null parse result clears the stored tour id,
     * hides the panel and pickup marker, and shows the right header button again.
     */
    private class CurrentJobsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // The task can finish after the fragment is detached. Without an activity, the later
            // getResources calls would throw.
            if (getActivity() == null) {
                return;
            }

            final TourDetailModel tourDetailModel = responseParser.getCurrentJobModel(json);
            // When the parser returns null, getCharges throws here. The catch skips both
            // assignments, and the null branch below handles the empty result.
            try {
                if (tourDetailModel.getCharges() != null) {
                    tourDetailModel.setCharges(formatFigureToTwoPlaces(Double.parseDouble(tourDetailModel.getCharges())));
                }
                CurrentJobsFragmentOld.this.tourDetailModel = tourDetailModel;
                appPreferenceManager.setTourId(tourDetailModel.getTourId());
            } catch (Exception e) {
            }
            if (tourDetailModel == null) {
                appPreferenceManager.setTourId(null);
                rltItemMapInfoWindow.setVisibility(View.GONE);
                if (pickUpMarker != null) {
                    pickUpMarker.remove();
                }
                // The right header button is hidden while a trip is started, and is shown again
                // when there is no job.
                if (ibtnRight.getVisibility() == View.INVISIBLE || ibtnRight.getVisibility() == View.GONE) {
                    ibtnRight.setVisibility(View.VISIBLE);
                }
                CurrentJobsFragmentOld.this.tourDetailModel = tourDetailModel;
                return;
            } else {
                // A number without '+' gets its dialling code prefixed; for example, code +1 and
                // number 2345 become +12345. A number with '+' is kept as it is. The pPhone pair
                // below follows the same rule.
                if (tourDetailModel.getPhone() != null) {
                    if (!tourDetailModel.getPhone().contains("+")) {
                        tourDetailModel.setPhone(tourDetailModel.getPhoneCode() + tourDetailModel.getPhone());
                    } else {
                        tourDetailModel.setPhone(tourDetailModel.getPhone());
                    }
                }

                if (tourDetailModel.getpPhone() != null) {
                    if (!tourDetailModel.getpPhone().contains("+")) {
                        tourDetailModel.setpPhone(tourDetailModel.getpPhoneCode() + tourDetailModel.getpPhone());
                    } else {
                        tourDetailModel.setpPhone(tourDetailModel.getpPhone());
                    }
                }
                if (tourDetailModel.getStatus().equalsIgnoreCase("new")) {
                }
            }

            clearNotifications();

            // A tour already in the local ended list is reported as not found, and nothing else is
            // drawn.
            ArrayList<TourEndModel> tourEndModelList = TourEndModel.getTourEndModelList();
            if (tourEndModelList != null && tourEndModelList.size() > 0) {
                for (TourEndModel tourEndModel : tourEndModelList) {
                    if (tourEndModel.getTourId().equals(tourDetailModel.getTourId())) {
                        showDialog(getActivity().getResources().getString(R.string.no_trip_found), "", true);
                        return;
                    }
                }
            }

            // A job already started on the server is stored locally with its fare data and marked
            // started, and GPS tracking is told to run, so recording continues for a trip that
            // began earlier.
            if (tourDetailModel.getStatus().equalsIgnoreCase("started")) {
                ibtnRight.setVisibility(View.INVISIBLE);
                String tourId = TourDetailModel.getCurrentTourId();
                insertTourData(json, tourDetailModel);
                if (tourId != null) {
                    if (!tourId.equals(tourDetailModel.getTourId())) {
                        insertTourData(json, tourDetailModel);
                    }
                } else {
                    insertTourData(json, tourDetailModel);
                }
                sendGpsStatusTrackingBroadcast(true);
            }
            // drawRoute reads the current tour id and its stored GPS points to place the car
            // marker.
            drawRoute();
            // isValidDriverTrip decides from the status whether the job belongs on this screen.
            // Placing the pickup marker then installs the camera listener, which draws the panel
            // through showMapInfoWindow.
            if (tourDetailModel.isValidDriverTrip(tourDetailModel.getStatus())) {
                try {
                    if (tourDetailModel.getCharges() != null) {
                        tourDetailModel.setCharges(formatFigureToTwoPlaces(Double.parseDouble(tourDetailModel
                                .getCharges())));
                    }
                } catch (Exception e) {
                }
                CurrentJobsFragmentOld.this.tourDetailModel = tourDetailModel;
                setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
                Logger.debug(json);
            } else {
                showDialog(getActivity().getResources().getString(R.string.no_current_job_found), "",
                        true);
            }
        }

    }

    /**
     * Insert tour data and its fare data locally.
     */
    private void insertTourData(String json, TourDetailModel tourDetailModel) {
        // Stores a started job locally. Phones get their dialling codes, the tour is stored with
        // updatedAt as its start time, and fare data is parsed from the same JSON, tagged with the
        // tour id and stored. The trip's CSV is then requested from the server into the local CSV
        // directory, and the local status is set to started.
        if (tourDetailModel.getPhone() != null) {
            if (!tourDetailModel.getPhone().contains("+")) {
                tourDetailModel.setPhone(tourDetailModel.getPhoneCode() + tourDetailModel.getPhone());
            } else {
                tourDetailModel.setPhone(tourDetailModel.getPhone());
            }
        }
        if (tourDetailModel.getpPhone() != null) {
            if (!tourDetailModel.getpPhone().contains("+")) {
                tourDetailModel.setpPhone(tourDetailModel.getpPhoneCode() + tourDetailModel.getpPhone());
            } else {
                tourDetailModel.setpPhone(tourDetailModel.getpPhone());
            }
        }

        TourDetailModel.insertTourData(tourDetailModel);
        TourDetailModel.updateStartTime(tourDetailModel.getTourId(), tourDetailModel.getUpdatedAt());
        CurrentJobsFragmentOld.this.fareDetailModel = responseParser.getFareModel(json);
        CurrentJobsFragmentOld.this.fareDetailModel.setTourId(tourDetailModel.getTourId());
        FareDetailModel.insertFareData(CurrentJobsFragmentOld.this.fareDetailModel);
        loadTripCsv(tourDetailModel.getTourId());
        TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), "started");
    }

    /**
     * Show map info window.
     */
    public void showMapInfoWindow(TourDetailModel tourDetailModel, boolean isFocusOnPassengerMarker) {
        // Local data for every tour other than this one is deleted by id before the panel is
        // filled.
        TourDetailModel.deleteOtherTourData(tourDetailModel.getTourId());
        drawRoute();
        // A destination of exactly 0,0 is treated as no destination, and the charges label, value
        // and divider are hidden.
        if (tourDetailModel.getDestinationLatitude() == 0 && tourDetailModel.getDestinationLongitude() == 0) {
            txtChargesValue.setVisibility(View.GONE);
            txtCharges.setVisibility(View.GONE);
            imgDividerCharges.setVisibility(View.INVISIBLE);
        } else {
            txtChargesValue.setVisibility(View.VISIBLE);
            txtCharges.setVisibility(View.VISIBLE);
            imgDividerCharges.setVisibility(View.VISIBLE);
        }

        if (tourDetailModel.getPhone() != null) {
            if (!tourDetailModel.getPhone().contains("+")) {
                tourDetailModel.setPhone(tourDetailModel.getPhoneCode() + tourDetailModel.getPhone());
            } else {
                tourDetailModel.setPhone(tourDetailModel.getPhone());
            }
        }
        // Call and message buttons start hidden. Only the arrived & waiting and accepted branches
        // below show the call button.
        ibtnCallPassenger.setVisibility(View.GONE);
        ibtnMessagePassenger.setVisibility(View.GONE);

        // getUserTourId must hold integer text; Integer.parseInt throws NumberFormatException
        // otherwise.
        txtTripIdValue.setText(formatter.format(Integer.parseInt(tourDetailModel.getUserTourId())));
        txtNameValue.setText(tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
        rbPassenger.setRating(tourDetailModel.getRating());

        if (tourDetailModel.getStatus().equalsIgnoreCase("assigned")) {
            if (jobExpireCountDownTimer != null) {
                jobExpireCountDownTimer.cancel();
            }
            txtCountDownExpire.setVisibility(View.VISIBLE);
            // remainingTime holds the milliseconds elapsed since the stored new-job time, not the
            // time left.
            long assignedTime = appPreferenceManager.getNewJobTime();
            long remainingTime = System.currentTimeMillis() - assignedTime;

            // A missing expire time counts as 0.
            final int jobExpireTime = tourDetailModel.getJobExpireTime() != null ? tourDetailModel.getJobExpireTime()
                    : 0;
            // Example with jobExpireTime 30: after 10 s, |30 - 10| = 20 <= 30, so the timer runs
            // the remaining 30000 - 10000 = 20000 ms. After 70 s, |30 - 70| = 40 > 30, so the last
            // branch starts a full 30000 ms timer. With an expire time of 0 and at least one
            // second elapsed, the countdown is hidden.
            if (Math.abs(jobExpireTime - remainingTime / 1000L) <= jobExpireTime) {
                jobExpireCountDownTimer = new JobExpireCountDownTimer(
                        jobExpireTime * 1000 - remainingTime, 1000L);
                jobExpireCountDownTimer.start();
            } else if (jobExpireTime <= 0) {
                txtCountDownExpire.setVisibility(View.GONE);
            } else {
                jobExpireCountDownTimer = new JobExpireCountDownTimer(jobExpireTime * 1000,
                        1000L);
                jobExpireCountDownTimer.start();
            }
        } else {
            // INVISIBLE keeps the countdown's space in the layout, unlike the GONE used when the
            // expire time is 0.
            txtCountDownExpire.setVisibility(View.INVISIBLE);
        }
        txtPassengerNumber.setText(tourDetailModel.getPhone());
        // Double.valueOf needs the charges to be numeric text; null or other text throws here.
        txtChargesValue
                .setText(getActivity().getResources().getString(R.string.currency_name)
                        + " "
                        + decimalFormat.format(Double.valueOf((tourDetailModel.getCharges()))));
        txtPickupValue.setText(tourDetailModel.getSourceAddress());

        // Server text containing the phrase Not defined is replaced by the localised string.
        if (tourDetailModel.getDestinationAddress().contains("Not defined")) {
            txtDestinationValue.setText(getString(R.string.not_defined));
        } else {
            txtDestinationValue.setText(tourDetailModel.getDestinationAddress());
        }
        showReachingTime();
        rbPassenger.setRating(tourDetailModel.getRating());
        String status = tourDetailModel.getStatus();

        // All four action rows are hidden first. The status branch below then shows exactly one of
        // them, or none for any other status.
        lnrLayoutCall.setVisibility(View.GONE);
        lnrLayoutStartTrip.setVisibility(View.GONE);
        lnrLayoutEndTrip.setVisibility(View.GONE);
        lnLayoutWaiting.setVisibility(View.GONE);
        ibtnRoute.setVisibility(View.VISIBLE);
        showReachingTime();
        // The panel is made visible before the status branch, so every status shows it.
        rltItemMapInfoWindow.setVisibility(View.VISIBLE);

        if (status.equalsIgnoreCase("assigned")) { // Accept Trip
            // playAlert sounds only once per tour because it records the tour id in
            // ringedForTripId.
            playAlert();
            lnrLayoutCall.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(R.string.hi_text)
                    + " " + appPreferenceManager.getFirstName() + " "
                    + appPreferenceManager.getLastName() + ", " + getActivity().getResources().getString(R.string.job_assigned));
        } else if (status.equalsIgnoreCase("arrived & waiting")) { // Start Trip
            lnrLayoutStartTrip.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(R.string.hi_text)
                    + " " + appPreferenceManager.getFirstName() + " "
                    + appPreferenceManager.getLastName() + ", " + getActivity().getResources().getString(R.string.start_trip_msg));
            // For this status the travel line shows the current clock time.
            txtTravelTime.setText(getActivity().getResources().getString(R.string._travel_time));
            txtTravelTimeValue.setText(DateUtils.getInstance().getCurrentTime());
            ibtnCallPassenger.setVisibility(View.VISIBLE);
            // The call listener is rebuilt on every redraw with the number as it stands after the
            // dialling code was added.
            ibtnCallPassenger.setOnClickListener(new PhoneCallOnClickListener(tourDetailModel.getPhone()));
            // Without a destination there is no route to open, so the route button is hidden.
            if (tourDetailModel.getDestinationLatitude() == 0 && tourDetailModel.getDestinationLongitude() == 0) {
                ibtnRoute.setVisibility(View.GONE);
            }
        } else if (status.equalsIgnoreCase("accepted")) { // Arrived & Waiting
            // An accepted job shows the arrived button row. The message button gets a listener but
            // stays hidden.
            lnLayoutWaiting.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(R.string.hi_text)
                    + " " + appPreferenceManager.getFirstName() + " "
                    + appPreferenceManager.getLastName() + ", " + getActivity().getResources().getString(R.string.arrived_trip_msg));
            txtTravelTime.setText(getActivity().getResources().getString(R.string._travel_time));
            txtTravelTimeValue.setText(DateUtils.getInstance().getCurrentTime());
            if (tourDetailModel != null && tourDetailModel.getPhone() != null) {
                ibtnCallPassenger.setVisibility(View.VISIBLE);
                ibtnMessagePassenger.setVisibility(View.GONE);
                ibtnCallPassenger.setOnClickListener(new PhoneCallOnClickListener(tourDetailModel.getPhone()));
                ibtnMessagePassenger.setOnClickListener(new MessageOnClickListener(tourDetailModel.getPhone()));
            }

        } else if (status.equalsIgnoreCase("started")) { // End Trip
            lnrLayoutEndTrip.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(R.string.hi_text)
                    + " " + appPreferenceManager.getFirstName() + " "
                    + appPreferenceManager.getLastName() + ", " + getActivity().getResources().getString(R.string.drop_msg));
            txtTravelTime.setText(getActivity().getResources().getString(R.string._travel_time));
            txtTravelTimeValue.setText(DateUtils.getInstance().getCurrentTime());
            if (tourDetailModel.getDestinationLatitude() == 0 && tourDetailModel.getDestinationLongitude() == 0) {
                ibtnRoute.setVisibility(View.GONE);
            }
        } else {
            // Any other status pans the camera after 2 s so the pickup sits 20 dp above the
            // centre. The pickup's screen point is moved 20 dp down and turned back into a map
            // position, and that position becomes the camera target. The check uses the parameter,
            // not the field of the same name.
            if (isFocusOnPassengerMarker) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LatLng target = new LatLng(CurrentJobsFragmentOld.this.tourDetailModel.getSourceLatitude(),
                                CurrentJobsFragmentOld.this.tourDetailModel.getSourceLongitude());
                        Projection projection = mapCurrentBooking.getProjection();
                        Point point = projection.toScreenLocation(target);
                        point.y = (int) (point.y + CommonUtils.dpTopx(20f, getActivity()));
                        LatLng newTarget = projection.fromScreenLocation(point);
                        mapCurrentBooking.animateCamera(CameraUpdateFactory.newLatLng(newTarget));

                        // The my-location button then moves the pickup marker to the device
                        // position. Returning true stops the map's own recentering.
                        mapCurrentBooking.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                            @Override
                            public boolean onMyLocationButtonClick() {
                                Location location = mapCurrentBooking.getMyLocation();
                                setCurrentLocationMarker(location.getLatitude(), location.getLongitude());
                                return true;
                            }
                        });

                    }
                }, 2000);

            }
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.melvolor.ui.AbstractFragment#initUI(android.view.View)
     */
    @Override
    public void initUI(View view) {
        super.initUI(view);
        txtHeader.setText(getActivity().getResources().getString(R.string.current_jobs));
        rltItemContent = (RelativeLayout) view.findViewById(R.id.rlt_layout_content);
        rltItemMapInfoWindow = (RelativeLayout) view.findViewById(R.id.layout_item);
        txtCountDownExpire = (TextView) view.findViewById(R.id.txt_count_down_expire);

        txtTripIdValue = (TextView) view.findViewById(R.id.txt_trip_id_value);
        txtTravelTime = (TextView) view.findViewById(R.id.txt_travel_time);
        txtTravelTimeValue = (TextView) view.findViewById(R.id.txt_travel_time_value);
        txtCharges = (TextView) view.findViewById(R.id.txt_charges);
        txtChargesValue = (TextView) view.findViewById(R.id.txt_charges_value);
        txtPassengerNumber = (TextView) view.findViewById(R.id.txt_no_value);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        txtNameValue = (TextView) view.findViewById(R.id.txt_name_value);
        txtPickupValue = (TextView) view.findViewById(R.id.txt_pickup_value);
        txtDestinationValue = (TextView) view.findViewById(R.id.txt_destination_value);

        lnrLayoutCall = (LinearLayout) view.findViewById(R.id.lnr_layout_call);
        lnrLayoutEndTrip = (LinearLayout) view.findViewById(R.id.lnr_layout_end_trip);
        lnLayoutWaiting = (PercentRelativeLayout) view.findViewById(R.id.lnr_layout_waiting);

        btnRejectWaiting = (Button) view.findViewById(R.id.btn_reject_wait);
        btnWaiting = (Button) view.findViewById(R.id.btn_waiting);
        btnReject = (Button) view.findViewById(R.id.btn_reject);
        btnAccept = (Button) view.findViewById(R.id.btn_accept);
        lnrLayoutStartTrip = (LinearLayout) view.findViewById(R.id.lnr_layout_start_trip);
        ibtnRoute = (ImageButton) view.findViewById(R.id.ibtn_route);
        imgDividerCharges = (ImageView) view.findViewById(R.id.img_charges_divider);

        btnCancelAfterAccept = (Button) view.findViewById(R.id.btn_after_accept_cancel);
        btnStart = (Button) view.findViewById(R.id.btn_start);
        btnEndTrip = (Button) view.findViewById(R.id.btn_end_trip);
        ibtnCallPassenger = (ImageButton) view.findViewById(R.id.ibtn_call);
        ibtnMessagePassenger = (ImageButton) view.findViewById(R.id.ibtn_msg);
        rbPassenger = (RatingBar) view.findViewById(R.id.rb_driver);
        rltLayoutMapCurrentBookingOverLay = (RelativeLayout) view
                .findViewById(R.id.rlt_layout_map_current_booking_overlay);
        imgDividerTime = (ImageView) view.findViewById(R.id.img_trip_divider);
        // Listeners and typefaces are set only after every view reference above is looked up,
        // because both use these fields.
        setListener();
        setButtonTypeFace();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setButtonTypeFace() {
        final Typeface typeface = UiUtils.getInstance().createTypeFace(getActivity(), "VarelaRound-Regular.ttf");
        btnReject.setTypeface(typeface);
        btnCancelAfterAccept.setTypeface(typeface);
        btnStart.setTypeface(typeface);
        btnAccept.setTypeface(typeface);
        btnEndTrip.setTypeface(typeface);
        btnWaiting.setTypeface(typeface);
        btnRejectWaiting.setTypeface(typeface);
    }

    /**
     * Set Listener.
     */
    private void setListener() {
        // btnReject and btnRejectWaiting share the reject listener, so rejecting from the assigned
        // row and from the waiting row both go through the cancel-trip API.
        ibtnRoute.setOnClickListener(new RouteButtonClickListener());
        rltItemMapInfoWindow.setOnTouchListener(new InfoWindowOutSideOnTouchListener());
        rltItemContent.setOnTouchListener(new ContentViewOnTouchListner());
        btnAccept.setOnClickListener(new AcceptButtonOnClickListener());
        btnReject.setOnClickListener(new RejectTripButtonOnClickListener());
        btnStart.setOnClickListener(new StartButtonOnClickListener());
        btnCancelAfterAccept.setOnClickListener(new CancelTripButtonOnClickListener());
        btnEndTrip.setOnClickListener(new EndTripButtonOnClickListener(false));
        btnRejectWaiting.setOnClickListener(new RejectTripButtonOnClickListener());
        btnWaiting.setOnClickListener(new ArrivedWaitingClickListener());
        // Touches on the overlay above the map pause car focus for 15 s.
        rltLayoutMapCurrentBookingOverLay.setOnTouchListener(new MapOverlayOnTouchListener());
        // The location layer is enabled only when the map was available in onCreateView.
        if (mapCurrentBooking != null) {
            mapCurrentBooking.setMyLocationEnabled(true);
        }
    }

    /**
     * Start Trip.
     */
    private class StartButtonOnClickListener implements View.OnClickListener {

        /**
         * Asks for confirmation before starting. The TRIP_START tag makes
         * DialogCommunicationDelegate call the start API, and the alert sound stops once the
         * dialog is open.
         */
        @Override
        public void onClick(View view) {

            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.trip_start_msg), TRIP_START,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
            stopMediaPlayer();
        }
    }

    /**
     * Start Trip Update Api Call.
     */
    private void callStartTripApi() {
        // The start, waiting and cancel calls share this guard. With no held job they hide the
        // panel and show an alert whose no_active_trip tag refetches the job.
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverStartTripApiAsyncTask(
                    getActivity(), tourDetailModel.getTourId(), new StartTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * Waiting Trip Update Api Call.
     */
    private void callWaitingTripApi() {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverWaitingTripApiAsyncTask(
                    getActivity(), tourDetailModel.getTourId(), new WaitingTripApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * Cancel Trip Update Api Call.
     */
    private void callCancelTripApi() {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverCancelTripApiAsyncTask(
                    getActivity(), tourDetailModel.getTourId(), new CancelTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * Method Specifies to Show No Current Tour Found Alert Dialog.
     */
    private void showNoCurrentTourFoundAlert() {
        // The no_active_trip tag makes DialogDelegate call callCurrentJobsApi when the dialog
        // reports back. The dialog cannot be cancelled.
        rltItemMapInfoWindow.setVisibility(View.GONE);
        showDialog(getActivity().getResources().getString(R.string.no_active_tour_found), "no_active_trip", false);
    }

    /**
     * Accept Trip.
     */
    private class AcceptButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Here the alert sound stops before the dialog opens; the start and reject listeners
            // stop it after.
            stopMediaPlayer();
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.accept_trip_msg), TRIP_ACCEPT,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();

        }
    }

    /**
     * Accept Trip Update Api Call.
     */
    private void callAcceptTripApi() {
        // The expiry timer is cancelled before the request so its onFinish cannot send a cancel
        // while the accept is in flight. The countdown is hidden as well.
        if (jobExpireCountDownTimer != null) {
            jobExpireCountDownTimer.cancel();
            txtCountDownExpire.setVisibility(View.GONE);
        }

        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverAcceptTripApiAsyncTask(
                    getActivity(), tourDetailModel.getTourId(), new AcceptTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Teardown order: the expiry timer is cancelled so its onFinish cannot touch views or
        // cancel the job once the view is gone. Then the application-context receivers are
        // unregistered, the map fragment is removed and the alert player is released.
        if (jobExpireCountDownTimer != null) {
            jobExpireCountDownTimer.cancel();
        }
        unRegisterBroadcastReceiver();
        removeMapFragment();
        stopMediaPlayer();
        super.onDestroyView();
    }

    /**
     * End Trip.
     */
    private class EndTripButtonOnClickListener implements View.OnClickListener {
        private boolean isGoOffline;

        public EndTripButtonOnClickListener(boolean isGoOffline) {
            this.isGoOffline = isGoOffline;
        }

        /**
         * The TRIP_END tag makes DialogCommunicationDelegate check for locally stored fare data
         * before ending the trip.
         */
        @Override
        public void onClick(View view) {
            stopMediaPlayer();
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.end_trip_msg), TRIP_END, dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    /**
     * End Trip Api Call.
     */
    public void callTripEndApi(boolean isGoOffline) {
        {
            // With a held job, the end-trip work runs on CalualateFareAndCreateCsvAsyncTask, which
            // carries the offline flag on to EndTripApiCallResult.
            if (tourDetailModel == null) {
                showNoCurrentTourFoundAlert();
            } else {
                CalualateFareAndCreateCsvAsyncTask calualateFareAndCreateCsvAsyncTask = new CalualateFareAndCreateCsvAsyncTask();
                calualateFareAndCreateCsvAsyncTask.setGoOffline(isGoOffline);
                calualateFareAndCreateCsvAsyncTask.execute(calualateFareAndCreateCsvAsyncTask);

            }
        }
    }

    /**
     * Calls the end trip api with the calculated fare data.
     */
    private void callEndTripApi(FareDetailModel endTripFareDetailModel, boolean isGoOffline) {
        // The request model carries only tour id, waiting time and distance. EndTripApiCallResult
        // later fills in the amounts from the response.
        EndTripModel endTripForApi = setEndTripModel(endTripFareDetailModel);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripForApi,
                getActivity(), new EndTripApiCallResult(isGoOffline, endTripForApi));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Set End trip Model From Fare Detail Model.
     */
    private EndTripModel setEndTripModel(FareDetailModel fareDetailModel) {
        // Copies tour id, waiting time and distance. Every other field keeps its default.
        EndTripModel endTripModel = new EndTripModel();
        endTripModel.setTourId(fareDetailModel.getTourId());

        endTripModel.setWaitingTime(fareDetailModel.getWaitingTime());
        endTripModel.setDistance(fareDetailModel.getDistance());

        return endTripModel;
    }

    /**
     * End Trip Api Call Result Class.
     */
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        private boolean isGoOffline;
        private EndTripModel endTripModel;

        public EndTripApiCallResult(boolean isGoOffline, EndTripModel endTripModel) {
            this.isGoOffline = isGoOffline;
            this.endTripModel = endTripModel;
        }

        /**
         * Acts on the payment status code in the response. 200 closes the trip locally and shows a
         * message whose card_payment_sucessfull tag leads to the invoice screen. 400 and 201 send
         * the filled end-trip model to the cash-collection screen. Any other code, or a response
         * the success parser rejects, changes nothing on screen.
         */
        @Override
        public void apiCallResult(String json) {

            System.out.println("CashCollect json:" + json);


            // A body containing an HTML document header is treated as a server error page: a toast
            // is shown and nothing is parsed. The other API callbacks below use the same guard.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
                return;
            }

            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null) {
                // The same JSON is read a second time as EndTripProcessModel to copy amounts,
                // discounts, credits and the status code onto the request model.
                EndTripProcessModel endTripPaymentModel = new Gson().fromJson(json, EndTripProcessModel.class);
                endTripModel.setMessage(endTripPaymentModel.getMessage());
                endTripModel.setAmountToCollect(endTripPaymentModel.getFinalAmountCollected());
                endTripModel.setInvoiceTotal(endTripPaymentModel.getTotal());
                endTripModel.setPromoCodeDiscount(endTripPaymentModel.getPromoCodeDiscount());
                endTripModel.setUsedCredits(endTripPaymentModel.getUsedCredits());
                endTripModel.setRemainingPromoDiscount(endTripPaymentModel.getRemainingPromoDiscount());
                endTripModel.setPaymentStatusCode(endTripPaymentModel.getPaymentStatusCode());
                if (endTripPaymentModel.getPaymentStatusCode() == 200) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("trip_id", tourDetailModel.getUserTourId());
                    hashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
                    hashMap.put("pickup", tourDetailModel.getSourceAddress());
                    hashMap.put("destination", tourDetailModel.getDestinationAddress());
                    // The local status is set to ended, the tour is deleted and the stored tour id
                    // is cleared, so the next current-job fetch starts without a stored tour.
                    TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), "ended");
                    TourDetailModel.deleteTourData(tourDetailModel.getTourId());
                    appPreferenceManager.setTourId("");
                    ibtnRight.setVisibility(View.VISIBLE);
                    if (polyline != null) {
                        polyline.remove();
                    }
                    // With isGoOffline set, the driver is also taken off duty through
                    // DriverOnDutyApi.
                    if (isGoOffline) {
                        DriverOnDutyApi driverOnDutyApi = new DriverOnDutyApi(getActivity(), ibtnRight);
                        driverOnDutyApi.callDriverOfflineApi();
                    }

                    showDialog(endTripModel.getMessage(), "card_payment_sucessfull", false);

                    // GPS tracking is told to stop once the trip is closed.
                    sendGpsStatusTrackingBroadcast(false);
                    rltItemMapInfoWindow.setVisibility(View.GONE);
                } else if ((endTripPaymentModel.getPaymentStatusCode() == 400)
                        || (endTripPaymentModel.getPaymentStatusCode() == 201)) {
                    String endTripFareJson = new Gson().toJson(endTripModel);
                    gotoCashCollectedActivity(endTripFareJson);
                }
            }
        }
    }

    /**
     * Upload Csv File to Server.
     *
     * @param filePath csv file path
     */
    private void uploadCsvFile(String filePath, FareDetailModel endTripFareDetailModel, boolean isGoOffline) {
        // Precondition: the file should exist, which onPostExecute checks first. If it does not,
        // this method does nothing and the end-trip call is not made from here.
        File file = new File(filePath);
        if (file.exists()) {
            FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask();
            fileUploadAsyncTask.setDelegate(new CsvUploadApiCallResult(endTripFareDetailModel, isGoOffline));
            // The file is sent in a multipart field named fileName to the server base address plus
            // the CSV upload path.
            fileUploadAsyncTask.addFilePart("fileName", filePath);
            fileUploadAsyncTask.setActivity(getActivity());
            fileUploadAsyncTask
                    .setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_UPLOAD_URL);
            fileUploadAsyncTask.execute(fileUploadAsyncTask);
        }
    }

    /**
     * Calculate distance and waiting time on End Trip Button Click.
     *
     * @param fareDetailModel Fare Detail Model
     */
    private FareDetailModel calculateFareEndTrip(FareDetailModel fareDetailModel, ArrayList<GpsModel> gpsList) {
        // Adds up the distance between each pair of consecutive GPS points. Every interval whose
        // average speed is below 4.444444 m/s counts as waiting time. For points 10 m and 5 s
        // apart the speed is 2 m/s, so 5000 ms is added; 50 m in 5 s is 10 m/s and adds nothing.
        // With fewer than two points both totals stay 0. The result holds only tour id, distance
        // as text and waiting time in milliseconds.
        System.currentTimeMillis();
        String fareLogFileName = tourDetailModel.getTourId() + "_fare_details.txt";
        // This local variable hides the field. It is reloaded from storage by the field's tour id
        // and supplies the tour id of the result.
        TourDetailModel tourDetailModel = TourDetailModel.getTourDetailModel(this.tourDetailModel.getTourId());
        FareDetailModel model = new Gson().fromJson(fareDetailModel.getFareJson(), FareDetailModel.class);

        double totalDistance = 0;
        long waitingTime = 0;

        if (gpsList != null && !gpsList.isEmpty()) {
            if (gpsList != null && gpsList.size() - 1 > 0) {
                for (int i = 0; i < gpsList.size() - 1; i++) {
                    double distance = CommonUtils.distFrom(gpsList.get(i).getLat(), gpsList.get(i).getLng(), gpsList
                            .get(i + 1).getLat(), gpsList.get(i + 1).getLng());
                    totalDistance = totalDistance + distance;

                    // Location times are in milliseconds, so dividing by 1000 gives seconds. Equal
                    // timestamps give a zero interval; the division then yields infinity or NaN,
                    // which fails the speed test and adds no waiting time.
                    double time = gpsList.get(i + 1).getLocationTime() - gpsList.get(i).getLocationTime();
                    time = time / 1000;
                    double distanceM = distance;
                    // speed below about 16 kmph is counted as waiting time.
                    if (distanceM / time < 4.444444) {
                        waitingTime = waitingTime + (long) (1000 * time);
                    }
                }
            }
        }

        FareDetailModel fareDetailModelEndTrip = new FareDetailModel();
        fareDetailModelEndTrip.setTourId(tourDetailModel.getTourId());
        // Distance is stored as text; for example, 1234.5 becomes the string 1234.5.
        fareDetailModelEndTrip.setDistance(totalDistance + "");
        fareDetailModelEndTrip.setWaitingTime(waitingTime);

        // The summary is also appended to a log file named after the tour, and to the debug log.
        FileUtils.writeToFile("end trip fare api ;--->" + (new Gson().toJson(fareDetailModelEndTrip)),
                "/com.melvolor", "end_trip" + fareLogFileName);
        Logger.debug("FARE DETAIL END TRIP MODEL " + (new Gson().toJson(fareDetailModelEndTrip)));
        return fareDetailModelEndTrip;
    }

    /**
     * Format Double Value to two Decimal Place.
     *
     * @param value Value
     */
    public String formatFigureToTwoPlaces(double value) {
        // Returns at least two integer digits and exactly two decimals with '.' as separator,
        // whatever the device locale: 5.5 gives 05.50 and 123.4 gives 123.40.
        Locale.getDefault();
        final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

        final DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        String output = myFormatter.format(value);

        return output;
    }

    /**
     * Upload Csv Api Callback.
     */
    private class CsvUploadApiCallResult implements FileUploadApiDelegate {
        /**
         * Carries the computed fare and the offline flag from the CSV upload through to
         * callEndTripApi.
         */
        private FareDetailModel endTripFareDetailModel;
        private boolean isGoOffline;

        public CsvUploadApiCallResult(FareDetailModel endTripFareDetailModel, boolean isGoOffline) {
            this.endTripFareDetailModel = endTripFareDetailModel;
            this.isGoOffline = isGoOffline;
        }

        @Override
        public void preExecute() {

        }

        @Override
        public void publishProgress(Integer[] values) {

        }

        @Override
        public void postExecute(String json) {

            Logger.debug(json);
            try {
                // Same name as the CSV written at the end of the trip: the CSV directory plus
                // tourId.csv.
                File file = new File(ApplicationController.CSV_DIR_PATH, tourDetailModel.getTourId() + ".csv");
                if (file.delete()) {
                    Logger.debug(file.getName() + " is deleted!");
                } else {
                    Logger.debug("Delete operation is failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The end-trip API is called whether or not the local file was deleted.
            callEndTripApi(endTripFareDetailModel, isGoOffline);

        }

        @Override
        public void onError(String error) {
            Logger.debug(error);
            // An upload failure still ends the trip, so a problem with the CSV does not hold back
            // the end-trip call.
            callEndTripApi(endTripFareDetailModel, isGoOffline);
        }
    }

    /**
     * Go To Cash Collected Activity.
     */
    private void gotoCashCollectedActivity(String endTripFareJson) {
        // Builds the bundle for CashCollectActivity: trip identity, passenger names, pickup and
        // destination coordinates, the end-trip JSON, and an invoice model built from the response
        // total plus locally stored fare data. After the activity starts, the held job is dropped,
        // the job is refetched, the panel is hidden and GPS tracking is told to stop.
        Bundle bundle = new Bundle();
        bundle.putString("tripDateTime", tourDetailModel.getDateTime());
        bundle.putString("tourId", tourDetailModel.getTourId());
        bundle.putString("userTourId", tourDetailModel.getUserTourId());
        bundle.putString("PASSENGER_FIRST_NAME", tourDetailModel.getFirstName());
        bundle.putString("PASSENGER_LAST_NAME", tourDetailModel.getLastName());
        bundle.putDouble("S_LAT", tourDetailModel.getSourceLatitude());
        bundle.putDouble("S_LNG", tourDetailModel.getSourceLongitude());
        bundle.putDouble("D_LAT", tourDetailModel.getDestinationLatitude());
        bundle.putDouble("D_LNG", tourDetailModel.getDestinationLongitude());
        bundle.putString("END_TRIP_JSON", endTripFareJson);

        // The amounts come back from the JSON built in EndTripApiCallResult; only the invoice
        // total is taken from it.
        EndTripModel endTripModelForCashCollect = new Gson().fromJson(endTripFareJson, EndTripModel.class);

        TripInvoiceModel tripInvoiceModel = new TripInvoiceModel();

        String tourId = TourDetailModel.getCurrentTourId();

        // While on duty, the job is reloaded from local storage by the stored tour id and replaces
        // the held model before the invoice is built.
        if (appPreferenceManager.getDriverOnDutyStatus()) {
            tourDetailModel = TourDetailModel.getTourDetailModel(tourId);
        }
        // The fare breakdown on the invoice comes from local fare storage, not from the end-trip
        // response.
        fareDetailModel = FareDetailModel.getEndTripFareData(tourDetailModel.getTourId());
        tripInvoiceModel.setTourId(tourDetailModel.getTourId());
        tripInvoiceModel.setFirstName(tourDetailModel.getFirstName());
        tripInvoiceModel.setLastName(tourDetailModel.getLastName());
        tripInvoiceModel.setPhoneNo(tourDetailModel.getPhone());
        tripInvoiceModel.setPhotoUrl("");
        tripInvoiceModel.setSourceAddress(tourDetailModel.getSourceAddress());
        tripInvoiceModel.setDestinationAddress(tourDetailModel.getDestinationAddress());
        tripInvoiceModel.setTotal(endTripModelForCashCollect.getTotal());
        tripInvoiceModel.setInitialFare(fareDetailModel.getInitialFare());
        tripInvoiceModel.setPerKmFare(fareDetailModel.getPerKmFare());
        tripInvoiceModel.setPerMinuteFare(fareDetailModel.getPerMinuteFare());
        tripInvoiceModel.setDiscount(fareDetailModel.getDiscount());
        tripInvoiceModel.setDuration(fareDetailModel.getDuration());
        tripInvoiceModel.setDistance(fareDetailModel.getDistance());
        tripInvoiceModel.setAvgSpeed(fareDetailModel.getAvgSpeed());
        tripInvoiceModel.setSubTotal(fareDetailModel.getSubTotal());

        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        // Car type id comes from the driver profile in preferences.
        tripInvoiceModel.setCarTypeId(userModel.getCarModel().getCarTypeId());

        bundle.putString("TRIP_INVOICE_DATA", new Gson().toJson(tripInvoiceModel));

        goToActivity(getActivity(), CashCollectActivity.class, bundle);

        // After the handoff the held job is dropped and the current-job API is called, so the
        // screen shows whatever job the server reports next.
        tourDetailModel = null;
        callCurrentJobsApi();
        rltItemMapInfoWindow.setVisibility(View.GONE);
        sendGpsStatusTrackingBroadcast(false);

    }

    /**
     * Go To Tour Invoice Activity.
     */
    private void gotoTourInvoiceActivityInOfflineMode(FareDetailModel endFareDetailModel) {
        // Works like the cash flow, but takes every fare figure from the locally computed model
        // and marks the bundle IS_OFFLINE for JobHistoryInvoiceOldActivity. Afterwards the map is
        // cleared, the held job is dropped and refetched, and tracking is stopped.
        Bundle bundle = new Bundle();
        bundle.putString("tripDateTime", tourDetailModel.getDateTime());
        bundle.putString("tourId", tourDetailModel.getTourId());
        bundle.putString("userTourId", tourDetailModel.getUserTourId());
        bundle.putDouble("S_LAT", tourDetailModel.getSourceLatitude());
        bundle.putDouble("S_LNG", tourDetailModel.getSourceLongitude());
        bundle.putDouble("D_LAT", tourDetailModel.getDestinationLatitude());
        bundle.putDouble("D_LNG", tourDetailModel.getDestinationLongitude());
        bundle.putBoolean("IS_OFFLINE", true);
        bundle.putString("PASSENGER_FIRST_NAME", tourDetailModel.getFirstName());
        bundle.putString("PASSENGER_LAST_NAME", tourDetailModel.getLastName());

        TripInvoiceModel tripInvoiceModel = new TripInvoiceModel();
        tripInvoiceModel.setTourId(tourDetailModel.getTourId());
        tripInvoiceModel.setFirstName(tourDetailModel.getFirstName());
        tripInvoiceModel.setLastName(tourDetailModel.getLastName());
        tripInvoiceModel.setPhoneNo(tourDetailModel.getPhone());
        tripInvoiceModel.setPhotoUrl("");
        tripInvoiceModel.setSourceAddress(tourDetailModel.getSourceAddress());
        tripInvoiceModel.setDestinationAddress(tourDetailModel.getDestinationAddress());
        tripInvoiceModel.setTotal(endFareDetailModel.getTotal());
        tripInvoiceModel.setInitialFare(endFareDetailModel.getInitialFare());
        tripInvoiceModel.setPerKmFare(endFareDetailModel.getPerKmFare());
        tripInvoiceModel.setPerMinuteFare(endFareDetailModel.getPerMinuteFare());
        tripInvoiceModel.setDiscount(endFareDetailModel.getDiscount());
        tripInvoiceModel.setDuration(endFareDetailModel.getDuration());
        tripInvoiceModel.setDistance(endFareDetailModel.getDistance());
        tripInvoiceModel.setAvgSpeed(endFareDetailModel.getAvgSpeed());
        tripInvoiceModel.setSubTotal(endFareDetailModel.getSubTotal());

        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        tripInvoiceModel.setCarTypeId(userModel.getCarModel().getCarTypeId());

        bundle.putString("TRIP_INVOICE_DATA", new Gson().toJson(tripInvoiceModel));

        goToActivity(getActivity(), JobHistoryInvoiceOldActivity.class, bundle);
        setCurrentLocationMarker(ApplicationController.VALID_LAST_LAT, ApplicationController.VALID_LAST_LNG);

        mapCurrentBooking.clear();
        tourDetailModel = null;
        callCurrentJobsApi();
        sendGpsStatusTrackingBroadcast(false);
    }

    /**
     * Go To Tour Invoice Activity.
     */
    private void gotoTourInvoiceActivity() {
        // Reached from the card_payment_sucessfull dialog, so the held job must still be set when
        // that dialog reports back. It passes CARD true and CASH_NOT_RECEIVED false with the trip
        // identity and coordinates, then drops the held job, refetches and stops tracking.
        Bundle bundle = new Bundle();
        bundle.putString("tripDateTime", tourDetailModel.getDateTime());
        bundle.putString("tourId", tourDetailModel.getTourId());
        bundle.putString("userTourId", tourDetailModel.getUserTourId());
        bundle.putString("PASSENGER_FIRST_NAME", tourDetailModel.getFirstName());
        bundle.putString("PASSENGER_LAST_NAME", tourDetailModel.getLastName());
        bundle.putDouble("S_LAT", tourDetailModel.getSourceLatitude());
        bundle.putDouble("S_LNG", tourDetailModel.getSourceLongitude());
        bundle.putDouble("D_LAT", tourDetailModel.getDestinationLatitude());
        bundle.putDouble("D_LNG", tourDetailModel.getDestinationLongitude());
        bundle.putBoolean("CARD", true);
        bundle.putBoolean("CASH_NOT_RECEIVED", false);
        goToActivity(getActivity(), JobHistoryInvoiceOldActivity.class, bundle);
        tourDetailModel = null;
        callCurrentJobsApi();
        sendGpsStatusTrackingBroadcast(false);
    }

    /**
     * Send Gps Status Tracking Broadcast on Updating Trip Status.
     *
     * @param isStarted Is Trip Started or Not
     */
    private void sendGpsStatusTrackingBroadcast(boolean isStarted) {
        // Sent on the activity context. IS_JOB_STARTED is true when a trip starts or is found
        // already started, and false when it ends or is handed to an invoice or cash screen.
        Logger.debug("GPS status tracking broadcast---->");
        Intent intent = new Intent();
        intent.putExtra("IS_JOB_STARTED", isStarted);
        intent.setAction("com.melvolor.driver.GpsStatusTrackingBroadcast");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Route button on click
     */
    private class RouteButtonClickListener implements View.OnClickListener {

        /**
         * Before a trip starts, navigation goes from the device position to the pickup; once it
         * has started, from the pickup to the destination. Only the destination goes into the maps
         * URI. The source only decides between launching navigation and showing the
         * location-unavailable toast, and it can be missing only in the not-started case.
         */
        @Override
        public void onClick(View view) {

            stopMediaPlayer();
            LatLng sourceLocation = null;
            LatLng destinationLocation;
            String locationName;
            GpsModel gpsModel = new GpsModel();
            GPSTracker gpsTracker = new GPSTracker(getActivity());
            Location tempLocation = gpsTracker.getLocation();

            // A started trip routes to the destination and uses the destination label.
            if (tourDetailModel.getStatus().equalsIgnoreCase("started")) {
                sourceLocation = (new LatLng(tourDetailModel.getSourceLatitude(),
                        tourDetailModel.getSourceLongitude()));
                destinationLocation = (new LatLng(tourDetailModel.getDestinationLatitude(),
                        tourDetailModel.getDestinationLongitude()));
                locationName = getActivity().getResources().getString(R.string.destination);
            } else {
                if (tempLocation != null) {
                    sourceLocation = (new LatLng(tempLocation.getLatitude(), tempLocation
                            .getLongitude()));
                }

                destinationLocation = (new LatLng(tourDetailModel.getSourceLatitude(),
                        tourDetailModel.getSourceLongitude()));
                locationName = getActivity().getResources().getString(R.string.passenger_location);
            }

            if (sourceLocation != null && destinationLocation != null) {

                // Locale.ENGLISH keeps '.' as the decimal separator. %f prints six decimals, so
                // 10.5 and 20.25 become 10.500000,20.250000, followed by the label in parentheses.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        destinationLocation.latitude, destinationLocation.longitude, locationName);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // The intent is pinned to the Google Maps app's activity; startActivity throws
                // ActivityNotFoundException when that app is not installed.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.location_unavailable_map),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Set Current Location Marker.
     */
    private void setCurrentLocationMarker(Double latitude, Double longitude) {
        // Without a map, this retries after 2 s through PostMapDelayed, and again on each later
        // call while the map is still null.
        if (mapCurrentBooking == null) {
            new Handler().postDelayed(new PostMapDelayed(latitude, longitude), 2000);
        } else {
            LatLng locationLatlong = new LatLng(latitude, longitude);

            if (latitude != null && longitude != null) {
                // The previous pickup marker is removed first, so only one pickup marker is shown.
                if (pickUpMarker != null) {
                    pickUpMarker.remove();
                }

                pickUpMarker = mapCurrentBooking.addMarker(new MarkerOptions()
                        .position(locationLatlong)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                        .draggable(false));
                // A new marker click listener with the ignore flag off replaces any listener set
                // by the info-window touch handler.
                mapCurrentBooking.setOnMarkerClickListener(new MarkerClickListener(false));
                // Zooms out, then animates to zoom 18 on the pickup. The camera listener set next
                // fires on the first camera change and draws the info panel, which is how the job
                // panel appears after the marker is placed.
                mapCurrentBooking.animateCamera(CameraUpdateFactory.zoomOut());
                animateCameraOnMarker(locationLatlong);
                mapCurrentBooking.setOnCameraChangeListener(new MapCameraChangeListener(true));

                pickUpMarker.showInfoWindow();
            }
        }

    }

    /**
     * Animate Camera on Marker.
     *
     * @param currentLocation latlng position of location
     */
    private void animateCameraOnMarker(LatLng currentLocation) {
        // Fixed zoom 18, facing north, with no tilt.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocation)
                .zoom(18).bearing(0).build();
        mapCurrentBooking.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Remove Map Fragment.
     */
    public void removeMapFragment() {
        // Looks up R.id.map in the activity's fragment manager and removes it if present. Commit
        // failures, such as a commit after the state is saved, are swallowed.
        SupportMapFragment supportMapFragment = (SupportMapFragment) (getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map));
        if (supportMapFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(supportMapFragment).commit();
            } catch (Exception e) {
            }

        }

    }

    public void callRouteApi() {
    }

    /**
     * Route Api Result.
     */
    private class RouteApiResult implements ApiCallAsyncTaskDelegate {

        /**
         * Reads the distance of the first leg of the first route, converts metres to kilometres
         * and multiplies by the per-kilometre fare. It stores both estimates with the fare data,
         * then redraws the job as accepted and places the pickup marker.
         */
        @Override
        public void apiCallResult(String json) {

            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
                return;
            }

            Gson gson = new Gson();
            ResponseModel responseModel = gson.fromJson(json, ResponseModel.class);
            Integer distanceInMts = ((Legs) ((Routes) responseModel.getRoutes().get(0)).getLegs().get(0))
                    .getDistance().getValue();

            final double distanceInKms = distanceInMts.intValue() / 1000;
            final double totalFare = distanceInKms * fareDetailModel.getPerKmFare();

            fareDetailModel.setApproximateDistance(distanceInKms);
            fareDetailModel.setApproximateFare(totalFare);
            fareDetailModel.setTourId(tourDetailModel.getTourId());
            FareDetailModel.insertFareData(fareDetailModel);
            // Status is set to accepted before redrawing so the arrived button row is shown.
            tourDetailModel.setStatus("accepted");
            showMapInfoWindow(tourDetailModel, true);
            setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());

        }

    }

    /**
     * Locate Passenger Marker Click Listener.
     */
    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        /**
         * When set, the next pickup-marker click checks stored state before toggling the panel.
         * The flag is cleared after that click.
         */
        private boolean isIgnorMarkerClick;

        public MarkerClickListener(boolean isIgnorMarkerClick) {
            this.isIgnorMarkerClick = isIgnorMarkerClick;
        }

        /**
         * The return value tells the map whether the click is consumed; false lets the map run its
         * default marker behaviour.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean listenerHandled = false;
            // Car marker: with no job, the job is refetched. With a job, the pickup marker is
            // placed again, which refocuses the camera on it, and the click is consumed.
            if (marker.equals(driverMarker)) {
                if (tourDetailModel == null) {
                    callCurrentJobsApi();
                } else {
                    setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
                    listenerHandled = true;
                }

            } else if (marker.equals(pickUpMarker)) {
                // Pickup marker with the flag set or no job: the panel is toggled only when a tour
                // id is stored and a job is held; otherwise the job is refetched.
                if (isIgnorMarkerClick || tourDetailModel == null) {
                    String tourId = TourDetailModel.getCurrentTourId();
                    if (tourId != null && tourDetailModel != null) {
                        showReachingTime();
                        rltItemMapInfoWindow.setVisibility(!rltItemMapInfoWindow.isShown() ? View.VISIBLE
                                : View.GONE);
                    } else {
                        callCurrentJobsApi();
                    }
                } else {
                    showReachingTime();
                    rltItemMapInfoWindow.setVisibility(!rltItemMapInfoWindow.isShown() ? View.VISIBLE : View.GONE);
                    if (tourDetailModel == null) {
                        rltItemMapInfoWindow.setVisibility(View.GONE);
                    }
                }
                isIgnorMarkerClick = false;
            } else {
                // A click on any other marker is consumed and does nothing.
                listenerHandled = true;
            }
            return listenerHandled;
        }
    }

    /**
     * Fills the travel line by status, and only when both the car marker and a job exist.
     * Otherwise the label shows two dashes and the value keeps its last text.
     */
    private void showReachingTime() {
        // Started: the travel line shows the clock time, and the charges and rating are refreshed
        // from the model.
        if (driverMarker != null && tourDetailModel != null && tourDetailModel.getStatus().equalsIgnoreCase("started")) {
            txtTravelTime.setText(getActivity().getResources().getString(R.string._travel_time));
            txtTravelTimeValue.setText(DateUtils.getInstance().getCurrentTime());
            txtChargesValue.setText(getActivity().getResources().getString(R.string.currency_name) + " "
                    + decimalFormat.format(Double.valueOf((tourDetailModel.getCharges()))));
            rbPassenger.setRating(tourDetailModel.getRating());
        } else if (driverMarker != null && tourDetailModel != null && tourDetailModel.getStatus().equalsIgnoreCase("assigned")) {
            // Assigned: the straight-line distance from car to pickup is divided by 4.91744 to get
            // seconds, which are floored to whole minutes. For example, 1475 m gives about 299.9 s
            // and shows as 4 minutes away. Anything under 60 s shows the single _away_1 string.
            double distanceInMeters = CommonUtils.distFrom(driverMarker.getPosition().latitude,
                    driverMarker.getPosition().longitude, tourDetailModel.getSourceLatitude(),
                    tourDetailModel.getSourceLongitude());
            double speedMeterPerSec = 4.91744;
            double timeInSeconds = distanceInMeters / speedMeterPerSec;
            int minRequired = (int) (timeInSeconds / 60);
            int i = (int) (timeInSeconds % 60);
            String reachingTime = minRequired + " " + getActivity().getResources().getString(R.string.unit_minute_small);
            reachingTime = reachingTime + " " + getActivity().getResources().getString(R.string.away);

            if (minRequired == 0) {
                reachingTime = getActivity().getResources().getString(R.string._away_1);
            }

            txtTravelTime.setText(getResources().getString(R.string.travel_time));
            txtTravelTimeValue.setText(reachingTime);
        } else if (driverMarker != null && tourDetailModel != null
                && (tourDetailModel.getStatus().equalsIgnoreCase("accepted") || tourDetailModel.getStatus().equalsIgnoreCase("arrived & waiting"))) {
            txtTravelTime.setText(getActivity().getResources().getString(R.string._travel_time));
            txtTravelTimeValue.setText(DateUtils.getInstance().getCurrentTime());
            txtChargesValue.setText(getActivity().getResources().getString(R.string.currency_name) + " "
                    + decimalFormat.format(Double.valueOf((tourDetailModel.getCharges()))));
            rbPassenger.setRating(tourDetailModel.getRating());
        } else {
            txtTravelTime.setText("--");
        }

    }

    /**
     * Retries setCurrentLocationMarker later with the same coordinates.
     */
    private class PostMapDelayed implements Runnable {
        private double latitue;
        private double longitude;

        public PostMapDelayed(double latitute, double longitude) {
            this.latitue = latitute;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            setCurrentLocationMarker(latitue, longitude);
        }
    }

    /**
     * Fires once: only the first camera change after creation, with isToVisible true, draws the
     * info panel. The flag is then cleared, so later pans do nothing.
     */
    private class MapCameraChangeListener implements GoogleMap.OnCameraChangeListener {
        private boolean isToVisible;

        public MapCameraChangeListener(boolean isToVisible) {
            this.isToVisible = isToVisible;
        }

        @Override
        public void onCameraChange(CameraPosition arg0) {
            if (isToVisible && tourDetailModel != null) {
                // Passes the current focus flag, which drawRoute clears after moving the camera to
                // the car, then sets it back to true for the next redraw.
                showMapInfoWindow(tourDetailModel, isFocusOnPassengerMarker);
                isFocusOnPassengerMarker = true;
            }
            isToVisible = false;
        }
    }

    /**
     * Broadcast Receiver For Driver Online Status Which check about
     * current job.
     */
    private class DriverOnlineBroadcastReceiver extends BroadcastReceiver {

        /**
         * IS_ONLINE true refetches the current job. False or missing removes every marker and line
         * from the map and hides the panel.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOnline = intent.getBooleanExtra("IS_ONLINE", false);
            if (isOnline) {
                callCurrentJobsApi();
            } else {
                mapCurrentBooking.clear();
                rltItemMapInfoWindow.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Driver Valid Location broad Cast Receiver
     */
    private class DriverValidLocationBroadcastReceiver extends BroadcastReceiver {

        /**
         * True only when no car marker has been created yet, so the camera zooms to the car on the
         * first placement only.
         */
        private boolean isZoomToDriverLocation;

        /*
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver #onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            double latitude = intent.getDoubleExtra("latitude", 0);
            double longitude = intent.getDoubleExtra("longitude", 0);

            // Missing extras default to 0, and a position with either coordinate at exactly 0 is
            // ignored. drawRoute below still runs.
            if (latitude != 0 && longitude != 0) {
                if (driverMarker != null) {
                    // The old car marker is removed from the map, but the field keeps pointing at
                    // it until it is reassigned below.
                    driverMarker.remove();
                }

                isZoomToDriverLocation = false;

                if (driverMarker == null) {
                    isZoomToDriverLocation = true;
                }

                LatLng currentLocation = new LatLng(latitude, longitude);

                boolean isCarType1 = false, isCarType2 = false, isCarType3 = false, isCarType4 = false;

                UserModel userModel = null;

                try {
                    // A malformed profile is logged and leaves userModel null, which falls through
                    // to the default pin.
                    userModel = new Gson().fromJson(appPreferenceManager.getUserData(),
                            UserModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same icon choice as drawRoute, but with null checks on the profile: ids 1, 2, 3
                // and 4 map to pins 1, 2, 4 and 5, and anything else to pin 5.
                if (userModel != null && userModel.getCarModel() != null
                        && userModel.getCarModel().getCarTypeId() != null) {

                    if (userModel.getCarModel().getCarTypeId().equalsIgnoreCase("1")) {
                        isCarType1 = true;
                    } else if (userModel.getCarModel().getCarTypeId().equalsIgnoreCase("2")) {
                        isCarType2 = true;
                    } else if (userModel.getCarModel().getCarTypeId().equalsIgnoreCase("3")) {
                        isCarType3 = true;
                    } else if (userModel.getCarModel().getCarTypeId().equalsIgnoreCase("4")) {
                        isCarType4 = true;
                    }
                }
                driverMarker = mapCurrentBooking.addMarker(new MarkerOptions()
                        .position(currentLocation)
                        .icon(BitmapDescriptorFactory.fromResource(
                                isCarType1 ? R.drawable.pin_vehicle_type_1 : isCarType2 ? R.drawable.pin_vehicle_type_2
                                        : isCarType3 ? R.drawable.pin_vehicle_type_4
                                        : isCarType4 ? R.drawable.pin_vehicle_type_5
                                        : R.drawable.pin_vehicle_type_5)).draggable(false));
                showReachingTime();
                // The first placement zooms out, then to zoom 12.75 with a 30 degree tilt around
                // the car. It installs a camera listener created with false, which draws nothing,
                // and a marker listener with the ignore flag off.
                if (isZoomToDriverLocation) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocation)
                            .zoom(12.75f).bearing(0).tilt(30).build();
                    mapCurrentBooking.animateCamera(CameraUpdateFactory.zoomOut());
                    mapCurrentBooking.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mapCurrentBooking.setOnCameraChangeListener(new MapCameraChangeListener(false));
                    mapCurrentBooking.setOnMarkerClickListener(new MarkerClickListener(false));
                }
            }
            // drawRoute runs on every broadcast, including ignored zero positions.
            drawRoute();
        }

    }

    /**
     * Media Player Stop
     */
    private void stopMediaPlayer() {


        // Does nothing when no player exists. Errors from stop or release are swallowed, and the
        // field is set to null only when both succeed.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Driver New Job Alert.
     *
     */
    public void playAlert() {
        if (ringedForTripId == null || ringedForTripId.length() == 0) {
            // Storing Ringing Id to Make sure to ring only once for same
            // trip ID
            if (tourDetailModel != null) {
                // A null held job leaves the id empty, so a later call can ring again.
                ringedForTripId = tourDetailModel.getTourId();
            }
            // The music stream is set to its maximum volume, with no volume UI shown, before the
            // sound plays.
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

            try {
                // An existing player is left alone, so a second call cannot start a second sound.
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    AssetFileDescriptor afd = getActivity().getAssets().openFd("beep.wav");
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();

                    // Looping playback starts only in onPrepared, after the beep.wav asset
                    // finishes preparing asynchronously.
                    mPlayer.prepareAsync();
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mPlayer.setVolume(1.0f, 1.0f);
                            mPlayer.setLooping(true);
                            mPlayer.start();
                        }
                    });
                }

            } catch (Exception e) {
                Logger.debug(e.getMessage());
            }
        }

    }

    /**
     * Builds the GPS socket message for the given coordinates.
     */
    private String getLatLongSocketDataMsg(String lat, String lng, Context context) {
        // Builds a record separated by backticks: GPS, user id, -1, latitude, longitude, then the
        // session key. For example, user 7 at 10.5 and 20.25 gives GPS`7`-1`10.5`20.25` followed
        // by the key.
        StringBuffer stringBuffer = new StringBuffer().append("GPS");
        stringBuffer = stringBuffer.append("`" + new AppPreferenceManager(context).getUserId()).append("`-1");
        stringBuffer = stringBuffer.append("`" + lat);
        stringBuffer = stringBuffer.append("`" + lng);
        stringBuffer = stringBuffer.append("`" + appPreferenceManager.getSessionKey());
        return stringBuffer.toString();
    }

    /**
     * Start Trip Update Api Call Callback.
     */
    private class StartTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * A null success model refetches the job. Otherwise the right header button is hidden and
         * the local GPS table is cleared before the type check. On SUCCESS the tour is stored as
         * started, redrawn, GPS tracking is started and the tour id is saved.
         */
        @Override
        public void apiCallResult(String json) {

            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
                return;
            }
            final MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel == null) {
                callCurrentJobsApi();
                return;
            } else {
                ibtnRight.setVisibility(View.INVISIBLE);
                GpsModel.clearLocationTable();
                if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("trip_id", tourDetailModel.getUserTourId());
                    hashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
                    hashMap.put("pickup", tourDetailModel.getSourceAddress());
                    hashMap.put("destination", tourDetailModel.getDestinationAddress());

                    TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), "started");
                    // Start time is the device clock in milliseconds, replacing the updatedAt
                    // value that insertTourData stores.
                    TourDetailModel.updateStartTime(tourDetailModel.getTourId(), System.currentTimeMillis());
                    tourDetailModel.setStatus("started");
                    showMapInfoWindow(tourDetailModel, true);
                    setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
                    sendGpsStatusTrackingBroadcast(true);
                    appPreferenceManager.setTourId(tourDetailModel.getTourId());
                }
            }

        }
    }

    /**
     * Waiting Trip Update Api Call Callback.
     */
    private class WaitingTripApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * Same flow as the accept callback, but the job is stored as arrived & waiting, so
         * showMapInfoWindow shows the start-trip row.
         */
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The OK listener is set on the parser only for this parse and reset to null right
            // after, so only an alert raised for this response refetches the job when confirmed.
            responseParser.setAlertDialogListener(new TaskAlertOkButtonListener());
            fareDetailModel = responseParser.getFareModel(json);
            responseParser.setAlertDialogListener(null);
            if (fareDetailModel == null) {
                return;
            }

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("trip_id", tourDetailModel.getUserTourId());
            hashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
            hashMap.put("pickup", tourDetailModel.getSourceAddress());
            hashMap.put("destination", tourDetailModel.getDestinationAddress());

            if (jobExpireCountDownTimer != null) {
                jobExpireCountDownTimer.cancel();
            }

            final NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(SocketHelper.NOTIFICATION_ID);

            // Status is set before insertTourData, so the stored copy is arrived & waiting too.
            tourDetailModel.setStatus("arrived & waiting");
            txtCountDownExpire.setVisibility(View.GONE);

            if (jobExpireCountDownTimer != null) {
                jobExpireCountDownTimer.cancel();
            }
            TourDetailModel.insertTourData(tourDetailModel);
            fareDetailModel.setTourId(tourDetailModel.getTourId());
            appPreferenceManager.setTourId(tourDetailModel.getTourId());
            FareDetailModel.insertFareData(fareDetailModel);

            tourDetailModel.setStatus("arrived & waiting");
            showMapInfoWindow(tourDetailModel, true);
            setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());

            showDialog(getActivity().getResources().getString(R.string.arrived_waiting), "", true);
        }
    }

    /**
     * Accept Trip Update Api Call Callback.
     */
    private class AcceptTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * A fare model in the response counts as success. The expiry timer and the job
         * notification are cancelled, the job is stored as accepted with its fare data and tour
         * id, and the panel is redrawn with the arrived button row. A null fare model stops here.
         */
        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
                return;
            }
            responseParser.setAlertDialogListener(new TaskAlertOkButtonListener());
            fareDetailModel = responseParser.getFareModel(json);
            responseParser.setAlertDialogListener(null);
            if (fareDetailModel == null) {
                return;
            }

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("trip_id", tourDetailModel.getUserTourId());
            hashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
            hashMap.put("pickup", tourDetailModel.getSourceAddress());
            hashMap.put("destination", tourDetailModel.getDestinationAddress());

            if (jobExpireCountDownTimer != null) {
                jobExpireCountDownTimer.cancel();
            }

            final NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Only the notification with SocketHelper.NOTIFICATION_ID is cancelled here, unlike
            // clearNotifications, which cancels all of them.
            notificationManager.cancel(SocketHelper.NOTIFICATION_ID);

            tourDetailModel.setStatus("accepted");
            txtCountDownExpire.setVisibility(View.GONE);

            if (jobExpireCountDownTimer != null) {
                jobExpireCountDownTimer.cancel();
            }
            // insertTourData stores the model with the accepted status set just above.
            TourDetailModel.insertTourData(tourDetailModel);
            fareDetailModel.setTourId(tourDetailModel.getTourId());
            appPreferenceManager.setTourId(tourDetailModel.getTourId());
            FareDetailModel.insertFareData(fareDetailModel);

            tourDetailModel.setStatus("accepted");
            showMapInfoWindow(tourDetailModel, true);
            setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());

            showDialog(getActivity().getResources().getString(R.string.trip_accepted), "", true);
        }
    }

    /**
     * Cancel Trip Update Api Call Callback.
     */
    private class CancelTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * A null success model only drops the held job. Otherwise the pickup marker and panel are
         * removed and the job is dropped. On type success the stored tour id is cleared, and the
         * message depends on isCounterEnded: the expiry path shows the request-expired text, and a
         * driver cancel shows the server message. Both dialog tags refetch the job when the dialog
         * reports back.
         */
        @Override
        public void apiCallResult(String json) {

            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show();
                return;
            }
            responseParser.setAlertDialogListener(new TaskAlertOkButtonListener());
            MessageModel messageModel = responseParser.getSuccessModel(json);
            responseParser.setAlertDialogListener(null);

            if (messageModel == null) {
                tourDetailModel = null;
                return;
            } else {
                pickUpMarker.remove();
                rltItemMapInfoWindow.setVisibility(View.GONE);
                tourDetailModel = null;
                if (messageModel.getType().equalsIgnoreCase("success")) {
                    appPreferenceManager.setTourId("");
                    if (isCounterEnded) {
                        isCounterEnded = false;
                        ringedForTripId = "";
                        stopMediaPlayer();
                        showDialog(getActivity().getResources().getString(R.string.trip_request_expire), "request_expired", false);
                    } else {
                        showDialog(responseParser.getMessage(messageModel), "cancel_trip", false);

                    }
                }
            }

        }
    }

    /**
     * Task Alert Ok Button.
     */
    private class TaskAlertOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        /**
         * Confirming a parser alert refetches the current job.
         */
        @Override
        public void onAlertDialogOkButtonListener() {
            callCurrentJobsApi();
        }
    }

    /**
     * Accept Trip Alert Ok Button.
     */
    private class AcceptTripOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        /**
         * With no held job, shows the assigned-to-another-driver message tagged trip_expired,
         * which refetches the job. Otherwise notifications are cleared and the accept API is
         * called.
         */
        @Override
        public void onAlertDialogOkButtonListener() {
            if (tourDetailModel == null) {
                showDialog(getActivity().getResources().getString(R.string.trip_assigned_to_another_driver),
                        "trip_expired", true);
            } else {
                clearNotifications();
                callAcceptTripApi();
            }
        }
    }

    /**
     * Reject Trip.
     */
    private class RejectTripButtonOnClickListener implements View.OnClickListener {

        /**
         * The TRIP_REFUSE tag sends the rejection through the cancel-trip API.
         */
        @Override
        public void onClick(View view) {
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.reject_trip_msg), TRIP_REFUSE, dialogCommunicationDelegate);
            commonMessageDialog.show();
            stopMediaPlayer();
        }
    }

    /**
     * Cancel Trip.
     */
    private class CancelTripButtonOnClickListener implements View.OnClickListener {

        /**
         * Unlike the other buttons, this one does not stop the alert sound.
         */
        @Override
        public void onClick(View view) {

            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.cancel_trip_msg), TRIP_CANCEL,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();

        }
    }

    /**
     * Arrived & Waiting Click Listener.
     */
    private class ArrivedWaitingClickListener implements View.OnClickListener {

        /**
         * The TRIP_WAITING tag calls the waiting API and records the tour as already rung.
         */
        @Override
        public void onClick(View view) {
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no),
                    getActivity().getResources().getString(R.string.yes),
                    getActivity().getResources().getString(R.string.trip_waiting_msg), TRIP_WAITING, dialogCommunicationDelegate);
            commonMessageDialog.show();
            stopMediaPlayer();
        }
    }

    /**
     * Count Down Timer till Job Expire.
     */
    private class JobExpireCountDownTimer extends CountDownTimer {
        /**
         * Whole seconds left, truncated from the start length; for example, 20500 ms gives 20.
         * onTick decrements before showing, so the first tick shows 19.
         */
        private int remainingTime;

        public JobExpireCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            remainingTime = (int) (millisInFuture / 1000L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // formatter.format prints the number in the app's number format.
            txtCountDownExpire.setText(formatter.format(--remainingTime) + "");
        }

        /**
         * Expiry closes the job. The sound stops, isCounterEnded is set for the cancel callback,
         * the panel is hidden, open dialogs are dismissed so none can act on the expired job,
         * notifications are cleared and the cancel API is called.
         */
        @Override
        public void onFinish() {
            stopMediaPlayer();

            isCounterEnded = true;
            rltItemMapInfoWindow.setVisibility(View.GONE);
            txtCountDownExpire.setText("0");
            if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
                commonInfoDialog.dismiss();
            }

            if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
                commonMessageDialog.dismiss();
            }

            clearNotifications();
            callCancelTripApi();

        }
    }

    /**
     * Show Dialog Commonly For All Messages.
     *
     * @param message       Displayed
     * @param action        Name Of the Message , To Decide the action after Click
     * @param isCancellable whether the dialog can be cancelled
     */
    private void showDialog(String message, String action, boolean isCancellable) {
        // Only one info dialog is kept: the previous one is dismissed first. The action tag comes
        // back through DialogDelegate, and setCancelable decides whether the back key can dismiss
        // the new dialog.
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(getActivity(), getActivity().getResources().getString(R.string.ok), message,
                action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancellable);
    }

    public class DialogDelegate implements CommunicationInterface {

        /**
         * Every listed tag except card_payment_sucessfull refetches the current job; that tag
         * opens the invoice screen instead. Any tag, including an empty or unknown one, then
         * resets the alert id and stops the sound.
         */
        @Override
        public void setCommunication(String value) {
            if (value.equalsIgnoreCase("cancel_trip")) {
                callCurrentJobsApi();
            } else if (value.equalsIgnoreCase("trip_expired")) {
                callCurrentJobsApi();
            } else if (value.equalsIgnoreCase("fetch_fare_data")) {
                callCurrentJobsApi();
            } else if (value.equalsIgnoreCase("no_active_trip")) {
                callCurrentJobsApi();
            } else if (value.equalsIgnoreCase("request_expired")) {
                callCurrentJobsApi();
            } else if (value.equalsIgnoreCase("card_payment_sucessfull")) {
                gotoTourInvoiceActivity();
            }
            ringedForTripId = "";
            stopMediaPlayer();


        }

    }

    /**
     * Dismiss Earlier Dialog If Shown to Show the New Dialog.
     */
    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }
    }

    /**
     * Clear Notifications.
     */
    private void clearNotifications() {
        // cancelAll removes every notification this app has posted, not only job alerts.
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Calculates the end trip fare data and writes the trip csv.
     */
    private class CalualateFareAndCreateCsvAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private boolean isGoOffline;
        private FareDetailModel endTripFareDetailModel;

        /**
         * @param isGoOffline the isGoOffline to set
         */
        public void setGoOffline(boolean isGoOffline) {
            this.isGoOffline = isGoOffline;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocking progress dialog with no title that neither the back key nor an outside
            // touch can dismiss while the fare is worked out.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Ending Trip please wait...");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the main thread. It reads the stored fare data and GPS points for the held
            // tour and works out distance and waiting time.
            FareDetailModel fareDetailModel = FareDetailModel.getEndTripFareData(tourDetailModel.getTourId());
            ArrayList<GpsModel> gpsList = GpsModel.getTourGpsData(tourDetailModel.getTourId());
            endTripFareDetailModel = calculateFareEndTrip(fareDetailModel, gpsList);
            endTripFareDetailModel.setEndTime(null);

            // Each GPS point becomes one CSV line through GpsModel.getCsvMessage, written to the
            // CSV directory under tourId.csv.
            if (gpsList != null && gpsList.size() > 0) {
                for (GpsModel gpsModel : gpsList) {
                    String message = GpsModel.getCsvMessage(gpsModel);
                    FileUtils.writeCsv(message, ApplicationController.CSV_DIR_PATH, tourDetailModel.getTourId()
                            + ".csv");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the main thread: if the CSV exists it is uploaded first, otherwise the
            // end-trip API is called directly. Both paths reach callEndTripApi.
            progressDialog.cancel();

            if (!NetworkUtils.getInstance().isNetworkAvailable(getActivity())) {
            }

            // The path is built by joining strings, so the CSV directory value must end with a
            // separator to match the File(parent, child) path used when the file is deleted.
            String filePath = ApplicationController.CSV_DIR_PATH + tourDetailModel.getTourId() + ".csv";
            File file = new File(filePath);
            if (file.exists()) {
                uploadCsvFile(filePath, endTripFareDetailModel, isGoOffline);
            } else {
                callEndTripApi(endTripFareDetailModel, isGoOffline);
            }
        }

        /**
         * Versions up to HONEYCOMB_MR1 use plain execute. Later versions run on the thread pool
         * executor, so this task does not queue behind other tasks run serially.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void execute(AsyncTask<Void, Void, Void> as) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                as.execute();
            } else {
                as.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Downloads the server copy of the tour's CSV into the local CSV directory under tourId.csv,
     * the same file that the end of the trip later writes and uploads. The server address is the
     * base address plus the CSV download path.
     */
    private void loadTripCsv(String tourId) {
        String imageDirPath = ApplicationController.CSV_DIR_PATH;
        String fileName = tourId + ".csv";
        String localPath = imageDirPath + fileName;
        final FileDownloadModel model = new FileDownloadModel();
        model.setImageLocalPath(localPath);
        final String imageUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_DOWNLOAD_URL
                + fileName;
        model.setImageUrl(imageUrl);
        FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(
                new CSVDownloadCompleteResult(localPath), model, imageDirPath, getActivity());
        imageLoadAsynkTask.execute(imageLoadAsynkTask);
    }

    /**
     * CSV download callback.
     */
    private class CSVDownloadCompleteResult implements FileLoadAsyncTaskListDelegate {

        /**
         * Progress and completion callbacks take no action; the file is used only through its
         * path.
         */
        public CSVDownloadCompleteResult(String localPath) {
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String localPath) {
        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {
        }
    }

    private class InfoWindowOutSideOnTouchListener implements View.OnTouchListener {

        /*
         * (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
         */
        @Override
        public boolean onTouch(View paramView, MotionEvent event) {
            // Any touch on the panel container hides the panel, then checks whether the touch fell
            // on the pickup marker's screen area. Returning false lets the touch pass on.
            rltItemMapInfoWindow.setVisibility(View.GONE);
            if (pickUpMarker != null) {
                Projection projection = mapCurrentBooking.getProjection();
                LatLng locationCoordinate = pickUpMarker.getPosition();
                Point locationCoordinateToPoint = projection.toScreenLocation(locationCoordinate);
                int pickUpMarkerPositionStartX = locationCoordinateToPoint.x;
                int pickUpMarkerPositionStartY = locationCoordinateToPoint.y;
                // The hit box reaches 58.3 dp right and 66.6 dp down from the marker's screen
                // point, and the touch is shifted 50 dp right and down before the test. At one
                // pixel per dp, a marker at (100, 200) gives a box of x 100 to 158 and y 200 to
                // 266, and a touch at (60, 170) is tested as (110, 220), which is inside.
                int pickUpMarkerPositionEndX =
                        locationCoordinateToPoint.x + (int) CommonUtils.dpTopx(58.3f, getActivity());
                int pickUpMarkerPositionEndY =
                        locationCoordinateToPoint.y + (int) CommonUtils.dpTopx(66.6f, getActivity());

                int touchPositionX =
                        (int) (event.getX() + CommonUtils.dpTopx(50.0f, getActivity()));
                int touchPositionY =
                        (int) (event.getY() + CommonUtils.dpTopx(50.0f, getActivity()));

                if (touchPositionX >= pickUpMarkerPositionStartX
                        && touchPositionX <= pickUpMarkerPositionEndX
                        && touchPositionY >= pickUpMarkerPositionStartY
                        && touchPositionY <= pickUpMarkerPositionEndY) {
                    // A hit installs a marker click listener with the ignore flag set, so the next
                    // pickup click checks stored state before toggling the panel.
                    mapCurrentBooking.setOnMarkerClickListener(new MarkerClickListener(true));
                }

            }
            return false;
        }

    }

    private class ContentViewOnTouchListner implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on the content view, so it goes no further.
            return true;
        }
    }

    private class MapOverlayOnTouchListener implements View.OnTouchListener {

        /*
         * (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View arg0, MotionEvent event) {

            // Each touch restarts a single 15 s timer, so car focus comes back 15 s after the last
            // touch. Returning false lets the touch reach the map.
            focusOnCar = false;
            if (focusOnCarCountDownTimer != null) {
                focusOnCarCountDownTimer.cancel();
            }
            focusOnCarCountDownTimer = new FocusOnCarCountDownTimer(
                    15000L, 15000L);
            focusOnCarCountDownTimer.start();
            return false;
        }

    }

    private class FocusOnCarCountDownTimer extends CountDownTimer {

        /**
         * Instantiates a new focus on car count down timer.
         *
         * @param millisInFuture the millis in future
         * @param countDownInterval the count down interval
         */
        public FocusOnCarCountDownTimer(long millisInFuture, long countDownInterval) {
            // The interval equals the full length, so onTick does no work and onFinish does it
            // all.
            super(millisInFuture, countDownInterval);
        }

        /*
         * (non-Javadoc)
         * @see android.os.CountDownTimer#onTick(long)
         */
        @Override
        public void onTick(long arg0) {

        }

        /*
         * (non-Javadoc)
         * @see android.os.CountDownTimer#onFinish()
         */
        @Override
        public void onFinish() {
            // Car focus turns back on. The camera goes to the car marker, or to the pickup when
            // there is no car marker.
            focusOnCar = true;
            if (driverMarker != null) {
                animateCameraOnMarker(driverMarker.getPosition());
            } else if (pickUpMarker != null) {
                animateCameraOnMarker(pickUpMarker.getPosition());
            }
        }

    }

    private class PhoneCallOnClickListener implements View.OnClickListener {
        String phoneNumber;

        PhoneCallOnClickListener(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(View v) {

            // A null or empty number shows a toast. Colons are stripped before the tel URI is
            // built; ACTION_CALL dials without asking the user and needs the call-phone
            // permission.
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber.replace(":", "")));
                startActivity(callIntent);

            } else {
                Toast.makeText(getActivity(), "Number not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class MessageOnClickListener implements View.OnClickListener {

        String phoneNumber;

        MessageOnClickListener(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(View v) {

            // The sms URI opens a messaging app addressed to the number.
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .fromParts("sms", phoneNumber, null)));
            } else {
                Toast.makeText(getActivity(), "Number not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String value) {
            // Receives the action tag of a confirmation dialog and starts the matching flow. Any
            // exception inside a flow is swallowed.
            try {
                // Ending a trip needs locally stored fare data. Without it, an info dialog tagged
                // fetch_fare_data leads to a refetch instead.
                if (value.equalsIgnoreCase(TRIP_END)) {
                    FareDetailModel fareDetailModel = FareDetailModel.getEndTripFareData(tourDetailModel.getTourId());
                    if (fareDetailModel == null) {
                        showDialog(getActivity().getResources().getString(R.string.fare_data_not_available),
                                "fetch_fare_data", false);
                    } else {
                        clearNotifications();
                        ringedForTripId = "";
                        callTripEndApi(false);
                    }
                } else if (value.equalsIgnoreCase(TRIP_REFUSE)) {
                    clearNotifications();
                    // Reject and cancel both use the cancel-trip API and reset the alert id so a
                    // later assignment rings.
                    callCancelTripApi();
                    ringedForTripId = "";

                } else if (value.equalsIgnoreCase(TRIP_START)) {
                    // Start, waiting and accept record the tour id as already rung, so playAlert
                    // stays silent for this tour while its status changes.
                    clearNotifications();
                    if (tourDetailModel != null) {
                        ringedForTripId = tourDetailModel.getTourId();
                    }
                    callStartTripApi();
                } else if (value.equalsIgnoreCase(TRIP_CANCEL)) {
                    clearNotifications();
                    callCancelTripApi();
                    ringedForTripId = "";

                } else if (value.equalsIgnoreCase(TRIP_WAITING)) {
                    callWaitingTripApi();
                    if (tourDetailModel != null) {
                        ringedForTripId = tourDetailModel.getTourId();
                    }
                } else if (value.equalsIgnoreCase(TRIP_ACCEPT)) {
                    if (tourDetailModel != null) {
                        ringedForTripId = tourDetailModel.getTourId();
                    }

                    // No held job is reported as the trip having gone to another driver. The
                    // trip_expired tag refetches the job.
                    if (tourDetailModel == null) {
                        showDialog(getActivity().getResources().getString(R.string.trip_assigned_to_another_driver),
                                "trip_expired", false);
                    } else {
                        clearNotifications();
                        callAcceptTripApi();
                    }
                }
            } catch (Exception e) {
            }

        }

    }
}
