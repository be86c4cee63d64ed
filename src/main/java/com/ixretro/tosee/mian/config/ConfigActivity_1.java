/*
 * Lets the user add a device that sits behind a saved relay. initData lists the saved relays
 * (devType 3) and a tap picks one. Depending on the TYPE extra, the page then either asks for a
 * typed code, or connects a DoorBell to the relay and swaps in the device list the relay reports
 * as PlayerEvent type 20. Both paths end in showNicknameDialog, whose confirm runs saveDevice: it
 * stores the device with sid set to the relay's id, redoes its push subscriptions and finishes.
 * The field shown records which list is on screen, and the item click handler branches on it.
 */
package com.ixretro.tosee.mian.config;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.push.HmsPushManager;
import com.ixretro.tosee.push.PushManager;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a device behind a saved relay (devType 3). TYPE 0 connects the chosen relay and lists the
 * devices it reports (those saved behind it marked); TYPE 1 takes a typed device code instead.
 * The device is saved with sid = the relay's id and subscribed to push like a scanned one.
 */
public class ConfigActivity_1 extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.config_tip)
    TextView mConfigTip;
    @BindView(R.id.config_list)
    ListView mConfigList;

    private static final String TAG = "ConfigActivity_1";

    /**
     * The TYPE extra: 1 asks for a typed device code once a relay is picked; any other value
     * connects to the relay and lists its devices.
     */
    private int type;
    /**
     * Filled once in initData and never cleared; the item click handler compares shown against
     * this exact instance to tell a relay tap from a device tap.
     */
    private final List<Device> relays = new ArrayList<>();
    /**
     * Refilled on each type 20 event; its entries carry only the devCode and devType read from the
     * relay's JSON.
     */
    private final List<Device> subDevices = new ArrayList<>();
    /** relays or subDevices, whichever the list shows. */
    private List<Device> shown;
    /**
     * The relay last tapped. Its id becomes the saved device's sid and picks which saved devices
     * showList marks, so it must be set before subDevices is shown.
     */
    private Device relay;
    /**
     * Session to the chosen relay: null until a relay is picked in TYPE 0, and replaced on each
     * new pick.
     */
    private DoorBell doorBell;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        type = getIntent().getIntExtra("TYPE", 0);
        mToolbarTitle.setText(type == 0 ? R.string.add_device : R.string.code_bridging_mode);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Registered here and unregistered in release; onPlayerEvent gets the relay's connect and
        // device-list events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        for (Device device : DeviceDbManager.getInstance().getAllDevices()) {
            if (device.devType == 3) {
                relays.add(device);
            }
        }
        showList(relays, relays.isEmpty() ? R.string.config_no_relay : R.string.config_choose_relay);
    }

    @Override
    protected void initListener() {
        mConfigList.setOnItemClickListener((parent, view, position, id) -> {
            Device device = shown.get(position);
            // Compares the list instance, not its content: a relay tap starts the relay flow, and
            // any other tap goes straight to naming with the reported devCode and devType.
            if (shown == relays) {
                chooseRelay(device);
            } else {
                showNicknameDialog(device.devCode, device.devType);
            }
        });
    }

    public void click(View view) {
        finish();
    }

    private void chooseRelay(Device device) {
        relay = device;
        // TYPE 1 skips the connection: the typed code is named and saved with devType 1 behind
        // this relay.
        if (type == 1) {
            new InputDialog(this).setTitleText(getString(R.string.relay_code))
                    .setHint("AAA-000123-BBB")
                    .setOnConfirmAction(code -> showNicknameDialog(code, 1))
                    .show();
            return;
        }
        // Drops any session left from an earlier relay tap, so only one DoorBell is live and the
        // identity check in onPlayerEvent discards the old one's late events.
        closeDoorBell();
        progressDialog.show();
        // Built with the relay's own devType and given the relay as its device, so connect reaches
        // the relay itself; the outcome arrives as PlayerEvent type 1.
        doorBell = new DoorBell(relay.devType);
        doorBell.mDevice = relay;
        doorBell.connect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        // Events from any other DoorBell, or after closeDoorBell has nulled the field, are
        // ignored.
        if (doorBell == null || event.doorBell != doorBell) {
            return;
        }
        if (event.type == 1) {
            // On success the progress dialog stays up and the relay is asked for its devices; the
            // answer comes back as type 20.
            if (event.result == DoorBell.CONNECT_SUCC) {
                doorBell.getRelaySubDevices();
                return;
            }
            // Any other connect result ends the wait with a toast: not online for
            // CONNECT_NOT_ONLINE, connect failed for everything else.
            progressDialog.dismiss();
            AppContext.showToast(getString(event.result == DoorBell.CONNECT_NOT_ONLINE
                    ? R.string.device_not_online : R.string.device_connect_failed), false);
        } else if (event.type == 20) {
            progressDialog.dismiss();
            listSubDevices(event.message);
        }
    }

    /**
     * Reads {"devices":[{"did":"AAA-000124-BBB","type":1},...]}; what cannot be read lists nothing.
     */
    private void listSubDevices(String json) {
        subDevices.clear();
        // Entries added before a failing one stay, because the catch keeps whatever the loop has
        // added. For example, a first entry with a did and a second without one shows one device.
        // A missing type reads as 1.
        try {
            JSONArray devices = new JSONObject(json).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                Device device = new Device();
                device.devCode = devices.getJSONObject(i).getString("did");
                device.devType = devices.getJSONObject(i).optInt("type", 1);
                subDevices.add(device);
            }
        } catch (Exception e) {
            Logger.log(TAG, "relay devices : " + json + " , " + e, false, true);
        }
        showList(subDevices, subDevices.isEmpty() ? R.string.config_no_device : R.string.config_choose_device);
    }

    private void showList(List<Device> devices, int tip) {
        // Set before the adapter is replaced, so a click on the new rows resolves against the same
        // list whose positions filled them.
        shown = devices;
        mConfigTip.setText(tip);
        Set<String> saved = new HashSet<>();
        // Marks apply only to the relay's device list: a reported code already saved with sid
        // equal to the relay's id is shown through the config_added text around its name.
        if (devices == subDevices) {
            for (Device device : DeviceDbManager.getInstance().getDevicesBySid(relay.id)) {
                saved.add(device.devCode);
            }
        }
        List<String> items = new ArrayList<>();
        for (Device device : devices) {
            String name = device.devNickName != null ? device.devNickName : device.devCode;
            items.add(saved.contains(device.devCode) ? getString(R.string.config_added, name) : name);
        }
        mConfigList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    /**
     * A device code has three parts split by "-"; the middle one is the default nickname.
     */
    private void showNicknameDialog(String devCode, int devType) {
        // split drops trailing empty parts but keeps inner ones, so "A--B" passes with an empty
        // default nickname while "A-B-" gives two parts and is refused with the toast.
        String[] parts = devCode.split("-");
        if (parts.length != 3) {
            AppContext.showToast(getString(R.string.config_code_error), false);
            return;
        }
        // Only the confirm action leads to saveDevice, carrying devCode and devType through
        // unchanged.
        new InputDialog(this).setTitleText(getString(R.string.dev_setup_nickname))
                .setContentText(parts[1])
                .setOnConfirmAction(nickname -> saveDevice(devCode, devType, nickname))
                .show();
    }

    /**
     * Saved behind the relay with the push records and subscriptions CaptureActivity makes: an old
     * record on another push channel is unsubscribed; channel type 0 for TOSEE, 1 for TOUSA codes.
     */
    private void saveDevice(String devCode, int devType, String nickname) {
        Device device = new Device();
        device.devCode = devCode;
        device.devNickName = nickname;
        device.devType = devType;
        device.sid = relay.id;
        // Push channel type from the code: a code containing TOSEE gives 0, else one containing
        // TOUSA gives 1, else -1. With -1 every unsubscribe and subscribe below is skipped, but
        // the device is still saved.
        int pushType = devCode.contains("TOSEE") ? 0 : devCode.contains("TOUSA") ? 1 : -1;
        Device oldDevice = DeviceDbManager.getInstance().getDeviceByCode(devCode);
        // An earlier record with the same code that is not a relay loses its subscriptions on all
        // three push services before the new record is saved.
        if (pushType >= 0 && oldDevice != null && oldDevice.devType != 3 && oldDevice.pushEventCH != device.pushEventCH) {
            PushSubscriber.getInstance().unsubscribeDevice(oldDevice, pushType);
            PushManager.getInstance().unsubscribeDevice(oldDevice, pushType);
            HmsPushManager.getInstance().syncDevicePush(oldDevice, pushType);
        }
        DeviceDbManager.getInstance().saveDevice(device);
        // One recorded key per push service, each built from the code, the service prefix and the
        // channel, e.g. devCode + "dps," + pushEventCH.
        for (String service : new String[]{"dps,", "hms,", "fcm,"}) {
            SpUtil.recordKey(devCode + service + device.pushEventCH);
        }
        // The new device is subscribed on the same three services with the same pushType, as a
        // one-element list.
        if (pushType >= 0) {
            List<Device> devices = new ArrayList<>();
            devices.add(device);
            PushSubscriber.getInstance().subscribeDevices(devices, pushType, false);
            PushManager.getInstance().subscribeDevices(devices, pushType, false);
            HmsPushManager.getInstance().subscribe(devices, pushType, false);
        }
        finish();
    }

    /**
     * Disconnect comes before destroy, then the field is nulled, so later events fail the doorBell
     * check in onPlayerEvent.
     */
    private void closeDoorBell() {
        if (doorBell != null) {
            doorBell.disConnect();
            doorBell.destroy();
            doorBell = null;
        }
    }

    /**
     * Unregisters first so no relay event reaches a closing page, then ends the session and hides
     * the dialog.
     */
    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
        closeDoorBell();
        progressDialog.dismiss();
    }

    @Override
    public void finish() {
        // Every exit, including the one right after saving, uses the hold and slide-to-right
        // transition.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }
}
