// Stand-in for Play services' FusedLocationProviderApi.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on to Android's LocationManager (GPS and network providers), so every fix the platform
 * reports reaches the listener.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** High accuracy uses GPS and network; any lower priority uses the network provider only. */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                     final LocationListener listener) {
        LocationManager manager = manager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = listener::onLocationChanged;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                boolean wanted = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                        || provider.equals(LocationManager.NETWORK_PROVIDER);
                if (wanted && manager.getAllProviders().contains(provider)) {
                    // Fixes always arrive on the main looper here, while the real API calls back
                    // on the calling thread's looper.
                    manager.requestLocationUpdates(provider, request.getMinTime(), request.getSmallestDisplacement(),
                            relay, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // A missing permission gives an ERROR status here, while the real call throws
            // SecurityException.
            manager.removeUpdates(relay);
            return new PendingResult<>(new Status(Status.ERROR));
        }
        relays.put(listener, relay);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            manager.removeUpdates(relay);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** The newest fix the GPS or network provider last reported, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            // Providers without permission are skipped here, while the real call throws
            // SecurityException when location permission is missing.
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // No permission for this provider: it has no fix to offer.
            }
        }
        return best;
    }

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        if (!client.hasApi(LocationServices.API)) {
            throw new IllegalArgumentException("GoogleApiClient is not built with LocationServices.API");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
