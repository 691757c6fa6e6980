package com.melvolor;

import static com.melvolor.JobRun.waitForNextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.driver.DriverProfileActivity;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.passenger.PassengerProfileActivity;
import com.melvolor.standin.BackEnd;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start and account jobs as a user runs them: from the app's start, the login screen and the
 * settings menu, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest {

    private BackEnd backEnd;
    private State state;
    /**
     * Reads what the app saved locally, such as the session key, the user role and the user data
     * JSON.
     */
    private AppPreferenceManager preferences;

    @Before
    public void setUp() throws Exception {
        backEnd = JobRun.backEnd();
        state = backEnd.state;
        // The user allows every permission the app asks for; the phone has its storage mounted.
        PackageInfo info = JobRun.app().getPackageManager().getPackageInfo(JobRun.app().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every requested permission is granted so the screens run past their permission checks,
        // and mounted storage lets the photo picker and cropper work with files.
        shadowOf(JobRun.app()).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences = new AppPreferenceManager(JobRun.app());
    }

    @Test
    public void appStartCreatesTheDatabaseAndOpensLoginWithoutSession() {
        // The splash gets 2600 ms of idle time before the screen it started is read; by then the
        // database file must exist too.
        Robolectric.buildActivity(SplashActivity.class).setup();
        JobRun.idleFor(2600);
        assertScreen(LoginActivity.class, waitForNextScreen());
        assertTrue(JobRun.app().getDatabasePath("taxijet.db").exists());
    }

    @Test
    public void passengerLogsInToThePassengerMenu() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, "passenger@example.com");
        type(login, R.id.et_password, "passenger1");
        login.findViewById(R.id.btn_login).performClick();
        assertScreen(PassengerMenuActivity.class, waitForNextScreen());
        assertEquals(state.byEmail("passenger@example.com").sessionKey, preferences.getSessionKey());
        assertEquals("5", preferences.getUserRole());
    }

    @Test
    public void forgottenPasswordIsMailedAndReplacesTheOldOne() {
        // A verified passenger with password "secret1", which the reset must replace.
        State.User user = newUser("5", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email_mobile)).setText(user.get("email"));
        dialog.findViewById(R.id.btn_okay).performClick();
        JobRun.waitUntil("the server's answer", () -> dialogText().contains("A new password has been sent to your email."));
        String[] mail = state.mailOutbox.get(state.mailOutbox.size() - 1);
        assertEquals(user.get("email"), mail[0]);
        assertTrue(mail[1].contains("Your new password is " + user.password + "."));
    }

    @Test
    public void signUpWithPhotoUploadsItAndLeadsToPhoneVerification() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_sign_up).performClick();
        Intent next = waitForNextScreen();
        assertScreen(SignUpActivity.class, next);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        byte[] photo = pickPhoto(signUp, R.id.img_pick_picture);
        // newId gives a unique number, e.g. "42" becomes "97" + "00000042" = "9700000042", a
        // ten-digit phone no other account uses.
        String phone = "97" + String.format("%08d", Integer.parseInt(state.newId()));
        type(signUp, R.id.et_firstname, "Neha");
        type(signUp, R.id.et_lastname, "Iyer");
        type(signUp, R.id.et_email_profile, "neha" + phone + "@example.com");
        type(signUp, R.id.et_mobile, "0" + phone);
        type(signUp, R.id.et_password_profile, "secret1");
        type(signUp, R.id.et_confirm_profile, "secret1");
        type(signUp, R.id.et_referral, "ASHA100");
        signUp.findViewById(R.id.btn_signup_profile).performClick();

        next = waitForNextScreen();
        assertScreen(PhoneVerificationActivity.class, next);
        // The verification screen must be told this is a passenger sign-up.
        assertTrue(next.getBooleanExtra("IS_PASSENGER", false));
        State.User user = state.byEmail("neha" + phone + "@example.com");
        assertEquals(phone, user.get("phoneNo"));
        // The new account starts unverified, its code has been texted, and the app keeps the
        // session key from sign-up.
        assertFalse(user.data.get("verified").getAsBoolean());
        assertArrayEquals(photo, state.images.get(user.get("photoUrl")));
        assertEquals("Your verification code is " + user.verificationCode + ".", state.lastSms("+91" + phone));
        assertEquals(user.sessionKey, preferences.getSessionKey());
    }

    @Test
    public void phoneVerificationTakesTheCodeTextedToAChangedNumber() {
        // An unverified passenger, logged in through JobRun.loginAs so the verification screen
        // runs with a session.
        State.User user = newUser("5", false);
        JobRun.loginAs(user.get("email"));
        PhoneVerificationActivity verification = Robolectric.buildActivity(PhoneVerificationActivity.class,
                new Intent(JobRun.app(), PhoneVerificationActivity.class).putExtra("IS_PASSENGER", true)).setup().get();
        // A second unique ten-digit number, starting with 96, so it differs from the 98 number
        // newUser stored.
        String number = "96" + String.format("%08d", Integer.parseInt(state.newId()));
        type(verification, R.id.et_phone_number, number);
        verification.findViewById(R.id.btn_update_number).performClick();
        JobRun.waitUntil("the number change", () -> dialogText().contains("Phone number updated."));
        // The code must have been texted to the new number, not the old one.
        String sms = state.lastSms("+91" + number);
        assertNotNull(sms);

        // Strips every non-digit from the SMS, e.g. "Your verification code is 1234." gives
        // "1234", the code as the user would type it.
        type(verification, R.id.et_verification_code, sms.replaceAll("\\D", ""));
        verification.findViewById(R.id.btn_verify).performClick();
        assertScreen(PassengerMenuActivity.class, waitForNextScreen());
        assertTrue(user.data.get("verified").getAsBoolean());
        assertEquals(number, user.get("phoneNo"));
        assertTrue(preferences.getUserData().contains("\"verified\":true"));
    }

    @Test
    public void settingsShowAboutUsFromTheServerAndPrivacyFromTheApp() {
        JobRun.loginAs("passenger@example.com");
        PassengerMenuActivity menu = openSettings(PassengerMenuActivity.class);

        menu.findViewById(R.id.btn_about_us).performClick();
        WebView about = openPage(waitForNextScreen());
        // The about-us text comes from the server: the WebView is polled until loadData has been
        // called, then its data must equal the seeded page.
        JobRun.waitUntil("the about-us page", () -> shadowOf(about).getLastLoadData() != null);
        assertEquals(state.seed.getAsJsonObject("pages").get("aboutUs").getAsString(), shadowOf(about).getLastLoadData().data);

        menu.findViewById(R.id.btn_privacy).performClick();
        WebView privacy = openPage(waitForNextScreen());
        // Privacy is a bundled asset URL, loaded at once, so no wait is needed.
        assertEquals("file:///android_asset/driver_privacy_policy.html", shadowOf(privacy).getLastLoadedUrl());
    }

    @Test
    public void passengerEditsNameAndPhotoInProfile() throws Exception {
        State.User user = newUser("5", true);
        JobRun.loginAs(user.get("email"));
        PassengerMenuActivity menu = openSettings(PassengerMenuActivity.class);
        menu.findViewById(R.id.btn_profile).performClick();
        Intent next = waitForNextScreen();
        assertScreen(PassengerProfileActivity.class, next);
        PassengerProfileActivity profile = Robolectric.buildActivity(PassengerProfileActivity.class, next).setup().get();

        // The edit button is pressed before the name is changed and the update is sent.
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        type(profile, R.id.et_firstname, "Meenakshi");
        byte[] photo = pickPhoto(profile, R.id.img_pick_picture);
        profile.findViewById(R.id.btn_update_profile).performClick();
        JobRun.waitUntil("the saved profile", () -> dialogText().contains("Profile updated successfully."));
        assertEquals("Meenakshi", user.get("firstName"));
        assertArrayEquals(photo, state.images.get(user.get("photoUrl")));
        // The new photo URL must also reach the user data saved in preferences.
        assertTrue(preferences.getUserData().contains("\"photoUrl\":\"" + user.get("photoUrl") + "\""));

        // A second edit, of the name only, saves too and keeps the uploaded photo.
        String photoUrl = user.get("photoUrl");
        // Dismissing the success dialog must bring the edit button back before the second edit.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_btn_dialog_positive).performClick();
        assertTrue(profile.findViewById(R.id.ibtn_edit_profile).isShown());
        profile.findViewById(R.id.ibtn_edit_profile).performClick();
        type(profile, R.id.et_firstname, "Meena");
        profile.findViewById(R.id.btn_update_profile).performClick();
        JobRun.waitUntil("the second save", () -> dialogText().contains("Profile updated successfully."));
        assertEquals("Meena", user.get("firstName"));
        // No new photo was picked, so the stored URL must stay the one from the first save.
        assertEquals(photoUrl, user.get("photoUrl"));
    }

    @Test
    public void driverProfileShowsTheServersDetails() {
        State.User driver = newUser("6", true);
        JobRun.loginAs(driver.get("email"));
        driver.data.addProperty("lastName", "Menon");
        DriverMenuActivity menu = openSettings(DriverMenuActivity.class);
        menu.findViewById(R.id.btn_profile).performClick();
        Intent next = waitForNextScreen();
        assertScreen(DriverProfileActivity.class, next);
        DriverProfileActivity profile = Robolectric.buildActivity(DriverProfileActivity.class, next).setup().get();
        EditText lastName = (EditText) profile.findViewById(R.id.et_lastname);
        JobRun.waitUntil("the driver's details", () -> lastName.getText().toString().equals("Menon"));
        assertEquals(driver.get("email"), ((EditText) profile.findViewById(R.id.et_email_profile)).getText().toString());
        // Display-only: no field takes typing, as nothing is saved.
        for (int field : new int[]{R.id.et_firstname, R.id.et_lastname, R.id.et_email_profile, R.id.et_mobile}) {
            assertFalse(profile.findViewById(field).isEnabled());
        }
    }

    @Test
    public void passwordIsChangedFromSettings() {
        State.User user = newUser("5", true);
        JobRun.loginAs(user.get("email"));
        PassengerMenuActivity menu = openSettings(PassengerMenuActivity.class);
        menu.findViewById(R.id.btn_password_change).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.core_et_old_password)).setText("secret1");
        ((EditText) dialog.findViewById(R.id.core_et_new_password)).setText("better22");
        ((EditText) dialog.findViewById(R.id.core_et_confirm_password)).setText("better22");
        // The old password "secret1" is the one newUser set.
        dialog.findViewById(R.id.core_btn_dialog_positive).performClick();
        JobRun.waitUntil("the change", () -> dialogText().contains("Your password has been changed."));
        assertFalse(dialog.isShowing());
        assertEquals("better22", user.password);
    }

    @Test
    public void signOutEndsTheSessionAndOpensLoginWithTheEmail() {
        State.User user = newUser("5", true);
        JobRun.loginAs(user.get("email"));
        PassengerMenuActivity menu = openSettings(PassengerMenuActivity.class);
        menu.findViewById(R.id.btn_signout).performClick();
        // Sign-out first asks for confirmation, which btn_okay gives.
        assertTrue(dialogText().contains(menu.getString(R.string.signout_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        Intent next = waitForNextScreen();
        assertScreen(LoginActivity.class, next);
        assertEquals(user.get("email"), next.getStringExtra("email"));
        assertEquals("", preferences.getSessionKey());
        assertNull(user.sessionKey);
    }

    /** A new account at the stand-in with the password "secret1". */
    static State.User newUser(String role, boolean verified) {
        State state = JobRun.backEnd().state;
        String n = state.newId();
        JsonObject data = new JsonObject();
        // roleId and userRole both carry the role; "5" is the passenger role the login test
        // checks, and the driver test passes "6".
        data.addProperty("roleId", role);
        data.addProperty("userRole", role);
        data.addProperty("firstName", "Meera");
        data.addProperty("lastName", "Nair");
        data.addProperty("email", "user" + n + "@example.com");
        // The phone is "98" plus the id padded to eight digits, e.g. id "7" gives "9800000007";
        // Integer.parseInt needs newId to return only digits.
        data.addProperty("phoneNo", "98" + String.format("%08d", Integer.parseInt(n)));
        data.addProperty("phoneNoCode", "+91");
        data.addProperty("verified", verified);
        data.addProperty("photoUrl", "");
        // The returned User stays live: tests read its password, sessionKey and data after the app
        // has acted.
        return state.addUser(data, "secret1");
    }

    /** Launches the menu screen and opens Settings (entry 8) from its side menu. */
    private static <T extends Activity> T openSettings(Class<T> menuClass) {
        T menu = Robolectric.buildActivity(menuClass).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.lv_side_menu);
        // Position 8 is passed as both position and id, with a row view the adapter builds for it,
        // as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        // Settings is ready once its sign-out button exists among the menu's views.
        JobRun.waitUntil("the settings", () -> menu.findViewById(R.id.btn_signout) != null);
        return menu;
    }

    private static WebView openPage(Intent intent) {
        assertScreen(TermsOfServiceActivity.class, intent);
        // The about-us and privacy pages both open in TermsOfServiceActivity; the WebView inside
        // is returned for shadow checks.
        return (WebView) Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get().findViewById(R.id.wv_terms_of_use);
    }

    /**
     * Taps the picture, picks "gallery", answers the gallery with a photo and runs the cropper the
     * screen starts; returns the cropped picture's bytes.
     */
    private static byte[] pickPhoto(Activity screen, int pickViewId) throws Exception {
        screen.findViewById(pickViewId).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the gallery, which the screen then starts for a result.
        shadowOf(chooser).clickOnItem(1);
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        File picture = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60 by 40 PNG written to the cache dir serves as the gallery's photo, returned as a
            // file Uri.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The gallery result makes the screen start the cropper for a result.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertScreen(CropImageActivity.class, crop.intent);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Setting up CropImageActivity with the screen's intent yields its result intent and code,
        // which are fed back as if the user had cropped.
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        // The gallery and the cropper were started screens too.
        while (JobRun.nextStartedActivity() != null) {
        }
        return Files.readAllBytes(new File(CropImage.getActivityResult(cropped).getUri().getPath()).toPath());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertScreen(Class<? extends Activity> expected, Intent intent) {
        // Compares the class name of the intent's component; an intent with no component would
        // throw here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or the latest one is dismissed, so waits
        // keep polling; otherwise returns all texts in its window.
        return dialog == null || !dialog.isShowing() ? "" : JobRun.texts(dialog.getWindow().getDecorView());
    }
}
