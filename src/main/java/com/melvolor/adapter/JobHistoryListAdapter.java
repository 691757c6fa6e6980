/*
 * Fills the rows of a driver's job history list from a list of TourDetailModel trips. Each row
 * shows the trip id, passenger name and phone, date, pickup, destination and charges, and the
 * trip's status string decides which action buttons and status text appear. A cancel or
 * passenger-unavailable click first stores the row's position in selectedPosition, then opens a
 * yes/no dialog tagged "TRIP_ACTION" or "UNAVAILABLE". DialogCommunicationDelegate matches that
 * tag, hands the stored position to the fragment's delegate and refreshes the list. The call
 * button places a phone call, or shows an info dialog when there is no number.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.fragment.driver.JobHistoryListFragment;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.Logger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class JobHistoryListAdapter extends BaseAdapter {

	private Activity activity;
	private Typeface typeFaceMyriad;
	private LayoutInflater inflater;
	private List<TourDetailModel> driverJobHistoryList;
	/**
	 * Supplied by the owning fragment and called with a list position once the driver confirms a
	 * cancel or rejection.
	 */
	private JobHistoryListFragment.DriverCancelTripDelegate cancelTripDelegate;
	/**
	 * Supplied by the owning fragment and called with a list position once the driver confirms the
	 * passenger is absent.
	 */
	private JobHistoryListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate;
	private DialogCommunicationDelegate dialogCommunicationDelegate;
	private DialogDelegate dialogDelegate;
	private final UserModel userModel;
	private NumberFormat formatter;
	/**
	 * Written at the start of each getView call, before any use, so it only holds the charges of
	 * the row being bound; the status branches compare it with 0.
	 */
	private double charges;
	/**
	 * Two decimals with US symbols, so the separator is always '.', and truncation toward zero:
	 * 12.349 becomes "12.34" and 7 becomes "7.00".
	 */
	private final DecimalFormat decimalFormat;
	/**
	 * Written by the cancel and unavailable click listeners just before their dialog opens, and
	 * read back by DialogCommunicationDelegate. Only one value is kept, so a later click replaces
	 * the position of any earlier dialog.
	 */
	int selectedPosition;
	private Typeface typeFaceGeosans;

	public JobHistoryListAdapter(Activity activity,
			List<TourDetailModel> passengerBookingHistoryList,
			JobHistoryListFragment.DriverCancelTripDelegate cancelTripDelegate,
			JobHistoryListFragment.PassengerUnavailableDelegate passengerUnavailableDelegate) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.driverJobHistoryList = passengerBookingHistoryList;
		this.passengerUnavailableDelegate = passengerUnavailableDelegate;
		this.cancelTripDelegate = cancelTripDelegate;
		dialogCommunicationDelegate = new DialogCommunicationDelegate();
		// The cast throws ClassCastException unless the activity is a SlidingFragmentActivity,
		// which supplies createTypeFace.
		typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("VarelaRound-Regular.ttf");
		typeFaceGeosans = ((SlidingFragmentActivity) activity)
				.createTypeFace("Varela-Regular.ttf");
		this.dialogDelegate = new DialogDelegate();
		Gson gson = new Gson();
		this.userModel =  gson.fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
		// Shared formatter used for the trip id and for the phone number in the Arabic layout.
		formatter = ApplicationController.getNumberFormatter();
		  DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
	        
	        decimalFormat = new DecimalFormat("0.00",otherSymbols);
	        decimalFormat.setRoundingMode(RoundingMode.DOWN);
	}

	@Override
	public int getCount() {
		return driverJobHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return driverJobHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is only kept for a newly inflated row; a recycled row replaces it with
		// the holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (position == 0) {
			Logger.debug("Position -->" + position);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_job_history_list,
					null);
			// Fonts are applied only when a row is first inflated; recycled rows keep the fonts
			// they already have.
			setAllTypeface(convertView);

			holder.txtTripId = (TextView) convertView
					.findViewById(R.id.txt_trip_id_value);
			holder.txtPassengerName = (TextView) convertView
					.findViewById(R.id.txt_passenger_name);
			holder.txtDateAndTime = (TextView) convertView
					.findViewById(R.id.txt_datetime_value);
			holder.txtDestination = (TextView) convertView
					.findViewById(R.id.txt_destination_value);
			holder.txtPickUp = (TextView) convertView
					.findViewById(R.id.txt_pickup_value);
			holder.txtPassengerNoValue = (TextView) convertView
					.findViewById(R.id.txt_passenger_no_value);
			holder.txtPassenger = (TextView) convertView
					.findViewById(R.id.txt_passenger);

			holder.btnCallDriver = (Button) convertView
					.findViewById(R.id.btn_call_driver);
			holder.btnCancelTrip = (Button) convertView
					.findViewById(R.id.btn_cancle_trip);
			holder.btnPassengerUnavailable = (Button) convertView
					.findViewById(R.id.btn_passenger_unavailable);
			holder.txtChargesValue = (TextView) convertView
					.findViewById(R.id.txt_charges_value);
			holder.txtChargesCharges = (TextView) convertView
					.findViewById(R.id.txt_charges);

			// Both buttons start hidden; the status branches below show them only for the statuses
			// that need them.
			holder.btnCancelTrip.setVisibility(View.GONE);
			holder.btnPassengerUnavailable.setVisibility(View.GONE);

			holder.txtStatusCancelledByPassenger = (TextView) convertView
					.findViewById(R.id.txt_status_cancel);
			holder.rltLayoutJobHistoryItemButton = (LinearLayout) convertView
					.findViewById(R.id.rlt_layout_booking_history_buttons);

			// Buttons extend TextView, so setAllTypeface has already given them the Myriad font.
			// These calls must run after it to replace that font with Geosans.
			holder.btnCallDriver.setTypeface(typeFaceGeosans);
			holder.btnCancelTrip.setTypeface(typeFaceGeosans);
			holder.btnPassengerUnavailable.setTypeface(typeFaceGeosans);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebound on every call so recycled rows act on their current item
		holder.btnCallDriver
				.setOnClickListener(new CallDriverOnClickListener(
						driverJobHistoryList.get(position).getPhoneCode() + driverJobHistoryList.get(position)
								.getPhone()));

		// The position is captured here and copied into selectedPosition only when the button is
		// clicked.
		holder.btnPassengerUnavailable
				.setOnClickListener(new PassengerUnavailableOnClickListener(
						position));

		// Stored in the field so the status branches can show charges only when they are above
		// zero.
		charges = Double.valueOf(driverJobHistoryList.get(position)
				.getCharges());
		
		// Integer.parseInt throws NumberFormatException if the trip id is not a plain integer.
		holder.txtTripId.setText(formatter.format(Integer.parseInt(driverJobHistoryList
				.get(position).getUserTourId())));
		
		// The name is shown only when the first name is non-empty and is not the text "null" in
		// any letter case; otherwise a dash placeholder is shown.
		if (driverJobHistoryList.get(position).getFirstName() != null && driverJobHistoryList.get(position).getFirstName().length() > 0 && !driverJobHistoryList.get(position).getFirstName().equalsIgnoreCase("null")) {
			holder.txtPassengerName.setText(driverJobHistoryList.get(position)
				.getFirstName() + " "+driverJobHistoryList.get(position)
				.getLastName()	);
		} else {
			holder.txtPassengerName.setText("----");
		}

		// Outside Arabic, the number is phone code plus phone, or "----" when the phone is empty
		// or contains "null".
		if (!Locale.getDefault().getLanguage().equals("ar")) {
			holder.txtPassengerNoValue
					.setText((TextUtils.isEmpty(driverJobHistoryList
					.get(position).getPhone()) ||
					driverJobHistoryList
					.get(position).getPhone().contains("null")) ? "----" : 
						(driverJobHistoryList.get(position).getPhoneCode() + driverJobHistoryList
							.get(position).getPhone()));
		} else {
			// In Arabic the phone alone is parsed as a long after stripping '+', formatted with
			// the shared formatter and prefixed with '+'. For example "+971501234567" gives
			// 971501234567. Long.parseLong throws on any other non-digit character.
			Long phoneNumber = null;
			if (driverJobHistoryList
					.get(position).getPhone() != null && !driverJobHistoryList
					.get(position).getPhone().equalsIgnoreCase("null")) {
				phoneNumber = Long.parseLong(driverJobHistoryList
					.get(position).getPhone().replace("+", ""));
			}
			
			holder.txtPassengerNoValue.setText(phoneNumber == null ? "-----" : "+" + formatter
					.format(phoneNumber));
		}

		// The stored date-time string is parsed to a long and formatted with the pattern
		// "dd/MM/yyyy, hh:mm aa".
		holder.txtDateAndTime.setText( "" + DateUtils.getInstance().getDateFromLong(Long.valueOf(driverJobHistoryList.get(position)
				.getDateTime()), "dd/MM/yyyy, hh:mm aa") );
		// A destination counts as set only when both coordinates are nonzero. Without one, the
		// charges are hidden here, though some status branches below turn them back on.
		if(driverJobHistoryList.get(position).getDestinationLatitude() != 0.0 && driverJobHistoryList.get(position).getDestinationLongitude() != 0.0){
			holder.txtDestination.setText(driverJobHistoryList.get(position)
					.getDestinationAddress());
			holder.txtChargesCharges.setVisibility(View.VISIBLE);
			holder.txtChargesValue.setVisibility(View.VISIBLE);
		} else {
			holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));
			holder.txtChargesCharges.setVisibility(View.GONE);
	        holder.txtChargesValue.setVisibility(View.GONE);
		}
		holder.txtPickUp.setText(driverJobHistoryList.get(position)
				.getSourceAddress());
		try {
			// Uses the truncating two-decimal format, for example 15.999 shows as the currency
			// name followed by "15.99".
			holder.txtChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " "
					+ decimalFormat.format(charges));
		} catch (Exception e) {
			holder.txtChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " "
					+ decimalFormat.format(charges));
		}

		// Statuses are matched ignoring case and in this order. Each branch sets visibility
		// explicitly because a recycled row may still show another status's state. Cancelled by
		// the passenger: no buttons, a status message, and the charges shown only if above zero;
		// otherwise the destination check's visibility stays.
		if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
	                "cancelled by passenger")){
	        holder.rltLayoutJobHistoryItemButton
            .setVisibility(View.GONE);
	        holder.txtStatusCancelledByPassenger.setVisibility(View.VISIBLE);
	        holder.txtStatusCancelledByPassenger.setText(activity.getResources()
	                .getString(R.string.passenger_cancel));
	        holder.txtChargesCharges.setText(activity.getResources()
	                .getString(R.string.charges));
	        if(charges > 0){
		        holder.txtChargesCharges.setVisibility(View.VISIBLE);
		        holder.txtChargesValue.setVisibility(View.VISIBLE);
	        }
	    }else if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
                "accepted") || driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("assigned")){
	        // Accepted or assigned: call and cancel buttons appear, passenger-unavailable stays
	        // hidden, and the charges are labelled as estimated.
	        holder.rltLayoutJobHistoryItemButton.setVisibility(View.VISIBLE);
	        holder.btnCallDriver.setVisibility(View.VISIBLE);
	        holder.btnCancelTrip.setVisibility(View.VISIBLE);
	        holder.btnPassengerUnavailable.setVisibility(View.GONE);
	        holder.txtStatusCancelledByPassenger.setVisibility(View.GONE);
	        holder.txtChargesCharges.setText(activity.getResources()
	                .getString(R.string.estimated_charges));
	    }else if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
                "arrived & waiting")){
	        // Arrived and waiting is the only status that shows all three buttons, including
	        // passenger-unavailable.
	        holder.rltLayoutJobHistoryItemButton.setVisibility(View.VISIBLE);
	        holder.btnCallDriver.setVisibility(View.VISIBLE);
	        holder.btnCancelTrip.setVisibility(View.VISIBLE);
	        holder.btnPassengerUnavailable.setVisibility(View.VISIBLE);
	        holder.txtStatusCancelledByPassenger.setVisibility(View.GONE);
	        holder.txtChargesCharges.setText(activity.getResources()
	                .getString(R.string.charges));
	    }else if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
                "cancelled by driver")){
	        // Cancelled by the driver: the message depends on whether an admin cancelled the trip.
	        // The charges value is blanked, and its visibility stays as the destination check left
	        // it.
	        holder.rltLayoutJobHistoryItemButton.setVisibility(View.GONE);
	        holder.txtStatusCancelledByPassenger.setVisibility(View.VISIBLE);
	        if(driverJobHistoryList.get(position).isCancelledByAdmin()){
	        	holder.txtStatusCancelledByPassenger.setText(activity.getResources()
		                .getString(R.string.admin_cancel_msg));
	        }else{
		        holder.txtStatusCancelledByPassenger.setText(activity.getResources()
		                .getString(R.string.you_cancel));
	        }
	        holder.txtChargesValue.setText(R.string.blank_space);
	        holder.txtChargesCharges.setText(activity.getResources()
	                .getString(R.string.charges));
	    }else if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
                "passenger unavailable")){
	        // Passenger unavailable: no buttons, an absence message, and the charges shown only if
	        // above zero.
	        holder.rltLayoutJobHistoryItemButton.setVisibility(View.GONE);
	        holder.txtStatusCancelledByPassenger.setVisibility(View.VISIBLE);
	        holder.txtStatusCancelledByPassenger.setText(activity.getResources()
	                .getString(R.string.cancel_passenger_absence));
	        holder.txtChargesCharges.setText(activity.getResources()
	                .getString(R.string.charges));
	        if(charges > 0){
		        holder.txtChargesCharges.setVisibility(View.VISIBLE);
		        holder.txtChargesValue.setVisibility(View.VISIBLE);
	        }
	    }else if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
	                "started")){
		        // Started: no buttons, an in-progress message, and the charges labelled as
		        // estimated.
		        holder.rltLayoutJobHistoryItemButton.setVisibility(View.GONE);
		        holder.txtStatusCancelledByPassenger.setVisibility(View.VISIBLE);
		        holder.txtStatusCancelledByPassenger.setText(activity.getResources()
		                .getString(R.string.trip_progress));
		        holder.txtChargesCharges.setText(activity.getResources()
		                .getString(R.string.estimated_charges));
		    }
	    else if(driverJobHistoryList.get(position).getStatus().equalsIgnoreCase(
	                "ended")){
		        // Ended: the charges are always shown, even when the destination check hid them.
		        holder.rltLayoutJobHistoryItemButton.setVisibility(View.GONE);
		        holder.txtStatusCancelledByPassenger.setVisibility(View.VISIBLE);
		        holder.txtStatusCancelledByPassenger.setText(activity.getResources()
		                .getString(R.string.invoice_generated));
		        holder.txtChargesCharges.setText(activity.getResources()
		                .getString(R.string.charges));
		        holder.txtChargesCharges.setVisibility(View.VISIBLE);
		        holder.txtChargesValue.setVisibility(View.VISIBLE);
		    }
	    else{
	        // Any other status hides both the button row and the status text.
	        holder.rltLayoutJobHistoryItemButton.setVisibility(View.GONE);
	        holder.txtStatusCancelledByPassenger.setVisibility(View.GONE);
	        holder.txtChargesCharges.setText(activity.getResources()
	                .getString(R.string.charges));
	    }
		
		// "assigned" shows the buttons of "accepted" above; this only relabels the cancel button
		// as a rejection, while the confirmation dialog and its action stay the same.
		if (driverJobHistoryList.get(position).getStatus().equalsIgnoreCase("assigned")) {
			holder.btnCancelTrip.setText(activity.getResources()
					.getString(R.string.reject_req));
			
			holder.btnCancelTrip
					.setOnClickListener(new CancelTripOnClickListener(position,
							holder.rltLayoutJobHistoryItemButton, activity.getResources().getString(R.string.refuse)));
		} else {
			// Resets the label because a recycled row may still say "reject" from an assigned
			// trip.
			holder.btnCancelTrip.setText(activity.getString(R.string.cancel_trip));
			holder.btnCancelTrip
			.setOnClickListener(new CancelTripOnClickListener(position,
					holder.rltLayoutJobHistoryItemButton, activity.getResources().getString(R.string.cancel)));
		}

		
		return convertView;
	}

	/**
	 * The "00.00" pattern pads to at least two integer digits with a '.' separator, so 5.5 becomes
	 * "05.50" and 123.456 becomes "123.46".
	 */
	public String formatFigureToTwoPlaces(double figure) {
		Locale.getDefault();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		return myFormatter.format(figure);
	}

	/**
	 * Walks the view tree depth-first and gives the Myriad font to every TextView leaf, buttons
	 * included. A ViewGroup with children is only descended into.
	 */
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

	/**
	 * Holds the row's child views, looked up once at inflation and stored as the row's tag so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView txtTripId;
		TextView txtPassengerName;
		TextView txtDateAndTime;
		TextView txtDestination;
		TextView txtPickUp;
		TextView txtPassenger;
		TextView txtPassengerNoValue;
		TextView txtStatusCancelledByPassenger;
		Button btnCallDriver;
		Button btnCancelTrip;
		Button btnPassengerUnavailable;
		LinearLayout rltLayoutJobHistoryItemButton;
		TextView txtChargesValue;
		TextView txtChargesCharges;
	}

	/**
	 * Uses the position captured at construction rather than selectedPosition, then refreshes the
	 * list after the fragment acts.
	 */
	private class CancelTripOkButtonListener implements AlertDialogMessage.AlertDialogListener {
		private int position;

		public CancelTripOkButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onAlertDialogOkButtonListener() {
			cancelTripDelegate.cancelTripDelegate(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Same pattern as the cancel listener, but reports the captured position as
	 * passenger-unavailable.
	 */
	private class PassengerUnavailableOkButtonListener implements
			AlertDialogMessage.AlertDialogListener {
		private int position;

		public PassengerUnavailableOkButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onAlertDialogOkButtonListener() {
			passengerUnavailableDelegate.passengerUnavailableDelegate(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * ACTION_CALL dials straight away instead of opening the dialer, which on Android needs the
	 * CALL_PHONE permission. A null or empty number shows an info dialog instead.
	 */
	private class CallDriverOnClickListener implements View.OnClickListener {
		private String telNum;

		public CallDriverOnClickListener(String telNum) {
			this.telNum = telNum;
		}

		@Override
		public void onClick(View v) {
			if(telNum != null && !telNum.equalsIgnoreCase("")){
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + telNum));
				activity.startActivity(callIntent);
			} else {
				CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity
						.getResources().getString(R.string.ok), activity
						.getResources().getString(R.string.passenger_number_unavailable), "", dialogDelegate);
				commonInfoDialog.show();
				commonInfoDialog.setCancelable(true);
			}
		}
	}

	/**
	 * Saves its row position in the shared selectedPosition before opening a yes/no dialog tagged
	 * "UNAVAILABLE".
	 */
	private class PassengerUnavailableOnClickListener implements
			View.OnClickListener {
		int position;

		public PassengerUnavailableOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectedPosition = position;
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
					activity, activity.getResources()
							.getString(R.string.no), activity.getResources()
							.getString(R.string.yes), activity.getResources()
							.getString(R.string.passenger_unavailable_msg), "UNAVAILABLE", dialogCommunicationDelegate);
			commonMessageDialog.show();
		}
	}
	
	/**
	 * Callback for the info dialog; any action it reports is ignored.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String action) {
			
		}
		
	}

	/**
	 * Dispatches on the tag passed to the yes/no dialog and acts on selectedPosition, which was
	 * set just before that dialog opened. Any other action string does nothing.
	 */
	public class DialogCommunicationDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String action) {

			if (action.equalsIgnoreCase("TRIP_ACTION")) {
				cancelTripDelegate.cancelTripDelegate(selectedPosition);
				notifyDataSetChanged();
			} else if (action.equalsIgnoreCase("UNAVAILABLE")) {
				passengerUnavailableDelegate.passengerUnavailableDelegate(selectedPosition);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Records its row position in selectedPosition and opens a yes/no dialog tagged "TRIP_ACTION";
	 * the fragment's cancel delegate runs only after the dialog reports that tag.
	 */
	private class CancelTripOnClickListener implements View.OnClickListener {
		private int position;
		private String status;
		public CancelTripOnClickListener(int position,
				LinearLayout rltLayoutJobHistoryItemButton, String status) {
			this.position = position;
			this.status = status;
		}

		@Override
		public void onClick(View v) {
			selectedPosition = position;
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(
					activity, activity.getResources()
							.getString(R.string.no), activity.getResources()
							.getString(R.string.yes), activity.getResources()
							.getString(R.string.cancel_trip_msg), "TRIP_ACTION", dialogCommunicationDelegate);
			commonMessageDialog.show();
		}
	}

}
