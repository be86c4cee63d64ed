/*
 * ButterKnife binder for DeviceSetUpActivity. The constructor finds every view by id and stores it
 * in the activity's field. It attaches a debouncing listener calling the activity's click(View) to
 * the back button and to the rows for SD formatting, anti-flicker frequency, product info, SD
 * recording, intercom volume, PIR sensitivity and anti-flicker. Switches, labels, icons and
 * divider lines are bound without listeners. unbind must run once: it nulls the fields, then
 * removes every listener through the views kept in this class.
 */
package com.ixretro.tosee.mian.live.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixretro.tosee.R;

/**
 * Binds the views and row clicks of DeviceSetUpActivity. Every view is required.
 */
public class DeviceSetUpActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind throws.
   */
  private DeviceSetUpActivity target;

  /**
   * Each clickable view is kept for unbind, including rows that have no field on the activity.
   */
  private View viewReturnBack;

  private View viewTextFormatSdcard;

  private View viewTextAntiFlickerHz;

  private View viewTextProductInfo;

  private View viewTextSdcardRec;

  private View viewTextIntercomVolume;

  private View viewTextPirSensitivity;

  private View viewTextAntiFlicker;

  /**
   * Each lookup throws, naming its field or method, when the view is missing or has another type,
   * so the layout must contain every id below.
   */
  public DeviceSetUpActivity_ViewBinding(final DeviceSetUpActivity target, View source) {
    this.target = target;

    View view;
    // The back button is bound both as a field and as a click source.
    view = Utils.findRequiredView(source, R.id.return_back, "field 'mReturnBack' and method 'click'");
    target.mReturnBack = Utils.castView(view, R.id.return_back, "field 'mReturnBack'", ImageView.class);
    viewReturnBack = view;
    // All listeners call the same click(View), so the activity must branch on the tapped view; the
    // debouncing listener drops repeat taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvSdTotal = Utils.findRequiredViewAsType(source, R.id.tv_sdTotal, "field 'mTvSdTotal'", TextView.class);
    target.mTvSdUser = Utils.findRequiredViewAsType(source, R.id.tv_sdUser, "field 'mTvSdUser'", TextView.class);
    // The switches get no listener from this binding; toggling them reaches no callback set up
    // here.
    target.mSwitchSetupLed = Utils.findRequiredViewAsType(source, R.id.switch_setup_led, "field 'mSwitchSetupLed'", Switch.class);
    target.mSwitchSetupDtimOn = Utils.findRequiredViewAsType(source, R.id.switch_setup_dtimOn, "field 'mSwitchSetupDtimOn'", Switch.class);
    target.mSwitchLightSensitivity = Utils.findRequiredViewAsType(source, R.id.switch_light_sensitivity, "field 'mSwitchLightSensitivity'", Switch.class);
    target.mImgFormatSdcardRight = Utils.findRequiredViewAsType(source, R.id.img_format_sdcard_right, "field 'mImgFormatSdcardRight'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text_format_sdcard, "field 'mTextFormatSdcard' and method 'click'");
    target.mTextFormatSdcard = Utils.castView(view, R.id.text_format_sdcard, "field 'mTextFormatSdcard'", TextView.class);
    viewTextFormatSdcard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The SD recording label is a field only, separate from the click-only text_sdcard_rec row
    // below.
    target.mSdcardRecText = Utils.findRequiredViewAsType(source, R.id.sdcard_rec_text, "field 'mSdcardRecText'", TextView.class);
    target.mDevNewInfo = Utils.findRequiredViewAsType(source, R.id.dev_new_info, "field 'mDevNewInfo'", TextView.class);
    target.mImgRingVolume = Utils.findRequiredViewAsType(source, R.id.img_ring_volume, "field 'mImgRingVolume'", ImageView.class);
    target.mswitchRingVolume = Utils.findRequiredViewAsType(source, R.id.switch_ring_volume, "field 'mswitchRingVolume'", Switch.class);
    target.mTextRingVolume = Utils.findRequiredViewAsType(source, R.id.text_ring_volume, "field 'mTextRingVolume'", TextView.class);
    target.mImgFlip = Utils.findRequiredViewAsType(source, R.id.img_flip, "field 'mImgFlip'", ImageView.class);
    target.mswitchFlip = Utils.findRequiredViewAsType(source, R.id.switch_flip, "field 'mswitchFlip'", Switch.class);
    target.mTextFlip = Utils.findRequiredViewAsType(source, R.id.text_flip, "field 'mTextFlip'", TextView.class);
    target.mTextLowBattery = Utils.findRequiredViewAsType(source, R.id.text_low_battery, "field 'mTextLowBattery'", TextView.class);
    target.mSwitchLowBattery = Utils.findRequiredViewAsType(source, R.id.switch_low_battery, "field 'mSwitchLowBattery'", Switch.class);
    // Divider lines bound as plain Views, so any View at these ids passes the type check.
    target.mLine17 = Utils.findRequiredViewAsType(source, R.id.line_1_7, "field 'mLine17'", View.class);
    target.mLine16 = Utils.findRequiredViewAsType(source, R.id.line_1_6, "field 'mLine16'", View.class);
    target.mLine15 = Utils.findRequiredViewAsType(source, R.id.line_1_5, "field 'mLine15'", View.class);
    target.mImgLowBattery = Utils.findRequiredViewAsType(source, R.id.img_low_battery, "field 'mImgLowBattery'", ImageView.class);
    // The USB mode icon, switch and label are bound as fields only, none of them clickable here.
    target.mImgUsbMode = Utils.findRequiredViewAsType(source, R.id.img_usb_mode, "field 'mImgUsbMode'", ImageView.class);
    target.mSwitchUsbMode = Utils.findRequiredViewAsType(source, R.id.switch_usb_mode, "field 'mSwitchUsbMode'", Switch.class);
    target.mTextUsbMode = Utils.findRequiredViewAsType(source, R.id.text_usb_mode, "field 'mTextUsbMode'", TextView.class);
    target.mLine14 = Utils.findRequiredViewAsType(source, R.id.line_1_4, "field 'mLine14'", View.class);
    // The anti-flicker frequency label is both a field and a click source, while the anti-flicker
    // row further down is click-only.
    view = Utils.findRequiredView(source, R.id.text_anti_flicker_hz, "field 'textAntiFlickerHz' and method 'click'");
    target.textAntiFlickerHz = Utils.castView(view, R.id.text_anti_flicker_hz, "field 'textAntiFlickerHz'", TextView.class);
    viewTextAntiFlickerHz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Click-only rows: the activity has no field for them, and the view lives only in this class
    // until unbind.
    view = Utils.findRequiredView(source, R.id.text_product_info, "method 'click'");
    viewTextProductInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_sdcard_rec, "method 'click'");
    viewTextSdcardRec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_intercom_volume, "method 'click'");
    viewTextIntercomVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_pir_sensitivity, "method 'click'");
    viewTextPirSensitivity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_anti_flicker, "method 'click'");
    viewTextAntiFlicker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceSetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later call fails the null check.
    this.target = null;

    // Fields are nulled so the activity holds no views after unbind.
    target.mReturnBack = null;
    target.mToolbar = null;
    target.mTvSdTotal = null;
    target.mTvSdUser = null;
    target.mSwitchSetupLed = null;
    target.mSwitchSetupDtimOn = null;
    target.mSwitchLightSensitivity = null;
    target.mImgFormatSdcardRight = null;
    target.mTextFormatSdcard = null;
    target.mSdcardRecText = null;
    target.mDevNewInfo = null;
    target.mImgRingVolume = null;
    target.mswitchRingVolume = null;
    target.mTextRingVolume = null;
    target.mImgFlip = null;
    target.mswitchFlip = null;
    target.mTextFlip = null;
    target.mTextLowBattery = null;
    target.mSwitchLowBattery = null;
    target.mLine17 = null;
    target.mLine16 = null;
    target.mLine15 = null;
    target.mImgLowBattery = null;
    target.mImgUsbMode = null;
    target.mSwitchUsbMode = null;
    target.mTextUsbMode = null;
    target.mLine14 = null;
    target.textAntiFlickerHz = null;

    // Listeners go last: each anonymous listener captures target and would keep it reachable from
    // the views.
    viewReturnBack.setOnClickListener(null);
    viewReturnBack = null;
    viewTextFormatSdcard.setOnClickListener(null);
    viewTextFormatSdcard = null;
    viewTextAntiFlickerHz.setOnClickListener(null);
    viewTextAntiFlickerHz = null;
    viewTextProductInfo.setOnClickListener(null);
    viewTextProductInfo = null;
    viewTextSdcardRec.setOnClickListener(null);
    viewTextSdcardRec = null;
    viewTextIntercomVolume.setOnClickListener(null);
    viewTextIntercomVolume = null;
    viewTextPirSensitivity.setOnClickListener(null);
    viewTextPirSensitivity = null;
    viewTextAntiFlicker.setOnClickListener(null);
    viewTextAntiFlicker = null;
  }
}
