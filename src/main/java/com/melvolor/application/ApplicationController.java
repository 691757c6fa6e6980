/*
 * Application subclass that sets up process-wide services at start and exposes static mutable
 * state shared across the app. onCreate enables Crashlytics and MultiDex, chooses a cache
 * directory path for CSV files, stores the application context and builds a locale-based number
 * formatter. The static helpers format numbers and turn Arabic-Indic digits into ASCII ones. The
 * public static fields are read and written directly by any class, with no locking.
 */
package com.melvolor.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Stack;

public class ApplicationController extends MultiDexApplication {

    public static Stack<Activity> activityStack = new Stack<>();

    public static boolean IS_LOCATION_SERVICE_STARTED = false;

    public static boolean IS_PAUSED = true;

    public static int BADGE_COUNT = 0;

    public static boolean IS_FAKE_LOCATION = false;

    private static NumberFormat numberFormat;

    public static String CSV_DIR_PATH;

    public static String CSV_DIR = "tour_csv";

    public static final boolean IS_SOCKET_REQUIRED_PASSENGER = true;

    public static boolean IS_JOB_STARTED = false;

    public static boolean IS_JOB_ACCEPTED = false;

    public static Double LATITUTE;

    public static Double LONGITUTE;

    public static Double PASSENGER_CURRENT_LAT = null;

    public static Double PASSENGER_CURRENT_LNG = null;

    public static Double LAST_LAT;

    public static Double LAST_LNG;

    public static Long LAST_LOCATION_TIME;

    public static boolean LOAD_ADMIN_LOCATION_SCREEN = false;

    public static boolean IS_GPS_LOST = false;

    public static String CURRENT_TOUR_ID = "";

    public static Double VALID_LAST_LAT;

    public static Double VALID_LAST_LNG;

    public static long VALID_LAST_LOCATION_TIME;

    public static NumberFormat formatter;

    public static boolean IS_JOB_WAITING = false;

    public static boolean IS_WAITING_ALERT_SHOWED = false;

    public static boolean IS_RIDE_LATER_BOOKING = false;

    /**
     * Set in onCreate; getContext returns null before that runs.
     */
    public static Context context;


    /**
     * After any configuration change the formatter is rebuilt with the English locale, while
     * onCreate builds it with the device default.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        formatter = NumberFormat.getInstance(Locale.ENGLISH);
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        MultiDex.install(this);
        // The external cache is preferred and the internal cache is used when it is unavailable;
        // the path is the cache directory plus tour_csv and a trailing separator, so callers can
        // append a file name.
        if (getExternalCacheDir() != null) {
            CSV_DIR_PATH = getExternalCacheDir()
                    + File.separator + CSV_DIR + File.separator;
        } else {
            CSV_DIR_PATH = getCacheDir()
                    + File.separator + CSV_DIR + File.separator;
        }
        context = this;
        formatter = NumberFormat.getInstance(Locale.getDefault());
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Clears only the last fix; the VALID_LAST values are kept.
     */
    public static void resetLocationData() {
        LAST_LAT = null;
        LAST_LNG = null;
        LAST_LOCATION_TIME = null;
    }


    /**
     * A new formatter is built on every call: the English locale unless the default language is
     * Arabic, with grouping off, so 12345.5 formats as 12345.5 rather than 12,345.5.
     */
    public static NumberFormat getNumberFormatter() {
        if (!Locale.getDefault().getLanguage().equals("ar")) {
            numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        } else {
            numberFormat = NumberFormat.getInstance(Locale.getDefault());
        }
        numberFormat.setGroupingUsed(false);
        return numberFormat;

    }

    /**
     * Maps each Arabic-Indic digit to its ASCII digit and leaves all other characters as they are,
     * so the Arabic-Indic form of 123 becomes 123. Appending an empty string turns a null argument
     * into the text "null" instead of throwing.
     */
    public static String getNumberInEnglish(String s) {
        s = s + "";

        String newValue=  s.replaceAll("١", "1").
                replaceAll("٢", "2").
                replaceAll("٣", "3").
                replaceAll("٤", "4").
                replaceAll("٥", "5").
                replaceAll("٦", "6").
                replaceAll("٧", "7").
                replaceAll("٨", "8").
                replaceAll("٩", "9").
                replaceAll("٠", "0");
            return newValue;

    }
}
