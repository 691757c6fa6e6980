/*
 * A password-change dialog that onCreate builds from core_dialog_change_password and two click
 * listeners then drive. The change listener reads the three fields and runs validate. It either
 * toasts the first problem or starts the change-password task with the caller's delegate. The
 * cancel listener hides the keyboard and dismisses. The EditText fields are only assigned in
 * onCreate, so the listeners rely on the dialog having been created before any tap. Validation
 * stops at the first failing rule, so one tap never shows more than one message.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolor.R;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.InputUtils;
import com.melvolor.utils.UiUtils;
import com.melvolor.utils.ValidationRule;

/**
 * Asks for the current password and the new one twice, checks them, then sends the change request.
 * The raw result goes to the caller's delegate, which closes this dialog on success; on failure
 * the dialog stays open for another try.
 */
public class ChangePasswordDialog extends Dialog {

    /**
     * Used for string lookups, the toast, the typeface and as the context of the request task.
     */
    private Activity activity;
    /**
     * Passed unchanged to the request task; the dialog itself never reads the result.
     */
    private ApiCallAsyncTaskDelegate delegate;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;

    public ChangePasswordDialog(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        super(activity);
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, otherwise Android throws, so
        // this call has to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_dialog_change_password);
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        etOldPassword = (EditText) findViewById(R.id.core_et_old_password);
        etNewPassword = (EditText) findViewById(R.id.core_et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.core_et_confirm_password);
        Button btnCancel = (Button) findViewById(R.id.core_btn_dialog_negative);
        Button btnChange = (Button) findViewById(R.id.core_btn_dialog_positive);
        // Only the cancel text is set in code; the positive button keeps the text given in the
        // layout.
        btnCancel.setText(activity.getString(R.string.cancel));
        setAllTypeface(findViewById(R.id.core_lnr_dialog_root),
                UiUtils.getInstance().createTypeFace(activity, AppConstants.FONT_TYPE_VARELA_ROUND));
        btnCancel.setOnClickListener(new CancelOnClickListener());
        btnChange.setOnClickListener(new ChangeOnClickListener());
    }

    /**
     * Walks the tree from the given root. Groups are descended into, and every TextView gets the
     * typeface, which includes the Buttons and EditTexts because both extend TextView; other views
     * are left as they are.
     */
    private void setAllTypeface(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) v).getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }

    /**
     * Returns the first problem with the input as a message, or null when it is valid: every
     * field filled, the new password long enough, confirmed, and not the current one.
     */
    private String validate(String oldPassword, String newPassword, String confirmPassword) {
        if (oldPassword.length() == 0) {
            return activity.getString(R.string.core_msg_old_password);
        } else if (newPassword.length() == 0) {
            return activity.getString(R.string.msg_password);
        } else if (!new ValidationRule().isPasswordLengthValid(newPassword)) {
            return activity.getString(R.string.invalid_password_lenght);
        } else if (confirmPassword.length() == 0) {
            return activity.getString(R.string.msg_confirm_password);
        } else if (!newPassword.equals(confirmPassword)) {
            return activity.getString(R.string.invalid_confirm_password);
        } else if (newPassword.equals(oldPassword)) {
            return activity.getString(R.string.core_same_password);
        }
        return null;
    }

    private class ChangeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden on every tap, including taps that then fail validation.
            InputUtils.getInstance().hideKeyboard(activity, etConfirmPassword);
            String oldPassword = etOldPassword.getText().toString();
            String newPassword = etNewPassword.getText().toString();
            // The confirm field is read only for validation; only the old and new passwords are
            // sent.
            String error = validate(oldPassword, newPassword, etConfirmPassword.getText().toString());
            if (error != null) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                // Returning leaves the dialog open with the typed values, so the user can correct
                // them.
                return;
            }
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getChangePasswordApiCallAsyncTask(
                    oldPassword, newPassword, activity, delegate);
            // The dialog is not dismissed here; the request's outcome goes only to the delegate.
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private class CancelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            InputUtils.getInstance().hideKeyboard(activity, etOldPassword);
            dismiss();
        }
    }
}
