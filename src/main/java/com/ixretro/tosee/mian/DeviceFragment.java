package com.ixretro.tosee.mian;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;

/**
 * The Devices page.
 */
public class DeviceFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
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
