package com.melvolor.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolor.R;
import com.melvolor.fragment.passenger.PassengerMenuListFragment.SideMenuList;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AppConstants;

/**
 * Side menu of DriverMenuActivity: the driver's photo and name, then one entry for every position
 * DriverMenuActivity.onMenuSelected handles. A tap calls onMenuSelected with the entry's position.
 */
public class DriverMenuListFragment extends AbstractFragment implements AppConstants {

	/** Driver menu, in the positions DriverMenuActivity.onMenuSelected handles. */
	private static final int[] DRIVER_MENU = {R.string.current_jobs, R.string.wdg_menu_dashboard,
			R.string.menu_job_history, R.string.my_advance_jobs, R.string.menu_manual_booking,
			R.string.menu_recharge_rides, R.string.wdg_menu_notifications, R.string.menu_support, R.string.settings};

	private SideMenuList sideMenuList;

	/**
	 * @param activity     the menu activity, which receives the selections
	 * @param selectedItem position highlighted at first
	 */
	public DriverMenuListFragment(Activity activity, int selectedItem) {
		// Created in the constructor, so the object already exists when setMenuItem or
		// setNotificationCount is called before onCreateView.
		sideMenuList = new SideMenuList(activity, DRIVER_MENU, selectedItem, NOTIFICATION_COUNT_DRIVER_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The profile is filled right after the view is built, so the stored name and photo show
		// at once.
		View view = sideMenuList.createView(inflater, container, createTypeFace("VarelaRound-Regular.ttf"));
		setProfileData();
		return view;
	}

	/** Highlights the entry at position; the shown screen is left as it is. */
	public void setMenuItem(int position) {
		sideMenuList.setMenuItem(position);
	}

	/** Shows count on the notifications entry, hidden at 0. */
	public void setNotificationCount(int count) {
		sideMenuList.setNotificationCount(count);
	}

	/** Shows the stored driver's name and photo. */
	public void setProfileData() {
		// Reads whatever appPreferenceManager holds now, so call it again after the profile
		// changes.
		sideMenuList.setProfileData(appPreferenceManager);
	}
}
