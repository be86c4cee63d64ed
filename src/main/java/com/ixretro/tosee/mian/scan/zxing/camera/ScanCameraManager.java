/*
 * Owns the single camera used by the QR scanner. openDriver must run first: it picks the preview
 * size, starts the preview and records that size. requestPreviewFrame then delivers one frame per
 * call to a handler, and buildLuminanceSource turns such a frame into the cropped luminance that
 * the decoder reads. The UI and sensor callers share the open camera through synchronized methods,
 * and closeDriver releases it.
 */
package com.ixretro.tosee.mian.scan.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the QR scanner: previews on the surface, hands single preview frames to the
 * decoder, crops them to the framing rect and switches the torch. In portrait the frames come
 * landscape from the sensor, so they are turned a quarter to match the screen.
 */
public class ScanCameraManager {

    /**
     * Preview sizes above this pixel count are skipped when choosing; for example, 2160x1080 is
     * 2,332,800 pixels.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Point screen;
    private final boolean portrait;
    private Camera camera;
    private Point preview;
    private Rect framingRect;

    public ScanCameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = new Point(metrics.widthPixels, metrics.heightPixels);
        // Fixed at construction from the display metrics; a later rotation does not update it.
        portrait = screen.y > screen.x;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the back camera, chooses the preview size nearest the screen's shape and starts the
     * preview on the holder's surface.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No camera");
        }
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            Camera.Size size = choosePreviewSize(parameters);
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            theCamera.setParameters(parameters);
            // The 90 degree display turn matches the quarter turn that buildLuminanceSource
            // applies to portrait frames.
            theCamera.setDisplayOrientation(portrait ? 90 : 0);
            theCamera.setPreviewDisplay(holder);
            theCamera.startPreview();
            preview = new Point(size.width, size.height);
            // camera is assigned only after the preview has started, so a failed open leaves
            // isOpen false.
            camera = theCamera;
        } catch (IOException | RuntimeException e) {
            // Any failure releases the camera before rethrowing, so it is not left held.
            theCamera.release();
            throw e;
        }
    }

    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        // Example: a 1080x2340 screen gives a ratio of 2.167. 1920x1080 (ratio 1.778) beats
        // 1280x720, which has the same ratio, by area, while 2160x1080 (ratio 2.0) is closer but
        // is skipped for size.
        float screenRatio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                    continue;
                }
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                float bestDiff = Math.abs((float) best.width / best.height - screenRatio);
                // A size wins if its ratio is more than 0.01 closer, or within 0.01 of the best
                // and larger in area.
                if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // Only a supported mode that differs from the current one is written, so repeated calls
        // from the light sensor do not rewrite the parameters.
        if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The next preview frame goes to handler as message: obj the data, arg1 and arg2 its size.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null) {
            final Point size = preview;
            // The callback is one-shot: each call yields a single frame, and the receiver must ask
            // again for the next one.
            camera.setOneShotPreviewCallback((data, theCamera) ->
                    handler.obtainMessage(message, size.x, size.y, data).sendToTarget());
        }
    }

    /**
     * The square in the middle of the screen where a code is scanned, in screen pixels.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            // Example: a 1080x1920 screen gives side 675, left 202 and top 622.
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The luminance of the framing rect in a preview frame of width x height (as the sensor
     * gives it); null before the camera is open.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (preview == null) {
            return null;
        }
        if (portrait) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Quarter turn clockwise of the luminance plane: source pixel (x, y) lands in
                    // row x, column height-1-y of a frame that is height wide. For example, with
                    // width 4 and height 2, pixel (0,0) goes to index 1. Only the first
                    // width*height bytes are copied; the chroma is dropped.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            int swap = width;
            width = height;
            height = swap;
        }
        Rect frame = getFramingRect();
        // Scales the screen-space framing rect into frame pixels. For example, 202,622,877,1297 on
        // a 1080x1920 screen becomes 134,414,584,864 on a 720x1280 frame.
        Rect rect = new Rect(frame.left * width / screen.x, frame.top * height / screen.y,
                frame.right * width / screen.x, frame.bottom * height / screen.y);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
