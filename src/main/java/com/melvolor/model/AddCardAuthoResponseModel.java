package com.melvolor.model;

/**
 * Reply of the card authorisation call. A non-null instance alone means success, so no field is
 * read.
 */
public class AddCardAuthoResponseModel {
}
