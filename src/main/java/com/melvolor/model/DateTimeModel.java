/*
 * Wraps one rideLaterPickupTimeLogs string, null until set; nothing here parses it.
 */
package com.melvolor.model;

public class DateTimeModel {
	private String rideLaterPickupTimeLogs;

	public String getRideLaterPickupTimeLogs() {
		return rideLaterPickupTimeLogs;
	}

	public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
		this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
	}
}
