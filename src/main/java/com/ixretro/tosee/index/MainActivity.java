/*
 * Hosts the app's main screen, which swaps five content fragments in one container, choosing them
 * from a navigation drawer. The current fragment is tracked by a string tag that is saved and
 * restored with the instance state. About two seconds after the views are set up, stored devices
 * are split into two lists and subscribed for push; if no Firebase token is obtained, the push
 * services are started as a fallback. Camera and storage permissions are requested through
 * AndPermission, and its callbacks finish the actions that need them: the QR scan screen and the
 * file page. Toolbar buttons and EventBus events move the toolbar between normal mode and a
 * multi-select mode for the message and file pages. Back closes the drawer first; two presses
 * within two seconds send the task to the background instead of finishing.
 */
package com.ixretro.tosee.index;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dps.ppcs_api.DPS_Service;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixretro.tosee.R;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.DeviceUtil;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.PermissionItem;
import com.ixretro.tosee.util.PushSettings;
import com.ixretro.tosee.util.SpUtil;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.base.BaseFragment;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.daemon.jni_daemon.Service1;
import com.ixretro.tosee.file.FileFragment;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.help.HelpFragment;
import com.ixretro.tosee.index.popup.MenuPopup;
import com.ixretro.tosee.index.popup.MenuPopupItem;
import com.ixretro.tosee.message.MessageFragment;
import com.ixretro.tosee.mian.DeviceFragment;
import com.ixretro.tosee.mian.config.ConfigActivity_1;
import com.ixretro.tosee.mian.scan.CaptureActivity;
import com.ixretro.tosee.push.PushManager;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.setup.SetUpFragment;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yuyh.library.EasyGuide;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the drawer's item listener and as the AndPermission result listener, so permission
 * outcomes return through onSucceed and onFailed with the request codes used here.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, PermissionListener {
    @BindView(R.id.nav_view)
    NavigationView mNavView;
    @BindView(R.id.tool_title)
    TextView mToolTitle;
    @BindView(R.id.tool_add)
    Button mToolAdd;
    @BindView(R.id.tool_red_point)
    ImageView mToolRedPoint;
    @BindView(R.id.tool_menu)
    ImageButton mToolMenu;
    /**
     * Select-all, cancel and the delete panel are visible only in selection mode; the choose
     * button, the menu button and the red point are hidden while it lasts.
     */
    @BindView(R.id.tool_select_all)
    TextView mToolSelectAll;
    @BindView(R.id.tool_cancel)
    TextView mToolCancel;
    @BindView(R.id.tool_choose)
    Button mToolChoose;
    @BindView(R.id.tool_delete_panel)
    RelativeLayout mToolDeletePanel;
    @BindView(R.id.tool_delete_text)
    TextView mToolDeleteText;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    /**
     * Starts empty, which matches no tag, so the first switchFragment call always builds a
     * transaction; it stays on the old tag while the file page waits for storage permission.
     */
    private String currentFragmentTag = "";

    private DeviceFragment deviceFragment;
    private FileFragment fileFragment;
    private MessageFragment messageFragment;
    private SetUpFragment setUpFragment;
    private HelpFragment helpFragment;

    /**
     * The fragment currently shown, which the next switch hides; onClick compares it by reference
     * with messageFragment and fileFragment to decide which one gets selection-mode calls.
     */
    private BaseFragment currentFragment;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;

    //推送订阅已启动的次数
    public int pushStartCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The extra is reset after use, so reading it again from the same intent does not send the
        // task to the back a second time.
        if (getIntent().getBooleanExtra("hide", false)) {
            getIntent().putExtra("hide", false);
            moveTaskToBack(true);
        }
        mNavView.setNavigationItemSelectedListener(this);
        mNavView.setItemIconTintList(null);
        mNavView.getHeaderView(0);
        // After recreation the fragment manager still holds the fragments added earlier under
        // their class-name tags, so they are looked up again rather than created twice; if the
        // saved tag is "fragment_file", the storage permission request runs again.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            deviceFragment = (DeviceFragment) fm.findFragmentByTag(DeviceFragment.class.getName());
            fileFragment = (FileFragment) fm.findFragmentByTag(FileFragment.class.getName());
            messageFragment = (MessageFragment) fm.findFragmentByTag(MessageFragment.class.getName());
            setUpFragment = (SetUpFragment) fm.findFragmentByTag(SetUpFragment.class.getName());
            helpFragment = (HelpFragment) fm.findFragmentByTag(HelpFragment.class.getName());
            String savedTag = savedInstanceState.getString("mCurFragment");
            if (savedTag == null || savedTag.equals("")) {
                switchFragment("fragment_main");
            } else {
                switchFragment(savedTag);
            }
        } else {
            switchFragment("fragment_main");
        }
        // Must run after switchFragment, because it reads the currentFragmentTag that
        // switchFragment sets.
        updateNavSelection();
        setSupportActionBar(mToolbar);
        initToolbar(mToolbar);
        // Push and device setup runs 2000 ms after the views are initialised, on the shared
        // handler rather than inline.
        AppContext.getHandler().postDelayed(() ->
                initPushAndDevices(), 2000);
    }

    /**
     * Reads every stored device and lets classifyDevices fill a P2P list and a UDP list; these
     * lists feed both the PushSubscriber call here and any later PushManager fallback.
     */
    private void initPushAndDevices() {
        final List<Device> allDevices = DeviceDbManager.getInstance().getAllDevices();
        final List<Device> pushP2PDevices = new ArrayList<>();
        final List<Device> pushUDPDevices = new ArrayList<>();
        DeviceUtil.classifyDevices(allDevices, pushP2PDevices, pushUDPDevices);
        // 首先判断FCM推送是否开启
        final AppPreferences tray = new AppPreferences(AppContext.getContext());
        // The token request finishes asynchronously, so onFcmTokenResult runs later; without an
        // instance, FCM is marked unavailable at once and the fallback is scheduled.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        if (instanceId != null) {
            instanceId.getInstanceId().addOnCompleteListener(task -> onFcmTokenResult(tray, pushP2PDevices, pushUDPDevices, task));
        } else {
            tray.put("ISFCMOK", false);
            pushDevicesDelayed(pushP2PDevices, pushUDPDevices);
        }
        // The count keeps PushSubscriber from being run more than once per activity instance; type
        // 0 goes with the P2P list and type 1 with the UDP list, and nothing is subscribed when no
        // device is stored.
        if (pushStartCount == 0) {
            if (allDevices.size() > 0) {
                PushSubscriber.getInstance().subscribeDevices(pushP2PDevices, 0, true);
                PushSubscriber.getInstance().subscribeDevices(pushUDPDevices, 1, true);
            }
            pushStartCount++;
        }
    }

    /**
     * Stores ISFCMOK true and the token only for a successful task with a non-empty token, and
     * starts nothing in that case; a failed task, a null token or an empty token all set ISFCMOK
     * to false and schedule startPushServices.
     */
    private void onFcmTokenResult(AppPreferences tray, List<Device> pushP2PDevices, List<Device> pushUDPDevices, Task task) {
        if (task.isSuccessful()) {
            String token = ((InstanceIdResult) task.getResult()).getToken();

            Logger.log("MainActivity", "fcm Token : " + (token == null || token.equals("") ? "empty" : "received"), false, true);
            if (token != null && !token.equals("")) {
                tray.put("ISFCMOK", true);
                SpUtil.putString("FCM_TOKEN", token);
            } else {
                tray.put("ISFCMOK", false);
                pushDevicesDelayed(pushP2PDevices, pushUDPDevices);
            }
        } else {
            tray.put("ISFCMOK", false);
            pushDevicesDelayed(pushP2PDevices, pushUDPDevices);
        }
    }

    /**
     * Adds a further 1000 ms before startPushServices, so on the fallback path the services start
     * at least three seconds after initViews.
     */
    private void pushDevicesDelayed(List<Device> pushP2PDevices, List<Device> pushUDPDevices) {
        AppContext.getHandler().postDelayed(() ->
                startPushServices(pushP2PDevices, pushUDPDevices), 1000);
    }

    /**
     * Subscribes each non-empty list through PushManager, with type 0 for P2P and type 1 for UDP,
     * then starts both background services even when both lists are empty; the HMS check only
     * writes a log line.
     */
    private void startPushServices(List pushP2PDevices, List pushUDPDevices) {
        try {
            if (pushP2PDevices.size() > 0) {
                PushManager.getInstance().subscribeDevices(pushP2PDevices, 0, true);
            }
            if (pushUDPDevices.size() > 0) {
                PushManager.getInstance().subscribeDevices(pushUDPDevices, 1, true);
            }
            Logger.log("MainActivity", "start dps service", true);
            startService(new Intent(AppContext.getContext(), DPS_Service.class));
            startService(new Intent(AppContext.getContext(), Service1.class));

            if (PushSettings.isOpenHMSPush()) {
                Logger.log("MainActivity", "isOpenHMSPush ture", true);
            } else {
                Logger.log("MainActivity", "isOpenHMSPush false", true);
            }
        } catch (Exception e) {
        }
    }

    /*侧边导航栏选中*/
    private void updateNavSelection() {
        // Menu indices 0 to 4 must follow the drawer menu order (main, message, file, help,
        // setup); an empty or unknown tag leaves the checked item unchanged.
        switch (currentFragmentTag) {
            case "fragment_main":
                mNavView.getMenu().getItem(0).setChecked(true);
                break;
            case "fragment_message":
                mNavView.getMenu().getItem(1).setChecked(true);
                break;
            case "fragment_file":
                mNavView.getMenu().getItem(2).setChecked(true);
                break;
            case "fragment_help":
                mNavView.getMenu().getItem(3).setChecked(true);
                break;
            case "fragment_setup":
                mNavView.getMenu().getItem(4).setChecked(true);
                break;
        }
    }

    @Override
    protected void showStartupDialogs() {
        // The guide is shown only once, because the flag is cleared right away; the layout
        // listener waits until mToolAdd has been laid out, so its screen position and height are
        // valid, then removes itself so the tip opens a single time.
        if (SpUtil.getBoolean("MAIN_GUIDE_TIP")) {
            mToolAdd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mToolAdd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    menuShow(mToolAdd);
                }
            });
            SpUtil.putBoolean("MAIN_GUIDE_TIP", false);
        }
        if (getIntent().getBooleanExtra("MAIN_SHOW_DIALOG", false)) {
            getIntent().putExtra("MAIN_SHOW_DIALOG", false);
            // 显示授于自启动设置
            if (SpUtil.getBoolean("SELF_STARTING_PERMISSION")) {
                // The first loop leaves i at the number of active items minus one; for example,
                // with 3 active items i ends at 2.
                int i = -1;
                for (PermissionItem permissionItem : PermissionItem.items) {
                    if (!permissionItem.isActive()) {
                        continue;
                    }
                    i++;
                }
                for (PermissionItem permissionItem : PermissionItem.items) {
                    if (!permissionItem.isActive()) {
                        continue;
                    }
                    // Each active item opens its own dialog, and i counts down as they are built;
                    // with 3 active items the titles are important(2), important(1) and then plain
                    // important, because the number is dropped once i reaches 0.
                    String title = getResources().getString(R.string.important) + "(" + i + ")";
                    if (i == 0) {
                        title = getResources().getString(R.string.important);
                    }
                    i--;
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(title) //标题
                            .setMessage(R.string.SELF_STARTING_PERMISSION) //内容
                            .setPositiveButton(R.string.permission_setting, (dialog, which) -> onPermissionItemClick(permissionItem, dialog, which))
                            .show();
                }
            }
        }
        // Slot 1 is released in release.
        ActivityStack.getInstance().addActivity(1, this);
        // Runs on every call, not only when the startup dialogs were requested.
        removeOldNotificationChannels();
    }

    private void onPermissionItemClick(PermissionItem permissionItem, DialogInterface dialog, int which) {
        permissionItem.openSettings(MainActivity.this);
    }

    /**
     * On API 26 and above, deletes a channel only when both its id and its name match one of the
     * two listed pairs; channels with a null id or name are skipped, and any exception ends the
     * scan quietly.
     */
    private void removeOldNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                //判断旧的notificationChannel是否存在  如果存在需要删除旧的
                if (channels == null)
                    return;
                for (NotificationChannel channel : channels) {
                    if (channel.getId() == null || channel.getName() == null)
                        continue;
                    Logger.log("MainActivity", "Notification id : " + channel.getId() + " , name :" + channel.getName(), false);
                    if ((channel.getId().equals("CONFIG_PUSH_NOTIFY_ID") && channel.getName().equals("CONFIG_PUSH_NOTIFY_NAME")) ||
                            (channel.getId().equals("RECEIVE_PUSH_NOTIFY_ID") && channel.getName().equals("RECEIVE_PUSH_NOTIFY_NAME"))) {
                        Logger.log("MainActivity", "deleteOldNotification id : " + channel.getId() + " , name :" + channel.getName(), false);
                        notificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 判断自启动是否打开 并做相应保存
        if (requestCode == 4369) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.remind) //标题
                    .setMessage(R.string.SELF_STARTING_PERMISSION_IS_OPEN) //内容
                    .setPositiveButton(R.string.yes, (dialog, which) -> onSelfStartingYes(dialog, which))
                    .setNegativeButton(R.string.no, (dialog, which) -> onSelfStartingNo(dialog, which))
                    .show();
        }
    }

    /**
     * Clearing SELF_STARTING_PERMISSION stops the self-start dialogs from showing the next time
     * MAIN_SHOW_DIALOG arrives.
     */
    private static void onSelfStartingYes(DialogInterface dialog, int which) {
        SpUtil.putBoolean("SELF_STARTING_PERMISSION", false);
    }

    /**
     * Keeping the flag true means the self-start dialogs appear again the next time
     * MAIN_SHOW_DIALOG arrives.
     */
    private static void onSelfStartingNo(DialogInterface dialog, int which) {
        SpUtil.putBoolean("SELF_STARTING_PERMISSION", true);
    }

    /**
     * Highlights the view and places the inflated tip just below it at x 0; for example, a view
     * whose top is at y 200 with height 56 puts the tip at y 256. The guide closes on a tap
     * anywhere or on the tip's button.
     */
    public void menuShow(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        View customView = LayoutInflater.from(this).inflate(R.layout.main_tips_view, null);
        final EasyGuide guide =
                new EasyGuide.Builder(this)
                        .addHighLightArea(v, 0)
                        .addView(customView, 0, loc[1] + v.getHeight(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        .dismissAnyWhere(true)
                        .build();
        Button button = customView.findViewById(R.id.main_tips_btn);
        button.setOnClickListener(view -> dismissTips(guide, view));
        guide.show();
    }

    private static void dismissTips(EasyGuide guide, View view) {
        if (guide != null) {
            guide.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tag, not the fragment, and initViews maps it back with switchFragment; during
        // a pending storage request this is still the old tag.
        outState.putString("mCurFragment", currentFragmentTag);
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(String tag) {
        // On every return path other than the fragment cases, this transaction is never committed,
        // so the hide does nothing; only the select-all and cancel views are hidden
        // unconditionally.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        mToolSelectAll.setVisibility(View.GONE);
        mToolCancel.setVisibility(View.GONE);
        // Picking the page already shown does nothing beyond hiding select-all and cancel, so a
        // page is never added or shown twice.
        if (currentFragmentTag.equals(tag)) {
            return;
        }
        switch (tag) {
            case "fragment_main":
                // Each page is created and added under its class name the first time only; later
                // it is shown again and keeps its state, while the others are hidden rather than
                // removed.
                if (deviceFragment == null) {
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.main_content, deviceFragment, DeviceFragment.class.getName());
                } else {
                    transaction.show(deviceFragment);
                }
                transaction.commit();
                mToolTitle.setText(R.string.homepage);
                mToolAdd.setVisibility(View.VISIBLE);
                mToolChoose.setVisibility(View.GONE);
                currentFragment = deviceFragment;
                currentFragmentTag = "fragment_main";
                break;
            case "fragment_message":
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.main_content, messageFragment, MessageFragment.class.getName());
                } else {
                    transaction.show(messageFragment);
                }
                transaction.commit();
                mToolTitle.setText(R.string.message);
                mToolAdd.setVisibility(View.GONE);
                mToolChoose.setVisibility(View.VISIBLE);
                currentFragment = messageFragment;
                currentFragmentTag = "fragment_message";
                break;
            // The storage permission check is done first; the switch itself happens in onSucceed() under
            // request code 512. Until then currentFragmentTag keeps the old tag and
            // currentFragment is not changed.
            case "fragment_file":
                // 文件页在获得存储权限后才切换
                AndPermission.with(this)
                        .requestCode(512)
                        .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                        .rationale((requestCode, rationale) -> onStoragePermissionRequest(requestCode, rationale))
                        .send();
                // The transaction prepared above is dropped here, so the current page stays
                // visible until onSucceed builds its own transaction.
                break;
            case "fragment_help":
                if (helpFragment == null) {
                    helpFragment = new HelpFragment();
                    transaction.add(R.id.main_content, helpFragment, HelpFragment.class.getName());
                } else {
                    transaction.show(helpFragment);
                }
                transaction.commit();
                mToolTitle.setText(R.string.help);
                mToolAdd.setVisibility(View.GONE);
                mToolChoose.setVisibility(View.GONE);
                currentFragment = helpFragment;
                currentFragmentTag = "fragment_help";
                break;
            case "fragment_setup":
                if (setUpFragment == null) {
                    setUpFragment = new SetUpFragment();
                    transaction.add(R.id.main_content, setUpFragment, SetUpFragment.class.getName());
                } else {
                    transaction.show(setUpFragment);
                }
                transaction.commit();
                mToolTitle.setText(R.string.optional);
                mToolAdd.setVisibility(View.GONE);
                mToolChoose.setVisibility(View.GONE);
                currentFragment = setUpFragment;
                currentFragmentTag = "fragment_setup";
                break;
        }
    }

    private void onStoragePermissionRequest(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(this, rationale)
                .show();
    }

    /**
     * One handler serves all toolbar buttons; only the message and file pages get selection-mode
     * calls, while for other pages only the toolbar views change.
     */
    @OnClick({R.id.tool_menu, R.id.tool_add, R.id.tool_choose, R.id.tool_delete_btn,
            R.id.tool_select_all, R.id.tool_cancel})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tool_menu:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.tool_add:
                // The order of these three entries is the position that openAddMenuOption switches
                // on: 0 add device, 1 code bridging, 2 QR code.
                MenuPopup popupHelper = new MenuPopup(this);
                List<MenuPopupItem> list = new ArrayList<>();
                list.add(new MenuPopupItem(R.drawable.bridging, getString(R.string.add_device)));
                list.add(new MenuPopupItem(R.drawable.code, getString(R.string.code_bridging_mode)));
                list.add(new MenuPopupItem(R.drawable.qr_code, getString(R.string.QR_Code)));
                popupHelper.setItems(list)
                        .setOnItemClickListener(this::openAddMenuOption)
                        .showAsDropDown(mToolAdd, 100, 0);
                break;
            case R.id.tool_choose:
                // Enters selection mode: the normal toolbar controls are hidden, the selection
                // controls are shown, and the current list page is told to start choosing.
                mToolRedPoint.setVisibility(View.GONE);
                mToolMenu.setVisibility(View.GONE);
                mToolChoose.setVisibility(View.GONE);
                mToolCancel.setVisibility(View.VISIBLE);
                mToolSelectAll.setVisibility(View.VISIBLE);
                mToolDeletePanel.setVisibility(View.VISIBLE);
                if (currentFragment == messageFragment) {
                    messageFragment.startChoose();
                } else if (currentFragment == fileFragment) {
                    fileFragment.startChoose();
                }
                break;
            case R.id.tool_cancel:
                // Leaves selection mode; the red point is restored only if the last type 1 event
                // asked for it, since entering selection mode hid it.
                mToolDeleteText.setText("");
                if (messageRedPoint) {
                    mToolRedPoint.setVisibility(View.VISIBLE);
                }
                mToolChoose.setVisibility(View.VISIBLE);
                mToolMenu.setVisibility(View.VISIBLE);
                mToolCancel.setVisibility(View.GONE);
                mToolSelectAll.setVisibility(View.GONE);
                mToolDeletePanel.setVisibility(View.GONE);
                if (currentFragment == messageFragment) {
                    messageFragment.cancelChoose();
                } else if (currentFragment == fileFragment) {
                    fileFragment.cancelChoose();
                }
                break;
            case R.id.tool_select_all:
                if (currentFragment == messageFragment) {
                    messageFragment.selectAll();
                } else if (currentFragment == fileFragment) {
                    fileFragment.selectAll();
                }
                break;
            case R.id.tool_delete_btn:
                if (currentFragment == messageFragment) {
                    messageFragment.deleteChosen();
                } else if (currentFragment == fileFragment) {
                    fileFragment.deleteChosen();
                }
                break;
        }
    }

    /**
     * Positions 0 and 1 both open ConfigActivity_1 and differ only in the TYPE extra (0 or 1);
     * position 2 asks for the camera first.
     */
    private void openAddMenuOption(int position) {
        switch (position) {
            case 0:
                Intent intentAdd = new Intent(AppContext.getContext(), ConfigActivity_1.class);
                intentAdd.putExtra("TYPE", 0);
                startActivity(intentAdd);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            case 1:
                Intent intentAddManual = new Intent(AppContext.getContext(), ConfigActivity_1.class);
                intentAddManual.putExtra("TYPE", 1);
                startActivity(intentAddManual);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
            case 2:
                // Request code 256 must match the camera branch in onSucceed(), which opens
                // CaptureActivity.
                AndPermission.with(this)
                        .requestCode(256)
                        .permission(new String[]{"android.permission.CAMERA"})
                        .rationale((requestCode, rationale) -> onCameraPermissionRequest(requestCode, rationale))
                        .send();
                break;
        }
    }

    private void onCameraPermissionRequest(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(this, rationale).show();
    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode 权限标识码
     * @param grantPermissions   通过的权限
     */
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // Camera granted under code 256 opens the scanner with the same slide animation as the add
        // screens.
        if (requestCode == 256) {// 摄像头权限
            Intent intentScan = new Intent(AppContext.getContext(), CaptureActivity.class);
            startActivity(intentScan);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        } else if (requestCode == 512) {// 存储权限
            // 获得权限后切换到文件栏
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            if (fileFragment == null) {
                fileFragment = new FileFragment();
                transaction.add(R.id.main_content, fileFragment, FileFragment.class.getName());
            } else {
                transaction.show(fileFragment);
            }
            transaction.commit();
            mToolTitle.setText(R.string.files);
            mToolAdd.setVisibility(View.GONE);
            mToolChoose.setVisibility(View.VISIBLE);
            currentFragment = fileFragment;
            currentFragmentTag = "fragment_file";
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // A refused storage request leaves currentFragmentTag on the old page, so this puts the
        // drawer check back on that page instead of the file item that was tapped.
        if (requestCode == 512) {
            /* 不切换到FileFragment，恢复侧边栏原来的选中状态 */
            updateNavSelection();
        }
        // When a permission was refused for good, a dialog pointing to the system settings opens,
        // with request code 300.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 300).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to AndPermission, which calls onSucceed or onFailed on this
        // activity.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus registration only spans the resumed period, so events posted while paused are
        // not delivered here; the isRegistered checks keep register and unregister from running
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Last red-point state from a type 1 event; used to restore the toolbar dot when selection
     * mode ends.
     */
    private boolean messageRedPoint;

    /**
     * Runs on the main thread because it changes views; type 1 sets the red points, type 2 shows
     * the chosen count, and type 3 ends selection mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 50)
    public void onMessageEvent(ChooseCountEvent event) {
        switch (event.getType()) {
            case 1:
                boolean show = event.isShowRedPoint();
                // A visible cancel button means selection mode, in which the toolbar dot stays
                // hidden; the state is still kept in messageRedPoint, and the drawer's message dot
                // is always updated.
                if (mToolCancel.getVisibility() != View.VISIBLE) {
                    mToolRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                ImageView pointView = ((LinearLayout) MenuItemCompat.getActionView(mNavView.getMenu().findItem(R.id.nav_message))).findViewById(R.id.menu_red_point);
                pointView.setVisibility(show ? View.VISIBLE : View.GONE);
                messageRedPoint = show;
                break;
            case 2:
                mToolDeleteText.setText(event.getCountText());
                break;
            // Same toolbar reset as the cancel button, but without calling cancelChoose on any
            // page.
            case 3:
                mToolDeleteText.setText("");
                if (messageRedPoint) {
                    mToolRedPoint.setVisibility(View.VISIBLE);
                }
                mToolChoose.setVisibility(View.VISIBLE);
                mToolMenu.setVisibility(View.VISIBLE);
                mToolCancel.setVisibility(View.GONE);
                mToolSelectAll.setVisibility(View.GONE);
                mToolDeletePanel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true lets the drawer mark the tapped item; for the file item, onFailed can
        // move the mark back.
        switch (item.getItemId()) {
            case R.id.nav_main:
                switchFragment("fragment_main");
                break;
            case R.id.nav_message:
                switchFragment("fragment_message");
                break;
            case R.id.nav_file:
                switchFragment("fragment_file");
                break;
            case R.id.nav_help:
                switchFragment("fragment_help");
                break;
            case R.id.nav_set:
                switchFragment("fragment_setup");
                break;
        }
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    //back键使应用退到后台
    @Override
    public void finish() {
        // Instead of finishing, the activity clears Glide's disk cache on a new thread, because
        // Glide requires that call off the main thread, and then moves the task to the back so the
        // activity stays alive.
        new Thread() {
            public void run() {
                super.run();
                Glide.get(MainActivity.this).clearDiskCache();
            }
        }.start();
        moveTaskToBack(true);
    }

    @Override
    protected void release() {
        // Frees slot 1 in ActivityStack, which showStartupDialogs filled.
        ActivityStack.getInstance().removeActivity(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here and the key is not passed on, so the default back handling
        // never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBackPress() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // Within 2000 ms of the last toast, the press calls finish; for example, presses at
            // 10000 ms and 11500 ms leave the app, while presses at 10000 ms and 12500 ms only
            // show the toast again and reset the time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }
}
