package com.melvolor.model;

/**
 * One emergency police number of the user's region.
 */
public class PoliceNumberModel {
    /**
     * Text, so a leading "+" or zero is kept.
     */
    private String phoneNo;

    public String getPhoneNo() {
        return phoneNo;
    }
}
