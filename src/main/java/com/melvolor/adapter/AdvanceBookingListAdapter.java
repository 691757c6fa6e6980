/*
 * Fills a list view with one row per TourDetailModel, showing trip id, scheduled time, a name,
 * pickup and destination addresses, a charge, a car-type icon and a status, and lets the user
 * cancel trips whose status still allows it. getView binds each row. A cancel tap stores the row
 * index in selectedPosition and opens a yes/no dialog. When TwoButtonDialog receives the
 * "call_cancel_trip" action, it starts a cancel request for that index, and on a SUCCESS reply
 * CancelTripApiCallResult removes the trip from the list and refreshes the view. The adapter keeps
 * the caller's list reference rather than a copy, so those removals also change the caller's list.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdvanceBookingListAdapter extends BaseAdapter implements AppConstants {

	private Activity activity;
	private LayoutInflater inflater;
	private List<TourDetailModel> bookingHistoryList;
	private NumberFormat formatter;
	private Typeface typeFaceGeosansLight;
	private Typeface typeFaceMyriad;
	/**
	 * Reassigned on every getView call; it only carries the current row's views from the lookup to
	 * the binding that follows.
	 */
	private ViewHolder holder;
	private ResponseParser responseParser;
	/**
	 * Index of the row whose cancel button was last tapped. TwoButtonDialog reads it only when the
	 * dialog confirms, so a second tap before confirming sends the cancel for the newer row.
	 */
	int selectedPosition;
	private UserModel userModel;
	private PassengerMenuActivity passengerMenuActivity;
	private String localeCode;

	/**
	 * The activity is cast to both PassengerMenuActivity and SlidingFragmentActivity, so it must
	 * be both or construction throws ClassCastException. The stored user JSON is parsed with Gson
	 * once here. typeFaceMyriad is loaded before any row is inflated because setAllTypeface reads
	 * it.
	 */
	public AdvanceBookingListAdapter(Activity activity, List<TourDetailModel> bookingHistoryList) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.bookingHistoryList = bookingHistoryList;
		this.passengerMenuActivity = (PassengerMenuActivity) activity;
		responseParser = new ResponseParser(activity);
		Gson gson = new Gson();
		AppPreferenceManager preferenceManager = new AppPreferenceManager(activity);
		userModel = gson.fromJson(preferenceManager.getUserData(), UserModel.class);
		formatter = ApplicationController.getNumberFormatter();
		typeFaceMyriad = ((SlidingFragmentActivity) this.activity).createTypeFace("VarelaRound-Regular.ttf");
	}

	@Override
	public int getCount() {
		return this.bookingHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bookingHistoryList.get(position);
	}

	/**
	 * Ids are plain positions, so they shift after a cancelled trip is removed from the list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_advance_booking, null);
			// Every leaf TextView gets typeFaceMyriad, buttons included since Button extends
			// TextView. The steps below then give the accept and reject buttons and the car-type
			// label another font, so this call has to come before them.
			setAllTypeface(convertView);
			holder.txtTripId = (TextView) convertView.findViewById(R.id.txt_trip_id);
			holder.txtDateAndTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtPickUp = (TextView) convertView.findViewById(R.id.txt_source);
			holder.txtDestination = (TextView) convertView.findViewById(R.id.txt_destination);
			holder.txtCharges = (TextView) convertView.findViewById(R.id.txt_amount);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
			holder.btnReject = (Button) convertView.findViewById(R.id.btn_reject);
			holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
			holder.btnAccept = (Button) convertView.findViewById(R.id.btn_accept);
			holder.rltLayoutBookingHistoryButtons = (LinearLayout) convertView.findViewById(R.id.rlt_layout_booking_history_buttons);

			holder.txtCarType = (TextView) convertView.findViewById(R.id.txt_car_type);
			holder.ivCarType = (ImageView) convertView.findViewById(R.id.iv_car_type);

			typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "Varela-Regular.ttf");
			holder.btnAccept.setTypeface(typeFaceGeosansLight);
			holder.btnReject.setTypeface(typeFaceGeosansLight);
			holder.txtCarType.setTypeface(typeFaceGeosansLight);

			// Storing the holder in the tag lets a recycled row skip the findViewById lookups in
			// the branch below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtStatus.setText(bookingHistoryList.get(position).getStatus());

		// US symbols keep the decimal separator a dot whatever the device locale. For example, a
		// charge string "12.5" shows as the currency name followed by 12.50. A charge that is not
		// a number makes parseDouble throw out of getView.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);

		holder.txtCharges.setText(activity.getString(R.string.currency_name) + " " + decimalFormat.format((Double.parseDouble(bookingHistoryList.get(position).getCharges()))));
		String dateTime = DateUtils.getInstance().getDateFromLong(bookingHistoryList.get(position).getRideLaterPickupTime(), "dd/MM/yyyy, hh:mm aa");
		holder.txtDateAndTime.setText("" + dateTime);
		holder.txtDestination.setText(bookingHistoryList.get(position).getDestinationAddress());
		holder.txtPickUp.setText(bookingHistoryList.get(position).getSourceAddress());
		// An empty first name, or the literal text "null" in any case, shows "---" instead; the
		// last name is appended without that check.
		if (!TextUtils.isEmpty(bookingHistoryList.get(position).getFirstName()) && !bookingHistoryList.get(position).getFirstName().equalsIgnoreCase("null")) {
			holder.txtName.setText(bookingHistoryList.get(position).getFirstName() + " " + bookingHistoryList.get(position).getLastName());
		} else {
			holder.txtName.setText("---");
		}
		holder.txtTripId.setText(activity.getString(R.string.trip_id) + " " + bookingHistoryList.get(position).getUserTourId());

		// Only ids "1" to "4", after trimming, change the icon and label. Any other id leaves them
		// as the recycled row last showed them.
		if (!TextUtils.isEmpty(bookingHistoryList.get(position).getCarTypeId())) {
			if (bookingHistoryList.get(position).getCarTypeId().trim().equals("1")) {
				holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_1);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_1));
			} else if (bookingHistoryList.get(position).getCarTypeId().trim().equals("2")) {
				holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_2);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_2));
			} else if (bookingHistoryList.get(position).getCarTypeId().trim().equals("3")) {
				holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_3);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_3));
			} else if (bookingHistoryList.get(position).getCarTypeId().trim().equals("4")) {
				holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_4);
				holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_4));
			}
		}
		// The status branches run after the shared binding above and overwrite the name and status
		// text for known states. Cancel is hidden for cancelled and expired trips and made visible
		// again for the states that can still be cancelled.
		if (bookingHistoryList.get(position).getStatus().equalsIgnoreCase("rl-new")) {
			holder.txtName.setText(R.string.not_assigned_yet);
			holder.txtStatus.setText(R.string.pending);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(position));
		} else if (bookingHistoryList.get(position).getStatus().equalsIgnoreCase("rl-assigned")) {
			holder.txtStatus.setText(R.string.assigned_to_driver);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(position));
		} else if (bookingHistoryList.get(position).getStatus().equalsIgnoreCase("cancelled by passenger")) {
			holder.txtName.setText(R.string.not_assigned);
			holder.txtStatus.setText(R.string.you_cancel_booking);

			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);

		} else if (bookingHistoryList.get(position).getStatus().equalsIgnoreCase("rl-accepted")) {
			holder.txtStatus.setText(R.string.accepted_by_driver);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(position));
		} else if (bookingHistoryList.get(position).getStatus().equalsIgnoreCase("expired")) {
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.txtName.setText("----");
		} else if (bookingHistoryList.get(position).getStatus().equalsIgnoreCase("rl-reassigned")) {
			holder.txtName.setText(R.string.not_assigned);
			holder.txtStatus.setText(R.string.reassigned_to_driver);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnReject.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(position));
		}
		return convertView;
	}

	/**
	 * Walks the view tree depth first, descending into every ViewGroup that has children. Only a
	 * leaf that is a TextView gets the font; an empty ViewGroup reaches the leaf check and is
	 * passed over because it is not a TextView.
	 */
	private void setAllTypeface(View root) {

		if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) root).getChildAt(i));
			}
		} else {
			if (root instanceof TextView) {
				((TextView) root).setTypeface(typeFaceMyriad);
			}
		}

	}

	/**
	 * The "no" label is passed before the "yes" label, together with the action string that
	 * TwoButtonDialog later matches. Cancelability is set after show().
	 */
	private void showTwoButtonDialog(final String message, final String action,boolean isCancelable) 
	{
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), message, action, new TwoButtonDialog());
		commonMessageDialog.show();
		commonMessageDialog.setCancelable(isCancelable);
		
	}
	
	/**
	 * Holds one row's views so that a recycled row can be rebound without lookups; it is stored in
	 * the row's tag.
	 */
	class ViewHolder {
		TextView txtTripId;
		TextView txtDateAndTime;
		TextView txtName;
		TextView txtPickUp;
		TextView txtDestination;
		TextView txtCharges;
		TextView txtStatus;
		TextView txtCarType;

		Button btnReject;
		Button btnAccept;
		Button btnCancel;

		LinearLayout rltLayoutBookingHistoryButtons;

		ImageView ivCarType;
	}

	/**
	 * Keeps both the index and the TourDetailModel read from the list when the request starts. The
	 * reply removes the trip by object, so it still finds the right entry if other rows were
	 * removed in the meantime.
	 */
	private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
		int position = 0;
		private TourDetailModel trip;

		public CancelTripApiCallResult(int position) {
			this.position = position;
			this.trip = bookingHistoryList.get(position);
		}

		@Override
		public void apiCallResult(String result) {
			// Sets the parser's error-dialog flag to true before the reply is parsed.
			responseParser.setToShowErrorDailog(true);
			MessageModel messageModel = responseParser.getSuccessModel(result);
			// Passes only for a non-null model whose type equals SUCCESS, ignoring case. The
			// success branch shows the first message, so a successful reply must carry at least
			// one.
			if (messageModel != null && (messageModel == null || messageModel.getType() != null) && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
				// The row is the trip captured when this request was started, not the last
				// tapped cancel button. The status is set first, but the entry is removed
				// on the next line anyway.
				trip.setStatus("cancelled by passenger");
				bookingHistoryList.remove(trip);
				notifyDataSetChanged();
				showToast(messageModel.getMessages()[0]);
				if (passengerMenuActivity != null) {
					passengerMenuActivity.showAdvanceTripMessage();
				}
			}
		}
	}

	/**
	 * Does nothing with any text it receives.
	 */
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String text) {

		}
	}

	private class CancelTripOnClickListener implements View.OnClickListener {
		private int position;

		public CancelTripOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectedPosition = position;
			// The action string travels with the dialog and must equal the one TwoButtonDialog
			// checks, or confirming has no effect.
			showTwoButtonDialog(activity.getString(R.string.trip_cancel_msg), "call_cancel_trip",true);
		}
	}

	public class TwoButtonDialog implements CommunicationInterface {
		@Override
		public void setCommunication(String text) {
			// Any other text is ignored; a null text would throw here.
			if (text.equalsIgnoreCase("call_cancel_trip")) {
				cancelTripDelegate(selectedPosition);
				// The list has not changed yet at this point. The removal, and a second refresh,
				// happen in CancelTripApiCallResult once the reply arrives.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends the trip's tour id, not the user tour id shown on the row, and hands the reply to a
	 * CancelTripApiCallResult bound to the same index. The task is passed to its own execute as
	 * the single parameter.
	 */
	public void cancelTripDelegate(int selectedPosition) {
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelRideLaterTripPassengerApiTask(bookingHistoryList.get(selectedPosition).getTourId(), activity, new CancelTripApiCallResult(selectedPosition));
		cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
	}

	/**
	 * Shows the server's first message after a successful cancel, in the adapter's list font where
	 * the toast view allows it.
	 */
	public void showToast(String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		// The default toast view is a LinearLayout whose first child is the message TextView; text
		// toasts have no view on newer Android, and then keep the system font.
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		if (toastLayout != null) {
			((TextView) toastLayout.getChildAt(0)).setTypeface(typeFaceMyriad);
		}
		toast.show();
	}
}
