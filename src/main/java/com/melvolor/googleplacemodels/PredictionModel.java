package com.melvolor.googleplacemodels;

/**
 * One place prediction of a Google autocomplete reply. No caller reads a field yet.
 */
public class PredictionModel {
}
