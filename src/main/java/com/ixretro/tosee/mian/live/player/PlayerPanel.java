/*
 * Hosts live video players inside a ConstraintLayout with overlay controls for talk, recording,
 * snapshot, volume, brightness and scene choice, and turns touches, network changes, permission
 * results and EventBus events into calls on the current LivePlayer. initView inflates the layout
 * and wires every listener. startPlayer and the network handlers decide whether playback starts,
 * and onLivePlayerEvent records each verified player in playerSet and makes it currentPlayer. Talk
 * audio is read from AudioRecord on a single-thread executor in 640-byte frames while the volatile
 * talking flag stays true, and the recording clock ticks from a Timer through PlayerHandler.
 * Lifecycle, configuration and permission-result handling are public methods for the host activity
 * to call, and release tears down players, recorder, executor and listeners.
 */
package com.ixretro.tosee.mian.live.player;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixretro.tosee.R;
import com.ixretro.tosee.event.EventMsg;
import com.ixretro.tosee.event.LivePlayerEvent;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.DeviceUtil;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SpUtil;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.live.LivePlayerActivity;
import com.ixretro.tosee.mian.live.player.adapter.SceneAdapter;
import com.ixretro.tosee.receiver.StateChangeReceiver;
import com.ixretro.tosee.ui.AdaptWidthListView;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements NetChangeListener so onNetworkChanged receives network switches from
 * StateChangeReceiver, and PermissionListener so AndPermission reports grants to onSucceed and
 * denials to onFailed.
 */
public class PlayerPanel extends ConstraintLayout implements StateChangeReceiver.NetChangeListener, PermissionListener {
    /**
     * Request codes handed to AndPermission and matched again in onSucceed, which uses them to
     * decide whether to start talk, start recording or announce a snapshot.
     */
    private static final int PERMISSION_REQ_SNAPSHOT = 768;
    private static final int PERMISSION_REQ_RECORD_AUDIO = 256;
    private static final int PERMISSION_REQ_REC = 512;
    /**
     * Used by resetZoom; the int is widened to 1.0f when assigned to zoomScale.
     */
    private static final int SCALING_RATIO_DEFAULT = 1;
    /**
     * Players whose login verification succeeded, added in onLivePlayerEvent type 3; as a HashSet
     * it holds each player once. startPlayers replays these, and resetPlayers clears it only when
     * called with play and isNormal both true.
     */
    private final HashSet<LivePlayer> playerSet;
    /**
     * Every player view the panel owns; initView adds player1. Stop, reset, exit-flag and release
     * loops walk this list rather than playerSet.
     */
    private final ArrayList<LivePlayer> playerList;
    /**
     * One listener shared by all buttons registered in initView, dispatching on the clicked view's
     * id.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_panel_continue:
                    // Clearing firstLoad makes startPlayer skip its network check, so after the
                    // user confirms the mobile-data warning, playback starts on mobile data.
                    firstLoad = false;
                    startPlayers();
                    setStatusVisibility(GONE);
                    break;
                case R.id.video_finish:
                    // Forcing portrait triggers onConfigurationChanged, which resizes the panel
                    // and re-enables the orientation listener that later hands control back to the
                    // sensor.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case R.id.video_land_switch:
                    onOrientationSet(!multiScreen);
                    break;
                case R.id.video_voice:
                    // Passing the current muted value toggles sound: when muted is true this turns
                    // sound on, and when it is false this turns it off.
                    setVoiceEnabled(muted);
                    break;
                case R.id.video_snap:
                    takeSnapshot();
                    break;
                case R.id.video_talk:
                    // Talk and record act only in single-screen mode; taps in multi-screen mode
                    // are ignored.
                    if (!multiScreen) {
                        toggleTalk();
                    }
                    break;
                case R.id.video_rec:
                    if (!multiScreen) {
                        toggleRecord();
                    }
                    break;
                case R.id.scene_full:
                    toggleLayout();
                    break;
                default:

            }
        }
    };
    /**
     * Cumulative pinch factor kept between 1 and 4 by ScaleListener.onScale; resetZoom puts it
     * back to 1.
     */
    private float zoomScale = 1.0F;
    /**
     * Whether the top and bottom bars are slid into view; toggled by single taps and forced false
     * by setPanelVisible(true), toggleLayout and LivePlayerEvent type 2.
     */
    private boolean controlsVisible = false;
    private LivePlayerActivity activity;
    private OrientationEventListener orientationListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private ExecutorService executor;
    private boolean multiScreen = false;
    private boolean scenesShown = false;
    /**
     * Volatile because recordAudioLoop runs on the executor thread and checks it on every read;
     * setting it false from the UI thread ends that loop.
     */
    private volatile boolean talking = false;
    private boolean recording = false;
    private boolean isPortrait;
    private AudioRecord audioRecord;
    private int screenWidth;
    private ImageView recImg;
    private TextView recTimeText;
    private boolean firstLoad = true;
    /**
     * True while zoomScale is above 1; GestureListener.onScroll then pans the zoomed picture
     * instead of changing volume or brightness.
     */
    private boolean zoomed = false;
    private ConstraintLayout rootLayout;
    private ConstraintLayout playerLayout;
    private LivePlayer player1;
    private LivePlayer currentPlayer;
    private TextView titleText;
    private RelativeLayout topBox;
    private RelativeLayout bottomBox;
    private AdaptWidthListView sceneList;
    private ImageView finishButton;
    private ImageView landSwitchButton;
    private ImageView voiceButton;
    private ImageView snapButton;
    private ImageView talkButton;
    private ImageView recButton;
    private ImageView fullButton;
    private ProgressBar volumeBar;
    private ProgressBar brightnessBar;
    private LinearLayout volumeBox;
    private LinearLayout brightnessBox;
    private LinearLayout recTimeBox;
    private TextView statusText;
    private Button continueButton;
    private AudioManager audioManager;
    /**
     * Maximum STREAM_MUSIC index, used to turn the volume into a 0 to 100 percentage and to pick
     * half volume when no saved volume exists.
     */
    private int maxVolume;
    private boolean muted = false;
    /**
     * Volume to restore when sound is turned back on; written by setVoiceEnabled(false) and by
     * adjustVolume before it changes the mute state.
     */
    private int savedVolume;
    /**
     * The phone's time zone, compared with the device status tz; a mismatch sets the update flag
     * posted to other subscribers.
     */
    private String timeZone;
    private SceneAdapter sceneAdapter;
    /**
     * When true, each player captures a frame before being stopped in resetPlayers and onStop.
     */
    private boolean saveBg = true;
    /**
     * While any of the three jump flags is set, the current player keeps or resumes its connection
     * instead of being restarted; onResume clears all three.
     */
    private boolean jump2Setup = false;
    private boolean jump2Clound = false;
    private boolean jump2Share = false;
    /**
     * Lets the upgrade toast in onLivePlayerEvent appear at most once per panel.
     */
    private boolean upgradeRemind = true;
    private Timer recTimer;
    private TimerTask recTimerTask;
    /**
     * Seconds shown on the recording clock; PlayerHandler increments it once per tick and
     * stopRecTimer resets it to 0.
     */
    private int recSeconds = 0;
    /**
     * Read once in initView; when true, playback over mobile data waits for the continue button
     * instead of starting.
     */
    private boolean mobileNetRemind;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the panel; PlayerHandler holds the panel only weakly.
     */
    private Handler handler = new PlayerHandler(this);
    /**
     * Submitted to the executor in onSucceed once talk has started.
     */
    private Runnable audioRunnable = this::runAudioLoop;

