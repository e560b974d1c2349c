package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.animation.OvershootInterpolator;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.cylafen.tilecollapse2.Drawing.GUI;
import java.util.Random;

public class Game {

    public static final Random RNG = new Random();
    public Board mBoard;
    public GUI mGui;

    public Activity mActivity;
    protected Singleton mSingleton;
    public Dialog mDialogRestart;
    public Dialog mDialogTutorial;
    public Dialog mDialogIntro;
    public Dialog mDialogMessage;
    public Dialog mDialogBooster;
    public Dialog mDialogUndo;
    public Dialog mDialogRocket;
    public Dialog mDialogMoreTiles;

    public boolean showFPS = false;
    public boolean mArcadeMode = false;
    protected TPSoundManager mSM;

    public int mFrameCounter;
    public int mClickMode = 1;

    /**
     * The loops hard-code 524 instead of using the array length, so the size must be changed in
     * all of them.
     */
    public Sprite[] mSprites = new Sprite[524];

    public int mTileWidth = 1;

    protected int mCanvasWidth = 1, mCanvasHeight = 1;
    public int mBoardY = 1, mBoardHeight = 1, mTopBarHeight = 1, mBottomInterfaceHeight = 1;

    public int bombRocketY = 0;
    public int mTopBarWiggle = 0;
    public int mHintPixelCounter = -60;
    public int mDialogOutroFlyout = 0;
    public int mDialogIntroFlyout = 0;

    /**
     * Shared by drawPrioSprites, updateSprites and spawnSprite, which all reset it. When
     * updateSprites calls spawnSprite, i is left at the slot just filled, so the update loop
     * resumes right after that slot, or ends if no slot was free.
     */
    private int i = 0; // shared sprite slot counter
    public int lastTapX, lastTapY;
    protected Rect rectSpriteSrc, rectSpriteDest;
    protected Paint mPaintInterface, mPaintSprites;
    PorterDuffXfermode mPdMode;
    public BitmapManager mBM;

    public boolean mRenderWheel;
    public int solvedWaitcounter;
    private boolean mTapToFinish = false;
    private int mNrTapsHint = 0;

