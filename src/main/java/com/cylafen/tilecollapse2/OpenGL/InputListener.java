package com.cylafen.tilecollapse2.OpenGL;

import android.view.MotionEvent;

/**
 * Receives the surface size and every touch event of a GLGameView, on the UI thread.
 */
public interface InputListener
{
    void onWindowResize(int w, int h);

    void onTouchEvent(MotionEvent event);
}
