/*
 * Reads a photo file's EXIF orientation tag and rotates the decoded bitmap to match it, so that
 * pictures taken sideways show upright.
 */
package com.cyririx.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Turns a photo upright by the EXIF orientation of its file.
 */
public class ImageOrientationFixer {

    /**
     * Returns the bitmap turned by 90, 180 or 270 degrees as the file's EXIF orientation says. Any
     * other orientation, or a file without EXIF, gives the bitmap back as it is.
     */
    public static Bitmap fixOrientation(String path, Bitmap bitmap) {
        int degrees;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL and falls to default, and mirrored
            // orientations also come back unturned.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            Log.e("fixOrientation", "No EXIF read from " + path + ": " + e);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 or 270 degrees, width and height swap: a 4000x3000 bitmap comes back 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
