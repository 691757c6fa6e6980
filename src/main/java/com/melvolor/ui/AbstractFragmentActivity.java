package com.melvolor.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.networking.ResponseParser;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.NetworkUtils;
import com.melvolor.utils.UiUtils;

import java.util.ArrayList;

/**
 * Base of the app's screens. It keeps the screen on ApplicationController.activityStack while it
 * exists, offers the shared helpers (preferences, response parser, Gson, fonts, navigation) and,
 * in initUI, finds the header views of the layout set by the subclass (heading, badge, left/back,
 * right, share, edit-profile and rate buttons; a layout may lack some of them).
 */
public class AbstractFragmentActivity extends FragmentActivity implements ActivityHelper {

    protected AppPreferenceManager appPreferenceManager;
    protected ResponseParser responseParser;
    protected Gson gson = new Gson();
    protected Typeface typefaceRegularRound;

    protected TextView txtHeader;
    protected TextView txtNotificationCount;
    protected ImageButton ibtnLeft;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnShare;
    protected ImageButton ibtnEditProfile;
    protected Button btnRate;

    /**
     * Set only in onCreate. switchToActivity, goToActivity and createRepeatableDrawable need it;
     * hideKeyboard does not.
     */
    private ActivityHelper ah;
    private final JobBroadcastReceiver jobBroadcastReceiver = new JobBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy. Keep the two balanced, or clearActivityStack would
        // miss screens or finish screens that are gone.
        ApplicationController.activityStack.add(this);
        ah = new ActivityHelperImpl(this);
        appPreferenceManager = new AppPreferenceManager(this);
        responseParser = new ResponseParser(this);
        // Loaded before any initUI call, because setAllTypeface and the toasts use it.
        typefaceRegularRound = createTypeFace(FONT_TYPE_VARELA_ROUND);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in front; onPause undoes it, so each register has
        // one matching unregister.
        jobBroadcastReceiver.register();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, the reverse of the order in onResume.
        jobBroadcastReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ApplicationController.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Finds the header views and gives every text of the layout the app font. The left button
     * goes back unless the subclass sets its own listener; touching the background hides the
     * keyboard. Call after setContentView.
     */
    @Override
    public void initUI() {
        txtHeader = (TextView) findViewById(R.id.txt_heading);
        txtNotificationCount = (TextView) findViewById(R.id.txt_notification_count);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
        ibtnShare = (ImageButton) findViewById(R.id.ibtn_share);
        ibtnEditProfile = (ImageButton) findViewById(R.id.ibtn_edit_profile);
        btnRate = (Button) findViewById(R.id.btn_rate);
        final View root = findViewById(R.id.rlt_layout_root);
        // Layouts without rlt_layout_root fall back to the whole content view.
        setAllTypeface(root != null ? root : findViewById(android.R.id.content));
        if (ibtnLeft != null) {
            // A view keeps one click listener, so a subclass that sets its own after initUI
            // replaces this back action.
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    onBackPressed();
                }
            });
        }
        if (root != null) {
            // Setting a listener makes the root clickable, so taps that reach it hide the
            // keyboard.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(root);
                }
            });
        }
    }

    /**
     * Header of a screen opened outside the menus, after initUI: the title and no badge; the left
     * button closes the screen, or is hidden when closesOnLeft is false.
     */
    protected void initPlainHeader(int titleResId, boolean closesOnLeft) {
        if (txtHeader != null) {
            txtHeader.setText(getString(titleResId));
        }
        if (txtNotificationCount != null) {
            txtNotificationCount.setVisibility(View.GONE);
        }
        if (ibtnLeft == null) {
            return;
        }
        if (closesOnLeft) {
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // INVISIBLE, not GONE, keeps the button's space so the header layout does not shift.
            ibtnLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False for no reply, and for an HTML page instead of data (a server failure, told by a
     * toast).
     */
    protected boolean isUsableReply(String result) {
        if (result == null) {
            return false;
        }
        // Only this exact start of a page is recognised; other HTML replies count as usable.
        if (result.contains("<!DOCTYPE html><html><head>")) {
            displayToastMessage(getString(R.string.something_went_wrong));
            return false;
        }
        return true;
    }

    /**
     * A cancelable message dialog with an OK button that only closes it.
     */
    protected void showInfoDialog(String message) {
        CommonInfoDialog dialog = new CommonInfoDialog(this, getString(R.string.ok), message, "", new CommunicationInterface() {
            @Override
            public void setCommunication(String action) {
            }
        });
        dialog.show();
        dialog.setCancelable(true);
    }

    private void setAllTypeface(View v) {
        // The ViewGroup check comes first so containers are walked. Buttons and edit fields are
        // TextViews, so they get the font too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typefaceRegularRound);
        }
    }

    @Override
    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(createTypeFace(FONT_TYPE_VARELA_ROUND));
        }
    }

    /**
     * Colours the status bar (Android 5.0 and later).
     */
    public void setStatusBar() {
        // 21 is Android 5.0, where Window.setStatusBarColor first exists.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Hook for the screens that check for an unpaid trip (splash, login, booking screens): each
     * overrides it with its own request and handling of the answer. Other screens never call it.
     */
    public void callPendingPaymentApiTask() {
    }

    public void displayToastMessage(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void displayLongToastMessage(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * A toast in the app font when the system toast has a text view to style (older Android).
     */
    private void showToast(String message, int duration) {
        Toast toast = Toast.makeText(this, message, duration);
        View view = toast.getView();
        // Newer Android returns null from getView for text toasts. The instanceof checks then skip
        // styling and the toast shows in the system font.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof TextView) {
            ((TextView) ((ViewGroup) view).getChildAt(0)).setTypeface(typefaceRegularRound);
        }
        toast.show();
    }

    /**
     * Finishes every screen on the activity stack (walks a copy, as finished screens leave it).
     */
    public void clearActivityStack() {
        for (Activity activity : new ArrayList<>(ApplicationController.activityStack)) {
            activity.finish();
        }
    }

    /**
     * Works without onCreate too (ForgotPasswordDialog calls it on a bare instance): the keyboard
     * service comes from the view's context.
     */
    @Override
    public void hideKeyboard(View v) {
        new ActivityHelperImpl(this).hideKeyboard(v);
    }

    @Override
    public void switchToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
        ah.switchToActivity(from, to, params);
    }

    @Override
    public void goToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
        ah.goToActivity(from, to, params);
    }

    /**
     * Font from the assets (default typeface when the asset is missing); cached per name.
     */
    @Override
    public Typeface createTypeFace(String name) {
        return UiUtils.getInstance().createTypeFace(this, name);
    }

    @Override
    public Drawable createRepeatableDrawable(int drawableResId) {
        return ah.createRepeatableDrawable(drawableResId);
    }

    @Override
    public boolean isNetworkAvailable(Activity act) {
        return NetworkUtils.getInstance().isNetworkAvailable(act);
    }
}
