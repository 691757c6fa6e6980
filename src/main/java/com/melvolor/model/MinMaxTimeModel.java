/*
 * Holds pre-booking settings for a ride in plain fields: booking time limits, fare rates,
 * outstation distance bounds, payment and card flags, wallet figures and a fixed fare. It has
 * every field of PreBookingResponseModel under the same names. On top of those it adds the time
 * limits, rate fields, waiting time, cancellation charges, outstation bounds and paymentPaid. No
 * method calculates or validates anything: each getter returns its field and each setter
 * overwrites it. Unset primitives read as 0, 0.0 or false, and unset object fields as null.
 */
package com.melvolor.model;

public class MinMaxTimeModel {
    /**
     * The two limits are set independently, so any ordering between them, such as min not
     * exceeding max, is kept by whoever fills the object.
     */
    private int minBookingTime;
    private int maxBookingTime;
    private double initialFare;
    private double bookingFees;
    private double perKmFare;
    private double perMinuteFare;
    private double discount;
    private double minimumFare;
    /**
     * The only long field; the other numeric settings are int or double.
     */
    private long waitingTime;
    private double freeDistance;
    private double cancellationCharges;
    /**
     * Outstation bounds are plain doubles set one at a time, and nothing here ties them to
     * distanceType or to each other.
     */
    private double outstationMinDistance;
    private double outstationMaxDistance;
    private String distanceType;
    private boolean isCardAvailable;

    /**
     * Named without the is prefix, unlike isCardAvailable and isFixedFare, yet read and written
     * the same way through isPaymentPaid and setPaymentPaid.
     */
    private boolean paymentPaid;

    /**
     * Object-typed, so null until setCarFare is called; userCardDetails, currencySymbol and
     * multicityCityRegionId behave the same way.
     */
    private FareDetailModel carFare;
    private String currencySymbol;
    private String multicityCityRegionId;
    private CardDetailsModel userCardDetails;
    private int paymentGatewayId;
    private int multicityCountryId;
    /**
     * Wallet balance and minimum recharge are separate doubles. Nothing here compares them, so any
     * check that a recharge meets the minimum happens outside this class.
     */
    private double walletAmount;
    private double minimumRechargeAmount;
    private boolean isFixedFare;
    private double fixedFare;
    /**
     * Returns the amount alone; whether it applies is held separately in isFixedFare and read
     * through isFixedFare().
     */
    public double getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(double fixedFare) {
        this.fixedFare = fixedFare;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    /**
     * Overload of setFixedFare(double), and Java picks between them by argument type.
     * setFixedFare(true) sets only the isFixedFare flag, and setFixedFare(12.5) sets only the
     * amount. An int literal such as 10 widens to double and goes to the amount setter.
     */
    public void setFixedFare(boolean fixedFare) {
        isFixedFare = fixedFare;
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

    public CardDetailsModel getUserCardDetails() {
        return userCardDetails;
    }

    public void setUserCardDetails(CardDetailsModel userCardDetails) {
        this.userCardDetails = userCardDetails;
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

    public int getMinBookingTime() {
        return minBookingTime;
    }

    public void setMinBookingTime(int minBookingTime) {
        this.minBookingTime = minBookingTime;
    }

    public int getMaxBookingTime() {
        return maxBookingTime;
    }

    public void setMaxBookingTime(int maxBookingTime) {
        this.maxBookingTime = maxBookingTime;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public void setInitialFare(double initialFare) {
        this.initialFare = initialFare;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public void setBookingFees(double bookingFees) {
        this.bookingFees = bookingFees;
    }

    public double getPerKmFare() {
        return perKmFare;
    }

    public void setPerKmFare(double perKmFare) {
        this.perKmFare = perKmFare;
    }

    public double getPerMinuteFare() {
        return perMinuteFare;
    }

    public void setPerMinuteFare(double perMinuteFare) {
        this.perMinuteFare = perMinuteFare;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public void setMinimumFare(double minimumFare) {
        this.minimumFare = minimumFare;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public double getFreeDistance() {
        return freeDistance;
    }

    public void setFreeDistance(double freeDistance) {
        this.freeDistance = freeDistance;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public void setCancellationCharges(double cancellationCharges) {
        this.cancellationCharges = cancellationCharges;
    }

    public double getOutstationMinDistance() {
        return outstationMinDistance;
    }

    public void setOutstationMinDistance(double outstationMinDistance) {
        this.outstationMinDistance = outstationMinDistance;
    }

    public double getOutstationMaxDistance() {
        return outstationMaxDistance;
    }

    public void setOutstationMaxDistance(double outstationMaxDistance) {
        this.outstationMaxDistance = outstationMaxDistance;
    }

    public boolean isPaymentPaid() {
        return paymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        this.paymentPaid = paymentPaid;
    }

}
