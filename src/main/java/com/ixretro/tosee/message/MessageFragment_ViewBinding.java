/*
 * Binds three views of the message screen to fields of MessageFragment and later releases them:
 * the constructor looks each one up by id in the given root view, and unbind sets those fields
 * back to null so the fragment stops holding the views.
 */
package com.ixretro.tosee.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    target.mMessageList = Utils.findRequiredViewAsType(source, R.id.message_list, "field 'mMessageList'", RecyclerView.class);
    target.mMessageSwipe = Utils.findRequiredViewAsType(source, R.id.message_swipe, "field 'mMessageSwipe'", SwipeRefreshLayout.class);
    target.mMessageNoData = Utils.findRequiredViewAsType(source, R.id.message_no_data, "field 'mMessageNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageList = null;
    target.mMessageSwipe = null;
    target.mMessageNoData = null;
  }
}
