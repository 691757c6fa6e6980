package com.melvolor.models;

/**
 * A Google "distance" or "duration" object; value is in meters or seconds.
 */
public class ValueModel {
    /**
     * Whole meters or seconds, so 12.3 km arrives as 12300.
     */
    private int value;

    public int getValue() {
        return value;
    }
}
