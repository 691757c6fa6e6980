/*
 * Gson model for a predictions response. The "predictions" array maps to predictionList, and
 * status has no annotation, so Gson matches it by its field name "status".
 */
package com.melvolor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaceMapModel {

    @SerializedName("predictions")
    private ArrayList<PredictionModel> predictionList;

    private String status;

    public ArrayList<PredictionModel> getPredictionList() {
        return predictionList;
    }

    public void setPredictionList(ArrayList<PredictionModel> predictionList) {
        this.predictionList = predictionList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
