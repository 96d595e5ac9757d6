/*
 * Exercises InteractiveClassroomActivity. Each test logs in, enters the first room of the
 * classroom tab, and then drives toolbar taps, touches and server events while reading icons,
 * texts, view counts and engine state. Server events are simulated as app-wide broadcasts whose
 * action starts with anyv.broadcast.action, and host.settle delivers them before the assertions.
 * Some checks read private fields through ReflectionHelpers, such as the engine shadow's room, to
 * tell whether the room is still held after leaving. The VideoCalls shadow records video start and
 * stop calls for the one test that installs it.
 */
package com.ralberex.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.view.TextSurfaceView;
import com.ralberex.engine.AnyvEngine;
import com.ralberex.engine.ShadowAnyvEngine;
import com.ralberex.engine.VideoParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractiveClassroomTest {
    /**
     * The five toolbar labels in screen order as host.texts lists them while the toolbar shows.
     * Texts from dialogs and the member list therefore start at index 5, and a hidden toolbar
     * gives [].
     */
    private static final String TOOLBAR = "[打开摄像头, 发言, 视频模式, 成员, 退出]";
    private final AppHost host = new AppHost();
    private Activity room;

    /** Logs in, opens the classroom tab, taps room 101 and waits for the conference init. */
    private void enter(String user, String password) {
        // Resets first, so every enter starts from a fresh install.
        AppHost.reset();
        host.logIn(user, password).findViewById(R.id.classroom).performClick();
        host.idle(1000);
        enterAgain();
    }

    private void enterAgain() {
        // Uses whatever activity is on top, so after leaving a room this reopens room 101 from the
        // list still shown there; the 1600 ms idle lets the join finish.
        ListView rooms = ((PullToRefreshListView) host.top().findViewById(R.id.classroom_list)).getRefreshableView();
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        room = host.settle();
        host.idle(1600);
    }


    private void tap(int id) {
        room.findViewById(id).performClick();
        host.settle();
    }

    private void server(String event, Object... extras) {
        Intent intent = new Intent("anyv.broadcast.action." + event);
        // Extras come as name, value pairs: even indexes are names and odd ones values. A String
        // value is put as a string and anything else is cast to Integer, so an odd count or a
        // non-int number throws. Example: server("conf_state", "result", 3) sends
        // anyv.broadcast.action.conf_state with int extra result 3.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            }
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        host.settle();
    }

    private void touch(int action, long time, float y) {
        // x stays at 160 and the down time is 0; only the event time and y vary between calls.
        room.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 160, y, 0));
    }

    private int image(View view, int id) {
        // Gives the resource id the drawable was created from, or 0 when it was not made from a
        // resource.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int audioIcon() {
        return image(room.getWindow().getDecorView(), R.id.audio);
    }

    private int remoteViews() {
        // Counts the views in the video container, which the tests treat as the number of remote
        // streams shown.
        return ((ViewGroup) room.findViewById(R.id.video_view)).getChildCount();
    }

    private int background() {
        return shadowOf(room.findViewById(R.id.parent).getBackground()).getCreatedFromResId();
    }

    private boolean roomHeld() {
        // Reads the EngineAgent singleton's private mAnyvEngine and the mRoom field of that
        // engine's shadow; a non-null mRoom means the engine still holds a room.
        Object engine = ReflectionHelpers.getField(EngineAgent.getInstance(), "mAnyvEngine");
        return ReflectionHelpers.getField(Shadow.extract(engine), "mRoom") != null;
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aTeacherEntersRoom101SeesTheClassSpeaksAndLeaves() {
        enter("teacher", "123456");
        assertTrue(room instanceof InteractiveClassroomActivity);
        assertEquals(TOOLBAR, host.texts().toString());
        // A teacher starts with one remote view on the black background.
        assertEquals(1, remoteViews());
        assertEquals(R.drawable.black, background());

        // Each audio tap toggles between broadcasting and off.
        tap(R.id.audio_parent);
        assertEquals(R.mipmap.ic_audio_broadcast, audioIcon());
        tap(R.id.audio_parent);
        assertEquals(R.mipmap.ic_audio_nor, audioIcon());
        tap(R.id.userlist_parent);
        // The member list shows its three names right after the five toolbar labels.
        assertEquals(Arrays.asList("王老师", "李老师", "小红"), host.texts().subList(5, 8));
        // Cancelling the list and pressing back opens the exit dialog; its left button returns to
        // MainActivity with the room released.
        AppHost.dialog().cancel();
        host.back();
        AppHost.dialog().findViewById(R.id.left).performClick();
        assertTrue(host.settle() instanceof MainActivity);
        assertFalse(roomHeld());
    }

    @Test
    public void theCameraModeAndMemberListItemsOfTheToolbar() {
        enter("teacher", "123456");
        // The camera id is read first so the test does not depend on the saved choice; a switch
        // flips it between 0 and 1.
        int camera = PreferenceUtil.getCameraId();
        ViewGroup local = (ViewGroup) room.findViewById(R.id.local_video);
        tap(R.id.video_parent);
        assertEquals(text(R.string.close_camera), ((TextView) room.findViewById(R.id.video_text)).getText());
        assertEquals(View.VISIBLE, room.findViewById(R.id.camera_switch).getVisibility());
        assertEquals(1, local.getChildCount());
        tap(R.id.camera_switch);
        assertEquals(1 - camera, PreferenceUtil.getCameraId());
        assertEquals(1, local.getChildCount());
        // New video parameters while the camera is open keep one preview child and leave it
        // visible.
        VideoParam param = new VideoParam(); // mended: new parameters left the preview hidden
        param.setWidth(640);
        param.setHeigth(480);
        param.setFrameRate(10);
        EngineAgent.getInstance().setVideoParam(param);
        assertEquals(1, local.getChildCount());
        assertEquals(View.VISIBLE, local.getVisibility());
        tap(R.id.video_parent);
        assertEquals(text(R.string.open_camera), ((TextView) room.findViewById(R.id.video_text)).getText());
        assertEquals(View.GONE, room.findViewById(R.id.camera_switch).getVisibility());
        assertEquals(0, local.getChildCount());

        // Audio mode swaps the black background for the video background and drops the remote
        // view. A video_state event and a reconnect during audio mode add none back, and leaving
        // audio mode restores one.
        tap(R.id.mode_parent);
        assertEquals(text(R.string.audio_mode), ((TextView) room.findViewById(R.id.mode_text)).getText());
        assertEquals(R.mipmap.ic_video_bg, background());
        assertEquals(0, remoteViews());
        server("video_state", "user_id", 2002, "media_id", 0, "media_state", 2);
        assertEquals(0, remoteViews());
        server("conf_state", "result", 3);
        server("conf_state", "result", 4);
        assertEquals(0, remoteViews());
        tap(R.id.mode_parent);
        assertEquals(R.drawable.black, background());
        assertEquals(1, remoteViews());

        tap(R.id.userlist_parent);
        ListView members = (ListView) AppHost.dialog().findViewById(R.id.user_list_view);
        // Laid out by hand at 300 by 400 so the rows exist as children; it is laid out again after
        // the audio tap so row 0 shows the new media state.
        members.layout(0, 0, 300, 400);
        assertEquals(R.mipmap.ic_type_mobile, image(members.getChildAt(0), R.id.item_terminal));
        assertEquals(R.mipmap.ic_type_pc, image(members.getChildAt(1), R.id.item_terminal));
        assertEquals(R.mipmap.ic_media_state_off, image(members.getChildAt(0), R.id.media_state));
        tap(R.id.audio_parent);
        members.layout(0, 0, 300, 400);
        assertEquals(R.mipmap.ic_media_state_on, image(members.getChildAt(0), R.id.media_state));
        // Once both other users leave, only one name remains, no remote view is left and the
        // background falls back to the video image.
        server("user_leave", "user_id", 2001);
        server("user_leave", "user_id", 2002);
        List<String> texts = host.texts();
        assertEquals(Arrays.asList("王老师"), texts.subList(5, texts.size()));
        assertEquals(0, remoteViews());
        assertEquals(R.mipmap.ic_video_bg, background());
    }

    /** Mended: a classroom the system brought back in a new process crashed as it closed itself. */
    @Test
    public void aClassroomTheSystemBringsBackClosesItself() {
        AppHost.reset(); // a new process: MainActivity has not started the engine
        ActivityController<InteractiveClassroomActivity> restored =
                Robolectric.buildActivity(InteractiveClassroomActivity.class).create();
        assertTrue(restored.get().isFinishing());
        restored.destroy();
    }

    @Test
    public void aListenerWaitsToSpeakUntilTheChairLetsHim() {
        enter("student", "654321");
        // A student's audio tap only asks to speak, and a second tap keeps the waiting icon. Only
        // an audio_state event for user 1002 with state 2 turns it to broadcast.
        tap(R.id.audio_parent);
        assertEquals(R.mipmap.ic_audio_waiting, audioIcon());
        tap(R.id.audio_parent);
        assertEquals(R.mipmap.ic_audio_waiting, audioIcon());
        server("audio_state", "user_id", 1002, "media_id", 0, "media_state", 2);
        assertEquals(R.mipmap.ic_audio_broadcast, audioIcon());
    }

    @Test
    public void theToolbarHidesAfterTenSecondsATapTogglesItAndASwipeSetsTheVolume() {
        enter("teacher", "123456");
        // Counting the 1600 ms idle inside enter, the toolbar still shows at 9900 ms and is gone
        // by 10100 ms.
        host.idle(8300);
        assertEquals(TOOLBAR, host.texts().toString());
        host.idle(200);
        assertEquals("[]", host.texts().toString());
        long t = SystemClock.uptimeMillis();
        // A 50 ms tap in place shows the toolbar again, and it hides after another 10 s.
        touch(MotionEvent.ACTION_DOWN, t, 200);
        touch(MotionEvent.ACTION_UP, t + 50, 200);
        host.idle(300);
        assertEquals(TOOLBAR, host.texts().toString());
        host.idle(10000);
        assertEquals("[]", host.texts().toString());

        AudioManager audio = (AudioManager) room.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // The volume starts at 0. Five 50-pixel moves up, from y 400 to 150, raise the voice-call
        // stream to its maximum and the popup reads 100%.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 400);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, t + i * 20, 400 - i * 50);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("100%", ((TextView) popup.getContentView().findViewById(R.id.control_text)).getText());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // The swipe is not taken as a tap: after release the popup closes and the toolbar stays
        // hidden.
        touch(MotionEvent.ACTION_UP, t + 200, 150);
        host.idle(300);
        assertFalse(popup.isShowing());
        assertEquals("[]", host.texts().toString());
    }

    @Test
    public void aMeetingMessageRollsAsASubtitle() {
        enter("teacher", "123456");
        // The color extra 0x0000ff comes out as fontColor 0xffff0000, so its low and high colour
        // bytes swap and alpha becomes ff; roll_time 2 becomes mTimes.
        server("meeting_char", "message", "请安静", "color", 0x0000ff, "roll_time", 2, "duration", 10);
        ViewGroup subtitle = (ViewGroup) room.findViewById(R.id.conf_sub_title);
        TextSurfaceView view = (TextSurfaceView) subtitle.getChildAt(0);
        assertEquals("请安静", ReflectionHelpers.getField(view, "content"));
        assertEquals(0xffff0000, (int) ReflectionHelpers.getField(view, "fontColor"));
        assertEquals(2, view.mTimes);
        assertTrue(view.isMove());
        // A second message replaces the subtitle view instead of adding a second one.
        server("meeting_char", "message", "下课", "color", 0x00ff00, "roll_time", 1);
        assertEquals(1, subtitle.getChildCount());
        assertEquals("下课", ReflectionHelpers.getField(subtitle.getChildAt(0), "content"));
    }

    @Test
    public void aReconnectRestoresAudioAndVideo() {
        enter("teacher", "123456");
        // Audio and user 1001's video are on first. Result 3 shows the reconnecting text, resets
        // the audio icon and removes the view; result 4 closes the dialog, toasts success and
        // restores both.
        tap(R.id.audio_parent);
        server("video_state", "user_id", 1001, "media_id", 0, "media_state", 2);
        server("conf_state", "result", 3);
        assertTrue(host.texts().contains(text(R.string.reconnecting)));
        assertEquals(R.mipmap.ic_audio_nor, audioIcon());
        assertEquals(0, remoteViews());
        server("conf_state", "result", 4);
        assertNull(AppHost.dialog());
        assertEquals(text(R.string.reconnect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_audio_broadcast, audioIcon());
        assertEquals(2, EngineAgent.getInstance().getUserDeviceState(1001, 2));
        assertEquals(1, remoteViews());
    }

    /** Records whose video the engine is asked to receive or to stop. */
    @Implements(AnyvEngine.class)
    public static class VideoCalls extends ShadowAnyvEngine {
        /**
         * Static so every shadow instance adds to the same list; the test clears it right before
         * the calls it checks.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected int StartRecvVideo(int userId, int mediaId, Object surface) {
            // The surface is ignored and 0 is returned without any engine work.
            calls.add("start " + userId);
            return 0;
        }

        @Implementation
        protected void stopRecvVideo(int userId, int mediaId) {
            calls.add("stop " + userId);
        }
    }

    /** Mended: once a reconnect gave the mixer a new id, the mode item still stopped and asked for the old one's video. */
    @Test
    @Config(shadows = VideoCalls.class)
    public void afterAReconnectTheModeItemUsesTheMixersNewId() throws Exception {
        enter("teacher", "123456");
        // The first room's mixer id becomes 5009 before the reconnect, so the two mode taps are
        // expected to stop and then start 5009.
        AppHost.engineData().getJSONArray("rooms").getJSONObject(0).put("mixer", 5009);
        server("conf_state", "result", 3);
        server("conf_state", "result", 4);
        VideoCalls.calls.clear();
        tap(R.id.mode_parent);
        tap(R.id.mode_parent);
        assertEquals(Arrays.asList("stop 5009", "start 5009"), VideoCalls.calls);
    }

    @Test
    public void aFailedOrCancelledReconnectLeavesTheRoom() {
        enter("teacher", "123456");
        // Result 0 starts a reconnect and result 2 ends it as failed: a failure toast,
        // MainActivity on top and the room released.
        server("conf_state", "result", 0);
        server("conf_state", "result", 2);
        assertEquals(text(R.string.reconnect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(roomHeld());

        enterAgain();
        // The second round cancels the reconnecting dialog with back instead, and the result is
        // the same.
        server("conf_state", "result", 0);
        AppHost.dialog().onBackPressed();
        assertTrue(host.settle() instanceof MainActivity);
        assertEquals(text(R.string.reconnect_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKickedUserIsToldAndLeavesOnConfirm() {
        enter("teacher", "123456");
        // A user_leave for 1001 opens the kicked prompt, and a later conf_state 0 no longer shows
        // the reconnecting text.
        server("user_leave", "user_id", 1001);
        assertEquals(Arrays.asList(text(R.string.msg_exit_classroom), text(R.string.promt_kicked_classroom)),
                host.texts().subList(5, 7));
        server("conf_state", "result", 0);
        assertFalse(host.texts().contains(text(R.string.reconnecting)));
        AppHost.dialog().findViewById(R.id.left).performClick();
        assertTrue(host.settle() instanceof MainActivity);
        assertFalse(roomHeld());
    }

    @Test
    public void theBackItemAsksBeforeLeaving() {
        enter("teacher", "123456");
        // The camera is opened first so the test can show that leaving removes the local preview.
        // The right button keeps the room; the left one leaves and empties the engine's user list.
        tap(R.id.video_parent);
        tap(R.id.back_parent);
        assertEquals(Arrays.asList(text(R.string.promt_exit_classroom), text(R.string.msg_exit_classroom)),
                host.texts().subList(5, 7));
        AppHost.dialog().findViewById(R.id.right).performClick();
        assertTrue(host.settle() instanceof InteractiveClassroomActivity);
        assertTrue(roomHeld());
        tap(R.id.back_parent);
        AppHost.dialog().findViewById(R.id.left).performClick();
        assertTrue(host.settle() instanceof MainActivity);
        assertFalse(roomHeld());
        assertTrue(EngineAgent.getInstance().getRoomUserList().isEmpty());
        assertEquals(0, ((ViewGroup) room.findViewById(R.id.local_video)).getChildCount());
    }
}
