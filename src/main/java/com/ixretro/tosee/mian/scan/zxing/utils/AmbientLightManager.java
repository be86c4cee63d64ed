package com.ixretro.tosee.mian.scan.zxing.utils;

import android.content.Context;

import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;

/**
 * Switches the torch with the ambient light.
 */
public class AmbientLightManager {

    public AmbientLightManager(Context context) {
    }

    public void start(ScanCameraManager cameraManager) {
    }

    public void stop() {
    }
}
