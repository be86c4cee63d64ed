/*
 * Finds each view of CloudVideoActivity in the source view and assigns it to the matching field,
 * failing if a view is missing or of another type. Clicks on return_back, cloud_play, cloud_path
 * and cloud_stop are routed to the activity's click method through debouncing listeners. unbind
 * clears those fields and the four click listeners, and it may be called only once.
 */
package com.ixretro.tosee.mian.cloud;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * Binds the views and clicks of CloudVideoActivity. Every view is required.
 */
public class CloudVideoActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private CloudVideoActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View viewReturnBack;

  private View viewCloudPlay;

  private View viewCloudPath;

  private View viewCloudStop;

  public CloudVideoActivity_ViewBinding(final CloudVideoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the field's name in the message when the id is absent or the view
    // has the wrong class, so a mismatched layout fails at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.cloud_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.cloud_tip, "field 'mTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cloud_play, "field 'mPlay' and method 'click'");
    target.mPlay = Utils.castView(view, R.id.cloud_play, "field 'mPlay'", ImageView.class);
    viewCloudPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.cloud_seek, "field 'mSeekBar'", SeekBar.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.cloud_time, "field 'mTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cloud_path, "field 'mPath' and method 'click'");
    target.mPath = Utils.castView(view, R.id.cloud_path, "field 'mPath'", TextView.class);
    viewCloudPath = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mList = Utils.findRequiredViewAsType(source, R.id.cloud_list, "field 'mList'", ListView.class);
    // cloud_stop has a click handler but no field, so it is found without a cast.
    view = Utils.findRequiredView(source, R.id.cloud_stop, "method 'click'");
    viewCloudStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CloudVideoActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity holds no views after unbind.
    target.mToolbar = null;
    target.mReturnBack = null;
    target.mToolbarTitle = null;
    target.mSurfaceView = null;
    target.mTip = null;
    target.mPlay = null;
    target.mSeekBar = null;
    target.mTime = null;
    target.mPath = null;
    target.mList = null;

    // The listeners are removed so the views no longer reference this binding or its target.
    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewCloudPlay.setOnClickListener(null);
    viewCloudPlay = null;
    viewCloudPath.setOnClickListener(null);
    viewCloudPath = null;
    viewCloudStop.setOnClickListener(null);
    viewCloudStop = null;
  }
}
