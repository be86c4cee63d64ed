/*
 * A FrameLayout that stacks a zoomable SurfaceView (LiveVideo) under a cover image and drives one
 * DoorBell session per device. play creates or reuses the DoorBell, registers on EventBus and
 * connects. onPlayerEvent turns the DoorBell's PlayerEvents of types 1, 12 and 13 into
 * LivePlayerEvents for the panel, and saves the reported status on a successful login. The surface
 * callbacks attach and detach the drawing surface, while handleTouch feeds pinches and drags into
 * zoom and place. stopPlay, keepConnection and release stop the streams, hand the session on
 * through App.doorBell, or tear it down.
 */
package com.ixretro.tosee.mian.live.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.event.LivePlayerEvent;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.util.AppContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * One player view of the live view, owning the DoorBell of its device. It shows the video on its
 * LiveVideo and tells PlayerPanel what its DoorBell reports as LivePlayerEvents.
 */
public class LivePlayer extends FrameLayout {

    /**
     * Compared by reference in play to decide whether the DoorBell can be reused; release sets it
     * to null.
     */
    public Device device;
    public Device relayDevice;
    private DoorBell doorBell;
    private String loginPwd;
    /**
     * False until setActive(true), so a new player acts on no event.
     */
    private boolean active;
    /**
     * While true, play returns at once without connecting.
     */
    private boolean clientLimitReached;
    private final LiveVideo liveVideo;
    private final ImageView loadImg;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Last touch position, updated on every event, so a one-finger move is measured from the event
     * just before it.
     */
    private float lastX;
    private float lastY;

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added first, so the cover image added next is drawn over the video until event 12 hides
        // it.
        liveVideo = new LiveVideo(context);
        addView(liveVideo);
        loadImg = new ImageView(context);
        loadImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(loadImg);
        // Each pinch step multiplies the current scale by the detector's factor around the
        // fingers' focus point.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                liveVideo.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * The surface the DoorBell draws on; a pinch zooms it within the player, up to 4 times.
     */
    public class LiveVideo extends SurfaceView implements SurfaceHolder.Callback {

        LiveVideo(Context context) {
            super(context);
            // Pivot at the top-left corner, so a view point u appears at translation + scale * u;
            // the math in zoom and place relies on this.
            setPivotX(0);
            setPivotY(0);
            getHolder().addCallback(this);
        }

        public boolean isZoomed() {
            return getScaleX() > 1f;
        }

        /**
         * Detaches the surface and drops the zoom before the layout changes; surfaceChanged
         * attaches it again.
         */
        public void stop() {
            // Back to scale 1; the clamp in place then forces the offsets to exactly 0.
            place(1f, 0f, 0f);
            if (doorBell != null) {
                doorBell.deleteSurface();
            }
        }

        void zoom(float factor, float focusX, float focusY) {
            // Clamped to 1..4, and ratio is the change actually applied. From scale 1 and
            // translation 0, factor 2 at focus (100, 50) gives scale 2, ratio 2, x = 100 - 100 * 2
            // = -100 and y = 50 - 50 * 2 = -50. The point under the fingers stays at 100, since
            // -100 + 2 * 100 = 100.
            float scale = Math.max(1f, Math.min(4f, getScaleX() * factor));
            float ratio = scale / getScaleX();
            place(scale, focusX - (focusX - getTranslationX()) * ratio, focusY - (focusY - getTranslationY()) * ratio);
        }

        /**
         * The offset is held between size * (1 - scale) and 0. At scale 1 both bounds are 0,
         * forcing no offset; at scale 2 on a 400-pixel-wide view, x is held to -400..0.
         */
        void place(float scale, float x, float y) {
            setScaleX(scale);
            setScaleY(scale);
            // the picture keeps covering the player
            setTranslationX(Math.max(getWidth() * (1f - scale), Math.min(0f, x)));
            setTranslationY(Math.max(getHeight() * (1f - scale), Math.min(0f, y)));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Runs on every size change, so the DoorBell gets the surface again after stop() or a
            // layout change.
            if (doorBell != null) {
                doorBell.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The DoorBell stops drawing before the surface goes away.
            if (doorBell != null) {
                doorBell.deleteSurface();
            }
        }
    }

