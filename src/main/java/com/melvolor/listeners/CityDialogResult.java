/*
 * Callback through which a chosen city is passed back as a CityModel.
 */
package com.melvolor.listeners;

import com.melvolor.model.CityModel;

public interface CityDialogResult {
    public void setState(CityModel cityModel);
}
