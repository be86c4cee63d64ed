/*
 * Result event with only its type fixed; the other public fields are set after construction as the
 * type needs, and fields that are not set keep 0, 0.0 or null.
 */
package com.ixretro.tosee.event;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.bean.DevStatus;

/**
 * What a DoorBell posts on EventBus. type names the operation (1 connect, 2 admin login, 3 share
 * code, 4 users, 5 remove user, 6 status, 8-10 record lists, 11-13 playback and errors, 14 one
 * status key, 15 forbidden, 16-19 callbacks, 20 relay devices, 21 relay wifi list).
 */
public class PlayerEvent {
    public final int type;
    public int result;
    public int errorType;
    public String message;
    public String content;
    public DevStatus devStatus;
    public DoorBell doorBell;
    public int from;
    public double kbps;

    public PlayerEvent(int type) {
        this.type = type;
    }
}
