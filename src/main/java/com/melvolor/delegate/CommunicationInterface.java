package com.melvolor.delegate;

/**
 * Result of a one-button dialog or a screen action: the action string the caller gave, handed
 * back when the user confirms.
 */
public interface CommunicationInterface {
    /**
     * Called once per confirmation. CommonInfoDialog passes an empty string when no action string
     * was given, never null.
     */
    void setCommunication(String message);
}
