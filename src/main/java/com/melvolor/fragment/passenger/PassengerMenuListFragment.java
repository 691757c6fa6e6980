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
	/**
	 * Index of wdg_menu_notifications in OPERATOR_MENU. It must move whenever that entry moves.
	 */
	private static final int OPERATOR_NOTIFICATION_POSITION = 3;

	private Activity activity;
	private boolean isOperator;
	private SideMenuList sideMenuList;
	private TextView txtCredit;

	/**
	 * @param activity     the menu activity, which receives the selections
	 * @param selectedItem position highlighted at first
	 */
	public PassengerMenuListFragment(Activity activity, int selectedItem) {
		this.activity = activity;
		// With no stored user, or no role in it, the passenger menu is used.
		UserModel userModel = new Gson().fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
		String role = userModel != null ? userModel.getUserRole() : null;
		// Roles are matched ignoring case. Any other role gets the passenger menu.
		isOperator = role != null && (role.equalsIgnoreCase("operator") || role.equalsIgnoreCase("business owner"));
		// The badge position is chosen together with the menu, so it points at that menu's
		// notifications entry.
		sideMenuList = new SideMenuList(activity, isOperator ? OPERATOR_MENU : PASSENGER_MENU, selectedItem,
				isOperator ? OPERATOR_NOTIFICATION_POSITION : NOTIFICATION_COUNT_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// One typeface is shared by the titles, the user name and the credit line.
		Typeface typeface = createTypeFace("VarelaRound-Regular.ttf");
		View view = sideMenuList.createView(inflater, container, typeface);
		txtCredit = (TextView) view.findViewById(R.id.txt_side_menu_credit);
		txtCredit.setTypeface(typeface);
		// Runs after createView, because setProfileData shows nothing until the header views
		// exist.
		setProfileData();
		return view;
	}

	/** Highlights the entry at position; the shown screen is left as it is. */
	public void setMenuItem(int position) {
		sideMenuList.setMenuItem(position);
	}

	public void setTitle(int position, String title) {
		// position must be within the menu, or this throws ArrayIndexOutOfBoundsException. The new
		// title lasts until the fragment is rebuilt, which resolves the titles again.
		sideMenuList.titles[position] = title;
		sideMenuList.notifyDataSetChanged();
	}

	public String getTitle(int position) {
		return sideMenuList.titles[position];
	}

	/** Shows count on the notifications entry, hidden at 0. */
	public void setNotificationCount(int count) {
		sideMenuList.setNotificationCount(count);
	}

	/** Shows the stored wallet credit under the user name (passengers only). */
	public void updateMenuCredit() {
		// Null until onCreateView, so calls made before the view exists do nothing.
		if (txtCredit == null) {
			return;
		}
		String balance = appPreferenceManager.getCreditBalance();
		// Operators never see the credit. An empty stored balance hides the line.
		if (isOperator || TextUtils.isEmpty(balance)) {
			txtCredit.setVisibility(View.GONE);
		} else {
			// wdg_menu_credit takes three arguments: the credit label, the currency name and the
			// balance.
			txtCredit.setText(activity.getString(R.string.wdg_menu_credit, activity.getString(R.string.app_credits),
					activity.getString(R.string.currency_name), balance));
			txtCredit.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the stored user's name and photo, and the credit. */
	public void setProfileData() {
		// The credit is refreshed only once the header has been filled, that is, once the view
		// exists.
		if (sideMenuList.setProfileData(appPreferenceManager)) {
			updateMenuCredit();
		}
	}

	/**
	 * The side menu list of fragment_side_menu_list, shared with DriverMenuListFragment: the user's
	 * photo and name, then one row per title with the selection highlight and the notification
	 * badge. A tap highlights the row and calls the activity's onMenuSelected with its position.
	 */
	public static class SideMenuList extends BaseAdapter implements AdapterView.OnItemClickListener {

		private final Activity activity;
		private final MenuSelectedListener menuSelectedListener;
		private final String[] titles;
		private final int notificationPosition;
		private int selectedItem;
		private int notificationCount;
		private ImageView imgUser;
		private TextView txtUserName;
		private Typeface typeface;

		/**
		 * @param activity             the menu activity (a MenuSelectedListener), which receives the selections
		 * @param menu                 string ids of the titles, in the positions the activity handles
		 * @param selectedItem         position highlighted at first
		 * @param notificationPosition position of the notifications entry, which shows the badge
		 */
		public SideMenuList(Activity activity, int[] menu, int selectedItem, int notificationPosition) {
			this.activity = activity;
			// The activity must implement MenuSelectedListener, or construction throws
			// ClassCastException.
			this.menuSelectedListener = (MenuSelectedListener) activity;
			this.selectedItem = selectedItem;
			// Titles are resolved to strings once, here, and setTitle can replace them afterwards.
			titles = new String[menu.length];
			for (int i = 0; i < menu.length; i++) {
				titles[i] = activity.getString(menu[i]);
			}
			this.notificationPosition = notificationPosition;
			// The starting badge comes from ApplicationController.BADGE_COUNT. After that it
			// changes only through setNotificationCount.
			notificationCount = ApplicationController.BADGE_COUNT;
		}

		/** Inflates fragment_side_menu_list and sets up its user header and menu list. */
		public View createView(LayoutInflater inflater, ViewGroup container, Typeface typeface) {
			// Not attached to container; the fragment returns this view itself.
			View view = inflater.inflate(R.layout.fragment_side_menu_list, container, false);
			this.typeface = typeface;
			imgUser = (ImageView) view.findViewById(R.id.img_side_menu_user);
			txtUserName = (TextView) view.findViewById(R.id.txt_side_menu_user_name);
			txtUserName.setTypeface(typeface);
			ListView lvMenu = (ListView) view.findViewById(R.id.lv_side_menu);
			lvMenu.setAdapter(this);
			lvMenu.setOnItemClickListener(this);
			return view;
		}

		public void setMenuItem(int position) {
			selectedItem = position;
			notifyDataSetChanged();
		}

		public void setNotificationCount(int count) {
			notificationCount = count;
			notifyDataSetChanged();
		}

		/**
		 * Shows the stored user's name and photo; false (nothing shown) before the view is created.
		 */
		public boolean setProfileData(AppPreferenceManager appPreferenceManager) {
			if (txtUserName == null) {
				return false;
			}
			// trim drops the separating space when one name is empty: "Ann" + " " + "" gives
			// "Ann".
			txtUserName.setText((appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName()).trim());
			UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
			String photoUrl = userModel != null ? userModel.getPhotoUrl() : null;
			if (!TextUtils.isEmpty(photoUrl)) {
				// The same default picture shows while loading and when the load fails.
				Picasso.with(activity).load(photoUrl).placeholder(R.drawable.img_profile_pic)
						.error(R.drawable.img_profile_pic).into(imgUser);
			} else {
				imgUser.setImageResource(R.drawable.img_profile_pic);
			}
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setMenuItem(position);
			// The row is highlighted before the activity is told, so the menu already shows the
			// choice.
			menuSelectedListener.onMenuSelected(position);
		}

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
			// Rows are recycled, so the typeface is set once at inflation. The title, badge and
			// background are reset on every call because a reused row keeps the old ones.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_side_menu_row, parent, false);
				((TextView) convertView.findViewById(R.id.txt_side_menu_title)).setTypeface(typeface);
			}
			((TextView) convertView.findViewById(R.id.txt_side_menu_title)).setText(titles[position]);
			TextView txtBadge = (TextView) convertView.findViewById(R.id.txt_side_menu_badge);
			// Only the notifications entry shows the badge, and only for a count above 0.
			boolean showBadge = position == notificationPosition && notificationCount > 0;
			txtBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
			txtBadge.setText(String.valueOf(notificationCount));
			convertView.setBackgroundResource(position == selectedItem ? R.color.wdg_menu_selected_bg : android.R.color.transparent);
			return convertView;
		}
	}
}
