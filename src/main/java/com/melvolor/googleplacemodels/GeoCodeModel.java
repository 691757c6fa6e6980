/*
 * Gson model for a geocoding response that maps the JSON "results" array to a list of
 * ResultGeoCodeModel entries, or null when the key is absent.
 */
package com.melvolor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GeoCodeModel {

    @SerializedName("results")
    private ArrayList<ResultGeoCodeModel> resultGeoCodeList;

    public ArrayList<ResultGeoCodeModel> getResultGeoCodeList() {
        return resultGeoCodeList;
    }

    public void setResultGeoCodeList(ArrayList<ResultGeoCodeModel> resultGeoCodeList) {
        this.resultGeoCodeList = resultGeoCodeList;
    }
}
