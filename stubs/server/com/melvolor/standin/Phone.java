// Launcher, the host's part of a phone: starts the back-end stand-in, launches the app's launcher
// activity from the manifest in Robolectric with the real Application, follows the activities it
// starts and prints each screen it reaches. Run it with the README's start command.
package com.melvolor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    /** The screens where a start ends: the login screen, or a home screen for a stored session. */
    private static final String[] LAST = {"LoginActivity", "PassengerMenuActivity", "DriverMenuActivity"};

    @Test
    public void start() throws Exception {
        BackEnd backEnd = BackEnd.start();
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        String email = System.getProperty("melvolor.start.as", "");
        if (!email.isEmpty()) {
            // A session stored by an earlier login.
            State.User user = backEnd.state.byEmail(email);
            backEnd.state.login(user);
            com.melvolor.utils.AppPreferenceManager preferences = new com.melvolor.utils.AppPreferenceManager(app);
            preferences.setUserData(user.data.toString());
            preferences.setSessionKey(user.sessionKey);
            preferences.setUserRole(user.role());
            preferences.setUserId(user.id);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Phone: launching " + intent.getComponent().getClassName() + " against " + System.getProperty("melvolor.server.url"));
        for (int screen = 0; screen < 8 && intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = null;
            for (int step = 0; step < 100 && next == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("Phone: screen " + type.getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()));
            for (String last : LAST) {
                if (type.getSimpleName().equals(last)) {
                    return;
                }
            }
            intent = next;
        }
    }

    /**
     * The app as a phone holds it: installed with a signature, its permission prompts answered "allow",
     * on a device that has an id and its location providers on.
     */
    public static void install(Application app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A fixed four-byte signature stands in for the signing certificate a real install
        // carries; code reading the app's signatures sees these bytes.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // Every requested permission is granted at once, so no prompt appears, unlike a device
        // that asks for runtime permissions.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d0c3e9b7f2468");
        Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps,network");
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  | ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
