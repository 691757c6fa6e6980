/*
 * Carries one fare estimate: the fare before and after discount, discount and promo code details,
 * distance, car type and currency. Each value has a plain getter and setter with no checks or
 * calculations. Nothing here ties the two fare fields to discount, so any relation between them is
 * kept by whoever fills the object.
 */
package com.melvolor.model;

public class EstimateFareResponseModel {
    private double estimateFareWithoutDiscount;
    private double estimateFareWithDiscount;
    private String mode;
    /**
     * The boolean fields keep an is prefix while their setters drop it, so isOutStationTour is
     * written through setOutStationTour and read through isOutStationTour.
     */
    private boolean isOutStationTour;
    private boolean isPromoCodeApplied;
    private String promoCodeId;
    private double distanceInMeters;
    private double discount;
    private String carTypeId;
    private String currency;
    /**
     * Set independently of promoCodeId, so one of the two can be null while the other is filled.
     */
    private String promoCode;

    /**
     * Defaults to false, like the other two booleans, until setPaymentPaid(true) is called.
     */
    private boolean isPaymentPaid;

    public double getEstimateFareWithoutDiscount() {
        return estimateFareWithoutDiscount;
    }

    public void setEstimateFareWithoutDiscount(double estimateFareWithoutDiscount) {
        this.estimateFareWithoutDiscount = estimateFareWithoutDiscount;
    }

    public double getEstimateFareWithDiscount() {
        return estimateFareWithDiscount;
    }

    public void setEstimateFareWithDiscount(double estimateFareWithDiscount) {
        this.estimateFareWithDiscount = estimateFareWithDiscount;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isOutStationTour() {
        return isOutStationTour;
    }

    public void setOutStationTour(boolean outStationTour) {
        isOutStationTour = outStationTour;
    }

    public boolean isPromoCodeApplied() {
        return isPromoCodeApplied;
    }

    public void setPromoCodeApplied(boolean promoCodeApplied) {
        isPromoCodeApplied = promoCodeApplied;
    }

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        isPaymentPaid = paymentPaid;
    }
}
