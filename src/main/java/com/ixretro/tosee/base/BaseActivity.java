/*
 * Base class of the app's screens: onCreate sets the layout, binds views, then calls the four
 * hooks in a fixed order, each of which may be left empty. onDestroy calls release before
 * unbinding, so subclasses can still use their bound views there.
 */
package com.ixretro.tosee.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the layout of getLayoutId, binds its views and then runs initViews, initData,
 * initListener and showStartupDialogs in that order; release runs when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate binds, hence the check in onDestroy.
     */
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, since binding looks up views in the content just set.
        unbinder = ButterKnife.bind(this);
        initViews(savedInstanceState);
        initData();
        initListener();
        showStartupDialogs();
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void showStartupDialogs() {
    }

    protected void release() {
    }

    /**
     * The toolbar becomes the action bar; pages show their own title view.
     */
    protected void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before unbind so the bound fields are still set.
        release();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
