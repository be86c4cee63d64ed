/*
 * Hosts the live view of one doorbell device through a PlayerPanel and turns the panel's state and
 * the device's replies into toolbar icons, battery, Wi-Fi and bitrate indicators, and navigation.
 * Two EventBus handlers drive the screen: onPlayerEvent handles connection, admin login, bitrate
 * and device replies, and onPanelEvent handles panel state such as control enabling, snapshots and
 * network loss. The history, setup and share buttons do not open pages directly. They first ask
 * the device for its client count, and the reply picks the next step through dispatchFunction,
 * with setup and share possibly needing an admin login first. Playback starts in initData, or
 * after the enter transition ends, and every exit goes through exitLive, which runs only once.
 * Snapshots run on a single-thread executor and are gated by the canSnap flag until a 300 ms reset
 * on the main handler.
 */
package com.ixretro.tosee.mian.live;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.event.EventMsg;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.DeviceUtil;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SnapRecordUtil;
import com.ixretro.tosee.util.screen.ScreenUtil;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.mian.cloud.CloudVideoActivity;
import com.ixretro.tosee.mian.live.player.LivePlayer;
import com.ixretro.tosee.mian.live.player.PlayerPanel;
import com.ixretro.tosee.mian.live.setup.DeviceSetUpActivity;
import com.ixretro.tosee.mian.live.share.ShareActivity;
import com.ixretro.tosee.push.HmsPushManager;
import com.ixretro.tosee.push.PushManager;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle methods share several flags: isFirstResume, isExiting, isPlayerReady and
 * isVisible. Changing the order in which they are set changes which panel calls run on start,
 * resume, stop and exit.
 */
