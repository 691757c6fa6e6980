package com.melvolor.location;

import android.content.Context;
import android.location.Location;

import com.melvolor.R;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {

    // Debugging tag for the application
    public static final String APPTAG = "TaxiJet";

    // Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;

    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1000;

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * 10;

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_SECONDS_30 =
            MILLISECONDS_PER_SECOND * 30;

    /**
     * 1000 ms; the tracker uses it as both interval and fastest interval for roles other than "5".
     */
    public static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND;


    // A fast ceiling of update intervals, used when the app is visible
    public static final int FAST_CEILING_IN_SECONDS = 1000;

    // Update frequency in milliseconds
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    // Create an empty string for initializing strings
    public static final String EMPTY_STRING = new String();

    public static final String KEY_UPDATES_REQUESTED = "com.example.android.location.KEY_UPDATES_REQUESTED";

    public static final String SHARED_PREFERENCES = "com.example.android.location.SHARED_PREFERENCES";

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Returns an empty string for a null location. Latitude and longitude are formatted through
     * the age_range string resource.
     */
    public static String getLatLng(Context context, Location currentLocation) {
        if (currentLocation != null) {
            return context.getString(R.string.age_range, currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {

            return EMPTY_STRING;
        }
    }

}
