/*
 * Binds ProblemActivity's toolbar and its two expandable text sections from the inflated source,
 * and sends clicks on the back control to its click method. unbind nulls those fields and removes
 * the listener, and it throws if the bindings were already cleared.
 */
package com.ixretro.tosee.help.problem;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;
import com.ixretro.tosee.help.problem.view.ExpandableTextView;

public class ProblemActivity_ViewBinding implements Unbinder {
  private ProblemActivity target;

  private View returnBackView;

  public ProblemActivity_ViewBinding(final ProblemActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // findRequiredViewAsType fails with the field name if the view is missing or is not an
    // ExpandableTextView.
    target.mHelpLaunch = Utils.findRequiredViewAsType(source, R.id.help_since_the_launch, "field 'mHelpLaunch'", ExpandableTextView.class);
    target.mHelpSpeak = Utils.findRequiredViewAsType(source, R.id.help_speak, "field 'mHelpSpeak'", ExpandableTextView.class);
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
    ProblemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw instead of touching fields that are
    // already null.
    this.target = null;

    target.mToolbar = null;
    target.mHelpLaunch = null;
    target.mHelpSpeak = null;

    returnBackView.setOnClickListener(null);
    returnBackView = null;
  }
}
