/*
 * Carries one user's identity, session key, role, contact details, verification and card state,
 * plus the driver's car, with no behaviour of its own. Getters hand back the stored objects
 * directly, so the CardDetailsModel and DriverCarModel a caller gets are the ones this object
 * holds, not copies.
 */
package com.melvolor.model;

/**
 * The signed-in user as the server describes them. It is also the body of the sign-up, login and
 * edit-profile calls, so the fields that only callers set (password, roleId, fullName, ...) are
 * sent but not read back.
 */
public class UserModel {
    /**
     * userId and the other String fields read null until set, and none of the setters check their
     * input.
     */
    private String userId;
    private String apiSessionKey;
    private String userRole;
    private String roleId;
    private String status;
    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String password;
    private String phoneNoCode;
    private String phoneNo;
    private String photoUrl;
    private String referralCode;
    private String notificationStatus;
    private String tip;
    /**
     * Null when the server does not say; only an explicit false asks for phone verification.
     */
    private Boolean verified;
    /**
     * Primitive, so a body without it reads false, whereas verified above can also be null.
     */
    private boolean cardAvailable;
    /**
     * Null by default; a caller reading card fields through getCreditCardDetails must check for
     * null first.
     */
    private CardDetailsModel creditCardDetails;
    /**
     * The driver's car; null for passengers.
     */
    private DriverCarModel carModel;

    public String getUserId() {
        return userId;
    }

    public String getApiSessionKey() {
        return apiSessionKey;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNoCode() {
        return phoneNoCode;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Returns the boxed value, so if (isVerified()) throws NullPointerException when it is null;
     * Boolean.FALSE.equals(isVerified()) tests for the explicit false without that risk.
     */
    public Boolean isVerified() {
        return verified;
    }

    /**
     * Accepts null, which puts the field back into the unknown state.
     */
    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public CardDetailsModel getCreditCardDetails() {
        return creditCardDetails;
    }

    public void setCreditCardDetails(CardDetailsModel creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }

    public DriverCarModel getCarModel() {
        return carModel;
    }
}
