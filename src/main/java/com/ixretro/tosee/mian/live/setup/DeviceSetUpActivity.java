/*
 * Shows and edits a doorbell device's settings over the shared App.doorBell connection. initData
 * registers for PlayerEvent and asks for a full status. The type 6 reply fills the Device, saves
 * it through DeviceDbManager and drives the rows, switches and labels, while types 13, 14 and 15
 * show errors or refresh the USB row. Switch listeners push single config values and revert the
 * switch on failure; rows that need their own screen start child activities whose results return
 * through onActivityResult by request code. The launchingActivity, finished and disconnected flags
 * let onStop and onStart drop the connection when the app is left and close the screen on return.
 */
package com.ixretro.tosee.mian.live.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.ixretro.tosee.ui.customDialog.CustomDialog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 设备设置界面
 */
public class DeviceSetUpActivity extends BaseActivity {


    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_sdTotal)
    TextView mTvSdTotal;
    @BindView(R.id.tv_sdUser)
    TextView mTvSdUser;
    @BindView(R.id.switch_setup_led)
    Switch mSwitchSetupLed;
    @BindView(R.id.switch_setup_dtimOn)
    Switch mSwitchSetupDtimOn;
    @BindView(R.id.switch_light_sensitivity)
    Switch mSwitchLightSensitivity;
    @BindView(R.id.img_format_sdcard_right)
    ImageView mImgFormatSdcardRight;
    @BindView(R.id.text_format_sdcard)
    TextView mTextFormatSdcard;
    @BindView(R.id.sdcard_rec_text)
    TextView mSdcardRecText;
    @BindView(R.id.dev_new_info)
    TextView mDevNewInfo;
    @BindView(R.id.img_ring_volume)
    ImageView mImgRingVolume;
    @BindView(R.id.switch_ring_volume)
    Switch mswitchRingVolume;
    @BindView(R.id.text_ring_volume)
    TextView mTextRingVolume;
    @BindView(R.id.img_flip)
    ImageView mImgFlip;
    @BindView(R.id.switch_flip)
    Switch mswitchFlip;
    @BindView(R.id.text_flip)
    TextView mTextFlip;
    @BindView(R.id.text_low_battery)
    TextView mTextLowBattery;
    @BindView(R.id.switch_low_battery)
    Switch mSwitchLowBattery;
    @BindView(R.id.line_1_7)
    View mLine17;
    @BindView(R.id.line_1_6)
    View mLine16;
    @BindView(R.id.line_1_5)
    View mLine15;
    @BindView(R.id.img_low_battery)
    ImageView mImgLowBattery;
    @BindView(R.id.img_usb_mode)
    ImageView mImgUsbMode;
    @BindView(R.id.switch_usb_mode)
    Switch mSwitchUsbMode;
    @BindView(R.id.text_usb_mode)
    TextView mTextUsbMode;
    @BindView(R.id.line_1_4)
    View mLine14;
    @BindView(R.id.text_anti_flicker_hz)
    TextView textAntiFlickerHz;

    /**
     * launchingActivity is true from a child start until onResume, finished is set by finish, and
     * disconnected is set once onStop has dropped the connection. onStop reads all three to tell a
     * child screen or a finish apart from leaving the app.
     */
    private boolean launchingActivity, finished, disconnected;
    /**
     * Created lazily and reused, so extras from several results build up: after a product info
     * return and a later exit, the result carries both nickName and exit.
     */
    private Intent resultIntent;
    private ProgressDialog progressDialog;
    private Device device;
    /**
     * Placeholder until the first type 6 status event copies status.rssi. It is forwarded
     * unchanged to the product info screen, so opening that screen before status arrives passes
     * this value.
     */
    private int rssi = -100000;
    private int recordFlag = -1;
    private int lowPowerFlag = -1;
    private DtimListener dtimListener;
    private LightSensitivityListener lightSensitivityListener;
    private RingVolumeListener ringVolumeListener;
    private FlipListener flipListener;
    /**
     * Each listener is created on first need and reused, so the same instance can be detached and
     * reattached when a failed command reverts its switch.
     */
    private LowBatteryListener lowBatteryListener;
    // 灯光设置
    private LedListener ledListener;
    // USB模式设置
    private UsbModeListener usbModeListener;
    /**
     * Shown until the first status replaces it; 0 is rendered as the 关闭 label and any other value
     * as, for example, 50HZ.
     */
    private int antiFlickerFreq = 50;


    /**
     * Handles every row that opens a dialog or screen. Each child start sets launchingActivity
     * first so the onStop that follows does not disconnect the device.
     */
    @OnClick({R.id.return_back, R.id.text_product_info, R.id.text_sdcard_rec, R.id.text_intercom_volume, R.id.text_pir_sensitivity, R.id.text_format_sdcard, R.id.text_anti_flicker, R.id.text_anti_flicker_hz})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                // Disabling the button blocks a second tap while the exit animation runs.
                mReturnBack.setClickable(false);
                finish();

                break;
            case R.id.text_product_info:            //产品信息
                launchingActivity = true;
                Intent intent = new Intent(this, DeviceSetUpInfoActivity.class);
                // The hint holds the upgrade version from the last status, or is empty; the info
                // screen receives it as upg_ver and onActivityResult compares against it.
                intent.putExtra("upg_ver", mDevNewInfo.getHint().toString());
                intent.putExtra("DEVICE", device);
                intent.putExtra("rssi", rssi);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            case R.id.text_sdcard_rec: {                 //sd卡录影
                launchingActivity = true;
                Intent recTimeIntent = new Intent(this, DeviceSetUpRecTimeActivity.class);
                recTimeIntent.putExtra("DEVICE", device);
                // A recordFlag of 0 and the unset -1 both become -1; only a positive flag passes
                // through, so 1 stays 1.
                recTimeIntent.putExtra("FUCTITION_FLAG", recordFlag <= 0 ? -1 : recordFlag);
                startActivityForResult(recTimeIntent, 200);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            }
            case R.id.text_pir_sensitivity:            //PIR灵敏度
                // PIR and intercom volume share one screen told apart by TYPE, and both return
                // through request code 300.
                openSeekActivity(0);
                break;
            case R.id.text_intercom_volume:
                openSeekActivity(3);
                break;
            case R.id.text_format_sdcard://格式化sd卡
                new CustomDialog(this).setTitleText(getString(R.string.remind))
                        .setMessageText(getString(R.string.dev_setup_format_sdcard)).setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        // setSDFormat reports success synchronously. On success the free label is
                        // set to the total text, since a formatted card is wholly free, without
                        // waiting for a new status.
                        if (App.doorBell.setSDFormat()) {
                            AppContext.showToast(getString(R.string.dev_setup_format_sdcard_succ), false);
                            if (mTvSdTotal.getText() != null) {
                                mTvSdUser.setText(mTvSdTotal.getText());
                            } else {
                                mTvSdUser.setText("");
                            }
                        } else {
                            AppContext.showToast(getString(R.string.dev_setup_format_sdcard_error), false);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            // The row and its value label open the same screen with the current frequency; the
            // chosen value returns under request code 400.
            case R.id.text_anti_flicker:
            case R.id.text_anti_flicker_hz:
                launchingActivity = true;
                Intent antiFlickerIntent = new Intent(this, DeviceSetUpAntiFlickerActivity.class);
                antiFlickerIntent.putExtra("ANTI_FREQ", antiFlickerFreq);
                startActivityForResult(antiFlickerIntent, 400);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            default:
                break;
        }
    }

    /**
     * Sets launchingActivity like the other child starts; deviceMode falls back to 0 when no
     * device is held.
     */
    private void openSeekActivity(int type) {
        launchingActivity = true;
        Intent intent = new Intent(this, DeviceSetUpSeekActivity.class);
        intent.putExtra("deviceMode", device == null ? 0 : device.deviceMode);
        intent.putExtra("TYPE", type);
        intent.putExtra("DEVICE", device);
        startActivityForResult(intent, 300);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setup;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The launching Intent must carry a Device under DEVICE, since devType is read with no
        // null check. Device types 2 and 4 hide the ring volume row and all others show it.
        initToolbar(mToolbar);
        // 从Intent获取到设备
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        if (device.devType == 2 || device.devType == 4) {
            setRingVolumeVisible(false);
        } else {
            setRingVolumeVisible(true);
        }
    }

    @Override
    public void initData() {
        // An empty hint marks that no upgrade is known; both the status handler and
        // onActivityResult test it.
        mDevNewInfo.setHint("");
        progressDialog = new ProgressDialog(this);
        // The spinner stays up until a type 6 status event dismisses it; being cancelable lets the
        // user close it if no reply comes.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Registration must come before getStatus so the reply is not missed. The guard avoids the
        // error EventBus raises on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (App.doorBell != null) {

            App.doorBell.getStatus(true);
        } else {
            // With no connection there is nothing to load, so the spinner closes and the error
            // dialog offers to leave.
            progressDialog.dismiss();
            this.showErrorDialog(this.getString(R.string.device_state_error));
        }
        // Slot 4 is freed again in release.
        ActivityStack.getInstance().addActivity(4, this);
    }

    /**
     * Takes kilobytes and divides by 1024 once for megabytes, and once more for the gigabyte
     * suffix when the value is still above 900. For example, 15,000,000 becomes 14648.4 and then
     * 14.31 with the gigabyte suffix. 500 becomes 0.49 with the megabyte suffix.
     */
    private String formatSize(long size) {
        float sizeFloat = size;
        sizeFloat /= 1024;

        int resId;
        if (sizeFloat > 900) {
            resId = R.string.gigabyteShort;
            sizeFloat /= 1024;
        } else {
            resId = R.string.megabyteShort;
        }

        String s;
        // The first three branches all give two decimals and only values of 100 or more drop them.
        // For example, 500,000 becomes 488.28 megabytes and prints as 488.
        if (sizeFloat < 1) {
            s = String.format(Locale.getDefault(), "%.2f", sizeFloat);
        } else if (sizeFloat < 10) {
            s = String.format(Locale.getDefault(), "%.2f", sizeFloat);
        } else if (sizeFloat < 100) {
            s = String.format(Locale.getDefault(), "%.2f", sizeFloat);
        } else {
            s = String.format(Locale.getDefault(), "%.0f", sizeFloat);
        }

        return this.getResources().getString(R.string.fileSizeSuffix, s, this.getString(resId));
    }
    // =================================== 生命周期 ================================================

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on return so a later onStop, such as the app going to the background, counts as
        // leaving.
        launchingActivity = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //在后台时已断开连接，直接退出
        if (disconnected) {
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only when the screen is not finishing, not covered by its own child and not
        // already disconnected. disconnected then makes the next onStart close the screen.
        if (!finished) {
            if (!launchingActivity && !disconnected) {
                // disConnect is sent only while the link is connected or connecting, but
                // disconnected is set either way.
                if (App.doorBell != null && (App.doorBell.isConnected() || App.doorBell.isConnecting())) {
                    App.doorBell.disConnect();
                }
                disconnected = true;
            }
        }
    }

    // ====================================== 控件相关 =============================================

    @Override
    public void release() {
        // Undoes what initData set up: the subscription and slot 4, and drops the device
        // reference.
        device = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().removeActivity(4);
    }

    private void showErrorDialog(String msg) {
        // The dialog is hosted by the first activity found in slots 5, 6 and 7, in that order,
        // falling back to this screen.
        final AppCompatActivity firstActivity = ActivityStack.getInstance().getActivity(5);
        final AppCompatActivity secondActivity = ActivityStack.getInstance().getActivity(6);
        final AppCompatActivity thirdActivity = ActivityStack.getInstance().getActivity(7);
        AppCompatActivity topActivity = this;
        if (firstActivity != null)
            topActivity = firstActivity;
        else if (secondActivity != null)
            topActivity = secondActivity;
        else if (thirdActivity != null) topActivity = thirdActivity;
        CustomDialog dialog = new CustomDialog(topActivity).setSingleButton(true);
        dialog.setCancelOutside(false).setTitleText(getString(R.string.remind)).setMessageText(msg).setCallback(new CustomDialog.CustomDialogCallback() {
            @Override
            public void onConfirm() {
                // Confirming closes every activity found, sets the shared App.doorBell to null and
                // finishes this screen.
                if (firstActivity != null) firstActivity.finish();
                if (secondActivity != null) secondActivity.finish();
                if (thirdActivity != null) thirdActivity.finish();
                App.doorBell = null;
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        // One button, no outside cancel and no back cancel leave confirm as the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Hides or shows the divider, icon, switch and label together as one row.
     */
    private void setRingVolumeVisible(boolean isShow) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        mLine15.setVisibility(visible);
        mImgRingVolume.setVisibility(visible);
        mswitchRingVolume.setVisibility(visible);
        mTextRingVolume.setVisibility(visible);
    }

    /**
     * Shows the flip row when the status allows it, checked when flip_angle equals 2. On the first
     * call no listener is attached yet, so setChecked only shows the device state and sends
     * nothing.
     */
    private void setFlipState(boolean isShow, DevStatus status) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        mLine16.setVisibility(visible);
        mImgFlip.setVisibility(visible);
        mswitchFlip.setVisibility(visible);
        mTextFlip.setVisibility(visible);
        if (isShow) {
            mswitchFlip.setChecked(status.flip_angle == 2);
            if (flipListener == null) {
                flipListener = new FlipListener();
            }
            mswitchFlip.setOnCheckedChangeListener(flipListener);
        }

    }

    /**
     * Same pattern for the low battery push row, which is checked when lowpower_push equals 1.
     */
    private void setLowBatteryState(boolean isShow, int status) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        Logger.log("DeviceSetUpActivity", "isShow" + isShow + "    status" + status, false);
        mLine17.setVisibility(visible);
        mTextLowBattery.setVisibility(visible);
        mSwitchLowBattery.setVisibility(visible);
        mImgLowBattery.setVisibility(visible);
        if (isShow) {
            mSwitchLowBattery.setChecked(status == 1);
            if (lowBatteryListener == null) {
                lowBatteryListener = new LowBatteryListener();
            }
            mSwitchLowBattery.setOnCheckedChangeListener(lowBatteryListener);
        }

    }


    // ======================================== EventBus =============================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        switch (event.type) {
            // Status reply. The hint is cleared first so a version from an earlier reply is not
            // kept when this one offers none.
            case 6:     // 设备状态返回
                mDevNewInfo.setHint("");

                DevStatus status = event.devStatus;
                if (status != null) {
                    // Null version and MAC strings become empty strings before being stored.
                    device.setSoftwareVersion(status.sw_ver == null ? "" : status.sw_ver);
                    device.setMacAddress(status.mac == null ? "" : status.mac);
                    device.setTimeZone(status.tz);
                    device.setSdUsed(status.sd_used);
                    device.setSdTotal(status.sd_total);
                    device.setPir(status.pir);
                    device.setRingVolume(status.ring_vol);
                    device.setIntercomVolume(status.intercom_vol);
                    device.setLight(status.light);
                    device.setScene(status.scene);
                    device.setRecorderOn(status.rec_time);
                    device.setLedOn(status.led_on);
                    device.setDtimOn(status.b_dtim_on);
                    device.setUtnOpen(status.utn_open);
                    device.setMcuVer(status.mcu_ver);
                    device.setDeviceMode(status.deviceMode);


                    // -1 means the reply carries no low power value, so the stored one is kept.
                    if (status.low_power != -1) {
                        device.setLowPower(status.low_power);

                    }
                    rssi = status.rssi;
                    // Bits come from function_flag: mask 6 shifted by 2 leaves only bit 2 for
                    // recordFlag, bit 3 gives lowPowerFlag and bit 1 gives flip. For 14,
                    // recordFlag is 6 >> 2 = 1, lowPowerFlag is 8 >> 3 = 1 and flip is 2 >> 1 = 1.
                    // For 2, recordFlag is 0 and flip is 1.
                    recordFlag = (status.function_flag & 6) >> 2;
                    lowPowerFlag = (status.function_flag & 8) >> 3;

                    int flip = (status.function_flag & 2) >> 1;
                    setFlipState(flip > 0, status);


                    Logger.log("DeviceSetUpActivity", "function_flag : " + status.function_flag + " , flag : " + flip + " , mLowPowerFlag" + lowPowerFlag + " , mLowPowerFlag" + lowPowerFlag, false);
                    setLowBatteryState(lowPowerFlag > 0, status.lowpower_push);
                    // refreshUsbMode reads the utn_open value copied above.
                    refreshUsbMode();
                    antiFlickerFreq = status.anti_freq;
                    textAntiFlickerHz.setText(antiFlickerFreq == 0 ? "关闭" :
                            String.format(Locale.getDefault(), "%dHZ", antiFlickerFreq));

                    // 存到数据库
                    DeviceDbManager.getInstance().saveDevice(device);

                    //如果当前时区与手机不一致
                    //如果有新的版本
                    if (((device.getTimeZone() != null && !device.getTimeZone().equals(DeviceUtil.getTimeZone()))) ||
                            (status.upg_ver != null && !status.upg_ver.equals(""))) {
                        // The badge shows when the device time zone differs from the phone's or an
                        // upgrade version is offered. The hint keeps that version, which is empty
                        // when only the time zone differs.
                        mDevNewInfo.setVisibility(View.VISIBLE);
                        mDevNewInfo.setHint(status.upg_ver);
                    }
                } else {
                    // With no status, only the USB attribute is requested, and its reply arrives
                    // as a type 14 event. The display code below then uses the values already held
                    // in device.
                    if (App.doorBell != null)
                        App.doorBell.getStatuByKey(DoorBell.P2P_ATTR_UTN_OPEN, 3);
                }

                // ---------------------------- 设置内容的显示 ------------------------------------------
                mSwitchSetupLed.setChecked(device.ledOn);
                // On the first status no listeners are attached yet, so these setChecked calls
                // only mirror the device; the listeners are attached below.
                mSwitchSetupDtimOn.setChecked(device.dtimOn);
                mSwitchLightSensitivity.setChecked(device.light != 0);
                mswitchRingVolume.setChecked(device.getRingVolume() != 0);


                // Free space is total minus used, both in the unit formatSize expects. Total
                // 1,000,000 and used 400,000 give 600,000, which is 585.94 megabytes and prints as
                // 586.
                long sdTotal = device.getSdTotal();
                long sdFree = sdTotal - device.getSdUsed();
                String sdTotalString = formatSize(sdTotal);
                String sdFreeString = formatSize(sdFree);
                mTvSdTotal.setText(sdTotalString);
                mTvSdUser.setText(sdFreeString);
                // An empty or missing card disables formatting; nothing in this handler enables it
                // again on a later status.
                if (sdTotal == 0) {
                    mImgFormatSdcardRight.setVisibility(View.GONE);
                    mTextFormatSdcard.setEnabled(false);
                    mTextFormatSdcard.setClickable(false);
                }
                String recorderString = null;
                // 0 and 255 have their own labels; any other value is shown as seconds, so 30
                // becomes 30s.
                switch (device.recorderOn) {
                    case 0:
                        recorderString = getString(R.string.dev_setup_scenes_0);
                        break;
                    case 255:
                        recorderString = getString(R.string.device_permanent_video);
                        break;
                    default:
                        recorderString = device.recorderOn + "s";
                        break;
                }
                mSdcardRecText.setText(String.format(Locale.getDefault(), "%s", recorderString));
                if (ledListener == null) ledListener = new LedListener();
                mSwitchSetupLed.setOnCheckedChangeListener(ledListener);
                if (dtimListener == null) dtimListener = new DtimListener();
                mSwitchSetupDtimOn.setOnCheckedChangeListener(dtimListener);
                if (lightSensitivityListener == null)
                    lightSensitivityListener = new LightSensitivityListener();
                mSwitchLightSensitivity.setOnCheckedChangeListener(lightSensitivityListener);
                if (ringVolumeListener == null)
                    ringVolumeListener = new RingVolumeListener();
                mswitchRingVolume.setOnCheckedChangeListener(ringVolumeListener);
                // The spinner closes whether or not the status was present.
                progressDialog.dismiss();
                break;
            case 13:    // 设备状态异常
                this.showErrorDialog(getString(R.string.device_state_error));
                break;
            case 14:    // 单项状态返回
                // A single attribute reply, of which only UTN_OPEN is handled. A missing, empty or
                // malformed value leaves utnOpen at -1, which hides the USB row.
                String value = event.content;
                if (event.result == DoorBell.P2P_ATTR_UTN_OPEN) {
                    int utnOpen = -1;
                    try {
                        if (value != null && !value.equals("")) {
                            JSONObject jsonObject = new JSONObject(value);
                            utnOpen = jsonObject.getInt("utn_open");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    device.setUtnOpen(utnOpen);

                    refreshUsbMode();
                }
                break;
            // Both error cases use showErrorDialog, whose confirm closes the linked screens.
            case 15:    // 多人同时设置
                this.showErrorDialog(getString(R.string.set_error_many_prople));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child closed without result data changes nothing here.
        if (data == null)
            return;
        if (requestCode == 100) {                                                               // 来自产品信息页面
            // The info screen may return an edited device; its nickname is passed up through the
            // shared result intent.
            Device returnedDevice = (Device) data.getSerializableExtra("DEVICE");
            if (returnedDevice != null) {
                device = returnedDevice;
                // The badge is cleared only when the time zones now match and either no upgrade
                // was offered or the device now reports the offered version. timeZone and
                // softwareVersion are read with no null check.
                if (device.timeZone.equals(DeviceUtil.getTimeZone()) && (mDevNewInfo.getHint().toString().equals("") || device.softwareVersion.equals(mDevNewInfo.getHint().toString()))) {
                    mDevNewInfo.setVisibility(View.GONE);
                    mDevNewInfo.setHint("");
                }

                if (resultIntent == null) {
                    resultIntent = new Intent();
                }
                resultIntent.putExtra("nickName", device.devNickName);
                setResult(1, resultIntent);
                // 保存到数据库
                DeviceDbManager.getInstance().saveDevice(device);
            }
            // An exit request from the info screen is passed up, and this screen closes too.
            if (data.getBooleanExtra("exit", false)) {
                if (resultIntent == null) {
                    resultIntent = new Intent();
                }
                resultIntent.putExtra("exit", true);
                setResult(1, resultIntent);
                finish();
            }
        } else if (requestCode == 200) {                                                        // 来之Rec设置
            // The record screen must return a device under DEVICE when it returns data, since
            // recorderOn is read with no null check. The label follows the same 0, 255 and seconds
            // rule as the status handler.
            device = (Device) data.getSerializableExtra("DEVICE");
            if (device.recorderOn == 0) {
                mSdcardRecText.setText(R.string.dev_setup_scenes_0);
            } else if (device.recorderOn == 255) {
                mSdcardRecText.setText(R.string.device_permanent_video);
            } else {
                mSdcardRecText.setText(String.format(Locale.getDefault(), "%ds", device.recorderOn));
            }

            // 保存到数据库
            DeviceDbManager.getInstance().saveDevice(device);
        } else if (requestCode == 300) {                                                        // 来自灵敏度、音量设置
            // Only the stored copy changes, because no row on this screen shows PIR or intercom
            // volume.
            device = (Device) data.getSerializableExtra("DEVICE");

            // 保存到数据库
            DeviceDbManager.getInstance().saveDevice(device);
        } else if (requestCode == 400) {
            // A missing extra defaults to 0, which shows as 关闭.
            antiFlickerFreq = data.getIntExtra("ANTI_FREQ", 0);
            textAntiFlickerHz.setText(antiFlickerFreq == 0 ? "关闭" :
                    String.format(Locale.getDefault(), "%dHZ", antiFlickerFreq));

        }

    }

    private void refreshUsbMode() {
        // -1 means the device has not reported the USB attribute, so the row is hidden; otherwise
        // 1 shows the switch checked.
        if (device.utnOpen == -1) {
            setUsbModeVisible(false);
        } else {
            setUsbModeVisible(true);
            mSwitchUsbMode.setChecked(device.utnOpen == 1);
            if (usbModeListener == null) {
                usbModeListener = new UsbModeListener();
            }
            mSwitchUsbMode.setOnCheckedChangeListener(usbModeListener);
        }
    }

    private void setUsbModeVisible(boolean isShow) {
        mLine14.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mImgUsbMode.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mSwitchUsbMode.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTextUsbMode.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Unregistering stops status events from reaching a closing screen. finished tells the
        // onStop that follows not to disconnect.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        finished = true;

        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }


    /**
     * Function: 画面翻转 开关
     */
    class FlipListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends 2 for on and 0 for off; success changes neither device nor the database. On
            // failure the switch is reverted with its listener detached, so the revert sends no
            // second command.
            boolean result = App.doorBell.setConfig(DoorBell.P2P_CFG_PHOTO_FLIP, isChecked ? 2 : 0);
            if (!result) {
                mswitchFlip.setOnCheckedChangeListener(null);
                mswitchFlip.setChecked(!isChecked);
                mswitchFlip.setOnCheckedChangeListener(flipListener);
            }

        }
    }

    class LowBatteryListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends 1 or 0 and, like the flip switch, stores nothing on success; a failure reverts
            // the switch without resending.
            boolean result = App.doorBell.setConfig(DoorBell.P2P_LOW_POWER, isChecked ? 1 : 0);
            Logger.log("DeviceSetUpActivity", "result" + result, false);

            if (!result) {
                mSwitchLowBattery.setOnCheckedChangeListener(null);
                mSwitchLowBattery.setChecked(!isChecked);
                mSwitchLowBattery.setOnCheckedChangeListener(lowBatteryListener);
            }
        }
    }

    /**
     * Function: 声音设置 开关
     */
    class RingVolumeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends 10 for on and 0 for off, matching the status handler, which shows any nonzero
            // ring volume as on. Success stores the value and failure reverts the switch.
            boolean result = App.doorBell.setConfig(DoorBell.P2P_ATTR_RING_VOL, isChecked ? 10 : 0);
            if (result) {
                device.setRingVolume(isChecked ? 10 : 0);
                // 保存到数据库
                DeviceDbManager.getInstance().saveDevice(device);
            } else {
                mswitchRingVolume.setOnCheckedChangeListener(null);
                mswitchRingVolume.setChecked(!isChecked);
                mswitchRingVolume.setOnCheckedChangeListener(ringVolumeListener);
            }

        }
    }

    /**
     * Function: 光敏（夜间报警）设置 开关
     */
    class LightSensitivityListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends 6 or 0; the status handler shows any nonzero light value as on.
            boolean result = App.doorBell.setConfig(DoorBell.P2P_ATTR_LIGHT_SENS, isChecked ? 6 : 0);
            if (result) {
                device.setLight(isChecked ? 6 : 0);
                // 保存到数据库
                DeviceDbManager.getInstance().saveDevice(device);
            } else {
                mSwitchLightSensitivity.setOnCheckedChangeListener(null);
                mSwitchLightSensitivity.setChecked(!isChecked);
                mSwitchLightSensitivity.setOnCheckedChangeListener(lightSensitivityListener);
            }

        }
    }

    /**
     * Function: 灯光设置 开关
     */
    class LedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends 1 or 0 and stores the boolean only when the device accepts it.
            boolean result = App.doorBell.setConfig(DoorBell.P2P_ATTR_LED_ON, isChecked ? 1 : 0);
            if (result) {
                device.setLedOn(isChecked);
                // 保存到数据库
                DeviceDbManager.getInstance().saveDevice(device);
            } else {
                mSwitchSetupLed.setOnCheckedChangeListener(null);
                mSwitchSetupLed.setChecked(!isChecked);
                mSwitchSetupLed.setOnCheckedChangeListener(ledListener);
            }
        }
    }


    /**
     * Function: DTIM 监听
     */
    class DtimListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The DTIM switch writes the LPM attribute with 1 or 0, and the boolean is stored on
            // success.
            boolean result = App.doorBell.setConfig(DoorBell.P2P_ATTR_LPM, isChecked ? 1 : 0);
            if (result) {
                device.setDtimOn(isChecked);
                // 保存到数据库
                DeviceDbManager.getInstance().saveDevice(device);
            } else {
                mSwitchSetupDtimOn.setOnCheckedChangeListener(null);
                mSwitchSetupDtimOn.setChecked(!isChecked);
                mSwitchSetupDtimOn.setOnCheckedChangeListener(dtimListener);
            }

        }
    }

    class UsbModeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Nothing is sent until the user confirms this dialog, and cancelling it reverts the
            // switch.
            new CustomDialog(DeviceSetUpActivity.this).setTitleText(getString(R.string.remind)).setCancelOutside(false).setMessageText(getString(R.string.dev_setup_usb_tip)).setCallback(new CustomDialog.CustomDialogCallback() {
                @Override
                public void onConfirm() {
                    // Unregistering before the command keeps events that follow the mode change
                    // from reaching this screen; it registers again only if the command fails.
                    if (EventBus.getDefault().isRegistered(DeviceSetUpActivity.this)) {
                        EventBus.getDefault().unregister(DeviceSetUpActivity.this);
                    }
                    int usbModeOn = isChecked ? 1 : 0;
                    boolean result = App.doorBell.setConfig(DoorBell.P2P_ATTR_UTN_OPEN, usbModeOn);
                    if (result) {
                        // On success the user must confirm a second dialog, which sets the exit
                        // result and finishes this screen. The device and database are updated
                        // while that dialog is shown.
                        new CustomDialog(DeviceSetUpActivity.this).setTitleText(getString(R.string.remind)).setSingleButton(true).setCancelOutside(false).setMessageText(getString(R.string.dev_setup_usb_success)).setCallback(new CustomDialog.CustomDialogCallback() {

                            @Override
                            public void onConfirm() {
                                if (resultIntent == null) {
                                    resultIntent = new Intent();
                                }
                                resultIntent.putExtra("exit", true);
                                setResult(1, resultIntent);
                                DeviceSetUpActivity.this.finish();

                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
                        device.setUtnOpen(usbModeOn);
                        // 保存到数据库
                        DeviceDbManager.getInstance().saveDevice(device);
                    } else {
                        if (!EventBus.getDefault().isRegistered(DeviceSetUpActivity.this)) {
                            EventBus.getDefault().register(DeviceSetUpActivity.this);
                        }
                        mSwitchUsbMode.setOnCheckedChangeListener(null);
                        mSwitchUsbMode.setChecked(!isChecked);
                        mSwitchUsbMode.setOnCheckedChangeListener(DeviceSetUpActivity.this.usbModeListener);
                    }

                }

                @Override
                public void onCancel() {
                    // The revert runs with the listener detached so it sends no command.
                    mSwitchUsbMode.setOnCheckedChangeListener(null);
                    mSwitchUsbMode.setChecked(!isChecked);
                    mSwitchUsbMode.setOnCheckedChangeListener(DeviceSetUpActivity.this.usbModeListener);
                }
            }).show();
        }
    }
}
