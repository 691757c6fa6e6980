package com.melvolor.model;

/**
 * Body of the driver sign-up call.
 * No caller reads or sets a field yet.
 */
public class DriverSignUpModel {
}
