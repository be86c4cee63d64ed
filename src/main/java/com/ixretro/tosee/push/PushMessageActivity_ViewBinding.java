/*
 * Binds PushMessageActivity's views. The constructor stores two TextViews into the activity's
 * fields and attaches debounced click listeners to the hang-up and answer buttons, which both call
 * target.click with the tapped view. unbind reverses all of this and may run only once.
 */
package com.ixretro.tosee.push;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

public class PushMessageActivity_ViewBinding implements Unbinder {
  private PushMessageActivity target;

  private View hangUpView;

  private View answerView;

  public PushMessageActivity_ViewBinding(final PushMessageActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'mTvTimer'", TextView.class);
    target.mTvDevName = Utils.findRequiredViewAsType(source, R.id.tv_dev_name, "field 'mTvDevName'", TextView.class);
    // The button views are kept so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.btn_hang_up, "method 'click'");
    hangUpView = view;
    // The debouncing listener ignores further clicks that arrive right after one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_answer, "method 'click'");
    answerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    PushMessageActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTimer = null;
    target.mTvDevName = null;

    hangUpView.setOnClickListener(null);
    hangUpView = null;
    answerView.setOnClickListener(null);
    answerView = null;
  }
}
