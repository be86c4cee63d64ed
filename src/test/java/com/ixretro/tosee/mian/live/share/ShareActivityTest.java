/*
 * Exercises the share page, which lists the users a device is shared with, adds a user by name and
 * shows a share code with a QR image, and removes users. Before each test a DoorBell for the
 * device is connected and placed in App.doorBell; start() then builds the page and idles briefly
 * so that the first reply is handled. The tests check the list, toasts and dialogs, and also
 * decode the QR with ZXing and feed its text to the scan page, as a second phone would.
 */
package com.ixretro.tosee.mian.live.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaLio.DoorBell;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.mian.scan.CaptureActivity;
import com.ixretro.tosee.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * JUnit makes a new test instance for each test, so this device is new in every test.
     */
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        device.devCode = "AAA-000123-BBB";
        device.devType = 1;
        App.doorBell = connect();
    }

    /**
     * Each call makes and connects a separate DoorBell for the same device. The second test uses
     * this to log in a second client.
     */
    private DoorBell connect() throws InterruptedException {
        DoorBell doorBell = new DoorBell(device.devType);
        doorBell.mDevice = device;
        doorBell.connect();
        assertTrue(TestSupport.idleUntil(doorBell::isConnected, 5000));
        return doorBell;
    }

    private ShareActivity start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("DEVICE", device);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Waits 100 ms so that the page's first request and its reply are handled before the
        // checks.
        TestSupport.idleFor(100);
        return activity;
    }

    /**
     * Types the name into the input dialog that opens after the add button is clicked, confirms
     * it, and idles so that the reply reaches the list.
     */
    private static void addUser(ShareActivity activity, String name) {
        activity.findViewById(R.id.share_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(name);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void listsAddsAndRemovesSharedUsers() throws Exception {
        // A user is shared before the page opens, so the first list must already show that user.
        App.doorBell.getAuthCode("ann");
        ShareActivity activity = start();
        ListView users = activity.findViewById(R.id.share_users);
        assertTrue(TestSupport.idleUntil(() -> users.getCount() == 1, 3000));
        assertEquals("ann", users.getItemAtPosition(0));

        // The surrounding spaces must be trimmed: the list shows bob.
        addUser(activity, " bob ");
        assertTrue(TestSupport.idleUntil(() -> users.getCount() == 2, 3000));
        assertEquals("bob", users.getItemAtPosition(1));
        String shown = ((TextView) activity.findViewById(R.id.share_code)).getText().toString();
        // The code is six digits after the prefix, and the prefix "Share code: " is 12 characters
        // long, so substring(12) later gives only the digits.
        assertTrue(shown, shown.matches("Share code: \\d{6}"));

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_qr)).getDrawable()).getBitmap();
        int width = qr.getWidth();
        int height = qr.getHeight();
        int[] pixels = new int[width * height];
        qr.getPixels(pixels, 0, width, 0, 0, width, height);
        // Decoding the rendered bitmap checks the image itself, not just the text given to it; it
        // must start with c= and the code, and end with n=bob&t=1.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
        assertTrue(text, text.startsWith("c=" + shown.substring(12) + "&d=") && text.endsWith("&n=bob&t=1"));
        // scanned on another phone: the code is kept under the decoded device code, and that
        // phone then logs in with the code and name it holds
        Robolectric.buildActivity(CaptureActivity.class).create().get().handleScanResult(text);
        assertEquals(text, SpUtil.getString(device.devCode));
        SpUtil.putString("UUID", "another-phone");
        connect().destroy();

        // No layout pass has run, so the row view is made by the adapter before the click on the
        // first row, ann.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming the removal leaves only bob.
        assertTrue(TestSupport.idleUntil(() -> users.getCount() == 1, 3000));
        assertEquals("bob", users.getItemAtPosition(0));
    }

    @Test
    public void refusesAnEmptyNameAndTellsReplyErrors() throws Exception {
        ShareActivity activity = start();
        // A name of spaces only is refused once trimmed, with the empty-name toast.
        addUser(activity, "  ");
        assertEquals(activity.getString(R.string.share_name_empty), ShadowToast.getTextOfLatestToast());

        // Reply events are posted straight to the page to check their toasts; an event carrying
        // ERROR_P2P_MAX_SHARE_USER shows the max-share text.
        EventBus.getDefault().post(new PlayerEvent(4));
        TestSupport.idleFor(100);
        assertEquals(activity.getString(R.string.p2p_operate_fail), ShadowToast.getTextOfLatestToast());
        PlayerEvent full = new PlayerEvent(3);
        full.result = DoorBell.ERROR_P2P_MAX_SHARE_USER;
        EventBus.getDefault().post(full);
        TestSupport.idleFor(100);
        assertEquals(activity.getString(R.string.share_max_error), ShadowToast.getTextOfLatestToast());

        // a second phone logged in: the device refuses sharing
        connect();
        addUser(activity, "bob");
        // The wait checks that a dialog with a message view is shown, which tells the error dialog
        // apart from the input dialog just confirmed.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null, 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_error_many_prople),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the many-users error closes the share page.
        assertTrue(activity.isFinishing());
    }
}
