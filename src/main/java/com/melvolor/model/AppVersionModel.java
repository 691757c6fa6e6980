package com.melvolor.model;

/**
 * Reply of the version check: resultCode is NO_NEW_RELEASE, OPTIONAL_RELEASE_AVAILABLE or
 * MANDATORY_RELEASE, and message is the text shown for an update.
 */
public class AppVersionModel {
    /**
     * Text compared against the three names above. It is null when absent, which matches none of
     * them.
     */
    private String resultCode;
    private String message;

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
