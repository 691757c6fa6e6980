package com.melvolor.model;

/**
 * Reply of the edit-profile call.
 * No caller reads or sets a field yet.
 */
public class EditProfileResponseModel {
}
