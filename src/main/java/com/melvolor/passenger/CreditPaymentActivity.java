/*
 * Shows an amount to pay and the stored credit balance, and lets the user pick a card and pay with
 * it. The card comes from AddCardActivity, started with request code 9191. That screen returns the
 * card as CardDetailsModel JSON; onActivityResult parses it, shows the card number and swaps the
 * add button for the change button. Pay now sends an asynchronous payment request only once that
 * model holds a card number; otherwise it offers a dialog whose OK button opens the add-card
 * screen. After a successful payment an info dialog appears, and its "transaction_history" action,
 * passed back through DialogDelegate, closes this screen with RESULT_OK.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.TwoButtonActionDialog;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.CreditModel;
import com.melvolor.model.MakePaymentModel;
import com.melvolor.model.MessageModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppPreferenceManager;

public class CreditPaymentActivity extends AbstractFragmentActivity {
    private Activity activity;
    private ApiCallAsyncTask makePaymentApiCallAsyncTask;
    private Button btnPaynow, btnAddCard, btnChangeCard;
    private TextView txtCurrentCredits, txtCardNumber, txtPayAmount;
    private TwoButtonActionDialog twoButtonActionDialog;
    private String formattedCardNumber;
    private MakePaymentModel makePaymentModel;
    private CardDetailsModel cardDetailsModel;
    private boolean isWallet;
    /**
     * The amount comes from the "Amount" extra, defaulting to 0, and is used both for display and
     * in the payment request.
     */
    private int amount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_payment);
        this.activity = this;
        if (getIntent().hasExtra("Amount")) {
            amount = getIntent().getExtras().getInt("Amount", 0);
        }
        // The screen starts with an empty model, so the pay-now check sees no card until one comes
        // back through request 9191.
        cardDetailsModel = new CardDetailsModel();
        setStatusBar();
        initUI();
        setUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(activity.getResources().getString(R.string.app_credits));
        txtNotificationCount.setVisibility(View.GONE);
        txtPayAmount = (TextView) findViewById(R.id.txt_order_amount);
        btnPaynow = (Button) findViewById(R.id.btn_paynow);
        txtCurrentCredits = (TextView) findViewById(R.id.txt_current_bal_val);

        // The balance is read from preferences once, at startup, and shown after the currency
        // name, for example as the currency name followed by " 13".
        txtCurrentCredits.setText(getString(R.string.currency_name) + " "
                + new AppPreferenceManager(activity).getCreditBalance());

        txtCardNumber = (TextView) findViewById(R.id.txt_card_no_temp);
        btnAddCard = (Button) findViewById(R.id.btn_add_card);
        btnChangeCard = (Button) findViewById(R.id.btn_change_card);
        initListener();
    }

    /**
     * This method is used to show payment ui
     */
    private void setUI() {
        // Initial state: no card is selected, so only the add button is visible.
        btnAddCard.setVisibility(View.VISIBLE);
        btnChangeCard.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        txtPayAmount.setText(activity.getResources().getString(R.string.currency_name) + " " + amount);

    }

    /**
     * This method is used to set clickable listeners
     */
    private void initListener() {
        btnPaynow.setOnClickListener(new PayNowClickListener());
        btnChangeCard.setOnClickListener(new changeCardListener());
        btnAddCard.setOnClickListener(new addCardListener());

    }

    /**
     * This method is used to show custom dialog
     *
     * @param message      to be shown
     * @param isCancelable if it is cancellable or not
     * @param on2nd        click listener
     * @param oncanceldago click listener
     */
    private void showActionDialog(String message, boolean isCancelable, View.OnClickListener on2nd, View.OnClickListener oncanceldago) {
        // A new dialog is built on every call, and the field keeps the latest one so the listeners
        // can dismiss it.
        twoButtonActionDialog = new TwoButtonActionDialog(activity, getString(R.string.ok), getString(R.string.cancel),
                message, on2nd, oncanceldago);
        twoButtonActionDialog.show();
        // Cancelability is applied after show, using the flag passed in.
        twoButtonActionDialog.setCancelable(isCancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4321:
                    // Request 4321 closes this screen with RESULT_OK only once the low-credit
                    // status has cleared; otherwise the screen stays open.
                    if (!new AppPreferenceManager(activity).getLowCreditStatus()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 9191:
                    if (data != null) {
                        if (data.hasExtra("cardDetailsJson")) {
                            String cardDetailsJson = data.getStringExtra("cardDetailsJson");
                            Gson gson = new Gson();
                            // The model sent back by AddCardActivity replaces the current one. Its
                            // card number is the masked form, such as "xxxx xxxx xxxx 1111", and
                            // that text is both shown here and sent with the payment.
                            cardDetailsModel = gson.fromJson(cardDetailsJson, CardDetailsModel.class);

                            txtCardNumber.setText(cardDetailsModel.getCardNumber());
                            btnChangeCard.setVisibility(View.VISIBLE);
                            txtCardNumber.setVisibility(View.VISIBLE);
                            // The add button gives way to the change button and the card text once
                            // a card is present.
                            btnAddCard.setVisibility(View.GONE);
                            formattedCardNumber = cardDetailsModel.getCardNumber();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This method is used to call makePayment Api
     */
    private void makePaymentApi() {
        makePaymentModel = new MakePaymentModel();
        // The token and card number come from the model returned by the add-card screen. The
        // amount is sent as text, so 25 becomes "25".
        makePaymentModel.setToken(cardDetailsModel.getNonceToken());
        makePaymentModel.setAmount("" + amount);
        makePaymentModel.setCardNumber(cardDetailsModel.getCardNumber());

        makePaymentApiCallAsyncTask = AsyncTaskForRequest.makePaymentApiTask(makePaymentModel, activity,
                new makePaymentApiResult());
        // The response is handled in makePaymentApiResult.
        makePaymentApiCallAsyncTask.execute(makePaymentApiCallAsyncTask);

    }

    /**
     * This method is used to show common info dialog
     *
     * @param message to be shown as info.
     */
    private void showDialog(String message, String action, boolean isCancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(CreditPaymentActivity.this,
                activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }

    /**
     * This NetworkRequestCallback is used to get the result of the make payment api call
     */
    private class makePaymentApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            if (result != null) {
                // Only the first message is shown. The dialog cannot be cancelled and carries the
                // "transaction_history" action that DialogDelegate waits for.
                MessageModel messageModel = responseParser.getSuccessModel(result);
                if (messageModel != null) {
                    showDialog(messageModel.getMessages()[0], "transaction_history", false);
                }
            }
        }
    }

    /**
     * This class is used as delegate to communicate
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {

            // Any other message is ignored, and the screen stays open.
            if (message.equalsIgnoreCase("transaction_history")) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }

        }

    }

    /**
     * This class starts the payment, or asks to add a card if none is selected
     */
    private class PayNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Payment needs a non-null model whose card number is non-null and non-empty; anything
            // else leads to the add-card prompt.
            if (cardDetailsModel != null && (cardDetailsModel.getCardNumber() != null) && (cardDetailsModel.getCardNumber().length() > 0)) {
                makePaymentApi();
            } else {
                // The dialog is cancelable; its OK button opens the add card screen.
                showActionDialog(getString(R.string.add_card_msg), true, new addCardListener(), new cancelDialogListener());
            }
        }
    }

    /**
     * This class is used to dismiss the action dialog
     */
    private class cancelDialogListener implements View.OnClickListener {

        public void onClick(View v) {
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
        }
    }

    /**
     * This class handles clicks on the change card button
     */
    private class changeCardListener implements View.OnClickListener {

        public void onClick(View v) {
        }
    }

    /**
     * This class handles clicks on the add card button: dismisses the action dialog and opens the
     * add card screen
     */
    private class addCardListener implements View.OnClickListener {

        public void onClick(View v) {
            // This listener serves both the add button and the dialog's OK button; the check
            // covers the case where no dialog is open.
            if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
                twoButtonActionDialog.dismiss();
            }
            // Request code 9191 selects the branch in onActivityResult that reads the returned
            // card.
            startActivityForResult(new Intent(activity, AddCardActivity.class), 9191);
        }
    }

    /**
     * This method is used to call credit balance api
     */
    private void creditApiCall() {
        ApiCallAsyncTask returnCreditBalanceCallbackAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity,
                new PassengerRatingApiResult());
        returnCreditBalanceCallbackAsyncTask.execute(returnCreditBalanceCallbackAsyncTask);
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            Gson gson = new Gson();
            // Both the raw JSON and a rounded balance are stored.
            CreditModel creditModel = gson.fromJson(result, CreditModel.class);
            if (creditModel != null) {

                appPreferenceManager.setCreditDetailsData(result);
                double credit = creditModel.getCredit();
                // Math.round rounds halves up, so a credit of 12.5 is stored as "13" and 12.49 as
                // "12".
                int creditInt = (int) Math.round(credit);

                appPreferenceManager.setCreditBalance("" + creditInt);

            }
        }
    }
}
