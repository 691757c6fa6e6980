package com.melvolor.models;

import com.melvolor.dao.DbHelper;

import java.util.ArrayList;

/**
 * One GPS fix of the driver: its time, position, accuracy, speed and whether
 * the speed filter accepted it (isValid 1) or not (0). The static helpers store and read fixes in
 * the local database.
 */
public class GpsModel {
    private long locationTime;
    private double lat;
    private double lng;
    private double accuracy;
    private double speed;
    private int isValid;

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public GpsModel() {
    }

    /**
     * Parameter order matches the column order of getCsvMessage.
     */
    public GpsModel(long locationTime, double lat, double lng, double accuracy, double speed, int isValid) {
        this.locationTime = locationTime;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.speed = speed;
        this.isValid = isValid;
    }

    /**
     * One line of a trip CSV, without a line break: time,lat,lng,accuracy,speed,isValid. Readers
     * take the first three columns as time, latitude and longitude.
     */
    public static String getCsvMessage(GpsModel gpsModel) {
        // Doubles print through Double.toString, so small values take exponent form: a speed of
        // 0.0005 becomes 5.0E-4, which Double.parseDouble reads back. A null gpsModel throws
        // NullPointerException.
        return gpsModel.locationTime + "," + gpsModel.lat + "," + gpsModel.lng + "," + gpsModel.accuracy + ","
                + gpsModel.speed + "," + gpsModel.isValid;
    }

    /**
     * Stores an accepted fix in location_updates, the window the average speed is taken from.
     */
    public static boolean insertGpsDataForFilter(final GpsModel gpsModel) {
        return DbHelper.withDao(dao -> dao.insertGpsDataForFilter(gpsModel), false);
    }

    /**
     * Mean speed of the five latest fixes in location_updates; 0 when there are none.
     */
    public static double getAverageSpeedFromDb() {
        // A 0 result cannot be told apart from a standing vehicle. 0.0 is also the fallback handed
        // to withDao.
        return DbHelper.withDao(dao -> dao.getAverageSpeedFromDb(), 0.0);
    }

    public static void clearLocationTable() {
        // null is returned only to fit withDao. The result is dropped.
        DbHelper.withDao(dao -> {
            dao.clearLocationTable();
            return null;
        }, null);
    }

    /**
     * Adds a fix to the route of the given tour.
     */
    public static boolean insertGpsData(final String tourId, final GpsModel gpsModel) {
        return DbHelper.withDao(dao -> dao.insertGpsData(tourId, gpsModel), false);
    }

    /**
     * The route of the given tour, oldest fix first; null when it has none.
     */
    public static ArrayList<GpsModel> getTourGpsData(final String tourId) {
        // Test for null, not isEmpty(), before drawing or writing the route.
        return DbHelper.withDao(dao -> dao.getTourGpsData(tourId), null);
    }
}
