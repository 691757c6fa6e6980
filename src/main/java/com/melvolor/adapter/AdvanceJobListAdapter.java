/*
 * Shows a driver's scheduled ride-later jobs as list rows and lets the driver accept, reject or
 * cancel them through the server. getView fills a recycled row from a TourDetailModel and uses its
 * status to choose which of the Accept, Reject and Cancel buttons show and which action each one
 * starts. A tap stores the row index and action label in adapter fields, then opens a yes/no
 * dialog. That dialog's delegate, DialogCommunicationDelegate, reads those fields and starts the
 * matching API task. Each task's result handler holds the job it was built for, then removes that
 * job from the shared list or marks it accepted, redraws the list and, after a removal, reports
 * the remaining count to the driver menu.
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
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.UserModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The constructor stores the caller's list object itself, so the removals and status changes made
 * here act on that same list.
 */
public class AdvanceJobListAdapter extends BaseAdapter implements AppConstants {
    private List<TourDetailModel> jobHistoryList;
    private LayoutInflater inflater;
    /**
     * Holder for the row bound most recently; every getView call replaces it.
     */
    private ViewHolder holder;
    private Activity activity;
    private Typeface typeFaceGeosansLight, typeFaceMyriad;
    private String localeCode;
    /**
     * One delegate is passed to every confirmation dialog, and it relies on selectedPosition and
     * tripAction having been set by the tap that opened the dialog.
     */
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    /**
     * Index of the row whose button was tapped last. The dialog delegate reads this field; the API
     * result handlers act on the job captured when their request was made.
     */
    int selectedPosition;
    /**
     * Localized label of the last tapped action (the cancel or accept string), compared by the
     * dialog delegate to choose which request to send.
     */
    private String tripAction;
    private DriverMenuActivity driverMenuActivity;
    private NumberFormat formatter;
    private UserModel userModel;
    private ResponseParser responseParser;

