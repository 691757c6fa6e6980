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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.core_dialog_message);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface typeface = UiUtils.getInstance().createTypeFace(activity, AppConstants.FONT_TYPE_VARELA_ROUND);
        TextView txtMessage = (TextView) findViewById(R.id.core_txt_dialog_message);
        Button btnOkay = (Button) findViewById(R.id.core_btn_dialog_positive);
        Button btnCancel = (Button) findViewById(R.id.core_btn_dialog_negative);
        txtMessage.setTypeface(typeface);
        btnOkay.setTypeface(typeface);
        btnCancel.setTypeface(typeface);
        txtMessage.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
        btnOkay.setOnClickListener(okayListener);
        btnCancel.setOnClickListener(cancelListener);
        arrangeButtons((LinearLayout) findViewById(R.id.core_lnr_dialog_buttons), btnOkay, btnCancel);
    }

    /**
     * Side by side, cancel on the left; TwoButtonDialogVertical stacks them instead.
     */
    protected void arrangeButtons(LinearLayout buttons, Button btnOkay, Button btnCancel) {
    }
}
