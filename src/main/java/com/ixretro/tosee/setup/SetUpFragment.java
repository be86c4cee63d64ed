package com.ixretro.tosee.setup;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;

/**
 * The Settings page.
 */
public class SetUpFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }
}
