// Stand-in for Play services' GoogleCloudMessaging.
package com.google.android.gms.gcm;

import android.content.Context;

/**
 * One instance per app (tokens come from FirebaseInstanceId, as the app's callers fetch them).
 */
public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }
}
