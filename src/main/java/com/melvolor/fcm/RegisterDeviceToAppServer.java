package com.melvolor.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.melvolor.model.MessageModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

/**
 * This class will register device to application server.
 * It will start Broadcast receiver for network changes.
 * In case there is no network while registering device then broadcast receiver will started
 * to know about any network changes and if network received this class will register device to server.
 */
public class RegisterDeviceToAppServer implements AppConstants {

    private Context context;
    private NetworkBroadcastReceiver broadCastReciver;
    private IntentFilter networkBroadcastFilter;
    private boolean isBroadCastRegister;
    private ResponseParser responseParser;

    public RegisterDeviceToAppServer(Context context) {
        this.context = context;
        responseParser = new ResponseParser(context);
    }

    /**
     * This method will register device to our application related to Google Cloud Message according
     * to API.
     *
     * @param context Context of the application.
     */
    private void registerDeviceGcm(final Context context) {

        GcmRegister gcmRegister = new GcmRegister(context, new RegisterGcmResult(context));
        gcmRegister.startRegister();

    }

    /**
     * Registers a broadcast receiver to listen for network changes.
     */
    private void registerNetworkBroadcastReceiver() {
        // The flag is set before registering so that repeated offline failures add only one
        // receiver.
        isBroadCastRegister = true;
        broadCastReciver = new NetworkBroadcastReceiver();
        networkBroadcastFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(broadCastReciver, networkBroadcastFilter);

    }

    /**
     * This method starts registering the push token.
     */
    public void startRegisteringDevice() {
        registerDeviceGcm(context);
    }

    private void registerDeviceToAppServer(Context context, String regId) {
        AppPreferenceManager pref = new AppPreferenceManager(context);
        String sessionKey = pref.getSessionKey();
        // Without a session key the token is not sent; nothing retries it later from here.
        if (sessionKey != null && !sessionKey.equalsIgnoreCase("")) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getRegisterDeviceAsyncTask(context, regId, new RegisterDeviceResult(context, regId));
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * This class will be invoked to when Google register device process completed either successfully
     * or failed.
     */
    private class RegisterGcmResult implements RegisterDeviceAsyncTask.RegisterDeviceDelegate {

        private Context context;

        public RegisterGcmResult(Context context) {
            this.context = context;
        }

        @Override
        public void registerDeviceResult(String pushToken, String message) {
            Logger.debug("" + pushToken);
            Logger.debug(message);
            // A null token means the fetch failed, not that no token exists.
            if (pushToken != null) {
                Log.d("PushToken","RegisterDeviceToAppServer--> registration ID: "+pushToken);
                registerDeviceToAppServer(context, pushToken);
            } else {
                if (NetworkUtils.getInstance().isNetworkAvailable(context)) {
                    // The Handler binds to the calling thread's Looper, which is the main thread
                    // when called from onPostExecute.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerDeviceGcm(context);
                        }
                    }, 2000);
                } else {
                    if (!isBroadCastRegister) {
                        registerNetworkBroadcastReceiver();
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver to listen for network changes.
     * When the network becomes available, the device registration is started again.
     */

    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Connectivity broadcasts can arrive several times, and each one while online starts
            // another registration.
            if(NetworkUtils.getInstance().isNetworkAvailable(context))
            {
               registerDeviceGcm(context);
            }
        }
    }

    private class RegisterDeviceResult implements ApiCallAsyncTaskDelegate {

        private Context context;
        private String registrationId;

        public RegisterDeviceResult(Context context, String regId) {
            this.context = context;
            this.registrationId = regId;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                // The receiver is unregistered on success and the flag is cleared, so a later
                // success does not unregister it a second time.
                if (isBroadCastRegister) {
                    context.unregisterReceiver(broadCastReciver);
                    isBroadCastRegister = false;
                }
            } else {
                messageModel = responseParser.getErrorModel(result);
                // A 401 response means the session has expired, so sending again would fail the
                // same way.
                if (messageModel != null && messageModel.getStatusCode() == 401){
                    // session expired: no retry
                }else {
                    // While online a failed upload is sent again after 2 s, as the token fetch
                    // is; offline, the failure is dropped.
                    if (NetworkUtils.getInstance().isNetworkAvailable(context)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                registerDeviceToAppServer(context, registrationId);
                            }
                        }, 2000);
                    }
                }
            }
        }
    }
}
