/*
 * When Firebase issues a new instance ID token, logs it and broadcasts it within the app, where
 * PushTokenRefreshBroadcastReceiver stores it in preferences.
 */
package com.melvolor.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melvolor.utils.AppConstants;

public class PushInstanceIDService extends FirebaseInstanceIdService implements AppConstants {


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("PushToken", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String regToken)
    {
        Intent intent = new Intent("fcmTokenRefresh");
        intent.putExtra("fcmTokenValue", regToken);
        // Limits delivery to receivers in this app's own package; the extra key must match the one
        // the receiver reads.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
