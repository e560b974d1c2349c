package com.cylafen.tilecollapse2;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import com.cylafen.tilecollapse2.Drawing.GUI;

public class Game {
    public boolean mArcadeMode = false;
    public boolean mCustomLevel = false;
    public GUI mGui;
    public Dialog mDialogIntro;
    public Dialog mDialogMoreTiles;
    public Dialog mDialogRocket;
    public Dialog mDialogMessage;
    public Dialog mDialogOutro;
    public Dialog mDialogBooster;
    public Dialog mDialogUndo;
    public Dialog mDialogTutorial;
    public Dialog mDialogRestart;
    public Board mBoard;
    public Board mStartBoard;
    protected BoardLogic mLogic;
    public int mNrTaps;
    public int mScore;
    public int mDisplayScore;
    public int mTimeBonus;
    public Boolean mSolved;
    public int mFrameCounter;
    public int mLastTapAgo;
    public boolean showedSingleColorDialog = false;
    public boolean showedMovesLimitDialog = false;
    public boolean mBombing = false;
    public int mLastTapY;
    public int mBiggestSurface;

    public int mSingleBlockColor = 0;
    public int mSingleBlockX = 0;
    public int mSingleBlockY = 0;

    private boolean allowSingleBlocks = false;

    public int nrTilesLeft = 255;

    protected int mLevelWidth;
    protected int mLevelHeight;

    public Score scores[];

    public boolean[][] mHintPixels;

    public Sprite[] mSprites = new Sprite[524];

    protected int mCanvasHeight = 1;
    protected int mCanvasWidth = 1;
    public int mBoardHeight = 1;
    public int mBoardX = 1;
    public int mBoardY = 1;
    public int mBoardMargin = 1;
    public int mTileWidth = 1;
    protected int mTileHeight = 1;

    public int mTopBarWiggle = 0;

    protected LocalManager mLM;
    protected Singleton mSingleton;

    public BitmapManager mBM;
    protected TPSoundManager mSM;

    private int i = 0;

    public int mLastTapX = -100;

    private int scoreIndex = 0;

    private boolean mTapToFinish = false;
    public int mBombFlashOpacity = 0;
    protected int mMoreMovesFlashOpacity = 0;
    protected Paint mBombFlashPaint;

    protected Rect rectSpriteDest;
    protected Rect rectSpriteSrc;

    private int mHighlightFrameCounter;
    public float boardYanimationMargin;
    public boolean mRenderWheel;
    public int solvedWaitcounter;

    Matrix flipHorizontalMatrix = new Matrix();

    int clrBackgroundAlpha = 50;
    int clrBackground = Color.parseColor("#000000");

    public int mStartRewardVideo = 0;

    protected Paint mPaintInterface;
    protected Paint mPaintSprites;
    long startTime;

    public void setLevelBoard(Board board) {
        mBoard = board;
        // An unchanged copy of the board as loaded, taken before anything changes mBoard.
        mStartBoard = mBoard.clone();

        if(mBoard.getType().equals("customlevel")) {
            mCustomLevel = true;
        }

        mLevelWidth = mBoard.getWidth();
        mLevelHeight = mBoard.getHeight();

        mGui.setLevelName(mBoard.getLevelName(), mBoard.getLevelNr(), mBoard.getTheme());

        mLogic.setLevelSize(mLevelWidth, mLevelHeight);

        mHintPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

        // Custom levels mark both dialogs as already shown, so neither appears.
        if(mBoard.getType().equals("customlevel")) {
            showedMovesLimitDialog = true;
            showedSingleColorDialog = true;
        }

        nrTilesLeft = nrTilesLeft();

        // Only packs 19, 15 and 22 set allowSingleBlocks. It is never reset here.
        if(mBoard.mPackId== 19 || mBoard.mPackId== 15 || mBoard.mPackId== 22) {
            allowSingleBlocks = true;
        }

        // Level number 9999 switches on arcade mode.
        if(mBoard.getLevelNr() == 9999) {
            mArcadeMode = true;
        }

        // Levels 1 and 2 swap the intro dialog for the more-tiles dialog, each with its own
        // strings.
        if(mBoard.getLevelNr() == 1) {
            mDialogIntro.dismiss();
            mDialogMoreTiles.start(mLM.mStrWelcome, mLM.mStrMoreBlocks2, mLM.mStrMoreBlocks3);
        }

        else if(mBoard.getLevelNr() == 2) {
            mDialogIntro.dismiss();
            mDialogMoreTiles.start(mLM.mStrWelcome2, mLM.mStrMoreBlocks7, mLM.mStrMoreBlocks8);
        }


        initTiles();
    }

