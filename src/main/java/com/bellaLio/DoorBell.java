/*
 * Wraps one native player session for a door-bell device, held as the int handle that
 * NativePlayer.createPlayer returns. connect() queues a job on a single-thread executor. The job
 * connects, logs in and if needed authorizes, either directly or by first waking the device
 * through a relay. It reports the outcome as a type-1 PlayerEvent on EventBus. Most command
 * methods act only while the handle is nonzero and the state is connected, and report through
 * PlayerEvent type codes or return values; some block the caller while others queue behind the
 * connect job. mLock pairs the stop and destroy flags with the native break-and-disconnect calls.
 */
package com.bellaLio;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Surface;

import com.ixretro.tosee.R;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SpUtil;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one device session; the handle made in the constructor is released only by
 * destroy(), which also sets it to 0 so every handle-checked method then does nothing.
 */
public class DoorBell {
    /**
     * Used only when mDevice.sid is not -1; the connect job then dereferences it, so it must be
     * set before connect() for relayed devices.
     */
    public Device mRelay;

    public int mFrom;

    /**
     * connect() returns silently while this is null; its devCode, sid, deviceMode and devType
     * steer the connect job and statuByJson.
     */
    public Device mDevice;

    /**
     * Native session handle; 0 means createPlayer gave none or destroy() ran, and connect() then
     * posts CONNECT_FAILED at once instead of queuing.
     */
    private int mPlayerHandler;

    /**
     * Set under mLock by destroy(); connect(), the connect job and the getStatuBy* methods check
     * it so no work starts on a torn-down session.
     */
    private boolean isDestroy = false;

    /**
     * Holds one of the CONNECT_STATE_* values; written both by the executor thread and by
     * disConnect() or connectEnd(), and read by isConnected(), which nearly every command method
     * uses as its gate.
     */
    private int mConnectState = CONNECT_STATE_IDLE;

    /**
     * Each flag marks one native stream as started so a second start is skipped; the stop methods
     * clear them even when not connected, so a lost session does not leave a flag stuck on.
     */
    private boolean isVideoStrat;
    private boolean isAudioStart;
    private boolean isTalkingStart;
    private boolean isRecPlayStart;
    /**
     * Set by disConnect() and cleared by connect() when it queues a connect run.
     */
    private boolean isStopConnect;

    /**
     * The native result of the last failed connectPlayer, so a final failure can tell an offline
     * device apart.
     */
    private int lastConnectError;

    /**
     * Held around the stop and destroy flags and each native break-and-disconnect pair, and around
     * the final event post, so a disConnect() either lands before that post, which then is
     * skipped, or after it, never in between.
     */
    private Lock mLock = new ReentrantLock();

    /**
     * 设备连接标志：未连接
     */
    private static final int CONNECT_STATE_IDLE = 1;

    /**
     * 设备连接标志：连接中
     */
    private static final int CONNECT_STATE_CONNECTING = 2;

    /**
     * 设备连接标志：已连接
     */
    private static final int CONNECT_STATE_CONNECTED = 3;

    public static final int POWER_STATE_UNKNOW = 0;
    public static final int POWER_STATE_NORMAL = 1;
    public static final int POWER_STATE_LOW_ALARM = 2;
    public static final int POWER_STATE_CHARGING = 3;
    public static final int POWER_STATE_CHARGEND = 4;
    public static final int POWER_STATE_WIRE = 5;


    /**
     * 连接标志：成功
     */
    public static final int CONNECT_SUCC = 1;

    /**
     * 连接标志：登录失败
     */
    public static final int CONNECT_FAILED = 2;

    /**
     * 连接标志：无网络或者设备不在线
     */
    public static final int CONNECT_NOT_ONLINE = 3;

    /**
     * P2P_FLAG_NONE is sent right after a successful connect; P2P_FLAG_CONN_PRE_EXIT is sent by
     * playAbnormalCallback.
     */
    public static final int P2P_FLAG_NONE = 0;
    public static final int P2P_FLAG_CONN_PRE_EXIT = 1;

    public static final int P2P_LOW_POWER = 28;
    public static final int P2P_ATTR_LB = 5;
    public static final int P2P_ATTR_LPM = 6;
    public static final int P2P_ATTR_REC_ON = 9;
    public static final int P2P_ATTR_LED_ON = 10;
    public static final int P2P_ATTR_PIR_ON = 11;
    public static final int P2P_ATTR_LIGHT_SENS = 12;
    public static final int P2P_ATTR_RING_VOL = 13;
    public static final int P2P_ATTR_INTERCOM_VOL = 14;
    public static final int P2P_ATTR_SCENE = 15;
    public static final int P2P_ATTR_CLIENT = 17;
    public static final int P2P_WIFI_SIGNAL_STRENTH = 22;  //wifi信号强度
    public static final int P2P_SUB_CHAN = 25;
    public static final int P2P_CFG_PHOTO_FLIP = 27;

    public static final int P2P_CFG_KEY_ANTI_FREQ = 30;
    public static final int P2P_ATTR_UTN_OPEN = 20;

    // 错误码定义
    public static final int ERROR_P2P_USER_NOT_AUTHEN = -101; // 门铃未分享，仍需校验
    /**
     * innerConnect handles this code exactly like ERROR_P2P_LOGIN_MAX_USERS and reports -103 for
     * both.
     */
    public static final int ERROR_P2P_MAX_SESSION = -17; // 超过最大连接数
    public static final int ERROR_P2P_LOGIN_MAX_USERS = -103;// 超过最大登入数
    public static final int ERROR_P2P_MAX_SHARE_USER = -105; // 有效分享用户超过最大值
    public static final int ERROR_P2P_MAX_VERIFY_USER = -106; // 未验证用户超过最大值
    public static final int ERROR_P2P_INVALID_SHARE_CODE = -107; // 校验码不一致或已验证
    public static final int ERROR_P2P_HAVE_VERIFYED = -109; // 该设备已经验证过

    /**
     * Many command methods group -25, -3 and -13 as the abnormal case and report it as a type-13
     * event or errorType 13.
     */
    private static final int ERROR_P2P_SESSION_CLOSED_TIMEOUT = -13; // P2P连接已断开，且超时未连上！
    private static final int ERROR_P2P_DEVICE_NOT_ONLINE = -6; // 设备不在线
    private static final int ERROR_P2P_TIME_OUT = -3; // P2P操作超时
    private static final int ERROR_P2P_OTHER_PLAYING_REC = -115; //当前正在回放录像
    private static final int ERROR_P2P_OTHER_PLAYING_LIVE = -116; //当前正在监视视频
    private static final int ERROR_P2P_DEVICE_RETURN_WRONG_DATA = -25; //设备端回复了错误的数据
    private static final int ERROR_P2P_OTHER_INTERCOM = -117; //其它手机正在对讲
    private static final int ERROR_P2P_OPERATE_FAIL = -113; //操作失败
    private static final int ERROR_P2P_OPERATION_IS_FORBIDDEN = -119; // 当前操作禁止

    private static final String TAG = "DoorBell";

    /**
     * Passes this instance and from to the native side; if the returned handle is 0, connect()
     * posts CONNECT_FAILED and handle-checked methods do nothing.
     */
    public DoorBell(int from) {
        mPlayerHandler = NativePlayer.createPlayer(this, from);
    }

