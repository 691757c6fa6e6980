/*
 * Shows a message with an okay button and a cancel button, both labelled from constructor
 * arguments and drawn in one typeface over a transparent window background. Pressing okay closes
 * the dialog and then hands actionMessage to the CommunicationInterface given at construction.
 * Pressing cancel only closes the dialog, so on that path the interface is never called.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.fragment.driver.CurrentJobsFragment;

public class CommonMessageDialog extends AlertDialog {

    private Activity activity;
    private TextView txtNotificationMsg;
    private String message;
    private String actionMessage, okayMsg, cancelMsg;
    private Button btnCancel, btnOkay;
    private Typeface typeFaceMyriad;
    CommunicationInterface communicationInterface;
    CurrentJobsFragment.DialogCommunicationDelegate dialogCommunicationDelegate;

    public CommonMessageDialog(Activity pActivity, String pCancelMsg, String pOkayMsg, String pMessage, String pActionMessage, CommunicationInterface pCommunicationInterface) {

        super(pActivity);
        this.activity = pActivity;
        this.message = pMessage;
        this.okayMsg = pOkayMsg;
        this.cancelMsg = pCancelMsg;
        this.actionMessage = pActionMessage;
        // Built once for each dialog and applied in iniUI to both buttons and to the message text.
        this.typeFaceMyriad = Typeface.create("VarelaRound-Regular.ttf", Typeface.NORMAL);
        this.communicationInterface = pCommunicationInterface;

    }

    @Override
    protected void onCreate(final Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.dialog_common);
        // The window background is cleared so that only what the dialog_common layout draws is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iniUI();
    }

    private void iniUI() {

        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay = (Button) findViewById(R.id.btn_okay);

        btnOkay.setTypeface(typeFaceMyriad);
        btnCancel.setTypeface(typeFaceMyriad);
        txtNotificationMsg.setTypeface(typeFaceMyriad);

        btnOkay.setOnClickListener(new OkayButtonOnClickListener());
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());

        txtNotificationMsg.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
    }

    /**
     * Passes actionMessage, not the displayed message, to the interface. It can also be called
     * directly without pressing okay.
     */
    public void sendMessage() {

        communicationInterface.setCommunication(actionMessage);
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {

            // The dialog is dismissed before the callback runs, so the receiver acts after the
            // dialog has started closing.
            CommonMessageDialog.this.dismiss();
            CommonMessageDialog.this.sendMessage();
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {

            CommonMessageDialog.this.dismiss();
        }
    }


}
