package com.melvolor.model;

/**
 * Wallet balance of the passenger.
 */
public class CreditModel {
    /**
     * 0.0 when the reply omits it, the same as an empty wallet.
     */
    private double credit;

    public double getCredit() {
        return credit;
    }
}
