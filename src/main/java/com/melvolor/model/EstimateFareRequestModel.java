/*
 * Built through setters only and sent as it is; each setter stores its argument with no checks.
 */
package com.melvolor.model;

/**
 * Body of the estimate-fare call. Coordinates are sent as text; a null destination means none.
 */
public class EstimateFareRequestModel {
    private String carTypeId;
    private String sLatitude;
    private String sLongitude;
    private String dLatitude;
    private String dLongitude;
    /**
     * promoCode stays null unless it is set, so if the body is written by Gson with its default
     * settings, the field is left out.
     */
    private String promoCode;
    /**
     * outStationTour is a primitive, so it has a value even when never set and goes out as false.
     */
    private boolean outStationTour;

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setOutStationTour(boolean outStationTour) {
        this.outStationTour = outStationTour;
    }
}
