// Stand-in for the edmodo cropper's CropImageView: holds the option types of the crop screen.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop screen shows its grid lines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
