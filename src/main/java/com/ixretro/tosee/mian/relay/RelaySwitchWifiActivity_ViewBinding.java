/*
 * Fills the activity's toolbar, title and wifi list fields from its layout and sends clicks on the
 * return button to click; unbind clears all of them, once.
 */
package com.ixretro.tosee.mian.relay;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * Binds the views and the back click of RelaySwitchWifiActivity. Every view is required.
 */
public class RelaySwitchWifiActivity_ViewBinding implements Unbinder {
  private RelaySwitchWifiActivity target;

  /**
   * Held only so unbind can take the click listener off the return button.
   */
  private View viewReturnBack;

  public RelaySwitchWifiActivity_ViewBinding(final RelaySwitchWifiActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mLvRelayWifi = Utils.findRequiredViewAsType(source, R.id.lv_relay_wifi, "field 'mLvRelayWifi'", ListView.class);
    view = Utils.findRequiredView(source, R.id.return_back, "method 'click'");
    viewReturnBack = view;
    // Debouncing ignores quick repeated taps, so finish is not asked for twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RelaySwitchWifiActivity target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mLvRelayWifi = null;

    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
  }
}
