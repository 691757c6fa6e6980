package com.melvolor.models;

/**
 * One origin-destination element of a Google distance-matrix row.
 */
public class ElementModel {
    /**
     * Each element has its own status. Distance and duration may be missing when it is not OK.
     */
    private String status;
    private ValueModel distance;
    private ValueModel duration;

    public String getStatus() {
        return status;
    }

    public ValueModel getDistance() {
        return distance;
    }

    public ValueModel getDuration() {
        return duration;
    }
}
