/*
 * Browses and plays recordings through a DoorBell. The list steps from years to days to files
 * through getRecYearList, getRecDayList and getRecFileList, and each reply arrives as a
 * PlayerEvent whose type 8, 9 or 10 picks the level showList parses. Opened from a message, it
 * connects its own DoorBell, waits for the connect event, requests the day of the message's file
 * and plays that file when the day's list arrives. Otherwise it reuses App.doorBell and starts at
 * the years. A one-second tick moves the seek bar, and release tears down only a DoorBell created
 * here.
 */
package com.ixretro.tosee.mian.cloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the recordings on the device's card: the list goes from the years to their days to the
 * files of a day. From the live view it works on App.doorBell and leaves it connected; from a
 * message it connects a DoorBell of its own and opens the message's recording.
 */
public class CloudVideoActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.return_back)
    ImageView mReturnBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.cloud_surface)
    SurfaceView mSurfaceView;
    @BindView(R.id.cloud_tip)
    TextView mTip;
    @BindView(R.id.cloud_play)
    ImageView mPlay;
    @BindView(R.id.cloud_seek)
    SeekBar mSeekBar;
    @BindView(R.id.cloud_time)
    TextView mTime;
    @BindView(R.id.cloud_path)
    TextView mPath;
    @BindView(R.id.cloud_list)
    ListView mList;

    private static final String TAG = "CloudVideoActivity";
    /**
     * A level is also the PlayerEvent type minus 8 in onPlayerEvent.
     */
    private static final int LEVEL_YEAR = 0;
    private static final int LEVEL_DAY = 1;
    private static final int LEVEL_FILE = 2;

    private Device device;
    /**
     * Either App.doorBell or one created in initData; which one it is decides whether release
     * disconnects it.
     */
    private DoorBell doorBell;
    private boolean isFromMessage;
    /**
     * The recording a message asked for, played when its day's file list arrives.
     */
    private String pendingFile;
    private int level;
    /**
     * year and day hold the names picked at the upper levels; they build the path text and the
     * one-level-up requests.
     */
    private String year = "";
    private String day = "";
    /**
     * The years, days or file names of the level shown, and the files' lengths in seconds.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();
    /**
     * The text the ArrayAdapter shows, kept index-aligned with names and lengths so a tapped
     * position reads the matching name and length.
     */
    private final List<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The last file started; after a stop, the play button starts it again from the beginning.
     */
    private String file;
    private boolean isPlaying;
    private boolean isPaused;
    private ProgressDialog progressDialog;
    private final Handler handler = AppContext.getHandler();
    /**
     * The device tells no position, so the bar moves on by one second a second while playing.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            mSeekBar.setProgress(mSeekBar.getProgress() + 1);
            // The tick reposts itself until it is removed. SeekBar clamps progress at its max, so
            // the bar halts at the file's length even while the tick keeps running.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_video;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        mToolbarTitle.setText(R.string.cloud_video);
        // DEVICE must be present, because both branches of initData read its fields.
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        mList.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Fills in the time text before any playback moves the bar.
        showTime();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        isFromMessage = getIntent().getBooleanExtra("ISFROMMESSAGE", false);
        // The dialog stays up until onPlayerEvent dismisses it for a list reply, an error reply or
        // a failed connect.
        progressDialog.show();
        if (isFromMessage) {
            pendingFile = getIntent().getStringExtra("PUSHMESSAGE");
            Logger.log(TAG, "message : " + pendingFile + " , pts : " + getIntent().getIntExtra("PUSHMESSAGEPTS", -1)
                    + " , type : " + getIntent().getIntExtra("TYPE", 0), false);
            // A DoorBell for this device's devType, given the device at sid as its relay when sid
            // is not -1; the connect result comes back as a PlayerEvent of type 1.
            doorBell = new DoorBell(device.devType);
            doorBell.mDevice = device;
            if (device.sid != -1) {
                doorBell.mRelay = DeviceDbManager.getInstance().getDeviceById(device.sid);
            }
            doorBell.connect();
        } else {
            doorBell = App.doorBell;
            // The shared DoorBell is not connected here; the year list is requested on it at once.
            doorBell.getRecYearList();
        }
    }

    @Override
    protected void initListener() {
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // Positions index names and lengths, which showList keeps aligned with the shown
            // items.
            String name = names.get(position);
            if (level == LEVEL_FILE) {
                // At the file level a tap plays at once. At the upper levels it requests the next
                // level down, and level changes only when the reply reaches showList.
                play(name, lengths.get(position));
                return;
            }
            progressDialog.show();
            if (level == LEVEL_YEAR) {
                year = name;
                doorBell.getRecDayList(year);
            } else {
                day = name;
                doorBell.getRecFileList(day);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    // Seeks only during playback. When stopped, a drag just changes the time text,
                    // and the next play resets the bar to 0 through stopPlay.
                    doorBell.seekRecPlay(seekBar.getProgress());
                }
            }
        });
    }

    @OnClick({R.id.return_back, R.id.cloud_play, R.id.cloud_stop, R.id.cloud_path})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                // Made unclickable so further taps do not call finish again.
                mReturnBack.setClickable(false);
                finish();
                break;
            case R.id.cloud_play:
                if (!isPlaying) {
                    // With nothing playing, the button restarts the last file from the beginning,
                    // using the bar's max as its length; before any file has played it does
                    // nothing.
                    if (file != null) {
                        play(file, mSeekBar.getMax());
                    }
                } else if (isPaused) {
                    // Resuming reposts the tick. Pausing hands the device the current second and
                    // removes the tick, so the bar freezes while paused.
                    doorBell.reStartRecPlay();
                    isPaused = false;
                    mPlay.setImageResource(R.drawable.cloud_pause);
                    handler.postDelayed(tick, 1000);
                } else {
                    doorBell.pauseRecPlay(mSeekBar.getProgress());
                    isPaused = true;
                    mPlay.setImageResource(R.drawable.cloud_play);
                    handler.removeCallbacks(tick);
                }
                break;
            case R.id.cloud_stop:
                stopPlay();
                break;
            case R.id.cloud_path:
                // one level up
                if (level != LEVEL_YEAR) {
                    progressDialog.show();
                    // From files it asks for the days of the stored year, and from days for the
                    // years; level changes when the reply arrives.
                    if (level == LEVEL_FILE) {
                        doorBell.getRecDayList(year);
                    } else {
                        doorBell.getRecYearList();
                    }
                }
                break;
        }
    }

    /**
     * A recording is named yyyyMMddHHmmss; its first 8 characters are its day.
     */
    private void play(String name, int length) {
        // Ends any running playback and tick first, which also resets the bar to 0 before the new
        // max is set.
        stopPlay();
        file = name;
        mSeekBar.setMax(length);
        doorBell.setSurface(mSurfaceView.getHolder().getSurface());
        // The day passed is the first 8 characters of the name, so a name shorter than 8
        // characters throws here.
        if (doorBell.startRecPlay(name.substring(0, 8), name)) {
            // State changes only when startRecPlay returns true; otherwise the button stays on
            // play and the bar stays at 0.
            isPlaying = true;
            isPaused = false;
            mTip.setVisibility(View.GONE);
            mPlay.setImageResource(R.drawable.cloud_pause);
            handler.postDelayed(tick, 1000);
        }
    }

    private void stopPlay() {
        handler.removeCallbacks(tick);
        // Also after the device ended the playback, so DoorBell lets the next start through.
        doorBell.stopRecPlay();
        isPlaying = false;
        mSeekBar.setProgress(0);
        mPlay.setImageResource(R.drawable.cloud_play);
    }

    private void showTime() {
        int progress = mSeekBar.getProgress();
        int max = mSeekBar.getMax();
        // Seconds are shown as minutes and seconds, for example progress 75 and max 200 give 01:15
        // / 03:20. Minutes do not wrap into hours, so 3700 seconds shows as 61:40.
        mTime.setText(String.format(Locale.US, "%02d:%02d / %02d:%02d", progress / 60, progress % 60, max / 60, max % 60));
    }

    private void showTip(int resId) {
        mTip.setText(resId);
        mTip.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        switch (event.type) {
            case 1:
                // Connect results for any other DoorBell, such as App.doorBell, are ignored.
                if (event.doorBell != doorBell) {
                    return;
                }
                // Only a successful connect requests a list; any failure ends the wait with a
                // dialog.
                if (event.result == DoorBell.CONNECT_SUCC) {
                    // the message's recording: its year and day, then its day's files
                    year = pendingFile.substring(0, 4);
                    day = pendingFile.substring(0, 8);
                    doorBell.getRecFileList(day);
                } else {
                    progressDialog.dismiss();
                    // The dialog's confirm button finishes the activity.
                    showRemindDialog(getString(event.result == DoorBell.CONNECT_NOT_ONLINE
                            ? R.string.device_not_online : R.string.device_connect_failed));
                }
                break;
            case 8:
            case 9:
            case 10:
                progressDialog.dismiss();
                // errorType 15 or 13 shows a tip and leaves the list as it was.
                if (event.errorType == 15) {
                    showTip(R.string.cloud_error_many_prople);
                } else if (event.errorType == 13) {
                    showTip(R.string.device_state_error);
                } else {
                    // The type minus 8 gives the level: 8 is years, 9 is days, 10 is files. Only
                    // the file reply is read from content; the others are read from message.
                    showList(event.type - 8, event.type == 10 ? event.content : event.message);
                }
                break;
            // Types 11, 13, 15, 1111 and -202 all end playback through stopPlay before showing
            // their tip.
            case 11:
                stopPlay();
                showTip(R.string.cloud_play_end);
                break;
            case 13:
                stopPlay();
                showTip(R.string.device_state_error);
                break;
            case 15:
                stopPlay();
                showTip(R.string.cloud_error_many_prople);
                break;
            case 1111:
                stopPlay();
                showTip(R.string.cloud_play_failed);
                break;
            case -202:
                stopPlay();
                showTip(R.string.cloud_video_incomplete);
                break;
        }
    }

    /**
     * reply is {"years":[..]}, {"days":[..]} or {"files":[{"name":..,"length":..},..]}.
     */
    private void showList(int newLevel, String reply) {
        level = newLevel;
        names.clear();
        lengths.clear();
        items.clear();
        try {
            // The key follows the level. A missing key or a bad entry throws, and the lists keep
            // whatever was added before the failure.
            JSONArray array = new JSONObject(reply).getJSONArray(level == LEVEL_YEAR ? "years" : level == LEVEL_DAY ? "days" : "files");
            for (int i = 0; i < array.length(); i++) {
                if (level == LEVEL_FILE) {
                    JSONObject item = array.getJSONObject(i);
                    String name = item.getString("name");
                    names.add(name);
                    lengths.add(item.getInt("length"));
                    // Shows characters 8 to 14 of the name as HH:mm:ss with the length; a name
                    // ending in 103005 with length 60 shows as 10:30:05  (60 s).
                    items.add(String.format(Locale.US, "%s:%s:%s  (%d s)", name.substring(8, 10),
                            name.substring(10, 12), name.substring(12, 14), item.getInt("length")));
                } else {
                    names.add(array.getString(i));
                    // Years are shown as they are, and days go through dayText, which splits the 8
                    // characters after positions 4 and 6 with dashes.
                    items.add(level == LEVEL_YEAR ? names.get(i) : dayText(names.get(i)));
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "list reply : " + reply, false, true);
        }
        adapter.notifyDataSetChanged();
        // The path line shows the years title at the top level, ‹ year at the day level, and ‹
        // year › day at the file level.
        mPath.setText(level == LEVEL_YEAR ? getString(R.string.cloud_years)
                : level == LEVEL_DAY ? "‹ " + year : "‹ " + year + " › " + dayText(day));
        // An empty level, including a reply that failed to parse, shows the no-record tip.
        if (names.isEmpty()) {
            showTip(R.string.cloud_no_record);
        }
        // The message's file plays once, with its listed length or 0 if it is not in the day's
        // list; clearing pendingFile keeps later file lists from playing it again.
        if (pendingFile != null && level == LEVEL_FILE) {
            int index = names.indexOf(pendingFile);
            play(pendingFile, index >= 0 ? lengths.get(index) : 0);
            pendingFile = null;
        }
    }

    private String dayText(String day) {
        return day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
    }

    private void showRemindDialog(String text) {
        CustomDialog dialog = new CustomDialog(this).setTitleText(getString(R.string.remind))
                .setMessageText(text)
                .setSingleButton(true)
                .setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // The dialog cannot be cancelled, so its button, which finishes the activity, is the only
        // way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The playback stops before the live view comes back to its own video.
     */
    @Override
    public void finish() {
        stopPlay();
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(tick);
        progressDialog.dismiss();
        // Only the DoorBell created for a message is torn down; App.doorBell stays connected.
        if (isFromMessage) {
            doorBell.disConnect();
            doorBell.destroy();
        }
    }
}
