/*
 * Rings and counts call time while a doorbell call waits, then either opens the live view or
 * dismisses the call. initViews reads the device and starts a looping tone and a one-second timer.
 * In click, both answering and rejecting cancel the notification and finish, while release stops
 * the timer and the tone.
 */
package com.ixretro.tosee.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.live.LivePlayerActivity;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.AppContext;

import java.util.Locale;

/**
 * The incoming-call screen of a ringing doorbell (extras DEVICE, NOTIFICATION_ID, PUSHMESSAGE).
 */
public class PushMessageActivity extends BaseActivity {
    @BindView(R.id.tv_timer)
    TextView mTvTimer;
    @BindView(R.id.tv_dev_name)
    TextView mTvDevName;

    private Device device;
    private int notificationId;
    private MediaPlayer ringPlayer;
    private long startTime;

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Minutes do not wrap, so 3725 seconds shows as 62:05.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            mTvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // Re-posts itself every second until release removes it; without that, it would keep
            // updating mTvTimer after the screen is gone.
            AppContext.getHandler().postDelayed(this, 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_message;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActivityStack.getInstance().addActivity(3, this);
        // DEVICE must be present, because the lines below dereference it.
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        notificationId = getIntent().getIntExtra("NOTIFICATION_ID", 0);
        String name = device.getDevNickName();
        mTvDevName.setText(name == null || name.equals("") ? device.getDevCode() : name);
        startTime = SystemClock.elapsedRealtime();
        // Run once directly so that 00:00 shows before the first delayed tick.
        timerRunnable.run();
        ringPlayer = MediaPlayer.create(this, R.raw.tone);
        // MediaPlayer.create returns null when the tone cannot be prepared; the call screen then
        // stays silent.
        if (ringPlayer != null) {
            ringPlayer.setLooping(true);
            ringPlayer.start();
        }
    }

    public void click(View view) {
        if (view.getId() == R.id.btn_answer) {
            Intent intent = new Intent(this, LivePlayerActivity.class);
            intent.putExtra("DEVICE", device);
            // With sid -1, no RELAY_DEVICE extra is added; otherwise the device with that id is
            // read from the database and passed along.
            if (device.sid != -1) {
                intent.putExtra("RELAY_DEVICE", DeviceDbManager.getInstance().getDeviceById(device.sid));
            }
            intent.putExtra("MISNORECEIVER", false);
            startActivity(intent);
        }
        // Any other view counts as rejecting: it skips the intent and just closes.
        close();
    }

    public void close() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        finish();
    }

    @Override
    protected void release() {
        AppContext.getHandler().removeCallbacks(timerRunnable);
        if (ringPlayer != null) {
            ringPlayer.release();
            ringPlayer = null;
        }
        ActivityStack.getInstance().removeActivity(3);
    }
}
