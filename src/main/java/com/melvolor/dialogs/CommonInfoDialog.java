package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;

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
        // Reuses the two-button message layout, then hides the negative button so only the okay
        // button is left.
        TwoButtonActionDialog.showMessage(this, activity, message, okayMsg, new OkayButtonOnClickListener());
        // This must come after showMessage, because the layout is set there and findViewById
        // returns null before it.
        findViewById(R.id.core_btn_dialog_negative).setVisibility(View.GONE);
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismissed first, so the delegate may open another dialog.
            dismiss();
            // Without a delegate the button only closes the dialog.
            if (communicationInterface != null) {
                // A null action is sent as an empty string, so delegates never receive null.
                communicationInterface.setCommunication(actionMessage == null ? "" : actionMessage);
            }
        }
    }
}
