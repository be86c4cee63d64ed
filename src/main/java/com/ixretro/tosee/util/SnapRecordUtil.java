/*
 * Stores snapshot records as one JSON array string under the key "records". Every call loads the
 * whole array, then reads or changes it; writes save the whole array back. The methods are
 * synchronized on the class, so two writes in this process cannot lose each other's change.
 */
package com.ixretro.tosee.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The snapshots taken in the live view, kept as a JSON list in the "snap_record" preferences
 * for the Files page.
 */
public class SnapRecordUtil {

    public static class SnapRecord {
        public String path;
        public long time;
        public int width;
        public int height;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("snap_record", Context.MODE_PRIVATE);
    }

    private static JSONArray load() {
        try {
            // A missing key reads as "[]"; unparsable stored text also gives an empty array, which
            // the next add then overwrites.
            return new JSONArray(prefs().getString("records", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static synchronized void addSnapRecord(String path, long time, int width, int height) {
        JSONArray records = load();
        try {
            JSONObject record = new JSONObject();
            record.put("path", path);
            record.put("time", time);
            record.put("width", width);
            record.put("height", height);
            records.put(record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk later but updates the in-memory preferences at once, so the next
        // load sees this record.
        prefs().edit().putString("records", records.toString()).apply();
    }

    /**
     * The records, newest first.
     */
    public static synchronized List<SnapRecord> getSnapRecords() {
        JSONArray records = load();
        List<SnapRecord> list = new ArrayList<>();
        // Records are appended in save order, so reading from the last index gives newest first.
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject object = records.optJSONObject(i);
            SnapRecord record = new SnapRecord();
            record.path = object.optString("path");
            record.time = object.optLong("time");
            record.width = object.optInt("width");
            record.height = object.optInt("height");
            list.add(record);
        }
        return list;
    }

    public static synchronized void removeSnapRecord(String path) {
        JSONArray records = load();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject object = records.optJSONObject(i);
            // Drops every record with this path, not only the first; path must not be null.
            if (!path.equals(object.optString("path"))) {
                kept.put(object);
            }
        }
        prefs().edit().putString("records", kept.toString()).apply();
    }
}
