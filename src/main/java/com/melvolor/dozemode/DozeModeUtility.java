package com.melvolor.dozemode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Doze dozeMode utility class for checking is dozeMode is enable or disable and take action
 * if dozeMode is enable then open the battery optimization settings
 * if dozeMode is disable then do nothing
 */

public class DozeModeUtility {

    /**
     * check is doze dozeMode enable or not; if enabled then open the battery optimization settings
     *
     * @param activity activity
     */
    public static boolean isDozeModeEnabled(Activity activity) {
        /**
         * for android M device or higher check dozeMode mode enabled or not.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before Android M there is no battery optimization, so those devices always return
            // false and no settings screen opens.
            String packageName = getPackageName(activity);
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // is dozeMode mode enable
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                //show battery optimization
                showBatteryOptimizationScreen(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * show battery optimization activity for battery settings on Android M Devices or above.
     *
     * @param activity activity
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void showBatteryOptimizationScreen(Activity activity) {
        String packageName = getPackageName(activity);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The data must be a "package:" URI naming this app so the system prompt targets it.
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }

    /**
     * get package name of the application
     *
     * @param activity activity
     * @return pack age name
     */
    private static String getPackageName(Activity activity) {
        String packageName = activity.getPackageName();
        return packageName;
    }
}
