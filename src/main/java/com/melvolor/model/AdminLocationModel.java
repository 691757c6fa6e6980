package com.melvolor.model;

/**
 * A place set up by the admin, as listed by the admin-places call.
 * No caller reads or sets a field yet.
 */
public class AdminLocationModel {
}
