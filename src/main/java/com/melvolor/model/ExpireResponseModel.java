package com.melvolor.model;

/**
 * Reply to a trip expiry call. Only the status code is read, and it is compared as text ("201").
 */
public class ExpireResponseModel {
    /**
     * A String, because Gson's String adapter reads a numeric 201 in the reply as the text "201".
     */
    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
