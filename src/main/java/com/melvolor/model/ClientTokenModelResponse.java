package com.melvolor.model;

/**
 * Reply of the payment client-token call.
 * No caller reads or sets a field yet.
 */
public class ClientTokenModelResponse {
}
