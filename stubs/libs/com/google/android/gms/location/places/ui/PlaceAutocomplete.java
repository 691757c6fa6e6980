// Stand-in for Play services' PlaceAutocomplete: builds the intent for a place-search screen.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;

    private PlaceAutocomplete() {
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.location.places.ui.AUTOCOMPLETE");

        public IntentBuilder(int mode) {
            intent.putExtra("mode", mode);
        }

        /**
         * The intent for the search screen, if the host has one for this action; with no such
         * screen the service counts as missing.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
                GooglePlayServicesNotAvailableException {
            // The screen must be in this app itself; the real intent targets Play services.
            intent.setPackage(activity.getPackageName());
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }
            return intent;
        }
    }
}
