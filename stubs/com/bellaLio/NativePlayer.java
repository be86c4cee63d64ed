// Stand-in for the doorbell devices reached over the vendor's native P2P player library, which
// cannot be had: each device code is one simulated doorbell (or relay) kept in memory, with the
// state that its status replies report and that setConfig, sendCommand and the other calls change.
// Settings (Java system properties):
//   nativeplayer.offline         device codes that are offline, comma-separated
//   nativeplayer.admin_password  the devices' admin password (default "admin")
//   nativeplayer.tz              a new device's time zone (default "GMT+00:00")
//   nativeplayer.upg_ver         the firmware a new device offers (default none)
// Live video, playback and recording run on a timer thread and call DoorBell's callbacks as the
// native library does.
package com.bellaLio;

import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NativePlayer {

    private static final int OK = 0;
    private static final int ERROR_TIME_OUT = -3;
    private static final int ERROR_DEVICE_NOT_ONLINE = -6;
    private static final int ERROR_INVALID_SESSION = -11;
    private static final int ERROR_LOGIN_MAX_USERS = -103;
    private static final int ERROR_USER_NOT_AUTHEN = -101;
    private static final int ERROR_MAX_SHARE_USER = -105;
    private static final int ERROR_INVALID_SHARE_CODE = -107;
    private static final int ERROR_HAVE_VERIFYED = -109;
    private static final int ERROR_OPERATE_FAIL = -113;
    private static final int ERROR_OTHER_PLAYING_REC = -115;
    private static final int ERROR_OTHER_INTERCOM = -117;
    private static final int ERROR_OPERATION_IS_FORBIDDEN = -119;
    private static final int MAX_SESSIONS = 4;
    private static final int MAX_SHARE_USERS = 5;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;
    private static final String[] RECORD_TIMES = {"080000", "123000", "184500"};
    private static final int RECORD_SECONDS = 30;

    /** One simulated doorbell or relay. */
    static class Bell {
        final String code;
        final Map<String, Object> status = new LinkedHashMap<>();
        final Map<String, String> shareCodes = new LinkedHashMap<>();
        final Set<String> authorized = new HashSet<>();
        final List<String> subDevices = new ArrayList<>();
        final Map<String, Integer> wifi = new LinkedHashMap<>();
        String owner;
        int batteryPercent = 80;
        int pushChannel;
        long deviceTime;
        long wokenAt;

        Bell(String code) {
            this.code = code;
            int hash = code.hashCode() & 0xFFFFFF;
            status.put("sw_ver", "TS01-DB10-V1.0.3");
            status.put("mcu_ver", "MCU-1.0.2");
            status.put("mac", String.format(Locale.US, "02:54:53:%02X:%02X:%02X", hash >> 16, (hash >> 8) & 0xFF, hash & 0xFF));
            status.put("tz", System.getProperty("nativeplayer.tz", "GMT+00:00"));
            status.put("low_power_mode", false);
            status.put("upg_ver", System.getProperty("nativeplayer.upg_ver", ""));
            status.put("function_flag", 14);
            status.put("device_mode", 0);
            status.put("flip_angle", 0);
            status.put("lowpower_push", 1);
            status.put("anti_freq", 50);
            status.put("rec_on", 15);
            // the card's size and use in KB, as the settings page reads them
            status.put("sd_total", 31166464);
            status.put("sd_used", 1048576);
            status.put("pir_on", 2);
            status.put("light_sensitivity", 6);
            status.put("ring_volume", 10);
            status.put("intercom_volume", 5);
            status.put("scene", 1);
            status.put("low_battery", 0);
            status.put("led_on", true);
            status.put("sd_stat", 0);
            status.put("utn_open", 0);
            status.put("rssi", -50);
            status.put("ssid", "Home-WiFi");
            wifi.put("Home-WiFi", -50);
            wifi.put("Office-5G", -67);
            wifi.put("Garden", -82);
            // a relay reports the two doorbells numbered after it
            String[] parts = code.split("-");
            if (parts.length == 3) {
                try {
                    int number = Integer.parseInt(parts[1]);
                    for (int i = 1; i <= 2; i++) {
                        subDevices.add(String.format(Locale.US, "%s-%06d-%s", parts[0], number + i, parts[2]));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        boolean isBehindRelay() {
            for (Bell bell : bells.values()) {
                if (bell != this && bell.subDevices.contains(code)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One player handle of a DoorBell. */
    static class Session {
        final DoorBell doorBell;
        Bell bell;
        boolean loggedIn;
        boolean video, audio, talk, recPlay, recPlayPaused;
        int recPosition, recLength;
        long speakBytes;
        Surface surface;
        ScheduledFuture<?> videoTask, playTask, recordTask;
        FileOutputStream recordFile;
        long recordSize;

        Session(DoorBell doorBell) {
            this.doorBell = doorBell;
        }
    }

    private static final Map<String, Bell> bells = new HashMap<>();
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static int nextHandle = 1;
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "NativePlayer");
        thread.setDaemon(true);
        return thread;
    });

    private static Bell bell(String code) {
        Bell bell = bells.get(code);
        if (bell == null) {
            bell = new Bell(code);
            bells.put(code, bell);
        }
        return bell;
    }

    private static Session session(int handle) {
        return sessions.get(handle);
    }

    /** The session of a handle that is connected and logged in, or null. */
    private static Session live(int handle) {
        Session session = sessions.get(handle);
        return session != null && session.bell != null && session.loggedIn ? session : null;
    }

    private static boolean isOffline(String code) {
        for (String offline : System.getProperty("nativeplayer.offline", "").split(",")) {
            if (offline.trim().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static int clients(Bell bell) {
        int count = 0;
        for (Session session : sessions.values()) {
            if (session.bell == bell && session.loggedIn) {
                count++;
            }
        }
        return count;
    }

    /** Writes text into a reply buffer as the native layer does: bytes, the rest left zero. */
    private static int reply(byte[] buffer, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > buffer.length) {
            return ERROR_OPERATE_FAIL;
        }
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        return OK;
    }

    // ============================== sessions ==============================

    public static synchronized int createPlayer(DoorBell doorBell, int from) {
        int handle = nextHandle++;
        sessions.put(handle, new Session(doorBell));
        return handle;
    }

    public static synchronized int destroy(int handle) {
        disConnectPlayer(handle);
        sessions.remove(handle);
        return OK;
    }

    public static synchronized int connectPlayer(int handle, String code) {
        Session session = session(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        if (code == null || code.split("-").length != 3) {
            return -4;
        }
        if (isOffline(code)) {
            return ERROR_DEVICE_NOT_ONLINE;
        }
        Bell bell = bell(code);
        // a doorbell behind a relay sleeps until the relay wakes it
        if (bell.isBehindRelay() && System.currentTimeMillis() - bell.wokenAt > 60000L) {
            return ERROR_TIME_OUT;
        }
        session.bell = bell;
        session.loggedIn = false;
        return OK;
    }

    public static synchronized int login(int handle, String uuid, String version, String uuid2) {
        Session session = session(handle);
        if (session == null || session.bell == null) {
            return ERROR_INVALID_SESSION;
        }
        Bell bell = session.bell;
        if (clients(bell) >= MAX_SESSIONS) {
            return ERROR_LOGIN_MAX_USERS;
        }
        if (bell.owner == null) {
            bell.owner = uuid;
        }
        if (!bell.owner.equals(uuid) && !bell.authorized.contains(uuid)) {
            return ERROR_USER_NOT_AUTHEN;
        }
        session.loggedIn = true;
        return OK;
    }

    /** A share code given to userName lets this phone in once. */
    public static synchronized int doAuth(int handle, String userName, String authCode, String uuid) {
        Session session = session(handle);
        if (session == null || session.bell == null) {
            return ERROR_INVALID_SESSION;
        }
        Bell bell = session.bell;
        if (bell.authorized.contains(uuid)) {
            return ERROR_HAVE_VERIFYED;
        }
        String code = bell.shareCodes.get(userName);
        if (code == null || !code.equals(authCode)) {
            return ERROR_INVALID_SHARE_CODE;
        }
        bell.authorized.add(uuid);
        session.loggedIn = true;
        return OK;
    }

    public static synchronized int connectBreak(int handle) {
        return session(handle) == null ? ERROR_INVALID_SESSION : OK;
    }

    public static synchronized int disConnectPlayer(int handle) {
        Session session = session(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        stopPlay(handle, 0);
        stopPlay(handle, 1);
        stopPlay(handle, 2);
        stopPlay(handle, 3);
        stopLocalRec(handle);
        session.bell = null;
        session.loggedIn = false;
        return OK;
    }

    public static synchronized int setExitFlag(int handle, int flag) {
        return session(handle) == null ? ERROR_INVALID_SESSION : OK;
    }

    public static synchronized int adminLogin(int handle, String password) {
        if (live(handle) == null) {
            return ERROR_INVALID_SESSION;
        }
        return System.getProperty("nativeplayer.admin_password", "admin").equals(password) ? OK : -1;
    }

    public static synchronized int setDeviceTime(int handle, int time) {
        Session session = live(handle);
        if (session == null) {
            Session connecting = session(handle);
            if (connecting == null || connecting.bell == null) {
                return ERROR_INVALID_SESSION;
            }
            session = connecting;
        }
        session.bell.deviceTime = time;
        return OK;
    }

    // ============================== status and settings ==============================

    public static synchronized int getStatus(int handle, byte[] json) {
        Session session = session(handle);
        if (session == null || session.bell == null) {
            return ERROR_INVALID_SESSION;
        }
        return reply(json, new JSONObject(session.bell.status).toString());
    }

    public static synchronized int getStatuByKey(int handle, String attribute, byte[] json) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        Bell bell = session.bell;
        try {
            int key = new JSONObject(attribute).getInt("attribute");
            JSONObject answer = new JSONObject();
            switch (key) {
                case DoorBell.P2P_ATTR_LB:
                    // high 16 bits the power state (1 normal, 2 low), low 16 bits the percent
                    int state = ((Integer) bell.status.get("low_battery")) == 0 ? 1 : 2;
                    answer.put("low_battery", (state << 16) | bell.batteryPercent);
                    break;
                case DoorBell.P2P_ATTR_CLIENT:
                    answer.put("client", clients(bell));
                    break;
                case DoorBell.P2P_ATTR_UTN_OPEN:
                    answer.put("utn_open", bell.status.get("utn_open"));
                    break;
                case DoorBell.P2P_WIFI_SIGNAL_STRENTH:
                    answer.put("rssi", ((Integer) bell.status.get("rssi")) * 100);
                    break;
                case DoorBell.P2P_SUB_CHAN:
                    answer.put("sub_chan", bell.pushChannel);
                    break;
                default:
                    return ERROR_OPERATE_FAIL;
            }
            return reply(json, answer.toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    /** Each known key of the JSON changes the device; a request without one fails. */
    public static synchronized int setConfig(int handle, String json) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        Bell bell = session.bell;
        try {
            JSONObject request = new JSONObject(json);
            int changed = 0;
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object old = bell.status.get(key);
                if (old == null || key.equals("sw_ver") || key.equals("mac")) {
                    continue;
                }
                if (old instanceof Boolean) {
                    Object value = request.get(key);
                    bell.status.put(key, value instanceof Boolean ? value : request.getInt(key) != 0);
                } else if (old instanceof Integer) {
                    bell.status.put(key, request.getInt(key));
                } else {
                    bell.status.put(key, request.getString(key));
                }
                changed++;
            }
            return changed > 0 ? OK : ERROR_OPERATE_FAIL;
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    /** Commands: {"sd_format":1} empties the card. */
    public static synchronized int sendCommand(int handle, String json) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        try {
            JSONObject command = new JSONObject(json);
            if (command.optInt("sd_format") == 1 && ((Integer) session.bell.status.get("sd_total")) > 0) {
                session.bell.status.put("sd_used", 0);
                return OK;
            }
        } catch (JSONException ignored) {
        }
        return ERROR_OPERATE_FAIL;
    }

    /** Installs the offered firmware. */
    public static synchronized int upgrade(int handle) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        String offered = (String) session.bell.status.get("upg_ver");
        if (offered.equals("")) {
            return ERROR_OPERATE_FAIL;
        }
        session.bell.status.put("sw_ver", offered);
        session.bell.status.put("upg_ver", "");
        return OK;
    }

    // ============================== sharing ==============================

    public static synchronized int getAuthCode(int handle, String userName, byte[] authCode) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        Bell bell = session.bell;
        if (clients(bell) > 1) {
            return ERROR_OPERATION_IS_FORBIDDEN;
        }
        if (!bell.shareCodes.containsKey(userName) && bell.shareCodes.size() >= MAX_SHARE_USERS) {
            return ERROR_MAX_SHARE_USER;
        }
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        bell.shareCodes.put(userName, code);
        return reply(authCode, code);
    }

    /** {"users":["name",...]} */
    public static synchronized int getAuthUser(int handle, byte[] users) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        if (clients(session.bell) > 1) {
            return ERROR_OPERATION_IS_FORBIDDEN;
        }
        try {
            return reply(users, new JSONObject().put("users", new JSONArray(session.bell.shareCodes.keySet())).toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    public static synchronized int removeAuthUser(int handle, String userName) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        if (clients(session.bell) > 1) {
            return ERROR_OPERATION_IS_FORBIDDEN;
        }
        return session.bell.shareCodes.remove(userName) != null ? OK : ERROR_OPERATE_FAIL;
    }

    // ============================== recordings on the card ==============================

    /** Each of the last three days holds a recording at 08:00, 12:30 and 18:45. */
    private static List<String> recordDays() {
        List<String> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < 3; i++) {
            days.add(0, format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }

    /** {"years":["2026"]} */
    public static synchronized int getRecYearList(int handle, byte[] years) {
        if (live(handle) == null) {
            return ERROR_INVALID_SESSION;
        }
        Set<String> list = new java.util.TreeSet<>();
        for (String day : recordDays()) {
            list.add(day.substring(0, 4));
        }
        try {
            return reply(years, new JSONObject().put("years", new JSONArray(list)).toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    /** {"days":["20261214",...]} */
    public static synchronized int getRecDayList(int handle, String year, byte[] days) {
        if (live(handle) == null) {
            return ERROR_INVALID_SESSION;
        }
        JSONArray list = new JSONArray();
        for (String day : recordDays()) {
            if (day.startsWith(year)) {
                list.put(day);
            }
        }
        try {
            return reply(days, new JSONObject().put("days", list).toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    /** {"files":[{"name":"20261216080000","length":30},...]} */
    public static synchronized int getRecFileList(int handle, String date, byte[] files) {
        if (live(handle) == null) {
            return ERROR_INVALID_SESSION;
        }
        JSONArray list = new JSONArray();
        try {
            if (recordDays().contains(date)) {
                for (String time : RECORD_TIMES) {
                    list.put(new JSONObject().put("name", date + time).put("length", RECORD_SECONDS));
                }
            }
            return reply(files, new JSONObject().put("files", list).toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    public static synchronized int startRecPlay(int handle, String date, String fileName) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        boolean found = fileName != null && fileName.startsWith(date) && recordDays().contains(date);
        if (found) {
            found = false;
            for (String time : RECORD_TIMES) {
                found |= fileName.equals(date + time);
            }
        }
        if (!found) {
            return ERROR_OPERATE_FAIL;
        }
        if (session.video) {
            return -116;
        }
        session.recPlay = true;
        session.recPlayPaused = false;
        session.recPosition = 0;
        session.recLength = RECORD_SECONDS;
        final DoorBell doorBell = session.doorBell;
        timer.execute(() -> doorBell.gotIFrameCallback(1));
        session.playTask = timer.scheduleAtFixedRate(() -> playTick(handle), 1, 1, TimeUnit.SECONDS);
        return OK;
    }

    private static void playTick(int handle) {
        DoorBell doorBell;
        boolean over;
        synchronized (NativePlayer.class) {
            Session session = session(handle);
            if (session == null || !session.recPlay || session.recPlayPaused) {
                return;
            }
            session.recPosition++;
            over = session.recPosition >= session.recLength;
            if (over) {
                session.recPlay = false;
                session.playTask.cancel(false);
            }
            doorBell = session.doorBell;
        }
        doorBell.showKbpsCallback(96.5);
        if (over) {
            doorBell.recPlayOverCallback(0);
        }
    }

    public static synchronized int pauseRecPlay(int handle, int seek) {
        Session session = live(handle);
        if (session == null || !session.recPlay) {
            return ERROR_OPERATE_FAIL;
        }
        session.recPlayPaused = true;
        return OK;
    }

    public static synchronized int reStartRecPlay(int handle) {
        Session session = live(handle);
        if (session == null || !session.recPlay) {
            return ERROR_OPERATE_FAIL;
        }
        session.recPlayPaused = false;
        return OK;
    }

    /** progress in seconds from the start of the recording */
    public static synchronized int seekRecPlay(int handle, int progress) {
        Session session = live(handle);
        if (session == null || !session.recPlay || progress < 0 || progress >= session.recLength) {
            return ERROR_OPERATE_FAIL;
        }
        session.recPosition = progress;
        return OK;
    }

    public static synchronized int startDownloadRec(int handle, String path, String day, String voice, int flag) {
        return live(handle) == null ? ERROR_INVALID_SESSION : ERROR_OPERATE_FAIL;
    }

    public static synchronized int stopDownloadRec(int handle) {
        return live(handle) == null ? ERROR_INVALID_SESSION : OK;
    }

    // ============================== live video, audio, talk ==============================

    public static synchronized int setSurface(int handle, Surface surface) {
        Session session = session(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        session.surface = surface;
        return OK;
    }

    public static synchronized int deleteSurface(int handle) {
        Session session = session(handle);
        if (session != null) {
            session.surface = null;
        }
        return OK;
    }

    /** channel 0 video, 1 audio, 2 talk */
    public static synchronized int startPlay(int handle, int channel) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        if (channel == 0) {
            if (session.recPlay) {
                return ERROR_OTHER_PLAYING_REC;
            }
            session.video = true;
            final DoorBell doorBell = session.doorBell;
            timer.execute(() -> doorBell.gotIFrameCallback(1));
            session.videoTask = timer.scheduleAtFixedRate(() -> doorBell.showKbpsCallback(128.25), 1, 1, TimeUnit.SECONDS);
        } else if (channel == 1) {
            session.audio = true;
        } else if (channel == 2) {
            for (Session other : sessions.values()) {
                if (other != session && other.bell == session.bell && other.talk) {
                    return ERROR_OTHER_INTERCOM;
                }
            }
            session.talk = true;
        } else {
            return ERROR_OPERATE_FAIL;
        }
        return OK;
    }

    /** channel 0 video, 1 audio, 2 talk, 3 playback */
    public static synchronized int stopPlay(int handle, int channel) {
        Session session = session(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        switch (channel) {
            case 0:
                session.video = false;
                if (session.videoTask != null) {
                    session.videoTask.cancel(false);
                    session.videoTask = null;
                }
                break;
            case 1:
                session.audio = false;
                break;
            case 2:
                session.talk = false;
                break;
            case 3:
                session.recPlay = false;
                if (session.playTask != null) {
                    session.playTask.cancel(false);
                    session.playTask = null;
                }
                break;
            default:
                return ERROR_OPERATE_FAIL;
        }
        return OK;
    }

    public static synchronized int putSpeakData(int handle, byte[] data) {
        Session session = live(handle);
        if (session == null || !session.talk) {
            return ERROR_OPERATE_FAIL;
        }
        session.speakBytes += data.length;
        return OK;
    }

    public static synchronized int getVideoWidth(int handle) {
        return VIDEO_WIDTH;
    }

    public static synchronized int getVideoHeight(int handle) {
        return VIDEO_HEIGHT;
    }

    /**
     * The current frame as RGB_565 bytes: colour bars whose shade follows the device code and the
     * second of the clock.
     */
    public static synchronized byte[] snap(int handle) {
        Session session = live(handle);
        if (session == null || !session.video) {
            return null;
        }
        return frame(session.bell.code);
    }

    private static byte[] frame(String code) {
        byte[] frame = new byte[VIDEO_WIDTH * VIDEO_HEIGHT * 2];
        int shade = (int) ((System.currentTimeMillis() / 1000 + (code.hashCode() & 0xFF)) % 32);
        int[] bars = {0xF800, 0x07E0, 0x001F, 0xFFE0, 0x07FF, 0xF81F, 0xFFFF, shade * 0x0841};
        for (int y = 0; y < VIDEO_HEIGHT; y++) {
            for (int x = 0; x < VIDEO_WIDTH; x++) {
                int color = bars[x * bars.length / VIDEO_WIDTH];
                int index = (y * VIDEO_WIDTH + x) * 2;
                frame[index] = (byte) color;
                frame[index + 1] = (byte) (color >> 8);
            }
        }
        return frame;
    }

    /** Writes one frame a second to path while recording; recordCallback tells the size. */
    public static synchronized int startLocalRec(int handle, String path) {
        Session session = live(handle);
        if (session == null || session.recordFile != null) {
            return ERROR_OPERATE_FAIL;
        }
        try {
            session.recordFile = new FileOutputStream(path);
        } catch (IOException e) {
            return ERROR_OPERATE_FAIL;
        }
        session.recordSize = 0;
        session.recordTask = timer.scheduleAtFixedRate(() -> recordTick(handle), 0, 1, TimeUnit.SECONDS);
        return OK;
    }

    private static void recordTick(int handle) {
        DoorBell doorBell;
        long size;
        synchronized (NativePlayer.class) {
            Session session = session(handle);
            if (session == null || session.recordFile == null || session.bell == null) {
                return;
            }
            byte[] frame = frame(session.bell.code);
            try {
                session.recordFile.write(frame);
                session.recordSize += frame.length;
            } catch (IOException e) {
                return;
            }
            doorBell = session.doorBell;
            size = session.recordSize;
        }
        doorBell.recordCallback(0, (int) Math.min(size, Integer.MAX_VALUE));
    }

    public static synchronized int stopLocalRec(int handle) {
        Session session = session(handle);
        if (session == null || session.recordFile == null) {
            return ERROR_OPERATE_FAIL;
        }
        session.recordTask.cancel(false);
        try {
            session.recordFile.close();
        } catch (IOException ignored) {
        }
        session.recordFile = null;
        return OK;
    }

    // ============================== relay ==============================

    /** Wakes a doorbell behind the connected relay, so it can be connected for a minute. */
    public static synchronized int wakeSubDevice(int handle, String code) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        if (!session.bell.subDevices.contains(code) || isOffline(code)) {
            return ERROR_OPERATE_FAIL;
        }
        bell(code).wokenAt = System.currentTimeMillis();
        return OK;
    }

    /** {"devices":[{"did":"TOSEE-000101-AAAAA","type":1},...]} */
    public static synchronized int getRelaySubDevices(int handle, byte[] devices) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        JSONArray list = new JSONArray();
        try {
            for (String code : session.bell.subDevices) {
                list.put(new JSONObject().put("did", code).put("type", 1));
            }
            return reply(devices, new JSONObject().put("devices", list).toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    /** {"wifi":[{"ssid":"Home-WiFi","rssi":-50},...]} */
    public static synchronized int getRelayWifiList(int handle, byte[] wifiList) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        JSONArray list = new JSONArray();
        try {
            for (Map.Entry<String, Integer> network : session.bell.wifi.entrySet()) {
                list.put(new JSONObject().put("ssid", network.getKey()).put("rssi", network.getValue()));
            }
            return reply(wifiList, new JSONObject().put("wifi", list).toString());
        } catch (JSONException e) {
            return ERROR_OPERATE_FAIL;
        }
    }

    /** Joins a listed network; a WPA password has at least 8 characters. */
    public static synchronized int switchRelayWifi(int handle, String ssid, String password) {
        Session session = live(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION;
        }
        Integer rssi = session.bell.wifi.get(ssid);
        if (rssi == null || password == null || password.length() < 8) {
            return ERROR_OPERATE_FAIL;
        }
        session.bell.status.put("ssid", ssid);
        session.bell.status.put("rssi", rssi);
        return OK;
    }
}
