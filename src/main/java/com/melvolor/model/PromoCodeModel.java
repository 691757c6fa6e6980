package com.melvolor.model;

/**
 * Body of the promo-code call.
 * No caller reads or sets a field yet.
 */
public class PromoCodeModel {
}
