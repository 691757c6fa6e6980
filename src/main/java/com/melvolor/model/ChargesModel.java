package com.melvolor.model;

/**
 * Reply of the cancellation-charges call; its message is shown in the cancel confirmation.
 */
public class ChargesModel {
    /**
     * Null when the reply carries no message.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