    public LiveVideo getLiveVideo() {
        return liveVideo;
    }

    public DoorBell getDoorBell() {
        return doorBell;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    /**
     * Connects the DoorBell of device, made anew when the device changes; through relayDevice
     * when the device sits behind a relay.
     */
    public void play(Device device, Device relayDevice) {
        if (clientLimitReached) {
            return;
        }
        // A different Device object releases the old session (disconnect, destroy, unregister) and
        // builds one for the new devType. The same object reuses the existing DoorBell and just
        // connects again.
        if (device != this.device) {
            release();
            doorBell = new DoorBell(device.devType);
        }
        this.device = device;
        this.relayDevice = relayDevice;
        doorBell.mDevice = device;
        // sid -1 means the device stands alone; any other sid puts it behind relayDevice, which
        // the DoorBell is given as its relay.
        if (device.sid != -1) {
            doorBell.mRelay = relayDevice;
        }
        // Checked because the same-device path skips release, and EventBus throws when a
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        doorBell.connect();
    }

    public void stop() {
        stopPlay(false);
    }

    public void stopPlay(boolean disconnect) {
        if (doorBell == null) {
            return;
        }
        // Streams stop in every case; the DoorBell is kept so play can reuse it.
        stopStreams();
        if (disconnect) {
            doorBell.disConnect();
        }
    }

    private void stopStreams() {
        // Talk and recording stop before the video and audio streams.
        doorBell.stopTalk();
        doorBell.stopLocalRecoder();
        doorBell.stopVideo();
        doorBell.stopAudio();
    }

    /**
     * An inactive player does not act on its DoorBell's events.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Attaches the surface and starts video and sound, once connected.
     */
    public void setSurface(boolean single) {
        // Uses the LiveVideo's current surface; with no DoorBell yet, nothing happens.
        if (doorBell != null) {
            doorBell.startVideo(liveVideo.getHolder().getSurface());
            doorBell.startAudio();
        }
    }

    public void setViewport(int left, int top, int width, int height, int renderWidth, int renderHeight) {
        if (doorBell != null) {
            doorBell.setViewport(left, top, width, height, renderWidth, renderHeight);
        }
    }

    /**
     * Two fingers zoom the picture, one finger drags it while zoomed.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only a one-finger move pans, and the clamp in place turns it into no movement at scale
        // 1; two fingers are left to the scale detector.
        if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            liveVideo.place(liveVideo.getScaleX(), liveVideo.getTranslationX() + event.getX() - lastX,
                    liveVideo.getTranslationY() + event.getY() - lastY);
        }
        lastX = event.getX();
        lastY = event.getY();
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * The current frame, kept as the device's cover on the Devices page.
     */
    public Bitmap captureFrame() {
        // Null when there is no DoorBell or no frame; the cover is saved only for a real frame,
        // and device must be set.
        Bitmap frame = getBitmap();
        if (frame != null) {
            AppContext.saveDeviceCover(device.devCode, frame);
        }
        return frame;
    }

    public Bitmap getBitmap() {
        return doorBell == null ? null : doorBell.snap();
    }

    /**
     * Asks the device for one status key; the answer comes as PlayerEvent 14 with from.
     */
    public void postCommand(int key, int from) {
        // Like the command, talk and record calls below, this needs a DoorBell from play.
        doorBell.getStatuByKey(key, from);
    }

    public boolean sendCommand(int key, int value) {
        return doorBell.setConfig(key, value);
    }

    public int startTalk() {
        return doorBell.startTalk();
    }

    public void stopTalk() {
        doorBell.stopTalk();
    }

    public void sendAudio(byte[] data) {
        doorBell.sendTalkData(data);
    }

    /**
     * Records into the app's folder, beside the snapshots.
     */
    public void startRecord() {
        // The file is named by the current time in milliseconds plus .mp4, in a folder named after
        // the app under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), getContext().getString(R.string.app_name));
        folder.mkdirs();
        doorBell.startLocalRecoder(new File(folder, System.currentTimeMillis() + ".mp4").getPath());
    }

    public void stopRecord() {
        doorBell.stopLocalRecoder();
    }

    /**
     * Stops the streams but keeps the session for the page opened from the live view.
     */
    public void keepConnection() {
        stopStreams();
        // App.doorBell is where the next page finds this session; the connection itself stays
        // open.
        App.doorBell = doorBell;
    }

    public void resumeConnection() {
        // Publishes the same session again without touching its streams.
        App.doorBell = doorBell;
    }

    public void release() {
        // Unregistered before the DoorBell goes, so no event arrives for a destroyed session.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (doorBell != null) {
            doorBell.disConnect();
            doorBell.destroy();
        }
        // With device null, the next play always builds a fresh DoorBell, even for the same
        // Device.
        device = null;
    }

