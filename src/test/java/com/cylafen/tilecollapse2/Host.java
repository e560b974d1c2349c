package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cylafen.tilecollapse2.OpenGL.GLGameView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the tests and AppStart: creates and shows the Activities that the app
 * starts, gives the play screen its surface and focus, and lets the main thread's clock run along
 * with the app's background work.
 */
public class Host {

    /** The play screens shown so far, whose render loops may still run. */
    private static final List<GLGameView> playing = new ArrayList<GLGameView>();

    /** Forgets the app's process-wide state, as a new process would. */
    public static void newProcess() throws Exception {
        endPlay();
        Field instance = Singleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Ends the render loops that the play screens shown so far left running: each holds EGL, which
     * a later play screen waits for. A loop finishes its Activity as it ends.
     */
    public static void endPlay() throws InterruptedException {
        for (GLGameView surface : playing) {
            surface.mGame.stop();
            assertTrue(waitFor(() -> surface.mActivity.isFinishing(), 5000));
        }
        playing.clear();
    }

    /** Creates, starts, resumes and shows the Activity that the intent names, as Android would. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        GLGameView surface = find(controller.get().getWindow().getDecorView());
        if (surface != null) {
            // A SurfaceView gets its surface and its window focus from Android, not from Robolectric.
            DisplayMetrics screen = controller.get().getResources().getDisplayMetrics();
            surface.surfaceCreated(surface.getHolder());
            surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
            controller.windowFocusChanged(true);
            playing.add(surface);
        }
        return controller;
    }

    /** The play screen's view, or null where the window has none. */
    public static GLGameView find(View view) {
        if (view instanceof GLGameView) {
            return (GLGameView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GLGameView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main thread, in step with real time, until done holds or the time is up; answers done. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 50) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    /** Runs the main thread for up to the given time; answers the next Activity that the app asked for, or null. */
    public static Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** The app's settings file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);
    }

    public static LevelManager levels() {
        return Singleton.getInstance().getLevelManager();
    }

    /** Checks that the app asked for the screen; answers the intent. */
    public static Intent started(Intent intent, Class<? extends Activity> screen) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger's tap on the view at the position. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
