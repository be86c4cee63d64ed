/*
 * Binds MainActivity's toolbar, drawer and navigation views and forwards six toolbar clicks to its
 * onClick. Each click view is also held here, so unbind can remove the listeners it set. Every
 * lookup is required and throws if the id is missing or the view has another type.
 */
package com.ixretro.tosee.index;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.ixretro.tosee.R;

/**
 * Binds the views and toolbar clicks of MainActivity. Every view is required.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * These are held only so unbind can detach the listeners; the activity's own fields are nulled
   * separately.
   */
  private View viewToolAdd;

  private View viewToolMenu;

  private View viewToolSelectAll;

  private View viewToolCancel;

  private View viewToolChoose;

  private View viewToolDeleteBtn;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mNavView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavView'", NavigationView.class);
    target.mToolTitle = Utils.findRequiredViewAsType(source, R.id.tool_title, "field 'mToolTitle'", TextView.class);
    // The description text goes into the exception message if the view is missing.
    view = Utils.findRequiredView(source, R.id.tool_add, "field 'mToolAdd' and method 'onClick'");
    target.mToolAdd = Utils.castView(view, R.id.tool_add, "field 'mToolAdd'", Button.class);
    viewToolAdd = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one's reset has
    // run on the main thread, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mToolRedPoint = Utils.findRequiredViewAsType(source, R.id.tool_red_point, "field 'mToolRedPoint'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tool_menu, "field 'mToolMenu' and method 'onClick'");
    target.mToolMenu = Utils.castView(view, R.id.tool_menu, "field 'mToolMenu'", ImageButton.class);
    viewToolMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_select_all, "field 'mToolSelectAll' and method 'onClick'");
    target.mToolSelectAll = Utils.castView(view, R.id.tool_select_all, "field 'mToolSelectAll'", TextView.class);
    viewToolSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_cancel, "field 'mToolCancel' and method 'onClick'");
    target.mToolCancel = Utils.castView(view, R.id.tool_cancel, "field 'mToolCancel'", TextView.class);
    viewToolCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_choose, "field 'mToolChoose' and method 'onClick'");
    target.mToolChoose = Utils.castView(view, R.id.tool_choose, "field 'mToolChoose'", Button.class);
    viewToolChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mToolDeletePanel = Utils.findRequiredViewAsType(source, R.id.tool_delete_panel, "field 'mToolDeletePanel'", RelativeLayout.class);
    target.mToolDeleteText = Utils.findRequiredViewAsType(source, R.id.tool_delete_text, "field 'mToolDeleteText'", TextView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    // Only a click binding: the delete button has no field in MainActivity, so it is not nulled
    // below.
    view = Utils.findRequiredView(source, R.id.tool_delete_btn, "method 'onClick'");
    viewToolDeleteBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here MainActivity's bound fields are null; code that runs after unbind must not use
    // them.
    target.mNavView = null;
    target.mToolTitle = null;
    target.mToolAdd = null;
    target.mToolRedPoint = null;
    target.mToolMenu = null;
    target.mToolSelectAll = null;
    target.mToolCancel = null;
    target.mToolChoose = null;
    target.mToolDeletePanel = null;
    target.mToolDeleteText = null;
    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.mAppBar = null;

    // Each anonymous listener holds the activity, so removing it stops the views from keeping the
    // activity alive.
    viewToolAdd.setOnClickListener(null);
    viewToolAdd = null;
    viewToolMenu.setOnClickListener(null);
    viewToolMenu = null;
    viewToolSelectAll.setOnClickListener(null);
    viewToolSelectAll = null;
    viewToolCancel.setOnClickListener(null);
    viewToolCancel = null;
    viewToolChoose.setOnClickListener(null);
    viewToolChoose = null;
    viewToolDeleteBtn.setOnClickListener(null);
    viewToolDeleteBtn = null;
  }
}
