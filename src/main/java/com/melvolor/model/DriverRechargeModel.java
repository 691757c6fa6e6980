/*
 * Holds a per-ride fare as Double and a ride count as Integer, both null until set.
 */
package com.melvolor.model;

public class DriverRechargeModel {

	private Double perRideFare;
	
	private Integer noOfRides;

	public Double getPerRideFare() {
		return perRideFare;
	}

	public void setPerRideFare(Double perRideFare) {
		this.perRideFare = perRideFare;
	}

	public Integer getNoOfRides() {
		return noOfRides;
	}

	public void setNoOfRides(Integer noOfRides) {
		this.noOfRides = noOfRides;
	}
	
	
}
