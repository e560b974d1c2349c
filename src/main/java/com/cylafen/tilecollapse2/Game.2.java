package com.cylafen.tilecollapse2;

import android.graphics.Paint;
import android.util.Log;
import com.cylafen.tilecollapse2.Drawing.Drops;
import com.cylafen.tilecollapse2.Drawing.Firework;
import com.cylafen.tilecollapse2.Drawing.GUI;

import java.util.Random;

public class Game {
        public static final Random RNG = new Random();
        public Drops drops;
        public BitmapManager mBM;
        public Board mBoard;
        Firework mBombFirework;
        public Dialog mDialogBooster;
        public Dialog mDialogMoreTiles;
        Firework mFirework;
        public int mFrameCounter;
        public GUI mGui;
        protected BoardLogic mLogic;
        public Boolean mSolved;
        public Wheel mWheel;
        public Firework[] mFireworks = new Firework[4];
        float mTileRatio = 1.0f;
        public double fps = 0;
        public boolean mArcadeMode = false;
        public Dialog mDialogIntro;
        public Dialog mDialogOutro;
        public Dialog mDialogTutorial;
        public Dialog mDialogRestart;
        public boolean mRenderWheel;
        public int mScore;
        int diamondSpawnCounter = 0;
        int diamondSpawnLimit = 5;
        protected TPSoundManager mSM;
        public int nrTilesLeft = 255;
        public Dialog mDialogUndo, mDialogMessage;
        protected int mCanvasHeight = 1, mCanvasWidth = 1;
        public int mBoardHeight = 1;
        protected int mBoardWidth = 1;
        public int mBoardX = 1, mBoardY = 1, mBoardMargin = 1;
        public int mTileWidth = 1;
        protected int mTileHeight = 1;
        protected LocalManager mLM;
        public int mTopBarHeight = 1;
        public int mTopInterfaceHeight = 1;
        public int mTopBarWiggle = 0;
        public int mBottomInterfaceHeight = 1;
        protected int[][] mBoardArray;
        public int mStartRewardVideo = 0;
        public Dialog mDialogRocket;
        private int mCurrentHintPixels = 0;
        private int mNrAffectedHintPixels = 0;
        public boolean[][] mHintPixels;
        private int mLastTapCounter = 0;
        private int i = 0;
        boolean gaveReward = false;
        public int mBombFlashOpacity = 0;
        protected Paint mBombFlashPaint;
        public float boardYanimationMargin;
        float dialogAddY;
        protected Singleton mSingleton;

    protected void doWheelRewards() {

        // Types other than 2, 3 and 4 leave gaveReward false, so the wheel is checked again on
        // later calls.
        if (!gaveReward && (mRenderWheel || mArcadeMode)) {
            int rewardType = mWheel.getRewardType();
            if(rewardType== 3) {

                mSingleton.rewardUserDiamonds(10);
                mSingleton.logToServer("rewardDiamonds 10");

                mBombFlashPaint.setARGB(240, 255, 246, 220);
                mBombFlashOpacity = 240;
                for (int i = 0; i < 10; ++i) {
                    int screenX = (int) (mCanvasWidth * 0.5f);
                    int screenY = (int) (mCanvasHeight * 0.5f);
                    spawnSprite(99, 0, screenX, screenY,
                            (RNG.nextInt(20) - 10) * mTileWidth * 0.05f, -mTileWidth * 0.5f, 0.0f, mTileHeight * 0.015f + RNG.nextInt(20) * mTileWidth * 0.002f,
                            0, 0, 0, 0);
                }
                mSM.playSound(TPSoundManager.SndWhoosh1);
                gaveReward=true;
            } else  if(mWheel.getRewardType()==2) {
                mSingleton.rewardUserDiamonds(5);
                mSingleton.logToServer("rewardDiamonds 5");

                mBombFlashPaint.setARGB(240, 255, 246, 220);
                mBombFlashOpacity = 240;
                for (int i = 0; i < 5; ++i) {
                    int screenX = (int) (mCanvasWidth * 0.5f);
                    int screenY = (int) (mCanvasHeight * 0.5f);
                    spawnSprite(99, 0, screenX, screenY,
                            (RNG.nextInt(20) - 10) * mTileWidth * 0.05f, -mTileWidth * 0.5f, 0.0f, mTileHeight * 0.015f + RNG.nextInt(20) * mTileWidth * 0.002f,
                            0, 0, 0, 0);
                }
                mSM.playSound(TPSoundManager.SndWhoosh1);
                gaveReward = true;
            }else if(mWheel.getRewardType()==4) {
                mScore+=10000;
                mSingleton.updateScore(mScore);
                mSingleton.logToServer("rewardPoints");

                mBombFlashPaint.setARGB(240, 255, 246, 220);
                mBombFlashOpacity = 240;
                mSM.playSound(TPSoundManager.SndWhoosh1);
                gaveReward = true;
            }
        }
    }

