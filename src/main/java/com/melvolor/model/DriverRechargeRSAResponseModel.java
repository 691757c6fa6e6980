/*
 * Holds price, phone, email, ride count, customer identifier, RSA key and order id for a recharge,
 * all as strings.
 */
package com.melvolor.model;

/**
 * Model class for Driver Selected Recharge
 */
public class DriverRechargeRSAResponseModel {
	/**
	 * These fields, like noOfRides, rechargeRsaKey and rechargeOrderId, have package access, so
	 * code in com.melvolor.model can read or change them without the accessors; only
	 * customerIdentifier is private.
	 */
	String price;
	String phoneNo;
	String email;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	String noOfRides;
	private String customerIdentifier;
 	String rechargeRsaKey;
 	String rechargeOrderId;

 	public String getRechargeRsaKey() {
 		return this.rechargeRsaKey;
 	}

 	public void setRechargeRsaKey(String newKey){
 		this.rechargeRsaKey = newKey;
 	}

 	public String getRechargeOrderId(){
 		return this.rechargeOrderId;
 	}

 	public void setRechargeOrderId(String newOrderId){
 		this.rechargeOrderId = newOrderId;
 	}



	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * noOfRides is kept as a string here, where DriverRechargeModel uses Integer.
	 */
	public String getNoOfRides() {
		return noOfRides;

	}

	public void setNoOfRides(String noOfRides) {
		this.noOfRides = noOfRides;

	}

	public String getCustomerIdentifier(){
		return this.customerIdentifier;
	}

	public void setCustomerIdentifier(String newIdentifier){
		this.customerIdentifier = newIdentifier;
	}

}
