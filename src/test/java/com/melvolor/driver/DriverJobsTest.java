/*
 * Robolectric tests that drive the driver side of the app through DriverMenuActivity and the
 * screens it leads to, checking both what the screens show and what the shared back-end state
 * records. Each test seeds `State` directly, through `newTour`, `endedTour`, `otherDriver` or
 * `Drivers`, then launches an activity, clicks its views and polls with `JobRun.waitUntil` until
 * the app's background calls have answered. Started activities are not really launched: the test
 * takes the intent from `waitForNextScreen` or `nextStartedActivity` and either builds that
 * activity itself or hands the intent back to the running home with `deliver`. `setUp` and
 * `tearDown` both call `settle`, so background calls and the websocket from one test cannot leak
 * into the next test's session. The static helpers at the end share their view lookups and dialog
 * handling across every test.
 */
package com.melvolor.driver;

import static com.melvolor.JobRun.waitForNextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.CCAvenuePayment.CCAvenueDriverRechargeStatusActivity;
import com.melvolor.CCAvenuePayment.CCAvenueDriverRechargeWebViewActivity;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.models.GpsModel;
import com.melvolor.passenger.FareDialogLocationFromMapActivity;
import org.robolectric.shadows.ShadowToast;
import com.melvolor.JobRun;
import com.melvolor.R;
import com.melvolor.fragment.NotificationFragment;
import com.melvolor.fragment.SettingsFragment;
import com.melvolor.fragment.SupportFragment;
import com.melvolor.fragment.driver.AdvanceJobListFragment;
import com.melvolor.fragment.driver.CurrentJobsFragment;
import com.melvolor.fragment.driver.DashboardSummaryFragment;
import com.melvolor.fragment.driver.JobHistoryListFragment;
import com.melvolor.fragment.driver.ManualBookingFragment;
import com.melvolor.fragment.driver.RechargeRidesFragment;
import com.melvolor.location.LocationTracker;
import com.melvolor.socket.SocketHelper;
import com.melvolor.standin.BackEnd;
import com.melvolor.standin.Drivers;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The driver's jobs as a driver runs them: logged in as driver@example.com, from DriverMenuActivity
 * and its side menu, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    /**
     * Back end the app talks to during the test; its `socket` member shows which users have
     * registered a websocket, and `answered` counts replies per call name.
     */
    private BackEnd backEnd;
    /**
     * Shared back-end data that tests both seed and assert on; the back end can read it from other
     * threads, which is why the passenger-cancel step locks it while changing a tour.
     */
    private State state;
    /**
     * Back-end record of the logged-in driver; assertions read its `onDuty` flag and its `data`
     * fields, such as `noOfRides`, after the app's calls.
     */
    private State.User driver;
    /**
     * The app's own preference store, used both to set state before a launch (on-duty flag, offer
     * time) and to check what the app saved (tour id, ride count).
     */
    private AppPreferenceManager preferences;

    /**
     * Settles first, so that a previous test's late answers and open socket are gone before this
     * test logs in and gets its new session.
     */
    @Before
    public void setUp() throws InterruptedException {
        backEnd = JobRun.backEnd();
        state = backEnd.state;
        settle();
        driver = JobRun.loginAs("driver@example.com");
        // Built after login so that it reads the preferences the login wrote.
        preferences = new AppPreferenceManager(JobRun.app());
    }

    /**
     * Lets this test's background calls and socket finish so they cannot touch the next test.
     */
    @After
    public void tearDown() throws InterruptedException {
        settle();
    }

    /**
     * The app's background calls and its websocket outlive a test: the calls are let finish here
     * (their answers would reach the next test, with its new session), a connection still being
     * opened is let open, and the websocket is closed, so that each test opens its own.
     */
    public static void settle() throws InterruptedException {
        // The pool counts as idle only when no task is running and none is queued; a task still
        // waiting in the queue would otherwise be missed by the active count alone.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        JobRun.waitUntil("the background calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        SocketHelper socket = SocketHelper.getInstance(JobRun.app());
        // Bounded at 25 sleeps of 20 ms, about half a second, and only while a client exists but
        // has not yet connected; after that the socket is closed either way.
        for (int i = 0; i < 25 && socket.getWebSocketClient() != null && !socket.isConnected(); i++) {
            Thread.sleep(20);
        }
        socket.dissconnectSocket();
        // Waits for the close to take effect, so the next test's home opens its own fresh
        // connection rather than finding this one still up.
        JobRun.waitUntil("the socket to close", () -> !socket.isConnected());
    }

    /**
     * Opens each of the nine side-menu entries by position and checks which fragment fills the
     * content frame; the order of `screens` must match the menu's row order.
     */
    @Test
    public void sideMenuOpensEveryScreenAndBackLeadsHomeThenAsksToExit() {
        ActivityController<DriverMenuActivity> controller = Robolectric.buildActivity(DriverMenuActivity.class).setup();
        DriverMenuActivity menu = controller.get();
        Class<?>[] screens = {CurrentJobsFragment.class, DashboardSummaryFragment.class, JobHistoryListFragment.class,
                AdvanceJobListFragment.class, ManualBookingFragment.class, RechargeRidesFragment.class,
                NotificationFragment.class, SupportFragment.class, SettingsFragment.class};
        // Walks the menu backwards so the loop ends on position 0, Current Jobs, the screen that
        // back returns to.
        for (int i = screens.length - 1; i >= 0; i--) {
            tapMenu(menu, i);
            assertEquals(screens[i], content(menu).getClass());
        }
        // Position 5 is Recharge Rides, so the first back press has a screen other than home to
        // leave.
        tapMenu(menu, 5);
        menu.onBackPressed();
        JobRun.waitUntil("current jobs", () -> content(menu) instanceof CurrentJobsFragment);
        menu.onBackPressed();
        // The second back press, made from Current Jobs, shows the exit dialog instead of
        // navigating; its OK finishes the activity.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(JobRun.texts(exit.getWindow().getDecorView()).contains(menu.getString(R.string.exit_msg)));
        exit.findViewById(R.id.btn_okay).performClick();
        assertTrue(menu.isFinishing());
    }

    /**
     * Each notification extra on the launching or new intent picks a screen: `IS_TO_NOTIFICATION`
     * opens notifications, `DRIVER_RECHARGE` opens recharge, `NEW_RIDE_LATER_JOB_NOTIFICATION`
     * opens advance jobs.
     */
    @Test
    public void notificationTapsOpenTheirScreens() {
        Intent announcement = new Intent(JobRun.app(), DriverMenuActivity.class).putExtra("IS_TO_NOTIFICATION", true);
        ActivityController<DriverMenuActivity> controller = Robolectric.buildActivity(DriverMenuActivity.class, announcement).setup();
        DriverMenuActivity menu = controller.get();
        assertTrue(content(menu) instanceof NotificationFragment);
        // Back from the notifications leads to Current Jobs, as from any other screen.
        menu.onBackPressed();
        JobRun.waitUntil("current jobs", () -> content(menu) instanceof CurrentJobsFragment);
        // `deliver` goes through `newIntent`, so the already running home handles the extra in
        // place rather than a new activity being built.
        deliver(controller, new Intent(menu, DriverMenuActivity.class).putExtra("DRIVER_RECHARGE", true));
        assertTrue(content(menu) instanceof RechargeRidesFragment);
        deliver(controller, new Intent(menu, DriverMenuActivity.class).putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", true));
        assertTrue(content(menu) instanceof AdvanceJobListFragment);
        // An announcement tapped while the home shows Current Jobs opens the notifications.
        tapMenu(menu, 0);
        deliver(controller, new Intent(menu, DriverMenuActivity.class).putExtra("IS_TO_NOTIFICATION", true));
        assertTrue(content(menu) instanceof NotificationFragment);
    }

    /**
     * One header button toggles duty: each click flips the local preference and the back-end
     * `onDuty` flag, and starts or stops the location tracking service.
     */
    @Test
    public void headerButtonTakesTheDriverOnlineAndOffline() {
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
        menu.findViewById(R.id.ibtn_right).performClick();
        JobRun.waitUntil("online", () -> ShadowToast.showedToast("You are now online and can receive jobs."));
        assertTrue(preferences.getDriverOnDutyStatus());
        assertTrue(driver.onDuty);
        // `started` consumes queued started-service intents until it finds the tracker, so a later
        // check sees only services started after this one.
        assertTrue(started(LocationTracker.class));

        menu.findViewById(R.id.ibtn_right).performClick();
        JobRun.waitUntil("offline", () -> !preferences.getDriverOnDutyStatus());
        assertFalse(driver.onDuty);
        // Going offline must stop the same tracker service that going online started.
        assertEquals(LocationTracker.class.getName(), shadowOf(JobRun.app()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Follows one offer from the socket to the screen: dialog, the offer with its countdown,
     * acceptance, and then a cancel sent by the back end.
     */
    @Test
    public void newJobOfferedOverTheSocketIsShownWithItsTimerAndAcceptedThenCancelledByThePassenger() {
        goOnline();
        ActivityController<DriverMenuActivity> home = Robolectric.buildActivity(DriverMenuActivity.class).setup();
        // The offer travels over the driver's websocket, so the test waits until the back end has
        // that socket registered; offering earlier would reach no one.
        JobRun.waitUntil("the socket registration", () -> backEnd.socket.byUser.containsKey(driver.id));
        State.Tour tour = newTour(null);
        Drivers.offer(backEnd, tour);
        // `Drivers.offer` assigns the new tour to this driver, which is why its status has moved
        // from "new" to "assigned".
        assertEquals("assigned", tour.status());

        // The app is in front: the offer comes as a dialog, whose OK shows it on Current Jobs.
        JobRun.waitUntil("the offer dialog", () -> dialogText().contains(home.get().getString(R.string.new_job_dialog_notification_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okey).performClick();
        // The dialog's OK starts an intent; handing it back to the running home makes Current Jobs
        // show the offer.
        deliver(home, waitForNextScreen());
        View screen = home(home.get());
        JobRun.waitUntil("the offer", () -> visible(screen, R.id.prl_driver_accept_reject));
        assertTrue(JobRun.texts(screen).contains("Asha Rao"));
        // The countdown wheel being shown is what tells the driver that the offer has a time
        // limit.
        assertTrue(visible(screen, R.id.progress_wheel_value));

        screen.findViewById(R.id.btn_accept_trip).performClick();
        confirm();
        JobRun.waitUntil("the acceptance", () -> visible(screen, R.id.lnr_layout_acknowledge_trip));
        assertEquals("accepted", tour.status());
        // Acceptance stores the tour id locally and keeps fare data under that id, which the later
        // end-of-trip fare uses.
        assertEquals(tour.id, preferences.getTourId());
        assertNotNull(FareDetailModel.getEndTripFareData(tour.id));

        // The passenger cancels: a dialog says so, and its OK drops the job on Current Jobs.
        synchronized (state) {
            tour.status("cancelled by passenger");
        }
        // The socket message names the tour by its id; the app then fetches the new status rather
        // than trusting the message alone.
        backEnd.socket.sendTo(driver.id, "CGB," + tour.id);
        JobRun.waitUntil("the cancel dialog", () -> dialogText().contains(home.get().getString(R.string.cancel_job_dialog_notification_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okey).performClick();
        Intent cancelled = waitForNextScreen();
        // The OK of the cancel dialog starts the home again with a flag that says the passenger
        // cancelled; handling it drops the locally saved tour details.
        assertTrue(cancelled.getBooleanExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", false));
        deliver(home, cancelled);
        assertNull(TourDetailModel.getTourDetailModel(tour.id));
    }

    /**
     * Starting from an accepted tour, each step's button moves the screen to the next panel:
     * acknowledge, then arrived and waiting, then the start panel.
     */
    @Test
    public void acceptedJobIsLoadedAcknowledgedAndTheDriverArrives() {
        goOnline();
        State.Tour tour = newTour("accepted");
        View screen = home(launch());
        JobRun.waitUntil("the current job", () -> visible(screen, R.id.lnr_layout_acknowledge_trip));
        assertTrue(JobRun.texts(screen).contains("MG Road, Bangalore"));

        screen.findViewById(R.id.btn_acknowledge_trip).performClick();
        JobRun.waitUntil("the acknowledgement", () -> visible(screen, R.id.prl_driver_arrived_waiting));
        // Acknowledging is recorded only as a flag in the tour data; the status stays "accepted"
        // until the driver arrives.
        assertTrue(tour.data.get("acknowledged").getAsBoolean());

        screen.findViewById(R.id.btn_arrived_waiting).performClick();
        confirm();
        JobRun.waitUntil("arrived", () -> visible(screen, R.id.prl_driver_start));
        assertEquals("arrived & waiting", tour.status());
    }

    /**
     * Starting the trip moves the tour to "started" and tells the GPS tracking side, by broadcast,
     * that a job is running.
     */
    @Test
    public void driverStartsTheTripAndGpsTrackingBegins() {
        goOnline();
        State.Tour tour = newTour("arrived & waiting");
        DriverMenuActivity menu = launch();
        View screen = home(menu);
        JobRun.waitUntil("the waiting job", () -> visible(screen, R.id.prl_driver_start));
        screen.findViewById(R.id.btn_start_trip).performClick();
        confirm();
        JobRun.waitUntil("the start", () -> visible(screen, R.id.prl_driver_end_trip));
        assertEquals("started", tour.status());
        assertEquals(tour.id, preferences.getTourId());
        // `broadcast` returns the first matching intent sent since the app started, so this checks
        // that at least one tracking broadcast carried `IS_JOB_STARTED`.
        assertTrue(broadcast("com.melvolor.driver.GpsStatusTrackingBroadcast").getBooleanExtra("IS_JOB_STARTED", false));
    }

    /**
     * The cancel button opens a two-way choice; its positive button reports that the passenger did
     * not show up.
     */
    @Test
    public void passengerNoShowIsReportedFromTheCancelChoice() {
        goOnline();
        State.Tour tour = newTour("arrived & waiting");
        View screen = home(launch());
        JobRun.waitUntil("the waiting job", () -> visible(screen, R.id.prl_driver_start));
        screen.findViewById(R.id.btn_cancel_trip).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(JobRun.texts(choice.getWindow().getDecorView()).contains(JobRun.app().getString(R.string.no_show)));
        choice.findViewById(R.id.core_btn_dialog_positive).performClick();
        JobRun.waitUntil("the no-show", () -> dialogText().contains("Passenger marked unavailable."));
        assertEquals("passenger unavailable", tour.status());
        // After a no-show the saved tour id is set to an empty string, so no current job stays
        // selected.
        assertEquals("", preferences.getTourId());
    }

    /**
     * Refusing an offer passes the tour to another free, on-duty driver of the same car type near
     * the pickup, which `otherDriver` provides.
     */
    @Test
    public void refusedJobIsOfferedToTheNextFreeDriver() {
        goOnline();
        State.User other = otherDriver();
        State.Tour tour = newTour("assigned");
        // Gives the offer an expiry and records the offer time as now before launching, so the
        // home has a current offer to show with its accept and reject buttons.
        tour.data.addProperty("jobExpireTime", 30);
        preferences.setNewJobTime(System.currentTimeMillis());
        View screen = home(launch());
        JobRun.waitUntil("the offer", () -> visible(screen, R.id.prl_driver_accept_reject));
        screen.findViewById(R.id.btn_reject_trip).performClick();
        confirm();
        JobRun.waitUntil("the refusal", () -> dialogText().contains("Trip rejected."));
        // The status stays "assigned" while the driver changes, which shows the tour was handed on
        // rather than dropped.
        assertEquals("assigned", tour.status());
        assertEquals(other, tour.driver);
        assertEquals("", preferences.getTourId());
    }

    /**
     * The cancel choice's negative button cancels as the driver; the result dialog's OK then
     * reloads Current Jobs, which no longer shows a job row.
     */
    @Test
    public void driverCancelsAtThePickupFromTheCancelChoice() {
        goOnline();
        State.Tour tour = newTour("arrived & waiting");
        View screen = home(launch());
        JobRun.waitUntil("the waiting job", () -> visible(screen, R.id.prl_driver_start));
        screen.findViewById(R.id.btn_cancel_trip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_negative).performClick();
        JobRun.waitUntil("the cancellation", () -> dialogText().contains("Trip cancelled."));
        assertEquals("cancelled by driver", tour.status());
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        // Waits for the reload to hide the job row; it does not check which panel is shown
        // instead.
        JobRun.waitUntil("the reload", () -> !visible(screen, R.id.layout_item));
    }

    /**
     * Checks the intents started by the call and route buttons on a job that is waiting at the
     * pickup.
     */
    @Test
    public void routeOpensGoogleMapsAndCallDialsThePassenger() {
        goOnline();
        newTour("arrived & waiting");
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.60);
        fix.setTime(System.currentTimeMillis());
        // Gives the app a known last GPS location before launch, in case the route step needs a
        // current location.
        shadowOf((LocationManager) JobRun.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        DriverMenuActivity menu = launch();
        View screen = home(menu);
        JobRun.waitUntil("the waiting job", () -> visible(screen, R.id.prl_driver_start));
        screen.findViewById(R.id.btn_call_start_trip).performClick();
        Intent call = JobRun.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919876543210", call.getDataString());
        screen.findViewById(R.id.ibtn_route).performClick();
        Intent route = JobRun.nextStartedActivity();
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
        // The `daddr` value is the tour's pickup coordinates from `newTour`, 12.9756 and 77.6050,
        // written with six decimals as 12.975600,77.605000.
        assertTrue(route.getDataString().startsWith("http://maps.google.com/maps?daddr=12.975600,77.605000"));
    }

    /**
     * Covers the cash path from ending a trip: the GPS track is uploaded, the fare is worked out,
     * cash is collected, and the invoice is shown.
     */
    @Test
    public void endingACashTripUploadsTheTrackAndLeadsThroughCashCollectToTheInvoice() {
        goOnline();
        State.Tour tour = newTour("started");
        View screen = home(launch());
        JobRun.waitUntil("the running trip", () -> visible(screen, R.id.prl_driver_end_trip));
        // The first recorded point sits ten minutes in the past, so the three points fall at
        // minutes 0, 1 and 2 of that window.
        long t = System.currentTimeMillis() - 600000;
        // Three fixes 1.1 km apart, a minute each: moving at 18 km/h, so no waiting time.
        GpsModel.insertGpsData(tour.id, new GpsModel(t, 12.9756, 77.6050, 5, 5, 1));
        GpsModel.insertGpsData(tour.id, new GpsModel(t + 60000, 12.9855, 77.6050, 5, 5, 1));
        GpsModel.insertGpsData(tour.id, new GpsModel(t + 120000, 12.9954, 77.6050, 5, 5, 1));
        screen.findViewById(R.id.btn_end_trip).performClick();
        confirm();
        Intent cash = waitForNextScreen();
        assertEquals(CashCollectActivity.class.getName(), cash.getComponent().getClassName());
        assertEquals("ended", tour.status());
        // The uploaded track is stored as CSV with one line per point, so three inserted points
        // give three lines.
        assertEquals(3, new String(state.tripCsv.get(tour.id)).trim().split("\n").length);
        // 2.2 km, 2 km free at 12 a km over the initial 50.
        assertEquals(52.4, Double.parseDouble(tour.data.get("total").getAsString()), 0.2);

        CashCollectActivity collect = Robolectric.buildActivity(CashCollectActivity.class, cash).setup().get();
        // The collect screen must show the same total string that the back end stored for the
        // trip.
        assertEquals(tour.data.get("total").getAsString(), ((TextView) collect.findViewById(R.id.txt_currency_amount)).getText().toString());
        collect.findViewById(R.id.btn_cash_collected).performClick();
        assertTrue(dialogText().contains(collect.getString(R.string.cash_collect_msg)));
        confirm();
        Intent invoice = waitForNextScreen();
        assertEquals(JobHistoryInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // Confirming cash collected records that cash was received, which the invoice then shows
        // as its cash status.
        assertFalse(tour.data.get("cashNotReceived").getAsBoolean());
        JobHistoryInvoiceActivity bill = Robolectric.buildActivity(JobHistoryInvoiceActivity.class, invoice).setup().get();
        TextView total = (TextView) bill.findViewById(R.id.txt_total_fare_value);
        JobRun.waitUntil("the invoice", () -> total.getText().toString().endsWith(tour.data.get("total").getAsString()));
        assertEquals(bill.getString(R.string.cash_received), ((TextView) bill.findViewById(R.id.txt_cash_status)).getText().toString());
    }

    /**
     * Rates the passenger from an ended trip's invoice and checks that the invoice, reloaded on
     * return, does not repeat its tax rows.
     */
    @Test
    public void driverRatesThePassengerFromTheInvoice() {
        State.Tour tour = newTour("ended");
        // Marks the tour as invoiced and gives it fare figures; 4000 m driven against 2000 m free
        // leaves 2000 m charged, within the 74.00 total.
        tour.data.addProperty("invoice", true);
        tour.data.addProperty("total", "74.00");
        tour.data.addProperty("charges", "74.00");
        tour.data.addProperty("distance", "4000");
        tour.data.addProperty("freeDistance", "2000");
        // The invoice screen takes the tour id, the trip time and the passenger's names from these
        // extras, and the rate button hands the names on.
        Intent open = new Intent(JobRun.app(), JobHistoryInvoiceActivity.class).putExtra("tourId", tour.id)
                .putExtra("userTourId", tour.id).putExtra("tripDateTime", tour.data.get("dateTime").getAsString())
                .putExtra("PASSENGER_FIRST_NAME", "Asha").putExtra("PASSENGER_LAST_NAME", "Rao");
        JobHistoryInvoiceActivity bill = Robolectric.buildActivity(JobHistoryInvoiceActivity.class, open).setup().get();
        TextView total = (TextView) bill.findViewById(R.id.txt_total_fare_value);
        JobRun.waitUntil("the invoice", () -> total.getText().toString().endsWith("74.00"));
        bill.findViewById(R.id.btn_rate).performClick();
        Intent rateIntent = JobRun.nextStartedActivity();
        assertEquals(RatePassengerActivity.class.getName(), rateIntent.getComponent().getClassName());

        RatePassengerActivity rate = Robolectric.buildActivity(RatePassengerActivity.class, rateIntent).setup().get();
        // The rating screen shows the passenger's full name built from the two name extras.
        assertTrue(JobRun.texts(rate.getWindow().getDecorView()).contains("Asha Rao"));
        ((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_write_comment)).setText("Polite");
        rate.findViewById(R.id.btn_submit).performClick();
        JobRun.waitUntil("the answer", () -> dialogText().contains("Thank you for rating the passenger."));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        assertTrue(rate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        assertEquals(4, tour.data.get("passengerRatings").getAsDouble(), 0);
        assertEquals("Polite", tour.data.get("passengerComments").getAsString());
        // Back on the invoice, which reloads: still one total-tax row.
        int loaded = backEnd.answered.getOrDefault("GET_TRIP_INVOICE_URL", 0);
        shadowOf(bill).receiveResult(rateIntent, Activity.RESULT_OK, null);
        JobRun.awaitAnswer("GET_TRIP_INVOICE_URL", loaded);
        // After the reload there is still exactly one total-tax row, so reloading rebuilds the tax
        // list instead of appending to it.
        assertEquals(1, ((ViewGroup) bill.findViewById(R.id.ln_layout_tax_list_container)).getChildCount());
    }

    /**
     * The dashboard groups ended trips by day and then by month, giving a count and a sum of
     * totals for each group.
     */
    @Test
    public void dashboardSummarisesTheEndedTripsByDayAndMonth() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Puts the trip times at noon of today.
        day.set(java.util.Calendar.HOUR_OF_DAY, 12);
        endedTour(day.getTimeInMillis(), "100.00");
        endedTour(day.getTimeInMillis(), "50.50");
        // Moves the third trip to another day of the same month: to the 1st, or to the 2nd when
        // today is the 1st, so it is always a different day.
        day.set(java.util.Calendar.DAY_OF_MONTH, day.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        endedTour(day.getTimeInMillis(), "20.00");
        DriverMenuActivity menu = launch();
        tapMenu(menu, 1);
        ListView list = (ListView) content(menu).getView().findViewById(R.id.lv_dashboard);
        // Two day rows are expected: today with two trips, and the other day with one.
        JobRun.waitUntil("the days", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View today = list.getAdapter().getView(0, null, list);
        assertEquals("2", ((TextView) today.findViewById(R.id.txt_trip_count_value)).getText().toString());
        // Today's row has 2 trips earning 100.00 + 50.50 = 150.50, and it is the first row.
        assertEquals("150.50", ((TextView) today.findViewById(R.id.txt_earnings)).getText().toString());

        content(menu).getView().findViewById(R.id.btn_month).performClick();
        JobRun.waitUntil("the month", () -> list.getAdapter().getCount() == 1);
        View month = list.getAdapter().getView(0, null, list);
        // The month row adds the other day's 20.00: 3 trips, 150.50 + 20.00 = 170.50.
        assertEquals("3", ((TextView) month.findViewById(R.id.txt_trip_count_value)).getText().toString());
        assertEquals("170.50", ((TextView) month.findViewById(R.id.txt_earnings)).getText().toString());
    }

    /**
     * Job history lists ended, accepted and offered trips together; the row buttons call the
     * passenger, cancel an accepted trip, or reject an offered one.
     */
    @Test
    public void jobHistoryListsTripsCancelsAnAcceptedOneAndRejectsAnOfferedOne() {
        endedTour(System.currentTimeMillis() - 3600000, "80.00");
        State.Tour accepted = newTour("accepted");
        // A job offered to the driver and not yet accepted, listed last.
        State.Tour offered = newTour("assigned");
        // Dates the offer two hours back.
        offered.data.addProperty("dateTime", String.valueOf(System.currentTimeMillis() - 7200000));
        DriverMenuActivity menu = launch();
        tapMenu(menu, 2);
        ListView list = ((PullToRefreshListView) content(menu).getView().findViewById(R.id.lv_history)).getRefreshableView();
        // The pull-to-refresh list adds header and footer rows, so only the rows in between are
        // counted as trips.
        JobRun.waitUntil("the history", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // The offered tour is the third trip row; its button area shows the reject label instead
        // of a cancel label.
        View offeredRow = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        assertEquals(View.VISIBLE, offeredRow.findViewById(R.id.rlt_layout_booking_history_buttons).getVisibility());
        assertTrue(JobRun.texts(offeredRow).contains(menu.getString(R.string.reject_req)));
        // The first trip row is the accepted tour; cancelling from it changes that tour's status.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(JobRun.texts(row).contains("Asha Rao"));
        row.findViewById(R.id.btn_call_driver).performClick();
        // The call button starts an intent to the passenger's phone number.
        assertEquals("tel:+919876543210", JobRun.nextStartedActivity().getDataString());
        row.findViewById(R.id.btn_cancle_trip).performClick();
        confirm();
        JobRun.waitUntil("the cancellation", () -> dialogText().contains("Trip cancelled."));
        assertEquals("cancelled by driver", accepted.status());

        // The offered row's view, fetched before the cancel, still handles a click after the first
        // action.
        offeredRow.findViewById(R.id.btn_cancle_trip).performClick();
        confirm();
        JobRun.waitUntil("the rejection", () -> dialogText().contains("Trip rejected."));
        // Rejecting from history puts the tour back to "pending", unlike refusing from the home,
        // which hands the tour on while it stays "assigned".
        assertEquals("pending", offered.status());
    }

    /**
     * A tour with a pickup time two hours ahead is offered as a ride-later job: it is announced
     * over the socket, opened from the home's question, and accepted from Advance Jobs.
     */
    @Test
    public void rideLaterJobAnnouncedOverTheSocketIsAcceptedFromAdvanceJobs() {
        goOnline();
        DriverMenuActivity menu = launch();
        JobRun.waitUntil("the socket registration", () -> backEnd.socket.byUser.containsKey(driver.id));
        State.Tour tour = newTour(null);
        tour.data.addProperty("rideLaterPickupTime", System.currentTimeMillis() + 7200000);
        Drivers.offer(backEnd, tour);
        // Because of the pickup time, `Drivers.offer` marks the tour "rl-new" instead of
        // "assigned".
        assertEquals("rl-new", tour.status());
        // The app is in front: the home asks, and Yes opens the advance jobs.
        JobRun.waitUntil("the ride later question", () -> dialogText().contains(menu.getString(R.string.new_ride_later_dialog_notification_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        // Gives the fragment change that Yes starts time to complete before the content frame is
        // checked.
        JobRun.idleFor(100);
        assertTrue(content(menu) instanceof AdvanceJobListFragment);
        ListView list = ((PullToRefreshListView) content(menu).getView().findViewById(R.id.lv_history)).getRefreshableView();
        JobRun.waitUntil("the advance jobs", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.btn_accept).performClick();
        confirm();
        // Waits until the row, rebuilt from the adapter, shows that this driver accepted it.
        JobRun.waitUntil("the acceptance", () -> JobRun.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains(menu.getString(R.string.accepted_by_you)));
        assertEquals("rl-accepted", tour.status());
        assertEquals(driver, tour.driver);

        // A later job given to this driver, in a row recycled from the accepted one, offers Accept and Reject again.
        State.Tour assigned = newTour("rl-assigned");
        assigned.data.addProperty("rideLaterPickupTime", System.currentTimeMillis() + 10800000);
        tapMenu(menu, 3);
        ListView jobs = ((PullToRefreshListView) content(menu).getView().findViewById(R.id.lv_history)).getRefreshableView();
        JobRun.waitUntil("both advance jobs", () -> jobs.getAdapter().getCount() - jobs.getHeaderViewsCount() - jobs.getFooterViewsCount() == 2);
        View acceptedRow = jobs.getAdapter().getView(jobs.getHeaderViewsCount(), null, jobs);
        // Passes the accepted row as the view to reuse, so the adapter must turn Accept and Reject
        // back on for a row that had them hidden.
        View recycled = jobs.getAdapter().getView(jobs.getHeaderViewsCount() + 1, acceptedRow, jobs);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_reject).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_accept).getVisibility());
        recycled.findViewById(R.id.btn_accept).performClick();
        confirm();
        JobRun.waitUntil("the second acceptance", () -> "rl-accepted".equals(assigned.status()));
    }

    /**
     * Manual booking takes pickup and destination from the map picker, asks for a fare estimate,
     * and books a passenger entered by hand.
     */
    @Test
    public void manualBookingTakesPlacesFromTheMapAndBooksThePassenger() {
        goOnline();
        DriverMenuActivity menu = launch();
        // Waits until the launch has stored the ride count of 5 before opening the booking screen.
        JobRun.waitUntil("the ride count", () -> preferences.getDriverRideCount() == 5);
        tapMenu(menu, 4);
        View screen = content(menu).getView();
        pickPlace(menu, screen, R.id.txt_pickup_value, "MG Road, Bangalore", 12.9756, 77.6050);
        pickPlace(menu, screen, R.id.txt_destination_value, "Koramangala, Bangalore", 12.9352, 77.6245);
        TextView estimate = (TextView) screen.findViewById(R.id.txt_estimated_charges);
        // The estimate is requested only once both places are set; the test waits until it is
        // shown and not empty.
        JobRun.waitUntil("the estimate", () -> estimate.getVisibility() == View.VISIBLE && estimate.getText().length() > 0);
        ((EditText) screen.findViewById(R.id.et_first_name)).setText("Kiran");
        ((EditText) screen.findViewById(R.id.et_last_name)).setText("Shetty");
        ((EditText) screen.findViewById(R.id.et_email)).setText("kiran@example.com");
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("9811122233");
        screen.findViewById(R.id.btn_confirm_booking).performClick();
        // The booked tour becomes this driver's current tour in the back-end state.
        JobRun.waitUntil("the booking", () -> Drivers.current(state, driver) != null);
        State.Tour tour = Drivers.current(state, driver);
        assertEquals("Kiran", tour.data.get("pFirstName").getAsString());
        assertEquals("Koramangala, Bangalore", tour.data.get("destinationAddress").getAsString());
        // The new passenger gets an SMS naming the trip id, sent to the entered number with the
        // country prefix.
        assertTrue(state.lastSms("+919811122233").contains("Your trip " + tour.id));
        JobRun.waitUntil("the toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Booking confirmed."));
    }

    /**
     * A recharge code is requested by SMS for 10 rides and then redeemed on the insufficient-rides
     * screen, taking the balance from 0 to 10.
     */
    @Test
    public void rechargeCodeIsRequestedAndRedeemedForRides() {
        DriverMenuActivity menu = launch();
        tapMenu(menu, 5);
        View screen = content(menu).getView();
        TextView rides = (TextView) screen.findViewById(R.id.txt_no_of_available_rides_value);
        // The balance shows 5 at the start, the ride count the driver has before any recharge.
        JobRun.waitUntil("the balance", () -> rides.getText().toString().equals("5"));
        screen.findViewById(R.id.txt_request_recharge_code).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        ((EditText) request.findViewById(R.id.et_no_of_rides)).setText("10");
        request.findViewById(R.id.btn_request_code).performClick();
        JobRun.waitUntil("the request", () -> ShadowToast.showedToast("Your request for 10 rides has been sent. The recharge code will reach you by SMS."));
        assertFalse(request.isShowing());
        // Takes the code from the SMS: the text after " is " made of "RC" and digits, up to the
        // full stop.
        String code = state.lastSms("+919876500001").replaceAll(".* is (RC\\d+)\\..*", "$1");

        // Nothing in the app opens the insufficient-rides screen; the host shows it at 0 rides.
        driver.data.addProperty("noOfRides", 0);
        InsufficientRidesActivity insufficient = Robolectric.buildActivity(InsufficientRidesActivity.class).setup().get();
        TextView left = (TextView) insufficient.findViewById(R.id.txt_no_of_available_rides_value);
        JobRun.waitUntil("no rides", () -> left.getText().toString().equals("0"));
        ((EditText) insufficient.findViewById(R.id.et_no_of_rides)).setText(code.toLowerCase());
        insufficient.findViewById(R.id.btn_recharge_now).performClick();
        Intent next = waitForNextScreen();
        assertEquals(DriverMenuActivity.class.getName(), next.getComponent().getClassName());
        // Redeeming opens the home again and sets the back-end ride count to the code's 10 rides,
        // from 0.
        assertEquals(10, driver.data.get("noOfRides").getAsInt());
    }

    /**
     * 24 one-ride payment recharges and one 4-ride voucher give 25 history entries, the voucher
     * added last.
     */
    @Test
    public void rechargeHistoryListsThePastRecharges() {
        for (int i = 0; i < 24; i++) {
            Drivers.addRides(state, driver, 1, "CCAVENUE", "ORD" + i);
        }
        Drivers.addRides(state, driver, 4, "VOUCHER", "RC123456");
        DriverMenuActivity menu = launch();
        tapMenu(menu, 5);
        View screen = content(menu).getView();
        screen.findViewById(R.id.btn_recharge_history).performClick();
        ListView list = (ListView) screen.findViewById(R.id.lv_recharge_rides);
        JobRun.waitUntil("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String row = JobRun.texts(list.getAdapter().getView(0, null, list));
        // The first row is the voucher, the newest recharge, so the list is ordered newest first.
        assertTrue(row, row.contains("4 " + JobRun.app().getString(R.string.rides)) && row.contains("VOUCHER"));
        // Scrolled to the end twice, the list takes in the later pages: all 25 recharges.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Each selection of the last row makes the list load its next page, until all 25 are in.
        JobRun.waitUntil("the second page", () -> list.getAdapter().getCount() >= 20);
        list.setSelection(list.getAdapter().getCount() - 1);
        JobRun.waitUntil("all the recharges", () -> list.getAdapter().getCount() == 25);
    }

    /**
     * The payment page gets an order id; the status screen credits rides only after the back end
     * marks that order as paid.
     */
    @Test
    public void ccavenueRechargeIsCreditedOnlyOncePaid() {
        DriverMenuActivity menu = launch();
        tapMenu(menu, 5);
        View screen = content(menu).getView();
        JobRun.waitUntil("the balance", () -> ((TextView) screen.findViewById(R.id.txt_no_of_available_rides_value)).getText().length() > 0);
        ((EditText) screen.findViewById(R.id.et_no_of_rides)).setText("3");
        screen.findViewById(R.id.btn_recharge_now).performClick();
        Intent page = waitForNextScreen();
        assertEquals(CCAvenueDriverRechargeWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The order id comes from the JSON object passed to the payment page in the `rsa_response`
        // extra.
        String order = new Gson().fromJson(page.getStringExtra("rsa_response"), JsonObject.class).get("rechargeOrderId").getAsString();

        Intent status = new Intent(JobRun.app(), CCAvenueDriverRechargeStatusActivity.class).putExtra("tourId", order);
        // The status screen is opened with the order id in the `tourId` extra; before payment it
        // shows failed or cancelled.
        Activity unpaid = Robolectric.buildActivity(CCAvenueDriverRechargeStatusActivity.class, status).setup().get();
        JobRun.waitUntil("the unpaid status", () -> JobRun.texts(unpaid.getWindow().getDecorView()).contains(unpaid.getString(R.string.payment_failed))
                || JobRun.texts(unpaid.getWindow().getDecorView()).contains(unpaid.getString(R.string.payment_cancelled)));
        // The ride count is still the starting 5, so nothing was credited.
        assertEquals(5, driver.data.get("noOfRides").getAsInt());
        // Marks the order paid in the back-end state, which the status screen's next check reads.
        state.paidOrders.add(order);
        Activity paid = Robolectric.buildActivity(CCAvenueDriverRechargeStatusActivity.class, status).setup().get();
        JobRun.waitUntil("the paid status", () -> JobRun.texts(paid.getWindow().getDecorView()).contains(paid.getString(R.string.payment_success)));
        // Once paid, the 3 rides are credited: 5 + 3 = 8.
        assertEquals(8, driver.data.get("noOfRides").getAsInt());
    }

    // ---- helpers ----

    private static boolean started(Class<?> service) {
        // Takes started-service intents off the queue one at a time until one names the class; the
        // intents it passes over are consumed too.
        Intent intent;
        while ((intent = shadowOf(JobRun.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /** A second on-duty driver of the same car type, next to the pickup. */
    private State.User otherDriver() {
        // Copies this driver's data so the second driver has the same car type and other fields;
        // only the email and first name change.
        JsonObject data = driver.data.deepCopy();
        // A fresh id in the email keeps the second driver's email distinct from existing users.
        data.addProperty("email", "driver" + state.newId() + "@example.com");
        data.addProperty("firstName", "Suresh");
        State.User other = state.addUser(data, "driver2");
        other.onDuty = true;
        // Placed 0.0004° of latitude north of the pickup at 12.9756, about 45 m away.
        other.lat = 12.9760;
        other.lng = 77.6050;
        return other;
    }

    /**
     * Marks the driver on duty both in the back end and in local preferences, without the header
     * click and its toast.
     */
    static void goOnline() {
        JobRun.backEnd().state.byEmail("driver@example.com").onDuty = true;
        new AppPreferenceManager(JobRun.app()).setDriverOnDutyStatus(true);
    }

    /** A tour the passenger booked, with the given status and this driver (status null: not yet offered). */
    static State.Tour newTour(String status) {
        State state = JobRun.backEnd().state;
        State.User driver = state.byEmail("driver@example.com");
        State.User passenger = state.byEmail("passenger@example.com");
        JsonObject data = new JsonObject();
        // A null status is stored as "new", and the tour gets no driver, so `Drivers.offer` can
        // assign it later.
        data.addProperty("status", status == null ? "new" : status);
        data.addProperty("sourceAddress", "MG Road, Bangalore");
        data.addProperty("sourceLatitude", 12.9756);
        data.addProperty("sourceLongitude", 77.6050);
        data.addProperty("destinationAddress", "Koramangala, Bangalore");
        data.addProperty("destinationLatitude", 12.9352);
        data.addProperty("destinationLongitude", 77.6245);
        data.addProperty("carTypeId", "1");
        data.addProperty("charges", "120.00");
        data.addProperty("paymentType", 1);
        data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
        State.Tour tour = state.addTour(data, passenger);
        // Any other status means the tour already has this driver, set both on the tour and in its
        // data.
        if (status != null) {
            tour.driver = driver;
            data.addProperty("driverId", driver.id);
        }
        return tour;
    }

    /**
     * Builds the home activity and runs its lifecycle through to resume.
     */
    static DriverMenuActivity launch() {
        return Robolectric.buildActivity(DriverMenuActivity.class).setup().get();
    }

    /**
     * Waits briefly so that the fragment shown first is in place, then returns the view of
     * whatever fragment fills the content frame.
     */
    static View home(DriverMenuActivity menu) {
        JobRun.idleFor(100);
        return content(menu).getView();
    }

    /**
     * `isShown` is true only when the view and each of its parents are visible and attached to a
     * window; an id missing from the screen throws here.
     */
    static boolean visible(View screen, int id) {
        View view = screen.findViewById(id);
        return view.isShown();
    }

    /** Presses "Yes" on the confirmation dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        // Gives the work that the click starts time to run before the caller checks anything.
        JobRun.idleFor(100);
    }

    /**
     * Returns an empty string when there is no dialog or the last one has been dismissed, so a
     * check for some text fails instead of matching an old dialog.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : JobRun.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Returns the first broadcast with the action, counting every broadcast sent since the app
     * started; throws when none was sent.
     */
    private static Intent broadcast(String action) {
        // By index: the socket's thread may broadcast while this reads.
        List<Intent> sent = shadowOf(JobRun.app()).getBroadcastIntents();
        for (int i = 0; i < sent.size(); i++) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("No broadcast " + action);
    }

    /** Opens the map picker from the field and answers it with the place, as the picker does. */
    static void pickPlace(DriverMenuActivity menu, View screen, int field, String address, double lat, double lng) {
        // The field's click must start the map picker for a result; this checks the picker class
        // and then answers it.
        screen.findViewById(field).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(FareDialogLocationFromMapActivity.class.getName(), picker.intent.getComponent().getClassName());
        // `IS_DESTINATION` is echoed from the request, so the screen fills the field that asked
        // for the place.
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", lat).putExtra("longitude", lng)
                .putExtra("ADDRESS", address).putExtra("IS_DESTINATION", picker.intent.getBooleanExtra("IS_DESTINATION", false)));
    }

    /** An ended trip of this driver at the time, with its total. */
    private void endedTour(long time, String total) {
        // Built as an ended tour of this driver, then given the time and total; the total is also
        // the charges, and the tour is marked invoiced so it is counted.
        State.Tour tour = newTour("ended");
        tour.data.addProperty("dateTime", String.valueOf(time));
        tour.data.addProperty("total", total);
        tour.data.addProperty("charges", total);
        tour.data.addProperty("invoice", true);
    }

    /**
     * Clicks a side-menu row by position through the list's item click, then gives the fragment
     * change time to happen.
     */
    static void tapMenu(DriverMenuActivity menu, int position) {
        ListView list = (ListView) menu.findViewById(R.id.lv_side_menu);
        // A freshly built row view is passed as the clicked view; the position doubles as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        JobRun.idleFor(100);
    }

    /**
     * The fragment in the content frame is the screen the home is showing.
     */
    static Fragment content(DriverMenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Hands an intent to the already running activity as a new intent, then waits briefly for it
     * to be handled.
     */
    private static void deliver(ActivityController<DriverMenuActivity> menu, Intent intent) {
        menu.newIntent(intent);
        JobRun.idleFor(100);
    }

    /** Waits for the app's job notification and returns the intent its tap delivers. */
    static Intent waitForNotification() {
        // Polls the notification manager for the notification with id 456789 and returns the
        // intent saved in its content pending intent.
        NotificationManager manager = (NotificationManager) JobRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array holds the notification, because the lambda can assign to an array
        // element but not to a local variable.
        Notification[] shown = new Notification[1];
        JobRun.waitUntil("the notification", () -> (shown[0] = shadowOf(manager).getNotification(456789)) != null);
        return shadowOf(shown[0].contentIntent).getSavedIntent();
    }
}
