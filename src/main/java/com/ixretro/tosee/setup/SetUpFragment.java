/*
 * Ties two settings switches to two different stores and shows the app version. initView fills the
 * version label. initData creates the tray preferences and sets each switch from its stored value,
 * and initListener writes every later toggle back. Push messages live in the tray preferences and
 * default to on; the mobile data reminder lives in SpUtil and defaults to off.
 */
package com.ixretro.tosee.setup;

import android.content.pm.PackageManager;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.SpUtil;

import net.grandcentrix.tray.AppPreferences;

/**
 * The Settings page: push messages on or off (read by PushNotifier), the reminder before video
 * on mobile data (read by PlayerPanel) and the app version.
 */
public class SetUpFragment extends BaseFragment {
    @BindView(R.id.switch_push_message)
    Switch mSwitchPushMessage;
    @BindView(R.id.switch_mobile_network_remind)
    Switch mSwitchMobileNetworkRemind;
    @BindView(R.id.text_app_version)
    TextView mTextAppVersion;

    private AppPreferences tray;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup;
    }

    @Override
    protected void initView() {
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            mTextAppVersion.setText(getString(R.string.setup_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        tray = new AppPreferences(AppContext.getContext());
        mSwitchPushMessage.setChecked(tray.getBoolean("push_message", true));
        mSwitchMobileNetworkRemind.setChecked(SpUtil.getBoolean("mobile_network_remind"));
    }

    @Override
    protected void initListener() {
        // Each toggle is saved at once, so no save step is needed when the page closes.
        mSwitchPushMessage.setOnCheckedChangeListener((button, checked) -> tray.put("push_message", checked));
        mSwitchMobileNetworkRemind.setOnCheckedChangeListener((button, checked) -> SpUtil.putBoolean("mobile_network_remind", checked));
    }
}
