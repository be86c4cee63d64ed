/*
 * Stores one received push as a greenDAO row linked to its Device through devId. getDevice loads
 * that Device lazily and keeps it until devId changes. The selection flag and the cache fields are
 * transient, so they are neither stored nor serialized.
 */
package com.ixretro.tosee.bean;

import com.ixretro.tosee.greendao.gen.DaoSession;

import java.io.Serializable;

/**
 * A received push (greenDAO entity of table PUSH_MESSAGE): devId points at its device, pushTime
 * holds the recording id and pushTs the local time as yyyyMMddHHmmss.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long id;
    public Long devId;
    public String pushType;
    public String pushTime;
    public String pushTs;
    public int pushPts;

    /**
     * Selection state of the Messages page; not stored.
     */
    public transient boolean isDeleteCheck;

    private transient DaoSession daoSession;
    private transient Device device;
    /**
     * Records the devId that device was resolved for; null means getDevice has not run yet.
     */
    private transient Long deviceResolvedKey;

    public PushMessage() {
    }

    /**
     * Sets only the stored columns; session and device cache stay unset.
     */
    public PushMessage(Long id, Long devId, String pushType, String pushTime, String pushTs, int pushPts) {
        this.id = id;
        this.devId = devId;
        this.pushType = pushType;
        this.pushTime = pushTime;
        this.pushTs = pushTs;
        this.pushPts = pushPts;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * The device of devId, loaded once per key (to-one relation).
     */
    public Device getDevice() {
        // Example: with devId 5, the first call loads device 5 and later calls return it from the
        // cache; after setDevId(7), the next call loads device 7.
        if (deviceResolvedKey == null || !deviceResolvedKey.equals(devId)) {
            // With no session or a null devId, nothing is loaded, but the key still moves to
            // devId, so the previously held device (or null) is returned until devId changes.
            if (daoSession != null && devId != null) {
                device = daoSession.getDeviceDao().load(devId);
            }
            deviceResolvedKey = devId;
        }
        return device;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getPushTs() {
        return pushTs;
    }

    public void setPushTs(String pushTs) {
        this.pushTs = pushTs;
    }

    public int getPushPts() {
        return pushPts;
    }

    public void setPushPts(int pushPts) {
        this.pushPts = pushPts;
    }
}
