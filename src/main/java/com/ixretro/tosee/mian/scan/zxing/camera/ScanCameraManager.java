package com.ixretro.tosee.mian.scan.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the QR scanner.
 */
public class ScanCameraManager {

    public ScanCameraManager(Context context) {
    }

    public boolean isOpen() {
        return false;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void closeDriver() {
    }

    public void setTorch(boolean on) {
    }

    public Rect getFramingRect() {
        return null;
    }
}
