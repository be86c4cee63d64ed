/*
 * Subscribes and unsubscribes devices with remote push servers over the NDT PPCS library, sending
 * this phone's push token with each device's code and event channel. The public calls only queue
 * work on one background thread: a subscribe task initializes the library, finds the server list
 * for type 0 or type 1, drops devices whose subscription is recent, and sends a Subscribe request
 * for each remaining device. Each request carries a server time, estimated from the last time
 * reported by the servers plus the seconds since the last reply. Successful subscriptions are
 * timestamped in SpUtil, and unsubscribing clears those timestamps.
 */
package com.ixretro.tosee.push;

import android.os.SystemClock;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ndt.ppcs_api.NDT_API;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.Cipher;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.grandcentrix.tray.AppPreferences;

/**
 * Holds one set of server lists, server times and handles per process. Every private method is
 * reached only from the two task classes, so all of this state is read and written on the single
 * executor thread.
 */
public class PushSubscriber {

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * object.
     */
    private static volatile PushSubscriber instance;

    /**
     * Wall-clock milliseconds of the most recent reply from any server. It is shared by both
     * server types and is used to move the stored server times forward.
     */
    private long lastResponseTime;
    /**
     * Server times in seconds, parsed from the hex UTCT field of query, subscribe, unsubscribe and
     * check replies, one per server type.
     */
    private long toseeUtct, usaUtct;
    /**
     * Sent as the AG field of every subscribe, unsubscribe and check request.
     */
    private String agent = "FCM";
    /**
     * Read only when the instance is first built, and never updated after that. While it is empty,
     * subscribeDevices and unsubscribeDevice queue nothing.
     */
    private static String token = "";
    /**
     * Counts timeout-type receive results inside a single wait. Every exit from a wait resets it
     * to 0, so the next wait starts from zero.
     */
    private int retryCount = 0;
    /**
     * A single thread, so queued subscribe and unsubscribe tasks run one at a time in the order
     * they were submitted.
     */
    private ExecutorService executor;

    /**
     * Used to initialize the PPCS library in every initialization call, and sent as the server key
     * for type 0 requests.
     */
    private static final String FCMKey = "j90eER88SRy04WLi";
    /**
     * Passed to NDT_PPCS_Initialize everywhere, and used as the uid for type 0 sends.
     */
    private static final String FCMUid = "EBGDEJBJKGJLGHJIEMGIFKEAHCNIHONBHBFABMDDAKJJLBKFDGAFCKPCGMLLILLBAPNFKGDJPFNKBHCBIJ";

    //for to-see push server.
    private String[] toseeServers = null;
    /**
     * Filled by parseQueryResult from the number that follows "Subs=". It sets how many entries of
     * toseeServers the send loops step through.
     */
    private int toseeServerCount = 0;
    /**
     * Nothing in this class sets it back to false, so after one good query, later subscribe tasks
     * of type 0 skip the server query.
     */
    private boolean toseeServersQueried = false; // 是否查询服务器成功

    //for usa push server.
    private String[] usaServers = null;
    private int usaServerCount = 0;
    private boolean usaServersQueried = false; // 是否查询服务器成功

    /**
     * The last query reply, kept per type by sendQuery. queryServer reads it after the send to
     * decide whether the query worked.
     */
    private String toseeQueryResponse = "";
    private String usaQueryResponse = "";
    /**
     * Maps a device code to the channel string from the last ChkSubscribe reply. checkSubscribed
     * clears it before refilling it, and processSubscriptions reads it.
     */
    Map<String, String> subscribedChannels = new HashMap<>();

    /**
     * Holds the last reply text from a subscribe, unsubscribe or check request.
     */
    private String lastResponse = "";

    /**
     * Both handles are fields, so the handle used by the current wait is the one just stored here
     * by the latest send.
     */
    private int queryHandle = -1;
    private int sendHandle = -1;


    /**
     * Builds the singleton on first use. The token comes from SpUtil "FCM_TOKEN" or, failing that,
     * from Firebase.
     */
    public static PushSubscriber getInstance() {
        if (instance == null) {
            synchronized (PushSubscriber.class) {
                if (instance == null) {
                    // A saved token takes priority. Firebase is asked only when the saved value is
                    // null or empty.
                    token = SpUtil.getString("FCM_TOKEN");
                    if (token == null || token.equals("")) {
                        // The "ISFCMOK" flag gates the Firebase lookup. When it is false, the
                        // token stays empty and no push work is ever queued.
                        boolean fcmOK = new AppPreferences(AppContext.getContext()).getBoolean("ISFCMOK", false);
                        if (fcmOK) {
                            try {
                                FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                                if (firebaseInstanceId != null) {
                                    token = firebaseInstanceId.getToken();
                                    token = (token == null) ? "" : token;
                                }
                            } catch (Exception e) {
                                token = "";
                            }
                        }
                    }
                    Logger.log("PushFCM", "token----" + token, true);
                    // Published only once the token is read, so no caller sees it without one.
                    instance = new PushSubscriber();
                }
            }
        }
        return instance;
    }

    /**
     * The null check always passes here, because the field starts out null in a new instance.
     */
    private PushSubscriber() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 订阅设备
     */
    public void subscribeDevices(List<Device> allDevices, int type, boolean isCheck) {
        // An empty input list queues nothing. Note that the list must not be null.
        if (allDevices.size() == 0) {
            return;
        }

        // Works on a copy, so the removals here and in processSubscriptions never touch the
        // caller's list.
        List<Device> pushDevices = new ArrayList<>(allDevices);
        for (int i = 0; i < pushDevices.size(); i++) {
            Device device = pushDevices.get(i);
            // Devices with deviceMode 1 are skipped. The index steps back after each removal so
            // that the next element is not missed.
            if (device.deviceMode == 1) {
                pushDevices.remove(i);
                i--;
            }
        }

        // If every device was filtered out, no task is queued.
        if (pushDevices.size() == 0) {
            return;
        }

        // The type goes straight to the task. Only 0 and 1 pick a server family, and any other
        // value ends up sending nothing.
        if (!token.equals("")) {
            executor.execute(new SubscribeTask(pushDevices, type, isCheck));
        }
    }

