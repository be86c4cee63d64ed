/*
 * Connects RelaySetUpActivity to its layout. Each view is looked up by id in the source view, cast
 * to its field type and stored on the activity. Eight views get click listeners that forward to
 * the activity's click method, and those listeners are debounced so rapid repeated taps do not all
 * reach click. The clickable views are also kept here so unbind can remove their listeners. unbind
 * clears the activity's fields and the listeners, and it works only once.
 */
package com.ixretro.tosee.mian.relay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

public class RelaySetUpActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees null and throws.
   */
  private RelaySetUpActivity target;

  /**
   * Clickable views are kept only so unbind can detach their listeners; three of them have no
   * field on the activity.
   */
  private View viewReturnBack;

  private View viewTvRelayNickName;

  private View viewUpgradeRelayFwver;

  private View viewUpgradeTimeZone;

  private View viewTvSwitchWifi;

  private View viewTextRelayNickName;

  private View viewRelayShare;

  private View viewTextSwitchWifi;

  /**
   * Each description string names the field and method it serves. It appears in the error thrown
   * when a required view is missing or has the wrong type.
   */
  public RelaySetUpActivity_ViewBinding(final RelaySetUpActivity target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a click target, so it is found once and then cast, and the
    // same view gets the listener.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Views that only display use findRequiredViewAsType, which finds and casts in one step and
    // attaches no listener.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvRelayDidNum = Utils.findRequiredViewAsType(source, R.id.tv_relay_did_num, "field 'mTvRelayDidNum'", TextView.class);
    target.mTvRelayMcu = Utils.findRequiredViewAsType(source, R.id.tv_relay_mcu, "field 'mTvRelayMcu'", TextView.class);
    target.mTvRelayMac = Utils.findRequiredViewAsType(source, R.id.tv_relay_mac, "field 'mTvRelayMac'", TextView.class);
    target.mTvRelaySignal = Utils.findRequiredViewAsType(source, R.id.tv_relay_signal, "field 'mTvRelaySignal'", TextView.class);
    target.mIvRelaySignal = Utils.findRequiredViewAsType(source, R.id.iv_relay_signal, "field 'mIvRelaySignal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_relay_nickName, "field 'mTvRelayNickName' and method 'click'");
    target.mTvRelayNickName = Utils.castView(view, R.id.tv_relay_nickName, "field 'mTvRelayNickName'", TextView.class);
    viewTvRelayNickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade_relay_FWVER, "field 'mUpgradeRelayFWVER' and method 'click'");
    target.mUpgradeRelayFWVER = Utils.castView(view, R.id.upgrade_relay_FWVER, "field 'mUpgradeRelayFWVER'", TextView.class);
    viewUpgradeRelayFwver = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mTvRelayFWVER = Utils.findRequiredViewAsType(source, R.id.tv_relay_FWVER, "field 'mTvRelayFWVER'", TextView.class);
    target.mNewRelayFWVER = Utils.findRequiredViewAsType(source, R.id.new_relay_FWVER, "field 'mNewRelayFWVER'", TextView.class);
    view = Utils.findRequiredView(source, R.id.upgrade_time_zone, "field 'mUpgradeTimeZone' and method 'click'");
    target.mUpgradeTimeZone = Utils.castView(view, R.id.upgrade_time_zone, "field 'mUpgradeTimeZone'", TextView.class);
    viewUpgradeTimeZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mTvTimeZone = Utils.findRequiredViewAsType(source, R.id.tv_time_zone, "field 'mTvTimeZone'", TextView.class);
    target.mNewTimeZone = Utils.findRequiredViewAsType(source, R.id.new_time_zone, "field 'mNewTimeZone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_switch_wifi, "field 'mTvSwitchWifi' and method 'click'");
    target.mTvSwitchWifi = Utils.castView(view, R.id.tv_switch_wifi, "field 'mTvSwitchWifi'", TextView.class);
    viewTvSwitchWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // These three ids only trigger click and have no field on the activity.
    view = Utils.findRequiredView(source, R.id.text_relay_nickName, "method 'click'");
    viewTextRelayNickName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relay_share, "method 'click'");
    viewRelayShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_switch_wifi, "method 'click'");
    viewTextSwitchWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so the nulling below still
    // reaches the activity.
    RelaySetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views so they no longer hold on to the layout.
    target.mReturnBack = null;
    target.mToolbar = null;
    target.mTvRelayDidNum = null;
    target.mTvRelayMcu = null;
    target.mTvRelayMac = null;
    target.mTvRelaySignal = null;
    target.mIvRelaySignal = null;
    target.mTvRelayNickName = null;
    target.mUpgradeRelayFWVER = null;
    target.mTvRelayFWVER = null;
    target.mNewRelayFWVER = null;
    target.mUpgradeTimeZone = null;
    target.mTvTimeZone = null;
    target.mNewTimeZone = null;
    target.mTvSwitchWifi = null;

    // Removes each listener, which holds the activity, and then forgets the view.
    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewTvRelayNickName.setOnClickListener(null);
    viewTvRelayNickName = null;
    viewUpgradeRelayFwver.setOnClickListener(null);
    viewUpgradeRelayFwver = null;
    viewUpgradeTimeZone.setOnClickListener(null);
    viewUpgradeTimeZone = null;
    viewTvSwitchWifi.setOnClickListener(null);
    viewTvSwitchWifi = null;
    viewTextRelayNickName.setOnClickListener(null);
    viewTextRelayNickName = null;
    viewRelayShare.setOnClickListener(null);
    viewRelayShare = null;
    viewTextSwitchWifi.setOnClickListener(null);
    viewTextSwitchWifi = null;
  }
}
