/*
 * Runs the scan loop between the main thread and a background decode thread. The constructor sets
 * the hints, starts the thread and requests the first frame straight to decodeHandler. decode
 * builds the cropped luminance, tries to read a code and posts decode_succeeded or decode_failed
 * back to this main-thread handler. A failure requests the next frame; a success reports the
 * result and requests no more, so the loop stops until a new CaptureHandler starts it. quit ends
 * the decode thread.
 */
package com.ixretro.tosee.mian.scan.zxing.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.ixretro.tosee.R;
import com.ixretro.tosee.mian.scan.CaptureActivity;
import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Drives camera preview decoding for CaptureActivity: each preview frame is decoded on the decode
 * thread; a code found goes to showScanResult as decode_succeeded, a miss asks for the next frame.
 */
public class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private final ScanCameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    public CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, Object> hints, String characterSet, ScanCameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // The caller's hints map is changed in place; the result-point callback feeds candidate
        // points to the viewfinder as they are found.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                (ResultPointCallback) point -> activity.getViewfinderView().addPossibleResultPoint(point));
        reader.setHints(hints);
        decodeThread.start();
        // Every message reaching decodeHandler is treated as a frame: obj holds the bytes, and
        // arg1 and arg2 its width and height, as requestPreviewFrame sends them.
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        activity.refreshViewfinder();
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            activity.showScanResult((Result) message.obj, null, 1.0f);
        } else if (message.what == R.id.decode_failed) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /** Runs on the decode thread. */
    private boolean decode(Message message) {
        Result result = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
        // The source is null while the camera has no preview size; that counts as a failed decode,
        // and another frame is requested.
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // decodeWithState keeps state between calls, so resetting after every frame keeps
                // one frame's state out of the next.
                reader.reset();
            }
        }
        obtainMessage(result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
        return true;
    }

    public void quit() {
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the thread, then drops results already queued so that they
            // are not handled after quit.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
