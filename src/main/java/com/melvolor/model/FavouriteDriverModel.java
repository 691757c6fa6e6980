/*
 * Read-only entry of the favourite list, filled by parsing, with getters and no setters.
 */
package com.melvolor.model;

/**
 * One driver in the passenger's favourite list. selected is list state and is false when parsed.
 */
public class FavouriteDriverModel {
    private String firstName;
    private String lastName;
    private String phoneNo;
    private String carColor;
    private String modelName;
    private String photoUrl;
    /**
     * rating is a double, so a driver without one reads as 0.0, the same as a zero rating.
     */
    private double rating;
    /**
     * With no setter here, selected keeps its parsed value; no method of this class changes it.
     */
    private boolean selected;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public double getRating() {
        return rating;
    }

    public boolean isSelected() {
        return selected;
    }
}
