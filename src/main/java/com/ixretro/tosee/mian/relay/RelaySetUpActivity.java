/*
 * Shows and edits the settings of one relay device over a single DoorBell connection. The screen
 * connects when it is created, and each result arrives as a PlayerEvent handled in onPlayerEvent.
 * A successful connect copies the reported status onto the Device and asks for the client count. A
 * single client leads to an admin login, and a successful login fills the labels in
 * refreshDeviceInfo. The Device is saved through DeviceDbManager after each change, the DoorBell
 * is lent to child screens through App.doorBell, and isNavigating stops onStop from disconnecting
 * while they run.
 */
package com.ixretro.tosee.mian.relay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.DeviceUtil;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.live.setup.DeviceSetUpActivity;
import com.ixretro.tosee.mian.live.share.ShareActivity;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RelaySetUpActivity extends BaseActivity {
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_relay_did_num)
    TextView mTvRelayDidNum;
    @BindView(R.id.tv_relay_mcu)
    TextView mTvRelayMcu;
    @BindView(R.id.tv_relay_mac)
    TextView mTvRelayMac;
    @BindView(R.id.tv_relay_signal)
    TextView mTvRelaySignal;
    @BindView(R.id.iv_relay_signal)
    ImageView mIvRelaySignal;
    @BindView(R.id.tv_relay_nickName)
    TextView mTvRelayNickName;
    @BindView(R.id.tv_relay_FWVER)
    TextView mTvRelayFWVER;
    @BindView(R.id.new_relay_FWVER)
    TextView mNewRelayFWVER;
    @BindView(R.id.upgrade_relay_FWVER)
    TextView mUpgradeRelayFWVER;
    @BindView(R.id.tv_time_zone)
    TextView mTvTimeZone;
    @BindView(R.id.upgrade_time_zone)
    TextView mUpgradeTimeZone;
    @BindView(R.id.new_time_zone)
    TextView mNewTimeZone;
    @BindView(R.id.tv_switch_wifi)
    TextView mTvSwitchWifi;

    /**
     * The one connection every request on this screen uses. It is created in initViews from the
     * device's type and handed to child screens through App.doorBell.
     */
    private DoorBell doorBell;
    /**
     * Set true just before a child screen that borrows doorBell is started, so onStop keeps the
     * connection open; onStart resets it.
     */
    private boolean isNavigating; //是否在跳转界面
    private ProgressDialog progressDialog;
    /**
     * Admin password for this session. When it is null or empty, loginOrPromptPassword shows the
     * input dialog; a failed login sets it back to null.
     */
    private String devicePassword;
    /**
     * Phone time zone, read in refreshDeviceInfo and written to the device when the time-zone
     * dialog is confirmed.
     */
    private String localTimeZone;
    /**
     * Upgrade version reported by the device. A non-empty value means an upgrade is offered, and
     * after an upgrade starts it becomes the displayed software version.
     */
    private String upgradeVersion;
    /**
     * Holds -100000 until a status arrives; while it does, refreshDeviceInfo shows "(RSSI
     * Unknown)".
     */
    private int rssi = -100000;
    private String ssid = "";
    /**
     * initViews already connects, so the first onStart must not connect a second time.
     */
    private boolean isFirstStart = true;
    /**
     * Device being edited, taken from the intent or the saved state. Each setter call on it is
     * followed by saveDevice, so the database copy stays in step.
     */
    private Device device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relay_setup_info;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in initViews, so the device survives recreation of the activity.
        outState.putSerializable("DEVICE", device);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        // Registration comes before connect below, so this screen is subscribed before any
        // connection result can be posted.
        EventBus.getDefault().register(this);
        // A saved instance takes precedence over the intent extra; both use the "DEVICE" key.
        if (savedInstanceState != null) {
            device = (Device) savedInstanceState.getSerializable("DEVICE");
        } else {
            device = (Device) getIntent().getSerializableExtra("DEVICE");
        }

        // The spinner stays up until the login answer or refreshDeviceInfo dismisses it. Because
        // it is cancelable, the user can hide it without stopping the connection.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // The DoorBell is built from the device's type and given the Device itself before
        // connecting, so device must be non-null here.
        doorBell = new DoorBell(device.devType);
        doorBell.mDevice = device;

        doorBell.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initViews already registered on the first start, so this registers again only after
        // onStop unregistered; EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reconnects after returning from the background or from a child screen. It does so only
        // when there is neither an open link nor a connect in progress, so a working link is not
        // restarted.
        if (!isFirstStart && !doorBell.isConnected() && !doorBell.isConnecting()) {
            doorBell.connect();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        isNavigating = false;
        isFirstStart = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A child screen started from click keeps using this connection through App.doorBell, so
        // the link is dropped only when the screen is left for other reasons.
        if (!isNavigating) {
            doorBell.disConnect();
        }
    }

    @Override
    protected void release() {
        // The shared reference is cleared before destroying, so App.doorBell does not point at a
        // destroyed instance.
        App.doorBell = null;
        doorBell.destroy();
    }

    @Override
    public void finish() {
        // Every finish through this method plays the slide-out animation; the super.finish call in
        // onActivityResult skips it.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    /**
     * Runs on the main thread, so it may touch views. The priority orders it among other
     * PlayerEvent subscribers, and EventBus delivers to higher priorities first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 80)
    public void onPlayerEvent(PlayerEvent event) {
        // Registration happens in initViews before doorBell is created, so an event that arrives
        // in between is dropped.
        if (doorBell == null) {
            return;
        }
        switch (event.type) {
            // Type 1 events carry the outcome of connect in result.
            case 1:

                // A non-empty device message goes in front of the error text with two spaces, so
                // message "E1" gives "E1  " followed by the text. The not-online alert does not
                // use it.
                String prefix = "";
                if (event.message != null && !event.message.equals("")) {
                    prefix = event.message + "  ";
                }

                if (event.result == DoorBell.CONNECT_SUCC) { //上线
                    onConnectSuccess(event.devStatus);
                } else if (event.result == DoorBell.CONNECT_NOT_ONLINE) { //离线
                    showAlertDialog(getString(R.string.device_not_online));
                } else if (event.result == DoorBell.ERROR_P2P_LOGIN_MAX_USERS) {
                    showMessage(prefix + AppContext.getContext().getString(R.string.login_max_error));
                } else if (event.result == DoorBell.ERROR_P2P_INVALID_SHARE_CODE) {
                    showMessage(prefix + AppContext.getContext().getString(R.string.verift_error));
                } else if (event.result == DoorBell.ERROR_P2P_MAX_VERIFY_USER) {
                    showMessage(prefix + AppContext.getContext().getString(R.string.verify_max_error));
                } else {
                    showAlertDialog(prefix + AppContext.getContext().getString(R.string.device_connect_failed));
                }

                break;
            // Type 2 events answer adminLogin. A result of 0 means logged in; any other value
            // clears the password so the dialog asks again.
            case 2:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (event.result == 0) {
                    refreshDeviceInfo();
                } else { //登录错误
                    devicePassword = null;
                    AppContext.showToast(getString(R.string.connect_device_pwd_error), false);
                    loginOrPromptPassword();
                }
                break;

            // Type 14 events answer the getStatuByKey call made in onConnectSuccess. result holds
            // the attribute that was asked for, and content holds its JSON.
            case 14:
                int attribute = event.result;
                if (attribute > 0) {
                    if (attribute == DoorBell.P2P_ATTR_CLIENT) { //获取人多信息

                        // More than one connected client stops here, so no login is tried; for
                        // {"client":2} the toast shows and the method returns. JSON that cannot be
                        // parsed falls through and logs in anyway.
                        try {
                            JSONObject json = new JSONObject(event.content);
                            int clientCount = json.getInt("client");
                            if (clientCount > 1) {
                                AppContext.showToast(getString(R.string.relay_error_many_prople), false);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loginOrPromptPassword();
                    }
                    // attribute<=0,直接提示操作失败
                } else {
                    AppContext.showToast(getString(R.string.p2p_operate_fail), false);
                }
                break;

            case 13: //播放异常
                Logger.log("RelaySetUpActivity", " PLAYABNORMAL ", false, true);
                // This goes through showAlertDialog, so confirming it closes the screen.
                showAlertDialog(getString(R.string.device_state_error));
                break;

            default:
                break;

        }
    }

    /**
     * The label and the button are shown or hidden together. click reads the label's visibility to
     * decide whether the action is offered.
     */
    private void setFirmwareVisibility(int visibility) {
        mUpgradeRelayFWVER.setVisibility(visibility);
        mNewRelayFWVER.setVisibility(visibility);
    }

    private void setTimeZoneVisibility(int visibility) {
        mUpgradeTimeZone.setVisibility(visibility);
        mNewTimeZone.setVisibility(visibility);
    }

    /**
     * A stored password is reused without asking, and the answer comes back as a type 2 event.
     */
    private void loginOrPromptPassword() {
        if (devicePassword != null && !devicePassword.equals("")) {
            doorBell.adminLogin(devicePassword);
        } else {
            // The text-password input type masks the entry. Cancelling closes
            // the screen, because the dialog cannot be dismissed any other way.
            InputDialog inputDialog = new InputDialog(RelaySetUpActivity.this)
                    .setTitleText(getString(R.string.device_pwd)).setContentText(getString(R.string.pwd)).setCancelOutside(false).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .setOnConfirmAction(psw -> applyPassword(psw))
                    .setOnCancelAction(() -> closeActivity());
            inputDialog.setCancelable(false);
            inputDialog.show();
        }
    }

    /**
     * Called from the password dialog; the spinner covers the wait for the login answer.
     */
    private void applyPassword(String psw) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        devicePassword = psw;
        // An empty entry does not log in. It hides the spinner and asks for the password again.
        if (devicePassword != null && !devicePassword.equals("")) {
            doorBell.adminLogin(devicePassword);
        } else {
            AppContext.showToast(getString(R.string.device_pwd), false);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loginOrPromptPassword();
        }
    }

    private void closeActivity() {
        finish();
    }


    /**
     * Copies the reported status onto the device and fields, saves it, then asks for the client
     * count; the login step waits for that answer. A null status skips the copy, which leaves rssi
     * at -100000 and upgradeVersion unchanged.
     */
    private void onConnectSuccess(DevStatus devStatus) {
        Logger.log("RelaySetUpActivity", "connectSuccess !", true);
        if (devStatus != null) {
            // A null version or MAC becomes an empty string; the other values are copied as they
            // arrive.
            device.setSoftwareVersion(devStatus.sw_ver == null ? "" : devStatus.sw_ver);
            device.setMacAddress(devStatus.mac == null ? "" : devStatus.mac);
            device.setTimeZone(devStatus.tz);
            device.setDtimOn(devStatus.b_dtim_on);
            device.setMcuVer(devStatus.mcu_ver);
            upgradeVersion = devStatus.upg_ver;
            rssi = devStatus.rssi;
            ssid = devStatus.ssid;
            DeviceDbManager.getInstance().saveDevice(device);
        }
        doorBell.getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 0);
    }

    /**
     * Fills every label from device and the stored status fields. It runs after a successful
     * login, so the values come from onConnectSuccess.
     */
    private void refreshDeviceInfo() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only a code with exactly three dash-separated parts shows its middle part, so
        // "A-12345-B" gives "12345". Any other code leaves the label as it was.
        String[] did = device.devCode.split("-");
        if (did.length == 3) {
            mTvRelayDidNum.setText(did[1]);
        }
        mTvRelayMcu.setText(device.mcuVer);
        mTvRelayMac.setText(device != null ? device.macAddress : "");
        mTvRelayNickName.setText(device.devNickName);
        mTvRelayFWVER.setText(device.softwareVersion);
        mTvSwitchWifi.setText(ssid == null ? "" : ssid);

        // A non-null device zone that differs from the phone's reveals the time-zone controls.
        // Nothing here hides them again; only a successful update in click does.
        localTimeZone = DeviceUtil.getTimeZone();
        Logger.log("RelaySetUpActivity", "mTimeZone" + localTimeZone, true);
        Logger.log("RelaySetUpActivity", "mDevice.getTimeZone()" + (device != null && device.getTimeZone() != null ? device.getTimeZone() : ""), true);
        mTvTimeZone.setText((device != null && device.getTimeZone() != null) ? device.getTimeZone() : "");
        if (device.getTimeZone() != null && !device.getTimeZone().equals(localTimeZone)) {
            setTimeZoneVisibility(View.VISIBLE);
        }
        mTvRelayFWVER.setText(device.softwareVersion);
        // A non-empty upgradeVersion reveals the upgrade controls, and showUpgradingDialog hides
        // them.
        if (upgradeVersion != null && !upgradeVersion.equals("")) {
            setFirmwareVisibility(View.VISIBLE);
        }

        // Only non-positive readings other than the sentinel are drawn. DeviceUtil.calculateSignalLevel with 6
        // levels returns 0 to 5, matching the cases below.
        if (rssi != -100000 && rssi <= 0) {
            mIvRelaySignal.setVisibility(View.VISIBLE);
            mTvRelaySignal.setText(String.format(Locale.getDefault(), "(RSSI %d)", rssi));
            int signal = DeviceUtil.calculateSignalLevel(rssi, 6);
            // Each level from the calculation gets its own drawable and text color.
            switch (signal) {
                case 0:
                    mIvRelaySignal.setBackground(getResources().getDrawable(R.drawable.signal_0));
                    mTvRelaySignal.setTextColor(Color.parseColor("#FF0000"));
                    break;
                case 1:
                    mIvRelaySignal.setBackground(getResources().getDrawable(R.drawable.signal_1));
                    mTvRelaySignal.setTextColor(Color.parseColor("#FF4500"));
                    break;
                case 2:
                    mIvRelaySignal.setBackground(getResources().getDrawable(R.drawable.signal_2));
                    mTvRelaySignal.setTextColor(Color.parseColor("#EEC900"));
                    break;
                case 3:
                    mIvRelaySignal.setBackground(getResources().getDrawable(R.drawable.signal_3));
                    mTvRelaySignal.setTextColor(Color.parseColor("#EEDC82"));
                    break;
                case 4:
                    mIvRelaySignal.setBackground(getResources().getDrawable(R.drawable.signal_4));
                    mTvRelaySignal.setTextColor(Color.parseColor("#7FFF00"));
                    break;
                case 5:
                    mIvRelaySignal.setBackground(getResources().getDrawable(R.drawable.signal_5));
                    mTvRelaySignal.setTextColor(Color.parseColor("#76EE00"));
                    break;
            }

        } else {
            // Positive readings and the -100000 placeholder both end up here.
            mIvRelaySignal.setVisibility(View.GONE);
            mTvRelaySignal.setText("(RSSI Unknown)");
        }

    }

    /**
     * This is the same dialog as showAlertDialog, so confirming it also closes the screen.
     */
    private void showMessage(String Msg) {
        showAlertDialog(Msg);
    }

    private void showAlertDialog(String message) {
        // A single-button alert that cannot be dismissed by tapping outside or by going back. Its
        // only exit is confirm, which closes the screen.
        CustomDialog customDialog = new CustomDialog(this)
                .setSingleButton(true)
                .setCancelOutside(false)
                .setTitleText(getString(R.string.remind))
                .setMessageText(message)
                .setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        RelaySetUpActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * Handles the eight bound click targets. The text_ and tv_ ids of the nickname row share a
     * branch, as do those of the Wi-Fi row.
     */
    @OnClick({R.id.return_back, R.id.tv_relay_nickName, R.id.upgrade_relay_FWVER, R.id.upgrade_time_zone, R.id.tv_switch_wifi, R.id.text_relay_nickName, R.id.relay_share, R.id.text_switch_wifi})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                // Disabled first, so a second tap cannot call finish again.
                mReturnBack.setClickable(false);
                finish();
                break;
            case R.id.relay_share:
                // The connection is lent before the child screen starts. isNavigating keeps onStop
                // from disconnecting, and App.doorBell hands the connection over. Request code 0
                // brings the child's result back to onActivityResult.
                isNavigating = true;
                App.doorBell = doorBell;
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra("DEVICE", device);
                startActivityForResult(shareIntent, 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;

            case R.id.text_switch_wifi:
            case R.id.tv_switch_wifi: // 切换wifi
                isNavigating = true;
                App.doorBell = doorBell;
                startActivityForResult(new Intent(this, RelaySwitchWifiActivity.class), 0);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;

            case R.id.text_relay_nickName:
            case R.id.tv_relay_nickName:

                // The dialog starts with the current nickname, and confirming passes the text to
                // updateNickname.
                new InputDialog(RelaySetUpActivity.this).setTitleText(getString(R.string.dev_setup_nickname)).setContentText(mTvRelayNickName.getText().toString()).setOnConfirmAction(name -> updateNickname(name)).show();
                break;

            case R.id.upgrade_relay_FWVER://固件升级
                // The new-version label's visibility serves as the flag that an upgrade is
                // offered.
                if (mNewRelayFWVER.getVisibility() == View.VISIBLE) {
                    new CustomDialog(this)
                            .setTitleText(getString(R.string.remind))
                            .setMessageText(getString(R.string.device_ready_upgrad))
                            .setCallback(new CustomDialog.CustomDialogCallback() {
                                @Override
                                public void onConfirm() {
                                    // The setup activity from the stack stops receiving events
                                    // while the upgrade starts. It registers again only if
                                    // starting failed; once the upgrading dialog is shown, it
                                    // stays unregistered.
                                    DeviceSetUpActivity setUpActivity = (DeviceSetUpActivity) ActivityStack.getInstance().getActivity(4);
                                    if (setUpActivity != null) {
                                        if (EventBus.getDefault().isRegistered(setUpActivity)) {
                                            EventBus.getDefault().unregister(setUpActivity);
                                        }
                                    }

                                    boolean isSingle = false;
                                    // A version containing both "HA20" and "D011" shows the
                                    // upgrading dialog whatever startUpgrade returns. Any other
                                    // version needs a result of 0.
                                    if (upgradeVersion != null && upgradeVersion.contains("HA20") && upgradeVersion.contains("D011")) {
                                        isSingle = true;
                                    }

                                    int result = doorBell.startUpgrade(isSingle);
                                    if (isSingle) {
                                        showUpgradingDialog();
                                    } else if (result == 0) {
                                        showUpgradingDialog();
                                    } else {
                                        if (setUpActivity != null) {
                                            if (!EventBus.getDefault().isRegistered(setUpActivity)) {
                                                EventBus.getDefault().register(setUpActivity);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show();

                }
                break;
            case R.id.upgrade_time_zone://时区设置
                // Confirming pushes the phone's zone to the device. Only a true result from
                // setTimeZone updates the label and the device record and hides the controls, so a
                // false result leaves everything as it was.
                if (mNewTimeZone.getVisibility() == View.VISIBLE) {
                    new CustomDialog(this)
                            .setTitleText(getString(R.string.remind))
                            .setMessageText(getString(R.string.dev_setup_time_zone_set))
                            .setCallback(new CustomDialog.CustomDialogCallback() {
                                @Override
                                public void onConfirm() {
                                    if (doorBell.setTimeZone(localTimeZone)) {
                                        mTvTimeZone.setText(localTimeZone);
                                        device.setTimeZone(localTimeZone);
                                        setTimeZoneVisibility(View.GONE);
                                        DeviceDbManager.getInstance().saveDevice(device);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Blank or whitespace-only input keeps the current text: "   " trims to "", so the old name is
     * saved again. Any other input is stored untrimmed.
     */
    private void updateNickname(String nickname) {
        if (nickname.trim().equals("")) {
            nickname = mTvRelayNickName.getText().toString();
        }
        mTvRelayNickName.setText(nickname);
        device.setDevNickName(nickname);
        DeviceDbManager.getInstance().saveDevice(device);
    }

    /**
     * Records the upgrade locally before the device reports it: the new version is shown and
     * saved, the upgrade controls are hidden and the connection is closed. Confirming the dialog
     * closes the screen.
     */
    private void showUpgradingDialog() {
        new CustomDialog(this)
                .setSingleButton(true)
                .setTitleText(getString(R.string.device_upgrading))
                .setMessageText(getString(R.string.upgrading_prompt))
                .setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        RelaySetUpActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();

        device.setSoftwareVersion(upgradeVersion);
        mTvRelayFWVER.setText(upgradeVersion);
        setFirmwareVisibility(View.GONE);
        doorBell.disConnect();
        DeviceDbManager.getInstance().saveDevice(device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen started from click can return relayFinish set to true to close this
        // screen as well.
        if (data != null) {
            if (data.getBooleanExtra("relayFinish", false)) {
                super.finish();
            }
        }
    }

}
