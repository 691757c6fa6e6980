package com.melvolor.model;

/**
 * A validated promo code. mode 2 means discount is a fixed amount, otherwise it is a percentage.
 */
public class PromoCodeResponseModel {
    private String promoCodeId;
    private String promoCode;
    /**
     * 0 when absent, which counts as a percentage.
     */
    private int mode;
    /**
     * Example, on a fare of 200 with discount 10: mode 2 leaves 190, and any other mode leaves
     * 180.
     */
    private double discount;

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public int getMode() {
        return mode;
    }

    public double getDiscount() {
        return discount;
    }
}
