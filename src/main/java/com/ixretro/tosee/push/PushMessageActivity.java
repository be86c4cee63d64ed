package com.ixretro.tosee.push;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * The incoming-call screen of a ringing doorbell.
 */
public class PushMessageActivity extends BaseActivity {
    @BindView(R.id.tv_timer)
    TextView mTvTimer;
    @BindView(R.id.tv_dev_name)
    TextView mTvDevName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_message;
    }

    public void click(View view) {
    }

    public void close() {
        finish();
    }
}
