/*
 * Drives the app's start, login, sign-up, profile, forgotten-password, phone-verification and
 * session-expiry screens under Robolectric, against the back-end that JobRun exposes. Each test
 * builds an activity, fills its fields through type, clicks a button, then checks the result in
 * three places: the screen started next (assertScreen), the text of the showing dialog
 * (dialogText), and what the back-end state and the app's stored preferences hold afterwards.
 * setUp grants the requested permissions before each test, so the splash screen is not held at a
 * permission prompt unless a test denies them again. The version test changes the seeded versions
 * in place and puts them back in a finally block.
 */
package com.melvolor;

import static com.melvolor.JobRun.waitForNextScreen;
import static com.melvolor.StartAndAccountJobsTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.passenger.PassengerProfileActivity;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The rules and error paths the start and account jobs rest on: the start's routing and version
 * check, the login types and refusals, the field checks of sign-up, profile and forgotten password,
 * a wrong verification code, and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The back-end's data, read to check users, sessions, sent SMS texts and the seeded app
     * versions.
     */
    private State state;
    /**
     * Reads the session key and role the app stores, which logins, refusals and expiry are checked
     * against; an empty key means no session is stored.
     */
    private AppPreferenceManager preferences;

    @Before
    public void setUp() throws Exception {
        state = JobRun.backEnd().state;
        // Every permission the manifest requests is granted, so the splash screen does not pause
        // for the system's permission dialog; the permission test denies them again itself.
        PackageInfo info = JobRun.app().getPackageManager().getPackageInfo(JobRun.app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(JobRun.app()).grantPermissions(info.requestedPermissions);
        preferences = new AppPreferenceManager(JobRun.app());
    }

    @Test
    public void appStartRoutesByTheStoredSession() {
        // A role "6" user, the role the driver login stores below, starts into the driver home;
        // the boolean passed to newUser is the verified flag the verification test reads back.
        JobRun.loginAs(newUser("6", true).get("email"));
        assertScreen(DriverMenuActivity.class, startApp());

        JobRun.loginAs(newUser("5", false).get("email"));
        Intent next = startApp();
        // A passenger whose phone is not verified is sent to verification first, with the extra
        // marking the account as a passenger.
        assertScreen(PhoneVerificationActivity.class, next);
        assertTrue(next.getBooleanExtra("IS_PASSENGER", false));

        JobRun.loginAs(newUser("5", true).get("email"));
        assertScreen(PassengerMenuActivity.class, startApp());

        // An operator lands on the passenger home, as in the operator login below.
        JobRun.loginAs("operator@example.com");
        assertScreen(PassengerMenuActivity.class, startApp());
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletIsTurnedAwayAtStart() {
        // The "large" qualifier makes the device count as a tablet: the splash shows the
        // unsupported-device message, its button finishes the activity, and after idling no next
        // screen has been started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(dialogText().contains(splash.getString(R.string.device_unsupport_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        assertTrue(splash.isFinishing());
        JobRun.idleFor(2600);
        assertNull(JobRun.nextStartedActivity());
    }

    @Test
    public void versionCheckOffersOrForcesAnUpdate() {
        JsonObject versions = state.seed.getAsJsonObject("appVersion");
        // Both seeded values are saved first, because the seed object is changed in place and the
        // finally block must put them back for later starts.
        String latest = versions.get("latest").getAsString(), mandatoryBelow = versions.get("mandatoryBelow").getAsString();
        try {
            // Raising only the latest version gives the optional update dialog, whose cancel
            // button lets the start go on to login.
            versions.addProperty("latest", "1.02");
            Robolectric.buildActivity(SplashActivity.class).setup();
            JobRun.idleFor(2600);
            JobRun.waitUntil("the optional update", () -> dialogText().contains("Version 1.02 is available."));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
            assertScreen(LoginActivity.class, waitForNextScreen());

            // With mandatoryBelow raised as well, the dialog offers only the store page and exit;
            // its okay button opens the market link for this package and finishes the splash.
            versions.addProperty("mandatoryBelow", "1.02");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            JobRun.idleFor(2600);
            JobRun.waitUntil("the forced update", () -> dialogText().contains("Version 1.02 is required."));
            assertTrue(dialogText().contains(splash.getString(R.string.exit)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
            assertEquals("market://details?id=com.melvolor", waitForNextScreen().getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            versions.addProperty("latest", latest);
            versions.addProperty("mandatoryBelow", mandatoryBelow);
        }
    }

    @Test
    public void permissionsAllowedAtStartLeadOnOnceAndOnesRefusedForGoodToTheAppSettings() throws Exception {
        String[] requested = JobRun.app().getPackageManager().getPackageInfo(JobRun.app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // All permissions are denied so that the splash asks for them and the test can answer in
        // its place.
        shadowOf(JobRun.app()).denyPermissions(requested);
        // The version checks answered so far; getOrDefault gives 0 when no earlier start has
        // called that endpoint.
        int versionChecks = JobRun.backEnd().answered.getOrDefault("DRIVER_VERSION_API_URL", 0);
        // The system's dialog pauses the splash screen; the user allows every permission in it.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
        splash.pause();
        shadowOf(JobRun.app()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for each permission, matching
        // the grant made just before.
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        splash.resume();
        JobRun.nextStartedActivity(); // the system's permission screen
        JobRun.idleFor(2600);
        assertScreen(LoginActivity.class, waitForNextScreen());
        // A second start would make its own version check and open the login screen again.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three passes, 100 ms apart, each waiting until the AsyncTask pool has no active or
        // queued work, so a second start, had one begun, would have made its call and started its
        // screen before the two checks below.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            JobRun.waitUntil("the start to finish", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        }
        assertNull(JobRun.nextStartedActivity());
        // Exactly one version check more than before shows that allowing the permissions led the
        // start on only once.
        assertEquals(versionChecks + 1, (int) JobRun.backEnd().answered.get("DRIVER_VERSION_API_URL"));

        // Refused with "don't ask again": the dialog's button opens the app's settings page.
        shadowOf(JobRun.app()).denyPermissions(requested);
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        asked = shadowOf(splash.get()).getLastRequestedPermission();
        splash.pause();
        int[] refused = new int[asked.requestedPermissions.length];
        // Every permission refused, as a user choosing not to be asked again would leave them.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        splash.resume();
        JobRun.nextStartedActivity(); // the system's permission screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("App Settings"));
        dialog.findViewById(R.id.core_btn_dialog_positive).performClick();
        Intent settings = JobRun.nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.melvolor", settings.getDataString());
        // The splash stays open, so returning from the settings can continue the same start.
        assertFalse(splash.get().isFinishing());
        // Back from the settings with the permissions allowed there, the start goes on.
        shadowOf(JobRun.app()).grantPermissions(requested);
        // Pausing and resuming stands for leaving and coming back from the settings page.
        splash.pause().resume();
        JobRun.idleFor(2600);
        assertScreen(LoginActivity.class, waitForNextScreen());
    }

    @Test
    public void loginTypesReachTheirHomesAndRefusalsKeepTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty form is stopped on the phone with the email message, before any call is made.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(dialogText().contains(login.getString(R.string.msg_email)));

        type(login, R.id.et_email, "driver@example.com");
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        // The server refuses the wrong password and its message is shown in the dialog.
        JobRun.waitUntil("the refusal", () -> dialogText().contains("Invalid email or password."));
        // A passenger account does not log in as a driver.
        type(login, R.id.et_email, "passenger@example.com");
        type(login, R.id.et_password, "passenger1");
        ((Spinner) login.findViewById(R.id.spn_login_type)).setSelection(1);
        login.findViewById(R.id.btn_login).performClick();
        JobRun.waitUntil("the refusal", () -> dialogText().contains("This account is not a driver account."));
        // After a refusal no session key is stored.
        assertEquals("", preferences.getSessionKey());

        // Each row holds the spinner position, email, password, the home screen expected and the
        // role the app should store.
        Object[][] logins = {{1, "driver@example.com", "driver1", DriverMenuActivity.class, "6"},
                {2, "owner@example.com", "owner1", PassengerMenuActivity.class, "business owner"},
                {3, "operator@example.com", "operator1", PassengerMenuActivity.class, "operator"}};
        for (Object[] type : logins) {
            // A new login screen per row, so no field or spinner value carries over from the
            // previous login.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((Spinner) login.findViewById(R.id.spn_login_type)).setSelection((Integer) type[0]);
            type(login, R.id.et_email, (String) type[1]);
            type(login, R.id.et_password, (String) type[2]);
            login.findViewById(R.id.btn_login).performClick();
            assertScreen((Class<? extends Activity>) type[3], waitForNextScreen());
            assertEquals(type[4], preferences.getUserRole());
            // The stored key must be the one the back-end issued for that account.
            assertEquals(state.byEmail((String) type[1]).sessionKey, preferences.getSessionKey());
        }
    }

    @Test
    public void signUpShowsTheFirstFaultyFieldAndTheServersRefusal() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        int users = state.users.size();
        // Each case names a field id, the faulty value typed into it and the string resource of
        // the message expected, e.g. "R2D2" in the first name gives invalid_first_name.
        String[][] cases = {{"et_firstname", "", "msg_first_name"}, {"et_firstname", "R2D2", "invalid_first_name"},
                {"et_email_profile", "neha@example", "invalid_email"}, {"et_mobile", "912345678", "invalid_mobile"},
                {"et_password_profile", "abc", "invalid_password_lenght"}, {"et_confirm_profile", "secret2", "invalid_confirm_password"}};
        for (String[] fault : cases) {
            // All fields are first filled with valid values, so the one faulty field is the only
            // check that can fail.
            fillSignUp(signUp);
            type(signUp, id(fault[0]), fault[1]);
            signUp.findViewById(R.id.btn_signup_profile).performClick();
            assertTrue(fault[0], dialogText().contains(string(signUp, fault[2])));
        }
        // None of the faulty forms reached the back-end as a new user.
        assertEquals(users, state.users.size());

        fillSignUp(signUp);
        // A form that passes every check on the phone, but with a registered email, is refused by
        // the server without creating a user or a session.
        type(signUp, R.id.et_email_profile, "passenger@example.com");
        signUp.findViewById(R.id.btn_signup_profile).performClick();
        JobRun.waitUntil("the refusal", () -> dialogText().contains("This email is already registered."));
        assertEquals(users, state.users.size());
        assertEquals("", preferences.getSessionKey());
    }

    @Test
    public void profileChecksItsFieldsAndAChangedNumberNeedsVerifyingAgain() {
        State.User user = newUser("5", true);
        JobRun.loginAs(user.get("email"));
        PassengerProfileActivity profile = Robolectric.buildActivity(PassengerProfileActivity.class).setup().get();
        // The edit button makes the profile fields editable before they are typed into.
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        String[][] cases = {{"et_lastname", "", "msg_last_name"}, {"et_firstname", "M33ra", "invalid_first_name"},
                {"et_mobile", "123456", "invalid_mobile"}};
        for (String[] fault : cases) {
            // First name, last name and mobile are reset to valid values each pass, so only the
            // case's field is faulty.
            type(profile, R.id.et_firstname, "Meera");
            type(profile, R.id.et_lastname, "Nair");
            type(profile, R.id.et_mobile, user.get("phoneNo"));
            type(profile, id(fault[0]), fault[1]);
            profile.findViewById(R.id.btn_update_profile).performClick();
            assertTrue(fault[0], dialogText().contains(string(profile, fault[2])));
        }

        // A number already held by another account is refused by the server.
        type(profile, R.id.et_mobile, "9876543210");
        profile.findViewById(R.id.btn_update_profile).performClick();
        JobRun.waitUntil("the refusal", () -> dialogText().contains("This phone number is already registered."));

        // A number no account holds: "95" and the new id padded to eight digits, e.g. id "42"
        // gives "9500000042"; the id must parse as an int.
        String number = "95" + String.format("%08d", Integer.parseInt(state.newId()));
        type(profile, R.id.et_mobile, number);
        profile.findViewById(R.id.btn_update_profile).performClick();
        // A changed number needs verifying again; confirming logs out to login, clears the
        // session, marks the user unverified and texts a code to the new number with the +91
        // prefix.
        JobRun.waitUntil("the new number", () -> dialogText().contains(profile.getString(R.string.reverify_mobileno)));
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        assertScreen(LoginActivity.class, waitForNextScreen());
        assertEquals("", preferences.getSessionKey());
        assertFalse(user.data.get("verified").getAsBoolean());
        assertEquals("Your verification code is " + user.verificationCode + ".", state.lastSms("+91" + number));
    }

    @Test
    public void forgotPasswordChecksTheInputAndTextsAPhoneUser() {
        State.User user = newUser("5", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each case holds the typed value and the string resource of the toast expected: empty
        // input, an email without a domain, and a nine-digit number.
        String[][] cases = {{"", "msg_email_id"}, {"meera@", "invalid_email"}, {"987654321", "invalid_mobile"}};
        for (String[] fault : cases) {
            ((EditText) dialog.findViewById(R.id.et_email_mobile)).setText(fault[0]);
            dialog.findViewById(R.id.btn_okay).performClick();
            assertEquals(fault[0], string(login, fault[1]), ShadowToast.getTextOfLatestToast());
            // Faulty input is reported by toast and the dialog stays open for another try.
            assertTrue(dialog.isShowing());
        }

        ((EditText) dialog.findViewById(R.id.et_email_mobile)).setText(user.get("phoneNo"));
        ((Spinner) dialog.findViewById(R.id.spn_country_id)).setSelection(CommonUtils.getInstance().getCountryCodePosition("+91", login));
        dialog.findViewById(R.id.btn_okay).performClick();
        JobRun.waitUntil("the answer", () -> dialogText().contains("A new password has been sent to your phone."));
        // The back-end texts the user's phone a message that holds the password it now has for the
        // account.
        assertTrue(state.lastSms("+91" + user.get("phoneNo")).contains("Your new password is " + user.password + "."));
    }

    @Test
    public void phoneVerificationRefusesAWrongCodeAndSendsANewOne() {
        State.User user = newUser("5", false);
        JobRun.loginAs(user.get("email"));
        PhoneVerificationActivity verification = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        // With no code typed, the check on the phone shows its message before any call.
        verification.findViewById(R.id.btn_verify).performClick();
        assertTrue(dialogText().contains(verification.getString(R.string.scr_msg_code)));

        verification.findViewById(R.id.btn_resend).performClick();
        JobRun.waitUntil("the new code", () -> dialogText().contains("A new verification code has been sent to your phone."));
        // Resending texts the user's current code to the phone with the +91 prefix.
        assertEquals("Your verification code is " + user.verificationCode + ".", state.lastSms("+91" + user.get("phoneNo")));

        type(verification, R.id.et_verification_code, "0000");
        verification.findViewById(R.id.btn_verify).performClick();
        // A code the back-end does not accept is refused: no next screen is started and the user
        // stays unverified.
        JobRun.waitUntil("the refusal", () -> dialogText().contains("The verification code is not valid."));
        assertNull(JobRun.nextStartedActivity());
        assertFalse(user.data.get("verified").getAsBoolean());
    }

    @Test
    public void anExpiredSessionLeadsBackToLogin() {
        State.User user = newUser("5", true);
        JobRun.loginAs(user.get("email"));
        // Clearing the key on the back-end side makes the app's stored session one the server no
        // longer knows, so the menu's first call is refused.
        user.sessionKey = null;
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        JobRun.waitUntil("the expiry", () -> dialogText().contains(menu.getString(R.string.session_expired)));
        // The stored key is cleared already while the expiry dialog shows, before its button is
        // pressed.
        assertEquals("", preferences.getSessionKey());
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        Intent next;
        // Other screens started on the way are skipped until the login screen; the loop also ends
        // at null when no screen is left.
        do {
            next = JobRun.nextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertScreen(LoginActivity.class, next);
    }

    /**
     * Values that pass every sign-up check: the ten-digit mobile, the valid email and the matching
     * passwords are changed one field at a time by the cases above.
     */
    private void fillSignUp(SignUpActivity signUp) {
        type(signUp, R.id.et_firstname, "Neha");
        type(signUp, R.id.et_lastname, "Iyer");
        type(signUp, R.id.et_email_profile, "neha.iyer@example.com");
        type(signUp, R.id.et_mobile, "9123456789");
        type(signUp, R.id.et_password_profile, "secret1");
        type(signUp, R.id.et_confirm_profile, "secret1");
    }

    /** Launches the app and returns the screen the start leads to. */
    private static Intent startApp() {
        // The splash is built and started, the scheduler is idled 2600 ms so the start can go on,
        // and waitForNextScreen then returns the screen it opened.
        Robolectric.buildActivity(SplashActivity.class).setup();
        JobRun.idleFor(2600);
        return waitForNextScreen();
    }

    private static int id(String name) {
        // Looks up a view id by its resource name, letting the fault tables name fields as
        // strings; getIdentifier gives 0 for an unknown name.
        return JobRun.app().getResources().getIdentifier(name, "id", JobRun.app().getPackageName());
    }

    private static String string(Activity activity, String name) {
        // Resolves a string resource by name, so the tables can name the expected message.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertScreen(Class<? extends Activity> expected, Intent intent) {
        // Compares class names of the intent's component, since started intents are only recorded
        // under Robolectric and not launched.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog reads as "", so waits on its text keep polling until the
        // expected dialog shows.
        return dialog == null || !dialog.isShowing() ? "" : JobRun.texts(dialog.getWindow().getDecorView());
    }
}
