package com.cylafen.tilecollapse2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import com.cylafen.tilecollapse2.Drawing.GUI;

public class Game {

    // bitmap manager
    public BitmapManager mBM;
    // draw and animation frame counter
    public int mFrameCounter;
    // gui instance
    public GUI mGui;
    // paint for sprites
    protected Paint mPaintSprites;
    // actual rectangle for sprites
    protected Rect rectSpriteDest;
    /**
     * Both rectangles are reused for every sprite. They must exist before drawSprites runs, or the
     * first set call throws NullPointerException.
     */
    protected Rect rectSpriteSrc;
    // screen position of the sprite being drawn
    int screenX;
    int screenY;
    // matrix
    Matrix matrix = new Matrix();

    /**
     * Tile height is mTileWidth times this ratio.
     */
    float mTileRatio = 1.0F;
    public int mTileWidth = 1;

    // index of the sprite being drawn
    private int i = 0;

    /**
     * Sprites are drawn in slot order, so later slots paint over earlier ones where they overlap.
     */
    private void drawSprites(Canvas canvas, Sprite[] spriteArray) {

        // spriteArray needs at least 524 entries, or this throws ArrayIndexOutOfBoundsException.
        // Null and inactive slots are skipped.
        for (i = 0; i < 524; i++) {

            // only bother drawing active sprites
            if (spriteArray[i] == null || !spriteArray[i].mActive) {
                continue;
            }

            // prepare destination...
            screenX = spriteArray[i].getX();
            screenY = spriteArray[i].getY();

            int thisSprite = spriteArray[i].mSprite;

            // percentage the tile is shrunk by, fading out as the queue counter grows
            float newTileWidth = 100f - mGui.clamF((spriteArray[i].mQueue + 8) * 6, 0f, 100f);

            // The inset is a percentage of the dark blue bitmap's pixel size, taken off each side
            // of the destination. A 64 px bitmap at 52 loses 33 px per side whatever mTileWidth
            // is.
            float newTileWidthDiff = mBM.mTileDarkblueBitmap.getWidth() / 100f * newTileWidth;
            float newTileHeightDiff = mBM.mTileDarkblueBitmap.getHeight() / 100f * newTileWidth;

            // Height is mTileWidth * mTileRatio, truncated to int only after the inset is
            // subtracted.
            rectSpriteDest.set(screenX + (int) newTileWidthDiff, screenY + (int) newTileHeightDiff, screenX + mTileWidth - (int) newTileWidthDiff, (int) (screenY + (mTileWidth * mTileRatio) - (int) newTileHeightDiff));
            // Every regular-size tile is sampled with this rectangle, so those bitmaps must match
            // the dark blue bitmap's size to show whole. The -1 leaves out the last column and
            // row.
            rectSpriteSrc.set(0,0,mBM.mTileDarkblueBitmap.getWidth() - 1,mBM.mTileDarkblueBitmap.getHeight() - 1);

            // The first match wins, and an id that matches no branch draws nothing. thisSprite and
            // spriteArray[i].mSprite hold the same value.
            if (spriteArray[i].mSprite == 1) {
                canvas.drawBitmap(mBM.mTileDarkblueBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 9) {
                canvas.drawBitmap(mBM.mTileBlueBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 2) {
                canvas.drawBitmap(mBM.mTileGreenBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 3) {
                canvas.drawBitmap(mBM.mTileCyanBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 4) {
                canvas.drawBitmap(mBM.mTileRedBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 5) {
                canvas.drawBitmap(mBM.mTilePinkBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 14) {
                canvas.drawBitmap(mBM.mTileYellowBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 7) {
                canvas.drawBitmap(mBM.mTileWhiteBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 15) {
                canvas.drawBitmap(mBM.mTileLightwhiteBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 6) {
                canvas.drawBitmap(mBM.mTileBrownBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 8) {
                canvas.drawBitmap(mBM.mTileBlackBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 16) {
                canvas.drawBitmap(mBM.mTileOrangeBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 13) {
                canvas.drawBitmap(mBM.mTileLightPinkBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 17) {
                canvas.drawBitmap(mBM.mTileDarkGreyBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 19) {
                canvas.drawBitmap(mBM.mTileDarkGreenBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 18) {
                canvas.drawBitmap(mBM.mTileDarkRedBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 20) {
                canvas.drawBitmap(mBM.mTileSkinBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 23) {
                canvas.drawBitmap(mBM.mTilePurpleBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 50) {
                canvas.drawBitmap(mBM.mTileHorBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 51) {
                canvas.drawBitmap(mBM.mTileVerBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 52) {
                canvas.drawBitmap(mBM.mTileHorVerBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 53) {
                canvas.drawBitmap(mBM.mTileBombBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (spriteArray[i].mSprite == 55) {
                // Bricks are drawn at the bitmap's own size, so neither mTileWidth nor the queue
                // inset changes them.
                canvas.drawBitmap(mBM.mTileBrick, screenX, screenY, mPaintSprites);
            } else if (thisSprite == 21) {
                canvas.drawBitmap(mBM.mTileStyleRed, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 24) {
                canvas.drawBitmap(mBM.mTileStyleGrey, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 25) {
                canvas.drawBitmap(mBM.mTileStyleGreen, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 26) {
                canvas.drawBitmap(mBM.mTileStyleBlue, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 10) {
                canvas.drawBitmap(mBM.mTileStylePurple, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 11) {
                canvas.drawBitmap(mBM.mTileStyleOrange, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 12) {
                canvas.drawBitmap(mBM.mTileStyleCyan, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 22) {
                canvas.drawBitmap(mBM.mTileStyleYellow, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 72) {
                canvas.drawBitmap(mBM.mTileBgGreen, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 71) {
                canvas.drawBitmap(mBM.mTileBgBlue, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 74) {
                canvas.drawBitmap(mBM.mTileBgRed, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 75) {
                canvas.drawBitmap(mBM.mTileBgPink, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 84) {
                canvas.drawBitmap(mBM.mTileBgYellow, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 85) {
                canvas.drawBitmap(mBM.mTileHotPink, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 81) {
                canvas.drawBitmap(mBM.mTileHotBlue, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 86) {
                canvas.drawBitmap(mBM.mTilePalePurple, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 82) {
                canvas.drawBitmap(mBM.mTilePaleGreen, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 90) {
                canvas.drawBitmap(mBM.mTilePaleDarkGreen, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 83) {
                canvas.drawBitmap(mBM.mTileSteel, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 87) {
                canvas.drawBitmap(mBM.mTileChocolate, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 88) {
                canvas.drawBitmap(mBM.mTileSand, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 89) {
                canvas.drawBitmap(mBM.mTileJungle, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 92) {
                canvas.drawBitmap(mBM.mTileLime, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 59 && spriteArray[i].mQueue > 0) {
                // Glass is drawn unscaled and only while mQueue is above zero; otherwise id 59
                // draws nothing.
                canvas.drawBitmap(mBM.mTileGlass, screenX, screenY, mPaintSprites);
            } else if (thisSprite == 58) {
                canvas.drawBitmap(mBM.mTileShiftRightBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 40) {
                canvas.drawBitmap(mBM.mTileStripeBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 41) {
                canvas.drawBitmap(mBM.mTileGooBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 42) {
                canvas.drawBitmap(mBM.mTilePGooBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 43) {
                canvas.drawBitmap(mBM.mTileDarkBgBlue, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 45) {
                canvas.drawBitmap(mBM.mTileWaterBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 93 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade1Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 94 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 95 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade3Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 96 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade4Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if ((spriteArray[i].mSprite == 210) && spriteArray[i].mQueue == 0) {

                // spinning shard, rotated around its center
                matrix.reset();
                // Moving the bitmap's center to the origin first makes the rotation pivot on the
                // center. The integer halves drop half a pixel on odd sizes.
                matrix.postTranslate(-mBM.mShardBitmap.getWidth() / 2, -mBM.mShardBitmap.getHeight() / 2);
                // The negated angle turns the shard the other way as mFrameCounter grows. Adding i
                // * 50 gives each slot its own phase, so shards do not turn in step.
                matrix.postRotate(0 - ((mFrameCounter + (i * 50)) % 360));
                // The shard ends up centered on screenX, screenY, unlike the tiles, whose top-left
                // corner sits there.
                matrix.postTranslate(screenX, screenY);
                canvas.drawBitmap(mBM.mShardBitmap, matrix, mPaintSprites);

            } else if (thisSprite == 97) {
                // big tiles cover 2x2 tiles
                rectSpriteDest.set(screenX + (int) (2f * newTileWidthDiff), screenY + (int) (2f * newTileHeightDiff), screenX + (mTileWidth * 2) - (int) (2f * newTileWidthDiff), (int) (screenY + (mTileWidth * 2 * mTileRatio) - (int) (2f * newTileHeightDiff)));
                rectSpriteSrc.set(0,0,mBM.mTileBig.getWidth() - 1,mBM.mTileBig.getHeight() - 1);
                canvas.drawBitmap(mBM.mTileBig, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 100) {
                rectSpriteDest.set(screenX + (int) (2f * newTileWidthDiff), screenY + (int) (2f * newTileHeightDiff), screenX + (mTileWidth * 2) - (int) (2f * newTileWidthDiff), (int) (screenY + (mTileWidth * 2 * mTileRatio) - (int) (2f * newTileHeightDiff)));
                // Big2 to Big4 are sampled with mTileBig's size, so they need that same size to
                // show whole.
                rectSpriteSrc.set(0,0,mBM.mTileBig.getWidth() - 1,mBM.mTileBig.getHeight() - 1);
                canvas.drawBitmap(mBM.mTileBig2, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 102) {
                rectSpriteDest.set(screenX + (int) (2f * newTileWidthDiff), screenY + (int) (2f * newTileHeightDiff), screenX + (mTileWidth * 2) - (int) (2f * newTileWidthDiff), (int) (screenY + (mTileWidth * 2 * mTileRatio) - (int) (2f * newTileHeightDiff)));
                rectSpriteSrc.set(0,0,mBM.mTileBig.getWidth() - 1,mBM.mTileBig.getHeight() - 1);
                canvas.drawBitmap(mBM.mTileBig3, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 104) {
                rectSpriteDest.set(screenX + (int) (2f * newTileWidthDiff), screenY + (int) (2f * newTileHeightDiff), screenX + (mTileWidth * 2) - (int) (2f * newTileWidthDiff), (int) (screenY + (mTileWidth * 2 * mTileRatio) - (int) (2f * newTileHeightDiff)));
                rectSpriteSrc.set(0,0,mBM.mTileBig.getWidth() - 1,mBM.mTileBig.getHeight() - 1);
                canvas.drawBitmap(mBM.mTileBig4, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            }
        }
    }

}
