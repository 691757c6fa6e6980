package com.melvolor.fragment.passenger;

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
import com.melvolor.utils.AppPreferenceManager;
import com.squareup.picasso.Picasso;

/**
 * Side menu of PassengerMenuActivity. Passengers get the full passenger menu and their wallet
 * credit; operators and business owners (by the stored user's role) get the operator menu. A tap
 * calls the activity's onMenuSelected with the entry's position.
 */
public class PassengerMenuListFragment extends AbstractFragment implements AppConstants {

	/** Passenger menu, in the positions PassengerMenuActivity.onMenuSelected handles. */
	private static final int[] PASSENGER_MENU = {R.string.book_a_car, R.string.wdg_menu_booking_history,
			R.string.my_advance_booking, R.string.wdg_menu_fare_calculator, R.string.menu_emergency,
			R.string.wdg_menu_refer_friends, R.string.menu_support, R.string.wdg_menu_notifications, R.string.settings};
	/** Operator / business owner menu, in the positions onMenuSelected handles for them. */
	private static final int[] OPERATOR_MENU = {R.string.book_a_car, R.string.menu_operator_bookings,
			R.string.wdg_menu_favourite_drivers, R.string.wdg_menu_notifications, R.string.settings};
	private static final int OPERATOR_NOTIFICATION_POSITION = 3;

	private Activity activity;
	private MenuSelectedListener menuSelectedListener;
	private boolean isOperator;
	private String[] titles;
	private int selectedItem;
	private int notificationPosition;
	private int notificationCount;
	private MenuAdapter menuAdapter;
	private ImageView imgUser;
	private TextView txtUserName;
	private TextView txtCredit;
	private Typeface typeface;

	/**
	 * @param activity     the menu activity, which receives the selections
	 * @param selectedItem position highlighted at first
	 */
	public PassengerMenuListFragment(Activity activity, int selectedItem) {
		this.activity = activity;
		this.menuSelectedListener = (MenuSelectedListener) activity;
		this.selectedItem = selectedItem;
		UserModel userModel = new Gson().fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
		String role = userModel != null ? userModel.getUserRole() : null;
		isOperator = role != null && (role.equalsIgnoreCase("operator") || role.equalsIgnoreCase("business owner"));
		int[] menu = isOperator ? OPERATOR_MENU : PASSENGER_MENU;
		titles = new String[menu.length];
		for (int i = 0; i < menu.length; i++) {
			titles[i] = activity.getString(menu[i]);
		}
		notificationPosition = isOperator ? OPERATOR_NOTIFICATION_POSITION : NOTIFICATION_COUNT_POSITION;
		notificationCount = ApplicationController.BADGE_COUNT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_side_menu_list, container, false);
		typeface = createTypeFace("VarelaRound-Regular.ttf");
		imgUser = (ImageView) view.findViewById(R.id.img_side_menu_user);
		txtUserName = (TextView) view.findViewById(R.id.txt_side_menu_user_name);
		txtCredit = (TextView) view.findViewById(R.id.txt_side_menu_credit);
		txtUserName.setTypeface(typeface);
		txtCredit.setTypeface(typeface);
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

	public void setTitle(int position, String title) {
		titles[position] = title;
		refresh();
	}

	public String getTitle(int position) {
		return titles[position];
	}

	/** Shows count on the notifications entry, hidden at 0. */
	public void setNotificationCount(int count) {
		notificationCount = count;
		refresh();
	}

	/** Shows the stored wallet credit under the user name (passengers only). */
	public void updateMenuCredit() {
		if (txtCredit == null) {
			return;
		}
		String balance = appPreferenceManager.getCreditBalance();
		if (isOperator || TextUtils.isEmpty(balance)) {
			txtCredit.setVisibility(View.GONE);
		} else {
			txtCredit.setText(activity.getString(R.string.wdg_menu_credit, activity.getString(R.string.app_credits),
					activity.getString(R.string.currency_name), balance));
			txtCredit.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the stored user's name and photo, and the credit. */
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
		updateMenuCredit();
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
			boolean showBadge = position == notificationPosition && notificationCount > 0;
			txtBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
			txtBadge.setText(String.valueOf(notificationCount));
			convertView.setBackgroundResource(position == selectedItem ? R.color.wdg_menu_selected_bg : android.R.color.transparent);
			return convertView;
		}
	}
}
