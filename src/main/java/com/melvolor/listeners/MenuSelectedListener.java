/*
 * Callback that receives the position of the selected menu item.
 */
package com.melvolor.listeners;

public interface MenuSelectedListener {
    void onMenuSelected(int itemPosition);
}
