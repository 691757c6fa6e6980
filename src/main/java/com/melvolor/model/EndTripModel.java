/*
 * Holds the result of ending a trip: distance, fares, discounts, duration, payment status,
 * collection amounts, wallet and promo figures, taxes and messages. Primitive fields read 0 or
 * false until set, while wrapper fields stay null, so only the wrappers can tell a missing value
 * from zero. Every accessor stores or returns its field with no arithmetic, and no total here is
 * derived from the other amounts.
 */
package com.melvolor.model;

/**
 * This class is used to encircle the response of the endTrip API
 * The response contains details of the fare, charges, rates, time of travel, etc
 */
public class EndTripModel {
	/**
	 * distance is held as a string, unlike the numeric fare fields, and is returned unchanged.
	 */
	private String distance;
	/**
	 * destiAddess starts as "abc" rather than null, so the getter returns that string until
	 * setDestiAddess runs.
	 */
	private String destiAddess = "abc";
	private double distanceFare;
	private double minimumFare;
	private double perKmFare;
	private double discount;
	private double duration;
	/**
	 * duration and avgSpeed are doubles with no unit fixed here.
	 */
	private double avgSpeed;
	
	/**
	 * total is a primitive double, so an unset total reads 0.0, not null.
	 */
	private double total;
	
	/**
	 * Integer here, so it can be null, while EndTripPaymentModel keeps the same name as an int.
	 */
	private Integer paymentStatusCode;
	private double cashCollected;
	/**
	 * Starts false until setCashReceived(true) is called.
	 */
	private boolean cashReceived;
	/**
	 * A long that defaults to 0; no unit is fixed in this class.
	 */
	private long waitingTime;
	/**
	 * amountToCollect and cashToBeCollected are separate fields; neither is set from the other.
	 */
	private Double amountToCollect;
	private String message;
	private Double totalTaxAmount;
	private Double cashToBeCollected;
	private Double invoiceTotal;

	private Double walletNegative;

	private Double usedCredits;

	private Double promoCodeDiscount;

	private Double remainingPromoDiscount;

	/**
	 * phoneBookingCharges is one of the nullable Double amounts, returned as stored.
	 */
	private Double phoneBookingCharges;


	public Double getWalletNegative() {
		return walletNegative;
	}

	public void setWalletNegative(Double walletNegative) {
		this.walletNegative = walletNegative;
	}

	public Double getRemainingPromoDiscount() {
		return remainingPromoDiscount;
	}

	public void setRemainingPromoDiscount(Double remainingPromoDiscount) {
		this.remainingPromoDiscount = remainingPromoDiscount;
	}

	public Double getUsedCredits() {
		return usedCredits;
	}

	/**
	 * The parameter walletAmount is stored in usedCredits, which getUsedCredits returns.
	 */
	public void setUsedCredits(Double walletAmount) {
		this.usedCredits = walletAmount;
	}

	public Double getPromoCodeDiscount() {
		return promoCodeDiscount;
	}

	public void setPromoCodeDiscount(Double promoCodeDiscount) {
		this.promoCodeDiscount = promoCodeDiscount;
	}

	public Double getInvoiceTotal(){
		return invoiceTotal;	
	}

    public void setInvoiceTotal(Double invoiceTotal){
		this.invoiceTotal = invoiceTotal;
	}

	public Double getCashToBeCollected(){
		return cashToBeCollected;
	}

	public void setCashToBeCollected(Double cashToBeCollected){
		this.cashToBeCollected = cashToBeCollected;
	}



	public Integer getPaymentStatusCode() {
		return paymentStatusCode;
	}

	public void setPaymentStatusCode(Integer paymentStatusCode) {
		this.paymentStatusCode = paymentStatusCode;
	}


	public double getAmountToCollect() {
		return amountToCollect;
	}

	public void setAmountToCollect(double amountToCollect) {
		this.amountToCollect = amountToCollect;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public boolean isCashReceived() {
		return cashReceived;
	}

	public void setCashReceived(boolean cashReceived) {
		this.cashReceived = cashReceived;
	}

	public long getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public double getDistanceFare() {
		return distanceFare;
	}

	public void setDistanceFare(double distanceFare) {
		this.distanceFare = distanceFare;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Declared between accessors but handled like the other fields; charges is kept as a string,
	 * null until set.
	 */
	private String charges;

	public String getCharges() {
		return charges;
	}

	public void setCharges(String charges) {
		this.charges = charges;
	}



	public double getMinimumFare() {
		return minimumFare;
	}

	public void setMinimumFare(Double minimumFare) {
		this.minimumFare = minimumFare;
	}

	public double getPerKmFare() {
		return perKmFare;
	}

	public void setPerKmFare(double perKmFare) {
		this.perKmFare = perKmFare;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	/**
	 * tourId, like charges, sits among the accessors and is a string, null until set.
	 */
	private String tourId;

	public String getTourId() {
		return tourId;
	}

	public void setTourId(String tourId) {
		this.tourId = tourId;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getDestiAddess() {
		return destiAddess;
	}

	public void setDestiAddess(String destiAddess) {
		this.destiAddess = destiAddess;
	}

	public Double getTotalTaxAmount() {
		return totalTaxAmount;
	}

	public void setTotalTaxAmount(Double totalTaxAmount) {
		this.totalTaxAmount = totalTaxAmount;
	}

	public Double getPhoneBookingCharges() {
		return phoneBookingCharges;
	}

	public void setPhoneBookingCharges(Double phoneBookingCharges) {
		this.phoneBookingCharges = phoneBookingCharges;
	}
}
