package com.melvolor.delegate;

/**
 * Receives the emergency contact name and full number (country code included) the user confirmed.
 */
public interface ContactConfirmationInterface {
    /**
     * contactNo already carries the country code, so implementers must not add it again.
     */
    void setContactDetails(String contactName, String contactNo);
}