public class LivePlayerActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.video_histroy)
    ImageView mVideoHistroy;
    @BindView(R.id.video_audio)
    ImageView mVideoAudio;
    @BindView(R.id.iv_snap)
    ImageView mIvSnap;
    @BindView(R.id.iv_talk)
    ImageView mIvTalk;
    @BindView(R.id.iv_rec)
    ImageView mIvRec;
    @BindView(R.id.video_scene)
    ImageView mVideoScene;
    @BindView(R.id.video_scale)
    ImageView mVideoScale;
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.red_point)
    ImageView mRedPoint;
    @BindView(R.id.live_remind)
    TextView mLiveRemind;
    @BindView(R.id.player_panel)
    PlayerPanel mPlayerPanel;
    @BindView(R.id.iv_snap_photo)
    ImageView mIvSnapPhoto;
    @BindView(R.id.share)
    ImageView mShare;
    @BindView(R.id.device_set)
    ImageView mDeviceSet;
    @BindView(R.id.kbps)
    TextView mKbps;
    @BindView(R.id.wifi_signal_status)
    ImageView mWifiSignalStatus;
    @BindView(R.id.low_power_status)
    ImageView mLowPowerStatus;
    @BindView(R.id.live_permanent_video_status)
    ImageView livePermanentVideoStatus;
    @BindView(R.id.iv_ap)
    ImageView mIvAP;
    @BindView(R.id.player_loading_img)
    ImageView mPlayerLoadingImg;
    /**
     * Set only by onConfigurationChanged, true in landscape; onBackPressed reads it to rotate back
     * to portrait instead of leaving.
     */
    private boolean isFullScreen = false;
    /**
     * Read from the "type" intent extra or saved state, and written back under the same key in
     * onSaveInstanceState.
     */
    public int pageType;
    /**
     * Read on the Timer thread by the polling task, so Wi-Fi and battery are polled only between
     * onResume and onPause.
     */
    public boolean isVisible = true;
    /**
     * Must be non-null after initViews, because initData reads devCode and devNickName from it
     * without a check.
     */
    public Device device;
    public Device relayDevice;
    private boolean areControlsToggled = false;
    /**
     * Shown while an admin login is in flight. The type 2 login reply, a type 13 reconnect event
     * or confirming the remind dialog dismisses it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Comes from the "MISNORECEIVER" extra, default true. It selects the animated enter path in
     * initData and the animated exit path in exitLive.
     */
    private boolean useTransition = true;
    /**
     * Cleared at the end of the first onResume, so onStart and onResume skip their panel calls on
     * the first pass, when initData has just started the player.
     */
    private boolean isFirstResume = true;
    /**
     * Set once by exitLive and never cleared. It blocks a second exit, and onStop skips its
     * bitrate reset and resumePlayers while it is set.
     */
    private boolean isExiting = false;
    /**
     * Created on the first CONNECT_SUCC only and cancelled in release, so a reconnect does not
     * stack a second poller.
     */
    private Timer updateTimer;
    /**
     * True while no snapshot is in progress. captureSnapshot clears it; resetSnapRunnable sets it
     * again, as does snapshotRunnable when there is no player or bitmap.
     */
    private boolean canSnap = true;
    /**
     * Created lazily by captureSnapshot; exitLive shuts it down with shutdownNow and drops it.
     */
    private ExecutorService executorService;
    /**
     * Set only by showPlayerAfterTransition; with useTransition, exitLive ignores exit requests
     * until the enter animation has finished.
     */
    private boolean isPlayerReady = false;
    private int screenWidth;
    /**
     * Together with isSetupPending, this records which page the type 2 login reply should open;
     * each verify method sets one flag and clears the other.
     */
    private boolean isSharePending = false;
    private boolean isSetupPending = false;
    /**
     * On a successful login this becomes the player's stored password, so later verify calls find
     * it and skip the dialog.
     */
    private String pendingPassword;
    private Snackbar networkSnackbar;
    /**
     * Counts bitrate reports below 15 K/s; a type 12 player event resets it to zero.
     */
    private int lowKbpsCount = 0;

    /**
     * Created once and reused for every snapshot; setBitmap swaps in the new frame before each
     * post.
     */
    private SnapPhotoTask snapPhotoTask;

    /**
     * History, setup and share send getStatuByKey(P2P_ATTR_CLIENT, n) with n 0, 1 or 2. These are
     * the same codes dispatchFunction switches on when the device's client reply arrives as player
     * event type 14 with that "from" value.
     */
    @OnClick({R.id.share, R.id.return_back, R.id.video_histroy, R.id.device_set, R.id.iv_rec, R.id.iv_snap, R.id.video_audio, R.id.video_scene, R.id.iv_talk, R.id.video_scale})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.share://share
                this.mPlayerPanel.getPlayer(5).getDoorBell().getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 2);
                break;
            case R.id.video_histroy://history
                this.mPlayerPanel.getPlayer(5).getDoorBell().getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 0);
                break;
            case R.id.device_set://setup
                this.mPlayerPanel.getPlayer(5).getDoorBell().getStatuByKey(DoorBell.P2P_ATTR_CLIENT, 1);
                break;

            case R.id.iv_rec://rec
                mPlayerPanel.toggleRecord();
                break;
            case R.id.video_scene:
                mPlayerPanel.toggleLayout();
                break;
            case R.id.iv_snap:
                mPlayerPanel.takeSnapshot();
                break;
            case R.id.video_audio:
                // Passing isMuted() flips the state: a muted panel gets voice enabled, and an
                // unmuted one gets it disabled.
                mPlayerPanel.setVoiceEnabled(mPlayerPanel.isMuted());
                break;
            case R.id.iv_talk:
                mPlayerPanel.toggleTalk();
                break;
            case R.id.video_scale:
                // Only requests landscape; onConfigurationChanged then hides the toolbar and panel
                // controls and sets isFullScreen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.return_back:
                exitLive();
                // Disabled once the exit has started, so repeated taps can't start a second one;
                // a tap that exitLive ignores leaves it enabled.
                mReturnBack.setClickable(!isExiting);
                mReturnBack.setEnabled(!isExiting);
                break;
        }
    }

    /**
     * Marks the panel as jumping to cloud video and hands the device's DoorBell to the next page
     * through the static App.doorBell, which release clears.
     */
    private void openCloudVideo() {
        mPlayerPanel.setJump2Clound(true);
        Device selectDevice = mPlayerPanel.getDevice();
        App.doorBell = this.mPlayerPanel.getPlayer(5).getDoorBell();
        Intent intent = new Intent(this, CloudVideoActivity.class);
        intent.putExtra("DEVICE", selectDevice);
        intent.putExtra("ISFROMLIVEACTIVITY", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Opens share straight away when player 5 already holds a login password; otherwise it asks
     * for one, and loginForShare plus the type 2 reply finish the job.
     */
    private void verifySharePassword() {
        isSharePending = true;
        isSetupPending = false;
        String  loginPwd = mPlayerPanel.getPlayer(5).getLoginPwd();
        if(loginPwd != null && !loginPwd.equals("")){
            openShare();
        }else {
            new InputDialog(this).setTitleText(getString(R.string.device_pwd)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).setHint(getString(R.string.pwd)).setOnConfirmAction(password -> loginForShare(password)).show();
        }
    }

    /**
     * An empty password gets a toast and never reaches the device. Otherwise adminLogin runs, and
     * its result comes back as player event type 2, which dismisses loadingDialog.
     */
    private void loginForShare(String password) {
        loadingDialog.show();
        pendingPassword = password;
        if (pendingPassword != null && !pendingPassword.equals("")) {
            this.mPlayerPanel.getPlayer(5).getDoorBell().adminLogin(password);
        } else {
            AppContext.showToast(getString(R.string.device_pwd), false);
            loadingDialog.dismiss();
        }
    }

    /**
     * Clears isSharePending before leaving, so a later login reply cannot open share a second
     * time.
     */
    private void openShare() {
        isSharePending = false;
        mPlayerPanel.setJump2Share(true);
        Device selectDevice = mPlayerPanel.getDevice();
        App.doorBell = this.mPlayerPanel.getPlayer(5).getDoorBell();
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("DEVICE", selectDevice);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }


    /**
     * Mirrors verifySharePassword, but arms isSetupPending so a successful login opens setup.
     */
    private void verifySetupPassword() {
        isSetupPending = true;
        isSharePending = false;
        String  loginPwd = mPlayerPanel.getPlayer(5).getLoginPwd();
        if(loginPwd != null && !loginPwd.equals("")){
            openSetup();
        }else {
            new InputDialog(this).setTitleText(getString(R.string.device_pwd)).setHint(getString(R.string.pwd)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).setOnConfirmAction(password -> loginForSetup(password)).show();
        }
    }

    /**
     * Works like loginForShare; the pending flag set by verifySetupPassword is what sends the
     * login reply to setup.
     */
    private void loginForSetup(String password) {
        loadingDialog.show();
        pendingPassword = password;
        if (pendingPassword != null && !pendingPassword.equals("")) {
            this.mPlayerPanel.getPlayer(5).getDoorBell().adminLogin(password);
        } else {
            AppContext.showToast(getString(R.string.device_pwd), false);
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts setup with request code 1, which onActivityResult uses for the rename and delete
     * results.
     */
    private void openSetup() {
        isSetupPending = false;
        mPlayerPanel.setJump2Setup(true);
        Device selectDevice = mPlayerPanel.getDevice();
        App.doorBell = this.mPlayerPanel.getPlayer(5).getDoorBell();
        Intent intent = new Intent(this, DeviceSetUpActivity.class);
        intent.putExtra("DEVICE", selectDevice);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Only onEnd acts: the live player starts once the enter animation finishes, and isPlayerReady
     * is set then.
     */
    class TransitionListener implements com.mrzk.transitioncontroller.TransitionListener {

        @Override
        public void onStart(Animator animator) {
        }

        @Override
        public void onEnd(Animator animator) {
            showPlayerAfterTransition();
        }

        @Override
        public void onCancel(Animator animator) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_player;
    }

    /**
     * Saved state is read before the intent extras, so a recreated activity keeps the device it
     * had. The snapshot thumbnail is a quarter of the screen width at 16:9: on a 1080 px screen
     * that is 270 wide and 270*9/16 = 151 high, using integer division.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        mVideoAudio.setTag(true);
        if(savedInstanceState != null){
            device = (Device) savedInstanceState.getSerializable("DEVICE");
            relayDevice = (Device) savedInstanceState.getSerializable("RELAY_DEVICE");
            useTransition = savedInstanceState.getBoolean("MISNORECEIVER", true);
            pageType = savedInstanceState.getInt("type", 0);
        }else {
            device = (Device) getIntent().getSerializableExtra("DEVICE");
            relayDevice = (Device) getIntent().getSerializableExtra("RELAY_DEVICE");
            useTransition = getIntent().getBooleanExtra("MISNORECEIVER", true);
            pageType = getIntent().getIntExtra("type", 0);
        }
        mReturnBack.setVisibility(View.VISIBLE);

        screenWidth = AppContext.getScreenWidth();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mIvSnapPhoto.getLayoutParams();
        layoutParams.width = screenWidth / 4;
        layoutParams.height = layoutParams.width * 9 / 16;
        mIvSnapPhoto.setLayoutParams(layoutParams);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Uses the same four keys that initViews reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", pageType);
        outState.putSerializable("DEVICE", device);
        outState.putSerializable("RELAY_DEVICE", relayDevice);
        outState.putBoolean("MISNORECEIVER", useTransition);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        mPlayerPanel.registerBus();
        setControlsEnabled(false);
        AppContext.loadDeviceCover(mPlayerLoadingImg, device.devCode);

        LivePlayer livePlayer = this.mPlayerPanel.getPlayer(1);
        // With a transition, the player starts only from TransitionListener.onEnd; without one, it
        // starts here and the loading cover is hidden at once.
        if (useTransition) {
            TransitionListener transitionListener = new TransitionListener();
            com.mrzk.transitioncontroller.TransitionController.getInstance().setTransitionListener(transitionListener);
            com.mrzk.transitioncontroller.TransitionController.getInstance().enter(this, getIntent(), true);
        } else {
            mPlayerPanel.setVisibility(View.VISIBLE);
            livePlayer.setLiveLoadImg(device);
            mPlayerLoadingImg.setVisibility(View.GONE);
            mPlayerPanel.startPlayer(device, relayDevice, livePlayer);
        }
        mToolbarTitle.setText(device.devNickName);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Slot 2 of the ActivityStack holds this page; release removes it, and exitLive checks
        // slot 1 for the main page.
        ActivityStack.getInstance().addActivity(2, this);
    }

    /**
     * The cast needs low_power_list to be an animation-list drawable.
     */
    private void showLowPowerAnimation() {
        mLowPowerStatus.setVisibility(View.VISIBLE);
        mLowPowerStatus.setImageResource(R.drawable.low_power_list);
        AnimationDrawable anim = (AnimationDrawable) mLowPowerStatus.getDrawable();
        anim.start();
    }

    private void hideLowPowerIcon() {
        if (mLowPowerStatus.getVisibility() == View.VISIBLE) {
            mLowPowerStatus.setVisibility(View.GONE);
        }
    }

    private void showPlayerAfterTransition() {
        mPlayerPanel.setVisibility(View.VISIBLE);
        mPlayerLoadingImg.setVisibility(View.GONE);
        LivePlayer livePlayer = this.mPlayerPanel.getPlayer(1);
        livePlayer.setLiveLoadImg(device);
        mPlayerPanel.startPlayer(device, relayDevice, livePlayer);
        isPlayerReady = true;
    }

    /**
     * The player started by initData is not resumed on the first call. On later calls the panel
     * resumes, and an unmeasured panel in landscape forces a return to portrait.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        if (!isFirstResume) {
            mPlayerPanel.onResume();
        }

        if(mPlayerPanel.getMeasuredWidth() == 0 || mPlayerPanel.getMeasuredHeight() == 0){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        isFirstResume = false;
        mPlayerPanel.setSaveBg(true);
    }

    /**
     * Clearing isVisible stops the timer task from polling while the page is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        mPlayerPanel.onStop();
    }

    /**
     * When the page is not exiting, the bitrate label is reset to "0 K/s" and the panel players
     * are resumed; during exit, exitLive has already done this. Portrait is always forced here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mPlayerPanel.unregisterBus();
        if (!isExiting) {
            mKbps.setText("0 K/s");
            mPlayerPanel.resumePlayers();
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Re-registers both buses that onStop dropped. On every start after the first, it calls the
     * panel's onPause and stopLive.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPlayerPanel.registerBus();
        if (!(EventBus.getDefault().isRegistered(this)))
            EventBus.getDefault().register(this);
        if (!isFirstResume) {
            mPlayerPanel.onPause();
            mPlayerPanel.stopLive();
        }
    }

    /**
     * The polling timer must be cancelled here, because its task holds the DoorBell and keeps
     * firing every 10 s otherwise.
     */
    @Override
    public void release() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        if (!useTransition)
            com.mrzk.transitioncontroller.TransitionController.getInstance().release(this);
        com.mrzk.transitioncontroller.TransitionController.getInstance().setTransitionListener(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pages opened from here read App.doorBell, which is cleared when this activity is
        // released.
        App.doorBell = null;
        ActivityStack.getInstance().removeActivity(2);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    /**
     * In full screen, back only rotates to portrait; a second back then exits.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        exitLive();
    }

    /**
     * Ignored until the enter transition has finished, and ignored after the first call. Shutting
     * the executor down stops a queued snapshot from running against the released panel.
     */
    public void exitLive() {
        if (useTransition && !isPlayerReady) {
            return;
        }
        if (isExiting) {
            return;
        }
        isExiting = true;
        hideLowPowerIcon();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            executorService = null;
        }
        if (useTransition) {
            // The frame is taken before release() runs, and the exit animation uses it; if no
            // frame is available, the stored device cover is used instead.
            Bitmap sourceBitmap = mPlayerPanel.getSnapshot(device.devCode);
            mPlayerPanel.setSaveBg(false);
            mPlayerPanel.setExitFlag(DoorBell.P2P_FLAG_CONN_PRE_EXIT);
            mPlayerPanel.resumePlayers();
            mPlayerPanel.release();
            if (sourceBitmap != null) {
                com.mrzk.transitioncontroller.TransitionController.getInstance().setExitBitmap(sourceBitmap);
            } else {
                com.mrzk.transitioncontroller.TransitionController.getInstance().setExitBitmap(AppContext.getDeviceCover(device.devCode));
            }
            com.mrzk.transitioncontroller.TransitionController.getInstance().exit(this);
        } else {
            mPlayerPanel.setExitFlag(DoorBell.P2P_FLAG_CONN_PRE_EXIT);
            mPlayerPanel.resumePlayers();
            mPlayerPanel.release();
            // no main page left in the stack: reopen it
            if (ActivityStack.getInstance().getActivity(1) == null)
                startActivity(new Intent(AppContext.getContext(), MainActivity.class));
            finish();
        }
    }

    /**
     * A positive rssi or the -100000 marker hides the icon. Other values map to levels 0 to 5
     * through calculateSignalLevel; a level outside 0 to 5 keeps the previous background. For
     * example, a reply of -6500 becomes rssi -65 in the type 14 handler before reaching here.
     */
    private void updateWifiSignal(int rssi) {
        // -100000 marks an unknown rssi
        if (rssi == -100000 || rssi > 0) {
            mWifiSignalStatus.setVisibility(View.GONE);
        } else {
            mWifiSignalStatus.setVisibility(View.VISIBLE);
            int level = DeviceUtil.calculateSignalLevel(rssi, 6);
            Logger.log("LivePlayerActivity", "rssi : " + rssi + " , level : " + level, false);
            switch (level) {
                case 0:
                    mWifiSignalStatus.setBackground(getResources().getDrawable(R.drawable.signal_0));
                    break;

                case 1:
                    mWifiSignalStatus.setBackground(getResources().getDrawable(R.drawable.signal_1));
                    break;
                case 2:
                    mWifiSignalStatus.setBackground(getResources().getDrawable(R.drawable.signal_2));
                    break;
                case 3:
                    mWifiSignalStatus.setBackground(getResources().getDrawable(R.drawable.signal_3));
                    break;
                case 4:
                    mWifiSignalStatus.setBackground(getResources().getDrawable(R.drawable.signal_4));
                    break;
                case 5:
                    mWifiSignalStatus.setBackground(getResources().getDrawable(R.drawable.signal_5));
                    break;
            }


        }

    }

    /**
     * Runs on the executor thread. It posts SnapPhotoTask to the main handler to show the
     * thumbnail, then writes the file on this thread. On the paths with no player or no bitmap it
     * sets canSnap itself, because no resetSnapRunnable will run.
     */
    private Runnable snapshotRunnable = new Runnable() {
        @Override
        public void run() {
            LivePlayer livePlayer = mPlayerPanel.getPlayer(5);
            if (livePlayer != null) {
                Bitmap bitmap = livePlayer.getBitmap();
                if (bitmap != null) {
                    if (snapPhotoTask == null) {
                        snapPhotoTask = new SnapPhotoTask();
                    }
                    snapPhotoTask.setBitmap(bitmap);
                    AppContext.getHandler().post(snapPhotoTask);
                    saveSnapBitmap(bitmap);
                } else {
                    canSnap = true;
                }
            } else {
                canSnap = true;
            }
        }
    };

    /**
     * Runs on the main handler. It shows the frame, blocks both snap buttons, and schedules
     * resetSnapRunnable after 300 ms, which is the only place the success path re-arms canSnap.
     */
    class SnapPhotoTask implements Runnable {
        private Bitmap bitmap;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            mIvSnapPhoto.setImageBitmap(bitmap);
            mIvSnapPhoto.setVisibility(View.VISIBLE);
            mIvSnap.setClickable(false);
            mPlayerPanel.getVideoSnap().setClickable(false);
            AppContext.getHandler().postDelayed(resetSnapRunnable, 300L);
        }
    }

    private Runnable resetSnapRunnable = new Runnable() {
        @Override
        public void run() {
            mIvSnap.setClickable(true);
            mPlayerPanel.getVideoSnap().setClickable(true);
            mIvSnapPhoto.setVisibility(View.GONE);
            canSnap = true;
        }
    };

    /**
     * Triggered by EventMsg type 10. A request arriving while canSnap is false is dropped, not
     * queued, and the single-thread executor keeps captures in order.
     */
    private void captureSnapshot() {
        if (!canSnap) {
            return;
        }
        canSnap = false;
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(snapshotRunnable);
    }

    /**
     * Needs mounted external storage, or it toasts and returns; the thumbnail has already been
     * posted either way. Files go in a folder named after the app.
     */
    public void saveSnapBitmap(Bitmap bitmap) {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            AppContext.showToast(getString(R.string.mobile_no_sdCard), false);
            return;
        }
        String filePath = "";
        long timeStamp = System.currentTimeMillis();
        File localPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + AppContext.getContext().getString(R.string.app_name));
        Logger.log("LivePlayerActivity", "saveSnapBitmap localPath" + localPath, true);
        if (!localPath.exists()) {
            localPath.mkdirs();
        }
        // Because int + long is added before ".png" is joined, the name is the numeric sum. For
        // example, a random value of 5 and a timestamp of 1000 give "1005.png".
        String fileName = new Random().nextInt(Integer.MAX_VALUE) + timeStamp + ".png";
        filePath = localPath + File.separator + fileName;
        OutputStream bos = null;

        try {
            Matrix m = new Matrix();
            // The identity Matrix leaves the pixels unchanged; the copy is what gets compressed to
            // PNG at quality 100.
            Bitmap bp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            bp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
            e.printStackTrace();
            // A file that could not be written gets no snap record.
            return;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An exact 16:9 frame is recorded as 1920x1080 and any other frame at its real size. For
        // example, 1280x720 gives the same double as 16.0/9.0 and is recorded as 1920x1080, while
        // 640x480 stays 640x480.
        if (bitmap.getWidth() * 1.0 / bitmap.getHeight() != 16.0 / 9.0) {
            SnapRecordUtil.addSnapRecord(filePath, timeStamp, bitmap.getWidth(), bitmap.getHeight());
        } else {
            SnapRecordUtil.addSnapRecord(filePath, timeStamp, 1920, 1080);

        }

    }
    /**
     * When enabling, the voice, talk and record icons are redrawn only if the panel's matching
     * view tag is false, so an active state shown by the panel is kept. Those tags must hold
     * Booleans, because the casts unbox them. Disabling resets the talk and voice tags to false
     * but not the record tag.
     */
    private void setControlIcons(boolean enable) {
        if (enable) {
            if(!(boolean)mPlayerPanel.getVideoVoice().getTag(R.id.video_id_voice)) {
                boolean isVoiceOn = (boolean) mVideoAudio.getTag();
                mVideoAudio.setImageResource(isVoiceOn ? R.drawable.voice : R.drawable.voice_close);
            }
            mIvSnap.setImageResource(R.drawable.snap_seleter);
            if(!(boolean)mPlayerPanel.getVideoTalk().getTag(R.id.video_id_talk)) {
                mIvTalk.setImageResource(R.drawable.live_talk_selector);
            }
            if(!(boolean)mPlayerPanel.getVideoRec().getTag(R.id.video_id_rec)) {
                mIvRec.setImageResource(R.drawable.live_rec_selector);
            }
            mVideoScene.setImageResource(R.drawable.scene_selector);
            mVideoHistroy.setImageResource(R.drawable.histroy_selector);
            mDeviceSet.setImageResource(R.drawable.set_selector);
            mShare.setImageResource(R.drawable.share_selector);
            mVideoScale.setImageResource(R.drawable.magnify_selector);
        } else {
            mVideoScene.setImageResource(R.drawable.video_scene_off);
            mVideoAudio.setImageResource(R.drawable.voice_off);
            mIvSnap.setImageResource(R.drawable.snap_photo_off);
            mIvTalk.setImageResource(R.drawable.play_talk_off);
            mIvRec.setImageResource(R.drawable.rec_video_off);
            mVideoHistroy.setImageResource(R.drawable.history_off);
            mDeviceSet.setImageResource(R.drawable.set_off);
            mShare.setImageResource(R.drawable.share_light);
            mVideoScale.setImageResource(R.drawable.magnify_off);
            mPlayerPanel.getVideoTalk().setTag(R.id.video_id_talk, false);
            mPlayerPanel.getVideoVoice().setTag(R.id.video_id_voice, false);
        }
    }

    /**
     * Covers every action button except return_back, so the user can always leave the page.
     */
    private void setControlsEnabled(boolean enabled) {
        mVideoAudio.setClickable(enabled);
        mVideoAudio.setEnabled(enabled);
        mIvSnap.setClickable(enabled);
        mIvSnap.setEnabled(enabled);
        mIvTalk.setClickable(enabled);
        mIvTalk.setEnabled(enabled);
        mIvRec.setClickable(enabled);
        mIvRec.setEnabled(enabled);
        mVideoHistroy.setClickable(enabled);
        mVideoHistroy.setEnabled(enabled);
        mDeviceSet.setClickable(enabled);
        mDeviceSet.setEnabled(enabled);
        mShare.setClickable(enabled);
        mShare.setEnabled(enabled);
        mVideoScene.setClickable(enabled);
        mVideoScene.setEnabled(enabled);
        mVideoScale.setEnabled(enabled);
        mVideoScale.setClickable(enabled);
    }

    /**
     * The parameters shadow the fields, so this.device and this.relayDevice keep their old values;
     * only the main player and the title switch to the new device.
     */
    public void onDeviceChanged(Device device, Device relayDevice) {
        Logger.log("LivePlayerActivity", "PushMessageReceiver!!!!!", true);
        this.mPlayerPanel.showMainPlayer();
        this.mPlayerPanel.setTag(false);
        LivePlayer livePlayer = this.mPlayerPanel.getPlayer(1);
        this.mPlayerPanel.startPlayer(device, relayDevice, livePlayer);
        mToolbarTitle.setText(device.devNickName);
    }

    /**
     * Priority 10 delivers PlayerEvent here ahead of lower-priority subscribers on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onPlayerEvent(PlayerEvent playerEvent) {
        int type = playerEvent.type;
        switch (type) {
            case 1: {
                // live status
                int status = playerEvent.result;
                // On a successful connection it asks for the device's push sub-channel, whose
                // reply arrives as type 14 with attribute P2P_SUB_CHAN.
                if (status == DoorBell.CONNECT_SUCC) {

                    DoorBell doorBell = this.mPlayerPanel.getPlayer(5).getDoorBell();
                    if (doorBell != null)
                        doorBell.getStatuByKey(DoorBell.P2P_SUB_CHAN, 6);

                    DevStatus devStatus = playerEvent.devStatus;
                    // deviceMode 1 swaps the share button for the AP icon; the type 6 status
                    // refresh does the same.
                    if (devStatus != null && devStatus.deviceMode == 1) {
                        mShare.setVisibility(View.GONE);
                        mIvAP.setVisibility(View.VISIBLE);
                    }
                    if (devStatus != null) {
                        setPermanentVideoStatus(devStatus.rec_time);
                    }
                    // The task captures the doorBell from this event. It polls Wi-Fi strength and
                    // battery every 10 s after a first 10 s delay, and replies come back as type
                    // 14 events.
                    if (updateTimer == null) {
                        updateTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (doorBell != null && isVisible) {
                                    doorBell.getStatuByTimer(DoorBell.P2P_WIFI_SIGNAL_STRENTH, 4);
                                    doorBell.getStatuByTimer(DoorBell.P2P_ATTR_LB, 5);
                                    Logger.log("LivePlayerActivity", "timer update wifi & power", false);

                                }

                            }
                        };
                        updateTimer.schedule(timerTask, 10000L, 10000L);
                    }

                } else if (status == DoorBell.CONNECT_NOT_ONLINE) {
                    showRemindDialog(getString(R.string.device_not_online));
                }
                break;
            }
            case 2: {
                // result of the admin login
                loadingDialog.dismiss();
                int loginResult = playerEvent.result;
                // A result of 0 means the login succeeded; any other value toasts a password error
                // and leaves both pending flags as they were.
                boolean isLoggedIn = loginResult == 0;
                if (isLoggedIn) {
                    mPlayerPanel.getPlayer(5).setLoginPwd(pendingPassword);
                    if (isSharePending) {
                        openShare();
                    } else if (isSetupPending) {
                        openSetup();
                    }
                } else {
                    AppContext.showToast(getString(R.string.connect_device_pwd_error), false);
                }
                break;
            }
            case 15: {
                // Marks the client limit on player 5; the remind dialog then exits the page when
                // confirmed.
                this.mPlayerPanel.getPlayer(5).setClientLimitReached(true);
                showRemindDialog(getString(R.string.live_error_many_prople));
                break;
            }
            case 18: {
                double kbps = playerEvent.kbps;
                mKbps.setText(kbps + " K/s");
                // The snackbar appears only when the count hits exactly 2. For example, reports of
                // 10 and 12 K/s show it on the second report, and a third low report shows nothing
                // new until a type 12 event resets the count.
                if (kbps < 15.0) {
                    lowKbpsCount++;
                    if (lowKbpsCount == 2) {
                        // 两次不到15K/s 进行提示
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.live_coordinatorLayout), R.string.low_kbps, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.test_wifi, (v) -> openSpeedTest(v));
                        snackbar.setActionTextColor(getResources().getColor(R.color.red_ff0000));
                        snackbar.show();
                    }
                }
                break;
            }
            case 6: {
                DevStatus devStatus = playerEvent.devStatus;
                if (devStatus != null) {
                    updateWifiSignal(devStatus.rssi);

                    if (devStatus.deviceMode == 1) {
                        mShare.setVisibility(View.GONE);
                        mIvAP.setVisibility(View.VISIBLE);
                    }
                    setPermanentVideoStatus(devStatus.rec_time);
                }
                break;
            }
            case 13:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                mLiveRemind.setText(R.string.connecting);
                break;
            case 14: {
                //come from device
                String reply = playerEvent.content;
                int attribute = playerEvent.result;
                // The event's source alone chooses the toast or the action below.
                int from = playerEvent.from;
                // Attribute values of 0 or below are ignored. Within the switch, parse failures
                // are printed and ignored, except for the client check, which proceeds on a parse
                // failure.
                if (attribute > 0) {

                    switch (attribute) {
                        case DoorBell.P2P_ATTR_LB:
                            try {
                                JSONObject batteryJsonObject = new JSONObject(reply);
                                int batteryPowerStatus = batteryJsonObject.getInt("low_battery");
                                Device device = mPlayerPanel.getPlayer(5).device;
                                Logger.log("LivePlayerActivity", " get by key power status : " + batteryPowerStatus + " , " + Integer.toBinaryString(batteryPowerStatus), true);
                                // -1 means no battery value. For example, 0x00010050 splits into
                                // status 1 and percent 0x50 = 80, which updateBatteryStatus shows
                                // as battery_80.
                                if (batteryPowerStatus != -1) {
                                    // high 16 bits: power status, low 16 bits: percent
                                    int powerStatus = batteryPowerStatus >> 16;
                                    int powerPercent = (batteryPowerStatus << 16) >>> 16;
                                    Logger.log("LivePlayerActivity", " get by key status : " + powerStatus + " ,  percent ： " + powerPercent, true);
                                    updateBatteryStatus(powerStatus, powerPercent);
                                    if (device != null) {
                                        device.lowPower = powerStatus;
                                        DeviceDbManager.getInstance().saveDevice(device);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case DoorBell.P2P_WIFI_SIGNAL_STRENTH: {
                            // Stays at -100000 when the reply cannot be parsed, which makes
                            // updateWifiSignal hide the icon; the device value is divided by 100.
                            int rssi = -100000;
                            try {
                                rssi = new JSONObject(reply).getInt("rssi") / 100;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateWifiSignal(rssi);
                            break;
                        }
                        case DoorBell.P2P_SUB_CHAN:
                            try {
                                JSONObject channelPushJsonObject = new JSONObject(reply);
                                int channel = channelPushJsonObject.getInt("sub_chan");
                                Device device = mPlayerPanel.getPlayer(5).device;
                                // Only a changed channel is saved and resubscribed. devCode
                                // containing "TOSEE" subscribes with 0 and "TOUSA" with 1 on all
                                // three push services; any other code is saved without
                                // resubscribing.
                                if (device != null && channel != device.pushEventCH) {
                                    Logger.log("LivePlayerActivity", "device.pushEventCH : " + device.pushEventCH + ", save  sub_chan : " + channel, true);
                                    device.pushEventCH = channel;
                                    DeviceDbManager.getInstance().saveDevice(device);
                                    List<Device> deviceList = new ArrayList<>();
                                    deviceList.add(device);
                                    if (device.devCode.contains("TOSEE")) {
                                        PushSubscriber.getInstance().subscribeDevices(deviceList, 0, true);
                                        PushManager.getInstance().subscribeDevices(deviceList, 0, true);
                                        HmsPushManager.getInstance().subscribe(deviceList, 0, true);
                                    } else if (device.devCode.contains("TOUSA")) {
                                        PushSubscriber.getInstance().subscribeDevices(deviceList, 1, true);
                                        PushManager.getInstance().subscribeDevices(deviceList, 1, true);
                                        HmsPushManager.getInstance().subscribe(deviceList, 1, true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case DoorBell.P2P_ATTR_CLIENT:
                            try {
                                JSONObject jsonObject = new JSONObject(reply);
                                int clients = jsonObject.getInt("client");
                                // More than one client blocks the page: from 0 shows the cloud
                                // toast, 1 to 3 show the settings toast, and any other value shows
                                // nothing.
                                if (clients > 1) {
                                    switch (from) {
                                        case 0:
                                            AppContext.showToast(getString(R.string.cloud_error_many_prople), false);
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                            AppContext.showToast(getString(R.string.set_error_many_prople), false);
                                            break;

                                    }
                                }else{
                                    dispatchFunction(from);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dispatchFunction(from);
                            }
                            break;
                    }
                }
                break;
            }
            case 12:
                lowKbpsCount = 0;
                break;
        }
    }

    /**
     * Any exception from startActivity, such as no app able to open the link, is swallowed.
     */
    private void openSpeedTest(View view) {
        try {
            Uri uri = Uri.parse("http://www.bandwidthplace.com/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {

        }
    }

    /**
     * Only a rec_time of exactly 255 shows the permanent-recording icon; every other value hides
     * it.
     */
    private void setPermanentVideoStatus(int runType) {
        if (runType == 255) {
            livePermanentVideoStatus.setVisibility(View.VISIBLE);
        } else {
            livePermanentVideoStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, and confirming calls exitLive, which ignores the call while
     * the enter transition is unfinished.
     */
    private void showRemindDialog(String msg) {
        CustomDialog customDialog = new CustomDialog(this).setSingleButton(true).setTitleText(getString(R.string.remind)).setMessageText(msg).setCallback(new CustomDialog.CustomDialogCallback() {
            @Override
            public void onConfirm() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                exitLive();

            }

            @Override
            public void onCancel() {

            }
        });
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * The parameter shadows the pageType field; it carries the reply's from value: 0 cloud video,
     * 1 setup, 2 share, 3 apply the scene.
     */
    private void dispatchFunction(int pageType) {
        switch (pageType) {
            case 0:
                openCloudVideo();
                break;
            case 1:
                verifySetupPassword();
                break;
            case 2:
                verifySharePassword();
                break;
            case 3:
                mPlayerPanel.applySceneToDevice();
                break;
        }
    }

    /**
     * value == 1 switches each feature on. Type 0 sets the controls from that value directly; type
     * 2 does so only while the DoorBell is connected and otherwise disables them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanelEvent(EventMsg eventMsg) {
        Logger.log("LivePlayerActivity", "onPanelEvent msg ：" + eventMsg.getType(), false);

        int type = eventMsg.getType();
        boolean is_num_one = eventMsg.getValue() == 1;
        switch (type) {
            case 0:
                if (is_num_one) {
                    mToolbarTitle.setText(mPlayerPanel.getCurPlayerTitle());
                }
                setControlIcons(is_num_one);
                setControlsEnabled(is_num_one);
                break;
            case 2:
                if (! is_num_one) {
                    mToolbarTitle.setText(mPlayerPanel.getCurPlayerTitle());
                }
                DoorBell doorBell = this.mPlayerPanel.getPlayer(5).getDoorBell();
                if(doorBell != null && doorBell.isConnected()) {
                    setControlsEnabled(is_num_one);
                    setControlIcons(is_num_one);
                }else {
                    setControlsEnabled(false);
                    setControlIcons(false);
                }
                areControlsToggled = !areControlsToggled;
                break;
            case 5:
                // The tag stores the voice state that setControlIcons reads back when the controls
                // are enabled again.
                mVideoAudio.setImageResource(is_num_one ? R.drawable.voice : R.drawable.voice_close);
                mVideoAudio.setTag(is_num_one);
                break;
            case 10:
                captureSnapshot();
                break;
            case 3:
                mIvRec.setImageResource(is_num_one ? R.drawable.rec_video_on : R.drawable.live_rec_selector);
                break;
            case 6:
                // network lost: offer the wifi settings
                if (is_num_one) {
                    networkSnackbar = Snackbar.make(findViewById(R.id.live_coordinatorLayout), R.string.network_disconnect, Snackbar.LENGTH_INDEFINITE);
                    networkSnackbar.setAction(R.string.setup_title, (v) -> openWifiSettings(v));
                    networkSnackbar.setActionTextColor(getResources().getColor(R.color.red_ff0000));
                    networkSnackbar.show();

                } else {
                    if (networkSnackbar != null) {
                        if (networkSnackbar.isShown()) {
                            networkSnackbar.dismiss();
                        }
                        networkSnackbar = null;
                    }


                }
                break;
            case 1:
                mIvTalk.setImageResource(is_num_one ? R.drawable.play_talk_sel : R.drawable.live_talk_selector);
                break;
            case 7:
                mRedPoint.setVisibility(is_num_one ? View.VISIBLE : View.GONE);
                break;
            case 8:
                // The raw value is used as a power status with no percent, so status 1 shows
                // nothing because updateBatteryStatus needs a percent of at least 20.
                int powerStatus = eventMsg.getValue();
                Logger.log("LivePlayerActivity", " get by status power status : " + powerStatus, true);
                updateBatteryStatus(powerStatus, -1);
                break;
            case 9:
                if (is_num_one) {
                    mLiveRemind.setText(R.string.live);
                    mLiveRemind.setBackground(getResources().getDrawable(R.drawable.btn_green_drawable));
                } else {
                    mLiveRemind.setText(R.string.connect_error);
                    mLiveRemind.setBackground(getResources().getDrawable(R.drawable.btn_gray_drawable));
                }
                break;
        }
    }

    /**
     * If the Wi-Fi settings screen cannot be opened, the network-picker action is tried next; if
     * both fail, nothing happens.
     */
    private void openWifiSettings(View view) {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            try {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(settingsIntent);
            } catch (Exception e1) {

            }
        }

    }

    /**
     * Always hides the icon first, so an unlisted status, or status 1 with a percent below 20,
     * leaves it hidden. Status -1 asks the device again after 1 s through the main handler.
     */
    private void updateBatteryStatus(int powerStatus, int powerPercent) {
        if (mLowPowerStatus.getVisibility() != View.GONE) {
            mLowPowerStatus.setVisibility(View.GONE);
        }

        if (powerStatus == -1) {
            DoorBell doorBell = this.mPlayerPanel.getPlayer(5).getDoorBell();
            if (doorBell != null) {
                AppContext.getHandler().postDelayed(() -> requestPowerStatus(doorBell), 1000L);
            }
        } else if (powerStatus == 1) {
            if (powerPercent >= 20) {
                showBatteryLevel(powerPercent);
            }
        } else if (powerStatus == 2) { // low power
            showBatteryIcon(R.drawable.battery_20);
        } else if (powerStatus == 3) {  // low power
            showLowPowerAnimation();
        } else if (powerStatus == 4) { // charge
            showBatteryIcon(R.drawable.battery_charging_100);
        } else if (powerStatus == 5) {  // usb
            showBatteryIcon(R.drawable.usb_charging);
        }


    }

    private static void requestPowerStatus(DoorBell doorBell) {
        doorBell.getStatuByKey(5, 5);
    }

    private void showBatteryIcon(int res) {
        mLowPowerStatus.setVisibility(View.VISIBLE);
        mLowPowerStatus.setImageResource(res);
    }


    /**
     * Buckets run 100, then 80–99, 60–79, 40–59 and 20–39; for example, 65 shows battery_60. Below
     * 20 the view is shown with its previous image, but updateBatteryStatus never passes such a
     * value.
     */
    private void showBatteryLevel(int powerPercent) {
        mLowPowerStatus.setVisibility(View.VISIBLE);
        if (powerPercent == 100) {
            mLowPowerStatus.setImageResource(R.drawable.battery_100);
        } else if (powerPercent >= 80) {
            mLowPowerStatus.setImageResource(R.drawable.battery_80);
        } else if (powerPercent >= 60) {
            mLowPowerStatus.setImageResource(R.drawable.battery_60);
        } else if (powerPercent >= 40) {
            mLowPowerStatus.setImageResource(R.drawable.battery_40);
        } else if (powerPercent >= 20) {
            mLowPowerStatus.setImageResource(R.drawable.battery_20);
        }
    }


    /**
     * The panel video is stopped before the layout switches. Portrait restores the status bar,
     * toolbar and panel controls, and landscape hides them and sets isFullScreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        mPlayerPanel.stopVideo();
        if (isPortrait) {
            ScreenUtil.setStatusBarVisible(true, this);
            mToolbar.setVisibility(View.VISIBLE);
            mPlayerPanel.setPanelVisible(true);
            isFullScreen = false;
        } else {
            ScreenUtil.setStatusBarVisible(false, this);
            mToolbar.setVisibility(View.GONE);
            mPlayerPanel.setPanelVisible(false);
            isFullScreen = true;
        }
        AppContext.setFullScreen(!isPortrait, this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Request code 1 comes from openSetup. A "nickName" extra renames player 5's device and the
     * title, and an "exit" extra set to true leaves the live page through exitLive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 1) { // 修改设备昵称 || 删除设备
            String alias = data.getStringExtra("nickName");
            if (alias != null) {
                LivePlayer player = mPlayerPanel.getPlayer(5);
                Device device = player.device;
                if (device != null) {
                    device.setDevNickName(alias);
                }
                mToolbarTitle.setText(alias);
            }
            boolean isBeDeleted = data.getBooleanExtra("exit", false);
            if (isBeDeleted) {         // device has been delete, exit
                exitLive();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The panel gets every permission result too, after the base class has handled it.
        mPlayerPanel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
