package com.cylafen.tilecollapse2;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.cylafen.tilecollapse2.Drawing.GUI;
import java.util.Random;

/**
 * Game draws the board tiles, the intro dialog and the booster dialog onto a Canvas. It reuses a
 * few Paint objects across all of them, so each draw sets the style, colour and alpha it needs.
 */
public class Game {

    protected Paint mPaintSprites;
    protected Paint mPaintInterface;
    protected Paint mLastTapPaint;
    public BitmapManager mBM;
    protected LocalManager mLM;
    protected Singleton mSingleton;
    protected Rect rectSpriteSrc;
    protected Rect rectSpriteDest;

    protected int mCanvasHeight = 1;
    protected int mCanvasWidth = 1;
    public int mBoardHeight = 1;
    protected int mBoardWidth = 1;
    public int mBoardY = 1;
    public int mBoardMargin = 1;
    /**
     * Size fields start at 1, not 0, so RNG.nextInt(mTileWidth) has a positive bound before layout
     * runs.
     */
    public int mTileWidth = 1;
    protected int mTileHeight = 1;

    public Board mBoard;

    public GUI mGui;
    public boolean[][] mHintPixels;
    public int mFrameCounter;
    public boolean mRewardVideoLoaded = false;

    public boolean shakeBlocks = false;
    public int shakeBlocksCounter = 0;

    /**
     * The hint sweep shows only while this counter is between 51 and 99. Starting at -60 holds it
     * back until the counter passes 50.
     */
    public int mHintPixelCounter = -60;

    public Dialog mDialogIntro;
    public Dialog mDialogBooster;

    public int mDialogIntroFlyout = 0;
    private boolean allowSingleBlocks = false;
    private int i = 0;

    public float shiftY = 0;

    public int mSpriteAnimationCounter; // Used to animate sprites

    public int mColorBlockAnimationCounter; // Used to animate color block
    public int mColorBlockColor;

    public float boardYanimationMargin;


    public static final Random RNG = new Random();

    private String msg1;
    private String msg2;

    private void drawBoosterDialog(Canvas c) {
        int leftStart = (int)(mTileWidth * 0.5f);

        // The dimming behind the booster dialog follows the dialog's own alpha.
        mLastTapPaint.setARGB(mDialogBooster.mAlpha, 0,0,0);
        c.drawRect(0,0, mCanvasWidth, mCanvasHeight, mLastTapPaint);


        // Border
        mPaintInterface.setARGB(200, 40,42,123);
        mPaintInterface.setStyle(Paint.Style.STROKE);

        // The stroke sits 0.1 tile outside the fill on every side, with a slightly larger corner
        // radius.
        c.drawRoundRect( leftStart - (int)(mTileWidth * 0.1f),
                            mDialogBooster.mY - (int)(mTileWidth * 0.1f),
                         mCanvasWidth - leftStart + (int)(mTileWidth * 0.1f),
                         mDialogBooster.mY + mDialogBooster.mHeight + (int)(mTileWidth * 0.1f),
                         mCanvasWidth * 0.061f,
                         mCanvasWidth * 0.061f,
                         mPaintInterface);

        // Background
        mPaintInterface.setStyle(Paint.Style.FILL);
        mPaintInterface.setARGB(255,113,162,255);
        c.drawRoundRect(leftStart, mDialogBooster.mY, mCanvasWidth - leftStart, mDialogBooster.mY + mDialogBooster.mHeight,
                mCanvasWidth * 0.06f, mCanvasWidth * 0.06f, mPaintInterface);

        // Booster detail square
        // Icon size and location
        float mIconSize = (float)mBM.mIconBoosterBombBitmap.getWidth();
        float topPadding = mIconSize * 0.6f;
        float leftPadding = mIconSize * 0.8f;


        mPaintInterface.setARGB(255, 244, 250, 251);
        c.drawRoundRect(leftStart + leftPadding*0.5f, mDialogBooster.mY + topPadding + 1.0f*mIconSize,
                mCanvasWidth - leftStart - leftPadding*0.5f, mDialogBooster.mY + topPadding + 2.3f*mIconSize ,
                mCanvasWidth * 0.03f,
                mCanvasWidth * 0.03f,
                        mPaintInterface);
        c.drawRoundRect(leftStart + leftPadding*0.5f, mDialogBooster.mY + topPadding + 2.42f*mIconSize,
                mCanvasWidth - leftStart - leftPadding*0.5f, mDialogBooster.mY + topPadding + 3.72f*mIconSize ,
                mCanvasWidth * 0.03f,
                mCanvasWidth * 0.03f,
                        mPaintInterface);


        // Booster icons and text
        // Icon1
        c.drawBitmap(mBM.mIconBoosterBombBitmap, leftPadding,
                                                    mDialogBooster.mY + topPadding + 1.15f*mIconSize,
                        null);

        // Icon2
        rectSpriteSrc.set(0,0,110,110);
        float icon2Y = mDialogBooster.mY + topPadding + 2.57f*mIconSize;
        rectSpriteDest.set((int)leftPadding,
                (int)icon2Y,
                (int)(leftPadding + mCanvasWidth * 0.14f),
                (int)(icon2Y + mCanvasWidth * 0.14f));
        c.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest,       null);