    public void drawPrioSprites(Canvas cn, Sprite[] s) {
        float tw = mTileWidth, lifetime;
        i = 0;
        while (i < 524) {
            if (s[i] != null && s[i].mActive) {
                int x = s[i].getX();
                int y = s[i].getY();
                if (s[i].mSprite == 203 && s[i].mQueue == 0) {
                    // Growth is 0 at mLifeTime 55 and 0.9 tile widths at 0. With a tile width of
                    // 100 and mLifeTime 22, that is 54 px.
                    lifetime = ((float) (55 - s[i].mLifeTime) / 55.0f) * (tw * 0.9f);

                    mPaintSprites.setXfermode(mPdMode);
                    rectSpriteSrc.set(0, 0, mBM.mParticleBitmap.getWidth() - 1, mBM.mParticleBitmap.getHeight() - 1);
                    rectSpriteDest.set((int) (x - lifetime), (int) (y - lifetime), (int) (x + (tw * 0.3F + lifetime)), (int) (y + (tw * 0.3F + lifetime)));
                    cn.drawBitmap(mBM.mParticleBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                } else if (s[i].mSprite == 202 && s[i].mQueue == 0) {
                    mPaintSprites.setXfermode(mPdMode);
                    rectSpriteSrc.set(0, 0, mBM.mSpriteStar2Bitmap.getWidth() - 1, mBM.mSpriteStar2Bitmap.getHeight() - 1);

                    lifetime = ((float) (40 - s[i].mLifeTime) / 40.0f) * (tw * 0.5f);
                    // The +500 offset keeps the value at 500 or more for mLifeTime from 0 to 40:
                    // 40 gives 500, 0 gives 755.
                    mPaintSprites.setAlpha(mGui.clam(((40 - s[i].mLifeTime) * 255) / 40 + 500, 0, 255));

                    if (mTileWidth - lifetime > 0) {
                        rectSpriteDest.set((int) (x - lifetime), (int) (y - lifetime), (int) (x + (tw + lifetime)), (int) (y + (tw + lifetime)));
                        cn.drawBitmap(mBM.mSpriteStar2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    }
                    mPaintSprites.setAlpha(255);
                } else if (s[i].mSprite == 211 && s[i].mQueue == 0) {
                    mPaintSprites.setXfermode(mPdMode);
                    // Velocities are damped by 10% on every draw call, not in update.
                    s[i].mVY *= 0.9f;
                    s[i].mDVY *= 0.9f;
                    s[i].mVX *= 0.9f;
                    rectSpriteSrc.set(0, 0, mBM.mSpriteStar2Bitmap.getWidth() - 1, mBM.mSpriteStar2Bitmap.getHeight() - 1);
                    lifetime = ((float) (40 - s[i].mLifeTime) / 40.0f) * (tw * 0.5f);
                    // Offset of 100: mLifeTime 40 gives 100, 0 gives 355.
                    mPaintSprites.setAlpha(mGui.clam(((40 - s[i].mLifeTime) * 255) / 40 + 100, 0, 255));

                    if (mTileWidth - lifetime > 0) {
                        rectSpriteDest.set((int) (x - lifetime), (int) (y - lifetime), (int) (x + ((tw * 0.5f) + lifetime)), (int) (y + ((tw * 0.5f) + lifetime)));
                        cn.drawBitmap(mBM.mSpriteStar2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    }
                    mPaintSprites.setAlpha(255);
                } else if (s[i].mSprite == 56 ) {
                    rectSpriteSrc.set(0, 0, mBM.mTileBooster.getWidth() - 1, mBM.mTileBooster.getHeight() - 1);

                    // Capping at 1 holds the interpolation at its settled end value after 15
                    // frames, so the tile stays expanded by 0.8 tile widths on each side. Vertical
                    // spread is scaled by 1.23.
                    float mul = (float)s[i].mLifeTime / 15.0f;
                    if (mul>1) mul = 1; // clamp
                    float OvershootEffect = mLooseOi.getInterpolation(mul);
                    lifetime = tw * OvershootEffect * 0.8F;

                    rectSpriteDest.set((int) (x - lifetime), (int) (y - (lifetime*1.23f)), (int) (x + (tw + lifetime)), (int) (y + (tw*1.23F + lifetime*1.23f)));
                    // Opacity is 0 at mLifeTime 30 or more and reaches 255 at 17 or less, since 13
                    // * 20 = 260 is capped.
                    int opac = (30 -s[i].mLifeTime) * 20;
                    if (opac > 255) opac = 255;
                    if (opac < 0) opac = 0;
                    mPaintSprites.setAlpha(opac);
                    cn.drawBitmap(mBM.mTileBooster, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    mPaintSprites.setAlpha(255);
                } else if (s[i].mSprite == 54) {
                    // bonus tile
                    rectSpriteSrc.set(0, 0, mBM.mTileBonus[1].getWidth() - 1, mBM.mTileBonus[1].getHeight() - 1);

                    float mul = (float) s[i].mLifeTime / 15.0f;
                    if (mul > 1) mul = 1; // clamp
                    float OvershootEffect = mLooseOi.getInterpolation(mul);
                    lifetime = tw * OvershootEffect * 0.8F; // float in
                    rectSpriteDest.set((int) (x - lifetime), (int) (y - (lifetime * 1.23f)), (int) (x + (tw + lifetime)), (int) (y + (tw * 1.23F + lifetime * 1.23f)));
                    int opac = (30 - s[i].mLifeTime) * 20;
                    if (opac > 255) opac = 255;
                    if (opac < 0) opac = 0;
                    mPaintSprites.setAlpha(opac);
                    cn.drawBitmap(mBM.mTileBonus[1], rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    mPaintSprites.setAlpha(255);
                }  else if (s[i].mSprite == 99) { // more moves booster sprite
                    rectSpriteSrc.set(408, 0, 518, 102);
                    rectSpriteDest.set(x, y, x + (int) (tw * 1.4f),  y + (int) (tw * 1.42f));
                    cn.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);
                }
            }
            i++;
        }
        // The 56, 54 and 99 branches never set the transfer mode, so within a pass they draw with
        // whatever mode an earlier sprite left on mPaintSprites.
        mPaintSprites.setXfermode(null);
    }

    public void updateSprites() {
        try {
            i = 0;
            while (i < 524) {
                if (mSprites[i] != null && mSprites[i].isActive() && mSprites[i].mSprite != 0) {
                    mSprites[i].update();
                    // Every fifth frame, a 99 sprite emits a 203 particle at its own position.
                    // Here vx is (nextInt(12) - 5) * 0.05 * tileWidth, so -0.25 to 0.3 tile
                    // widths; vy is 0 to -0.7, dvy is 0 to -0.28, and lifetime is 10 to 39.
                    if (mSprites[i].mSprite == 99 && mFrameCounter % 5 == 0) {
                        // more moves booster special effects!
                        int x = mSprites[i].mX;
                        int y = mSprites[i].mY;
                        spawnSprite(203, 5, x, y, 0.05F * ((float) (RNG.nextInt(12) - 5) * mTileWidth), (-(RNG.nextInt(8) / 10.0f)), 0.0f, ( -(RNG.nextInt(8) / 25.0f)), 0, 0, 0, 10 + (RNG.nextInt(30)));
                    }
                }
                i++;
            }
        } catch (Exception e) {
            // Catches everything so one bad sprite does not end the frame. The remaining sprites
            // are skipped for this frame.
            mSingleton.logToServer("CRASH: updateSprites " + e.toString());
        }
    }

    /**
     * Uses the first inactive slot. Null slots are skipped, so slots must be allocated in advance.
     * Returns false when all 524 are in use.
     */
    public Boolean spawnSprite (int animation, int sprite, int x, int y, float vx, float vy, float dvx, float dvy, int targetx, int targety, int queue, int lifetime) {
        i = 0;
        while (i < 524) {
            if (mSprites[i] != null && !mSprites[i].mActive) {
                mSprites[i].mX = x;
                mSprites[i].mY = y;
                mSprites[i].mSprite = animation;
                mSprites[i].mVX = vx;
                mSprites[i].mVY = vy;
                mSprites[i].mDVX = dvx;
                mSprites[i].mDVY = dvy;
                mSprites[i].mQueue = queue;
                mSprites[i].mTargetX = targetx;
                mSprites[i].mTargetY = targety;
                mSprites[i].mActive = true;
                mSprites[i].mLifeTime = lifetime;
                mSprites[i].setType(sprite);
                mSprites[i].setCanvasSize(mCanvasWidth, mCanvasHeight);
                return true;
            }
            i++;
        }
        return false;
    }

    OnUserEarnedRewardListener listener;
    /**
     * A tension of 5 overshoots harder than the default of 2, so booster and bonus tiles briefly
     * swell past their final size.
     */
    OvershootInterpolator mLooseOi = new OvershootInterpolator(5);

    public void onTouch(int x, int y) {
        lastTapX = x;
        lastTapY = y;

        // Runs on every tap, before any dialog can consume it.
        mDialogTutorial.mStatus++;
        mHintPixelCounter = -120;

        // Does not return, so the tap is still handled after stopping.
        if (mRenderWheel && solvedWaitcounter > 180) stop();
        if (mTapToFinish) {
            mDialogOutroFlyout ++;
            return; // ignore taps while we showed the outro
        }
        // Only the first tap starts the intro flyout. Later taps while it is still active fall
        // through.
        if (mDialogIntro.isActive() && mDialogIntroFlyout == 0) {
            mDialogIntroFlyout ++;
            // set initial message
            if (mBoard.hasMessage()) {
                mDialogMessage.setMessage(mBoard.getMessage());
            }
            return; // ignore other taps
        }

        if (mDialogRestart.isActive()) {
            // Any tap dismisses, but only a tap above the bottom interface restarts.
            if (y < mCanvasHeight - mBottomInterfaceHeight)
                restartLevel();
            mDialogRestart.dismiss();
            return;
        }
        if (mDialogMoreTiles.isActive()) {
            mDialogMoreTiles.dismiss();
            return;
        }

        if (mDialogMessage.isActive() && mClickMode == 1) {
            mDialogMessage.dismiss();
            return;
        }

        // firstly, check if we're currently busy with a bomb
        boolean bombsRockets = false;
        if (mClickMode == 2) { // bomb booster
            if (x > mCanvasWidth * 0.8F && y < mCanvasHeight* 0.2f) {
                mClickMode = 1;
                // Leaving bomb mode through the top-right corner also keeps this same tap from
                // opening the undo menu.
                bombsRockets = true;
            } else bombRocketY = mCanvasHeight;
        }

        // check tap on top bar:
        boolean tappedTopbarUndoButton = false;

        if (y < mTopBarHeight) {
            if (x > mCanvasWidth * 0.7F && !bombsRockets) {
                mDialogUndo.mActive = true;
                mDialogUndo.mY = mBoardHeight + mBoardY;
                mDialogUndo.mAlpha = 0;
                tappedTopbarUndoButton = true;
            } else {
                mNrTapsHint++;
                // From the second top-bar tap on, every tap plays the hint. The counter is not
                // reset here.
                if (mNrTapsHint >= 2) {
                    mSM.playSound(TPSoundManager.SndHint1);
                    if (!mBoard.getMessage().equals("")) {
                        Singleton.getInstance().logToServer("TAP for hint");
                        mDialogMessage.setMessage(mBoard.getMessage());
                    }
                }
                // Only reachable when bombsRockets is set, since otherwise any x above 0.7 takes
                // the undo branch.
                if (x > mCanvasWidth * 0.85F) showFPS = !showFPS;
                mTopBarWiggle = 30;
            }
        }
        // check tap bottom buttons:
        // if booster menu currently select:
        if (mDialogBooster.mActive) {
            // menu area is dialogBooster y, height
            float top = mDialogBooster.mY, but = top + (mDialogBooster.mHeight), touchY = y;
            if (touchY < top || touchY > but) {
                mDialogBooster.mActive = false; // clicked outside menu
                return;
            }
            // clicked on button
            float but1 = 0.4f * mBM.mIconBoosterBombBitmap.getWidth(); // margin
            float bx = but1 + top;
            // Buttons are vertical bands measured from top plus a margin, in multiples of the bomb
            // icon width. With a width of 100: bombs fall in top+140 to top+270, moves in top+282
            // to top+412, and the ad in top+413 to 90% of the height. Taps in the gaps fall
            // through to the bottom GUI check.
            if (touchY > bx + (1.0f * mBM.mIconBoosterBombBitmap.getWidth()) && touchY < bx + (2.3f * mBM.mIconBoosterBombBitmap.getWidth())) {
                if (mSingleton.getUser().getNrBoosterBomb() > 0) {
                    mClickMode = 2;
                    bombLevel();
                } else mDialogMessage.showMessage("You don't have any bombs!");
                mDialogBooster.mActive = false;
                return;
            } else
            if (touchY > bx + (2.42f * mBM.mIconBoosterBombBitmap.getWidth()) && touchY < bx + (3.72f * mBM.mIconBoosterBombBitmap.getWidth())) {
                if (mSingleton.getUser().getNrBoosterMoreMoves() > 0) {
                    // start animation
                    mDialogRocket.mFrame = 1;

                    mSM.playSound(TPSoundManager.SndBooster1);
                } else mDialogMessage.showMessage("You don't have any move boosters!");
                mDialogBooster.mActive = false;
                return;
            } else
            if (touchY > bx + (3.73f * mBM.mIconBoosterBombBitmap.getWidth()) && touchY < top + (mDialogBooster.mHeight * 0.9f)) {
                // view ad
                mSingleton.logToServer("dialog Booster button start rewarded ad");

                try {
                    if (mSingleton.mAdManager.rewardedAdLoaded) {

                        mSingleton.mAdManager.showRewardedAd(mActivity, listener);
                    }
                } catch (Exception e) {
                    mSingleton.logToServer("mSingleton.mAdManager.showRewardedAd FAILED");
                }
                mDialogBooster.mActive = false;
                return;
            }
        } else if (mDialogUndo.mActive && !tappedTopbarUndoButton) {
            // if it's there, clicking anywhere will dismiss this menu
            if (y > mDialogUndo.mY && y < mDialogUndo.mY + mDialogUndo.mHeight) {
                if (x > mCanvasWidth* 0.45F) {

                    Singleton.getInstance().logToServer("mDialogUndo tap Play Video");

                    try {
                        if (mSingleton.mAdManager.rewardedAdLoaded) {

                            Singleton.getInstance().logToServer("mDialogUndo Showing rewarded ad");
                            mSingleton.mAdManager.showRewardedAd(mActivity, listener);
                        } else {

                            // With no ad loaded, users under 100 diamonds are rewarded anyway.
                            if (mSingleton.getUser().getDiamonds() < 100) {
                                mSingleton.rewardUser();
                                rewardUser();
                                Singleton.getInstance().logToServer("InGame rewarded for free!");
                            } else {
                                mDialogMessage.showMessage("Couldn't connect to video server.");
                            }
                        }
                    } catch (Exception e) {
                        Singleton.getInstance().logToServer("CRASH 1953 " + e.toString());
                    }
                } else {
                    // menu dismissed
                    mDialogUndo.mActive = false;
                }
            } else mDialogUndo.mActive = false;
            // Any tap while the undo menu is open closes it, whichever branch ran.
            mDialogUndo.mActive = false;
            return;
        } else {
            // The board receives taps only when neither the booster menu nor the undo menu is
            // open.
            handleBoardTap(x, y);
        }
        // Also runs after a board tap and after taps in the booster menu's gaps.
        if (y > mCanvasHeight - mBottomInterfaceHeight) {
            handleGUITap(x, y);
        }

        if (mArcadeMode) {
            // quit button arcade mode
            if (x < mCanvasWidth* 0.24F && y < mCanvasHeight* 0.2F) stop();
        }
    }

}