    private void updateDialogs() {

        try {
            if (mDialogIntro.mFrame <= mDialogIntro.mNrFrames)
                mDialogIntro.mFrame++;

            // The intro frame stops one past mNrFrames, so this equality holds on a single call
            // and the board message is shown and its sound played only once.
            if (mDialogIntro.mFrame == mDialogIntro.mNrFrames && mBoard.hasMessage()) {
                mDialogMessage.setMessage(mBoard.getMessage());
                mSM.playSound(TPSoundManager.SndHint1);
            }
            if (mDialogMessage != null) {
                if (mDialogMessage.mActive)
                    if (mDialogMessage.mFrame <= mDialogMessage.mNrFrames)
                        mDialogMessage.mFrame++;
            }

            mDialogRestart.update();

            mDialogMoreTiles.update();

            // Exact equality, so the more-tiles dialog is offered only at that counter value, not
            // from it onward.
            if (((mBoard.getLevelNr() < 10) && (mLastTapCounter == 1040)) || ((mBoard.getLevelNr() >= 10) && (mLastTapCounter == 2200))) {// Tap counters for Story mode
                // Only while 1 to 69 tiles remain.
                if (nrTilesLeft > 0 && nrTilesLeft < 70 && !mSolved && !mArcadeMode && !mDialogRestart.isActive()) {
                    mDialogMoreTiles.start(mLM.mStrMoreBlocks1, mLM.mStrMoreBlocks2, mLM.mStrMoreBlocks3);
                }
            }
            if (mLastTapCounter == mGui.mMetrics.onlyWhiteTapCounter && mBoard.getLevelId()==1 && mLogic.boardOnlyWhite(mBoardArray)) {// Tap counter for Tutorial Level 1
                if (!mSolved && !mArcadeMode && !mDialogRestart.isActive()) {
                    mDialogMoreTiles.start(mLM.mStrMoreBlocks4, mLM.mStrMoreBlocks5, mLM.mStrMoreBlocks6);
                    mSingleton.logToServer("mStrMoreBlocks4 Tutorial White blocks dialog");
                }
            }

            if (mDialogBooster.mY > (mCanvasHeight - mDialogBooster.mHeight) / 2) {
                // Each frame closes a third of the gap to the vertical centre. With a 1000 px
                // canvas and a 600 px dialog the target is 200, so 800 moves to 600, then 467.
                mDialogBooster.mY -= (mDialogBooster.mY - (mCanvasHeight - mDialogBooster.mHeight) / 2) / 3;
                mDialogBooster.mAlpha += 10;
                if (mDialogBooster.mAlpha > 160) mDialogBooster.mAlpha = 160;
            }

            if (mDialogRocket.mFrame > 0) {
                mDialogRocket.mFrame++;
                if (mFrameCounter % 2 == 0) {
                    int screenX = (int) (mCanvasWidth * 0.5f);
                    int screenY = mDialogRocket.mY + mDialogRocket.mHeight;
                    spawnSprite(203, 5, screenX, screenY,
                            (float) (RNG.nextInt(12) - 5) * mTileWidth * 0.05f, -(RNG.nextInt(8) / 10f), 0.0f, -(RNG.nextInt(8) / 25f),
                            0, 0, 0, RNG.nextInt(30) + 10);
                }
            }
            if (mDialogRocket.mFrame > mDialogRocket.mNrFrames) mDialogRocket.dismiss();

            // Runs once, when the rocket reaches frame 80: it grants three moves by raising par
            // and charges the booster's diamond cost.
            if (mDialogRocket.mFrame == 80) {
                mDialogMessage.showMessage("You now have three more moves!");
                mSingleton.sendBoosterToServer("boostermoremoves");
                mSingleton.getUser().deltaDiamonds(0 - mSingleton.mDiamondsPerBooster);
                mBoard.mPar += 3;
                spawnStarCircle((int) (mCanvasWidth * 0.5f), mDialogRocket.mY + mDialogRocket.mHeight, true);
                i = 0;
                while (i < 5) {
                    int screenX = (int) (mCanvasWidth * 0.5f);
                    int screenY = mDialogRocket.mY + mDialogRocket.mHeight;
                    spawnSprite(99, 0, screenX, screenY,
                            (RNG.nextInt(20) - 10) * mTileWidth * 0.05f, -mTileWidth * 0.5f, 0.0f, mTileHeight * 0.015f + RNG.nextInt(20) * mTileWidth * 0.002f,
                            0, 0, 0, 0);
                    i++;
                }
            }

            mDialogUndo.mAlpha += 10;
            if (mDialogUndo.mAlpha > 120) mDialogUndo.mAlpha = 120;

        } catch (Exception e) {
            mSingleton.logToServer("CRASH 558 game: " + e.toString());
            stop();
        }
    }

