/*
 * Shows the driver the cash amount due at trip end and submits what was actually collected.
 * onCreate decodes an EndTripModel from the END_TRIP_JSON extra, formats its amounts to two
 * decimals and pre-fills the editable amount with the amount to collect. The button opens a
 * CommonMessageDialog whose "cash_collect" answer reaches DialogCommunicationDelegate, which calls
 * callCashCollectApi. EndTripApiCallResult handles the server reply; on payment status 200 it
 * opens the invoice screen with the extras read in getValueFromBundle and marks the tour ended.
 * Back navigation is blocked, so the screen is left only through this path.
 */
package com.melvolor.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonMessageDialog;
import com.melvolor.model.EndTripModel;
import com.melvolor.model.EndTripPaymentModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CashCollectActivity extends AbstractFragmentActivity {
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private Activity activity;
    //UI
    private Button btnCashCollected;
    private EditText etActualAmount;
    private TextView txtTotalInvoice, txtPromocodeDiscount, txtWalletAdjustment, txtRemainingDiscount,
            txtCurrencyAmount, txtMinusSymbol, txtPromocodeDiscountLabel, txtTotalTaxValue, txtPhoneBookingChargesValue,txtPhoneBookingCharges;
    private CommonMessageDialog commonMessageDialog;
    private DecimalFormat decimalFormat;
    private int invoiceTotal, promoCodeDiscount, remainingPromoDiscount, walletNegative;
    /**
     * amountToCollect is the amount due from the decoded model and is sent as cashToBeCollected in
     * both the model and the request.
     */
    private double amountToCollect;
    private String tripDateTime, tourId, userTourId, passengerFirstName, passengerLastName,
            tripStatus;
    private double sLat, sLng, dLat, dLng;
    private EndTripModel endTripModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_collect);
        String jsonCashCollect = getIntent().getStringExtra("END_TRIP_JSON");
        String message = getIntent().getStringExtra("END_TRIP_RESPONSE");
        Gson gsonCashCollect = new Gson();
        // The END_TRIP_JSON extra must hold the model's JSON; the amount reads below use the
        // result without a null check.
        endTripModel = gsonCashCollect.fromJson(jsonCashCollect, EndTripModel.class);
        activity = this;
        initUI();
        setListeners();
        // Trip identifiers and coordinates are cached here for the invoice screen opened after a
        // successful request.
        getValueFromBundle();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        // Create a formatter symbols object for the locale
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