    public void setExitFlag(int flag) {
        if (doorBell != null) {
            doorBell.setExitFlag(flag);
        }
    }

    public void setClientLimitReached(boolean reached) {
        clientLimitReached = reached;
    }

    /**
     * Shows the device's cover until the first frame comes.
     */
    public void setLiveLoadImg(Device device) {
        AppContext.loadDeviceCover(loadImg, device.devCode);
        loadImg.setVisibility(VISIBLE);
    }

    /**
     * Acts on the events of its own DoorBell; events that name no DoorBell (frames, abnormal
     * ends of a call) come from the one playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        // Inactive players and events from another DoorBell are dropped; events naming no DoorBell
        // pass.
        if (!active || event.doorBell != null && event.doorBell != doorBell) {
            return;
        }
        switch (event.type) {
            case 1:
                // Login result: LivePlayerEvent type 3, successful when the result is
                // CONNECT_SUCC, carrying the reported status, which may be null.
                LivePlayerEvent login = new LivePlayerEvent(3, this);
                login.setSuccess(event.result == DoorBell.CONNECT_SUCC);
                login.setStatus(event.devStatus);
                // PlayerPanel attaches the surface and starts video on a successful login
                if (login.isSuccess() && event.devStatus != null) {
                    saveStatus(event.devStatus);
                }
                EventBus.getDefault().post(login);
                break;
            case 12:
                // Event 12 hides the cover and tells the panel with type 2.
                loadImg.setVisibility(GONE);
                EventBus.getDefault().post(new LivePlayerEvent(2, this));
                break;
            case 13:
                // Type 13 passes to the panel as type 1.
                EventBus.getDefault().post(new LivePlayerEvent(1, this));
                break;
        }
    }

    private void saveStatus(DevStatus status) {
        // Copies every reported field onto device and persists it; lowPower alone is conditional,
        // so a stored level survives a report without one.
        device.softwareVersion = status.sw_ver;
        device.mcuVer = status.mcu_ver;
        device.macAddress = status.mac;
        device.timeZone = status.tz;
        device.dtimOn = status.b_dtim_on;
        device.deviceMode = status.deviceMode;
        device.recorderOn = status.rec_time;
        device.sdTotal = status.sd_total;
        device.sdUsed = status.sd_used;
        device.pir = status.pir;
        device.light = status.light;
        device.ringVolume = status.ring_vol;
        device.intercomVolume = status.intercom_vol;
        device.scene = status.scene;
        device.ledOn = status.led_on;
        device.utnOpen = status.utn_open;
        // -1: the device did not report its battery
        if (status.low_power != -1) {
            device.lowPower = status.low_power;
        }
        DeviceDbManager.getInstance().saveDevice(device);
    }
}