    public PlayerPanel(Context context) {
        this(context, null);
    }

    public PlayerPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerSet = new HashSet<>();
        playerList = new ArrayList<>();
        // The context must be a LivePlayerActivity, or this cast throws ClassCastException. Both
        // collections are created before initView because initView adds player1 to playerList.
        activity = (LivePlayerActivity) context;
        initView();
    }

    /**
     * Used by ScaleListener.onScaleBegin as the base width of the zoom calculation; requires
     * currentPlayer to be non-null.
     */
    public int getCurLivePlayerWidth() {
        int width = currentPlayer.getWidth();
        Logger.log("PlayerPanel", "CurLivePlayerWidth : " + width, true);
        return currentPlayer.getWidth();
    }

    public int getCurLivePlayerHeight() {
        int height = currentPlayer.getHeight();
        Logger.log("PlayerPanel", "CurLivePlayerHeight : " + height, true);
        return currentPlayer.getHeight();
    }

    private void initView() {
        // With this panel passed as root, the inflated views are attached to the panel and the
        // call returns the panel itself, so rootLayout is this view.
        rootLayout = (ConstraintLayout) inflate(AppContext.getContext(), R.layout.player_panel, this);
        playerLayout = rootLayout.findViewById(R.id.player_constraintlayout);
        player1 = rootLayout.findViewById(R.id.player_1);

        playerList.add(player1);

        finishButton = rootLayout.findViewById(R.id.video_finish);
        titleText = rootLayout.findViewById(R.id.video_title);
        topBox = rootLayout.findViewById(R.id.video_top_box);
        sceneList = rootLayout.findViewById(R.id.lt_scenes);
        bottomBox = rootLayout.findViewById(R.id.live_bottom_box);
        fullButton = rootLayout.findViewById(R.id.scene_full);
        talkButton = rootLayout.findViewById(R.id.video_talk);
        recButton = rootLayout.findViewById(R.id.video_rec);
        snapButton = rootLayout.findViewById(R.id.video_snap);
        landSwitchButton = rootLayout.findViewById(R.id.video_land_switch);
        voiceButton = rootLayout.findViewById(R.id.video_voice);
        volumeIcon = rootLayout.findViewById(R.id.live_video_volume_icon);
        volumeBar = rootLayout.findViewById(R.id.live_video_volume);
        volumeBox = rootLayout.findViewById(R.id.live_video_volume_box);
        brightnessBar = rootLayout.findViewById(R.id.live_video_brightness);
        brightnessBox = rootLayout.findViewById(R.id.live_video_brightness_box);
        statusText = rootLayout.findViewById(R.id.live_panel_status_text);
        continueButton = rootLayout.findViewById(R.id.btn_panel_continue);
        recTimeBox = rootLayout.findViewById(R.id.live_video_rec_time_box);
        recImg = rootLayout.findViewById(R.id.video_rec_img);
        recTimeText = rootLayout.findViewById(R.id.video_rec_time);
        fullButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        landSwitchButton.setOnClickListener(clickListener);
        voiceButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        talkButton.setOnClickListener(clickListener);
        snapButton.setOnClickListener(clickListener);
        recButton.setOnClickListener(clickListener);
        // currentPlayer must be assigned before initSceneList, which reads currentPlayer.device;
        // if the device is still null here, the list is built later by showScenes.
        currentPlayer = player1;
        // View tags keyed by id mirror button state for outside readers; the voice tag is true
        // when sound is off.
        voiceButton.setTag(R.id.video_id_voice, false);
        talkButton.setTag(R.id.video_id_talk, false);
        recButton.setTag(R.id.video_id_rec, false);
        initSceneList();
        gestureDetector = new GestureDetector(activity.getApplicationContext(), new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(activity.getApplicationContext(), new ScaleListener());
        // The touch listener can return false, for example on ACTION_DOWN; View.onTouchEvent then
        // handles the event, and a clickable view returns true there, so the layout keeps
        // receiving the later move and up events of the same gesture.
        rootLayout.setClickable(true);
        rootLayout.setOnTouchListener((v, event) -> handleTouch(v, event));

        // isPortrait decides in GestureListener.onScroll whether swipes may change volume or
        // brightness; onConfigurationChanged keeps it current.
        isPortrait = AppContext.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;
        initOrientationListener();
        // Passing true hides the top bar, bottom bar and scene list, so the panel opens with the
        // controls hidden.
        setPanelVisible(true);
        mobileNetRemind = SpUtil.getBoolean("mobile_network_remind");
        StateChangeReceiver.regNetChangeListener(this);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both bars show percentages, so their maximum is 100 whatever the stream maximum is.
        volumeBar.setMax(100);
        brightnessBar.setMax(100);
        // Captured once; GestureListener compares the first scroll's x against 70 percent of this
        // width to choose volume or brightness.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        timeZone = DeviceUtil.getTimeZone();
    }

    /**
     * Routes each touch either to the current player or to the gesture detector and returns
     * whichever result decides consumption.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Lifting any finger calls setViewport with all zeros and hides the volume and
            // brightness boxes 300 ms later.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                currentPlayer.setViewport(0, 0, 0, 0, 0, 0);
                hideStatusLater();
        }

        Logger.log("PlayerPanel", "mContentView onTouch GestureDetector" + event.getPointerCount(), false);
        // Two-finger events and any event while the live video reports zoomed go to the player's
        // own touch handling; everything else feeds the single-finger gesture detector.
        if ((event.getPointerCount() == 2) || currentPlayer.getLiveVideo().isZoomed()) {
            return currentPlayer.handleTouch(v, event);
        } else
            return gestureDetector.onTouchEvent(event);

    }

    /**
     * Once the physical orientation matches the current screen orientation, the requested
     * orientation goes back to SENSOR and the listener disables itself. Example: screen portrait,
     * phone held at 15 degrees, so portrait range 0 to 30 matches, the sensor takes over and
     * listening stops. A reading of -1 for a phone lying flat matches no range and changes
     * nothing. onConfigurationChanged re-enables the listener.
     */
    private void initOrientationListener() {
        isPortrait = AppContext.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;
        orientationListener = new OrientationEventListener(activity) {
            public void onOrientationChanged(int orientation) {
                if (orientation >= 0 && orientation <= 30 || orientation >= 330 || orientation >= 150 && orientation <= 210) {
                    if (isPortrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                } else if ((orientation >= 90 && orientation <= 120 || orientation >= 240 && orientation <= 300) && !isPortrait) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationListener.disable();
                }


            }
        };
    }

    /**
     * Delay keeps the volume or brightness box on screen briefly after the finger lifts.
     * stopRecTimer's removeCallbacksAndMessages(null) also cancels this pending hide.
     */
    private void hideStatusLater() {
        handler.postDelayed(new Runnable() {
            public void run() {
                volumeBox.setVisibility(GONE);
                brightnessBox.setVisibility(GONE);
            }
        }, 300L);
    }

    @Override
    public void onNetworkChanged(int type) {
        // Only devices whose deviceMode is 0 react to network changes; a player without a device
        // counts as mode 0.
        int deviceMode = currentPlayer.device != null ? currentPlayer.device.deviceMode : 0;
        if (deviceMode == 0) {
            // Posted before branching on type, so every network change sends this message whatever
            // the new type is.
            EventBus.getDefault().post(new EventMsg(0, 0));
            // Every other type is handled as no network.
            if (type == DeviceUtil.NETWORK_WIFI) {
                handleWifi();
                return;
            }

            if (type == DeviceUtil.NETWORK_MOBILE) {
                handleMobile();
                return;
            }

            handleNoNetwork();
        }
    }

    /**
     * Restarts every verified player with its own device pair; if none has verified yet, only
     * player1 is started with the activity's devices. Each start still passes through
     * startPlayer's firstLoad check.
     */
    private void startPlayers() {
        if (this.playerSet.size() != 0) {
            Iterator iterator = this.playerSet.iterator();

            while (iterator.hasNext()) {
                LivePlayer livePlayer = (LivePlayer) iterator.next();
                livePlayer.setActive(true);
                this.startPlayer(livePlayer.device, livePlayer.relayDevice, livePlayer);
            }
        } else {
            this.player1.setActive(true);
            this.startPlayer(this.activity.device, this.activity.relayDevice, this.player1);
        }

    }

    /**
     * Stops all players while keeping playerSet (isNormal is false), then restarts them over
     * Wi-Fi.
     */
    private void handleWifi() {
        Logger.log("PlayerPanel", "wifi网络", true);
        EventBus.getDefault().post(new EventMsg(6, 0));
        setStatusVisibility(GONE);
        resetPlayers(true, false);
        startPlayers();
    }

    /**
     * Deactivates and stops every player. If the reminder setting is on, the warning stays up and
     * playback waits for the continue button; otherwise players restart at once.
     */
    private void handleMobile() {
        Logger.log("PlayerPanel", "移动数据", true);
        EventBus.getDefault().post(new EventMsg(6, 0));
        if (mobileNetRemind) {
            setStatusVisibility(VISIBLE);
            statusText.setText(R.string.player_network_warning);
            continueButton.setText(R.string.confirm);
        }

        int size = playerList.size();

        for (int i = 0; i < size; ++i) {
            playerList.get(i).setActive(false);
        }

        resetPlayers(true, false);
        if (!mobileNetRemind) {
            startPlayers();
        }

    }

    /**
     * Stops all players without restarting them; a later Wi-Fi or mobile change starts them again.
     */
    private void handleNoNetwork() {
        Logger.log("PlayerPanel", "没有任何网络", true);
        EventBus.getDefault().post(new EventMsg(6, 1));
        resetPlayers(true, false);
    }

    private void setStatusVisibility(int visibility) {
        statusText.setVisibility(visibility);
        continueButton.setVisibility(visibility);
    }

    /**
     * Builds the scene list for the current device: devType 2 gets four entries, any other type
     * six. Does nothing while the device is null.
     */
    public void initSceneList() {
        if (currentPlayer.device == null) {
            return;
        }
        String[] data;
        if (currentPlayer.device.devType == 2) {
            data = new String[]{
                    activity.getString(R.string.dev_setup_scenes_0),
                    activity.getString(R.string.dev_setup_scenes_3),
                    activity.getString(R.string.dev_setup_scenes_4),
                    activity.getString(R.string.dev_setup_scenes_5)};
        } else {
            data = new String[]{activity.getString(R.string.dev_setup_scenes_0), activity.getString(R.string.dev_setup_scenes_2), activity.getString(R.string.dev_setup_scenes_3), activity.getString(R.string.dev_setup_scenes_4), activity.getString(R.string.dev_setup_scenes_5), activity.getString(R.string.dev_setup_scenes_6)};
        }
        sceneAdapter = new SceneAdapter(data);
        sceneList.setAdapter(sceneAdapter);
        sceneList.setOnItemClickListener((parent, view, position, id) -> {
            // A row acts only while the doorbell exists and is connected; otherwise a toast
            // reports the state and the selection is ignored.
            if (currentPlayer.getDoorBell() != null && currentPlayer.getDoorBell().isConnected()) {
                // map the list row to the scene index, skipping scenes not listed
                if (data.length == 6 && position > 0) {
                    position++;
                }

                if (data.length == 4 && position > 0) {
                    position += 2;
                }

                // Only the chosen index is stored here; applySceneToDevice later sends curPosition
                // to the device and saves it.
                sceneAdapter.curPosition = position;
                Logger.log("PlayerPanel", "data.length : " + data.length + " , position : " + position, true);
                currentPlayer.postCommand(17, 3);
                if (scenesShown) {
                    hideScenes();
                }
            } else {
                AppContext.showToast(activity.getString(R.string.device_state_error), false);
            }
        });
    }

    /**
     * Opens or closes the scene list, and when the bars are showing slides them out, so the scene
     * list and the bars are not shown together.
     */
    public void toggleLayout() {
        if (!scenesShown) {
            showScenes();
        } else {
            hideScenes();
        }

        if (controlsVisible) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(topBox, "translationY", 0.0F, -topBox.getHeight());
            anim.setDuration(300L).start();
            anim = ObjectAnimator.ofFloat(bottomBox, "translationY", 0.0F, bottomBox.getHeight());
            anim.setDuration(300L).start();
            // This line runs only when controlsVisible is true, so the XOR sets it to false.
            controlsVisible ^= true;
        }

    }

    private void showScenes() {
        if (sceneAdapter == null) {
            initSceneList();
        }

        scenesShown = true;
        sceneList.setVisibility(VISIBLE);
        // Slides the list in from the right by its measured width, ending at its normal position.
        ObjectAnimator.ofFloat(sceneList, "translationX", sceneList.getMeasuredWidth(), 0.0F).setDuration(300).start();
    }

    private void hideScenes() {
        scenesShown = false;
        // The list is set GONE only in onAnimationEnd, so the slide-out stays visible until it
        // finishes.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(sceneList, "translationX", 0.0F, sceneList.getMeasuredWidth());
        mAnim.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                sceneList.setVisibility(GONE);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnim.setDuration(300).start();
    }

    /**
     * Sends the stored scene index and, only if sendCommand reports success, stores it on the
     * device and saves the device to the database. Requires sceneAdapter to exist, that is, a
     * scene list built earlier.
     */
    public void applySceneToDevice() {

        Logger.log("PlayerPanel", "mSceneAdapter.curPosition : " + sceneAdapter.curPosition, true);
        if (currentPlayer.sendCommand(15, sceneAdapter.curPosition)) {
            currentPlayer.device.setScene(sceneAdapter.curPosition);
            DeviceDbManager.getInstance().saveDevice(currentPlayer.device);
        }

    }

    /**
     * On first load the network type decides: pageType 0 on mobile data with the reminder on shows
     * the warning and plays nothing; mobile or Wi-Fi otherwise plays; any other type marks player1
     * active, posts a message and plays nothing. Once firstLoad is false, the player starts
     * without any check.
     */
    public void startPlayer(Device device, Device relayDevice, LivePlayer playLive) {
        if (firstLoad) {
            int networkType = DeviceUtil.getNetworkType();
            // The type found here is written into StateChangeReceiver.netType.
            StateChangeReceiver.netType = networkType;
            if (activity.pageType == 0 && networkType == DeviceUtil.NETWORK_MOBILE) {
                if (mobileNetRemind) {
                    setStatusVisibility(VISIBLE);
                    statusText.setText(R.string.player_network_warning);
                    continueButton.setText(R.string.confirm);
                    Logger.log("PlayerPanel", "移动数据", true);
                } else {
                    playLive.setActive(true);
                    playLive.play(device, relayDevice);
                }
            } else if (networkType == DeviceUtil.NETWORK_MOBILE || networkType == DeviceUtil.NETWORK_WIFI) {
                playLive.setActive(true);
                playLive.play(device, relayDevice);
            } else {
                // This branch activates player1 whatever player was passed in.
                player1.setActive(true);
                EventBus.getDefault().post(new EventMsg(6, 1));
                Logger.log("PlayerPanel", "没有任何网络", true);
            }

        } else {
            playLive.setActive(true);
            playLive.play(device, relayDevice);
        }

    }

    public void stopLive() {
        if (currentPlayer == null) {
            return;
        }
        currentPlayer.stop();

    }

    public String getCurPlayerTitle() {
        // Falls back to a not-connected string while the current player has no device.
        return currentPlayer.device == null ? activity.getString(R.string.not_connected) : currentPlayer.device.devNickName;
    }

    /**
     * Resizes the panel for the new orientation, re-enables the orientation listener and resets
     * zoom.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int screenWidth = AppContext.getScreenWidth();
        int screenHeight = AppContext.getScreenHeight();
        ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        ConstraintLayout.LayoutParams playerParams = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        if (isPortrait) {
            // Portrait: the panel spans the screen width with a 16:9 height, e.g. width 1080 gives
            // (1080 * 9) / 16 = 607 pixels.
            panelParams.dimensionRatio = "h,16:9";
            panelParams.verticalBias = 0.35f;
            panelParams.width = screenWidth;
            panelParams.height = (screenWidth * 9) / 16;
            playerParams.dimensionRatio = "h,16:9";
        } else {
            panelParams.dimensionRatio = null;
            panelParams.verticalBias = 0.5f;
            panelParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            panelParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;

            // Landscape: the player derives its height from its width when the screen is taller
            // than 16:9, else its width from its height. Example: 2340 x 1080 gives 1080 * 16 / 9
            // = 1920, not above 2340, so "w,16:9" makes a 1920-wide player; 1600 x 1200 gives 2133
            // > 1600, so "h,16:9" makes it 900 tall.
            if ((screenHeight * 16) / 9 > screenWidth) {
                playerParams.dimensionRatio = "h,16:9";
            } else {
                playerParams.dimensionRatio = "w,16:9";
            }

            if (currentPlayer.device != null) {
                titleText.setText(currentPlayer.device.devNickName);
            }
        }

        playerLayout.setLayoutParams(playerParams);
        setLayoutParams(panelParams);
        orientationListener.enable();
        resetZoom();
    }

    private void resetZoom() {
        zoomed = false;
        zoomScale = SCALING_RATIO_DEFAULT;
    }

    public void toggleTalk() {
        if (talking) {
            currentPlayer.stopTalk();
            setTalkState(false, R.drawable.talk_full);
            // talking was just set false by setTalkState, so state is 0 here.
            int state = talking ? 1 : 0;
            EventBus.getDefault().post(new EventMsg(1, state));
        } else {
            // Nothing changes here. Talk starts only in onSucceed(int, List), in its branch for code 256.
            AndPermission.with(activity)
                    .requestCode(PERMISSION_REQ_RECORD_AUDIO)
                    .permission(new String[]{Manifest.permission.RECORD_AUDIO})
                    .rationale((requestCode, rationale) -> showAudioRationale(requestCode, rationale))
                    .send();
        }

    }

    private void showAudioRationale(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(activity, rationale).show();
    }

    /**
     * Keeps the flag, the button icon and its tag in step; setting the flag false also ends a
     * running recordAudioLoop on its next read.
     */
    private void setTalkState(boolean isTalk, int resId) {
        talking = isTalk;
        talkButton.setImageResource(resId);
        talkButton.setTag(R.id.video_id_talk, isTalk);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        if (requestCode == PERMISSION_REQ_RECORD_AUDIO) {
            if (currentPlayer.startTalk() == 1) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }

                setTalkState(true, R.drawable.talk_full_on);
                EventBus.getDefault().post(new EventMsg(1, talking ? 1 : 0));
                executor.execute(audioRunnable);
            }
        } else if (requestCode == PERMISSION_REQ_REC) {
            // Recording starts only after storage permission is granted, and then the on-screen
            // clock starts.
            currentPlayer.startRecord();
            setRecordState(true, R.drawable.rec_full_on);
            EventBus.getDefault().post(new EventMsg(3, recording ? 1 : 0));
            startRecTimer();
        } else {
            // A snapshot grant only posts a message in single-screen mode; the frame itself is
            // taken outside this method.
            if (requestCode == PERMISSION_REQ_SNAPSHOT) {
                if (!multiScreen) {
                    EventBus.getDefault().post(new EventMsg(10, 1));
                }
            }
        }

    }

    /**
     * Method-reference target for audioRunnable, which the executor runs.
     */
    private void runAudioLoop() {
        recordAudioLoop();
    }

    /**
     * The snapshot flow continues in onSucceed under PERMISSION_REQ_SNAPSHOT once storage
     * permission is granted.
     */
    public void takeSnapshot() {
        AndPermission.with(activity)
                .requestCode(PERMISSION_REQ_SNAPSHOT)
                .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .rationale((requestCode, rationale) -> showStorageRationale(requestCode, rationale))
                .send();
    }

    private void showStorageRationale(int requestCode, Rationale rationale) {
        AndPermission.rationaleDialog(activity, rationale).show();
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Nothing happens on an ordinary denial; only permanently denied permissions open the
        // system settings dialog with request code 300.
        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
            AndPermission.defaultSettingDialog(activity, 300).show();
        }
    }

    /**
     * Hands the platform's permission results to AndPermission, which then calls onSucceed or
     * onFailed on this panel.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Captures 8000 Hz 16-bit audio from the CAMCORDER source and sends it to the current player
     * until talking turns false; any exception stops the talk through onAudioError.
     */
    private void recordAudioLoop() {
        try {
            // At 8000 Hz with 16-bit PCM, a 640-byte frame holds 320 samples. A
            // negative error code from getMinBufferSize also falls into the first branch and
            // becomes 640.
            int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            Logger.log("PlayerPanel", "buffersize before : " + minBufferSize, true);
            // round small buffer sizes up to whole 640-byte frames
            if (minBufferSize <= 640) {
                minBufferSize = 640;
            } else if (minBufferSize > 640 && minBufferSize <= 1280) {
                minBufferSize = 1280;
            } else if (minBufferSize > 640 * 2 && minBufferSize <= 640 * 3) {
                minBufferSize = 1920;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            byte[] audioData = new byte[minBufferSize];
            audioRecord.startRecording();

            while (talking) {
                int bufferReadResult = audioRecord.read(audioData, 0, minBufferSize);
                if (bufferReadResult > 0) {
                    // send the recorded data in 640-byte frames
                    int sendCount;
                    boolean equal;
                    // Each read is cut into 640-byte frames. Example: a 1000-byte read gives 1000
                    // / 640 + 1 = 2 frames, the first full and the second holding 360 bytes
                    // followed by 280 zero bytes, since sendData is new for each frame.
                    if (bufferReadResult % 640 == 0) {
                        sendCount = bufferReadResult / 640;
                        equal = true;
                    } else {
                        sendCount = bufferReadResult / 640 + 1;
                        equal = false;
                    }

                    for (int i = 0; i < sendCount; ++i) {
                        byte[] sendData = new byte[640];
                        if (equal) {
                            System.arraycopy(audioData, i * 640, sendData, 0, 640);
                        } else if (i < sendCount - 1) {
                            System.arraycopy(audioData, i * 640, sendData, 0, 640);
                        } else {
                            System.arraycopy(audioData, i * 640, sendData, 0, bufferReadResult - i * 640);
                        }

                        currentPlayer.sendAudio(sendData);
                    }

                }
            }
        } catch (Exception e) {
            // The error is handled on the handler's thread; while talking is still true,
            // toggleTalk there stops the talk and resets the button.
            handler.post(this::onAudioError);
            Logger.print("PlayerPanel", e.toString(), false, true);
        } finally {
            // Runs on normal loop exit too, so the recorder is stopped and released whenever
            // talking ends.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                } catch (Exception ignored) {
                }
            }

        }

    }

    private void onAudioError() {
        toggleTalk();
    }

    /**
     * Stopping clears the flag, icon and clock right away; starting waits for storage permission
     * and completes in onSucceed under PERMISSION_REQ_REC.
     */
    public void toggleRecord() {
        if (recording) {
            currentPlayer.stopRecord();
            setRecordState(false, R.drawable.rec_full);
            // recording was just set false, so state is 0 here.
            int state = recording ? 1 : 0;
            EventBus.getDefault().post(new EventMsg(3, state));
            stopRecTimer();
        } else {
            AndPermission.with(activity)
                    .requestCode(PERMISSION_REQ_REC)
                    .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .rationale(new RationaleListener() {
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(activity, rationale).show();
                        }
                    })
                    .send();
        }

    }

    private void setRecordState(boolean isRec, int resId) {
        recording = isRec;
        recButton.setImageResource(resId);
        recButton.setTag(R.id.video_id_rec, isRec);
    }

    /**
     * stopRecTimer runs first so only one timer exists at a time. The task runs on the Timer
     * thread and only sends message 0, so the clock UI updates on the handler's thread, first
     * after 1 s and then every second.
     */
    private void startRecTimer() {
        stopRecTimer();
        recTimeBox.setVisibility(VISIBLE);
        recTimer = new Timer();
        recTimerTask = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        recTimer.schedule(recTimerTask, 1000L, 1000L);
    }

    /**
     * Can be called with no timer running; each step checks for null or is repeatable. It also
     * clears every pending message and callback on handler, including delayed posts from
     * hideStatusLater and onLivePlayerEvent.
     */
    private void stopRecTimer() {
        if (recTimeBox.getVisibility() != GONE) {
            recTimeBox.setVisibility(GONE);
        }

        if (recTimer != null) {
            recTimer.cancel();
            recTimer = null;
        }

        if (recTimerTask != null) {
            recTimerTask.cancel();
            recTimerTask = null;
        }

        recSeconds = 0;
        recTimeText.setText("00:00:00");
        handler.removeCallbacksAndMessages(null);
    }

    public Device getDevice() {
        // Falls back to the activity's device while the current player has none.
        Device device = currentPlayer.device;
        return device == null ? activity.device : device;
    }

    public Bitmap getSnapshot(String filePath) {
        return currentPlayer.captureFrame();
    }

    public void registerBus() {
        // The check prevents a second register call, which EventBus rejects with an exception for
        // an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * In multi-screen mode each verified player gets setSurface(false); otherwise only the current
     * player gets setSurface(true). The jump flags are cleared after, so they affect just one
     * pause and resume cycle.
     */
    public void onResume() {
        if (multiScreen) {
            Iterator iterator = playerSet.iterator();

            while (iterator.hasNext()) {
                LivePlayer playLive = (LivePlayer) iterator.next();
                Logger.log("PlayerPanel", "onResume setsurface 111", false);
                playLive.setSurface(!multiScreen);
            }
        } else {
            Logger.log("PlayerPanel", "onResume setsurface 222", false);
            currentPlayer.setSurface(true);
        }
        jump2Setup = false;
        jump2Clound = false;
        jump2Share = false;

    }

    /**
     * Passes each verified player, or just the current one in single-screen mode, through
     * resumePlayer.
     */
    public void onPause() {
        if (multiScreen) {
            Iterator iterator = playerSet.iterator();

            while (iterator.hasNext()) {
                LivePlayer playLive = (LivePlayer) iterator.next();
                resumePlayer(playLive);
            }
        } else {
            resumePlayer(currentPlayer);
        }

    }

    private void resumePlayer(LivePlayer playLive) {
        // After a jump to another page, the current player first tries to resume its old
        // connection; only if the doorbell is then neither connected nor connecting does it
        // restart.
        if ((jump2Setup || jump2Clound || jump2Share) && playLive == currentPlayer) {
            playLive.resumeConnection();
            if (playLive.getDoorBell().isConnected() || playLive.getDoorBell().isConnecting()) {
                return;
            }
        }

        startPlayer(playLive.device, playLive.relayDevice, playLive);
    }

    /**
     * Stops the recording clock, then stops every verified player with false, capturing a frame
     * first when saveBg is set.
     */
    public void onStop() {
        stopRecTimer();
        Iterator iterator = playerSet.iterator();

        while (iterator.hasNext()) {
            LivePlayer livePlayer = (LivePlayer) iterator.next();
            if (saveBg) {
                livePlayer.captureFrame();
            }

            livePlayer.stopPlay(false);
        }

    }

    /**
     * Applies the flag to every owned player, including players that never verified.
     */
    public void setExitFlag(int exitFlag) {
        Iterator iterator = playerList.iterator();

        while (iterator.hasNext()) {
            LivePlayer player = (LivePlayer) iterator.next();
            player.setExitFlag(exitFlag);
        }

    }

    /**
     * Resets zoom, stops every player except the current one when a jump flag is set, in which
     * case it keeps its connection. Talk and record states are cleared; clearing talking also ends
     * any audio loop.
     */
    public void resumePlayers() {
        resetZoom();
        Iterator iterator = playerList.iterator();

        while (iterator.hasNext()) {
            LivePlayer playLive = (LivePlayer) iterator.next();
            if ((jump2Setup || jump2Clound || jump2Share) && playLive == currentPlayer) {
                playLive.keepConnection();
            } else {
                playLive.stopPlay(true);
            }
        }

        if (talking) {
            setTalkState(false, R.drawable.talk_full);
        }

        if (recording) {
            setRecordState(false, R.drawable.rec_full);
            stopRecTimer();
        }

        EventBus.getDefault().post(new EventMsg(0, 0));
    }

    /**
     * talking is cleared first so the audio loop stops reading; then players are stopped and
     * released, collections emptied, the recorder released, the executor shut down with
     * interruption, and both listeners removed. Loops over players do nothing afterwards because
     * playerList is empty.
     */
    public void release() {
        talking = false;
        int size = playerList.size();

        for (int i = 0; i < size; ++i) {
            LivePlayer playLive = playerList.get(i);
            playLive.stopPlay(true);
            playLive.release();
        }

        playerSet.clear();
        playerList.clear();
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception ignored) {
            }
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }

        orientationListener.disable();
        StateChangeReceiver.unRegNetChangeListener(this);
    }

    /**
     * Called with the scroll's distanceY and distanceX, so only mostly vertical
     * scrolls act. distanceY is positive when the finger moves up. Each event beyond 3 dp raises
     * or lowers the volume by one step.
     */
    private void adjustVolume(float distanceY, float distanceX) {
        int volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            if (distanceY >= AppContext.dp2px(3.0F)) {
                if (volume < this.maxVolume) {
                    ++volume;
                }
            } else if (distanceY <= -AppContext.dp2px(3.0F) && volume > 0) {
                --volume;
            }

            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // Example: maxVolume 15 and volume 7 give 7 * 100 / 15 = 46 percent on the bar.
            int per = volume * 100 / this.maxVolume;
            Logger.print("PlayerPanel", "onVolumeSlide" + per + "   mMaxVolume " + maxVolume + " volume" + volume, false, false);
            // per is 0 whenever volume * 100 is below maxVolume, which is volume 0 for a stream
            // maximum up to 100.
            boolean isMute = per == 0;
            // Only a change of state calls setVoiceEnabled, which flips muted; unmuting restores
            // the swiped volume.
            if (isMute != this.muted) {
                savedVolume = volume;
                setVoiceEnabled(!isMute);
            }

            if (isMute) {
                volumeIcon.setImageResource(R.drawable.ic_volume_off_white_36dp);
            } else {
                volumeIcon.setImageResource(R.drawable.ic_volume_up_white_36dp);
            }

            brightnessBox.setVisibility(GONE);
            volumeBox.setVisibility(VISIBLE);
            volumeBar.setVisibility(VISIBLE);
            volumeBar.setProgress(per);
        }
    }

    /**
     * Assigned in initView together with the other views; adjustVolume switches its icon between
     * muted and sounding.
     */
    private ImageView volumeIcon;

    public void onOrientationSet(boolean isMulti) {
    }

    /**
     * A mostly vertical scroll beyond 3 dp raises brightness by 0.05, capped at 1, or lowers it by
     * 0.05, with 0.01 as the floor. Example: 0.5 moves up to 0.55 and the bar shows 55; 0.03
     * moving down gives -0.02, clamped to 0.01. The value is written back to the window, not to
     * system settings.
     */
    private void adjustBrightness(float distanceY, float distanceX) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            if (distanceY >= AppContext.dp2px(3.0F)) {
                if (lp.screenBrightness < maxVolume)
                    lp.screenBrightness += 0.05F;
                if (lp.screenBrightness > 1)
                    lp.screenBrightness = 1;
            } else if (distanceY <= -AppContext.dp2px(3.0F)) {
                if (lp.screenBrightness > 0)
                    lp.screenBrightness -= 0.05F;
                if (lp.screenBrightness < 0.01F)
                    lp.screenBrightness = 0.01F;
            }
            brightnessBar.setProgress((int) (lp.screenBrightness * 100));
            activity.getWindow().setAttributes(lp);
            volumeBox.setVisibility(GONE);
            brightnessBox.setVisibility(VISIBLE);
        }

    }

    /**
     * Slides the bars in from, or out to, a distance of their own height, closes the scene list if
     * open, and records the new state.
     */
    private void setControlsVisible(boolean visible) {
        ObjectAnimator anim;
        if (visible) {
            anim = ObjectAnimator.ofFloat(topBox, "translationY", -topBox.getHeight(), 0.0F);
            anim.setDuration(300L).start();
            anim = ObjectAnimator.ofFloat(bottomBox, "translationY", bottomBox.getHeight(), 0.0F);
            anim.setDuration(300L).start();
        } else {
            anim = ObjectAnimator.ofFloat(topBox, "translationY", 0.0F, -topBox.getHeight());
            anim.setDuration(300L).start();
            anim = ObjectAnimator.ofFloat(bottomBox, "translationY", 0.0F, bottomBox.getHeight());
            anim.setDuration(300L).start();
        }

        if (scenesShown) {
            hideScenes();
        }

        controlsVisible = visible;
    }

    /**
     * Off saves the current volume and sets 0; on restores savedVolume, or half the maximum if it
     * is 0, e.g. max 15 gives 7. muted flips on every call, so it matches the sound only when isOn
     * equals the current muted value, as both callers pass.
     */
    public void setVoiceEnabled(boolean isOn) {
        EventBus.getDefault().post(new EventMsg(5, isOn ? 1 : 0));
        Logger.print("PlayerPanel", "switchVoice  " + isOn, false, false);
        if (!isOn) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            voiceButton.setImageResource(R.drawable.video_audio_off);
            voiceButton.setTag(R.id.video_id_voice, true);
        } else {
            if (savedVolume == 0 && maxVolume > 0) {
                savedVolume = maxVolume / 2;
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            voiceButton.setImageResource(R.drawable.video_audio);
            voiceButton.setTag(R.id.video_id_voice, false);
        }

        muted ^= true;
    }

    /**
     * Returns to single-screen mode on player1: all players are stopped and playerSet is cleared,
     * other players are deactivated, and the talk, snapshot and record buttons are shown again.
     */
    public void showMainPlayer() {
        resetPlayers(true, true);
        int size = playerList.size();

        for (int i = 0; i < size; ++i) {
            LivePlayer player = playerList.get(i);
            if (player != player1) {
                player.setActive(false);
            }
        }

        player1.setVisibility(VISIBLE);
        currentPlayer = player1;
        AppContext.setImage(landSwitchButton, R.drawable.screen_full_grid);
        talkButton.setVisibility(VISIBLE);
        snapButton.setVisibility(VISIBLE);
        recButton.setVisibility(VISIBLE);
        EventBus.getDefault().post(new EventMsg(2, 0));
        if (multiScreen) {
            multiScreen = false;
        }

    }

    /**
     * Clears talk and record state, optionally captures a frame, and stops every player with play.
     * playerSet is cleared only when play and isNormal are both true; the network handlers pass
     * isNormal false so startPlayers can replay the set.
     */
    private void resetPlayers(boolean play, boolean isNormal) {

        if (talking) {
            setTalkState(false, R.drawable.talk_full);
        }

        if (recording) {
            setRecordState(false, R.drawable.rec_full);
            stopRecTimer();
        }

        int size = playerList.size();

        for (int i = 0; i < size; ++i) {
            LivePlayer player = playerList.get(i);
            if (saveBg) {
                player.captureFrame();
            }

            player.stopPlay(play);
        }

        if (playerSet.size() > 0 && play && isNormal) {
            playerSet.clear();
        }

    }

    /**
     * true hides the top bar, bottom bar and scene list; false shows the two bars without the
     * scene list.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            topBox.setVisibility(GONE);
            sceneList.setVisibility(GONE);
            bottomBox.setVisibility(GONE);
            controlsVisible = false;
        } else {
            topBox.setVisibility(VISIBLE);
            bottomBox.setVisibility(VISIBLE);
            controlsVisible = true;
        }

    }

    /**
     * Stops only the current player's video view, without calling the player's stop.
     */
    public void stopVideo() {
        if (currentPlayer != null) {
            currentPlayer.getLiveVideo().stop();
        }

    }

    /**
     * Priority 50 makes EventBus deliver this before lower-priority subscribers to the same event
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 50)
    public void onPlayerEvent(PlayerEvent event) {
        int updateFlag = 0;
        int lowPower = -1;
        switch (event.type) {
            case 6:
                if (!multiScreen) {
                    DevStatus stat = event.devStatus;
                    if (stat != null) {
                        // updateFlag becomes 1 when the device's time zone differs from the
                        // phone's or when an upgrade version is reported. Example: same tz and
                        // empty upg_ver give 0. Without a status, 0 and -1 are posted.
                        if (stat.tz.equals(timeZone)) {
                            if (stat.upg_ver.equals("")) {
                                updateFlag = 0;
                            } else {
                                updateFlag = 1;
                            }
                        } else {
                            updateFlag = 1;
                        }

                        Logger.log("PlayerPanel", "stat.tz : " + stat.tz, true);
                        Logger.log("PlayerPanel", "stat.upgVersion : " + stat.upg_ver, true);
                        String deviceVersion = currentPlayer.device.getSoftwareVersion();
                        // Requires a software version of at least 9 characters, since substring(5,
                        // 9) throws otherwise. When those four characters match the literal,
                        // lowPower is -1 instead of the reported value.
                        if (deviceVersion.substring(5, 9).equals("HA20")) {
                            lowPower = -1;
                        } else {
                            lowPower = stat.low_power;
                        }
                    }
                    Logger.log("PlayerPanel", "onPlayerEvent UI_RED_POINT isUpdate: " + (updateFlag == 1 ? "true" : "false"), true);
                    EventBus.getDefault().post(new EventMsg(7, updateFlag));
                    EventBus.getDefault().post(new EventMsg(8, lowPower));
                }
                break;
            case 12:
                if (!multiScreen) {
                    EventBus.getDefault().post(new EventMsg(0, 1));
                }
                break;
            case 13:
                if (!multiScreen) {
                    if (talking) {
                        setTalkState(false, R.drawable.talk_full);
                    }
                    if (recording) {
                        setRecordState(false, R.drawable.rec_full);
                        stopRecTimer();
                    }
                    EventBus.getDefault().post(new EventMsg(0, 0));
                }
                // Runs in multi-screen mode too, so the recording clock stops for this event in
                // both modes.
                stopRecTimer();
                break;
            default:
                break;
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onLivePlayerEvent(LivePlayerEvent event) {
        int updateFlag = 0;
        Logger.log("PlayerPanel", " livePlayerEvent type ：" + event.getType(), false);
        LivePlayer playerView = event.getPlayer();
        int lowPower = -1;
        // Type 2 closes the scene list and the bars, type 3 handles the login result, type 1
        // restarts the sending player.
        switch (event.getType()) {
            case 2:
                if (scenesShown) {
                    hideScenes();
                }

                if (controlsVisible) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(topBox, "translationY", 0.0F, -topBox.getHeight());
                    anim.setDuration(300L).start();
                    anim = ObjectAnimator.ofFloat(bottomBox, "translationY", 0.0F, bottomBox.getHeight());
                    anim.setDuration(300L).start();
                    controlsVisible ^= true;
                }
                break;
            case 3:
                if (event.isSuccess()) {
                    Logger.log("PlayerPanel", "LOGIN_VERIFY_SUCC setsurface", false);
                    playerView.setSurface(!multiScreen);
                    // A verified player joins playerSet and becomes currentPlayer, so the latest
                    // success decides which player the controls act on.
                    playerSet.add(playerView);
                    currentPlayer = playerView;
                    // A static method reference keeps the delayed post from holding the panel;
                    // stopRecTimer cancels it if called within the 800 ms.
                    handler.postDelayed(PlayerPanel::postStatusEvent, 800L);
                    DevStatus stat = event.getStatus();
                    if (stat != null) {
                        // The upgrade toast appears only for a non-empty upg_ver and only while
                        // upgradeRemind is still true.
                        if (upgradeRemind && !stat.upg_ver.equals("")) {
                            AppContext.showToast(getResources().getString(R.string.device_need_upgrade), true);
                            upgradeRemind = false;
                        }
                        if (stat.tz.equals(timeZone)) {
                            if (stat.upg_ver.equals("")) {
                                updateFlag = 0;
                            } else {
                                updateFlag = 1;
                            }
                        } else {
                            updateFlag = 1;
                        }

                        Logger.log("PlayerPanel", "stat.tz : " + stat.tz, true);
                        Logger.log("PlayerPanel", "stat.upgVersion : " + stat.upg_ver, true);
                        String deviceVersion = playerView.device.getSoftwareVersion();
                        if (deviceVersion.substring(5, 9).equals("HA20")) {
                            lowPower = -1;
                        } else {
                            lowPower = stat.low_power;
                        }
                        // When sd_stat is 1 a dialog offers to format the card; confirming calls
                        // setSDFormat on this player's doorbell and reports success or failure
                        // with a toast.
                        if (stat.sd_stat == 1) {
                            new CustomDialog(activity).setTitleText(activity.getString(R.string.remind)).setMessageText(activity.getString(R.string.sdcard_statu_error)).setCallback(new CustomDialog.CustomDialogCallback() {
                                @Override
                                public void onConfirm() {
                                    if (playerView.getDoorBell().setSDFormat()) {
                                        AppContext.showToast(activity.getString(R.string.dev_setup_format_sdcard_succ), false);
                                    } else {
                                        AppContext.showToast(activity.getString(R.string.dev_setup_format_sdcard_error), false);
                                    }

                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show();
                        }
                    }
                    Logger.log("PlayerPanel", "onLivePlayerEvent UI_RED_POINT isUpdate: " + (updateFlag == 1 ? "true" : "false"), true);
                    EventBus.getDefault().post(new EventMsg(7, updateFlag));
                    EventBus.getDefault().post(new EventMsg(8, lowPower));
                    EventBus.getDefault().post(new EventMsg(9, 1));

                } else {
                    // Login failure posts the reset message in every mode, and the second message
                    // only in single-screen mode.
                    EventBus.getDefault().post(new EventMsg(0, 0));
                    if (!multiScreen) {
                        EventBus.getDefault().post(new EventMsg(9, 0));
                    }
                }
                break;
            case 1:
                // The player is stopped and started again through startPlayer, so the firstLoad
                // network check applies; the case then falls into the empty default.
                playerView.stopPlay(true);
                startPlayer(playerView.device, playerView.relayDevice, playerView);
            default:
        }
    }

    private static void postStatusEvent() {
        EventBus.getDefault().post(new EventMsg(0, 1));
    }

    public LivePlayer getPlayer(int index) {
        // Index 1 returns player1; any other index returns the current player.
        return index == 1 ? player1 : currentPlayer;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setSaveBg(boolean saveBg) {
        this.saveBg = saveBg;
    }

    public void setJump2Setup(boolean jump2Setup) {
        this.jump2Setup = jump2Setup;
    }

    public void setJump2Clound(boolean jump2Clound) {
        this.jump2Clound = jump2Clound;
    }

    public void setJump2Share(boolean jump2Share) {
        this.jump2Share = jump2Share;
    }

    public ImageView getVideoRec() {
        return recButton;
    }

    public ImageView getVideoTalk() {
        return talkButton;
    }

    public ImageView getVideoSnap() {
        return snapButton;
    }

    public ImageView getVideoVoice() {
        return voiceButton;
    }

    /**
     * Single-finger gestures: taps toggle the bars, scrolls pan a zoomed picture or, in landscape,
     * change volume or brightness. Anchor and side state are reset in onDown for each gesture.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean rightSide;
        private boolean firstScroll;
        private float downX = 0.0F;
        private float downY = 0.0F;

        GestureListener() {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            if (multiScreen) {
                int size = playerList.size();

                for (int i = 0; i < size; ++i) {
                }
            }

            return true;
        }

        /**
         * Fires only after the double-tap timeout passes, so a double tap does not also toggle the
         * bars.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            setControlsVisible(!controlsVisible);
            return super.onSingleTapConfirmed(e);
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger.log("PlayerPanel", " GestureDetector onScroll distanceX" + distanceX, false);
            if (e1 != null && e2 != null) {
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                } else if (zoomed) {
                    if (currentPlayer == null) {
                        return false;
                    } else if (currentPlayer.getDoorBell() == null) {
                        return false;
                    } else if (!currentPlayer.getDoorBell().isConnected()) {
                        return false;
                    } else {
                        // A zero coordinate marks the anchor as unset, so the first scroll of a
                        // gesture anchors at the down position.
                        if (downX == 0.0F) {
                            downX = e1.getX();
                        }

                        if (downY == 0.0F) {
                            downY = e1.getY();
                        }

                        float x = e2.getX();
                        float y = e2.getY();
                        int dx = (int) (downX - x);
                        int dy = (int) (downY - y);
                        // The viewport moves only after 60 pixels on either axis and then
                        // re-anchors. Example: down at x 500, finger at 430 gives dx 70, sent as
                        // -70, and 430 becomes the new anchor.
                        if (Math.abs(dx) >= 60 || Math.abs(dy) >= 60) {
                            currentPlayer.setViewport(-dx, dy, 0, 0, 1, 1);
                            downX = x;
                            downY = y;
                        }

                        return false;
                    }
                } else if (isPortrait) {
                    return false;
                } else {
                    float e1x = e1.getX();
                    // The side is chosen once per gesture from the first scroll's start. Example:
                    // on a 2340-pixel-wide screen the threshold is 1638, so starting at x 1700
                    // controls volume for the whole swipe.
                    if (firstScroll) {
                        if(e1x > screenWidth * 0.7f){
                            rightSide = true;
                        }else{
                            rightSide = false;
                        }
                        firstScroll = false;
                    }

                    if (rightSide) {
                        adjustVolume(distanceY, distanceX);
                    } else {
                        adjustBrightness(distanceY, distanceX);
                    }

                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            } else {
                return false;
            }
        }

        public boolean onDoubleTap(MotionEvent e) {
            // A double tap has the same effect as the screen-layout switch button.
            onOrientationSet(!multiScreen);

            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        public boolean onDown(MotionEvent e) {
            Logger.log("PlayerPanel", " GestureDetectoronDown", false);
            downX = 0.0F;
            downY = 0.0F;
            firstScroll = true;
            return super.onDown(e);
        }
    }

    /**
     * Turns pinch scale into a viewport request: base size and focus are captured in onScaleBegin,
     * the size grows with zoomScale, and the offset shifts toward the pinch focus while the
     * enlarged frame keeps covering the view.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private int focusX;
        private int focusY;
        private int lastWidth;
        private int baseWidth;
        private int baseHeight;

        ScaleListener() {
        }

        public boolean onScale(ScaleGestureDetector detector) {
            if (currentPlayer == null) {
                return false;
            } else if (currentPlayer.getDoorBell() == null) {
                return false;
            } else if (!currentPlayer.getDoorBell().isConnected()) {
                return false;
            } else if (multiScreen) {
                return false;
            } else {
                float scale = detector.getScaleFactor();
                if (scale == 1.0f) {
                    return false;
                }

                // zoomScale is clamped to 1..4; falling to 1 clears zoomed so scrolls go back to
                // volume and brightness.
                zoomScale *= scale;
                if (zoomScale <= 1.0F) {
                    zoomScale = 1.0F;
                    zoomed = false;
                } else {
                    zoomed = true;
                }

                if (zoomScale >= 4.0F) {
                    zoomScale = 4.0F;
                }

                int requestWidth = (int) (zoomScale * baseWidth);
                int cha;
                // An unchanged width, such as repeated pinches at the 4x cap, sends no new
                // viewport.
                if (lastWidth == requestWidth) {
                    return false;
                }

                lastWidth = requestWidth;
                // Height follows 16:9 and is rounded up to even. Example: base 1920 x 1080 at 2x
                // gives 3840 x 2160.
                int requestHeight = 9 * requestWidth / 16;
                if (requestHeight % 2 != 0) {
                    ++requestHeight;
                }

                int posX;
                int posY;
                if (zoomScale != 1.0F) {
                    // Offsets move toward the focus by half its distance from centre, then are
                    // clamped. Example: base width 1920 at 2x: focus 960 gives -960; focus 1440
                    // gives 960 - 1920 - 240 = -1200; focus 480 gives 720, clamped to 0, so the
                    // left edge stays in view.
                    if (focusX < baseWidth / 2) {
                        cha = baseWidth / 2 - focusX;
                        posX = requestWidth / 2 - baseWidth / 2 - cha / 2;
                        if (requestWidth + posX < baseWidth) {
                            posX = requestWidth - baseWidth;
                        }

                        if (posX > 0) {
                            posX = 0;
                        }
                    } else if (focusX > baseWidth / 2) {
                        cha = focusX - baseWidth / 2;
                        posX = baseWidth / 2 - requestWidth / 2 - cha / 2;
                        if (posX + requestWidth < baseWidth) {
                            posX = baseWidth - requestWidth;
                        }
                    } else {
                        posX = baseWidth / 2 - requestWidth / 2;
                    }

                    // Vertical offsets follow the same scheme; focusY equal to the centre gives
                    // baseHeight / 2 - requestHeight / 2, e.g. 540 - 1080 = -540.
                    if (focusY < baseHeight / 2) {
                        cha = focusY - baseHeight / 2;
                        posY = baseHeight / 2 - requestHeight / 2 - cha / 2;
                        if (posY > 0) {
                            posY = 0;
                        }
                    } else if (focusY > baseHeight / 2) {
                        cha = baseHeight / 2 - focusY;
                        posY = requestHeight / 2 - baseHeight / 2 - cha / 2;
                        if (posY + requestHeight > baseHeight) {
                            posY = baseHeight - requestHeight;
                        }
                    } else {
                        posY = baseHeight / 2 - requestHeight / 2;
                    }
                } else {
                    posX = 0;
                    posY = 0;
                }

                currentPlayer.setViewport(posX, posY, requestWidth, requestHeight, 0, 1);
                return true;
            }
        }

        /**
         * Captures focus and the player's current size once per pinch; every onScale of the pinch
         * works from these values.
         */
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = (int) detector.getFocusX();
            focusY = (int) detector.getFocusY();
            baseWidth = getCurLivePlayerWidth();
            baseHeight = getCurLivePlayerHeight();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zeros are passed to setViewport when the pinch ends, the same call handleTouch makes
            // when a finger lifts. lastWidth takes the base width before the base values are
            // cleared.
            currentPlayer.setViewport(0, 0, 0, 0, 0, 0);
            lastWidth = baseWidth;
            focusX = 0;
            focusY = 0;
            baseWidth = 0;
            baseHeight = 0;
        }
    }

    /**
     * Holds the panel through a WeakReference so queued timer messages do not keep it alive;
     * messages arriving after the panel is collected are dropped.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<PlayerPanel> panelRef;

        private PlayerHandler(PlayerPanel panel) {
            panelRef = new WeakReference<>(panel);
        }

        public void handleMessage(Message msg) {
            if (panelRef.get() == null) {
                return;
            }

            PlayerPanel panel = panelRef.get();
            // Message 0 is the once-per-second recording tick: it blinks the record dot and
            // advances the clock. Example: 3725 seconds shows 01:02:05.
            if (msg.what == 0) {
                panel.recImg.setVisibility(panel.recImg.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                ++panel.recSeconds;

                try {
                    panel.recTimeText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", panel.recSeconds / 3600, panel.recSeconds / 60 % 60, panel.recSeconds % 60));
                } catch (Exception e) {
                    // Fallback prints the same three fields without zero padding if the padded
                    // format throws.
                    panel.recTimeText.setText(String.format(Locale.getDefault(), "%d:%d:%d", panel.recSeconds / 3600, panel.recSeconds / 60 % 60, panel.recSeconds % 60));
                    e.printStackTrace();
                }
            }

            super.handleMessage(msg);
        }
    }
}
