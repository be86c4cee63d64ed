/*
 * Builds a focusable, wrap-content popup whose rows are inflated from a list of icon-and-text
 * items. Tapping a row dismisses the popup and then reports that row's index to the single
 * listener, if one is set. setItems and setOnItemClickListener both return the popup so they can
 * be chained. They may be called in either order, because a row reads the listener field only when
 * it is tapped.
 */
package com.ixretro.tosee.index.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixretro.tosee.R;

import java.util.List;

/**
 * The drop-down menu of the toolbar's add button: one row per item; a tap closes it and reports
 * the row's position.
 */
public class MenuPopup extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final LinearLayout itemBox;
    private OnItemClickListener listener;

    public MenuPopup(Activity activity) {
        // The true argument makes the window focusable. The content is inflated with no parent, so
        // the wrap-content sizes passed here decide the window's size.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        itemBox = getContentView().findViewById(R.id.popup_items);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public MenuPopup setItems(List<MenuPopupItem> items) {
        // Any earlier rows are removed, so calling this again rebuilds the menu instead of
        // appending to it.
        itemBox.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View row = LayoutInflater.from(activity).inflate(R.layout.popup_menu_item, itemBox, false);
            ((ImageView) row.findViewById(R.id.popup_item_icon)).setImageResource(items.get(i).iconRes);
            ((TextView) row.findViewById(R.id.popup_item_text)).setText(items.get(i).text);
            // A final copy of the loop index is captured so each row reports its own position; for
            // example, the third row reports 2.
            final int position = i;
            row.setOnClickListener(v -> {
                // The popup is dismissed before the listener runs, so a listener that opens
                // another window or reuses this popup finds it already closed.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            itemBox.addView(row);
        }
        return this;
    }

    public MenuPopup setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
