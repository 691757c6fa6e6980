/*
 * Robolectric tests that drive the passenger and operator booking screens against the in-process
 * back-end from JobRun, and check the validation messages and refusal dialogs each job shows.
 * setUp logs in as the passenger before each test. Each test builds screens with extras shaped
 * like the booking flow's, then waits on toasts, dialogs or back-end state, because most answers
 * come back from AsyncTask threads. Dialogs are read through ShadowDialog and filtered by ours, so
 * dialogs left over from an earlier test are skipped. Tours and users are read and changed under
 * the back-end state's lock, and tearDown drains the pool and main looper so answers stay in their
 * own test.
 */
package com.melvolor.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.melvolor.JobRun;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.dialogs.DateTimeDialog;
import com.melvolor.dialogs.NoCarNotificationDialog;
import com.melvolor.operator.OperatorConfirmBookingActivity;
import com.melvolor.standin.BackEnd;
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

import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The checks and error answers the passenger's and operator's booking jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PassengerRulesTest {

	/**
	 * The back-end's state object is also the lock these tests take before reading or changing
	 * tours and users.
	 */
	private BackEnd backEnd;
	/**
	 * lastTour matches tours against this object by reference, so it must be the very instance the
	 * back-end stores as the tour's passenger.
	 */
	private State.User passenger;

	@Before
	public void setUp() {
		// Logging in before every test resets the session, even after a test that switches to the
		// operator.
		backEnd = JobRun.backEnd();
		passenger = JobRun.loginAs("passenger@example.com");
	}

	/**
	 * Lets this test's background calls answer its own screens (5 s at most). Robolectric resets the
	 * main looper after a test, so an answer that comes later runs in the next test, on a screen of this one.
	 */
	@After
	public void tearDown() throws InterruptedException {
		// The cast exposes the task, active and queue counts, so the loop can tell when background
		// calls have stopped.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 5000;
		// Each round records the task count, checks that the pool is idle, then runs the main
		// looper. A result delivered by idle may start another call. That raises getTaskCount, so
		// the loop sleeps 20 ms and goes round again instead of returning.
		while (true) {
			long started = pool.getTaskCount();
			boolean done = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			shadowOf(Looper.getMainLooper()).idle();
			// && binds tighter than ||, so the loop returns either when the pool was idle and
			// idling added no task, or once 5000 ms have passed. It returns silently on timeout
			// and never throws.
			if (done && pool.getTaskCount() == started || System.currentTimeMillis() > deadline) return;
			Thread.sleep(20);
		}
	}

	/** B2: the confirm screen's destination and promo checks, and a promo the back-end accepts. */
	@Test
	public void confirmScreenDestinationAndPromoChecks() {
		// The confirm screens read the car types the home screen caches, so the cache must be
		// filled before they are built.
		loadCarTypes();
		// Car 5 with isOutStationTour true. Confirming with no destination gives the toast, and
		// the toast is asserted straight after the click with no wait.
		ConfirmBookingActivity outstation = Robolectric.buildActivity(ConfirmBookingActivity.class, bookingIntent(ConfirmBookingActivity.class, true)).setup().get();
		outstation.findViewById(R.id.btn_confirm_booking).performClick();
		assertEquals(outstation.getString(R.string.dest_enter_req), ShadowToast.getTextOfLatestToast());

		ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, bookingIntent(ConfirmBookingActivity.class, false)).setup().get();
		chooseDestination(confirm, "MG Road, Bangalore", 12.9756, 77.6050);
		// The destination has the pickup's own coordinates, so the same-place dialog shows and the
		// field is left empty.
		JobRun.waitUntil("same place", () -> dialogText().contains(confirm.getString(R.string.same_source_destination)));
		assertEquals("", text(confirm, R.id.txt_destination_value));

		chooseDestination(confirm, "Indiranagar, Bangalore", 12.9784, 77.6408);
		// The INR text in the estimate field shows that the estimate call has answered; the promo
		// steps depend on having that estimate.
		JobRun.waitUntil("estimate", () -> text(confirm, R.id.txt_estimated_charges).contains("INR"));
		confirm.findViewById(R.id.btn_apply).performClick();
		// An empty promo field is refused at once with a toast, before anything is sent.
		assertEquals(confirm.getString(R.string.please_enter_promo_code), ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.et_promo_code)).setText("NOPE");
		confirm.findViewById(R.id.btn_apply).performClick();
		// This code is checked by the back-end, so the refusal toast is waited for rather than
		// read at once.
		JobRun.waitUntil("refused promo", () -> confirm.getString(R.string.invalid_promo_code).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) confirm.findViewById(R.id.et_promo_code)).setText("FLAT50");
		confirm.findViewById(R.id.btn_apply).performClick();
		// If the wait fails, the error message ends with "; saw:" and the discount label actually
		// shown.
		await("promo applied", () -> text(confirm, R.id.txt_promo_code_discount).equals("INR 50 " + confirm.getString(R.string.discount)),
				() -> text(confirm, R.id.txt_promo_code_discount));
		assertEquals("FLAT50", text(confirm, R.id.txt_promo_code_value));

		// The pickup chosen after that valid destination: refused, and its estimate goes with it.
		chooseDestination(confirm, "MG Road, Bangalore", 12.9756, 77.6050);
		// latestDialogText reads only the newest dialog. The earlier same-place dialog was never
		// dismissed, so dialogText would already contain the message and would pass without a new
		// refusal.
		JobRun.waitUntil("same place again", () -> latestDialogText().contains(confirm.getString(R.string.same_source_destination)));
		assertEquals("", text(confirm, R.id.txt_destination_value));
		// Refusing the destination also hides the estimate computed for the earlier valid
		// destination.
		assertEquals(View.GONE, confirm.findViewById(R.id.txt_estimated_charges).getVisibility());
		latestDialog().dismiss();
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("booked", confirm::isFinishing);
		// No destination is accepted at booking time, so the tour goes out with "Not defined" and
		// a zero estimated fare, and the earlier estimate is dropped.
		assertEquals("Not defined", lastTour().data.get("destinationAddress").getAsString());
		assertEquals(0, lastTour().data.get("estimatedFare").getAsDouble(), 0.001);
	}

	/** B2: with no car on duty the request ends in the no-car answer; a second request while a trip runs is refused. */
	@Test
	public void noCarAnswerAndRefusalWhileATripRuns() {
		// With no car on duty here, the request cannot be assigned.
		loadCarTypes();
		ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, bookingIntent(ConfirmBookingActivity.class, false)).setup().get();
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("booked", confirm::isFinishing);
		State.Tour first = lastTour();
		// Advancing 10 s of idle time lets the app's next poll run; the back-end has by then
		// marked the tour expired, and the app shows NoCarNotificationDialog.
		JobRun.idleFor(10000);
		JobRun.waitUntil("no car", () -> latestDialog() instanceof NoCarNotificationDialog && latestDialog().isShowing());
		assertEquals("expired", first.status());

		// The status is changed under the same lock the back-end state is read under in these
		// tests.
		synchronized (backEnd.state) {
			// An accepted trip counts as a trip in progress, and that makes the back-end refuse
			// the second request.
			first.status("accepted");
		}
		ConfirmBookingActivity again = Robolectric.buildActivity(ConfirmBookingActivity.class, bookingIntent(ConfirmBookingActivity.class, false)).setup().get();
		again.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("refused", () -> dialogText().contains("You already have a trip in progress."));
		// The refused screen stays open and adds no tour, so lastTour is still the first one
		// (compared with equals).
		assertTrue(!again.isFinishing());
		assertEquals(first, lastTour());
	}

	/** B4: ride later needs a destination and a pickup time inside the back-end's window. */
	@Test
	public void rideLaterNeedsDestinationAndTimeInWindow() {
		loadCarTypes();
		ConfirmLaterBookingActivity later = Robolectric.buildActivity(ConfirmLaterBookingActivity.class, bookingIntent(ConfirmLaterBookingActivity.class, false)).setup().get();
		later.findViewById(R.id.btn_confirm_booking).performClick();
		// Ride later checks the destination before the time, so this toast comes first.
		assertEquals(later.getString(R.string.dest_enter_req), ShadowToast.getTextOfLatestToast());
		chooseDestination(later, "Indiranagar, Bangalore", 12.9784, 77.6408);
		JobRun.waitUntil("estimate", () -> text(later, R.id.txt_estimated_charges).contains("INR"));
		later.findViewById(R.id.btn_confirm_booking).performClick();
		// With a destination but no time, the enter-time message shows as a dialog, not a toast.
		JobRun.waitUntil("no time", () -> dialogText().contains(later.getString(R.string.enter_time)));

		// Ten minutes from now is before the window's 30 minutes.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 10);
		// The picker opens once the screen has the back-end's time window, whose call shows a progress dialog till then.
		JobRun.waitUntil("time window", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing() && ours(d)));
		later.findViewById(R.id.et_date_time_value).performClick();
		// The newest of this test's dialogs must be the date-time picker opened by the field
		// click.
		Dialog picker = latestDialog();
		assertTrue(picker instanceof DateTimeDialog);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(soon.get(Calendar.YEAR), soon.get(Calendar.MONTH), soon.get(Calendar.DAY_OF_MONTH));
		// OK is pressed once after setting the date and again after setting the time, so the
		// picker's date step and time step are each confirmed.
		picker.findViewById(R.id.btn_okay).performClick();
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(soon.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(soon.get(Calendar.MINUTE));
		picker.findViewById(R.id.btn_okay).performClick();
		// Only the text before the first "mintym" in the resource string is matched, trimmed.
		// indexOf returns -1 if the string lacks it, and substring would then throw, so the
		// resource must contain it.
		String window = later.getString(R.string.date_time_between);
		JobRun.waitUntil("outside window", () -> dialogText().contains(window.substring(0, window.indexOf("mintym")).trim()));
		// After an out-of-window time the picker stays open and the field stays empty.
		assertTrue(picker.isShowing());
		assertEquals("", text(later, R.id.et_date_time_value));
	}

	/** B2: when the offered driver never accepts, the app gives up after its wait and the trip expires. */
	@Test
	public void requestExpiresWhenTheDriverNeverAccepts() {
		// Putting user 2 on duty close to the pickup at 12.979, 77.608 lets the back-end offer the
		// trip to that driver, so the tour starts as assigned.
		State.User driver = backEnd.state.users.get("2");
		synchronized (backEnd.state) {
			driver.onDuty = true;
			driver.lat = 12.9790;
			driver.lng = 77.6080;
		}
		loadCarTypes();
		ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, bookingIntent(ConfirmBookingActivity.class, false)).setup().get();
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("booked", confirm::isFinishing);
		State.Tour tour = lastTour();
		assertEquals("assigned", tour.status());
		// The app polls every 10 s and gives up 190 s after the request.
		for (int second = 10; second < 190; second += 10) {
			JobRun.idleFor(10000);
			JobRun.waitUntil("still waiting", () -> !(latestDialog() instanceof NoCarNotificationDialog));
		}
		assertEquals("assigned", tour.status());
		// A further 11 s reaches 191 s, just past the 190 s limit. The app gives up, shows the
		// no-car dialog, and the tour expires.
		JobRun.idleFor(11000);
		JobRun.waitUntil("no car", () -> latestDialog() instanceof NoCarNotificationDialog && latestDialog().isShowing());
		assertEquals("expired", tour.status());
	}

	/** B3: the operator's passenger fields, checked in order. */
	@Test
	public void operatorBookingPassengerFieldChecks() {
		// The session becomes the operator's; the passenger field still points at the passenger's
		// record, which this test leaves alone.
		JobRun.loginAs("operator@example.com");
		loadCarTypes();
		OperatorConfirmBookingActivity confirm = Robolectric.buildActivity(OperatorConfirmBookingActivity.class,
				bookingIntent(OperatorConfirmBookingActivity.class, false)).setup().get();
		// Each row holds name, mobile, email and the expected first line of the dialog. Each row
		// adds one more valid field, so each check in the chain is reached in turn. For example,
		// the fourth row has a valid name and a 5-digit mobile, so the invalid-mobile message is
		// the one shown.
		String[][] steps = {
				{"", "", "", confirm.getString(R.string.msg_first_name_p)},
				{"M3era!", "", "", confirm.getString(R.string.invalid_name_p)},
				{"Meera Iyer", "", "", confirm.getString(R.string.msg_mobile_p)},
				{"Meera Iyer", "98111", "", confirm.getString(R.string.invalid_mobile_p)},
				{"Meera Iyer", "9811122233", "", confirm.getString(R.string.msg_email_p)},
				{"Meera Iyer", "9811122233", "meera@", confirm.getString(R.string.invalid_email)},
		};
		for (String[] step : steps) {
			((EditText) confirm.findViewById(R.id.et_passenger_name)).setText(step[0]);
			((EditText) confirm.findViewById(R.id.et_passenger_number)).setText(step[1]);
			((EditText) confirm.findViewById(R.id.et_passenger_email)).setText(step[2]);
			confirm.findViewById(R.id.btn_confirm_booking).performClick();
			// A short idle lets the dialog show. Only its first line is compared, after trimming.
			JobRun.idleFor(100);
			assertEquals(step[3], latestDialogText().trim().split("\n")[0]);
			// latestDialogText returns empty for a dialog no longer showing. Dismissing the dialog
			// keeps the next row from passing on this row's message if no new dialog appears.
			latestDialog().dismiss();
		}
		// No row passes every check, so no tour reaches the back-end.
		assertTrue(backEnd.state.tours.isEmpty());
	}

	/** B5: the map screen refuses the pickup itself as the destination. */
	@Test
	public void mapPickerRefusesThePickupAsDestination() {
		// The pickup and the starting destination share the same coordinates, so Book now must be
		// refused.
		Intent intent = new Intent(JobRun.app(), FareDialogLocationFromMapActivity.class);
		intent.putExtra("IS_DESTINATION", true);
		intent.putExtra("latitude", 12.9756);
		intent.putExtra("longitude", 77.6050);
		intent.putExtra("pickup_latitude", 12.9756);
		intent.putExtra("pickup_longitude", 77.6050);
		intent.putExtra("pickup_place", "MG Road, Bangalore");
		FareDialogLocationFromMapActivity map = Robolectric.buildActivity(FareDialogLocationFromMapActivity.class, intent).setup().get();
		// The destination label fills asynchronously with the looked-up address; Book now is
		// pressed only after that.
		JobRun.waitUntil("address", () -> ((TextView) map.findViewById(R.id.txt_add_destination)).getText().toString().equals("MG Road, Bangalore"));
		map.findViewById(R.id.btn_booknow).performClick();
		JobRun.waitUntil("same place", () -> dialogText().contains(map.getString(R.string.same_source_destination)));
		assertTrue(!map.isFinishing());
	}

	/** B10: a rating needs stars; a trip already rated shows its rating read-only. */
	@Test
	public void rateTripNeedsStarsAndShowsAnEarlierRating() {
		Intent intent = new Intent(JobRun.app(), RateTripActivity.class);
		intent.putExtra("tourId", "77");
		intent.putExtra("IS_FROM_INVOICE", true);
		// dateTime 0 and no rating fields describe a trip the passenger has not rated.
		intent.putExtra("userTourJson", "{\"tourId\":\"77\",\"userTourId\":\"77\",\"firstName\":\"Ravi\",\"lastName\":\"Kumar\",\"dateTime\":0}");
		RateTripActivity rate = Robolectric.buildActivity(RateTripActivity.class, intent).setup().get();
		// Submitting with no stars shows the rate-driver message and keeps the screen open.
		rate.findViewById(R.id.btn_submit).performClick();
		JobRun.waitUntil("no stars", () -> dialogText().contains(rate.getString(R.string.rate_driver_msg)));
		assertTrue(!rate.isFinishing());

		// The same intent is reused; putExtra replaces the earlier JSON with one carrying
		// driverRated, driverRatings and driverComments.
		intent.putExtra("userTourJson", "{\"tourId\":\"77\",\"userTourId\":\"77\",\"firstName\":\"Ravi\",\"lastName\":\"Kumar\",\"dateTime\":0,"
				+ "\"driverRated\":true,\"driverRatings\":3.5,\"driverComments\":\"Late by ten minutes\"}");
		RateTripActivity rated = Robolectric.buildActivity(RateTripActivity.class, intent).setup().get();
		// The earlier rating and comment are shown, and the submit button is hidden.
		assertEquals(3.5f, ((RatingBar) rated.findViewById(R.id.rb_driver)).getRating(), 0.01f);
		assertEquals("Late by ten minutes", text(rated, R.id.et_write_comment));
		assertEquals(View.GONE, rated.findViewById(R.id.btn_submit).getVisibility());
	}

	/** B11: the calculator needs a pickup, then a destination. */
	@Test
	public void fareCalculatorNeedsBothPlaces() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((android.widget.ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 3, 3);
		JobRun.waitUntil("fare calculator", () -> home.findViewById(R.id.btn_calculate_fare) != null);
		home.findViewById(R.id.btn_calculate_fare).performClick();
		// With neither place set, the pickup is asked for first.
		assertEquals(home.getString(R.string.select_source_address), ShadowToast.getTextOfLatestToast());
		// The result is shaped as the map picker returns it; IS_DESTINATION false makes it the
		// pickup.
		Intent picked = new Intent().putExtra("IS_DESTINATION", false).putExtra("ADDRESS", "Cubbon Park, Bangalore")
				.putExtra("latitude", 12.9763).putExtra("longitude", 77.5929);
		home.findViewById(R.id.txt_source_address).performClick();
		// The click starts the picker, and its started intent is answered directly with the picked
		// place.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, picked);
		home.findViewById(R.id.btn_calculate_fare).performClick();
		assertEquals(home.getString(R.string.select_destination_address), ShadowToast.getTextOfLatestToast());
	}

	/** B2: the payment mode goes with the booking; the back-end refuses a wallet too low for the fare and a card never added. */
	@Test
	public void paymentModesWalletAndCard() {
		loadCarTypes();
		// A credit of 20 is too low for this trip's fare, so the wallet booking is refused.
		passenger.data.addProperty("credit", 20);
		ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, bookingIntent(ConfirmBookingActivity.class, false)).setup().get();
		chooseDestination(confirm, "Indiranagar, Bangalore", 12.9784, 77.6408);
		JobRun.waitUntil("estimate", () -> text(confirm, R.id.txt_estimated_charges).contains("INR"));
		confirm.findViewById(R.id.rb_wallet).performClick();
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("wallet refused", () -> dialogText().contains("Your wallet balance is too low for this trip."));
		// Paying by card with no card stored is refused too; neither refusal creates a tour.
		confirm.findViewById(R.id.rb_card).performClick();
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("card refused", () -> dialogText().contains("Please add a card to pay by card."));
		assertTrue(backEnd.state.tours.isEmpty());

		// With credit 500 the same wallet booking goes through and the screen finishes.
		passenger.data.addProperty("credit", 500);
		confirm.findViewById(R.id.rb_wallet).performClick();
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("booked", confirm::isFinishing);
		// The booked tour carries paymentType 3 for the wallet.
		assertEquals(3, lastTour().data.get("paymentType").getAsInt());
	}

	/** B1: the trip's status changes the back-end reports reach the passenger as questions and notices. */
	@Test
	public void tripStatusNoticesStartedEndedAndCancelledByDriver() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		// The static flag is cleared first because, being static, it keeps its value from earlier
		// screens and tests.
		ApplicationController.IS_JOB_STARTED = false;
		status(home, "started");
		JobRun.waitUntil("started", () -> dialogText().contains(home.getString(R.string.passenger_trip_started_msg)));
		latestDialog().dismiss();
		// Ended with nothing left to pay: the passenger is asked to rate the driver.
		status(home, "ended");
		JobRun.waitUntil("ended", () -> dialogText().contains(home.getString(R.string.passenger_trip_ended_msg)));
		latestDialog().findViewById(R.id.btn_okay).performClick();
		Intent toRate = shadowOf(home).getNextStartedActivity();
		assertEquals(RateTripActivity.class.getName(), toRate.getComponent().getClassName());
		// The same broadcast path carries the driver's cancellation.
		status(home, "cancelled by driver");
		JobRun.waitUntil("cancelled", () -> dialogText().contains(home.getString(R.string.passenger_trip_cancelled_by_driver_msg)));
	}

	/** B7: cancelling a trip with the driver on the way from the history asks about the charge first. */
	@Test
	public void historyCancelsATripWithTheDriverOnTheWayAfterTheCharge() {
		// The trip is put straight into the back-end state: accepted, with driver 2 set, a pickup
		// and charges of 0.00.
		State.Tour trip;
		synchronized (backEnd.state) {
			JsonObject data = new JsonObject();
			data.addProperty("status", "accepted");
			data.addProperty("carTypeId", "1");
			data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
			data.addProperty("sourceAddress", "MG Road, Bangalore");
			data.addProperty("sourceLatitude", 12.9756);
			data.addProperty("sourceLongitude", 77.6050);
			data.addProperty("destinationAddress", "Not defined");
			data.addProperty("charges", "0.00");
			data.addProperty("cancelledByAdmin", false);
			trip = backEnd.state.addTour(data, passenger);
			// userTourId needs the id that addTour assigns, so it is added afterwards.
			data.addProperty("userTourId", trip.id);
			trip.driver = backEnd.state.users.get("2");
		}
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((android.widget.ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 1, 1);
		JobRun.waitUntil("history screen", () -> home.findViewById(R.id.lv_history) != null);
		View list = home.findViewById(R.id.lv_history);
		// Waits until a cancel button inside the history list exists and is shown.
		JobRun.waitUntil("listed", () -> list.findViewById(R.id.btn_cancle_trip) != null && list.findViewById(R.id.btn_cancle_trip).isShown());
		list.findViewById(R.id.btn_cancle_trip).performClick();
		// The charge of INR 25.00 is shown before anything is cancelled. OK goes ahead, and the
		// tour then holds the cancelled-by-passenger status and charges of 25.00.
		JobRun.waitUntil("charge", () -> dialogText().contains("A cancellation charge of INR 25.00 applies."));
		latestDialog().findViewById(R.id.btn_okay).performClick();
		JobRun.waitUntil("cancelled", () -> dialogText().contains("Your trip has been cancelled."));
		assertEquals("cancelled by passenger", trip.status());
		assertEquals("25.00", trip.data.get("charges").getAsString());
	}

	// ---- helpers

	/** A trip status as the back-end's socket message brings it to the app. */
	private static void status(Activity home, String status) {
		// The action and extra key must match what the home screen's receiver listens for. The
		// JSON carries tour 7, the given status and a position.
		Intent intent = new Intent("com.melvolor.driver.PassengerCurrentBookingBrodcast");
		intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", "{\"tourId\":\"7\",\"status\":\"" + status + "\",\"latitude\":12.97,\"longitude\":77.6}");
		home.sendBroadcast(intent);
	}

	/** The home screen, started as after login; it caches the car types the confirm screens read. */
	private static PassengerMenuActivity loadCarTypes() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		// Waits until the preferences hold car type data, which the home screen fetches after it
		// starts.
		JobRun.waitUntil("car types", () -> !new AppPreferenceManager(home).getCarTypeData().isEmpty());
		return home;
	}

	/** The extras the book-a-car screen gives the confirm screens, picked up at MG Road in a Mini. */
	private static Intent bookingIntent(Class<?> screen, boolean outstation) {
		// The coordinates go as strings. Outstation trips use car id 5 and all others car 1.
		Intent intent = new Intent(JobRun.app(), screen);
		intent.putExtra("pickUpPlace", "MG Road, Bangalore");
		intent.putExtra("pickUpLatitude", "12.9756");
		intent.putExtra("pickUpLongitude", "77.605");
		intent.putExtra("carId", outstation ? "5" : "1");
		intent.putExtra("isOutStationTour", outstation);
		return intent;
	}

	/** The destination field opens the map screen, which answers with the place. */
	private static void chooseDestination(Activity screen, String address, double lat, double lng) {
		// Clicking the field must start the map screen. The result is then delivered with
		// IS_DESTINATION true and the given place.
		screen.findViewById(R.id.txt_destination_value).performClick();
		Intent toMap = shadowOf(screen).getNextStartedActivity();
		assertEquals(FareDialogLocationFromMapActivity.class.getName(), toMap.getComponent().getClassName());
		shadowOf(screen).receiveResult(toMap, Activity.RESULT_OK,
				new Intent().putExtra("IS_DESTINATION", true).putExtra("ADDRESS", address).putExtra("latitude", lat).putExtra("longitude", lng));
	}

	/**
	 * Keeps the last of the passenger's tours in the order the map's values iterate, or null when
	 * the passenger has none.
	 */
	private State.Tour lastTour() {
		State.Tour last = null;
		synchronized (backEnd.state) {
			for (State.Tour t : backEnd.state.tours.values()) if (t.passenger == passenger) last = t;
		}
		return last;
	}

	/**
	 * Returns empty for a missing view, so a wait on a screen that has not built that view yet
	 * keeps waiting instead of failing.
	 */
	private static String text(Activity screen, int id) {
		View v = screen.findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/**
	 * Empty when no dialog of ours exists or the newest one is no longer showing.
	 */
	private static String latestDialogText() {
		Dialog d = latestDialog();
		return d == null || !d.isShowing() ? "" : JobRun.texts(d.getWindow().getDecorView());
	}

	/** The texts of the dialogs now showing. */
	private static String dialogText() {
		StringBuilder out = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && ours(d)) out.append(JobRun.texts(d.getWindow().getDecorView()));
		return out.toString();
	}

	/**
	 * The last dialog this test's screens showed. An earlier test's screens can still show theirs here:
	 * its background calls answer after Robolectric's reset, and their results run in this test.
	 */
	private static Dialog latestDialog() {
		// Walks the shown dialogs in order, so the last of ours wins, whether or not it still
		// shows.
		Dialog latest = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (ours(d)) latest = d;
		return latest;
	}

	/**
	 * Compares the dialog's application with JobRun.app() by reference.
	 */
	private static boolean ours(Dialog d) {
		return d.getContext().getApplicationContext() == JobRun.app();
	}

	/**
	 * Rethrows a failed wait's AssertionError with the probe's current value appended, so the
	 * failure shows what was on screen.
	 */
	private static void await(String what, BooleanSupplier condition, Supplier<String> probe) {
		try {
			JobRun.waitUntil(what, condition);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; saw: " + probe.get());
		}
	}
}
