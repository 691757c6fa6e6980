package com.melvolor.model;

/**
 * Error reply of the driver's current-job call, which also tells how many rides the driver has left.
 */
public class CurrentJobErrorModel {
    private String type;
    /**
     * 0 when the reply omits it, the same as no rides left.
     */
    private int availableRides;

    public String getType() {
        return type;
    }

    public int getAvailableRides() {
        return availableRides;
    }
}
