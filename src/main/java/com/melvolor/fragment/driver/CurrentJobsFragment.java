/*
 * Drives a driver's current ride on a map through its statuses: assigned, accepted, acknowledged,
 * arrived & waiting, started and ended. The active ride lives in the tourDetailModel field and in
 * local tables, and is refreshed from the current-job API through CurrentJobsApiResult. Broadcast
 * receivers move the car marker. Confirmation dialogs hand a key to DialogCommunicationDelegate,
 * which calls a trip API; each result class updates the status and tables, then redraws the panel
 * through showMapInfoWindow and setCurrentLocationMarker. Ending a trip runs a background task
 * that works out distance and waiting time from stored GPS fixes and writes a CSV, then either
 * uploads it and calls the end-trip API or stores the result for a later offline end. Receivers
 * are registered in onCreateView and must be released in onDestroyView.
 */
package com.melvolor.fragment.driver;

import android.animation.Animator;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.dialogs.TwoButtonDialogVertical;
import com.melvolor.driver.CashCollectActivity;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.driver.JobHistoryInvoiceActivity;
import com.melvolor.filedownload.FileDownloadModel;
import com.melvolor.filedownload.FileLoadAsyncTaskListDelegate;
import com.melvolor.filedownload.FileLoadAsynkTask;
import com.melvolor.fileupload.FileUploadApiDelegate;
import com.melvolor.fileupload.FileUploadAsyncTask;
import com.melvolor.model.CurrentJobErrorModel;
import com.melvolor.model.DriverCarModel;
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
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.GPSTracker;
import com.melvolor.utils.Logger;
import com.melvolor.utils.UiUtils;
import com.melvolor.views.CustomProgressBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment that owns the map, the bottom info panel and every trip-action button; most handlers
 * read and replace the shared tourDetailModel field, so a null check guards nearly every entry
 * point.
 */