    public void initGame() {
        initSprites();
        mNrTaps = 0;
        mScore = 0;
        mDisplayScore = 0;
        mTimeBonus = 0;
        mSolved = false;
        mTapToFinish = false;
        mBiggestSurface = 0;

        initDialogs();

        mHighlightFrameCounter = 10;

        // The reference point for mTimeBonus in render.
        startTime = SystemClock.elapsedRealtime();

        if(mSingleton.getSoundManager().mSoundEnabled) {
            mSM.playMusic(mSM.SndMusic1);
        }

        initTiles();
    }

    public void initDialogs() {
        mDialogIntro.mNrFrames = 10000;

        mDialogOutro.mNrFrames = 300;
        mDialogOutro.mFrame = 0;
        mDialogOutro.mActive = false;

        // An empty board message leaves mDialogMessage as it was.
        if(!mBoard.getMessage().equals("")) {
            mDialogMessage.setMessage(mBoard.getMessage());
            mDialogMessage.mNrFrames = 180;
            mDialogMessage.mActive = false;
        }

        mDialogBooster.mActive = false;
        mDialogUndo.mActive = false;

        mDialogRestart.mNrFrames = 1200;
        mDialogRestart.mFrame = 1200;

        mDialogMoreTiles.mNrFrames = 300;
        mDialogMoreTiles.mFrame = 300;

        mDialogRocket.mNrFrames = 200;
        mDialogRocket.mActive = false;
    }

    public void initSprites() {
        try {
            // Bounded by both 524 and the array length.
            for (i = 0; i < 524 && i < mSprites.length; i++) {
                mSprites[i] = new Sprite(0, 0, 0);
                mSprites[i].mActive = false;
            }

            // Ten score slots start with counter 1000, whereas addScore sets counter 0 for a new
            // popup.
            for (i = 0; i < 10; i++) {
                scores[i] = new Score();
                scores[i].counter = 1000;
            }
        } catch (Exception e) {
        }
    }

    public void initTiles() {
        mBoard.initTileCanvasPositions(mTileWidth, mTileHeight, mBoardX, mBoardY);

        nrTilesLeft = nrTilesLeft();
     }

    private void doSounds() {
        int stars = 1;

        // One star by default. Two stars need taps within par. Three stars need that plus at least
        // the three-star score.
        if(mNrTaps <= mBoard.getPar()) {
            stars = 2;
            if(mScore >= mBoard.getThreeStarScore()) {
                stars = 3;
            }
        }

        if(!mArcadeMode) {

            if (mDialogOutro.mFrame == 0) {
            }

            if (stars >= 2) {
                if (mDialogOutro.mFrame == 0) {

                } else if (mDialogOutro.mFrame == 50) {

                } else if (mDialogOutro.mFrame == 100) {

                }
            }

            // Rewards are keyed to exact outro frames, so each fires only on the call where mFrame
            // equals that value.
            if (stars >= 3) {
                if (mDialogOutro.mFrame == 162) {
                    mSingleton.getUser().deltaDiamonds(mSingleton.mDiamondsPerLevel);
                    spawnDiamonds(mSingleton.mDiamondsPerLevel);
                }
            }

            // The best-solution bonus needs taps at or under the best solution and a positive
            // score. It adds 10000 and starts a flash at alpha 140.
            if (mNrTaps <= mBoard.getBestSolution()) {
                if (mScore > 0) {
                    if (mDialogOutro.mFrame == 180) {
                        mSM.playSound(mSM.SndDop);
                        addScore(10000, mCanvasWidth / 2, (int) (mCanvasHeight * 0.15));

                        mBombFlashPaint.setARGB(140, 255, 246, 220);
                        mBombFlashOpacity = 140;
                    }
                }
            }
        }
    }

