/*
 * Holds a list of tour details together with an afterTime string, both plain fields with getters
 * and setters; the list stays null until setTourList is called.
 */
package com.melvolor.model;

import java.util.ArrayList;

public class TourResponseModel {

    private String afterTime;
    private ArrayList<TourDetailModel> tourList;

    public String getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(String afterTime) {
        this.afterTime = afterTime;
    }

    public ArrayList<TourDetailModel> getTourList() {
        return tourList;
    }

    public void setTourList(ArrayList<TourDetailModel> tourList) {
        this.tourList = tourList;
    }
}
