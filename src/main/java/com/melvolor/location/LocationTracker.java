/*
 * Runs as an Android service that gets fused location fixes from Google Play services and
 * rebroadcasts each one inside the app. In normal mode, onCreate builds and connects the client,
 * registers a job-status receiver and goes foreground; in fake mode it only starts the emulator.
 * After connecting, onConnected requests periodic updates. Each fix then flows through
 * onLocationChanged to the optional delegate, the shared ApplicationController coordinates and a
 * package-scoped broadcast. The static instance, the request flag and the client are shared by the
 * public start, stop and current-location calls, and onDestroy undoes the setup.
 */
package com.melvolor.location;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.dao.DbHelper;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.fcm.PushMessagingService;
import com.melvolor.locationemulation.FakeLocation;
import com.melvolor.models.GpsModel;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.Logger;

/**
 * The service implements the Play services callbacks itself, so this same object is passed as the
 * connection listener, the failure listener and the location listener.
 */
public class LocationTracker extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        ResultCallback<Status>, GoogleApiClient.OnConnectionFailedListener, AppConstants {

    /**
     * Built once in connectToGooglePlayService; its interval depends on the stored user role.
     */
    private LocationRequest mLocationRequest = null;
    private GoogleApiClient mLocationClient = null;
    /**
     * Becomes true on the first onConnected and is not reset afterwards, so after that
     * startLocationTracking only logs.
     */
    boolean mUpdatesRequested = false;
    /**
     * Context used for the Play services availability check; it is set by
     * connectToGooglePlayService, which must run first.
     */
    private Context activity = null;
    /**
     * Set only in the non-fake branch of onCreate and not cleared in onDestroy, so getInstance
     * returns null before creation and in fake mode.
     */
    private static LocationTracker locationTracker = null;
    private Location currentLocation = null;
    /**
     * Lets only the first connection failure in this service's life start the retry timer.
     */
    private boolean isFailedFirstTime = true;
    /**
     * Single listener for fixes; setting a new one replaces the old, and null turns forwarding
     * off.
     */
    private LocationChangedDeligate locationChangedDeligate;

    private GpsStatusBroadcastReceiver gpsStatusBroadcastReceiver;
    private IntentFilter gpsStatusIntentFilter;
    private GpsStatusCountDownTimer gpsStatusCountDownTimer;

    private AppPreferenceManager appPreferenceManager;
    /**
     * Id passed to startForeground, so the service keeps one notification under a fixed id.
     */
    private int FOREGROUND_NOTIFICATION_ID = 247871;

    public LocationChangedDeligate getLocationChangedDeligate() {
        return locationChangedDeligate;
    }

    public void setLocationChangedDeligate(LocationChangedDeligate locationChangedDeligate) {
        this.locationChangedDeligate = locationChangedDeligate;
    }

    /**
     * Returns the running instance when one exists; callers must handle null.
     */
    public static LocationTracker getInstance() {
        return locationTracker;
    }

    /**
     * Stores the context and builds the client only on the first call; later calls just reconnect
     * a client that is disconnected. Updates are requested from onConnected, not from here.
     */
    public void connectToGooglePlayService(Context activity) {
        this.activity = activity;
        appPreferenceManager = new AppPreferenceManager(activity);


        if (mLocationClient == null) {

            mLocationRequest = LocationRequest.create();
            // The interval of zero is replaced by the role-specific settings below, but the zero
            // displacement stays, so fixes are delivered regardless of how far the device moved.
            mLocationRequest.setInterval(0);
            mLocationRequest.setSmallestDisplacement(0.0f);

            // Role "5" gets 30000 ms intervals; every other role gets FASTEST_INTERVAL, which is
            // 1000 ms. Both use high accuracy.
            if (appPreferenceManager.getUserRole().equalsIgnoreCase("5")) {
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(LocationUtils.UPDATE_INTERVAL_IN_SECONDS_30);
                mLocationRequest.setFastestInterval(LocationUtils.UPDATE_INTERVAL_IN_SECONDS_30);
            } else {
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(LocationUtils.FASTEST_INTERVAL);
                mLocationRequest.setFastestInterval(LocationUtils.FASTEST_INTERVAL);
            }


            // Reset here because onConnected sets it once the new client connects.
            mUpdatesRequested = false;

            mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

            mLocationClient.connect();

        } else {
            if (!mLocationClient.isConnected()) {
                mLocationClient.connect();
            }
        }

    }

