package com.melvolor.fragment.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.listeners.MenuSelectedListener;
import com.melvolor.model.UserModel;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AppConstants;
import com.squareup.picasso.Picasso;

/**
 * Side menu of DriverMenuActivity: the driver's photo and name, then one entry for every position
 * DriverMenuActivity.onMenuSelected handles. A tap calls onMenuSelected with the entry's position.
 */
public class DriverMenuListFragment extends AbstractFragment implements AppConstants {

	/** Driver menu, in the positions DriverMenuActivity.onMenuSelected handles. */
	private static final int[] DRIVER_MENU = {R.string.current_jobs, R.string.wdg_menu_dashboard,
			R.string.menu_job_history, R.string.my_advance_jobs, R.string.menu_manual_booking,
			R.string.menu_recharge_rides, R.string.wdg_menu_notifications, R.string.menu_support, R.string.settings};

	private Activity activity;
	private MenuSelectedListener menuSelectedListener;
	private String[] titles;
	private int selectedItem;
	private int notificationCount;
	private MenuAdapter menuAdapter;
	private ImageView imgUser;
	private TextView txtUserName;
	private Typeface typeface;

	/**
	 * @param activity     the menu activity, which receives the selections
	 * @param selectedItem position highlighted at first
	 */
	public DriverMenuListFragment(Activity activity, int selectedItem) {
		this.activity = activity;
		this.menuSelectedListener = (MenuSelectedListener) activity;
		this.selectedItem = selectedItem;
		titles = new String[DRIVER_MENU.length];
		for (int i = 0; i < DRIVER_MENU.length; i++) {
			titles[i] = activity.getString(DRIVER_MENU[i]);
		}
		notificationCount = ApplicationController.BADGE_COUNT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_side_menu_list, container, false);
		typeface = createTypeFace("VarelaRound-Regular.ttf");
		imgUser = (ImageView) view.findViewById(R.id.img_side_menu_user);
		txtUserName = (TextView) view.findViewById(R.id.txt_side_menu_user_name);
		txtUserName.setTypeface(typeface);
		ListView lvMenu = (ListView) view.findViewById(R.id.lv_side_menu);
		menuAdapter = new MenuAdapter();
		lvMenu.setAdapter(menuAdapter);
		lvMenu.setOnItemClickListener(new MenuItemClickListener());
		setProfileData();
		return view;
	}

	/** Highlights the entry at position; the shown screen is left as it is. */
	public void setMenuItem(int position) {
		selectedItem = position;
		refresh();
	}

	/** Shows count on the notifications entry, hidden at 0. */
	public void setNotificationCount(int count) {
		notificationCount = count;
		refresh();
	}

	/** Shows the stored driver's name and photo. */
	public void setProfileData() {
		if (txtUserName == null) {
			return;
		}
		txtUserName.setText((appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName()).trim());
		UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		String photoUrl = userModel != null ? userModel.getPhotoUrl() : null;
		if (!TextUtils.isEmpty(photoUrl)) {
			Picasso.with(activity).load(photoUrl).placeholder(R.drawable.img_profile_pic)
					.error(R.drawable.img_profile_pic).into(imgUser);
		} else {
			imgUser.setImageResource(R.drawable.img_profile_pic);
		}
	}

	private void refresh() {
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	private class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setMenuItem(position);
			menuSelectedListener.onMenuSelected(position);
		}
	}

	/** Rows of the menu: title, selection highlight and the notification badge. */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public String getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_side_menu_row, parent, false);
				((TextView) convertView.findViewById(R.id.txt_side_menu_title)).setTypeface(typeface);
			}
			((TextView) convertView.findViewById(R.id.txt_side_menu_title)).setText(titles[position]);
			TextView txtBadge = (TextView) convertView.findViewById(R.id.txt_side_menu_badge);
			boolean showBadge = position == NOTIFICATION_COUNT_DRIVER_POSITION && notificationCount > 0;
			txtBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
			txtBadge.setText(String.valueOf(notificationCount));
			convertView.setBackgroundResource(position == selectedItem ? R.color.wdg_menu_selected_bg : android.R.color.transparent);
			return convertView;
		}
	}
}
