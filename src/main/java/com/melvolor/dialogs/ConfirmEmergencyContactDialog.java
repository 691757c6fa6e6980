/*
 * Collects an emergency contact's name and mobile number, prefilled from the constructor when
 * those are non-empty, with a country-code spinner whose entries are converted when the device
 * language is Arabic. Add validates the fields, joins the selected code with a cleaned-up number,
 * hides the keyboard and passes name and number to the ContactConfirmationInterface. Add does not
 * close the dialog itself. Cancel passes two empty strings to the same interface and then
 * dismisses. All text views under the root layout share one typeface.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.R;
import com.melvolor.adapter.CountryCodeEmergencyAdapter;
import com.melvolor.delegate.ContactConfirmationInterface;
import com.melvolor.ui.ActivityHelper;
import com.melvolor.ui.ActivityHelperImpl;
import com.melvolor.utils.CommonUtils;

import java.util.Locale;

public class ConfirmEmergencyContactDialog extends Dialog {

    public Button btnAdd;
    public Button btnCancel;
    private Spinner spnCountryId;
    private RelativeLayout rltLayoutRoot;
    private EditText etMobile;
    private EditText etName;
    private Activity activity;
    private String mobile = "";
    private String name = "";
    private String localeCode = "";
    private Typeface typeFaceMyriad;

    private ActivityHelper ah;

    private ContactConfirmationInterface contactConfirmationInterface;

    public ConfirmEmergencyContactDialog(Activity pActivity, String pName, String pMobile, ContactConfirmationInterface pContactConfirmationInterface) {

        super(pActivity);
        this.activity = pActivity;
        this.mobile = pMobile;
        this.name = pName;
        this.contactConfirmationInterface = pContactConfirmationInterface;
        ah = new ActivityHelperImpl(pActivity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The content view, the typeface and the views are all set up before super.onCreate runs,
        // so iniUI can find the views and apply the typeface the helper has just created.
        setContentView(R.layout.dialog_confirm_emergency_contact);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        typeFaceMyriad = ah.createTypeFace("VarelaRound-Regular.ttf");
        iniUI();
        super.onCreate(savedInstanceState);

    }

    private void iniUI() {

        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etName = (EditText) findViewById(R.id.et_name);

        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
        }

        if (!TextUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
        }

        setAllTypeface(rltLayoutRoot);
        setListeners();

        setCountryCodeToSpinner();

    }

    private void setListeners() {

        btnCancel.setOnClickListener(new CancelClickListener());
        btnAdd.setOnClickListener(new AddClickListener());

    }

    /**
     * Walks the view tree depth-first. A group with children is recursed into, while a leaf
     * TextView, which includes Buttons and EditTexts, gets typeFaceMyriad. An empty ViewGroup is
     * left alone.
     */
    private void setAllTypeface(View v) {

        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeFaceMyriad);
        }
    }

    private void setCountryCodeToSpinner() {

        // Country Code spinner
        String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }

        CountryCodeEmergencyAdapter countryCodeAdapter = new CountryCodeEmergencyAdapter(activity, countryList);
        spnCountryId.setAdapter(countryCodeAdapter);
        // The initial selection is whatever position CommonUtils reports for "+91".
        spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+91", activity));
    }

    public void sendcontactDetails(String pContactName, String pContactNo) {

        contactConfirmationInterface.setContactDetails(pContactName, pContactNo);
    }

    public class DialogDelegate implements ContactConfirmationInterface {
        @Override
        public void setContactDetails(String pContactName, String pContactNo) {

        }
    }

    public class AddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (areFieldsValid()) {
                // The stored mobile is the selected spinner item's string form followed directly
                // by the cleaned number. The name and mobile are kept in fields as well as sent.
                mobile = spnCountryId.getSelectedItem().toString() + getFormattedContactNumber(etMobile.getText().toString());
                name = etName.getText().toString();
                hideKeyboard();
                ConfirmEmergencyContactDialog.this.sendcontactDetails(name, mobile);
            }

        }
    }

    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Cancel reports two empty strings through the same callback that Add uses, before
            // dismissing.
            ConfirmEmergencyContactDialog.this.sendcontactDetails("", "");
            dismiss();
        }
    }

    private boolean areFieldsValid() {

        boolean isValid = false;

        String contactNo = etMobile.getText().toString();
        String contactName = etName.getText().toString();

        // Checks run in order and only the first failure shows a toast. With name "Ann" and mobile
        // "12345", the name passes and the mobile is non-empty, but it is shorter than 7
        // characters, so invalid_mobile is shown and focus moves to the mobile field.
        if (contactName == null || contactName.equalsIgnoreCase("")) {
            showToast(activity.getResources().getString(R.string.msg_user_name));

        } else if (contactNo == null || contactNo.equalsIgnoreCase("")) {
            showToast(activity.getResources().getString(R.string.msg_empty_mobile));

        } else if (contactNo.length() < 7) {
            showToast(activity.getResources().getString(R.string.invalid_mobile));
            etMobile.requestFocus();

        } else {
            isValid = true;
        }

        return isValid;
    }

    public boolean isMobileNumber(String input) {

        // Throws StringIndexOutOfBoundsException on an empty string, since the first character is
        // read without a length check.
        char ch = input.charAt(0);
        return Character.isDigit(ch);
    }

    public void showToast(String pMsg) {

        Toast.makeText(activity, pMsg, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {

        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private String getFormattedContactNumber(String pInputNumber) {

        String contact = "";
        // A leading "+95" or "+91" is dropped as three characters. Callers reach this only after
        // areFieldsValid, so the input has at least 7 characters and what remains is non-empty.
        if (pInputNumber.startsWith("+95") || pInputNumber.startsWith("+91")) {
            contact = pInputNumber.substring(3, pInputNumber.length());
        } else {
            contact = pInputNumber;
        }

        try {
            // Parsing as a long removes leading zeros: "+910987654321" becomes "0987654321", then
            // 987654321, and is returned as "987654321".
            Long formatedContact = Long.valueOf(contact);
            contact = formatedContact.toString();
        } catch (Exception ex) {
            // When parsing fails, for example on spaces, only a leading '0' is removed, and the
            // cut is taken from the original input. So "+910 98765" gives contact "0 98765",
            // parsing fails, and the result is "910 98765".
            char ch = contact.charAt(0);
            if (ch == '0') {
                contact = pInputNumber.substring(1, pInputNumber.length());
            }
        }

        return contact;
    }
}
