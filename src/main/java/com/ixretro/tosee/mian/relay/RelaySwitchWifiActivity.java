/*
 * Lists the wifi networks a relay can see and switches the relay onto one of them. initData shows
 * a spinner and asks the shared DoorBell for the list. The answer arrives as a PlayerEvent of type
 * 21 on the main thread and fills the parallel ssids and rssis lists behind the adapter. Tapping a
 * row asks for that network's password in an InputDialog, and switchWifi hands the ssid and
 * password to the DoorBell.
 */
package com.ixretro.tosee.mian.relay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.DeviceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the wifi network of a relay, through the DoorBell of RelaySetUpActivity (App.doorBell).
 * On success it returns "relayFinish", so the relay settings close while the relay reconnects.
 */
public class RelaySwitchWifiActivity extends BaseActivity {
    /**
     * Six signal icons indexed by the level from DeviceUtil.calculateSignalLevel, which is asked
     * for SIGNALS.length levels so that the index fits the array.
     */
    private static final int[] SIGNALS = {R.drawable.signal_0, R.drawable.signal_1, R.drawable.signal_2,
            R.drawable.signal_3, R.drawable.signal_4, R.drawable.signal_5};

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.lv_relay_wifi)
    ListView mLvRelayWifi;

    private DoorBell doorBell;
    private ProgressDialog progressDialog;
    /**
     * ssids backs the adapter and rssis runs alongside it; entry i of both describes the same
     * network, so onPlayerEvent appends to them together.
     */
    private final List<String> ssids = new ArrayList<>();
    private final List<Integer> rssis = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relay_switch_wifi;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        mToolbarTitle.setText(R.string.switch_wifi);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssids) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The signal icon goes on the right of each row's text, picked by the rssi at the
                // same position as the ssid.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, SIGNALS[DeviceUtil.calculateSignalLevel(rssis.get(position), SIGNALS.length)], 0);
                return view;
            }
        };
        mLvRelayWifi.setAdapter(adapter);
        // Paired with unregistering in release; registration has to be in place before
        // getRelayWifiList is sent, or the reply is lost.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        doorBell = App.doorBell;
        // Cancelable (last argument true), so back dismisses the spinner even if the relay never
        // answers.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), false, true);
        doorBell.getRelayWifiList();
    }

    @Override
    protected void initListener() {
        mLvRelayWifi.setOnItemClickListener((parent, view, position, id) -> {
            String ssid = ssids.get(position);
            new InputDialog(this).setTitleText(ssid).setHint(getString(R.string.pwd))
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .setOnConfirmAction(password -> switchWifi(ssid, password)).show();
        });
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        if (event.type != 21) {
            return;
        }
        // The spinner closes on the first type-21 event whether or not its JSON parses; a later
        // event appends its networks after the existing rows without clearing them.
        progressDialog.dismiss();
        try {
            JSONArray wifi = new JSONObject(event.message).getJSONArray("wifi");
            for (int i = 0; i < wifi.length(); i++) {
                ssids.add(wifi.getJSONObject(i).getString("ssid"));
                rssis.add(wifi.getJSONObject(i).getInt("rssi"));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppContext.showToast(getString(R.string.p2p_operate_fail), false);
        }
    }

    private void switchWifi(String ssid, String password) {
        // An empty password only shows a toast and leaves the screen open so that another row can
        // be tried.
        if (password.equals("")) {
            AppContext.showToast(getString(R.string.relay_wifi_pwd_empty), false);
        } else if (doorBell.switchRelayWifi(ssid, password)) {
            // A true return from switchRelayWifi ends the screen with RESULT_OK; false keeps it
            // open with a failure toast.
            setResult(RESULT_OK, new Intent().putExtra("relayFinish", true));
            finish();
        } else {
            AppContext.showToast(getString(R.string.relay_switch_wifi_failed), false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out, the return button included, slides this screen off to the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @OnClick(R.id.return_back)
    public void click(View v) {
        finish();
    }
}