    /**
     * When the app's task is removed, schedules a one-shot restart of this service one second
     * later on the elapsed-realtime clock, which does not wake a sleeping device.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
    }

    /**
     * Requests updates only while the flag is unset and Play services is available; once
     * onConnected has run, this just logs.
     */
    public void startLocationTracking() {
        if (mUpdatesRequested == false) {
            if (servicesConnected()) {
                startPeriodicUpdates();
            }
        } else {
            Logger.debug("Location tracking already started");
        }
    }

    /**
     * Removes updates only from a connected client, then always tries to disconnect. If the client
     * was never built, both calls throw and the catches absorb the exceptions, so the method
     * returns normally.
     */
    public void stopLocationTracking() {

        try {
            if (mLocationClient.isConnected()) {
                stopPeriodicUpdates();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mLocationClient.disconnect();
        } catch (Exception e) {

        }

    }

    /**
     * Checks availability against the stored context, so connectToGooglePlayService must have run
     * first.
     */
    private boolean servicesConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            Logger.debug("Google play service available");
            return true;
        }
        return false;
    }

    /**
     * Sets the request flag before asking for updates, so a later startLocationTracking does not
     * request them a second time.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug("Connected to google play service.");
        if (mUpdatesRequested == false) {
            mUpdatesRequested = true;
        }

        if (servicesConnected()) {
            startPeriodicUpdates();
        }
    }

    /**
     * Retries connect every 10 seconds for one minute, then stops. Because isFailedFirstTime is
     * never set back, later failures start no new retries.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.debug("Failed to connect google play service.");
        CountDownTimer timer = new CountDownTimer(60000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    mLocationClient.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        if (isFailedFirstTime) {
            isFailedFirstTime = false;
            timer.start();
        }

    }

    /**
     * Caches the fix first so that getCurrentLocation sees it, then notifies the delegate, then
     * publishes it app-wide through sendBroadcast.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (locationChangedDeligate != null) {
            locationChangedDeligate.onLocationChanged(location);
        }
        Logger.debug("Location tracker: Current Lat/Long" + currentLocation.getLatitude() + "--" + currentLocation.getLongitude());
        sendBroadcast(location);
    }

    /**
     * Updates the shared passenger coordinates for every fix, but broadcasts only when the GPS
     * provider is enabled or the role is not "6". Role "6" users therefore send nothing while GPS
     * is off. All extras are strings that LocationUpdateBroadcast parses back into numbers, and
     * location_time is the wall-clock time of sending, not the fix's own time.
     */
    private void sendBroadcast(Location location) {

        ApplicationController.PASSENGER_CURRENT_LAT = (location.getLatitude());
        ApplicationController.PASSENGER_CURRENT_LNG = (location.getLongitude());
        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(getApplicationContext());
        String userRole = appPreferenceManager.getUserRole();
        if (getGPSStatus() || !userRole.equalsIgnoreCase("6")) {
            Logger.debug("Location broadcast---->");
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.LocationBroadcast");
            intent.setPackage(getPackageName());
            intent.putExtra("latitude", String.valueOf(location.getLatitude()));
            intent.putExtra("longitude", String.valueOf(location.getLongitude()));
            intent.putExtra("ACCURACY", String.valueOf(location.getAccuracy()));
            intent.putExtra("location_time", String.valueOf(System.currentTimeMillis()));
            sendBroadcast(intent);
        }
    }

    /**
     * Reads the allowed-providers setting, treats a missing value as empty and reports whether it
     * names the GPS provider.
     */
    public boolean getGPSStatus() {
        String allowedLocationProviders =
                Settings.System.getString(getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
        if (allowedLocationProviders == null) {
            allowedLocationProviders = "";
        }
        return allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Updates arrive in onLocationChanged on this object; any exception from the request is
     * printed and otherwise ignored.
     */
    private void startPeriodicUpdates() {

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPeriodicUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the last fix delivered to onLocationChanged. Only when none has arrived does it ask
     * the fused provider for its last known location and cache that, so the result can be null.
     */
    public Location getCurrentLocation() {

        if (currentLocation == null) {

            try {
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return currentLocation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clears the stored location table and resets the shared location data before either mode
     * starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DbHelper.init(getApplicationContext());
        GpsModel.clearLocationTable();
        ApplicationController.resetLocationData();
        // In fake mode only the emulator runs: no client, receiver, static instance or foreground
        // notification is set up.
        if (ApplicationController.IS_FAKE_LOCATION) {
            FakeLocation fakeLocation = new FakeLocation(this);
            fakeLocation.startEmulation();
        } else {
            // Writes a marker line into the same log file that LocationUpdateBroadcast appends
            // each fix to.
            FileUtils.writeToFile("--------GPS LOCATION STARTED----------", "/com.melvolor", "/location_update_logs.txt");
            locationTracker = this;
            ApplicationController.IS_LOCATION_SERVICE_STARTED = true;
            connectToGooglePlayService(getApplicationContext());
            registerBroadcastReceiver();
            if ("6".trim().equalsIgnoreCase("6")) {
                startForeground(this);
            }
        }
    }

    /**
     * Listens for job start and stop messages, which drive the GPS status timer.
     */
    private void registerBroadcastReceiver() {
        gpsStatusBroadcastReceiver = new GpsStatusBroadcastReceiver();
        gpsStatusIntentFilter = new IntentFilter();
        gpsStatusIntentFilter.addAction("com.melvolor.driver.GpsStatusTrackingBroadcast");
        registerReceiver(gpsStatusBroadcastReceiver, gpsStatusIntentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        if (gpsStatusBroadcastReceiver != null) {
            unregisterReceiver(gpsStatusBroadcastReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * The receiver is registered only in the non-fake branch of onCreate, so in fake mode there is
     * none to unregister.
     */
    @Override
    public void onDestroy() {
        // Also reached in fake mode, where the client is null; stopLocationTracking catches the
        // exceptions that result.
        super.onDestroy();
        cancelGpsStatusCountDownTimer();
        unRegisterBroadcastReceiver();
        stopLocationTracking();
        ApplicationController.IS_LOCATION_SERVICE_STARTED = false;
        if ("6".trim().equalsIgnoreCase("6")) {
            stopForeground(true);
        }
        Logger.debug("Location tracker has stopped");
    }

    /**
     * Overwrites the timer field, which is why the receiver cancels the previous timer before
     * calling this.
     */
    private void startGpsStatusCountDownTimer() {
        // The duration is so long that the timer in practice runs until cancelled, ticking every
        // 10 seconds.
        gpsStatusCountDownTimer = new GpsStatusCountDownTimer(999999999999999999L, 10 * 1000);
        gpsStatusCountDownTimer.start();
    }

    private void cancelGpsStatusCountDownTimer() {
        if (gpsStatusCountDownTimer != null) {
            gpsStatusCountDownTimer.cancel();
        }
    }

    @Override
    public void onResult(Status result) {

    }


    /**
     * Callback for a single in-app listener; it receives each fix before the fix is broadcast.
     */
    public interface LocationChangedDeligate {
        public void onLocationChanged(Location mCurrentLocation);
    }

    private class GpsStatusCountDownTimer extends CountDownTimer {

        public GpsStatusCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Compares the wall-clock time of the last valid fix, which LocationUpdateBroadcast
         * stamps, with the current time against a 10-second window.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long currentTime = System.currentTimeMillis();
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.getCallState();
            if (Math.abs(ApplicationController.VALID_LAST_LOCATION_TIME - currentTime) > 10000) {
            }
        }

        @Override
        public void onFinish() {

        }
    }

    private class GpsStatusBroadcastReceiver extends BroadcastReceiver {

        /**
         * A true IS_JOB_STARTED restarts the timer, cancelling first so that only one timer runs;
         * false or a missing extra just stops it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isStarted = intent.getBooleanExtra("IS_JOB_STARTED", false);
            if (isStarted) {
                cancelGpsStatusCountDownTimer();
                startGpsStatusCountDownTimer();
            } else {
                cancelGpsStatusCountDownTimer();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * This method is used to start foreground service
     */
    private void startForeground(Service service) {

        Notification notification = getMyActivityNotification();

        service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Tapping the notification opens DriverMenuActivity with IS_FOREGROUND_NOTIFICATION set;
     * FLAG_UPDATE_CURRENT makes an existing pending intent take these extras.
     */
    private Notification getMyActivityNotification() {
        Intent resultIntent = new Intent(this, DriverMenuActivity.class);
        resultIntent.putExtra("IS_FOREGROUND_NOTIFICATION", true);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Make a notification to display.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(PushMessagingService.getNotificationIcon())
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setContentText(getApplicationContext().getString(R.string.driver_online_doze_mode));

        mBuilder.setColor(getResources().getColor(R.color.notification_bg_color));

        Notification notification = mBuilder.build();
        return notification;
    }

}