    /**
     * One worker thread, so the connect job, status queries and auth calls run strictly in queue
     * order and a query queued during a connect waits for it; destroy() shuts it down and nulls
     * it.
     */
    private ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Runs on the single executor, so it re-checks the same guard as connect(): a second connect()
     * queued before the first finished would otherwise start over a live session. It also returns
     * when disConnect() ran after the connect() that queued it. A return of -2
     * from innerConnect means connectEnd has already posted the event and reset the state, so this
     * method returns without posting again.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {

            if (mDevice == null || mConnectState == CONNECT_STATE_CONNECTING || mConnectState == CONNECT_STATE_CONNECTED || isDestroy || isStopConnect) {
                return;
            }
            Logger.log(TAG, "connecting", false, true);
            // Cleared per run so a CONNECT_NOT_ONLINE result reflects only this run's
            // connectPlayer failures.
            lastConnectError = 0;

            int ret = -1;
            int failedPasses = 0;

            // One event serves every pass; message holds the latest failure text, and result is
            // set only on success, on the final failure, or by connectEnd inside innerConnect.
            PlayerEvent playerEvent = new PlayerEvent(1);
            playerEvent.doorBell = DoorBell.this;

            // At most two outer attempts. failedPasses counts failed passes and the second failure
            // breaks with CONNECT_FAILED, or CONNECT_NOT_ONLINE for an offline device. Each
            // innerConnect tries up to 8 times, so a direct device can see up to 16 connectPlayer
            // calls. Through a relay it can see 16 for the relay plus 16 for the device.
            do {
                mConnectState = CONNECT_STATE_CONNECTING;

                // 经中继连接
                if (mDevice.sid != -1) {
                    // Relay path: connect and log in to the relay, ask it to wake the sub-device,
                    // tear the relay session down, then connect to the device itself on the same
                    // handle.
                    ret = innerConnect(mRelay, playerEvent);
                    Logger.print(TAG, " relay connect did : " + mRelay.devCode + " , ret : " + ret, true);

                    // -2 means connectEnd already posted the event and set the state to idle, so
                    // posting again here would send a duplicate.
                    if (ret == -2) {
                        return;
                    }

                    // A stop or destroy during the relay attempt ends the run before the wake call
                    // reaches the device.
                    if (innerConnectBreak()) return;

                    if (ret == 0) {
                        // Only reached after a successful relay login; on a nonzero result the
                        // pass fails without trying the device.
                        ret = NativePlayer.wakeSubDevice(mPlayerHandler, mDevice.devCode);
                        Logger.print(TAG, " wakeSubDevice did : " + mDevice.devCode + " , ret : " + ret, true);
                        // The relay session must be closed before innerConnect reuses the handle
                        // for the device; holding mLock keeps this pair from interleaving with
                        // disConnect() or destroy() on another thread.
                        mLock.lock();
                        NativePlayer.connectBreak(mPlayerHandler);
                        NativePlayer.disConnectPlayer(mPlayerHandler);
                        mLock.unlock();
                        if (ret == 0) {
                            ret = innerConnect(mDevice, playerEvent);
                            Logger.print(TAG, "connect did : " + mDevice.devCode + " , ret : " + ret, true);
                            if (ret == -2) {
                                return;
                            }
                        } else {
                            // Records the wake failure against the device code; ret stays nonzero,
                            // so the pass counts as failed below.
                            playerEvent.message = getErrorDidStr(mDevice.devCode, ret);
                        }
                    }
                } else {
                    ret = innerConnect(mDevice, playerEvent);
                    Logger.print(TAG, "connect did : " + mDevice.devCode + " , ret : " + ret, true);
                    if (ret == -2) {
                        return;
                    }
                }

                // Second stop check, for a disConnect() or destroy() that arrived while the device
                // connect was running.
                if (innerConnectBreak()) return;

                if (ret == 0) {
                    // Fills playerEvent.devStatus before the success event is posted; if the
                    // status read fails, devStatus is null but the connect still counts as
                    // successful.
                    statuByJson(playerEvent, false);
                    if (mDevice.deviceMode == 1) {
                        // Phone clock in whole seconds since the epoch; for example 1700000123456
                        // ms becomes 1700000123.
                        int time = (int) (System.currentTimeMillis() / 1000);
                        setDeviceTime(time);
                    }
                    // The state must be connected before setExitFlag, which does nothing unless
                    // isConnected() is true.
                    mConnectState = CONNECT_STATE_CONNECTED;
                    setExitFlag(P2P_FLAG_NONE);
                    playerEvent.result = CONNECT_SUCC;
                    // Zero ends the do-while, whose condition needs at least one failed pass.
                    failedPasses = 0;
                } else {
                    failedPasses++;
                    mLock.lock();
                    NativePlayer.connectBreak(mPlayerHandler);
                    NativePlayer.disConnectPlayer(mPlayerHandler);
                    mLock.unlock();
                    // The first failed pass retries after 100 ms; the second ends the run. Only a
                    // -6 from connectPlayer in the last innerConnect gives CONNECT_NOT_ONLINE, so
                    // login or auth failures always give CONNECT_FAILED.
                    if (failedPasses > 1) {
                        playerEvent.result = lastConnectError == ERROR_P2P_DEVICE_NOT_ONLINE
                                ? CONNECT_NOT_ONLINE : CONNECT_FAILED;
                        mConnectState = CONNECT_STATE_IDLE;
                        Logger.log(TAG, "errorNum : " + failedPasses + " connect break;", false, true);
                        break;
                    }
                    // Short pause between the two passes after the failed session was torn down.
                    SystemClock.sleep(100);
                }
            } while (failedPasses > 0 && ret != 0 && !isStopConnect);

            // Checked under mLock so no event is posted once disConnect() or destroy() has begun.
            mLock.lock();
            if (!isStopConnect && !isDestroy) {
                EventBus.getDefault().post(playerEvent);
            }
            mLock.unlock();
        }

    };


    /**
     * Posts a type-4 event; on success content holds the user list, on -119 errorType is 15, and
     * result is never set.
     */
    private Runnable GetAuthUserRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerEvent event = new PlayerEvent(4);
            // new String(...).trim() drops the trailing zero bytes of the unused buffer; for
            // example "ab" followed by 1022 zero bytes becomes "ab".
            byte[] users = new byte[1024];
            int ret = NativePlayer.getAuthUser(mPlayerHandler, users);
            Logger.log(TAG, "getAuthUsers , ret : " + ret, false, true);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                event.errorType = 15;
            } else if (ret == 0) {
                event.content = new String(users).trim();
            }
            EventBus.getDefault().post(event);
        }
    };


    /**
     * Tries connectPlayer up to 8 times on the one handle, logging in after each connect and
     * authorizing when login asks for it. Returns 0 on success, -1 when all tries fail or a stop
     * cuts them short, and -2 after connectEnd has already posted a final failure.
     */
    private int innerConnect(Device device, PlayerEvent playerEvent) {
        int ret = -1;
        int errorCode = -1;
        // The loop ends on success, after 8 tries, or once isStopConnect is set; if it is set
        // before the first try, no call is made and -1 comes back.
        for (int errorNum = 0; errorNum < 8 && ret != 0 && !isStopConnect; errorNum++) {
            ret = NativePlayer.connectPlayer(mPlayerHandler, device.devCode);
            Logger.print(TAG, " connect ret ：" + ret + " count : " + errorNum, true);
            // isStopConnect is checked again so a stop during connectPlayer skips the login.
            if (ret == 0 && !isStopConnect) {
                String uuid = SpUtil.getString("UUID");
                // The stored "UUID" string is passed as both the first and last login arguments
                // and is also passed to doAuth.
                ret = NativePlayer.login(mPlayerHandler, uuid, "1.0.0", uuid);
                Logger.print(TAG, "UUID : " + uuid + " , login ret ：" + ret + " count : " + errorNum, true);
                // Session limits cannot be fixed by retrying, so the run ends at once with -103
                // for either code.
                if (ret == ERROR_P2P_LOGIN_MAX_USERS || ret == ERROR_P2P_MAX_SESSION) {
                    connectEnd(device.devCode, playerEvent, ERROR_P2P_LOGIN_MAX_USERS);
                    return -2;
                }

                // Any result other than -101 either succeeds with 0 and ends the loop, or tears
                // the session down so the next try starts fresh.
                if (ret != ERROR_P2P_USER_NOT_AUTHEN) {
                    if (ret != 0) {
                        NativePlayer.connectBreak(mPlayerHandler);
                        NativePlayer.disConnectPlayer(mPlayerHandler);
                    }
                } else {
                    // The verify code is stored in SpUtil under the device's own devCode; a null
                    // or empty value ends the run with -107.
                    String didVerifyCode = SpUtil.getString(device.devCode);
                    Logger.print(TAG, " didVerifyCode : " + (didVerifyCode == null ? "null" : "***"), true);
                    if ((didVerifyCode == null) || (didVerifyCode.equals(""))) {
                        connectEnd(device.devCode, playerEvent, ERROR_P2P_INVALID_SHARE_CODE);
                        return -2;
                    }

                    String userName = null;
                    String authCode = null;

                    // Two stored formats are read: JSON with "name" and "code", or a query-style
                    // string. If the text is not JSON, the catch block reads the second format.
                    try {
                        JSONObject object = new JSONObject(didVerifyCode);
                        userName = object.getString("name");
                        authCode = object.getString("code");
                    } catch (JSONException e) {
                        // Query form: for "x?c=1234&d=D&n=bob&t=9" the code is "1234" and the name
                        // "bob". If "&d=" or "&t=" is missing, indexOf gives -1 and substring
                        // throws, and that exception is not caught here.
                        authCode = didVerifyCode.substring(
                                didVerifyCode.indexOf("c=") + 2,
                                didVerifyCode.indexOf("&d="));
                        userName = didVerifyCode.substring(
                                didVerifyCode.indexOf("&n=") + 3,
                                didVerifyCode.indexOf("&t="));
                    }
                    ret = NativePlayer.doAuth(mPlayerHandler, userName, authCode, uuid);
                    Logger.print(TAG, " doAuth userName : " + userName + " , ret : " + ret, true);
                    // -109 means this phone is already verified, so it counts as a successful
                    // login.
                    if (ret == ERROR_P2P_HAVE_VERIFYED) {
                        ret = 0;
                    } else if (ret == ERROR_P2P_INVALID_SHARE_CODE) {
                        connectEnd(device.devCode, playerEvent, ERROR_P2P_INVALID_SHARE_CODE);
                        return -2;
                    } else if (ret == ERROR_P2P_MAX_VERIFY_USER) {
                        connectEnd(device.devCode, playerEvent, ERROR_P2P_MAX_VERIFY_USER);
                        return -2;
                    } else if (ret != 0) {
                        // Other auth failures tear the session down and the loop tries again.
                        NativePlayer.connectBreak(mPlayerHandler);
                        NativePlayer.disConnectPlayer(mPlayerHandler);
                    }
                }

            } else {
                // Only connectPlayer failures set lastConnectError, so the offline check in the
                // connect job sees only transport errors.
                playerEvent.message = getErrorDidStr(device.devCode, ret);
                lastConnectError = ret;
            }
        }

        // Any nonzero ret, including a login error left from the last try, is reduced to -1.
        if (ret == 0) {
            errorCode = 0;
        }

        return errorCode;
    }

    /**
     * Ends the connect run for good: records the error text, closes the session, sets the state to
     * idle and posts the event with the negative native code in result instead of a CONNECT_*
     * value. It does not check isStopConnect.
     */
    private void connectEnd(String devCode, PlayerEvent playerEvent, int ret) {
        playerEvent.message = getErrorDidStr(devCode, ret);
        NativePlayer.connectBreak(mPlayerHandler);
        NativePlayer.disConnectPlayer(mPlayerHandler);
        mConnectState = CONNECT_STATE_IDLE;
        playerEvent.result = ret;
        EventBus.getDefault().post(playerEvent);
    }

    /**
     * Returns true when the connect job must stop. After a stop it closes the session and sets the
     * state to idle; after destroy it only returns, leaving the handle to destroy().
     */
    private boolean innerConnectBreak() {
        mLock.lock();
        if (isStopConnect) {
            Logger.log(TAG, " isStopConnect", false, true);
            NativePlayer.connectBreak(mPlayerHandler);
            NativePlayer.disConnectPlayer(mPlayerHandler);
            mConnectState = CONNECT_STATE_IDLE;
            mLock.unlock();
            return true;
        }
        if (isDestroy) {
            mLock.unlock();
            return true;
        }
        mLock.unlock();

        return false;
    }

    /**
     * Builds the short error tag shown to users. For did "P-123-Q" and error -6 it gives "123-6",
     * plus "A" if mDevice.devCode contains "TOSEE" or "B" if it contains "TOUSA". A did without
     * exactly three dash-separated parts is used whole, so "ABC123" gives "ABC123-6".
     */
    private String getErrorDidStr(String did, int error) {
        String[] cols = did.split("-");
        if (cols.length == 3) {
            String suffix = "";

            // The suffix always comes from mDevice.devCode, even when did is the relay's code.
            if (mDevice.devCode.contains("TOSEE")) {
                suffix = "A";
            } else if (mDevice.devCode.contains("TOUSA")) {
                suffix = "B";
            }
            return String.format(Locale.getDefault(), "%s%d%s", cols[1], error, suffix);

        } else {
            return String.format(Locale.getDefault(), "%s%d", did, error);
        }
    }

    /**
     * Checked on the caller's thread; because destroy() sets isDestroy before nulling the
     * executor, this guard also keeps execute() from running on a null executor.
     */
    public void connect() {
        if (mDevice == null || mConnectState == CONNECT_STATE_CONNECTING || mConnectState == CONNECT_STATE_CONNECTED || isDestroy) {
            return;
        }

        // isStopConnect is cleared only here, so a disConnect() made before this call does not
        // cancel the new run.
        if (mPlayerHandler != 0) {
            isStopConnect = false;
            mSingleExecutor.execute(connectRunnable);
        } else {
            mConnectState = CONNECT_STATE_IDLE;
            PlayerEvent playerEvent = new PlayerEvent(1);
            playerEvent.doorBell = this;
            playerEvent.result = CONNECT_FAILED;
            EventBus.getDefault().post(playerEvent);
        }
    }

    public boolean isConnected() {
        return mConnectState == CONNECT_STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return mConnectState == CONNECT_STATE_CONNECTING;
    }

    /**
     * Sets isStopConnect first, under mLock, so a running connect job ends at its next check and
     * skips its final post. Returns the disConnectPlayer result. It does not reset the stream
     * flags; later stop calls clear them through their not-connected branches.
     */
    public int disConnect() {
        mLock.lock();
        isStopConnect = true;
        int ret = NativePlayer.connectBreak(mPlayerHandler);
        Logger.print(TAG, " ConnectBreak ,ret : " + ret, true);
        ret = NativePlayer.disConnectPlayer(mPlayerHandler);
        Logger.print(TAG, " disConnectPlayer ,ret : " + ret, true);
        mConnectState = CONNECT_STATE_IDLE;
        mLock.unlock();
        return ret;
    }

    /**
     * Sets isDestroy, cancels the executor and frees the native handle, all under mLock; a second
     * call skips both blocks because the executor is null and the handle is 0.
     */
    public void destroy() {
        mLock.lock();
        isDestroy = true;
        // shutdownNow drops queued jobs and interrupts a running one; the field is nulled so
        // handle-checked methods, which see a 0 handle, never reach execute().
        if (mSingleExecutor != null && !mSingleExecutor.isShutdown()) {
            mSingleExecutor.shutdownNow();
            mSingleExecutor = null;
        }

        if (mPlayerHandler != 0) {
            NativePlayer.destroy(mPlayerHandler);
            mPlayerHandler = 0;
            Logger.print(TAG, " destroy", true);
        }
        mLock.unlock();
    }

    /**
     * Sends the flag only while connected, which is why the connect job sets the connected state
     * before calling it.
     */
    public void setExitFlag(int flag) {
        if (mPlayerHandler != 0 && isConnected()) {
            Logger.print(TAG, "PPCS setExitFlag flag :  " + flag, true);
            NativePlayer.setExitFlag(mPlayerHandler, flag);
        }
    }

    /**
     * 管理员登入
     */
    public void adminLogin(final String pwd) {
        // Blocks the caller on the native login and posts a type-2 event whose result is the
        // native code, or -1 when not connected.
        PlayerEvent event = new PlayerEvent(2);
        if (mPlayerHandler != 0 && isConnected()) {
            int ret = NativePlayer.adminLogin(mPlayerHandler, pwd);
            Logger.log(TAG, " adminLogin , ret :" + ret, false, true);
            event.result = ret;
            EventBus.getDefault().post(event);
        } else {
            Logger.log(TAG, "adminLogin --- not connected!", false, true);
            event.result = -1;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 获取认证码
     *
     * @param userName 自定义用户名
     */
    public void getAuthCode(final String userName) {
        // The type-3 event is created here and filled on the executor thread; result holds the
        // native code, message the trimmed code text on success, and errorType 15 marks -119.
        PlayerEvent event = new PlayerEvent(3);
        if (mPlayerHandler != 0 && isConnected()) {
            // Queued behind any running connect job; the 128-byte buffer bounds the returned code
            // text.
            mSingleExecutor.execute(() -> {
                byte[] authCode = new byte[128];
                int ret = NativePlayer.getAuthCode(mPlayerHandler, userName, authCode);

                event.result = ret;
                if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                    event.errorType = 15;
                } else if (ret == 0) {
                    event.message = new String(authCode).trim();
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getAuthCode not connected!", false, true);
            event.result = -1;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * When not connected, the type-4 event is posted with no content and no result set.
     */
    public void getAuthUsers() {
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(GetAuthUserRunnable);
        } else {
            Logger.log(TAG, "getAuthUsers --- not connected!", false, true);
            PlayerEvent playerEvent = new PlayerEvent(4);
            EventBus.getDefault().post(playerEvent);
        }
    }

    /**
     * @param userName 指定要删除的用户名
     */
    public void removeAuthUser(final String userName) {
        // Posts a type-5 event with the native code in result, or -1 when not connected; -119 also
        // sets errorType 15.
        PlayerEvent event = new PlayerEvent(5);
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {
                int ret = NativePlayer.removeAuthUser(mPlayerHandler, userName);
                event.result = ret;
                if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                    event.errorType = 15;
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "removeAuthUser --- not connected!", false, true);
            event.result = -1;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Posts a type-8 event. Busy with live or playback gives errorType 15 with result unset; the
     * abnormal codes give errorType 13 and result -1.
     */
    public void getRecYearList() {
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {
                PlayerEvent event = new PlayerEvent(8);
                byte[] years = new byte[1024 * 10];

                int ret = NativePlayer.getRecYearList(mPlayerHandler, years);

                if (ret == ERROR_P2P_OTHER_PLAYING_LIVE || ret == ERROR_P2P_OTHER_PLAYING_REC) {
                    event.errorType = 15;
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    event.errorType = 13;
                    event.result = -1;
                    Logger.log(TAG, " getRecDayList TYPE_PLAY_ABNORMAL! ret : " + ret, false, true);
                } else {
                    // Every other code, including other failures, is passed through with the
                    // buffer text, so receivers must check result before using message.
                    event.result = ret;
                    event.message = new String(years).trim();
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getRecDayList --- not connected!", false, true);
            PlayerEvent event = new PlayerEvent(8);
            event.result = -1;
            event.message = "";
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Same outcome scheme as getRecYearList but for one year, posted as type 9 and read into a
     * 25600-byte buffer.
     */
    public void getRecDayList(final String year) {
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {

                PlayerEvent event = new PlayerEvent(9);
                byte[] days = new byte[1024 * 25];

                int ret = NativePlayer.getRecDayList(mPlayerHandler, year, days);

                if (ret == ERROR_P2P_OTHER_PLAYING_LIVE || ret == ERROR_P2P_OTHER_PLAYING_REC) {
                    event.errorType = 15;
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    event.errorType = 13;
                    event.result = -1;
                    Logger.log(TAG, " getRecDayList TYPE_PLAY_ABNORMAL! ret : " + ret, false, true);
                } else {
                    event.result = ret;
                    event.message = new String(days).trim();
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getRecDayList --- not connected!", false, true);
            PlayerEvent event = new PlayerEvent(9);
            event.result = -1;
            event.message = "";
            EventBus.getDefault().post(event);
        }
    }


    /**
     * Posts a type-10 event; the 62464-byte buffer's text goes into content, not message. It has
     * no busy case, and result is set only for the abnormal codes.
     */
    public void getRecFileList(final String date) {
        PlayerEvent event = new PlayerEvent(10);
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {
                byte[] files = new byte[1024 * 61];
                int ret = NativePlayer.getRecFileList(mPlayerHandler, date, files);

                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    event.errorType = 13;
                    event.result = -1;
                    Logger.log(TAG, " getRecFileList TYPE_PLAY_ABNORMAL! ret : " + ret, false, true);
                } else {
                    // Any non-abnormal code, failures included, puts the buffer text in content
                    // with result left unset.
                    event.content = new String(files).trim();
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getRecFileList --- not connected!", false, true);
            event.content = "";
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Starts playback of one recorded file and returns whether playback is running after the call,
     * so it also returns true if it was already started.
     */
    public boolean startRecPlay(String date, String fileName) {
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isRecPlayStart) {
                int ret = NativePlayer.startRecPlay(mPlayerHandler, date, fileName);
                if (ret == ERROR_P2P_OTHER_PLAYING_LIVE || ret == ERROR_P2P_OTHER_PLAYING_REC) {
                    //当前正在监视，不能监视视频
                    Logger.log(TAG, " startRecPlay ERROR_P2P_OTHER_PLAYING_LIVE! ret : " + ret, false, true);
                    PlayerEvent event = new PlayerEvent(15);
                    EventBus.getDefault().post(event);
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    PlayerEvent event = new PlayerEvent(13);
                    EventBus.getDefault().post(event);
                    Logger.log(TAG, String.format(Locale.getDefault(), "Start folderName : %s , fileName : %s ret : %d", date, fileName, ret), false, true);
                } else if (ret == 0 || ret == 3) {
                    //成功
                    Logger.log(TAG, " startRecPlay success! ret : " + ret, false, true);
                    // Both 0 and 3 count as started.
                    isRecPlayStart = true;
                } else if (ret == -202) {//视频不完整
                    PlayerEvent event = new PlayerEvent(-202);
                    EventBus.getDefault().post(event);
                    Logger.log(TAG, String.format("VIDEO_INCOMPLETE %d", ret), false, true);
                } else {
                    //失败
                    PlayerEvent event = new PlayerEvent(1111);
                    EventBus.getDefault().post(event);
                    Logger.log(TAG, String.format(Locale.getDefault(), "Start folderName : %s , fileName : %s ret : %d", date, fileName, ret), false, true);
                }
            } else {
                Logger.log(TAG, " startRecPlay is start !!", false, true);
            }
        } else {
            Logger.log(TAG, "startRecPlay --- not connected!", false, true);
        }

        // Each failure branch posts its own event type (15, 13, -202 or 1111) and leaves the flag
        // false.
        return isRecPlayStart;
    }

    /**
     * Passes seek straight to the native pause; does nothing unless playback was started.
     */
    public void pauseRecPlay(int seek) {
        if (mPlayerHandler != 0 && isConnected()) {
            if (isRecPlayStart) {
                NativePlayer.pauseRecPlay(mPlayerHandler, seek);
            } else {
                Logger.log(TAG, " rec video not start !!", false, true);
            }
        } else {
            Logger.log(TAG, "pauseRecPlay --- not connected!", false, true);
        }
    }

    public void reStartRecPlay() {
        if (mPlayerHandler != 0 && isConnected()) {
            if (isRecPlayStart) {
                NativePlayer.reStartRecPlay(mPlayerHandler);
            } else {
                Logger.log(TAG, " rec video not start !!", false, true);
            }
        } else {
            Logger.log(TAG, "reStartRecPlay --- not connected!", false, true);

        }
    }

    /**
     * -113 shows a toast and any other nonzero code posts type 13; the result is not returned.
     */
    public void seekRecPlay(int progress) {
        if (mPlayerHandler != 0 && isConnected()) {
            if (isRecPlayStart) {
                Logger.print(TAG, "CloudPlay progress NativePlayer " + progress, false);
                int ret = NativePlayer.seekRecPlay(mPlayerHandler, progress);

                // Toasts go through AppContext, so this call needs an app context to be set up.
                if (ret == ERROR_P2P_OPERATE_FAIL) {
                    AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                } else if (ret != 0) {
                    PlayerEvent event = new PlayerEvent(13);
                    EventBus.getDefault().post(event);
                    Logger.log(TAG, String.format(Locale.getDefault(), "seek failed : %d", ret), false, true);
                } else {
                    Logger.log(TAG, " seek success! ret : " + ret, false, true);
                }

            } else {
                Logger.log(TAG, " rec video not start !!", false, true);
            }
        } else {
            Logger.log(TAG, "seekRecPlay --- not connected!", false, true);

        }
    }

    /**
     * 开始录像下载
     */
    public void startDownloadRec(String path, String day, String voice) {
        // The last native argument is fixed at 0; the result is not checked or returned.
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.startDownloadRec(mPlayerHandler, path, day, voice, 0);
        } else {
            Logger.log(TAG, "startDownloadRec --- not connected!", false, true);
        }
    }

    /**
     * 停止录像下载
     */
    public void stopDownloadRec() {
        // Ignores the native result; does nothing when not connected.
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.stopDownloadRec(mPlayerHandler);
        } else {
            Logger.log(TAG, "stopDownloadRec --- not connected!", false, true);
        }
    }

    /**
     * stopPlay takes a stream code: 0 for live video, 1 for audio, 2 for talk and 3 for recorded
     * playback, as the start and stop methods pass them.
     */
    public void stopRecPlay() {
        if (mPlayerHandler != 0 && isConnected()) {
            if (isRecPlayStart) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 3);
                if (ret != 0) {
                    Logger.log(TAG, "Stop play failed , ret : " + ret, false, true);
                } else {
                    Logger.log(TAG, " stopRecPlay success! ret : " + ret, false, true);
                }
            } else {
                Logger.log(TAG, "RecPlay is stop!", false, true);
            }
            // Cleared even when the native stop fails, so a later startRecPlay tries again.
            isRecPlayStart = false;
        } else {
            isRecPlayStart = false;
            Logger.log(TAG, "stopRecPlay --- not connected!", false, true);
        }
    }

    /**
     * 获取设备状态信息
     */
    public void getStatus(final boolean getRssi) {
        // Posts a type-6 event; on the executor statuByJson fills devStatus, and when not
        // connected the event goes out with devStatus untouched.
        PlayerEvent event = new PlayerEvent(6);
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {
                statuByJson(event, getRssi);
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getStatus --- not connected!", false, true);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Blocks until NativePlayer.getStatus returns and parses the device status JSON into a
     * DevStatus on playerEvent. A native failure or a missing required key leaves devStatus null.
     */
    public void statuByJson(PlayerEvent playerEvent, boolean getRssi) {
        // 2049 bytes: a 2048-byte JSON reply plus one spare byte.
        byte[] json = new byte[1024 * 2 + 1];
        int ret = NativePlayer.getStatus(mPlayerHandler, json);

        // The abnormal codes set errorType 13 yet still go on to parse the buffer, so devStatus
        // ends up null unless valid JSON came back.
        if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
            Logger.log(TAG, " statuByJson TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
            playerEvent.errorType = 13;
        } else if (ret != 0) {
            // Any other nonzero code returns at once with devStatus null and no errorType.
            playerEvent.devStatus = null;
            return;
        }

        String str = new String(json).trim();
        Logger.log(TAG, "statu json : " + str, false, true);


        // Keys read with getString or getBoolean outside an inner try are required; a missing one
        // throws to the outer catch and devStatus becomes null.
        DevStatus status = new DevStatus();

        try {
            JSONObject jsonObject = new JSONObject(str);
            // sw_ver, mac, tz, low_power_mode and upg_ver are required; mcu_ver and the integer
            // fields that follow fall back to defaults when missing.
            status.sw_ver = jsonObject.getString("sw_ver");
            try {
                status.mcu_ver = jsonObject.getString("mcu_ver");
            } catch (Exception e) {
                status.mcu_ver = "(null)";
            }

            status.mac = jsonObject.getString("mac");
            status.tz = jsonObject.getString("tz");
            status.b_dtim_on = jsonObject.getBoolean("low_power_mode");
            status.upg_ver = jsonObject.getString("upg_ver");
            try {
                status.function_flag = jsonObject.getInt("function_flag");
            } catch (Exception e) {
                status.function_flag = 0;
            }

            try {
                status.deviceMode = jsonObject.getInt("device_mode");
            } catch (Exception e) {
                status.deviceMode = 0;
            }

            try {
                status.flip_angle = jsonObject.getInt("flip_angle");
            } catch (Exception e) {
                status.flip_angle = 0;
            }

            try {
                status.lowpower_push = jsonObject.getInt("lowpower_push");
            } catch (Exception e) {
                status.lowpower_push = 0;
            }

            try {
                // A missing anti_freq defaults to 50, unlike the other optional fields, which
                // default to 0.
                status.anti_freq = jsonObject.getInt("anti_freq");
            } catch (Exception e) {
                status.anti_freq = 50;
            }

            // Type-3 devices need rssi and ssid in the main reply and return here, so they skip
            // the status log and the separate signal query.
            if (mDevice.devType == 3) {
                status.rssi = jsonObject.getInt("rssi");
                status.ssid = jsonObject.getString("ssid");
                playerEvent.devStatus = status;
                return;
            } else {
                try {
                    // rec_on may be an int or a boolean; true becomes 15 and false 0.
                    status.rec_time = jsonObject.getInt("rec_on");
                } catch (JSONException e) {
                    status.rec_time = jsonObject.getBoolean("rec_on") ? 15 : 0;
                }

                status.sd_total = jsonObject.getInt("sd_total");
                status.sd_used = jsonObject.getInt("sd_used");
                try {
                    status.pir = jsonObject.getInt("pir_on");
                } catch (JSONException e) {
                    status.pir = jsonObject.getBoolean("pir_on") ? 1 : 0;
                }
                try {
                    status.light = jsonObject.getInt("light_sensitivity");
                } catch (JSONException e) {
                    status.light = jsonObject.getBoolean("light_sensitivity") ? 1 : 0;
                }
                status.ring_vol = jsonObject.getInt("ring_volume");
                status.intercom_vol = jsonObject.getInt("intercom_volume");
                status.scene = jsonObject.getInt("scene");
                try {
                    // The device value is shifted up by one, so 0 becomes 1 and 1 becomes 2; a
                    // missing key gives -1.
                    status.low_power = jsonObject.getInt("low_battery");
                    status.low_power++;
                } catch (JSONException e) {
                    status.low_power = -1;
                }
                status.led_on = jsonObject.getBoolean("led_on");

                try {
                    status.sd_stat = jsonObject.getInt("sd_stat");
                } catch (Exception e) {
                    status.sd_stat = 0;
                }

                try {
                    status.utn_open = jsonObject.getInt("utn_open");
                } catch (Exception e) {
                    status.utn_open = -1;
                }

                // -100000 marks "no signal reading" and stays unless the separate query below
                // succeeds.
                status.rssi = -100000;
                if (getRssi) {
                    byte[] rssiReply = new byte[128];

                    // Builds {"attribute":22} and reads the reply into a 128-byte buffer.
                    String attribute = "{\"attribute\":" + P2P_WIFI_SIGNAL_STRENTH + "}";
                    ret = NativePlayer.getStatuByKey(mPlayerHandler, attribute, rssiReply);
                    if (ret == 0) {
                        try {
                            JSONObject rssiJson = new JSONObject(new String(rssiReply).trim());

                            status.rssi = rssiJson.getInt("rssi");
                            // The device reports hundredths; integer division truncates toward
                            // zero, so -6550 becomes -65.
                            status.rssi = status.rssi / 100;
                        } catch (Exception e) {
                            e.printStackTrace();
                            status.rssi = -100000;
                        }
                    }
                }
            }

            Logger.print(TAG, status.toString(), true);
            playerEvent.devStatus = status;
        } catch (JSONException e) {
            e.printStackTrace();
            playerEvent.devStatus = null;
        }
    }

    /**
     * 定时获取设备状态信息
     *
     * @param from 来源
     */
    public void getStatuByTimer(final int attribute, final int from) {
        // Timer variant of getStatuByKey: it posts nothing when not connected and has no abnormal
        // case. On success result is the attribute id so the receiver can match the reply, and
        // from is echoed back.
        if (mPlayerHandler != 0 && isConnected() && !isDestroy) {
            mSingleExecutor.execute(() -> {
                PlayerEvent playerEvent = new PlayerEvent(14);
                playerEvent.from = from;
                String sendAttr = "{\"attribute\":" + attribute + "}";
                Logger.log(TAG, " getstatuBykey sendAttr : " + sendAttr, false, true);

                byte[] json = new byte[128];
                int ret = NativePlayer.getStatuByKey(mPlayerHandler, sendAttr, json);
                if (ret == 0) {
                    playerEvent.result = attribute;
                    String str = new String(json).trim();
                    Logger.log(TAG, " getstatuBykey statu : " + str, false, true);
                    playerEvent.content = str;
                } else {
                    Logger.log(TAG, " getStatuByKey failed , ret : " + ret, false, true);
                    playerEvent.result = -1;
                    playerEvent.content = "";
                }
                EventBus.getDefault().post(playerEvent);
            });
        }
    }

    /**
     * Posts a type-14 event carrying from. For attribute 22 it sends {"attribute":22}; the reply
     * text lands in content and result is set to the attribute.
     */
    public void getStatuByKey(final int attribute, final int from) {
        PlayerEvent playerEvent = new PlayerEvent(14);
        playerEvent.from = from;
        if (mPlayerHandler != 0 && isConnected() && !isDestroy) {
            mSingleExecutor.execute(() -> {
                String sendAttr = "{\"attribute\":" + attribute + "}";
                Logger.log(TAG, " getstatuBykey sendAttr : " + sendAttr, false, true);
                byte[] json = new byte[128];
                int ret = NativePlayer.getStatuByKey(mPlayerHandler, sendAttr, json);
                // Abnormal codes set errorType 13 and leave result and content unset.
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    Logger.log(TAG, " getStatuByKey TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                    playerEvent.errorType = 13;
                } else if (ret == 0) {
                    playerEvent.result = attribute;
                    String str = new String(json).trim();
                    Logger.log(TAG, " getstatuBykey statu : " + str, false, true);
                    playerEvent.content = str;
                } else {
                    Logger.log(TAG, " getStatuByKey failed , ret : " + ret, false, true);
                    playerEvent.result = -1;
                    playerEvent.content = "";
                }
                EventBus.getDefault().post(playerEvent);
            });
        } else {
            Logger.log(TAG, "getStatuByKey --- not connected!", false, true);
            playerEvent.result = -1;
            playerEvent.content = "";
            EventBus.getDefault().post(playerEvent);
        }
    }

    /**
     * Sends one attribute as a single-key JSON object and returns true only when the native result
     * is 0. For example setConfig(P2P_ATTR_RING_VOL, 5) sends {"ring_volume":5}.
     */
    public boolean setConfig(int attribute, int value) {
        if (mPlayerHandler != 0 && isConnected()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Ids with no case here, such as P2P_ATTR_LB or P2P_ATTR_CLIENT, leave the map empty,
            // so "{}" is sent.
            switch (attribute) {
                case P2P_LOW_POWER:
                    map.put("lowpower_push", value);
                    break;
                case P2P_CFG_PHOTO_FLIP:
                    map.put("flip_angle", value);
                    break;
                case P2P_CFG_KEY_ANTI_FREQ:
                    map.put("anti_freq", value);
                    break;
                case P2P_ATTR_LPM:
                    map.put("low_power_mode", value);
                    break;
                case P2P_ATTR_UTN_OPEN:
                    map.put("utn_open", value);
                    break;
                case P2P_ATTR_REC_ON:
                    map.put("rec_on", value);
                    break;
                case P2P_ATTR_LED_ON:
                    map.put("led_on", value);
                    break;
                case P2P_ATTR_PIR_ON:
                    map.put("pir_on", value);
                    break;
                case P2P_ATTR_LIGHT_SENS:
                    map.put("light_sensitivity", value);
                    break;
                case P2P_ATTR_RING_VOL:
                    map.put("ring_volume", value);
                    break;
                case P2P_ATTR_INTERCOM_VOL:
                    map.put("intercom_volume", value);
                    break;
                case P2P_ATTR_SCENE:
                    map.put("scene", value);
                    break;
            }

            // The map holds at most one entry, so key order in the output does not matter.
            String json = new JSONObject(map).toString();
            Logger.log(TAG, "setConfig json : " + json, false, true);
            int ret = NativePlayer.setConfig(mPlayerHandler, json);
            Logger.log(TAG, "setConfig result ret   " + ret, false, true);

            // For P2P_ATTR_UTN_OPEN, -1 returns false without any event or toast.
            if (attribute == P2P_ATTR_UTN_OPEN && ret == -1) {
                return false;
            }

            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                PlayerEvent event = new PlayerEvent(15);
                EventBus.getDefault().post(event);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, " setConfig TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                PlayerEvent event = new PlayerEvent(13);
                EventBus.getDefault().post(event);
                return false;
            } else {
                return true;
            }
        } else {
            Logger.log(TAG, "setConfig --- not connected!", false, true);
        }
        return false;
    }

    /**
     * timeZone is put between quotes as is, so it must not contain a double quote or a backslash
     * if the JSON is to stay valid.
     */
    public boolean setTimeZone(String timeZone) {
        if (mPlayerHandler != 0 && isConnected()) {
            // For "UTC+8" this builds {"tz":"UTC+8"}.
            String json = "{\"tz\":\"" + timeZone + "\"}";
            int ret = NativePlayer.setConfig(mPlayerHandler, json);
            Logger.log(TAG, "send tz json : " + json + " ret : " + ret, false, true);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                PlayerEvent event = new PlayerEvent(15);
                EventBus.getDefault().post(event);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, " setTimeZone TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                PlayerEvent event = new PlayerEvent(13);
                EventBus.getDefault().post(event);
                return false;
            } else {
                return true;
            }
        } else {
            Logger.log(TAG, "setTimeZone --- not connected!", false, true);
        }
        return false;
    }

    /**
     * Sends the format request through sendCommand, not setConfig; the error handling matches
     * setConfig.
     */
    public boolean setSDFormat() {
        if (mPlayerHandler != 0 && isConnected()) {
            String json = "{\"sd_format\":1}";
            // Blocks until the device answers.
            int ret = NativePlayer.sendCommand(mPlayerHandler, json);
            Logger.log(TAG, "send sd_format json : " + json + " ret : " + ret, false, true);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                PlayerEvent event = new PlayerEvent(15);
                EventBus.getDefault().post(event);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, "setSDFormat TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                PlayerEvent event = new PlayerEvent(13);
                EventBus.getDefault().post(event);
                return false;
            } else {
                return true;
            }
        } else {
            Logger.log(TAG, "setSDFormat --- not connected!", false, true);
        }
        return false;
    }

    /**
     * Returns the raw native code, or -1 when not connected.
     */
    public int startUpgrade(boolean isSingle) {
        if (mPlayerHandler != 0 && isConnected()) {
            int ret = NativePlayer.upgrade(mPlayerHandler);
            Logger.log(TAG, "upgrade ret : " + ret, false, true);
            // With isSingle true, errors are only returned, with no event or toast, leaving
            // reporting to the caller.
            if (!isSingle) {
                if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                    PlayerEvent event = new PlayerEvent(15);
                    EventBus.getDefault().post(event);
                } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                    AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                } else if (ret != 0) {
                    Logger.log(TAG, " startUpgrade TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                    PlayerEvent event = new PlayerEvent(13);
                    EventBus.getDefault().post(event);
                }
            }
            return ret;
        } else {
            Logger.log(TAG, "startUpgrade --- not connected!", false, true);
        }
        return -1;

    }

    /**
     * Checks only the handle, not the state, so the connect job can call it before it sets the
     * connected state.
     */
    public int setDeviceTime(int time) {
        if (mPlayerHandler != 0) {
            return NativePlayer.setDeviceTime(mPlayerHandler, time);
        }
        return -1;
    }

    /**
     * @title 视频方法
     */
    public void setViewport(int left, int top, int width, int height, int renderWidth, int renderHeight) {
    }

    /**
     * Hands the surface to the native side; startVideo calls it only when given a non-null
     * surface.
     */
    public void setSurface(Surface surface) {
        if (mPlayerHandler != 0) {
            NativePlayer.setSurface(mPlayerHandler, surface);
        }
    }

    public void deleteSurface() {
        NativePlayer.deleteSurface(mPlayerHandler);
    }

    /**
     * A null surface keeps whatever surface was set before. -115 (playback busy) posts type 15,
     * and every other failure posts type 13, with result -1 for the non-abnormal codes.
     */
    public void startVideo(Surface surface) {
        int ret = -1;
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isVideoStrat) {
                if (surface != null) {
                    setSurface(surface);
                }

                // Stream code 0 selects live video.
                ret = NativePlayer.startPlay(mPlayerHandler, 0);
                if (ret == ERROR_P2P_OTHER_PLAYING_REC) {
                    PlayerEvent event = new PlayerEvent(15);
                    EventBus.getDefault().post(event);
                } else if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    Logger.log(TAG, "Start play video TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                    PlayerEvent event = new PlayerEvent(13);
                    EventBus.getDefault().post(event);
                } else if (ret != 0) {
                    PlayerEvent event = new PlayerEvent(13);
                    event.result = -1;
                    EventBus.getDefault().post(event);
                    Logger.log(TAG, " Start play video failed , ret : " + ret, false, true);
                } else {
                    Logger.print(TAG, "video start success!", true);
                    isVideoStrat = true;
                }
            } else {
                Logger.log(TAG, "video is started!", false, true);
            }
        } else {
            Logger.log(TAG, "VideoStrat --- not connected!", false, true);
        }

    }

    /**
     * RGB_565 takes 2 bytes per pixel, so frame must hold at least width × height × 2 bytes. For
     * example, 1280 × 720 needs 1843200 bytes. copyPixelsFromBuffer throws if it is smaller. An
     * empty array returns null.
     */
    private Bitmap Bytes2Bmp(byte[] frame) {
        if (frame.length != 0) {
            Bitmap bm = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(),
                    Bitmap.Config.RGB_565);
            ByteBuffer buffer = ByteBuffer.wrap(frame, 0, frame.length);
            buffer.rewind();
            bm.copyPixelsFromBuffer(buffer);
            return bm;
        } else {
            return null;
        }
    }

    /**
     * Returns the current frame as an RGB_565 bitmap sized by the native video width and height,
     * or null when not connected or no frame came back.
     */
    public Bitmap snap() {
        if (mPlayerHandler != 0 && isConnected()) {
            byte[] frame = NativePlayer.snap(mPlayerHandler);
            if (frame != null) {
                Bitmap bmp = Bytes2Bmp(frame);
                if (bmp != null) {
                    return bmp;
                } else {
                    Logger.log(TAG, "snap map is null !", false, true);
                }
            }
        } else {
            Logger.log(TAG, "snap --- not connected!", false, true);
        }
        return null;
    }

    /**
     * Clears the flag even if the native stop fails.
     */
    public void stopVideo() {
        if (mPlayerHandler != 0 && isConnected()) {
            if (isVideoStrat) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 0);
                if (ret != 0) {
                    Logger.log(TAG, "Stop play failed , ret : " + ret, false, true);
                }
                isVideoStrat = false;
            } else {
                Logger.log(TAG, "video is stoped!", false, true);
            }
        } else {
            isVideoStrat = false;
            Logger.log(TAG, "stopVideo not connected!", false, true);
        }
    }

    /**
     * Stream code 1 selects audio; abnormal codes post type 13 with result -1.
     */
    public void startAudio() {
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isAudioStart) {
                int ret = NativePlayer.startPlay(mPlayerHandler, 1);
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    Logger.log(TAG, " Start play audio TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                    PlayerEvent event = new PlayerEvent(13);
                    event.result = -1;
                    EventBus.getDefault().post(event);
                } else if (ret != 0) {
                    // Other failures are only logged, with no event, and the flag stays false.
                    Logger.log(TAG, "Start play audio failed , ret : " + ret, false, true);
                } else {
                    isAudioStart = true;
                }
            } else {
                Logger.log(TAG, "audio is started!", false, true);
            }
        } else {
            Logger.log(TAG, "startAudio --- not connected!", false, true);
        }
    }

    public void stopAudio() {
        if (mPlayerHandler != 0 && isConnected()) {
            if (isAudioStart) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 1);
                if (ret != 0) {
                    Logger.log(TAG, "Stop play audio failed , ret : " + ret, false, true);
                }
                isAudioStart = false;
            } else {
                Logger.log(TAG, "audio is stoped!", false, true);
            }
        } else {
            isAudioStart = false;
            Logger.log(TAG, "stopAudio --- not connected!", false, true);
        }

    }

    /**
     * 开始对讲
     *
     * @return -1：失败 1：开启成功
     */
    public int startTalk() {
        // Stream code 2 selects talk. It returns 1 only when this call started the talk, so a call
        // while already talking returns -1.
        int result = -1;
        if (mPlayerHandler != 0 && isConnected()) {
            if (!isTalkingStart) {
                int ret = NativePlayer.startPlay(mPlayerHandler, 2);
                // -117 means another phone holds the talk channel.
                if (ret == ERROR_P2P_OTHER_INTERCOM) {
                    //有其他人正在对讲
                    AppContext.showToast(AppContext.getContext().getString(R.string.speak_error_many_prople), false);
                } else if (ret != 0) {
                    AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                    Logger.log(TAG, "Start speaker failed , ret : " + ret, false, true);
                } else {
                    isTalkingStart = true;
                    result = 1;
                }
            } else {
                Logger.log(TAG, "speaker is started!", false, true);
            }
        } else {
            Logger.log(TAG, "startTalk --- not connected!", false, true);
        }

        return result;
    }

    /**
     * Audio passed in while talk is not started is dropped without notice.
     */
    public void sendTalkData(byte[] data) {
        if (mPlayerHandler != 0 && isConnected() && isTalkingStart) {
            NativePlayer.putSpeakData(mPlayerHandler, data);
        }
    }

    /**
     * The flag is cleared in both branches, so a failed native stop still lets startTalk try
     * again.
     */
    public void stopTalk() {
        if (mPlayerHandler != 0 && isConnected()) {

            if (isTalkingStart) {
                int ret = NativePlayer.stopPlay(mPlayerHandler, 2);
                if (ret != 0) {
                    Logger.log(TAG, "Stop speaker failed , ret : " + ret, false, true);
                }
            } else {
                Logger.log(TAG, "speaker is stoped!", false, true);
            }
            isTalkingStart = false;

        } else {
            isTalkingStart = false;
            Logger.log(TAG, "stopTalk --- not connected!", false, true);
        }

    }

    /**
     * The native result is ignored; nothing happens when not connected.
     */
    public void startLocalRecoder(String path) {
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.startLocalRec(mPlayerHandler, path);
        }
    }

    public void stopLocalRecoder() {
        if (mPlayerHandler != 0 && isConnected()) {
            NativePlayer.stopLocalRec(mPlayerHandler);
        }
    }



    public int getVideoWidth() {
        return NativePlayer.getVideoWidth(mPlayerHandler);
    }

    public int getVideoHeight() {
        return NativePlayer.getVideoHeight(mPlayerHandler);
    }

    /**
     * Posts a type-20 event that carries this instance so receivers can tell which relay answered;
     * result holds the native code and message the sub-device text on success.
     */
    public void getRelaySubDevices() {
        PlayerEvent event = new PlayerEvent(20);
        // Set before queuing so the not-connected event also names this instance.
        event.doorBell = this;
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {
                byte[] subDevice = new byte[1024 * 20];
                int ret = NativePlayer.getRelaySubDevices(mPlayerHandler, subDevice);
                event.result = ret;
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    event.errorType = 13;
                    Logger.log(TAG, " getRelaySubDevices TYPE_PLAY_ABNORMAL! ret : " + ret, false, true);
                } else if (ret == 0) {
                    String str = new String(subDevice).trim();
                    event.message = str;
                    Logger.log(TAG, " getRelaySubDevices : " + str + " , ret : " + ret, false, true);
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getRelaySubDevices --- not connected!", false, true);
            event.message = "";
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Posts a type-21 event; abnormal codes set errorType 13, and any other code, failures
     * included, puts the buffer text in message.
     */
    public void getRelayWifiList() {
        PlayerEvent event = new PlayerEvent(21);
        if (mPlayerHandler != 0 && isConnected()) {
            mSingleExecutor.execute(() -> {
                byte[] wifiList = new byte[1024 * 20];
                int ret = NativePlayer.getRelayWifiList(mPlayerHandler, wifiList);
                if (ret == ERROR_P2P_DEVICE_RETURN_WRONG_DATA || ret == ERROR_P2P_TIME_OUT || ret == ERROR_P2P_SESSION_CLOSED_TIMEOUT) {
                    //异常
                    event.errorType = 13;
                    Logger.log(TAG, " getRelayWifiList TYPE_PLAY_ABNORMAL! ret : " + ret, false, true);
                } else {
                    event.message = new String(wifiList).trim();
                    Logger.log(TAG, " getRelayWifiList ret : " + ret, false, true);
                }
                EventBus.getDefault().post(event);
            });
        } else {
            Logger.log(TAG, "getRelayWifiList --- not connected!", false, true);
            event.message = "";
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Blocks the caller; error handling matches setConfig, and it returns true only on 0.
     */
    public boolean switchRelayWifi(String ssid, String password) {
        if (mPlayerHandler != 0 && isConnected()) {
            int ret = NativePlayer.switchRelayWifi(mPlayerHandler, ssid, password);
            if (ret == ERROR_P2P_OPERATION_IS_FORBIDDEN) {
                PlayerEvent event = new PlayerEvent(15);
                EventBus.getDefault().post(event);
                return false;
            } else if (ret == ERROR_P2P_OPERATE_FAIL) {
                AppContext.showToast(AppContext.getContext().getString(R.string.p2p_operate_fail), false);
                return false;
            } else if (ret != 0) {
                Logger.log(TAG, "switchRelayWifi TYPE_PLAY_ABNORMAL , ret : " + ret, false, true);
                PlayerEvent event = new PlayerEvent(13);
                EventBus.getDefault().post(event);
                return false;
            } else {
                return true;
            }
        } else {
            Logger.log(TAG, "switchRelayWifi --- not connected!", false, true);
            return false;
        }
    }

    /*==========================================jni 回调======================================================*/

    public void gotIFrameCallback(int frameNum) {
        // Posts a type-12 event with the frame number in result.
        PlayerEvent event = new PlayerEvent(12);
        event.result = frameNum;
        EventBus.getDefault().post(event);
    }

    /**
     * Type 0 posts type 11, type 1 posts type 1111, the same code startRecPlay uses for a failed
     * start; other types post nothing.
     */
    public void recPlayOverCallback(int type) {
        Logger.print(TAG, " recPlayOverCallback type : " + type, true);
        if (type == 0) {
            PlayerEvent event = new PlayerEvent(11);
            EventBus.getDefault().post(event);
        } else if (type == 1) {
            PlayerEvent event = new PlayerEvent(1111);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Ignored while idle, so after disConnect() or a failed connect no abnormal event is posted.
     */
    public void playAbnormalCallback() {
        // During a connect the exit flag is not sent, since setExitFlag needs the connected state,
        // but the type-13 event is still posted with this instance.
        if (mConnectState != CONNECT_STATE_IDLE) {
            setExitFlag(P2P_FLAG_CONN_PRE_EXIT);
            Logger.log(TAG, "playAbnormalCallback TYPE_PLAY_ABNORMAL", false, true);
            PlayerEvent event = new PlayerEvent(13);
            event.doorBell = this;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * isVideo 0 posts type 16 and any other value type 17, with size in result.
     */
    public void recordCallback(int isVideo, int size) {
        PlayerEvent event = (isVideo == 0) ? new PlayerEvent(16) : new PlayerEvent(17);
        event.result = size;
        EventBus.getDefault().post(event);
    }

    public void showKbpsCallback(double kbps) {
        PlayerEvent event = new PlayerEvent(18);
        // Rounds half up to two places from the exact binary value of the double, so 123.456
        // becomes 123.46 but 1.005, held as slightly less than 1.005, becomes 1.0.
        event.kbps = new BigDecimal(kbps).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a bare type-19 event with no fields set.
     */
    public void noDataCallback() {
        PlayerEvent event = new PlayerEvent(19);
        EventBus.getDefault().post(event);
    }


}
