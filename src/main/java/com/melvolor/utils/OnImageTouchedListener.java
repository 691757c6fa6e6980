package com.melvolor.utils;

/**
 * Callback fired when an image is touched.
 */
public interface OnImageTouchedListener {

	/**
	 * called when image touched
	 */
	public void onImageTouched();

}
