/*
 * Holds one recharge history entry: date, amount, ride count, recharge mode, order status and a
 * response log id.
 */
package com.melvolor.model;

/**
 * This class is the model class for representing a Driver Recharge History Item.
 */
public class DriverRechargeHistoryModel {

    /**
     * Wrapper types keep every field null until set, so a missing value stays distinct from zero;
     * unboxing a null getter result into a primitive throws NullPointerException.
     */
    private Long date;
    private Double amount;
    private Integer noOfRides;
    private String rechargeMode;
    private String orderStatus;
    /**
     * Stored and returned as an opaque string.
     */
    private String rechargeCcavenueResponseLogId;

    /**
     * The explicit no-arg constructor sets nothing, leaving all fields null.
     */
    public DriverRechargeHistoryModel(){
    }

    public String getRechargeCcavenueResponseLogId(){
        return this.rechargeCcavenueResponseLogId;
    }

    public void setRechargeCcavenueResponseLogId(String rechargeCcavenueResponseLogId){
        this.rechargeCcavenueResponseLogId = rechargeCcavenueResponseLogId;
    }

    public Long getDate(){
        return this.date;

    }

    public void setDate(Long date){
        this.date = date;
    }

    public Double getAmount(){
        return this.amount;
    }

    public void setAmount(Double amount){
        this.amount = amount;
    }

    public Integer getNoOfRides(){
        return this.noOfRides;
    }

    public void setNoOfRides(Integer noOfRides){
        this.noOfRides = noOfRides;
    }

    public String getRechargeMode(){
        return this.rechargeMode;
    }

    public void setRechargeMode(String rechargeMode){
        this.rechargeMode = rechargeMode;
    }

    public String getOrderStatus(){
        return this.orderStatus;
    }

    public void setOrderStatus(String orderStatus){
        this.orderStatus = orderStatus;
    }
}
