/*
 * Stores a device row with public fields and the usual getters and setters that greenDAO uses. The
 * DAO session is held in a transient field, so it is neither saved nor serialized. sid links a
 * device to the relay it is reached through.
 */
package com.ixretro.tosee.bean;

import com.ixretro.tosee.greendao.gen.DaoSession;

import java.io.Serializable;

/**
 * A saved doorbell or relay (greenDAO entity of table DEVICE). sid is the id of the relay the
 * device is reached through, or -1 for a top-level device.
 */
public class Device implements Serializable {
    /**
     * A fixed id keeps serialized Devices readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can stay null before the row is stored.
     */
    public Long id;
    public String devCode;
    public String devNickName;
    public String macAddress;
    public String timeZone;
    public String softwareVersion;
    public String mcuVer;
    public int sdTotal;
    public int sdUsed;
    public int pir;
    public int intercomVolume;
    public int ringVolume;
    public int light;
    public int scene;
    public int recorderOn;
    public int devType;
    public int lowPower;
    public int utnOpen;
    public int pushEventCH;
    public int deviceMode;
    /**
     * Both default to false, like every int field here defaults to 0.
     */
    public boolean ledOn;
    public boolean dtimOn;
    /**
     * Defaults to -1L, so a new Device counts as top-level until setSid changes it.
     */
    public Long sid = -1L;

    /**
     * Null after deserialization until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    /**
     * greenDAO's generated DAO calls this when it attaches a loaded or inserted entity to its
     * session.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getDevNickName() {
        return devNickName;
    }

    public void setDevNickName(String devNickName) {
        this.devNickName = devNickName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getMcuVer() {
        return mcuVer;
    }

    public void setMcuVer(String mcuVer) {
        this.mcuVer = mcuVer;
    }

    public int getSdTotal() {
        return sdTotal;
    }

    public void setSdTotal(int sdTotal) {
        this.sdTotal = sdTotal;
    }

    public int getSdUsed() {
        return sdUsed;
    }

    public void setSdUsed(int sdUsed) {
        this.sdUsed = sdUsed;
    }

    public int getPir() {
        return pir;
    }

    public void setPir(int pir) {
        this.pir = pir;
    }

    public int getIntercomVolume() {
        return intercomVolume;
    }

    public void setIntercomVolume(int intercomVolume) {
        this.intercomVolume = intercomVolume;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getRecorderOn() {
        return recorderOn;
    }

    public void setRecorderOn(int recorderOn) {
        this.recorderOn = recorderOn;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getLowPower() {
        return lowPower;
    }

    public void setLowPower(int lowPower) {
        this.lowPower = lowPower;
    }

    public int getUtnOpen() {
        return utnOpen;
    }

    public void setUtnOpen(int utnOpen) {
        this.utnOpen = utnOpen;
    }

    public int getPushEventCH() {
        return pushEventCH;
    }

    public void setPushEventCH(int pushEventCH) {
        this.pushEventCH = pushEventCH;
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    /**
     * Uses the get prefix for a boolean, matching the accessor names the DAO calls.
     */
    public boolean getLedOn() {
        return ledOn;
    }

    public void setLedOn(boolean ledOn) {
        this.ledOn = ledOn;
    }

    public boolean getDtimOn() {
        return dtimOn;
    }

    public void setDtimOn(boolean dtimOn) {
        this.dtimOn = dtimOn;
    }

    /**
     * Returns a Long object, so a check against -1 needs equals or unboxing; == between two Long
     * objects compares identity, and unboxing a null sid throws NullPointerException.
     */
    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    /**
     * Prints only the fields that identify the device, not its status.
     */
    @Override
    public String toString() {
        return "Device{id=" + id + ", devCode=" + devCode + ", devNickName=" + devNickName
                + ", devType=" + devType + ", sid=" + sid + "}";
    }
}
