package com.melvolor.location;

import static com.melvolor.JobRun.app;
import static com.melvolor.JobRun.backEnd;
import static com.melvolor.JobRun.loginAs;
import static com.melvolor.JobRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.melvolor.JobRun;
import com.melvolor.application.ApplicationController;
import com.melvolor.dao.DbHelper;
import com.melvolor.models.GpsModel;
import com.melvolor.socket.SocketHelper;
import com.melvolor.standin.BackEnd;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the background jobs rest on: which location fixes the speed and distance filter keeps,
 * and when the websocket link is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    private final BackEnd backEnd = backEnd();

    /** As LocationTracker starts: an empty filter window and no last fix. */
    @Before
    public void freshTracking() {
        // The helper is initialised before the table is cleared, since the clearing goes through
        // it.
        DbHelper.init(app());
        GpsModel.clearLocationTable();
        ApplicationController.resetLocationData();
        // No link carries over from an earlier test into the registration counts.
        closeSocket();
    }

    @After
    public void closeSocket() {
        SocketHelper socket = SocketHelper.getInstance(app());
        socket.dissconnectSocket();
        // The disconnect is only requested here, so the wait is for the link to go down.
        waitUntil("socket closed", () -> !socket.isConnected());
    }

    @Test
    public void filterKeepsOnlyFixesAwayFromTheLastAndCloseToTheAverageSpeed() {
        loginAs("passenger@example.com");
        // Each fix is fed through the main looper before the next, because the filter measures
        // every fix against the last kept one.
        fix(0, "12.971600");       // the first fix only starts the filter
        fix(10000, "12.971700");   // 11 m on, 4 km/h: too close to the last kept fix
        fix(20000, "12.972000");   // 44 m in 20 s, 8 km/h: kept
        fix(30000, "12.972900");   // 100 m in 10 s, 36 km/h: kept (average now 22)
        fix(35400, "12.973800");   // 100 m in 5.4 s, 67 km/h: 45 above the average
        fix(36000, "12.973800");   // 100 m in 6 s, 60 km/h: kept (average now 35)
        fix(40800, "12.974700");   // 100 m in 4.8 s, 75 km/h: near the average but over 70
        // Coordinates read back as doubles, so "12.972000" shows as 12.972; three kept fixes are
        // expected, in time order.
        assertEquals("12.972,77.5946;12.9729,77.5946;12.9738,77.5946", storedFixes());
    }

    @Test
    public void socketStaysClosedAfterAServerCloseADropWithoutSessionOrForOperators() throws Exception {
        State.User driver = loginAs("driver@example.com");
        SocketHelper socket = SocketHelper.getInstance(app());
        socket.initSocketHelper();
        waitUntil("registered", () -> socket.isRegistedred());
        // Baseline count, so every later check can tell whether a reconnect registered again.
        int regs = regs(driver);

        // Closed by the server: stays closed.
        backEnd.socket.byUser.get(driver.id).close();
        waitUntil("closed", () -> !socket.isConnected());
        settle();
        assertEquals(regs, regs(driver));

        // Dropped after the session ended: stays closed.
        socket.initSocketHelper();
        // Waiting for one more REG makes sure the count includes this registration before the
        // drop.
        waitUntil("registered", () -> socket.isRegistedred() && regs(driver) == regs + 1);
        // An empty session key is what makes the drop below one without a session.
        new AppPreferenceManager(app()).setSessionKey("");
        // A drop, unlike the close above, is not closed by the server.
        backEnd.socket.drop(driver.id);
        waitUntil("dropped", () -> !socket.isConnected());
        settle();
        assertEquals(regs + 1, regs(driver));

        // Operators never open it.
        State.User operator = loginAs("operator@example.com");
        SocketHelper.getInstance(app()).initSocketHelper();
        settle();
        assertFalse(socket.isConnected());
        // The operator's own registration count, which would be above zero had the link opened.
        assertEquals(0, regs(operator));
    }

    /** A fix as LocationTracker broadcasts it, at the given time on the 77.5946 meridian. */
    private static void fix(long time, String latitude) {
        // Setting the package makes the broadcast reach only this app's receiver.
        Intent intent = new Intent("com.melvolor.driver.LocationBroadcast").setPackage(app().getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", "77.5946");
        intent.putExtra("ACCURACY", "5.0");
        // Offsets are in milliseconds from a fixed base, so the speeds in the test follow from the
        // given times.
        intent.putExtra("location_time", String.valueOf(1700000000000L + time));
        app().sendBroadcast(intent);
        // Runs the receiver now, so the fix is filtered before the next one is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String storedFixes() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try (Cursor c = db.rawQuery("SELECT lat, lng FROM location_updates ORDER BY location_time", null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) out.append(out.length() > 0 ? ";" : "").append(c.getDouble(0)).append(',').append(c.getDouble(1));
            return out.toString();
        } finally {
            // Pairs with openDatabase above, also when the query throws.
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    private int regs(State.User user) {
        // The back end appends to this list from its own thread.
        synchronized (backEnd.socket.received) {
            // The "REG`id`" prefix keeps other users' registrations out of the count.
            return (int) backEnd.socket.received.stream().filter(m -> m.startsWith("REG`" + user.id + "`")).count();
        }
    }

    /** Gives a reconnect, were one coming, the time to happen: the ticker's ten seconds and the link's. */
    private static void settle() throws InterruptedException {
        // Five rounds of ten idle seconds each, plus real time for the socket threads to act.
        for (int i = 0; i < 5; i++) {
            JobRun.idleFor(10000);
            Thread.sleep(100);
        }
    }
}
