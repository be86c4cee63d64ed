/*
 * Checks the two links on the Help page. One opens ProblemActivity, whose ExpandableTextView
 * entries show their string resources and toggle between expanded and collapsed; the other opens
 * FirstUserActivity's nine-page guide. Robolectric only records the intent for each started
 * activity, so the test reads it from the shadow and builds the activity by hand. Both screens are
 * closed through their return_back button.
 */
package com.ixretro.tosee.help;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.help.first.FirstUserActivity;
import com.ixretro.tosee.help.problem.ProblemActivity;
import com.ixretro.tosee.help.problem.view.ExpandableTextView;
import com.ixretro.tosee.index.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.ixretro.tosee.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void helpOpensTheProblemsWhoseTextsExpandAndCollapse() {
        MainActivity main = TestSupport.openPage(R.id.nav_help);
        click(main.findViewById(R.id.text_help_problem));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProblemActivity.class.getName(), intent.getComponent().getClassName());
        ProblemActivity problems = Robolectric.buildActivity(ProblemActivity.class, intent).setup().visible().get();
        ExpandableTextView launch = problems.findViewById(R.id.help_since_the_launch);
        assertEquals(problems.getString(R.string.problem_launch), launch.getText().toString());
        assertEquals(problems.getString(R.string.problem_speak), ((ExpandableTextView) problems.findViewById(R.id.help_speak)).getText().toString());

        List<Boolean> states = new ArrayList<>();
        // The listener records each change of expanded state in order, so two clicks must yield
        // true and then false.
        launch.setOnExpandStateChangeListener((text, expanded) -> states.add(expanded));
        launch.findViewById(R.id.expand_collapse).performClick();
        // Time is advanced after each click so that any delayed work from the toggle runs before
        // the next click.
        TestSupport.idleFor(1000);
        launch.findViewById(R.id.expand_collapse).performClick();
        TestSupport.idleFor(1000);
        assertEquals(List.of(true, false), states);
        // new text after a toggle is measured at its own height
        int collapsed = launch.getHeight();
        launch.setText("Short");
        TestSupport.idleFor(100);
        assertTrue(launch.getHeight() < collapsed);

        click(problems.findViewById(R.id.return_back));
        assertTrue(problems.isFinishing());
    }

    @Test
    public void helpOpensTheNinePageGuide() {
        MainActivity main = TestSupport.openPage(R.id.nav_help);
        click(main.findViewById(R.id.text_help_first));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstUserActivity.class.getName(), intent.getComponent().getClassName());
        FirstUserActivity guide = Robolectric.buildActivity(FirstUserActivity.class, intent).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(9, pager.getAdapter().getCount());
        // Jumps without a smooth scroll to item 8, the last of the nine pages, to check that the
        // final index can be reached.
        pager.setCurrentItem(8, false);
        TestSupport.idleFor(100);
        assertEquals(8, pager.getCurrentItem());

        click(guide.findViewById(R.id.return_back));
        assertTrue(guide.isFinishing());
    }
}
