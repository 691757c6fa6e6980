/*
 * Keeps a single WebSocket connection for a driver app and turns the server's text messages into
 * broadcasts or notifications. getInstance rebinds the shared static context, preferences and role
 * on every call, and initSocketHelper then connects with the session key sent as a cookie.
 * onConnect sends a REG message, and a reply of SRE marks the user registered. Later messages are
 * dispatched by prefix: while the app is paused they become system notifications, and otherwise
 * they become broadcasts to the visible screens. If the socket drops or errors, a countdown timer
 * retries the connection every ten seconds until it is connected again.
 */
package com.melvolor.socket;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.codebutler.android_websockets.WebSocketClient;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.fcm.GcmUtils;
import com.melvolor.fcm.PushMessagingService;
import com.melvolor.location.LocationTracker;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * Handles the chat connection and messages.
 */
public class SocketHelper implements WebSocketClient.Listener, AppConstants {

    /**
     * Static and replaced on every getInstance call, so the singleton always reads preferences
     * through the most recent context passed in.
     */
    private static AppPreferenceManager appPreferenceManager;
    private static SocketHelper chatHelper = null;
    /**
     * Role read at getInstance; connecting and retrying are both skipped for "operator" and
     * "business owner", compared case-insensitively.
     */
    private static String userRole;
    /**
     * Set when the server answers SRE and cleared by onDisconnect and onError.
     */
    private boolean isRegistedred = false;
    /**
     * Set in onConnect and cleared in onDisconnect and onError; initSocketHelper and each timer
     * tick connect only while this is false.
     */
    private boolean isConnected = false;
    /**
     * Every notification method posts under this one id, so a newer notification replaces
     * whichever is showing.
     */
    public static final int NOTIFICATION_ID = 456789;
    private WebSocketClient webSocketClient;
    private String userId;
    private ErrorListener errorListener;
    /**
     * The total span is the current epoch time in milliseconds, which amounts to decades, so in
     * practice the timer keeps ticking every ten seconds until it is cancelled.
     */
    private SocketCountDownTimer socketCountDownTimer = new SocketCountDownTimer(System.currentTimeMillis(), TEN_SECONDS);
    /**
     * Static and overwritten by each getInstance call; every broadcast, notification and service
     * call goes through it.
     */
    private static Context context;
    private Activity activity;
    /**
     * Guards the retry timer so it is started only once; onConnect clears it.
     */
    private boolean isStarted;
    /**
     * Server message prefixes: SRE is compared as the whole message, and the rest are matched with
     * startsWith in onMessage.
     */
    private static final String REGISTERED = "SRE";
    private static final String CANCLE_JOB = "CGB";
    private static final String RIDE_LATER_JOB = "RLNJ";
    private static final String NEW_JOB = "NGB";
    private static final String CLOSED = "CLOSE";
    private static final String PASSENGER_CURRENT_BOOKING = "PCB";
    private static final String CANCELLED_BY_ADMIN = "CBA";
    private static final long TEN_SECONDS = 10000;
    /**
     * Notification stream volume saved by increaseNotificationVolume so that
     * resetNotificationVolume can put it back.
     */
    private int currentNotificationVolume;

