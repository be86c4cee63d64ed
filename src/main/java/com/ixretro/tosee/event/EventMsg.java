/*
 * Immutable pair of an event type and one int value; what the value means depends on the type.
 */
package com.ixretro.tosee.event;

/**
 * Live-view panel event for LivePlayerActivity: a type and one int value.
 */
public class EventMsg {
    private final int type;
    private final int value;

    public EventMsg(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
