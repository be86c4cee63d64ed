/*
 * Event from a LivePlayer naming the player it concerns; the type is fixed on creation.
 */
package com.ixretro.tosee.event;

import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.mian.live.player.LivePlayer;

/**
 * What a LivePlayer tells PlayerPanel: 1 restart the player, 2 hide the controls, 3 login
 * result with the device status.
 */
public class LivePlayerEvent {
    private final int type;
    private final LivePlayer player;
    /**
     * Only type 3 fills success and status; for other types they stay false and null.
     */
    private boolean success;
    private DevStatus status;

    public LivePlayerEvent(int type, LivePlayer player) {
        this.type = type;
        this.player = player;
    }

    public int getType() {
        return type;
    }

    public LivePlayer getPlayer() {
        return player;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DevStatus getStatus() {
        return status;
    }

    public void setStatus(DevStatus status) {
        this.status = status;
    }
}
