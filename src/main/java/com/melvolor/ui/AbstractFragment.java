/*
 * Base fragment that sets up shared helpers, builds a common header bar and applies one font to
 * its views. onCreate creates the helpers and registers a badge-count receiver on the application
 * context, and onDestroy unregisters it. Each broadcast stores the count in a static field,
 * updates the badge view and passes the count on to the menu list fragments. initUI(View) must run
 * after onCreate, because it reads the preference manager and the helper set there. The
 * ActivityHelper methods all forward to an ActivityHelperImpl.
 */
package com.melvolor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.dao.DbHelper;
import com.melvolor.fragment.driver.DriverMenuListFragment;
import com.melvolor.fragment.passenger.PassengerMenuListFragment;
import com.melvolor.networking.DriverOnDutyApi;
import com.melvolor.networking.ResponseParser;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;

import java.text.NumberFormat;

public class AbstractFragment extends Fragment implements FragmentHelper {

    // to set user defined custom font
    protected Typeface typefaceRegularRound;
    /**
     * Created in onCreate. Every helper method forwards to it, so any call made before onCreate
     * throws NullPointerException.
     */
    private ActivityHelper ah;

    private ViewGroup root;
    protected TextView txtBadgeCount;
    protected ImageButton ibtnLeft;
    protected ImageButton ibtnRefresh;
    protected ImageButton ibtnRight;
    protected ImageButton ibtnShare;
    protected TextView txtHeader;
    private RelativeLayout rltLayoutRoot;
    private BroadcastReceiver badgeCountbroadCastReciver;
    private IntentFilter bageCountBroadcastFilter;

    protected AppPreferenceManager appPreferenceManager;

