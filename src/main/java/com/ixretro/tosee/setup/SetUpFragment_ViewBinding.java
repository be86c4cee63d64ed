/*
 * Connects SetUpFragment's three view fields to their views in the inflated layout, and clears
 * them again. The constructor looks up each id in source and fails when a view is missing or of
 * the wrong type. unbind nulls the fields and may run only once; a second call throws
 * IllegalStateException.
 */
package com.ixretro.tosee.setup;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * ButterKnife binding for SetUpFragment: its two switches and the version text.
 */
public class SetUpFragment_ViewBinding implements Unbinder {
  private SetUpFragment target;

  public SetUpFragment_ViewBinding(SetUpFragment target, View source) {
    this.target = target;

    target.mSwitchPushMessage = Utils.findRequiredViewAsType(source, R.id.switch_push_message, "field 'mSwitchPushMessage'", Switch.class);
    target.mSwitchMobileNetworkRemind = Utils.findRequiredViewAsType(source, R.id.switch_mobile_network_remind, "field 'mSwitchMobileNetworkRemind'", Switch.class);
    target.mTextAppVersion = Utils.findRequiredViewAsType(source, R.id.text_app_version, "field 'mTextAppVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SetUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, which is what makes a repeated unbind detectable.
    this.target = null;

    target.mSwitchPushMessage = null;
    target.mSwitchMobileNetworkRemind = null;
    target.mTextAppVersion = null;
  }
}
