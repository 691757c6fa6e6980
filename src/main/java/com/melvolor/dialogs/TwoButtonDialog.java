/*
 * Builds a two-button confirmation dialog from caller-supplied texts and reports the choice
 * through CommunicationInterfaceBoth. Either button dismisses the dialog, stores "ok" or "cancel"
 * in actionType and then calls sendMessage. sendMessage passes actionMessage together with that
 * type to the delegate, so the caller can tell which prompt was answered and how.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterfaceBoth;

public class TwoButtonDialog extends AlertDialog {
    CommunicationInterfaceBoth communicationInterface;
    private Activity activity;
    /**
     * actionType stays null until a button is pressed; actionMessage is passed back unchanged as
     * the first callback argument.
     */
    private String message, okayMsg, cancelMsg, actionType, actionMessage;
    private Typeface typeFaceMyriad;

    private Button btnCancel, btnOkay;

    private TextView txtNotificationMsg;

    public TwoButtonDialog(Activity activity, String cancel, String ok, String message, String actionMessage, CommunicationInterfaceBoth communicationInterface) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.okayMsg = ok;
        this.cancelMsg = cancel;
        this.actionMessage = actionMessage;
        typeFaceMyriad = Typeface.create("VarelaRound-Regular.ttf", Typeface.NORMAL);
        this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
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
     * If called before any button press, this forwards a null action type.
     */
    public void sendMessage() {
        communicationInterface.setCommunication(actionMessage, actionType);
    }


    private class OkayButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            // The type must be set before sendMessage, which reads the field rather than taking it
            // as an argument.
            actionType = "ok";
            sendMessage();
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            // Same order as the okay button, with "cancel" as the type.
            actionType = "cancel";
            sendMessage();
        }
    }

}
