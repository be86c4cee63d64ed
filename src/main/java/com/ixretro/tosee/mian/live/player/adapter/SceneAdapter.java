/*
 * Adapter over a fixed array of scene names for the live view's scene list; each row is a TextView
 * inflated from item_scene, and curPosition is only stored here for the caller to set and read.
 */
package com.ixretro.tosee.mian.live.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixretro.tosee.R;

/**
 * The scene names of the live view's scene list. curPosition is the scene chosen last.
 */
public class SceneAdapter extends BaseAdapter {

    public int curPosition;

    private final String[] data;

    public SceneAdapter(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, matching the array index getItem uses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; item_scene's root must be a TextView or the cast
        // throws.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene, parent, false));
        row.setText(data[position]);
        return row;
    }
}
