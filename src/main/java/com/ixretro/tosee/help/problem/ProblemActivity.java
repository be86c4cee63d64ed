package com.ixretro.tosee.help.problem;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.help.problem.view.ExpandableTextView;

/**
 * Common problems.
 */
public class ProblemActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.help_since_the_launch)
    ExpandableTextView mHelpLaunch;
    @BindView(R.id.help_speak)
    ExpandableTextView mHelpSpeak;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_problem;
    }

    public void click(View view) {
        finish();
    }
}
