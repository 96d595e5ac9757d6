/*
 * Tests the Me tab and the collect, play-record and logout flows it opens, all against the app's
 * own database singleton. Setup logs in and waits long enough for the nick name to be saved, then
 * switches to the Me tab. Each test seeds rows through AnyvDatabase, opens a list screen, and
 * drives it with row taps, toolbar clicks and dialog buttons. It then compares the on-screen
 * texts, the started intents, the toasts and the table contents. The helpers open, tap, click and
 * confirm wrap these steps; all of them except tap settle the host afterwards.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.view.AnyvCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The Me tab, My collect and Play records, and logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {
    private final AppHost host = new AppHost();
    private MainActivity main;
    private AnyvDatabase db;

    @Before
    public void logInAndOpenTheMeTab() {
        AppHost.reset();
        main = host.logIn("teacher", "123456");
        // The courseware tab starts the IM login, which saves the nick name, 600 ms after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        main.findViewById(R.id.me).performClick();
        host.settle();
        // The database is fetched after login, so seeding uses the same instance the list screens
        // read.
        db = AnyvDatabase.getInstance();
    }

    /**
     * Returns whatever activity is on top once the click has been handled, which is the list
     * screen the item opens.
     */
    private Activity open(int item) {
        main.findViewById(item).performClick();
        return host.settle();
    }

    private void tap(Activity list, int... rows) {
        ListView view = (ListView) list.findViewById(R.id.listview);
        for (int row : rows) {
            // The view, position and id passed are all taken from the row index, so the row must
            // already be laid out as a visible child.
            view.performItemClick(view.getChildAt(row), row, row);
        }
        // Idles without settling, so a started player stays in the intent the test reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity list, int id) {
        list.findViewById(id).performClick();
        host.settle();
    }

    private void confirm() {
        // On these confirmation dialogs the left button confirms; the deletion test uses the right
        // button to cancel.
        AppHost.dialog().findViewById(R.id.left).performClick();
        host.settle();
    }

    private static String label(Activity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabShowsTheNickListsFavouritesPlaysDeletesAndLogsOut() throws Exception {
        assertEquals("王老师", label(main, R.id.me_info_name));
        host.screenshot("target/me-tab.png");
        long now = System.currentTimeMillis();
        // The two favourites are 60 s apart, and the list shows the newer one (c2) first, each
        // with its formatted time.
        db.addVideoCollect("c1", "二次函数", "http://127.0.0.1/c1.mp4", null, now - 60000);
        db.addVideoCollect("c2", "光的折射", "http://127.0.0.1/c2.mp4", null, now);

        Activity collect = open(R.id.my_collect);
        assertEquals(Arrays.asList("我的收藏", "光的折射", DataUtil.formatTime(now), "二次函数",
                DataUtil.formatTime(now - 60000)), host.texts());
        host.screenshot("target/me-collect.png");
        tap(collect, 0);
        Intent play = shadowOf(collect).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The source code is 15 when playback starts from the favourites list and 16 when it
        // starts from play records.
        assertEquals(15, play.getIntExtra("video_src", 0));
        assertEquals("http://127.0.0.1/c2.mp4", play.getStringExtra("url"));
        assertEquals("c2", play.getStringExtra("cwid"));
        assertEquals("光的折射", play.getStringExtra("video_title"));

        // The action button enters edit mode; tapping row 1 selects the older favourite, and the
        // delete label shows the count, as in 删除(1).
        click(collect, R.id.action);
        tap(collect, 1);
        assertEquals("删除(1)", label(collect, R.id.left));
        host.screenshot("target/me-collect-edit.png");
        click(collect, R.id.left);
        assertTrue(host.texts().contains("确定要删除选中的记录吗？"));
        confirm();
        assertEquals(Arrays.asList("我的收藏", "光的折射", DataUtil.formatTime(now)), host.texts());
        assertEquals(1, db.getCollectList().size());

        // Back returns to the main screen. The login helper is captured before logout so the test
        // can check that logout replaces it.
        host.back();
        LoginHelper login = LoginHelper.getInstance();
        click(main, R.id.exit);
        assertTrue(host.texts().contains("确定要退出当前账号吗？"));
        confirm();
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(main.isDestroyed());
        // After logout the login screen is on top, the main activity is destroyed, and the host
        // counts two activities.
        assertEquals(2, host.depth());
        assertNull(EngineAgent.getInstance().getUserName());
        assertEquals(2, login.getFrontLoginState());
        assertNotSame(login, LoginHelper.getInstance());
        assertFalse(PreferenceUtil.getLoginStateAtLast());
        host.screenshot("target/me-logged-out.png");
    }

    @Test
    public void playRecordsShowTheNewestFirstWithTheirPositionOrPlayedAndResumeThere() {
        // r1 is written twice, and the list shows it once with the later position of 130 s, which
        // is 00:02:10. Because its time of 3000 is newer than B's 2000, A is listed first.
        db.addPlayRecord("r1", "A", "http://127.0.0.1/a.mp4", null, 125, 1000);
        // A position of -1 is shown as 已看完, and tapping that row resumes at 0.
        db.addPlayRecord("r2", "B", "http://127.0.0.1/b.mp4", null, -1, 2000);
        db.addPlayRecord("r1", "A", "http://127.0.0.1/a.mp4", null, 130, 3000);

        Activity records = open(R.id.play_records);
        assertEquals(Arrays.asList("播放记录", "A", "上次观看到 00:02:10", "B", "已看完"), host.texts());
        for (int row : new int[] {0, 1}) {
            tap(records, row);
            Intent play = shadowOf(records).getNextStartedActivityForResult().intent;
            assertEquals(16, play.getIntExtra("video_src", 0));
            assertEquals(row == 0 ? "r1" : "r2", play.getStringExtra("cwid"));
            assertEquals(row == 0 ? 130 : 0, play.getIntExtra("video_pos", -1));
        }
    }

    @Test
    public void emptyListsShowTheirEmptyViewAndNoDeleteIcon() throws Exception {
        // Each entry is the Me item to open, the screen title, and the text its empty view shows.
        int[][] lists = {{R.id.my_collect, R.string.my_collect, R.string.no_collect},
                {R.id.play_records, R.string.play_record, R.string.no_play_record}};
        for (int[] list : lists) {
            Activity screen = open(list[0]);
            assertEquals(Arrays.asList(main.getString(list[1]), main.getString(list[2])), host.texts());
            assertEquals(View.GONE, screen.findViewById(R.id.action).getVisibility());
            // Both passes write the same screenshot file, so the second list's empty view replaces
            // the first.
            host.screenshot("target/me-empty.png");
            host.back();
        }
    }

    @Test
    public void deletingAsksFirstAndRemovesOnlyTheSelectedRows() {
        for (int i = 1; i <= 3; i++) {
            // Record i gets position i s and time i, so the newest record (r3) is row 0 and r1 is
            // row 2.
            db.addPlayRecord("r" + i, "V" + i, "http://127.0.0.1/" + i + ".mp4", null, i, i);
        }
        Activity records = open(R.id.play_records);
        click(records, R.id.action);
        // Delete with nothing selected opens no dialog.
        click(records, R.id.left);
        assertNull(AppHost.dialog());

        tap(records, 0, 2);
        assertEquals("删除(2)", label(records, R.id.left));
        click(records, R.id.left);
        // The right dialog button cancels, so all three records stay in the table.
        AppHost.dialog().findViewById(R.id.right).performClick();
        host.settle();
        assertEquals(3, db.getPlayRecordList().size());

        click(records, R.id.left);
        confirm();
        // Deleting rows 0 and 2 removes r3 and r1, leaving r2 with its 2 s position shown as
        // 00:00:02.
        assertEquals(Arrays.asList("播放记录", "V2", "上次观看到 00:00:02"), host.texts());
        assertEquals("r2", db.getPlayRecordList().get(0).getId());
        assertEquals(1, db.getPlayRecordList().size());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingAllAsksFirstAndEmptiesScreenAndTable() {
        db.addVideoCollect("c1", "V1", "http://127.0.0.1/1.mp4", null, 1);
        db.addVideoCollect("c2", "V2", "http://127.0.0.1/2.mp4", null, 2);
        Activity collect = open(R.id.my_collect);
        click(collect, R.id.action);
        click(collect, R.id.right);
        assertTrue(host.texts().contains(main.getString(R.string.clear_confirm)));
        confirm();
        assertEquals(Arrays.asList("我的收藏", "暂无收藏"), host.texts());
        // After clearing, the collect list is null rather than an empty list.
        assertNull(db.getCollectList());
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
    }

    /** Mended: the reload on coming back dropped the selection but kept its count and edit mode. */
    @Test
    public void comingBackToAListInEditModeLeavesEditModeWithTheSelection() {
        db.addVideoCollect("c1", "V1", "http://127.0.0.1/1.mp4", null, 1);
        db.addPlayRecord("r1", "V1", "http://127.0.0.1/1.mp4", null, 1, 1);
        for (int item : new int[] {R.id.my_collect, R.id.play_records}) {
            Activity list = open(item);
            click(list, R.id.action);
            tap(list, 0);
            // The screen goes off and on again.
            Instrumentation phone = ReflectionHelpers.getField(list, "mInstrumentation");
            phone.callActivityOnPause(list);
            phone.callActivityOnResume(list);
            host.settle();
            // After the resume the edit toolbar is hidden. Re-entering edit mode then shows a
            // plain delete label and an unchecked first row, so the earlier selection and its
            // count are gone.
            assertEquals(View.GONE, list.findViewById(R.id.edit_toolbar).getVisibility());
            assertEquals(View.VISIBLE, list.findViewById(R.id.action).getVisibility());
            click(list, R.id.action);
            assertEquals("删除", label(list, R.id.left));
            ListView rows = (ListView) list.findViewById(R.id.listview);
            assertFalse(((AnyvCheckBox) rows.getChildAt(0).findViewById(R.id.ckbox)).getChecked());
            host.back();
        }
    }
}
