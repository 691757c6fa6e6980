/*
 * Carries one driver update. tourId, carTypeId and the admin-cancel flag are read as sent, while
 * status and all four coordinates have setters, so a caller can change them after parsing.
 */
package com.melvolor.model;

/**
 * Position and state of the driver of the current booking, as pushed to the passenger. -1 marks a
 * position that is not known.
 */
public class DriverLocationModel {
    private String tourId;
    private String status;
    private String carTypeId;
    /**
     * cancelledByAdmin reads false when the push leaves it out.
     */
    private boolean cancelledByAdmin;
    /**
     * A coordinate missing from the push parses as 0.0, which is a real point on the map and not
     * the -1 marker, so checks for -1 do not catch it.
     */
    private double latitude;
    private double longitude;
    private double slatitude;
    private double slongitude;

    public String getTourId() {
        return tourId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public boolean isCancelledByAdmin() {
        return cancelledByAdmin;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getSlatitude() {
        return slatitude;
    }

    public void setSlatitude(double slatitude) {
        this.slatitude = slatitude;
    }

    public double getSlongitude() {
        return slongitude;
    }

    public void setSlongitude(double slongitude) {
        this.slongitude = slongitude;
    }
}
