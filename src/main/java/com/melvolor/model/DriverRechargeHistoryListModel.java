/*
 * Groups a list of recharge history entries with an integer per-ride fare.
 */
package com.melvolor.model;

import java.util.ArrayList;

/**
 * This class is the model class representing a list of DriverRecharge History models.
 */
public class DriverRechargeHistoryListModel {
    /**
     * Null until set; the setter stores the caller's list itself, not a copy, so later changes to
     * that list show through the getter.
     */
    private ArrayList<DriverRechargeHistoryModel> driverRechargeLogsList;
    private Integer perRideFare;

    public Integer getPerRideFare(){
        return this.perRideFare;
    }

    public void setPerRideFare(Integer perRideFare){
        this.perRideFare = perRideFare;
    }

    public DriverRechargeHistoryListModel(){

    }

    public ArrayList<DriverRechargeHistoryModel> getDriverRechargeLogsList(){
        return this.driverRechargeLogsList;
    }

    public void setDriverRechargeLogsList(ArrayList<DriverRechargeHistoryModel> newList){
        this.driverRechargeLogsList = newList;
    }


}
