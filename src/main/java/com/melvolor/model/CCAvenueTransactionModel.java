/*
 * Read-only result of a trip payment, filled by parsing the reply, with getters and no setters. It
 * mirrors the driver recharge result but carries userTourId where that one carries noOfRides.
 */
package com.melvolor.model;

/**
 * Result of a CCAvenue trip payment, read from the transaction-status call.
 */
public class CCAvenueTransactionModel {
    private String orderStatus;
    private String failureMessage;
    private String bankRefNo;
    private String userTourId;
    private String cardName;
    private String paymentMode;
    /**
     * amount is a double, so an absent value reads as 0.0, not null.
     */
    private double amount;

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String getBankRefNo() {
        return bankRefNo;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public double getAmount() {
        return amount;
    }
}