@SuppressLint("ClickableViewAccessibility")
public class CurrentJobsFragment extends AbstractFragment implements
        AppConstants {
    /**
     * The active ride. Null means there is no job to show. It is public so the host can set it
     * before onResume when isFromNewJob is true.
     */
    public TourDetailModel tourDetailModel;
    private RelativeLayout rltLayoutMapCurrentBookingOverLay;
    private GoogleMap mapCurrentBooking;
    private ImageView imgPassenger, imgDownArrow, imgUpArrow, imgPickupBullet;
    private ImageView imgDestinationBullet;
    private RatingBar rbPassenger;
    private TextView txtPassengerName, txtTimeToReach, txtPickupAddress;
    private TextView txtDestinationAddress, txtEstimatedChargesValue;
    private Handler handler;
    private Button btnAcceptTrip, btnRejectTrip, btnArrivedWaitingTrip, btnStartTrip, btnEndTrip, btnRejectArrivedWaitingTrip, btnAcknowledgeTrip;
    private Button btnCallArrivedWaiting, btnCallStart, btnCancelTrip;
    /**
     * At most one pickup pin and one car marker are kept; each is removed before its replacement
     * is added, so a stale reference here leaves a duplicate pin on the map.
     */
    private Marker pickUpMarker, driverMarker;
    private LinearLayout prlAcceptRejectTrip, lnrLayoutAcknowledgeTrip, prlArrivedWaitingTrip, prlStartTrip, prlEndTrip;
    private Ringtone ringtone;
    private TwoButtonDialogVertical twoButtonDialogVertical;
    private ImageView imgLineBelowDetailsLayout, ibtnRoute, imgVerticalLine;
    private RelativeLayout rltLayoutDriverButtons, rltLayoutTripReachingTime, rltLayoutDetailsLayout;
    private CustomProgressBar customProgressWheel;
    /**
     * Set to false when the map overlay is touched and back to true by FocusOnCarCountDownTimer 15
     * s later. drawRoute only recentres on the car while it is true.
     */
    private boolean focusOnCar = true;
    /**
     * Cleared when drawRoute centres on the car. MapCameraChangeListener passes it to
     * showMapInfoWindow and then sets it back to true.
     */
    private boolean isFocusOnPassengerMarker = true;
    /**
     * These keys travel with CommonMessageDialog and come back to DialogCommunicationDelegate,
     * which compares them case-insensitively; renaming one means changing both sides.
     */
    private String TRIP_START = "TRIP_START";
    private String TRIP_END = "TRIP_END";
    private String TRIP_REFUSE = "TRIP_REFUSE";
    private String TRIP_WAITING = "TRIP_WAITING";
    private String TRIP_CANCEL = "TRIP_CANCEL";
    private String TRIP_ACCEPT = "TRIP_ACCEPT";
    private TextView txtEstimatedChargesText;
    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    private TextView txtNoRatingAvailable;
    private SlidingFragmentActivity slidingFragmentActivity;
    /**
     * Tour id that the alert sound was last played or suppressed for. playAlert only sounds when
     * this is empty, so it is cleared whenever a trip ends, is refused or a result dialog closes,
     * and the next request can ring again.
     */
    private String ringedForTripId = "";
    /**
     * Stops the ringtone if it is still playing. Failures from the Ringtone API are swallowed, so
     * running it twice or after release is harmless.
     */
    final Runnable runnableThread = new Runnable() {

        @Override
        public void run() {
            try {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
            } catch (Exception exception) {
            }
        }
    };
    private RelativeLayout rltItemMapInfoWindow;
    /**
     * Countdown for an assigned job awaiting acceptance. Any earlier instance is cancelled before
     * a new one is made, so two timers never drive the wheel at once.
     */
    private JobExpireCountDownTimer jobExpireCountDownTimer;
    /**
     * Set by JobExpireCountDownTimer.onFinish so the following cancel-trip result shows the
     * request-expired message instead of the server's text.
     */
    private boolean isCounterEnded = false;
    private NumberFormat formatter;
    /**
     * Lets the first onResume while on duty fetch the current job from the server. Later resumes
     * read the local table instead.
     */
    public boolean isFirstTimeCurrentJobCall = true;
    public FareDetailModel fareDetailModel;
    private TwoButtonActionDialog rechargeRidesActionDialog;
    /**
     * When true, onResume renders the tourDetailModel it was given and skips the server fetch,
     * then resets the flag so it takes effect once.
     */
    public boolean isFromNewJob;
    /**
     * Two-decimal formatter with '.' as separator whatever the device locale; for example 12.5
     * becomes "12.50".
     */
    private DecimalFormat decimalFormat;
    private MediaPlayer mPlayer;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private DriverOnlineBroadcastReceiver driverOnlinBroadcastReceiver;
    private IntentFilter driverOnlineIntentFilter;
    private DriverValidLocationBroadcastReceiver driverValidLocationBroadcastReceiver;
    private IntentFilter driverValidLocationIntentFilter;
    private Polyline polyline;
    private int distanceInMts;
    private FocusOnCarCountDownTimer focusOnCarCountDownTimer;

    /**
     * Registers the receivers before anything can broadcast a location, obtains the map, replays
     * the last valid location, builds the UI, then refreshes the car type and route.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        formatter = ApplicationController.getNumberFormatter();
        // Must run before the replayed location broadcast below, otherwise
        // DriverValidLocationBroadcastReceiver would miss it and no car marker would appear until
        // the next fix.
        registerBroadCast();
        View view = inflater.inflate(R.layout.fragment_current_jobs, null);
        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
        // US symbols with an explicit '.' separator keep amounts parseable by Double.valueOf
        // later, even on locales that use a comma.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.00", otherSymbols);

        // The map comes from a child SupportMapFragment declared in the inflated layout; initUI
        // and setListener use it straight away, so this lookup has to happen first.
        mapCurrentBooking = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();
        mapCurrentBooking.setTrafficEnabled(true);
        // A stored current tour id marks the driver as on duty, so onResume and the receivers
        // treat the map as active.
        final String tourId = TourDetailModel.getCurrentTourId();
        if (tourId != null) {
            appPreferenceManager.setDriverOnDutyStatus(true);
        }
        // Re-sends the last known valid position through the same broadcast action the receiver
        // listens to, so the car pin is placed at once instead of waiting for fresh GPS.
        if (ApplicationController.VALID_LAST_LAT != null && ApplicationController.VALID_LAST_LNG != null) {
            Intent driverValidLocationBroadcast = new Intent();
            driverValidLocationBroadcast.setAction("com.melvolor.driver.DriverValidLocationBroadcast");
            driverValidLocationBroadcast.putExtra("latitude", ApplicationController.VALID_LAST_LAT);
            driverValidLocationBroadcast.putExtra("longitude", ApplicationController.VALID_LAST_LNG);
            getActivity().getApplicationContext().sendBroadcast(driverValidLocationBroadcast);
        }
        clearNotifications();
        // Created before initUI because the click listeners installed there open dialogs that
        // report back to this delegate.
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        initUI(view);
        getDriverCarTypeApi();
        drawRoute();
        return view;
    }

    /**
     * Reads the stored GPS fixes of the current tour into a red, 10 px polyline configuration,
     * drops any previous polyline, adds the car marker at the last fix when none exists and, while
     * focusOnCar holds, centres the camera on the car.
     */
    private void drawRoute() {
        final String tourId = TourDetailModel.getCurrentTourId();
        // When the in-memory ride is not the stored current tour, the old polyline belongs to a
        // different trip and is removed.
        if (tourDetailModel != null && tourDetailModel.getTourId() != null
                && !tourDetailModel.getTourId().equalsIgnoreCase(tourId)) {
            if (polyline != null) {
                polyline.remove();
            }

        }
        // A null or blank current tour id means there is nothing to draw, so the method ends
        // without touching the map.
        if (tourId != null && !tourId.trim().equals("")) {
            ArrayList<GpsModel> gpsList = GpsModel.getTourGpsData(tourId);
            ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
            if (gpsList != null) {
                for (GpsModel gpsModel : gpsList) {
                    LatLng latLng = new LatLng(gpsModel.getLat(),
                            gpsModel.getLng());
                    routePoints.add(latLng);
                }

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(routePoints);
                polylineOptions.color(Color.RED);
                polylineOptions.width(10);
                if (polyline != null) {
                    polyline.remove();
                }
                final UserModel userModelCurrent = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
                // The car marker is only created when none exists yet, some fixes are stored and
                // the driver is on duty. The icon follows the car type id: "1" to "4" pick pins 1
                // to 4 and any other id, such as "7", gets pin 5.
                if (driverMarker == null && routePoints != null && routePoints.size() > 0 && appPreferenceManager.getDriverOnDutyStatus()) {
                    driverMarker = mapCurrentBooking.addMarker(new MarkerOptions()
                            .position(routePoints.get(routePoints.size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource(userModelCurrent.getCarModel().getCarTypeId().equalsIgnoreCase("1") ? R.drawable.pin_vehicle_type_1 : userModelCurrent.getCarModel().getCarTypeId().equalsIgnoreCase("2") ? R.drawable.pin_vehicle_type_2 : userModelCurrent
                                    .getCarModel().getCarTypeId().equalsIgnoreCase("3") ? R.drawable.pin_vehicle_type_3 : userModelCurrent.getCarModel().getCarTypeId()
                                    .equalsIgnoreCase("4") ? R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5))
                            .draggable(false));
                }
                // Skipped for 15 s after the driver touches the map, so the camera does not snap
                // back while they pan.
                if (focusOnCar) {
                    if (driverMarker != null) {
                        animateCameraOnMarker(driverMarker.getPosition());
                        isFocusOnPassengerMarker = false;
                    }
                }
            }
        }
    }

    /**
     * Both receivers are registered on the application context and must be unregistered with the
     * same instances in unRegisterBroadcastReceiver.
     */
    private void registerBroadCast() {
        driverOnlinBroadcastReceiver = new DriverOnlineBroadcastReceiver();
        driverOnlineIntentFilter = new IntentFilter("com.melvolor.driver.PassengerCurrentBookingBrodcast");
        getActivity().getApplicationContext().registerReceiver(driverOnlinBroadcastReceiver, driverOnlineIntentFilter);

        driverValidLocationBroadcastReceiver = new DriverValidLocationBroadcastReceiver();
        driverValidLocationIntentFilter = new IntentFilter("com.melvolor.driver.DriverValidLocationBroadcast");
        getActivity().getApplicationContext().registerReceiver(driverValidLocationBroadcastReceiver, driverValidLocationIntentFilter);

    }

    /**
     * Called from onDestroyView; it relies on registerBroadCast having run in onCreateView for
     * this same view.
     */
    private void unRegisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(driverOnlinBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(driverValidLocationBroadcastReceiver);
    }

    /**
     * Chooses between three sources for the ride: the model handed over for a new job, a server
     * fetch on the first on-duty resume, or the local tour table on later resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        formatter = ApplicationController.getNumberFormatter();
        try {
            // When the driver is off duty, all map content and the panel are cleared before
            // anything else runs.
            if (appPreferenceManager != null && !appPreferenceManager.getDriverOnDutyStatus()) {
                mapCurrentBooking.clear();
                rltItemMapInfoWindow.setVisibility(View.GONE);
            }
            // A new job delivered by the host is shown directly. Its charges are normalised to two
            // decimals, for example "8" becomes "8.00", and a parse failure is swallowed, which
            // also skips the photo load.
            if (isFromNewJob && tourDetailModel != null) {
                try {
                    if (tourDetailModel.getCharges() != null) {
                        tourDetailModel.setCharges(formatFigureToTwoPlaces(Double
                                .parseDouble(tourDetailModel.getCharges())));
                    }
                    if (!TextUtils.isEmpty(tourDetailModel.getPhotoUrl())) {
                        loadPassengerImage(tourDetailModel
                                .getPhotoUrl());
                    }
                } catch (Exception exception) {

                }
                setCurrentLocationMarker(
                        tourDetailModel.getSourceLatitude(),
                        tourDetailModel.getSourceLongitude());
                showMapInfoWindow(tourDetailModel, true);
                isFromNewJob = false;
            } else {
                // Refreshes the driver profile silently on every resume that does not come from a
                // new job.
                getDriverInfo();
                if (isFirstTimeCurrentJobCall && appPreferenceManager.getDriverOnDutyStatus()) {
                    callCurrentJobsApi();
                    isFirstTimeCurrentJobCall = false;
                } else {
                    // Later resumes clear the pin and panel, then reload the ride from the local
                    // table for the stored current tour id.
                    resetMap();
                    final String tourId = TourDetailModel.getCurrentTourId();
                    if (appPreferenceManager.getDriverOnDutyStatus()) {
                        tourDetailModel = TourDetailModel
                                .getTourDetailModel(tourId);
                        // If the table has no row, getCharges throws inside this try and is
                        // swallowed, so execution still reaches the null check below, which falls
                        // back to the server.
                        try {
                            if (tourDetailModel.getCharges() != null) {
                                tourDetailModel.setCharges(formatFigureToTwoPlaces(Double
                                        .parseDouble(tourDetailModel.getCharges())));
                            }
                        } catch (Exception exception) {

                        }
                        if (tourDetailModel == null) {
                            callCurrentJobsApi();
                        } else {
                            setCurrentLocationMarker(
                                    tourDetailModel.getSourceLatitude(),
                                    tourDetailModel.getSourceLongitude());
                        }
                    } else if (appPreferenceManager
                            .getDriverRideCount() > 0) {
                        displayToastMessage(getActivity().getResources()
                                .getString(R.string.driver_online_msg));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Fetches the driver's current job; CurrentJobsApiResult decides whether to show a ride, clear
     * the map or prompt for recharge. Any global alert dialog is dismissed first, and nothing runs
     * when the activity is gone or finishing.
     */
    public void callCurrentJobsApi() {
        if (getActivity() != null) {
            if (AlertDialogMessage.alertDialog != null) {
                AlertDialogMessage.alertDialog.dismiss();
            }
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCurrentJobAsyncTask(getActivity(), new CurrentJobsApiResult());
            if (!getActivity().isFinishing()) {
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * Hides the panel and removes the pickup pin but keeps the car marker and the route.
     */
    private void resetMap() {
        if (rltItemMapInfoWindow != null) {
            rltItemMapInfoWindow.setVisibility(View.GONE);
        }
        if (pickUpMarker != null) {
            pickUpMarker.remove();
        }

    }

    /**
     * Downloads the server copy of the tour's GPS CSV into the CSV directory under tourId +
     * ".csv"; for tour "T1" the local path is CSV_DIR_PATH + "T1.csv". CSVDownloadCompleteResult
     * does nothing on completion.
     */
    private void loadTripCsv(String tourId) {
        String dir = ApplicationController.CSV_DIR_PATH;
        String csvFileName = tourId + ".csv";
        String csvLocalPath = dir + csvFileName;
        FileDownloadModel fileDownloadModel = new FileDownloadModel();
        fileDownloadModel.setImageLocalPath(csvLocalPath);
        fileDownloadModel.setImageUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_DOWNLOAD_URL + csvFileName);
        FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(new CSVDownloadCompleteResult(csvLocalPath), fileDownloadModel, dir, getActivity());
        imageLoadAsynkTask.execute(imageLoadAsynkTask);
    }

    /**
     * Persists a started ride fetched from the server. The phones are normalised, the tour row and
     * its start time are stored, the fare is parsed from the same JSON and stored under the tour
     * id, the CSV is fetched and the status is set to "started".
     */
    private void insertTourData(String json, TourDetailModel tourDetailModel) {
        if (tourDetailModel.getPhone() != null) {
            // A number without '+' gets its phone code prepended, for example code "+44" and
            // number "7700" become "+447700". A number that already contains '+' is written back
            // unchanged.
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
        // The fare is parsed from the same current-job JSON, so it must carry fare fields; the
        // tour id is set before insertFareData so the row is keyed to this ride.
        fareDetailModel = responseParser.getFareModel(json);
        fareDetailModel.setTourId(tourDetailModel.getTourId());
        FareDetailModel.insertFareData(fareDetailModel);
        loadTripCsv(tourDetailModel.getTourId());
        TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), "started");

    }

    /**
     * Renders the bottom panel for a ride: passenger, rating, addresses and estimate, then exactly
     * one action panel chosen by status. Callers re-run it after every status change. It also
     * removes other tours' local rows and redraws the route.
     */
    public void showMapInfoWindow(TourDetailModel tourDetailModelH, boolean isFocusOnPassengerMarker) {
        rltItemMapInfoWindow.setVisibility(View.VISIBLE);
        showDriverInfoDetailsViewWindow();
        // Keeps only this tour's rows in the local table, so stale rides cannot be reloaded by
        // onResume.
        TourDetailModel.deleteOtherTourData(tourDetailModelH.getTourId());
        drawRoute();
        // A destination of exactly 0,0 counts as "no destination", so the estimated-charges row is
        // hidden.
        if (tourDetailModelH.getDestinationLatitude() != 0 || tourDetailModelH.getDestinationLongitude() != 0) {
            txtEstimatedChargesText.setVisibility(View.VISIBLE);
            txtEstimatedChargesValue.setVisibility(View.VISIBLE);
        } else {
            txtEstimatedChargesText.setVisibility(View.GONE);
            txtEstimatedChargesValue.setVisibility(View.GONE);
        }
        if (tourDetailModelH.getPhone() != null) {
            if (!tourDetailModelH.getPhone().contains("+")) {
                tourDetailModelH.setPhone(tourDetailModelH.getPhoneCode() + tourDetailModelH.getPhone());
            } else {
                tourDetailModelH.setPhone(tourDetailModelH.getPhone());
            }
        }
        boolean isAcknowledged = tourDetailModelH.isAcknowledged();
        String status = tourDetailModelH.getStatus();
        txtPassengerName.setText(tourDetailModelH.getFirstName()
                + " "
                + tourDetailModelH.getLastName());

        // A rating of 0 or less shows the "no rating" text instead of the bar.
        if (tourDetailModelH.getRating() > 0) {
            txtNoRatingAvailable.setVisibility(View.GONE);
            rbPassenger.setVisibility(View.VISIBLE);
            rbPassenger.setRating(tourDetailModelH.getRating());
        } else {
            txtNoRatingAvailable.setVisibility(View.VISIBLE);
            rbPassenger.setVisibility(View.GONE);
        }

        // getCharges must hold a parseable number such as "12.50"; Double.valueOf throws on null
        // or text.
        txtEstimatedChargesValue.setText(getActivity().getResources().
                getString(R.string.currency_name) + " " + decimalFormat
                .format(Double.valueOf(tourDetailModelH.getCharges())));
        txtPickupAddress.setText(tourDetailModelH.getSourceAddress());
        // Any destination containing "Not defined" is replaced by the localised string.
        if (tourDetailModelH.getDestinationAddress().contains("Not defined")) {
            txtDestinationAddress.setText(getString(R.string.not_defined));

        } else {
            txtDestinationAddress
                    .setText(tourDetailModelH.getDestinationAddress());
        }

        // Assigned jobs get the alert sound, the accept/reject panel and an expiry countdown that
        // resumes from the time the job was first received.
        if (status.equalsIgnoreCase("assigned")) {
            if (jobExpireCountDownTimer != null) {
                jobExpireCountDownTimer.cancel();
            }
            playAlert();
            prlAcceptRejectTrip.setVisibility(View.VISIBLE);
            ibtnRight.setVisibility(View.GONE);

            // Time stored when the new-job request arrived; the difference below is the elapsed
            // milliseconds since then.
            long assignedTime = appPreferenceManager.getNewJobTime();

            Logger.debug("progress assignedTime: " + assignedTime);
            long remainingTime = (System.currentTimeMillis() - assignedTime);
            Logger.debug("progress remainingTime: " + remainingTime);
            int jobExpireTime = 0;
            if (tourDetailModelH.getJobExpireTime() != null) {
                jobExpireTime = tourDetailModelH.getJobExpireTime();
            }
            Logger.debug("progress jobExpireTime: " + jobExpireTime);
            // Holds when the elapsed whole seconds lie between 0 and twice the expiry time. With
            // an expiry of 30 and 10 000 ms elapsed, |30 - 10| = 20, so the wheel maximum and the
            // timer both get 20 s.
            if (Math.abs(jobExpireTime - remainingTime / 1000) <= jobExpireTime) {
                int val = (int) ((jobExpireTime * 1000 - remainingTime) / 1000);// converting to seconds
                Logger.debug("progress Max value 1: " + val);
                customProgressWheel.setMax((int) ((jobExpireTime * 1000 - remainingTime) / 1000));
                jobExpireCountDownTimer = new JobExpireCountDownTimer(jobExpireTime * 1000 - remainingTime, 1000);
                jobExpireCountDownTimer.start();
            } else if (jobExpireTime > 0) {
                Logger.debug("progress Max value 2: " + jobExpireTime);
                customProgressWheel.setMax(jobExpireTime);
                jobExpireCountDownTimer = new JobExpireCountDownTimer(jobExpireTime * 1000, 1000);
                jobExpireCountDownTimer.start();
            }
            rltLayoutTripReachingTime.setVisibility(View.VISIBLE);
            getReachingTime();
            imgDownArrow.setVisibility(View.GONE);
        } else {
            rltLayoutTripReachingTime.setVisibility(View.GONE);
            imgDownArrow.setVisibility(View.VISIBLE);
        }
        // Every action panel is hidden first; the status chain below then shows just one.
        showReachingTime();
        prlStartTrip.setVisibility(View.GONE);
        prlEndTrip.setVisibility(View.GONE);
        prlArrivedWaitingTrip.setVisibility(View.GONE);
        lnrLayoutAcknowledgeTrip.setVisibility(View.GONE);
        ibtnRoute.setVisibility(View.VISIBLE);

        showDriverInfoWindow();
        // Accepted but not yet acknowledged must be tested before the plain "accepted" branch,
        // which would otherwise catch it and show the arrived button too early.
        if (status.equalsIgnoreCase("accepted")
                && !isAcknowledged) {
            playAlert();
            prlAcceptRejectTrip.setVisibility(View.GONE);
            lnrLayoutAcknowledgeTrip.setVisibility(View.VISIBLE);
        } else if (status
                .equalsIgnoreCase("arrived & waiting")) {
            ibtnRight.setVisibility(View.GONE);
            prlStartTrip.setVisibility(View.VISIBLE);
            btnCallStart.setVisibility(View.VISIBLE);
            btnCallStart.setOnClickListener(new PhoneCallOnClickListener(tourDetailModelH.getPhone()));
            if (tourDetailModelH.getDestinationLatitude() == 0.0
                    && tourDetailModelH.getDestinationLongitude() == 0.0) {
                ibtnRoute.setVisibility(View.GONE);
            }

        } else if (status.equalsIgnoreCase("accepted")) {
            ibtnRight.setVisibility(View.GONE);
            prlArrivedWaitingTrip.setVisibility(View.VISIBLE);
            if (tourDetailModelH != null && tourDetailModelH.getPhone() != null) {
                btnCallArrivedWaiting.setVisibility(View.VISIBLE);
                btnCallArrivedWaiting.setOnClickListener(new PhoneCallOnClickListener(tourDetailModelH.getPhone()));
            }
        } else if (status.equalsIgnoreCase("started")) {
            prlEndTrip.setVisibility(View.VISIBLE);
            if (tourDetailModelH.getDestinationLatitude() == 0.0
                    && tourDetailModelH.getDestinationLongitude() == 0.0) {
                ibtnRoute.setVisibility(View.GONE);
            }
        } else if (isFocusOnPassengerMarker) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (tourDetailModel != null) {
                        LatLng latLng = new LatLng(tourDetailModel.getSourceLatitude(),
                                tourDetailModel.getSourceLongitude());
                        Projection projection = mapCurrentBooking
                                .getProjection();
                        Point screenPosition = projection.toScreenLocation(latLng);
                        screenPosition.y = (int) (screenPosition.y + CommonUtils
                                .dpTopx(20f, getActivity()));
                        LatLng newLatLng = projection.fromScreenLocation(screenPosition);
                        mapCurrentBooking.animateCamera(CameraUpdateFactory.newLatLng(newLatLng));

                        // Taps on the my-location button move the pickup pin to the device
                        // position and return true, which suppresses the map's default recentring.
                        mapCurrentBooking.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                            @Override
                            public boolean onMyLocationButtonClick() {

                                Location location = mapCurrentBooking.getMyLocation();
                                setCurrentLocationMarker(location.getLatitude(), location.getLongitude());

                                return true;
                            }
                        });

                    }

                }
            }, 2000);
        }

    }

    /**
     * Refreshes panel values that depend on the car marker: charges and rating for started,
     * accepted and arrived rides, and the reaching-time text for assigned ones. It does nothing
     * until a car marker and a ride exist.
     */
    private void showReachingTime() {
        if (driverMarker != null && tourDetailModel != null && tourDetailModel.getStatus().equalsIgnoreCase("started")) {
            txtEstimatedChargesValue.setText(getActivity()
                    .getResources().getString(R.string.currency_name)
                    + " " + decimalFormat.format(Double.valueOf(tourDetailModel.getCharges())));
            rbPassenger.setRating(tourDetailModel.getRating());
        } else if (driverMarker != null && tourDetailModel != null && tourDetailModel.getStatus().equalsIgnoreCase("assigned")) {
            double distanceInMeters = CommonUtils.distFrom(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude, tourDetailModel.getSourceLatitude(),
                    tourDetailModel.getSourceLongitude());

            // Distance is divided by this fixed speed in metres per second. 1000 m gives about
            // 203.4 s, so 3 minutes; anything under about 295 m gives 0 minutes and shows the
            // "less than a minute" text.
            double speedMeterPerSec = 4.91744;
            double timeInSeconds = distanceInMeters / speedMeterPerSec;
            int minRequired = (int) (timeInSeconds / 60);
            int i = (int) (timeInSeconds % 60);
            String reachingTime = "" + minRequired + " " + getActivity().getResources().getString(R.string.unit_minute_small);
            reachingTime = reachingTime + " " + getActivity().getResources().getString(R.string.away);
            if (minRequired == 0) {
                reachingTime = getActivity().getResources().getString(R.string.less_than_minute_away);
            }
            rltLayoutTripReachingTime.setVisibility(View.VISIBLE);
            txtTimeToReach.setText(reachingTime);
        } else if (driverMarker != null && tourDetailModel != null && (tourDetailModel.getStatus().equalsIgnoreCase("accepted") || tourDetailModel
                .getStatus().equalsIgnoreCase("arrived & waiting"))) {
            txtEstimatedChargesValue.setText(getActivity()
                    .getResources().getString(R.string.currency_name)
                    + " " + decimalFormat.format(Double.valueOf(tourDetailModel.getCharges())));
            rbPassenger.setRating(tourDetailModel.getRating());
        }
    }

    /**
     * Binds every view of the layout, then installs listeners and fonts; setListener must come
     * last because it touches most of these views and the map.
     */
    @Override
    public void initUI(View view) {
        super.initUI(view);
        txtHeader.setText(getActivity().getResources().getString(
                R.string.current_jobs));
        rltLayoutMapCurrentBookingOverLay = (RelativeLayout) view
                .findViewById(R.id.rlt_layout_map_current_booking_overlay);
        rltItemMapInfoWindow = (RelativeLayout) view
                .findViewById(R.id.layout_item);
        txtTimeToReach = (TextView) view.findViewById(R.id.txt_reaching_time);
        txtPassengerName = (TextView) view
                .findViewById(R.id.txt_passenger_name);
        txtPickupAddress = (TextView) view
                .findViewById(R.id.txt_pickup_address);
        txtDestinationAddress = (TextView) view
                .findViewById(R.id.txt_destination_address);
        txtEstimatedChargesValue = (TextView) view
                .findViewById(R.id.txt_estimated_charges_value);
        txtEstimatedChargesText = (TextView) view
                .findViewById(R.id.txt_estimated_charges_text);
        imgPassenger = (ImageView) view.findViewById(R.id.img_passenger_image);
        rbPassenger = (RatingBar) view.findViewById(R.id.rb_passenger);
        imgPickupBullet = (ImageView) view.findViewById(R.id.img_pickup_location_bullet);
        imgVerticalLine = (ImageView) view.findViewById(R.id.img_vertical_line);
        imgDestinationBullet = (ImageView) view.findViewById(R.id.img_destination_location_bullet);
        prlAcceptRejectTrip = (LinearLayout) view.findViewById(R.id.prl_driver_accept_reject);
        prlArrivedWaitingTrip = (LinearLayout) view.findViewById(R.id.prl_driver_arrived_waiting);
        prlStartTrip = (LinearLayout) view.findViewById(R.id.prl_driver_start);
        prlEndTrip = (LinearLayout) view.findViewById(R.id.prl_driver_end_trip);
        btnRejectTrip = (Button) view.findViewById(R.id.btn_reject_trip);
        btnAcceptTrip = (Button) view.findViewById(R.id.btn_accept_trip);
        btnRejectArrivedWaitingTrip = (Button) view.findViewById(R.id.btn_reject_waiting);
        btnArrivedWaitingTrip = (Button) view.findViewById(R.id.btn_arrived_waiting);
        btnCancelTrip = (Button) view.findViewById(R.id.btn_cancel_trip);
        btnStartTrip = (Button) view.findViewById(R.id.btn_start_trip);
        btnEndTrip = (Button) view.findViewById(R.id.btn_end_trip);
        imgDownArrow = (ImageView) view.findViewById(R.id.img_arrow);
        imgUpArrow = (ImageView) view.findViewById(R.id.img_arrow_up);
        ibtnRoute = (ImageView) view.findViewById(R.id.ibtn_route);
        btnCallArrivedWaiting = (Button) view.findViewById(R.id.btn_call_arrived_waiting);
        btnCallStart = (Button) view.findViewById(R.id.btn_call_start_trip);
        rltLayoutDriverButtons = (RelativeLayout) view.findViewById(R.id.layout_driver_buttons);
        rltLayoutTripReachingTime = (RelativeLayout) view.findViewById(R.id.rlt_layout_reaching_time);
        rltLayoutDetailsLayout = (RelativeLayout) view.findViewById(R.id.rlt_layout_details_layout);
        imgLineBelowDetailsLayout = (ImageView) view.findViewById(R.id.img_horizontal_separator_1);
        customProgressWheel = (CustomProgressBar) view.findViewById(R.id.progress_wheel_value);
        // The countdown wheel shows black digits on the menu selector colour.
        customProgressWheel.setTextColor(getResources().getColor(R.color.black));
        customProgressWheel.setColor(getResources().getColor(
                R.color.menu_selector_color));
        lnrLayoutAcknowledgeTrip = (LinearLayout) view.findViewById(R.id.lnr_layout_acknowledge_trip);
        btnAcknowledgeTrip = (Button) view.findViewById(R.id.btn_acknowledge_trip);
        txtNoRatingAvailable = (TextView) view
                .findViewById(R.id.txt_no_rating_available);
        txtPassengerName.setTypeface(typefaceRegularRound, Typeface.BOLD);
        setListener();
        setButtonTypeFace();
    }

    /**
     * Applies the VarelaRound font asset to the seven trip action buttons only; other texts keep
     * their own faces.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setButtonTypeFace() {
        Typeface typeface = UiUtils.getInstance().createTypeFace(
                getActivity(), "VarelaRound-Regular.ttf");

        btnRejectTrip.setTypeface(typeface);
        btnAcceptTrip.setTypeface(typeface);
        btnRejectArrivedWaitingTrip.setTypeface(typeface);
        btnArrivedWaitingTrip.setTypeface(typeface);
        btnCancelTrip.setTypeface(typeface);
        btnStartTrip.setTypeface(typeface);
        btnEndTrip.setTypeface(typeface);
    }

    /**
     * Reject is shared by the assigned and arrived panels. End is created with isGoOffline false.
     * Touches on the overlay above the map pause auto-follow of the car.
     */
    private void setListener() {
        ibtnRoute.setOnClickListener(new RouteButtonClickListener());
        btnRejectTrip.setOnClickListener(new RejectTripButtonOnClickListener());
        btnAcceptTrip.setOnClickListener(new AcceptButtonOnClickListener());
        btnRejectArrivedWaitingTrip.setOnClickListener(new RejectTripButtonOnClickListener());
        btnArrivedWaitingTrip.setOnClickListener(new ArrivedWaitingClickListener());
        btnCancelTrip.setOnClickListener(new CancelTripAfterArrivedOnClickListener());
        btnStartTrip.setOnClickListener(new StartButtonOnClickListener());
        btnEndTrip.setOnClickListener(new EndTripButtonOnClickListener(false));
        imgDownArrow.setOnClickListener(new ArrowDownClickListner());
        imgUpArrow.setOnClickListener(new ArrowUpClickListner());
        ibtnLeft.setOnClickListener(new MenuButtonOnClickListener());
        btnAcknowledgeTrip.setOnClickListener(new AcknowlegeTripButtonOnClickListener());
        rltLayoutMapCurrentBookingOverLay.setOnTouchListener(new MapOverlayOnTouchListener());
        mapCurrentBooking.setMyLocationEnabled(true);
    }

    /**
     * Each call*TripApi method first requires a ride; without one, the panel is hidden and a
     * dialog whose OK refetches the current job is shown.
     */
    private void callStartTripApi() {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverStartTripApiAsyncTask(getActivity(), tourDetailModel.getTourId(),
                    new StartTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }

    }

    private void callWaitingTripApi() {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverWaitingTripApiAsyncTask(getActivity(), tourDetailModel.getTourId(),
                    new WaitingTripApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }

    }

    private void callCancelTripApi() {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverCancelTripApiAsyncTask(getActivity(), tourDetailModel.getTourId(),
                    new CancelTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * The "no_active_trip" key makes DialogDelegate refetch the current job when the dialog is
     * closed.
     */
    private void showNoCurrentTourFoundAlert() {
        rltItemMapInfoWindow.setVisibility(View.GONE);
        showDialog(getActivity().getResources().getString(R.string.no_active_tour_found), "no_active_trip", false);
    }

    /**
     * The expiry timer is stopped before anything else so it cannot fire a cancel while the accept
     * request is in flight.
     */
    private void callAcceptTripApi() {
        if (jobExpireCountDownTimer != null) {
            jobExpireCountDownTimer.cancel();
        }
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverAcceptTripApiAsyncTask(getActivity(), tourDetailModel.getTourId(),
                    new AcceptTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * The timer is cancelled first so onFinish cannot touch views after they are gone; the
     * receivers, map fragment and sound are then released before the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (jobExpireCountDownTimer != null) {
            jobExpireCountDownTimer.cancel();
        }
        unRegisterBroadcastReceiver();
        removeMapFragment();
        stopMediaPlayer();
        super.onDestroyView();
    }

    /**
     * Moves the car marker to each valid location fix; the camera zooms to the car only when no
     * marker reference existed before this fix.
     */
    private class DriverValidLocationBroadcastReceiver extends BroadcastReceiver {
        private boolean isZoomToDriverLocation;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A latitude or longitude of exactly 0 is treated as a missing fix, so only drawRoute
            // runs.
            double lat = intent.getDoubleExtra("latitude", 0);
            double lng = intent.getDoubleExtra("longitude", 0);
            if (lat != 0 && lng != 0) {
                if (driverMarker != null) {
                    driverMarker.remove();
                }
                isZoomToDriverLocation = false;

                // The old marker is removed but its reference stays set, so after the first fix
                // this stays false and later fixes do not move the camera.
                if (driverMarker == null) {
                    isZoomToDriverLocation = true;
                }
                LatLng currentLocation = new LatLng(lat, lng);
                UserModel userModelCurrent = null;
                boolean isCarType1 = false;
                boolean isCarType2 = false;
                boolean isCarType3 = false;
                boolean isCarType4 = false;
                try {
                    userModelCurrent = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // When the stored user JSON or car model is missing, all flags stay false and the
                // fifth pin is used.
                if (userModelCurrent != null && userModelCurrent.getCarModel() != null && userModelCurrent.getCarModel().getCarTypeId() != null) {
                    if (userModelCurrent.getCarModel().getCarTypeId().equalsIgnoreCase("1")) {
                        isCarType1 = true;
                    } else if (userModelCurrent.getCarModel().getCarTypeId().equalsIgnoreCase("2")) {
                        isCarType2 = true;
                    } else if (userModelCurrent.getCarModel().getCarTypeId().equalsIgnoreCase("3")) {
                        isCarType3 = true;
                    } else if (userModelCurrent.getCarModel().getCarTypeId().equalsIgnoreCase("4")) {
                        isCarType4 = true;
                    }
                }
                // The marker is only re-added while on duty, so going off duty leaves the car pin
                // removed.
                if (appPreferenceManager != null && appPreferenceManager.getDriverOnDutyStatus()) {
                    driverMarker = mapCurrentBooking
                            .addMarker(new MarkerOptions()
                                    .position(currentLocation)
                                    .icon(BitmapDescriptorFactory.fromResource(
                                            isCarType1 ? R.drawable.pin_vehicle_type_1 : isCarType2 ? R.drawable.pin_vehicle_type_2 : isCarType3 ? R.drawable.pin_vehicle_type_3 : isCarType4 ? R.drawable.pin_vehicle_type_4 : R.drawable.pin_vehicle_type_5))
                                    .draggable(false));
                }
                showReachingTime();
                if (isZoomToDriverLocation) {
                    // On the first fix the camera zooms to 12.75 with a 30° tilt. The camera
                    // listener is armed with false, so this move does not open the panel, and
                    // marker clicks use the normal branch.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocation).zoom(12.75f).bearing(0).tilt(30)
                            .build();
                    mapCurrentBooking.animateCamera(CameraUpdateFactory.zoomOut());
                    mapCurrentBooking.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mapCurrentBooking.setOnCameraChangeListener(new MapCameraChangeListener(false));
                    mapCurrentBooking.setOnMarkerClickListener(new MarkerClickListener(false));
                }
            }
            drawRoute();
        }

    }

    /**
     * Ends the ride in the background: CalualateFareAndCreateCsvAsyncTask computes the figures and
     * writes the CSV, then uploads it or stores it for offline handling. isGoOffline is carried
     * through to EndTripApiCallResult.
     */
    public void callTripEndApi(boolean isGoOffline) {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            CalualateFareAndCreateCsvAsyncTask calualateFareAndCreateCsvAsyncTask = new CalualateFareAndCreateCsvAsyncTask();
            calualateFareAndCreateCsvAsyncTask.setGoOffline(isGoOffline);
            calualateFareAndCreateCsvAsyncTask.execute(calualateFareAndCreateCsvAsyncTask);
        }
    }

    private void callEndTripApi(FareDetailModel endFareDetailModel, boolean isGoOffline) {
        EndTripModel endTripModel = setEndTripModel(endFareDetailModel);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripModel, getActivity(),
                new EndTripApiCallResult(isGoOffline, endTripModel));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Only the tour id, waiting time and distance are sent; payment totals come back from the
     * server and are merged into the same model by EndTripApiCallResult.
     */
    private EndTripModel setEndTripModel(FareDetailModel endFareDetailModel) {
        EndTripModel endTripModel = new EndTripModel();
        endTripModel.setTourId(endFareDetailModel.getTourId());
        endTripModel.setWaitingTime(endFareDetailModel.getWaitingTime());
        endTripModel.setDistance(endFareDetailModel.getDistance());
        return endTripModel;

    }

    /**
     * Adds up the distance between consecutive GPS fixes and counts as waiting every gap slower
     * than the threshold. With fixes at 0, 10 000 and 20 000 ms and legs of 100 m and 20 m, the
     * speeds are 10 and 2 m/s, giving 120 distance and 10 000 ms waiting. Fewer than two fixes
     * give 0 and 0.
     */
    private FareDetailModel calculateFareEndTrip(FareDetailModel endTripFareDetailModel, ArrayList<GpsModel> gpsModels) {
        String fareLogFileName = "JAT_LOGS_" + tourDetailModel.getUserTourId()
                + "_fare_details.txt";
        TourDetailModel.getTourDetailModel(tourDetailModel.getTourId());
        long waitingTime = 0;
        double distanceTraveled = 0;
        if (gpsModels != null && !gpsModels.isEmpty()) {
            if (gpsModels != null && gpsModels.size() - 1 > 0) {
                for (int i = 0; i < gpsModels.size() - 1; i++) {
                    double distanceMeters = CommonUtils.distFrom(gpsModels.get(i)
                                    .getLat(), gpsModels.get(i).getLng(),
                            gpsModels.get(i + 1).getLat(), gpsModels.get(i + 1)
                                    .getLng());
                    distanceTraveled += distanceMeters;
                    // Fix times are in milliseconds, so the gap is converted to seconds before the
                    // speed is computed; two fixes with the same time give zero seconds and add no
                    // waiting.
                    double timeSeconds = gpsModels.get(i + 1).getLocationTime()
                            - gpsModels.get(i).getLocationTime();
                    timeSeconds = timeSeconds / 1000;
                    double speedMeter = (distanceMeters) / timeSeconds;
                    // slower than about 16 km/h counts as waiting
                    if (speedMeter < 4.444444) {
                        waitingTime += (long) (timeSeconds * 1000);// Milliseconds
                    }
                }
            }

        }

        FareDetailModel fareDetailModelEndTrip = new FareDetailModel();
        fareDetailModelEndTrip.setTourId(endTripFareDetailModel.getTourId());
        // The distance is stored as text, for example "120.0", because that is how FareDetailModel
        // keeps it.
        fareDetailModelEndTrip.setDistance(distanceTraveled + "");
        fareDetailModelEndTrip.setWaitingTime(waitingTime);
        // Writes the computed end-trip figures as JSON to a log file named after the user tour id.
        FileUtils.writeToFile("end trip fare api ;--->"
                        + new Gson().toJson(fareDetailModelEndTrip), "/com.melvolor",
                "end_trip" + fareLogFileName);
        Logger.debug("FARE DETAIL END TRIP MODEL " + new Gson().toJson(fareDetailModelEndTrip));
        return fareDetailModelEndTrip;
    }

    /**
     * Opens the cash-collect screen after the server asks for cash. The bundle carries the ride,
     * the end-trip JSON and an invoice built from the stored end-trip fare. Afterwards the ride is
     * dropped, the job list refetched and GPS tracking stopped.
     */
    private void gotoCashCollectedActivity(String endTripFareJson) {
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
        EndTripModel endTripModelForCashCollect = new Gson().fromJson(endTripFareJson, EndTripModel.class);
        TripInvoiceModel tripInvoiceModel = new TripInvoiceModel();
        // Re-reads the ride from the local table while on duty so the invoice uses stored values;
        // this must happen before tourDetailModel is set to null below.
        final String tourId = TourDetailModel.getCurrentTourId();
        if (appPreferenceManager.getDriverOnDutyStatus()) {
            tourDetailModel = TourDetailModel.getTourDetailModel(tourId);
        }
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
        final UserModel userModelCurrent = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        tripInvoiceModel.setCarTypeId(userModelCurrent.getCarModel().getCarTypeId());
        bundle.putString("TRIP_INVOICE_DATA", new Gson().toJson(tripInvoiceModel));

        goToActivity(getActivity(), CashCollectActivity.class, bundle);
        tourDetailModel = null;
        callCurrentJobsApi();
        rltItemMapInfoWindow.setVisibility(View.GONE);
        sendGpsStatusTrackingBroadcast(false);
    }

    /**
     * Offline end: the invoice is built from the locally computed fare, with IS_OFFLINE set,
     * because the server has not yet seen the trip end.
     */
    private void gotoTourInvoiceActivityInOfflineMode(FareDetailModel endFareDetailModel) {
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
        final UserModel userModelCurrent = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        tripInvoiceModel.setCarTypeId(userModelCurrent.getCarModel().getCarTypeId());
        bundle.putString("TRIP_INVOICE_DATA", new Gson().toJson(tripInvoiceModel));

        goToActivity(getActivity(), JobHistoryInvoiceActivity.class, bundle);
        setCurrentLocationMarker(ApplicationController.VALID_LAST_LAT, ApplicationController.VALID_LAST_LNG);
        mapCurrentBooking.clear();
        tourDetailModel = null;
        callCurrentJobsApi();
        sendGpsStatusTrackingBroadcast(false);
    }

    /**
     * Opens the invoice for a card-paid ride. It is reached from DialogDelegate after the
     * "card_payment_sucessfull" dialog, so tourDetailModel must still be set at that point.
     */
    private void gotoTourInvoiceActivity() {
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

        goToActivity(getActivity(), JobHistoryInvoiceActivity.class, bundle);
        tourDetailModel = null;
        callCurrentJobsApi();
        sendGpsStatusTrackingBroadcast(false);
    }

    /**
     * Receives the result of loadTripCsv's download; every callback is empty and the path argument
     * is ignored.
     */
    private class CSVDownloadCompleteResult implements FileLoadAsyncTaskListDelegate {


        public CSVDownloadCompleteResult(String csvLocalPath) {
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String localPath) {
        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {

        }
    }

    /**
     * Tells the GPS tracking side whether a trip is running: true when a ride starts, false when
     * it ends or is handed to invoice screens.
     */
    private void sendGpsStatusTrackingBroadcast(boolean isStarted) {
        Logger.debug("GPS status tracking broadcast---->");
        Intent intent = new Intent();
        intent.putExtra("IS_JOB_STARTED", isStarted);
        intent.setAction("com.melvolor.driver.GpsStatusTrackingBroadcast");
        getActivity().sendBroadcast(intent);

    }

    /**
     * Removes the activity-level fragment with id map (not this fragment's child mapView).
     * Exceptions from the transaction are ignored, for example a commit attempted after state was
     * saved.
     */
    public void removeMapFragment() {
        SupportMapFragment mapBookCar = (SupportMapFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapBookCar != null) {
            try {
                getFragmentManager().beginTransaction()
                        .remove(mapBookCar).commit();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Despite its name, this places the pickup (user) pin at the given coordinates, zooms to it
     * and arms a one-shot camera listener, so the panel opens on the next camera move. Null
     * coordinates leave the map unchanged.
     */
    private void setCurrentLocationMarker(Double latitude, Double longitude) {
        if (mapCurrentBooking == null) {
            // Without a map yet, a PostMapDelayed retry is queued on a new Handler.
            new Handler().postAtTime(new PostMapDelayed(latitude,
                    longitude), 2000);
        } else {
            if (latitude != null && longitude != null) {
                LatLng locationLatLng = new LatLng(latitude, longitude);
                if (pickUpMarker != null) {
                    pickUpMarker.remove();
                }
                pickUpMarker = mapCurrentBooking
                        .addMarker(new MarkerOptions()
                                .position(locationLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                                .draggable(false));
                // Resetting the click listener with false also cancels any ignore flag set by
                // InfoWindowOutSideOnTouchListener.
                mapCurrentBooking.setOnMarkerClickListener(new MarkerClickListener(false));
                mapCurrentBooking.animateCamera(CameraUpdateFactory.zoomOut());
                animateCameraOnMarker(locationLatLng);
                mapCurrentBooking.setOnCameraChangeListener(new MapCameraChangeListener(true));
                pickUpMarker.showInfoWindow();
            }
        }
    }

    /**
     * Zoom 18 with north up; used to centre on the pickup pin or the car.
     */
    private void animateCameraOnMarker(LatLng currentLocation) {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                currentLocation).zoom(18f).bearing(0).build();
        mapCurrentBooking.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    /**
     * Handles marker taps; returning true consumes the tap and stops the map's default marker
     * behaviour, false lets it run. isIgnorMarkerClick is a one-shot flag for the tap that follows
     * an outside touch near the pin.
     */
    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        private boolean isIgnorMarkerClick;

        public MarkerClickListener(boolean isIgnorMarkerClick) {
            this.isIgnorMarkerClick = isIgnorMarkerClick;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {

            boolean isDefaultMarkerClick = false;
            // Tapping the car either refetches the job when there is none or re-places the pickup
            // pin, which re-arms the panel, and consumes the tap.
            if (marker.equals(driverMarker)) {

                if (tourDetailModel == null) {
                    callCurrentJobsApi();
                } else {
                    setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
                    isDefaultMarkerClick = true;
                }

            } else if (!marker.equals(pickUpMarker)) {
                isDefaultMarkerClick = true;
            } else {
                // With the one-shot flag set, or with no ride, the panel is toggled when a ride
                // and stored id exist, otherwise the job is refetched; the flag is then cleared so
                // the next tap takes the normal branch.
                if (isIgnorMarkerClick || tourDetailModel == null) {

                    String tourId = TourDetailModel.getCurrentTourId();
                    if (tourId != null && tourDetailModel != null) {
                        showReachingTime();
                        rltItemMapInfoWindow.setVisibility(rltItemMapInfoWindow.isShown() ? View.GONE
                                : View.VISIBLE);
                    } else {
                        callCurrentJobsApi();
                    }

                    isIgnorMarkerClick = false;
                } else {
                    // A normal pickup tap toggles the panel; it is forced hidden again when there
                    // is no ride.
                    showReachingTime();
                    rltItemMapInfoWindow
                            .setVisibility(rltItemMapInfoWindow.isShown() ? View.GONE
                                    : View.VISIBLE);
                    if (tourDetailModel == null) {
                        rltItemMapInfoWindow.setVisibility(View.GONE);
                    }

                }

            }

            return isDefaultMarkerClick;
        }

    }

    /**
     * One-shot camera listener: if created with true and a ride exists, the first camera change
     * opens the panel; after that call the flag is false and later moves do nothing.
     */
    private class MapCameraChangeListener implements
            GoogleMap.OnCameraChangeListener {
        private boolean isToVisible;

        public MapCameraChangeListener(boolean isToVisible) {
            this.isToVisible = isToVisible;
        }

        @Override
        public void onCameraChange(CameraPosition arg0) {

            if (isToVisible && tourDetailModel != null) {
                showMapInfoWindow(tourDetailModel, isFocusOnPassengerMarker);
                isFocusOnPassengerMarker = true;
            }

            isToVisible = false;
        }

    }

    /**
     * Stores the coordinates as primitives and retries setCurrentLocationMarker with them when
     * run.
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
     * Reads the first leg of the first route in a directions response. Integer division turns
     * metres into whole kilometres, so 2500 m becomes 2.0 km. The fare is km times the per-km
     * fare, stored under the tour, and the ride is then shown as accepted.
     */
    private class RouteApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            // A response containing an HTML doctype header is treated as a server error page and
            // only produces a toast; the same check guards the other result handlers.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                Gson gson = new Gson();
                ResponseModel responseModel = gson.fromJson(json, ResponseModel.class);
                Integer distanceInMts = ((Legs) ((Routes) responseModel.getRoutes().get(0)).getLegs().get(0))
                        .getDistance().getValue();
                double distanceInKms = distanceInMts / 1000;
                double totalFare = distanceInKms * fareDetailModel.getPerKmFare();
                fareDetailModel.setApproximateDistance(distanceInKms);
                fareDetailModel.setApproximateFare(totalFare);
                fareDetailModel.setTourId(tourDetailModel.getTourId());
                FareDetailModel.insertFareData(fareDetailModel);
                tourDetailModel.setStatus("accepted");
                showMapInfoWindow(tourDetailModel, true);
                setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
            }
        }
    }

    /**
     * Opens external navigation. Started rides go to the destination; otherwise the target is the
     * pickup, provided the device has a location. The explicit class name targets the Google Maps
     * app.
     */
    private class RouteButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideDriverInfoDetailsViewWindow();
            stopMediaPlayer();
            LatLng sourceLocation = null, destinationLocation = null;
            new GpsModel();
            GPSTracker gpsTracker = new GPSTracker(getActivity());
            Location tempLocation = gpsTracker.getLocation();
            String locationName;

            // For a started ride the source is the stored pickup point; it only decides whether
            // navigation can start, since the URI carries just the destination.
            if (tourDetailModel.getStatus().equalsIgnoreCase("started")) {
                sourceLocation = new LatLng(tourDetailModel.getSourceLatitude(),
                        tourDetailModel.getSourceLongitude());
                destinationLocation = new LatLng(tourDetailModel.getDestinationLatitude(),
                        tourDetailModel.getDestinationLongitude());
                locationName = getActivity().getResources().getString(R.string.destination);
            } else {
                if (tempLocation != null) {
                    sourceLocation = new LatLng(tempLocation.getLatitude(), tempLocation.getLongitude());
                }
                destinationLocation = new LatLng(tourDetailModel.getSourceLatitude(),
                        tourDetailModel.getSourceLongitude());
                locationName = getActivity().getResources().getString(R.string.passenger_location);

            }

            if (sourceLocation != null && destinationLocation != null) {
                // Locale.ENGLISH keeps the coordinates formatted with '.' decimals inside the URI,
                // followed by the label in brackets.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", destinationLocation.latitude,
                        destinationLocation.longitude, locationName);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.location_unavailable_map), Toast.LENGTH_LONG)
                        .show();
            }


        }

    }

    /**
     * Silences the alert and asks for confirmation; the TRIP_ACCEPT key comes back to
     * DialogCommunicationDelegate, which calls the accept API.
     */
    private class AcceptButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            stopMediaPlayer();
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no), getActivity()
                    .getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.accept_trip_msg), TRIP_ACCEPT,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();

        }
    }

    /**
     * Used both while assigned and while arrived; the TRIP_REFUSE key leads to the cancel-trip
     * API.
     */
    private class RejectTripButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no), getActivity()
                    .getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.reject_trip_msg), TRIP_REFUSE,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
            stopMediaPlayer();

        }
    }

    /**
     * Confirmation with the TRIP_CANCEL key, which also ends in the cancel-trip API.
     */
    private class CancelTripButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no), getActivity()
                    .getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.cancel_trip_msg), TRIP_CANCEL,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    /**
     * After arrival the driver chooses between reporting a no-show (passenger-unavailable API) and
     * cancelling; the dialog cannot be dismissed without a choice.
     */
    private class CancelTripAfterArrivedOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            twoButtonDialogVertical = new TwoButtonDialogVertical(getActivity(), getActivity().getResources().getString(R.string.no_show),
                    getString(R.string.cancel_trip), getString(R.string.reject_trip_msg), new NoShowListener(), new CancelTripAfterArrivedListener());
            twoButtonDialogVertical.setCancelable(false);
            twoButtonDialogVertical.show();
            stopMediaPlayer();

        }
    }

    /**
     * Confirms arrival; the TRIP_WAITING key triggers the waiting API, and the ride moves to
     * "arrived & waiting".
     */
    private class ArrivedWaitingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no), getActivity()
                    .getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.trip_waiting_msg), TRIP_WAITING,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
            stopMediaPlayer();
        }
    }

    /**
     * Handles a cancel or expiry. The parser's alert listener is set only for this parse, so its
     * OK refetches the job, and is then cleared. A null result just drops the ride; a result
     * removes the pin and panel, and a success also clears the stored tour id.
     */
    private class CancelTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                responseParser.setAlertDialogListener(new TaskAlertOkButtonListener());
                MessageModel messageModel = responseParser.getSuccessModel(json);
                responseParser.setAlertDialogListener(null);
                if (messageModel == null) {
                    tourDetailModel = null;
                } else {
                    pickUpMarker.remove();
                    rltItemMapInfoWindow.setVisibility(View.GONE);

                    tourDetailModel = null;
                    if (messageModel.getType().equalsIgnoreCase("success")) {

                        ibtnRight.setVisibility(View.VISIBLE);
                        appPreferenceManager.setTourId("");
                        // An expiry-driven cancel shows the request-expired message and resets the
                        // alert state; a manual cancel shows the server's text. Both keys make
                        // DialogDelegate refetch the job on OK.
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

    }

    /**
     * Alert listener whose OK refetches the current job.
     */
    private class CancelTaskOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            callCurrentJobsApi();
        }
    }

    /**
     * Asks for confirmation to end the ride; the TRIP_END key is handled by
     * DialogCommunicationDelegate.
     */
    private class EndTripButtonOnClickListener implements View.OnClickListener {
        private boolean isGoOffline;

        public EndTripButtonOnClickListener(boolean isGoOffline) {
            this.isGoOffline = isGoOffline;
        }

        @Override
        public void onClick(View v) {
            stopMediaPlayer();
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no), getActivity()
                    .getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.end_trip_msg), TRIP_END,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();

        }
    }

    /**
     * Shows one info dialog at a time. Its key comes back to DialogDelegate when it closes;
     * cancelability is set after show.
     */
    private void showDialog(String message, String comingFrom, boolean isCancelable) {
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(getActivity(), getActivity().getResources()
                .getString(R.string.ok), message, comingFrom, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }

    private void dismissEarlierDialog() {
        if (commonInfoDialog != null) {
            if (commonInfoDialog.isShowing()) {
                commonInfoDialog.dismiss();
            }
        }
    }

    /**
     * The side menu is blocked only while a job is "assigned" and waiting for accept or reject;
     * with no ride or no status it opens normally.
     */
    private class MenuButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            if (tourDetailModel == null || tourDetailModel.getStatus() == null
                    || !tourDetailModel.getStatus().equals("assigned")) {
                slidingFragmentActivity.toggle();
            }
        }
    }

    /**
     * Returns true, consuming every touch on the view it is set on.
     */
    private class ContentViewOnTouchListner implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return true;
        }

    }

    /**
     * Reacts to info-dialog keys: most refetch the current job, and the card-payment key opens the
     * invoice. Every key, including an empty one, also clears the alert id and stops the sound.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            if (message.equalsIgnoreCase("cancel_trip")) {
                callCurrentJobsApi();
            } else if (message.equalsIgnoreCase("trip_expired")) {
                callCurrentJobsApi();
            } else if (message.equalsIgnoreCase("fetch_fare_data")) {
                callCurrentJobsApi();
            } else if (message.equalsIgnoreCase("no_active_trip")) {
                callCurrentJobsApi();
            } else if (message.equalsIgnoreCase("request_expired")) {
                callCurrentJobsApi();
            } else if (message.equalsIgnoreCase("card_payment_sucessfull")) {
                gotoTourInvoiceActivity();
            }
            ringedForTripId = "";
            stopMediaPlayer();
        }
    }

    /**
     * Turns confirmed action keys into API calls. Start, waiting and accept record the trip id so
     * the alert stays silent for it; end, refuse and cancel clear it so the next request rings.
     * Exceptions are swallowed, so a null ride at TRIP_END just ends the handler.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            try {
                if (message.equalsIgnoreCase(TRIP_END)) {
                    // Ending needs the end-trip fare data stored earlier; without it the driver is
                    // told and the job is refetched on OK.
                    FareDetailModel fareDetailModel = FareDetailModel.getEndTripFareData(tourDetailModel.getTourId());
                    if (fareDetailModel == null) {
                        showDialog(getActivity().getResources().getString(R.string.fare_data_not_available), "fetch_fare_data", false);
                    } else {
                        clearNotifications();
                        ringedForTripId = "";
                        callTripEndApi(false);
                    }
                } else if (message.equalsIgnoreCase(TRIP_REFUSE)) {
                    clearNotifications();
                    callCancelTripApi();
                    ringedForTripId = "";
                } else if (message.equalsIgnoreCase(TRIP_START)) {
                    clearNotifications();
                    if (tourDetailModel != null) {
                        ringedForTripId = tourDetailModel.getTourId();
                    }
                    callStartTripApi();
                } else if (message.equalsIgnoreCase(TRIP_CANCEL)) {
                    clearNotifications();
                    callCancelTripApi();
                    ringedForTripId = "";
                } else if (message.equalsIgnoreCase(TRIP_WAITING)) {
                    callWaitingTripApi();
                    if (tourDetailModel != null) {
                        ringedForTripId = tourDetailModel.getTourId();
                    }
                } else if (message.equalsIgnoreCase(TRIP_ACCEPT)) {
                    if (tourDetailModel != null) {
                        ringedForTripId = tourDetailModel.getTourId();
                    }
                    // A null ride at accept time means the job is no longer this driver's, so only
                    // a toast appears.
                    if (tourDetailModel == null) {
                        displayToastMessage(getActivity().getResources().getString(R.string.trip_assigned_to_another_driver));
                    } else {
                        clearNotifications();
                        callAcceptTripApi();
                    }
                }
            } catch (Exception exception) {
            }

        }
    }

    /**
     * IS_ONLINE true refetches the job; false or a missing extra clears the map and panel.
     */
    private class DriverOnlineBroadcastReceiver extends BroadcastReceiver {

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
     * Deletes the current ride's local row when it has an id; otherwise does nothing.
     */
    public void clearTourIdFromDB() {
        if (tourDetailModel != null && tourDetailModel.getTourId() != null) {
            TourDetailModel.deleteTourData(tourDetailModel.getTourId());
        }

    }

    /**
     * Formats with US symbols and the pattern "0.00", so 7 becomes "7.00", 3.456 becomes "3.46"
     * and 1234.5 becomes "1234.50" with no grouping.
     */
    public String formatFigureToTwoPlaces(double number) {
        Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("0.00", otherSymbols);

        return myFormatter.format(number);
    }

    /**
     * A non-null fare in the response means the accept succeeded. The countdown and the new-job
     * notification are cancelled, the ride is saved as accepted together with its fare and id, and
     * the panel is redrawn, which shows the acknowledge step since it is not yet acknowledged.
     */
    private class AcceptTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                responseParser.setAlertDialogListener(new TaskAlertOkButtonListener());
                fareDetailModel = responseParser.getFareModel(json);
                responseParser.setAlertDialogListener(null);
                if (fareDetailModel != null) {
                    HashMap<String, String> flurryHashMap = new HashMap<String, String>();
                    flurryHashMap.put("trip_id", tourDetailModel.getUserTourId());
                    flurryHashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
                    flurryHashMap.put("pickup", tourDetailModel.getSourceAddress());
                    flurryHashMap.put("destination", tourDetailModel.getDestinationAddress());

                    if (jobExpireCountDownTimer != null) {
                        jobExpireCountDownTimer.cancel();
                    }
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(SocketHelper.NOTIFICATION_ID);
                    tourDetailModel.setStatus("accepted");
                    ibtnRight.setVisibility(View.GONE);
                    if (jobExpireCountDownTimer != null) {
                        jobExpireCountDownTimer.cancel();
                    }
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
        }
    }

    /**
     * Same flow as accept, but the saved status is "arrived & waiting", so the redrawn panel
     * offers Start.
     */
    private class WaitingTripApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                responseParser.setAlertDialogListener(new TaskAlertOkButtonListener());
                fareDetailModel = responseParser.getFareModel(json);
                responseParser.setAlertDialogListener(null);
                if (fareDetailModel != null) {
                    HashMap<String, String> flurryHashMap = new HashMap<>();
                    flurryHashMap.put("trip_id", tourDetailModel.getUserTourId());
                    flurryHashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
                    flurryHashMap.put("pickup", tourDetailModel.getSourceAddress());
                    flurryHashMap.put("destination", tourDetailModel.getDestinationAddress());
                    if (jobExpireCountDownTimer != null) {
                        jobExpireCountDownTimer.cancel();
                    }
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(SocketHelper.NOTIFICATION_ID);
                    tourDetailModel.setStatus("arrived & waiting");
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
        }
    }

    /**
     * Attached to the parser while a result is parsed, so pressing OK on an error alert refetches
     * the current job.
     */
    private class TaskAlertOkButtonListener implements
            AlertDialogMessage.AlertDialogListener {
        @Override
        public void onAlertDialogOkButtonListener() {
            callCurrentJobsApi();
        }

    }

    /**
     * A null result refetches the job. Any result clears the GPS table before the success check,
     * so the route and fare only use fixes recorded after the start. On success the ride is marked
     * started with the current time, the End panel is shown and tracking begins.
     */
    private class StartTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                MessageModel messageModel = responseParser.getSuccessModel(json);
                if (messageModel == null) {
                    callCurrentJobsApi();
                } else {
                    ibtnRight.setVisibility(View.GONE);
                    GpsModel.clearLocationTable();
                    if (messageModel.getType() != null
                            && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> flurryHashMap = new HashMap<>();
                        flurryHashMap.put("trip_id",
                                tourDetailModel.getUserTourId());
                        flurryHashMap.put(
                                "passenger_name",
                                tourDetailModel.getFirstName() + " "
                                        + tourDetailModel.getLastName());
                        flurryHashMap.put("pickup",
                                tourDetailModel.getSourceAddress());
                        flurryHashMap.put("destination",
                                tourDetailModel.getDestinationAddress());

                        TourDetailModel.updateTourStatus(
                                tourDetailModel.getTourId(), "started");
                        TourDetailModel.updateStartTime(tourDetailModel.getTourId(), System.currentTimeMillis());
                        tourDetailModel.setStatus("started");
                        showMapInfoWindow(tourDetailModel, true);
                        setCurrentLocationMarker(
                                tourDetailModel.getSourceLatitude(),
                                tourDetailModel.getSourceLongitude());
                        sendGpsStatusTrackingBroadcast(true);
                        appPreferenceManager.setTourId(tourDetailModel.getTourId());
                    }
                }
            }

        }

    }

    /**
     * Merges payment figures from the response into the end-trip model. Status 200 ends the ride
     * locally, optionally goes offline and shows the card-payment dialog; 400 or 201 opens cash
     * collection. Any other code leaves the ride as it is.
     */
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        private EndTripModel endTripModel;
        private boolean isGoOffline;

        public EndTripApiCallResult(boolean isGoOffline, EndTripModel endTripModel) {
            this.isGoOffline = isGoOffline;
            this.endTripModel = endTripModel;
        }

        @Override
        public void apiCallResult(String json) {
            System.out.println("CashCollect json:" + json);

            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                MessageModel messageModelEnd = responseParser.getSuccessModel(json);
                if (messageModelEnd != null) {
                    EndTripProcessModel endTripPaymentModel = new Gson().fromJson(json, EndTripProcessModel.class);
                    endTripModel.setMessage(endTripPaymentModel.getMessage());
                    endTripModel.setAmountToCollect(endTripPaymentModel.getFinalAmountCollected());
                    endTripModel.setInvoiceTotal(endTripPaymentModel.getTotal());
                    endTripModel.setPromoCodeDiscount(endTripPaymentModel.getPromoCodeDiscount());
                    endTripModel.setUsedCredits(endTripPaymentModel.getUsedCredits());
                    endTripModel.setRemainingPromoDiscount(endTripPaymentModel.getRemainingPromoDiscount());
                    endTripModel.setPaymentStatusCode(endTripPaymentModel.getPaymentStatusCode());
                    endTripModel.setTotalTaxAmount(endTripPaymentModel.getTotalTaxAmount());
                    endTripModel.setPhoneBookingCharges(endTripPaymentModel.getPhoneBookingCharges());

                    if (endTripPaymentModel.getPaymentStatusCode() == 200) {
                        HashMap<String, String> flurryHashMap = new HashMap<String, String>();
                        flurryHashMap.put("trip_id", tourDetailModel.getUserTourId());
                        flurryHashMap.put("passenger_name", tourDetailModel.getFirstName() + " " + tourDetailModel.getLastName());
                        flurryHashMap.put("pickup", tourDetailModel.getSourceAddress());
                        flurryHashMap.put("destination", tourDetailModel.getDestinationAddress());

                        // The ride's rows and stored id are removed, but tourDetailModel stays set
                        // because gotoTourInvoiceActivity still reads it after the dialog is
                        // closed.
                        TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), "ended");
                        TourDetailModel.deleteTourData(tourDetailModel.getTourId());
                        appPreferenceManager.setTourId("");
                        ibtnRight.setVisibility(View.VISIBLE);
                        if (polyline != null) {
                            polyline.remove();
                        }
                        if (isGoOffline) {
                            new DriverOnDutyApi(getActivity(), ibtnRight).callDriverOfflineApi();
                        }
                        showDialog(endTripPaymentModel.getMessage(), "card_payment_sucessfull", false);
                        sendGpsStatusTrackingBroadcast(false);
                        rltItemMapInfoWindow.setVisibility(View.GONE);
                    } else if (endTripPaymentModel.getPaymentStatusCode() == 400 || endTripPaymentModel.getPaymentStatusCode() == 201) {
                        String endTripFareJson = new Gson().toJson(endTripModel);
                        gotoCashCollectedActivity(endTripFareJson);
                    }
                }
            }
        }
    }

    /**
     * Whatever the upload outcome, the end-trip API is called next; the local CSV is deleted only
     * after a completed upload, so it survives an upload error.
     */
    private class CsvUploadApiCallResult implements FileUploadApiDelegate {
        private boolean isGoOffline;
        private FareDetailModel endTripFareDetailModel;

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
                File file = new File(ApplicationController.CSV_DIR_PATH, tourDetailModel.getTourId() + ".csv");
                boolean deleted = file.delete();
                if (deleted) {
                    Logger.debug(file.getName() + " is deleted!");
                } else {
                    Logger.debug("Delete operation is failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            callEndTripApi(endTripFareDetailModel, isGoOffline);
        }

        @Override
        public void onError(String error) {
            Logger.debug(error);
            callEndTripApi(endTripFareDetailModel, isGoOffline);
        }
    }

    /**
     * Ends a ride off the main thread: reads the stored fare and GPS fixes, computes distance and
     * waiting time, and writes one CSV line per fix. onPostExecute then chooses between an offline
     * save, a CSV upload and a direct end-trip call.
     */
    private class CalualateFareAndCreateCsvAsyncTask extends
            AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private FareDetailModel endTripFareDetailModel;
        private boolean isGoOffline;

        public void setGoOffline(boolean isGoOffline) {
            this.isGoOffline = isGoOffline;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A modal progress dialog blocks the UI so the ride cannot be changed while its fixes
            // are being read.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getString(R.string.msg_end_trip));
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            FareDetailModel endTripFareDetailModelT = FareDetailModel.getEndTripFareData(tourDetailModel.getTourId());
            ArrayList<GpsModel> gpsModelList = GpsModel.getTourGpsData(tourDetailModel.getTourId());
            endTripFareDetailModel = calculateFareEndTrip(endTripFareDetailModelT, gpsModelList);
            endTripFareDetailModel.setEndTime(null);
            // create csv
            if (gpsModelList != null && gpsModelList.size() > 0) {
                for (GpsModel gpsModel : gpsModelList) {
                    String message = GpsModel.getCsvMessage(gpsModel);
                    FileUtils.writeCsv(message, ApplicationController.CSV_DIR_PATH, tourDetailModel.getTourId() + ".csv");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.cancel();
            String filePath = ApplicationController.CSV_DIR_PATH + tourDetailModel.getTourId() + ".csv";
            // Without network the computed fare is saved as a TourEndModel and the ride is closed
            // locally; CurrentJobsApiResult later refuses to reshow a tour that has such a pending
            // row.
            if (!isNetworkAvailable(getActivity())) {
                // Kept with its CSV for ConnectionChangeReceiver, which ends the trip once the network is back.
                TourEndModel tourEndModel = new TourEndModel();
                tourEndModel.setTourId(tourDetailModel.getTourId());
                tourEndModel.setEndTourData(new Gson().toJson(endTripFareDetailModel));
                TourEndModel.insertTourEndData(tourEndModel);
                TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), "ended");
                TourDetailModel.deleteTourData(tourDetailModel.getTourId());
                appPreferenceManager.setTourId("");
                gotoTourInvoiceActivityInOfflineMode(endTripFareDetailModel);
            } else if (new File(filePath).exists()) {
                uploadCsvFile(filePath, endTripFareDetailModel, isGoOffline);
            } else {
                callEndTripApi(endTripFareDetailModel, isGoOffline);
            }
        }

        /**
         * On API 12 and below, execute is used; newer versions run on the thread pool so this task
         * does not wait behind other AsyncTasks on the serial executor.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void execute(AsyncTask<Void, Void, Void> voidAsyncTask) {
            if (Build.VERSION.SDK_INT <= 12) {
                voidAsyncTask.execute();
            } else {
                voidAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Uploads the CSV as the multipart field "fileName". A missing file does nothing, so callers
     * check existence first.
     */
    private void uploadCsvFile(String filePath, final FareDetailModel endTripFareDetailModel, final boolean isGoOffline) {
        if (new File(filePath).exists()) {
            FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask();
            fileUploadAsyncTask.setDelegate(new CsvUploadApiCallResult(endTripFareDetailModel, isGoOffline));
            fileUploadAsyncTask.addFilePart("fileName", filePath);
            fileUploadAsyncTask.setActivity(getActivity());
            fileUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_UPLOAD_URL);
            fileUploadAsyncTask.execute(fileUploadAsyncTask);
        }
    }

    /**
     * Stops the alert. A null ride means the job went to another driver; otherwise the acknowledge
     * API is called.
     */
    private class AcknowlegeTripButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            stopMediaPlayer();
            if (tourDetailModel == null) {
                displayToastMessage(getActivity().getResources().getString(R.string.trip_assigned_to_another_driver));
            } else {
                callAcknowledgeTripApi();
            }
        }
    }

    private void getDriverCarTypeApi() {

        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverCarTypeApiTask(getActivity(),
                new DriverCarTypeApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Stores the server's car type in the saved user data when it is non-empty and not the text
     * "null", so marker icons chosen in drawRoute and the location receiver match the car.
     */
    private class DriverCarTypeApiCallResult implements ApiCallAsyncTaskDelegate {


        @Override
        public void apiCallResult(String json) {
            if (json != null) {
                if (json.contains("<!DOCTYPE html><html><head><title>")) {
                    displayToastMessage(getActivity().getResources().getString(
                            R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();

                    DriverCarModel driverCarModel = gson.fromJson(json, DriverCarModel.class);
                    if (driverCarModel != null && !TextUtils.isEmpty(driverCarModel.getCarTypeId()) && !driverCarModel.getCarTypeId().trim().equalsIgnoreCase("null")) {
                        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
                        userModel.getCarModel().setCarTypeId(driverCarModel.getCarTypeId());
                        appPreferenceManager.setUserData(gson.toJson(userModel));
                    }


                }
            }
        }

    }

    /**
     * Saves the raw profile JSON only when it parses into a user, then asks the menu activity to
     * refresh its header.
     */
    private class GetDriverProfileApiCallResult implements
            ApiCallAsyncTaskDelegate {


        @Override
        public void apiCallResult(String json) {
            if (json != null && !json.contains("<!DOCTYPE html><html><head>")) {
                UserModel userModel = responseParser.getUserModel(json);
                if (userModel != null) {
                    appPreferenceManager.setUserData(json);
                    if (getActivity() != null && getActivity() instanceof DriverMenuActivity) {
                        ((DriverMenuActivity) getActivity()).setProfileData();
                    }

                }
            }
        }

    }

    /**
     * Plays the looping beep for a new request at most once per trip: it only sounds while
     * ringedForTripId is empty and then records the current tour id. It raises the music stream to
     * its maximum and reuses a single MediaPlayer, creating it only when none exists.
     */
    public void playAlert() {
        if (ringedForTripId == null || ringedForTripId.length() == 0) {
            if (tourDetailModel != null) {
                ringedForTripId = tourDetailModel.getTourId();
            }
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

            try {
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    AssetFileDescriptor descriptor = getActivity().getAssets().openFd("beep.wav");
                    mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    // Preparation is asynchronous; the listener starts looping playback at full
                    // volume, and it continues until stopMediaPlayer releases the player.
                    mPlayer.prepareAsync();
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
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
     * The details area can only be collapsed or expanded for rides past "assigned"; collapsing
     * also hides the down arrow.
     */
    private class ArrowDownClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (tourDetailModel != null && !TextUtils.isEmpty(tourDetailModel.getStatus()) && !tourDetailModel.getStatus().equals("assigned")) {
                if (rltLayoutDetailsLayout.getVisibility() == View.VISIBLE) {
                    hideDriverInfoDetailsViewWindow();
                    imgDownArrow.setVisibility(View.GONE);
                } else {
                    showDriverInfoDetailsViewWindow();
                }
            }

        }
    }

    /**
     * Same toggle as the down arrow, used when the details are collapsed.
     */
    private class ArrowUpClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (tourDetailModel != null && !TextUtils.isEmpty(tourDetailModel.getStatus()) && !tourDetailModel.getStatus().equals("assigned")) {
                if (rltLayoutDetailsLayout.getVisibility() == View.VISIBLE) {
                    hideDriverInfoDetailsViewWindow();
                } else {
                    showDriverInfoDetailsViewWindow();
                }
            }
        }
    }

    /**
     * Confirms the start; the TRIP_START key leads to the start API.
     */
    private class StartButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            commonMessageDialog = new CommonMessageDialog(getActivity(), getActivity().getResources().getString(R.string.no), getActivity()
                    .getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.trip_start_msg), TRIP_START,
                    dialogCommunicationDelegate);
            commonMessageDialog.show();
            stopMediaPlayer();
        }
    }

    /**
     * Slides the details layout down by its own height over 250 ms; InfoWindowHiddenListner then
     * hides it and swaps the arrows.
     */
    private void hideDriverInfoWindow() {
        rltLayoutDetailsLayout.animate().translationY(rltLayoutDetailsLayout.getHeight()).setDuration(250).setListener(new InfoWindowHiddenListner());

    }

    /**
     * Slides the info window back to its resting position and makes it visible when the animation
     * ends.
     */
    private void showDriverInfoWindow() {
        rltItemMapInfoWindow.animate().translationY(0).setDuration(250).setListener(new InfoWindowVisibleListner());

    }

    private void showDriverInfoDetailsViewWindow() {
        rltLayoutDetailsLayout.animate().translationY(0).setDuration(250).setListener(new InfoDetailsWindowVisibleListner());

    }

    private void hideDriverInfoDetailsViewWindow() {
        rltLayoutDetailsLayout.animate().translationY(rltLayoutDetailsLayout.getHeight()).setDuration(250).setListener(new InfoWindowHiddenListner());

    }

    /**
     * Ensures the window is visible once the slide-in finishes.
     */
    private class InfoWindowVisibleListner implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            rltItemMapInfoWindow.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * After the details slide in, they and their separator are made visible, and for non-assigned
     * rides the down arrow replaces the up arrow.
     */
    private class InfoDetailsWindowVisibleListner implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            rltLayoutDetailsLayout.setVisibility(View.VISIBLE);
            imgLineBelowDetailsLayout.setVisibility(View.VISIBLE);
            if (tourDetailModel != null && !tourDetailModel.getStatus().equals("assigned")) {
                imgUpArrow.setVisibility(View.GONE);
                imgDownArrow.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * After the slide-out, the details and separator are gone and only the up arrow remains for
     * expanding again.
     */
    private class InfoWindowHiddenListner implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            rltLayoutDetailsLayout.setVisibility(View.GONE);
            imgLineBelowDetailsLayout.setVisibility(View.GONE);
            imgDownArrow.setVisibility(View.GONE);
            imgUpArrow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Same estimate as the assigned branch of showReachingTime, but it only sets the text and
     * leaves the layout's visibility to the caller; 600 m gives about 122 s, so "2" minutes.
     */
    private void getReachingTime() {
        if (driverMarker != null && tourDetailModel != null) {
            double distanceInMeters = CommonUtils.distFrom(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude, tourDetailModel.getSourceLatitude(),
                    tourDetailModel.getSourceLongitude());

            double speedMeterPerSec = 4.91744;
            double timeInSeconds = distanceInMeters / speedMeterPerSec;
            int minRequired = (int) (timeInSeconds / 60);
            int i = (int) (timeInSeconds % 60);
            String reachingTime = "" + minRequired + " " + getActivity().getResources().getString(R.string.unit_minute_small);
            reachingTime = reachingTime + " " + getActivity().getResources().getString(R.string.away);
            if (minRequired == 0) {
                reachingTime = getActivity().getResources().getString(R.string.less_than_minute_away);
            }

            txtTimeToReach.setText(reachingTime);
        }
    }

    /**
     * Stops and releases the player and clears the field so playAlert can build a new one. If stop
     * throws, release and the reset are skipped because they share the same try.
     */
    private void stopMediaPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception exception) {

            }
        }

    }

    /**
     * Fetches the driver profile without a progress bar; GetDriverProfileApiCallResult stores it.
     * Skipped while the activity is finishing.
     */
    private void getDriverInfo() {
        if (!getActivity().isFinishing()) {
            ApiCallAsyncTask driverInfoApiCallAsyncTask = AsyncTaskForRequest
                    .getUserInfoAsyncTask(getActivity(),
                            new GetDriverProfileApiCallResult());
            driverInfoApiCallAsyncTask.setProgressBarVisible(false);
            driverInfoApiCallAsyncTask
                    .execute(driverInfoApiCallAsyncTask);
        }
    }

    /**
     * The photo URL is the server base, the project name and the relative path. The image is
     * fitted to the view, with a loading placeholder and the default profile image on error.
     */
    private void loadPassengerImage(String imageUrl) {
        String photoUrl = AbstractApiModel.SERVER_BASE_IP
                + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity()).load(photoUrl)
                    .fit().error(R.drawable.img_profile_pic)
                    .placeholder(R.drawable.progress_animation).into(imgPassenger);
        }
    }

    /**
     * Opens the SMS app for the number; an empty or null number only shows a toast.
     */
    private class MessageOnClickListener implements View.OnClickListener {
        String phoneNumber;

        MessageOnClickListener(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(View v) {
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                startActivity(new Intent(
                        android.content.Intent.ACTION_VIEW, Uri.fromParts(
                        "sms", phoneNumber, null)));
            } else {
                Toast.makeText(getActivity(), "Number not available",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Dials directly with ACTION_CALL after stripping colons, so "+1:555" becomes "tel:+1555";
     * this intent needs the CALL_PHONE permission. Empty numbers show a toast.
     */
    private class PhoneCallOnClickListener implements View.OnClickListener {
        String phoneNumber;

        PhoneCallOnClickListener(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(View v) {
            if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"
                        + phoneNumber.replace(":", "")));
                startActivity(callIntent);
            } else {
                Toast.makeText(getActivity(), "Number not available",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Acts as a toggle: it shows a new non-recycled recharge dialog only when none is held;
     * otherwise it dismisses the held one.
     */
    private void showRechargeRidesActionDialog(boolean isCancelable, String msg) {
        try {
            if (rechargeRidesActionDialog == null) {
                rechargeRidesActionDialog = new TwoButtonActionDialog(getActivity(), getActivity().getResources().getString(R.string.yes),
                        getString(R.string.no), msg, new PositiveClickListener(), new NegativeClickListener());
                rechargeRidesActionDialog.setCancelable(isCancelable);
                rechargeRidesActionDialog.show();

            } else {
                dismissRechargeRidesJobRequestDialog();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    /**
     * The field is reset only when the held dialog was showing.
     */
    private void dismissRechargeRidesJobRequestDialog() {
        if (rechargeRidesActionDialog != null && (rechargeRidesActionDialog != null && rechargeRidesActionDialog.isShowing())) {
            rechargeRidesActionDialog.dismiss();
            rechargeRidesActionDialog = null;
        }
    }

    /**
     * Yes closes the dialog and asks the menu activity to open recharge.
     */
    private class PositiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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

    private void loadRechargeRides() {
        if (getActivity() != null && getActivity() instanceof DriverMenuActivity) {
            ((DriverMenuActivity) getActivity()).loadRechargeRides();
        }
    }

    /**
     * Turns the current-job response into map state. Error types mean no job and report the
     * remaining rides; a job is normalised, saved and drawn, unless an offline end is still
     * pending for it.
     */
    private class CurrentJobsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (getActivity() != null && json != null) {
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(getActivity().getResources().getString(R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();

                    CurrentJobErrorModel currentJobErrorModel = gson.fromJson(json, CurrentJobErrorModel.class);
                    // Both "error" and "ERROR-BUSSINESS" are treated as having no active job.
                    if (currentJobErrorModel != null && currentJobErrorModel.getType() != null && (currentJobErrorModel.getType().equalsIgnoreCase("error") || currentJobErrorModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                        appPreferenceManager.setTourId(null);
                        rltItemMapInfoWindow.setVisibility(View.GONE);
                        if (pickUpMarker != null) {
                            pickUpMarker.remove();
                        }
                        if (ibtnRight.getVisibility() == View.INVISIBLE || ibtnRight.getVisibility() == View.GONE) {
                            ibtnRight.setVisibility(View.VISIBLE);
                        }

                        String msg = "";
                        // Zero or fewer rides open the recharge dialog with a count of 0. One ride
                        // uses the singular word; for example 3 rides format the message with 3
                        // and the plural word.
                        if (currentJobErrorModel.getAvailableRides() <= 0) {
                            msg = String.format(getActivity().getString(R.string.msg_available_rides_alert), 0, getActivity().getString(R.string.rides).toLowerCase());
                            showRechargeRidesActionDialog(false, msg);
                        } else {
                            if (currentJobErrorModel.getAvailableRides() == 1) {
                                msg = String.format(getActivity().getString(R.string.msg_no_new_job_available), 1, getActivity().getString(R.string.ride).toLowerCase());
                            } else {
                                msg = String.format(getActivity().getString(R.string.msg_no_new_job_available), currentJobErrorModel.getAvailableRides(), getActivity().getString(R.string.rides).toLowerCase());
                            }
                            displayLongToastMessage(msg);
                        }

                        appPreferenceManager.setDriverRideCount(currentJobErrorModel.getAvailableRides());
                    } else {
                        // A null parse is treated like no job, and tourDetailModel becomes null.
                        TourDetailModel responseData = responseParser.getCurrentJobModel(json);
                        if (responseData == null) {
                            appPreferenceManager.setTourId(null);
                            rltItemMapInfoWindow.setVisibility(View.GONE);
                            if (pickUpMarker != null)
                                pickUpMarker.remove();
                            if (ibtnRight.getVisibility() == View.INVISIBLE || ibtnRight.getVisibility() == View.GONE) {
                                ibtnRight.setVisibility(View.VISIBLE);
                            }
                            tourDetailModel = responseData;

                        } else {
                            // A charges parse failure skips the photo, the stored tour id and the
                            // ride count, but the ride is still processed below.
                            try {
                                if (responseData.getCharges() != null) {
                                    responseData.setCharges(formatFigureToTwoPlaces(Double
                                            .parseDouble(responseData.getCharges())));
                                }
                                if (!TextUtils.isEmpty(responseData.getPhotoUrl())) {
                                    loadPassengerImage(responseData.getPhotoUrl());
                                }
                                tourDetailModel = responseData;
                                appPreferenceManager.setTourId(responseData.getTourId());
                                appPreferenceManager.setDriverRideCount(responseData.getAvailableRides());
                            } catch (Exception exception) {

                            }
                            if (responseData.getPhone() != null) {
                                if (!responseData.getPhone().contains("+")) {
                                    responseData.setPhone(responseData.getPhoneCode() + responseData.getPhone());
                                } else {
                                    responseData.setPhone(responseData.getPhone());
                                }
                            }
                            if (responseData.getpPhone() != null) {
                                if (!responseData
                                        .getpPhone().contains("+")) {
                                    responseData.setpPhone(responseData.getpPhoneCode()
                                            + responseData.getpPhone());
                                } else {
                                    responseData.setpPhone(responseData.getpPhone());
                                }
                            }
                            clearNotifications();
                            // A tour already ended offline and awaiting sync is not shown again;
                            // the handler stops after a toast.
                            ArrayList<TourEndModel> tourEndModelList = TourEndModel.getTourEndModelList();
                            if (tourEndModelList != null && tourEndModelList.size() > 0) {
                                for (TourEndModel tourEndModel : tourEndModelList) {
                                    if (tourEndModel.getTourId().equals(responseData.getTourId())) {
                                        displayToastMessage(getActivity().getResources().getString(R.string.no_trip_found));
                                        return;
                                    }
                                }
                            }
                            // A started ride is saved locally and GPS tracking resumes. The first
                            // insertTourData always runs; the branches below repeat it when no
                            // current id was stored or when it differs from the response's.
                            if (responseData.getStatus().equalsIgnoreCase("started")) {
                                ibtnRight.setVisibility(View.GONE);
                                final String tourId = TourDetailModel.getCurrentTourId();
                                insertTourData(json, responseData);
                                if (tourId != null) {
                                    if (!tourId.equals(responseData.getTourId())) {
                                        insertTourData(json, responseData);
                                    }

                                } else {
                                    insertTourData(json, responseData);
                                }
                                sendGpsStatusTrackingBroadcast(true);
                            }
                            drawRoute();
                            // Only statuses that isValidDriverTrip accepts are drawn. Placing the
                            // pickup pin arms the camera listener, which opens the panel through
                            // showMapInfoWindow.
                            if (responseData.isValidDriverTrip(responseData.getStatus())) {
                                try {
                                    if (responseData.getCharges() != null) {
                                        responseData.setCharges(formatFigureToTwoPlaces(Double
                                                .parseDouble(responseData.getCharges())));
                                    }

                                } catch (Exception exception) {

                                }
                                tourDetailModel = responseData;

                                setCurrentLocationMarker(
                                        responseData.getSourceLatitude(),
                                        responseData.getSourceLongitude());
                                Logger.debug(json);
                            } else {
                                showDialog(getActivity().getResources().getString(R.string.no_current_job_found), "", true);
                            }

                        }
                    }
                }

            }
        }

    }

    /**
     * No-show closes the choice dialog and reports the passenger as unavailable.
     */
    private class NoShowListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            twoButtonDialogVertical.dismiss();
            callPassengerUnavailableApi();
        }
    }

    /**
     * Cancel closes the choice dialog and uses the regular cancel API.
     */
    private class CancelTripAfterArrivedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            twoButtonDialogVertical.dismiss();
            callCancelTripApi();
        }
    }

    /**
     * Needs a non-null ride, since it reads the tour id directly.
     */
    private void callPassengerUnavailableApi() {
        ApiCallAsyncTask passengerUnavailableApiCallAsyncTask = AsyncTaskForRequest.getpassengerUnavailableApiTask(tourDetailModel.getTourId(),
                getActivity(), new PassengerUnavailableApiCallResult());
        passengerUnavailableApiCallAsyncTask.execute(passengerUnavailableApiCallAsyncTask);
    }

    /**
     * Error dialogs are enabled for this parse. On success the stored tour id is cleared and a
     * dialog with the "cancel_trip" key makes DialogDelegate refetch on OK.
     */
    private class PassengerUnavailableApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            responseParser.setToShowErrorDailog(true);
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null && (messageModel == null || messageModel.getType() != null) && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                appPreferenceManager.setTourId("");
                showDialog(responseParser.getMessage(messageModel), "cancel_trip", false);
            }
        }
    }

    /**
     * Marks the ride acknowledged locally and in memory without reading the response. The redraw
     * then moves from the acknowledge panel to the arrived/waiting panel.
     */
    private class AcknowledgeTourTaskApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            if (tourDetailModel != null && tourDetailModel.getTourId() != null) {
                TourDetailModel.updateTourAcknowledgeStatus(tourDetailModel.getTourId(), true);

                tourDetailModel.setAcknowledged(true);
                showMapInfoWindow(tourDetailModel, true);
                setCurrentLocationMarker(tourDetailModel.getSourceLatitude(), tourDetailModel.getSourceLongitude());
            }
        }
    }

    private void callAcknowledgeTripApi() {
        if (tourDetailModel == null) {
            showNoCurrentTourFoundAlert();
        } else {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getAcknowledgeTripApiAsyncTask(getActivity(), tourDetailModel.getTourId(),
                    new AcknowledgeTourTaskApiCallResult());
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }

    }

    /**
     * Hides the panel on a touch. When the touch, shifted by 50 dp on each axis, lands in a box of
     * 58.3 by 66.6 dp starting at the pin's screen point, the next marker tap uses the one-shot
     * ignore branch. With a pin at (300, 500) px and density 2, touch (260, 460) becomes (360,
     * 560), inside 300–416 by 500–633.
     */
    private class InfoWindowOutSideOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideDriverInfoWindow();
            if (pickUpMarker != null) {
                Projection projection = mapCurrentBooking.getProjection();
                LatLng pickUpLocation = pickUpMarker.getPosition();
                Point screenPosition = projection.toScreenLocation(pickUpLocation);
                int startX = screenPosition.x;
                int startY = screenPosition.y;
                int endX = screenPosition.x + (int) CommonUtils.dpTopx(58.3f, getActivity());
                int endY = screenPosition.y + (int) CommonUtils.dpTopx(66.6f, getActivity());
                int x = (int) (event.getX() + CommonUtils.dpTopx(50f, getActivity()));
                int y = (int) (event.getY() + CommonUtils.dpTopx(50f, getActivity()));
                if (x >= startX && x <= endX && y >= startY && y <= endY) {
                    mapCurrentBooking.setOnMarkerClickListener(new MarkerClickListener(true));
                }

            }


            // Returns false so the touch still reaches the views underneath.
            return false;
        }
    }

    /**
     * Any touch pauses camera follow and restarts a 15 s timer; returning false lets the map still
     * receive the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class MapOverlayOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            focusOnCar = false;
            if (focusOnCarCountDownTimer != null) {
                focusOnCarCountDownTimer.cancel();
            }
            focusOnCarCountDownTimer = new FocusOnCarCountDownTimer(15000, 15000);
            focusOnCarCountDownTimer.start();


            return false;
        }
    }

    /**
     * The tick interval equals the duration, so only onFinish matters: it restores follow mode and
     * recentres on the car, or on the pickup pin when no car marker exists.
     */
    private class FocusOnCarCountDownTimer extends CountDownTimer {
        public FocusOnCarCountDownTimer(long millisInFuture,
                                        long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            focusOnCar = true;
            if (driverMarker != null) {
                animateCameraOnMarker(driverMarker.getPosition());
            } else {
                if (pickUpMarker != null) {
                    animateCameraOnMarker(pickUpMarker.getPosition());
                }
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Drives the accept countdown wheel; remainingTime starts at the whole seconds of the
     * duration, for example 20 000 ms gives 20.
     */
    private class JobExpireCountDownTimer extends CountDownTimer {
        private int remainingTime;

        public JobExpireCountDownTimer(long millisInFuture,
                                       long countDownInterval) {
            super(millisInFuture, countDownInterval);
            remainingTime = (int) (millisInFuture / 1000);
        }

        @Override
        public void onFinish() {
            stopMediaPlayer();
            isCounterEnded = true;
            ((DriverMenuActivity) getActivity()).setMenuSlide(true);
            rltItemMapInfoWindow.setVisibility(View.GONE);
            if (commonInfoDialog != null && (commonInfoDialog != null && commonInfoDialog.isShowing())) {
                commonInfoDialog.dismiss();
            }
            if (commonMessageDialog != null && (commonMessageDialog != null && commonMessageDialog.isShowing())) {
                commonMessageDialog.dismiss();
            }
            clearNotifications();
            callCancelTripApi();
        }

        /**
         * Locks the side menu on each tick and counts the wheel down by one second, so a 20 s
         * timer shows 19 on its first tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            ((DriverMenuActivity) getActivity()).setMenuSlide(false);
            int customWheelProgress = --remainingTime;
            Logger.debug("progress remainingTime: " + customWheelProgress);
            customProgressWheel.setProgress(customWheelProgress);
        }
    }

    /**
     * Cancels every notification this app has posted, not only the new-job one.
     */
    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
