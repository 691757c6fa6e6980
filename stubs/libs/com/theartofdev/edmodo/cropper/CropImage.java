// Stand-in for the edmodo cropper's CropImage.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the intent for CropImageActivity and reads its result.
 */
public final class CropImage {

    static final String SOURCE = "crop.source";
    static final String OUTPUT = "crop.output";
    static final String ASPECT_X = "crop.aspectX";
    static final String ASPECT_Y = "crop.aspectY";
    static final String FIX_ASPECT = "crop.fixAspect";
    static final String GUIDELINES = "crop.guidelines";
    static final String TITLE = "crop.title";
    static final String FORMAT = "crop.format";
    static final String QUALITY = "crop.quality";
    static final String RESULT_URI = "crop.resultUri";
    static final String RESULT_ERROR = "crop.resultError";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity returned, or null when there is no result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(RESULT_URI), (Exception) data.getSerializableExtra(RESULT_ERROR));
    }

    /** The crop options; getIntent makes the intent that starts CropImageActivity with them. */
    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        ActivityBuilder(Uri source) {
            options.putParcelable(SOURCE, source);
        }

        /**
         * Only stores the ratio, so the crop keeps to it only after setFixAspectRatio(true); the
         * library's setAspectRatio also turns the fixed ratio on.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putInt(ASPECT_X, aspectRatioX);
            options.putInt(ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(FIX_ASPECT, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            options.putCharSequence(TITLE, title);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putString(FORMAT, format.name());
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putInt(QUALITY, quality);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            options.putParcelable(OUTPUT, outputUri);
            return this;
        }

        /**
         * No option is checked here; the library validates the options when building this intent
         * and throws IllegalArgumentException for, say, an aspect ratio of zero or less.
         */
        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtras(options);
        }
    }

    /** What the crop gave: the Uri of the cropped image, or the error that stopped it. */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
