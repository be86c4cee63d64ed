/*
 * Reads an image file in two passes: bounds only, then the pixels at a sample size.
 */
package com.ixretro.tosee.mian.scan.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image file for QR decoding, sampled down so its longer side stays near MAX_SIDE.
 */
public class ImageDecoder {

    private static final int MAX_SIDE = 1024;

    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Example: 4000x3000 gives 3, which Android rounds down to 2, loading 2000x1500. Images
        // whose sides are all under 2048 load whole.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        return BitmapFactory.decodeFile(path, options);
    }
}
