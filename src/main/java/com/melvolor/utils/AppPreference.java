package com.melvolor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small typed store for the push registration (token and the app version it was made for). It uses
 * its own file, so AppPreferenceManager.clearAllData on logout keeps the device's push token.
 */
public class AppPreference {

    /**
     * Renaming this file loses every stored push token, and their app versions, on existing
     * installs.
     */
    private static final String PREF_NAME = "melvolor_push_preferences";

    private final SharedPreferences preferences;

    /**
     * The application context is used, so keeping this object holds no activity.
     */
    private AppPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper on each call; all of them read the same file.
     */
    public static AppPreference getAppPreferences(Context context) {
        return new AppPreference(context);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the value is saved before this returns.
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
