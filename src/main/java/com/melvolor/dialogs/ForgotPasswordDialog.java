/*
 * Shows a password-recovery dialog that takes an email address or mobile number and starts a
 * forgot-password request. onCreate inflates the layout, and then iniUI finds the views, applies
 * one font to every text view, wires the listeners, fills the country code spinner and caps the
 * spinner popup height. While the user types, a watcher shows the country code spinner only for
 * phone-number input. OK validates the input, fills the request fields, starts an ApiCallAsyncTask
 * that reports to the caller's delegate, and dismisses. Cancel hides the keyboard and dismisses.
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
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.R;
import com.melvolor.adapter.CountryCodeAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.InputUtils;
import com.melvolor.utils.ValidationRule;

import java.lang.reflect.Field;

public class ForgotPasswordDialog extends Dialog{

	private EditText etEmailMobile;
	private Activity activity;
	private ApiCallAsyncTaskDelegate delegate;
	public Button btnForgotPassCancel, btnForgotPassOk;
	private Typeface typeFaceMyriad;
	private RelativeLayout rltLayoutRoot;
	private String localeCode;
	private boolean isPlusEntered = false;
	private Spinner spnCountryId;

	/**
	 * Request fields filled by setData just before the API task is built; they stay null until the
	 * first valid OK tap.
	 */
	private String roleId,userName,phoneNoCode,emailId;

	/**
	 * The activity must be an AbstractFragmentActivity, since the cast used to load the font
	 * throws ClassCastException otherwise. The font is loaded here so it exists before onCreate
	 * walks the views.
	 */
	public ForgotPasswordDialog(Activity activity,ApiCallAsyncTaskDelegate delegate) {
		super(activity);
		this.activity=activity;
		this.delegate=delegate;
		typeFaceMyriad = ((AbstractFragmentActivity)activity).createTypeFace("VarelaRound-Regular.ttf");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_forget_password);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iniUI();
		super.onCreate(savedInstanceState);

	}

	/**
	 * Views are looked up first because setAllTypeface, setListeners and the spinner setup all
	 * dereference them.
	 */
	private void iniUI(){

		rltLayoutRoot = ((RelativeLayout)findViewById(R.id.rlt_layout_root));

		btnForgotPassOk = ((Button)findViewById(R.id.btn_okay));
		btnForgotPassCancel = ((Button)findViewById(R.id.btn_resend));
		etEmailMobile = ((EditText)findViewById(R.id.et_email_mobile));
		spnCountryId = (Spinner) findViewById(R.id.spn_country_id);

		setAllTypeface(rltLayoutRoot);
		setListeners();
		setCountryCodeToSpinner();
		adjustCountryCodeHeight();


	}

	private void setListeners(){

		btnForgotPassCancel.setOnClickListener(new ForgotPassCancelOnClickListener());
		btnForgotPassOk.setOnClickListener(new ForgotPassOkOnClickListener());

		etEmailMobile.addTextChangedListener(new UsernameTextWatcher());
	}

	private class UsernameTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Shows the spinner only while the text is non-empty and isPhoneNumber accepts it.
		 * Clearing the field, or typing anything else, hides it with GONE so it takes no layout
		 * space.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (s != null && !TextUtils.isEmpty(s.toString())){
				if (ValidationRule.isPhoneNumber(s.toString())){
					spnCountryId.setVisibility(View.VISIBLE);
				} else {
					spnCountryId.setVisibility(View.GONE);
				}
			} else {
				spnCountryId.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a CommonInfoDialog with an OK label, the given title and an empty third text. Its
	 * DialogDelegate ignores the callback, and it is made cancelable after being shown.
	 */
	private void showDialog(String title) {
		CommonInfoDialog dialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), title,
				"",new DialogDelegate());
		dialog.show();
		dialog.setCancelable(true);

	}
	public class ForgotPassCancelOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The keyboard is hidden twice, once through InputUtils for the input field and once
			// through the AbstractFragmentActivity helper for the root layout, before the dialog
			// closes.
			InputUtils.getInstance().hideKeyboard(activity, etEmailMobile);
			new AbstractFragmentActivity().hideKeyboard(rltLayoutRoot);
			dismiss();
		}
	}
	public class ForgotPassOkOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			InputUtils.getInstance().hideKeyboard(activity, etEmailMobile);
			// Only valid input fills the fields, starts the request and closes the dialog. On
			// invalid input the dialog stays open, showing the toast from isValidFields.
			if(isValidFields()){
				setData();
				// Uses the values setData just stored and the delegate from the constructor, which
				// receives the result. The task is also passed as its own execute argument, and
				// the dialog dismisses without waiting for the response.
				ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getForgotPasswordApiTask(userName, phoneNoCode, roleId, activity, delegate);
				apiCallAsyncTask.execute(apiCallAsyncTask);
				dismiss();
			}
		}
	}
	public class DialogDelegate implements CommunicationInterface{

		@Override
		public void setCommunication(String txtView) {

		}

	}

	private void setAllTypeface(View v){
		if(v instanceof ViewGroup){
			ViewGroup vG = (ViewGroup) v;
			if(vG.getChildCount() == 0){
				if(v instanceof TextView){
					((TextView)v).setTypeface(typeFaceMyriad);
				}
			}else{
				for(int i=0;i<((ViewGroup)v).getChildCount();i++){
					setAllTypeface(((ViewGroup)v).getChildAt(i));
				}
			}
		}else{
			if(v instanceof TextView){
				((TextView)v).setTypeface(typeFaceMyriad);
			}
		}
	}

	/**
	 * Each entry of the country code string array becomes one spinner item through
	 * CountryCodeAdapter.
	 */
	private void setCountryCodeToSpinner() {
		String[] countryCodeArray = activity.getResources().getStringArray(R.array.array_country_code);
		CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryCodeArray);
		spnCountryId.setAdapter(countryCodeAdapter);
	}

	public void showToast(String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	//set data
	private void setData(){
		// The country code is read from the spinner selection only for phone input; email input
		// sends an empty code. roleId is fixed at "6" for every request.
		userName=etEmailMobile.getText().toString();
		if (ValidationRule.isPhoneNumber(userName)){
			phoneNoCode = spnCountryId.getSelectedItem().toString();
		} else {
			phoneNoCode = "";
		}
		roleId = "6";
	}

	/**
	 * Returns true only for a non-empty value that is either a valid email or a phone number
	 * exactly 10 characters long. For example, a 5-character input that isPhoneNumber accepts
	 * shows invalid_mobile and refocuses the field. A 10-character one passes. Empty input shows
	 * msg_email_id without refocusing.
	 */
	private boolean isValidFields(){
		boolean flag = false;
		String email = etEmailMobile.getText().toString();
		ValidationRule validationRule = new ValidationRule();
		if(email !=null && !email.equalsIgnoreCase("")){
			if (!ValidationRule.isPhoneNumber(email) && !validationRule.isValidEmail(email)){
				showToast(activity.getResources().getString(R.string.invalid_email));
				etEmailMobile.requestFocus();
			} else if (ValidationRule.isPhoneNumber(email) && email.length() != 10){
				showToast(activity.getResources().getString(R.string.invalid_mobile));
				etEmailMobile.requestFocus();
			} else {
				flag = true;
			}
		}else {
			showToast(activity.getResources().getString(R.string.msg_email_id));
		}
		return flag;
	}

	// limits the height of the spinner's drop-down popup via reflection
	private void adjustCountryCodeHeight() {
		// The drop-down is reached through the private mPopup field of Spinner. If that field is
		// absent or inaccessible, or its value is not a ListPopupWindow, the caught error leaves
		// the default height in place.
		try {
			Field mPopup = Spinner.class.getDeclaredField("mPopup");
			mPopup.setAccessible(true);
			ListPopupWindow window = (ListPopupWindow) mPopup.get(spnCountryId);
			// ListPopupWindow.setHeight takes pixels, so the cap is 500 pixels on every screen
			// density.
			window.setHeight(500);
		} catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
		}
	}
}
