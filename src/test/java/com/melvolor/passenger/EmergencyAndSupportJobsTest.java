/*
 * Drives the passenger menu under Robolectric through emergency contacts, SOS and support, and
 * checks the results in the back end's shared State (saved contacts and the SMS outbox) and in the
 * activities the screens start. setUp logs in the passenger and gives it a new contact list that
 * the tests read directly. It also registers PhoneBook as the contacts provider, so the contact
 * picker always reads the same rows. Tests find dialogs through latest and infoDialog, which use
 * ours to skip dialogs left by earlier tests whose calls answer late. tearDown drains background
 * work before it removes the contact list.
 */
package com.melvolor.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvolor.ContactUsActivity;
import com.melvolor.JobRun;
import com.melvolor.R;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.ConfirmEmergencyContactDialog;
import com.melvolor.dialogs.EmergencyCallDialog;
import com.melvolor.dialogs.PoliceNumberDialog;
import com.melvolor.fragment.SupportFragment;
import com.melvolor.fragment.passenger.EmergencyFragment;
import com.melvolor.standin.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Emergency contacts, SOS, and support as a logged-in passenger runs them from the passenger menu,
 * against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyAndSupportJobsTest {

    /**
     * The back end's shared state; the writes to its collections made here happen inside
     * synchronized(state).
     */
    private State state;
    private State.User passenger;
    /**
     * The same list object that setUp puts into state.emergencyContacts, so a test sees what the
     * back end saved by checking this list's size and entries.
     */
    private List<JsonObject> contacts;

    @Before
    public void setUp() {
        state = JobRun.backEnd().state;
        passenger = JobRun.loginAs("passenger@example.com");
        // Each test gets a new empty list, and the outbox is emptied so that lastSms and isEmpty
        // see only this test's messages.
        synchronized (state) {
            contacts = new ArrayList<>();
            state.emergencyContacts.put(passenger.id, contacts);
            state.smsOutbox.clear();
        }
        // The flag is static and one test sets it to true, so it is reset here before each test.
        PhoneBook.withNameless = false;
        // Registers PhoneBook under the contacts authority, so contact queries from
        // SelectContactActivity return its fixed rows.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * Lets this test's background calls answer its own screens (5 s at most). Robolectric resets the
     * main looper after a test, so an answer that comes later runs in the next test, on a screen of this one.
     */
    @After
    public void tearDown() throws InterruptedException {
        // Casts the default AsyncTask executor to ThreadPoolExecutor so the loop can read its
        // task, active and queue counts.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // A pass counts as quiet only if no task was running or queued before the main looper
            // idled and no new task was submitted while it idled. A looper callback that starts
            // another task makes the loop go round again.
            long started = pool.getTaskCount();
            boolean done = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            // Because && binds tighter than ||, the loop ends after a quiet pass or after 5 s,
            // whichever comes first. A timeout does not fail the test.
            if (done && pool.getTaskCount() == started || System.currentTimeMillis() > deadline) break;
            Thread.sleep(20);
        }
        synchronized (state) {
            state.emergencyContacts.remove(passenger.id);
        }
    }

    @Test
    public void emergencyContactIsPickedFromThePhoneBookTextedAndDeleted() {
        // Seeds one saved contact, so the list starts with one row and the picked contact ends up
        // at index 1.
        addContact("Mother", "+919800000001");
        // Side menu position 4 leads to the screen that holds lv_emergency_contact.
        PassengerMenuActivity menu = openMenu(4);
        ListView saved = (ListView) menu.findViewById(R.id.lv_emergency_contact);
        JobRun.waitUntil("the saved contact", () -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1);

        menu.findViewById(R.id.ibtn_add_contact).performClick();
        // The add button starts the picker for a result. Robolectric does not launch it, so the
        // test builds the picker itself from the recorded intent.
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(12346, picker.requestCode);
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, picker.intent).setup().get();
        // Index 0 of the name-sorted picker is the 98450 12345 entry. It is confirmed in the
        // dialog, and Done saves it, which brings the list to two.
        pick(select, 0);
        confirmDialog().btnAdd.performClick();
        select.findViewById(R.id.btn_done).performClick();
        JobRun.waitUntil("the added contact", () -> contacts.size() == 2);
        pressOk(infoDialog(select.getString(R.string.contact_added_success)));
        assertTrue(select.isFinishing());
        // Delivers the picker's result to the menu as a return from it would; the short idle lets
        // the menu react before its rows are read.
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        JobRun.idleFor(100);
        // The phone book held 98450 12345, but the saved number has its spaces removed and +91 put
        // in front.
        assertEquals("+919845012345", contacts.get(1).get("phoneNo").getAsString());
        View kiran = row(saved, 1);
        assertTrue(JobRun.texts(kiran).contains("Kiran Rao") && JobRun.texts(kiran).contains("+919845012345"));
        // The SMS button sends through the back end, and lastSms reads that number's latest
        // message from its outbox, which must carry the passenger's name.
        kiran.findViewById(R.id.ibtn_sms).performClick();
        JobRun.waitUntil("the SMS", () -> state.lastSms("+919845012345") != null);
        assertTrue(state.lastSms("+919845012345").contains("Asha Rao"));
        assertNotNull(infoDialog(menu.getString(R.string.sms_sent_success)));
        kiran.findViewById(R.id.ibtn_phone).performClick();
        Intent call = JobRun.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919845012345", call.getDataString());

        // The screen's own SOS controls: location to every contact, the tracking link, the police.
        menu.findViewById(R.id.ibtn_share_location).performClick();
        // Two contacts: the seeded one plus the one just added.
        pressOk(infoDialog("Your location has been sent to 2 contacts."));
        assertTrue(state.lastSms("+919800000001").startsWith("SOS: Asha Rao"));
        menu.findViewById(R.id.ibtn_track_me).performClick();
        // Track-me starts an intent that wraps the share intent in EXTRA_INTENT. The shared text
        // must end with the tracking path for this passenger's id.
        Intent share = JobRun.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/taxijet/track/" + passenger.id));
        menu.findViewById(R.id.ibtn_police_number).performClick();
        ListView police = (ListView) latest(PoliceNumberDialog.class).findViewById(R.id.lv_police_numbers);
        // Row 1 of the police numbers list must dial tel:108.
        police.performItemClick(row(police, 1), 1, 1);
        assertEquals("tel:108", JobRun.nextStartedActivity().getDataString());

        // Swiped open, the first row shows its delete button.
        ((ViewGroup) ((ViewGroup) row(saved, 0)).getChildAt(0)).getChildAt(0).performClick();
        // The tap above, on the nested first child of row 0, deletes the seeded contact, so one
        // contact remains.
        JobRun.waitUntil("the deletion", () -> contacts.size() == 1);
        JobRun.waitUntil("the deletion notice", () -> ShadowToast.showedToast(menu.getString(R.string.contact_delete_success)));
        // Lets the list rebuild after the deletion before its count is read. The row left is the
        // contact added earlier.
        JobRun.idleFor(300);
        assertEquals(1, saved.getAdapter().getCount());
        assertTrue(JobRun.texts(row(saved, 0)).contains("Kiran Rao"));
    }

    @Test
    public void sosFromTheBookingScreenTextsTheContactsAndDialsTheOnePicked() {
        addContact("Mother", "+919800000001");
        // Built directly rather than through openMenu, so the start screen with its SOS button is
        // the one showing.
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        JobRun.idleFor(500);
        menu.findViewById(R.id.img_emergency).performClick();
        // One SOS tap both texts the saved contact and shows the call list, so the SMS is checked
        // once the list appears.
        JobRun.waitUntil("the SOS list", () -> latest(EmergencyCallDialog.class) != null);
        assertTrue(state.lastSms("+919800000001").startsWith("SOS: Asha Rao"));
        ListView list = (ListView) latest(EmergencyCallDialog.class).findViewById(R.id.lv_contact_numbers);
        // Row 0 is the only saved contact, so tapping it dials the seeded number.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("tel:+919800000001", JobRun.nextStartedActivity().getDataString());

        menu.findViewById(R.id.img_telecaller_support_call).performClick();
        // The support call may start only after an answer comes back, so the lambda polls and
        // keeps whatever intent it gets in this one-element array.
        Intent[] call = new Intent[1];
        JobRun.waitUntil("the support call", () -> (call[0] = JobRun.nextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:+918012345678", call[0].getDataString());
    }

    @Test
    public void supportScreenShowsTheContactDetailsAndDialsPhoneOne() {
        // Side menu position 6 leads to SupportFragment.
        PassengerMenuActivity menu = openMenu(6);
        SupportFragment support = (SupportFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The details come from a back-end call, so the test waits for them instead of reading the
        // view at once.
        JobRun.waitUntil("the contact details", () -> JobRun.texts(support.getView()).contains("support@example.com"));
        String shown = JobRun.texts(support.getView());
        assertTrue(shown, shown.contains("+918012345678") && shown.contains("12 MG Road, Bangalore") && shown.contains("+918012345670"));
        menu.findViewById(R.id.txt_phone1_val).performClick();
        assertEquals("tel:+918012345678", JobRun.nextStartedActivity().getDataString());
    }

    @Test
    public void contactSupportFromSettingsShowsTheContactDetails() {
        // Side menu position 8 leads to the settings screen with the contact support button.
        PassengerMenuActivity menu = openMenu(8);
        menu.findViewById(R.id.btn_contact_support).performClick();
        Intent next = JobRun.nextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
        ContactUsActivity contactUs = Robolectric.buildActivity(ContactUsActivity.class, next).setup().get();
        View screen = contactUs.getWindow().getDecorView();
        JobRun.waitUntil("the contact details", () -> JobRun.texts(screen).contains("support@example.com"));
        // The contact screen must show +918012345679, a number the support screen test does not
        // look for.
        assertTrue(JobRun.texts(screen).contains("+918012345679"));
    }

    // ---- rules and error paths

    @Test
    public void emergencyContactChecks() {
        // The picker's 98450 12345 entry is seeded already in its saved form, so picking it later
        // counts as a duplicate.
        addContact("Mother", "+919845012345");
        PassengerMenuActivity menu = openMenu(4);
        ListView saved = (ListView) menu.findViewById(R.id.lv_emergency_contact);
        JobRun.waitUntil("the saved contact", () -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1);
        menu.findViewById(R.id.ibtn_add_contact).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, picker.intent).setup().get();

        // Done with nothing picked shows the empty_contact message.
        select.findViewById(R.id.btn_done).performClick();
        assertNotNull("nothing picked", infoDialog(select.getString(R.string.empty_contact)));
        // Index 2 is the entry with the short number 12345, which is refused with the
        // invalid_phone_no toast.
        pick(select, 2);
        assertTrue(ShadowToast.showedToast(select.getString(R.string.invalid_phone_no)));
        // Kiran's number is already saved.
        pick(select, 0);
        confirmDialog().btnAdd.performClick();
        assertTrue(ShadowToast.showedToast(select.getString(R.string.msg_duplicate_number)));
        // After a refused duplicate, the dialog stays open, so the same dialog can be tried again
        // with an empty name.
        assertTrue(confirmDialog().isShowing());
        ((android.widget.EditText) confirmDialog().findViewById(R.id.et_name)).setText("");
        confirmDialog().btnAdd.performClick();
        assertTrue(ShadowToast.showedToast(select.getString(R.string.msg_user_name)));
        // Cancel leaves nothing picked, so one place is still free for the next pick.
        confirmDialog().btnCancel.performClick();
        // One free place: a second pick is refused.
        pick(select, 1);
        // With one contact saved and this one added, the limit of two is reached, so the next pick
        // is refused by toast.
        confirmDialog().btnAdd.performClick();
        pick(select, 0);
        assertTrue(ShadowToast.showedToast(select.getString(R.string.allowed_emergency_contact)));
        select.findViewById(R.id.btn_done).performClick();
        JobRun.waitUntil("the added contact", () -> contacts.size() == 2);
        pressOk(infoDialog(select.getString(R.string.contact_added_success)));
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        JobRun.idleFor(100);
        // Two contacts: the list is full.
        menu.findViewById(R.id.ibtn_add_contact).performClick();
        // With two contacts saved, the add button shows a toast and starts no picker, so no
        // further result request is recorded.
        assertTrue(ShadowToast.showedToast(menu.getString(R.string.remove_emergency_contact)));
        assertEquals(null, shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void pickerTakesANamelessEntryAndDropsADeselectedPick() {
        // Adds the nameless row, so the phone book has four entries and that row sorts first.
        PhoneBook.withNameless = true;
        // No contact is seeded here, so there is no row to wait for. The count taken before the
        // screen opens lets awaitAnswer wait for this screen's own fetch.
        int fetched = JobRun.backEnd().answered.getOrDefault("EMERGENCY_DETAILS_URL", 0);
        PassengerMenuActivity menu = openMenu(4);
        JobRun.awaitAnswer("EMERGENCY_DETAILS_URL", fetched);
        menu.findViewById(R.id.ibtn_add_contact).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, picker.intent).setup().get();
        // Sorted: the nameless entry, Kiran Rao, Meena, Short. Two free places: Kiran, Meena, then Kiran off.
        pick(select, 1);
        confirmDialog().btnAdd.performClick();
        pick(select, 2);
        confirmDialog().btnAdd.performClick();
        // Picking index 1 again drops that pick, so Done saves only index 2's number: +91 99000
        // 11111 becomes +919900011111.
        pick(select, 1);
        select.findViewById(R.id.btn_done).performClick();
        pressOk(infoDialog(select.getString(R.string.contact_added_success)));
        assertEquals(1, contacts.size());
        assertEquals("+919900011111", contacts.get(0).get("phoneNo").getAsString());
    }

    @Test
    public void sosWithoutContactsOpensTheEmergencyScreen() {
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        JobRun.idleFor(500);
        menu.findViewById(R.id.img_emergency).performClick();
        JobRun.waitUntil("the emergency screen", () ->
                menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EmergencyFragment);
        assertTrue(ShadowToast.showedToast(menu.getString(R.string.add_contact_send_sms)));
        // setUp cleared the outbox, so an empty outbox shows that this tap sent no SMS.
        assertTrue(state.smsOutbox.isEmpty());
    }

    // ---- helpers

    private void addContact(String name, String phone) {
        JsonObject c = new JsonObject();
        // Builds the contact with the fields the tests read back: an id from state.newId, a name
        // and a phoneNo.
        c.addProperty("emergencyNumberPersonalId", state.newId());
        c.addProperty("name", name);
        c.addProperty("phoneNo", phone);
        // The list is shared with the back end's State, so it is changed only while holding the
        // state's monitor.
        synchronized (state) {
            contacts.add(c);
        }
    }

    /** The passenger menu with the side menu entry at position chosen. */
    private static PassengerMenuActivity openMenu(int position) {
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        // Idles so the screen's start-up work can run before the side menu is used.
        JobRun.idleFor(500);
        ListView list = (ListView) menu.findViewById(R.id.lv_side_menu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Gives the fragment transaction time to run before callers look up its views.
        JobRun.idleFor(100);
        return menu;
    }

    /** Taps the phone book entry (sorted by name) once the phone book has loaded. */
    private static void pick(SelectContactActivity select, int position) {
        ListView list = (ListView) select.findViewById(R.id.lv_contact_list);
        // Waits for the full phone book (3 rows, or 4 with the nameless entry), so positions refer
        // to the sorted entries and not to a list still loading.
        JobRun.waitUntil("the phone book", () -> list.getAdapter() != null && list.getAdapter().getCount() == (PhoneBook.withNameless ? 4 : 3));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static ConfirmEmergencyContactDialog confirmDialog() {
        return latest(ConfirmEmergencyContactDialog.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T latest(Class<T> type) {
        // Walks from the newest dialog back, skipping hidden ones and those from earlier tests,
        // and returns null when none of that type is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing() && ours(shown.get(i))) return (T) shown.get(i);
        }
        return null;
    }

    /**
     * The info dialog with the message, once it shows: the stand-in changes its state before its
     * answer reaches the app, which shows the dialog only then.
     */
    private static CommonInfoDialog infoDialog(String message) {
        // A short idle first lets an answer that has already arrived run on the main looper.
        JobRun.idleFor(50);
        CommonInfoDialog[] found = new CommonInfoDialog[1];
        JobRun.waitUntil("the dialog " + message, () -> {
            // Keeps the last matching dialog in shown order, so a message shown more than once
            // resolves to the newest dialog.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof CommonInfoDialog && d.isShowing() && ours(d) && JobRun.texts(d.getWindow().getDecorView()).contains(message)) {
                    found[0] = (CommonInfoDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Shown by this test's screens: an earlier test's screens can still show dialogs, as their calls answer late. */
    private static boolean ours(Dialog d) {
        // Compares by identity with this test's application, since Robolectric creates a new
        // application for each test.
        return d.getContext().getApplicationContext() == JobRun.app();
    }

    private static void pressOk(Dialog dialog) {
        assertNotNull(dialog);
        // Presses the dialog's positive button.
        dialog.findViewById(R.id.core_btn_dialog_positive).performClick();
    }

    /** The phone's contacts: three numbers, one too short to save; if asked, a number with no name too. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric builds reads the value the test set;
         * setUp resets it to false.
         */
        static boolean withNameless;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{1, "Meena", "+91 99000 11111"});
            cursor.addRow(new Object[]{2, "Kiran Rao", "98450 12345"});
            cursor.addRow(new Object[]{3, "Short", "12345"});
            // A null display name covers an entry that has a number but no name.
            if (withNameless) cursor.addRow(new Object[]{4, null, "+91 97000 22222"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
