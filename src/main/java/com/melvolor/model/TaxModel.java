package com.melvolor.model;

/**
 * One tax line of a trip invoice. The invoice screens show only the total tax.
 * No caller reads or sets a field yet.
 */
public class TaxModel {
}
