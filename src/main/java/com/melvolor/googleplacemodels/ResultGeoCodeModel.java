/*
 * One geocoding result. Gson fills formattedAddress from "formatted_address" and geoMetryModel
 * from the "geometry" object, and leaves either null when its key is missing.
 */
package com.melvolor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

public class ResultGeoCodeModel {

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("geometry")
    private GeoMetryModel geoMetryModel;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public GeoMetryModel getGeoMetryModel() {
        return geoMetryModel;
    }

    public void setGeoMetryModel(GeoMetryModel geoMetryModel) {
        this.geoMetryModel = geoMetryModel;
    }
}
