/*
 * Receives broadcasts but does nothing with them, because onReceive has an empty body and ignores
 * both context and intent.
 */
package com.melvolor.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolor.utils.AppConstants;

public class SoketMessageBroadCastReciever extends BroadcastReceiver implements AppConstants {

	public SoketMessageBroadCastReciever() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
