/*
 * Robolectric tests that drive the passenger's screens from the home activity against an
 * in-process back-end that the assertions then inspect. Each test starts from setUp's logged-in
 * passenger and fixed device position, builds PassengerMenuActivity, clicks through views, and
 * checks both the UI and the back-end's state. Helpers at the end seed trips and drivers, play the
 * driver's side over HTTP, and walk the map place picker. When one screen starts another, the test
 * builds the started activity from the recorded intent and hands results back by hand. Waits go
 * through JobRun so background work and queued tasks can finish before a check.
 */
package com.melvolor.passenger;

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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TimePicker;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvolor.JobRun;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.dialogs.DateTimeDialog;
import com.melvolor.fragment.NotificationFragment;
import com.melvolor.fragment.SettingsFragment;
import com.melvolor.fragment.SupportFragment;
import com.melvolor.fragment.passenger.AdvanceBookingListFragment;
import com.melvolor.fragment.passenger.BookACarFragment;
import com.melvolor.fragment.passenger.BookingHistoryListFragment;
import com.melvolor.fragment.passenger.EmergencyFragment;
import com.melvolor.fragment.passenger.FareCalculatorFragment;
import com.melvolor.fragment.passenger.ReferFriendsFragment;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.BadgeCountService;
import com.melvolor.standin.BackEnd;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.standin.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/** The passenger's jobs, run from the home screen the way a logged-in passenger reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PassengerJobsTest {

	/**
	 * Shared back-end whose state, answer counts and socket links the tests read and change
	 * directly.
	 */
	private BackEnd backEnd;
	/**
	 * The logged-in passenger; tours, notifications and the position report are checked against
	 * this object.
	 */
	private State.User passenger;

	/**
	 * Runs before each test, so each test starts logged in at the same position.
	 */
	@Before
	public void setUp() {
		backEnd = JobRun.backEnd();
		passenger = JobRun.loginAs("passenger@example.com");
		// These coordinates are the ones the first test later expects the home screen to have
		// reported for the passenger.
		standAt(12.9756, 77.6050);
	}

	/** B1: the side menu opens every passenger screen; badge, credit, trip status and exit. */
	@Test
	public void homeMenuBadgeCreditTripStatusAndExit() {
		// Two notifications, so the badge is expected to read "2".
		backEnd.state.addNotification(passenger, "Your receipt for trip 12 is ready.");
		backEnd.state.addNotification(passenger, "Ride with us this weekend and save 10%.");
		// The credit 150.5 is expected on screen with two decimals, as "150.50".
		passenger.data.addProperty("credit", 150.5);
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		// The system runs the badge service the home screen starts.
		Intent service = shadowOf(JobRun.app()).getNextStartedService();
		// Started services are taken from a queue, so this skips any others until the badge
		// service's intent turns up.
		while (service != null && !service.getComponent().getClassName().equals(BadgeCountService.class.getName())) {
			service = shadowOf(JobRun.app()).getNextStartedService();
		}
		// Only create is run on the service; the wait that follows gives its work time to reach
		// the home screen.
		Robolectric.buildService(BadgeCountService.class, service).create();
		JobRun.idleFor(5000);
		// On a timeout the probe reports the credit text, its visibility and the stored credit
		// balance.
		await("credit and badge", () -> text(home, R.id.txt_side_menu_credit).contains("150.50")
				&& "2".equals(text(home, R.id.txt_notification_count)), () -> text(home, R.id.txt_side_menu_credit) + "/"
				+ home.findViewById(R.id.txt_side_menu_credit).getVisibility() + "/" + new com.melvolor.utils.AppPreferenceManager(home).getCreditBalance());

		// The home screen reports the passenger's position.
		JobRun.waitUntil("position sent", () -> passenger.lat == 12.9756 && passenger.lng == 77.6050);
		// The side menu's nine rows are expected in the same order as the screens array, so an
		// array index is also a menu position.
		ListView menu = home.findViewById(R.id.lv_side_menu);
		assertEquals(9, menu.getAdapter().getCount());
		Class<?>[] screens = {BookACarFragment.class, BookingHistoryListFragment.class, AdvanceBookingListFragment.class,
				FareCalculatorFragment.class, EmergencyFragment.class, ReferFriendsFragment.class, SupportFragment.class,
				NotificationFragment.class, SettingsFragment.class};
		// Walks the menu from the last row to the first, checking the content frame after each
		// click; ending at position 0 leaves the booking screen showing for the rest of the test.
		for (int position = screens.length - 1; position >= 0; position--) {
			menu.performItemClick(null, position, position);
			JobRun.idleFor(100);
			assertEquals(screens[position], content(home).getClass());
		}

		// The back-end reports the driver at the pickup: the passenger is told.
		Intent status = new Intent("com.melvolor.driver.PassengerCurrentBookingBrodcast");
		// The broadcast carries a JSON booking with a status, and the test then expects a dialog
		// mentioning the arrival.
		status.putExtra("PASSENGER_CURRENT_BOOKING_JSON", "{\"tourId\":\"7\",\"status\":\"arrived & waiting\",\"latitude\":12.97,\"longitude\":77.6}");
		home.sendBroadcast(status);
		JobRun.waitUntil("arrival dialog", () -> dialogText().contains("arrived"));

		// Back on the home screen asks for confirmation; only after its okay button is the
		// activity finishing.
		home.onBackPressed();
		JobRun.waitUntil("exit question", () -> dialogText().contains(home.getString(R.string.exit_msg)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
		assertTrue(home.isFinishing());
	}

	/** B2 and B5: a car now with a destination picked on the map, then the driver on route, then cancel with charges. */
	@Test
	public void bookNowPickDestinationFollowDriverAndCancelWithCharges() {
		// The seeded driver is put on duty near the passenger's position so the booking screen can
		// find a nearby car.
		State.User driver = driverOnDutyAt(12.9790, 77.6080);
		ActivityController<PassengerMenuActivity> homeScreen = Robolectric.buildActivity(PassengerMenuActivity.class).setup();
		PassengerMenuActivity home = homeScreen.get();
		// The car type is picked by the name under its button.
		assertEquals("Mini", text(home, R.id.txt_vehicle_1));
		// Choosing the first car type is expected to mark its label selected and enable ride now
		// once a car and the pickup address are found.
		home.findViewById(R.id.ibtn_vehicle1).performClick();
		await("a car nearby", () -> home.findViewById(R.id.btn_ride_now).isEnabled()
				&& "MG Road, Bangalore".equals(text(home, R.id.txt_add_source)), () -> text(home, R.id.txt_info_window));
		assertTrue(home.findViewById(R.id.txt_vehicle_1).isSelected());
		// The refresh button asks for the nearby cars again.
		assertTrue(home.findViewById(R.id.ibtn_refresh).isShown());
		// The answer count before the click is handed to awaitAnswer, so the wait is tied to the
		// search the refresh button sends.
		int searches = backEnd.answered.getOrDefault("NEARBY_CARS_URL", 0);
		home.findViewById(R.id.ibtn_refresh).performClick();
		JobRun.awaitAnswer("NEARBY_CARS_URL", searches);
		assertTrue(home.findViewById(R.id.btn_ride_now).isEnabled());
		home.findViewById(R.id.btn_ride_now).performClick();
		// The home screen is paused while the confirm screen is in front and resumed once it
		// finishes, as it would be on a device.
		homeScreen.pause();
		ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class,
				started(home, ConfirmBookingActivity.class)).setup().get();

		// B5: the destination is picked from the map screen's suggestions.
		confirm.findViewById(R.id.txt_destination_value).performClick();
		// The destination field starts the map screen; its intent is reused below to route the
		// result back.
		Intent toMap = started(confirm, FareDialogLocationFromMapActivity.class);
		FareDialogLocationFromMapActivity map = Robolectric.buildActivity(FareDialogLocationFromMapActivity.class, toMap).setup().get();
		AutoCompleteTextView where = map.findViewById(R.id.txt_add_destination);
		// The map screen first fills the field with an address of its own, so the typing waits
		// until that has happened.
		JobRun.waitUntil("the map's address", () -> where.getText().length() > 0);
		where.setText("Koramangala");
		await("suggestions", () -> where.getAdapter().getCount() > 0, () -> "none");
		// The first suggestion is tapped.
		where.getOnItemClickListener().onItemClick(null, null, 0, 0);
		JobRun.idleFor(1000);
		map.findViewById(R.id.btn_booknow).performClick();
		assertTrue(map.isFinishing());
		// The chosen suggestion comes back under the ADDRESS extra, and that same result intent is
		// then delivered to the confirm screen.
		assertEquals("Koramangala 5th Block, Bengaluru, Karnataka, India", shadowOf(map).getResultIntent().getStringExtra("ADDRESS"));
		shadowOf(confirm).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());

		// The estimate: initial fare, per km past 2 free km and per minute at 30 km/h (seed's Mini).
		String fare = String.format(Locale.US, "%.2f", miniFare(State.metres(12.9756, 77.6050, 12.9352, 77.6245)));
		// The estimate is checked against miniFare for the straight-line distance; for 5000 m that
		// is 50 + 3 km × 12 + 10 minutes × 1 = 96.00.
		await("estimate", () -> text(confirm, R.id.txt_estimated_charges).contains(fare), () -> text(confirm, R.id.txt_estimated_charges));
		confirm.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("booked", confirm::isFinishing);
		homeScreen.resume();

		// The booking is the passenger's last tour, and it has to be assigned to the driver placed
		// nearby.
		State.Tour tour = lastTourOf(passenger);
		assertEquals(driver, tour.driver);
		JobRun.waitUntil("requesting", () -> dialogText().contains(home.getString(R.string._requesting)));
		// The driver accepts; no status poll is due, so only the back-end's push tells the passenger.
		JobRun.waitUntil("the passenger's link", () -> backEnd.socket.byUser.containsKey(passenger.id));
		// The accept call is made over HTTP with the driver's session, only after the passenger's
		// socket link exists, because the push travels over that link.
		asDriver(driver, AbstractApiModel.ACCEPT_TOUR_URL + tour.id + ".json");
		await("driver on route", () -> dialogText().contains("Ravi Kumar"), PassengerJobsTest::dialogText);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okey).performClick();

		home.findViewById(R.id.btn_cancel_trip).performClick();
		// The cancellation fee shown is INR 25.00, the same amount the fare calculator lists as
		// the cancellation charge.
		await("charges", () -> dialogText().contains("INR 25.00"), PassengerJobsTest::dialogText);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
		await("cancelled", () -> dialogText().contains(home.getString(R.string.trip_cancelled)), PassengerJobsTest::dialogText);
		// The tour's status and charges are checked at the back-end, and the pickup field showing
		// again means the home screen is back to booking.
		assertEquals("cancelled by passenger", tour.status());
		assertEquals("25.00", tour.data.get("charges").getAsString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_add_source).getVisibility());
	}

	/** B4 and B6: a ride later booking inside the time window, listed in advance bookings, then cancelled there. */
	@Test
	public void rideLaterThenListAndCancelInAdvanceBookings() {
		// The controller is kept so the home screen can be paused and resumed around the
		// later-booking screen.
		ActivityController<PassengerMenuActivity> homeScreen = Robolectric.buildActivity(PassengerMenuActivity.class).setup();
		PassengerMenuActivity home = homeScreen.get();
		// Ride later is pressed only once the pickup address is known.
		JobRun.waitUntil("pickup address", () -> "MG Road, Bangalore".equals(text(home, R.id.txt_add_source)));
		home.findViewById(R.id.btn_ride_later).performClick();
		homeScreen.pause();
		Intent toLater = started(home, ConfirmLaterBookingActivity.class);
		ConfirmLaterBookingActivity later = Robolectric.buildActivity(ConfirmLaterBookingActivity.class, toLater).setup().get();
		// Uses the one-argument pickPlace, which goes through the destination field.
		pickPlace(later, "Indiranagar");
		await("estimate", () -> text(later, R.id.txt_estimated_charges).contains("INR"), () -> text(later, R.id.txt_estimated_charges));

		// The pickup time: two hours from now, inside the back-end's window of 30 minutes to 7 days.
		Calendar when = Calendar.getInstance();
		// Calendar.add rolls the date over as needed, for example 23:00 plus two hours gives 01:00
		// on the next day, so the date and the hour are both taken from the one value.
		when.add(Calendar.HOUR_OF_DAY, 2);
		// The condition clicks the field each time it is tested, so the click is repeated until
		// the date-time dialog is showing.
		JobRun.waitUntil("booking window", () -> {
			later.findViewById(R.id.et_date_time_value).performClick();
			return ShadowDialog.getLatestDialog() instanceof DateTimeDialog && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		// The okay button is pressed after the date and again after the time, both on the same
		// dialog found once above.
		picker.findViewById(R.id.btn_okay).performClick();
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(when.get(Calendar.MINUTE));
		picker.findViewById(R.id.btn_okay).performClick();
		assertTrue(text(later, R.id.et_date_time_value).length() > 0);

		later.findViewById(R.id.btn_confirm_booking).performClick();
		JobRun.waitUntil("confirm question", () -> dialogText().contains(later.getString(R.string.confirm_booking_msg)));
		// The booking goes through only after the confirm question is answered with its positive
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
		JobRun.waitUntil("booked", later::isFinishing);
		// The later screen's result code and data go back to the home screen as the answer to
		// toLater, and that result is what leads to the advance booking list.
		shadowOf(home).receiveResult(toLater, shadowOf(later).getResultCode(), shadowOf(later).getResultIntent());
		homeScreen.resume();

		// The host opens the advance bookings, which list it.
		State.Tour tour = lastTourOf(passenger);
		// A new ride-later booking has the status rl-new at the back-end.
		assertEquals("rl-new", tour.status());
		JobRun.waitUntil("advance bookings", () -> content(home) instanceof AdvanceBookingListFragment);
		// The advance bookings list is the plain list inside the lv_history view.
		ListView list = home.findViewById(R.id.lv_history).findViewById(android.R.id.list);
		await("listed", () -> JobRun.texts(list).contains("Indiranagar"), () -> JobRun.texts(home.findViewById(R.id.content_frame)));
		// With one booking listed, the first cancel button found is that booking's.
		list.findViewById(R.id.btn_cancel).performClick();
		JobRun.waitUntil("cancel question", () -> dialogText().contains(home.getString(R.string.trip_cancel_msg)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
		await("removed", () -> !JobRun.texts(list).contains("Indiranagar"), () -> JobRun.texts(list));
		assertEquals("cancelled by passenger", tour.status());
		assertEquals("Your advance booking has been cancelled.", ShadowToast.getTextOfLatestToast());
		// After the only booking is removed, the empty-list message shows.
		assertEquals(home.getString(R.string.data_unavailable), text(home, R.id.txt_msg));
	}

	/** B6: ten advance bookings fill the first page; scrolled to the end, the empty next page leaves them shown. */
	@Test
	public void advanceBookingsStayShownWhenTheNextPageIsEmpty() {
		// Pickups are spaced an hour apart, from one to ten hours ahead; the L suffix makes the
		// product a long.
		for (int i = 1; i <= 10; i++) {
			JsonObject data = new JsonObject();
			long pickup = System.currentTimeMillis() + i * 3600000L;
			data.addProperty("status", "rl-new");
			data.addProperty("carTypeId", "1");
			data.addProperty("dateTime", String.valueOf(pickup));
			data.addProperty("rideLaterPickupTime", pickup);
			data.addProperty("sourceAddress", "MG Road, Bangalore");
			data.addProperty("destinationAddress", "Indiranagar " + i);
			data.addProperty("charges", "120.00");
			// The tour id is returned by addTour and then written into the same data as
			// userTourId.
			data.addProperty("userTourId", backEnd.state.addTour(data, passenger).id);
		}
		// Pages asked for before the screen opens, so the wait below can look for the one extra
		// request caused by scrolling.
		int pages = backEnd.answered.getOrDefault("ADVANCE_BOOKING_HISTORY_URL", 0);
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 2, 2);
		JobRun.waitUntil("advance bookings", () -> content(home) instanceof AdvanceBookingListFragment);
		ListView list = home.findViewById(R.id.lv_history).findViewById(android.R.id.list);
		// Ten bookings plus the list's own header and footer rows; the count is expected to stay
		// the same after the empty next page.
		int rows = list.getHeaderViewsCount() + 10 + list.getFooterViewsCount();
		await("listed", () -> list.getCount() == rows, () -> JobRun.texts(home.findViewById(R.id.content_frame)));
		// The passenger scrolls to the last row, then on past it to the list's end.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		JobRun.idleFor(100);
		// Scrolling a full height past the last row reaches the list's end, which is what asks for
		// the next page.
		list.scrollListBy(list.getHeight());
		JobRun.awaitAnswer("ADVANCE_BOOKING_HISTORY_URL", pages + 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lv_history).getVisibility());
		assertEquals(rows, list.getCount());
		// text gives "" for a hidden view, so this holds when the empty message is hidden or
		// blank.
		assertEquals("", text(home, R.id.txt_msg));
	}

	/** B7, B9 and B10: a finished trip in the history opens its invoice; the driver becomes a favourite and is rated. */
	@Test
	public void historyInvoiceFavouriteDriverAndRating() {
		// A trip with a total of 180 gives the initial fare of 50 and a distance fare of 130.
		State.Tour trip = endedTrip(passenger, 180);
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 1, 1);
		JobRun.waitUntil("history screen", () -> home.findViewById(R.id.lv_history) != null);
		// The history view is a PullToRefreshListView; the inner ListView it wraps holds the rows.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.lv_history)).getRefreshableView();
		await("history", () -> JobRun.texts(list).contains("Ravi Kumar"), () -> JobRun.texts(home.findViewById(R.id.content_frame)));
		assertTrue(JobRun.texts(list).contains("180.00"));
		// The first data row comes right after the header rows, and clicking it opens that trip's
		// invoice.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, row);

		BookingHistoryInvoiceActivity invoice = Robolectric.buildActivity(BookingHistoryInvoiceActivity.class,
				started(home, BookingHistoryInvoiceActivity.class)).setup().get();
		await("invoice", () -> text(invoice, R.id.txt_total_fare_value).contains("180.00"), () -> JobRun.texts(invoice.getWindow().getDecorView()));
		assertEquals("Ravi Kumar", text(invoice, R.id.txt_driver_name));
		invoice.findViewById(R.id.txt_fav_driver).performClick();
		// Once the driver is a favourite, the label switches to the text for removing the
		// favourite.
		JobRun.waitUntil("favourite", () -> text(invoice, R.id.txt_fav_driver).equals(invoice.getString(R.string.make_driver_unfav)));
		// Id "2" is the seeded driver that endedTrip assigns to the trip.
		assertTrue(backEnd.state.favouriteDrivers.get(passenger.id).contains("2"));

		invoice.findViewById(R.id.btn_rate).performClick();
		Intent toRate = started(invoice, RateTripActivity.class);
		RateTripActivity rate = Robolectric.buildActivity(RateTripActivity.class, toRate).setup().get();
		((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(4);
		((EditText) rate.findViewById(R.id.et_write_comment)).setText("Smooth ride");
		rate.findViewById(R.id.btn_submit).performClick();
		// Submitting the rating brings up a thank-you dialog; its positive button closes the
		// rating screen with RESULT_OK.
		JobRun.waitUntil("thanks", () -> dialogText().contains("Thank you for rating"));
		ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
		assertTrue(rate.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		// The rating and comment are read from the trip's data at the back-end.
		assertEquals(4.0, trip.data.get("driverRatings").getAsDouble(), 0.001);
		assertEquals("Smooth ride", trip.data.get("driverComments").getAsString());

		// Back on the invoice, which loads again: it still shows one total-tax row.
		int invoices = backEnd.answered.getOrDefault("GET_TRIP_INVOICE_URL", 0);
		// Handing back the rating result reloads the invoice, which is waited for through the
		// invoice answer count taken just before.
		shadowOf(invoice).receiveResult(toRate, Activity.RESULT_OK, null);
		JobRun.awaitAnswer("GET_TRIP_INVOICE_URL", invoices);
		// After the reload the tax container still holds exactly one row.
		assertEquals(1, ((ViewGroup) invoice.findViewById(R.id.ln_layout_tax_list_container)).getChildCount());
	}

	/** B11: the fare calculator shows the car type's rates and the back-end's estimate for two places picked on the map. */
	@Test
	public void fareCalculatorShowsRatesAndEstimate() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 3, 3);
		JobRun.waitUntil("fare calculator", () -> home.findViewById(R.id.btn_calculate_fare) != null);
		// The car type's rates are 50 initial, 12 per km, 2 free km and 25 for cancelling, the
		// same numbers miniFare uses.
		await("rates", () -> text(home, R.id.txt_initial_fare_value).endsWith("50.00"), () -> JobRun.texts(home.findViewById(R.id.content_frame)));
		assertTrue(text(home, R.id.txt_per_km_fare_value).endsWith("12.00"));
		assertTrue(text(home, R.id.txt_initial_km_value).startsWith("2.00"));
		assertTrue(text(home, R.id.txt_cancellation_charges_value).endsWith("25.00"));
		pickPlace(home, home.findViewById(R.id.txt_source_address), "Cubbon");
		pickPlace(home, home.findViewById(R.id.txt_destination_address), "Whitefield");
		home.findViewById(R.id.btn_calculate_fare).performClick();
		// Unlike the booking screen, the whole text has to equal "INR" followed by the fare with
		// two decimals.
		String fare = String.format(Locale.US, "INR %.2f", miniFare(State.metres(12.9763, 77.5929, 12.9698, 77.7500)));
		await("estimate", () -> text(home, R.id.txt_estimated_charges).equals(fare), () -> text(home, R.id.txt_estimated_charges));
	}

	/** B12: a long press on a car opens the quick fare dialog, which prices the route itself from the cached rates. */
	@Test
	public void quickFareDialogPricesTheRoute() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		// The quick dialog prices from the cached car type data, so the test waits until that
		// cache has been filled.
		JobRun.waitUntil("car types", () -> !new AppPreferenceManager(home).getCarTypeData().isEmpty());
		home.findViewById(R.id.ibtn_vehicle1).performLongClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlt_layout_fare_calculator).getVisibility());
		home.findViewById(R.id.ibtn_calculate_fare).performClick();
		// Calculating before a pickup is chosen brings up the select-pickup message, which is
		// dismissed before the places are picked.
		JobRun.waitUntil("pickup first", () -> dialogText().contains(home.getString(R.string.select_pickup)));
		ShadowDialog.getLatestDialog().dismiss();
		pickPlace(home, home.findViewById(R.id.txt_pickup_value), "Cubbon");
		pickPlace(home, home.findViewById(R.id.txt_destination_value), "Whitefield");
		home.findViewById(R.id.ibtn_calculate_fare).performClick();
		// The dialog's own formula: initial fare, per km past the free 2 km, a tenth of the per-minute rate.
		long metres = Math.round(State.metres(12.9763, 77.5929, 12.9698, 77.7500));
		// Travel time at 30 km/h, about 8.33 m/s, rounded to whole seconds; for 6000 m that is 720
		// s.
		double seconds = Math.round(metres / (30 / 3.6));
		// For 6000 m: 50 + 4 × 12 + 720/60 × 0.10 = 99.2, formatted "INR 99.20"; the %05.2f pads
		// short values with zeros, so 9.5 would read "09.50".
		String fare = String.format(Locale.US, "INR %05.2f", 50 + (metres - 2000) / 1000.0 * 12 + seconds / 60 * 0.10);
		await("total", () -> text(home, R.id.txt_charges_value).contains(fare), () -> text(home, R.id.txt_charges_value));
	}

	/** B16: the notifications screen lists what the back-end sent, then resets the badge. */
	@Test
	public void notificationsListedAndBadgeReset() {
		backEnd.state.addNotification(passenger, "Your trip 41 receipt is ready.");
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 7, 7);
		JobRun.waitUntil("notifications screen", () -> home.findViewById(R.id.lv_notification) != null);
		await("listed", () -> JobRun.texts(home.findViewById(R.id.lv_notification)).contains("Your trip 41 receipt is ready."),
				() -> JobRun.texts(home.findViewById(R.id.content_frame)));
		// Opening the screen makes the back-end record a count reset for this passenger, and the
		// app's static badge count goes to zero.
		JobRun.waitUntil("count reset", () -> backEnd.state.notificationsReset.containsKey(passenger.id));
		assertEquals(0, ApplicationController.BADGE_COUNT);
	}

	/** B17: settings share the app and switch push notifications off at the back-end. */
	@Test
	public void settingsShareAndPushToggle() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 8, 8);
		JobRun.waitUntil("settings screen", () -> home.findViewById(R.id.btn_share) != null);
		home.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the share_text string followed by the app's package name.
		assertEquals(home.getString(R.string.share_text) + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

		CheckBox push = home.findViewById(R.id.chk_notification_switch);
		// The wanted value is the opposite of the current checkbox state, so the test works
		// whichever way the switch starts.
		String wanted = String.valueOf(!push.isChecked());
		push.performClick();
		JobRun.waitUntil("switched", () -> wanted.equals(passenger.get("notificationStatus")));
		JobRun.waitUntil("saved", () -> new AppPreferenceManager(home).getNotificationSent().equals(wanted));
	}

	/** B18: refer friends shows the passenger's code and shares it. */
	@Test
	public void referFriendsSharesTheCode() {
		PassengerMenuActivity home = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
		((ListView) home.findViewById(R.id.lv_side_menu)).performItemClick(null, 5, 5);
		JobRun.waitUntil("refer screen", () -> home.findViewById(R.id.btn_share_code) != null);
		assertEquals("ASHA100", text(home, R.id.txt_referral_code));
		home.findViewById(R.id.btn_share_code).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// The started intent is a chooser; the send intent it wraps carries the text with the
		// referral code.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ASHA100"));
	}

	// ---- helpers

	/** A call of the driver's app to the back-end (PUT, with the driver's session). */
	private void asDriver(State.User driver, String path) {
		// getResponseCode sends the request; any IOException becomes an AssertionError so the test
		// fails at this call.
		try {
			HttpURLConnection call = (HttpURLConnection) new URL(AbstractApiModel.SERVER_BASE_API_URL + path).openConnection();
			call.setRequestMethod("PUT");
			// The session key comes from the back-end state's login for the driver and is sent
			// under the app's API key header.
			call.setRequestProperty(AbstractApiModel.X_API_KEY, backEnd.state.login(driver));
			assertEquals(200, call.getResponseCode());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The seed's Mini: 50 initial, 12 per km past 2 free km, 1 per minute at 30 km/h. */
	private static double miniFare(double metres) {
		// For 6000 m: 50 + 4 km × 12 = 98, plus 720 s / 60 = 12 minutes at 1 each, 110 in all;
		// under 2 km the distance part is zero.
		return 50 + Math.max(0, metres - 2000) / 1000 * 12 + metres / (30 / 3.6) / 60;
	}

	/** A trip the seeded driver drove for the user and ended, as the back-end keeps it. */
	private State.Tour endedTrip(State.User user, double total) {
		// The data carries the fields the history and invoice screens read, including the totals
		// formatted with two decimals.
		JsonObject data = new JsonObject();
		data.addProperty("status", "ended");
		data.addProperty("passengerId", user.id);
		data.addProperty("carTypeId", "1");
		data.addProperty("dateTime", String.valueOf(System.currentTimeMillis() - 3600000));
		data.addProperty("sourceAddress", "MG Road, Bangalore");
		data.addProperty("sourceLatitude", 12.9756);
		data.addProperty("sourceLongitude", 77.6050);
		data.addProperty("destinationAddress", "Koramangala, Bangalore");
		data.addProperty("destinationLatitude", 12.9352);
		data.addProperty("destinationLongitude", 77.6245);
		data.addProperty("invoice", true);
		data.addProperty("distance", "6100");
		data.addProperty("initialFare", 50);
		data.addProperty("distanceFare", total - 50);
		data.addProperty("subTotal", total);
		data.addProperty("total", String.format(Locale.US, "%.2f", total));
		data.addProperty("charges", String.format(Locale.US, "%.2f", total));
		data.addProperty("paymentPaid", true);
		data.addProperty("rating", -1);
		// Tour, ids and driver are set under the state's lock, so other code that synchronizes on
		// the same state sees the trip only when it is complete.
		synchronized (backEnd.state) {
			State.Tour tour = backEnd.state.addTour(data, user);
			data.addProperty("userTourId", tour.id);
			tour.driver = backEnd.state.users.get("2");
			data.addProperty("driverId", "2");
			return tour;
		}
	}

	/** B5 as every booking screen uses it: the map screen opens, the first suggestion for the text is tapped and chosen. */
	private static void pickPlace(Activity screen, String typed) {
		// The map screen's result goes to the same screen, which must have started it from its
		// destination field.
		pickPlace(screen, screen.findViewById(R.id.txt_destination_value), typed);
	}

	/** The same from the given field, the result going to the screen that started the map screen. */
	private static void pickPlace(Activity screen, View field, String typed) {
		// The field has to start FareDialogLocationFromMapActivity, otherwise the check in started
		// fails.
		field.performClick();
		Intent toMap = started(screen, FareDialogLocationFromMapActivity.class);
		FareDialogLocationFromMapActivity map = Robolectric.buildActivity(FareDialogLocationFromMapActivity.class, toMap).setup().get();
		AutoCompleteTextView where = map.findViewById(R.id.txt_add_destination);
		// Typing only begins once the map screen has filled the field with an address of its own.
		JobRun.waitUntil("the map's address", () -> where.getText().length() > 0);
		where.setText(typed);
		JobRun.waitUntil("suggestions", () -> where.getAdapter().getCount() > 0);
		where.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// The pause gives the chosen suggestion time to resolve before book now reads it.
		JobRun.idleFor(1000);
		map.findViewById(R.id.btn_booknow).performClick();
		assertTrue(map.isFinishing());
		// The result intent goes back as the answer to toMap, the intent that started the map
		// screen.
		shadowOf(screen).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
	}

	/** The seeded driver, on duty at the point, with no trip. */
	private State.User driverOnDutyAt(double lat, double lng) {
		// The seeded driver has id "2"; on-duty status and position are changed under the state's
		// lock.
		State.User driver = backEnd.state.users.get("2");
		synchronized (backEnd.state) {
			driver.onDuty = true;
			driver.lat = lat;
			driver.lng = lng;
		}
		return driver;
	}

	/**
	 * Returns the passenger's tour seen last in the state's tour iteration, matched by object
	 * identity, or null if there is none.
	 */
	private State.Tour lastTourOf(State.User user) {
		State.Tour last = null;
		synchronized (backEnd.state) {
			for (State.Tour t : backEnd.state.tours.values()) if (t.passenger == user) last = t;
		}
		return last;
	}

	/** The intent of the activity the screen started last, checked to be of the given class. */
	private static Intent started(Activity from, Class<?> screen) {
		// Each call takes the next started activity off Robolectric's queue, so each started
		// intent can be read only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The device's last known position, with location permission granted. */
	private static void standAt(double lat, double lng) {
		// Both location permissions are granted before the GPS provider's last known location is
		// set, with the current time.
		shadowOf(JobRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) JobRun.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * Whatever fragment the home screen currently shows in its content frame.
	 */
	private static Fragment content(PassengerMenuActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * A missing or hidden view reads as "", so waits comparing text also wait for the view to
	 * show.
	 */
	private static String text(Activity home, int id) {
		View v = home.findViewById(id);
		return v == null || v.getVisibility() != View.VISIBLE ? "" : ((android.widget.TextView) v).getText().toString();
	}

	/** Waits like JobRun.waitUntil; a timeout tells what the probe saw. */
	private static void await(String what, java.util.function.BooleanSupplier condition, java.util.function.Supplier<String> probe) {
		// A timeout from JobRun.waitUntil comes as an AssertionError; it is thrown again with what
		// the probe reports appended.
		try {
			JobRun.waitUntil(what, condition);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; saw: " + probe.get());
		}
	}

	/** The texts of the dialogs now showing, latest last. */
	private static String dialogText() {
		// Texts of every dialog still showing are joined, so a contains check matches text in any
		// open dialog.
		StringBuilder out = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.append(JobRun.texts(d.getWindow().getDecorView()));
		return out.toString();
	}
}
