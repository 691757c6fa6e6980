/*
 * Holds one emergency contact: name, phone number, a selection flag and a personal id.
 */
package com.melvolor.model;

/**
 * This is a model class to hold the Emergency Contact details of the user.
 */
public class ContactModel {
	/**
	 * Every string defaults to empty and the flag to false, so getters return null only after a
	 * setter is passed null.
	 */
	private String name = "";
	private String phoneNo = "";
	private boolean isSelected = false;
	private String emergencyNumberPersonalId = "";

	/**
	 * Accessor names differ from fields: getContactName reads name.
	 */
	public String getContactName() {
		return name;
	}

	public void setContactName(String name) {
		this.name = name;
	}

	public String getContactNumber() {
		return phoneNo;
	}

	public void setContactNumber(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getEmergencyNumberPersonalId() {
		return emergencyNumberPersonalId;
	}

	public void setEmergencyNumberPersonalId( String emergencyNumberPersonalId) {
		this.emergencyNumberPersonalId = emergencyNumberPersonalId;
	}
}
