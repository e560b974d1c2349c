/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view, with a
 * corner radius of 21 on both axes. Constructors, onLayout and setFrame only delegate to
 * ImageView.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornersImageView extends ImageView {

    public RoundCornersImageView(Context context) {
        super(context);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Path clippingPath = new Path();

            // The rectangle is rebuilt from the current size on every draw, so resizing needs no
            // stored state. The radius is in pixels, so the corners look smaller on denser
            // screens.
            RectF rect = new RectF(0,0,getWidth(),getHeight());
            clippingPath.addRoundRect(rect,21,21, Path.Direction.CW);

            // The clip must be set before super.onDraw so the image is cut by the path. On an
            // exception or OutOfMemoryError, the catch draws the image through super.onDraw
            // without building the path again.
            canvas.clipPath(clippingPath);
            super.onDraw(canvas);
        } catch (Exception e) {
            super.onDraw(canvas);
        } catch (OutOfMemoryError e) {
            super.onDraw(canvas);
        }
                }
}
