/*
 * Lets a passenger pick one of four fixed credit top-up amounts and start a payment for it, while
 * refreshing the stored credit balance in the background. onCreate wires the views, starts the
 * balance request, then sets the default amount. Each amount button rewrites the shared amount
 * field and the Continue label, and Continue hands that amount to CreditPaymentActivity. The
 * balance reply is parsed by the inherited responseParser and saved through AppPreferenceManager.
 * When the payment screen returns success under request code 22222, this screen passes RESULT_OK
 * back to its own caller and closes.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.model.CreditApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CreditSelectActivity extends AbstractFragmentActivity {

	private View fragmentView, view;
	private Activity activity;
	private ImageButton ibtnClearTextField;
	private TextView txtCreditAmount;
	private RadioButton rbtnAmount1, rbtnAmount2, rbtnAmount3, rbtnAmount4;
	private TextView txtAmount1, txtAmount2, txtAmount3, txtAmount4;
	/**
	 * Amount in whole currency units to be paid; it starts at 2000, is overwritten by each amount
	 * button's listener, and is read by the Continue listener.
	 */
	private int amount;
	private Button btnContinue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_credit);
		activity = this;
		// initView must run before initListener and before the label update below, because both
		// use the button and radio fields it looks up.
		initView();
		initListener();
		// The balance request runs asynchronously, so its reply arrives after onCreate has already
		// set the default amount.
		getCreditApi();
		// Matches the first option, which initView leaves checked.
		amount = 2000;
		btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
	}
	
	/**
	 * Looks up the views, hides the right header button and checks only the first amount option.
	 * The balance label is the currency name, a space and the string last saved in preferences,
	 * which may predate the request started in onCreate.
	 */
	private void initView(){
		super.initUI();
		txtHeader.setText(activity.getResources().getString(R.string.app_credits));
		ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
		ibtnRight.setVisibility(View.GONE);
        txtAmount1 = (TextView) findViewById(R.id.txt_amount1);
		txtAmount2 = (TextView) findViewById(R.id.txt_amount2);
		txtAmount3 = (TextView) findViewById(R.id.txt_amount3);
		txtAmount4 = (TextView) findViewById(R.id.txt_amount4);
		rbtnAmount1 = (RadioButton) findViewById(R.id.rbtn_first);
		rbtnAmount2 = (RadioButton) findViewById(R.id.rbtn_second);
		rbtnAmount3 = (RadioButton) findViewById(R.id.rbtn_third);
		rbtnAmount4 = (RadioButton) findViewById(R.id.rbtn_fourth);
		txtCreditAmount = (TextView) findViewById(R.id.txt_credit_amount);
		txtCreditAmount.setText(activity.getResources().getString(R.string.currency_name) + " "
				+ new AppPreferenceManager(activity).getCreditBalance());
		btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setTypeface(createTypeFace("VarelaRound-Regular.ttf"));
		rbtnAmount1.setTag(1);
		rbtnAmount2.setTag(2);
		rbtnAmount3.setTag(3);
		rbtnAmount3.setTag(4);
		rbtnAmount1.setChecked(true);
		rbtnAmount2.setChecked(false);
		rbtnAmount3.setChecked(false);
		rbtnAmount4.setChecked(false);
	}
	
	private void initListener(){
		rbtnAmount1.setOnClickListener(new RadioButton1OnClickListener());
		rbtnAmount2.setOnClickListener(new RadioButton2OnClickListener());
		rbtnAmount3.setOnClickListener(new RadioButton3OnClickListener());
		rbtnAmount4.setOnClickListener(new RadioButton4OnClickListener());
		btnContinue.setOnClickListener(new ContinueOnClickListener());
	}
	
	/**
	 * Builds the balance request through AsyncTaskForRequest with the progress bar hidden, so the
	 * screen stays usable while it loads; the reply goes to GetCreditApiResult.apiCallResult.
	 */
	private void getCreditApi() {
		GetCreditApiResult getCreditApiResult = new GetCreditApiResult();
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, getCreditApiResult);
		apiCallAsyncTask.setProgressBarVisible(false);
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}
	
	/**
	 * Formats with US symbols and the pattern "00", which gives at least two integer digits and no
	 * fraction part: 7.0 becomes "07", and 1234.56 becomes "1235" because DecimalFormat rounds
	 * half-even by default.
	 */
	public String formatFigureToTwoPlaces(double amount) {
		Locale currentLocale = Locale.getDefault();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00", otherSymbols);
		String output = myFormatter.format(amount);
		return output;
	}
	
	/**
	 * Clears the check mark and resets the text colour on all four options; each amount listener
	 * calls it first and then checks and highlights only its own option, so exactly one stays
	 * selected.
	 */
	private void setDefaultRadioButton() {
		txtAmount1.setTextColor(getResources().getColor(R.color.credit_choose_amount));
		txtAmount2.setTextColor(getResources().getColor(R.color.credit_choose_amount));
		txtAmount3.setTextColor(getResources().getColor(R.color.credit_choose_amount));
		txtAmount4.setTextColor(getResources().getColor(R.color.credit_choose_amount));
		rbtnAmount1.setChecked(false);
		rbtnAmount2.setChecked(false);
		rbtnAmount3.setChecked(false);
		rbtnAmount4.setChecked(false);
	}
	
	/**
	 * Only a successful return under request code 22222, the code ContinueOnClickListener uses, is
	 * handled: this screen reports RESULT_OK upward and closes through onBackPressed. Other codes
	 * and cancelled results leave the screen open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22222:
                    setResult(RESULT_OK);
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    }
	
	/**
	 * Opens the payment screen with the selected amount under the extra "Amount" and the flag
	 * "isWallet" set to true, and expects a result under request code 22222.
	 */
	private class ContinueOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CreditPaymentActivity.class);
			intent.putExtra("Amount", amount);
			intent.putExtra("isWallet", true);
			startActivityForResult(intent, 22222);
		}
	}
	/**
	 * Selects the first option, which maps to 2000; the other three listeners follow the same
	 * steps with 5000, 10000 and 15000.
	 */
	private class RadioButton1OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			rbtnAmount1.setChecked(true);
			txtAmount1.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 2000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	private class RadioButton2OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) { 
			setDefaultRadioButton();
			rbtnAmount2.setChecked(true);
			txtAmount2.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 5000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	private class RadioButton3OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			rbtnAmount3.setChecked(true);
			txtAmount3.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 10000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}
	
	private class RadioButton4OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setDefaultRadioButton();
			rbtnAmount4.setChecked(true);
			txtAmount4.setTextColor(getResources().getColor(R.color.credit_amount_color));
			amount = 15000;
			btnContinue.setText(String.format(activity.getResources().getString(R.string.amount_pay_msg), amount));
		}
	}

	/********************* GET CREDIT API RESULT ************************/

	private class GetCreditApiResult implements ApiCallAsyncTaskDelegate {
		/**
		 * The error-dialog listener is set on the shared responseParser only for this parse and
		 * cleared right after, so later parses do not reuse it. A null model leaves the stored
		 * balance unchanged. The credit string goes through Double.parseDouble, which throws on a
		 * non-numeric value, and then through formatFigureToTwoPlaces, so a reply of "150.7" is
		 * saved as "151".
		 */
		@Override
		public void apiCallResult(String result) {
			responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
			CreditApiModel tempModel = responseParser.getCreditBalanceModel(result);
			responseParser.setAlertDialogListener(null);
			if (tempModel != null) {
				String balance = formatFigureToTwoPlaces(Double.parseDouble(tempModel.getTaxijetCredits()));
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
				appPreferenceManager.setCreditBalance(balance);
				if (activity instanceof PassengerMenuActivity) {
				}
			}
		}
	}

	/**
	 * Handed to the parser as the OK-button callback for error dialogs raised while parsing the
	 * balance reply; tapping OK triggers no further action.
	 */
	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {
		}
	}
}
