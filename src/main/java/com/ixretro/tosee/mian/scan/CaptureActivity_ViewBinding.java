/*
 * Binds CaptureActivity's five view fields to the views with matching ids under a given root view,
 * and sets them back to null on unbind. findRequiredViewAsType fails when a view is missing or has
 * the wrong type, so the layout must provide all five ids with these types.
 */
package com.ixretro.tosee.mian.scan;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;
import com.ixretro.tosee.mian.scan.zxing.view.ViewfinderView;

public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity activity;

  /**
   * The fields are assigned in place, so they are usable as soon as the constructor returns.
   */
  public CaptureActivity_ViewBinding(CaptureActivity activity,
                                     View source) {
    this.activity = activity;

    activity.mCapturePreviewView = Utils.findRequiredViewAsType(source,
            R.id.capture_preview_view, "field 'mCapturePreviewView'",
            SurfaceView.class);
    activity.viewfinderView =  Utils.findRequiredViewAsType(source,
            R.id.capture_viewfinder_view, "field 'viewfinderView'",
            ViewfinderView.class);
    activity.mButtonOpenorcloseClick = Utils.findRequiredViewAsType(source,
            R.id.button_openorcloseClick, "field 'mButtonOpenorcloseClick'",
            ImageView.class);
    activity.mBack = Utils.findRequiredViewAsType(source,
            R.id.back, "field 'mBack'",
            ImageView.class);
    activity.mScanWithLocalImg = Utils.findRequiredViewAsType(source,
            R.id.scan_with_local_img, "field 'mScanWithLocalImg'",
            TextView.class);
  }

  @Override
  public void unbind() {
    CaptureActivity target = activity;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    activity = null;

    target.mCapturePreviewView = null;
    target.viewfinderView = null;
    target.mButtonOpenorcloseClick = null;
    target.mBack = null;
    target.mScanWithLocalImg = null;
  }
}
