package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.cylafen.tilecollapse2.Drawing.Drops;
import com.cylafen.tilecollapse2.Drawing.Firework;
import com.cylafen.tilecollapse2.Drawing.GUI;

import java.util.ArrayList;
import java.util.Random;

public class Game {
	public int mScore;
	public SurfaceHolder holder;
	public static final int CLICKMODE_BOMB			= 2;
	private static final int CLICKMODE_NORMAL		= 1;
	public static final int PLAYMODE_NORMAL			= 1;
	public static final int PLAYMODE_ARCADE			= 2;
	public int mAddedScore;
	protected int mAddedXp;
	public int lastTapX;
	public int lastTapY;
	public int mFrameCounter;
	protected boolean[][] mAffectedPixels;
	public static final int MAX_SPRITES				= 524;
	public static final int SPRITECOLOR				= 214;
	public static final int SPRITEEXPLOSION			= 213;
	public static final int SPRITESHARD				= 210;
	public static final int SPRITEPARTICLE			= 203;
	public static final int SPRITESTAR1_1			= 202;
	public static final int SPRITESTAR1_SMALL		= 211;
	public static final Random RNG = new Random();
	public Drops drops;


	/////////////////////////////////////////////////////
	int screenX;
	int screenY;
	////////////////////////////////////////////////////
	protected int mPlayMode = PLAYMODE_NORMAL;
	protected int mLevelWidth; // num of tiles h
	protected int mLevelHeight; //num of tiles v

	public BitmapManager mBM;
	protected TPSoundManager mSM;
	protected LocalManager mLM;
	public Board mBoard;
	public Board mStartBoard;
	private int mHighlightFrameCounter;
	protected ArrayList<Board> mPrevBoards;
	public int mMode;
	protected boolean isRunning = false;
	public static final int STATE_RUNNING = 4;
	public static final int STATE_ANIMATING = 5;
	protected int mCanvasHeight = 1;
	protected int mCanvasWidth = 1;
	Matrix matrix = new Matrix();
	public int revealCounter = 0;
	public Firework[] mFireworks = new Firework[4]; 
	public boolean lastLevelInPack = false;
	protected Singleton mSingleton;
	Canvas mCanvas;
	public boolean shakeBlocks = false;
	public int shakeBlocksCounter = 0;
	Matrix flipHorizontalMatrix = new Matrix();
	private int mSolvedCounter;
	public int mStartRewardVideo = 0;
	public boolean mRewardVideoLoaded = false;
	public boolean mRewardVideoFailed = false;
	public int mPlusY;
	public  int mBoardHeight = 1;
	protected int mBoardWidth = 1;
	public int mBoardMargin = 1;
	public int mTileWidth = 1;
	float mTileRatio = 1f;

	public int mBoardX = 1;
	public int mBoardY = 1;
	protected int mTileHeight = 1;
	public GUI mGui;
	public int mDisplayScore;
	public int mBiggestSurface;
	public int mTimeBonus;
	long startTime;
	int clrBackgroundAlpha = 50;

	// BACKGROUND STUFF
	int clrBackground = Color.parseColor("#000000");

	// INTERFACE PAINTS
	protected Paint mAlphaPaint;
	protected Paint mLastTapPaint;
	protected Paint mPaintPlayfieldBg;
	protected Paint mPaintInterface;
	protected Paint mPaintInterfaceBorders;
	protected Paint mPaintDialog;
	protected Paint mPaintSprites;
	public Dialog mDialogUndo;
	public Dialog mDialogBooster;
	public Dialog mDialogIntro;
	public Dialog mDialogOutro;
	public Dialog mDialogMessage;
	public Dialog mDialogRestart;
	public Dialog mDialogMoreTiles;
	public Dialog mDialogRocket;
	public Dialog mDialogTutorial;
	protected BoardLogic mLogic;
	protected Rect rectSpriteSrc;
	protected Rect rectSpriteDest;
	public double fps = 0;
	public boolean showFPS = false;
	public boolean mArcadeMode = false;
	public boolean mCustomLevel = false;
	public boolean showedSingleColorDialog = false;
	public boolean showedMovesLimitDialog = false;
	public Boolean mSolved;
	public boolean mBombing = false;
	public boolean mShowHighscore = false;
	public float shiftY = 0;
	int diamondSpawnCounter = 0;
	int diamondSpawnLimit = 5;
	public int mSingleBlockColor = 0;
	public int mSingleBlockX = 0;
	public int mSingleBlockY = 0;
	public int mBombCounter = 0;
	public int mClickMode = CLICKMODE_NORMAL;
	private boolean allowSingleBlocks = false;
	public int nrTilesLeft = 255;
	public Sprite[] mSprites = new Sprite[MAX_SPRITES];
	public int mTopBarHeight = 1;
	public int mTopInterfaceHeight = 1;
	public int mTopBarWiggle = 0;
	public int mBottomInterfaceHeight = 1;

