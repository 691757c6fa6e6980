/*
 * Read-only reply: every field has a getter and none has a setter. Each field is a String that is
 * null when the reply leaves it out.
 */
package com.melvolor.model;

/**
 * Support contact details. Latitude and longitude come as text and are parsed by the caller.
 */
public class ContactUsModel {
    private String phoneNumberOne;
    private String phoneNumberTwo;
    private String email;
    private String address;
    private String fax;
    /**
     * A null or malformed value here reaches the caller's number parsing unchanged, since nothing
     * in this class checks it.
     */
    private String latitude;
    private String longitude;

    public String getPhoneNumberOne() {
        return phoneNumberOne;
    }

    public String getPhoneNumberTwo() {
        return phoneNumberTwo;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getFax() {
        return fax;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
