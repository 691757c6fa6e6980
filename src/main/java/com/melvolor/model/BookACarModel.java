/*
 * Holds the booking request that the app fills in through setters before sending it. There are no
 * getters, so nothing in this class reads the values back. Each setter only stores its argument,
 * with no checks, so the caller must put coordinates, amounts and ids into the text form the
 * server expects.
 */
package com.melvolor.model;

/**
 * Body of the booking calls (now, later, operator and manual booking). The p-prefixed fields name the
 * passenger when someone else books for them.
 */
public class BookACarModel {
    private String carTypeId;
    private String sourceAddress;
    /**
     * The setters setsLatitude, setsLongitude, setdLatitude and setdLongitude, and the setp ones,
     * keep the field's lowercase first letter after "set", so a search for setSLatitude finds
     * nothing.
     */
    private String sLatitude;
    private String sLongitude;
    private String destinationAddress;
    private String dLatitude;
    private String dLongitude;
    /**
     * distance, charges and total are text, so their number format is whatever the caller writes;
     * promoDiscount is the only amount held as a double.
     */
    private String distance;
    private String charges;
    private String total;
    /**
     * Primitive fields are never null: when their setters are not called, paymentType stays 0, the
     * two flags stay false and promoDiscount stays 0.0, while an unset String stays null.
     */
    private int paymentType;
    private boolean outStationTour;
    private boolean promoCodeApplied;
    private String promoCodeId;
    private double promoDiscount;
    private String rideLaterPickupTimeLogs;
    private String pFirstName;
    private String pLastName;
    private String pEmail;
    private String pPhoneCode;
    private String pPhone;

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setOutStationTour(boolean outStationTour) {
        this.outStationTour = outStationTour;
    }

    public void setPromoCodeApplied(boolean promoCodeApplied) {
        this.promoCodeApplied = promoCodeApplied;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public void setPromoDiscount(double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
        this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
    }

    public void setpFirstName(String pFirstName) {
        this.pFirstName = pFirstName;
    }

    public void setpLastName(String pLastName) {
        this.pLastName = pLastName;
    }

    public void setpEmail(String pEmail) {
        this.pEmail = pEmail;
    }

    public void setpPhoneCode(String pPhoneCode) {
        this.pPhoneCode = pPhoneCode;
    }

    public void setpPhone(String pPhone) {
        this.pPhone = pPhone;
    }
}
