/*
 * Connects HelpFragment's two help texts to its click method with ButterKnife. The constructor
 * finds each required view in the inflated source and attaches a debouncing listener to it, and
 * unbind detaches both listeners.
 */
package com.ixretro.tosee.help;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

public class HelpFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind call throws.
   */
  private HelpFragment target;

  private View textHelpFirstView;

  private View textHelpProblemView;

  public HelpFragment_ViewBinding(final HelpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and the string names what
    // needed it in that error.
    view = Utils.findRequiredView(source, R.id.text_help_first, "method 'click'");
    textHelpFirstView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_help_problem, "method 'click'");
    textHelpProblemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their references to the fragment.
    textHelpFirstView.setOnClickListener(null);
    textHelpFirstView = null;
    textHelpProblemView.setOnClickListener(null);
    textHelpProblemView = null;
  }
}
