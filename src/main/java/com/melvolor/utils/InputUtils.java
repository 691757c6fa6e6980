package com.melvolor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtils {

    private static InputUtils instance;

    private InputUtils() {
    }

    public static synchronized InputUtils getInstance() {
        if (instance == null) {
            instance = new InputUtils();
        }
        return instance;
    }

    /**
     * Hides the soft keyboard shown for view (an input field of a dialog or screen of activity).
     */
    public void hideKeyboard(Activity activity, View view) {
        // Null arguments are ignored instead of throwing.
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard however it was shown. A view not attached to a window has
            // no token, and then nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
