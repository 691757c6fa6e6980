/*
 * Reports whether the device has a usable network through the system ConnectivityManager, behind a
 * lazily created single instance that holds no state of its own.
 */
package com.melvolor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkUtils instance;

    private NetworkUtils() {
    }

    /**
     * Synchronized so that threads calling at once still share one instance, which is created on
     * the first call.
     */
    public static synchronized NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    /**
     * True when the active network is connected (or connecting), false with no network at all.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // The service is looked up through the application context, so the caller's context is
        // only read here and never stored.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // A null answer here means there is no default network, which the next line turns into
        // false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
