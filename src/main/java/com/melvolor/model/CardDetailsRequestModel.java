/*
 * Collects the card and billing fields through setters only, each storing its argument with no
 * checks, for sending as one body.
 */
package com.melvolor.model;

/**
 * Body of the add-card call: the card and its billing address.
 */
public class CardDetailsRequestModel {
    private String cardNumber;
    /**
     * validTillMonth and validTillYear are text, so a leading zero such as "03" is kept as typed,
     * and the caller decides whether the year has two or four digits.
     */
    private String validTillMonth;
    private String validTillYear;
    private String cvv;
    private String address;
    private String city;
    private String state;
    private String zip;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setValidTillMonth(String validTillMonth) {
        this.validTillMonth = validTillMonth;
    }

    public void setValidTillYear(String validTillYear) {
        this.validTillYear = validTillYear;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
