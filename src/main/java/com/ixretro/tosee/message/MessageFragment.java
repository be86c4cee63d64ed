package com.ixretro.tosee.message;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseFragment;

/**
 * The Messages page.
 */
public class MessageFragment extends BaseFragment {
    @BindView(R.id.message_list)
    RecyclerView mMessageList;
    @BindView(R.id.message_swipe)
    SwipeRefreshLayout mMessageSwipe;
    @BindView(R.id.message_no_data)
    TextView mMessageNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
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
