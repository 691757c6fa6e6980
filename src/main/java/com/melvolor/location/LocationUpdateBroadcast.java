/*
 * Receives each location broadcast from LocationTracker, rejects implausible fixes by speed and
 * distance, and forwards the ones it accepts. processIntent parses the string extras, derives
 * speed from the previous accepted fix held in ApplicationController and compares it with the
 * stored average speed. Every fix is logged to a file; valid fixes are also saved, sent over the
 * socket and rebroadcast as valid-location intents. The previous-fix fields in
 * ApplicationController are shared state: the first fix only seeds them, and later fixes replace
 * them only when valid.
 */
package com.melvolor.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolor.application.ApplicationController;
import com.melvolor.dao.DbHelper;
import com.melvolor.model.TourDetailModel;
import com.melvolor.models.GpsModel;
import com.melvolor.socket.SocketHelper;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.FileUtils;
import com.melvolor.utils.Logger;

public class LocationUpdateBroadcast extends BroadcastReceiver implements AppConstants {

    private Context context;
    private double timeTaken;
    /**
     * Kept in a field; it is recomputed only when a previous fix exists, and otherwise it keeps
     * whatever value this instance last held.
     */
    private double distance;
    private double mSpeedLimit = 0.0;
    private AppPreferenceManager appPreferenceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        appPreferenceManager = new AppPreferenceManager(context.getApplicationContext());
        DbHelper.init(context.getApplicationContext());
        processIntent(intent);
    }

    /**
     * Builds the backtick-separated message GPS`userId`-1`lat`lng`sessionKey, with -1 in the tour
     * slot; processIntent swaps in the tour id when there is one.
     */
    private String getLatLongSocketDataMsg(String latitude, String longitude, Context context) {
        StringBuffer sb = new StringBuffer();

        sb = sb.append("GPS");
        sb = sb.append("`" + new AppPreferenceManager(context).getUserId()).append("`-1");
        sb = sb.append("`" + latitude);
        sb = sb.append("`" + longitude);
        sb = sb.append("`" + appPreferenceManager.getSessionKey());
        return sb.toString();
    }

    /**
     * Each extra is parsed immediately, so a missing or non-numeric extra throws here.
     */
    private void processIntent(Intent intent) {
        DbHelper.init(context.getApplicationContext());
        String LOCATION_TIME = intent.getStringExtra("location_time");
        String LATITUDE = intent.getStringExtra("latitude");
        String LONGITUDE = intent.getStringExtra("longitude");
        Double ACCURACY = Double.valueOf(intent.getStringExtra("ACCURACY"));
        // Parsed through Double so that a value with a fraction still converts to a long of
        // milliseconds.
        Long currentLocationTime = Double.valueOf(LOCATION_TIME).longValue();
        Double currentastLat = Double.valueOf(LATITUDE);
        Double currentlastLng = Double.valueOf(LONGITUDE);

        // With no previous fix, speed stays 0; otherwise distance and elapsed milliseconds are
        // measured against the last accepted fix.
        if (ApplicationController.LAST_LOCATION_TIME == null) {
            timeTaken = 0.0;
        } else {
            distance = CommonUtils.distFrom(ApplicationController.LAST_LAT, ApplicationController.LAST_LNG, currentastLat, currentlastLng);
            timeTaken = (currentLocationTime - ApplicationController.LAST_LOCATION_TIME) / 1;
        }

        double currentSpeed = 0.0;
        // Divides distance by 1000 and converts milliseconds to hours. For example, 500 over 30000
        // ms gives 0.5 / 0.008333 = 60. When the two times are equal, speed stays 0 and distance
        // keeps its undivided value.
        if (timeTaken != 0) {
            distance = distance / 1000;
            timeTaken = timeTaken / (1000 * 60 * 60);
            currentSpeed = distance / timeTaken;
            Logger.debug("timeTaken :" + timeTaken);
            Logger.debug("Distance :" + distance);
            if (ApplicationController.IS_FAKE_LOCATION) {
                currentSpeed = currentSpeed * 1;
            }
            Logger.debug("currentSpeed :" + currentSpeed);
            Logger.debug("Current speed :" + currentSpeed);
        }

        double avgSpeed = GpsModel.getAverageSpeedFromDb();


        boolean isValid = false;
        // The allowed gap from the average depends on the case: a current speed below the average
        // allows 50.7, a current speed above 10 allows 42.25, and otherwise 11.83. A fix is valid
        // only if its speed is at most 70, the gap is within the limit and distance is at least
        // 0.027. For example, an average of 20 and a current speed of 30 give a limit of 42.25 and
        // a gap of 10, so that fix passes if its distance allows.
        if (ApplicationController.LAST_LOCATION_TIME != null) {
            if ((avgSpeed - currentSpeed) > 0) {
                mSpeedLimit = 60 * 0.845;
            } else if (currentSpeed > 10) {
                mSpeedLimit = 50 * 0.845;
            } else {
                mSpeedLimit = (double) (14 * 0.845);
            }
            if (currentSpeed > 70 || Math.abs(avgSpeed - currentSpeed) > mSpeedLimit || distance < 0.027) {
                isValid = false;
            } else {
                isValid = true;
            }
        } else {
            // The first fix only seeds the previous-fix state and stays invalid, so it is neither
            // sent nor stored in the filter table.
            ApplicationController.LAST_LOCATION_TIME = currentLocationTime;
            ApplicationController.LAST_LAT = currentastLat;
            ApplicationController.LAST_LNG = currentlastLng;
        }


        // LAST_LOCATION_TIME cannot be null here, because the branch above seeds it. The last
        // field is the number of seconds since the previous accepted fix, which is 0 on the first
        // fix.
        String log = currentLocationTime + "," + currentastLat + "," + currentlastLng + "," + ACCURACY + "," + currentSpeed + "," + avgSpeed + "," + isValid + "," + Math.abs(currentLocationTime - ApplicationController.LAST_LOCATION_TIME) / 1000;

        FileUtils.writeToFile(log, "/com.melvolor", "/location_update_logs.txt");

        GpsModel locationModel = new GpsModel(currentLocationTime, currentastLat, currentlastLng, ACCURACY, currentSpeed, isValid ? 1 : 0);
        Logger.debug("Next Calling Time :" + timeTaken);

        // Only valid fixes advance the previous-fix state, so after a rejected jump the next fix
        // is measured against the last good point.
        if (isValid) {
            GpsModel.insertGpsDataForFilter(locationModel);
            ApplicationController.LAST_LOCATION_TIME = currentLocationTime;
            ApplicationController.LAST_LAT = currentastLat;
            ApplicationController.LAST_LNG = currentlastLng;


            String tourId = TourDetailModel.getCurrentTourId();
            ApplicationController.LATITUTE = Double.valueOf(intent.getStringExtra("latitude"));
            ApplicationController.LONGITUTE = Double.valueOf(intent.getStringExtra("longitude"));
            String sessionKey = appPreferenceManager.getSessionKey();
            String userRole = appPreferenceManager.getUserRole();
            boolean isOnline = appPreferenceManager.getDriverOnDutyStatus();
            DbHelper.init(context.getApplicationContext());
            String latitude = intent.getStringExtra("latitude");
            String longitude = intent.getStringExtra("longitude");
            String gpsLatLngData = getLatLongSocketDataMsg(latitude, longitude, context);
            // When there is a current tour and a session key, the tour id replaces -1 in the
            // message.
            if (tourId != null && !tourId.trim().equals("") && sessionKey != null && !sessionKey.equals("")) {
                gpsLatLngData = "GPS" + "`" + appPreferenceManager.getUserId() + "`" + tourId + "`" + latitude + "`" + longitude + "`" + appPreferenceManager.getSessionKey();
            }

            // Role "5" never sends. With a session key, role "6" always sends and other roles send
            // only while on duty. If the socket is not both connected and registered, it is
            // reinitialised and this fix is not sent.
            if (!sessionKey.equalsIgnoreCase("") && !userRole.equalsIgnoreCase("5")) {
                if ((!sessionKey.equalsIgnoreCase("") && userRole.equalsIgnoreCase("6")) || isOnline) {
                    SocketHelper socketHelper = SocketHelper.getInstance(context);
                    if (socketHelper.isConnected() && socketHelper.isRegistedred()) {
                        SocketHelper.getInstance(context).getWebSocketClient().send(gpsLatLngData);
                    } else {
                        socketHelper.initSocketHelper();
                    }
                    Logger.debug("LOCATION_TIME :" + LOCATION_TIME);
                    Logger.debug("LATITUDE :" + LATITUDE);
                    Logger.debug("LONGITUDE :" + LONGITUDE);

                    // Fixes taken during a tour are also stored under that tour and appended to a
                    // CSV named after the tour id.
                    if (tourId != null && !tourId.trim().equals("")) {
                        GpsModel gpsModel = new GpsModel();
                        gpsModel.setLat(currentastLat);
                        gpsModel.setLng(currentlastLng);
                        gpsModel.setLocationTime(currentLocationTime);
                        gpsModel.setSpeed(currentSpeed);
                        gpsModel.setAccuracy(ACCURACY);
                        gpsModel.setIsValid(isValid ? 1 : 0);
                        GpsModel.insertGpsData(tourId, gpsModel);
                        FileUtils.writeToFile(log, "/com.melvolor", tourId + ".csv");
                    }

                    // Stamps VALID_LAST_LOCATION_TIME with the current wall-clock time, which
                    // LocationTracker's status timer compares against.
                    if (new AppPreferenceManager(context).getDriverOnDutyStatus() && isValid) {
                        Intent intentValidLocation = new Intent();
                        intentValidLocation.setAction("com.melvolor.driver.DriverValidLocationBroadcast");
                        intentValidLocation.setPackage(context.getPackageName());
                        ApplicationController.VALID_LAST_LAT = currentastLat;
                        ApplicationController.VALID_LAST_LNG = currentlastLng;
                        intentValidLocation.putExtra("latitude", currentastLat);
                        intentValidLocation.putExtra("longitude", currentlastLng);
                        context.getApplicationContext().sendBroadcast(intentValidLocation);
                        ApplicationController.VALID_LAST_LOCATION_TIME = System.currentTimeMillis();

                    }
                } else {
                    // For other roles that are off duty, the socket is closed.
                    SocketHelper.getInstance(context).dissconnectSocket();
                }
            }


        }

    }


}
