package com.melvolor.model;

import com.melvolor.dao.DbHelper;

/**
 * Fare rates of a car type (car fare list, accepted tour) and, at the end of a trip, the amounts
 * worked out for it. The static helpers keep it in FARE_DETAIL_TABLE, where the whole model is also
 * stored as JSON (fareJson).
 */
public class FareDetailModel {
    /**
     * Key of the stored row: insertFareData adds a row for this tour, and getEndTripFareData looks
     * the row up by it.
     */
    private String tourId;
    private String carTypeId;
    /**
     * Rates are 0.0 when the reply omits them, so a missing rate reads the same as a zero rate.
     */
    private double initialFare;
    private double bookingFees;
    private double perKmFare;
    private double perMinuteFare;
    private double minimumFare;
    private double discount;
    private double freeDistance;
    private double cancellationCharges;
    private double outstationMinDistance;
    private double outstationMaxDistance;
    /**
     * False when the reply omits it.
     */
    private boolean paymentPaid;
    /**
     * Travelled distance as text.
     */
    private String distance;
    private double approximateDistance;
    private double approximateFare;
    private long waitingTime;
    private double duration;
    private double avgSpeed;
    private double distanceFare;
    private double subTotal;
    private double total;
    /**
     * Text, unlike the double amounts around it.
     */
    private String charges;
    private String destinationAddress;
    /**
     * A boxed Long, so it stays null until set. The primitive fields cannot tell an unset value
     * from 0.
     */
    private Long endTime;
    /**
     * The JSON this model was stored with, when read back from the local table.
     */
    private String fareJson;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public double getPerKmFare() {
        return perKmFare;
    }

    public double getPerMinuteFare() {
        return perMinuteFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public double getDiscount() {
        return discount;
    }

    public double getFreeDistance() {
        return freeDistance;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public double getOutstationMinDistance() {
        return outstationMinDistance;
    }

    public double getOutstationMaxDistance() {
        return outstationMaxDistance;
    }

    public boolean isPaymentPaid() {
        return paymentPaid;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getApproximateDistance() {
        return approximateDistance;
    }

    public void setApproximateDistance(double approximateDistance) {
        this.approximateDistance = approximateDistance;
    }

    public void setApproximateFare(double approximateFare) {
        this.approximateFare = approximateFare;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public double getDuration() {
        return duration;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public String getCharges() {
        return charges;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getFareJson() {
        return fareJson;
    }

    public void setFareJson(String fareJson) {
        this.fareJson = fareJson;
    }

    /**
     * Adds a FARE_DETAIL_TABLE row for the model's tour.
     */
    public static boolean insertFareData(final FareDetailModel fareDetailModel) {
        return DbHelper.withDao(dao -> dao.insertFareData(fareDetailModel), false);
    }

    /**
     * The stored fare row of the tour (tour id, distances and fareJson filled), or null.
     */
    public static FareDetailModel getEndTripFareData(final String tourId) {
        return DbHelper.withDao(dao -> dao.getEndTripFareData(tourId), null);
    }
}
