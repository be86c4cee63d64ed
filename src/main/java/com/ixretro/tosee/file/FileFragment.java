package com.ixretro.tosee.file;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;

/**
 * The Files page: the snapshots taken in the live view.
 */
public class FileFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file;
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

    public void startChoose() {
    }

    public void cancelChoose() {
    }

    public void selectAll() {
    }

    public void deleteChosen() {
    }
}
