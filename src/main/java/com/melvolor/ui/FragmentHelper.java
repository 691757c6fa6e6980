/*
 * Adds view-based UI setup for fragments.
 */
package com.melvolor.ui;

import android.view.View;

public interface FragmentHelper extends ActivityHelper {
    void initUI(View v);
}
