package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.UiUtils;

/**
 * Message with two buttons whose clicks go straight to the caller's listeners. The dialog does not
 * close itself: each listener dismisses it (callers check isShowing before resetting their
 * fields).
 */
public class TwoButtonActionDialog extends Dialog {

    private Activity activity;
    private String okayMsg, cancelMsg, message;
    private View.OnClickListener okayListener, cancelListener;

    public TwoButtonActionDialog(Activity activity, String okayMsg, String cancelMsg, String message,
                                 View.OnClickListener okayListener, View.OnClickListener cancelListener) {
        super(activity);
        this.activity = activity;
        this.okayMsg = okayMsg;
        this.cancelMsg = cancelMsg;
        this.message = message;
        this.okayListener = okayListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showMessage sets the layout and the positive button; the cancel button is styled with
        // the font it returns.
        Typeface typeface = showMessage(this, activity, message, okayMsg, okayListener);
        Button btnOkay = (Button) findViewById(R.id.core_btn_dialog_positive);
        Button btnCancel = (Button) findViewById(R.id.core_btn_dialog_negative);
        btnCancel.setTypeface(typeface);
        btnCancel.setText(cancelMsg);
        // A null listener leaves this button doing nothing, because the dialog never closes
        // itself.
        btnCancel.setOnClickListener(cancelListener);
        // Runs after both buttons have their text and listeners, so an override can move them
        // without losing either.
        arrangeButtons((LinearLayout) findViewById(R.id.core_lnr_dialog_buttons), btnOkay, btnCancel);
    }

    /**
     * Shared with CommonInfoDialog: shows core_dialog_message without a title on a transparent
     * window, with the message and the positive button (text and listener) in Varela Round, which
     * it returns for the other views.
     */
    static Typeface showMessage(Dialog dialog, Activity activity, String message, String okayMsg,
                                View.OnClickListener okayListener) {
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.core_dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface typeface = UiUtils.getInstance().createTypeFace(activity, AppConstants.FONT_TYPE_VARELA_ROUND);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.core_txt_dialog_message);
        Button btnOkay = (Button) dialog.findViewById(R.id.core_btn_dialog_positive);
        txtMessage.setTypeface(typeface);
        btnOkay.setTypeface(typeface);
        txtMessage.setText(message);
        btnOkay.setText(okayMsg);
        // As with cancel, a null listener means a tap neither acts nor closes the dialog.
        btnOkay.setOnClickListener(okayListener);
        return typeface;
    }

    /**
     * Side by side, cancel on the left; TwoButtonDialogVertical stacks them instead.
     */
    protected void arrangeButtons(LinearLayout buttons, Button btnOkay, Button btnCancel) {
    }
}