    /**
     * 取消订阅推送消息
     */
    public void unsubscribeDevice(Device device, int type) {
        // Same deviceMode 1 exclusion as subscribeDevices, applied to a single device.
        if (device.deviceMode == 1) {
            return;
        }

        // With an empty token, no task is queued, so stored subscription times stay in place.
        if (!token.equals("")) {
            executor.execute(new UnsubscribeTask(device, type));
        }
    }


    /**
     * Runs on the executor thread and removes devices from the list it receives, which is the copy
     * made in subscribeDevices. The device code of the first device is the one used for the server
     * query and the ChkSubscribe request.
     */
    private void processSubscriptions(List<Device> allDevices, int type, boolean isCheck) {
        /* Start subscriptions. */
        boolean retInit = false;
        // Tries initialization up to three times, 100 ms apart. A result of 0 or -1 counts as
        // ready, and any other result is logged and retried.
        for (int i = 0; i < 3; i++) {
            int ret = NDT_API.NDT_PPCS_Initialize(FCMUid, 0, null, FCMKey);
            if (ret == 0 || ret == -1) {
                Logger.log("PushFCM", " NDT_PPCS_Initialize Success", true);
                retInit = true;
                break;
            }
            Logger.log("PushFCM", " NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码", true, true);
            SystemClock.sleep(100);

        }
        if (retInit) {
            if (type == 0) {
                // At most three query attempts per task. The loop stops early once queryServer
                // sets the flag, and skips entirely if an earlier task already did.
                for (int i = 0; !toseeServersQueried && i < 3; i++) {
                    queryServer(type, allDevices.get(0).getDevCode());
                }
            }
            else if (type == 1) {
                for (int i = 0; !usaServersQueried && i < 3; i++) {
                    queryServer(type, allDevices.get(0).getDevCode());
                }
            }
        }
        // Sends nothing unless the server list for this type has been obtained. A type other than
        // 0 or 1 always lands here as false.
        if ((type == 0) ? toseeServersQueried : ((type == 1) ? usaServersQueried : false)) {

            //1. CheckSubscribe send.
            Logger.log("PushFCM", " isCheck : " + (isCheck ? "true" : "false"), true);

            // In check mode, the servers say what is subscribed, and devices that the servers list
            // and that have a recent local timestamp are dropped. Otherwise only the local
            // timestamps decide.
            if (isCheck) {
                // Only a return of 0 or more leads to the filtering. On failure every device stays
                // in the list, and every device gets a Subscribe request.
                int ret = checkSubscribed(allDevices.get(0), token, type);
                if (ret >= 0) {
                    String value;
                    for (String key : subscribedChannels.keySet()) {
                        // Stops scanning map keys once every device has been removed.
                        if (allDevices.size() == 0) break;
                        value = subscribedChannels.get(key);
                        for (int i = 0; i < allDevices.size(); i++) {
                            int nowEventCh = allDevices.get(i).getPushEventCH();
                            Logger.log("PushFCM", " value :" + value + " , eventCh : " + nowEventCh, false);
                            // Guards Integer.parseInt: a channel value above Integer.MAX_VALUE is
                            // skipped instead of throwing. A value that is not numeric still
                            // throws here.
                            if (Long.parseLong(value) > Integer.MAX_VALUE) continue;
                            if (Integer.parseInt(value) != nowEventCh) continue;
                            String did = allDevices.get(i).getDevCode();
                            // A device is dropped only when both its code and its event channel
                            // match the server's entry. The 60-day check below must also pass.
                            if (did.equals(key)) {
                                long subscriTime = SpUtil.getLong(did + "fcm," + nowEventCh);
                                long newTime = System.currentTimeMillis() / 1000;
                                Logger.log("PushFCM", " DID:" + did + ", EventCH:" + nowEventCh + " 已訂閱 , didSubscribeTime : " + subscriTime, true);
                                // 60 * 24 * 3600 = 5,184,000 seconds, which is 60 days. For
                                // example, a timestamp 4,000,000 s old is dropped, and one
                                // 6,000,000 s old is subscribed again.
                                if (newTime - subscriTime < 60 * 24 * 3600) {
                                    Logger.log("PushFCM", " DID:" + did + ", EventCH:" + nowEventCh + " 未超出订阅时限.", true);
                                    allDevices.remove(i);//已经注册过的删除 不添加订阅
                                    --i;
                                }
                            }
                        }
                    }
                }
                else {
                    Logger.log("PushFCM", " WiPN_ChkSubscribe fail, ret:" + ret + ", 请查看 NDT 错误码", true, true);
                }
            }
            else {
                // Drops any device whose stored subscribe time for its code and channel is under
                // 60 days old.
                for (int i = 0; i < allDevices.size(); i++) {
                    Device device = allDevices.get(i);
                    String did = device.getDevCode();
                    int eventCH = device.getPushEventCH();
                    // The key joins the device code, "fcm," and the channel. For example, code
                    // "ABC" with channel 3 reads "ABCfcm,3", which sendSubscribe writes and
                    // sendUnsubscribe removes.
                    long didSubscribeTime = SpUtil.getLong(did + "fcm," + eventCH);
                    Logger.log("PushFCM", " DID:" + did + ", didSubscribeTime : " + didSubscribeTime, true);

                    // 只做 60 天的差别检查
                    if (System.currentTimeMillis() / 1000 - didSubscribeTime < (60 * 24 * 3600)) {
                        Logger.log("PushFCM", " DID:" + did + ", EventCH:" + eventCH + " 未超出订阅时限.", true);
                        allDevices.remove(i);//已经注册过的删除 不添加订阅
                        --i;
                    }
                }
            }

            //2. Subscribe send.
            for (int i = 0; i < allDevices.size(); i++) {
                // Each call can block for several seconds per server, and these calls run one
                // after another on the executor thread.
                sendSubscribe(allDevices.get(i), type);
            }
        }

        // Keeps the executor thread busy for one more second before the next queued task can
        // start.
        SystemClock.sleep(1000);
    }


