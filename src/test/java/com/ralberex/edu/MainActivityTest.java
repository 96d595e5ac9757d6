/*
 * Drives the logged-in main screen through the shared test host and checks its three tabs and its
 * two-press exit. Each test resets app state and logs in before it runs. The tab test clicks each
 * tab, lets the host settle, and checks every label's colour and top icon. It also reads the
 * activity's fragment list by reflection to check fragment order and which fragment is visible.
 * The back tests count presses, and one checks that nothing queued by a tab is left running after
 * the screen closes.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralberex.edu.view.CenterOfUserFragment;
import com.ralberex.edu.view.ClassroomFragment;
import com.ralberex.edu.view.CoursewareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * TABS, ICONS and CONTENT are parallel tables indexed by tab position; in ICONS, column 0 is
     * the normal icon and column 1 the selected one.
     */
    private static final int[] TABS = {R.id.courseware, R.id.classroom, R.id.me};
    private static final int[][] ICONS = {{R.mipmap.ic_cw_normal, R.mipmap.ic_cw_sel},
            {R.mipmap.ic_cr_normal, R.mipmap.ic_cr_sel}, {R.mipmap.ic_me_normal, R.mipmap.ic_me_sel}};
    private static final Class<?>[] CONTENT = {CoursewareFragment.class, ClassroomFragment.class,
            CenterOfUserFragment.class};

    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void logIn() {
        // Reset comes before login so that saved state from an earlier test cannot change what
        // this login sees.
        AppHost.reset();
        main = host.logIn("teacher", "123456");
    }

    @Test
    public void theTabsSwitchContentColourAndIconAndBackTwiceLeaves() {
        // Tabs are walked in reverse order, so the last pass selects tab 0 after leaving tab 1.
        for (int tab : new int[] {2, 1, 0}) {
            main.findViewById(TABS[tab]).performClick();
            host.settle();
            // The fragment list is private, so it is read by reflection; index i must hold the
            // fragment for TABS[i].
            List<Fragment> content = ReflectionHelpers.getField(main, "mFragments");
            for (int i = 0; i < 3; i++) {
                TextView label = (TextView) main.findViewById(TABS[i]);
                int colour = main.getResources().getColor(i == tab ? R.color.color_blue : R.color.color_light_gray);
                assertEquals(colour, label.getCurrentTextColor());
                // Index 1 of the compound drawables is the top drawable, so for the selected tab
                // this expects ICONS[tab][1].
                assertEquals(ICONS[i][i == tab ? 1 : 0],
                        shadowOf(label.getCompoundDrawables()[1]).getCreatedFromResId());
            }
            for (int i = 0; i < 3; i++) {
                assertTrue(CONTENT[i].isInstance(content.get(i)));
                assertEquals(i == tab, content.get(i).isVisible());
            }
        }

        // The first back press only shows the exit hint toast, and the activity keeps running; the
        // second press finishes it.
        host.back();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_press_2_exit_app),
                ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBackPressAfterAStaleHintStillLeavesOnTheNextPress() {
        host.back();
        // Backdating the first press by 3000 ms makes it stale, so the next press counts as a new
        // first press and shows the hint again. Only the press after that one leaves.
        ReflectionHelpers.setField(main, "mBackPressTime", System.currentTimeMillis() - 3000);
        host.back();
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isFinishing());
    }

    /** Mended: steps the tabs had queued for themselves ran after the screen was gone, on a released login helper. */
    @Test
    public void leavingWhileTheTabsHaveStepsQueuedEndsCleanly() {
        main.findViewById(R.id.classroom).performClick();
        host.settle();
        // Opening the classroom tab's second title queues work from the tabs just before both back
        // presses close the screen.
        main.findViewById(R.id.title_two).performClick();
        host.back();
        host.back();
        // Idling for a second lets any queued steps run; a depth of 0 means no activity is left
        // open.
        host.idle(1000);
        assertEquals(0, host.depth());
    }
}
