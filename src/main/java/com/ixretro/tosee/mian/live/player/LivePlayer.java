package com.ixretro.tosee.mian.live.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.bean.Device;

/**
 * One player view of the live view, owning the DoorBell of its device.
 */
public class LivePlayer extends FrameLayout {

    public Device device;
    public Device relayDevice;
    private DoorBell doorBell;
    private String loginPwd;
    private final LiveVideo liveVideo;

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        liveVideo = new LiveVideo();
    }

    public class LiveVideo {
        public boolean isZoomed() {
            return false;
        }

        public void stop() {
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

    public void play(Device device, Device relayDevice) {
    }

    public void stop() {
    }

    public void stopPlay(boolean disconnect) {
    }

    public void setActive(boolean active) {
    }

    public void setSurface(boolean single) {
    }

    public void setViewport(int left, int top, int width, int height, int renderWidth, int renderHeight) {
    }

    public boolean handleTouch(View v, MotionEvent event) {
        return false;
    }

    public Bitmap captureFrame() {
        return null;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public void postCommand(int key, int from) {
    }

    public boolean sendCommand(int key, int value) {
        return false;
    }

    public int startTalk() {
        return -1;
    }

    public void stopTalk() {
    }

    public void sendAudio(byte[] data) {
    }

    public void startRecord() {
    }

    public void stopRecord() {
    }

    public void keepConnection() {
    }

    public void resumeConnection() {
    }

    public void release() {
    }

    public void setExitFlag(int flag) {
    }

    public void setClientLimitReached(boolean reached) {
    }

    public void setLiveLoadImg(Device device) {
    }
}
