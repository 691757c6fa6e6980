/*
 * Polls the server for the notification badge count while a user session exists and broadcasts
 * each count to the app. onCreate makes the first call only when a session key is stored. Each
 * reply schedules the next call 60 seconds later on a new one-shot Timer, which checks the session
 * key again before calling. A 401 reply stops the cycle; any other failed reply still schedules
 * the next call.
 */
package com.melvolor.networking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melvolor.model.MessageModel;
import com.melvolor.model.NotificationHistoryModel;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BadgeCountService extends Service {

    private ResponseParser responseParser;


    private Context context;

    private ApiCallAsyncTask badgeCountApiCallAsynctask;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; null is returned to any client.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppPreferenceManager preferenceManager = new AppPreferenceManager(context);
        String sessionKey = preferenceManager.getSessionKey();
        if (sessionKey != null && !sessionKey.equalsIgnoreCase("")) {
            callBadgeCountApi();
        }
        Logger.debug("BadgeCount Service");
    }

    private void callBadgeCountApi() {
        badgeCountApiCallAsynctask = AsyncTaskForRequest.getBadgeCountApiCallAsyncTask(context, new BadgeCountApiCallResult());
        badgeCountApiCallAsynctask.execute(badgeCountApiCallAsynctask);
    }

    private class BadgeCountApiCallResult implements ApiCallAsyncTaskDelegate{

        @Override
        public void apiCallResult(String result) {
            responseParser = new ResponseParser(BadgeCountService.this);
            NotificationHistoryModel notificationHistoryModel = responseParser.getNotificationHistoryModel(result);
            Logger.debug("Badge Count Response" + result);
            if (notificationHistoryModel == null){
                MessageModel messsagModel = responseParser.getErrorModel(result);
                // An unauthorized reply returns before the timer is scheduled, which ends polling
                // until the service is created again.
                if (messsagModel != null && messsagModel.getStatusCode() == 401){
                    return;
                }
            } else {
                sendBroadcast(notificationHistoryModel);
            }
            // The session key is read again when the timer fires, so a logout during the wait
            // stops the chain.
            TimerTask badgeCountTimerTask = new TimerTask() {
                @Override
                public void run() {
                    AppPreferenceManager preferenceManager = new AppPreferenceManager(context);
                    String sessionKey = preferenceManager.getSessionKey();
                    if (sessionKey != null && !sessionKey.equalsIgnoreCase("")) {
                        callBadgeCountApi();
                    }
                }
            };

            Timer timer = new Timer();
            // A one-shot delay of 60000 ms, so the next call starts one minute after this reply
            // arrives rather than at a fixed rate.
            timer.schedule(badgeCountTimerTask, 60000);
        }
    }

    private void sendBroadcast(NotificationHistoryModel notificationHistoryModel) {
        Intent intent = new Intent();
        // Receivers filter on this action and read the count from the badge_count extra.
        intent.setAction("com.melvolor.driver.BadgeCountBroadcast");
        intent.putExtra("badge_count", notificationHistoryModel.getBadgeCount());
        Logger.debug("BadgeCount :" + notificationHistoryModel.getBadgeCount());
        sendBroadcast(intent);
    }
}
