/*
 * Exercises the video player screen end to end: opening courseware, favourites, play records and
 * live rooms; play, pause and seek controls; touch gestures; buffering and error popups; and the
 * play record written on leaving. ShadowMediaPlayer's create listener keeps the newest MediaPlayer
 * in a field, and source reads the data source from that player's shadow. Because the player works
 * on its own thread, every check on its state goes through waitFor, which sleeps and idles the
 * main looper in turn. The tap(String) helper finds a row by its text on the top screen and opens
 * it. The popup helper only sees the latest popup window.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.view.GestureControlView;
import com.ralberex.edu.view.PlayBufferView;
import com.ralberex.edu.view.VideoQualityView;
import com.ralberex.engine.AnyvEngine;
import com.ralberex.engine.ShadowAnyvEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final AppHost host = new AppHost();
    private MainActivity main;
    /**
     * Volatile because the create listener can set this field from the player's thread while the
     * test thread reads it. Each retry or reload replaces the value with the new player.
     */
    private volatile MediaPlayer player;

    /** An FTP server that never answers the video list of courseware 1. */
    @Implements(AnyvEngine.class)
    public static class SilentFtp extends ShadowAnyvEngine {
        @Implementation
        protected int FtpCWVideoListReq(int netType, String cwID) throws JSONException {
            return "1".equals(cwID) ? 0 : super.FtpCWVideoListReq(netType, cwID);
        }
    }

    @Before
    public void logIn() {
        AppHost.reset();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        main = host.logIn("teacher", "123456");
        // Two seconds of idle lets the courseware tab load its list before tests search it for
        // titles.
        host.idle(2000);
    }

    @Test
    public void aCoursewareItemFromTheTabPlaysItsFirstVideo() {
        Activity p = tap("分数的加减法");
        assertTrue(p instanceof PlayerActivity);
        waitFor(this::bars);
        assertTrue(player.isPlaying());
        assertEquals("http://127.0.0.1/cw/1-1.mp4", source());
        assertTrue(host.texts().containsAll(Arrays.asList("分数的加减法", "00:00", "01:00")));
    }

    /** Mended: an address with a query or percent escapes had them escaped again, and asked for another file. */
    @Test
    public void anAddressWithAQueryIsAskedForAsGiven() throws JSONException {
        String url = "http://127.0.0.1/cw/1-1.mp4?token=a%2Fb&t=1";
        // Replaces the first courseware's video list in the engine's data before the tap, so the
        // player is asked for this exact address, query and escapes included.
        AppHost.engineData().getJSONArray("courseware").getJSONObject(0).put("videos", new JSONArray().put(url));
        tap("分数的加减法");
        waitFor(this::bars);
        assertEquals(url, source());
    }

    @Test
    public void collectUncollectPlayPauseSeekAndTheRecordWrittenOnLeavingResumes() {
        Activity p = tap("春晓");
        waitFor(this::bars);
        ImageView collect = p.findViewById(R.id.action);
        // Collect is toggled on, off, then on again. It ends collected, so the item can be found
        // again in My collect later in the test.
        for (boolean on : new boolean[] {true, false, true}) {
            collect.performClick();
            host.settle();
            assertEquals(on, AnyvDatabase.getInstance().hasCollected("2"));
            assertEquals(on ? R.mipmap.ic_collected : R.mipmap.ic_uncollected, resId(collect));
            assertEquals(p.getString(on ? R.string.add_collect_success : R.string.cancel_collect_success),
                    ShadowToast.getTextOfLatestToast());
        }
        ImageView state = p.findViewById(R.id.player_state);
        state.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.selector_play, resId(state));
        state.performClick();
        assertTrue(player.isPlaying());
        state.performClick(); // paused again: the seek bar still seeks, and leaving records where it stands
        SeekBar bar = p.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("00:30", ((TextView) p.findViewById(R.id.c_time)).getText().toString());
        // The seek bar's progress is in seconds: 30 shows as 00:30, and the record written on back
        // holds 30.
        int at = 30;
        p.findViewById(R.id.back).performClick();
        host.settle();
        assertEquals(at, AnyvDatabase.getInstance().getPlayRecordList().get(0).getTime());

        main.findViewById(R.id.me).performClick();
        host.settle();
        main.findViewById(R.id.play_records).performClick();
        host.settle();
        tap("春晓");
        waitFor(this::bars);
        // Resuming from the record must reach at least 30 000 ms. Then 30 more seconds of idle run
        // the 01:00 clip to its end, and the play icon returns.
        waitFor(() -> player.getCurrentPosition() >= at * 1000);
        host.idle(30000);
        waitFor(() -> resId(host.top().findViewById(R.id.player_state)) == R.drawable.selector_play);
        host.back();
        // A clip that was played to its end is recorded with -1.
        assertEquals(-1, AnyvDatabase.getInstance().getPlayRecordList().get(0).getTime());
        host.back();

        main.findViewById(R.id.my_collect).performClick();
        host.settle();
        p = tap("春晓");
        waitFor(this::bars);
        // Opening from My collect plays that courseware's first video and shows it already
        // collected; clicking the icon then uncollects it.
        assertEquals("http://127.0.0.1/cw/2-1.mp4", source());
        assertEquals(R.mipmap.ic_collected, resId(p.findViewById(R.id.action)));
        p.findViewById(R.id.action).performClick();
        host.settle();
        assertFalse(AnyvDatabase.getInstance().hasCollected("2"));
    }

    /** Mended: play after a seek while paused and a trip home went back to where it was paused. */
    @Test
    public void playAfterHomeStartsWhereTheSeekBarWasMovedWhilePaused() {
        Activity p = tap("分数的加减法");
        waitFor(this::bars);
        host.idle(10000);
        p.findViewById(R.id.player_state).performClick();
        SeekBar bar = p.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        host.home(); // the surface is lost, and with it the stream
        // The current player is kept so the wait can tell when playing restarts on a new player.
        MediaPlayer lost = player;
        p.findViewById(R.id.player_state).performClick();
        waitFor(() -> player != lost && player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 30000);
    }

    @Test
    public void liveRoomsPlayTheNormalQualityOrTheLastAndOfferTheirQualities() {
        main.findViewById(R.id.classroom).performClick();
        host.settle();
        main.findViewById(R.id.title_two).performClick();
        host.idle(2000);
        Activity p = tap("初二数学直播");
        waitFor(this::bars);
        // The first room opens on its normal stream, and its quality menu marks normal in blue.
        // Choosing high switches both the label and the stream address.
        assertEquals("rtsp://127.0.0.1/live/l1_normal", source());
        TextView label = p.findViewById(R.id.video_quality);
        assertEquals(p.getString(R.string.video_quality_normal), label.getText().toString());
        label.performClick();
        View menu = popup(VideoQualityView.class).getContentView();
        int blue = p.getResources().getColor(R.color.color_blue);
        int[] ids = {R.id.high, R.id.normal, R.id.smooth};
        for (int id : ids) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
            assertEquals(id == R.id.normal, ((TextView) menu.findViewById(id)).getCurrentTextColor() == blue);
        }
        menu.findViewById(R.id.high).performClick();
        host.settle();
        waitFor(() -> label.getText().toString().equals(p.getString(R.string.video_quality_high)));
        assertEquals("rtsp://127.0.0.1/live/l1_high", source());
        host.back();
        // Live playback leaves no play record, so the list is still null.
        assertNull(AnyvDatabase.getInstance().getPlayRecordList());

        Activity p2 = tap("高一英语听力");
        waitFor(this::bars);
        // The second room plays its smooth stream with a dark grey label, and tapping the label
        // opens no quality popup.
        assertEquals("rtsp://127.0.0.1/live/l2_smooth", source());
        TextView label2 = p2.findViewById(R.id.video_quality);
        assertEquals(p2.getString(R.string.video_quality_smooth), label2.getText().toString());
        assertEquals(p2.getResources().getColor(R.color.color_dark_gray), label2.getCurrentTextColor());
        label2.performClick();
        // popup returns null when the latest popup is of another type, so both null and a hidden
        // popup are accepted.
        assertFalse(popup(VideoQualityView.class) != null && popup(VideoQualityView.class).isShowing());
    }

    @Test
    @Config(shadows = SilentFtp.class)
    public void noVideosOrNoAnswerIn20sCloseWithTheirToasts() {
        // This courseware gives no video, so the player never stays on top and the cannot-play
        // toast shows.
        tap("函数与导数");
        assertEquals(main, host.top());
        assertEquals(main.getString(R.string.cannt_play), ShadowToast.getTextOfLatestToast());
        tap("分数的加减法");
        // With the silent list request the player stays open for 19 s, and the 20th second closes
        // it with the time-out toast.
        host.idle(19000);
        assertTrue(host.top() instanceof PlayerActivity);
        host.idle(1000);
        assertEquals(main, host.top());
        assertEquals(main.getString(R.string.error_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapSwipesBufferingAndErrorRetry() {
        Activity p = tap("分数的加减法");
        waitFor(this::bars);
        host.idle(10000);
        // A tap at the centre hides the bars and a second tap shows them again; the 300 ms idle
        // lets each tap's effect land before the check.
        touch(p, MotionEvent.ACTION_DOWN, 160, 240);
        touch(p, MotionEvent.ACTION_UP, 160, 240);
        host.idle(300);
        assertFalse(bars());
        touch(p, MotionEvent.ACTION_DOWN, 160, 240);
        touch(p, MotionEvent.ACTION_UP, 160, 240);
        host.idle(300);
        assertTrue(bars());

        int before = player.getCurrentPosition() / 1000;
        // A rightward drag of 22 px shows the forward gesture popup with a time ending in /01:00.
        // After release, the position must move on by at least 9 s.
        touch(p, MotionEvent.ACTION_DOWN, 100, 240);
        touch(p, MotionEvent.ACTION_MOVE, 120, 240);
        touch(p, MotionEvent.ACTION_MOVE, 122, 240);
        PopupWindow gesture = popup(GestureControlView.class);
        assertTrue(gesture.isShowing());
        assertEquals(R.mipmap.ic_gesture_forward, resId(gesture.getContentView().findViewById(R.id.control_img)));
        assertTrue(text(gesture, R.id.control_text).endsWith("/01:00"));
        touch(p, MotionEvent.ACTION_UP, 122, 240);
        assertFalse(gesture.isShowing());
        waitFor(() -> player.getCurrentPosition() / 1000 >= before + 9);

        AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
        // With music volume at 0, an upward drag of 60 px shows 20% and sets the stream to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        touch(p, MotionEvent.ACTION_DOWN, 160, 300);
        touch(p, MotionEvent.ACTION_MOVE, 160, 280);
        touch(p, MotionEvent.ACTION_MOVE, 160, 240);
        assertEquals("20%", text(popup(GestureControlView.class), R.id.control_text));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(p, MotionEvent.ACTION_UP, 160, 240);

        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // The shadow has no call for buffering updates, so the registered listener is read by
        // reflection and called directly with 42.
        MediaPlayer.OnBufferingUpdateListener update = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        update.onBufferingUpdate(player, 42);
        waitFor(() -> popup(PlayBufferView.class) != null && popup(PlayBufferView.class).isShowing());
        assertEquals(p.getString(R.string.play_buffer_progress, 42), text(popup(PlayBufferView.class), R.id.buffer_progress));
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        waitFor(() -> !popup(PlayBufferView.class).isShowing());

        host.idle(300); // one more 200 ms poll, so the player view holds the position after the seek
        int at = player.getCurrentPosition() / 1000;
        MediaPlayer failed = player;
        // An error hides the bars and shows the retry panel. Retry starts a new player that plays
        // again from within 1 s of the position saved before the error.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitFor(() -> p.findViewById(R.id.error_retry).getVisibility() == View.VISIBLE);
        assertFalse(bars());
        p.findViewById(R.id.retry).performClick();
        waitFor(() -> player != failed && bars());
        assertEquals(View.GONE, p.findViewById(R.id.error_retry).getVisibility());
        assertTrue(player.isPlaying());
        waitFor(() -> player.getCurrentPosition() / 1000 >= at - 1);
    }

    /** Mended: the buffering popup stayed over the retry panel, and on the retried video. */
    @Test
    public void anErrorWhileBufferingClosesTheBufferingPopup() {
        Activity p = tap("分数的加减法");
        waitFor(this::bars);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player, "mOnBufferingUpdateListener"))
                .onBufferingUpdate(player, 42);
        waitFor(() -> popup(PlayBufferView.class) != null && popup(PlayBufferView.class).isShowing());
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitFor(() -> p.findViewById(R.id.error_retry).getVisibility() == View.VISIBLE);
        assertFalse(popup(PlayBufferView.class).isShowing());
    }

    @Test
    public void barsHiddenByATapStayHiddenWhenTheirTimerRunsOut() {
        Activity p = tap("分数的加减法");
        waitFor(this::bars);
        for (int i = 0; i < 3; i++) { // hide, show (starts the 5 s timer), hide
            touch(p, MotionEvent.ACTION_DOWN, 160, 240);
            touch(p, MotionEvent.ACTION_UP, 160, 240);
            host.idle(300);
        }
        // Six seconds is longer than the 5 s timer started by the second tap, and the bars hidden
        // by the third tap stay hidden.
        host.idle(6000);
        assertFalse(bars());
    }

    /** Taps the row or grid cell showing text on the top screen, and returns the screen it opens. */
    private Activity tap(String text) {
        // Uses the first view whose text matches and climbs until its parent is an AdapterView. It
        // clicks that row with its own position and id, and fails with an exception if no view
        // matches.
        ArrayList<View> found = new ArrayList<>();
        host.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View cell = found.get(0);
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) cell.getParent();
        int position = list.getPositionForView(cell);
        list.performItemClick(cell, position, list.getItemIdAtPosition(position));
        return host.settle();
    }

    private String source() {
        // The shadow's DataSource keeps the address in a private field, which is read by
        // reflection.
        return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }

    private boolean bars() {
        return host.top().findViewById(R.id.bottom_toolbar).getVisibility() == View.VISIBLE;
    }

    private void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event has equal down and event times and no meta state, and it is dispatched to the
        // whole activity, as a single touch would be.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        host.settle();
    }


    /** The player runs on PlayerView's own thread: lets it and the main looper run until done holds. */
    private void waitFor(BooleanSupplier done) {
        // Each round sleeps 5 ms for the player thread and then idles the main looper by 10 ms.
        // Five hundred rounds bound the wait to about 2.5 s of real time and 5 s of looper time,
        // after which the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            host.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static PopupWindow popup(Class<? extends PopupWindow> type) {
        // Only the most recent popup window is checked, so a popup opened earlier cannot be found
        // once another one has opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return type.isInstance(popup) ? popup : null;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static int resId(View image) {
        // Gives the resource id the image's drawable was created from, which is how the tests tell
        // icons apart.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
