/*
 * Relays every broadcast it receives as a new broadcast with one fixed action, sent through the
 * given context without the incoming intent's extras or data.
 */
package com.melvolor.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolor.utils.AppConstants;

public class GPSBroadcastReceiver extends BroadcastReceiver implements AppConstants{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentGPS = new Intent();
        intentGPS.setAction("com.melvolor.driver.GpsStatusChangingBroadcast");
        context.sendBroadcast(intentGPS);
    }
}
