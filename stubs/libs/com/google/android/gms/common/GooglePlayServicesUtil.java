// Stand-in for Play services' GooglePlayServicesUtil: hands on to GoogleApiAvailability.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports the services as always present and no error as user-recoverable, unlike the real
 * library.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return GoogleApiAvailability.getInstance().isUserResolvableError(errorCode);
    }
}
