/*
 * Holds the figures of one finished trip's settlement as plain fields with matching getters and
 * setters, and runs no logic of its own. Most amounts are double, but cashCollected and
 * paymentStatusCode are int. availableRides, totalTaxAmount and phoneBookingCharges are boxed, so
 * they stay null until set. Each setter only overwrites its own field, so no value here is checked
 * against another or derived from one.
 */
package com.melvolor.model;

public class EndTripProcessModel {
    private double invoiceTotal;
    private double total;
    private double usedCredits;
    private double finalAmountCollected;
    private double walletNegative;
    private double promoCodeDiscount;
    private double remainingPromoDiscount;

    private boolean cashReceived;
    /**
     * Stored as int, unlike the double amounts around it, so a value such as 12.75 cannot be held
     * here unless the caller first rounds or truncates it.
     */
    private int cashCollected;
    private int paymentStatusCode;

    private String message;

    /**
     * Boxed Integer, so it is null until set and getAvailableRides returns that null; unboxing it
     * into an int throws NullPointerException.
     */
    private Integer availableRides;

    /**
     * Boxed like phoneBookingCharges below, so a caller reading either into a double must check
     * for null first. The primitive amounts above read as 0.0 when never set.
     */
    private Double totalTaxAmount;

    private Double phoneBookingCharges;
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public void setFinalAmountCollected(double finalAmountCollected) {
        this.finalAmountCollected = finalAmountCollected;
    }

    public double getWalletNegative() {
        return walletNegative;
    }

    public void setWalletNegative(double walletNegative) {
        this.walletNegative = walletNegative;
    }

    public double getRemainingPromoDiscount() {
        return remainingPromoDiscount;
    }

    public void setRemainingPromoDiscount(double remainingPromoDiscount) {
        this.remainingPromoDiscount = remainingPromoDiscount;
    }

    public double getInvoiceTotal() {
        return invoiceTotal;
    }
    public void setInvoiceTotal(double invoiceTotal) {
        this.invoiceTotal = invoiceTotal;
    }
    public double getPromoCodeDiscount() {
        return promoCodeDiscount;
    }
    public void setPromoCodeDiscount(double promoCodeDiscount) {
        this.promoCodeDiscount = promoCodeDiscount;
    }
    public double getUsedCredits() {
        return usedCredits;
    }
    public void setUsedCredits(double usedCredits) {
        this.usedCredits = usedCredits;
    }
    public boolean isCashReceived() {
        return cashReceived;
    }
    public void setCashReceived(boolean cashReceived) {
        this.cashReceived = cashReceived;
    }
    public int getCashCollected() {
        return cashCollected;
    }
    public void setCashCollected(int cashCollected) {
        this.cashCollected = cashCollected;
    }
    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }
    public void setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    /**
     * Declared apart from the other amounts but handled the same way: a primitive double that
     * reads 0.0 until setAmountToCollect is called.
     */
    private double amountToCollect;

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

    public Integer getAvailableRides() {
        return availableRides;
    }

    public void setAvailableRides(Integer availableRides) {
        this.availableRides = availableRides;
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
