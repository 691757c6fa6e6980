package com.melvolor.models;

/**
 * One leg of a Google directions route.
 */
public class Legs {
    /**
     * Value in meters; a whole route's distance is the sum of its legs.
     */
    private ValueModel distance;

    public ValueModel getDistance() {
        return distance;
    }
}
