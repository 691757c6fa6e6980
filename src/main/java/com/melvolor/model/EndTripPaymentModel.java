/*
 * Holds a payment status code, a nullable total tax amount and a message; the status code is a
 * primitive int, so it reads 0 when unset.
 */
package com.melvolor.model;

public class EndTripPaymentModel {

	private int paymentStatusCode;

	private Double totalTaxAmount;

	private String message;
	
	public int getPaymentStatusCode() {
		return paymentStatusCode;
	}

	public void setPaymentStatusCode(int paymentStatusCode) {
		this.paymentStatusCode = paymentStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Double getTotalTaxAmount() {
		return totalTaxAmount;
	}

	public void setTotalTaxAmount(Double totalTaxAmount) {
		this.totalTaxAmount = totalTaxAmount;
	}
}
