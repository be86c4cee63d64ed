/*
 * Connects DeviceSetUpInfoActivity's fields and click handler to the views of its inflated layout,
 * and undoes that in unbind. The constructor finds each view by id in source, casts it and stores
 * it on the target. The four clickable views get a debouncing listener that forwards to
 * target.click. Those four are also kept here so that unbind can later detach their listeners.
 */
package com.ixretro.tosee.mian.live.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * Binds the views and clicks of DeviceSetUpInfoActivity. Every view is required.
 */
public class DeviceSetUpInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  private DeviceSetUpInfoActivity target;

  private View viewTvNickname;

  private View viewTvSetTimeZone;

  private View viewTvUpgrade;

  private View viewTvDelete;

  public DeviceSetUpInfoActivity_ViewBinding(final DeviceSetUpInfoActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of another type, makes these lookups throw with the field named in
    // the message, so a layout without any of these ids fails when it is bound.
    target.mTvDeviceCode = Utils.findRequiredViewAsType(source, R.id.tv_device_code, "field 'mTvDeviceCode'", TextView.class);
    // This view is both stored in a field and wired to click, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname' and method 'click'");
    target.mTvNickname = Utils.castView(view, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    viewTvNickname = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a quick double tap reaches click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mTvSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_software_version, "field 'mTvSoftwareVersion'", TextView.class);
    target.mTvMcuVersion = Utils.findRequiredViewAsType(source, R.id.tv_mcu_version, "field 'mTvMcuVersion'", TextView.class);
    target.mTvMac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'mTvMac'", TextView.class);
    target.mIvSignal = Utils.findRequiredViewAsType(source, R.id.iv_signal, "field 'mIvSignal'", ImageView.class);
    target.mTvSignal = Utils.findRequiredViewAsType(source, R.id.tv_signal, "field 'mTvSignal'", TextView.class);
    target.mTvTimeZone = Utils.findRequiredViewAsType(source, R.id.tv_time_zone, "field 'mTvTimeZone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_set_time_zone, "field 'mTvSetTimeZone' and method 'click'");
    target.mTvSetTimeZone = Utils.castView(view, R.id.tv_set_time_zone, "field 'mTvSetTimeZone'", TextView.class);
    viewTvSetTimeZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upgrade, "field 'mTvUpgrade' and method 'click'");
    target.mTvUpgrade = Utils.castView(view, R.id.tv_upgrade, "field 'mTvUpgrade'", TextView.class);
    viewTvUpgrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // tv_delete has no field in the activity, only the click, so it is held here alone.
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'click'");
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSetUpInfoActivity target = this.target;
    // Clearing target first makes any repeated unbind throw at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDeviceCode = null;
    target.mTvNickname = null;
    target.mTvSoftwareVersion = null;
    target.mTvMcuVersion = null;
    target.mTvMac = null;
    target.mIvSignal = null;
    target.mTvSignal = null;
    target.mTvTimeZone = null;
    target.mTvSetTimeZone = null;
    target.mTvUpgrade = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which refer
    // to the activity.
    viewTvNickname.setOnClickListener(null);
    viewTvNickname = null;
    viewTvSetTimeZone.setOnClickListener(null);
    viewTvSetTimeZone = null;
    viewTvUpgrade.setOnClickListener(null);
    viewTvUpgrade = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
  }
}
