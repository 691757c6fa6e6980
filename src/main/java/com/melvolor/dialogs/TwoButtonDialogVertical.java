package com.melvolor.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * TwoButtonActionDialog with its buttons stacked: the first button (e.g. "No show") on top of the
 * second (e.g. "Cancel trip"), for labels too long to sit side by side.
 */
public class TwoButtonDialogVertical extends TwoButtonActionDialog {

    public TwoButtonDialogVertical(Activity activity, String firstButtonMsg, String secondButtonMsg, String message,
                                   View.OnClickListener firstListener, View.OnClickListener secondListener) {
        super(activity, firstButtonMsg, secondButtonMsg, message, firstListener, secondListener);
    }

    @Override
    protected void arrangeButtons(LinearLayout buttons, Button btnFirst, Button btnSecond) {
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The button is removed and re-added at index 0, so it ends up on top whatever order the
        // layout declares.
        buttons.removeView(btnFirst);
        buttons.addView(btnFirst, 0);
        for (Button button : new Button[]{btnFirst, btnSecond}) {
            // The cast holds because both buttons are children of this LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Weight is cleared so the buttons keep their own height instead of sharing the
            // vertical space.
            params.weight = 0;
            button.setLayoutParams(params);
        }
    }
}
