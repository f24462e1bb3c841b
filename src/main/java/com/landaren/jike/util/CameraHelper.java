/*
 * Reads a photo's EXIF orientation as a degree count and rotates a bitmap by it. Callers can pass
 * getBitmapDegree's result straight to rotateBitmapByDegee.
 */
package com.landaren.jike.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns photos upright by their EXIF orientation.
 */
public class CameraHelper {

    /** Rotation recorded in the photo's EXIF data: 0, 90, 180 or 270. */
    public static int getBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal. Flipped or transposed orientations also fall to 0, so
            // only pure rotations are undone.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The bitmap rotated by degree; null stays null. */
    public static Bitmap rotateBitmapByDegee(Bitmap bitmap, int degree) {
        // Degree 0 returns the same instance, so callers cannot assume they hold a new bitmap.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating a 1000x600 bitmap by 90 yields 600x1000, and the filter flag smooths the
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
