/*
 * Runs one HTTP request described by an AbstractApiModel on a background thread and hands the raw
 * JSON string back through ApiCallAsyncTaskDelegate on the main thread. Callers build the task,
 * then set the HTTP method, the model, the delegate and any progress-dialog options, and start it
 * with execute(task). A task built from an Activity shows a ProgressDialog in onPreExecute, and
 * onPostExecute dismisses it; a task built from a Context shows none. Each reply is first checked
 * for a 401 error, which disconnects the socket and clears stored preferences before the delegate
 * sees the result.
 */
package com.melvolor.networking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.JsonSyntaxException;
import com.melvolor.R;
import com.melvolor.model.MessageModel;
import com.melvolor.socket.SocketHelper;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

public class ApiCallAsyncTask extends AsyncTask<Void, Void, String> implements AppConstants, DialogInterface.OnDismissListener {

    /**
     * Called when the progress dialog is dismissed before the request has answered; see onDismiss
     * for the exact condition.
     */
    public interface ProgressBarDismissListener {
        void onProgressBarDismiss();
    }

    private Context context;
    private Activity activity;
    private int httpMethod;
    private AbstractApiModel requestModel;
    private ApiCallAsyncTaskDelegate delegate;
    private boolean isProgressBarVisible = true;
    private ProgressDialog progressDialog;

    private ProgressBarDismissListener progressBarDismissListener;
    private String progressBarTitle;
    private String progressBarMsg;
    private boolean isProgressBarCancellable;
    /**
     * Holds the raw server reply, written by doInBackground; onDismiss reads it to tell whether a
     * reply has arrived, so it stays null until then.
     */
    private String jsonPostResponse;
    /**
     * Set at the start of onPostExecute so that the dismissal done there does not reach
     * progressBarDismissListener.
     */
    private boolean restrictProgressBarDissmiss;


    protected static final String X_API_VERSION = "x-api-version";

    public ApiCallAsyncTask(Activity activity) {
        this.activity=activity;
        // context is set as well, because the network check in doInBackground and ResponseParser
        // in onPostExecute both read context.
        this.context = activity;
        progressBarTitle = "";
        progressBarMsg = "Loading...";
        isProgressBarCancellable = false;
    }

