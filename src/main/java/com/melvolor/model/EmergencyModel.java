/*
 * Combines the user's emergency contacts and emergency police numbers with a police number and a
 * track-me string.
 */
package com.melvolor.model;

import java.util.ArrayList;

/**
 * This is a model class to hold both Emergency Contact details as well as
 * emergency police numbers of the user.
 */
public class EmergencyModel {
	/**
	 * Both strings default to empty; the two lists stay null until their setters run.
	 */
	private String policeNumber = "";
	private String trackMe = "";
	private ArrayList<ContactModel> emergencyContact;

	private ArrayList<PoliceNumberModel> emergencyPoliceNumbers;

	public String getPoliceNumber() {
		return policeNumber;
	}

	public void setPoliceNumber(String policeNumber) {
		this.policeNumber = policeNumber;
	}

	public String getTrackMe() {
		return trackMe;
	}

	public void setTrackMe(String trackMe) {
		this.trackMe = trackMe;
	}

	/**
	 * Accessor names differ from the fields: getmContactModel reads emergencyContact and
	 * getPoliceNumberList reads emergencyPoliceNumbers; setters store the given list, not a copy.
	 */
	public ArrayList<ContactModel> getmContactModel() {
		return emergencyContact;
	}

	public void setmContactModel(ArrayList<ContactModel> mContactModel) {
		this.emergencyContact = mContactModel;
	}
	
    public ArrayList<PoliceNumberModel> getPoliceNumberList(){
        return this.emergencyPoliceNumbers;
    }

    public void setPoliceNumberList(ArrayList<PoliceNumberModel> newList){
        this.emergencyPoliceNumbers = newList;
    }

}
