package com.melvolor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melvolor.driver.DriverJobsTest.confirm;
import static com.melvolor.driver.DriverJobsTest.content;
import static com.melvolor.driver.DriverJobsTest.dialogText;
import static com.melvolor.driver.DriverJobsTest.goOnline;
import static com.melvolor.driver.DriverJobsTest.home;
import static com.melvolor.driver.DriverJobsTest.launch;
import static com.melvolor.driver.DriverJobsTest.newTour;
import static com.melvolor.driver.DriverJobsTest.tapMenu;
import static com.melvolor.driver.DriverJobsTest.visible;
import static com.melvolor.JobRun.waitForNextScreen;
import static com.melvolor.driver.DriverJobsTest.waitForNotification;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.melvolor.JobRun;
import com.melvolor.LoginActivity;
import com.melvolor.R;
import com.melvolor.fragment.driver.RechargeRidesFragment;
import com.melvolor.models.GpsModel;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the driver's jobs rest on: the end-trip fare and its waiting time over a GPS track, the
 * job-expiry timer, and each driver screen's own checks and error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRulesTest {

    private BackEnd backEnd;
    private State state;
    private State.User driver;
    private AppPreferenceManager preferences;

    @Before
    public void setUp() throws InterruptedException {
        backEnd = JobRun.backEnd();
        state = backEnd.state;
        // Settled before the login; tearDown settles again once the test is done.
        DriverJobsTest.settle();
        driver = JobRun.loginAs("driver@example.com");
        preferences = new AppPreferenceManager(JobRun.app());
    }

    @After
    public void tearDown() throws InterruptedException {
        DriverJobsTest.settle();
    }

    @Test
    public void endTripFareCountsWaitingOnlyBelowSixteenKmAnHour() {
        goOnline();
        State.Tour tour = newTour("started");
        View screen = home(launch());
        JobRun.waitUntil("the running trip", () -> visible(screen, R.id.prl_driver_end_trip));
        // The track starts ten minutes back (600000 ms), so every point lies in the past.
        long t = System.currentTimeMillis() - 600000;
        // 2.2 km in a minute (fast), 100 m in two minutes (waiting), 300 m in a minute (18 km/h: not waiting).
        GpsModel.insertGpsData(tour.id, new GpsModel(t, 12.9756, 77.6050, 5, 0, 1));
        // Worked numbers: 0.0199° of latitude is about 2213 m in 60 s (about 133 km/h), then
        // 0.0009° is about 100 m in 120 s (3 km/h, waiting), then 0.0027° is about 300 m in 60 s
        // (18 km/h).
        GpsModel.insertGpsData(tour.id, new GpsModel(t + 60000, 12.9955, 77.6050, 5, 0, 1));
        GpsModel.insertGpsData(tour.id, new GpsModel(t + 180000, 12.9964, 77.6050, 5, 0, 1));
        GpsModel.insertGpsData(tour.id, new GpsModel(t + 240000, 12.9991, 77.6050, 5, 0, 1));
        screen.findViewById(R.id.btn_end_trip).performClick();
        confirm();
        JobRun.waitUntil("the end of the trip", () -> "ended".equals(tour.status()));

        // Only the 120000 ms middle stretch is below 16 km/h, so it alone counts as waiting time.
        assertEquals(120000, tour.data.get("waitingTime").getAsLong());
        double metres = Double.parseDouble(tour.data.get("distance").getAsString());
        // 2213 + 100 + 300 is about 2613 m (0.0235° of latitude), allowed 5 m either way.
        assertEquals(2613, metres, 5);
        // Mini: 50 initial, 12 a km beyond the 2 free km, 2 a waiting minute.
        double fare = 50 + (metres - 2000) / 1000 * 12 + 2 * 2;
        assertEquals(fare, Double.parseDouble(tour.data.get("total").getAsString()), 0.01);
        assertEquals(4, driver.data.get("noOfRides").getAsInt());
    }

    @Test
    public void unansweredJobExpiresAndIsHandedBack() {
        goOnline();
        // The app goes to the background: the offer comes as a notification.
        Robolectric.buildActivity(DriverMenuActivity.class).setup().pause();
        JobRun.waitUntil("the socket registration", () -> backEnd.socket.byUser.containsKey(driver.id));
        State.Tour tour = newTour(null);
        Drivers.offer(backEnd, tour);
        // The notification's intent reopens the menu, which then shows the offer.
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class, waitForNotification()).setup().get();
        View screen = home(menu);
        JobRun.waitUntil("the offer", () -> visible(screen, R.id.prl_driver_accept_reject));
        // After 20 s the tour is still assigned: the expiry has not run yet.
        JobRun.idleFor(20000);
        assertEquals("assigned", tour.status());

        // After 11 s more (31 s in all) the expiry has run: its dialog shows, the tour is pending
        // again and the offer panel is hidden.
        JobRun.idleFor(11000);
        JobRun.waitUntil("the expiry", () -> dialogText().contains(menu.getString(R.string.trip_request_expire)));
        assertEquals("pending", tour.status());
        assertFalse(visible(screen, R.id.prl_driver_accept_reject));
    }

    @Test
    public void endTripPaymentDecidesBetweenCardInvoiceAndCashCollect() {
        goOnline();
        State.Tour card = newTour("started");
        card.data.addProperty("paymentType", 2);
        state.paidOrders.add(card.id);
        DriverMenuActivity menu = launch();
        View screen = home(menu);
        JobRun.waitUntil("the running trip", () -> visible(screen, R.id.prl_driver_end_trip));
        screen.findViewById(R.id.btn_end_trip).performClick();
        confirm();
        JobRun.waitUntil("the card payment", () -> dialogText().contains("The fare was paid by card."));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        Intent invoice = waitForNextScreen();
        assertEquals(JobHistoryInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice is told the fare was paid by card.
        assertTrue(invoice.getBooleanExtra("CARD", false));

        State.Tour unpaid = newTour("started");
        // The same payment type but not in paidOrders, so ending this trip goes to cash collection
        // instead.
        unpaid.data.addProperty("paymentType", 2);
        View next = home(launch());
        JobRun.waitUntil("the next trip", () -> visible(next, R.id.prl_driver_end_trip));
        next.findViewById(R.id.btn_end_trip).performClick();
        confirm();
        Intent cash = waitForNextScreen();
        assertEquals(CashCollectActivity.class.getName(), cash.getComponent().getClassName());
        CashCollectActivity collect = Robolectric.buildActivity(CashCollectActivity.class, cash).setup().get();
        collect.onBackPressed();
        // Back is refused on cash collection: the screen stays open and a toast asks to collect
        // the cash or end the trip.
        assertFalse(collect.isFinishing());
        assertEquals(collect.getString(R.string.please_collect_cash_or_not_received_and_end_trip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currentJobsChecksRidesAndTripsTakenMeanwhile() {
        goOnline();
        driver.data.addProperty("noOfRides", 0);
        DriverMenuActivity menu = launch();
        JobRun.waitUntil("the recharge prompt", () -> dialogText().contains(String.format(menu.getString(R.string.msg_available_rides_alert), 0,
                menu.getString(R.string.rides).toLowerCase())));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        JobRun.idleFor(100);
        // Confirming the prompt puts RechargeRidesFragment in the content area, checked after a
        // 100 ms idle.
        assertTrue(content(menu) instanceof RechargeRidesFragment);

        driver.data.addProperty("noOfRides", 3);
        State.Tour tour = newTour("assigned");
        tour.data.addProperty("jobExpireTime", 30);
        // An assigned tour with jobExpireTime 30 and a new-job time of now, so the offer is still
        // live when the menu opens.
        preferences.setNewJobTime(System.currentTimeMillis());
        DriverMenuActivity again = launch();
        View screen = home(again);
        JobRun.waitUntil("the offer", () -> visible(screen, R.id.prl_driver_accept_reject));
        tour.status("cancelled by passenger");
        screen.findViewById(R.id.btn_accept_trip).performClick();
        confirm();
        JobRun.waitUntil("the refusal", () -> dialogText().contains("This trip is no longer available."));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        // Dismissing the refusal reloads the jobs: the toast reports no new job and the 3 rides
        // left, and no job row shows.
        JobRun.waitUntil("the reload", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(
                String.format(again.getString(R.string.msg_no_new_job_available), 3, again.getString(R.string.rides).toLowerCase())));
        assertFalse(visible(screen, R.id.layout_item));
    }

    @Test
    public void manualBookingChecksDutyRidesPickupAndPhone() {
        DriverMenuActivity menu = launch();
        tapMenu(menu, 4);
        View screen = content(menu).getView();
        screen.findViewById(R.id.btn_confirm_booking).performClick();
        // Off duty, booking stops at once with the offline toast.
        assertEquals(menu.getString(R.string.msg_manual_booking_offline), ShadowToast.getTextOfLatestToast());

        preferences.setDriverOnDutyStatus(true);
        preferences.setDriverRideCount(0);
        screen.findViewById(R.id.btn_confirm_booking).performClick();
        assertTrue(dialogText().contains(String.format(menu.getString(R.string.msg_recharge_rides_alert), 0, menu.getString(R.string.rides).toLowerCase())));
        // The recharge alert is declined with its negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_negative).performClick();

        preferences.setDriverRideCount(2);
        screen.findViewById(R.id.btn_confirm_booking).performClick();
        // With 2 rides, the next check is the pickup place.
        assertEquals(menu.getString(R.string.please_select_pickup_location), ShadowToast.getTextOfLatestToast());
        DriverJobsTest.pickPlace(menu, screen, R.id.txt_pickup_value, "MG Road, Bangalore", 12.9756, 77.6050);
        ((EditText) screen.findViewById(R.id.et_first_name)).setText("Kiran");
        ((EditText) screen.findViewById(R.id.et_last_name)).setText("Shetty");
        ((EditText) screen.findViewById(R.id.et_email)).setText("kiran@example.com");
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("98111");
        screen.findViewById(R.id.btn_confirm_booking).performClick();
        // "98111" has five digits and is refused as an invalid mobile before any request.
        assertEquals(menu.getString(R.string.invalid_mobile), ShadowToast.getTextOfLatestToast());
        // The back-end refuses (the driver is offline there): its message is shown.
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("9811122233");
        screen.findViewById(R.id.btn_confirm_booking).performClick();
        JobRun.waitUntil("the refusal", () -> ShadowToast.showedToast("Please go online to book a trip."));
        assertTrue(Drivers.current(state, driver) == null);
    }

    @Test
    public void rechargeChecksTheRequestAndTheCode() {
        DriverMenuActivity menu = launch();
        tapMenu(menu, 5);
        View screen = content(menu).getView();
        // Waits for the balance to load, seen as a "5" among the screen's texts.
        JobRun.waitUntil("the balance", () -> JobRun.texts(screen).contains("5"));
        // A ride count too long for a number hides the cost, on the screen and on the request dialog.
        ((EditText) screen.findViewById(R.id.et_no_of_rides)).setText("12");
        assertTrue(screen.findViewById(R.id.txt_show_ride_value).isShown());
        ((EditText) screen.findViewById(R.id.et_no_of_rides)).setText("12345678901");
        assertFalse(screen.findViewById(R.id.txt_show_ride_value).isShown());
        screen.findViewById(R.id.txt_request_recharge_code).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        request.findViewById(R.id.btn_request_code).performClick();
        // A request with an empty count gives the empty-request toast.
        assertEquals(menu.getString(R.string.msg_empty_request_code), ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.et_no_of_rides)).setText("12");
        assertTrue(request.findViewById(R.id.txt_show_ride_value).isShown());
        ((EditText) request.findViewById(R.id.et_no_of_rides)).setText("12345678901");
        assertFalse(request.findViewById(R.id.txt_show_ride_value).isShown());
        ((EditText) request.findViewById(R.id.et_no_of_rides)).setText("05");
        request.findViewById(R.id.btn_request_code).performClick();
        assertEquals(menu.getString(R.string.alter_msg_no_of_rides), ShadowToast.getTextOfLatestToast());

        driver.data.addProperty("noOfRides", 0);
        InsufficientRidesActivity insufficient = Robolectric.buildActivity(InsufficientRidesActivity.class).setup().get();
        insufficient.findViewById(R.id.btn_recharge_now).performClick();
        // An empty voucher is refused by the screen itself.
        assertEquals(menu.getString(R.string.empty_recharge_voucher), ShadowToast.getTextOfLatestToast());
        ((EditText) insufficient.findViewById(R.id.et_no_of_rides)).setText("RC000000");
        insufficient.findViewById(R.id.btn_recharge_now).performClick();
        JobRun.waitUntil("the refusal", () -> dialogText().contains("Invalid recharge code."));
        assertEquals(0, driver.data.get("noOfRides").getAsInt());
    }

    @Test
    public void ratingNeedsHalfAStarAndAnEarlierRatingIsOnlyShown() {
        State.Tour tour = newTour("ended");
        // The tour JSON holds a date and the passenger's first name but no earlier rating, so the
        // screen allows a submit.
        Intent open = new Intent(JobRun.app(), RatePassengerActivity.class).putExtra("tourId", tour.id).putExtra("userTourId", tour.id)
                .putExtra("userTourJson", "{\"dateTime\":" + System.currentTimeMillis() + ",\"pFirstName\":\"Asha\"}");
        RatePassengerActivity rate = Robolectric.buildActivity(RatePassengerActivity.class, open).setup().get();
        rate.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogText().contains(rate.getString(R.string.rate_passenger_msg)));
        assertFalse(tour.data.has("passengerRated"));

        // The same intent with JSON marking the passenger as rated: 3 stars and "Late" are only
        // shown, and the submit button is gone.
        open.putExtra("userTourJson", "{\"dateTime\":" + System.currentTimeMillis() + ",\"passengerRated\":true,\"passengerRatings\":3,\"passengerComments\":\"Late\"}");
        RatePassengerActivity rated = Robolectric.buildActivity(RatePassengerActivity.class, open).setup().get();
        assertEquals(3, ((RatingBar) rated.findViewById(R.id.rb_driver)).getRating(), 0);
        assertEquals("Late", ((EditText) rated.findViewById(R.id.et_write_comment)).getText().toString());
        assertEquals(View.GONE, rated.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void menuWithAnEndedSessionLeadsBackToLogin() {
        DriverMenuActivity menu = launch();
        // The session key is emptied after the menu opens, so the next menu tap meets an ended
        // session.
        preferences.setSessionKey("");
        tapMenu(menu, 2);
        assertTrue(dialogText().contains(menu.getString(R.string.session_expired)));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        assertEquals(LoginActivity.class.getName(), waitForNextScreen().getComponent().getClassName());
        // Confirming leads to login and finishes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void advanceJobTakenByAnotherDriverDropsOut() {
        State.Tour tour = newTour(null);
        // An advance job in state "rl-new" with its pickup two hours (7200000 ms) ahead, listed
        // under menu entry 3.
        tour.status("rl-new");
        tour.data.addProperty("rideLaterPickupTime", System.currentTimeMillis() + 7200000);
        DriverMenuActivity menu = launch();
        tapMenu(menu, 3);
        // The history is a pull-to-refresh view; its refreshable ListView counts header rows,
        // which rows() leaves out.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) content(menu).getView().findViewById(R.id.lv_history)).getRefreshableView();
        JobRun.waitUntil("the advance jobs", () -> rows(list) == 1);
        // Meanwhile another driver takes it.
        JsonObject other = driver.data.deepCopy();
        other.addProperty("email", "driver" + state.newId() + "@example.com");
        tour.driver = state.addUser(other, "driver2");
        tour.status("rl-accepted");
        // Taps accept on the first data row, found right after the header views.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_accept).performClick();
        confirm();
        // Accepting a tour already "rl-accepted" by another driver removes its row and shows the
        // no-data text.
        JobRun.waitUntil("the row to go", () -> rows(list) == 0);
        assertTrue(JobRun.texts(content(menu).getView()).contains(menu.getString(R.string.data_unavailable)));
    }

    // ---- helpers ----

    private static int rows(ListView list) {
        // Counts data rows only: e.g. an adapter count of 3 with one header and one footer gives
        // 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
