package com.melvolor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolor.application.ApplicationController;
import com.melvolor.standin.BackEnd;
import com.melvolor.standin.Phone;
import com.melvolor.standin.State;
import com.melvolor.utils.AppPreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test support: the back-end stand-in, a stored session as the login screen leaves it, and waiting for
 * the app's background work. Call backEnd() first in every test class that reaches the network code,
 * since the app reads the stand-in's address once, when its AbstractApiModel class loads.
 */
public final class JobRun {

    private JobRun() {
    }

    /** The test's application (Robolectric makes one a test), for which the stand-in was last reset. */
    private static Application testApp;

    /**
     * Starts the stand-in (once), brings its state back to the seed at each test's first call, and
     * installs the app as a phone holds it: signed, permissions allowed.
     */
    public static BackEnd backEnd() {
        try {
            BackEnd backEnd = BackEnd.start();
            if (testApp != app()) {
                testApp = app();
                awaitBackgroundCalls();
                backEnd.state.reset();
                Phone.install(app());
                // No screen of an earlier test is in front any more.
                ApplicationController.IS_PAUSED = true;
            }
            return backEnd;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the calls an earlier test left running finish first (5 s at most), so that none reaches the
     * reset stand-in with an old session and clears this test's login with its 401.
     */
    private static void awaitBackgroundCalls() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a session at the stand-in and stores it the way a login does. */
    public static State.User loginAs(String email) {
        State state = backEnd().state;
        State.User user = state.byEmail(email);
        state.login(user);
        AppPreferenceManager preferences = new AppPreferenceManager(app());
        preferences.setUserData(user.data.toString());
        preferences.setSessionKey(user.sessionKey);
        preferences.setUserRole(user.role());
        preferences.setUserId(user.id);
        preferences.setFirstName(user.get("firstName"));
        preferences.setLastName(user.get("lastName"));
        preferences.setEmail(user.get("email"));
        preferences.setMobile(user.get("phoneNo"));
        return user;
    }

    /** Runs the main looper and lets background threads work until the condition holds (15 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the stand-in has answered the endpoint (named by its AbstractApiModel constant) more
     * than the given number of times, and the app has taken that answer on its main looper.
     */
    public static void awaitAnswer(String endpoint, int answeredBefore) {
        BackEnd backEnd = backEnd();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(endpoint + " answered", () -> backEnd.answered.getOrDefault(endpoint, 0) > answeredBefore
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent waitForNextScreen() {
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the shown TextViews (buttons and fields included) under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
