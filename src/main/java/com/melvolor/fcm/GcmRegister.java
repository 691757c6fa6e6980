package com.melvolor.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melvolor.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmRegister {

    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;
    GoogleCloudMessaging gcm;
    static final String TAG = "GCMDemo";
    private Context context;
    private RegisterDeviceAsyncTask.RegisterDeviceDelegate delegate;
    String regid;

    public GcmRegister() {

    }

    public GcmRegister(final Context context, RegisterDeviceAsyncTask.RegisterDeviceDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Reports a cached token to the delegate at once, otherwise fetches a new one in the
     * background; without Play Services the delegate is never called.
     */
    public void startRegister() {

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        context = context.getApplicationContext();
        if (GcmUtils.getInstance(context).checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                registerInBackground();

            } else {
                // A cached token is reported as "SUCCESS", the same message a fresh registration
                // gives.
                delegate.registerDeviceResult(regid, "SUCCESS");
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {

        // Wraps the result so it is logged before being passed on to the caller's delegate.
        RegisterDeviceAsyncTask registerDeviceAsyncTask = new RegisterDeviceAsyncTask(context);
        registerDeviceAsyncTask.setDelegate(new RegisterDeviceResult());
        registerDeviceAsyncTask.execute(registerDeviceAsyncTask);

    }


    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        String registrationId = GcmUtils.getInstance(context).getRegIdFromPref();
        // An empty stored value counts as not registered, which also covers a first run, where the
        // preference default is "".
        if (registrationId.isEmpty()) {
            Logger.debug("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = GcmUtils.getInstance(context).getAppVersionFromPref();
        int currentVersion = GcmUtils.getInstance(context).getAppVersion(context);
        // A stored version of Integer.MIN_VALUE (never saved) never matches a real versionCode, so
        // a missing version forces a new registration.
        if (registeredVersion != currentVersion) {
            Logger.debug("App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * Forwards the background task's result unchanged to the delegate given in the constructor.
     */
    private class RegisterDeviceResult implements RegisterDeviceAsyncTask.RegisterDeviceDelegate {
        @Override
        public void registerDeviceResult(String result, String message) {
            Logger.debug("Register device result " + result);
            Logger.debug("Message " + message);
            delegate.registerDeviceResult(result, message);
        }
    }
}
