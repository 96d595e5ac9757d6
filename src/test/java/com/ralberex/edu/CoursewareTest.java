/*
 * Drives the courseware tab of MainActivity under Robolectric with native graphics. Each test logs
 * in through AppHost and waits on virtual time with idle and settle. It changes the data returned
 * by AppHost.engineData or the network state the app sees. It then reads the screen through
 * host.texts and view lookups: list rows, grid columns, thumbnails, the refresh header, the
 * time-span popup, the player intent and the FTP login state. AppHost.reset runs before each test,
 * and screenshots are written as PNG files under target.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralberex.edu.utils.LoginHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursewareTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppHost
     * here.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by each test's logIn and read by the view helpers below, so those helpers work only
     * after logIn has returned.
     */
    private MainActivity main;

    @Before
    public void freshInstall() {
        AppHost.reset();
    }


    /**
     * The pull-to-refresh wrapper holds the real ListView; adapter counts and row children are
     * read from this inner view.
     */
    private ListView list() {
        return ((PullToRefreshListView) main.findViewById(R.id.courseware_list)).getRefreshableView();
    }

    /**
     * Each list row holds a GridView of courseware items; getChildAt counts only rows laid out on
     * screen, so the index must be a visible row.
     */
    private GridView row(int row) {
        return (GridView) list().getChildAt(row).findViewById(R.id.cw_list_item);
    }

    private void pull() {
        // Drags straight down 480 pixels at x 100, from y 20 to y 500, which the tests use to
        // start a refresh.
        AppHost.drag(main.findViewById(R.id.courseware_list), 100, 20, 100, 500, true);
    }

    private int headerHeight() {
        // Child 0 of the wrapper is read as the refresh header: a height above 0 means it is still
        // open, and 0 means it has closed.
        return ((PullToRefreshListView) main.findViewById(R.id.courseware_list)).getChildAt(0).getHeight();
    }

    private static void network(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With on false the active network becomes null; either way CONNECTIVITY_ACTION is then
        // broadcast so the app's receivers see the change.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void theTabListsTheCoursewareFiltersBySpanRefreshesAndOpensThePlayer() throws Exception {
        // A solid red 40 by 30 PNG is served by a local HTTP server on a free port (port 0), so
        // the first thumbnail loads over real HTTP; the width 40 is checked below.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        pictures.start();
        try {
            main = host.logIn("teacher", "123456");
            // The picture URL goes into the first courseware entry after login; the idle that
            // follows lets the list load pick it up.
            AppHost.engineData().getJSONArray("courseware").getJSONObject(0)
                    .put("picurl", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/1.png");
            host.idle(2000);
            ImageView thumb = (ImageView) row(0).getChildAt(0).findViewById(R.id.item_image);
            // Image loading leaves the main thread, so this polls up to 50 times, 100 ms apart
            // (about 5 s). Each pass idles the main looper until the drawable is no longer made
            // from a resource id, meaning the placeholder was replaced.
            for (int i = 0; i < 50 && shadowOf(thumb.getDrawable()).getCreatedFromResId() != 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so the port is released even if login or the wait throws.
            pictures.stop(0);
        }

        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("课件(全部)", "分数的加减法", "数学 五年级", "张老师",
                "30分钟前", "春晓", "5小时前", "光的折射", "Unit 3 My Family", "化学方程式", "函数与导数")));
        // Three rows of two columns; row 0's second item has no picture URL and keeps the default
        // thumbnail resource.
        assertEquals(3, list().getCount());
        assertEquals(2, row(0).getNumColumns());
        assertEquals(40, ((ImageView) row(0).getChildAt(0).findViewById(R.id.item_image)).getDrawable().getIntrinsicWidth());
        assertEquals(R.mipmap.ic_cw_thumb_default, shadowOf(((ImageView) row(0).getChildAt(1)
                .findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
        host.screenshot("target/courseware-grid.png");

        // The search button opens a popup of time spans. Picking one week closes it, changes the
        // title and filters the list down to 2 rows.
        main.findViewById(R.id.search).performClick();
        host.settle();
        PopupWindow spans = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(spans.isShowing());
        drawView(spans.getContentView(), "target/courseware-spans.png");
        spans.getContentView().findViewById(R.id.one_week).performClick();
        assertFalse(spans.isShowing());
        host.idle(100);
        texts = host.texts();
        assertTrue(texts.contains("课件(近一周)"));
        assertTrue(texts.contains("光的折射"));
        assertFalse(texts.contains("Unit 3 My Family"));
        assertEquals(2, list().getCount());

        // After a pull, the success text shows while the header is open; 1500 ms later the header
        // has closed to height 0.
        pull();
        host.settle();
        assertTrue(host.texts().contains(text(R.string.refresh_success)));
        assertTrue(headerHeight() > 0);
        host.screenshot("target/courseware-refreshed.png");
        host.idle(1500);
        assertEquals(0, headerHeight());

        // Row 1, column 0 with two columns is item 1 × 2 + 0 = 2 overall, which the cw_index extra
        // confirms; video_src 13 comes from that entry's data.
        row(1).performItemClick(row(1).getChildAt(0), 0, 0);
        Activity player = host.settle();
        assertTrue(player instanceof PlayerActivity);
        assertEquals(13, player.getIntent().getIntExtra("video_src", 0));
        assertEquals(2, player.getIntent().getIntExtra("cw_index", -1));
    }

    @Test
    public void theBarsTellWhatIsLostAndTheTabComesBackWhenItReturns() throws Exception {
        // The network is off before login, so the first load fails and the network bar and the
        // can't-get text show.
        network(false);
        main = host.logIn("teacher", "123456");
        host.idle(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.network).getVisibility());
        assertTrue(host.texts().containsAll(List.of(text(R.string.no_network), text(R.string.cant_get_cw))));
        host.screenshot("target/courseware-no-network.png");
        // Tapping the bar goes to system settings; the intent is read from host.systemIntents.
        main.findViewById(R.id.network).performClick();
        host.settle();
        assertEquals(Settings.ACTION_SETTINGS, host.systemIntents.get(0).getAction());

        // Restoring the network alone hides the bar and reloads the list within 1000 ms, with no
        // pull.
        network(true);
        host.idle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.network).getVisibility());
        assertTrue(host.texts().contains("函数与导数"));

        // An ftp_state broadcast with result 2 shows the server-disconnect text; an item click
        // then only toasts that text and MainActivity stays on top.
        main.sendBroadcast(new Intent("anyv.broadcast.action.ftp_state").putExtra("result", 2));
        host.settle();
        assertTrue(host.texts().contains(text(R.string.courseware_server_disconnect)));
        host.screenshot("target/courseware-server-lost.png");
        row(0).performItemClick(row(0).getChildAt(0), 0, 0);
        assertEquals(MainActivity.class, host.settle().getClass());
        assertEquals(text(R.string.courseware_server_disconnect), ShadowToast.getTextOfLatestToast());

        // A pull refresh afterwards makes items open again: position 1 of row 0 gives cw_index 1.
        pull();
        host.idle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.network).getVisibility());
        row(0).performItemClick(row(0).getChildAt(1), 1, 1);
        assertEquals(1, host.settle().getIntent().getIntExtra("cw_index", -1));
    }

    @Test
    public void noAnswerAndAnEmptyListShowTheirEmptyViews() throws Exception {
        main = host.logIn("teacher", "123456");
        // With the courseware key removed the server gives no list. The header is still open after
        // 2 s, and after 20 s more both failure texts show.
        AppHost.engineData().remove("courseware");
        host.idle(2000);
        assertTrue(headerHeight() > 0);
        host.idle(20000);
        assertTrue(host.texts().containsAll(List.of(text(R.string.cant_get_cw), text(R.string.refresh_failed))));

        // An empty array is an answer, so the next pull shows the no-courseware text together with
        // refresh success.
        AppHost.engineData().put("courseware", new JSONArray());
        host.idle(2000);
        pull();
        host.idle(100);
        assertTrue(host.texts().containsAll(List.of(text(R.string.no_cw), text(R.string.refresh_success))));
        host.idle(1500);
        host.screenshot("target/courseware-empty.png");
    }

    /** Mended: after a logout the helper kept the FTP address it had cleared, and logged in to FTP with none. */
    @Test
    public void aLoginAfterALogoutReachesTheFtpServerAgain() {
        // A fresh login reaches FTP login state 1; the test expects the same state after logout
        // and then loginAll.
        host.logIn("teacher", "123456");
        host.idle(2000);
        LoginHelper helper = LoginHelper.getInstance();
        assertEquals(1, helper.getFtpLoginState());
        helper.logout();
        helper.loginAll();
        host.idle(2000);
        assertEquals(1, helper.getFtpLoginState());
    }

    private static void drawView(View view, String path) throws Exception {
        // Width and height are clamped to at least 1 because createBitmap rejects zero sizes,
        // which a popup that was never laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
