/*
 * Keeps push registration state in app preferences: the token under one key and the versionCode it
 * was stored with under another. It also checks Play Services availability and reads the installed
 * versionCode. One shared instance, made by getInstance, serves the token fetch task, the token
 * refresh receiver and GcmRegister, which compares stored and installed versions to decide whether
 * the stored token still counts.
 */
package com.melvolor.fcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melvolor.utils.AppPreference;
import com.melvolor.utils.Logger;

public class GcmUtils {

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    private Context context;

    private static GcmUtils gcmUtils;

    protected GcmUtils(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the process and later arguments are
     * ignored, while getAppVersion uses its own argument.
     */
    public static GcmUtils getInstance(Context context) {
        if (gcmUtils != null) {
            return gcmUtils;
        } else {
            gcmUtils = new GcmUtils(context);
            return gcmUtils;
        }
    }

    public int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Checks that the device has the Google Play Services APK and logs the
     * reason if it doesn't.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // Any result but SUCCESS returns false; the two branches differ only in the logged message
        // and neither shows a resolution dialog.
        if (resultCode != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Logger.debug("Play service not available");

            } else {
                Logger.debug("This device is not supported.");
            }

            return false;
        }
        return true;
    }

    public void setAppVersionPref(int versionCode) {
        AppPreference.getAppPreferences(context).putInt(PROPERTY_APP_VERSION, versionCode);
    }

    public int getAppVersionFromPref() {
        // Integer.MIN_VALUE as default means a missing entry never equals a real versionCode, so
        // GcmRegister then treats the stored token as stale.
        return AppPreference.getAppPreferences(context).getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public void setRegIdToPref(String regId) {
        AppPreference.getAppPreferences(context).putString(PROPERTY_REG_ID, regId);
    }

    public String getRegIdFromPref() {
        // Empty string when nothing is stored, which GcmRegister takes as the signal to fetch a
        // new token.
        return AppPreference.getAppPreferences(context).getString(PROPERTY_REG_ID, "");
    }

}
