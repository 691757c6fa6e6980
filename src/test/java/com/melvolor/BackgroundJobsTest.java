/*
 * Runs the app's background work, namely the websocket helper, push token registration and push
 * messages, the badge count service, the location tracker with real and fake fixes, the offline
 * trip-end sync and the trip CSV download, against the back-end from JobRun. Results are checked
 * where they land: messages the back-end's socket received, notifications and their tap intents,
 * broadcasts, the local database and CSV files, and the back-end state. device() resets the
 * Android id, the GcmUtils instance and ApplicationController's location statics before each test,
 * and closeSocket runs both there and after each test, because these are process-wide and would
 * carry over between tests. The socket, HTTP and tracker work runs on other threads, so the tests
 * poll with waitUntil rather than asserting at once.
 */
package com.melvolor;

import static com.melvolor.JobRun.app;
import static com.melvolor.JobRun.backEnd;
import static com.melvolor.JobRun.loginAs;
import static com.melvolor.JobRun.nextStartedActivity;
import static com.melvolor.JobRun.texts;
import static com.melvolor.JobRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.melvolor.application.ApplicationController;
import com.melvolor.dao.DbHelper;
import com.melvolor.driver.DriverJobsTest;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.driver.JobHistoryInvoiceActivity;
import com.melvolor.fcm.GcmUtils;
import com.melvolor.fcm.PushInstanceIDService;
import com.melvolor.fcm.PushMessagingService;
import com.melvolor.fcm.RegisterDeviceToAppServer;
import com.melvolor.fragment.NotificationFragment;
import com.melvolor.location.LocationTracker;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourEndModel;
import com.melvolor.models.GpsModel;
import com.melvolor.networking.BadgeCountService;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.socket.SocketHelper;
import com.melvolor.standin.BackEnd;
import com.melvolor.standin.State;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * The jobs the platform or the app's services start: push registration and messages, the websocket
 * link, location tracking, the badge count and the offline trip-end sync.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The back-end shared through JobRun; its socket side records the cookies and messages it
     * receives and can send to or drop a user's link.
     */
    private final BackEnd backEnd = backEnd();

    /** A device as the app meets it: an Android id, and one process whose token holder starts empty. */
    @Before
    public void device() throws Exception {
        // The secure settings get a fixed Android id before any code under test reads one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Field holder = GcmUtils.class.getDeclaredField("gcmUtils");
        holder.setAccessible(true);
        // GcmUtils's static instance is cleared by reflection, so the next getInstance builds a
        // new holder rather than reusing one from an earlier test.
        holder.set(null, null);
        ApplicationController.IS_FAKE_LOCATION = false;
        // Fake location mode is turned off and the stored location data reset, so a fix from an
        // earlier test does not seed this one's filter.
        ApplicationController.resetLocationData();
        closeSocket();
    }

    @After
    public void closeSocket() throws InterruptedException {
        // A connection still being opened is let open first: a close sent before that is lost.
        DriverJobsTest.settle();
        // The tracker's last fix is process-wide: a later test's home screen would start there.
        ApplicationController.PASSENGER_CURRENT_LAT = null;
        ApplicationController.PASSENGER_CURRENT_LNG = null;
    }

    @Test
    public void socketRegistersAndDeliversEachMessageTypeThenReconnectsAfterADrop() throws Exception {
        State.User driver = loginAs("driver@example.com");
        SocketHelper socket = SocketHelper.getInstance(app());
        socket.initSocketHelper();
        // Registration alone is not enough: the last socket status broadcast must also report the
        // link connected.
        waitUntil("SRE", () -> socket.isRegistedred() && lastSocketStatus());
        assertTrue(backEnd.socket.cookies.contains("session=" + driver.sessionKey));
        // The REG message holds the user id, the stored push token and the session key, separated
        // by backquotes.
        assertTrue(backEnd.socket.received.contains("REG`" + driver.id + "`" + GcmUtils.getInstance(app()).getRegIdFromPref() + "`" + driver.sessionKey));

        // Each job message raises the driver's notification, whose tap opens the driver home for it.
        assertEquals(true, notificationFor(driver, "CGB").getBooleanExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", false));
        // Both cancel messages set the same extra on the driver home's intent.
        assertEquals(true, notificationFor(driver, "CBA").getBooleanExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", false));
        assertEquals(true, notificationFor(driver, "RLNJ").getBooleanExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", false));
        // The text after the comma is passed on unchanged as the TOUR_MODEL extra, and the time of
        // the new job is stored.
        Intent newJob = notificationFor(driver, "NGB,{\"tourId\":\"77\"}");
        assertEquals(true, newJob.getBooleanExtra("NEW_JOB_NOTIFICATION", false));
        assertEquals("{\"tourId\":\"77\"}", newJob.getStringExtra("TOUR_MODEL"));
        assertTrue(new AppPreferenceManager(app()).getNewJobTime() > 0);

        // A dropped link is opened and registered again.
        int regs = countReg();
        assertTrue(backEnd.socket.drop(driver.id));
        waitUntil("reconnect", () -> countReg() > regs && backEnd.socket.byUser.containsKey(driver.id));

        // CLOSE ends the session on this device.
        backEnd.socket.sendTo(driver.id, "CLOSE");
        // CLOSE stops the location tracker service, clears the stored session and disconnects the
        // socket.
        waitUntil("CLOSE", () -> {
            Intent stopped = shadowOf(app()).getNextStoppedService();
            return stopped != null && stopped.getComponent().getClassName().equals(LocationTracker.class.getName());
        });
        assertEquals("", new AppPreferenceManager(app()).getSessionKey());
        waitUntil("closed", () -> !socket.isConnected());

        // A passenger gets the current booking as a broadcast.
        State.User passenger = loginAs("passenger@example.com");
        // The same helper instance is started again for the passenger, whose session is now the
        // stored one.
        SocketHelper.getInstance(app()).initSocketHelper();
        waitUntil("passenger REG", () -> socket.isRegistedred());
        backEnd.socket.sendTo(passenger.id, "PCB,{\"status\":\"accepted\"}");
        // The PCB payload reaches the app as the passenger booking broadcast, with the JSON
        // unchanged in its extra.
        waitUntil("PCB", () -> lastBroadcastIntent(AppConstants.PASSENGER_CURRENT_BOOKING_BROADCAST) != null);
        assertEquals("{\"status\":\"accepted\"}", lastBroadcastIntent(AppConstants.PASSENGER_CURRENT_BOOKING_BROADCAST)
                .getStringExtra("PASSENGER_CURRENT_BOOKING_JSON"));
    }

    @Test
    public void registersThePushTokenAndStoresARefreshedOne() {
        State.User driver = loginAs("driver@example.com");
        new RegisterDeviceToAppServer(app()).startRegisteringDevice();
        // Registering stores the device for the user on the back-end; the token sent must be
        // Firebase's and the one kept in preferences.
        waitUntil("device registration", () -> backEnd.state.devices.containsKey(driver.id));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, backEnd.state.devices.get(driver.id).get("deviceToken").getAsString());
        assertEquals(token, GcmUtils.getInstance(app()).getRegIdFromPref());

        // Firebase issues a new token and starts the service, whose broadcast stores it.
        app().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        // The service is started with the id event action, as Firebase would start it; the wait
        // ends when the stored token differs from the old one, and the next line checks it is
        // Firebase's current token.
        Robolectric.buildService(PushInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        waitUntil("refreshed token", () -> !token.equals(GcmUtils.getInstance(app()).getRegIdFromPref()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), GcmUtils.getInstance(app()).getRegIdFromPref());

        // An upload the server refuses is sent again 2 s later, not at once.
        BackEnd backEnd = backEnd();
        // The real handler is kept so the finally block can restore it.
        BackEnd.Endpoint register = backEnd.endpoint("DEVICE_REGISTRATION_URL");
        synchronized (backEnd.state) {
            // The device entry is removed under the state's lock, so the resend below can be seen
            // as it returns.
            backEnd.state.devices.remove(driver.id);
        }
        int uploads = backEnd.answered.get("DEVICE_REGISTRATION_URL");
        // Every upload is now answered with a 500 refusal.
        backEnd.on("DEVICE_REGISTRATION_URL", call -> BackEnd.error(500, "Please try again later."));
        try {
            new RegisterDeviceToAppServer(app()).startRegisteringDevice();
            JobRun.awaitAnswer("DEVICE_REGISTRATION_URL", uploads);
            // Once more, so that a resend made at once, on taking the refusal, is answered too.
            JobRun.awaitAnswer("DEVICE_REGISTRATION_URL", uploads);
            // Only one upload was answered, so the refusal did not cause an immediate resend.
            assertEquals(uploads + 1, (int) backEnd.answered.get("DEVICE_REGISTRATION_URL"));
        } finally {
            // The real handler is back before the delay, so the delayed resend can succeed.
            backEnd.on("DEVICE_REGISTRATION_URL", register);
        }
        JobRun.idleFor(2000);
        waitUntil("the upload sent again", () -> backEnd.state.devices.containsKey(driver.id));
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheNotificationsScreen() throws Exception {
        State.User driver = loginAs("driver@example.com");
        // The back-end holds the notification too, since the notifications screen lists from it.
        backEnd.state.addNotification(driver, "Fuel prices change on Monday.");
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("body", "Fuel prices change on Monday.");
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A driver session raises the push under the driver's notification id.
        Notification notification = shadowOf(manager).getNotification(PushMessagingService.DRIVER_NOTIFICATION_ID);
        assertEquals("Fuel prices change on Monday.", shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        // The intent the tap started builds the driver home, which must open on the notifications
        // fragment showing the message and tell the back-end to reset the driver's count.
        DriverMenuActivity home = Robolectric.buildActivity(DriverMenuActivity.class, nextStartedActivity()).setup().get();
        waitUntil("notifications listed", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment
                && texts(home.findViewById(R.id.content_frame)).contains("Fuel prices change on Monday."));
        waitUntil("count reset", () -> backEnd.state.notificationsReset.containsKey(driver.id));
        home.finish();

        // A passenger's tap opens the passenger home on the same screen.
        State.User passenger = loginAs("passenger@example.com");
        backEnd.state.addNotification(passenger, "Rides are 10% off today.");
        // The same push intent is reused with a new body; a passenger session raises it under the
        // passenger notification id.
        Robolectric.buildService(PushMessagingService.class, push.putExtra("body", "Rides are 10% off today.")).create().startCommand(0, 1);
        shadowOf(manager).getNotification(PushMessagingService.PASSENGER_NOTIFICATION_ID).contentIntent.send();
        Intent opened = nextStartedActivity();
        assertEquals(PassengerMenuActivity.class.getName(), opened.getComponent().getClassName());
        PassengerMenuActivity passengerHome = Robolectric.buildActivity(PassengerMenuActivity.class, opened).setup().get();
        JobRun.idleFor(500);
        waitUntil("passenger notifications listed", () -> passengerHome.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment
                && texts(passengerHome.findViewById(R.id.content_frame)).contains("Rides are 10% off today."));
    }

    @Test
    public void badgeCountReachesTheHeaderAndTheMenu() {
        // Two notifications on the back-end give a badge count of 2.
        State.User driver = loginAs("driver@example.com");
        backEnd.state.addNotification(driver, "One");
        backEnd.state.addNotification(driver, "Two");
        DriverMenuActivity home = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
        // The badge service is built from the intent the home screen started, not started
        // directly.
        Robolectric.buildService(BadgeCountService.class, startedService(BadgeCountService.class)).create();
        waitUntil("badge", () -> {
            TextView header = home.findViewById(R.id.content_frame).findViewById(R.id.txt_notification_count);
            ListView list = home.findViewById(R.id.menu_frame).findViewById(R.id.lv_side_menu);
            // The menu row is built through the adapter with no recycled view, so it reflects the
            // adapter's current count.
            TextView menu = list.getAdapter().getView(AppConstants.NOTIFICATION_COUNT_DRIVER_POSITION, null, list).findViewById(R.id.txt_side_menu_badge);
            return "2".contentEquals(header.getText()) && header.getVisibility() == View.VISIBLE
                    && "2".contentEquals(menu.getText()) && menu.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void locationTrackerSendsValidFixesOverTheSocketAndKeepsTheTripRoute() throws Exception {
        State.User driver = loginAs("driver@example.com");
        // On duty, as the tracker's sending needs the driver to be.
        new AppPreferenceManager(app()).setDriverOnDutyStatus(true);
        // A device with location on and GPS among the allowed providers.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.System.putString(app().getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        SocketHelper.getInstance(app()).initSocketHelper();
        waitUntil("socket", () -> SocketHelper.getInstance(app()).isRegistedred());
        DbHelper.init(app());
        TourDetailModel trip = new TourDetailModel();
        trip.setTourId("501");
        // A trip 501 is inserted and set to started in the local database, so accepted fixes are
        // kept for it.
        TourDetailModel.insertTourData(trip);
        TourDetailModel.updateTourStatus("501", "started");

        LocationTracker tracker = Robolectric.buildService(LocationTracker.class).create().startCommand(0, 1).get();
        // The tracker runs as a foreground service under the notification id checked here.
        assertEquals(247871, shadowOf(tracker).getLastForegroundNotificationId());
        JobRun.idleFor(10);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(12.971600, 77.594600));
        JobRun.idleFor(3000);
        Thread.sleep(3000);
        // About 30 m north of the first fix; the first only seeds the filter, so only this one is
        // sent.
        shadowOf(locations).simulateLocation(fix(12.971870, 77.594600));
        // The message holds driver id, trip id, latitude, longitude and session key; doubles print
        // without trailing zeros, so 12.971870 appears as 12.97187.
        waitUntil("GPS sent", () -> backEnd.socket.received.contains("GPS`" + driver.id + "`501`12.97187`77.5946`" + driver.sessionKey));
        assertEquals(12.97187, driver.lat, 1e-9);

        List<GpsModel> route = GpsModel.getTourGpsData("501");
        // Only the second fix is kept for the trip's route and in the stored valid fixes.
        assertEquals(1, route.size());
        assertEquals(12.97187, route.get(0).getLat(), 1e-9);
        assertEquals("12.97187,77.5946", storedFixes());
        Intent valid = lastBroadcastIntent(AppConstants.DRIVER_VALID_LOCATION_BROADCAST);
        assertEquals(12.97187, valid.getDoubleExtra("latitude", 0), 1e-9);

        // Turning GPS off reaches the app as its own GPS status broadcast.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        waitUntil("GPS status", () -> lastBroadcastIntent(AppConstants.GPS_STATUS_CHANGE_BROADCAST) != null);
    }

    @Test
    public void fakeLocationFromSettingsReplaysTheTrackAndSendsTheFixesTheFilterAccepts() throws Exception {
        State.User driver = loginAs("driver@example.com");
        DriverMenuActivity home = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
        waitUntil("socket", () -> SocketHelper.getInstance(app()).isRegistedred());
        home.onMenuSelected(8);
        JobRun.idleFor(100);
        ((ToggleButton) home.findViewById(R.id.tbtn_fake_location)).performClick();
        assertTrue(ApplicationController.IS_FAKE_LOCATION);
        ServiceController<LocationTracker> fake = Robolectric.buildService(LocationTracker.class, startedService(LocationTracker.class)).create();

        // Every point of the track but the last is replayed, one a second, in order.
        List<String> track = Files.readAllLines(Paths.get("src/main/resources/s3_0306_0730.txt"));
        waitUntil("track replayed", () -> fakeFixes().size() == track.size() - 1);
        for (int i = 0; i < track.size() - 1; i++) {
            String[] point = track.get(i).split(",");
            // Latitude and longitude pass through Double.valueOf, so e.g. "12.971600" compares as
            // "12.9716", the form the broadcasts carry.
            assertEquals(point[0] + "," + Double.valueOf(point[1]) + "," + Double.valueOf(point[2]), fakeFixes().get(i));
        }
        // The first fix only seeds the filter; at about 37 km/h each third fix is the 27 m on from the
        // last accepted one that the filter asks for: those are stored and sent to the back-end.
        String accepted = "12.97184,77.59475;12.97208,77.5949;12.97232,77.59505";
        waitUntil("accepted fixes sent", () -> gpsSent(driver).equals(accepted));
        // The accepted fixes sent and those stored for the filter are the same.
        assertEquals(accepted, storedFixes());

        // Turning it off stops the fake tracker.
        ((ToggleButton) home.findViewById(R.id.tbtn_fake_location)).performClick();
        assertFalse(ApplicationController.IS_FAKE_LOCATION);
        // The tracker built here is destroyed as well.
        fake.destroy();
    }

    @Test
    public void tripEndedWithoutNetworkIsStoredThenSentWithItsCsvWhenTheNetworkReturns() throws Exception {
        State.User driver = loginAs("driver@example.com");
        State.Tour tour = startedTour(driver);
        driver.onDuty = true;
        new AppPreferenceManager(app()).setDriverOnDutyStatus(true);
        // Mounted external storage lets the trip's CSV file be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DriverMenuActivity home = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
        waitUntil("the running trip", () -> home.findViewById(R.id.btn_end_trip) != null && home.findViewById(R.id.btn_end_trip).isShown());
        // The trip's fixes as the location tracker broadcasts them, 500 m apart: the first seeds the
        // filter, the two after it are kept for the trip. The last 500 m take three minutes, slow
        // enough to count as waiting.
        long t = System.currentTimeMillis() - 600000;
        for (int i = 0; i < 3; i++) {
            app().sendBroadcast(new Intent("com.melvolor.driver.LocationBroadcast").putExtra("location_time", String.valueOf(t + i * i * 60000))
                    .putExtra("latitude", String.valueOf(12.9716 + i * 0.0045)).putExtra("longitude", "77.5946").putExtra(AppConstants.ACCURACY, "5"));
            JobRun.idleFor(10);
        }
        // Two kept fixes: the first only seeded the filter.
        waitUntil("the trip's fixes", () -> GpsModel.getTourGpsData(tour.id) != null && GpsModel.getTourGpsData(tour.id).size() == 2);

        // With no network, ending the trip keeps it for later and shows the offline invoice.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved, so it can be restored when the network returns.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network makes the phone offline for the trip end.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // As after a restart mid-trip, no fix has been accepted since the app started.
        ApplicationController.VALID_LAST_LAT = null;
        ApplicationController.VALID_LAST_LNG = null;
        home.findViewById(R.id.btn_end_trip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        Intent invoice = JobRun.waitForNextScreen();
        assertEquals(JobHistoryInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice opens in offline mode, the pending trip end is stored locally for this trip,
        // and the back-end still holds the trip as started.
        assertTrue(invoice.getBooleanExtra("IS_OFFLINE", false));
        assertEquals(tour.id, TourEndModel.getTourEndModel().getTourId());
        assertEquals("started", tour.status());
        // On the phone the trip has ended: Current Jobs no longer takes it for the current one.
        assertNull(TourDetailModel.getCurrentTourId());

        // The network returns: the CSV goes up, then the trip is ended at the back-end.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast starts the sync that uploads the CSV and ends the trip.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait ends only once the back-end has the trip ended and the stored pending end has
        // been cleared.
        waitUntil("trip ended", () -> "ended".equals(tour.status()) && TourEndModel.getTourEndModel() == null);
        // One CSV line per kept fix.
        assertEquals(2, new String(backEnd.state.tripCsv.get(tour.id), StandardCharsets.UTF_8).trim().split("\n").length);
        // The distance is the one 500 m step between the two kept fixes, within 1 m.
        assertEquals(500.4, Double.parseDouble(tour.data.get("distance").getAsString()), 1);
        // The 3-minute last leg, 180000 ms, counts as waiting.
        assertEquals(180000, tour.data.get("waitingTime").getAsLong());
        // The local CSV is deleted once it has been uploaded.
        assertFalse(new File(ApplicationController.CSV_DIR_PATH, tour.id + ".csv").exists());
    }

    @Test
    public void startedTripCsvIsDownloadedWhenTheCurrentJobLoads() throws Exception {
        State.User driver = loginAs("driver@example.com");
        State.Tour tour = startedTour(driver);
        driver.onDuty = true;
        new AppPreferenceManager(app()).setDriverOnDutyStatus(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The back-end holds one CSV line for the started trip, to be downloaded when the current
        // job loads.
        backEnd.state.tripCsv.put(tour.id, "1000,12.9716,77.5946,5.0,0.0,1\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(DriverMenuActivity.class).setup();
        File csv = new File(ApplicationController.CSV_DIR_PATH, tour.id + ".csv");
        waitUntil("CSV downloaded", () -> csv.exists() && csv.length() > 0);
        // The file written holds exactly the bytes the back-end served.
        assertEquals("1000,12.9716,77.5946,5.0,0.0,1\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    }

    private State.Tour startedTour(State.User driver) {
        // A started trip from MG Road to Koramangala for the passenger account, with its start
        // time set to now and this driver assigned.
        JsonObject data = new JsonObject();
        data.addProperty("status", "started");
        data.addProperty("sourceAddress", "MG Road, Bangalore");
        data.addProperty("sourceLatitude", 12.9716);
        data.addProperty("sourceLongitude", 77.5946);
        data.addProperty("destinationAddress", "Koramangala, Bangalore");
        data.addProperty("destinationLatitude", 12.9352);
        data.addProperty("destinationLongitude", 77.6245);
        data.addProperty("carTypeId", "1");
        data.addProperty("charges", "120.00");
        data.addProperty("paymentType", 1);
        data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
        data.addProperty("startTime", System.currentTimeMillis());
        data.addProperty("driverId", driver.id);
        State.Tour tour = backEnd.state.addTour(data, backEnd.state.byEmail("passenger@example.com"));
        tour.driver = driver;
        return tour;
    }

    private static Location fix(double lat, double lng) {
        // A GPS fix with 5 m accuracy, stamped with the current wall clock and elapsed realtime.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The valid fixes stored for the speed filter, "lat,lng" joined by ";". */
    private static String storedFixes() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try (Cursor c = db.rawQuery("SELECT lat, lng FROM location_updates", null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) out.append(out.length() > 0 ? ";" : "").append(c.getDouble(0)).append(',').append(c.getDouble(1));
            return out.toString();
        } finally {
            // Each openDatabase is paired with closeDatabase on the shared helper.
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /** The fake location broadcasts sent so far, as "time,lat,lng". */
    private static List<String> fakeFixes() {
        // A fresh list each try, so a retry after the exception does not keep entries from the
        // failed read.
        while (true) {
            List<String> out = new ArrayList<>();
            try {
                for (Intent i : shadowOf(app()).getBroadcastIntents()) {
                    // Fake fixes are the location broadcasts whose accuracy extra is "-1", which
                    // tells them apart from those of the real tracker.
                    if ("com.melvolor.driver.LocationBroadcast".equals(i.getAction()) && "-1".equals(i.getStringExtra(AppConstants.ACCURACY))) {
                        out.add(i.getStringExtra("location_time") + "," + i.getStringExtra("latitude") + "," + i.getStringExtra("longitude"));
                    }
                }
                return out;
            } catch (ConcurrentModificationException e) {
                // The fake tracker's timer thread broadcast meanwhile: read the list again.
            }
        }
    }

    private static Intent startedService(Class<?> service) {
        Intent started;
        do {
            // Started services are taken off the shadow's queue in order, so any started before
            // the wanted one are consumed and skipped.
            started = shadowOf(app()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(service.getName()));
        return started;
    }

    private static Intent lastBroadcastIntent(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Searches from the newest broadcast, so the most recent one with the action is returned,
        // or null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    /** The connected flag of the last socket status broadcast, read as the passenger's booking screen reads it. */
    private static boolean lastSocketStatus() {
        Intent status = lastBroadcastIntent(AppConstants.SOCKET_STATUS_BROADCAST);
        return status != null && status.getBooleanExtra(AppConstants.SOCKET_STATUS, false);
    }

    /** The positions of the GPS messages the back-end received in the user's session, "lat,lng" joined by ";". */
    private String gpsSent(State.User user) {
        // Locked on the received list, which the socket side appends to from its own thread.
        synchronized (backEnd.socket.received) {
            return backEnd.socket.received.stream().filter(m -> m.startsWith("GPS`" + user.id + "`") && m.endsWith("`" + user.sessionKey))
                    .map(m -> m.split("`")[3] + "," + m.split("`")[4]).collect(java.util.stream.Collectors.joining(";"));
        }
    }

    private int countReg() {
        synchronized (backEnd.socket.received) {
            // REG messages from every user count, so the count only grows across reconnects.
            return (int) backEnd.socket.received.stream().filter(m -> m.startsWith("REG`")).count();
        }
    }

    /** Sends the message to the user over the websocket, taps its notification and returns the intent started. */
    private Intent notificationFor(State.User user, String message) throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications are cancelled first, so the wait sees only the one this message
        // raises.
        manager.cancelAll();
        assertTrue(backEnd.socket.sendTo(user.id, message));
        waitUntil(message, () -> shadowOf(manager).getNotification(SocketHelper.NOTIFICATION_ID) != null);
        shadowOf(manager).getNotification(SocketHelper.NOTIFICATION_ID).contentIntent.send();
        Intent opened = nextStartedActivity();
        // Each of these messages leads to the driver home, which is checked before its intent is
        // returned.
        assertEquals(DriverMenuActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }
}
