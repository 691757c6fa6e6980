package com.melvolor.model;

/**
 * The static HTML texts of the app: terms, privacy and refund policy, about us.
 */
public class MixResponseModel {
    /**
     * Each field holds HTML markup, not plain text, and is null when the reply leaves it out.
     */
    private String termsConditions;
    private String privacyPolicy;
    private String refundPolicy;
    private String aboutUs;

    public String getTermsConditions() {
        return termsConditions;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public String getAboutUs() {
        return aboutUs;
    }
}
