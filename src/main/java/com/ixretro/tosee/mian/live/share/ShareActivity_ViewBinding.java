/*
 * Wires ShareActivity's toolbar, return button, QR image, share code text, user list and add
 * button from the inflated layout into the activity's fields. Clicks on the return and add buttons
 * both go to the same target.click, which has to tell them apart by view. unbind undoes all of it
 * exactly once, dropping the view references and the click listeners.
 */
package com.ixretro.tosee.mian.live.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * Binds the views and clicks of ShareActivity. Every view is required.
 */
public class ShareActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as spent.
   */
  private ShareActivity target;

  /**
   * Kept only so unbind can detach the click listener; the add button's view is kept the same way.
   */
  private View viewReturnBack;

  private View viewShareAdd;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    // The debouncing listener ignores quick repeated taps, so target.click does not run twice for
    // one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mShareQr = Utils.findRequiredViewAsType(source, R.id.share_qr, "field 'mShareQr'", ImageView.class);
    target.mShareCode = Utils.findRequiredViewAsType(source, R.id.share_code, "field 'mShareCode'", TextView.class);
    target.mShareUsers = Utils.findRequiredViewAsType(source, R.id.share_users, "field 'mShareUsers'", ListView.class);
    view = Utils.findRequiredView(source, R.id.share_add, "method 'click'");
    viewShareAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // Binding is single-use: the first unbind nulls target, so any later call fails here instead
    // of touching views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mReturnBack = null;
    target.mToolbarTitle = null;
    target.mShareQr = null;
    target.mShareCode = null;
    target.mShareUsers = null;

    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewShareAdd.setOnClickListener(null);
    viewShareAdd = null;
  }
}