    protected void render(Canvas canvas) {
        try {
            int tmpAlpha;

            if(mArcadeMode&&!mSolved) {

                // Arcade frame alpha: 160-3*frame gives 1 at outro frame 53 and 0 from frame 54,
                // when drawing stops.
                tmpAlpha = mGui.clam(160 - 3 * mDialogOutro.mFrame, 0, 160);
                if(tmpAlpha >0) {
                    mPaintInterface.setARGB(tmpAlpha, 0, 0, 0);

                    mPaintInterface.setStyle(Paint.Style.STROKE);
                    mPaintInterface.setStrokeWidth(mTileWidth * 0.061f);

                    canvas.drawRoundRect(mBoardMargin, mBoardY, mCanvasWidth - mBoardMargin, mCanvasHeight - mTileHeight * 1.26f, mTileWidth * 0.14f, mTileWidth * 0.14f, mPaintInterface);

                    mPaintInterface.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(mBoardMargin, mBoardY, mCanvasWidth - mBoardMargin, mCanvasHeight - mTileHeight * 1.26f, mTileWidth * 0.14f, mTileWidth * 0.14f, mPaintInterface);
                }
            }
            else {
                if(!mArcadeMode) {
                    // The base alpha fades 3 per outro frame. With 50 it reaches 2 at frame 16 and
                    // 0 from frame 17.
                    tmpAlpha = mGui.clam(clrBackgroundAlpha - 3 * mDialogOutro.mFrame, 0, clrBackgroundAlpha);
                    // Intro highlight. It holds at 110 until frame 28, drops by 6 per frame after
                    // that (frame 29 gives 106), and is 0 from frame 47.
                    tmpAlpha += mGui.clam(280 - 6 * mFrameCounter, 0, 110);

                    if (!mSolved) {
                        // A pulse that is zero for most of the cycle. sin*5550-5530 turns positive
                        // only when sin exceeds 5530/5550 (about 0.9964). It is clamped to 0..20
                        // and tripled, so it adds at most 60 alpha, once every 2π*200 (about 1257)
                        // frames.
                        tmpAlpha += mGui.clam(((int) (Math.sin(mFrameCounter / 200.0f) * 5550) - 5530), 0, 20) * 3;

                    }
                    if (tmpAlpha > 0) {
                        mPaintInterface.setColor(clrBackground);
                        mPaintInterface.setAlpha(tmpAlpha);

                        mPaintInterface.setStyle(Paint.Style.STROKE);
                        mPaintInterface.setStrokeWidth(mTileWidth * 0.056f);

                        canvas.drawRoundRect(mBoardMargin + mTileWidth * 0.1f, mBoardY + boardYanimationMargin + mTileWidth * 0.1f, mCanvasWidth - mBoardMargin - mTileWidth * 0.1f, mBoardY + mBoardHeight + boardYanimationMargin - mTileWidth * 0.1f, mTileWidth * 0.21f, mTileWidth * 0.21f, mPaintInterface);

                        mPaintInterface.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(mBoardMargin + mTileWidth * 0.1f, mBoardY + boardYanimationMargin + mTileWidth * 0.1f, mCanvasWidth - mBoardMargin - mTileWidth * 0.1f, mBoardY + mBoardHeight + boardYanimationMargin - mTileWidth * 0.1f, mTileWidth * 0.21f, mTileWidth * 0.21f, mPaintInterface);
                    }
                }
            }

            drawSprites(canvas, mSprites);
            drawTiles(canvas);

            if (mSingleBlockColor > 0) {
                mPaintInterface.setAlpha(255);
                if (mSingleBlockX < 4) {
                    // setScale replaces the whole matrix, so this reused matrix carries nothing
                    // over from the last frame. Mirroring puts the bitmap at [-w,0]. Translating
                    // by +w makes the left edge land 0.74 tile to the right of the block's column.
                    flipHorizontalMatrix.setScale(-1, 1);
                    flipHorizontalMatrix.postTranslate(mBoardX + mSingleBlockX * mTileWidth + mTileWidth * 0.74f + mBM.mDialogTutBitmap.getWidth(), mBoardY + mSingleBlockY * mTileWidth + mTileWidth * 0.8f);
                    canvas.drawBitmap(mBM.mDialogTutBitmap, flipHorizontalMatrix, mPaintInterface);
                } else {
                    // Unflipped, the bitmap's right edge sits 0.26 tile into the block's column.
                    canvas.drawBitmap(mBM.mDialogTutBitmap, mBoardX + mSingleBlockX * mTileWidth - mBM.mDialogTutBitmap.getWidth() + mTileWidth * 0.26f, mBoardY + mSingleBlockY * mTileWidth + mTileWidth * 0.8f, mPaintInterface);
                }

                if(!mDialogMoreTiles.isActive()) {
                    mGui.drawUndoDialog(canvas);
                }
            }

            if (mMoreMovesFlashOpacity > 0) {
                mMoreMovesFlashOpacity -= 5;
                mBombFlashPaint.setAlpha(mMoreMovesFlashOpacity);
                canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mBombFlashPaint);
            }

            // Milliseconds left of an 80 s budget, divided by 5. At 20 s elapsed this is
            // (80000-20000)/5 = 12000. Nothing clamps it, so it becomes negative after 80 s.
            mTimeBonus = (int)((80000-(SystemClock.elapsedRealtime()-startTime))/5);

            mGui.drawText(canvas, mLastTapAgo, mSM.mSoundEnabled, mArcadeMode, mTopBarWiggle);

            if(mDialogBooster.mActive) {
                drawBoosterDialog(canvas);
            }
            if(mDialogUndo.mActive) {
                mGui.drawUndoDialog(canvas, mDialogUndo);
            }

            if(mLastTapAgo<20) {
                // The tap ripple grows quadratically. With mLastTapAgo=10 and mTileWidth=100 it
                // extends (15*10*100*0.01) = 150 px on each side. Alpha is (20-10)*25 = 250, and
                // at age 0 it clamps from 500 to 255.
                float tmp = (mLastTapAgo + 5) * mLastTapAgo * mTileWidth * 0.01f;
                tmpAlpha = mGui.clam((20-mLastTapAgo)*25, 0, 255);
                mPaintSprites.setAlpha(tmpAlpha);
                rectSpriteSrc.set(0, 0, mBM.mTouchBitmap.getWidth() - 1, mBM.mTouchBitmap.getHeight() - 1);
                rectSpriteDest.set((int) (mLastTapX - tmp), (int) (mLastTapY - tmp), (int) (mLastTapX + mTileWidth * 0.3f + tmp), (int) (mLastTapY + mTileWidth * 0.3f + tmp));
                canvas.drawBitmap(mBM.mTouchBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                // mPaintSprites is shared with sprite drawing, so its alpha goes back to opaque.
                mPaintSprites.setAlpha(255);
            }

            if (mBombFlashOpacity > 0) {
                // Decreasing by 5 per frame, a flash from 140 lasts 28 frames.
                mBombFlashOpacity -= 5;
                mBombFlashPaint.setAlpha(mBombFlashOpacity);
                canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mBombFlashPaint);
            }

            renderOutroDialog(canvas);

            // On level 1, the tutorial replaces the intro until the second tap, and the intro is
            // dismissed on every such frame.
            if(mBoard.getLevelNr() == 1 && mNrTaps<2) {
                mGui.drawTutorialDialog(canvas, mDialogTutorial);
                mDialogIntro.dismiss();
            }
            else {
                drawIntroDialog(canvas);
            }

            if(mBoard.getLevelNr() == 2 && mNrTaps < 2 && !mDialogIntro.isActive()) {
                mGui.drawMovesHandDialog(canvas);
            }

            if(mStartRewardVideo>0) {
                mPaintInterface.setTextSize(mTileHeight * 0.66f);
                mPaintInterface.setTypeface(mSingleton.getTypeface(4));

                mPaintInterface.setStyle(Paint.Style.STROKE);
                mPaintInterface.setARGB(255, 0, 0, 0);

                canvas.drawText("Loading Video..", mCanvasWidth * 0.5f, mCanvasHeight * 0.8f, mPaintInterface);

                mPaintInterface.setStyle(Paint.Style.FILL);
                mPaintInterface.setARGB(255, 255, 255, 255);
                canvas.drawText("Loading Video..", mCanvasWidth * 0.5f, mCanvasHeight * 0.8f, mPaintInterface);
            }

            // The hand hint needs an idle period longer than handTapsAgo, level below 5, no
            // single-block hint, the single-color dialog not yet shown, and no solve or bombing in
            // progress.
            if(mLastTapAgo>mSingleton.handTapsAgo&&mSingleBlockColor==0&&!showedSingleColorDialog&&mBoard.getLevelNr()<5&&!mSolved&&!mBombing) {
                mGui.drawTutorialHand(canvas);
            }

            if(mRenderWheel) {
                solvedWaitcounter++;
            }

        } catch (Exception e) {
            // Any drawing exception is logged locally and to the server, and then stop() is
            // called.
            Log.v("doDraw", e.toString());
            Singleton.getInstance().logToServer("CRASH render 593" + e.toString());
            stop();
        }
    }

    protected void renderOutroDialog(Canvas canvas) {
        if(mNrTaps <= mBoard.getPar()) {
            mBoard.getThreeStarScore();
        }
    }

    private void addScore(int gotScore, int x, int y) {
        scores[scoreIndex].x = x;
        scores[scoreIndex].y = y;
        scores[scoreIndex].setScore(gotScore);
        scores[scoreIndex].counter = 0;

        scoreIndex++;
        // Ring of ten popups. Once the index wraps, the oldest entry is overwritten.
        if(scoreIndex>9) {
            scoreIndex=0;
        }
    }

}
