/*
 * Built through setters only. amount is text, so the caller sets its number format and decimal
 * places before sending.
 */
package com.melvolor.model;

/**
 * Body of the wallet top-up call.
 */
public class MakePaymentModel {
    private String token;
    private String amount;
    private String cardNumber;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
