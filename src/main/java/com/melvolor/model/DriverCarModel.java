package com.melvolor.model;

/**
 * The car type of a driver, as sent by the driver car-type call and kept inside UserModel.
 */
public class DriverCarModel {
    /**
     * Text id, kept as given. It is null until set or parsed.
     */
    private String carTypeId;

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }
}
