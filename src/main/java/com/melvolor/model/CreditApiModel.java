/*
 * Wraps a single taxijetCredits value, kept as a string and null until set.
 */
package com.melvolor.model;

public class CreditApiModel {
	private String taxijetCredits;

	public String getTaxijetCredits() {
		return taxijetCredits;
	}

	public void setTaxijetCredits(String taxijetCredits) {
		this.taxijetCredits = taxijetCredits;
	}
}
