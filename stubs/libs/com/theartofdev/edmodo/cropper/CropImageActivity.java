// Stand-in for the edmodo cropper's CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picked image centred to the requested aspect ratio, with no screen of its own, and
 * returns the saved image's Uri.
 */
public class CropImageActivity extends Activity {

    /** Result code when the crop failed; the error is in the result. */
    private static final int RESULT_ERROR_CODE = 204;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (options.getCharSequence(CropImage.TITLE) != null) {
            setTitle(options.getCharSequence(CropImage.TITLE));
        }
        Intent result = new Intent();
        try {
            result.putExtra(CropImage.RESULT_URI, crop(options));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.RESULT_ERROR, e);
            setResult(RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /**
     * Decodes the source (scaled down to at most 2048 px a side), cuts the centred part with the
     * fixed aspect ratio, and writes it to the output Uri when that is a file, else to the cache dir.
     */
    private Uri crop(Bundle options) throws IOException {
        Uri source = options.getParcelable(CropImage.SOURCE);
        if (source == null) {
            throw new IOException("No image to crop");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        BitmapFactory.Options scaled = new BitmapFactory.Options();
        scaled.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (scaled.inSampleSize * 2) >= MAX_SIDE) {
            scaled.inSampleSize *= 2;
        }
        // EXIF orientation is not applied here, unlike the library, which rotates the image
        // upright.
        Bitmap bitmap = decode(source, scaled);
        if (bitmap == null) {
            throw new IOException("Cannot read an image from " + source);
        }
        int ax = options.getInt(CropImage.ASPECT_X), ay = options.getInt(CropImage.ASPECT_Y);
        if (options.getBoolean(CropImage.FIX_ASPECT) && ax > 0 && ay > 0) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int cropW = Math.max(1, (long) w * ay > (long) h * ax ? h * ax / ay : w);
            int cropH = Math.max(1, (long) w * ay > (long) h * ax ? h : w * ay / ax);
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(options.getString(CropImage.FORMAT, "JPEG"));
        Uri output = options.getParcelable(CropImage.OUTPUT);
        // The library writes a non-file output Uri through the content resolver instead of falling
        // back to the cache dir.
        File file = output != null && "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(getCacheDir(), "cropped." + (format == Bitmap.CompressFormat.PNG ? "png" : "jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, options.getInt(CropImage.QUALITY, 90), out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return Uri.fromFile(file);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
