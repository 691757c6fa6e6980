/*
 * Callback contract that hands an implementer an Activity, permission names and a message.
 */
package com.melvolor.permissions;

import android.app.Activity;

public interface PermissionCommunicationInterface {
	public void setCommunication(Activity activity, String[] permission, String communicationMsg);
}