    /**
     * Leaves activity null, so no progress dialog is created and onPostExecute parses the reply
     * through the context branch.
     */
    public ApiCallAsyncTask(Context context) {
        this.context = context;
        progressBarTitle = "";
        progressBarMsg = "Loading...";
        isProgressBarCancellable = false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProgressBarVisible(boolean isProgressBarVisible) {
        this.isProgressBarVisible = isProgressBarVisible;
    }

    public void setProgressBarTitle(String progressBarTitle) {
        this.progressBarTitle = progressBarTitle;
    }

    public void setProgressBarMessage(String progressBarMessage) {
        this.progressBarMsg = progressBarMessage;
    }

    public void setProgressBarCancellable(boolean isCancellable) {
        this.isProgressBarCancellable = isCancellable;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * requestModel must not be null here, since the log line calls into it straight away. The
     * post data is not logged, as it can hold a password.
     */
    public void setApiModel(AbstractApiModel requestModel) {
        this.requestModel = requestModel;
        Logger.debug("Api RequestUrl: " + requestModel.getRequestUrl());
    }

    public void setApiCallAsyncTaskDelegate(ApiCallAsyncTaskDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOnProgressBarDismissListener(ProgressBarDismissListener progressBarDismissListener) {
        this.progressBarDismissListener = progressBarDismissListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built only for an Activity that is still alive; otherwise progressDialog
        // stays null and the request runs without one.
        if (activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(progressBarTitle);
            progressDialog.setOnDismissListener(this);
            progressDialog.setMessage(progressBarMsg);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(isProgressBarCancellable);
            progressDialog.setCanceledOnTouchOutside(false);
            if (isProgressBarVisible && !activity.isFinishing()) {
                // show() can throw if the window is gone between the check and the call, so the
                // failure is printed and the request still runs.
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
        String jsonResponse = "";

        APICall apiCall = new APICall();

        // Without a network no request is made, and a locally built error JSON with the
        // slow-connection string is returned, so the delegate still gets a reply to parse.
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            jsonResponse = CommonUtils.getInstance().getErrorJson(context.getResources().getString(R.string.internet_connection_slow));
        } else {
            try {
                // 0: GET, 1: POST, 2: PUT, 3: DELETE
                if (httpMethod == 0) {
                    jsonPostResponse = apiCall.jsonFromUrlGetRequest(requestModel, activity, context);
                } else if (httpMethod == 1) {
                    jsonPostResponse = apiCall.jsonFromUrlPostRequest(requestModel, activity, context);
                } else if (httpMethod == 2) {
                    jsonPostResponse = apiCall.jsonFromUrlPutRequest(requestModel, activity, context);
                } else if (httpMethod == 3) {
                    jsonPostResponse = apiCall.jsonFromUrlDeleteRequest(requestModel, activity, context);
                }
                // An httpMethod outside 0 to 3 makes no request and leaves jsonPostResponse
                // unchanged, so the task returns that field's value, which is null if it was never
                // set.
                jsonResponse = jsonPostResponse;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                jsonResponse = "";
            }
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.debug("Api Response Data: " + result);
        // Raised before the dismiss below, so onDismiss treats that dismissal as normal
        // completion.
        restrictProgressBarDissmiss = true;
        MessageModel messageModel;
        if (activity != null) {
            ResponseParser responseParser = new ResponseParser(activity);
            messageModel = responseParser.getErrorModel(result);
            // A 401 status ends the local session: the socket is closed and all stored preferences
            // are cleared before the delegate runs.
            if (messageModel != null && messageModel.getStatusCode() == 401) {
                SocketHelper.getInstance(activity.getApplicationContext()).dissconnectSocket();
                new AppPreferenceManager(activity).clearAllData();
            }
        } else if (context != null) {
            ResponseParser responseParser = new ResponseParser(context);
            messageModel = responseParser.getErrorModel(result);
            if (messageModel != null && messageModel.getStatusCode() == 401) {
                SocketHelper.getInstance(context.getApplicationContext()).dissconnectSocket();
                new AppPreferenceManager(context).clearAllData();
            }
        }
        try {
            if (progressDialog != null && activity != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // A cancelled task never calls the delegate; exceptions thrown by the delegate are printed
        // here and do not propagate.
        if (!isCancelled()) {
            try {
                if (delegate != null && activity != null && !activity.isFinishing()) {
                    delegate.apiCallResult(result);
                } else if (delegate != null && context != null) {
                    delegate.apiCallResult(result);
                }
            } catch (JsonSyntaxException jsonExecption) {
                jsonExecption.printStackTrace();
            } catch (IllegalArgumentException illegarArgumentException) {
                illegarArgumentException.printStackTrace();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this instead of onPostExecute for a cancelled task, so this is where the
        // dialog must be closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Fires only for a dismissal that happens before onPostExecute and before any reply is
        // stored, for example when the user backs out of a cancellable dialog or the task is
        // cancelled while the request is pending.
        if (progressBarDismissListener != null && restrictProgressBarDissmiss == false && jsonPostResponse == null) {
            progressBarDismissListener.onProgressBarDismiss();
        }
    }

    /**
     * Starts the given task, normally this same instance. Up to API 12 it uses plain execute();
     * from API 13 it runs on THREAD_POOL_EXECUTOR, so several API calls run in parallel instead of
     * queueing one behind another.
     */
    @TargetApi(11)
    public void execute(AsyncTask<Void, Void, String> asyncTask) {
        if (Build.VERSION.SDK_INT <= 12) {
            asyncTask.execute();
        } else {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
