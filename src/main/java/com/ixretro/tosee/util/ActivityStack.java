/*
 * Keeps one activity per integer slot in a process-wide SparseArray, so code can reach an open
 * screen without holding a reference to it.
 */
package com.ixretro.tosee.util;

import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The open screens that others reach by slot: 1 main, 2 live view, 3 incoming call, 4 device
 * settings, 5-7 the settings sub-pages.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final SparseArray<AppCompatActivity> activities = new SparseArray<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void addActivity(int slot, AppCompatActivity activity) {
        // A second activity put in a slot replaces the first; getActivity returns null for an
        // empty slot.
        activities.put(slot, activity);
    }

    public synchronized void removeActivity(int slot) {
        activities.remove(slot);
    }

    public synchronized AppCompatActivity getActivity(int slot) {
        return activities.get(slot);
    }
}
