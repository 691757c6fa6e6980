package com.melvolor.googleplacemodels;

/**
 * A Google "location" object: latitude and longitude in degrees.
 */
public class LocationModel {
    /**
     * The names must stay lat and lng to match the JSON keys. A missing key leaves 0.0.
     */
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
