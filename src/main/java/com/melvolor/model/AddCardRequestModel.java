/*
 * Holds the card number, nonce token and card type for an add-card request; each setter stores the
 * value as given and each getter returns it, null until set.
 */
package com.melvolor.model;

/**
 * Model used for a request to add card.
 */
public class AddCardRequestModel {
    private String cardNumber;

    private String nonceToken;

    private String cardType;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNonceToken() {

        return this.nonceToken;
    }

    public void setNonceToken(String nonceToken) {
        this.nonceToken = nonceToken;
    }

    public String getCardType() {
        return this.cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