    protected void doMoreUpdates() {
        updateHintPixels();
        if(mFrameCounter==50) {
            // fps is scaled by 10000, rounded, then divided by 10. For example, 0.0601 logs as
            // 60.1.
            String tempStr = "FPS: " + Math.round(fps * 10000f) / 10f;
            tempStr += " S: " + mCanvasWidth + "x" + mCanvasHeight;
            mSingleton.logToServer(tempStr);
        }

        // Each frame shrinks the offset by 20%, so a slide-in of 500 px becomes 400, then 320,
        // easing to zero.
        if (mFrameCounter > 2)
            dialogAddY = dialogAddY * 0.8f;

        if (mFrameCounter > 10)
            boardYanimationMargin = boardYanimationMargin * 0.8f;

        // A positive counter starts a run. Each 4th frame adds one and spawns one diamond, so
        // starting at 1 with limit 5 gives five sprites (counter 2 to 6) before the reset below.
        if(diamondSpawnCounter > 0){
            if (mFrameCounter % 4 == 0) {
                diamondSpawnCounter++;
                int screenX=(int)(mCanvasWidth * 0.5);
                int screenY=(int)(mCanvasHeight * 1f);
                spawnSprite(99, 7, screenX, screenY,
                        mTileWidth *5 * 0.05f, -mTileWidth * 0.5f, 0.0f, mTileHeight * 0.015f,
                        0, 0, 0, 0);
            }
        }
        if(diamondSpawnCounter==diamondSpawnLimit+1) diamondSpawnCounter=0;

        if(mStartRewardVideo>0){
            mStartRewardVideo++;
            // The reward-video counter runs up once started and clears past 1000.
            if(mStartRewardVideo>1000) mStartRewardVideo=0;
        }
        if(mTopBarWiggle>0){
            mTopBarWiggle--;
        }
    }