    /**
     * Sends one query and stores the reply text in the field for this type. The query counts as a
     * success only if that text contains "Subs=" after its first character; the text is then
     * parsed into the server list and the type's flag is set.
     */
    private void queryServer(int queryType, String queryDid) {
        int querySendRet = -1;
        if (queryType == 0) {
            querySendRet = sendQuery(queryDid, Cipher.toseeQueryServers, queryType, FCMUid, FCMKey);
        }
        else if (queryType == 1) {
            querySendRet = sendQuery(queryDid, Cipher.usaQueryServers, queryType,
                    "EBGJFNBCKCJNGBJNEMGIFKEFHBNLDNMKDBFKEGGKBBIFLFPLDGFBCELEHHPJIAKMEJNCPNHLONJMBNGMIJNMMJFMIMPKEBCGEDCFHGBEIJKLFOCBFGAE",
                    "RkwVM4CoIVJwL9MX");
        }

        // On -26, the library is shut down, initialized again, and the query is resent once. The
        // second result replaces the first.
        if (querySendRet == -26) {
            NDT_API.NDT_PPCS_DeInitialize();
            NDT_API.NDT_PPCS_Initialize(FCMUid, 0, null, FCMKey);
            if (queryType == 0) {
                querySendRet = sendQuery(queryDid, Cipher.toseeQueryServers, queryType, FCMUid, FCMKey);
            }
            else if (queryType == 1) {
                querySendRet = sendQuery(queryDid, Cipher.usaQueryServers, queryType,
                        "EBGJFNBCKCJNGBJNEMGIFKEFHBNLDNMKDBFKEGGKBBIFLFPLDGFBCELEHHPJIAKMEJNCPNHLONJMBNGMIJNMMJFMIMPKEBCGEDCFHGBEIJKLFOCBFGAE",
                        "RkwVM4CoIVJwL9MX");
            }
        }

        Logger.log("PushFCM", " DeInit&Init Query ret : " + querySendRet, true);
        // sendQuery returns the handle, so a value of 0 or more only means a send went out. The
        // reply text is checked next.
        if (querySendRet >= 0) {
            String strQuery = "";
            if (queryType == 0) {
                strQuery = toseeQueryResponse;
            }
            else if (queryType == 1) {
                strQuery = usaQueryResponse;
            }
            // The field keeps the text from earlier replies unless a new reply overwrites it.
            if (strQuery.indexOf("Subs=") > 0) {
                parseQueryResult(queryType, strQuery);
                if (queryType == 0) {
                    toseeServersQueried = true;
                }
                else if (queryType == 1) {
                    usaServersQueried = true;
                }
            }
            else {
                Logger.log("PushFCM", "WiPN_QueryByServer fail, ret:" + querySendRet + ", 请查看错误码QSResponse ： " + strQuery, true, true);
                SystemClock.sleep(100);
            }
        }
        else {
            Logger.log("PushFCM", "WiPN_QueryByServer fail, ret:" + querySendRet + ", 请查看错误码", true, true);
            SystemClock.sleep(100);
        }
    }

    /**
     * Carries the device list, type and check flag to processSubscriptions on the executor thread.
     */
    private class SubscribeTask implements Runnable {

        private List<Device> devices;
        private int type;
        private boolean isCheck;

        private SubscribeTask(List<Device> deviceList, int type, boolean isCheck) {
            devices = deviceList;
            this.type = type;
            this.isCheck = isCheck;
        }

        @Override
        public void run() {
            processSubscriptions(devices, type, isCheck);
        }
    }

    /**
     * Carries one device and type to sendUnsubscribe on the executor thread.
     */
    private class UnsubscribeTask implements Runnable {

        private Device device;
        private int type;

        private UnsubscribeTask(Device device, int type) {
            this.device = device;
            this.type = type;
        }

        @Override
        public void run() {
            sendUnsubscribe(device, type);
        }
    }