    /**
     * Protected so that callers obtain the shared instance through getInstance.
     */
    protected SocketHelper() {
        // Exists According to a singleton
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the isRegistedred
     */
    public boolean isRegistedred() {
        return isRegistedred;
    }

    /**
     * @param isRegistedred the isRegistedred to set
     */
    public void setRegistedred(boolean isRegistedred) {
        this.isRegistedred = isRegistedred;
    }

    /**
     * @return the isConnected
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * @param isConnected the isConnected to set
     */
    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * @return the webSocketClient
     */
    public WebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    /**
     * @param webSocketClient the webSocketClient to set
     */
    public void setWebSocketClient(WebSocketClient webSocketClient) {
        this.webSocketClient = webSocketClient;
    }

    /**
     * The instance is created only once, but the preference manager, role and context are
     * refreshed on every call, even when the instance already exists.
     */
    public static SocketHelper getInstance(Context appContext) {
        appPreferenceManager = new AppPreferenceManager(appContext);
        userRole = appPreferenceManager.getUserRole();
        context = appContext;
        if (chatHelper == null) {
            chatHelper = new SocketHelper();

        }
        return chatHelper;
    }

    /**
     * check the chat service is running or not. If not start it
     */
    public void initSocketHelper() {

        // Depends on getInstance having run first, because connectChatService reads the static
        // context, role and preference manager.
        if (!isConnected()) {
            connectChatService(errorListener);
        }
    }

    /**
     * start and stop timer to check the connection
     */

    private void checkChatServiceConnected() {

        // Repeated errors while isStarted is true leave the running countdown alone; cancel
        // followed by start restarts it from the full span.
        if (socketCountDownTimer != null && !isStarted) {
            isStarted = true;
            socketCountDownTimer.cancel();
            socketCountDownTimer.start();
        }
    }

    /**
     * Connect the chat service
     *
     * @param errorListener
     */
    private void connectChatService(ErrorListener errorListener) {
        // Requires network access and a role other than the two excluded ones; userRole is null
        // until getInstance runs, and then this call throws NullPointerException.
        if (NetworkUtils.getInstance().isNetworkAvailable(context) && !userRole.equalsIgnoreCase("operator") && !userRole.equalsIgnoreCase("business owner")) {
            // The session key travels as the Cookie header "session=<key>".
            List<BasicNameValuePair> extraHeaders = Arrays.asList(
                    new BasicNameValuePair("Cookie", "session=" + appPreferenceManager.getSessionKey())
            );

            // The URL comes from the system property melvolor.socket.url when it is set, otherwise
            // from the built-in default; passing chatHelper routes every Listener callback to the
            // shared instance.
            WebSocketClient webSocketClient = new WebSocketClient(URI.create(System.getProperty("melvolor.socket.url", "ws://203.0.113.10:9092/websocket")), chatHelper, extraHeaders);
            setWebSocketClient(webSocketClient);
            // The outcome of the connect attempt comes back through onConnect, onDisconnect or
            // onError.
            getWebSocketClient().connect();

        }
    }

    /**
     * Stops the retry timer and clears isStarted so that a later drop can start it again, then
     * marks the socket connected and sends the registration message straight away.
     */
    @Override
    public void onConnect() {
        Logger.debug("Chat connected");
        socketCountDownTimer.cancel();
        isStarted = false;

        setConnected(true);
        registerUserToChatService();
    }

    /**
     * disconnect the the socket
     */
    public void dissconnectSocket() {
        // The timer is cancelled before disconnecting so that no tick can open a new connection
        // afterwards.
        if (socketCountDownTimer != null) {
            socketCountDownTimer.cancel();
        }
        if (getWebSocketClient() != null) {
            getWebSocketClient().disconnect();
        }
    }

    /**
     * Register user on the chat service
     */
    public void registerUserToChatService() {
        if (appPreferenceManager == null) {
            Logger.debug("Apppreferece manage is null");
        }

        // Builds the registration from the stored user id, the push token kept in preferences and
        // the session key, and sends it through SocketMessage; the server is expected to answer
        // SRE.
        userId = appPreferenceManager.getUserId();

        String deviceToken = GcmUtils.getInstance(context).getRegIdFromPref();

        String sessionKey = appPreferenceManager.getSessionKey();

        String registerMessage = createRegisterUserMessage(userId, deviceToken, sessionKey);

        SocketMessage chatMessage = new SocketMessage(registerMessage);

        Logger.debug("Chat Message---> register user " + userId);
        getWebSocketClient().send(chatMessage.toString());

    }

    /**
     * Each message is handled by the first branch that matches it, and text matching no prefix is
     * ignored.
     */
    @Override
    public void onMessage(String message) {

        Logger.debug("Web com.melvolor.socket-->" + message);


        // Only the exact text SRE, in any letter case, counts as registration; it broadcasts
        // SOCKET_STATUS true.
        if (message.equalsIgnoreCase(REGISTERED)) {
            setRegistedred(true);
            Logger.debug(message);
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.SocketStatusBroadcast");
            intent.putExtra(SOCKET_STATUS, true);
            context.sendBroadcast(intent);

        } else if (message.startsWith(CANCLE_JOB)) {
            sendCancelJobByPassengerNotification();

        } else if (message.startsWith(RIDE_LATER_JOB)) {
            sendNewRideLaterJobNotification();

        } else if (message.startsWith(NEW_JOB)) {

            // A bare NGB with no payload is ignored; otherwise the arrival time is stored and the
            // payload is passed on.
            if (!message.equalsIgnoreCase(NEW_JOB)) {
                // This local preference manager shadows the static field and is bound to the
                // current static context.
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
                appPreferenceManager.setNewJobTime(System.currentTimeMillis());
                sendNewJobNotification(message);
            }

        } else if (message.startsWith(CLOSED)) {
            // On CLOSE the timer is cancelled and the socket disconnected, all stored preferences
            // are wiped, and the LocationTracker service is stopped.
            dissconnectSocket();
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(context.getApplicationContext(), LocationTracker.class);
            context.stopService(intent);
        } else if (message.startsWith(PASSENGER_CURRENT_BOOKING)) {

            // Forwarded only when the stored role is neither "6" nor empty; unlike the connect
            // check, the role here is read fresh from preferences.
            if (!appPreferenceManager.getUserRole().equalsIgnoreCase("6") && !appPreferenceManager.getUserRole().equalsIgnoreCase("")) {
                Intent intent = new Intent();
                intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
                // replace removes every "PCB," in the text, not only the prefix: "PCB,{...}"
                // becomes "{...}".
                intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", message.replace("PCB,", ""));
                context.sendBroadcast(intent);
            }
        } else if (message.startsWith(CANCELLED_BY_ADMIN)) {
            sendCancelJobByAdminNotification();

        }


    }

    /**
     * Joins the parts with backticks: user 42, token abc and session s1 give "REG`42`abc`s1".
     */
    private String createRegisterUserMessage(String userId, String clientId,
                                             String sessionKey) {
        // REG`userid`clientid`sessionkeys
        String reg = "REG" + "`" + userId + "`"
                + clientId + "`" + sessionKey;
        return reg;
    }

    @Override
    public void onMessage(byte[] data) {
        // Binary frames are only logged; toString on a byte array prints its type and identity
        // hash, not its contents.
        Logger.debug("New Message Recieved-->" + data.toString());

    }

    /**
     * Clears both flags and stops the timer, then restarts retries only for code 0;
     * checkChatServiceConnected starts the timer only if onConnect has cleared isStarted.
     * Listeners receive SOCKET_STATUS false in every case.
     */
    @Override
    public void onDisconnect(int code, String reason) {
        Logger.debug("Chat disconnected--->" + code + ":" + reason);
        setConnected(false);
        setRegistedred(false);
        socketCountDownTimer.cancel();
        if (code == 0) {
            checkChatServiceConnected();
        }
        Intent intent = new Intent();
        intent.setAction("com.melvolor.driver.SocketStatusBroadcast");
        intent.putExtra(SOCKET_STATUS, false);
        context.sendBroadcast(intent);

    }

    /**
     * Clears the flags and asks for a retry without cancelling the timer or broadcasting a status
     * change.
     */
    @Override
    public void onError(Exception error) {
        Logger.debug("exeception-->" + error.getMessage());
        setConnected(false);
        setRegistedred(false);
        checkChatServiceConnected();
    }

    /**
     * Notifies the driver about a new job
     */

    private void sendNewJobNotification(String message) {

        // When ApplicationController.IS_PAUSED is set, it raises the volume and posts a
        // notification with a custom sound that opens DriverMenuActivity with the job payload.
        // Otherwise the payload is broadcast to the foreground UI.
        AlertDialogMessage.cancelPreviousAlertDialog();

        if (ApplicationController.IS_PAUSED) {
            increaseNotificationVolume();
            String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " +
                    appPreferenceManager.getLastName() + "," + "\n" +
                    context.getString(R.string.new_job_dialog_notification_msg);

            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("NEW_JOB_NOTIFICATION", true);
            // Strips the prefix: "NGB,{...}" becomes "{...}", which is passed on as TOUR_MODEL.
            intent.putExtra("TOUR_MODEL", message.replace("NGB,", ""));
            // Request code 0 is shared with the other notifications; FLAG_UPDATE_CURRENT replaces
            // the extras of an existing matching intent, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(PushMessagingService.getNotificationIcon())
                            .setContentTitle(context.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                            .setContentText(notificationMsg);
            // Plays the raw resource new_job_notification through an android.resource URI instead
            // of the default sound.
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_job_notification));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            resetNotificationVolume();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.NewJobBroadCast");
            intent.putExtra("TOUR_MODEL", message.replace("NGB,", ""));
            context.sendBroadcast(intent);

        }
    }


