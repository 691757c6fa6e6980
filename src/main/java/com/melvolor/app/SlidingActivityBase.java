/*
 * Declares what an activity with a sliding side menu offers: setting the menu's content view,
 * reaching the SlidingMenu, and showing, hiding or toggling the primary and secondary menus.
 */
package com.melvolor.app;

import android.view.View;
import android.view.ViewGroup;

import com.melvolor.lib.SlidingMenu;

public interface SlidingActivityBase {
    void setBehindContentView(int id);

    void setBehindContentView(View v, ViewGroup.LayoutParams params);

    void setBehindContentView(View v);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
