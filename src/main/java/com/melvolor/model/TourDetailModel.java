package com.melvolor.model;

import com.melvolor.dao.DbHelper;

import java.util.ArrayList;

/**
 * A tour (trip) as the server sends it in current-job, booking and history lists. firstName,
 * lastName, phone and photoUrl describe the other party of the trip; the p-prefixed fields name the
 * passenger of an operator booking. The static helpers keep the driver's current tour (TOUR_TABLE) and job
 * history (JOB_BOOKING_HISTORY_TABLE) in the local database.
 */
public class TourDetailModel {
    /**
     * tourId is the key that every static helper below takes. userTourId is never passed to them.
     */
    private String tourId;
    private String userTourId;
    private String status;
    private String driverId;
    private String passengerId;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneCode;
    private String phone;
    private String photoUrl;
    private float rating;
    /**
     * The p-prefixed fields, phoneCode, rideLaterPickupTime, updatedAt, jobExpireTime,
     * cancelledByAdmin, availableRides and the car fields have no setter here. Only the parsed
     * server reply fills them.
     */
    private String pFirstName;
    private String pEmail;
    private String pPhoneCode;
    private String pPhone;
    /**
     * Kept as text, as stored in the local tables.
     */
    private String dateTime;
    /**
     * Pickup time of a later booking, in milliseconds.
     */
    private long rideLaterPickupTime;
    /**
     * Stored as the start time of a started tour.
     */
    private long updatedAt;
    /**
     * Only filled from TOUR_TABLE.
     */
    private long startTime;
    /**
     * Null when the server sends none.
     */
    private Integer jobExpireTime;
    private String sourceAddress;
    private double sourceLatitude;
    private double sourceLongitude;
    private String destinationAddress;
    private double destinationLatitude;
    private double destinationLongitude;
    /**
     * Amounts as text; callers parse them.
     */
    private String charges;
    private String total;
    private boolean invoice;
    private boolean acknowledged;
    private boolean cancelledByAdmin;
    private int availableRides;
    private String carTypeId;
    private String make;
    private String modelName;
    private String carColor;
    private String carPlateNo;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public void setUserTourId(String userTourId) {
        this.userTourId = userTourId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public String getpEmail() {
        return pEmail;
    }

    public String getpPhoneCode() {
        return pPhoneCode;
    }

    public String getpPhone() {
        return pPhone;
    }

    public void setpPhone(String pPhone) {
        this.pPhone = pPhone;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getRideLaterPickupTime() {
        return rideLaterPickupTime;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * May be null. Assigning it to an int unboxes it and throws NullPointerException, so test for
     * null first.
     */
    public Integer getJobExpireTime() {
        return jobExpireTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public void setSourceLatitude(double sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }

    public void setSourceLongitude(double sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(double destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(double destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public void setInvoice(boolean invoice) {
        this.invoice = invoice;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isCancelledByAdmin() {
        return cancelledByAdmin;
    }

    public int getAvailableRides() {
        return availableRides;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getMake() {
        return make;
    }

    public String getModelName() {
        return modelName;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    /**
     * True for the states a driver's current job can be in: assigned, accepted, arrived & waiting
     * and started.
     */
    public boolean isValidDriverTrip(String status) {
        // Tests the argument, not this tour's own status field. Null gives false and case is
        // ignored, but "arrived & waiting" must match exactly, spaces and ampersand included.
        return status != null && (status.equalsIgnoreCase("assigned") || status.equalsIgnoreCase("accepted")
                || status.equalsIgnoreCase("arrived & waiting") || status.equalsIgnoreCase("started"));
    }

    /**
     * Stores the tour in TOUR_TABLE (an existing row is kept as it is) and removes every other
     * tour there.
     */
    public static boolean insertTourData(final TourDetailModel tourDetailModel) {
        // After a successful call TOUR_TABLE holds only this tour. An existing row is kept as it
        // is, so a changed status has to go through updateTourStatus instead.
        return DbHelper.withDao(dao -> dao.insertTourData(tourDetailModel), false);
    }

    /**
     * Id of the started tour with the latest start time, or null.
     */
    public static String getCurrentTourId() {
        // Only started tours count. An assigned, accepted or arrived tour gives null here even
        // when it is stored.
        return DbHelper.withDao(dao -> dao.getCurrentTourId(), null);
    }

    /**
     * The tour stored in TOUR_TABLE under this id, or null.
     */
    public static TourDetailModel getTourDetailModel(final String tourId) {
        return DbHelper.withDao(dao -> dao.getTourDetailModel(tourId), null);
    }

    /**
     * Setting the status to started makes the tour one that getCurrentTourId can return.
     */
    public static boolean updateTourStatus(final String tourId, final String status) {
        return DbHelper.withDao(dao -> dao.updateTourStatus(tourId, status), false);
    }

    /**
     * getCurrentTourId picks the started tour with the latest start time, so this value decides
     * which tour is current when several are started.
     */
    public static boolean updateStartTime(final String tourId, final long startTime) {
        return DbHelper.withDao(dao -> dao.updateStartTime(tourId, startTime), false);
    }

    public static boolean updateTourAcknowledgeStatus(final String tourId, final boolean isAcknowledged) {
        return DbHelper.withDao(dao -> dao.updateTourAcknowledgeStatus(tourId, isAcknowledged), false);
    }

    public static boolean deleteTourData(final String tourId) {
        return DbHelper.withDao(dao -> dao.deleteTourData(tourId), false);
    }

    /**
     * Removes every tour in TOUR_TABLE except the given one.
     */
    public static boolean deleteOtherTourData(final String tourId) {
        // insertTourData already does this as part of storing a tour.
        return DbHelper.withDao(dao -> dao.deleteOtherTourData(tourId), false);
    }

    /**
     * The stored job history, newest first; null when it is empty.
     */
    public static ArrayList<TourDetailModel> getTourDetailList() {
        // Test for null, not isEmpty(), because an empty history comes back as null.
        return DbHelper.withDao(dao -> dao.getTourDetailList(), null);
    }

    /**
     * Removes one tour from the stored job history.
     */
    public static boolean deleteJobDetail(final String tourId) {
        return DbHelper.withDao(dao -> dao.deleteJobDetails(tourId), false);
    }

    /**
     * The lambda returns null only to fit withDao's value-returning shape. The result is dropped.
     */
    public static void clearHistoryTable() {
        DbHelper.withDao(dao -> {
            dao.clearHistoryTable();
            return null;
        }, null);
    }
}
