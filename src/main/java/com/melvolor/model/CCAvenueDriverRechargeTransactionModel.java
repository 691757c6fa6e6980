/*
 * Read-only result of a recharge: it has getters and no setters, so its fields are set only by
 * parsing the reply. Status, failure text, bank reference and the ride count all stay text; amount
 * is the only numeric field.
 */
package com.melvolor.model;

/**
 * Result of a CCAvenue driver recharge, read from the recharge transaction-status call.
 */
public class CCAvenueDriverRechargeTransactionModel {
    private String orderStatus;
    private String failureMessage;
    private String bankRefNo;
    private String noOfRides;
    private String cardName;
    private String paymentMode;
    /**
     * amount is 0.0 when the reply leaves it out, so it cannot mark a missing value.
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

    public String getNoOfRides() {
        return noOfRides;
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
