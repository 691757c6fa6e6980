package com.melvolor.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.support.v4.app.FragmentActivity;

import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.lib.SlidingMenu;
import com.melvolor.networking.ResponseParser;
import com.melvolor.ui.ActivityHelper;
import com.melvolor.ui.ActivityHelperImpl;
import com.melvolor.ui.JobBroadcastReceiver;
import com.melvolor.utils.AppPreferenceManager;

import java.util.ArrayList;

/**
 * FragmentActivity with a sliding side menu: the layout given to setContentView slides right to
 * show the view given to setBehindContentView. Like AbstractFragmentActivity it also offers the
 * ActivityHelper operations (through an ActivityHelperImpl), the preference manager and response
 * parser, and joins the application activity stack while it lives.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase, ActivityHelper {

	private SlidingMenu slidingMenu;
	private ActivityHelper ah;
	private final JobBroadcastReceiver jobBroadcastReceiver = new JobBroadcastReceiver(this);
	protected AppPreferenceManager appPreferenceManager;
	protected ResponseParser responseParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity stays on the application stack until onDestroy, so clearActivityStack can
		// finish it.
		ApplicationController.activityStack.add(this);
		// The menu must exist before any setContentView call, so subclasses call super.onCreate
		// first.
		slidingMenu = new SlidingMenu(this);
		ah = new ActivityHelperImpl(this);
		appPreferenceManager = new AppPreferenceManager(this);
		responseParser = new ResponseParser(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the activity is in the foreground. Each register
		// is paired with the unregister in onPause.
		jobBroadcastReceiver.register();
	}

	@Override
	protected void onPause() {
		jobBroadcastReceiver.unregister();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ApplicationController.activityStack.remove(this);
		super.onDestroy();
	}

	// ---- content and menu ----

	@Override
	public void setContentView(int layoutResID) {
		// The sliding menu serves as parent only for layout params; the view is not attached here
		// but handed to setContent.
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		// The sliding menu becomes the window content once, whichever of the content or behind
		// view is set first.
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params are dropped, so the view keeps its own layout params.
		setContentView(view);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, slidingMenu, false));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		setBehindContentView(v);
	}

	@Override
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** There is a single (left) menu, so this shows it. */
	@Override
	public void showSecondaryMenu() {
		slidingMenu.showMenu();
	}

	/** The menu always slides the whole window content, action bar included. */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	// ---- activity helper ----

	/** Finishes every activity on the application stack (walks a copy, as finished ones leave it). */
	public void clearActivityStack() {
		for (Activity activity : new ArrayList<Activity>(ApplicationController.activityStack)) {
			activity.finish();
		}
	}

	public void setStatusBar() {
		// Colouring the status bar needs API 21. Older versions keep the theme's status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}
	}

	@Override
	public void hideKeyboard(View v) {
		ah.hideKeyboard(v);
	}

	@Override
	public void switchToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
		ah.switchToActivity(from, to, params);
	}

	@Override
	public void goToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
		ah.goToActivity(from, to, params);
	}

	@Override
	public Typeface createTypeFace(String name) {
		return ah.createTypeFace(name);
	}

	@Override
	public Drawable createRepeatableDrawable(int drawableResId) {
		return ah.createRepeatableDrawable(drawableResId);
	}

	@Override
	public boolean isNetworkAvailable(Activity act) {
		return ah.isNetworkAvailable(act);
	}

	/** The menu screens have no header of their own; their fragments set up theirs. */
	@Override
	public void initUI() {
	}

	@Override
	public void setHeaderTypeface() {
	}
}
