/*
 * Binds FirstUserActivity's toolbar and pager fields and sends clicks on the pager and the back
 * control to its click method. unbind clears those fields and listeners, and it throws if it is
 * called a second time.
 */
package com.ixretro.tosee.help.first;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

public class FirstUserActivity_ViewBinding implements Unbinder {
  private FirstUserActivity target;

  private View viewpagerView;

  private View returnBackView;

  public FirstUserActivity_ViewBinding(final FirstUserActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The pager serves both as a field and as a click source. It is found once, cast for the
    // field, and kept so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.viewpager, "field 'mViewpager' and method 'click'");
    target.mViewpager = Utils.castView(view, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    viewpagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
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
    // Kept in a local so the activity's fields can still be cleared after this.target is set to
    // null.
    FirstUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mViewpager = null;

    viewpagerView.setOnClickListener(null);
    viewpagerView = null;
    returnBackView.setOnClickListener(null);
    returnBackView = null;
  }
}