    /**
     * Creates a new message for cancel job by passenger
     */
    private void sendCancelJobByPassengerNotification() {
        // Passenger cancellations do not raise the volume; DEFAULT_ALL uses the system default
        // sound, vibration and lights. In the foreground it broadcasts IS_ADMIN_CANCEL false.
        AlertDialogMessage.cancelPreviousAlertDialog();
        if (ApplicationController.IS_PAUSED) {
            String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " +
                    appPreferenceManager.getLastName() + "," + "\n" +
                    context.getString(R.string.cancel_job_dialog_notification_msg);

            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);

            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(PushMessagingService.getNotificationIcon())
                            .setContentTitle(context.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                            .setContentText(notificationMsg);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.CancelJobBroadcast");
            intent.putExtra("IS_ADMIN_CANCEL", false);
            context.sendBroadcast(intent);
        }
    }




    /**
     * Sends a new booking notification
     */
    private void sendNewRideLaterJobNotification() {

        // Follows the new-job path with the custom sound and raised volume, but carries no
        // payload; the extra is keyed by the broadcast action name with the value false.
        AlertDialogMessage.cancelPreviousAlertDialog();
        if (ApplicationController.IS_PAUSED) {
            increaseNotificationVolume();
            String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " +
                    appPreferenceManager.getLastName() + "," + "\n" +
                    context.getString(R.string.new_job_dialog_notification_msg);

            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", true);
            intent.putExtra("com.melvolor.driver.AdvanceBookingBroadcast", false);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(PushMessagingService.getNotificationIcon())
                            .setContentTitle(context.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                            .setContentText(notificationMsg);
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_job_notification));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            resetNotificationVolume();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.AdvanceBookingBroadcast");
            intent.putExtra("com.melvolor.driver.AdvanceBookingBroadcast", false);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Saves the current notification volume and then sets the stream to its maximum; flag 0 shows
     * no volume UI. A second call before a reset would save the maximum instead.
     */
    public void increaseNotificationVolume() {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            currentNotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
        }
    }

