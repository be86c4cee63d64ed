/*
 * Shows the help screen and opens one of two help activities when the matching text is tapped,
 * each with a slide-in transition; the data, view and listener hooks do nothing here.
 */
package com.ixretro.tosee.help;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.ixretro.tosee.R;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.base.BaseFragment;
import com.ixretro.tosee.help.first.FirstUserActivity;
import com.ixretro.tosee.help.problem.ProblemActivity;

public class HelpFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }


    /**
     * Both ids go to this one handler, which the view binding attaches, and the tapped view's id
     * chooses which activity starts.
     */
    @OnClick ({R.id.text_help_problem, R.id.text_help_first})
    public void click(View view){
       switch (view.getId()){
           case R.id.text_help_problem:
               activity.startActivity(new Intent(activity, ProblemActivity.class));
               // Called right after startActivity so the transition applies to the new screen: it
               // slides in from the right while the current one holds.
               activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
               break;
           case R.id.text_help_first:
               startActivity(new Intent(AppContext.getContext(),FirstUserActivity.class));
               activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
               break;
       }
    }
}
