/*
 * Checks that a fresh install opens the paged guide on top of the login screen and that a second
 * launch goes straight to login. Reset clears saved state before each test, and a second AppHost
 * created on that same state stands in for the next launch.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshInstall() {
        AppHost.reset();
    }

    @Test
    public void theFirstLaunchShowsTheGuideOverTheLoginScreenAndTheNextDoesNot() {
        AppHost host = new AppHost();
        Activity guide = host.launch();
        assertTrue(guide instanceof IndexActivity);
        // On the first launch the host counts three activities, with the guide on top.
        assertEquals(3, host.depth());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View start = guide.findViewById(R.id.btn_start);
        // For each of the four pages, only that page's dot uses the focused image, and the start
        // button is shown only on the last page.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            host.settle();
            GridView dots = (GridView) guide.findViewById(R.id.paper_index);
            for (int dot = 0; dot < 4; dot++) {
                int image = shadowOf(dots.getChildAt(dot).findViewById(R.id.img_page).getBackground())
                        .getCreatedFromResId();
                assertEquals(dot == page ? R.mipmap.index_pager_focused : R.mipmap.index_pager_unfocused, image);
            }
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, start.getVisibility());
        }

        start.performClick();
        assertTrue(host.settle() instanceof LoginActivity);

        // This host starts after the guide has been finished, so the saved state sends it to
        // login.
        AppHost second = new AppHost();
        assertTrue(second.launch() instanceof LoginActivity);
    }
}
