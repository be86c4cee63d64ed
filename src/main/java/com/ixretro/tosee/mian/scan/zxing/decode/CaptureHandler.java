package com.ixretro.tosee.mian.scan.zxing.decode;

import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.ixretro.tosee.mian.scan.CaptureActivity;
import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Drives camera preview decoding for CaptureActivity.
 */
public class CaptureHandler extends Handler {

    public CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, Object> hints, String characterSet, ScanCameraManager cameraManager) {
    }

    public void quit() {
    }
}
