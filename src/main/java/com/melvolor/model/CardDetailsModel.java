/*
 * Carries one card's number, nonce token, type, owner id, display text, CVV and expiry as plain
 * strings, with no checks on format or content.
 */
package com.melvolor.model;

import com.google.gson.annotations.SerializedName;

/**
 * This model is used for adding, editing and deleting Credit Card.
 */
public class CardDetailsModel {

  /**
   * Gson reads and writes annotated fields under the given names regardless of any naming policy
   * on the Gson instance; cardType, userId and cardFormattedInfo follow that policy instead.
   */
  @SerializedName("cardNumber")
	private String cardNumber;

  @SerializedName("nonceToken")
	private String nonceToken;

  private String cardType;

	private String userId;

	/**
	 * Null until set; nothing here derives cardFormattedInfo from the other fields.
	 */
	private String cardFormattedInfo;

  @SerializedName("cvv")
	private String cvv;

  /**
   * The JSON names expiryYear and expiryMonth map onto validTillYear and validTillMonth, so the
   * accessors keep the Java names.
   */
  @SerializedName("expiryYear")
	private String validTillYear;

  @SerializedName("expiryMonth")
	private String validTillMonth;

  public String getCardType() {
    return this.cardType;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  
  public String getNonceToken(){

    return this.nonceToken;
  }

  public void setNonceToken(String nonceToken){
    this.nonceToken = nonceToken;
  }

	public String getCardFormattedInfo() {
		return cardFormattedInfo;
	}

	public void setCardFormattedInfo(String cardFormattedInfo) {
		this.cardFormattedInfo = cardFormattedInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }   

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getValidTillYear() {
        return validTillYear;
    }

    public void setValidTillYear(String validTillYear) {
        this.validTillYear = validTillYear;
    }

    public String getValidTillMonth() {
        return validTillMonth;
    }

    public void setValidTillMonth(String validTillMonth) {
        this.validTillMonth = validTillMonth;
    }
}
