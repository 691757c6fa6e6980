package com.melvolor.networking;

/**
 * One HTTP request header, e.g. AbstractApiModel.X_API_KEY with the session key.
 */
public class HeaderData {

    /**
     * Both start null until set.
     */
    private String headerKey;
    private String headerValue;

    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }
}
