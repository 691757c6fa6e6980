/*
 * Declares what a permission helper offers an Activity: requesting one permission by name or by
 * code, requesting a list of them, and showing or closing a permission dialog built from dialog
 * properties and message lines.
 */
package com.melvolor.permissions;

import android.app.Activity;

public interface AppPermissionsInterface {	
	public boolean requestPermission(Activity activity, String permission);
	public boolean requestPermission(Activity activity, int permCode);
	public boolean requestPermissionList(Activity activity, String[] permCodeList, int permList);
	public boolean requestPermissionList(Activity activity, int[] permCodeList, int permList);
	public void showPermissionDialog(Activity theActivity, AlertDialogProperties alertProps, String[] theMessage);
	public void closeDialog();
}
