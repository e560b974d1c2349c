/*
 * Builds the game's sprites and draws them through OpenGL ES 1.x. The create methods decode a
 * resource or draw text onto a Bitmap, redraw it into a square texture bitmap with one of the
 * getBitmapFor... helpers, and wrap it in a GLSprite marked dirty. The draw methods upload a dirty
 * sprite on first use through loadTexture, which reuses another listed sprite's texture when both
 * share a resource id and otherwise calls loadBitmap. Shared state matters: mTextPaint is reused
 * by every text method, and the Singleton's lowMemory flag halves sizes and is raised on
 * OutOfMemoryError. setSprites and setSize must be called before drawing.
 */
package com.cylafen.tilecollapse2.OpenGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.cylafen.tilecollapse2.Drawing.Metrics;
import com.cylafen.tilecollapse2.R;
import com.cylafen.tilecollapse2.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLTools
{
    /**
     * Static, so every instance shares it; the constructor sets RGB_565 on it, and only the
     * resource-id loadBitmap uses it.
     */
    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    /**
     * Blur radius 3, applied only to the faint shadow pass in createCharSprite.
     */
    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
    /**
     * Glyph order for the bitmap font: index = character code minus 44, so ',' is 0 and 'z' is 78.
     * The doubled brackets and underscores keep 'a' at index 53, which is 'a' minus 44. Only '!'
     * and ':' are out of code order, and drawText swaps them back.
     */
    private String chars = ",-./0123456789!:<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[[]]__abcdefghijklmnopqrstuvwxyz";
    /**
     * One pre-rendered sprite per entry of chars, same index.
     */
    public GLSprite[] mSpriteChars;
    /**
     * Sixteen black rectangles with alpha 0, 16, ..., 240; null until initRectangleSprites runs.
     */
    public GLSprite[] mSpriteBlackRect;
    /**
     * Shared paint: typeface, letter spacing, alignment and colour set by one method stay in place
     * for the next, so each method sets what it needs first.
     */
    public Paint mTextPaint;
    /**
     * List that loadTexture searches for a sprite with the same bitmap id and an existing texture;
     * it must be set before any sprite with an id above 0 is loaded.
     */
    ArrayList<GLSprite> mSprites;
    Context mContext;
    int mCanvasWidth;
    int mCanvasHeight;
    /**
     * Tension 3 makes the curve rise past 1 before settling back, so animated text rises past its
     * resting height and then drops back to it.
     */
    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(3);

    /**
     * mTextPaint must exist before the loop, because createCharSprite draws with it. The glyphs
     * are drawn here, so the lowMemory flag at construction time fixes their size for the object's
     * lifetime.
     */
    public GLTools()
    {
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mTextureNameWorkspace = new int[1];
        mCropWorkspace = new int[4];

        // The loop index is a char, but it is only used as an array index into chars.
        mSpriteChars = new GLSprite[chars.length()];
        mTextPaint = new Paint();

        for (char i = 0; i < chars.length(); i++)
        {
            // draw the letters
            mSpriteChars[i] = createCharSprite(chars.charAt(i));
        }
    }

    /**
     * Needed before drawing: every draw passes mCanvasHeight on, and drawBlackRectangle covers
     * mCanvasWidth by mCanvasHeight.
     */
    public void setSize(int width, int height)
    {
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    /**
     * Must run before drawBlackRectangle, which draws nothing while the array is null.
     */
    public void initRectangleSprites()
    {

        mSpriteBlackRect = new GLSprite[16];

        for (int i = 0; i < 16; i++)
        {
            // Step i gets alpha i*16, so index 15 is alpha 240 and index 0 is fully transparent.
            mTextPaint.setARGB(i * 16, 0, 0, 0);
            mTextPaint.setStyle(Paint.Style.FILL);

            // one rectangle per alpha step
            mSpriteBlackRect[i] = createRectangleSprite(mTextPaint);
        }

    }

    /**
     * loadTexture uploads with this context; without it loadBitmap returns -1.
     */
    public void setSprites(ArrayList<GLSprite> sprites, Context context)
    {
        mSprites = sprites;
        mContext = context;
    }

    /**
     * Fades the whole canvas with the nearest lower of the sixteen prebuilt alpha levels.
     */
    public void drawBlackRectangle(GL10 gl, int alpha)
    {
        // Example: alpha 200 gives 12, which draws the alpha-192 rectangle; 255 gives 15, which is
        // clamped to 15 and drawn at alpha 240.
        int a = alpha / 16;

        if (a > 15) a = 15;
        // A level of 0, meaning alpha below 16, draws nothing. Negative alpha gives a level below
        // 1 and also draws nothing.
        if (a > 0 && mSpriteBlackRect != null)
        {
            drawSpriteWH(gl, mSpriteBlackRect[a], 0, 0, mCanvasWidth, mCanvasHeight);
        }
    }

    /**
     * Decodes a resource, pads it to a square texture bitmap and returns a dirty sprite, or null
     * after an error. Memory errors raise the lowMemory flag, so later calls decode at half size.
     */
    public GLSprite createSprite(Context context, int resourceId)
    {
        try
        {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resourceId);

            GLSprite sprite;


            // Under low memory the decoded image is halved first, so a 400x800 resource is padded
            // from 200x400.
            if (Singleton.getInstance().lowMemory)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                sprite = new GLSprite(getBitmapForTexture(resized), resourceId);
            } else
            {
                sprite = new GLSprite(getBitmapForTexture(bitmap), resourceId);
            }

            // width and height describe the padded texture, while origWidth and origHeight keep
            // the decoded size. Under low memory that is the size before halving.
            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();
            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();
            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            // Setting lowMemory here makes later sprite and text creation use half-size bitmaps.
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError createSprite " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" OutOfMemoryError createSprite " + e.toString());
        }

        return null;
    }

    /**
     * Same as createSprite, but a portrait or square image is drawn into a transformedResolution
     * square instead of a computed size.
     */
    public GLSprite createSprite(Context context, int resourceId, int transformedResolution)
    {
        try
        {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resourceId);

            GLSprite sprite;


            if (Singleton.getInstance().lowMemory)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                sprite = new GLSprite(getBitmapForTexture(resized, transformedResolution), resourceId);
            } else
            {
                sprite = new GLSprite(getBitmapForTexture(bitmap, transformedResolution), resourceId);
            }

            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();
            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();
            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError createSprite " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" OutOfMemoryError createSprite " + e.toString());
        }

        return null;
    }

    /**
     * Portrait or square images go to a fixed 512 square through getBitmapForBackgroundTexture.
     * Under low memory the halved image takes the general getBitmapForTexture path instead.
     */
    public GLSprite createBackgroundSprite(Context context, int resourceId)
    {
        try
        {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resourceId);
            GLSprite sprite;

            // The low-memory branch pads with getBitmapForTexture, so its size follows the halved
            // image rather than the fixed 512.
            if (Singleton.getInstance().lowMemory)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                sprite = new GLSprite(getBitmapForTexture(resized), resourceId);
            } else
            {
                sprite = new GLSprite(getBitmapForBackgroundTexture(bitmap), resourceId);
            }
            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();
            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();
            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError createSprite " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" OutOfMemoryError createSprite " + e.toString());
        }

        return null;
    }

    /**
     * Draws newline-separated text onto a blank bitmap. The paint's text size is changed in place,
     * divided by 2 or 4 on every call, so callers that reuse a paint must reset its size each
     * time.
     */
    public GLSprite createTextSprite(String text, Paint paint, boolean widescreen)
    {
        try
        {

            Bitmap bitmap;
            // The 256 square with a quarter size keeps the same text-to-bitmap ratio as the 512
            // square with a half size. The 1024x256 widescreen case keeps the full size.
            if (Singleton.getInstance().lowMemory)
            {
                bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                paint.setTextSize(paint.getTextSize() / 4);
            } else
            {
                if (widescreen)
                {
                    bitmap = Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888);
                } else
                {
                    bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                    paint.setTextSize(paint.getTextSize() / 2);
                }
            }

            Canvas canvas = new Canvas(bitmap);

            // Each piece of the split is drawn as its own line.
            String[] textArray = text.split("\n");


            for (int i = 0; i < textArray.length; i++)
            {
                // x is the bitmap centre; text is centred there only if the caller's paint uses
                // centre alignment. Example with size 40: baselines at 48, 88 and 128.
                canvas.drawText(textArray[i], bitmap.getWidth() / 2, paint.getTextSize() * i + paint.getTextSize() * 1.2f, paint);

            }

            GLSprite sprite = new GLSprite(getBitmapForTexture(bitmap), 0);
            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();

            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();

            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" Exception getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Draws a level intro card onto the dialog background: title, description lines, a moves line
     * and a level number. Positions are fractions of the background height.
     */
    public GLSprite createIntroTextSprite(Context context, String title, String description, String moves, String levelNr, Metrics metrics)
    {
        try
        {


            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inScaled false keeps the resource's own pixel size, so the fixed text sizes below
            // are relative to it. inMutable is required for Canvas to draw onto a decoded bitmap.
            opt.inScaled = false;
            opt.inMutable = true;

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dialogbgimage, opt);
            Canvas canvas = new Canvas(bitmap);

            int textSize;

            mTextPaint.setTypeface(Singleton.getInstance().getTypeface(1));
            mTextPaint.setARGB(255, 20, 20, 20);
            textSize = 84;


            mTextPaint.setTextSize(textSize);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTextAlign(Paint.Align.CENTER);

            // For a 1000-pixel-high background, the title baseline is at 300, the description
            // starts at 430, the moves line is at 650 and the level number at 70.
            canvas.drawText(title, bitmap.getWidth() / 2, bitmap.getHeight() * 0.3f, mTextPaint);

            mTextPaint.setTypeface(Singleton.getInstance().getTypeface(2));
            // Negative spacing and this typeface stay on mTextPaint for every method that uses it
            // after this one.
            mTextPaint.setLetterSpacing(-0.03f);
            textSize = 56;

            mTextPaint.setTextSize(textSize);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setARGB(255, metrics.mIntroDescriptionR, metrics.mIntroDescriptionG, metrics.mIntroDescriptionB);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setStyle(Paint.Style.FILL);

            String[] textArray = description.split("\n");

            for (int i = 0; i < textArray.length; i++)
            {
                // Lines are 56 * 1.2 = 67.2 pixels apart, so a third line sits 134.4 below the
                // first.
                canvas.drawText(textArray[i], bitmap.getWidth() / 2, bitmap.getHeight() * 0.43f + textSize * 1.2f * i, mTextPaint);

            }


            textSize = 46;
            mTextPaint.setTextSize(textSize);

            canvas.drawText(moves, bitmap.getWidth() / 2, bitmap.getHeight() * 0.65f, mTextPaint);

            mTextPaint.setARGB(255, 255, 255, 255);
            mTextPaint.setTextSize(36);

            // White, 36-pixel level number near the top edge.
            canvas.drawText(levelNr, bitmap.getWidth() / 2, bitmap.getHeight() * 0.07f, mTextPaint);


            GLSprite sprite;

            if (Singleton.getInstance().lowMemory)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                // Id 0, as for the other text sprites: the text makes this bitmap its own, so
                // loadTexture must upload it rather than reuse a texture by id.
                sprite = new GLSprite(getBitmapForTexture(resized), 0);
            } else
            {
                sprite = new GLSprite(getBitmapForTexture(bitmap), 0);
            }

            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();

            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();

            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" Exception getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Draws three fixed lines in dark grey, then the main text in the Metrics colour, either as
     * several title lines or as one enlarged line. The caller's paint size is changed in place.
     */
    public GLSprite createOutroTextSprite(String text, String text2, String text3, String text4, Paint paint, boolean title, Metrics metrics)
    {
        try
        {


            Bitmap bitmap;
            if (Singleton.getInstance().lowMemory)
            {
                bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                // The sizes used below all derive from this scaled size. Example: size 100 becomes
                // 48, so text2, text3 and text4 sit at 148.8, 206.4 and 264.
                paint.setTextSize(paint.getTextSize() / 4);
            } else
            {
                bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                paint.setTextSize(paint.getTextSize() * 0.48f);
            }

            Canvas canvas = new Canvas(bitmap);

            paint.setARGB(255, 20, 20, 20);
            // These three are drawn before the colour switch, so they keep the dark grey.
            canvas.drawText(text2, bitmap.getWidth() / 2, paint.getTextSize() * 2.1f + paint.getTextSize() * 1.0f, paint);
            canvas.drawText(text3, bitmap.getWidth() / 2, paint.getTextSize() * 3.3f + paint.getTextSize() * 1.0f, paint);
            canvas.drawText(text4, bitmap.getWidth() / 2, paint.getTextSize() * 4.5f + paint.getTextSize() * 1.0f, paint);

            paint.setARGB(255, metrics.mIntroDescriptionR, metrics.mIntroDescriptionG, metrics.mIntroDescriptionB);

            if (title)
            {
                String[] textArray = text.split("\n");

                for (int i = 0; i < textArray.length; i++)
                {
                    canvas.drawText(textArray[i], bitmap.getWidth() / 2, paint.getTextSize() * 0 + paint.getTextSize() * 1.2f * (i + 1), paint);

                }

            } else
            {
                // Only the single-line case enlarges the text. At 48 it becomes 62.4, with the
                // baseline at 74.88. The enlarged size stays on the caller's paint.
                paint.setTextSize(paint.getTextSize() * 1.3f);
                canvas.drawText(text, bitmap.getWidth() / 2, paint.getTextSize() * 0 + paint.getTextSize() * 1.2f, paint);
            }

            GLSprite sprite = new GLSprite(getBitmapForTexture(bitmap), 0);
            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();

            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();

            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" Exception getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Draws centred text lines onto the booster dialog image, starting at half its height.
     */
    public GLSprite createBoosterTextSprite(Context context, String text)
    {
        try
        {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            opt.inMutable = true;

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dialogboosters, opt);
            Canvas canvas = new Canvas(bitmap);

            // The size follows the image. Example: an 800-pixel-high image gives 50 (50.4
            // truncated), with lines at 400, 460 and 520.
            int textSize = (int) (canvas.getHeight() * 0.063f);


            mTextPaint.setARGB(255, 20, 20, 20);
            mTextPaint.setTypeface(Singleton.getInstance().getTypeface(2));
            mTextPaint.setLetterSpacing(-0.03f);

            mTextPaint.setTextSize(textSize);
            mTextPaint.setAntiAlias(true);


            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setStyle(Paint.Style.FILL);

            String[] textArray = text.split("\n");

            for (int i = 0; i < textArray.length; i++)
            {
                canvas.drawText(textArray[i], bitmap.getWidth() / 2, bitmap.getHeight() * 0.5f + textSize * 1.2f * i, mTextPaint);

            }


            GLSprite sprite;

            if (Singleton.getInstance().lowMemory)
            {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                // Id 0, as for the other text sprites, so loadTexture uploads this bitmap.
                sprite = new GLSprite(getBitmapForTexture(resized), 0);
            } else
            {
                sprite = new GLSprite(getBitmapForTexture(bitmap), 0);
            }

            sprite.width = sprite.getBitmap().getWidth();
            sprite.height = sprite.getBitmap().getHeight();

            sprite.origWidth = bitmap.getWidth();
            sprite.origHeight = bitmap.getHeight();

            sprite.dirty = true;
            return sprite;
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        } catch (Exception e)
        {
            Singleton.getInstance().logToServer(" Exception getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Glyphs are drawn at a fixed x of 6. The method does not set alignment, so it relies on the
     * default left alignment the fresh paint has when the constructor runs it.
     */
    public GLSprite createCharSprite(char letter)
    {
        //  createCharSprite: draws a single letter with a dark outline and a soft shadow

        int offset = 6;
        int textSizeMultiplier = 108;
        int bitmapSize = 128;

        mTextPaint.setTypeface(Singleton.getInstance().getTypeface(4));
        mTextPaint.setLetterSpacing(-0.03f);
        mTextPaint.setTextSize(textSizeMultiplier);

        // Halving the text size, stroke, bitmap and baseline together keeps the glyph's layout
        // within the 64 square under low memory.
        if (Singleton.getInstance().lowMemory) mTextPaint.setTextSize(textSizeMultiplier / 2);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setARGB(255, 0, 0, 0);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setStrokeWidth(8);
        if (Singleton.getInstance().lowMemory) mTextPaint.setStrokeWidth(4);

        Bitmap bitmap;
        if (Singleton.getInstance().lowMemory)
        {
            bitmapSize = bitmapSize / 2;
            bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        } else
        {
            bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);

        // Baseline at 100 of 128 pixels, which leaves room below for descenders.
        int yOffset = 100;
        if (Singleton.getInstance().lowMemory) yOffset = 50;

        // The 8-pixel black stroke pass comes first, so the white fill drawn next covers its inner
        // half and only an outline shows.
        canvas.drawText(letter + "", offset, yOffset, mTextPaint);

        mTextPaint.setARGB(255, 255, 255, 255);
        mTextPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(letter + "", offset, yOffset, mTextPaint);

        // The blur applies only to the following faint stroke pass, which is drawn at alpha 80.
        mTextPaint.setMaskFilter(blurMaskFilter);

        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setStrokeWidth(3);


        if (Singleton.getInstance().lowMemory) mTextPaint.setStrokeWidth(1);


        mTextPaint.setARGB(80, 0, 0, 0);
        canvas.drawText(letter + "", offset, yOffset, mTextPaint);


        // Cleared so that later users of mTextPaint draw without blur.
        mTextPaint.setMaskFilter(null);

        GLSprite sprite = new GLSprite(getBitmapForTexture(bitmap), 0);

        sprite.width = sprite.getBitmap().getWidth();
        sprite.height = sprite.getBitmap().getHeight();

        sprite.origWidth = bitmap.getWidth();
        sprite.origHeight = bitmap.getHeight();

        sprite.dirty = true;

        return sprite;
    }

    /**
     * Builds a 16x16 sprite filled with the paint's colour. The texture is stretched to size when
     * drawn, so its pixel size does not matter.
     */
    public GLSprite createRectangleSprite(Paint paint)
    {

        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawRect(0, 0, 64, 64, paint);

        GLSprite sprite = new GLSprite(getBitmapForTexture(bitmap), 0);

        sprite.width = sprite.getBitmap().getWidth();
        sprite.height = sprite.getBitmap().getHeight();

        sprite.origWidth = bitmap.getWidth();
        sprite.origHeight = bitmap.getHeight();

        sprite.dirty = true;

        return sprite;
    }

    /**
     * Redraws a bitmap into a square texture bitmap anchored at the top-left, scaled so the longer
     * side fills the square. Sizes come from Util.nextPowerOf2. On OutOfMemoryError it raises
     * lowMemory and returns null.
     */
    private static Bitmap getBitmapForTexture(Bitmap bitmap)
    {
        try
        {
            int sizeW = Util.nextPowerOf2(bitmap.getWidth());
            int sizeH = bitmap.getHeight();

            float ratio = (float) sizeW / (float) sizeH;

            // Portrait or square: the height fills the square and the width keeps the aspect
            // ratio, leaving the columns to the right as created.
            if (bitmap.getHeight() >= bitmap.getWidth())
            {

                // Strictly taller than wide; the equal case takes the else branch and sizes from
                // the height.
                if ((float) bitmap.getWidth() / (float) bitmap.getHeight() < 1.0f)
                {
                    sizeW = Util.nextPowerOf2((int) (sizeW * ratio));
                } else
                {
                    sizeW = Util.nextPowerOf2(bitmap.getHeight());
                }

                sizeH = sizeW;


                Bitmap texture = Bitmap.createBitmap(sizeW, sizeH, bitmap.getConfig());

                Canvas canvas = new Canvas(texture);

                Rect src = new Rect();
                src.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

                Rect dest = new Rect();
                // Example: if the square is 256 and the bitmap is 100x200, the scale is 1.28 and
                // the image fills a 128x256 area.
                float scaleHeight = (float) sizeW / (float) bitmap.getHeight();
                dest.set(0, 0, (int) (bitmap.getWidth() * scaleHeight), sizeH);

                canvas.drawBitmap(bitmap, src, dest, null);
                return texture;
            } else
            {


                // Landscape: the square's side comes from the width alone.
                sizeH = Util.nextPowerOf2(bitmap.getWidth());

                sizeW = sizeH;


                Bitmap texture = Bitmap.createBitmap(sizeW, sizeH, bitmap.getConfig());

                Canvas canvas = new Canvas(texture);

                Rect src = new Rect();
                src.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

                Rect dest = new Rect();
                // The width fills the square and the height keeps the aspect ratio. With a 1024
                // square, a 1024x256 bitmap fills the top 1024x256.
                float scaleHeight = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                dest.set(0, 0, sizeW, (int) (sizeW * scaleHeight));
                canvas.drawBitmap(bitmap, src, dest, null);
                return texture;
            }
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Same as getBitmapForTexture, but portrait or square input goes into a transformedResolution
     * square, so the size computed just above it does not affect the output.
     */
    private static Bitmap getBitmapForTexture(Bitmap bitmap, int transformedResolution)
    {
        try
        {
            int sizeW = Util.nextPowerOf2(bitmap.getWidth());
            int sizeH = bitmap.getHeight();

            float ratio = (float) sizeW / (float) sizeH;

            if (bitmap.getHeight() >= bitmap.getWidth())
            {

                if ((float) bitmap.getWidth() / (float) bitmap.getHeight() < 1.0f)
                {
                    sizeW = Util.nextPowerOf2((int) (sizeW * ratio));
                } else
                {
                    sizeW = Util.nextPowerOf2(bitmap.getHeight());
                }


                // The square comes directly from transformedResolution.
                Bitmap texture = Bitmap.createBitmap(transformedResolution, transformedResolution, bitmap.getConfig());

                Canvas canvas = new Canvas(texture);

                Rect src = new Rect();
                src.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

                Rect dest = new Rect();
                // Example: transformedResolution 256 and a 300x600 bitmap give a scale of about
                // 0.427, so the image fills 128x256.
                float scaleHeight = (float) transformedResolution / (float) bitmap.getHeight();
                dest.set(0, 0, (int) (bitmap.getWidth() * scaleHeight), transformedResolution);

                canvas.drawBitmap(bitmap, src, dest, null);
                return texture;
            } else
            {


                // Landscape input ignores transformedResolution and is sized as in
                // getBitmapForTexture.
                sizeH = Util.nextPowerOf2(bitmap.getWidth());

                sizeW = sizeH;


                Bitmap texture = Bitmap.createBitmap(sizeW, sizeH, bitmap.getConfig());

                Canvas canvas = new Canvas(texture);

                Rect src = new Rect();
                src.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

                Rect dest = new Rect();
                float scaleHeight = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                dest.set(0, 0, sizeW, (int) (sizeW * scaleHeight));
                canvas.drawBitmap(bitmap, src, dest, null);
                return texture;
            }
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Fixed 512 square for portrait or square backgrounds. For wider input neither branch returns
     * a bitmap, so the method falls through to null.
     */
    private static Bitmap getBitmapForBackgroundTexture(Bitmap bitmap)
    {
        try
        {


            int sizeW = Util.nextPowerOf2(bitmap.getWidth());
            int sizeH = bitmap.getHeight();


            if (bitmap.getHeight() >= bitmap.getWidth())
            {

                // The square is always 512, whatever the input size.
                sizeW = 512;

                sizeH = sizeW;

                Bitmap texture = Bitmap.createBitmap(sizeW, sizeH, bitmap.getConfig());

                Canvas canvas = new Canvas(texture);

                Rect src = new Rect();
                src.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);

                Rect dest = new Rect();
                // Example: a 720x1280 background gives a scale of 0.4, so it fills the left
                // 288x512.
                float scaleHeight = (float) sizeW / (float) bitmap.getHeight();

                dest.set(0, 0, (int) (bitmap.getWidth() * scaleHeight), sizeH);

                canvas.drawBitmap(bitmap, src, dest, null);
                return texture;
            }
        } catch (OutOfMemoryError e)
        {
            Singleton.getInstance().setLowMemory();
            Singleton.getInstance().logToServer(" OutOfMemoryError getBitmapForTexture " + e.toString());
        }

        return null;
    }

    /**
     * Draws text with the bitmap font, one sprite per character, advancing x by a per-character
     * fraction of textSize. Characters outside the table draw nothing and add no width.
     */
    public void drawText(GL10 gl, String text, float xPos, float yPos, float textSize, boolean center, float animation)
    {
        try
        {
            // if we want to center the text string
            if (center)
            {
                // First pass: sums the same advances the drawing loop uses, so the text can be
                // shifted left by half its width.
                float textMiddleOffset = 0;
                for (int j = 0; j < text.length(); j++)
                {
                    // Maps the character onto a chars index. A space gives -12 and any other code
                    // below ',' gives a negative value.
                    int charValue = text.charAt(j) - 44;

                    // '!' and ':' are not in ASCII order within chars
                    if (charValue == 14) charValue = 15;
                    // '!' (code 33) gives -11 and is sent to index 14. ':' gives 14 and is sent to
                    // 15, matching their order in chars.
                    if (charValue == -11) charValue = 14;

                    // space
                    if (charValue == -12)
                    {
                        textMiddleOffset += (textSize * 0.3f);
                    }

                    // The bounds check skips characters that have no glyph, such as codes above
                    // 'z', so they add no width here.
                    if (charValue >= 0 && charValue < mSpriteChars.length)
                    {

                        if (chars.charAt(charValue) == '7' || chars.charAt(charValue) == '2' || chars.charAt(charValue) == 'o' || chars.charAt(charValue) == 'v' || chars.charAt(charValue) == '3' || chars.charAt(charValue) == 'a')
                        {
                            textMiddleOffset += (textSize * 0.45f);
                        } else if (chars.charAt(charValue) == 'e' || chars.charAt(charValue) == 'c' || chars.charAt(charValue) == 'z')
                        {
                            textMiddleOffset += (textSize * 0.4f);
                        } else if (chars.charAt(charValue) == 't' || chars.charAt(charValue) == '1' || chars.charAt(charValue) == 'r' || chars.charAt(charValue) == 's' || chars.charAt(charValue) == 'f')
                        {
                            textMiddleOffset += (textSize * 0.35f);
                        } else if (chars.charAt(charValue) == ',' || chars.charAt(charValue) == '.' || chars.charAt(charValue) == 'l' || chars.charAt(charValue) == ':' || chars.charAt(charValue) == 'i' || chars.charAt(charValue) == 'I' || chars.charAt(charValue) == 'j')
                        {
                            textMiddleOffset += (textSize * 0.23f);
                        } else if (chars.charAt(charValue) == 'A' || chars.charAt(charValue) == 'O' || chars.charAt(charValue) == 'G')
                        {
                            textMiddleOffset += (textSize * 0.6f);
                        } else if (chars.charAt(charValue) == 'w')
                        {
                            textMiddleOffset += (textSize * 0.65f);
                        } else if (chars.charAt(charValue) == 'm' || chars.charAt(charValue) == 'M' || chars.charAt(charValue) == 'W')
                        {
                            textMiddleOffset += (textSize * 0.7f);
                        } else
                        {
                            textMiddleOffset += (textSize * 0.5f);
                        }

                    }
                }


                // Example: "ab" at size 100 adds 45 for 'a' and the default 50 for 'b', so xPos
                // moves left by 47.5.
                xPos = xPos - textMiddleOffset / 2;
            }


            // Second pass: draws each glyph with its top-left at the current xPos, then advances
            // xPos by the same table as the first pass.
            for (int i = 0; i < text.length(); i++)
            {
                if (animation > 0)
                {
                    // When animation is above 0 the given yPos is ignored. Character i starts at
                    // the canvas height and settles at half of it, i units after the one before.
                    // Example: canvas height 1000 and animation 10 put character 0 at t = 0.5
                    // while character 10 is still at 1000. Overshoot takes t = 1 to 500.
                    yPos = mCanvasHeight - mCanvasHeight * 0.5f * overshootInterpolator.getInterpolation(clamF((animation - i) / 20.0f, 0, 1));


                }

                // Same index mapping and '!'/':' swap as the centering pass; the two must stay
                // identical or centering is off.
                int charValue = text.charAt(i) - 44;
                if (charValue == 14) charValue = 15;
                if (charValue == -11) charValue = 14;

                if (charValue == -12)
                {
                    xPos += (textSize * 0.3f);
                }


                if (charValue >= 0 && charValue < mSpriteChars.length)
                {
                    // Drawn non-centred with the glyph square's width set to textSize; the
                    // advances below are smaller than that, so neighbouring glyph squares overlap.
                    drawSprite(gl, mSpriteChars[charValue], xPos, yPos, textSize, false);

                    // offset the drawing position of the next char
                    // depending on the char we just drew
                    if (chars.charAt(charValue) == '7' || chars.charAt(charValue) == '2' || chars.charAt(charValue) == 'o' || chars.charAt(charValue) == 'v' || chars.charAt(charValue) == '3' || chars.charAt(charValue) == 'a')
                    {
                        xPos += (textSize * 0.45f);
                    } else if (chars.charAt(charValue) == 'e' || chars.charAt(charValue) == 'c' || chars.charAt(charValue) == 'z')
                    {
                        xPos += (textSize * 0.4f);
                    } else if (chars.charAt(charValue) == 't' || chars.charAt(charValue) == '1' || chars.charAt(charValue) == 'r' || chars.charAt(charValue) == 's' || chars.charAt(charValue) == 'f')
                    {
                        xPos += (textSize * 0.35f);
                    } else if (chars.charAt(charValue) == ',' || chars.charAt(charValue) == '.' || chars.charAt(charValue) == 'l' || chars.charAt(charValue) == ':' || chars.charAt(charValue) == 'i' || chars.charAt(charValue) == 'I' || chars.charAt(charValue) == 'j')
                    {
                        xPos += (textSize * 0.23f);
                    } else if (chars.charAt(charValue) == 'A' || chars.charAt(charValue) == 'O' || chars.charAt(charValue) == 'G')
                    {
                        xPos += (textSize * 0.6f);
                    } else if (chars.charAt(charValue) == 'w')
                    {
                        xPos += (textSize * 0.65f);
                    } else if (chars.charAt(charValue) == 'm' || chars.charAt(charValue) == 'M' || chars.charAt(charValue) == 'W')
                    {
                        xPos += (textSize * 0.7f);
                    } else
                    {
                        xPos += (textSize * 0.5f);
                    }
                }
            }
        } catch (Exception e)
        {
            // drawing errors are ignored
        }
    }

    /**
     * Draws a sprite scaled to newWidth; the height is left to drawXYW, along with mCanvasHeight.
     * A null sprite is ignored, so a failed create call simply draws nothing.
     */
    public void drawSprite(GL10 gl, GLSprite sprite, float x, float y, float newWidth, boolean centered)
    {

        if (sprite != null)
        {
            // Lazy upload on the GL thread: a dirty sprite's old texture name is deleted before a
            // new one is loaded, and loadTexture clears dirty.
            if (sprite.dirty)
            {
                int[] textureName = new int[1];
                textureName[0] = sprite.getTextureName();
                gl.glDeleteTextures(1, textureName, 0);
                loadTexture(gl, sprite);
            }

            if (centered)
            {
                // centered true treats x as the centre. A width of 100 at x = 300 starts at 250.
                sprite.drawXYW(gl, x - newWidth / 2, y, newWidth, mCanvasHeight, 0);

            } else
            {
                sprite.drawXYW(gl, x, y, newWidth, mCanvasHeight, 0);
            }

        }
    }

    /**
     * Same as drawSprite, with a rotation passed through to drawXYW.
     */
    public void drawSpriteRotate(GL10 gl, GLSprite sprite, float x, float y, float newWidth, boolean centered, int rotation)
    {

        if (sprite != null)
        {
            if (sprite.dirty)
            {
                int[] textureName = new int[1];
                textureName[0] = sprite.getTextureName();
                gl.glDeleteTextures(1, textureName, 0);
                loadTexture(gl, sprite);
            }

            if (centered)
            {
                sprite.drawXYW(gl, x - newWidth / 2, y, newWidth, mCanvasHeight, rotation);

            } else
            {
                sprite.drawXYW(gl, x, y, newWidth, mCanvasHeight, rotation);
            }

        }
    }


    /**
     * Stretches the sprite to newWidth by newHeight; drawBlackRectangle uses it to cover the whole
     * canvas.
     */
    public void drawSpriteWH(GL10 gl, GLSprite sprite, float x, float y, float newWidth, float newHeight)
    {

        if (sprite != null)
        {
            if (sprite.dirty)
            {
                int[] textureName = new int[1];
                textureName[0] = sprite.getTextureName();
                gl.glDeleteTextures(1, textureName, 0);
                loadTexture(gl, sprite);
            }

            sprite.drawXYWH(gl, x, y, newWidth, newHeight, mCanvasHeight);
        }
    }

    /**
     * Gives the sprite a texture name and clears dirty. A sprite with an id above 0 takes the name
     * of the first listed sprite with the same id that already has one. Otherwise its bitmap, or
     * else its resource, is uploaded. Text, glyph and rectangle sprites use id 0, so they always
     * upload.
     */
    public void loadTexture(GL10 gl, GLSprite sprite)
    {
        {
        /* Check if the sprite has already been assigned a texture
         * name. If so, then check that the bitmap ids for the sprites
         * are the same. If they are then they will use the same texture
		 */

            if (sprite.getBitmap() != null && sprite.getBitmapId() > 0)
            {
                // mSprites must have been set by setSprites before this runs, or the loop has no
                // list to walk.
                for (GLSprite spriteTmp : mSprites)
                {
                    if (spriteTmp == null)
                    {
                        continue;
                    }

                    int textureName = spriteTmp.getTextureName();

                    // A texture name above 0 means the other sprite has already been uploaded; the
                    // first match wins.
                    if (spriteTmp.getBitmapId() == sprite.getBitmapId() &&
                            textureName > 0)
                    {
                        sprite.setTextureName(textureName);
                        sprite.dirty = false;
                        Log.d("SpriteMethodTest", "Reusing texture for bitmap " + spriteTmp.getBitmapId());
                        return;
                    }
                }
            }
        }
		
		/* No existing texture with the correct bitmap was found so we
		 * create and assign a new one.
		 */
        if (sprite.getBitmap() != null)
            sprite.setTextureName(loadBitmap(mContext, gl, sprite.getBitmap()));
        else
            sprite.setTextureName(loadBitmap(mContext, gl, sprite.getResourceId()));

        // Also cleared when loadBitmap returned -1, so the sprite is not retried on the next draw.
        sprite.dirty = false;
    }

    /**
     * Uploads a bitmap as a new texture and recycles the bitmap. This method
     * does not cache textures, so calling it multiple times with the same
     * bitmap will cause multiple textures to be created.
     *
     * @param context The context; no texture is created when it is null.
     * @param gl      The GL interface to load texture into
     * @param bitmap  The image to load
     * @return The OpenGL ES texture handle to use, or -1
     */
    public int loadBitmap(Context context, GL10 gl, Bitmap bitmap)
    {
        // With no context or GL, no texture is generated and -1 is returned.
        if (context == null || gl == null)
        {
            return -1;
        }

        // Create a new texture name
        gl.glGenTextures(1, mTextureNameWorkspace, 0);
        // mTextureNameWorkspace and mCropWorkspace are shared scratch arrays, so calls must not
        // overlap.
        int textureName = mTextureNameWorkspace[0];

        // Bind it to the texture pipeline
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);

        // Linear interpolation used for minifying
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        // Clamp to edge is the best texturing mode for 2d graphics
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // REPLACE mode tells opengl to just use the texture
        // placed onto the graphic.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
                GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

        // Use Android GLUtils to specify a two-dimensional texture image
        // from our bitmap
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // Setup the crop rectangle for drawing the bitmap
        mCropWorkspace[0] = 0;
        // The crop rectangle is left 0, bottom h, width w, height -h. The negative height flips
        // the image vertically for GL_TEXTURE_CROP_RECT_OES drawing.
        mCropWorkspace[1] = bitmap.getHeight();

        // Draw the whole bitmap
        mCropWorkspace[2] = bitmap.getWidth();
        mCropWorkspace[3] = -bitmap.getHeight();

        // We are done using the bitmap so we should recycle it.
        bitmap.recycle();

        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
                GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCropWorkspace, 0);

        // Errors are only logged; the generated name is returned anyway.
        int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR)
        {
            Log.e("SpriteMethodTest", "Texture Load GLError: " + error);
        }

        return textureName;
    }

    /**
     * Loads a texture from a raw application resource.
     *
     * @param context Application context used to access resources.
     * @param gl      GL instance to create the texture for.
     * @param resid   Resource id of the image to load.
     * @return The OpenGL texture id.
     */
    protected int loadBitmap(Context context, GL10 gl, int resid)
    {
        // The stream is decoded with the shared RGB_565 options, and the finally block closes it
        // even if decoding throws. context must be non-null here because it is used before the
        // other overload's check.
        InputStream is = null;
        Bitmap bitmap = null;

        is = context.getResources().openRawResource(resid);

        try
        {
            bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
        } finally
        {
            try
            {
                is.close();
            } catch (IOException e)
            {
                // Ignore.
            }
        }

        // Hands the decoded bitmap to the upload overload, which recycles it.
        return loadBitmap(context, gl, bitmap);
    }

    /**
     * Clamps an int into [min, max]. max is checked first, so if min exceeds max the result is
     * min.
     */
    public int clam(int clamV, int min, int max)
    {

        if (clamV > max)
        {
            clamV = max;
        }

        if (clamV < min)
        {
            clamV = min;
        }

        return clamV;
    }

    /**
     * Float version of clam. drawText uses it to keep the animation parameter within 0..1, e.g.
     * 1.4 becomes 1.
     */
    public float clamF(float clamV, float min, float max)
    {

        if (clamV > max)
        {
            clamV = max;
        }

        if (clamV < min)
        {
            clamV = min;
        }

        return clamV;
    }

    /**
     * Scratch arrays created in the constructor: one slot for a generated texture name, and four
     * for the crop rectangle that loadBitmap fills before each upload.
     */
    private int  [] mTextureNameWorkspace;
    private int [] mCropWorkspace;

}
