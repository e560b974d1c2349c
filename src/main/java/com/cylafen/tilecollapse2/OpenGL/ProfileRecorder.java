package com.cylafen.tilecollapse2.OpenGL;

/**
 * Frame timings of the GL loop, one timer per slot: 0 = draw, 1 = swap, 2 = event, 3 = whole
 * frame. Only the GL thread uses it.
 */
public class ProfileRecorder
{
    public static ProfileRecorder sSingleton = new ProfileRecorder();

    private static final int SLOTS = 4;
    private long[] mStartTime = new long[SLOTS];
    /**
     * Nanoseconds of the last finished start/stop pair in each slot.
     */
    private long[] mLastTime = new long[SLOTS];
    private long mFrameCount;

    public void start(int slot)
    {
        mStartTime[slot] = System.nanoTime();
    }

    public void stop(int slot)
    {
        mLastTime[slot] = System.nanoTime() - mStartTime[slot];
    }

    public void endFrame()
    {
        mFrameCount++;
    }
}
