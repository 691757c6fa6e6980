package com.melvolor.model;

/**
 * A car near the passenger. The coordinates come as text and are parsed by the caller.
 */
public class NearbyCarsModel {
    private String carTypeId;
    /**
     * Text as sent and null when absent. Parsing is left to the caller.
     */
    private String latitude;
    private String longitude;

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
