/*
 * Toolbar event with one immutable type and two optional fields: countText is used with type 2 and
 * showRedPoint with type 1. FileFragment posts type 2 for each count change and type 3 when
 * deletion ends the selection.
 */
package com.ixretro.tosee.event;

/**
 * Main-screen toolbar events: 1 red point for new messages, 2 selected count text, 3 selection
 * ended.
 */
public class ChooseCountEvent {
    private final int type;
    /**
     * false and null unless the poster sets them.
     */
    private boolean showRedPoint;
    private String countText;

    public ChooseCountEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }

    public String getCountText() {
        return countText;
    }

    public void setCountText(String countText) {
        this.countText = countText;
    }
}
