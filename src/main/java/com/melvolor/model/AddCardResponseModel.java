package com.melvolor.model;

/**
 * Reply of the add-card calls: the stored card's number and type, or a message.
 */
public class AddCardResponseModel {
    /**
     * Getters only, so these fields are filled only by parsing. cardAvailable is false when the
     * reply omits it.
     */
    private String message;
    private String cardNumber;
    private String cardType;
    private boolean cardAvailable;

    public String getMessage() {
        return message;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }
}