        // Text (booster)
        mPaintInterface.setARGB(255, 255,255,255);
        mPaintInterface.setTypeface(mSingleton.getTypeface(4));
        mPaintInterface.setAntiAlias(true);

        // The text column starts 1.2 icon widths to the right of the icons.
        leftPadding = leftPadding + 1.2f*mIconSize;
        mPaintInterface.setTextAlign(Paint.Align.CENTER);

        // Boosters (title bar text)
        mPaintInterface.setTextSize(0.65f*mIconSize);
        mPaintInterface.setLetterSpacing(-0.04f);

        // Draw background of text
        mPaintInterface.setARGB(255,0,0,0);
        // A black copy drawn 0.02 icon widths lower acts as a drop shadow under the white title.
        c.drawText(mLM.mStrBoosters, mCanvasWidth * 0.5f, mDialogBooster.mY + topPadding + 0.47f*mIconSize, mPaintInterface);

        mPaintInterface.setARGB(255,255,255,255);
        mPaintInterface.setStyle(Paint.Style.FILL);

        c.drawText(mLM.mStrBoosters, mCanvasWidth * 0.5f, mDialogBooster.mY + topPadding + 0.45f*mIconSize, mPaintInterface);

        // Booster description text
        mPaintInterface.setTextAlign(Paint.Align.LEFT);
        mPaintInterface.setTextSize(0.36f*mIconSize);
        mPaintInterface.setTypeface(mSingleton.getTypeface(4));
        mPaintInterface.setARGB(255,30,30,30);
        c.drawText("SKIP LEVEL", leftPadding , mDialogBooster.mY + topPadding + 1.6f*mIconSize, mPaintInterface);
        c.drawText("MORE MOVES", leftPadding , mDialogBooster.mY + topPadding + 3f*mIconSize, mPaintInterface);

        mPaintInterface.setTextSize(mIconSize * 0.25f);
        mPaintInterface.setTextSize(mIconSize * 0.25f);
        mPaintInterface.setTypeface(mSingleton.getTypeface(2));

        c.drawText("Skip the level with a bomb.", leftPadding , mDialogBooster.mY + topPadding + 2.0f*mIconSize, mPaintInterface);
        c.drawText("Get 3 more moves.", leftPadding , mDialogBooster.mY + topPadding + 3.4f*mIconSize, mPaintInterface);

