package com.ralberex.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.utils.CoursewareList;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.utils.RequestManager;
import com.ralberex.edu.view.AnyvDropDownView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part for the app inside Robolectric: it starts the activities the app asks
 * for, keeps them stacked, hands a finished activity's result back to the one that asked, and
 * shows what is on the screen. Intents for other apps are only recorded.
 */
public class AppHost {
    /**
     * mStack and mRequestCodes are parallel lists: entry i holds the request code the activity at
     * i was started with. Add to and remove from both together.
     */
    private final ArrayList<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final ArrayList<Integer> mRequestCodes = new ArrayList<>();
    /**
     * Intents with no component or for another package, oldest first. They are never started.
     */
    public final ArrayList<Intent> systemIntents = new ArrayList<>();

    /**
     * The app keeps singletons in static fields, which outlive one Robolectric test: drop them so
     * each test starts as a fresh install.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(EngineAgent.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LoginHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AnyvDatabase.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RequestManager.class, "mInstance", null);
        android.content.SharedPreferences prefs =
                ReflectionHelpers.getStaticField(PreferenceUtil.class, "mPreference");
        // commit, not apply, so the clear is written before the next test reads the preferences.
        prefs.edit().clear().commit();
        CoursewareList.clear();
        // Media info providers also outlive a test, so the provider is set again here.
        media();
    }

    /** Starts the app from its launcher activity and follows it until it settles. */
    public Activity launch() {
        media();
        mStack.add(Robolectric.buildActivity(MainActivity.class).setup());
        // -1 marks an activity with no caller; finish() delivers a result only for a code of 0 or
        // more.
        mRequestCodes.add(-1);
        return settle();
    }

    /**
     * From a fresh install: passes the guide, gives the login screen the stand-in's server
     * (127.0.0.1, the default port 9000) and the account, logs in, and returns the main screen.
     */
    public MainActivity logIn(String user, String password) {
        // When the guide comes first, back leaves it for the login screen.
        if (launch() instanceof IndexActivity) {
            back();
        }
        Activity login = top();
        // The first settings click lets the account field take the server address; the second
        // switches it back for the user name.
        login.findViewById(R.id.settings).performClick();
        ((AnyvDropDownView) login.findViewById(R.id.account)).setText("127.0.0.1");
        login.findViewById(R.id.settings).performClick();
        ((AnyvDropDownView) login.findViewById(R.id.account)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        return (MainActivity) settle();
    }

    public Activity top() {
        // Null once the last activity has finished. Methods that call top() without checking throw
        // in that state.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    public int depth() {
        return mStack.size();
    }

    /** Runs what is due on the main thread, starts and finishes activities, until nothing changes. */
    public Activity settle() {
        boolean changed = true;
        // Repeat until a pass neither starts nor finishes an activity, or the stack is empty.
        while (changed && !mStack.isEmpty()) {
            // Idle first, so that posted work has run before started or finishing activities are
            // looked for.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // Robolectric hands the started intents back newest first.
            ArrayList<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            // Only the top activity's started intents are read. Inserting at 0 puts them oldest
            // first, so they start in the order they were asked for.
            while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult intent : started) {
                start(intent.intent, intent.requestCode);
                changed = true;
            }
            // Walk from the top down, so removing entry i does not shift the entries still to be
            // checked.
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
        }
        return top();
    }

    /** Lets ms of the main thread's time pass (delayed steps, timeouts), then settles. */
    public Activity idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return settle();
    }

    /** Presses the back key on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** As on a turn of the phone: the top activity is destroyed and built again from its saved state. */
    public Activity recreate() {
        mStack.get(mStack.size() - 1).recreate();
        return settle();
    }

    /** Presses home and comes back: as on a phone, the top activity's surfaces are lost while away. */
    public Activity home() {
        ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1);
        // Leaving runs onUserLeaveHint before onPause and onStop, in that order.
        controller.userLeaving().pause().stop();
        // Surfaces are destroyed while stopped and created again before onResume, so work that
        // waits for surfaceCreated runs on the way back.
        surfaces(top().getWindow().getDecorView(), false);
        controller.restart();
        surfaces(top().getWindow().getDecorView(), true);
        controller.resume();
        return settle();
    }

    private static void surfaces(View view, boolean created) {
        if (view instanceof android.view.SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            // Iterate over a copy, because a callback may add or remove callbacks while it runs.
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (created) {
                    callback.surfaceCreated(holder);
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), created);
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(top().getPackageName())) {
            systemIntents.add(intent);
            return;
        }
        ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
        // The caller pauses before the new activity is built and stops only after it. A caller
        // that is already finishing is left for settle to finish.
        below.pause();
        Class<? extends Activity> cls;
        try {
            // An unknown class name fails the test at once instead of being skipped.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mStack.add(Robolectric.buildActivity(cls, intent).setup());
        mRequestCodes.add(requestCode);
        if (!below.get().isFinishing()) {
            below.stop();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = mStack.remove(index);
        int requestCode = mRequestCodes.remove(index);
        // Measured after the removal, so this is true exactly when index was the last entry.
        boolean wasTop = index == mStack.size();
        done.pause();
        // Only a new top activity is restarted and given the result. An activity finished lower
        // down leaves without waking anything.
        if (wasTop && !mStack.isEmpty()) {
            ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1);
            Activity below = controller.get();
            // An activity below that is also finishing still gets the result, but it is not
            // restarted or resumed.
            if (!below.isFinishing()) {
                controller.restart();
            }
            // As on a phone, the result arrives after onStart and before onResume.
            if (requestCode >= 0) {
                // onActivityResult is protected, so it is called through reflection.
                ReflectionHelpers.callInstanceMethod(Activity.class, below, "onActivityResult",
                        ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                        ReflectionHelpers.ClassParameter.from(int.class, shadowOf(done.get()).getResultCode()),
                        ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(done.get()).getResultIntent()));
            }
            if (!below.isFinishing()) {
                controller.resume();
            }
        }
        // The finished activity is stopped and destroyed only after the one below it has resumed.
        done.stop().destroy();
    }

    /** The dialog on top of the screen, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog also returns a dismissed dialog, so isShowing decides.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown on the top activity and on a dialog over it, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint, so the hint is taken instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity, and a dialog over it, into a PNG file. */
    public void screenshot(String path) throws IOException {
        View decor = top().getWindow().getDecorView();
        // The decor must be laid out first: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View dialogView = dialog().getWindow().getDecorView();
            // Centres the dialog: a 600-wide dialog on a 1080-wide screen is shifted right by 240.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                    (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Drags a finger over the view in ten steps from one point to another, lifting it if asked. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY, boolean lift) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i lies i tenths of the way, 10 ms after the step before. From x 40 to 580, step
            // 5 is at 310.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        if (lift) {
            // ACTION_UP comes 10 ms after the last move. Without it the finger stays down, so a
            // pager is left mid-drag.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        }
    }

    /** The engine stand-in's data, as read at engine start: a test may change what it answers next. */
    public static org.json.JSONObject engineData() {
        // Read by field name, so renaming mAnyvEngine or mData breaks this method.
        Object engine = ReflectionHelpers.getField(EngineAgent.getInstance(), "mAnyvEngine");
        return ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(engine), "mData");
    }

    /** The phone plays any media: each data source prepares in 100 ms and lasts 60 s. */
    public static void media() {
        // Arguments are the duration (60000 ms) and the preparation delay (100 ms).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
    }
}