    /**
     * Restores the saved level; if increaseNotificationVolume never ran, the saved value is 0 and
     * the stream is set to 0.
     */
    public void resetNotificationVolume() {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotificationVolume, 0);
        }
    }

    /**
     * Sends notification when admin cancel job
     */
    private void sendCancelJobByAdminNotification() {

        // Raises the volume, uses the default sound, vibration and lights, and reuses the
        // passenger-cancel extra; its pending intent omits FLAG_ONE_SHOT. In the foreground it
        // broadcasts IS_ADMIN_CANCEL true.
        AlertDialogMessage.cancelPreviousAlertDialog();
        if (ApplicationController.IS_PAUSED) {
            increaseNotificationVolume();
            String notificationMsg = context.getResources().getString(R.string.hi_text) + appPreferenceManager.getFirstName() + " " +
                    appPreferenceManager.getLastName() + "\n" +
                    context.getString(R.string.cancel_job_dialog_notification_msg_admin);

            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);

            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(PushMessagingService.getNotificationIcon())
                            .setContentTitle(context.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                            .setContentText(notificationMsg);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            resetNotificationVolume();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.melvolor.driver.CancelJobBroadcast");
            intent.putExtra("IS_ADMIN_CANCEL", true);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Retry timer; onFinish does nothing, so all of the work happens in onTick.
     */
    private class SocketCountDownTimer extends CountDownTimer {

        public SocketCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        /**
         * Reconnects only while the socket is disconnected, a non-empty session key is stored and
         * the role is allowed. Otherwise the timer cancels itself, for example once connected or
         * after CLOSE has wiped the session.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // If the chat connected make cancel the timer
            if (!isConnected() && appPreferenceManager.getSessionKey() != null && !appPreferenceManager.getSessionKey().equals("") && !userRole.equalsIgnoreCase("operator") && !userRole.equalsIgnoreCase("business owner")) {

                connectChatService(errorListener);

            } else {
                socketCountDownTimer.cancel();
            }
        }
    }
}
