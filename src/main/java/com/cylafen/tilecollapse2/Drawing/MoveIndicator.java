/*
 * Holds drawing state for a move indicator: sizes, an anti-aliased Paint, reusable source and
 * destination Rects and the given BitmapManager, plus an integer clamp helper.
 */
package com.cylafen.tilecollapse2.Drawing;

import android.graphics.Paint;
import android.graphics.Rect;

import com.cylafen.tilecollapse2.BitmapManager;

public class MoveIndicator {
    public int mWidth;
    public int mTop;
    public int mHeight;
    public int mMaxWidth;
    public float mMoveWidth;
    BitmapManager mBM;
    public Paint p;
    Rect src;
    Rect dest;
    public float strokeWidth;
    public int mShowWidth;



    public MoveIndicator(BitmapManager bm) {
        p = new Paint();
        p.setAntiAlias(true);
        src = new Rect();
        dest = new Rect();
        mBM = bm;
    }

    /**
     * Caps the value at toMax first, then raises it to fromMin. So clam(15, 0, 10) gives 10,
     * clam(-3, 0, 10) gives 0, and if fromMin exceeds toMax the result is fromMin.
     */
    public int clam(int value, int fromMin, int toMax)
    {
        int result = value;

        if (result>toMax)
            result = toMax;
        if (result<fromMin)
            result = fromMin;

        return result;
    }


}
