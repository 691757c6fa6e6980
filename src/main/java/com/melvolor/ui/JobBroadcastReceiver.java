package com.melvolor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvolor.application.ApplicationController;
import com.melvolor.dialogs.NotificationDialogCancelJob;
import com.melvolor.dialogs.NotificationDialogNewJob;
import com.melvolor.utils.AppConstants;

/**
 * While a screen is resumed the app is in front (ApplicationController.IS_PAUSED false), so
 * SocketHelper broadcasts a job offer or cancel instead of posting a notification; this receiver
 * shows it on that screen as its dialog. The screens' base classes register it on resume and
 * unregister it on pause.
 */
public class JobBroadcastReceiver extends BroadcastReceiver {

    private final Activity activity;

    public JobBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        // Set before registering, so from this point SocketHelper broadcasts to this screen
        // instead of posting a notification.
        ApplicationController.IS_PAUSED = false;
        IntentFilter filter = new IntentFilter(AppConstants.NEW_JOB_BROADCAST);
        filter.addAction(AppConstants.CANCEL_JOB_BROADCAST);
        // Registered on the application context; unregister must use the same context, and it
        // does.
        activity.getApplicationContext().registerReceiver(this, filter);
    }

    public void unregister() {
        ApplicationController.IS_PAUSED = true;
        // Must follow register: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        activity.getApplicationContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstants.NEW_JOB_BROADCAST.equals(intent.getAction())) {
            new NotificationDialogNewJob(activity, intent.getStringExtra("TOUR_MODEL")).show();
        } else {
            new NotificationDialogCancelJob(activity, intent.getBooleanExtra("IS_ADMIN_CANCEL", false)).show();
        }
    }
}
