package com.ixretro.tosee.mian.live.setup;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * Binds the views of DeviceSetUpSeekActivity. Every view is required.
 */
public class DeviceSetUpSeekActivity_ViewBinding implements Unbinder {
  private DeviceSetUpSeekActivity target;

  public DeviceSetUpSeekActivity_ViewBinding(final DeviceSetUpSeekActivity target, View source) {
    this.target = target;
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTvSeekValue = Utils.findRequiredViewAsType(source, R.id.tv_seek_value, "field 'mTvSeekValue'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceSetUpSeekActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
    target.mTvSeekValue = null;
  }
}
