/*
 * Plain holder of one device status reply, with public fields that the parser fills in. Fields
 * that are never set keep false, 0 or null.
 */
package com.ixretro.tosee.bean;

/**
 * A device's status as DoorBell.statuByJson reads it from the device's JSON reply.
 */
public class DevStatus {
    public String sw_ver;
    public String mcu_ver;
    public String mac;
    public String tz;
    public String upg_ver;
    public String ssid;
    public boolean b_dtim_on;
    public boolean led_on;
    public int function_flag;
    public int deviceMode;
    public int flip_angle;
    public int lowpower_push;
    public int anti_freq;
    public int rssi;
    public int rec_time;
    public int sd_total;
    public int sd_used;
    public int pir;
    public int light;
    public int ring_vol;
    public int intercom_vol;
    public int scene;
    public int low_power;
    public int sd_stat;
    public int utn_open;

    /**
     * Leaves out ssid, b_dtim_on, flip_angle, lowpower_push and anti_freq.
     */
    @Override
    public String toString() {
        return "DevStatus{sw_ver=" + sw_ver + ", mcu_ver=" + mcu_ver + ", mac=" + mac + ", tz=" + tz
                + ", upg_ver=" + upg_ver + ", function_flag=" + function_flag + ", deviceMode=" + deviceMode
                + ", rec_time=" + rec_time + ", sd_total=" + sd_total + ", sd_used=" + sd_used
                + ", pir=" + pir + ", light=" + light + ", ring_vol=" + ring_vol
                + ", intercom_vol=" + intercom_vol + ", scene=" + scene + ", low_power=" + low_power
                + ", led_on=" + led_on + ", sd_stat=" + sd_stat + ", utn_open=" + utn_open
                + ", rssi=" + rssi + "}";
    }
}
