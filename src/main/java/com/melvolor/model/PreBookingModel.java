package com.melvolor.model;

/**
 * Body of the pre-booking call.
 * No caller reads or sets a field yet.
 */
public class PreBookingModel {
}
