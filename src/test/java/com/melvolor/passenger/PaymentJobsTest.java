/*
 * Robolectric tests for adding a card, topping up the wallet and paying an ended trip as the
 * logged-in passenger. Each screen is built in turn, and results are handed between screens with
 * receiveResult instead of a real activity stack. setUp snapshots the passenger's JSON and grants
 * the requested permissions. tearDown restores the credit and card fields from that snapshot and
 * removes the tours and paid-order keys this class adds. A payment succeeds only when the test
 * puts the order's key into state.paidOrders first. The WebView shadow captures the order post, so
 * payOnThePage can send it over HTTP and feed the redirect back into the page.
 */
package com.melvolor.passenger;

import static com.melvolor.JobRun.waitForNextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvolor.CCAvenuePayment.CCAvenueStatusActivity;
import com.melvolor.CCAvenuePayment.CCAvenueWebViewActivity;
import com.melvolor.JobRun;
import com.melvolor.R;
import com.melvolor.SplashActivity;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card, wallet top-up and pending trip payment as a logged-in passenger runs them, against the
 * back-end stand-in. Its payments answer unpaid unless a test marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentJobsTest.PaymentPageWebView.class)
public class PaymentJobsTest {

    private State state;
    private State.User passenger;
    /**
     * A snapshot of the passenger's data before the test, used to restore the wallet and card
     * fields afterwards.
     */
    private JsonObject passengerBefore;
    /**
     * Ids of tours made by endedCardTrip, removed again in tearDown.
     */
    private final List<String> tours = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        state = JobRun.backEnd().state;
        passenger = JobRun.loginAs("passenger@example.com");
        // deepCopy keeps the old values even though the tests change passenger.data in place.
        passengerBefore = passenger.data.deepCopy();
        // Every permission the manifest requests is granted, so the app's permission checks pass
        // during the test.
        PackageInfo info = JobRun.app().getPackageManager().getPackageInfo(JobRun.app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(JobRun.app()).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Leaves the passenger's wallet and card, and the trips, as other tests expect them. */
    @After
    public void tearDown() {
        synchronized (state) {
            // Each field is removed, then put back only if it existed before, so a field a test
            // added is dropped.
            for (String field : new String[]{"credit", "cardAvailable", "creditCardDetails"}) {
                passenger.data.remove(field);
                if (passengerBefore.has(field)) passenger.data.add(field, passengerBefore.get(field));
            }
            // Removes each created tour and any paid-order mark under the same id.
            for (String id : tours) {
                state.tours.remove(id);
                state.paidOrders.remove(id);
            }
            // The top-up key has the form TOPUP-, passenger id, -, amount; here the amount is
            // 5000, matching the key the wallet test adds.
            state.paidOrders.remove("TOPUP-" + passenger.id + "-5000");
        }
    }

    @Test
    public void cardIsAddedFromTheBookingScreenAndReturnedMasked() {
        // Paying by card with no card stored: the booking screen shows Add card, which opens the card screen.
        ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, rideNow()).setup().get();
        // Card payment with no stored card makes Add card visible.
        confirm.findViewById(R.id.rb_card).performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txt_add_card).getVisibility());
        confirm.findViewById(R.id.txt_add_card).performClick();
        ShadowActivity.IntentForResult toCard = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), toCard.intent.getComponent().getClassName());
        // The card screen is built from the captured intent so its result can be handed back with
        // the matching intent.
        AddCardActivity addCard = Robolectric.buildActivity(AddCardActivity.class, toCard.intent).setup().get();
        fillCard(addCard, "4111111111111111");
        addCard.findViewById(R.id.btn_save).performClick();
        JobRun.waitUntil("the saved card", addCard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addCard).getResultCode());
        shadowOf(confirm).receiveResult(toCard.intent, Activity.RESULT_OK, shadowOf(addCard).getResultIntent());
        // The number comes back masked to its last four digits, on screen, in the preferences and
        // in the back-end record, which also stores the card type as Visa.
        assertEquals("xxxx xxxx xxxx 1111", text(confirm, R.id.txt_card_number));
        assertEquals("xxxx xxxx xxxx 1111", new AppPreferenceManager(addCard).getCreditCardNo());
        JsonObject card = passenger.data.getAsJsonObject("creditCardDetails");
        assertEquals("xxxx xxxx xxxx 1111", card.get("cardNumber").getAsString());
        assertEquals("Visa", card.get("cardType").getAsString());
    }

    @Test
    public void walletIsToppedUpWithANewCardFromTheBookingScreen() {
        // Paying by wallet on the booking screen shows the balance to tap, once the server has answered it.
        ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, rideNow()).setup().get();
        confirm.findViewById(R.id.rb_wallet).performClick();
        // The balance is shown as INR with the credit rounded up; for example, a credit of 20.4
        // shows as INR 21.
        JobRun.waitUntil("the balance", () -> text(confirm, R.id.txt_wallet_balance).equals("INR " + (int) Math.ceil(credit())));
        confirm.findViewById(R.id.txt_wallet_balance).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(CreditSelectActivity.class.getName(), toSelect.intent.getComponent().getClassName());
        CreditSelectActivity select = Robolectric.buildActivity(CreditSelectActivity.class, toSelect.intent).setup().get();
        // The second option sets the amount to 5000, which the continue button then shows.
        select.findViewById(R.id.rbtn_second).performClick();
        assertEquals("Pay 5000", ((TextView) select.findViewById(R.id.btn_continue)).getText().toString());
        select.findViewById(R.id.btn_continue).performClick();
        ShadowActivity.IntentForResult toPayment = shadowOf(select).getNextStartedActivityForResult();
        CreditPaymentActivity payment = Robolectric.buildActivity(CreditPaymentActivity.class, toPayment.intent).setup().get();
        assertTrue(JobRun.texts(payment.getWindow().getDecorView()).contains("INR 5000"));

        // No card yet: the dialog's OK opens the add card screen.
        payment.findViewById(R.id.btn_paynow).performClick();
        // Pay now with no card shows a two-button dialog; its positive button starts the card
        // screen with request code 9191.
        Dialog noCard = latest(TwoButtonActionDialog.class);
        assertTrue(JobRun.texts(noCard.getWindow().getDecorView()).contains(payment.getString(R.string.add_card_msg)));
        noCard.findViewById(R.id.core_btn_dialog_positive).performClick();
        ShadowActivity.IntentForResult toCard = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(9191, toCard.requestCode);
        AddCardActivity addCard = Robolectric.buildActivity(AddCardActivity.class, toCard.intent).setup().get();
        fillCard(addCard, "5555555555554444");
        addCard.findViewById(R.id.btn_save).performClick();
        JobRun.waitUntil("the saved card", addCard::isFinishing);
        shadowOf(payment).receiveResult(toCard.intent, Activity.RESULT_OK, shadowOf(addCard).getResultIntent());
        // The payment screen shows the new card masked, as xxxx xxxx xxxx 4444.
        assertEquals("xxxx xxxx xxxx 4444", ((TextView) payment.findViewById(R.id.txt_card_no_temp)).getText().toString());

        // Marking the top-up order paid before Pay now makes the back-end report success.
        state.paidOrders.add("TOPUP-" + passenger.id + "-5000");
        double before = credit();
        payment.findViewById(R.id.btn_paynow).performClick();
        JobRun.waitUntil("the payment", () -> infoDialog("INR 5000 has been added to your wallet.") != null);
        // The wallet grows by exactly the 5000 paid.
        assertEquals(before + 5000, credit(), 0.001);
        infoDialog("INR 5000 has been added to your wallet.").findViewById(R.id.core_btn_dialog_positive).performClick();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // Results are handed up the chain by hand: payment to select, then select to the booking
        // screen, which then reloads the balance.
        shadowOf(select).receiveResult(toPayment.intent, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(confirm).receiveResult(toSelect.intent, Activity.RESULT_OK, null);
        JobRun.waitUntil("the new balance", () -> text(confirm, R.id.txt_wallet_balance).equals("INR " + (int) Math.ceil(credit())));
    }

    @Test
    public void pendingTripIsPaidOnThePaymentPage() throws Exception {
        State.Tour tour = endedCardTrip();
        PendingPaymentActivity pending = pendingPaymentScreen();
        String shown = JobRun.texts(pending.getWindow().getDecorView());
        // The pending screen shows the trip's T- id, the amount with two decimals, and both
        // addresses.
        assertTrue(shown, shown.contains("Trip ID: T-" + tour.id) && shown.contains("INR 245.50")
                && shown.contains("MG Road, Bangalore") && shown.contains("Koramangala, Bangalore"));

        // The trip's id is its order key, so adding it makes this payment succeed.
        state.paidOrders.add(tour.id);
        CCAvenueStatusActivity status = payOnThePage(pending);
        assertEquals(status.getString(R.string.payment_success), text(status, R.id.txt_payment_status));
        assertEquals("INR 245.50", text(status, R.id.txt_amount_value));
        assertEquals("T-" + tour.id, text(status, R.id.txt_trip_id_value));
        // A successful page result also marks the trip paid in the back-end.
        assertTrue(tour.data.get("paymentPaid").getAsBoolean());
        status.findViewById(R.id.btn_ok).performClick();
        // OK on a successful payment opens the passenger home screen.
        assertEquals(PassengerMenuActivity.class.getName(), JobRun.nextStartedActivity().getComponent().getClassName());
    }

    // ---- rules and error paths

    @Test
    public void cardChecks() {
        // Built with no extras, as a standalone card form.
        AddCardActivity addCard = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // Each step refills a valid form and then breaks one field, so only that field's check
        // fails. Here a 12-digit number is refused.
        fillCard(addCard, "411111111111");
        addCard.findViewById(R.id.btn_save).performClick();
        assertEquals(addCard.getString(R.string.msg_card_number), error(addCard, R.id.et_card_no));
        fillCard(addCard, "4111111111111111");
        // A 2-digit CVV is refused.
        type(addCard, R.id.et_cvv, "12");
        addCard.findViewById(R.id.btn_save).performClick();
        assertEquals(addCard.getString(R.string.msg_card_secret), error(addCard, R.id.et_cvv));
        fillCard(addCard, "4111111111111111");
        // A city of one space counts as empty.
        type(addCard, R.id.et_city, " ");
        addCard.findViewById(R.id.btn_save).performClick();
        assertEquals(addCard.getString(R.string.enter_city), error(addCard, R.id.et_city));
        fillCard(addCard, "4111111111111111");
        ((Spinner) addCard.findViewById(R.id.spn_state)).setSelection(0);
        addCard.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.showedToast(addCard.getString(R.string.select_state)));
        fillCard(addCard, "4111111111111111");
        // A 4-digit zip code is refused.
        type(addCard, R.id.et_zip_code, "5600");
        addCard.findViewById(R.id.btn_save).performClick();
        assertEquals(addCard.getString(R.string.enter_valid_zip_code), error(addCard, R.id.et_zip_code));
        assertFalse(addCard.isFinishing());
        // A number the bank refuses: the server's message, and no card is saved.
        fillCard(addCard, "4111111111111112");
        addCard.findViewById(R.id.btn_save).performClick();
        JobRun.waitUntil("the refusal", () -> infoDialog("The card number is not valid.") != null);
        assertFalse(addCard.isFinishing());
        // Card details equal their pre-test value; both sides are null when the passenger had no
        // card.
        assertEquals(passengerBefore.get("creditCardDetails"), passenger.data.get("creditCardDetails"));
    }

    @Test
    public void unpaidTopUpShowsTheDeclineAndKeepsTheBalance() {
        // Amount 5000 with no paid-order key for it, so the payment is declined.
        CreditPaymentActivity payment = Robolectric.buildActivity(CreditPaymentActivity.class,
                new Intent(JobRun.app(), CreditPaymentActivity.class).putExtra("Amount", 5000)).setup().get();
        // The card is added through the add card button, without the no-card dialog.
        payment.findViewById(R.id.btn_add_card).performClick();
        ShadowActivity.IntentForResult toCard = shadowOf(payment).getNextStartedActivityForResult();
        AddCardActivity addCard = Robolectric.buildActivity(AddCardActivity.class, toCard.intent).setup().get();
        fillCard(addCard, "4111111111111111");
        addCard.findViewById(R.id.btn_save).performClick();
        JobRun.waitUntil("the saved card", addCard::isFinishing);
        shadowOf(payment).receiveResult(toCard.intent, Activity.RESULT_OK, shadowOf(addCard).getResultIntent());
        double before = credit();
        payment.findViewById(R.id.btn_paynow).performClick();
        JobRun.waitUntil("the decline", () -> infoDialog("The payment was declined by your bank.") != null);
        // After a decline the screen stays open and the balance does not change.
        assertFalse(payment.isFinishing());
        assertEquals(before, credit(), 0.001);
    }

    @Test
    public void unpaidTripPaymentIsCancelledAndStaysDue() throws Exception {
        State.Tour tour = endedCardTrip();
        // No paid-order key was added, so the page reports a cancelled payment.
        CCAvenueStatusActivity status = payOnThePage(pendingPaymentScreen());
        assertEquals(status.getString(R.string.payment_cancelled), text(status, R.id.txt_payment_status));
        status.findViewById(R.id.btn_ok).performClick();
        assertTrue(status.isFinishing());
        // OK after a cancelled payment closes the status screen without starting another screen,
        // and the trip stays unpaid.
        assertNull(JobRun.nextStartedActivity());
        assertFalse(tour.data.get("paymentPaid").getAsBoolean());

        // Paid meanwhile (e.g. in cash): the page's key is refused with the server's text.
        PendingPaymentActivity pending = pendingPaymentScreen();
        // Changed under the state lock after the pending screen has loaded, so the screen still
        // offers Pay now.
        synchronized (state) {
            tour.data.addProperty("paymentPaid", true);
        }
        pending.findViewById(R.id.btn_pay_now).performClick();
        // The refusal toast carries the back-end's text with the bare tour id.
        JobRun.waitUntil("the refusal", () -> ShadowToast.showedToast("ERROR: No payment is due for order " + tour.id + "."));
        assertNull(JobRun.nextStartedActivity());
    }

    // ---- helpers

    /** An ended card trip of the passenger, not paid. */
    private State.Tour endedCardTrip() {
        JsonObject data = new JsonObject();
        // paymentType 2 with card true makes a card trip; finalAmountCollected 245.5 is shown as
        // INR 245.50.
        data.addProperty("status", "ended");
        data.addProperty("sourceAddress", "MG Road, Bangalore");
        data.addProperty("destinationAddress", "Koramangala, Bangalore");
        data.addProperty("paymentType", 2);
        data.addProperty("card", true);
        data.addProperty("paymentPaid", false);
        data.addProperty("finalAmountCollected", 245.5);
        State.Tour tour;
        synchronized (state) {
            tour = state.addTour(data, passenger);
            // userTourId is the T- prefixed id that the pending and status screens show.
            data.addProperty("userTourId", "T-" + tour.id);
            tour.driver = state.byEmail("driver@example.com");
        }
        tours.add(tour.id);
        return tour;
    }

    /** The app started with the passenger's session: it opens the pending payment screen. */
    private static PendingPaymentActivity pendingPaymentScreen() {
        // Advancing 2600 ms of idle time lets the splash move on. With this unpaid trip it must
        // start PendingPaymentActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        JobRun.idleFor(2600);
        Intent next = waitForNextScreen();
        assertEquals(PendingPaymentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PendingPaymentActivity.class, next).setup().get();
    }

    /**
     * Pay now, then the browser's part: the order posted to the payment page, the page's answer
     * followed to the redirect address; returns the status screen once it shows the result.
     */
    private static CCAvenueStatusActivity payOnThePage(PendingPaymentActivity pending) throws Exception {
        pending.findViewById(R.id.btn_pay_now).performClick();
        Intent next = waitForNextScreen();
        assertEquals(CCAvenueWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Cleared so the assertion below proves the page posted during this setup.
        PaymentPageWebView.url = null;
        CCAvenueWebViewActivity page = Robolectric.buildActivity(CCAvenueWebViewActivity.class, next).setup().get();
        assertNotNull("the order is posted", PaymentPageWebView.url);
        // Sends the captured form body with the form content type, as a browser would.
        HttpURLConnection post = (HttpURLConnection) new URL(PaymentPageWebView.url).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(PaymentPageWebView.data);
        }
        String html;
        try (InputStream in = post.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The answer must contain url= followed by an address ending at a double quote; group 1 is
        // that address.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(html);
        assertTrue(html, redirect.find());
        WebView webView = (WebView) page.findViewById(R.id.webview_payment);
        // Reporting the redirect as a started page lets the activity's WebViewClient read the
        // result; the page then finishes and starts the status screen.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect.group(1), null);
        assertTrue(page.isFinishing());
        next = waitForNextScreen();
        assertEquals(CCAvenueStatusActivity.class.getName(), next.getComponent().getClassName());
        CCAvenueStatusActivity status = Robolectric.buildActivity(CCAvenueStatusActivity.class, next).setup().get();
        // The status text fills asynchronously, so the screen is returned only once it is
        // non-empty.
        JobRun.waitUntil("the payment status", () -> text(status, R.id.txt_payment_status).length() > 0);
        return status;
    }

    /** Fills the add card form with the number and a valid rest (billing address in a US state). */
    private static void fillCard(AddCardActivity addCard, String number) {
        // CVV 123, a street, a city and a 5-digit zip are the valid values that cardChecks breaks
        // one at a time.
        type(addCard, R.id.et_card_no, number);
        type(addCard, R.id.et_cvv, "123");
        type(addCard, R.id.et_address, "1 Main Street");
        type(addCard, R.id.et_city, "Austin");
        type(addCard, R.id.et_zip_code, "73301");
        Spinner year = (Spinner) addCard.findViewById(R.id.spn_year);
        // Year position 2 and state position 1 are valid choices; state position 0 gives the
        // select-state toast.
        year.setSelection(2);
        ((Spinner) addCard.findViewById(R.id.spn_state)).setSelection(1);
    }

    /** The booking screen as Ride now opens it. */
    private static Intent rideNow() {
        return new Intent(JobRun.app(), ConfirmBookingActivity.class).putExtra("pickUpPlace", "MG Road, Bangalore")
                .putExtra("pickUpLatitude", "12.9756").putExtra("pickUpLongitude", "77.6050").putExtra("carId", "1");
    }

    private double credit() {
        // A passenger with no credit field counts as 0.
        synchronized (state) {
            return passenger.data.has("credit") ? passenger.data.get("credit").getAsDouble() : 0;
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Unlike the other file's helper, this one throws if the view is missing.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Null when the field has no error set.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and returns the latest one of the type that
        // still shows, or null.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return (T) shown.get(i);
        }
        return null;
    }

    /** The showing info dialog with the message, or null. */
    private static CommonInfoDialog infoDialog(String message) {
        // Returns the first match in the order the dialogs were shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonInfoDialog && d.isShowing() && JobRun.texts(d.getWindow().getDecorView()).contains(message)) {
                return (CommonInfoDialog) d;
            }
        }
        return null;
    }

    /** The WebView's post to the payment page, kept for the test to send as the browser would. */
    @Implements(WebView.class)
    public static class PaymentPageWebView extends ShadowWebView {
        /**
         * Static, so the test can read them after the activity's setup has posted; payOnThePage
         * clears url before each page.
         */
        static String url;
        static byte[] data;

        /**
         * Replaces WebView.postUrl, so the post is only recorded and nothing is loaded.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            PaymentPageWebView.url = url;
            PaymentPageWebView.data = data;
        }
    }
}