    /**
     * The activity must be both a DriverMenuActivity and a SlidingFragmentActivity, since it is
     * cast to each; the round font and the stored user JSON are loaded once here.
     */
    public AdvanceJobListAdapter(Activity activity, List<TourDetailModel> jobHistoryList) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.jobHistoryList = jobHistoryList;
        driverMenuActivity = (DriverMenuActivity) activity;
        this.typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("VarelaRound-Regular.ttf");
        responseParser = new ResponseParser(activity);
        Gson gson = new Gson();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        userModel=gson.fromJson(new AppPreferenceManager(activity).getUserData(),UserModel.class);
        formatter = ApplicationController.getNumberFormatter();
    }

    @Override
    public int getCount() {
        // Reads the shared list on each call, so a removal made by a result handler shows in the
        // count at once.
        return jobHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobHistoryList.get(position);
    }

    /**
     * Ids are list positions, so they shift when an earlier job is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder is created on every call but kept only for freshly inflated rows; recycled
        // rows replace it with the holder stored in their tag.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_advance_job, null);
            // Runs before the lookups below, so every TextView in the row, Buttons included,
            // starts with the round font.
            setAllTypeface(convertView);
            holder.txtTripId = (TextView) convertView.findViewById(R.id.txt_trip_id);
            holder.txtDateAndTime = (TextView) convertView
                    .findViewById(R.id.txt_time);
            holder.txtName = (TextView) convertView
                    .findViewById(R.id.txt_name);
            holder.txtPickUp = (TextView) convertView
                    .findViewById(R.id.txt_source);
            holder.txtDestination = (TextView) convertView
                    .findViewById(R.id.txt_destination);
            holder.txtCharges = (TextView) convertView.findViewById(R.id.txt_amount);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.btnReject =  (Button) convertView.findViewById(R.id.btn_reject);
            holder.btnCancel =  (Button) convertView.findViewById(R.id.btn_cancel);

            holder.btnAccept =  (Button) convertView.findViewById(R.id.btn_accept);
            holder.rltLayoutBookingHistoryButtons=(LinearLayout)convertView.findViewById(R.id.rlt_layout_booking_history_buttons);

            // Loaded from assets once per inflated row, not on every bind.
            typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                    "Varela-Regular.ttf");
            holder.txtCarType = (TextView) convertView.findViewById(R.id.txt_car_type);
            holder.ivCarType = (ImageView) convertView.findViewById(R.id.iv_car_type);

            // font for car type text and buttons
            holder.txtCarType.setTypeface(typeFaceGeosansLight);
            // Overrides the round font set earlier on Accept and Reject, while Cancel keeps the
            // round one.
            holder.btnAccept.setTypeface(typeFaceGeosansLight);
            holder.btnReject.setTypeface(typeFaceGeosansLight);
            // The tag lets later binds of this row reuse these lookups instead of calling
            // findViewById again.
            convertView.setTag(holder);
        } else {
            // Recycled rows keep visibility and listeners from their previous item. Each listed
            // status below sets the button visibility it needs.
            holder = (ViewHolder) convertView.getTag();
        }

        // The raw server status is shown first, and the branches below replace it with a localized
        // label for every status except expired and statuses not listed.
        holder.txtStatus.setText(jobHistoryList.get(position).getStatus());

        final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        // Formats the charge with two decimals and a US dot separator whatever the device locale,
        // e.g. "12.5" becomes "12.50"; the charge string must parse as a double.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);
        holder.txtCharges.setText(activity.getString(R.string.currency_name) + " " + decimalFormat.format(Double.parseDouble(jobHistoryList.get(position).getCharges())));
        // Pickup time is shown as day/month/year with a 12-hour clock and an AM/PM marker.
        String dateTime = DateUtils.getInstance().getDateFromLong(jobHistoryList.get(position).getRideLaterPickupTime(), "dd/MM/yyyy, hh:mm aa");
        holder.txtDateAndTime.setText("" + dateTime);
        holder.txtDestination.setText(jobHistoryList.get(position)
                .getDestinationAddress());
        holder.txtPickUp.setText(jobHistoryList.get(position).getSourceAddress());
        // A null or empty first name shows the placeholder instead of a name.
        if (jobHistoryList.get(position).getFirstName() != null && !jobHistoryList.get(position).getFirstName().equalsIgnoreCase("")) {
            holder.txtName.setText(jobHistoryList.get(position).getFirstName() + " " + jobHistoryList.get(position).getLastName());
        } else {
            holder.txtName.setText("----");
        }

        holder.txtTripId.setText(activity.getString(R.string.trip_id) + " " + jobHistoryList.get(position).getUserTourId());
        // setting vehicle information here

        if (!TextUtils.isEmpty(jobHistoryList.get(position).getCarTypeId())) {
            // Ids are trimmed before matching, so " 2 " selects type 2; an id other than 1 to 4
            // leaves the image and label as they already were.
            if (jobHistoryList.get(position).getCarTypeId().trim().equals("1")) {
                holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_1);
                holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_1));
            } else if (jobHistoryList.get(position).getCarTypeId().trim().equals("2")) {
                holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_2);
                holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_2));
            } else if (jobHistoryList.get(position).getCarTypeId().trim().equals("3")) {
                holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_3);
                holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_3));
            } else if (jobHistoryList.get(position).getCarTypeId().trim().equals("4")) {
                holder.ivCarType.setImageResource(R.drawable.img_advance_book_vehicle_type_4);
                holder.txtCarType.setText(activity.getResources().getString(R.string.cartype_4));
            }
        }
        // getStatus must be non-null here, since equalsIgnoreCase is called on it; statuses match
        // regardless of case.
        if (jobHistoryList.get(position).getStatus().equalsIgnoreCase("rl-new")) {
            holder.txtStatus.setText(R.string.pending);
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnReject.setVisibility(View.VISIBLE);
            // Reject carries the cancel label, so confirming it sends the same cancel request as
            // the Cancel button.
            holder.btnReject.setOnClickListener(new CancelTripOnClickListener(position,activity.getString(R.string.cancel), activity.getString(R.string.trip_cancel_msg)));
            holder.btnAccept.setOnClickListener(new CancelTripOnClickListener(position,activity.getString(R.string.accept), activity.getString(R.string.trip_accept_msg)));
        } else if (jobHistoryList.get(position).getStatus().equalsIgnoreCase("rl-assigned") || jobHistoryList.get(position).getStatus().equalsIgnoreCase("rl-reassigned")) {
            // Assigned and reassigned jobs get the same two buttons as new ones; only the status
            // label differs.
            holder.txtStatus.setText(R.string.assigned_to_you);
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnAccept.setVisibility(View.VISIBLE);
            holder.btnReject.setVisibility(View.VISIBLE);
            holder.btnAccept.setOnClickListener(new CancelTripOnClickListener(position,activity.getString(R.string.accept), activity.getString(R.string.trip_accept_msg)));
            holder.btnReject.setOnClickListener(new CancelTripOnClickListener(position,activity.getString(R.string.cancel), activity.getString(R.string.trip_cancel_msg)));
        } else if (jobHistoryList.get(position).getStatus().equalsIgnoreCase("rl-accepted")) {
            // Once a job is accepted, only Cancel is offered.
            holder.txtStatus.setText(R.string.accepted_by_you);
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnCancel.setOnClickListener(new CancelTripOnClickListener(position,activity.getString(R.string.cancel), activity.getString(R.string.trip_cancel_msg)));
        } else if (jobHistoryList.get(position).getStatus().equalsIgnoreCase("expired")) {
            // Expired rows keep the raw status text, show no buttons and replace the passenger
            // name with the placeholder.
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
            holder.btnCancel.setVisibility(View.GONE);
            holder.txtName.setText("----");
        }
        return convertView;
    }

    /**
     * Each listener holds its own row position and action label, fixed when the row was bound.
     */
    private class CancelTripOnClickListener implements View.OnClickListener {

        private int position;
        private String status,message;

        public CancelTripOnClickListener(int position, String status, String message) {
            this.position=position;
            this.status=status;
            this.message=message;
        }

        @Override
        public void onClick(View v) {
            // Both fields must be set before the dialog opens, since the shared delegate reads
            // them when the dialog reports back.
            selectedPosition = position;
            tripAction = status;
            // The action label is passed to the dialog as its action argument and is also kept in
            // tripAction.
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), message, status, dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    class ViewHolder {
        TextView txtDateAndTime, txtName, txtPickUp, txtDestination, txtCharges, txtStatus, txtCarType, txtTripId;
        ImageView ivCarType;
        LinearLayout rltLayoutBookingHistoryButtons;
        Button btnCancel, btnReject, btnAccept;

    }

    // Setting the typeface on all text views
    private void setAllTypeface(View view) {
        // If the view is a ViewGroup
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            // Walks the view tree depth-first; a ViewGroup with no children is neither descended
            // into nor given a font.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }

    /**
     * Keeps the job object from construction time, so a later removal that shifts positions does
     * not change which job this result applies to.
     */
    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        int position;
        TourDetailModel tour;

        public CancelTripApiCallResult(int position) {
            this.position = position;
            this.tour = jobHistoryList.get(position);
        }

        @Override
        public void apiCallResult(String result) {
            // Turns on the parser's error-dialog flag before either model is read from the
            // response.
            responseParser.setToShowErrorDailog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // A null success model sends the response down the error path, and among errors only
            // status 400 changes the list.
            if (messageModel == null) {
                if (responseParser.getErrorModel(result).getStatusCode() == 400) {
                    // This removes the job captured when the request was made, even if another
                    // row was tapped meanwhile.
                    jobHistoryList.remove(tour);
                    notifyDataSetChanged();
                    if (driverMenuActivity != null) {
                        // Reports the new count to the driver menu, e.g. 3 jobs becoming 2 after
                        // this removal.
                        driverMenuActivity.showAdvanceTripMessage(jobHistoryList.size());
                    }
                }
            } else {
                // List.remove(Object) drops the first equal job and does nothing if it is already
                // gone; a success response must carry at least one message, and its first one is
                // shown in the toast.
                if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    jobHistoryList.remove(tour);
                    showToast(messageModel.getMessages()[0]);
                    notifyDataSetChanged();
                    if (driverMenuActivity != null) {
                        driverMenuActivity.showAdvanceTripMessage(jobHistoryList.size());
                    }
                }
            }
        }
    }

    /**
     * Uses the same job capture and 400 handling as the cancel handler and differs only on
     * success.
     */
    private class AcceptTripApiCallResult implements ApiCallAsyncTaskDelegate {

        int position;
        TourDetailModel tour;

        public AcceptTripApiCallResult(int position) {
            this.position = position;
            this.tour = jobHistoryList.get(position);
        }

        @Override
        public void apiCallResult(String result) {
            responseParser.setToShowErrorDailog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel == null) {
                if (responseParser.getErrorModel(result).getStatusCode() == 400) {
                    jobHistoryList.remove(tour);
                    notifyDataSetChanged();
                    if (driverMenuActivity != null) {
                        driverMenuActivity.showAdvanceTripMessage(jobHistoryList.size());
                    }
                }
            } else {
                if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    // Changing the status in place makes the next bind show the accepted label
                    // with only Cancel visible, e.g. an rl-new row loses Accept and Reject.
                    tour.setStatus("rl-accepted");
                    showToast(messageModel.getMessages()[0]);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts the cancel request for the job at the given position; the handler captures that job
     * now, before the request runs.
     */
    public void cancelTripDelegate(int position) {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelRideLaterTripDriverApiTask(jobHistoryList.get(position).getTourId(), activity, new CancelTripApiCallResult(position));
        // The task is passed itself as its execute argument.
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
    }

    /**
     * Follows the same pattern for accepting, with the job captured when the handler is built.
     */
    public void acceptTripDelegate(int position) {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getAcceptRidelaterApiTask(jobHistoryList.get(position).getTourId(), activity, new AcceptTripApiCallResult(position));
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String dialogAction) {
        }
    }

    /**
     * Both result handlers use this to show the server's first message in the adapter's round
     * font.
     */
    public void showToast(String message) {
        Toast toast = null;
        toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        // The default toast view is a LinearLayout whose first child is the text; text toasts
        // have no view on newer Android.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            ((TextView) toastLayout.getChildAt(0)).setTypeface(typeFaceMyriad);
        }
        toast.show();
    }

    /**
     * The cancel branch is chosen from the stored tripAction, while the accept branch is chosen
     * from the string passed in; if neither matches, no request is sent.
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            if (tripAction.equalsIgnoreCase(activity.getString(R.string.cancel))) {
                cancelTripDelegate(selectedPosition);
                // Redraws right after starting the request, but the list itself changes only when
                // the result handler runs.
                notifyDataSetChanged();
            } else if (message.equalsIgnoreCase(activity.getString(R.string.accept))) {
                acceptTripDelegate(selectedPosition);
                notifyDataSetChanged();
            }
        }
    }
}
