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
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.UiUtils;

/**
 * One-button information dialog. Its button closes the dialog and then hands the action string
 * given at construction to the delegate, which decides what follows (for example
 * "invalid_session" logs out).
 */
public class CommonInfoDialog extends Dialog {

    private Activity activity;
    private String okayMsg, message, actionMessage;
    private CommunicationInterface communicationInterface;

    public CommonInfoDialog(Activity activity, String okayMsg, String message, String actionMessage,
                            CommunicationInterface communicationInterface) {
        super(activity);
        this.activity = activity;
        this.okayMsg = okayMsg;
        this.message = message;
        this.actionMessage = actionMessage;
        this.communicationInterface = communicationInterface;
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
        findViewById(R.id.core_btn_dialog_negative).setVisibility(View.GONE);
        txtMessage.setTypeface(typeface);
        btnOkay.setTypeface(typeface);
        txtMessage.setText(message);
        btnOkay.setText(okayMsg);
        btnOkay.setOnClickListener(new OkayButtonOnClickListener());
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismissed first, so the delegate may open another dialog.
            dismiss();
            if (communicationInterface != null) {
                communicationInterface.setCommunication(actionMessage == null ? "" : actionMessage);
            }
        }
    }
}
