/*
 * Stores the token from the refresh broadcast's "fcmTokenValue" extra as the registration ID in
 * preferences, replacing any earlier one; the stored app version is left unchanged.
 */
package com.melvolor.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvolor.utils.AppConstants;

public class PushTokenRefreshBroadcastReceiver extends BroadcastReceiver implements AppConstants {

    @Override
    public void onReceive(Context context, Intent intent) {
        String updatedToken = intent.getStringExtra("fcmTokenValue");
        Log.d("PushToken", "PushTokenRefreshBroadcastReceiver updated token: " + updatedToken);
        GcmUtils.getInstance(context).setRegIdToPref(updatedToken);
    }
}
