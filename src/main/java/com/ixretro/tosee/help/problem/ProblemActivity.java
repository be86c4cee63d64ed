/*
 * Screen of common problems: sets up the toolbar title and the text of two expandable answers in
 * initViews, and finishes on click.
 */
package com.ixretro.tosee.help.problem;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;
import com.ixretro.tosee.help.problem.view.ExpandableTextView;

/**
 * Common problems, each answer collapsed until tapped.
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

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.help_problem);
        mHelpLaunch.setText(getString(R.string.problem_launch));
        mHelpSpeak.setText(getString(R.string.problem_speak));
    }

    /**
     * Any click routed here closes the screen.
     */
    public void click(View view) {
        finish();
    }
}
