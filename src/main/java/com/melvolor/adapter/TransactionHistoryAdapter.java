/*
 * Lists a user's payment transactions in a list adapter and lets pending ones be confirmed over
 * the network. getView binds each TransactionHistoryModel row and picks one of two layouts:
 * pending rows get a confirm button, settled rows get status text and an icon. Tapping confirm
 * runs transactionConfirmApi, whose TransactionConfirmResult callback rewrites that model's
 * status, refreshes the list and shows the server's message in a CommonInfoDialog. DialogDelegate
 * then reacts to that dialog's OK and may close the activity. The adapter keeps the caller's list
 * by reference, so status changes made here are visible to whoever owns that list.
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
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TransactionHistoryModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.Logger;

import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {

    private Activity activity;

    private LayoutInflater inflater;

    private List<TransactionHistoryModel> transactionHistoryModels;

    private Typeface typeFaceMyriad;

    private Typeface typeFaceGeosans;

    private ResponseParser responseParser;

    private AppPreferenceManager appPreferenceManager;


    /**
     * The activity must be a SlidingFragmentActivity, because both typefaces are created through
     * that cast; any other Activity throws ClassCastException here. The list is stored as given,
     * not copied.
     */
    public TransactionHistoryAdapter(Activity activity, List<TransactionHistoryModel> passengerBookingHistoryList) {
        this.activity = activity;

        inflater = LayoutInflater.from(activity);

        appPreferenceManager = new AppPreferenceManager(activity);

        transactionHistoryModels = passengerBookingHistoryList;

        typeFaceMyriad = ((SlidingFragmentActivity) activity).createTypeFace("VarelaRound-Regular.ttf");

        typeFaceGeosans = ((SlidingFragmentActivity) activity).createTypeFace("Varela-Regular.ttf");

        responseParser = new ResponseParser(activity);
    }

    @Override
    public int getCount() {
        return transactionHistoryModels.size();
    }

    @Override
    public Object getItem(int i) {
        return transactionHistoryModels.get(i);
    }

    /**
     * Row ids are simply positions, so an id changes if the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds or reuses one row. A fresh row is inflated, gets the Myriad typeface on every text
     * view, and has its child views cached in a ViewHolder stored as its tag; a recycled row reads
     * that tag back instead.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (position == 0) {
            Logger.debug("Position -->" + position);
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_transaction_action, null, false);

            setAllTypeface(convertView);

            holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
            holder.txtAmountValue = (TextView) convertView.findViewById(R.id.txt_amount_value);

            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txtDateValue = (TextView) convertView.findViewById(R.id.txt_date_value);

            holder.txtOrderId = (TextView) convertView.findViewById(R.id.txt_orderid);
            holder.txtOrderIdValue = (TextView) convertView.findViewById(R.id.txt_orderid_value);
            holder.btnConfirmPayment = (Button) convertView.findViewById(R.id.btn_confirm_pay);

            holder.txtLiveTransaction = (TextView) convertView.findViewById(R.id.txt_live_transaction);

            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.txtStatusValue = (TextView) convertView.findViewById(R.id.txt_status_value);

            holder.txtTransacionModeName = (TextView) convertView.findViewById(R.id.txt_transaction_mode_name);

            holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_transaction_status);
            holder.imgTransactionType = (ImageView) convertView.findViewById(R.id.img_transaction_type);
            holder.imgTransactionLogo = (ImageView) convertView.findViewById(R.id.img_icon_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every optional view is hidden first because a recycled row may still show widgets for a
        // different status; each branch below then turns on only the views it needs.
        holder.btnConfirmPayment.setVisibility(View.GONE);
        holder.txtLiveTransaction.setVisibility(View.GONE);
        holder.txtStatus.setVisibility(View.GONE);
        holder.txtStatusValue.setVisibility(View.GONE);
        holder.imgTransactionLogo.setVisibility(View.GONE);
        holder.imgStatus.setVisibility(View.GONE);
        holder.imgTransactionType.setVisibility(View.GONE);
        holder.txtTransacionModeName.setVisibility(View.GONE);

        // A null status is replaced with an empty string in the model itself, so the
        // equalsIgnoreCase calls below cannot fail and later redraws see the same value; an empty
        // status falls to the settled branch.
        if (transactionHistoryModels.get(position).getStatus() == null) {
            transactionHistoryModels.get(position).setStatus("");
        }
        if (transactionHistoryModels.get(position).getStatus().equalsIgnoreCase("Pending")) {
            holder.btnConfirmPayment.setOnClickListener(new ConfirmPaymentOnClickListener(position));
            holder.txtOrderIdValue.setText(transactionHistoryModels.get(position).getOrderId());
            // createdAt must hold a decimal long, or Long.parseLong throws NumberFormatException
            // and the row cannot be drawn; the same holds in the settled branch.
            holder.txtDateValue.setText(new DateUtils().getDateFromLong(Long.parseLong(transactionHistoryModels.get(position).getCreatedAt()), "dd MMM yyyy     hh:mm:ss aa"));
            holder.txtAmountValue.setText(transactionHistoryModels.get(position).getAmount());
            holder.btnConfirmPayment.setVisibility(View.VISIBLE);
            holder.imgTransactionLogo.setVisibility(View.VISIBLE);
            holder.txtLiveTransaction.setVisibility(View.VISIBLE);

        } else {

            holder.txtOrderIdValue.setText(transactionHistoryModels.get(position).getOrderId());
            holder.txtDateValue.setText(new DateUtils().getDateFromLong(Long.parseLong(transactionHistoryModels.get(position).getCreatedAt()), "dd MMM yyyy      hh:mm:ss aa"));
            holder.txtAmountValue.setText(transactionHistoryModels.get(position).getAmount());
            holder.txtStatusValue.setText(transactionHistoryModels.get(position).getStatus());
            holder.imgTransactionType.setImageResource(R.drawable.paystack_icon);
            holder.txtTransacionModeName.setVisibility(View.VISIBLE);
            holder.imgTransactionType.setVisibility(View.VISIBLE);
            holder.txtTransacionModeName.setText(transactionHistoryModels.get(position).getPaymentType());
            holder.txtStatusValue.setVisibility(View.VISIBLE);
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setVisibility(View.VISIBLE);
            // Only a status of "failed", in any case, shows the failed image; any other settled
            // status, including an empty one, shows the success image.
            if (transactionHistoryModels.get(position).getStatus().equalsIgnoreCase("failed")) {
                holder.imgStatus.setImageResource(R.drawable.img_failed);
            } else {
                holder.imgStatus.setImageResource(R.drawable.img_success);
            }

        }
        return convertView;
    }

    /**
     * Click handler bound per row. It stores only the position and looks the model up in the list
     * at click time, so it acts on whatever record sits at that position when tapped.
     */
    private class ConfirmPaymentOnClickListener implements View.OnClickListener {

        private int position;

        private String status;

        public ConfirmPaymentOnClickListener(int position) {
            this.position = position;

            this.status = status;
        }

        @Override
        public void onClick(View view) {

            // The record is captured when the request starts, and the result is written to that
            // record when the reply arrives.
            transactionConfirmApi(transactionHistoryModels.get(position));

        }
    }

    /**
     * Cached child views of one row, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView txtAmount,
                txtAmountValue,
                txtDate, txtDateValue,
                txtOrderId, txtOrderIdValue,
                txtLiveTransaction,
                txtStatus, txtStatusValue, txtTransacionModeName;

        ImageView imgTransactionType, imgTransactionLogo, imgStatus;

        Button btnConfirmPayment;
    }


    /**
     * Walks the view tree depth first: a ViewGroup with children recurses into each child, and any
     * other view gets the Myriad typeface if it is a TextView, which includes Buttons. A ViewGroup
     * with no children is left alone.
     */
    private void setAllTypeface(View v) {
        if (v instanceof ViewGroup
                && ((ViewGroup) v).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeFaceMyriad);
        }
    }


    /**
     * Starts the confirm request for one record. The result delegate wraps that same model object,
     * so the callback updates the record directly rather than by position.
     */
    private void transactionConfirmApi(TransactionHistoryModel transactionHistoryModel) {
        TransactionConfirmResult transactionHistoryResult = new TransactionConfirmResult(transactionHistoryModel);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.MoovPaymentConfirmTask(activity, transactionHistoryModel, transactionHistoryResult);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class TransactionConfirmResult implements ApiCallAsyncTaskDelegate {

        private final TransactionHistoryModel model;

        TransactionConfirmResult(TransactionHistoryModel model) {
            this.model = model;
        }

        @Override
        public void apiCallResult(String result) {
            // The raw response is matched on literal JSON fragments: a SUCCESS type marks the
            // model "success", an ERROR-BUSSINESS type marks it "failed", and any other reply
            // leaves the status unchanged, so the row stays pending and keeps its confirm button.
            if (result.contains("\"type\":\"SUCCESS\"")) {
                model.setStatus("success");
            } else if (result.contains("\"type\":\"ERROR-BUSSINESS\"")) {
                model.setStatus("failed");
            }
            // Redraws the list so the row switches to the layout that matches its new status.
            notifyDataSetChanged();
            // The error listener is attached to the shared parser only while getSuccessModel runs
            // and is removed right after, so later parses do not pick it up.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            MessageModel tempModels = responseParser.getSuccessModel(result);
            responseParser.setAlertDialogListener(null);
            // When a message model comes back, its first message is shown in a non-cancelable
            // dialog tagged Transaction_History, the id that DialogDelegate checks for.
            if (tempModels != null) {
                showDialog(tempModels.getMessages()[0], "Transaction_History", false);
                Logger.debug("moov money result" + result);
            }

        }
    }


    /**
     * setCancelable is applied after show(); the dialog reports its id back through a new
     * DialogDelegate when dismissed.
     */
    private void showDialog(String message, String communicationId, boolean isCancelable) {
        CommonInfoDialog commonDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, communicationId, new DialogDelegate());
        commonDialog.show();
        commonDialog.setCancelable(isCancelable);
    }


    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String communicationId) {


            // Only the Transaction_History dialog acts here: if both low-credit preference flags
            // are true, the low-credit status is cleared and the activity finishes with RESULT_OK
            // for whatever started it.
            if (communicationId.equalsIgnoreCase("Transaction_History")) {
                if (appPreferenceManager.getIsLowCreditUpdate() && new AppPreferenceManager(activity).getLowCreditStatus()) {
                    new AppPreferenceManager(activity).setLowCreditStatus(false);
                    new AppPreferenceManager(activity).setLowCreditStatus(false);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }


    /**
     * Its OK handler is empty, so closing the parser's alert triggers nothing further.
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

        }
    }
}
