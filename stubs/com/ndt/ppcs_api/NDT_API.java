// Replacement for the vendor's NDT P2P client library (com.ndt.ppcs_api), which cannot be had,
// with the push-subscription servers it reaches: an in-process server answers every server id.
// A request is decoded with the codec under one of the codec keys of the setting ndt.codec_keys
// (Java system property, comma-separated) and answered in kind, encoded with the same key:
//   DID=..&                         query:  RET=OK&Subs=n,S1,..,Sn,UTCT=0x..&
//   ..&ACT=Subscribe&UTCT=..&       kept:   RET=OK&UTCT=0x..&
//   ..&ACT=ChkSubscribe&UTCT=..&    List=DID:CH,..&UTCT=0x..& (the subscriptions of that INFO)
//   ..&UTCT=..&ACT=UnSubscribe&     removed: RET=OK&UTCT=0x..& (RET=NotFound when none)
// UTCT is the current time in seconds; the subscribe servers come from ndt.subscribe_servers.
package com.ndt.ppcs_api;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NDT_API {

    private static final int ERROR_NOT_INITIALIZED = -1;
    private static final int ERROR_ALREADY_INITIALIZED = -1;
    private static final int ERROR_TIME_OUT = -3;
    private static final int ERROR_INVALID_PARAMETER = -5;
    private static final int ERROR_INVALID_HANDLE = -36;

    private static boolean initialized;
    private static int nextHandle;
    private static final Map<Integer, byte[]> replies = new HashMap<>();
    /** Kept subscriptions, "INFO|DID:CH". */
    private static final Set<String> subscriptions = new LinkedHashSet<>();
    private static final a codec = new a();

    public static synchronized int NDT_PPCS_Initialize(String initString, int port, String serverIp, String key) {
        if (initialized) {
            return ERROR_ALREADY_INITIALIZED;
        }
        initialized = true;
        return 0;
    }

    public static synchronized int NDT_PPCS_DeInitialize() {
        initialized = false;
        replies.clear();
        return 0;
    }

    public static synchronized int NDT_PPCS_SendToByServer(String serverDid, byte[] data, int length, int mode, String uid, String key) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        for (String codecKey : System.getProperty("ndt.codec_keys", "StJ7517oCchnevEn,6QRHvppGPriQuIaM").split(",")) {
            byte[] plain = new byte[length];
            codec.b(codecKey.getBytes(), data, plain, plain.length);
            String request = new String(plain, StandardCharsets.UTF_8).trim();
            if (request.startsWith("DID=")) {
                byte[] reply = new byte[1280];
                codec.a(codecKey.getBytes(), answer(request).getBytes(StandardCharsets.UTF_8), reply, reply.length);
                int handle = nextHandle++;
                replies.put(handle, reply);
                return handle;
            }
        }
        return ERROR_INVALID_PARAMETER;
    }

    public static synchronized int NDT_PPCS_RecvFrom(int handle, byte[] buffer, int[] size, int timeoutMs) {
        if (!replies.containsKey(handle)) {
            return ERROR_INVALID_HANDLE;
        }
        byte[] reply = replies.get(handle);
        if (reply == null) {
            return ERROR_TIME_OUT;
        }
        int count = Math.min(Math.min(reply.length, buffer.length), size[0]);
        System.arraycopy(reply, 0, buffer, 0, count);
        size[0] = count;
        replies.put(handle, null);
        return 0;
    }

    public static synchronized int NDT_PPCS_CloseHandle(int handle) {
        return replies.remove(handle) != null || handle >= 0 ? 0 : ERROR_INVALID_HANDLE;
    }

    private static String field(String request, String name) {
        int start = request.indexOf(name + "=");
        if (start < 0) {
            return "";
        }
        start += name.length() + 1;
        int end = request.indexOf('&', start);
        return end < 0 ? request.substring(start) : request.substring(start, end);
    }

    private static String answer(String request) {
        String utct = "UTCT=0x" + Long.toHexString(System.currentTimeMillis() / 1000) + "&";
        String action = field(request, "ACT");
        String entry = field(request, "INFO") + "|" + field(request, "DID") + ":" + field(request, "CH");
        switch (action) {
            case "":
                String[] servers = System.getProperty("ndt.subscribe_servers", "TSUB-000001-NDTSV,TSUB-000002-NDTSV").split(",");
                return "RET=OK&Subs=" + servers.length + "," + String.join(",", servers) + "," + utct;
            case "Subscribe":
                subscriptions.add(entry);
                return "RET=OK&" + utct;
            case "ChkSubscribe":
                StringBuilder list = new StringBuilder();
                String owner = field(request, "INFO") + "|";
                for (String subscription : subscriptions) {
                    if (subscription.startsWith(owner)) {
                        list.append(list.length() == 0 ? "" : ",").append(subscription.substring(owner.length()));
                    }
                }
                return "List=" + list + "&" + utct;
            case "UnSubscribe":
                return (subscriptions.remove(entry) ? "RET=OK&" : "RET=NotFound&") + utct;
            default:
                return "RET=BadRequest&" + utct;
        }
    }
}