// Create a decimal format using the format symbols
        decimalFormat = new DecimalFormat("0.00", otherSymbols);
        decimalFormat.setMaximumFractionDigits(2);
        amountToCollect = endTripModel.getAmountToCollect();
        double invoiceTotal = endTripModel.getInvoiceTotal();
        double promocodeDiscount = endTripModel.getPromoCodeDiscount();
        double walletNegativeAmount = endTripModel.getUsedCredits();
        double adjustRemainingPromoDiscount = endTripModel.getRemainingPromoDiscount();
        double walletDeductionAmount = endTripModel.getUsedCredits();
        double totalTaxAmount = endTripModel.getTotalTaxAmount();
        double phoneBookingCharges = endTripModel.getPhoneBookingCharges();
        // All money texts share decimalFormat; most are prefixed with the currency_name string and
        // a space, while the headline amount is shown without it.
        txtCurrencyAmount.setText("" + decimalFormat.format(amountToCollect));
        // The editable field starts at the amount due, so confirming without editing submits that
        // same amount.
        etActualAmount.setText("" + decimalFormat.format(amountToCollect));
        txtTotalInvoice.setText(getString(R.string.currency_name) + " " + decimalFormat.format(invoiceTotal));
        txtRemainingDiscount.setText(getString(R.string.currency_name) + " " + decimalFormat.format(adjustRemainingPromoDiscount));
        txtWalletAdjustment.setText(getString(R.string.currency_name) + " " + decimalFormat.format(walletDeductionAmount));
        txtTotalTaxValue.setText(getString(R.string.currency_name) + " " + decimalFormat.format(totalTaxAmount));
        // Phone booking rows appear only for a positive charge; a zero or negative charge hides
        // both label and value.
        if(phoneBookingCharges>0){
            txtPhoneBookingChargesValue.setText(getString(R.string.currency_name) + " " + decimalFormat.format(phoneBookingCharges));
            txtPhoneBookingCharges.setVisibility(View.VISIBLE);
            txtPhoneBookingChargesValue.setVisibility(View.VISIBLE);
        } else {
            txtPhoneBookingCharges.setVisibility(View.GONE);
            txtPhoneBookingChargesValue.setVisibility(View.GONE);
        }

        if (promocodeDiscount > 0.0) {
            txtPromocodeDiscountLabel.setVisibility(View.VISIBLE);
            txtPromocodeDiscount.setVisibility(View.VISIBLE);
            txtPromocodeDiscount.setText(getString(R.string.currency_name) + " " + decimalFormat.format(promocodeDiscount));
        } else {
            txtPromocodeDiscountLabel.setVisibility(View.GONE);
            txtPromocodeDiscount.setVisibility(View.GONE);
        }
        // The wallet sign follows getUsedCredits. A positive value shows "-" with the value, and a
        // negative one shows "+" with its magnitude, so -4.5 is shown as "+" and 4.50. Zero hides
        // the symbol but keeps its space.
        if (walletDeductionAmount > 0.0) {
            txtMinusSymbol.setText("-");
        } else {
            txtMinusSymbol.setText("+");
            if (walletDeductionAmount != 0.0) {
                txtWalletAdjustment.setText(activity.getResources().getString(R.string.currency_name) + " " + decimalFormat.format(-1 * walletDeductionAmount));
            } else {
                txtMinusSymbol.setVisibility(View.INVISIBLE);
            }
        }
        endTripModel.setCashToBeCollected(amountToCollect);
        // Places the cursor after the pre-filled amount so typing edits from the end.
        etActualAmount.setSelection(etActualAmount.getText().length());
        setStatusBar();
    }

    /**
     * get value from last activity
     */

    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra("tourId");
        userTourId = getIntent().getStringExtra("userTourId");
        tripDateTime = getIntent().getStringExtra("tripDateTime");
        tripStatus = getIntent().getStringExtra("trip_status");
        // A missing trip_status extra becomes an empty string; the coordinates below default to
        // 0.0 when absent.
        if (tripStatus == null)
            tripStatus = "";
        passengerFirstName = getIntent().getStringExtra("PASSENGER_FIRST_NAME");
        passengerLastName = getIntent().getStringExtra("PASSENGER_LAST_NAME");
        sLat = getIntent().getDoubleExtra("S_LAT", 0.0);
        sLng = getIntent().getDoubleExtra("S_LNG", 0.0);
        dLat = getIntent().getDoubleExtra("D_LAT", 0.0);
        dLng = getIntent().getDoubleExtra("D_LNG", 0.0);
    }

    /**
     * set listener on view
     */
    private void setListeners() {
        btnCashCollected.setOnClickListener(new CashCollectActivity.CashCollectedOnClickListener());
    }

    @Override
    public void initUI() {
        // The inherited header views are adjusted after the base setup: the notification count and
        // left button are hidden and the title is set.
        super.initUI();
        txtNotificationCount.setVisibility(View.GONE);
        txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
        txtTotalInvoice = (TextView) findViewById(R.id.txt_invoice_total_value);
        txtPromocodeDiscount = (TextView) findViewById(R.id.txt_promocode_discount_value);
        txtWalletAdjustment = (TextView) findViewById(R.id.txt_wallet_deduction_value);
        txtRemainingDiscount = (TextView) findViewById(R.id.txt_remaining_promocode_discount_value);
        txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
        btnCashCollected = (Button) findViewById(R.id.btn_cash_collected);
        etActualAmount = (EditText) findViewById(R.id.et_actual_amount);
        txtMinusSymbol = (TextView) findViewById(R.id.txt_minus_synbol_view);
        txtPromocodeDiscountLabel = (TextView) findViewById(R.id.txt_promocode_discount);
        txtTotalTaxValue = (TextView) findViewById(R.id.txt_total_tax_value);
        txtPhoneBookingCharges = (TextView) findViewById(R.id.txt_phone_booking_charges);
        txtPhoneBookingChargesValue = (TextView)findViewById(R.id.txt_phone_booking_charges_value);
        ibtnLeft.setVisibility(View.GONE);
        txtHeader.setText(R.string.collect_cash);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does nothing but show this toast; the driver must go
        // through the collect flow.
        Toast.makeText(CashCollectActivity.this, R.string.please_collect_cash_or_not_received_and_end_trip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Api call cash collect
     */
    private void callCashCollectApi() {
        // A new model is built rather than sending the screen's model. It carries only the typed
        // amount, the due amount and the received flag, plus the tour id, distance and waiting
        // time copied from the decoded model.
        EndTripModel endTripModel = new EndTripModel();
        // The amount sent is the text the driver typed in etActualAmount.
        endTripModel.setCashCollected(Double.parseDouble(etActualAmount.getText().toString().trim()));
        endTripModel.setCashReceived(true);
        endTripModel.setCashToBeCollected(amountToCollect);
        endTripModel.setTourId(this.endTripModel.getTourId());
        endTripModel.setDistance(this.endTripModel.getDistance());
        endTripModel.setWaitingTime(this.endTripModel.getWaitingTime());
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripModel, CashCollectActivity.this,
                new CashCollectActivity.EndTripApiCallResult(endTripModel));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    /**
     * on a "cash_collect" message, marks the cash as received and calls the cash collect api
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String fragmentName) {
            try {
                // The confirm dialog is dismissed whatever the answer; only "cash_collect" goes
                // further.
                if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
                    commonMessageDialog.dismiss();
                }
                if (fragmentName.equalsIgnoreCase("cash_collect")) {
                    // Blank or whitespace-only input stops here without any request.
                    if (etActualAmount.getText().toString() != null && etActualAmount.getText().toString().trim().length() > 0) {
                        // These updates change the screen's decoded model; the request body itself
                        // is assembled separately in callCashCollectApi.
                        endTripModel.setAmountToCollect(0.0);
                        endTripModel.setPaymentStatusCode(null);
                        endTripModel.setMessage(null);
                        endTripModel.setCashToBeCollected(amountToCollect);
                        endTripModel.setCashReceived(true);
                        callCashCollectApi();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * go to tour invoice screen
     */

    private void gotoTourInvoiceActivity(EndTripModel endTripModel) {
        // Only the extras saved by getValueFromBundle are forwarded, with CARD set to false;
        // switchToActivity is inherited.
        Bundle bundle = new Bundle();
        bundle.putString("tripDateTime", tripDateTime);
        bundle.putString("tourId", tourId);
        bundle.putString("userTourId", userTourId);
        bundle.putString("PASSENGER_FIRST_NAME", passengerFirstName);
        bundle.putString("PASSENGER_LAST_NAME", passengerLastName);
        bundle.putDouble("S_LAT", sLat);
        bundle.putDouble("S_LNG", sLng);
        bundle.putDouble("D_LAT", dLat);
        bundle.putDouble("D_LNG", dLng);
        bundle.putBoolean("CARD", false);
        switchToActivity(this, JobHistoryInvoiceActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * gets invoked when request is finished and result is received from the server.
     */
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {
        private EndTripModel endTripModel;

        public EndTripApiCallResult(EndTripModel endTripModel) {
            this.endTripModel = endTripModel;
        }

        @Override
        public void apiCallResult(String result) {
            // A reply containing an HTML page header is treated as a server error and only shows a
            // generic toast.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                // responseParser is inherited; a null result from getSuccessModel ends handling
                // silently.
                MessageModel messageModel = responseParser.getSuccessModel(result);
                if (messageModel != null) {
                    Gson gson = new Gson();
                    EndTripPaymentModel endTripPaymentModel = gson.fromJson(result, EndTripPaymentModel.class);
                    // Only payment status 200 proceeds; any other status leaves the driver on this
                    // screen with no message.
                    if (endTripPaymentModel.getPaymentStatusCode() == 200) {
                        Toast.makeText(CashCollectActivity.this, endTripPaymentModel.getMessage(), Toast.LENGTH_SHORT).show();
                        gotoTourInvoiceActivity(endTripModel);
                        // The tour's status is set to "ended" right after the invoice screen is
                        // started.
                        TourDetailModel.updateTourStatus(tourId, "ended");
                    }
                }

            }
        }
    }


    /**
     * private inner class for cash collected button on click events
     */
    private class CashCollectedOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A fresh dialog is made per tap and kept in the field so the delegate can dismiss it;
            // its "cash_collect" tag is the value setCommunication checks.
            commonMessageDialog = new CommonMessageDialog(activity, getString(R.string.no), getString(R.string.yes),
                    getString(R.string.cash_collect_msg), "cash_collect", dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }
}
