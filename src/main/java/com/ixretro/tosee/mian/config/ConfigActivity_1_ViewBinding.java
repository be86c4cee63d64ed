/*
 * ButterKnife binder for ConfigActivity_1. The constructor fills the four view fields from the
 * inflated layout and routes taps on return_back to the activity's click. unbind clears both, so
 * the activity no longer holds its views and the view no longer holds the activity.
 */
package com.ixretro.tosee.mian.config;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * ButterKnife binding for ConfigActivity_1: the toolbar, its title, the tip and the list, and taps
 * on R.id.return_back routed to click().
 */
public class ConfigActivity_1_ViewBinding implements Unbinder {
  private ConfigActivity_1 target;

  private View returnBackView;

  /**
   * The findRequired lookups throw when a view is missing or has another type; the quoted text
   * names the field or method in that error.
   */
  public ConfigActivity_1_ViewBinding(final ConfigActivity_1 target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mConfigTip = Utils.findRequiredViewAsType(source, R.id.config_tip, "field 'mConfigTip'", TextView.class);
    target.mConfigList = Utils.findRequiredViewAsType(source, R.id.config_list, "field 'mConfigList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.return_back, "method 'click'");
    returnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigActivity_1 target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mConfigTip = null;
    target.mConfigList = null;

    // Removing the listener drops the view's hold on target through the anonymous class.
    returnBackView.setOnClickListener(null);
    returnBackView = null;
  }
}