    protected ResponseParser responseParser;
    protected Spinner spnYear;
    private NumberFormat formatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialogMessage.cancelPreviousAlertDialog();
        // Registered on the application context rather than the activity, so it has to be paired
        // with the unregister in onDestroy. It can fire before initUI, which is why the receiver
        // checks txtBadgeCount for null.
        registerBadgeCountBroadCastReceiver();
        ah = new ActivityHelperImpl(getActivity());
        appPreferenceManager = new AppPreferenceManager(getActivity());
        responseParser = new ResponseParser(getActivity());
        DbHelper.init(getActivity().getApplicationContext());
        formatter = ApplicationController.getNumberFormatter();

    }

    private void registerBadgeCountBroadCastReceiver() {
        badgeCountbroadCastReciver = new BadgeCountBroadcast();
        // The senders of the badge update must use exactly this action string, or this receiver
        // never sees their broadcasts.
        bageCountBroadcastFilter = new IntentFilter("com.melvolor.driver.BadgeCountBroadcast");
        getActivity().getApplicationContext().registerReceiver(badgeCountbroadCastReciver, bageCountBroadcastFilter);
    }

    private void unregisterBageCountBroadcastReceiver() {
        // Must use the same application context as the registration. Unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().getApplicationContext().unregisterReceiver(badgeCountbroadCastReciver);
    }

    @Override
    public void onDestroy() {
        unregisterBageCountBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void hideKeyboard(View v) {
        ah.hideKeyboard(v);
    }

    @Override
    public Typeface createTypeFace(String name) {
        return ah.createTypeFace(name);
    }

    @Override
    public Drawable createRepeatableDrawable(int id) {
        return ah.createRepeatableDrawable(id);
    }

    @Override
    public boolean isNetworkAvailable(Activity activity) {
        return ah.isNetworkAvailable(activity);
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
     * The same id, rlt_layout_root, is looked up twice: once as a ViewGroup for fonts and once as
     * a RelativeLayout for clicks.
     */
    @Override
    @SuppressLint("CutPasteId")
    public void initUI(View v) {
        // Must be set before setAllTypeface, which copies this field onto every TextView under
        // root.
        typefaceRegularRound = ah.createTypeFace("VarelaRound-Regular.ttf");
        root = (ViewGroup) v.findViewById(R.id.rlt_layout_root);
        setAllTypeface(root);
        txtBadgeCount = (TextView) v.findViewById(R.id.txt_notification_count);

        // Some layouts have no badge view. When the view exists, a count of 0 or less hides it.
        if (txtBadgeCount != null) {
            txtBadgeCount.setText("" + ApplicationController.BADGE_COUNT);
            txtBadgeCount.setVisibility(ApplicationController.BADGE_COUNT <= 0 ? View.GONE : View.VISIBLE);
        }

        // These buttons are not null-checked, so every layout passed here must contain ibtn_left,
        // ibtn_right, ibtn_refresh and ibtn_share.
        ibtnLeft = (ImageButton) v.findViewById(R.id.ibtn_left);
        ibtnLeft.setImageResource(R.drawable.btn_menu);
        ibtnRight = (ImageButton) v.findViewById(R.id.ibtn_right);
        ibtnRefresh = (ImageButton) v.findViewById(R.id.ibtn_refresh);
        ibtnRefresh.setVisibility(View.GONE);
        ibtnShare = (ImageButton) v.findViewById(R.id.ibtn_share);
        ibtnShare.setVisibility(View.GONE);

        // The icon mirrors the saved on-duty flag. Each click then builds a new DriverOnDutyApi,
        // which gets this button.
        ibtnRight.setImageResource(appPreferenceManager.getDriverOnDutyStatus() ?
                        R.drawable.icon_log_out :
                        R.drawable.icon_log_out_disable
        );

        ibtnLeft.setOnClickListener(new MenuToggleOnClickListener());

        ibtnRight.setOnClickListener(new DriverOnlineOfflineButtonOnClickListener());

        String tourId = appPreferenceManager.getTourId();
        // Only role "6" can see the duty button, and only while it has no tour id. For example, a
        // tour id of "  " trims to "", so the button is visible, while "12" hides it. A null role
        // throws NullPointerException.
        if(appPreferenceManager.getUserRole().equalsIgnoreCase("6")) {

            if(tourId != null && !tourId.trim().toString().equals("")) {
                ibtnRight.setVisibility(View.INVISIBLE);
            } else {
                ibtnRight.setVisibility(View.VISIBLE);
            }
        } else {
            ibtnRight.setVisibility(View.INVISIBLE);
        }

        txtHeader = (TextView) v.findViewById(R.id.txt_heading);
        spnYear = (Spinner) v.findViewById(R.id.spn_year);
        rltLayoutRoot = (RelativeLayout) v.findViewById(R.id.rlt_layout_root);
        rltLayoutRoot.setOnClickListener(new ParentLayoutOnClickListener());
        setHeaderTypeface();
    }

    /**
     * Calls finish on every activity in the shared static stack, including the host of this
     * fragment if it is in the list.
     */
    public void clearActivityStack() {
        for (Activity activity : ApplicationController.activityStack) {
            activity.finish();
        }
    }

    @Override
    public void setHeaderTypeface() {
        if (txtHeader != null) {
            txtHeader.setTypeface(ah.createTypeFace("VarelaRound-Regular.ttf"));
        }
    }

    /**
     * Empty. Fragments set up their views through initUI(View) instead.
     */
    @Override
    public void initUI() {

    }


    /**
     * Walks the tree depth-first. A ViewGroup with children recurses into each child, while an
     * empty ViewGroup is left alone. Leaves that are TextViews, including subclasses such as
     * Button and EditText, get the font.
     */
    private void setAllTypeface(View v) {
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typefaceRegularRound);
        }
    }

    public void displayToastMessage(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        // The default toast view is a LinearLayout whose first child is the text; text toasts have
        // no view on newer Android, and then keep the system font.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            ((TextView) toastLayout.getChildAt(0)).setTypeface(typefaceRegularRound);
        }

        toast.show();
    }

    /**
     * Same as displayToastMessage, except that the toast stays for LENGTH_LONG.
     */
    public void displayLongToastMessage(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            ((TextView) toastLayout.getChildAt(0)).setTypeface(typefaceRegularRound);
        }

        toast.show();
    }

    /**
     * The cast assumes the host activity is a SlidingFragmentActivity. Any other host throws
     * ClassCastException on click.
     */
    private class MenuToggleOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((SlidingFragmentActivity) getActivity()).toggle();
            hideKeyboard(root);
        }

    }

    private class DriverOnlineOfflineButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DriverOnDutyApi driverOnDutyApi = new DriverOnDutyApi(getActivity(), ibtnRight);
            driverOnDutyApi.callDriverOnDutyApi();
        }
    }

    private class BadgeCountBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra counts as 0, which hides the badge.
            int badgeCount = intent.getIntExtra("badge_count", 0);     // 0 is the default value
            // Kept in a static field so that a later initUI in any fragment shows the latest
            // count.
            ApplicationController.BADGE_COUNT = badgeCount;

            if (txtBadgeCount != null) {
                txtBadgeCount.setText("" + formatter.format(ApplicationController.BADGE_COUNT));
                // Here only exactly 0 hides the badge, while initUI hides any value of 0 or less.
                txtBadgeCount.setVisibility(badgeCount == 0 ? View.GONE : View.VISIBLE);
            }

            // Menu list fragments also receive the raw count, in addition to this shared badge
            // view.
            if (AbstractFragment.this instanceof PassengerMenuListFragment) {
                ((PassengerMenuListFragment) AbstractFragment.this).setNotificationCount(badgeCount);
            }

            if (AbstractFragment.this instanceof DriverMenuListFragment) {
                ((DriverMenuListFragment) AbstractFragment.this).setNotificationCount(badgeCount);
            }
        }

    }

    /**
     * A tap on the background hides the soft keyboard.
     */
    private class ParentLayoutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(rltLayoutRoot);
        }
    }
}
