package com.melvolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.melvolor.application.ApplicationController;

import java.util.ArrayList;

/**
 * Static device queries, plus clearActivityStack, which needs an instance.
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID, sent as the device uid when registering for push.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Large and x-large screens count as tablets, which the app does not support.
     */
    public static boolean isTablet(Activity activity) {
        // screenLayout packs several fields, and the mask keeps only the size bits. Sizes rise
        // from small to x-large, so ">= LARGE" matches both large and x-large.
        int size = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Finishes every activity on the application stack (a copy is walked, as finishing screens
     * remove themselves from it).
     */
    public void clearActivityStack() {
        for (Activity activity : new ArrayList<>(ApplicationController.activityStack)) {
            activity.finish();
        }
    }
}
