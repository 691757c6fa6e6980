/*
 * Turns each incoming FCM data message with a non-empty "body" into a system notification and
 * ignores messages without one. The notification opens the passenger or driver menu screen
 * according to the stored user role, and is posted only while a session key is stored. Each role
 * posts under its own fixed ID, so a new message replaces the earlier one of that role instead of
 * stacking.
 */
package com.melvolor.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvolor.R;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;

public class PushMessagingService extends FirebaseMessagingService implements AppConstants {
    /**
     * Fixed IDs per role: notifying with an ID already shown updates that notification in place.
     */
    public static final int DRIVER_NOTIFICATION_ID = 1597;
    public static final int PASSENGER_NOTIFICATION_ID = 4567;

    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Handle data payload of FCM messages.
        if (!TextUtils.isEmpty(remoteMessage.getData().get("body"))) {
            Log.d("PushToken", "From: " + remoteMessage.getFrom());
            Log.d("PushToken", "Message data payload: " + remoteMessage.getData());
            Log.d("PushToken", "Message data : " + remoteMessage.getData().get("body"));
            sendNotification(remoteMessage.getData().get("body"));
        }

    }

    private void sendNotification(String msg) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AppPreferenceManager preferenceManager = new AppPreferenceManager(getApplicationContext());
        String role = preferenceManager.getUserRole();
        Intent newIntent = new Intent();
        // Role "5" opens the passenger menu and "6" the driver menu, both marked as arriving from
        // a notification; any other role leaves the intent without a target class.
        if (role.equalsIgnoreCase("5")) {
            newIntent.setClass(getApplicationContext(), PassengerMenuActivity.class);
            newIntent.putExtra("IS_TO_NOTIFICATION", true);
        } else if (role.equalsIgnoreCase("6")) {
            newIntent.setClass(getApplicationContext(), DriverMenuActivity.class);
            newIntent.putExtra("IS_TO_NOTIFICATION", true);
        }
        // CLEAR_TOP clears any screens above an existing instance of the target instead of opening
        // another copy.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setColor(getResources().getColor(R.color.notification_bg_color));
        AppPreferenceManager pref = new AppPreferenceManager(getApplicationContext());

        String session = pref.getSessionKey();

        // Without a non-empty session key nothing is shown; every role other than "5" uses the
        // driver ID.
        if (session != null && !session.equals("")) {
            if (role.equalsIgnoreCase("5"))
                mNotificationManager.notify(PASSENGER_NOTIFICATION_ID, mBuilder.build());
            else
                mNotificationManager.notify(DRIVER_NOTIFICATION_ID, mBuilder.build());
        }

    }

    public static int getNotificationIcon() {
        // From Lollipop on the white icon is used, otherwise the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_notification_gcm_white : R.drawable.ic_launcher;
    }

}