    private void updateHintPixels() {
        if (mFrameCounter % 40 == 0) {
            mNrAffectedHintPixels = 0;
            // Indexed [x][y]; mHintPixels needs at least the board's width and height.
            boolean[][] pixelsTempArr = new boolean[mBoard.getWidth()][mBoard.getHeight()];
            mBoardArray = mBoard.getBoardArray();
            // Try up to 10 random tiles; flood the first non-empty one
            for (i = 0; i < 10; ++i) {
                int tilex, tiley;
                tilex = RNG.nextInt(mBoard.getWidth());
                tiley = RNG.nextInt(mBoard.getHeight());

                if (mBoardArray[tilex][tiley] > 0) {
                    floodHint(pixelsTempArr, tilex, tiley, mBoardArray[tilex][tiley], 0);
                    // A region smaller than the current hint leaves the old hint in place. If all
                    // ten picks land on empty tiles, nothing changes this round.
                    if (mNrAffectedHintPixels >= mCurrentHintPixels) {
                        for (int x = 0; x < mBoard.getWidth(); ++x) {
                            for (int y = 0; y < mBoard.getHeight(); ++y) {
                                mHintPixels[x][y] = pixelsTempArr[x][y];
                            }
                        }
                        mCurrentHintPixels = mNrAffectedHintPixels;
                    }
                    break;
                }
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        mBoardArray = mBoard.getBoardArray();
        if (mBoardArray != null) {
            // Without a board array, or in arcade mode, the previous firework is kept.
            if(!mArcadeMode) mFirework = new Firework(width / 2, height, (width / 16) * 0.2f, true, mBoardArray);
        }
        mBombFirework = new Firework(width / 2, height, (width / 16) * 0.2f, false);
            mBombFirework.mLifetime = 1000;
        mCanvasWidth = width;
        mCanvasHeight = height;

        mBoardMargin = 0;
        if(mArcadeMode) mBoardMargin = (int)(width*0.015f);
        // Height over width at or below 1.37 counts as square (2048x1536 gives 1.33); 1.6 or more
        // counts as wide (1920x1080 gives 1.78).
        mGui.squareScreen = (float) mCanvasHeight / (float) mCanvasWidth <= 1.37;
        mGui.wideScreen = (float) mCanvasHeight / (float) mCanvasWidth >= 1.6;
        // A square screen outside arcade mode gets a 6% side margin, which overrides the arcade
        // margin above.
        if (mGui.squareScreen && !mArcadeMode) mBoardMargin = (int) (mCanvasWidth * 0.06f);

        mBoardWidth = mCanvasWidth - (mBoardMargin * 2);
        // Tiles are square and sized by integer division. For example, 1080 px wide with no margin
        // and 8 columns gives 135 px tiles, and the board height is 135 times the rows plus 31.
        mTileWidth = mBoardWidth / (mBoard.getWidth() * 1);
        mTileHeight = (mBoardWidth / mBoard.getWidth()) * 1;
        mBoardHeight = mTileHeight * mBoard.getHeight()+(int)(mTileHeight*0.23);
        mTopInterfaceHeight = (int) (mCanvasHeight * 0.2f);
        mBottomInterfaceHeight = (int) (mCanvasHeight * 0.11f);
        if (mGui.squareScreen) mBottomInterfaceHeight = (int) (mCanvasHeight * 0.11f);
        mBoardX = 0;
        mBoardY = mCanvasHeight - mBottomInterfaceHeight - mBoardHeight;
        mTopBarHeight = (int) (mCanvasHeight * 0.1f);

        if (!mGui.squareScreen) {
            // The board is centred in the space between the top bar and 1.12 times the bottom
            // interface.
            mBoardY = (mCanvasHeight - mTopBarHeight - (int) (mBottomInterfaceHeight * 1.12f)) / 2 + mTopBarHeight - mBoardHeight / 2;

        }
        if (mArcadeMode) {
            // Arcade mode anchors the board to the bottom, leaving 1.2 tile heights plus the
            // margin below it.
            mBoardY = mCanvasHeight - (mBoardHeight) - (int) (mTileHeight * 1.2f) - mBoardMargin;
        }
        mDialogIntro.mWidth = mCanvasWidth;
        mDialogOutro.mWidth = mCanvasWidth;
        mDialogBooster.mWidth = mCanvasWidth;
        mDialogUndo.mWidth = mCanvasWidth;
        mDialogRestart.mWidth = mCanvasWidth;
        mDialogOutro.mHeight = 0;
        mDialogRestart.mHeight = (int) (mBoardHeight * 0.6f);
        mDialogMessage.mHeight = (int) (mBoardHeight * 0.3f);
        mDialogBooster.mHeight = (int) (mCanvasHeight * 0.6f);
        mDialogUndo.mHeight = (int) (mCanvasHeight * 0.44f);
        if (mGui.squareScreen) mDialogBooster.mHeight = (int) (mCanvasHeight * 0.84f);
        mDialogMessage.mFrame = mDialogMessage.mNrFrames;

        mDialogIntro.mX = 0;
        mDialogOutro.mX = 0;
        mDialogBooster.mX = 0;
        mDialogUndo.mX = 0;
        mDialogRestart.mY = ((mBoardHeight - mDialogRestart.mHeight) / 2) + mBoardY;
        mDialogOutro.mY = mCanvasHeight / 2;
        mDialogBooster.mY = mBoardHeight + mBoardY;
        mDialogUndo.mY = mBoardHeight + mBoardY;

        // This replaces the tile width only after the board height and dialog sizes were computed
        // from the column count. At 1080 px it gives 90 - 2.7, truncated to 87.
        int arcadeTileWidth = (int) (mCanvasWidth / 12 - ((mCanvasWidth * 0.015f) / 6f));
        if (mArcadeMode)
            mTileWidth = arcadeTileWidth;

        // Widths of 1 or less are not stored.
        if (mCanvasWidth > 1) {
            mSingleton.surfaceWidth = mCanvasWidth;
            Log.v("", "setSurfaceSize mCanvasWidth " + mCanvasWidth);
        }
            if (mBM.mDialogTutBitmap != null) mDialogTutorial.mHeight = mBM.mDialogTutBitmap.getHeight();
            if (mBM.mDialogBoosterBitmap != null) mDialogUndo.mHeight = mBM.mDialogBoosterBitmap.getHeight();
            // This depends on the tutorial height just read from the bitmap, so it must follow it.
            mDialogTutorial.mY = (int) (mBoardHeight * 0.7f) + mBoardY - mDialogTutorial.mHeight;
        mBoard.setCanvasHeight(mCanvasHeight);
        mSingleton.previousBoardWidth=mBoard.getWidth();
        mGui.setSurfaceSize(width, height, mBoardHeight, mBoardMargin, mBoardY);
            if (mBM.mDialogBgBitmap != null) mDialogIntro.mHeight = mBM.mDialogBgBitmap.getHeight();
        // Centred using the intro height, so it must come after the bitmap-based height above.
        mDialogIntro.mY = mCanvasHeight / 2 - mDialogIntro.mHeight / 2;
        dialogAddY = mTileWidth * 3;
        // The board starts one full offset below its place and is eased up by doMoreUpdates.
        boardYanimationMargin = mCanvasHeight - mBoardY;
        mTileRatio=2.453f/2;
        for (int i = 0; i < mFireworks.length; ++i) {
            mFireworks[i] = new Firework(mCanvasWidth / 2, mCanvasHeight, (mCanvasWidth / 16) * 0.2f, false);
        }
        drops.reset(0, 0, new Random(), mCanvasWidth, mCanvasHeight);
        // Runs last, so tiles see the final canvas and tile sizes.
        initTiles();
    }
}
