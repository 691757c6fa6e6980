/*
 * Switches the driver between on duty and off duty on the server and mirrors the change in the
 * app. callDriverOnDutyApi flips the stored duty flag, while callDriverOfflineApi always requests
 * off duty, with no progress dialog and no success toast. On a success reply, DriverOnDutyResult
 * stores the new flag, starts or stops the LocationTracker service, updates the header button icon
 * and the keep-screen-on flag, shows a toast and broadcasts the online state with the
 * PassengerCurrentBookingBrodcast action.
 */
package com.melvolor.networking;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.location.LocationTracker;
import com.melvolor.model.MessageModel;
import com.melvolor.models.GpsModel;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;

public class DriverOnDutyApi {

    private Activity activity;
    private AppPreferenceManager appPreferenceManager;
    private ResponseParser responseParser;
    private ImageButton ibtnRight;
    /**
     * Last state applied by a success reply; sendDriverOnlineStatus broadcasts this value, so it
     * stays false until a call succeeds.
     */
    private boolean isOnline;

    public DriverOnDutyApi(Activity activity, ImageButton ibtnRight) {
        this.activity = activity;
        this.ibtnRight = ibtnRight;
        appPreferenceManager = new AppPreferenceManager(activity);
        responseParser = new ResponseParser(activity);
    }

    public void callDriverOnDutyApi() {
        boolean status = appPreferenceManager.getDriverOnDutyStatus();
        // Requests the opposite of the stored flag. For example, a stored false sends true, and
        // the result handler gets false as the previous status.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverDutyStatusAysncTask(activity, !status, new DriverOnDutyResult(status, true));
        apiCallAsyncTask.execute(apiCallAsyncTask);

    }

    public void callDriverOfflineApi() {
        // Passes true as the previous status, so the success handler takes the going-offline
        // branch whatever the stored flag is.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverDutyStatusAysncTask(activity, false, new DriverOnDutyResult(true, false));
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    private class DriverOnDutyResult implements ApiCallAsyncTaskDelegate {
        /**
         * Duty status before the call; on success the handler stores its inverse.
         */
        private boolean status;
        private boolean isToShowSuccessAlert;

        public DriverOnDutyResult(boolean status, boolean isToShowSuccessAlert) {
            this.status = status;
            this.isToShowSuccessAlert = isToShowSuccessAlert;
        }

        @Override
        public void apiCallResult(String result) {
            new AlertDialogMessage();
            // Nothing changes locally unless the server reply parses as a success message.
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                // Stored GPS rows are cleared on each successful status change.
                GpsModel.clearLocationTable();
                appPreferenceManager.setDriverOnDutyStatus(!status);
                Intent locationTracker = new Intent(activity, LocationTracker.class);
                // A previous status of false means the driver has just gone online, so location
                // tracking starts and the screen is kept awake.
                if (!status) {
                    activity.startService(locationTracker);
                    ibtnRight.setImageResource(R.drawable.icon_log_out);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isOnline = true;
                    displayToastMessage(activity.getResources().getString(R.string.driver_online));
                    sendDriverOnlineStatus();
                } else {
                    activity.stopService(locationTracker);
                    ibtnRight.setImageResource(R.drawable.icon_log_out_disable);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isOnline = false;
                    displayToastMessage(activity.getResources().getString(R.string.driver_offline));
                    sendDriverOnlineStatus();
                }

                appPreferenceManager.setDriverOnDutyStatus(status ? false : true);

                // Only callDriverOnDutyApi asks for the server's own message to be shown as a
                // second toast.
                if (isToShowSuccessAlert) {
                    displayToastMessage(responseParser.getMessage(messageModel));
                }
            }
        }
    }

    private class DriverOnlineAlertOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        /**
         * Sends the online state captured at construction, not the outer isOnline field.
         */
        private boolean isOnline;

        public DriverOnlineAlertOkButtonListener(boolean isOnline) {
            this.isOnline = isOnline;
        }

        @Override
        public void onAlertDialogOkButtonListener() {
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
            intent.putExtra("IS_ONLINE", isOnline);
            activity.sendBroadcast(intent);
        }
    }

    private void showDialog(String message, String title, final boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, title, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    public void displayToastMessage(String message) {
        // Without an activity the message is dropped.
        if (activity != null) {
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void sendDriverOnlineStatus() {
        Intent intent = new Intent();
        intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
        intent.putExtra("IS_ONLINE", isOnline);
        activity.sendBroadcast(intent);
    }

    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String communication) {
            // Only the driver_online signal rebroadcasts the current isOnline; other strings are
            // ignored.
            if (communication.equalsIgnoreCase("driver_online")) {
                sendDriverOnlineStatus();
            }
        }
    }
}
