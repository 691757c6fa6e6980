package com.melvolor.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.melvolor.R;

/**
 * Plain system alert with an OK button. Only one such alert is kept: a new one replaces the
 * previous, which is also reachable as the static alertDialog so screens can dismiss it.
 */
public class AlertDialogMessage {

    /**
     * Called when the user confirms an alert with its OK button.
     */
    public interface AlertDialogListener {
        void onAlertDialogOkButtonListener();
    }

    /**
     * Called when the user closes an alert with its cancel button.
     */
    public interface AlertDialogCancelListener {
        void onAlertDialogCancelButtonListener();
    }

    /**
     * Holds the activity of its dialog until cancelPreviousAlertDialog or the next showAlert
     * replaces it.
     */
    public static AlertDialog alertDialog;

    public static void cancelPreviousAlertDialog() {
        if (alertDialog != null) {
            try {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (RuntimeException e) {
                // The window of a finished activity may already be gone.
                Logger.debug("Alert not dismissed: " + e.getMessage());
            }
            // Cleared even when dismiss failed, so a dead window is never touched again.
            alertDialog = null;
        }
    }

    /**
     * Shows message with an OK button that just closes the alert; nothing is shown for a missing
     * or finishing activity.
     */
    public void showAlert(Activity activity, String message, boolean cancelable) {
        // Showing a dialog on the window of a finishing activity fails, so no alert is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The previous alert is closed first, so at most one is up.
        cancelPreviousAlertDialog();
        alertDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.ok), new AlerDialogCancelListener())
                .create();
        alertDialog.show();
    }
}
