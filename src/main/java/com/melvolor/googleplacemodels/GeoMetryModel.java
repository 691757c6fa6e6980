package com.melvolor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The "geometry" of a geocode result, of which only the location is read.
 */
public class GeoMetryModel {
    /**
     * Gson fills this from the JSON key "location". Other geometry keys are skipped.
     */
    @SerializedName("location")
    private LocationModel locationModel;

    public LocationModel getLocationModel() {
        return locationModel;
    }
}
