/*
 * Holds the settings that AppPermission.showPermissionDialog reads once, while building its
 * dialog: the message colour, each button's text and background colour, one text colour for both
 * buttons, whether the back key may close the dialog, and the two click listeners. Setting a value
 * after the dialog is shown does not change that dialog.
 */
package com.melvolor.permissions;

import android.graphics.Color;
import android.view.View;

/**
 * Look and actions of the permission explanation dialog shown by AppPermission.
 */
public class AlertDialogProperties {

    /**
     * AppPermission applies this one colour to the text of both the okay and the cancel button.
     */
    private int buttonTextColor = Color.WHITE;
    private int okayButtonColor = Color.DKGRAY;
    private int cancelButtonColor = Color.DKGRAY;
    private int messageTextColor = Color.BLACK;
    private String okayButtonText = "Ok";
    private String cancelButtonText = "Cancel";
    /**
     * Passed to Dialog.setCancelable; when false the back key cannot close the dialog, so only its
     * buttons can.
     */
    private boolean cancelable = true;
    /**
     * Left null, the okay button only calls AppPermission.closeDialog; a listener set here
     * replaces that and must close the dialog itself.
     */
    private View.OnClickListener okayButtonListener;
    /**
     * Same rule as the okay listener: null means the button just closes the dialog.
     */
    private View.OnClickListener cancelButtonListener;

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtontextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public int getOkayButtonColor() {
        return okayButtonColor;
    }

    public void setOkayButtonColor(int okayButtonColor) {
        this.okayButtonColor = okayButtonColor;
    }

    public int getCancelButtonColor() {
        return cancelButtonColor;
    }

    public void setCancelButtonColor(int cancelButtonColor) {
        this.cancelButtonColor = cancelButtonColor;
    }

    public int getMessageTextColor() {
        return messageTextColor;
    }

    public void setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
    }

    public String getOkayButtonText() {
        return okayButtonText;
    }

    public void setOkayButtonText(String okayButtonText) {
        this.okayButtonText = okayButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public View.OnClickListener getOkayButtonListener() {
        return okayButtonListener;
    }

    public void setOkayButtonListener(View.OnClickListener okayButtonListener) {
        this.okayButtonListener = okayButtonListener;
    }

    public View.OnClickListener getCancelButtonListener() {
        return cancelButtonListener;
    }

    public void setCancelButtonListener(View.OnClickListener cancelButtonListener) {
        this.cancelButtonListener = cancelButtonListener;
    }
}
