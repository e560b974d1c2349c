package com.cylafen.tilecollapse2.OpenGL;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A texture-backed image. GLTools makes it off the GL thread from a square, top-left anchored
 * bitmap and marks it dirty; the first draw on the GL thread uploads it (GLTools.loadTexture),
 * which also sets the crop rectangle to the whole texture, flipped. Position and size are
 * arguments of each draw, in screen pixels with y pointing down.
 */
public class GLSprite
{
    /**
     * Size of the padded square texture.
     */
    public int width;
    public int height;
    /**
     * Size of the image before padding, which gives the image's own aspect ratio.
     */
    public int origWidth;
    public int origHeight;
    /**
     * True while the texture must be (re)uploaded before the next draw.
     */
    public boolean dirty;

    private Bitmap mBitmap;
    private int mResourceId;
    /**
     * 0 until loaded, which glDeleteTextures ignores.
     */
    private int mTextureName = 0;
    private Grid mGrid;

    public GLSprite(Bitmap bitmap, int resourceId)
    {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Sprites with the same id above 0 share one texture.
     */
    public int getBitmapId()
    {
        return mResourceId;
    }

    public int getResourceId()
    {
        return mResourceId;
    }

    public int getTextureName()
    {
        return mTextureName;
    }

    public void setTextureName(int name)
    {
        mTextureName = name;
    }

    /**
     * The quad used by the vertex-array path. It is made on first use.
     */
    public Grid getGrid()
    {
        if (mGrid == null)
        {
            mGrid = new Grid();
        }
        return mGrid;
    }

    /**
     * Draws the texture at its own size at the window origin. The list path gives no position.
     */
    public void draw(GL10 gl)
    {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);
        ((GL11Ext) gl).glDrawTexfOES(0, 0, 0, width, height);
    }

    /**
     * Draws the image newWidth wide with its top-left corner at x, y. The height follows the
     * image's own aspect ratio. glDrawTex cannot rotate, so rotation is not applied.
     */
    public void drawXYW(GL10 gl, float x, float y, float newWidth, int canvasHeight, int rotation)
    {
        drawXYWH(gl, x, y, newWidth, newWidth * contentRatio(), canvasHeight);
    }

    /**
     * Draws the image w wide and h tall with its top-left corner at x, y. The image fills only
     * the top-left part of its square texture, so the whole texture is drawn larger by the same
     * factor and the transparent padding falls outside w x h.
     */
    public void drawXYWH(GL10 gl, float x, float y, float w, float h, int canvasHeight)
    {
        float drawW = w;
        float drawH = h;

        if (origWidth > 0 && origHeight > 0)
        {
            if (origHeight > origWidth)
            {
                // a tall image fills the texture height and origWidth/origHeight of its width
                drawW = w * origHeight / origWidth;
            } else
            {
                // a wide image fills the texture width and origHeight/origWidth of its height
                drawH = h * origWidth / origHeight;
            }
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);
        // glDrawTex uses window coordinates with the origin at the bottom left
        ((GL11Ext) gl).glDrawTexfOES(x, canvasHeight - y - drawH, 0, drawW, drawH);
    }

    /**
     * Height over width of the image before padding, 1 when unknown.
     */
    private float contentRatio()
    {
        if (origWidth > 0 && origHeight > 0)
        {
            return (float) origHeight / (float) origWidth;
        }
        return 1;
    }
}
