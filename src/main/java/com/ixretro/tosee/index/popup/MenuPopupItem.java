/*
 * An immutable pair of an icon resource id and a label, which MenuPopup.setItems turns into one
 * menu row.
 */
package com.ixretro.tosee.index.popup;

public class MenuPopupItem {
    public final int iconRes;
    public final String text;

    public MenuPopupItem(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }
}