    /**
     * Makes up to three passes. In each pass it walks every known server of this type, starting
     * after a random one, and it returns at the first "RET=OK" reply. A non-OK reply, a failed
     * send or a wait that ends without a reply moves on to the next server.
     */
    private void sendSubscribe(Device device, int subType) {

        String requestPrefix = "";
        String did = device.getDevCode();
        int eventCH = device.getPushEventCH();
        Logger.log("PushFCM", "sendScribeCmd  DID:" + did + ", EventCH:" + eventCH, true);


        // The codec key, uid and server key all depend on the type. For any type other than 0 or 1
        // they are empty strings.
        String key = (subType == 0) ? "StJ7517oCchnevEn" : ((subType == 1) ? "6QRHvppGPriQuIaM" : "");
        String uid = (subType == 0) ? FCMUid : ((subType == 1)
                ? "EBGJFNBCKCJNGBJNEMGIFKEFHBNLDNMKDBFKEGGKBBIFLFPLDGFBCELEHHPJIAKMEJNCPNHLONJMBNGMIJNMMJFMIMPKEBCGEDCFHGBEIJKLFOCBFGAE"
                : "");
        String subscribeKey = (subType == 0) ? FCMKey : ((subType == 1) ? "RkwVM4CoIVJwL9MX" : "");

        // The buffers are made new on each pass, so nothing is left over from an earlier pass.
        for (int times = 0; times < 3; times++) {
            byte[] byRequest = new byte[1280];
            byte[] byResponse = new byte[1280];
            byte[] byTemp = new byte[1280];
            Arrays.fill(byRequest, (byte) 0);
            Arrays.fill(byResponse, (byte) 0);
            Arrays.fill(byTemp, (byte) 0);
            int[] nReqLen = new int[1];
            int[] nResLen = new int[1];
            nReqLen[0] = byRequest.length;
            nResLen[0] = byResponse.length;

            // Without a UTCT field. That field is added for each server inside the loop below, so
            // that the time it carries is current.
            requestPrefix = "DID=" + did + "&CH=" + eventCH + "&AG=" + agent + "&APP=ranger&INFO=" + token + "&ACT=Subscribe&";
            Logger.log("PushFCM", requestPrefix, false);

            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            // The server fields are read again on each pass. With a count of 0, the inner loop is
            // skipped and the pass only logs a failure.
            long currentUtct = (subType == 0) ? toseeUtct : ((subType == 1) ? usaUtct : 0);
            String[] currentServer = (subType == 0) ? toseeServers : ((subType == 1) ? usaServers : null);
            int currentServerCount = (subType == 0) ? toseeServerCount : ((subType == 1) ? usaServerCount : 0);
            // Masking with 0x7FFFFFFF clears the sign bit, so the remainder is never negative. For
            // example, with 3 servers and a draw giving 2, the order tried is 0, 1, 2, because the
            // index moves forward before each send.
            int serverIndex = (currentServerCount != 0) ? ((random.nextInt() & 0x7FFFFFFF) % currentServerCount) : 0;
            int i;
            for (i = 0; i < currentServerCount; i++) {//找到可以使用的中转服务器 发送指令

                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    Logger.log("PushFCM", currentUtct + "   " + lastResponseTime, false);
                    // The UTCT field estimates current server time as the last server UTCT plus
                    // whole seconds since the last reply. For example, currentUtct 1004 with 4500
                    // ms elapsed gives 1004 + 4 = 1008, sent as "UTCT=0x3f0&".
                    String sendStr = requestPrefix + "UTCT=0x" + Long.toHexString(currentUtct + (currentTimeMillis - lastResponseTime) / 1000) + "&";
                    Logger.log("PushFCM", sendStr, false);
                    Cipher.codec.a(key.getBytes(), sendStr.getBytes(), byRequest, nReqLen[0]);
                    // Moves to the next server before sending, so every server of this type is
                    // tried once per pass.
                    serverIndex = (serverIndex + 1) % currentServerCount;

                    // The fourth argument is always 1, the same value used in every send in this
                    // class.
                    sendHandle = NDT_API.NDT_PPCS_SendToByServer(currentServer[serverIndex], byRequest, byRequest.length, 1, uid, subscribeKey);
                    // A failed send skips waiting and goes straight to the next server.
                    if (sendHandle < 0) {
                        Logger.log("PushFCM", " Subscribe SendTo Fail,SubHandle = " + sendHandle, true);
                        continue;
                    }
                    // Each receive waits up to 5 s. The codes -3, -27 and -29 keep waiting until
                    // retryCount reaches 3, and any other code ends the wait. retryCount is a
                    // field shared by all the send loops, so every end of a wait resets it.
                    while (true) {
                        try {
                            //接收 PPCSID 设备的数据,设置等待超时时间 5秒
                            int recvRet = NDT_API.NDT_PPCS_RecvFrom(sendHandle, byResponse, nResLen, 5000);
                            if (recvRet == 0) {//对方回复的信息
                                lastResponseTime = System.currentTimeMillis();
                                Cipher.codec.b(key.getBytes(), byResponse, byTemp, byTemp.length);
                                lastResponse = new String(byTemp);
                                String response = lastResponse;
                                Logger.log("PushFCM", response, false);
                                // The UTCT value runs from "UTCT=" to the last "&", and
                                // substring(2) drops the "0x". For "RET=OK&UTCT=0x3ec&", utctText is
                                // "0x3ec" and the stored time is 1004.
                                int position = response.indexOf("UTCT=");
                                int end = response.lastIndexOf("&");
                                String utctText = response.substring(position + 5, end);
                                Logger.log("PushFCM", utctText, false);

                                // 网路时间
                                if (subType == 0) {
                                    toseeUtct = Long.parseLong(utctText.substring(2), 16);
                                }
                                else if (subType == 1) {
                                    usaUtct = Long.parseLong(utctText.substring(2), 16);
                                }

                                // RET is read up to the first "&", so the result field has to come
                                // before any other field. For example, "RET=OK&UTCT=0x3ec&" gives
                                // "OK".
                                position = response.indexOf("RET=");
                                end = response.indexOf("&");
                                final String strRet = response.substring(position + 4, end);
                                Logger.log("PushFCM", "str = " + strRet, false);
                                // Only OK closes the handle, records the time in seconds, and
                                // returns. The stored time is what the 60-day checks in
                                // processSubscriptions compare against.
                                if (strRet.equals("OK")) {
                                    Logger.log("PushFCM", " DID:" + did + ", EventCH:" + eventCH + " 订阅成功.", true);
                                    // The handle is closed here because the return skips the close
                                    // that follows the wait loop.
                                    NDT_API.NDT_PPCS_CloseHandle(sendHandle);
                                    //订阅成功 记录一下订阅时间
                                    SpUtil.putLong(did + "fcm," + eventCH, System.currentTimeMillis() / 1000);
                                    retryCount = 0;
                                    return;
                                }
                                else {
                                    Logger.log("PushFCM", " DID:" + did + ", EventCH:" + eventCH + " 订阅失败！请看下面错误原因." + response, true, true);
                                }
                                retryCount = 0;
                                // A reply other than OK ends the wait for this server, and the
                                // loop continues with the next server.
                                break;
                            }
                            else if (recvRet == -3 || recvRet == -27 || recvRet == -29) {
                                //超时错误处理,继续接收数据
                                if (++retryCount == 3) {
                                    retryCount = 0;
                                    break;
                                }
                            }
                            else {
                                // 错误，退出接收
                                retryCount = 0;
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Closes the handle after any wait that ends without an OK, before the next
                    // server is tried.
                    NDT_API.NDT_PPCS_CloseHandle(sendHandle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // When reached, i always equals the count, because an OK returns earlier. The failure
            // is therefore logged after each pass that ends without success.
            if (i == currentServerCount) {
                Logger.log("PushFCM", did + " 订阅失败！", true, true);
            }
            // Waits 200 ms between passes, and also after the last pass.
            SystemClock.sleep(200);
        }
    }


    /**
     * Clears the local subscribe times first, so the next subscribe task resends this device
     * whether or not the servers confirm the removal. It does not query servers, so it relies on
     * server lists from an earlier subscribe task of the same type.
     */
    private void sendUnsubscribe(Device device, int subType) {

        String requestPrefix = "";
        String did = device.getDevCode();
        int eventCH = device.getPushEventCH();
        Logger.log("PushFCM", "UnSubscribe  DID:" + did + ", EventCH:" + eventCH, true);
        // For channel 0, the plain code-plus-"fcm" key is also removed.
        if (eventCH == 0) {
            SpUtil.remove(did + "fcm");
        }
        SpUtil.remove(did + "fcm," + eventCH);


        String key = (subType == 0) ? "StJ7517oCchnevEn" : ((subType == 1) ? "6QRHvppGPriQuIaM" : "");
        String uid = (subType == 0) ? FCMUid : ((subType == 1)
                ? "EBGJFNBCKCJNGBJNEMGIFKEFHBNLDNMKDBFKEGGKBBIFLFPLDGFBCELEHHPJIAKMEJNCPNHLONJMBNGMIJNMMJFMIMPKEBCGEDCFHGBEIJKLFOCBFGAE"
                : "");
        String subscribeKey = (subType == 0) ? FCMKey : ((subType == 1) ? "RkwVM4CoIVJwL9MX" : "");

        int currentServerCount = 0;
        String[] currentServer = null;
        long currentUtct = 0;


        //需要再次初始化
        boolean retInit = false;
        // Initializes again with the same rule as processSubscriptions: up to three tries, with 0
        // or -1 counting as ready. If all three fail, nothing is sent.
        for (int i = 0; i < 3; i++) {
            int ret = NDT_API.NDT_PPCS_Initialize(FCMUid, 0, null, FCMKey);
            if (ret == 0 || ret == -1) {
                Logger.log("PushFCM", "NDT_PPCS_Initialize Success", true);
                retInit = true;
                break;
            }
            Logger.log("PushFCM", "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码", true, true);
            SystemClock.sleep(100);
        }
        if (!retInit) {
            return;
        }

        // Three passes over the servers, as in sendSubscribe. If no subscribe task has stored a
        // server list, the count is 0 and each pass only logs a failure.
        for (int times = 0; times < 3; times++) {
            byte[] byRequest = new byte[1280];
            byte[] byResponse = new byte[1280];
            byte[] byTemp = new byte[1280];
            Arrays.fill(byRequest, (byte) 0);
            Arrays.fill(byResponse, (byte) 0);
            Arrays.fill(byTemp, (byte) 0);
            int[] nReqLen = new int[1];
            int[] nResLen = new int[1];
            nReqLen[0] = byRequest.length;
            nResLen[0] = byResponse.length;

            // The prefix has no ACT field. Here ACT=UnSubscribe is added after UTCT, which differs
            // from subscribe and check.
            requestPrefix = "DID=" + did + "&CH=" + eventCH + "&AG=" + agent + "&APP=ranger&INFO=" + token + "&";
            Logger.log("PushFCM", "WiPN_UnSubscribe, Cmd:" + requestPrefix, false);
            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            currentUtct = (subType == 0) ? toseeUtct : ((subType == 1) ? usaUtct : 0);
            currentServer = (subType == 0) ? toseeServers : ((subType == 1) ? usaServers : null);
            currentServerCount = (subType == 0) ? toseeServerCount : ((subType == 1) ? usaServerCount : 0);
            // Uses the same masked random start as sendSubscribe, so the order in which servers
            // are tried is spread out.
            int serverIndex = (currentServerCount != 0) ? ((random.nextInt() & 0x7FFFFFFF) % currentServerCount) : 0;
            int i;
            for (i = 0; i < currentServerCount; i++) {

                try {
                    // The UTCT field is estimated the same way as in sendSubscribe, from the
                    // stored server time plus the whole seconds since lastResponseTime.
                    String sendStr = requestPrefix + "UTCT=0x" + Long.toHexString(currentUtct + (System.currentTimeMillis() - lastResponseTime) / 1000) + "&ACT=UnSubscribe&";
                    if (subType == 0) {
                        Cipher.codec.a(key.getBytes(), sendStr.getBytes(), byRequest, nReqLen[0]);
                    }
                    else if (subType == 1) {
                        Cipher.codec.a(key.getBytes(), sendStr.getBytes(), byRequest, nReqLen[0]);
                    }
                    serverIndex = (serverIndex + 1) % currentServerCount;

                    // The fourth argument is 1, matching every other send in this class.
                    sendHandle = NDT_API.NDT_PPCS_SendToByServer(currentServer[serverIndex], byRequest, byRequest.length, 1, uid, subscribeKey);
                    if (sendHandle < 0) {
                        Logger.log("PushFCM", " UnSubscribe SendTo Fail,UnSubHandle = " + sendHandle, true, true);
                        continue;
                    }
                    // The wait is the same as in sendSubscribe: up to 5 s per receive, three
                    // timeout-type results end it, and any other code ends it at once.
                    while (true) {
                        try {
                            //接收 PPCSID 设备的数据,设置等待超时时间 5秒
                            int recvRet = NDT_API.NDT_PPCS_RecvFrom(sendHandle, byResponse, nResLen, 5000);
                            if (recvRet == 0) {
                                lastResponseTime = System.currentTimeMillis();
                                Cipher.codec.b(key.getBytes(), byResponse, byTemp, byTemp.length);
                                lastResponse = new String(byTemp);
                                String response = lastResponse;
                                Logger.log("PushFCM", response, false);
                                int position = response.indexOf("UTCT=");
                                int end = response.lastIndexOf("&");
                                String utctText = response.substring(position + 5, end);
                                Logger.log("PushFCM", utctText, false);

                                // 网路时间
                                if (subType == 0) {
                                    toseeUtct = Long.parseLong(utctText.substring(2), 16);
                                }
                                else if (subType == 1) {
                                    usaUtct = Long.parseLong(utctText.substring(2), 16);
                                }

                                // RET is read up to the first "&" in the reply, as in
                                // sendSubscribe.
                                position = response.indexOf("RET=");
                                end = response.indexOf("&");
                                Logger.log("PushFCM", "Start : " + position, false);
                                Logger.log("PushFCM", "end : " + end, false);
                                final String strRet = response.substring(position + 4, end);
                                Logger.log("PushFCM", " str = " + strRet, false);
                                // Only OK returns. Any other reply, or a wait with no reply, moves
                                // on to the next server.
                                if (strRet.equals("OK")) {
                                    Logger.log("PushFCM", " DID:" + did + ", EventCH:" + eventCH + " 取消订阅成功.", true);
                                    NDT_API.NDT_PPCS_CloseHandle(sendHandle);
                                    retryCount = 0;
                                    return;
                                }
                                else {
                                    Logger.log("PushFCM", "DID:" + did + ", EventCH:" + eventCH + " 取消订阅失败." + response, true, true);
                                }
                                retryCount = 0;
                                break;
                            }
                            else if (recvRet == -3 || recvRet == -27 || recvRet == -29) {
                                //超时错误处理,继续接收数据
                                if (++retryCount == 3) {
                                    retryCount = 0;
                                    break;
                                }
                            }
                            else {
                                // 错误，退出接收
                                retryCount = 0;
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Closes the handle after any wait that did not end in OK.
                    NDT_API.NDT_PPCS_CloseHandle(sendHandle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The check here always passes at this point, because a success returns earlier. The
            // failure is logged once per pass.
            if (i == currentServerCount) {
                Logger.log("PushFCM", " 取消订阅失败！", true, true);
            }
            SystemClock.sleep(200);
        }
    }

    /**
     * servers must not be empty, or the modulo throws. queryType picks the codec key.
     */
    private int sendQuery(String queryId, String[] servers, int queryType, String uid, String key) {
        // Resets the field, so a handle left over from an earlier call cannot skip the send step
        // below.
        queryHandle = -1;

        byte[] szBuf = new byte[256];
        Arrays.fill(szBuf, (byte) 0);
        String strSend = "DID=" + queryId + "&";
        if (queryType == 0) {
            Cipher.codec.a("StJ7517oCchnevEn".getBytes(), strSend.getBytes(), szBuf, szBuf.length);
        }
        else if (queryType == 1) {
            Cipher.codec.a("6QRHvppGPriQuIaM".getBytes(), strSend.getBytes(), szBuf, szBuf.length);
        }


        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // Masks the sign bit so that the starting index is never negative. The index moves forward
        // before each send, so the first server used is the one after the draw.
        int serverindex = (random.nextInt() & 0x7FFFFFFF) % servers.length;
        int i = 0;
        // Each pass either sends, if no handle is held yet, or waits for a reply. For example, a
        // send on the first pass makes i 1, and one timed-out receive then adds 1 twice, giving 3,
        // which ends the loop.
        while (i < 3) {
            try {
                // On a pass with no handle, every server is tried in turn, and the loop stops at
                // the first send that returns a handle of 0 or more.
                if (queryHandle < 0) {
                    for (int j = 0; j < servers.length; j++) {
                        serverindex = (serverindex + 1) % servers.length;
                        queryHandle = NDT_API.NDT_PPCS_SendToByServer(servers[serverindex],
                                szBuf, szBuf.length, 1, uid, key);

                        Logger.log("PushFCM", String.format(Locale.getDefault(),
                                "WiPN_QueryByServer NDT_API.NDT_PPCS_SendToByServer" + "(%s, Enc, %d, %d, %s, %s); , QueryHandle : %d",
                                servers[serverindex], szBuf.length, 1, uid, "****", queryHandle), false, false);
                        if (queryHandle >= 0) {
                            break;
                        }
                    }
                }
                else {
                    Logger.log("PushFCM", " 查询中..." + " NDT_PPCS_SendTo() ret = " + queryHandle, true);
                    byte[] szInfo = new byte[1280];
                    byte[] byTemp = new byte[1280];
                    int[] nInfoSize = new int[1];

                    Arrays.fill(szInfo, (byte) 0);
                    nInfoSize[0] = szInfo.length;

                    // Waits up to 10 s for a reply, twice as long as the subscribe and check
                    // waits.
                    int recvRet = NDT_API.NDT_PPCS_RecvFrom(queryHandle, szInfo, nInfoSize, 10000);
                    if (recvRet == 0) {//返回 0 接收到数据
                        lastResponseTime = System.currentTimeMillis();

                        if (queryType == 0) {
                            Cipher.codec.b("StJ7517oCchnevEn".getBytes(), szInfo, byTemp, byTemp.length);
                            toseeQueryResponse = new String(byTemp);
                            Logger.log("PushFCM", "WiPN Query Success QSTOSEEResponse:" + toseeQueryResponse, true);
                        }
                        else if (queryType == 1) {
                            Cipher.codec.b("6QRHvppGPriQuIaM".getBytes(), szInfo, byTemp, byTemp.length);
                            usaQueryResponse = new String(byTemp);
                            Logger.log("PushFCM", "WiPN Query Success QSTOUSAResponse:" + usaQueryResponse, true);
                        }
                        // Leaves the loop with the handle still set, so the caller gets a handle
                        // of 0 or more, and the reply text sits in the field for this type.
                        break;
                    }
                    else if (recvRet == -3 || recvRet == -27 || recvRet == -29) {
                        //超时错误处理,继续接收数据
                        if (++i == 3) {
                            // A third timeout-type result ends the query. The handle is still of 0
                            // or more, so the caller has to rely on the reply text check.
                            Logger.log("PushFCM", " Query Fail! ret = " + recvRet, true, true);
                            break;
                        }
                    }
                    else if (-36 == recvRet) {
                        // 这时多半是调用了CloseHandle了
                        Logger.log("PushFCM", "QueryServer already call CloseHandle().", true);
                        break;
                    }
                    else {
                        // 错误，退出接收
                        i = 0;
                        // Any other receive error ends the query at once.
                        Logger.log("PushFCM", " Query Fail! ret = " + recvRet, true, true);
                        break;
                    }
                }
                // Only passes that do not break get here. After a send pass, this starts the
                // receive passes 200 ms later.
                i++;
                SystemClock.sleep(200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The returned handle is negative only if no send worked in any pass.
        NDT_API.NDT_PPCS_CloseHandle(queryHandle);
        return queryHandle;
    }

    /**
     * This returns 0 once a reply is parsed. Otherwise it returns the last receive code, or -1
     * when no request could be sent.
     */
    private int checkSubscribed(Device device, String phoneToken, int subType) {
        // Sends one ChkSubscribe request for the device, trying servers in turn. From the first
        // reply, it updates the server time and rebuilds subscribedChannels.
        byte[] byRequest = new byte[1280];
        byte[] byResponse = new byte[1280];
        byte[] byTemp = new byte[1280];
        Arrays.fill(byRequest, (byte) 0);
        Arrays.fill(byResponse, (byte) 0);
        Arrays.fill(byTemp, (byte) 0);
        int[] nReqLen = new int[1];
        int[] nResLen = new int[1];
        nReqLen[0] = byRequest.length;
        nResLen[0] = byResponse.length;

        // The token is taken as a parameter here rather than read from the static field.
        String requestPrefix = "DID=" + device.getDevCode() + "&CH=" + device.getPushEventCH() + "&AG=" + agent + "&APP=ranger&INFO=" + phoneToken + "&ACT=ChkSubscribe&";
        Logger.log("PushFCM", requestPrefix, false);

        String key = (subType == 0) ? "StJ7517oCchnevEn" : ((subType == 1) ? "6QRHvppGPriQuIaM" : "");
        String uid = (subType == 0) ? FCMUid : ((subType == 1)
                ? "EBGJFNBCKCJNGBJNEMGIFKEFHBNLDNMKDBFKEGGKBBIFLFPLDGFBCELEHHPJIAKMEJNCPNHLONJMBNGMIJNMMJFMIMPKEBCGEDCFHGBEIJKLFOCBFGAE"
                : "");
        String subscribeKey = (subType == 0) ? FCMKey : ((subType == 1) ? "RkwVM4CoIVJwL9MX" : "");

        // With a count of 0, no request is sent and the method returns -1.
        int currentServerCount = (subType == 0) ? toseeServerCount : ((subType == 1) ? usaServerCount : 0);
        String[] currentServer = (subType == 0) ? toseeServers : ((subType == 1) ? usaServers : null);
        long currentUtct = (subType == 0) ? toseeUtct : ((subType == 1) ? usaUtct : 0);
        int ret = -1;

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        int serverindex = (currentServerCount != 0) ? ((random.nextInt() & 0x7FFFFFFF) % currentServerCount) : 0;

        int i;
        for (i = 0; i < currentServerCount; i++) {

            try {
                // The UTCT field is estimated from the stored server time plus the whole seconds
                // since the last reply.
                String sendStr = requestPrefix + "UTCT=0x" + Long.toHexString(currentUtct + (System.currentTimeMillis() - lastResponseTime) / 1000) + "&";
                Logger.log("PushFCM", sendStr, false);
                Cipher.codec.a(key.getBytes(), sendStr.getBytes(), byRequest, nReqLen[0]);
                serverindex = (serverindex + 1) % currentServerCount;
                sendHandle = NDT_API.NDT_PPCS_SendToByServer(currentServer[serverindex], byRequest, byRequest.length,
                        1, uid, subscribeKey);
                Logger.log("PushFCM", String.format(Locale.getDefault(),
                        "WiPN_ChkSubscribe NDT_API.NDT_PPCS_SendTo(%s, Enc, %d, %d); , SubHandle : %d",
                        currentServer[serverindex], byRequest.length, 1, sendHandle), false);
                if (sendHandle < 0) {
                    Logger.log("PushFCM", " ChkSubscribe SendTo Fail," + "DID=" + currentServer[serverindex] + "SubHandle = " + sendHandle, true, true);
                    continue;
                }

                while (true) {
                    try {
                        //接收 PPCSID 设备的数据,设置等待超时时间 5秒
                        ret = NDT_API.NDT_PPCS_RecvFrom(sendHandle, byResponse, nResLen, 5000);
                        // Stops at the first reply, whatever it holds. There is no RET check.
                        if (ret == 0) {
                            lastResponseTime = System.currentTimeMillis();
                            Cipher.codec.b(key.getBytes(), byResponse, byTemp, byTemp.length);
                            lastResponse = new String(byTemp);
                            String response = lastResponse;
                            Logger.log("PushFCM", " resp:" + response, false);
                            // The server time runs from "UTCT=" to the last "&" and has its "0x"
                            // dropped, as in sendSubscribe.
                            int position = response.indexOf("UTCT=");
                            int end = response.lastIndexOf("&");
                            String utctText = response.substring(position + 5, end);

                            // 网路时间
                            if (subType == 0) {
                                toseeUtct = Long.parseLong(utctText.substring(2), 16);
                            }
                            else if (subType == 1) {
                                usaUtct = Long.parseLong(utctText.substring(2), 16);
                            }

                            // The list runs from "List=" to the first "&". For example,
                            // "List=A:3,B:5&UTCT=0x3ec&" gives "A:3,B:5".
                            position = response.indexOf("List=");
                            end = response.indexOf("&");
                            String channelList = response.substring(position + 5, end);
                            Logger.log("PushFCM", "str = " + channelList, false);

                            // Entries are split on "," and then on ":". Continuing the example,
                            // the map becomes A to "3" and B to "5".
                            String[] channelEntries = channelList.split(",");
                            // Cleared only once a reply has arrived, so a failed check keeps the
                            // map from the previous check.
                            subscribedChannels.clear();
                            for (String item : channelEntries) {
                                String[] data = item.split(":");
                                // Entries with no ":" are skipped. A repeated device code keeps
                                // the last channel, because put overwrites.
                                if (data.length > 1) {
                                    subscribedChannels.put(data[0], data[1]);
                                    System.out.println(data[0] + ":" + data[1]);
                                }
                            }
                            NDT_API.NDT_PPCS_CloseHandle(sendHandle);
                            // The handle is closed here because the return skips the close that
                            // follows the wait loop.
                            return 0;
                        }
                        else if (ret == -3 || ret == -27 || ret == -29) {
                            //超时错误处理,继续接收数据
                            if (++retryCount == 3) {
                                retryCount = 0;
                                break;
                            }
                        }
                        else {
                            // 错误，退出接收
                            retryCount = 0;
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                NDT_API.NDT_PPCS_CloseHandle(sendHandle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (i == currentServerCount) {
            Logger.log("PushFCM", " ChkSubscribe 失败！", true, true);
        }
        // Returns the last receive code, which is negative when every server failed or timed out.
        // processSubscriptions treats any value of 0 or more as success.
        return ret;
    }

    /**
     * 解析查询服务器的回复，取出订阅服务器列表和服务器时间
     */
    private void parseQueryResult(int queryType, String response) {
        // begin to parse response.
        Logger.log("PushFCM", "Split_String:" + response, false);

        // 取出服务器列表
        int position = response.indexOf("Subs=");
        // Everything before "Subs=" is dropped, so the later searches look only at the server part
        // of the reply.
        response = response.substring(position);

        Logger.log("PushFCM", " SubscribeServerString = " + response, false);
        position = response.indexOf("=");
        int endindex = response.indexOf(",");
        // The count is the number between "Subs=" and the first comma. For
        // "Subs=2,S1,S2&UTCT=0x3ec&", subNum is 2.
        int subNum = Integer.valueOf(response.substring(position + 1, endindex));

        // 如果是toSee或者是 USA分别将订阅服务器数量付给不同集合
        if (queryType == 0) {
            toseeServerCount = subNum;
        }
        else if (queryType == 1) {
            usaServerCount = subNum;
        }

        Logger.log("PushFCM", " SubNum = " + subNum, false);

        // The server list must come before UTCT. Its last character, the separator in front of
        // "UTCT=", is cut off below.
        position = response.indexOf("UTCT=");

        // In the example, this is "S1,S2". The count stored above comes from the number field, not
        // from the length of this split.
        final String subDidString = response.substring(endindex + 1, position - 1);
        Logger.log("PushFCM", "subDidString = " + subDidString, false);

        // 如果是toSee或者是 USA分别将did 付给不同集合
        if (queryType == 0) {
            toseeServers = subDidString.split(",");
        }
        else if (queryType == 1) {
            usaServers = subDidString.split(",");
        }

        // 取出服务器时间
        position = position + "UTCT=".length();
        // The time runs from just after "UTCT=" to the last "&", giving "0x3ec" in the example.
        int end = response.lastIndexOf("&");
        final String utctText = response.substring(position, end);

        Logger.log("PushFCM", " UTCT:" + utctText, false);

        // 网路时间
        if (queryType == 0) {
            // Drops "0x" and parses base 16, so "0x3ec" is stored as 1004.
            toseeUtct = Long.parseLong(utctText.substring(2), 16);
        }
        else if (queryType == 1) {
            usaUtct = Long.parseLong(utctText.substring(2), 16);
        }

    }

}
