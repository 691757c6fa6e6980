package com.melvolor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * One-shot access to the device position through Android's LocationManager: getLocation gives the
 * newest last-known fix of the GPS, network and passive providers.
 */
public class GPSTracker {

    private final Context context;

    public GPSTracker(Context context) {
        // The application context is kept, so the tracker never holds an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when location permission is missing or no provider has a fix yet.
     */
    public Location getLocation() {
        // Either fine or coarse permission is enough. Null is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix wins regardless of accuracy, so a network fix can beat an older
                // GPS fix. The strict ">" keeps the earlier provider on equal times.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.debug("No location from " + provider + ": " + e.getMessage());
            }
        }
        return best;
    }
}
