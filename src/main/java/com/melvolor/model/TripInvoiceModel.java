/*
 * Holds one trip invoice: the people and places of the trip, its distance and time, every fare
 * part up to the total, tax, payment flags and both sides' ratings. Most fields have only getters,
 * while setters cover the trip details, rates and totals, so an instance can be filled in code as
 * well as parsed. Its only behaviour is updateInvoice, which passes an invoice JSON string to the
 * DAO through DbHelper.withDao. That method takes the tour id as an argument and does not read
 * this object.
 */
package com.melvolor.model;

import com.melvolor.dao.DbHelper;

import java.util.ArrayList;

/**
 * Invoice of a trip as the trip-invoice call sends it; the end-trip screens also build one from
 * local data. d/p-prefixed photo and name fields are the driver's and the passenger's.
 */
public class TripInvoiceModel {
    /**
     * Text id, while dateTime below is a number. updateInvoice takes its own tourId argument, so
     * setting this field does not choose which history row is written.
     */
    private String tourId;
    private String userTourId;
    /**
     * Pickup time in milliseconds; 0 when unknown.
     */
    private long dateTime;
    private String driverId;
    private String carTypeId;
    private String firstName;
    private String lastName;
    private String phoneNo;
    private String photoUrl;
    private String dPhotoUrl;
    private String pFirstName;
    private String pLastName;
    private String pPhotoUrl;
    private String sourceAddress;
    private String destinationAddress;
    private String staticMapImgUrl;
    /**
     * Distances as text, in meters.
     */
    private String distance;
    /**
     * Kept as text like distance, so callers parse it before comparing it with the double
     * kmToIncreaseFare.
     */
    private String freeDistance;
    /**
     * In meters, like the distances; 0 when the rate does not change.
     */
    private double kmToIncreaseFare;
    /**
     * Trip and waiting time, in the unit DateUtils.calculateTripDurationForInvoice takes.
     */
    private double duration;
    private double waitingTime;
    private double avgSpeed;
    private double initialFare;
    private double bookingFees;
    private double perKmFare;
    private double perMinuteFare;
    private double minimumFare;
    /**
     * distanceFare and the two split parts below are separate stored amounts; nothing in this
     * class derives one from another.
     */
    private double distanceFare;
    private double distanceFareBeforeSpecificKm;
    private double distanceFareAfterSpecificKm;
    private double timeFare;
    /**
     * Null when the invoice has none.
     */
    private Double arrivedWaitingTimeFare;
    /**
     * Boxed like arrivedWaitingTimeFare, so it can be null too; unboxing a null into a double
     * throws NullPointerException.
     */
    private Double phoneBookingCharges;
    private double discount;
    private double promoDiscount;
    private double usedCredits;
    private double subTotal;
    private double total;
    private double charges;
    private double fine;
    private double totalTaxAmount;
    /**
     * Each TaxModel declares no fields, so the list tells only how many tax lines there are; the
     * amount comes from totalTaxAmount. The field is null by default.
     */
    private ArrayList<TaxModel> taxList;
    /**
     * A float, unlike the double amounts around it, so it keeps about seven significant digits:
     * 12.3f widened to double reads 12.300000190734863, which shows when it is compared with
     * total.
     */
    private float finalAmountCollected;
    /**
     * True when the trip is paid by card.
     */
    private boolean card;
    /**
     * The payment flags are primitives, so an invoice that leaves them out reads false for each,
     * and false alone cannot tell "unpaid" from "not reported".
     */
    private boolean paymentPaid;
    private boolean cashNotReceived;
    private boolean outStationTour;
    private boolean favouriteDriver;
    private boolean driverRated;
    /**
     * A float that reads 0 when unset, so on its own it cannot tell a missing rating from a zero
     * one.
     */
    private float driverRatings;
    private String driverComments;
    private boolean passengerRated;
    private float passengerRatings;
    private String passengerComments;
    private double driverAmount;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public void setpFirstName(String pFirstName) {
        this.pFirstName = pFirstName;
    }

    public String getpLastName() {
        return pLastName;
    }

    public void setpLastName(String pLastName) {
        this.pLastName = pLastName;
    }

    public String getpPhotoUrl() {
        return pPhotoUrl;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getStaticMapImgUrl() {
        return staticMapImgUrl;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFreeDistance() {
        return freeDistance;
    }

    public double getKmToIncreaseFare() {
        return kmToIncreaseFare;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getWaitingTime() {
        return waitingTime;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public void setInitialFare(double initialFare) {
        this.initialFare = initialFare;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public void setPerKmFare(double perKmFare) {
        this.perKmFare = perKmFare;
    }

    public void setPerMinuteFare(double perMinuteFare) {
        this.perMinuteFare = perMinuteFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public double getDistanceFareBeforeSpecificKm() {
        return distanceFareBeforeSpecificKm;
    }

    public double getDistanceFareAfterSpecificKm() {
        return distanceFareAfterSpecificKm;
    }

    public double getTimeFare() {
        return timeFare;
    }

    /**
     * Returns the field itself, null included; assigning the result to a double unboxes it and
     * throws NullPointerException on null.
     */
    public Double getArrivedWaitingTimeFare() {
        return arrivedWaitingTimeFare;
    }

    public Double getPhoneBookingCharges() {
        return phoneBookingCharges;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getPromoDiscount() {
        return promoDiscount;
    }

    public double getUsedCredits() {
        return usedCredits;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getCharges() {
        return charges;
    }

    public double getFine() {
        return fine;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this invoice.
     */
    public ArrayList<TaxModel> getTaxList() {
        return taxList;
    }

    public float getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public boolean isCard() {
        return card;
    }

    public boolean isPaymentPaid() {
        return paymentPaid;
    }

    public boolean isCashNotReceived() {
        return cashNotReceived;
    }

    public boolean isOutStationTour() {
        return outStationTour;
    }

    public boolean isFavouriteDriver() {
        return favouriteDriver;
    }

    public boolean isDriverRated() {
        return driverRated;
    }

    public float getDriverRatings() {
        return driverRatings;
    }

    public String getDriverComments() {
        return driverComments;
    }

    public boolean isPassengerRated() {
        return passengerRated;
    }

    public float getPassengerRatings() {
        return passengerRatings;
    }

    public String getPassengerComments() {
        return passengerComments;
    }

    public double getDriverAmount() {
        return driverAmount;
    }

    /**
     * Stores the invoice JSON with the tour's row of the job history; nothing is written when the
     * tour is not in the history.
     */
    public static boolean updateInvoice(final String tourId, final String jsonInvoice) {
        // Passes both arguments unchanged to the DAO's updateInvoice inside DbHelper.withDao, with
        // false as the second argument. jsonInvoice is stored as given, so a caller holding a
        // TripInvoiceModel must serialise it to a string first.
        return DbHelper.withDao(dao -> dao.updateInvoice(tourId, jsonInvoice), false);
    }
}
