/*
 * Binds a list of booking history entries to list rows and wires each row's call and cancel
 * buttons. getView inflates a row once, caches its views in a ViewHolder stored as the view tag,
 * and then on every bind fills in the trip id, date, driver, phone, addresses and charges before
 * showing or hiding the buttons, status message and charges according to the booking status. For
 * pending, new or assigned bookings, tapping cancel goes straight to cancelTripDelegate. For other
 * statuses it first requests the cancellation charges, shows a yes/no dialog with the returned
 * message, and cancels only on the matching answer. The adapter field selectedPosition is written
 * by the cancel tap, and the charges callback and the dialog callback each copy it into their own
 * field when they are created. After a cancellation, notifyDataSetChanged rebinds the rows.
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
import com.melvolor.fragment.passenger.BookingHistoryListFragment;
import com.melvolor.model.ChargesModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class BookingHistoryListAdapter extends BaseAdapter {
    private final UserModel userModel;
    /**
     * Formats charges with two fractional digits and US symbols, truncating rather than rounding:
     * 12.349 becomes "12.34", and the separator is '.' whatever the device locale.
     */
    private final DecimalFormat decimalFormat;
    private LayoutInflater inflater;
    private Typeface typeFaceMyriad;
    private Typeface typeFaceGeosansLight;
    private Activity activity;
    private BookingHistoryListFragment.CancelTripDelegate cancelTripDelegate;
    /**
     * Row index of the latest cancel tap, also read by DialogCommunicationDelegate at callback
     * time.
     */
    int selectedPosition;
    private ResponseParser responseParser;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    /**
     * Callback handed to the "driver number unavailable" info dialog; its handler does nothing.
     */
    private DialogDelegate dialogDelegate;
    private NumberFormat formatter;
    private List<TourDetailModel> passengerBookingHistoryList;

    public BookingHistoryListAdapter(Activity mactivity, List<TourDetailModel> passengerBookingHistoryList, BookingHistoryListFragment.CancelTripDelegate cancelTripDelegate) {
        inflater = LayoutInflater.from(mactivity);
        this.activity = mactivity;
        this.passengerBookingHistoryList = passengerBookingHistoryList;
        this.cancelTripDelegate = cancelTripDelegate;
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        // The activity must be a SlidingFragmentActivity, or this cast throws at construction.
        typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("VarelaRound-Regular.ttf");
        responseParser = new ResponseParser(mactivity);
        dialogDelegate = new DialogDelegate();
        Gson gson = new Gson();

        userModel = gson.fromJson(new AppPreferenceManager(activity).getUserData(), UserModel.class);
        // Shared number formatter from ApplicationController, used for the trip id and for the
        // phone digits in the Arabic branch.
        formatter = ApplicationController.getNumberFormatter();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);

        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        // Truncation example: 7.999 is shown as "7.99", not "8.00".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
    }


    @Override
    public int getCount() {
        // The list is kept by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        return passengerBookingHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return passengerBookingHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = inflater.inflate(R.layout.item_my_booking_history_list, null);

            // Applied only when a row is first inflated. Buttons are TextViews, so they get the
            // Myriad face here too, and the two lines further down then replace it on the call and
            // cancel buttons.
            setAllTypeface(view);

            holder.txtTripId = (TextView) view.findViewById(R.id.txt_trip_id_value);
            holder.txtDateAndTime = (TextView) view.findViewById(R.id.txt_datetime_value);
            holder.txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
            holder.txtDriverNoValue = (TextView) view.findViewById(R.id.txt_driver_no_value);
            holder.txtPickUp = (TextView) view.findViewById(R.id.txt_pickup_value);
            holder.txtDestination = (TextView) view.findViewById(R.id.txt_destination_value);
            holder.txtCancelled = (TextView) view.findViewById(R.id.txt_status_cancel);
            holder.txtChargesValue = (TextView) view.findViewById(R.id.txt_charges_value);
            holder.txtCharges = (TextView) view.findViewById(R.id.txt_charges);


            holder.btnCancelTrip = (Button) view.findViewById(R.id.btn_cancle_trip);
            holder.btnCallDriver = (Button) view.findViewById(R.id.btn_call_driver);
            holder.rltLayoutBookingHistoryButtons = (LinearLayout) view.findViewById(R.id.rlt_layout_booking_history_buttons);

            // The typeface is loaded from assets again each time a row is inflated and kept in an
            // adapter field.
            typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                    "Varela-Regular.ttf");

            holder.btnCallDriver.setTypeface(typeFaceGeosansLight);
            holder.btnCancelTrip.setTypeface(typeFaceGeosansLight);

            // The holder is kept on the row so recycled rows skip the findViewById lookups above.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TourDetailModel bookingHistoryModel = passengerBookingHistoryList.get(position);
        // The trip id must be an integer string, or parseInt throws. It is then printed through
        // the shared formatter.
        holder.txtTripId.setText(formatter.format(Integer.parseInt(bookingHistoryModel.getUserTourId())));

        // A date is shown only when the value is non-null and neither "" nor "null". It is parsed
        // as a long and formatted as "dd/MM/yyyy, hh:mm aa"; otherwise "----" is shown.
        holder.txtDateAndTime.setText((bookingHistoryModel.getDateTime() != null && !(bookingHistoryModel
                .getDateTime() != null && (bookingHistoryModel.getDateTime().equals("") || bookingHistoryModel.getDateTime().equals("null"))))
                ? DateUtils.getInstance().getDateFromLong(Long.valueOf(bookingHistoryModel.getDateTime()),
                "dd/MM/yyyy, hh:mm aa") : "----");



        // Both names must be non-null and not the text "null" in any case. The pending, new and
        // assigned branch below replaces this with " ---- " anyway.
        if ((bookingHistoryModel.getFirstName() != null && !bookingHistoryModel.getFirstName().equalsIgnoreCase("null")
                && bookingHistoryModel.getLastName() != null && !bookingHistoryModel.getLastName().equalsIgnoreCase("null"))) {
            holder.txtDriverName.setText(bookingHistoryModel.getFirstName() + " " + bookingHistoryModel.getLastName());
        } else {
            holder.txtDriverName.setText("----");
        }


        // A negative charge is clamped to zero, so -3.5 is displayed as "<currency> 0.00".
        Double finalAmount = Double.valueOf(bookingHistoryModel.getCharges());


        if (finalAmount < 0.0) {
            finalAmount = 0.0;
        }

        holder.txtChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(finalAmount));
        try {
            holder.txtChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(finalAmount));
        } catch (Exception ex) {
            holder.txtChargesValue.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(finalAmount));
        }
        // For any default language other than Arabic, the number is the phone code followed
        // directly by the phone. It shows "----" when the phone is empty or contains "null".
        if (!Locale.getDefault().getLanguage().equals("ar")) {

            holder.txtDriverNoValue.setText(TextUtils.isEmpty(passengerBookingHistoryList.get(position).getPhone()) || passengerBookingHistoryList
                    .get(position).getPhone().contains("null") ? "----" : passengerBookingHistoryList.get(position).getPhoneCode() + passengerBookingHistoryList
                    .get(position).getPhone());
        } else if (!Locale.getDefault().getLanguage().equals("ar")) {
            holder.txtDriverNoValue.setText(passengerBookingHistoryList
                    .get(position).getPhone() == null || passengerBookingHistoryList
                    .get(position).getPhone().equalsIgnoreCase("null") ? "----" : passengerBookingHistoryList
                    .get(position).getPhone());
        } else {
            // Arabic branch: the "+" signs are stripped, the phone is parsed as a long and
            // formatted with the shared formatter, and then one "+" is prefixed. The phone code is
            // not added here.
            Long phoneNumber = null;
            if (!(passengerBookingHistoryList
                    .get(position).getPhone() == null || passengerBookingHistoryList
                    .get(position).getPhone().equalsIgnoreCase("null")))
                phoneNumber = Long.parseLong(passengerBookingHistoryList
                        .get(position).getPhone().replace("+", ""));
            holder.txtDriverNoValue.setText((passengerBookingHistoryList
                    .get(position).getPhone() == null || passengerBookingHistoryList
                    .get(position).getPhone().equalsIgnoreCase("null")) ? "----" : "+" + formatter.format(phoneNumber));
        }

        holder.txtPickUp.setText(bookingHistoryModel.getSourceAddress());

        // A destination with either coordinate exactly 0.0 is treated as undefined: the
        // not_defined text is shown and the charges are hidden. Several status branches below
        // override this visibility again.
        if (bookingHistoryModel.getDestinationLatitude() == 0.0 || bookingHistoryModel.getDestinationLongitude() == 0.0) {
            holder.txtDestination.setText(activity.getResources().getString(R.string.not_defined));
            holder.txtCharges.setVisibility(View.GONE);
            holder.txtChargesValue.setVisibility(View.GONE);
        } else {
            holder.txtDestination.setText(bookingHistoryModel.getDestinationAddress());
            holder.txtCharges.setVisibility(View.VISIBLE);
            holder.txtChargesValue.setVisibility(View.VISIBLE);

        }

        // Status strings are matched without regard to case, and each branch sets visibility
        // explicitly because recycled rows keep whatever the previous row set. Some branches, such
        // as accepted and started, leave the charge views as the destination check above set
        // them.
        if (bookingHistoryModel.getStatus().equalsIgnoreCase("pending")
                || bookingHistoryModel.getStatus().equalsIgnoreCase("new")
                || bookingHistoryModel.getStatus().equalsIgnoreCase("assigned")) {
            // Bookings not yet under way show only the cancel button, hide the charges, and
            // replace any driver name with a placeholder.
            holder.txtDriverName.setText(" ---- ");
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.btnCallDriver.setVisibility(View.GONE);
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);
            holder.txtCharges.setVisibility(View.GONE);
            holder.txtChargesValue.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("accepted")) {
            // Accepted bookings show both buttons and relabel the charges as estimated. Charge
            // visibility still follows the destination check.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.btnCallDriver.setVisibility(View.VISIBLE);
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);
            holder.txtCharges.setText(activity.getResources().getString(R.string.estimated_charges));
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.VISIBLE);
            holder.btnCallDriver.setVisibility(View.VISIBLE);
            holder.btnCancelTrip.setVisibility(View.VISIBLE);
            holder.txtCancelled.setVisibility(View.GONE);
            holder.txtCharges.setText(activity.getResources().getString(R.string.estimated_charges));
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by driver")) {
            // Driver-side cancellations hide both buttons. The message depends on whether an admin
            // cancelled the booking.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            if (bookingHistoryModel.isCancelledByAdmin()) {
                holder.txtCancelled.setText(activity.getResources().getString(R.string.admin_cancel_msg));
            } else {
                holder.txtCancelled.setText(activity.getResources().getString(R.string.driver_cancel));
            }


            holder.txtCharges.setVisibility(View.GONE);
            holder.txtChargesValue.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger") && bookingHistoryModel.isInvoice()) {
            // Passenger cancellations show the charges next to the "you cancelled" message.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtCharges.setVisibility(View.VISIBLE);
            holder.txtChargesValue.setVisibility(View.VISIBLE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("cancelled by passenger")) {
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.you_cancel));
            holder.txtCharges.setVisibility(View.VISIBLE);
            holder.txtChargesValue.setVisibility(View.VISIBLE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("expired")) {
            // Expired bookings show only the expiry message, with no buttons and no charges.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.booking_expired));
            holder.txtCharges.setVisibility(View.GONE);
            holder.txtChargesValue.setVisibility(View.GONE);

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("started")) {
            // Trips in progress show the progress message and an estimated-charges label, with no
            // buttons.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.trip_progress));
            holder.txtCharges.setText(activity.getResources().getString(R.string.estimated_charges));

        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("ended")) {
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            // Ended trips show the charges and a prompt to tap for the invoice.
            holder.txtCancelled.setText(activity.getResources().getString(R.string.tap_invoice));
            holder.txtCharges.setVisibility(View.VISIBLE);
            holder.txtChargesValue.setVisibility(View.VISIBLE);
        } else if (bookingHistoryModel.getStatus().equalsIgnoreCase("passenger unavailable")) {
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.VISIBLE);
            holder.txtCancelled.setText(activity.getResources().getString(R.string.cancel_your_absence));
            holder.txtCharges.setVisibility(View.VISIBLE);
            holder.txtChargesValue.setVisibility(View.VISIBLE);
        } else {
            // Any unrecognised status hides the buttons, the status message and the charges.
            holder.rltLayoutBookingHistoryButtons.setVisibility(View.GONE);
            holder.txtCancelled.setVisibility(View.GONE);
            holder.txtCharges.setVisibility(View.GONE);
            holder.txtChargesValue.setVisibility(View.GONE);
        }

        // Call Driver
        holder.btnCallDriver.setOnClickListener(new CallDriverOnClickListener(bookingHistoryModel.getPhoneCode() + bookingHistoryModel.getPhone()));

        // Cancel Trip
        if (bookingHistoryModel.getStatus().equalsIgnoreCase("pending")
                || bookingHistoryModel.getStatus().equalsIgnoreCase("new")
                || bookingHistoryModel.getStatus().equalsIgnoreCase("assigned")) {
            // false means the tap cancels right away, without fetching cancellation charges. A new
            // listener is attached on every bind, so a recycled row never keeps an older row's
            // position.
            holder.btnCancelTrip.setOnClickListener(new CancelTripOnClickListener(position, holder.rltLayoutBookingHistoryButtons, false));

        } else {
            // true means the tap fetches the cancellation charges and asks for confirmation before
            // cancelling.
            holder.btnCancelTrip.setOnClickListener(new CancelTripOnClickListener(position, holder.rltLayoutBookingHistoryButtons, true));

        }

        return view;
    }

    /**
     * The pattern pads to at least two integer digits with a '.' separator: 5.5 gives "05.50" and
     * 123.456 gives "123.46".
     */
    public String formatFigureToTwoPlaces(double d) {
        Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        return (myFormatter.format(d));
    }

    /**
     * Requests the cancellation charges before a trip is cancelled
     */
    private void getCancellationChargesApi() {
        // The result handler is built here, so it copies selectedPosition as it was set by the tap
        // that started this request.
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancellationChargesApiTask(activity,
                new CancellationChargesApiCallResult());
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
    }

    /**
     * Result for get cancellation charges Api
     */
    private class CancellationChargesApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * Copied when the request starts, so a tap on another row before the response arrives does
         * not change which trip this result targets.
         */
        private final int position = selectedPosition;

        @Override
        public void apiCallResult(String result) {
            // When no charges model is parsed, no dialog appears and nothing is cancelled.
            ChargesModel chargesModel = responseParser.getChargesModel(result);
            if (chargesModel != null) {
                // Restores the adapter field before the dialog is built, because TwoButtonDialog
                // copies selectedPosition in its field initialiser.
                selectedPosition = position;
                // The identifier "call_cancel_trip" is the value TwoButtonDialog checks before it
                // cancels.
                showTwoButtonDialog(chargesModel.getMessage(), "call_cancel_trip", true);
            }
        }
    }

    /**
     * Cancel Trip
     */
    private class CancelTripOnClickListener implements View.OnClickListener {

        private int position;
        boolean toGetCancellationCharges;

        public CancelTripOnClickListener(int position, LinearLayout rltLayoutBookingHistoryButtons, boolean toGetCancellationCharges) {
            this.position = position;
            this.toGetCancellationCharges = toGetCancellationCharges;
        }

        @Override
        public void onClick(View v) {
            // Stored on the adapter; the charges request and its dialog each keep the value
            // current when they are created.
            selectedPosition = position;
            if (toGetCancellationCharges) {
                getCancellationChargesApi();
            } else {
                // Direct cancellation for not-yet-started bookings. The rebind lets the rows
                // reflect whatever the delegate changed in the list.
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
                notifyDataSetChanged();
            }
        }
    }

    private void showTwoButtonDialog(String message, String identifier, boolean isCancellable) {
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources()
                .getString(R.string.yes), message, identifier, new TwoButtonDialog());
        commonMessageDialog.show();
        // Cancelability is set after show, on the dialog that is already displayed.
        commonMessageDialog.setCancelable(isCancellable);
    }

    public class TwoButtonDialog implements CommunicationInterface {
        /**
         * Position copied when the dialog callback is created, that is, when the charges dialog is
         * built.
         */
        private final int position = selectedPosition;

        @Override
        public void setCommunication(String value) {

            // Only the "call_cancel_trip" identifier cancels the trip; any other value leaves the
            // booking and the rows unchanged.
            if (value.equalsIgnoreCase("call_cancel_trip")) {
                cancelTripDelegate.cancelTripDelegate(position);
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Unlike TwoButtonDialog, this callback reads selectedPosition when it fires. It refreshes the
     * rows for any identifier but cancels only on "CANCEL_TRIP".
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String identifier) {
            if (identifier.equalsIgnoreCase("CANCEL_TRIP")) {
                cancelTripDelegate.cancelTripDelegate(selectedPosition);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Cancels the row index given at construction when the alert's OK button is pressed, then
     * refreshes the rows.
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
     * Call Driver
     */
    private class CallDriverOnClickListener implements View.OnClickListener {

        /**
         * Phone code and phone concatenated in getView at bind time.
         */
        private String telNum;

        public CallDriverOnClickListener(String phoneNumber) {
            this.telNum = phoneNumber;
        }

        @Override
        public void onClick(View v) {
            // A non-empty number starts a direct ACTION_CALL, which Android allows only when the
            // app holds the CALL_PHONE permission. A null or empty number shows the "driver number
            // unavailable" info dialog instead.
            if (telNum != null && !telNum.equalsIgnoreCase("")) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + telNum));
                activity.startActivity(callIntent);
            } else {
                CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                        activity.getResources().getString(R.string.ok), activity.getResources().getString(R.string.driver_number_unavailable), "",
                        dialogDelegate);
                commonInfoDialog.show();
                commonInfoDialog.setCancelable(true);
            }
        }
    }

    /**
     * View references for one inflated row, stored as its tag so that rebinding a recycled row
     * avoids repeated lookups.
     */
    class ViewHolder {
        TextView txtTripId;
        TextView txtDriverName;
        TextView txtDriverNoValue;
        TextView txtPickUp;
        TextView txtDestination;
        TextView txtCharges;
        TextView txtChargesValue;
        TextView txtDateAndTime;
        TextView txtCancelled;
        Button btnCancelTrip;
        Button btnCallDriver;
        LinearLayout rltLayoutBookingHistoryButtons;
    }


    /**
     * Recurses into every ViewGroup that has children and gives each leaf TextView (Buttons
     * included) the Myriad face. Empty ViewGroups and other views are left unchanged.
     */
    private void setAllTypeface(View v) {

        if ((v instanceof ViewGroup) && ((ViewGroup) v).getChildCount() != 0)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                setAllTypeface(((ViewGroup) v).getChildAt(i));
        else if (v instanceof TextView)
            ((TextView) v).setTypeface(typeFaceMyriad);
    }

    /**
     * Empty handler, so closing the info dialog triggers no further action.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String value) {

        }

    }
}
