/*
 * Lists the users a device is shared with, asks App.doorBell for a share code for a named user,
 * and removes a user after confirmation. Each request shows the progress dialog and returns later.
 * The reply comes as a PlayerEvent on the main thread, where only types 3, 4 and 5 are handled. A
 * successful add or remove reloads the list, and a new code is also shown as text and a QR image.
 * shareName carries the entered name from the request to the reply that draws the code.
 */
package com.ixretro.tosee.mian.live.share;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellaLio.DoorBell;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.common.Cipher;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares a device with other users: lists the users it is shared with, gives a share code (and
 * its QR image, read by CaptureActivity) to a new user, and removes a user. Works on App.doorBell.
 */
public class ShareActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.share_qr)
    ImageView mShareQr;
    @BindView(R.id.share_code)
    TextView mShareCode;
    @BindView(R.id.share_users)
    ListView mShareUsers;

    private static final String TAG = "ShareActivity";
    /**
     * The key CaptureActivity decodes the d field of a scanned code with.
     */
    private static final String DID_KEY = "YOUR_DID_DECRYPT_KEY";

    private Device device;
    private DoorBell doorBell;
    /**
     * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged, so
     * it must stay the same object.
     */
    private final List<String> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The user the code being asked for is meant for.
     */
    private String shareName;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        mToolbarTitle.setText(R.string.share_device);
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        doorBell = App.doorBell;
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, users);
        mShareUsers.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Registered for the life of the page; release unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        loadUsers();
    }

    @Override
    protected void initListener() {
        // A tap on a listed name asks whether to remove that user.
        mShareUsers.setOnItemClickListener((parent, view, position, id) -> confirmRemove(users.get(position)));
    }

    private void loadUsers() {
        progressDialog.show();
        doorBell.getAuthUsers();
    }

    @OnClick({R.id.return_back, R.id.share_add})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                // Disabling the button keeps a second tap from calling finish again.
                mReturnBack.setClickable(false);
                finish();
                break;
            case R.id.share_add:
                new InputDialog(this).setTitleText(getString(R.string.share_user_name))
                        .setHint(getString(R.string.share_user_name))
                        .setOnConfirmAction(this::createCode).show();
                break;
        }
    }

    private void createCode(String name) {
        if (name.trim().equals("")) {
            AppContext.showToast(getString(R.string.share_name_empty), false);
            return;
        }
        // The trimmed name is both sent and kept for the QR text; for example " amy " becomes
        // "amy".
        shareName = name.trim();
        progressDialog.show();
        doorBell.getAuthCode(shareName);
    }

    private void confirmRemove(String name) {
        new CustomDialog(this).setTitleText(getString(R.string.remind))
                .setMessageText(getString(R.string.share_remove_user, name))
                .setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        progressDialog.show();
                        doorBell.removeAuthUser(name);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        // Other event types are ignored here and leave the progress dialog as it is.
        if (event.type < 3 || event.type > 5) {
            return;
        }
        progressDialog.dismiss();
        // errorType 15 wins over every other check and shows a dialog that closes the page.
        if (event.errorType == 15) {
            showManyPeople();
        } else if (event.type == 4) {
            showUsers(event.content);
        } else if (event.result != 0) {
            AppContext.showToast(getString(event.result == DoorBell.ERROR_P2P_MAX_SHARE_USER
                    ? R.string.share_max_error : R.string.p2p_operate_fail), false);
        } else {
            // On success a code reply also shows the code, and every success reloads the list so
            // the added or removed user appears.
            if (event.type == 3) {
                showCode(event.message);
            }
            loadUsers();
        }
    }

    /**
     * content is the reply {"users":["name",...]}, null when the query failed.
     */
    private void showUsers(String content) {
        // Clearing first means a failed parse never shows stale names; names read before a bad
        // entry are kept.
        users.clear();
        try {
            JSONArray array = new JSONObject(content).getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                users.add(array.getString(i));
            }
        } catch (Exception e) {
            Logger.log(TAG, "users : " + content, false, true);
            AppContext.showToast(getString(R.string.p2p_operate_fail), false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The QR text is the share form CaptureActivity reads: c code, d the encoded device code, n the
     * user and t the device type.
     */
    private void showCode(String code) {
        // The buffer is filled by the codec, and trim then drops the trailing zero bytes, since
        // they are below the space character.
        byte[] did = new byte[128];
        Cipher.codec.a(DID_KEY.getBytes(), device.devCode.getBytes(), did, did.length);
        // Example with code 1234, user amy and type 2: "c=1234&d=" followed by the device part,
        // then "&n=amy&t=2".
        String text = "c=" + code + "&d=" + new String(did).trim() + "&n=" + shareName + "&t=" + device.devType;
        mShareCode.setText(getString(R.string.share_code, code));
        // The QR is drawn at 200 dp converted to pixels, one bitmap pixel per matrix cell.
        int size = AppContext.dp2px(200);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The matrix is read as (x, y) but stored row by row, so row y fills size
                    // consecutive pixels.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            mShareQr.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            Logger.log(TAG, "qr : " + e, false, true);
        }
    }

    private void showManyPeople() {
        new CustomDialog(this).setTitleText(getString(R.string.remind))
                .setMessageText(getString(R.string.share_error_many_prople))
                .setSingleButton(true)
                .setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming the one-button dialog leaves the page.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
        // Dismissed so the dialog is not left attached to a closing page.
        progressDialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including the one from the dialog, slides the page out to the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }
}
