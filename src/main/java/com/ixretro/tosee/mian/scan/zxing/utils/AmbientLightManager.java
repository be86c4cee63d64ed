/*
 * Drives the scanner's torch from the light sensor once start has handed over the camera manager;
 * stop unregisters the listener and detaches the manager.
 */
package com.ixretro.tosee.mian.scan.zxing.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;

/**
 * Switches the torch with the ambient light: on in the dark, off again when it is bright.
 */
public class AmbientLightManager implements SensorEventListener {

    private static final float TOO_DARK_LUX = 45.0f;
    /**
     * The gap between the two thresholds keeps the current state. After turning on at or below 45
     * lux, the torch stays on at 200 lux and goes off only at 450 lux or more.
     */
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final SensorManager sensorManager;
    private ScanCameraManager cameraManager;

    public AmbientLightManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(ScanCameraManager cameraManager) {
        this.cameraManager = cameraManager;
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Without a light sensor nothing registers, and the torch is never switched from here.
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        // Events after stop, or before start, are ignored.
        if (cameraManager == null) {
            return;
        }
        if (lux <= TOO_DARK_LUX) {
            cameraManager.setTorch(true);
        } else if (lux >= BRIGHT_ENOUGH_LUX) {
            cameraManager.setTorch(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