	public int mNrTaps;
	protected int mNrUndos;
	private int mNrAffectedPixels = 0;
	private int mCurrentHintPixels = 0;
	private int mNrAffectedHintPixels = 0;
	public int mHintPixelCounter = -60;
	private int mLastTapCounter = 0;
	public int mLastTapAgo;
	private int tileAnimationCounter;
	public int mDialogOutroFlyout = 0;
	public int mDialogIntroFlyout = 0;
	private int i = 0;
	public int mLastTapX = -100;
	public int mLastTapY;
	protected int mBoardArray[][];
	AnticipateOvershootInterpolator mAi = new AnticipateOvershootInterpolator(1f);
	OvershootInterpolator mLooseOi = new OvershootInterpolator(5f);
	public Score[] scores;
	private int scoreIndex = 0;
	boolean gaveReward = false;
	public Wheel mWheel;
	public int bombRocketY = 0;
	private boolean mTapToFinish = false;
	private int mNrTapsHint = 0;
	public int mBombFlashOpacity = 0;
	protected int mMoreMovesFlashOpacity = 0;
	private final int FLASHTYPEGIFT = 70;
	protected Paint mBombFlashPaint = new Paint();
	Firework mBombFirework;
	Firework mFirework;
	private final int NRHIGHLIGHTFRAMES = 10;
	public final int NRDISPLAYSCOREFRAMES = 70;
	public Activity mActivity;
	PorterDuffXfermode mPdMode;
	int highscore = 0;
	Typeface mTfExistence;
	Typeface mTfEd;
	String mDisplayScoreString = "";
	public String mHighscoreString = "";
	public boolean[][] mHintPixels;
	public int mSpriteAnimationCounter = 0;
	public int mColorBlockAnimationCounter = 0;
	private String msg1;
	private String msg2;
	public int mColorBlockColor = 0;

	public float boardYanimationMargin = 0;

	float dialogAddY = 0;
	public boolean stopMe = false;
	public boolean mRenderWheel = false;
	public int solvedWaitcounter = 0;

	// tutorial hand position, alpha and timing
	public int mTutorialFrameCounter;
	public int tutorialA;
	public int tutorialX;
	public int tutorialY;

	public Game(Context context) {
		mSingleton = Singleton.getInstance();
		mContext = context;
		isRunning = true;
		try {
			// This local shadows the field. If reading fails, highscore stays 0 and the string
			// stays empty.
			Singleton mSingleton = Singleton.getInstance();		
			highscore = mSingleton.getHighscore();
			mHighscoreString = String.format("%,d",highscore);
		} catch (Exception e) {}
	}

