/*
 * Lets a driver type a number of rides, shows the cost while it is typed, and asks the server for
 * a recharge code. onCreate calls iniUI, which binds the views, applies the font and attaches the
 * listeners. NoOfRidesTextWatcher works out rides × perRideFare on every edit.
 * ButtonRequestCodeClickListener checks the input before requestRechargeCode starts an
 * ApiCallAsyncTask. RequestRechargeCodeApiCallResult parses the reply into a MessageModel, shows
 * its first message as a toast and closes the dialog on SUCCESS. The communicationInterface passed
 * in is stored but never called here.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.model.MessageModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.InputUtils;

public class DriverRechargeRequestCodeDialog extends Dialog {

	private RelativeLayout rltLayoutRoot;
	private TextView txtHeader;
	private EditText etNoOfRides;
	private Button btnRequestCode;
	private ImageView imgClose;
	private Typeface typeFaceVarellaRound;
	private Activity activity;
	/**
	 * Per-ride price, used only to preview the total cost in the text watcher.
	 */
	private double perRideFare;
	private ApiCallAsyncTask apiCallAsyncTask;
	private TextView txtShowRideValue;
	CommunicationInterfaceBoth communicationInterface;

	public DriverRechargeRequestCodeDialog(Activity activity,CommunicationInterfaceBoth communicationInterface,
			double perRideFare) {
		super(activity);
		this.activity = activity;
		this.perRideFare = perRideFare;
		// Typeface.create with a name looks up a font family by that name and does not load a file
		// from assets.
		typeFaceVarellaRound = Typeface.create("VarelaRound-Regular.ttf",
				Typeface.NORMAL);
		this.communicationInterface = communicationInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_recharge_request_code);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iniUI();
		super.onCreate(savedInstanceState);
	}

	private void iniUI() {
		rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
		imgClose = (ImageView) findViewById(R.id.img_close);

		txtHeader = (TextView) findViewById(R.id.txt_header);
		txtShowRideValue = (TextView) findViewById(R.id.txt_show_ride_value);
		etNoOfRides = (EditText) findViewById(R.id.et_no_of_rides);
		btnRequestCode = (Button) findViewById(R.id.btn_request_code);
		txtHeader.setTypeface(typeFaceVarellaRound);

		setAllTypeface(rltLayoutRoot);
		setListeners();
	}

	private void setListeners() {
		imgClose.setOnClickListener(new DialogCloseListener());
		btnRequestCode.setOnClickListener(new ButtonRequestCodeClickListener());
		etNoOfRides.addTextChangedListener(new NoOfRidesTextWatcher());
	}

	private class DialogCloseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			dismiss();
		}

	}

	private class ButtonRequestCodeClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The trimmed input is checked first: empty text shows the empty-code toast, and text
			// starting with "0" (such as "0" or "05") shows the rides alert. Anything else hides
			// the keyboard and sends the request.
			if (!TextUtils.isEmpty(getNoOfRidesInput())) {
				if (!getNoOfRidesInput().startsWith("0")) {
					hideKeyboard();
					requestRechargeCode(getNoOfRidesInput());
				} else {
					displayToastMessage(activity
							.getString(R.string.alter_msg_no_of_rides));
				}
			} else {
				displayToastMessage(activity.getResources().getString(
						R.string.msg_empty_request_code));
			}
		}

	}

	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup) {
			if (((ViewGroup) view).getChildCount() == 0)
				return;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeFaceVarellaRound);
		}
	}

	private void requestRechargeCode(String rechargeCode) {
		// The trimmed ride count goes in as the rechargeCode argument of the voucher request task.
		apiCallAsyncTask = AsyncTaskForRequest.getDriverVoucherRequestCodeApiTask(
				rechargeCode, activity, new RequestRechargeCodeApiCallResult());
		// The task is passed to its own execute call as the single argument.
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private class RequestRechargeCodeApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			// A null reply does nothing and leaves the dialog open. A reply containing an HTML
			// page header is taken as a server error and shows the generic error toast.
			if (json != null) {
				if (json.contains("<!DOCTYPE html><html><head>"))
					displayToastMessage(activity.getResources().getString(
							R.string.something_went_wrong));
				else {
					Gson gson = new Gson();
					MessageModel messageModel = null;
					// On malformed JSON the error toast is shown and messageModel stays null, so
					// the result block below is skipped.
					try {
						messageModel = gson.fromJson(json,
								MessageModel.class);
					} catch (JsonSyntaxException e) {
						displayToastMessage(activity.getResources().getString(
								R.string.something_went_wrong));
					}
					if (messageModel != null) {
						// The type is trimmed and compared case-insensitively, and only the first
						// message is shown. Success hides the keyboard and closes the dialog,
						// while any other type keeps it open so the driver can try again.
						if (messageModel.getType().trim()
								.equalsIgnoreCase("SUCCESS")) {
							displayToastMessage(messageModel.getMessages()[0]);
							hideKeyboard();
							dismiss();
						} else {
							displayToastMessage(messageModel.getMessages()[0]);
						}
					}
				}
			}
		}

	}

	/**
	 * The font is applied where the toast has the default view (a LinearLayout with the text
	 * first); text toasts have no view on newer Android.
	 */
	public void displayToastMessage(String message) {
		// With no activity nothing is shown; the cast assumes the first child of the default toast
		// layout is its TextView.
		if (activity != null) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			if (toastLayout != null) {
				((TextView) toastLayout.getChildAt(0)).setTypeface(typeFaceVarellaRound);
			}
			toast.show();
		}
	}

	/**
	 * Callback whose method does nothing.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String result) {

		}

	}

	private String getNoOfRidesInput() {
		return etNoOfRides.getText().toString().trim();
	}

	private void hideKeyboard() {
		InputUtils.getInstance().hideKeyboard(activity, etNoOfRides);
	}

	private class NoOfRidesTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text, or text starting with "0", hides the cost line. Otherwise the count is
			// parsed and multiplied by the fare: with "3" and a fare of 2.5, rideValue is 7.5,
			// shown after the currency name and formatted to two places by CommonUtils.
			if (s == null || TextUtils.isEmpty(s.toString()))
				txtShowRideValue.setVisibility(View.INVISIBLE);
			else if (!(TextUtils.isEmpty(s.toString())
					|| s.toString().trim().startsWith("0"))) {
				// Input too long for an int hides the cost line.
				int noOfRides;
				try {
					noOfRides = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					txtShowRideValue.setVisibility(View.INVISIBLE);
					return;
				}
				// Widening to double before multiplying keeps the fare's fractional part in the
				// result.
				double rideValue = (double) noOfRides * perRideFare;
				txtShowRideValue.setVisibility(View.VISIBLE);
				txtShowRideValue.setText(
						activity.getString(R.string.currency_name) + " "
								+  CommonUtils.formatFigureToTwoPlaces(rideValue));
			} else
				txtShowRideValue.setVisibility(View.INVISIBLE);
		}
	}

}
