/*
 * Robolectric tests that drive CaptureActivity through three inputs and check what each one saves:
 * a PNG picked through "scan a local image", an NV21 frame handed to the camera preview callback,
 * and a string passed straight to handleScanResult. QR content is built with ZXing's QRCodeWriter
 * and drawn into a bitmap or into the frame's luma plane. Every path then waits on the main looper
 * for the newest dialog of an expected type. confirmNickname accepts the InputDialog and reads the
 * device back from DeviceDbManager. Push subscriptions are checked through NDT_API's static
 * "subscriptions" set, which the tests read by reflection.
 */
package com.ixretro.tosee.mian.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.ixretro.tosee.util.SpUtil;
import com.ndt.ppcs_api.NDT_API;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs first so each test starts from the state TestSupport sets up; the device count
        // asserted near the end of the third test depends on no devices being left over from other
        // tests.
        TestSupport.resetSingletons();
        // Both permissions are granted on the application's shadow, so the camera and file paths
        // run without the activity asking for them; no test covers a denied permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A device code encoded as the QR codes carry it, under CaptureActivity's key. */
    private static String encode(String code) {
        // The result is written into a fixed 128-byte buffer and read back as a String; trim()
        // then drops the trailing zero bytes, because String.trim removes every char up to U+0020,
        // '\0' included.
        byte[] out = new byte[128];
        new com.ndt.ppcs_api.a().a("YOUR_DID_DECRYPT_KEY".getBytes(), code.getBytes(), out, out.length);
        return new String(out).trim();
    }

    /**
     * The matrix is size by size including ZXing's quiet zone; get(x, y) is true for a dark
     * module.
     */
    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // Only ShadowDialog's latest dialog is checked, so an older dialog of the wanted type does
        // not count; the helper fails the test if none appears within the 10000 ms idle budget.
        assertTrue(TestSupport.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()), 10000));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Confirms the nickname dialog (offering the code's middle part) and returns the saved device. */
    private static Device confirmNickname(String code) throws Exception {
        InputDialog dialog = dialog(InputDialog.class);
        // The nickname field must be prefilled with the code's middle part; for
        // "TOSEE-000123-AAAAA", split("-")[1] is "000123".
        assertEquals(code.split("-")[1], ((EditText) dialog.findViewById(R.id.dialog_input)).getText().toString());
        // The device is read back by its plain code only after the confirm click, so a null return
        // means confirming saved nothing.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        return DeviceDbManager.getInstance().getDeviceByCode(code);
    }

    /** Picks a PNG in "scan a local image": a QR code of text, or a blank picture for null. */
    private static ActivityController<CaptureActivity> scanImage(String text) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the click below.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The bitmap starts all white; with text null it stays blank, which gives a picture that
        // holds no QR code.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = qr(text, 300);
            // At 300 pixels the matrix maps one to one onto the bitmap, and each dark module
            // becomes a black pixel.
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless, so the decoder reads exactly the
            // drawn modules.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The click starts a picker intent; the test takes it from the shadow and answers
        // RESULT_OK with the file's Uri, as if a user had picked the file.
        activity.findViewById(R.id.scan_with_local_img).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The controller is returned rather than the activity, so a caller can destroy the scanner
        // while decoding still runs, as the last test does.
        return controller;
    }

    @Test
    public void localImageAddsTheDevice() throws Exception {
        String code = "TOSEE-000123-AAAAA";
        // The JSON form carries the encoded code under "did" and the device type under "type".
        String json = "{\"did\":\"" + encode(code) + "\",\"type\":2}";
        CaptureActivity activity = scanImage(json).get();

        Device device = confirmNickname(code);
        // The nickname is the default middle part, the type 2 comes from the JSON, the sid is -1,
        // and the raw JSON is kept in SpUtil under the plain code.
        assertEquals("000123", device.devNickName);
        assertEquals(2, device.devType);
        assertEquals(-1L, (long) device.sid);
        assertEquals(json, SpUtil.getString(code));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraFrameAddsTheDevice() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.capture_preview_view);
        // The holder callback is called directly and a 320 by 470 surface change is emitted, so
        // the camera has a surface before the pause and resume cycle below.
        activity.surfaceCreated(surface.getHolder());
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 470);
        // the surface outlives a pause, so the camera opens again on resume
        controller.pause().resume();
        // The private "camera" field of ScanCameraManager is read by reflection, so renaming that
        // field breaks this test.
        Field field = ScanCameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity.getCameraManager());
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview must be running on the same SurfaceView holder the activity created.
        assertEquals(surface.getHolder(), shadowOf(camera).getPreviewDisplay());

        // an NV21 frame, white, with the code in its middle
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 buffer is a width*height luma plane followed by half that size of interleaved
        // chroma; a 640 by 480 preview gives 307200 + 153600 = 460800 bytes. Filling everything
        // with 0xFF makes the luma plane white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // The frame carries the plain code text, with no JSON wrapper and no encoding.
        BitMatrix matrix = qr("TOSEE-000124-AAAAA", 200);
        // The 200 by 200 code is centred; for a 640-pixel-wide preview, left = (640 - 200) / 2 =
        // 220.
        int left = (size.width - 200) / 2;
        int top = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (matrix.get(x, y)) {
                    // Only luma bytes are written, row by row; a zero luma value is black.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // The frame goes to whatever preview callback the camera manager registered, as one camera
        // frame would.
        shadowOf(camera).invokePreviewCallback(frame);

        // A scanned plain code first shows a CustomDialog, and only its confirm leads to the
        // nickname dialog; the device saved from a plain code has type 1.
        CustomDialog scanned = dialog(CustomDialog.class);
        scanned.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(1, confirmNickname("TOSEE-000124-AAAAA").devType);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fieldFormChangesThePushChannelAndFailuresAreShown() throws Exception {
        // a saved device subscribed on channel 0 ...
        SpUtil.putString("FCM_TOKEN", "tok");
        String code = "TOSEE-000125-AAAAA";
        Device old = new Device();
        old.devCode = code;
        old.devType = 1;
        // The old record has type 1 and is subscribed on channel 0 with the check flag off, so the
        // rescan below has an existing subscription to move.
        DeviceDbManager.getInstance().saveDevice(old);
        PushSubscriber.getInstance().subscribeDevices(new ArrayList<>(Collections.singletonList(old)), 0, false);
        // The set holds strings of the form token|code:channel, so "tok|TOSEE-000125-AAAAA:0"
        // stands for this device on channel 0.
        Set<String> subscriptions = (Set<String>) TestSupport.getStatic(NDT_API.class, "subscriptions");
        assertTrue(TestSupport.idleUntil(() -> subscriptions.contains("tok|" + code + ":0"), 10000));

        // ... scanned again in the c=...&d=...&n=...&t=...&s=... form moves to channel s
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The query form sets the type from t=2 and the push channel from s=5. The n=Door value
        // does not replace the prefilled nickname, which confirmNickname still expects to be
        // "000125".
        activity.handleScanResult("c=123456&d=" + encode(code) + "&n=Door&t=2&s=5");
        Device device = confirmNickname(code);
        assertEquals(2, device.devType);
        assertEquals(5, device.pushEventCH);
        // The move must both add channel 5 and drop channel 0; the first condition alone would
        // pass with two subscriptions.
        assertTrue(TestSupport.idleUntil(() -> subscriptions.contains("tok|" + code + ":5")
                && !subscriptions.contains("tok|" + code + ":0"), 10000));

        // a code without three parts: the QR error, whose confirm closes the scanner
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // "TOSEE-000126" splits into only two parts, so it gets the QR error dialog rather than
        // the nickname dialog.
        activity.handleScanResult("TOSEE-000126");
        CustomDialog error = dialog(CustomDialog.class);
        assertEquals(activity.getString(R.string.qr_error), ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        error.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(activity.isFinishing());

        // an image without a QR code: the failure toast, nothing saved
        activity = scanImage(null).get();
        // The failure toast is awaited for up to 20000 ms, because decoding a blank image runs off
        // the main thread.
        String failure = activity.getString(R.string.qrcode_tip_failure);
        assertTrue(TestSupport.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(activity.isFinishing());
        // The count is still 1: the rescan of code 125 updated the record saved above, and the
        // blank image added nothing.
        assertEquals(1, DeviceDbManager.getInstance().getAllDevices().size());

        // the same, left before the decoding ends: no result for the closed scanner
        int toasts = ShadowToast.shownToastCount();
        ActivityController<CaptureActivity> left = scanImage(null);
        // The private decodeExecutor field is read by reflection before destroy, because the
        // activity's reference is the only handle to that executor.
        Field executor = CaptureActivity.class.getDeclaredField("decodeExecutor");
        executor.setAccessible(true);
        ExecutorService decoder = (ExecutorService) executor.get(left.get());
        left.pause().stop().destroy();
        // awaitTermination returns true only once the executor has been shut down and its tasks
        // have ended, so this also proves that destroy shuts it down.
        assertTrue(decoder.awaitTermination(20, TimeUnit.SECONDS));
        // A further 100 ms of looper time lets any result posted back by the ended decode run
        // before the toast count is compared.
        TestSupport.idleFor(100);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
