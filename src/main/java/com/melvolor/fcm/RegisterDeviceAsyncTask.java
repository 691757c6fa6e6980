/*
 * Fetches the Firebase instance ID token off the main thread, saves it with the installed
 * versionCode through GcmUtils, and hands a two-element result to the delegate on the main thread.
 * Element 0 is the token and element 1 "SUCCESS"; on an exception element 0 stays null and element
 * 1 holds the error text. The delegate must be set before the task runs, since onPostExecute calls
 * it unconditionally.
 */
package com.melvolor.fcm;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melvolor.utils.AppConstants;

/**
 * This class fetches the push token for the device and stores it along with the app version.
 *
 */
public class RegisterDeviceAsyncTask extends AsyncTask<Void, Void, String[]> implements AppConstants {

    private RegisterDeviceDelegate delegate;
    private Context context;
    private GoogleCloudMessaging gcm;

    public RegisterDeviceDelegate getDelegate() {
        return delegate;
    }
    public void setDelegate(RegisterDeviceDelegate delegate) {
        this.delegate = delegate;
    }
    private String regid;

    public RegisterDeviceAsyncTask(Context context)
    {
        this.context = context;
    }


    @Override
    protected String[] doInBackground(Void... voids) {
        String msg;
        String[] result;

        try {

            regid = FirebaseInstanceId.getInstance().getToken();
            String regId = regid;

            GcmUtils.getInstance(context).setRegIdToPref(regid);
            // Storing the current versionCode beside the token lets GcmRegister detect an app
            // update and fetch again.
            GcmUtils.getInstance(context).setAppVersionPref(GcmUtils.getInstance(context).getAppVersion(context));
            result = new String[2];
            result[0] = regid;
            result[1] = "SUCCESS";

        } catch (Exception ex) {
            msg = "Error :" + ex.getMessage();
            result = new String[2];
            result[1] = msg;

        }



        return result;
    }


    @Override
    protected void onPostExecute(String[] s) {

        delegate.registerDeviceResult(s[0],s[1]);
        super.onPostExecute(s);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute(AsyncTask<Void, Void, String[]> registerDeviceAsyncTask) {
        if (Build.VERSION.SDK_INT < 13) {
            registerDeviceAsyncTask.execute();
        } else {
            registerDeviceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public interface RegisterDeviceDelegate{
        public void registerDeviceResult(String result,String message);
    }
}
