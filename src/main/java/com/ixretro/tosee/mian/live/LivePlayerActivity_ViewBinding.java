/*
 * ButterKnife binder for LivePlayerActivity. The constructor looks up every view by id and casts
 * it into the matching activity field. Each control (history, audio, snap, talk, record, scene,
 * scale, back, share, settings) gets a debouncing listener that calls the activity's single
 * click(View). Status views such as the kbps label and the Wi-Fi, low-power and AP icons are bound
 * without listeners. Each clickable view is also kept in a private field so unbind can remove its
 * listener after nulling the activity's fields; unbind may run only once.
 */
package com.ixretro.tosee.mian.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;
import com.ixretro.tosee.mian.live.player.PlayerPanel;

/**
 * Binds the views and control clicks of LivePlayerActivity. Every view is required.
 */
public class LivePlayerActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind throws because it is already null.
   */
  private LivePlayerActivity target;

  /**
   * The clickable views are kept here, apart from the activity's fields, so unbind can still
   * detach each listener after those fields are nulled.
   */
  private View viewVideoHistroy;

  private View viewVideoAudio;

  private View viewIvSnap;

  private View viewIvTalk;

  private View viewIvRec;

  private View viewVideoScene;

  private View viewVideoScale;

  private View viewReturnBack;

  private View viewShare;

  private View viewDeviceSet;

  /**
   * Every lookup throws when a view is missing or has another type, naming the field in the quoted
   * text, so a layout without one of these ids fails at bind time rather than on first use.
   */
  public LivePlayerActivity_ViewBinding(final LivePlayerActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // findRequiredView followed by castView, rather than one typed lookup, because the untyped
    // view is also needed for the listener and for the private field.
    view = Utils.findRequiredView(source, R.id.video_histroy, "field 'mVideoHistroy' and method 'click'");
    target.mVideoHistroy = Utils.castView(view, R.id.video_histroy, "field 'mVideoHistroy'", ImageView.class);
    viewVideoHistroy = view;
    // Every control funnels into one click(View), so the activity must tell them apart by the view
    // passed in; the debouncing listener drops repeat taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_audio, "field 'mVideoAudio' and method 'click'");
    target.mVideoAudio = Utils.castView(view, R.id.video_audio, "field 'mVideoAudio'", ImageView.class);
    viewVideoAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_snap, "field 'mIvSnap' and method 'click'");
    target.mIvSnap = Utils.castView(view, R.id.iv_snap, "field 'mIvSnap'", ImageView.class);
    viewIvSnap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_talk, "field 'mIvTalk' and method 'click'");
    target.mIvTalk = Utils.castView(view, R.id.iv_talk, "field 'mIvTalk'", ImageView.class);
    viewIvTalk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rec, "field 'mIvRec' and method 'click'");
    target.mIvRec = Utils.castView(view, R.id.iv_rec, "field 'mIvRec'", ImageView.class);
    viewIvRec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_scene, "field 'mVideoScene' and method 'click'");
    target.mVideoScene = Utils.castView(view, R.id.video_scene, "field 'mVideoScene'", ImageView.class);
    viewVideoScene = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_scale, "field 'mVideoScale' and method 'click'");
    target.mVideoScale = Utils.castView(view, R.id.video_scale, "field 'mVideoScale'", ImageView.class);
    viewVideoScale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Display-only views: no listener, so unbind only nulls them.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mRedPoint = Utils.findRequiredViewAsType(source, R.id.red_point, "field 'mRedPoint'", ImageView.class);
    target.mLiveRemind = Utils.findRequiredViewAsType(source, R.id.live_remind, "field 'mLiveRemind'", TextView.class);
    // The layout must hold a PlayerPanel at player_panel, or the typed lookup throws.
    target.mPlayerPanel = Utils.findRequiredViewAsType(source, R.id.player_panel, "field 'mPlayerPanel'", PlayerPanel.class);
    target.mIvSnapPhoto = Utils.findRequiredViewAsType(source, R.id.iv_snap_photo, "field 'mIvSnapPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'mShare' and method 'click'");
    target.mShare = Utils.castView(view, R.id.share, "field 'mShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_set, "field 'mDeviceSet' and method 'click'");
    target.mDeviceSet = Utils.castView(view, R.id.device_set, "field 'mDeviceSet'", ImageView.class);
    viewDeviceSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Bitrate, Wi-Fi, battery, continuous-video, AP and loading indicators, bound without
    // listeners.
    target.mKbps = Utils.findRequiredViewAsType(source, R.id.kbps, "field 'mKbps'", TextView.class);
    target.mWifiSignalStatus = Utils.findRequiredViewAsType(source, R.id.wifi_signal_status, "field 'mWifiSignalStatus'", ImageView.class);
    target.mLowPowerStatus = Utils.findRequiredViewAsType(source, R.id.low_power_status, "field 'mLowPowerStatus'", ImageView.class);
    target.livePermanentVideoStatus = Utils.findRequiredViewAsType(source, R.id.live_permanent_video_status, "field 'livePermanentVideoStatus'", ImageView.class);
    target.mIvAP = Utils.findRequiredViewAsType(source, R.id.iv_ap, "field 'mIvAP'", ImageView.class);
    target.mPlayerLoadingImg = Utils.findRequiredViewAsType(source, R.id.player_loading_img, "field 'mPlayerLoadingImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    LivePlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so a call made after this one throws.
    this.target = null;

    // Nulling every field leaves the activity holding none of its views after unbind.
    target.mToolbar = null;
    target.mVideoHistroy = null;
    target.mVideoAudio = null;
    target.mIvSnap = null;
    target.mIvTalk = null;
    target.mIvRec = null;
    target.mVideoScene = null;
    target.mVideoScale = null;
    target.mReturnBack = null;
    target.mToolbarTitle = null;
    target.mRedPoint = null;
    target.mLiveRemind = null;
    target.mPlayerPanel = null;
    target.mIvSnapPhoto = null;
    target.mShare = null;
    target.mDeviceSet = null;
    target.mKbps = null;
    target.mWifiSignalStatus = null;
    target.mLowPowerStatus = null;
    target.livePermanentVideoStatus = null;
    target.mIvAP = null;
    target.mPlayerLoadingImg = null;

    // Listeners are removed because each anonymous listener captures target; left in place they
    // would keep the activity reachable from the views.
    viewVideoHistroy.setOnClickListener(null);
    viewVideoHistroy = null;
    viewVideoAudio.setOnClickListener(null);
    viewVideoAudio = null;
    viewIvSnap.setOnClickListener(null);
    viewIvSnap = null;
    viewIvTalk.setOnClickListener(null);
    viewIvTalk = null;
    viewIvRec.setOnClickListener(null);
    viewIvRec = null;
    viewVideoScene.setOnClickListener(null);
    viewVideoScene = null;
    viewVideoScale.setOnClickListener(null);
    viewVideoScale = null;
    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDeviceSet.setOnClickListener(null);
    viewDeviceSet = null;
  }
}
