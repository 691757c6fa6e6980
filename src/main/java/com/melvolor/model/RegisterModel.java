/*
 * Collects device and app details through setters only, one per field, each storing its argument
 * with no checks before the body is sent.
 */
package com.melvolor.model;

/**
 * Body of the device registration call for push messages.
 */
public class RegisterModel {
    private String deviceType;
    private String appName;
    private String appVersion;
    /**
     * deviceUid and deviceToken are separate fields, so the caller must fill both; nothing here
     * derives one from the other.
     */
    private String deviceUid;
    private String deviceToken;
    private String deviceName;
    private String deviceModel;
    private String deviceVersion;
    /**
     * timezone is free text; this class does not check its form.
     */
    private String timezone;
    /**
     * pushAlert, pushBadge and pushSound are Strings, not booleans, so the on or off value sent is
     * whatever text the caller passes.
     */
    private String pushAlert;
    private String pushBadge;
    private String pushSound;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setPushAlert(String pushAlert) {
        this.pushAlert = pushAlert;
    }

    public void setPushBadge(String pushBadge) {
        this.pushBadge = pushBadge;
    }

    public void setPushSound(String pushSound) {
        this.pushSound = pushSound;
    }
}