	/**
	 * Every exception is swallowed, so a failure leaves the later fields null. mLevelWidth,
	 * mLevelHeight and mTileWidth must be set before this runs, and mBoard must exist before
	 * mLogic and mHintPixels read its size.
	 */
	protected void initObjects() {

		try {
			mSingleton = Singleton.getInstance();
			mBoard = new Board(mLevelWidth,mLevelHeight);
			mCanvas = new Canvas();

			drops = new Drops(0,0,mTileWidth,RNG);

			mBM = mSingleton.getBitmapManager();
			mSM = mSingleton.getSoundManager();
			mLM = mSingleton.getLocalManager();

			
			// mWheel gets the 5f interpolator. Reassigning mLooseOi further down does not change
			// the object the wheel received.
			mWheel = new Wheel(mLooseOi,matrix,handler,mSM);
			mPdMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);

			scores = new Score[10];
			mPaintPlayfieldBg = new Paint();
			mPaintPlayfieldBg.setARGB(255, 250,250, 250);
			mPaintInterface = new Paint();
			mPaintInterface.setARGB(255, 240,240,240);
			mPaintInterface.setFilterBitmap(false);
			mPaintInterface.setTypeface(mSingleton.getTypeface(2));
			mPaintInterface.setAntiAlias(true);
			mPaintInterfaceBorders = new Paint();
			mPaintInterfaceBorders.setARGB(255, 230,230,230);
			mAlphaPaint = new Paint();
			mAlphaPaint.setFilterBitmap(false);
			mLastTapPaint = new Paint();
			mLastTapPaint.setStyle(Paint.Style.FILL);
			mLastTapPaint.setFilterBitmap(false);
			mPaintDialog = new Paint();
			mPaintDialog.setARGB(200, 0,0,0);
			mPaintDialog.setFilterBitmap(false);
			mPaintSprites = new Paint();
			mPaintSprites.setFilterBitmap(false);

			mTfExistence = mSingleton.getTypeface(2);
			mTfEd = mSingleton.getTypeface(2);

			mDialogIntro = new Dialog();
			mDialogOutro = new Dialog();
			mDialogMessage = new Dialog();
			mDialogBooster = new Dialog();
			mDialogUndo = new Dialog();
			mDialogRestart = new Dialog();
			mDialogMoreTiles = new Dialog();
			mDialogTutorial = new Dialog();
			mDialogTutorial.mActive = true;
			mDialogRocket = new Dialog();
			mPrevBoards = new ArrayList<Board>();
			mBombFlashPaint.setColor(Color.BLUE);

			mGui = new GUI(mBM);

			mLogic = new BoardLogic(mBoard.getWidth(), mBoard.getHeight());
			rectSpriteSrc = new Rect();
			rectSpriteDest = new Rect();

			mHintPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

			mOvershootInterpolator = new OvershootInterpolator(1f);
			mAi = new AnticipateOvershootInterpolator(1f);
			mLooseOi = new OvershootInterpolator(3f);
			
			msg1 = new String();
			msg2 = new String();
			
			// Theme entry 19 must parse as an integer alpha and entry 18 as a colour string. A
			// parse failure keeps the defaults of 50 and black.
			clrBackgroundAlpha = Integer.parseInt(mSingleton.getThemeColor(19));
			clrBackground = Color.parseColor(mSingleton.getThemeColor(18));
			
		} catch (Exception e) {}
	}

	/**
	 * Objects must exist before the game and tiles are set up.
	 */
	public void initialise() {

		mSingleton.logToServer("initialise");

		initObjects();
		initGame();
		initTiles();
	}


	// OVERSHOOT //////////////////////////////////////// DIALOGS //
	OvershootInterpolator mOvershootInterpolator;


	public void update() {

		if (mMode == STATE_RUNNING || mMode == STATE_ANIMATING) {

			updateSprites();

			// mHighlightFrameCounter stops at 10 further down, so this check is true on a single
			// frame, the one where the counter sits at 9.
			if (mHighlightFrameCounter == 10-1) {
				finishTapAction();
			}

			mBoard.update();

			// Once started, the outro flyout advances every frame and stop() runs when it reaches
			// 20.
			if (mDialogOutroFlyout > 0) mDialogOutroFlyout++;
			if (mDialogOutroFlyout == 20) stop();
			if (mDialogOutroFlyout == 20 && mRenderWheel == false || mDialogOutroFlyout == 20 && mShowHighscore == true) {
				stop();
			}

			if (mDialogIntroFlyout > 0) {
				mDialogIntroFlyout++;
			}

			if (mDialogIntroFlyout == 32) {
				mDialogIntro.dismiss();
				// The undo dialog opens below the board at alpha 0 when asked for, or by a 1 in 3
				// chance when diamonds are short of one undo.
				if (mSingleton.mAskDiamonds || (mSingleton.getUser().getDiamonds() < mSingleton.mDiamondsPerUndo && RNG.nextInt(3) == 0)) {
					mSingleton.mAskDiamonds = false;
					mDialogUndo.mActive = true;
					mDialogUndo.mY = mBoardHeight + mBoardY;
					mDialogUndo.mAlpha = 0;
				}
			}



			if (mDisplayScore < mScore) {
				// The shown score closes a tenth of the gap each frame. Integer division gives a
				// step of zero once the gap is under 10, so the next line snaps to mScore to stop
				// it stalling. Example: a gap of 95 moves by 9 to 86.
				mDisplayScore = mDisplayScore + ((mScore-mDisplayScore)/10);
				if (mScore-mDisplayScore < 10) mDisplayScore = mScore;
			}
			// A score drop is shown at once, with no easing.
			if (mDisplayScore > mScore) {
				mDisplayScore = mScore;
			}
			if (mScore < 0) mScore = 0;
			if (mDisplayScore < 0) mDisplayScore = 0;

			// Counts 0 to 300 once, then loops 160 to 300, so the first 160 frames play only at
			// the start.
			if (++tileAnimationCounter > 300) tileAnimationCounter = 160;

			mLastTapCounter++;
			if (mLastTapAgo < 400) mLastTapAgo++;

			updateDialogs();

			// Capped so a long session cannot wrap mFrameCounter to a negative value.
			if (mFrameCounter < Integer.MAX_VALUE) mFrameCounter++;
			if (mHighlightFrameCounter < 10) mHighlightFrameCounter++;

			// After 1000 frames the intro flyout starts even without input. From then on it
			// advances every frame until 32 dismisses the intro.
			if (mFrameCounter == 1000) {
				mDialogIntroFlyout++;
			}

			try {
				// scores holds 10 entries. Each entry counts up to NRDISPLAYSCOREFRAMES and then
				// holds. The catch covers scores being null when initObjects failed.
				for (i = 0; i < 10; i++) {
					if (scores[i] != null) {
						if (scores[i].counter < NRDISPLAYSCOREFRAMES) {
							scores[i].counter++;
						}
					}
				}
			} catch (Exception e) {}

			// Starts at -60, so the first hint cycle takes 261 frames. Later cycles run 0 to 200.
			if (++mHintPixelCounter > 200) {
				mHintPixelCounter = 0;
			}

			if (++mSpriteAnimationCounter > 100) {
				mSpriteAnimationCounter = 0;
			}

			// Colour blocks step through colours 0 to 3, changing every 81 frames.
			if (++mColorBlockAnimationCounter > 80) {
				mColorBlockAnimationCounter = 0;
				mColorBlockColor++;
				if (mColorBlockColor > 3) mColorBlockColor = 0;
			}


			if (mNrTaps < 0) mNrTaps = 0;

			// mSolved is a boxed Boolean and must be assigned before a running update, or unboxing
			// it throws.
			if (mSolved) {
				if (mSolvedCounter > 80) {
					mGui.mBackground.updateFireworks();
				}
				mSolvedCounter++;

			}


			// Decays by 0.4 per frame, for example 10 to 4 to 1.6. It only shrinks towards zero.
			if (shiftY > 0) shiftY *= 0.4f;
			if (shakeBlocksCounter > 0) shakeBlocksCounter--;

			mGui.setData(mNrTaps, mBoard.getPar(), mDisplayScore, mScore, mSolved, mBoard.countTilesNoBricks(),mFrameCounter,mSolvedCounter);

			if (mSolved) {
				if (mFirework != null && !mArcadeMode) {
					if (mFirework.mLifetime < 60) {
						mFirework.update();
					}
				}
			}
			if (mBombFirework != null) {
				if (mBombFirework.mLifetime < 60) {
					mBombFirework.update();
				}
			}
			// ATTEMPT ROCKET WITH PARTICLES
			if (this.bombRocketY > 0) {
				// The rocket rises 0.3 tile widths per frame and emits a particle every other
				// frame. The horizontal speed runs from -5 to 6 times 0.05 tile widths, and the
				// lifetime from 10 to 39 frames.
				bombRocketY = (int)(bombRocketY - mTileWidth*0.3f);
				if (mFrameCounter%2 == 0) {
					spawnSprite(SPRITEPARTICLE,5,(int)(mCanvasWidth*0.5f),(int)(bombRocketY+(mCanvasWidth*0.2f)), (RNG.nextInt(12) - 5)*mTileWidth*0.05f, -(RNG.nextInt(8)/10.0f), 0f, -(RNG.nextInt(8)/25.0f),0,0,0,10+RNG.nextInt(30));
				}
			}
			// The bombRocketY > 1 test keeps an idle rocket at 0 from triggering the bomb.
			if (this.bombRocketY <= mCanvasHeight*0.25f && bombRocketY > 1) {
				bombLevel();
			}

			for (int i = 0; i < mFireworks.length; i++) {
				if (mFireworks[i] != null) {
					if (mFireworks[i].mLifetime < 60) {
						mFireworks[i].update();
					}
				}
			}
			if (mBombing) mBombCounter++;

			// The scripted tutorial plays only on level 1.
			if (mBoard.getLevelNr() == 1) {
				doTutorialUpdates();
			}

			doMoreUpdates();


		} // STATE RUNNING

		// Grows with the square of mSolvedCounter and is clamped to the canvas height. On a 2000
		// px canvas, a counter of 20 gives 480 and a counter of 50 gives 3000, clamped to 2000.
		mPlusY = (int)((mCanvasHeight*0.0006*mSolvedCounter*mSolvedCounter));
		if (mPlusY > mCanvasHeight) mPlusY = mCanvasHeight;

		if (mMode == STATE_ANIMATING) {
			if (mSolved) {
				mDialogOutro.mFrame++;
				// The outro accepts a finishing tap after 5% of its frames.
				if (mDialogOutro.mFrame > mDialogOutro.mNrFrames*0.05f) mTapToFinish = true;
			}
		}

		// Drops, sounds and wheel rewards update in every mode, not only while running.
		if (drops != null) drops.update(RNG,mTileWidth,mArcadeMode);
		doSounds();
		doWheelRewards();
	} // END UPDATE




	/**
	 * The hand moves to each of three spots, fades in over 10 frames, then taps 10 frames later.
	 * The script pauses while the more-tiles dialog is open.
	 */
	private void doTutorialUpdates() {

		if (!mDialogMoreTiles.mActive) mTutorialFrameCounter++;
		if (tutorialA < 10) tutorialA++;

		if (mTutorialFrameCounter == 50) {
			tutorialX = (int)(mCanvasWidth*0.39f);
			tutorialY = (int)(mBoardY+mTileWidth*2.9f);
			tutorialA = 0;
		}
		else if (mTutorialFrameCounter == 60) {
			this.handleBoardTap(tutorialX, tutorialY);
		}
		else if (mTutorialFrameCounter == 100) {
			tutorialX = (int)(mCanvasWidth*0.5f);
			tutorialY = (int)(mBoardY+mTileWidth*2.4f);
			tutorialA = 0;
		}



		else if (mTutorialFrameCounter == 110) {
			this.handleBoardTap(tutorialX, tutorialY);
		}

		else if (mTutorialFrameCounter == 150) {
			tutorialX = (int)(mCanvasWidth*0.7f);
			tutorialY = (int)(mBoardY+mTileWidth*2.9f);
			tutorialA = 0;
		}

		else if (mTutorialFrameCounter == 160) {
			this.handleBoardTap(tutorialX, tutorialY);
		}

	}

	/**
	 * Handler() binds to the Looper of the creating thread, so Game must be built on a thread that
	 * has one.
	 */
	protected Handler handler = new Handler() {};
	Context mContext;

	/**
	 * Called by the ads SDK when a rewarded video completes, and grants the reward in game.
	 */
	OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem item) {
            Log.d("adManager", "The user earned the reward.");
            Singleton.getInstance().logToServer("VideoAd Rewarded INGAME");
            rewardUser();
        }
    };
}