        // MORE MOVES button ad banner
        if (mRewardVideoLoaded) {
            // The video button appears only after the reward video has loaded. Until then, the
            // loading text shows in its place.
            c.drawBitmap(mBM.mBoosterVideoBitmap, mCanvasWidth / 2 - mBM.mBoosterVideoBitmap.getWidth() / 2, mDialogBooster.mY + topPadding + 4.0f*mIconSize, null);
        }
        else {
            mPaintInterface.setTextAlign(Paint.Align.CENTER);
            mPaintInterface.setARGB(255,255,255,255);
            c.drawText(mLM.mStrLoading, mCanvasWidth / 2, mDialogBooster.mY + topPadding + 4.5f*mIconSize, mPaintInterface);
        }
    }

    // Intro sequence
    float dialogAddY;
    private void drawIntroDialog(Canvas c) {
        int fadeIn;

        // Offset from left and right border
        float regular = mCanvasWidth * 0.025f;

        // dialogAddY is a field and keeps accumulating across frames. With mDialogIntroFlyout 1
        // and mTileWidth 100, the dialog rises 80 px per call.
        dialogAddY -= mDialogIntroFlyout * mTileWidth * 0.8f;

        // Background
        if (mDialogIntro.mFrame < mDialogIntro.mNrFrames) {
            // The overlay stays fully opaque until frame 5, then fades and settles at 140 from
            // frame 34. Each flyout step removes 25 more, so the overlay is skipped once alpha
            // hits 0.
            int alpha = mGui.clam(255 - ((mFrameCounter - 5) * 4), 140, 255);
            alpha = mGui.clam(alpha - (mDialogIntroFlyout * 25), 0, 255);
            if (alpha > 0) {
                mPaintInterface.setARGB(alpha, 0, 0, 0);
                c.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mPaintInterface);
            }

            // Text is invisible until frame 10 and fully opaque from frame 25.
            fadeIn = mGui.clam((mFrameCounter - 10) * 18, 0, 255);

            mPaintInterface.setAlpha(fadeIn);
            mPaintInterface.setARGB(fadeIn, 255, 255, 255);
            mPaintInterface.setAntiAlias(true);
            mPaintInterface.setTextAlign(Paint.Align.CENTER);

            // Draw background
            int centerXY = mDialogIntro.mWidth / 2;
            float fontSize = 0;
            float descriptionY = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroDescriptionY + dialogAddY;

            c.drawBitmap(mBM.mDialogBgBitmap, regular, mDialogIntro.mY + dialogAddY, mPaintInterface);

            // Level name
            mPaintInterface.setTypeface(mSingleton.getTypeface(1));
            mPaintInterface.setLetterSpacing(0);
            fontSize = mCanvasWidth * 0.09f;
            // Level names longer than 13 characters use a smaller font.
            if (mBoard.getLevelName().length() > 13) {
                fontSize = mCanvasWidth * 0.08f;
            }
            mPaintInterface.setTextSize(fontSize);
            float levelNameTextY = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroTitleY + dialogAddY;
            mPaintInterface.setARGB(fadeIn, 20, 20, 20);
            c.drawText(mBoard.getLevelName(), centerXY, levelNameTextY, mPaintInterface);
            // Level number name
            float levelNameSubtextY = mDialogIntro.mY + mDialogIntro.mHeight * 0.075f + dialogAddY;
            mPaintInterface.setARGB(fadeIn, 255, 255, 255);
            mPaintInterface.setTextSize(mCanvasWidth * 0.035f);
            mPaintInterface.setTypeface(mSingleton.getTypeface(2));
            c.drawText("Level " + mBoard.getFakeLevelNr(), centerXY, levelNameSubtextY, mPaintInterface);

            // Level description
            mPaintInterface.setARGB(fadeIn, 20, 20, 20);

            mPaintInterface.setStrokeWidth(2);
            mPaintInterface.setARGB(fadeIn, mGui.mMetrics.mIntroDescriptionR, mGui.mMetrics.mIntroDescriptionG, mGui.mMetrics.mIntroDescriptionB);
            fontSize = mCanvasWidth * 0.053f;
            // Load messages longer than 33 characters use a smaller font.
            if (mBoard.getLoadMessage().length() > 33) {
                fontSize = mCanvasWidth * 0.05f;
            }
            mPaintInterface.setTextSize(fontSize);


            mPaintInterface.setTypeface(mSingleton.getTypeface(2));
            mPaintInterface.setLetterSpacing(-0.03f);


            if (mBoard.hasLoadMessage()) {
                // Long message? Split it over two lines
                if (mBoard.getLoadMessage().length() > 24) {
                    // Let's find a space we can split the message on
                    int splitPos = mBoard.getLoadMessage().indexOf(" ", 26);
                    if (splitPos > 0) {
                        msg1 = mBoard.getLoadMessage().substring(0, splitPos);
                        msg2 = mBoard.getLoadMessage().substring(splitPos);

                        c.drawText(msg1, centerXY, descriptionY, mPaintInterface);
                        c.drawText(msg2, centerXY, descriptionY + (fontSize * 1.3f), mPaintInterface);
                    } else {
                        c.drawText(mBoard.getLoadMessage(), centerXY, descriptionY, mPaintInterface);
                    }
                } else {
                    // Short message fits on a single line
                    c.drawText(mBoard.getLoadMessage(), centerXY, descriptionY, mPaintInterface);
                }
            } else {
                // Without a load message, the fixed size replaces the length-based size chosen
                // above.
                fontSize = mCanvasWidth * 0.053f;
                mPaintInterface.setTextSize(fontSize);

                c.drawText(mLM.mStrSolveThisLevel1, centerXY, descriptionY, mPaintInterface);
                c.drawText(mLM.getStrSolveThisLevel2(mBoard.getPar()), centerXY, descriptionY + (fontSize * 1.25f), mPaintInterface);
            }
            // Reset letter spacing
            mPaintInterface.setLetterSpacing(0);

            // Prompt to show single block IAP
            if (allowSingleBlocks) {
                // The icon blinks on frames 9 to 15 of every 16. After frame 56 it stays visible.
                if (mFrameCounter % 16 > 8 || mFrameCounter > 56) {
                    float iconSize = mDialogIntro.mWidth * 0.78f;
                    float leftPadding = mDialogIntro.mY + mDialogIntro.mHeight * 0.315f + dialogAddY;

                    rectSpriteSrc.set(0, 110, 110, 220);
                    rectSpriteDest.set((int) iconSize,
                            (int) leftPadding,
                            (int) (iconSize + mBoardWidth * 0.13),
                            (int) (leftPadding + mBoardWidth * 0.13f));
                    c.drawBitmap(
                            mBM.mIconBoosterMoreMovesBitmap,
                            rectSpriteSrc,
                            rectSpriteDest,
                            mPaintInterface);
                }
            }

            // A metric of 0 switches off the moves and difficulty row for this layout.
            if (mGui.mMetrics.mIntroMovesX > 0) {
                fontSize = mCanvasWidth * 0.047f;
                mPaintInterface.setTextSize(fontSize);
                c.drawText(mBoard.getPar() + " " + mLM.mStrMoves, mCanvasWidth * mGui.mMetrics.mIntroMovesX, mDialogIntro.mHeight * mGui.mMetrics.mIntroMovesY + dialogAddY + mDialogIntro.mY, mPaintInterface);
                c.drawText(mBoard.getDifficulty(), mCanvasWidth * mGui.mMetrics.mIntroDifficultyX, mDialogIntro.mHeight * mGui.mMetrics.mIntroDifficultyY + dialogAddY + mDialogIntro.mY, mPaintInterface);

                float iconSize = mDialogIntro.mWidth * mGui.mMetrics.mIntroIconMovesX;
                float leftPadding = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroIconMovesY + dialogAddY;

                rectSpriteSrc.set(435, 115, 535, 215);
                rectSpriteDest.set((int) iconSize,
                        (int) leftPadding,
                        (int) (iconSize + mCanvasWidth * mGui.mMetrics.mIntroIconMovesSize),
                        (int) (leftPadding + mCanvasWidth * mGui.mMetrics.mIntroIconMovesSize));
                c.drawBitmap(
                        mBM.mIconBoosterMoreMovesBitmap,
                        rectSpriteSrc,
                        rectSpriteDest,
                        mPaintInterface);


                iconSize = mDialogIntro.mWidth * mGui.mMetrics.mIntroIconDifficultyX;
                leftPadding = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroIconDifficultyY + dialogAddY;

                rectSpriteSrc.set(535, 115, 635, 215);
                rectSpriteDest.set((int) iconSize,
                        (int) leftPadding,
                        (int) (iconSize + mCanvasWidth * mGui.mMetrics.mIntroIconDifficultySize),
                        (int) (leftPadding + mCanvasWidth * mGui.mMetrics.mIntroIconDifficultySize));
                c.drawBitmap(
                        mBM.mIconBoosterMoreMovesBitmap,
                        rectSpriteSrc,
                        rectSpriteDest,
                        mPaintInterface);
            }

            // Optional level details line
            if (mGui.mMetrics.mIntroDetailsY > 0) {
                // The details line stays hidden until frame 30 and is fully opaque from frame 38.
                fadeIn = mGui.clam((mFrameCounter * 2 - 60) * 18, 0, 255);

                // Detail texts
                mPaintInterface.setTextSize(mCanvasWidth * mGui.mMetrics.mIntroDetailsS);
                mPaintInterface.setARGB(fadeIn, mGui.mMetrics.mIntroDetailsR, mGui.mMetrics.mIntroDetailsG, mGui.mMetrics.mIntroDetailsB);

                // Display level goal
                if (mBoard.hasLoadMessage()) {
                    // The line slides up into place. It starts 4% of the canvas width lower at
                    // frame 0 and reaches its final spot at frame 40. On a 1000 px canvas, it sits
                    // 20 px low at frame 20.
                    c.drawText(mBoard.getPar() + " " + mLM.mStrMoves + " | " + mBoard.getDifficulty(), mCanvasWidth * 0.5f, mDialogIntro.mHeight * mGui.mMetrics.mIntroDetailsY + dialogAddY + mDialogIntro.mY + +mGui.clam(40 - mDialogIntro.mFrame, 0, 40) * mCanvasWidth * 0.001f, mPaintInterface);
                } else {
                    c.drawText(mBoard.getDifficulty(), mCanvasWidth * 0.5f, mDialogIntro.mHeight * mGui.mMetrics.mIntroDetailsY + dialogAddY + mDialogIntro.mY + +mGui.clam(40 - mDialogIntro.mFrame, 0, 40) * mCanvasWidth * 0.001f, mPaintInterface);
                }
            }

        }
        // Reset alpha values
        mPaintInterface.setAlpha(255);
    }

    // Draw tiles
    private void drawTiles(Canvas c) {
        // Level 9999 always draws without the vertical animation margin.
        if (mBoard.getLevelNr() == 9999) {
            boardYanimationMargin = 0f;
        }

        // Iterating all tiles this way ensures the tiles in the front are drawn last
        for (int j = mBoard.getHeight() - 1; j >= 0; j--) {
            for (int i = 0; i < mBoard.getWidth(); i++) {

                Tile t = mBoard.mTiles[i][j];
                int shakeMarginX = 0;
                if (shakeBlocks) {
                    // mFrameCounter / 2 is integer division, so the phase changes every second
                    // frame. The amplitude shrinks as j grows and reaches zero at row 12. With
                    // mTileWidth 100, row 0 swings by up to 9.6 px.
                    shakeMarginX = (int)(Math.sin((mFrameCounter / 2) + (j *14)) * mTileWidth * (12 - j) * 0.008f);
                }
                // A running shakeBlocksCounter replaces the shakeBlocks offset. The value is
                // truncated before it is multiplied, so the offset is always a multiple of the
                // counter. With mTileWidth 100 and a counter of 5, sin(10) * 4 truncates to -2,
                // giving -10 px.
                if (shakeBlocksCounter > 0) {
                    shakeMarginX = (int)(Math.sin((shakeBlocksCounter * 2)) * mTileWidth * 0.04f);
                    shakeMarginX *= shakeBlocksCounter;
                }

                if (t != null) {
                    // The bounce height fades to zero when mJiggle reaches 10. With mJiggle 5 and
                    // mTileHeight 100: |sin(1) * 5 * 11| truncates to 46 px of lift.
                    int animatedH = Math.abs((int)(Math.sin(t.mJiggle * 0.2f) * (10 - t.mJiggle) * mTileHeight * 0.11f));

                    int drawX = t.mCanvasX + mBoardMargin + shakeMarginX;
                    int drawY = (int)(t.mCanvasY - animatedH + boardYanimationMargin);

                    // Apply the vertical shift offset
                    if (shiftY > 0) {
                        // Only a positive shiftY moves tiles. The compound assignment truncates
                        // the float sum back to int.
                        drawY += shiftY;
                    }

                    // Don't draw tiles while they are still above the visible board area
                    if ((float)drawY > mBoardY + mBoardHeight - (mTileHeight * (mBoard.getMaxRows() + 1)) + boardYanimationMargin) {
                        mGui.drawTile(c, t.mType, drawX, drawY, mSpriteAnimationCounter, mColorBlockColor, mColorBlockAnimationCounter, mTileWidth, mTileHeight, mPaintSprites);
                    }

                    // Hint
                    if (mHintPixelCounter > 50 && mHintPixelCounter < 100) {
                        // mHintPixels must be at least board width by board height. The length
                        // check only guards the empty array.
                        if (mHintPixels.length > 0 && mHintPixels[i][j]) {

                            // The hint light moves as a diagonal band over i + j. temp rises and
                            // falls in a triangle that peaks at 32, so b tops out at 224. With
                            // mHintPixelCounter 60, tile (0,0) gives temp 20 and b 140, while tile
                            // (5,5) gives temp 40, folds to 24, and b is 168. Each counter step
                            // moves the band by 4 in temp.
                            int temp = ((j - (mHintPixelCounter * 2) + 160 + i) * 2) - 60;
                            if (temp > 32) {
                                temp = 64 - temp;
                            }

                            int b = mGui.clam(temp, 0, 64) * 7;

                            // Dimmer highlight for tile type 8
                            int maxAlpha = 255;
                            if (t.getType() == 8) {
                                maxAlpha = 128;
                            }

                            // The 255 cap is never reached because b stays at or below 224. Only
                            // the 128 cap for type 8 ever limits the value.
                            int fadeIn = mGui.clam(b, 0, maxAlpha);

                            if (fadeIn > 0) {
                                mPaintSprites.setAlpha(fadeIn);
                                c.drawBitmap(mBM.mTileLightwhiteBitmap, drawX, drawY, mPaintSprites);
                                // mPaintSprites is shared with the tile drawing, so its alpha goes
                                // back to opaque.
                                mPaintSprites.setAlpha(255);
                            }

                        }
                    }

                    // Particles for moving tiles of type 54 and 56
                    if (t.mType == 54 || t.mType == 56) {
                        // Particles spawn only while the tile moves downward.
                        // RNG.nextInt(mTileWidth) needs a positive tile width.
                        if (t.mVY > 0) {
                            spawnSprite(203, 5,
                                    // X,Y
                                    t.mCanvasX + ((RNG.nextInt(mTileWidth) - 3) / 2 ),
                                    t.mCanvasY + ((RNG.nextInt(mTileWidth) - 3) / 2),
                                    // VX, VY, DVX, DVY
                                    ((RNG.nextInt(12) - 5) * mTileWidth) * 0.05f,
                                    -(RNG.nextInt(8)/ 10f),
                                    0,
                                    -(RNG.nextInt(8)/ 25f),
                                    // Destination, Lifetime
                                    0, 0, 0,
                                    (RNG.nextInt(30) + 10)
                            );
                        }
                    }


                }
            }
        }
    }
}
