package com.melvolor.delegate;

/**
 * Result of a two-button dialog: the caller's action string and which button was used ("ok",
 * "cancel" or the button text).
 */
public interface CommunicationInterfaceBoth {
    /**
     * actionType names the button that was used, so one handler can serve both buttons.
     */
    void setCommunication(String message, String actionType);
}
