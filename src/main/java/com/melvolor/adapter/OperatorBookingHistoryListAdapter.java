/*
 * Renders an operator's trip history as list rows, one per TourDetailModel, filling in trip, date,
 * driver, passenger, car, charge and route fields, and choosing which buttons and status text to
 * show from the trip's status string. Cancelling runs as a chain: a row's cancel button stores its
 * position in selectedPosition, then the adapter requests cancellation charges. When the reply
 * parses, a yes/no dialog shows the returned message. On yes, the fragment's CancelTripDelegate
 * gets the position and the list is refreshed. The call button starts a phone call, or shows an
 * info dialog when the trip has no number.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.model.ChargesModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.operator.OperatorBookingHistoryFragment;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OperatorBookingHistoryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in, so getCount and getView read the caller's current list
	 * contents on each call.
	 */
	private List<TourDetailModel> passengerBookingHistoryList;
	private Activity activity;
	/**
	 * Set on every TextView of a newly inflated row by setAllTypeface.
	 */
	private Typeface typeFaceMyriad;
	/**
	 * Created from assets again each time a new row is inflated, and applied only to the two
	 * buttons.
	 */
	private Typeface typeFaceGeosansLight;
	private ResponseParser responseParser;
	private OperatorBookingHistoryFragment.CancelTripDelegate cancelTripDelegate;
	private DialogDelegate dialogDelegate;
	
	private final UserModel userModel;
	
	/**
	 * Shared formatter from ApplicationController, used for both the trip id and the total charge.
	 */
	private NumberFormat formatter;
	private DialogCommunicationDelegate dialogCommunicationDelegate;
	
	/**
	 * The activity must be a SlidingFragmentActivity, because the constructor casts it to one to
	 * build the row typeface; any other activity throws ClassCastException here.
	 */
	public OperatorBookingHistoryListAdapter(Activity actvity,
			List<TourDetailModel> passengerBookingHistoryList,
			OperatorBookingHistoryFragment.CancelTripDelegate cancelTripDelegate
	) {

		inflater = LayoutInflater.from(actvity);
		this.activity = actvity;
		this.passengerBookingHistoryList = passengerBookingHistoryList;
		this.cancelTripDelegate = cancelTripDelegate;
		dialogCommunicationDelegate = new DialogCommunicationDelegate();
		typeFaceMyriad = ((SlidingFragmentActivity) actvity)
				.createTypeFace("VarelaRound-Regular.ttf");
		responseParser = new ResponseParser(activity);
		dialogDelegate = new DialogDelegate();
		
		Gson gson = new Gson();
		userModel = gson.fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
		formatter = ApplicationController.getNumberFormatter();
	}

	@Override
	public int getCount() {
		return passengerBookingHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return passengerBookingHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not a trip id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is only used when a row is inflated; a recycled row replaces it with
		// the holder stored in its tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_corporate_booking_history_list, null);

			// Runs before the buttons get their own typeface below. Button is a TextView, so the
			// buttons first receive typeFaceMyriad and then have it overwritten.
			setAllTypeface(convertView);

			holder.txtTripId = (TextView) convertView
					.findViewById(R.id.txt_trip_id_value);
			holder.txtDateAndTime = (TextView) convertView
					.findViewById(R.id.txt_datetime_value);

			holder.txtDriverName = (TextView) convertView
					.findViewById(R.id.txt_driver_name);
			holder.txtDriverNoValue = (TextView) convertView
					.findViewById(R.id.txt_driver_no_value);
			holder.txtPassengerName = (TextView) convertView
					.findViewById(R.id.txt_passenger_name);
			holder.txtPassengerMobile = (TextView) convertView
					.findViewById(R.id.txt_passenger_no_value);
			
			holder.txtPickUp = (TextView) convertView
					.findViewById(R.id.txt_pickup_value);
			holder.txtDestination = (TextView) convertView
					.findViewById(R.id.txt_destination_value);
			holder.txtCancelled = (TextView) convertView
					.findViewById(R.id.txt_status_cancel);
			holder.txtCharges = (TextView) convertView
					.findViewById(R.id.txt_charges_value);
			
			holder.btnCancelTrip = (Button) convertView
					.findViewById(R.id.btn_cancle_trip);
			
			holder.btnCallDriver= (Button) convertView
					.findViewById(R.id.btn_call_driver);
			
			holder.txtPassengerEmail= (TextView) convertView
					.findViewById(R.id.txt_passenger_email_value);
			
			holder.txtCarNo= (TextView) convertView
					.findViewById(R.id.txt_car_no_value);
			
			holder.txtCarType= (TextView) convertView
					.findViewById(R.id.txt_car_type_value);
			
			holder.txtStatusValue= (TextView) convertView
					.findViewById(R.id.txt_trip_status_value);
			
			holder.rbDriver= (RatingBar) convertView
					.findViewById(R.id.rb_driver);
			
			holder.txtNoRating= (TextView) convertView
					.findViewById(R.id.txt_rating_value);
			holder.txtStatus= (TextView) convertView
					.findViewById(R.id.txt_trip_status);
			
			holder.rltLayoutBookingHistoryButtons= (LinearLayout) convertView
					.findViewById(R.id.rlt_layout_booking_history_buttons);
			
			typeFaceGeosansLight = Typeface.createFromAsset(activity
					.getApplicationContext().getAssets(),
					"Varela-Regular.ttf");
			
			holder.btnCallDriver.setTypeface(typeFaceGeosansLight);
			holder.btnCancelTrip.setTypeface(typeFaceGeosansLight);
			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TourDetailModel bookingHistoryModel = passengerBookingHistoryList
				.get(position);

		// The id string must parse as an int; a null or non-numeric id throws
		// NumberFormatException, which, unlike the total below, is not caught.
		holder.txtTripId.setText(formatter.format(Integer.parseInt(bookingHistoryModel.getUserTourId())));
		// Shows "----" for a null, empty or literal "null" date; otherwise the string is parsed as
		// a long and formatted as "dd/MM/yyyy, hh:mm aa". A non-numeric date throws
		// NumberFormatException.
		holder.txtDateAndTime
				.setText(bookingHistoryModel.getDateTime() != null
						&& !(bookingHistoryModel.getDateTime() == null
								|| bookingHistoryModel.getDateTime().equals("") || bookingHistoryModel
								.getDateTime().equals("null")) ? DateUtils
						.getInstance()
						.getDateFromLong(
								Long.valueOf(bookingHistoryModel.getDateTime()),
								"dd/MM/yyyy, hh:mm aa") : "----");

		
		// Both names must be non-null and not the text "null" (any case), or "----" is shown. For
		// pending, new and assigned trips the status block below overwrites this with " ---- ".
		if(bookingHistoryModel.getFirstName()!=null && !bookingHistoryModel.getFirstName().equalsIgnoreCase("null") && bookingHistoryModel.getLastName()!=null && !bookingHistoryModel.getLastName().equalsIgnoreCase("null")){
			holder.txtDriverName
			.setText(bookingHistoryModel.getFirstName()
					+ " "
					+ bookingHistoryModel.getLastName());
		}else{
			holder.txtDriverName.setText("----");
		}
		
		// A rating of -1 marks an unrated trip: the text view is shown in place of the rating bar.
		// Both visibilities are set so a recycled row cannot keep the other state.
		if(bookingHistoryModel.getRating() == -1){
			holder.txtNoRating.setVisibility(View.VISIBLE);
			holder.rbDriver.setVisibility(View.GONE);
		}else{
			holder.txtNoRating.setVisibility(View.GONE);
			holder.rbDriver.setVisibility(View.VISIBLE);
			holder.rbDriver.setRating(bookingHistoryModel.getRating());
		}
		
		holder.txtPassengerName
				.setText(bookingHistoryModel.getpFirstName());
		
		  holder.txtPassengerEmail.setText(bookingHistoryModel.getpEmail());
		  holder.txtPassengerMobile.setText(bookingHistoryModel.getpPhone());
		  holder.txtStatusValue.setText(bookingHistoryModel.getStatus());
		  // Built as "make model (color)", for example "Toyota Corolla (White)"; string
		  // concatenation turns any null part into the text "null".
		  holder.txtCarType.setText(bookingHistoryModel.getMake() + " "+bookingHistoryModel.getModelName()+" ("+bookingHistoryModel.getCarColor()+")");
		  holder.txtCarNo.setText(bookingHistoryModel.getCarPlateNo());
		try{
		  // A null or non-numeric total throws here and the catch below shows a placeholder.
		  holder.txtCharges.setText(activity.getResources().getString(R.string.currency_name) + " " + formatter.format(Double.valueOf(bookingHistoryModel.getTotal())));
		}
		catch(Exception nu){
			holder.txtCharges.setText("----");
		}
		  
		  
		  // Shows "----" only when the phone is the text "null" (any case); a real null is passed
		  // to setText as it is.
		  holder.txtDriverNoValue.setText(passengerBookingHistoryList.get(position).getPhone() != null && passengerBookingHistoryList.get(position).getPhone().equalsIgnoreCase("null") ? "----" : passengerBookingHistoryList.get(position).getPhone() );
		  holder.txtPickUp.setText(bookingHistoryModel.getSourceAddress());				    		
		  
		  // The destination address is shown only when both coordinates are non-zero; if either is
		  // exactly 0 the not_defined string is used.
		  if(bookingHistoryModel.getDestinationLatitude()!= 0 && bookingHistoryModel.getDestinationLongitude() != 0) {
			  holder.txtDestination.setText(bookingHistoryModel.getDestinationAddress());				    		
		  }else{
			  holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));
		  }
		
		// The branches are checked in order and the status is matched without regard to case. A
		// null status throws here. Every branch sets the visibility of the views it uses, because
		// recycled rows keep whatever state the previous trip left. The status label is shown
		// first, and only the branches that need it hidden hide it again.
		holder.txtStatusValue.setVisibility(View.VISIBLE);
		holder.txtStatus.setVisibility(View.VISIBLE);
		// Trips not yet accepted hide the call button and keep only cancel, and the driver name is
		// replaced with a placeholder.
		if (bookingHistoryModel.getStatus().equalsIgnoreCase("pending") ||
				bookingHistoryModel.getStatus().equalsIgnoreCase("new") ||
				bookingHistoryModel.getStatus().equalsIgnoreCase("assigned") ) {
			
			holder.txtDriverName.setText(" ---- ");
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
			holder.btnCallDriver.setVisibility(View.GONE);
			holder.btnCancelTrip.setVisibility(View.VISIBLE);
			holder.txtCancelled.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("accepted")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
			holder.btnCallDriver.setVisibility(View.VISIBLE);
			holder.btnCancelTrip.setVisibility(View.VISIBLE);
			holder.txtCancelled.setVisibility(View.GONE);
		} else if (bookingHistoryModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
			
			holder.btnCallDriver.setVisibility(View.VISIBLE);
			holder.btnCancelTrip.setVisibility(View.VISIBLE);
			holder.txtCancelled.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_cancel));
			holder.txtStatusValue.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")&& bookingHistoryModel.isInvoice()){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
			holder.txtStatusValue.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
			holder.txtStatusValue.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("expired")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.booking_expired));
			holder.txtStatusValue.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("started")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.trip_progress));
			
			holder.btnCallDriver.setVisibility(View.VISIBLE);
			holder.btnCancelTrip.setVisibility(View.GONE);
		}else if(bookingHistoryModel.getStatus().equalsIgnoreCase("ended")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.tap_invoice));
			holder.txtStatusValue.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
		} else if (bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable")){
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			holder.txtCancelled.setVisibility(View.VISIBLE);
			holder.txtCancelled.setText(activity.getResources().getString(R.string.cancel_your_absence));
			holder.txtStatusValue.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
		} else {
			holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
			
			holder.txtCancelled.setVisibility(View.GONE);
		}
		
		// New listeners are set on every bind so that a recycled row dials this trip's number and
		// cancels this row's position, not the previous row's.
		holder.btnCallDriver.setOnClickListener(new CallDriverOnClickListener(bookingHistoryModel.getPhone()));
		holder.btnCancelTrip.setOnClickListener(new CancelTripOnClickListener(position, holder.rltLayoutBookingHistoryButtons));
		return convertView;
	}

	class ViewHolder {
		
		TextView txtTripId;
		TextView txtDateAndTime;
		TextView txtDriverName;
		TextView txtStatusValue;
		TextView txtCarType;
		TextView txtCarNo;
		TextView txtCharges;
		TextView txtDriverNoValue;
		TextView txtPassengerName;
		TextView txtPickUp;
		TextView txtDestination;
		TextView txtCancelled;
		TextView txtPassengerMobile;
		TextView txtPassengerEmail;
		TextView txtNoRating;
		TextView txtStatus;
		
		RatingBar rbDriver;
		
		Button btnCancelTrip;
		Button btnCallDriver;
		
		LinearLayout rltLayoutBookingHistoryButtons;
	}		

	/**
	 * Uses the pattern "00.00" with a '.' separator: at least two integer digits and exactly two
	 * decimals. For example 5.0 gives "05.00" and 123.456 gives "123.46" under DecimalFormat's
	 * default half-even rounding.
	 */
	public String formatFigureToTwoPlaces(double aDouble) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
				Locale.US);
		otherSymbols.setDecimalSeparator('.');

		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		return myFormatter.format(aDouble);
	}
	
	/**
	 * The result handler is created here and captures selectedPosition at that moment, so
	 * selectedPosition must be set before this call.
	 */
	private void getCancellationChargesApi() {
		ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancellationChargesApiTask(activity, 
				new CancellationChargesApiCallResult());
		cancelTripApiCallAsyncTask
		.execute(cancelTripApiCallAsyncTask);
	}
	
	
	/**
	 * Set typeface to all elements inside layout
	 * 
	 * @param v root view
	 */
	private void setAllTypeface(View v) {
		// Only ViewGroups with children are descended into. Every leaf TextView, including
		// Buttons, gets the typeface, and an empty ViewGroup is left unchanged.
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeFaceMyriad);
		}
	}
	
	/**
	 * Receives the server's cancellation-charges reply. If the reply does not parse into a
	 * ChargesModel, no dialog appears and nothing is cancelled.
	 */
	private class CancellationChargesApiCallResult implements
	ApiCallAsyncTaskDelegate {
		/**
		 * Initialised when the instance is built, which is when getCancellationChargesApi runs, so
		 * it holds the row that was tapped.
		 */
		private final int position = selectedPosition;

		@Override
		public void apiCallResult(String result) {
			ChargesModel chargesModel = responseParser
					.getChargesModel(result);
			if (chargesModel != null) {
				// Restored before the dialog is built because TwoButtonDialog copies
				// selectedPosition when it is constructed. A tap on another row while the request
				// was running would otherwise cancel the wrong trip.
				selectedPosition = position;
				showTwoButtonDialog(
						chargesModel.getMessage(),
						"call_cancel_trip", true);
			}
		}
	
	}
	
	/**
	 * show Two Button Dialog
	 * 
	 * @param message
	 * @param id
	 * @param isCancelable
	 */
	private void showTwoButtonDialog(String message, String id,
			boolean isCancelable) {
		// The id passed here comes back to TwoButtonDialog.setCommunication, which acts only on
		// "call_cancel_trip".
		final CommonMessageDialog msgDialog = new CommonMessageDialog(activity,
				activity.getResources().getString(R.string.no),
				activity.getResources().getString(R.string.yes), message, id,
				new TwoButtonDialog());
		msgDialog.show();
		msgDialog.setCancelable(isCancelable);
	}
	/**
	 * show TwoButtonDialog message for confirmation
	 */
	public class TwoButtonDialog implements CommunicationInterface {
		/**
		 * Copied from selectedPosition when showTwoButtonDialog constructs the listener.
		 */
		private final int position = selectedPosition;

		@Override
		public void setCommunication(String status) {
			// The id "call_cancel_trip" must match the one passed to showTwoButtonDialog. The
			// position is the one current when the dialog was created.
			if (status.equalsIgnoreCase("call_cancel_trip")) {
				// The list is refreshed right after the delegate call, so any change the delegate
				// makes to the shared list shows at once.
				cancelTripDelegate.cancelTripDelegate(position);
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Call driver onclick listener
	 *
	 */
	private class CallDriverOnClickListener implements View.OnClickListener {
		
		/**
		 * May hold null when the trip has no phone, which onClick handles.
		 */
		private String telNum = "";
		
		/**
		 * @param telNum driver phone number to call
		 */
		public CallDriverOnClickListener(String telNum) {
			this.telNum = telNum;
		}

		@Override
		public void onClick(final View v) {
			
			// A null or empty number shows an info dialog instead. ACTION_CALL places the call
			// directly rather than opening the dialer, which on Android requires the CALL_PHONE
			// permission.
			if (telNum!= null && !telNum.equalsIgnoreCase("")) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"
						+ telNum));
				activity.startActivity(callIntent);
			} else {
				// Its callback, dialogDelegate, ignores the status it receives.
				CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
						activity,
						activity.getResources().getString(R.string.ok),
						activity.getResources().getString(R.string.driver_number_unavailable),
						"",dialogDelegate );
				commonInfoDialog.show();
				commonInfoDialog.setCancelable(true);
			}
		}
	}
	
	
	/**
	 * Cancels the trip at the position given to its constructor, without the charges request or
	 * the confirmation dialog, then refreshes the list.
	 */
	private class CancelTripOkButtonListener implements
	AlertDialogMessage.AlertDialogListener {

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
	 * Cancel trip onclick listener
	 *
	 */
	private class CancelTripOnClickListener implements View.OnClickListener  {

		private int position;
		
		/**
		 * Only the position is stored; the layout argument is not kept.
		 */
		public CancelTripOnClickListener(int position, LinearLayout rltLayoutBookingHistoryButtons) {
			this.position = position;
		}

		@Override
		public void onClick(final View v) {
			// The position is stored in the adapter; the charges request and its dialog each keep
			// the value current when they are created.
			selectedPosition = this.position;
				getCancellationChargesApi();
		}
		}
	
	/**
	 * Callback for the no-number info dialog; it does nothing with the status.
	 */
	public class DialogDelegate implements CommunicationInterface {

		
		@Override
		public void setCommunication(String status) {

		}
	}
	

/**
 * Unlike TwoButtonDialog, it reads selectedPosition when the callback runs, not when it was
 * created. It cancels only on "CANCEL_TRIP" (any case) but refreshes the list for any status.
 */
public class DialogCommunicationDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String status) {
			if (status.equalsIgnoreCase("CANCEL_TRIP")) {
				cancelTripDelegate.cancelTripDelegate(selectedPosition);
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * Shared by the click listener, the charges handler and the dialog delegates. It is 0 until a
	 * cancel button is tapped.
	 */
	int selectedPosition;	
}
