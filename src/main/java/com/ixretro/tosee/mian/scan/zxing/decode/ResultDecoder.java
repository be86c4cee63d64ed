package com.ixretro.tosee.mian.scan.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Finds a QR code in a bitmap.
 */
public class ResultDecoder {

    public ResultDecoder(Context context) {
    }

    public Result decode(Bitmap bitmap) {
        return null;
    }
}
