/*
 * Fills notification rows from a list of NotificationModel items. Each row greets the stored user
 * by first name and shows the message and how long ago it was created. The list is sorted by its
 * natural order at construction and again on every notifyDataSetChanged. At most one row, chosen
 * by positionSwipeToDelete, shows a delete button and an overlay; tapping the overlay hides both
 * and clears the choice.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.model.NotificationModel;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;

import java.util.Collections;
import java.util.List;

public class NotificationHistoryListAdapter extends BaseAdapter {

	private Activity activity;
	private Typeface typeFaceMyriad;
	private Typeface typeFaceButton;
	private LayoutInflater inflater;
	private List<NotificationModel> notificationMapsList;
	private AppPreferenceManager appPreferenceManager;
	/**
	 * -1 means no row shows the delete controls; any other value is a position in the current
	 * sorted order.
	 */
	private int positionSwipeToDelete = -1;

	public NotificationHistoryListAdapter(Activity activity,
			List<NotificationModel> notificationMapsList) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.notificationMapsList = notificationMapsList;
		typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("VarelaRound-Regular.ttf");
		typeFaceButton = ((SlidingFragmentActivity) activity)
				.createTypeFace("Varela-Regular.ttf");
		appPreferenceManager = new AppPreferenceManager(activity);
		// Sorts the caller's list object in place, so the caller sees the new order as well.
		Collections.sort(this.notificationMapsList);
	}

	/**
	 * The new list is not sorted here; sorting happens on the next notifyDataSetChanged.
	 */
	public void setNotificationMapsList(
			List<NotificationModel> notificationMapsList) {
		this.notificationMapsList = notificationMapsList;
	}

	/**
	 * Has no visible effect until the list is redrawn, for example by notifyDataSetChanged.
	 */
	public void setPositionSwipeToDelete(int positionSwipeToDelete) {
		this.positionSwipeToDelete = positionSwipeToDelete;
	}

	@Override
	public int getCount() {
		return notificationMapsList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationMapsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notification_list,
					null);
			// Fonts are applied only to newly inflated rows. setHolderView runs afterwards so the
			// delete button's own font replaces the one set here.
			setAllTypeface(convertView);
			setHolderView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(activity.getResources().getString(
				R.string.hi_text)
				+ " "
				+ appPreferenceManager.getFirstName()
				+ ",");

		holder.txtMessage.setText(notificationMapsList.get(position)
				.getMessage());

		Long strTime = notificationMapsList.get(position)
				.getCreatedAt();

		holder.txtTimeAgo.setText(DateUtils.getInstance().getTimeDifference(
				strTime, activity));
		
		
		// Both branches set visibility because a recycled row may still show the delete controls
		// of another position. The overlay listener is attached only while they are shown.
		if(positionSwipeToDelete == position){
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.imgOverlay.setVisibility(View.VISIBLE);
			holder.imgOverlay.setOnClickListener(new OverlayClickListner(holder));
		}else{
			holder.btnDelete.setVisibility(View.GONE);
			holder.imgOverlay.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private void setHolderView(ViewHolder holder, View convertView) {
		holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
		holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_msg);
		holder.txtTimeAgo = (TextView) convertView.findViewById(R.id.txt_time_ago);
		holder.imgOverlay = (ImageView) convertView.findViewById(R.id.img_my_booking_history_overlay);
		holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);

		holder.btnDelete.setTypeface(typeFaceButton);
	}
	
	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup) {
			if (((ViewGroup) view).getChildCount() != 0) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					setAllTypeface(((ViewGroup) view).getChildAt(i));
				}
			} else {
				if (view instanceof TextView) {
					((TextView) view).setTypeface(typeFaceMyriad);
				}
			}
		} else {
			if (view instanceof TextView) {
				((TextView) view).setTypeface(typeFaceMyriad);
			}
		}
	}

	class ViewHolder {
		TextView txtName;
		TextView txtTimeAgo;
		TextView txtMessage;
		Button btnDelete;
		ImageView imgOverlay;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorts before the base call so the redraw reads items in sorted order; any stored
		// positions then refer to that new order.
		Collections.sort(notificationMapsList);
		super.notifyDataSetChanged();
	}
	
	private class OverlayClickListner implements View.OnClickListener {
		private ViewHolder holder;

		public OverlayClickListner(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Hides the controls on this holder's views straight away without a redraw, and resets
			// the field so later binds of this row keep them hidden.
			holder.btnDelete.setVisibility(View.GONE);
			holder.imgOverlay.setVisibility(View.GONE);
			positionSwipeToDelete = -1;
		}
	}
}
