/*
 * Holds pre-booking payment and fare context: the fixed fare and its flag, card details, wallet
 * balance and minimum recharge, and distance type. It also holds the car fare, currency symbol and
 * the region, gateway and country ids. Each getter returns its field and each setter overwrites it
 * with no checks. Unset primitives read as 0 or false, and object fields as null.
 */
package com.melvolor.model;

public class PreBookingResponseModel {
    /**
     * fixedFare and isFixedFare are written through two overloads of setFixedFare chosen by
     * argument type: setFixedFare(8.0) sets the amount and setFixedFare(false) sets the flag.
     */
    private double fixedFare;
    private boolean isFixedFare;

    private CardDetailsModel userCardDetails;
    /**
     * Both wallet figures are independent doubles, and nothing here compares the balance with the
     * minimum recharge.
     */
    private double minimumRechargeAmount;
    private double walletAmount;
    private String distanceType;
    private boolean isCardAvailable;
    private FareDetailModel carFare;
    private String currencySymbol;
    private String multicityCityRegionId;
    /**
     * The ids mix types: the gateway and country ids are int and default to 0, while
     * multicityCityRegionId is a String that stays null until set.
     */
    private int paymentGatewayId;
    private int multicityCountryId;
    public double getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(double fixedFare) {
        this.fixedFare = fixedFare;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    public void setFixedFare(boolean fixedFare) {
        isFixedFare = fixedFare;
    }

    public CardDetailsModel getUserCardDetails() {
        return userCardDetails;
    }

    public void setUserCardDetails(CardDetailsModel userCardDetails) {
        this.userCardDetails = userCardDetails;
    }

    public double getMinimumRechargeAmount() {
        return minimumRechargeAmount;
    }

    public void setMinimumRechargeAmount(double minimumRechargeAmount) {
        this.minimumRechargeAmount = minimumRechargeAmount;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(double walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public int getMulticityCountryId() {
        return multicityCountryId;
    }

    public void setMulticityCountryId(int multicityCountryId) {
        this.multicityCountryId = multicityCountryId;
    }

    public FareDetailModel getCarFare() {
        return carFare;
    }

    public void setCarFare(FareDetailModel carFare) {
        this.carFare = carFare;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getMulticityCityRegionId() {
        return multicityCityRegionId;
    }

    public void setMulticityCityRegionId(String multicityCityRegionId) {
        this.multicityCityRegionId = multicityCityRegionId;
    }

    public boolean isCardAvailable() {
        return isCardAvailable;
    }

    public void setCardAvailable(boolean cardAvailable) {
        isCardAvailable = cardAvailable;
    }
}
