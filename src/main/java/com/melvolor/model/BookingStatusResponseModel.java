/*
 * Filled from a reply and read through getters. Setters exist only for the driver and car fields,
 * so status, fullName, photoUrl, slatitude and slongitude can come only from the parsed reply.
 */
package com.melvolor.model;

/**
 * State of the passenger's current booking with the assigned driver and car, as sent by the
 * booking-status push and the current-booking call.
 */
public class BookingStatusResponseModel {
    /**
     * status is plain text, so any check on it is a string comparison made by the caller.
     */
    private String status;
    private String fullName;
    private String photoUrl;
    private String driverNumber;
    /**
     * Kept as text; the driver dialog parses it as a float.
     */
    private String rating;
    private String modelName;
    private String carYear;
    private String carColor;
    private String carPlateNo;
    private String carTypeId;
    /**
     * slatitude and slongitude are doubles, so a reply without them gives 0.0 rather than null,
     * and a reader cannot tell a missing value from a real zero.
     */
    private double slatitude;
    private double slongitude;

    public String getStatus() {
        return status;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    /**
     * Lets a caller overwrite the driver number after parsing; the car setters below work the same
     * way, each storing its argument with no checks.
     */
    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public double getSlatitude() {
        return slatitude;
    }

    public double getSlongitude() {
        return slongitude;
    }
}
