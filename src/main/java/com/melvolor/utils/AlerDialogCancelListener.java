package com.melvolor.utils;

import android.content.DialogInterface;

/**
 * Dismisses the dialog on button click.
 */
public class AlerDialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so any button that uses this listener just closes the
        // dialog.
        dialogInterface.dismiss();
    }
}
