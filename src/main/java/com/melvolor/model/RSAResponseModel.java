package com.melvolor.model;

/**
 * Reply holding the CCAvenue RSA key, or an error text in its place.
 */
public class RSAResponseModel {
    /**
     * The key and the error text share this field, so its content, not whether it is set, tells
     * them apart.
     */
    private String rsaKey;

    public String getRsaKey() {
        return rsaKey;
    }
}
