/*
 * Drives the classroom tab end to end in Robolectric through AppHost: each test starts from a
 * reset install, logs in, opens the tab, then checks the two room lists, the title marker, joining
 * rooms, a lost server and a rebuilt screen. The engine's room data is edited between steps to
 * prove that a pull-down reloads the list. Screens are drawn to PNG files under target for
 * inspection.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * NATIVE graphics mode makes draw calls produce real pixels, which the screenshots need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassroomTest {
    private final AppHost host = new AppHost();

    @Before
    public void freshInstall() {
        // Clears static singletons and preferences so one test's login and data do not carry into
        // the next.
        AppHost.reset();
    }


    /**
     * Picks the page by pager child index, which the test takes to match the page index;
     * getRefreshableView gives the ListView inside the pull-to-refresh wrapper.
     */
    private static ListView rooms(ViewPager pager, int page) {
        View list = ((ViewGroup) pager.getChildAt(page)).findViewById(R.id.classroom_list);
        return ((PullToRefreshListView) list).getRefreshableView();
    }

    @Test
    public void theTabListsRoomsJoinsOneOrSaysWhyNotAndPlaysALiveRoom() throws Exception {
        MainActivity main = host.logIn("teacher", "123456");
        host.idle(2000);
        main.findViewById(R.id.classroom).performClick();
        host.idle(2000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        View marker = main.findViewById(R.id.tbg);
        View one = main.findViewById(R.id.title_one);
        View two = main.findViewById(R.id.title_two);
        assertTrue(host.texts().containsAll(List.of("互动课堂", "直播课堂", "数学互动课堂", "房间号：101", "英语口语课堂", "房间号：102")));
        // At the start the tab marker lines up with the first title.
        assertEquals(one.getLeft(), marker.getLeft());
        host.screenshot("target/classroom-interactive.png");

        ListView interactive = rooms(pager, 0);
        // Room 102 needs a password the test never gives, so the connecting dialog shows, then
        // closes with a toast saying a password is needed.
        interactive.performItemClick(interactive.getChildAt(1), 1, 1);
        assertTrue(host.texts().contains(text(R.string.connect_interactive_clsroom)));
        host.settle();
        assertNull(AppHost.dialog());
        assertEquals(text(R.string.error_need_room_passwd), ShadowToast.getTextOfLatestToast());

        // Removes the second room from the engine's data, so that a pull-down, dragged from y 20
        // to 500 and lifted, reloads a list of one.
        AppHost.engineData().getJSONArray("rooms").remove(1);
        AppHost.drag(pager.getChildAt(0).findViewById(R.id.classroom_list), 100, 20, 100, 500, true);
        host.settle();
        assertEquals(1, interactive.getAdapter().getCount());

        // Selecting the second title moves the pager to page 1 and the marker under that title.
        two.performClick();
        host.idle(1000);
        host.screenshot("target/classroom-live.png");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(two.getLeft(), marker.getLeft());
        assertTrue(host.texts().containsAll(List.of("初二数学直播", "直播中", "初二", "08:00 - 09:30",
                "高一英语听力", "未开始", "高一", "14:00 - 15:00")));
        ListView live = rooms(pager, 1);
        live.performItemClick(live.getChildAt(0), 0, 0);
        Activity player = host.settle();
        assertEquals(14, player.getIntent().getIntExtra("video_src", 0));
        assertEquals("L1", player.getIntent().getStringExtra("ltid"));
        assertEquals("初二数学直播", player.getIntent().getStringExtra("video_title"));
        host.back();

        // halfway back to the first page by a finger, the marker stands halfway between the titles
        AppHost.drag(pager, 40, 200, 40 + pager.getWidth() / 2f, 200, false);
        // Dragging half the pager width without lifting leaves the scroll halfway between pages,
        // so the marker sits at the midpoint of the two titles' left edges, within 2 pixels.
        assertEquals((one.getLeft() + two.getLeft()) / 2f, marker.getLeft(), 2);
        host.screenshot("target/classroom-swipe.png");
        one.performClick();
        host.idle(1000);
        // Room 101 takes no password, so the dialog shows and settling opens the interactive
        // classroom.
        interactive.performItemClick(interactive.getChildAt(0), 0, 0);
        assertNotNull(AppHost.dialog());
        assertTrue(host.settle() instanceof InteractiveClassroomActivity);
    }

    @Test
    public void aLostServerShowsItsBarKeepsTheListAndStopsTapsUntilAPullReconnects() throws Exception {
        MainActivity main = host.logIn("teacher", "123456");
        host.idle(2000);
        main.findViewById(R.id.classroom).performClick();
        host.settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The arrays pair each page, by index, with its server's broadcast, bar text and title:
        // page 0 with front_state, page 1 with ftp_state.
        String[] events = {"front_state", "ftp_state"};
        int[] bars = {R.string.inter_server_disconnect, R.string.live_server_disconnect};
        int[] titles = {R.id.title_one, R.id.title_two};
        for (int page = 0; page < 2; page++) {
            main.findViewById(titles[page]).performClick();
            host.idle(2000);
            // A result of 2 on that page's state broadcast makes it show its disconnect bar, as
            // the checks below expect.
            main.sendBroadcast(new Intent("anyv.broadcast.action." + events[page]).putExtra("result", 2));
            host.settle();
            View bar = pager.getChildAt(page).findViewById(R.id.network);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(text(bars[page]), ((TextView) bar.findViewById(R.id.waring_context)).getText().toString());
            host.screenshot("target/classroom-server-lost-" + page + ".png");
            ListView list = rooms(pager, page);
            assertEquals(2, list.getAdapter().getCount());
            // While the server is lost, a tap stays on the main screen and repeats the bar's text
            // as a toast, and the list keeps both rows.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals(MainActivity.class, host.settle().getClass());
            assertEquals(text(bars[page]), ShadowToast.getTextOfLatestToast());

            // A pull-down reconnects: after it the bar is hidden and both rows are still there.
            AppHost.drag(pager.getChildAt(page).findViewById(R.id.classroom_list), 100, 20, 100, 500, true);
            host.idle(1000);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(2, list.getAdapter().getCount());
        }
        // After both pages reconnect, tapping the second live room opens the player for L2.
        rooms(pager, 1).performItemClick(rooms(pager, 1).getChildAt(1), 1, 1);
        assertEquals("L2", host.settle().getIntent().getStringExtra("ltid"));
    }

    /** Mended: a main screen built again on the classroom tab crashed on the old pages its fragment manager brought back. */
    @Test
    public void aMainScreenBuiltAgainListsTheRoomsAgain() {
        host.logIn("teacher", "123456").findViewById(R.id.classroom).performClick();
        host.idle(2000);
        // recreate destroys the activity and builds it again from saved state, as on rotation; the
        // fragment manager brings back the old pages, and the tab must still list the rooms.
        MainActivity main = (MainActivity) host.recreate();
        host.idle(2000);
        main.findViewById(R.id.classroom).performClick();
        host.idle(2000);
        assertTrue(host.texts().containsAll(List.of("互动课堂", "数学互动课堂", "房间号：101")));
    }

    /**
     * Reads a string resource from the test application, so expectations follow the app's own
     * strings.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
