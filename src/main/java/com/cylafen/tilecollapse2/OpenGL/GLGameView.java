/*
 * A SurfaceView that renders on its own GLThread. Surface callbacks and lifecycle calls from the
 * UI thread only set flags under the thread's monitor and notify it, and the loop reads those
 * flags at the top of each pass. Each pass runs any pending event, rebuilds the EGL context or
 * surface through EglHelper when needed, calls Game.update, draws through the Renderer, swaps
 * buffers and sleeps to cap the rate near 50 frames per second. setRenderer must be called before
 * the surface callbacks arrive, and mGame must be set before surfaceChanged or a touch, because
 * both are dereferenced there.
 */
package com.cylafen.tilecollapse2.OpenGL;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cylafen.tilecollapse2.Game;
import com.cylafen.tilecollapse2.MainActivity;
import com.cylafen.tilecollapse2.Singleton;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLGameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Shared by all instances and has one permit, so a second view's GLThread blocks in acquire
     * until the first thread's run releases the permit in its finally block.
     */
    private static final Semaphore sEglSemaphore = new Semaphore(1);
    public Game mGame;
    public MainActivity mActivity;
    private SurfaceHolder mHolder;
    private GLThread mGLThread;
    private GLWrapper mGLWrapper;
    /**
     * Starts true so that the first loop pass creates the EGL surface before
     * Renderer.surfaceCreated needs gl. It is written by onWindowResize and read and cleared by
     * the loop, in both cases under the GLThread monitor.
     */
    private boolean mSizeChanged = true;
    /**
     * These three are used only by capFps; timePrevFrame starts at 0, so the first frame never
     * sleeps.
     */
    private long timePrevFrame;
    private long timeDelta;
    private long timeNow;
    private InputListener inputListener;
    private Singleton mSingleton;

    public GLGameView(Context context, InputListener inputListener) {
        super(context);
        this.inputListener = inputListener;
        mSingleton = Singleton.getInstance();
        init();
    }

    private void init() {
        mHolder = getHolder();

        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    public void setGLWrapper(GLWrapper glWrapper) {
        mGLWrapper = glWrapper;
    }

    /**
     * Starts the thread right away. It builds its EGL context, then parks in needToWait until a
     * surface exists and the window has focus.
     */
    public void setRenderer(Renderer renderer) {

        mGLThread = new GLThread(renderer);
        mGLThread.start();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mGLThread.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return
        mGLThread.surfaceDestroyed();
    }

    /**
     * Forwards the new size three ways. The GL thread picks it up on its next pass and recreates
     * the EGL surface, and mGame must already be non-null here.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (inputListener != null)
            inputListener.onWindowResize(w, h);
        mGLThread.onWindowResize(w, h);
        Singleton.getInstance().logToServer("W: "+w+" H: "+h);
        mGame.setSurfaceSize(w, h);
    }

    /**
     * Every event goes to inputListener, but only ACTION_DOWN reaches the game, with coordinates
     * truncated to int. Returning true consumes the event, so the rest of the gesture keeps
     * arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        inputListener.onTouchEvent(me);
        if (me.getAction()== MotionEvent.ACTION_DOWN)
            mGame.onTouch((int)me.getX(), (int)me.getY());

        return true;
    }

    /**
     * The loop destroys the EGL context on its next pass and rebuilds it, and calls
     * Renderer.surfaceCreated again, after onResume.
     */
    public void onPause() {
        mGLThread.onPause();
    }

    public void onResume() {
        mGLThread.onResume();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mGLThread.onWindowFocusChanged(hasFocus);
    }

    /**
     * The event is not one-shot: it runs on the GL thread at the start of every pass until it is
     * replaced or GLThread.clearEvent is called.
     */
    public void setEvent(Runnable event) {
        mGLThread.setEvent(event);
    }

    /**
     * Blocks the UI thread until the GL loop ends, and that loop's exit path also calls
     * mActivity.finish().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mGLThread.requestExitAndWait();
    }

    /**
     * Applied to the GL object each time createSurface runs, so it must be set before the surface
     * is created to take effect.
     */
    public interface GLWrapper {
        GL wrap(GL gl);
    }

    /**
     * Called only from GLThread. getConfigSpec is called once at thread start, surfaceCreated
     * after each new context, sizeChanged after each new surface, the two-argument drawFrame on
     * each pass with a positive size, and shutdown on exit.
     */
    public interface Renderer {
        class CustomColor {
            int r;
            int g;
            int b;
            int a;

            public CustomColor(int _r, int _g, int _b, int _a) {
                r = _r;
                g = _g;
                b = _b;
                a = _a;
            }
        }

        int[] getConfigSpec();

        void surfaceCreated(GL10 gl);

        void drawFrame(GL10 gl);

        void drawFrame(GL10 gl, Game mGame);

        void sizeChanged(GL10 gl, int width, int height);

        void shutdown(GL10 gl);
    }

    /**
     * Owns the EGL display, config, context and surface. start builds everything except the
     * surface, createSurface adds one, and finish tears them down in reverse order.
     */
    private class EglHelper {

        EGL10 mEgl;
        EGLDisplay mEglDisplay;
        EGLSurface mEglSurface;
        EGLConfig mEglConfig;
        EGLContext mEglContext;

        public EglHelper() {

        }

        /**
         * Requests a single config matching the spec and uses configs[0]. It creates an unshared
         * context and resets the surface to null, so the next createSurface does not try to
         * destroy a surface from an earlier context.
         */
        public void start(int[] configSpec) {

            mEgl = (EGL10) EGLContext.getEGL();

            mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            mEgl.eglInitialize(mEglDisplay, version);

            EGLConfig[] configs = new EGLConfig[1];
            int[] num_config = new int[1];
            mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1,
                    num_config);
            mEglConfig = configs[0];

            mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
                    EGL10.EGL_NO_CONTEXT, null);

            mEglSurface = null;
        }

        /**
         * An existing surface is first released from the current binding, then destroyed. The new
         * surface is made current on the calling thread, so this has to run on the GL thread.
         */
        public GL createSurface(SurfaceHolder holder) {
            if (mEglSurface != null) {

                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            }

            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
            mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
                    mEglContext);
            GL gl = mEglContext.getGL();
            if (mGLWrapper != null) {
                gl = mGLWrapper.wrap(gl);
            }

            return gl;
        }

        /**
         * Returns false only when the error after the swap is EGL_CONTEXT_LOST; every other error
         * code counts as success.
         */
        public boolean swap() {
            mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);

            return mEgl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
        }

        /**
         * Each step checks for null and clears its field, so a second call does nothing. After it,
         * start must run again before createSurface.
         */
        public void finish() {
            if (mEglSurface != null) {
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
                mEglSurface = null;
            }
            if (mEglContext != null) {
                mEgl.eglDestroyContext(mEglDisplay, mEglContext);
                mEglContext = null;
            }
            if (mEglDisplay != null) {
                mEgl.eglTerminate(mEglDisplay);
                mEglDisplay = null;
            }
        }
    }

    /**
     * Flags are written from the UI thread and read by the loop, with access guarded by
     * synchronizing on this thread object.
     */
    class GLThread extends Thread {
        private Renderer mRenderer;

        private boolean mDone = false;

        private boolean mPaused;
        private boolean mHasFocus;
        private boolean mHasSurface;
        private boolean mContextLost;
        private int mWidth = 0;
        private int mHeight = 0;
        private Runnable mEvent;
        private EglHelper mEglHelper;

        GLThread(Renderer renderer) {
            mRenderer = renderer;
            setName("GLThread");
        }

        /**
         * An exception from guardedRun ends the thread without the shutdown, EGL cleanup and
         * activity finish at the end of guardedRun.
         */
        @Override
        public void run() {
            try {
                try {
                    sEglSemaphore.acquire();
                } catch (InterruptedException e) {
                    return;
                }

                guardedRun();
            } catch (Exception e) {

            } finally {
                sEglSemaphore.release();
            }

        }

        /**
         * Under the lock each pass runs the pending event, tears down EGL if paused, waits while
         * needToWait holds, leaves on mDone and takes a snapshot of the size. Outside the lock it
         * rebuilds and draws.
         */
        private void guardedRun() throws InterruptedException {
            mEglHelper = new EglHelper();

            int[] configSpec = mRenderer.getConfigSpec();
            mEglHelper.start(configSpec);

            GL10 gl = null;
            boolean atStartup = true;
            boolean finishedSurfaceCreating = true;


            while (!mDone) {
                // profile slots: 0 = draw, 1 = swap, 2 = event, 3 = whole frame
                ProfileRecorder.sSingleton.start(3);
                boolean makeContext = false;
                boolean sizeChanged = false;
                int w = 0;
                int h = 0;
                Runnable event = null;

                synchronized (this) {
                    // Runs while holding the monitor, so setEvent, onPause and the other UI-thread
                    // calls block until the event returns.
                    if (mEvent != null) {
                        event = mEvent;
                        ProfileRecorder.sSingleton.start(2);
                        event.run();
                        ProfileRecorder.sSingleton.stop(2);
                    }
                    if (mPaused) {
                        makeContext = true;
                        mEglHelper.finish();
                    }
                    // The condition is rechecked after each wake-up. surfaceCreated, onResume,
                    // gaining focus and requestExitAndWait each call notify.
                    if (needToWait()) {
                        while (needToWait()) {
                            wait();
                        }
                    }
                    // Checked after waiting so that an exit request wakes the thread and leaves
                    // without drawing.
                    if (mDone) {
                        break;
                    }
                    // The flag is cleared in the same locked block, so one resize causes exactly
                    // one surface rebuild.
                    sizeChanged = mSizeChanged;
                    w = mWidth;
                    h = mHeight;
                    mSizeChanged = false;
                }
                // After a pause the context is new, so atStartup makes the renderer re-create its
                // GL state and sizeChanged forces a fresh surface.
                if (makeContext) {
                    mEglHelper.start(configSpec);
                    atStartup = true;
                    sizeChanged = true;
                }

                if (sizeChanged) {
                    gl = (GL10)mEglHelper.createSurface(mHolder);
                    finishedSurfaceCreating = true;
                }

                if (atStartup) {
                    mRenderer.surfaceCreated(gl);
                    atStartup = false;
                }

                // Gets the size from the snapshot, which is still 0 by 0 if surfaceChanged has not
                // arrived yet, since mWidth and mHeight start at 0.
                if (finishedSurfaceCreating) {
                    mRenderer.sizeChanged(gl, w, h);
                    finishedSurfaceCreating = false;
                }

                // Runs on every pass, even with a zero size. Setting mDone still lets the current
                // frame draw, and the while condition ends the loop afterward.
                if (mGame != null) {
                    mGame.update();
                    if (mGame.stopMe || mSingleton.mCrashed) {
                        mDone = true;
                    }
                }

                // For example, before the first surfaceChanged w and h are 0, so the game updates
                // but nothing is drawn or swapped.
                if (w > 0 && h > 0) {
                    ProfileRecorder.sSingleton.start(0);
                    mRenderer.drawFrame(gl, mGame);
                    ProfileRecorder.sSingleton.stop(0);

                    ProfileRecorder.sSingleton.start(1);
                    if (!mEglHelper.swap()) {
                        // The thread waits for a new surface before it draws again.
                        mContextLost = true;
                    }
                    ProfileRecorder.sSingleton.stop(1);
                }

                ProfileRecorder.sSingleton.stop(3);
                ProfileRecorder.sSingleton.endFrame();
                // 1000 / 50 gives a 20 ms budget per pass.
                capFps(50);
            }

            // gl is non-null once any surface was created, so shutdown is skipped only if the loop
            // never made one. The activity is then finished from this thread.
            if (gl != null) {
                mRenderer.shutdown(gl);
            }
            mEglHelper.finish();
            mActivity.finish();

        }

        /**
         * timePrevFrame is stamped after the sleep, so the delta measures only the next pass's
         * work. For example, 12 ms of work leads to an 8 ms sleep, and 25 ms leads to no sleep.
         * Integer division matters for other rates: 60 would give 16 ms.
         */
        private void capFps(int desiredFramerate) {
            timeNow = System.currentTimeMillis();
            timeDelta = timeNow - timePrevFrame;
            try {
                long timeToSleep = ((1000 / (desiredFramerate)) - timeDelta);
                if (timeToSleep > 0) Thread.sleep(timeToSleep);
            } catch (Exception ignored) {

            }
            timePrevFrame = System.currentTimeMillis();
        }

        /**
         * mDone overrides every other flag, so an exit request is never held up by a pause, lost
         * focus or missing surface.
         */
        private boolean needToWait() {
            return (mPaused || !mHasFocus || !mHasSurface || mContextLost) && !mDone;
        }

        /**
         * This is the only place mContextLost is cleared, so after a lost context the loop stays
         * parked until a new surface arrives.
         */
        public void surfaceCreated() {
            synchronized (this) {
                mHasSurface = true;
                mContextLost = false;
                notify();
            }
        }

        public void surfaceDestroyed() {
            synchronized (this) {
                mHasSurface = false;
                notify();
            }
        }

        /**
         * Does not notify. The loop sees the flag at the top of its next pass, and a loop that is
         * already waiting stays waiting.
         */
        public void onPause() {
            synchronized (this) {
                mPaused = true;
            }
        }

        public void onResume() {
            synchronized (this) {
                mPaused = false;
                notify();
            }
        }

        /**
         * Only gaining focus wakes the loop. Losing focus takes effect at the next needToWait
         * check.
         */
        public void onWindowFocusChanged(boolean hasFocus) {
            synchronized (this) {
                mHasFocus = hasFocus;

                if (mHasFocus) {
                    notify();
                }
            }
        }

        /**
         * Does not notify. A waiting loop applies the new size only after something else wakes it.
         */
        public void onWindowResize(int w, int h) {
            synchronized (this) {
                mWidth = w;
                mHeight = h;
                mSizeChanged = true;
            }
        }

        /**
         * Sets mDone and wakes a waiting loop, then joins. If the join is interrupted, the
         * caller's interrupt flag is restored.
         */
        public void requestExitAndWait() {
            // don't call this from GLThread thread or it is a guaranteed
            // deadlock!
            synchronized (this) {
                mDone = true;
                notify();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Replaces any pending event. The loop keeps running it on every pass until clearEvent
         * sets it back to null.
         */
        public void setEvent(Runnable value) {
            synchronized (this) {
                mEvent = value;
            }
        }

        public void clearEvent() {
            synchronized (this) {
                mEvent = null;
            }
        }
    }
}
