/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package com.melvolor.utils;

public interface AlertDialogOkButtonDelegate {
    void alertDialogOkButtonDelegate();
}
