package com.melvolor.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.JobRun;
import com.melvolor.R;
import com.melvolor.fragment.NotificationFragment;
import com.melvolor.fragment.SettingsFragment;
import com.melvolor.fragment.passenger.BookACarFragment;
import com.melvolor.fragment.passenger.FavouriteDriverFragment;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.standin.BackEnd;
import com.melvolor.standin.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The operator's and business owner's jobs, from the home screen they share with passengers. */
@RunWith(RobolectricTestRunner.class)
public class OperatorJobsTest {

	private BackEnd backEnd;

	@Before
	public void setUp() {
		backEnd = JobRun.backEnd();
		// With a granted permission and a last known fix, the home screen has a position to book
		// from.
		shadowOf(JobRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(12.9756);
		location.setLongitude(77.6050);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) JobRun.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** B1 for a business owner: the side menu has the five operator entries, each opening its screen. */
	@Test
	public void ownerMenuOpensEveryOperatorScreen() {
		JobRun.loginAs("owner@example.com");
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		ListView menu = home.findViewById(R.id.lv_side_menu);
		// An owner's menu has five entries; entry 1 is the operator bookings.
		assertEquals(5, menu.getAdapter().getCount());
		assertEquals(home.getString(R.string.menu_operator_bookings), menu.getAdapter().getItem(1));
		Class<?>[] screens = {BookACarFragment.class, OperatorBookingHistoryFragment.class, FavouriteDriverFragment.class,
				NotificationFragment.class, SettingsFragment.class};
		// Going from the last entry back makes every click change the screen, so the screen shown
		// at start cannot pass a check by itself.
		for (int position = screens.length - 1; position >= 0; position--) {
			menu.performItemClick(null, position, position);
			// Lets the fragment transaction run before the check.
			JobRun.idleFor(100);
			assertEquals(screens[position], home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		}
	}

	/**
	 * B3 and B8: bookings for two passengers, one after the other from the home screen, listed under
	 * current bookings; one cancelled there leaves the other listed once, and is listed under cancelled.
	 */
	@Test
	public void bookForPassengersThenCancelFromHistory() {
		State.User operator = JobRun.loginAs("operator@example.com");
		State.User driver = backEnd.state.users.get("2");
		State.User secondDriver;
		// The back end serves requests from another thread.
		synchronized (backEnd.state) {
			// A copy, so the new email and phone do not change the first driver's data.
			JsonObject data = driver.data.deepCopy();
			data.addProperty("email", "second.driver@example.com");
			data.addProperty("phoneNo", "9876500009");
			secondDriver = backEnd.state.addUser(data, "driver2");
			// Both drivers are on duty at one spot; the checks expect the first booking to take
			// the first driver and the second booking the new one.
			for (State.User d : new State.User[]{driver, secondDriver}) {
				d.onDuty = true;
				d.lat = 12.9790;
				d.lng = 77.6080;
			}
		}
		ActivityController<PassengerMenuActivity> homeScreen = Robolectric.buildActivity(PassengerMenuActivity.class).setup();
		PassengerMenuActivity home = homeScreen.get();
		State.Tour meera = bookFor(homeScreen, "Meera Iyer", "9811122233");
		// The trip is held under the operator, with the rider's name in its data.
		assertEquals(operator, meera.passenger);
		assertEquals("Meera Iyer", meera.data.get("pFirstName").getAsString());
		assertEquals(driver, meera.driver);
		State.Tour karan = bookFor(homeScreen, "Karan Shah", "9811122244");
		assertEquals(secondDriver, karan.driver);

		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 1, 1);
		JobRun.waitUntil("history screen", () -> home.findViewById(R.id.btn_current) != null);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_history)).getRefreshableView();
		await("current bookings", () -> rows(list).contains("Meera Iyer") && rows(list).contains("Karan Shah"), () -> rows(list));
		// The later booking comes first: Meera's row is the second, scrolled to.
		View meeraRow = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertTrue(JobRun.texts(meeraRow).contains("Meera Iyer"));
		// The driver's car as make, model and colour.
		assertTrue(JobRun.texts(meeraRow), JobRun.texts(meeraRow).contains("Maruti Swift (White)"));
		meeraRow.findViewById(R.id.btn_cancle_trip).performClick();
		JobRun.waitUntil("cancel question", () -> dialogText().contains("Do you want to cancel this trip?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
		await("cancelled", () -> dialogText().contains("Your trip has been cancelled."), () -> dialogText() + "/" + meera.status());
		assertEquals("cancelled by passenger", meera.status());
		// The cancel reloads the current list from its first page, in place of its rows.
		await("current list reloaded", () -> !rows(list).contains("Meera Iyer"), () -> rows(list));
		// Splitting on the name counts its occurrences: Karan must be listed exactly once after
		// the reload.
		assertEquals(rows(list), 1, rows(list).split("Karan Shah", -1).length - 1);

		home.findViewById(R.id.btn_cancelled).performClick();
		await("under cancelled", () -> JobRun.texts(list).contains("Meera Iyer") && JobRun.texts(list).contains(home.getString(R.string.you_cancel)),
				() -> JobRun.texts(list));
	}

	/**
	 * B8 paging: a full first page of ten current bookings asks for the next page at its end; that
	 * page is empty, and the ten stay listed. A pull to refresh then lists them once again.
	 */
	@Test
	public void fullFirstPageOfBookingsStaysWhenTheNextIsEmpty() {
		State.User operator = JobRun.loginAs("operator@example.com");
		synchronized (backEnd.state) {
			for (int i = 1; i <= 10; i++) {
				JsonObject data = new JsonObject();
				data.addProperty("status", "rl-new");
				// Names run from RiderB (i = 1) to RiderK (i = 10).
				data.addProperty("pFirstName", "Rider" + (char) ('A' + i));
				data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
				data.addProperty("rating", -1);
				// The tour is tagged with the id that addTour returns for it.
				data.addProperty("userTourId", backEnd.state.addTour(data, operator).id);
			}
		}
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		// Count taken before the step, so the wait below is for the answer this step brings.
		int pages = backEnd.answered.getOrDefault("OPERATOR_HISTORY_URL", 0);
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 1, 1);
		JobRun.awaitAnswer("OPERATOR_HISTORY_URL", pages);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_history)).getRefreshableView();
		await("first page", () -> rows(list).contains("RiderK") && rows(list).contains("RiderB"), () -> rows(list));
		// Scrolled by hand to the end of the list, then back to the top and pulled down.
		for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) list.scrollListBy(200);
		JobRun.awaitAnswer("OPERATOR_HISTORY_URL", pages + 1);
		// The empty next page neither clears the ten rows nor repeats them.
		assertEquals(rows(list), 10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// No empty-list message shows over the kept rows.
		assertTrue(JobRun.texts(home.findViewById(R.id.content_frame)), home.findViewById(R.id.txt_msg).getVisibility() != View.VISIBLE);
		// Back to the top, so the drag below reads as a pull to refresh, not a scroll.
		for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) list.scrollListBy(-200);
		pages = backEnd.answered.get("OPERATOR_HISTORY_URL");
		View pull = home.findViewById(R.id.lv_history);
		// One press at y = 0, then moves in 50 px steps down to 600.
		for (int y = 0; y <= 600; y += 50) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 600, 0));
		JobRun.idleFor(1000);
		JobRun.awaitAnswer("OPERATOR_HISTORY_URL", pages);
		await("listed again", () -> rows(list).contains("RiderB"), () -> rows(list));
		// The refresh replaces the rows rather than adding them again.
		assertEquals(rows(list), 1, rows(list).split("RiderB", -1).length - 1);
	}

	/** B19: the favourite drivers screen lists the drivers the operator marked, with their car type and rating. */
	@Test
	public void favouriteDriversListed() {
		State.User operator = JobRun.loginAs("operator@example.com");
		synchronized (backEnd.state) {
			// Driver "2" is marked as the operator's favourite.
			backEnd.state.favouriteDrivers.computeIfAbsent(operator.id, k -> new LinkedHashSet<>()).add("2");
			JsonObject rated = new JsonObject();
			rated.addProperty("status", "ended");
			rated.addProperty("driverRatings", 4.5);
			// An ended trip with this driver gives the 4.5 rating the row shows.
			backEnd.state.addTour(rated, operator).driver = backEnd.state.users.get("2");
		}
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 2, 2);
		JobRun.waitUntil("favourites screen", () -> home.findViewById(R.id.lv_fav_driver) != null);
		View list = home.findViewById(R.id.lv_fav_driver);
		await("listed", () -> JobRun.texts(list).contains("Ravi"), () -> JobRun.texts(home.findViewById(R.id.content_frame)));
		// The row names the driver's car model.
		assertTrue(JobRun.texts(list), JobRun.texts(list).contains("Swift"));
		// Ratings are floats; the tolerance absorbs rounding.
		assertEquals(4.5f, ((RatingBar) list.findViewById(R.id.rb_driver)).getRating(), 0.01f);
	}

	/** B16 for an operator: a notification push opens the operator menu's notifications entry. */
	@Test
	public void notificationPushOpensTheOperatorsNotifications() {
		JobRun.loginAs("operator@example.com");
		// The extra the push carries to open notifications.
		Intent push = new Intent(JobRun.app(), PassengerMenuActivity.class).putExtra("IS_TO_NOTIFICATION", true);
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class, push).setup().get();
		JobRun.idleFor(1000);
		assertEquals(NotificationFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}

	// ---- helpers

	/**
	 * Books for a passenger from the home screen (Ride now, then the confirm screen) and returns the trip;
	 * the home screen then offers booking again, also once its driver-location call has answered.
	 */
	private State.Tour bookFor(ActivityController<PassengerMenuActivity> homeScreen, String name, String phone) {
		PassengerMenuActivity home = homeScreen.get();
		// Booking is possible only once a car is near and the source address is shown.
		await("a car nearby", () -> home.findViewById(R.id.btn_ride_now).isEnabled()
				&& "MG Road, Bangalore".equals(text(home, R.id.txt_add_source)), () -> text(home, R.id.txt_info_window));
		home.findViewById(R.id.btn_ride_now).performClick();
		// Paused as when the confirm screen covers it; the resume below then reloads the driver
		// locations.
		homeScreen.pause();
		Intent toConfirm = shadowOf(home).getNextStartedActivity();
		assertEquals(OperatorConfirmBookingActivity.class.getName(), toConfirm.getComponent().getClassName());
		OperatorConfirmBookingActivity confirm = Robolectric.buildActivity(OperatorConfirmBookingActivity.class, toConfirm).setup().get();
		((EditText) confirm.findViewById(R.id.et_passenger_name)).setText(name);
		((EditText) confirm.findViewById(R.id.et_passenger_number)).setText(phone);
		((EditText) confirm.findViewById(R.id.et_passenger_email)).setText(phone + "@example.com");
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("booked", confirm::isFinishing);
		// The confirm screen was built on its own, so its result is handed back by hand.
		shadowOf(home).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		// Count before the resume, so the wait is for the call the resume makes.
		int located = backEnd.answered.getOrDefault("DRIVER_CURRENT_LOCATION", 0);
		homeScreen.resume();
		JobRun.awaitAnswer("DRIVER_CURRENT_LOCATION", located);
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_add_source).getVisibility());
		synchronized (backEnd.state) {
			// The last tour in the map's order, taken as the one just booked.
			return backEnd.state.tours.values().stream().reduce((a, b) -> b).get();
		}
	}

	/** The texts of the list's rows, each as the list shows it when scrolled to. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Headers and footers are left out; only booking rows count.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// A fresh view for each row, as the row looks when scrolled to.
			out.append(JobRun.texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	private static String text(Activity screen, int id) {
		View v = screen.findViewById(id);
		// A missing or hidden view reads as empty.
		return v == null || v.getVisibility() != View.VISIBLE ? "" : ((TextView) v).getText().toString();
	}

	/** The texts of the dialogs now showing, latest last. */
	private static String dialogText() {
		StringBuilder out = new StringBuilder();
		// Dialogs already dismissed are left out.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.append(JobRun.texts(d.getWindow().getDecorView()));
		return out.toString();
	}

	/** Waits like JobRun.waitUntil; a timeout tells what the probe saw. */
	private static void await(String what, BooleanSupplier condition, Supplier<String> probe) {
		try {
			JobRun.waitUntil(what, condition);
		} catch (AssertionError e) {
			// Adds what the probe saw to the timeout message.
			throw new AssertionError(e.getMessage() + "; saw: " + probe.get());
		}
	}
}
