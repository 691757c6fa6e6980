/*
 * Shows the support contact details fetched from the contact API and lets taps on them dial or
 * send mail. onCreate finds the views and wires the listeners in initUI, then starts the API task;
 * ContactApiCallResult fills the five text views and keeps the parsed model in contactModel. Both
 * click listeners do nothing until contactModel is set, so taps before the reply arrives, or after
 * a failed reply, are ignored. The phone listener dials whatever text the tapped view shows, while
 * the e-mail listener reads the address from the model.
 */
package com.melvolor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvolor.model.ContactUsModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;

/**
 * Settings → Contact support: the support phones, e-mail, address and fax from the contact API
 * (as SupportFragment shows them). A phone number dials, the e-mail opens a mail app.
 */
public class ContactUsActivity extends AbstractFragmentActivity {

	private TextView txtPhone1, txtPhone2, txtEmail, txtAddress, txtFax;
	/**
	 * Set only after a reply parses; the listeners treat null as "not loaded yet".
	 */
	private ContactUsModel contactModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initUI();
		setStatusBar();
		// Runs after initUI because the result callback writes into the text views found there.
		callContactApiTask();
	}

	@Override
	public void initUI() {
		super.initUI();
		initPlainHeader(R.string.scr_contact_us, true);
		txtPhone1 = (TextView) findViewById(R.id.txt_phone1_val);
		txtPhone2 = (TextView) findViewById(R.id.txt_phone2_val);
		txtEmail = (TextView) findViewById(R.id.txt_email_val);
		txtAddress = (TextView) findViewById(R.id.txt_address_val);
		txtFax = (TextView) findViewById(R.id.txt_fax_val);
		txtPhone1.setOnClickListener(new CallOnClickListener());
		txtPhone2.setOnClickListener(new CallOnClickListener());
		txtEmail.setOnClickListener(new EmailOnClickListener());
	}

	private void callContactApiTask() {
		ApiCallAsyncTask contactApiCallAsyncTask = AsyncTaskForRequest.getContactApiTask(this, new ContactApiCallResult());
		contactApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading));
		contactApiCallAsyncTask.execute(contactApiCallAsyncTask);
	}

	private class ContactApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// An HTML page instead of data is a server failure.
			if (!isUsableReply(result)) {
				return;
			}
			// A null model leaves the views as they were and keeps any earlier contactModel.
			ContactUsModel model = responseParser.getContactUsModel(result);
			if (model != null) {
				contactModel = model;
				txtPhone1.setText(model.getPhoneNumberOne());
				txtPhone2.setText(model.getPhoneNumberTwo());
				txtEmail.setText(model.getEmail());
				txtAddress.setText(model.getAddress());
				txtFax.setText(model.getFax());
			}
		}
	}

	/**
	 * Dials the tapped number; colons are stripped as SupportFragment does ("Phone: 123").
	 */
	private class CallOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// For example, the text ": 555 0100" becomes "555 0100" before it goes into the tel:
			// URI.
			String number = ((TextView) v).getText().toString().replace(":", "").trim();
			if (contactModel == null || TextUtils.isEmpty(number)) {
				return;
			}
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		}
	}

	private class EmailOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (contactModel == null || TextUtils.isEmpty(contactModel.getEmail())) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactModel.getEmail()));
			// With no app able to handle mailto:, startActivity would throw
			// ActivityNotFoundException, so the tap is skipped instead.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}
}
