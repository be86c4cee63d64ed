package com.ixretro.tosee.mian.scan.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image file for QR decoding.
 */
public class ImageDecoder {

    public static Bitmap decode(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
