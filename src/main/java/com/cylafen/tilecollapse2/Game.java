/*
 * Runs one level of a tile-removal puzzle on an Android canvas, driven from outside through
 * update(), render() and onTouch(). A board tap floods the group of matching cells into
 * mAffectedPixels, checkFlood removes those tiles and turns them into sprites, and ten updates
 * later update() calls finishTapAction, which applies gravity, recentres the board and checks for
 * a cleared or stuck board. Board state is held both by mBoard and by the int grid mBoardArray,
 * which most methods re-read from mBoard.getBoardArray() before using it. initialise() must run
 * before setLevelBoard and setSurfaceSize, because it creates the GUI, dialogs, logic helper and
 * paints they use. Effects come from a fixed pool of MAX_SPRITES preallocated Sprite slots that
 * spawnSprite reuses.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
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

/**
 * Nearly all state is public or package fields that update, render and onTouch share, so changing
 * a field's meaning affects all three paths.
 */
public class Game {
	public int mScore;
	public SurfaceHolder holder;
	/**
	 * While mClickMode holds this value, handleBoardTap ignores tiles, and a tap outside the
	 * top-right corner launches the bomb rocket. finishLevel also checks this mode to zero the
	 * score and move count of a level solved by bombing.
	 */
	public static final int CLICKMODE_BOMB			= 2;
	private static final int CLICKMODE_NORMAL		= 1;
	public static final int PLAYMODE_NORMAL			= 1;
	public static final int PLAYMODE_ARCADE			= 2;
	/**
	 * Score gathered by the current tap. flood adds the running cell count for each cell, so a
	 * group of n cells yields 1+2+…+n (four cells give 10). undo later subtracts the last value
	 * kept here.
	 */
	public int mAddedScore;
	/**
	 * Experience points worked out by finishLevel for the solved level.
	 */
	protected int mAddedXp;
	/**
	 * Raw coordinates of every touch, stored before any dialog handling, unlike
	 * mLastTapX/mLastTapY, which change only when a board tap lands on a tile.
	 */
	public int lastTapX;
	public int lastTapY;
	// draw and animation frame counter
	public int mFrameCounter;
	/**
	 * Per-cell marks for the current tap, filled by flood, floodBigTile, bomb, the row and column
	 * clears and the code 59 column rule, then read by checkFlood to remove tiles.
	 */
	protected boolean[][] mAffectedPixels;
	/**
	 * Size of the sprite pool; the draw, update and spawn loops all count to this value.
	 */
	public static final int MAX_SPRITES				= 524;
	public static final int SPRITECOLOR				= 214;
	public static final int SPRITEEXPLOSION			= 213;
	public static final int SPRITESHARD				= 210;
	public static final int SPRITEPARTICLE			= 203;
	public static final int SPRITESTAR1_1			= 202;
	public static final int SPRITESTAR1_SMALL		= 211;
	/**
	 * One shared generator for every random choice in the game: particles, hint sampling, bonus
	 * spawns and the undo offer.
	 */
	public static final Random RNG = new Random();
	public Drops drops;


	/////////////////////////////////////////////////////
	// screen position of the sprite being drawn
	int screenX;
	int screenY;
	////////////////////////////////////////////////////
	// play modes
	protected int mPlayMode = PLAYMODE_NORMAL; // 1 = normal play
	// level info
	protected int mLevelWidth; // num of tiles h
	protected int mLevelHeight; //num of tiles v

	// bitmap manager
	public BitmapManager mBM;
	protected TPSoundManager mSM;
	protected LocalManager mLM;
	// declaring board related variables
	public Board mBoard;
	/**
	 * A clone taken when the level is set. restartLevel swaps it in as the live board and clones
	 * it again, so the next restart still starts from the unplayed layout.
	 */
	public Board mStartBoard;
	/**
	 * Reset to 0 by a successful tap and raised by one per update up to NRHIGHLIGHTFRAMES.
	 * finishTapAction fires when an update finds it at NRHIGHLIGHTFRAMES-1, on the tenth update
	 * after the tap, and board taps are accepted only at NRHIGHLIGHTFRAMES, so no second tap can
	 * land before gravity has run.
	 */
	private int mHighlightFrameCounter;
	/**
	 * Undo stack with the newest board at index 0. A board is pushed only when a tap marks more
	 * than one cell.
	 */
	protected ArrayList<Board> mPrevBoards;
	/**
	 * update() runs its game logic only while this holds STATE_RUNNING or STATE_ANIMATING.
	 * finishLevel switches it to STATE_ANIMATING.
	 */
	public int mMode;
	protected boolean isRunning = false;
	public static final int STATE_RUNNING = 4;
	public static final int STATE_ANIMATING = 5;
	// Game interface variables
	protected int mCanvasHeight = 1;
	protected int mCanvasWidth = 1;
	// matrix
	Matrix matrix = new Matrix();
	public int revealCounter = 0;
	/**
	 * Rebuilt in setSurfaceSize; update advances each one only while its mLifetime is below 60.
	 */
	public Firework[] mFireworks = new Firework[4]; 
	public boolean lastLevelInPack = false;
	protected Singleton mSingleton;
	Canvas mCanvas;
	/**
	 * When set, drawTiles sways every row continuously. This is separate from the decaying shake
	 * driven by shakeBlocksCounter.
	 */
	public boolean shakeBlocks = false;
	/**
	 * Set to 14 by bomb hits and counted down once per update. drawTiles multiplies the sway by
	 * this value, so the shake shrinks to nothing over 14 updates.
	 */
	public int shakeBlocksCounter = 0; // counter that triggers the blocks shake animation
	Matrix flipHorizontalMatrix = new Matrix();
	/**
	 * Counts updates since the level was solved. It drives the quadratic mPlusY drop, and
	 * fireworks start after it passes 80.
	 */
	private int mSolvedCounter;
	/**
	 * Any value above 0 makes render show the loading text. doMoreUpdates counts it up and clears
	 * it after 1000 updates.
	 */
	public int mStartRewardVideo = 0;
	public boolean mRewardVideoLoaded = false;
	public boolean mRewardVideoFailed = false;
	public int mPlusY;
	public  int mBoardHeight = 1;
	protected int mBoardWidth = 1;
	public int mBoardMargin = 1;
	/**
	 * Start at 1 so that taps or layout steps that divide by the tile size before setSurfaceSize
	 * cannot divide by zero.
	 */
	public int mTileWidth = 1;
	/**
	 * setSurfaceSize sets this to 2.453/2, about 1.23. Sprite rectangles are tile width times this
	 * ratio tall, so tile sprites are drawn taller than they are wide.
	 */
	float mTileRatio = 1f;

	// offset for board drawing
	public int mBoardX = 1;
	public int mBoardY = 1;
	protected int mTileHeight = 1;
	// gui instance
	public GUI mGui;
	/**
	 * The score shown on screen. update() eases it toward mScore instead of jumping.
	 */
	public int mDisplayScore;
	public int mBiggestSurface; // biggest surface in nr of pixels when played
	public int mTimeBonus;
	/**
	 * Set in initGame. The time bonus is (80000 − elapsed ms) / 5, so solving after 30 s gives
	 * (80000 − 30000) / 5 = 10000 points.
	 */
	long startTime;
	/**
	 * Replaced from the theme in initObjects; render uses it as the board background's base alpha.
	 */
	int clrBackgroundAlpha = 50;

	// BACKGROUND STUFF
	int clrBackground = Color.parseColor("#000000");

	// INTERFACE PAINTS
	protected Paint mAlphaPaint;
	protected Paint mDimPaint;
	protected Paint mPaintPlayfieldBg;
	protected Paint mPaintInterface;
	protected Paint mPaintInterfaceBorders;
	protected Paint mPaintDialog;
	// paint for sprites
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
	// actual rectangle for sprites
	protected Rect rectSpriteDest;
	public double fps = 0;
	public boolean showFPS = false;
	public boolean mArcadeMode = false;
	public boolean mCustomLevel = false;
	public boolean showedSingleColorDialog = false;
	public boolean showedMovesLimitDialog = false;
	/**
	 * Boxed Boolean that update and render test directly, so it has to be set before the first
	 * frame; initGame sets it to false.
	 */
	public Boolean mSolved;
	public boolean mBombing = false;
	public boolean mShowHighscore = false;
	/**
	 * Vertical offset added to tile drawing; update multiplies it by 0.4 each frame, so it dies
	 * out within a few frames.
	 */
	public float shiftY = 0;
	/**
	 * spawnDiamonds sets the counter to 1 and the limit to the amount, capped at 11. doMoreUpdates
	 * then emits one sprite every fourth frame and raises the counter, stopping at limit+1, so an
	 * amount of 3 emits exactly three sprites.
	 */
	int diamondSpawnCounter = 0;
	int diamondSpawnLimit = 5;
	// actual gameplay related variables
	public int mSingleBlockColor = 0; // used to select color of the single
										// block
	public int mSingleBlockX = 0;
	public int mSingleBlockY = 0;
	/**
	 * Counts updates while mBombing is set.
	 */
	public int mBombCounter = 0;
	public int mClickMode = CLICKMODE_NORMAL; // 2 = booster selected, waiting for tap on board
	/**
	 * Set for packs 15, 19 and 22. In those packs a single cell can be removed, removing it does
	 * not count as a move, and isLevelSolvable always returns true.
	 */
	private boolean allowSingleBlocks = false;
	/**
	 * Cached count of non-zero cells in mBoardArray. It is 255 until first computed and is
	 * refreshed by initTiles, setLevelBoard and finishTapAction.
	 */
	public int nrTilesLeft = 255;
	/**
	 * The sprite loops count to MAX_SPRITES instead of using the array length, so the array must
	 * keep that size.
	 */
	public Sprite[] mSprites = new Sprite[MAX_SPRITES];
	public int mTopBarHeight = 1;
	public int mTopInterfaceHeight = 1;
	public int mTopBarWiggle = 0;
	public int mBottomInterfaceHeight = 1;

	/**
	 * Moves used. undo decrements it, and update clamps it at 0 because repeated undos could push
	 * it negative.
	 */
	public int mNrTaps;
	protected int mNrUndos;
	/**
	 * Cells marked by the current tap. flood, bomb and the special rows and columns raise it, and
	 * it decides whether the tap counts and which sound plays.
	 */
	private int mNrAffectedPixels = 0;
	/**
	 * Size of the largest group the hint search has found so far. It is reset to 0 after every
	 * removal and every undo, so the search starts over.
	 */
	private int mCurrentHintPixels = 0;
	private int mNrAffectedHintPixels = 0;
	/**
	 * Cycles from 0 to 200, and the hint glow shows only while it is between 51 and 99. A touch
	 * sets it to −120, so the glow cannot reappear for about 170 updates after any tap.
	 */
	public int mHintPixelCounter = -60;
	/**
	 * Updates since the last in-grid board tap. The more-tiles dialog is offered when it equals
	 * exactly 1040 (levels below 10) or 2200, so the dialog is offered once per idle stretch.
	 */
	private int mLastTapCounter = 0;
	/**
	 * Updates since a tile was hit, capped at 400. Below 20 render draws the tap ripple; above
	 * mSingleton.handTapsAgo the tutorial hand can show.
	 */
	public int mLastTapAgo;
	/**
	 * After it first reaches 300 it loops between 161 and 300.
	 */
	private int tileAnimationCounter;
	/**
	 * Both flyouts stay at 0 until triggered, then count up by one per update. The intro dialog is
	 * dismissed at 32, and the outro may stop the game at 20.
	 */
	public int mDialogOutroFlyout = 0;
	public int mDialogIntroFlyout = 0;
	/**
	 * Shared by drawPrioSprites, updateSprites and other loops, which all reset it. spawnSprite
	 * counts with its own index, so a spawn inside one of those loops leaves it alone.
	 */
	private int i = 0; // shared sprite slot counter
	/**
	 * Starts at −100, so the ripple drawn while mLastTapAgo is still below 20 at level start lands
	 * off-screen.
	 */
	public int mLastTapX = -100;
	public int mLastTapY;
	/**
	 * Local copy of the board grid. handleBoardTap, flood and the gravity passes write into it,
	 * and many methods refresh it from mBoard before reading.
	 */
	protected int mBoardArray[][];
	AnticipateOvershootInterpolator mAi = new AnticipateOvershootInterpolator(1f);
	/**
	 * initObjects replaces this with tension 3, so the booster and bonus pop-ins use 3, not the 5
	 * given here.
	 */
	OvershootInterpolator mLooseOi = new OvershootInterpolator(5f);
	/**
	 * Ring of ten floating score labels. addScore overwrites the slot at scoreIndex and wraps
	 * after 9, and update advances each label's counter up to NRDISPLAYSCOREFRAMES.
	 */
	public Score[] scores;
	private int scoreIndex = 0;
	/**
	 * Ensures doWheelRewards pays out only once. It is never cleared in this class.
	 */
	boolean gaveReward = false;
	public Wheel mWheel;
	/**
	 * Set to the canvas height when a bomb-mode tap launches the rocket. Each update it rises by
	 * 0.3 tile widths. Once it is at or above a quarter of the screen height and still above 1,
	 * bombLevel runs and sets it to −1000, ending the flight. On a 1920 px screen with 90 px tiles
	 * it rises 27 px per update, reaching 480 after about 54 updates.
	 */
	public int bombRocketY = 0;
	/**
	 * Set once the solved outro passes 5 percent of its frames (frame 16 of 300). After that, taps
	 * only push the outro flyout.
	 */
	private boolean mTapToFinish = false;
	/**
	 * Counts taps on the left part of the top bar. From the second tap on, each one plays the hint
	 * sound and reshows the board message.
	 */
	private int mNrTapsHint = 0;
	// used to make the bomb flash
	public int mBombFlashOpacity = 0;
	protected int mRewardFlashOpacity = 0;
	private final int FLASHTYPEGIFT = 70;
	protected Paint mBombFlashPaint = new Paint();
	Firework mBombFirework;
	Firework mFirework;
	private final int NRHIGHLIGHTFRAMES = 10;
	public final int NRDISPLAYSCOREFRAMES = 70;
	public Activity mActivity;
	/**
	 * ADD transfer mode used by drawPrioSprites for particles and stars, so overlapping glows
	 * brighten each other.
	 */
	PorterDuffXfermode mPdMode;
	int highscore = 0;
	Typeface mTfExistence;
	Typeface mTfEd;
	String mDisplayScoreString = "";
	public String mHighscoreString = "";
	// solve-for-me gameplay variables
	public boolean[][] mHintPixels;
	public int mSpriteAnimationCounter = 0; // Used to animate sprites
	public int mColorBlockAnimationCounter = 0; // Used to animate color block
	/**
	 * Two halves of a long intro message, reused on every draw of the intro dialog.
	 */
	private String msg1;
	private String msg2;
	public int mColorBlockColor = 0;

	/**
	 * Starts at the distance from the board top to the screen bottom, so the tiles begin below the
	 * screen. After frame 10, doMoreUpdates scales it by 0.8 each update, sliding the board up
	 * into place.
	 */
	public float boardYanimationMargin = 0;

	/**
	 * Vertical offset for the intro dialog. It starts at three tile widths, decays by 0.8 per
	 * update, and the flyout subtracts from it.
	 */
	float dialogAddY = 0;
	public boolean stopMe = false;
	public boolean mRenderWheel = false;
	/**
	 * Counts render calls while the reward wheel shows. A touch only stops the game once it passes
	 * 180.
	 */
	public int solvedWaitcounter = 0;

	// tutorial hand position, alpha and timing
	public int mTutorialFrameCounter;
	public int tutorialA;
	public int tutorialX;
	public int tutorialY;

	/**
	 * Reads the stored highscore and formats it with locale grouping separators, so 1234567
	 * becomes "1,234,567" in English locales.
	 */
	public Game(Context context) {
		mSingleton = Singleton.getInstance();
		mContext = context;
		isRunning = true;
		try {
			// If reading fails, highscore stays 0 and the string stays empty.
			highscore = mSingleton.getHighscore();
			mHighscoreString = String.format("%,d",highscore);
		} catch (Exception e) {}
	}

	protected void initObjects() {

		// Every step is in one try block, so if any step throws, all later steps are skipped and
		// the exception is dropped.
		try {
			mSingleton = Singleton.getInstance();
			// Built from mLevelWidth/mLevelHeight as they currently stand. setLevelBoard later
			// replaces it with the real level board.
			mBoard = new Board(mLevelWidth,mLevelHeight);
			mCanvas = new Canvas();

			drops = new Drops(0,0,mTileWidth,RNG);

			mBM = mSingleton.getBitmapManager();
			mSM = mSingleton.getSoundManager();
			mLM = mSingleton.getLocalManager();

			
			// The wheel shares this game's matrix, handler and sound manager.
			mWheel = new Wheel(mLooseOi,matrix,handler,mSM);
			mPdMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);

			// Ten slots, matching the wrap in addScore and the fixed loops of 10 in update and
			// initSprites.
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
			mDimPaint = new Paint();
			mDimPaint.setStyle(Paint.Style.FILL);
			mDimPaint.setFilterBitmap(false);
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
			// The tutorial dialog starts active. Level 1's render path draws it until the player
			// has made two taps.
			mDialogTutorial.mActive = true;
			mDialogRocket = new Dialog();
			mPrevBoards = new ArrayList<Board>();
			mBombFlashPaint.setColor(Color.BLUE);

			mGui = new GUI(mBM);

			// Sized from the placeholder board; setLevelBoard resizes it through setLevelSize.
			mLogic = new BoardLogic(mBoard.getWidth(), mBoard.getHeight());
			rectSpriteSrc = new Rect();
			rectSpriteDest = new Rect();

			mHintPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

			mOvershootInterpolator = new OvershootInterpolator(1f);
			mAi = new AnticipateOvershootInterpolator(1f);
			// Replaces the tension-5 instance from the field initialiser; drawPrioSprites uses
			// this one for the booster and bonus growth.
			mLooseOi = new OvershootInterpolator(3f);
			
			msg1 = new String();
			msg2 = new String();
			
			// Theme values are strings: one parsed as an integer alpha, the other passed to
			// Color.parseColor. A bad value throws and leaves the default for it and for anything
			// after it.
			clrBackgroundAlpha = Integer.parseInt(mSingleton.getThemeColor(19));
			clrBackground = Color.parseColor(mSingleton.getThemeColor(18));
			
		} catch (Exception e) {}
	}

	/**
	 * Order matters. initObjects creates the board, dialogs and score slots; initGame fills the
	 * sprite pool and configures the dialogs it just created; initTiles then lays the tiles out.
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

		// Game logic advances only in these two modes. The mPlusY drop, the outro frame counter,
		// drops and the reward checks below run in every mode.
		if (mMode == STATE_RUNNING || mMode == STATE_ANIMATING) {

			// Sprites move first, so sprites spawned later in this same update (rocket and tile
			// particles) first move on the next update.
			updateSprites();

			// Fires once, on the tenth update after a successful tap, because the counter is
			// raised further down in this same update.
			if (mHighlightFrameCounter == NRHIGHLIGHTFRAMES-1) {
				finishTapAction();
			}

			mBoard.update();

			// Once started, the outro flyout advances every frame and stop() runs when it reaches
			// 20, unless the reward wheel shows without a highscore.
			if (mDialogOutroFlyout > 0) mDialogOutroFlyout++;
			// && binds tighter than ||, so the game stops at flyout 20 when no wheel is shown, or
			// when a highscore is shown.
			if (mDialogOutroFlyout == 20 && mRenderWheel == false || mDialogOutroFlyout == 20 && mShowHighscore == true) {
				stop();
			}

			if (mDialogIntroFlyout > 0) {
				mDialogIntroFlyout++;
			}

			// At 32 the intro is gone. The undo and diamond offer then opens if a flag requests
			// it, or on a 1-in-3 chance when the player cannot afford an undo.
			if (mDialogIntroFlyout == 32) {
				mDialogIntro.dismiss();
				if (mSingleton.mAskDiamonds || (mSingleton.getUser().getDiamonds() < mSingleton.mDiamondsPerUndo && RNG.nextInt(3) == 0)) {
					mSingleton.mAskDiamonds = false;
					mDialogUndo.mActive = true;
					mDialogUndo.mY = mBoardHeight + mBoardY;
					mDialogUndo.mAlpha = 0;
				}
			}



			// Moves the displayed score a tenth of the gap per update: 0 toward 1000 goes 100,
			// 190, 271 and so on. Integer division makes the step 0 once the gap is below 10, so
			// the snap is needed to finish.
			if (mDisplayScore < mScore) {
				mDisplayScore = mDisplayScore + ((mScore-mDisplayScore)/10);
				if (mScore-mDisplayScore < 10) mDisplayScore = mScore;
			}
			// A drop in score, for example after undo, is shown at once rather than eased.
			if (mDisplayScore > mScore) {
				mDisplayScore = mScore;
			}
			if (mScore < 0) mScore = 0;
			if (mDisplayScore < 0) mDisplayScore = 0;

			if (++tileAnimationCounter > 300) tileAnimationCounter = 160;

			mLastTapCounter++;
			if (mLastTapAgo < 400) mLastTapAgo++;

			updateDialogs();

			// Capped so it can never overflow into negative values.
			if (mFrameCounter < Integer.MAX_VALUE) mFrameCounter++;
			if (mHighlightFrameCounter < NRHIGHLIGHTFRAMES) mHighlightFrameCounter++;

			// If the player never taps, the intro starts flying out on its own at frame 1000.
			if (mFrameCounter == 1000) {
				mDialogIntroFlyout++;
			}

			try {
				// Uses the shared field i as the loop index.
				for (i = 0; i < 10; i++) {
					if (scores[i] != null) {
						if (scores[i].counter < NRDISPLAYSCOREFRAMES) {
							scores[i].counter++;
						}
					}
				}
			} catch (Exception e) {}

			if (++mHintPixelCounter > 200) {
				mHintPixelCounter = 0;
			}

			if (++mSpriteAnimationCounter > 100) {
				mSpriteAnimationCounter = 0;
			}

			// The colour-cycling tiles change colour every 81 updates through colours 0 to 3.
			// flood and handleBoardTap read mColorBlockColor to decide what those tiles match.
			if (++mColorBlockAnimationCounter > 80) {
				mColorBlockAnimationCounter = 0;
				mColorBlockColor++;
				if (mColorBlockColor > 3) mColorBlockColor = 0;
			}


			// undo decrements moves, so this keeps the move count from going below zero.
			if (mNrTaps < 0) mNrTaps = 0;

			if (mSolved) {
				if (mSolvedCounter > 80) {
					mGui.mBackground.updateFireworks();
				}
				mSolvedCounter++;

			}


			// Damps the vertical tile offset toward 0.
			if (shiftY > 0) shiftY *= 0.4f;
			if (shakeBlocksCounter > 0) shakeBlocksCounter--;

			// The GUI holds no game state of its own; it receives this snapshot every update.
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
				// The rocket climbs 0.3 tile widths per update and emits a particle from the
				// screen centre every second frame.
				bombRocketY = (int)(bombRocketY - mTileWidth*0.3f);
				if (mFrameCounter%2 == 0) {
					spawnSprite(SPRITEPARTICLE,5,(int)(mCanvasWidth*0.5f),(int)(bombRocketY+(mCanvasWidth*0.2f)), (RNG.nextInt(12) - 5)*mTileWidth*0.05f, -(RNG.nextInt(8)/10.0f), 0f, -(RNG.nextInt(8)/25.0f),0,0,0,10+RNG.nextInt(30));
				}
			}
			// The lower bound of 1 excludes both the resting value 0 and the −1000 set by
			// bombLevel, so bombLevel runs only once per launch.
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

			// Level 1 plays the scripted demo taps.
			if (mBoard.getLevelNr() == 1) {
				doTutorialUpdates();
			}

			doMoreUpdates();


		} // STATE RUNNING

		// Grows with the square of mSolvedCounter: at 20 it is 0.0006 × 400 = 24 percent of the
		// canvas height, and by 41 it exceeds the height and is clamped.
		mPlusY = (int)((mCanvasHeight*0.0006*mSolvedCounter*mSolvedCounter));
		if (mPlusY > mCanvasHeight) mPlusY = mCanvasHeight;

		if (mMode == STATE_ANIMATING) {
			if (mSolved) {
				mDialogOutro.mFrame++;
				// With 300 outro frames the threshold is 15, so taps begin finishing the level
				// from frame 16.
				if (mDialogOutro.mFrame > mDialogOutro.mNrFrames*0.05f) mTapToFinish = true;
			}
		}

		if (drops != null) drops.update(RNG,mTileWidth,mArcadeMode);
		doOutroRewards();
		doWheelRewards();
	} // END UPDATE




	/**
	 * Scripted demo for level 1. At frames 50, 100 and 150 it moves the hand to a point in board
	 * coordinates and restarts its fade, and ten frames later it taps there through
	 * handleBoardTap, just as a player would. The counter pauses while the more-tiles dialog is
	 * open. Fifty frames between taps is more than the ten needed for each tap to settle.
	 */
	private void doTutorialUpdates() {

		if (!mDialogMoreTiles.mActive) mTutorialFrameCounter++;
		if (tutorialA < 10) tutorialA++;

		if (mTutorialFrameCounter == 50) {
			// On a 1080 px wide canvas this puts the hand at x = 421, 2.9 tile widths below the
			// board top.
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
	 * Created with the no-argument constructor, which binds it to the creating thread's Looper, so
	 * Game has to be built on a thread that has one.
	 */
	protected Handler handler = new Handler() {};
	Context mContext;

	/**
	 * Callback passed to showRewardedAd; when the reward is granted it calls rewardUser.
	 */
	OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem item) {
            Log.d("adManager", "The user earned the reward.");
            Singleton.getInstance().logToServer("VideoAd Rewarded INGAME");
            rewardUser();
        }
    };

    /**
     * Pays one wheel reward when the wheel is shown or in arcade mode. Type 3 gives 10 diamonds
     * and 10 sprites, type 2 gives 5 and 5, and type 4 gives 10000 points. Any other value leaves
     * gaveReward false, so the check repeats every update until a payable type appears.
     */
    protected void doWheelRewards() {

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
                    // Each sprite starts at the screen centre with a random sideways speed of up
                    // to half a tile either way, an upward speed of half a tile, and a positive
                    // DVY that pulls it back down.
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

    /**
     * Everything runs inside one try block; any exception is logged and stops the game.
     */
    private void updateDialogs() {

        try {
            // The frame rises until it passes mNrFrames and then stops, so the equality below is
            // true on exactly one update and the level message is queued once.
            if (mDialogIntro.mFrame <= mDialogIntro.mNrFrames)
                mDialogIntro.mFrame++;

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

            // Offered only while between 1 and 69 tiles remain and the level is neither solved,
            // arcade, nor showing the restart dialog.
            if (((mBoard.getLevelNr() < 10) && (mLastTapCounter == 1040)) || ((mBoard.getLevelNr() >= 10) && (mLastTapCounter == 2200))) {// Tap counters for Story mode
                if (nrTilesLeft > 0 && nrTilesLeft < 70 && !mSolved && !mArcadeMode && !mDialogRestart.isActive()) {
                    mDialogMoreTiles.start(mLM.mStrMoreBlocks1, mLM.mStrMoreBlocks2, mLM.mStrMoreBlocks3);
                }
            }
            // Level id 1 gets a separate idle prompt when only white blocks remain, timed by a
            // layout metric.
            if (mLastTapCounter == mGui.mMetrics.onlyWhiteTapCounter && mBoard.getLevelId()==1 && mLogic.boardOnlyWhite(mBoardArray)) {// Tap counter for Tutorial Level 1
                if (!mSolved && !mArcadeMode && !mDialogRestart.isActive()) {
                    mDialogMoreTiles.start(mLM.mStrMoreBlocks4, mLM.mStrMoreBlocks5, mLM.mStrMoreBlocks6);
                    mSingleton.logToServer("mStrMoreBlocks4 Tutorial White blocks dialog");
                }
            }

            // Slides the booster dialog up a third of the remaining distance per update: from 900
            // toward 300 it goes 700, then 567. Integer steps become 0 within two pixels, so it
            // settles just short of centre. Alpha rises by 10 up to 160.
            if (mDialogBooster.mY > (mCanvasHeight - mDialogBooster.mHeight) / 2) {
                mDialogBooster.mY -= (mDialogBooster.mY - (mCanvasHeight - mDialogBooster.mHeight) / 2) / 3;
                mDialogBooster.mAlpha += 10;
                if (mDialogBooster.mAlpha > 160) mDialogBooster.mAlpha = 160;
            }

            // Frame 1 is set by a booster or GUI tap. The rocket then advances every update and
            // emits particles every second frame until it passes mNrFrames (200) and is dismissed.
            if (mDialogRocket.mFrame > 0) {
                mDialogRocket.mFrame++;
                if (mFrameCounter % 2 == 0) {
                    int screenX = (int) (mCanvasWidth * 0.5f);
                    int screenY = mDialogRocket.mY + mDialogRocket.mHeight;
                    spawnSprite(SPRITEPARTICLE, 5, screenX, screenY,
                            (RNG.nextInt(12) - 5) * mTileWidth * 0.05f, -(RNG.nextInt(8) / 10f), 0.0f, -(RNG.nextInt(8) / 25f),
                            0, 0, 0, RNG.nextInt(30) + 10);
                }
            }
            if (mDialogRocket.mFrame > mDialogRocket.mNrFrames) mDialogRocket.dismiss();

            // The three extra moves and the diamond charge are applied here, when the animation
            // reaches frame 80, not at the tap that started it.
            if (mDialogRocket.mFrame == 80) {
                mDialogMessage.showMessage("You now have three more moves!");
                mSingleton.sendBoosterToServer("boostermoremoves");
                mSingleton.getUser().deltaDiamonds(0 - mSingleton.mDiamondsPerBooster);
                mBoard.mPar += 3;
                spawnStarCircle((int) (mCanvasWidth * 0.5f), mDialogRocket.mY + mDialogRocket.mHeight, true);
                // Reuses the shared field i; spawnSprite counts with its own local index, so the
                // loop is not disturbed.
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

            // Alpha climbs to 120 even while the dialog is closed, so every opening path resets
            // mAlpha to 0 to fade it in again.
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
            // Rounds fps × 10000 and divides by 10, so an fps value of 0.0601 is logged as 60.1.
            String tempStr = "FPS: " + Math.round(fps * 10000f) / 10f;
            tempStr += " S: " + mCanvasWidth + "x" + mCanvasHeight;
            mSingleton.logToServer(tempStr);
        }

        // Decays the intro offset by 20 percent per update: with 90 px tiles it starts at 270 and
        // goes 216, then 172.8.
        if (mFrameCounter > 2)
            dialogAddY = dialogAddY * 0.8f;

        if (mFrameCounter > 10)
            boardYanimationMargin = boardYanimationMargin * 0.8f;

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
        // Ends the diamond burst once the counter passes the limit; see spawnDiamonds.
        if(diamondSpawnCounter==diamondSpawnLimit+1) diamondSpawnCounter=0;

        if(mStartRewardVideo>0){
            mStartRewardVideo++;
            if(mStartRewardVideo>1000) mStartRewardVideo=0;
        }
        if(mTopBarWiggle>0){
            mTopBarWiggle--;
        }
    }

    /**
     * Every 40 frames it samples up to 10 random cells and floods from the first non-empty one.
     * The result replaces the hint only if the group is at least as large as the current best, so
     * the hint settles on the largest group seen since the last move. Uses the shared field i.
     */
    private void updateHintPixels() {
        if (mFrameCounter % 40 == 0) {
            mNrAffectedHintPixels = 0;
            boolean[][] pixelsTempArr = new boolean[mBoard.getWidth()][mBoard.getHeight()];
            mBoardArray = mBoard.getBoardArray();
            // Try up to 10 random tiles; flood the first non-empty one
            for (i = 0; i < 10; ++i) {
                int tilex, tiley;
                tilex = RNG.nextInt(mBoard.getWidth());
                tiley = RNG.nextInt(mBoard.getHeight());

                if (mBoardArray[tilex][tiley] > 0) {
                    floodHint(pixelsTempArr, tilex, tiley, mBoardArray[tilex][tiley], 0);
                    // The >= lets a group of equal size replace the current one, so the hint can
                    // move between equally large groups.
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

    /**
     * Derives every pixel size from the surface: margins, tile size, board position and dialog
     * sizes. It then rebuilds the fireworks and drops and re-lays the tiles, so the board must
     * already be set.
     */
    public void setSurfaceSize(int width, int height) {
        mBoardArray = mBoard.getBoardArray();
        if (mBoardArray != null) {
            if(!mArcadeMode) mFirework = new Firework(width / 2, height, (width / 16) * 0.2f, true, mBoardArray);
        }
        mBombFirework = new Firework(width / 2, height, (width / 16) * 0.2f, false);
            // Lifetime 1000 keeps the bomb firework idle, since update advances fireworks only
            // while mLifetime is below 60.
            mBombFirework.mLifetime = 1000;
        mCanvasWidth = width;
        mCanvasHeight = height;

        // Margin is 0 by default, 1.5 percent of the width in arcade mode, and 6 percent on
        // non-arcade square screens (height/width ≤ 1.37). A 1080×1920 screen has a ratio of 1.78,
        // so it is wide and keeps margin 0.
        mBoardMargin = 0;
        if(mArcadeMode) mBoardMargin = (int)(width*0.015f);
        mGui.squareScreen = (float) mCanvasHeight / (float) mCanvasWidth <= 1.37;
        mGui.wideScreen = (float) mCanvasHeight / (float) mCanvasWidth >= 1.6;
        if (mGui.squareScreen && !mArcadeMode) mBoardMargin = (int) (mCanvasWidth * 0.06f);

        mBoardWidth = mCanvasWidth - (mBoardMargin * 2);
        // Integer division: 1080 px over 9 columns gives 120 px tiles. The board height adds 23
        // percent of a tile, so 10 rows give 1200 + 27 = 1227.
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
            // Centres the board between the top bar and 1.12 bottom bars. For 1920 px high: top
            // bar 192, bottom bar 211 (236 scaled), (1920 − 192 − 236)/2 + 192 − 1227/2 = 746 +
            // 192 − 613 = 325.
            mBoardY = (mCanvasHeight - mTopBarHeight - (int) (mBottomInterfaceHeight * 1.12f)) / 2 + mTopBarHeight - mBoardHeight / 2;

        }
        if (mArcadeMode) {
            // Arcade boards sit at the bottom, above a strip 1.2 tiles high and the margin.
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
        // The message dialog starts on its last frame, so no message animates until one is set.
        mDialogMessage.mFrame = mDialogMessage.mNrFrames;

        mDialogIntro.mX = 0;
        mDialogOutro.mX = 0;
        mDialogBooster.mX = 0;
        mDialogUndo.mX = 0;
        mDialogRestart.mY = ((mBoardHeight - mDialogRestart.mHeight) / 2) + mBoardY;
        mDialogOutro.mY = mCanvasHeight / 2;
        mDialogBooster.mY = mBoardHeight + mBoardY;
        mDialogUndo.mY = mBoardHeight + mBoardY;

        // Arcade tiles fit 12 across minus a share of the margins: 1080/12 − 16.2/6 = 87 px. This
        // is applied after mBoardHeight is computed, so the board height still uses the
        // column-based width.
        int arcadeTileWidth = (int) (mCanvasWidth / 12 - ((mCanvasWidth * 0.015f) / 6f));
        if (mArcadeMode)
            mTileWidth = arcadeTileWidth;

        if (mCanvasWidth > 1) {
            mSingleton.surfaceWidth = mCanvasWidth;
            Log.v("", "setSurfaceSize mCanvasWidth " + mCanvasWidth);
        }
            // When their bitmaps are loaded, these heights replace the ones set above.
            if (mBM.mDialogTutBitmap != null) mDialogTutorial.mHeight = mBM.mDialogTutBitmap.getHeight();
            if (mBM.mDialogBoosterBitmap != null) mDialogUndo.mHeight = mBM.mDialogBoosterBitmap.getHeight();
            // Places the tutorial dialog so that its bottom edge sits at 70 percent of the board
            // height.
            mDialogTutorial.mY = (int) (mBoardHeight * 0.7f) + mBoardY - mDialogTutorial.mHeight;
        mBoard.setCanvasHeight(mCanvasHeight);
        mSingleton.previousBoardWidth=mBoard.getWidth();
        mGui.setSurfaceSize(width, height, mBoardHeight, mBoardMargin, mBoardY);
            if (mBM.mDialogBgBitmap != null) mDialogIntro.mHeight = mBM.mDialogBgBitmap.getHeight();
        mDialogIntro.mY = mCanvasHeight / 2 - mDialogIntro.mHeight / 2;
        dialogAddY = mTileWidth * 3;
        // The board starts just below the screen; doMoreUpdates shrinks this margin to slide it
        // in.
        boardYanimationMargin = mCanvasHeight - mBoardY;
        mTileRatio=2.453f/2;
        for (int i = 0; i < mFireworks.length; ++i) {
            mFireworks[i] = new Firework(mCanvasWidth / 2, mCanvasHeight, (mCanvasWidth / 16) * 0.2f, false);
        }
        drops.reset(0, 0, new Random(), mCanvasWidth, mCanvasHeight);
        // Recomputes each tile's canvas position with the new tile size.
        initTiles();
    }

    /**
     * Installs a level board and updates the GUI, logic size, hint grid and the per-level flags
     * (custom, arcade, single blocks). Needs initObjects to have run, because it uses mGui, mLogic
     * and the dialogs.
     */
    public void setLevelBoard(Board board) {
        mBoard = board;
        // The untouched copy that restartLevel returns to.
        mStartBoard = mBoard.clone();

        if(mBoard.getType().equals("customlevel")) {
            mCustomLevel = true;
        }

        mLevelWidth = mBoard.getWidth();
        mLevelHeight = mBoard.getHeight();

        mGui.setLevelName(mBoard.getLevelName(), mBoard.getLevelNr(), mBoard.getTheme());

        mLogic.setLevelSize(mLevelWidth, mLevelHeight);

        mHintPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

        // Custom levels never show the moves-limit or single-colour walkthrough dialogs.
        if(mBoard.getType().equals("customlevel")) {
            showedMovesLimitDialog = true;
            showedSingleColorDialog = true;
        }

        nrTilesLeft = nrTilesLeft();

        if(mBoard.mPackId== 19 || mBoard.mPackId== 15 || mBoard.mPackId== 22) {
            allowSingleBlocks = true;
        }

        // Level number 9999 switches on arcade mode. Elsewhere the same number skips the
        // solvability check, multiplies small groups by 25 and disables the board slide.
        if(mBoard.getLevelNr() == 9999) {
            mArcadeMode = true;
        }

        // The first two levels skip the intro dialog and open the welcome dialog instead.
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

    /**
     * Resets the per-attempt counters. mHighlightFrameCounter starts at NRHIGHLIGHTFRAMES, so the
     * first board tap is accepted at once and finishTapAction does not fire before any tap.
     */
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

        mHighlightFrameCounter = NRHIGHLIGHTFRAMES;

        startTime = SystemClock.elapsedRealtime();

        if(mSingleton.getSoundManager().mSoundEnabled) {
            mSM.playMusic(mSM.SndMusic1);
        }

        initTiles();
    }

    /**
     * The intro gets 10000 frames, so it stays until its flyout dismisses it. The restart and
     * more-tiles dialogs start on their last frame until something starts them.
     */
    public void initDialogs() {
        mDialogIntro.mNrFrames = 10000;

        mDialogOutro.mNrFrames = 300;
        mDialogOutro.mFrame = 0;
        mDialogOutro.mActive = false;

        // The message dialog is refreshed only when the board has a message; otherwise it keeps
        // its previous text.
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

    /**
     * Puts a fresh inactive Sprite in every pool slot and marks each score label as finished with
     * a counter of 1000, beyond NRDISPLAYSCOREFRAMES. undo, restart and row shifts call this too,
     * so all effects in flight vanish at that moment.
     */
    public void initSprites() {
        try {
            // Bounded by both MAX_SPRITES and the array length.
            for (i = 0; i < MAX_SPRITES && i < mSprites.length; i++) {
                mSprites[i] = new Sprite(0, 0, 0);
                mSprites[i].mActive = false;
            }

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

    /**
     * Runs every update but pays out only on the exact outro frames 162 and 180, which mFrame
     * passes once while the solved level animates. Stars: 2 if moves are within par, 3 if the
     * score also meets the three-star score, so par 8, 7 moves and enough points earn the level's
     * diamonds.
     */
    private void doOutroRewards() {
        int stars = 1;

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

            if (stars >= 3) {
                if (mDialogOutro.mFrame == 162) {
                    mSingleton.getUser().deltaDiamonds(mSingleton.mDiamondsPerLevel);
                    spawnDiamonds(mSingleton.mDiamondsPerLevel);
                }
            }

            // Tying or beating the best solution adds 10000 points at frame 180 with a pale flash,
            // provided some score was earned.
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

    /**
     * Draws the frame back to front: board backdrop, removed-tile sprites, tiles, the single-block
     * pointer, flashes, GUI text, booster and undo dialogs, the tap ripple, the bomb flash, intro
     * or tutorial, loading text and the hand. An exception anywhere logs and stops the game.
     */
    protected void render(Canvas canvas) {
        try {
            int tmpAlpha;

            if(mArcadeMode&&!mSolved) {

                // In arcade mode the frame alpha fades 3 per outro frame from 160, so it is 100
                // after 20 frames.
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
                    tmpAlpha = mGui.clam(clrBackgroundAlpha - 3 * mDialogOutro.mFrame, 0, clrBackgroundAlpha);
                    // Extra alpha during the intro: 110 until frame 28, then falling by 6 per
                    // frame to 0 at frame 47.
                    tmpAlpha += mGui.clam(280 - 6 * mFrameCounter, 0, 110);

                    if (!mSolved) {
                        // Adds a brief pulse only when the sine exceeds 5530/5550 ≈ 0.9964, near
                        // each peak of a cycle about 1257 frames long, worth up to 60 alpha.
                        tmpAlpha += mGui.clam(((int) (Math.sin(mFrameCounter / 200.0f) * 5550) - 5530), 0, 20) * 3;

                    }
                    if (tmpAlpha > 0) {
                        mPaintInterface.setColor(clrBackground);
                        mPaintInterface.setAlpha(tmpAlpha);

                        mPaintInterface.setStyle(Paint.Style.STROKE);
                        mPaintInterface.setStrokeWidth(mTileWidth * 0.056f);

                        // Drawn twice with the same rectangle, once as a stroke and once as a
                        // fill, so the stroke width thickens the edge of the filled shape.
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
                // Blocks in the left four columns get the bitmap mirrored, so it points right
                // toward the block. Rows are spaced by mTileWidth, the same value as mTileHeight
                // outside arcade mode.
                if (mSingleBlockX < 4) {
                    flipHorizontalMatrix.setScale(-1, 1);
                    flipHorizontalMatrix.postTranslate(mBoardX + mSingleBlockX * mTileWidth + mTileWidth * 0.74f + mBM.mDialogTutBitmap.getWidth(), mBoardY + mSingleBlockY * mTileWidth + mTileWidth * 0.8f);
                    canvas.drawBitmap(mBM.mDialogTutBitmap, flipHorizontalMatrix, mPaintInterface);
                } else {
                    canvas.drawBitmap(mBM.mDialogTutBitmap, mBoardX + mSingleBlockX * mTileWidth - mBM.mDialogTutBitmap.getWidth() + mTileWidth * 0.26f, mBoardY + mSingleBlockY * mTileWidth + mTileWidth * 0.8f, mPaintInterface);
                }

                if(!mDialogMoreTiles.isActive()) {
                    mGui.drawUndoDialog(canvas);
                }
            }

            if (mRewardFlashOpacity > 0) {
                mRewardFlashOpacity -= 5;
                mBombFlashPaint.setAlpha(mRewardFlashOpacity);
                canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mBombFlashPaint);
            }

            // Display value only; it goes negative after 80 s, and finishLevel clamps its own
            // copy.
            mTimeBonus = (int)((80000-(SystemClock.elapsedRealtime()-startTime))/5);

            mGui.drawText(canvas, mLastTapAgo, mSM.mSoundEnabled, mArcadeMode, mTopBarWiggle);

            if(mDialogBooster.mActive) {
                drawBoosterDialog(canvas);
            }
            if(mDialogUndo.mActive) {
                mGui.drawUndoDialog(canvas, mDialogUndo);
            }

            if(mLastTapAgo<20) {
                // The ripple grows as (a+5)×a×0.01 tiles while fading as (20−a)×25: ten updates
                // after a tap it is 1.5 tiles with alpha 250.
                float rippleSize = (mLastTapAgo + 5) * mLastTapAgo * mTileWidth * 0.01f;
                tmpAlpha = mGui.clam((20-mLastTapAgo)*25, 0, 255);
                mPaintSprites.setAlpha(tmpAlpha);
                rectSpriteSrc.set(0, 0, mBM.mTouchBitmap.getWidth() - 1, mBM.mTouchBitmap.getHeight() - 1);
                rectSpriteDest.set((int) (mLastTapX - rippleSize), (int) (mLastTapY - rippleSize), (int) (mLastTapX + mTileWidth * 0.3f + rippleSize), (int) (mLastTapY + mTileWidth * 0.3f + rippleSize));
                canvas.drawBitmap(mBM.mTouchBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                mPaintSprites.setAlpha(255);
            }

            // Drawn after the ripple and dialogs so the flash covers them.
            if (mBombFlashOpacity > 0) {
                mBombFlashOpacity -= 5;
                mBombFlashPaint.setAlpha(mBombFlashOpacity);
                canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mBombFlashPaint);
            }

            renderOutroDialog(canvas);

            // On level 1 the tutorial dialog replaces the intro for the first two moves and keeps
            // the intro dismissed.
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

            // The hand hint appears only after a long idle, on levels below 5, with no
            // single-block pointer, no walkthrough shown yet and no bomb in progress.
            if(mLastTapAgo>mSingleton.handTapsAgo&&mSingleBlockColor==0&&!showedSingleColorDialog&&mBoard.getLevelNr()<5&&!mSolved&&!mBombing) {
                mGui.drawTutorialHand(canvas);
            }

            if(mRenderWheel) {
                solvedWaitcounter++;
            }

        } catch (Exception e) {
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
        // Overwrites the oldest label once ten are in use.
        scores[scoreIndex].x = x;
        scores[scoreIndex].y = y;
        scores[scoreIndex].setScore(gotScore);
        scores[scoreIndex].counter = 0;

        scoreIndex++;
        if(scoreIndex>9) {
            scoreIndex=0;
        }
    }

    /**
     * Lays out the booster menu in units of the bomb icon's width: a title, a bomb row from 1.0 to
     * 2.3 icon widths, a more-moves row from 2.42 to 3.72, then a video button or loading text.
     * onTouch tests taps against the same multiples of that width.
     */
    private void drawBoosterDialog(Canvas c) {
        int leftStart = (int)(mTileWidth * 0.5f);

        mDimPaint.setARGB(mDialogBooster.mAlpha, 0,0,0);
        c.drawRect(0,0, mCanvasWidth, mCanvasHeight, mDimPaint);


        // Border
        mPaintInterface.setARGB(200, 40,42,123);
        mPaintInterface.setStyle(Paint.Style.STROKE);

        // The border is stroked 0.1 tile outside the filled background on every side.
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
        float iconSize = mBM.mIconBoosterBombBitmap.getWidth();
        float topPadding = iconSize * 0.6f;
        float leftPadding = iconSize * 0.8f;


        mPaintInterface.setARGB(255, 244, 250, 251);
        c.drawRoundRect(leftStart + leftPadding*0.5f, mDialogBooster.mY + topPadding + 1.0f*iconSize,
                mCanvasWidth - leftStart - leftPadding*0.5f, mDialogBooster.mY + topPadding + 2.3f*iconSize ,
                mCanvasWidth * 0.03f,
                mCanvasWidth * 0.03f,
                        mPaintInterface);
        c.drawRoundRect(leftStart + leftPadding*0.5f, mDialogBooster.mY + topPadding + 2.42f*iconSize,
                mCanvasWidth - leftStart - leftPadding*0.5f, mDialogBooster.mY + topPadding + 3.72f*iconSize ,
                mCanvasWidth * 0.03f,
                mCanvasWidth * 0.03f,
                        mPaintInterface);


        // Booster icons and text
        // Icon1
        c.drawBitmap(mBM.mIconBoosterBombBitmap, leftPadding,
                                                    mDialogBooster.mY + topPadding + 1.15f*iconSize,
                        null);

        // Icon2
        rectSpriteSrc.set(0,0,110,110);
        // The second icon is a fixed 110 px square from the icon sheet, scaled to 14 percent of
        // the canvas width.
        float icon2Y = mDialogBooster.mY + topPadding + 2.57f*iconSize;
        rectSpriteDest.set((int)leftPadding,
                (int)icon2Y,
                (int)(leftPadding + mCanvasWidth * 0.14f),
                (int)(icon2Y + mCanvasWidth * 0.14f));
        c.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest,       null);

        // Text (booster)
        mPaintInterface.setARGB(255, 255,255,255);
        mPaintInterface.setTypeface(mSingleton.getTypeface(4));
        mPaintInterface.setAntiAlias(true);

        leftPadding = leftPadding + 1.2f*iconSize;
        mPaintInterface.setTextAlign(Paint.Align.CENTER);

        // Boosters (title bar text)
        mPaintInterface.setTextSize(0.65f*iconSize);
        mPaintInterface.setLetterSpacing(-0.04f);

        // Draw background of text
        mPaintInterface.setARGB(255,0,0,0);
        // The title is drawn in black 0.02 icon widths lower and then in white on top, giving a
        // shadow.
        c.drawText(mLM.mStrBoosters, mCanvasWidth * 0.5f, mDialogBooster.mY + topPadding + 0.47f*iconSize, mPaintInterface);

        mPaintInterface.setARGB(255,255,255,255);
        mPaintInterface.setStyle(Paint.Style.FILL);

        c.drawText(mLM.mStrBoosters, mCanvasWidth * 0.5f, mDialogBooster.mY + topPadding + 0.45f*iconSize, mPaintInterface);

        // Booster description text
        mPaintInterface.setTextAlign(Paint.Align.LEFT);
        mPaintInterface.setTextSize(0.36f*iconSize);
        mPaintInterface.setTypeface(mSingleton.getTypeface(4));
        mPaintInterface.setARGB(255,30,30,30);
        c.drawText("SKIP LEVEL", leftPadding , mDialogBooster.mY + topPadding + 1.6f*iconSize, mPaintInterface);
        c.drawText("MORE MOVES", leftPadding , mDialogBooster.mY + topPadding + 3f*iconSize, mPaintInterface);

        mPaintInterface.setTextSize(iconSize * 0.25f);
        mPaintInterface.setTextSize(iconSize * 0.25f);
        mPaintInterface.setTypeface(mSingleton.getTypeface(2));

        c.drawText("Skip the level with a bomb.", leftPadding , mDialogBooster.mY + topPadding + 2.0f*iconSize, mPaintInterface);
        c.drawText("Get 3 more moves.", leftPadding , mDialogBooster.mY + topPadding + 3.4f*iconSize, mPaintInterface);

        // MORE MOVES button ad banner
        if (mSingleton.mAdManager.rewardedAdLoaded) {
            // The video button appears only while a rewarded ad is loaded; otherwise the loading
            // text takes its place.
            c.drawBitmap(mBM.mBoosterVideoBitmap, mCanvasWidth / 2 - mBM.mBoosterVideoBitmap.getWidth() / 2, mDialogBooster.mY + topPadding + 4.0f*iconSize, null);
        }
        else {
            mPaintInterface.setTextAlign(Paint.Align.CENTER);
            mPaintInterface.setARGB(255,255,255,255);
            c.drawText(mLM.mStrLoading, mCanvasWidth / 2, mDialogBooster.mY + topPadding + 4.5f*iconSize, mPaintInterface);
        }
    }

    // Intro sequence
    private void drawIntroDialog(Canvas c) {
        // Draws the level intro card: dimmed backdrop, card bitmap, level name and number,
        // description or par goal, and optional icons and detail line, all offset by dialogAddY so
        // the card slides in and flies out.
        int fadeIn;

        // Offset from left and right border
        float borderOffset = mCanvasWidth * 0.025f;

        // Each frame of the flyout subtracts flyout × 0.8 tiles, so the card accelerates upward:
        // at flyout 5 with 100 px tiles it moves 400 px that frame.
        dialogAddY -= mDialogIntroFlyout * mTileWidth * 0.8f;

        // Background
        if (mDialogIntro.mFrame < mDialogIntro.mNrFrames) {
            // The backdrop starts opaque and loses 4 alpha per frame from frame 5, reaching its
            // floor of 140 at frame 34. Each flyout step then removes another 25.
            int alpha = mGui.clam(255 - ((mFrameCounter - 5) * 4), 140, 255);
            alpha = mGui.clam(alpha - (mDialogIntroFlyout * 25), 0, 255);
            if (alpha > 0) {
                mPaintInterface.setARGB(alpha, 0, 0, 0);
                c.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mPaintInterface);
            }

            // Text fades in 18 alpha per frame from frame 10 and is fully opaque by frame 25.
            fadeIn = mGui.clam((mFrameCounter - 10) * 18, 0, 255);

            mPaintInterface.setAlpha(fadeIn);
            mPaintInterface.setARGB(fadeIn, 255, 255, 255);
            mPaintInterface.setAntiAlias(true);
            mPaintInterface.setTextAlign(Paint.Align.CENTER);

            // Draw background
            int centerX = mDialogIntro.mWidth / 2;
            float fontSize = 0;
            float descriptionY = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroDescriptionY + dialogAddY;

            c.drawBitmap(mBM.mDialogBgBitmap, borderOffset, mDialogIntro.mY + dialogAddY, mPaintInterface);

            // Level name
            mPaintInterface.setTypeface(mSingleton.getTypeface(1));
            mPaintInterface.setLetterSpacing(0);
            fontSize = mCanvasWidth * 0.09f;
            // Names longer than 13 characters get a smaller font so they fit.
            if (mBoard.getLevelName().length() > 13) {
                fontSize = mCanvasWidth * 0.08f;
            }
            mPaintInterface.setTextSize(fontSize);
            float levelNameTextY = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroTitleY + dialogAddY;
            mPaintInterface.setARGB(fadeIn, 20, 20, 20);
            c.drawText(mBoard.getLevelName(), centerX, levelNameTextY, mPaintInterface);
            // Level number name
            float levelNameSubtextY = mDialogIntro.mY + mDialogIntro.mHeight * 0.075f + dialogAddY;
            mPaintInterface.setARGB(fadeIn, 255, 255, 255);
            mPaintInterface.setTextSize(mCanvasWidth * 0.035f);
            mPaintInterface.setTypeface(mSingleton.getTypeface(2));
            c.drawText("Level " + mBoard.getFakeLevelNr(), centerX, levelNameSubtextY, mPaintInterface);

            // Level description
            mPaintInterface.setARGB(fadeIn, 20, 20, 20);

            mPaintInterface.setStrokeWidth(2);
            mPaintInterface.setARGB(fadeIn, mGui.mMetrics.mIntroDescriptionR, mGui.mMetrics.mIntroDescriptionG, mGui.mMetrics.mIntroDescriptionB);
            fontSize = mCanvasWidth * 0.053f;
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
                    // Splits at the first space at or after index 26, so the second line starts
                    // with that space. Messages of 25 or 26 characters have no such index and stay
                    // on one line.
                    if (splitPos > 0) {
                        msg1 = mBoard.getLoadMessage().substring(0, splitPos);
                        msg2 = mBoard.getLoadMessage().substring(splitPos);

                        c.drawText(msg1, centerX, descriptionY, mPaintInterface);
                        c.drawText(msg2, centerX, descriptionY + (fontSize * 1.3f), mPaintInterface);
                    } else {
                        c.drawText(mBoard.getLoadMessage(), centerX, descriptionY, mPaintInterface);
                    }
                } else {
                    // Short message fits on a single line
                    c.drawText(mBoard.getLoadMessage(), centerX, descriptionY, mPaintInterface);
                }
            } else {
                fontSize = mCanvasWidth * 0.053f;
                mPaintInterface.setTextSize(fontSize);

                c.drawText(mLM.mStrSolveThisLevel1, centerX, descriptionY, mPaintInterface);
                c.drawText(mLM.getStrSolveThisLevel2(mBoard.getPar()), centerX, descriptionY + (fontSize * 1.25f), mPaintInterface);
            }
            // Reset letter spacing
            mPaintInterface.setLetterSpacing(0);

            // Prompt to show single block IAP
            if (allowSingleBlocks) {
                // The icon blinks (shown 7 of every 16 frames) until frame 56, then stays visible.
                if (mFrameCounter % 16 > 8 || mFrameCounter > 56) {
                    float iconX = mDialogIntro.mWidth * 0.78f;
                    float iconY = mDialogIntro.mY + mDialogIntro.mHeight * 0.315f + dialogAddY;

                    rectSpriteSrc.set(0, 110, 110, 220);
                    rectSpriteDest.set((int) iconX,
                            (int) iconY,
                            (int) (iconX + mBoardWidth * 0.13),
                            (int) (iconY + mBoardWidth * 0.13f));
                    c.drawBitmap(
                            mBM.mIconBoosterMoreMovesBitmap,
                            rectSpriteSrc,
                            rectSpriteDest,
                            mPaintInterface);
                }
            }

            // The moves and difficulty block is drawn only when the layout metrics give it a
            // position.
            if (mGui.mMetrics.mIntroMovesX > 0) {
                fontSize = mCanvasWidth * 0.047f;
                mPaintInterface.setTextSize(fontSize);
                c.drawText(mBoard.getPar() + " " + mLM.mStrMoves, mCanvasWidth * mGui.mMetrics.mIntroMovesX, mDialogIntro.mHeight * mGui.mMetrics.mIntroMovesY + dialogAddY + mDialogIntro.mY, mPaintInterface);
                c.drawText(mBoard.getDifficulty(), mCanvasWidth * mGui.mMetrics.mIntroDifficultyX, mDialogIntro.mHeight * mGui.mMetrics.mIntroDifficultyY + dialogAddY + mDialogIntro.mY, mPaintInterface);

                float iconX = mDialogIntro.mWidth * mGui.mMetrics.mIntroIconMovesX;
                float iconY = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroIconMovesY + dialogAddY;

                rectSpriteSrc.set(435, 115, 535, 215);
                rectSpriteDest.set((int) iconX,
                        (int) iconY,
                        (int) (iconX + mCanvasWidth * mGui.mMetrics.mIntroIconMovesSize),
                        (int) (iconY + mCanvasWidth * mGui.mMetrics.mIntroIconMovesSize));
                c.drawBitmap(
                        mBM.mIconBoosterMoreMovesBitmap,
                        rectSpriteSrc,
                        rectSpriteDest,
                        mPaintInterface);


                iconX = mDialogIntro.mWidth * mGui.mMetrics.mIntroIconDifficultyX;
                iconY = mDialogIntro.mY + mDialogIntro.mHeight * mGui.mMetrics.mIntroIconDifficultyY + dialogAddY;

                rectSpriteSrc.set(535, 115, 635, 215);
                rectSpriteDest.set((int) iconX,
                        (int) iconY,
                        (int) (iconX + mCanvasWidth * mGui.mMetrics.mIntroIconDifficultySize),
                        (int) (iconY + mCanvasWidth * mGui.mMetrics.mIntroIconDifficultySize));
                c.drawBitmap(
                        mBM.mIconBoosterMoreMovesBitmap,
                        rectSpriteSrc,
                        rectSpriteDest,
                        mPaintInterface);
            }

            // Optional level details line
            if (mGui.mMetrics.mIntroDetailsY > 0) {
                // The detail line fades in from frame 30, twice as fast as the main text.
                fadeIn = mGui.clam((mFrameCounter * 2 - 60) * 18, 0, 255);

                // Detail texts
                mPaintInterface.setTextSize(mCanvasWidth * mGui.mMetrics.mIntroDetailsS);
                mPaintInterface.setARGB(fadeIn, mGui.mMetrics.mIntroDetailsR, mGui.mMetrics.mIntroDetailsG, mGui.mMetrics.mIntroDetailsB);

                // Display level goal
                if (mBoard.hasLoadMessage()) {
                    // The line starts 4 percent of the width lower and slides up over the first 40
                    // intro frames.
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
        // Arcade boards are drawn in place without the slide-in.
        if (mBoard.getLevelNr() == 9999) {
            boardYanimationMargin = 0f;
        }

        // Iterating all tiles this way ensures the tiles in the front are drawn last
        for (int j = mBoard.getHeight() - 1; j >= 0; j--) {
            // Rows are drawn bottom-up, so tiles further down the screen are painted over the ones
            // above them.
            for (int i = 0; i < mBoard.getWidth(); i++) {

                Tile t = mBoard.mTiles[i][j];
                int shakeMarginX = 0;
                if (shakeBlocks) {
                    // Continuous sway: rows with a lower index swing more, amplitude (12 − j) ×
                    // 0.008 tiles. mFrameCounter/2 is integer division, so the phase changes every
                    // second frame.
                    shakeMarginX = (int)(Math.sin((mFrameCounter / 2) + (j *14)) * mTileWidth * (12 - j) * 0.008f);
                }
                if (shakeBlocksCounter > 0) {
                    // The bomb shake replaces the sway. The sine part is truncated to whole pixels
                    // before multiplying, so with 100 px tiles it is at most 4 px × 14 = 56 px and
                    // shrinks as the counter runs down.
                    shakeMarginX = (int)(Math.sin((shakeBlocksCounter * 2)) * mTileWidth * 0.04f);
                    shakeMarginX *= shakeBlocksCounter;
                }

                if (t != null) {
                    // Jiggle bounce height: at jiggle 5 it is |sin(1) × 5 × 0.11| ≈ 0.46 tile
                    // heights.
                    int animatedH = Math.abs((int)(Math.sin(t.mJiggle * 0.2f) * (10 - t.mJiggle) * mTileHeight * 0.11f));

                    int drawX = t.mCanvasX + mBoardMargin + shakeMarginX;
                    int drawY = (int)(t.mCanvasY - animatedH + boardYanimationMargin);

                    // Apply the vertical shift offset
                    if (shiftY > 0) {
                        drawY += shiftY;
                    }

                    // Don't draw tiles while they are still above the visible board area
                    if (drawY > mBoardY + mBoardHeight - (mTileHeight * (mBoard.getMaxRows() + 1)) + boardYanimationMargin) {
                        // Tiles higher than the board's visible rows (getMaxRows plus one tile
                        // above the bottom) are skipped.
                        mGui.drawTile(c, t.mType, drawX, drawY, mSpriteAnimationCounter, mColorBlockColor, mColorBlockAnimationCounter, mTileWidth, mTileHeight, mPaintSprites);
                    }

                    // Hint
                    if (mHintPixelCounter > 50 && mHintPixelCounter < 100) {
                        if (mHintPixels.length > 0 && mHintPixels[i][j]) {

                            // A diagonal light band: brightness is a triangle wave over i + j that
                            // moves as mHintPixelCounter rises. Folding at 32 caps b at 224, so
                            // only code 8's cap of 128 ever limits it.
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

                            int fadeIn = mGui.clam(b, 0, maxAlpha);

                            if (fadeIn > 0) {
                                mPaintSprites.setAlpha(fadeIn);
                                c.drawBitmap(mBM.mTileLightwhiteBitmap, drawX, drawY, mPaintSprites);
                                mPaintSprites.setAlpha(255);
                            }

                        }
                    }

                    // Particles for moving tiles of type 54 and 56
                    if (t.mType == 54 || t.mType == 56) {
                        // Tiles with codes 54 and 56 trail a particle each time they are drawn
                        // while moving down. The spawn happens in the draw path, so the trail
                        // density depends on the frame rate.
                        if (t.mVY > 0) {
                            spawnSprite(SPRITEPARTICLE, 5,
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

    /**
     * Draws the tile-shaped sprites left by removals. Each sprite's mQueue sets its inset as a
     * percent of the bitmap size: 100 − clamp((queue + 8) × 6), so queue 0 gives 52, queue 4 gives
     * 28, and queue 9 or more gives 0, the full tile. Uses the shared field i.
     */
    private void drawSprites(Canvas canvas, Sprite[] spriteArray) {

        // spriteArray needs at least MAX_SPRITES entries, or this throws
        // ArrayIndexOutOfBoundsException. Null and inactive slots are skipped.
        for (i = 0; i < MAX_SPRITES; i++) {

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

            // Insets scale with the source bitmap's size, not with mTileWidth.
            float newTileWidthDiff = mBM.mTileDarkblueBitmap.getWidth() / 100f * newTileWidth;
            float newTileHeightDiff = mBM.mTileDarkblueBitmap.getHeight() / 100f * newTileWidth;

            rectSpriteDest.set(screenX + (int) newTileWidthDiff, screenY + (int) newTileHeightDiff, screenX + mTileWidth - (int) newTileWidthDiff, (int) (screenY + (mTileWidth * mTileRatio) - (int) newTileHeightDiff));
            rectSpriteSrc.set(0,0,mBM.mTileDarkblueBitmap.getWidth() - 1,mBM.mTileDarkblueBitmap.getHeight() - 1);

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
                // Code 59 is drawn unscaled at its position, and only while its queue is above 0.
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
                // The four arcade sprites draw only once the inset is below 50, meaning a queue of
                // 1 or more.
                canvas.drawBitmap(mBM.mTileArcade1Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 94 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 95 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade3Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 96 && newTileWidth < 50) {
                canvas.drawBitmap(mBM.mTileArcade4Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if ((spriteArray[i].mSprite == SPRITESHARD) && spriteArray[i].mQueue == 0) {

                // spinning shard, rotated around its center
                matrix.reset();
                // Shards spin about their centre, one degree per frame, offset 50° per pool slot
                // so neighbouring shards differ.
                matrix.postTranslate(-mBM.mShardBitmap.getWidth() / 2, -mBM.mShardBitmap.getHeight() / 2);
                matrix.postRotate(0 - ((mFrameCounter + (i * 50)) % 360));
                matrix.postTranslate(screenX, screenY);
                canvas.drawBitmap(mBM.mShardBitmap, matrix, mPaintSprites);

            } else if (thisSprite == 97) {
                // big tiles cover 2x2 tiles
                rectSpriteDest.set(screenX + (int) (2f * newTileWidthDiff), screenY + (int) (2f * newTileHeightDiff), screenX + (mTileWidth * 2) - (int) (2f * newTileWidthDiff), (int) (screenY + (mTileWidth * 2 * mTileRatio) - (int) (2f * newTileHeightDiff)));
                rectSpriteSrc.set(0,0,mBM.mTileBig.getWidth() - 1,mBM.mTileBig.getHeight() - 1);
                canvas.drawBitmap(mBM.mTileBig, rectSpriteSrc, rectSpriteDest, mPaintSprites);
            } else if (thisSprite == 100) {
                rectSpriteDest.set(screenX + (int) (2f * newTileWidthDiff), screenY + (int) (2f * newTileHeightDiff), screenX + (mTileWidth * 2) - (int) (2f * newTileWidthDiff), (int) (screenY + (mTileWidth * 2 * mTileRatio) - (int) (2f * newTileHeightDiff)));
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

    /**
     * Draws the glow sprites (particles and stars) with ADD blending, plus the booster, bonus and
     * code 99 sprites. The transfer mode is set per sprite and cleared at the end, because
     * mPaintSprites is shared with tile drawing. Uses the shared field i.
     */
    public void drawPrioSprites(Canvas cn, Sprite[] s) {
        float tw = mTileWidth, growth;
        i = 0;
        while (i < MAX_SPRITES) {
            if (s[i] != null && s[i].mActive) {
                int x = s[i].getX();
                int y = s[i].getY();
                if (s[i].mSprite == SPRITEPARTICLE && s[i].mQueue == 0) {
                    // Particle size is (55 − lifetime)/55 × 0.9 tiles added on each side: at
                    // lifetime 25 that is about 0.49 tiles.
                    growth = ((55 - s[i].mLifeTime) / 55.0f) * (tw * 0.9f);

                    mPaintSprites.setXfermode(mPdMode);
                    rectSpriteSrc.set(0, 0, mBM.mParticleBitmap.getWidth() - 1, mBM.mParticleBitmap.getHeight() - 1);
                    rectSpriteDest.set((int) (x - growth), (int) (y - growth), (int) (x + (tw * 0.3F + growth)), (int) (y + (tw * 0.3F + growth)));
                    cn.drawBitmap(mBM.mParticleBitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                } else if (s[i].mSprite == SPRITESTAR1_1 && s[i].mQueue == 0) {
                    mPaintSprites.setXfermode(mPdMode);
                    rectSpriteSrc.set(0, 0, mBM.mSpriteStar2Bitmap.getWidth() - 1, mBM.mSpriteStar2Bitmap.getHeight() - 1);

                    growth = ((40 - s[i].mLifeTime) / 40.0f) * (tw * 0.5f);
                    // The +500 puts the alpha at 255 for every lifetime up to 40, so big stars are
                    // drawn fully opaque. Small stars add 100, giving 227 at lifetime 20.
                    mPaintSprites.setAlpha(mGui.clam(((40 - s[i].mLifeTime) * 255) / 40 + 500, 0, 255));

                    if (mTileWidth - growth > 0) {
                        rectSpriteDest.set((int) (x - growth), (int) (y - growth), (int) (x + (tw + growth)), (int) (y + (tw + growth)));
                        cn.drawBitmap(mBM.mSpriteStar2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    }
                    mPaintSprites.setAlpha(255);
                } else if (s[i].mSprite == SPRITESTAR1_SMALL && s[i].mQueue == 0) {
                    mPaintSprites.setXfermode(mPdMode);
                    // Small stars lose 10 percent of their speed on every draw, so how far they
                    // travel depends on the draw rate.
                    s[i].mVY *= 0.9f;
                    s[i].mDVY *= 0.9f;
                    s[i].mVX *= 0.9f;
                    rectSpriteSrc.set(0, 0, mBM.mSpriteStar2Bitmap.getWidth() - 1, mBM.mSpriteStar2Bitmap.getHeight() - 1);
                    growth = ((40 - s[i].mLifeTime) / 40.0f) * (tw * 0.5f);
                    mPaintSprites.setAlpha(mGui.clam(((40 - s[i].mLifeTime) * 255) / 40 + 100, 0, 255));

                    if (mTileWidth - growth > 0) {
                        rectSpriteDest.set((int) (x - growth), (int) (y - growth), (int) (x + ((tw * 0.5f) + growth)), (int) (y + ((tw * 0.5f) + growth)));
                        cn.drawBitmap(mBM.mSpriteStar2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    }
                    mPaintSprites.setAlpha(255);
                } else if (s[i].mSprite == 56 ) {
                    mPaintSprites.setXfermode(null);
                    rectSpriteSrc.set(0, 0, mBM.mTileBooster.getWidth() - 1, mBM.mTileBooster.getHeight() - 1);

                    // Growth follows the overshoot curve over the first 15 lifetime steps. Opacity
                    // is (30 − lifetime) × 20, clamped, so lifetime 20 gives 200 and 30 or more is
                    // invisible.
                    float mul = s[i].mLifeTime / 15.0f;
                    if (mul>1) mul = 1; // clamp
                    float overshootEffect = mLooseOi.getInterpolation(mul);
                    growth = tw * overshootEffect * 0.8F;

                    rectSpriteDest.set((int) (x - growth), (int) (y - (growth*1.23f)), (int) (x + (tw + growth)), (int) (y + (tw*1.23F + growth*1.23f)));
                    int opac = (30 -s[i].mLifeTime) * 20;
                    if (opac > 255) opac = 255;
                    if (opac < 0) opac = 0;
                    mPaintSprites.setAlpha(opac);
                    cn.drawBitmap(mBM.mTileBooster, rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    mPaintSprites.setAlpha(255);
                } else if (s[i].mSprite == 54) {
                    // bonus tile
                    mPaintSprites.setXfermode(null);
                    rectSpriteSrc.set(0, 0, mBM.mTileBonus[1].getWidth() - 1, mBM.mTileBonus[1].getHeight() - 1);

                    float mul = s[i].mLifeTime / 15.0f;
                    if (mul > 1) mul = 1; // clamp
                    float overshootEffect = mLooseOi.getInterpolation(mul);
                    growth = tw * overshootEffect * 0.8F; // float in
                    rectSpriteDest.set((int) (x - growth), (int) (y - (growth * 1.23f)), (int) (x + (tw + growth)), (int) (y + (tw * 1.23F + growth * 1.23f)));
                    int opac = (30 - s[i].mLifeTime) * 20;
                    if (opac > 255) opac = 255;
                    if (opac < 0) opac = 0;
                    mPaintSprites.setAlpha(opac);
                    cn.drawBitmap(mBM.mTileBonus[1], rectSpriteSrc, rectSpriteDest, mPaintSprites);
                    mPaintSprites.setAlpha(255);
                }  else if (s[i].mSprite == 99) { // more moves booster sprite
                    // Code 99 uses a fixed sub-rectangle of the icon sheet, drawn 1.4 tiles wide
                    // with mPaintInterface at whatever alpha that paint last had.
                    rectSpriteSrc.set(408, 0, 518, 102);
                    rectSpriteDest.set(x, y, x + (int) (tw * 1.4f),  y + (int) (tw * 1.42f));
                    cn.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);
                }
            }
            i++;
        }
        mPaintSprites.setXfermode(null);
    }

    /**
     * Advances every active sprite with a non-zero code. Particles spawned here go into the first
     * free slot, so a slot after i is also advanced in this same pass. Any exception is logged and
     * the rest of the pass is skipped.
     */
    public void updateSprites() {
        try {
            i = 0;
            while (i < MAX_SPRITES) {
                if (mSprites[i] != null && mSprites[i].isActive() && mSprites[i].mSprite != 0) {
                    mSprites[i].update();
                    // Code 99 sprites leave a particle trail every fifth frame.
                    if (mSprites[i].mSprite == 99 && mFrameCounter % 5 == 0) {
                        // more moves booster special effects!
                        int x = mSprites[i].mX;
                        int y = mSprites[i].mY;
                        spawnSprite(SPRITEPARTICLE, 5, x, y, 0.05F * ((RNG.nextInt(12) - 5) * mTileWidth), (-(RNG.nextInt(8) / 10.0f)), 0.0f, ( -(RNG.nextInt(8) / 25.0f)), 0, 0, 0, 10 + (RNG.nextInt(30)));
                    }
                }
                i++;
            }
        } catch (Exception e) {
            mSingleton.logToServer("CRASH: updateSprites " + e.toString());
        }
    }

    /**
     * Uses the first inactive slot. Null slots are skipped, so slots must be allocated in advance.
     * Returns false when all MAX_SPRITES are in use.
     */
    public Boolean spawnSprite (int animation, int sprite, int x, int y, float vx, float vy, float dvx, float dvy, int targetx, int targety, int queue, int lifetime) {
        // Scans from slot 0 on every call, so the cost grows with the number of live sprites. The
        // first argument becomes the draw code mSprite and the second goes to setType.
        int i = 0;
        while (i < MAX_SPRITES) {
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

    /**
     * Routes a tap by priority: wheel close, outro, intro, restart dialog, more-tiles dialog,
     * message, bomb mode, top bar, then booster menu, undo dialog or board, then bottom buttons
     * and the arcade quit corner. Each dialog branch that returns consumes the tap.
     */
    public void onTouch(int x, int y) {
        lastTapX = x;
        lastTapY = y;

        // Every touch advances the tutorial status and postpones the hint glow.
        mDialogTutorial.mStatus++;
        mHintPixelCounter = -120;

        if (mRenderWheel && solvedWaitcounter > 180) stop();
        if (mTapToFinish) {
            mDialogOutroFlyout ++;
            return; // ignore taps while we showed the outro
        }
        // The first tap during the intro starts its flyout and queues the board message; later
        // intro taps fall through.
        if (mDialogIntro.isActive() && mDialogIntroFlyout == 0) {
            mDialogIntroFlyout ++;
            // set initial message
            if (mBoard.hasMessage()) {
                mDialogMessage.setMessage(mBoard.getMessage());
            }
            return; // ignore other taps
        }

        // A tap above the bottom bar confirms the restart; a tap on the bar only closes the
        // dialog.
        if (mDialogRestart.isActive()) {
            if (y < mCanvasHeight - mBottomInterfaceHeight)
                restartLevel();
            mDialogRestart.dismiss();
            return;
        }
        if (mDialogMoreTiles.isActive()) {
            mDialogMoreTiles.dismiss();
            return;
        }

        // In bomb mode an open message does not block the tap, so the bomb tap still launches.
        if (mDialogMessage.isActive() && mClickMode == CLICKMODE_NORMAL) {
            mDialogMessage.dismiss();
            return;
        }

        // firstly, check if we're currently busy with a bomb
        boolean leftBombMode = false;
        // Bomb mode: a tap in the top-right corner (x > 80 percent, y < 20 percent) cancels it;
        // any other tap launches the rocket. The mode stays set through bombLevel, which is how
        // finishLevel knows the level was bombed.
        if (mClickMode == CLICKMODE_BOMB) { // bomb booster
            if (x > mCanvasWidth * 0.8F && y < mCanvasHeight* 0.2f) {
                mClickMode = CLICKMODE_NORMAL;
                leftBombMode = true;
            } else bombRocketY = mCanvasHeight;
        }

        // check tap on top bar:
        boolean tappedTopbarUndoButton = false;

        // Top bar: the right 30 percent opens the undo dialog unless this tap just cancelled bomb
        // mode; other taps count toward the hint message.
        if (y < mTopBarHeight) {
            if (x > mCanvasWidth * 0.7F && !leftBombMode) {
                mDialogUndo.mActive = true;
                mDialogUndo.mY = mBoardHeight + mBoardY;
                mDialogUndo.mAlpha = 0;
                tappedTopbarUndoButton = true;
            } else {
                mNrTapsHint++;
                if (mNrTapsHint >= 2) {
                    mSM.playSound(TPSoundManager.SndHint1);
                    if (!mBoard.getMessage().equals("")) {
                        Singleton.getInstance().logToServer("TAP for hint");
                        mDialogMessage.setMessage(mBoard.getMessage());
                    }
                }
                // Only reachable when leftBombMode is set, since otherwise any x above 0.7 takes
                // the undo branch.
                if (x > mCanvasWidth * 0.85F) showFPS = !showFPS;
                // Makes the top bar wiggle for 30 updates.
                mTopBarWiggle = 30;
            }
        }
        // check tap bottom buttons:
        // if booster menu currently select:
        if (mDialogBooster.mActive) {
            // menu area is dialogBooster y, height
            float top = mDialogBooster.mY, bottom = top + (mDialogBooster.mHeight), touchY = y;
            // A tap outside the booster menu closes it without any other effect.
            if (touchY < top || touchY > bottom) {
                mDialogBooster.mActive = false; // clicked outside menu
                return;
            }
            // clicked on button
            float margin = 0.4f * mBM.mIconBoosterBombBitmap.getWidth();
            // Rows are hit-tested in multiples of the bomb icon width starting 0.4 icon widths
            // below the menu top.
            float buttonsTop = margin + top;
            if (touchY > buttonsTop + (1.0f * mBM.mIconBoosterBombBitmap.getWidth()) && touchY < buttonsTop + (2.3f * mBM.mIconBoosterBombBitmap.getWidth())) {
                // The bomb row bombs the level at once, with no rocket flight.
                if (mSingleton.getUser().getNrBoosterBomb() > 0) {
                    mClickMode = CLICKMODE_BOMB;
                    bombLevel();
                } else mDialogMessage.showMessage("You don't have any bombs!");
                mDialogBooster.mActive = false;
                return;
            } else
            if (touchY > buttonsTop + (2.42f * mBM.mIconBoosterBombBitmap.getWidth()) && touchY < buttonsTop + (3.72f * mBM.mIconBoosterBombBitmap.getWidth())) {
                if (mSingleton.getUser().getNrBoosterMoreMoves() > 0) {
                    // start animation
                    mDialogRocket.mFrame = 1;

                    // Only the rocket animation starts here; the moves and the charge come at its
                    // frame 80 in updateDialogs.
                    mSM.playSound(TPSoundManager.SndBooster1);
                } else mDialogMessage.showMessage("You don't have any move boosters!");
                mDialogBooster.mActive = false;
                return;
            } else
            if (touchY > buttonsTop + (3.73f * mBM.mIconBoosterBombBitmap.getWidth()) && touchY < top + (mDialogBooster.mHeight * 0.9f)) {
                // view ad
                mSingleton.logToServer("dialog Booster button start rewarded ad");

                // The video row reaches from 3.73 icon widths to 90 percent of the menu height.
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
                // Inside the undo dialog, the right 55 percent plays a video. With no ad loaded, a
                // player holding fewer than 100 diamonds gets the reward directly.
                if (x > mCanvasWidth* 0.45F) {

                    Singleton.getInstance().logToServer("mDialogUndo tap Play Video");

                    try {
                        if (mSingleton.mAdManager.rewardedAdLoaded) {

                            Singleton.getInstance().logToServer("mDialogUndo Showing rewarded ad");
                            mSingleton.mAdManager.showRewardedAd(mActivity, listener);
                        } else {

                            if (mSingleton.getUser().getDiamonds() < 100) {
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
            // The undo dialog closes after any tap, whichever branch ran.
            mDialogUndo.mActive = false;
            return;
        } else {
            // The board is tapped only when neither the booster menu nor the undo dialog is open.
            handleBoardTap(x, y);
        }
        // Taps in the bottom bar also go to the buttons; a board tap there misses the grid, since
        // the row index falls past the last row.
        if (y > mCanvasHeight - mBottomInterfaceHeight) {
            handleGUITap(x, y);
        }

        // In arcade mode the top-left corner (24 percent by 20 percent) quits.
        if (mArcadeMode) {
            // quit button arcade mode
            if (x < mCanvasWidth* 0.24F && y < mCanvasHeight* 0.2F) stop();
        }
    }

	/**
	 * Turns a tap into a move: finds the cell, resolves colour-cycling and big tiles, floods or
	 * applies the special code's effect, pushes an undo board, removes the marked tiles, and
	 * decides whether the move counts and what score it adds.
	 */
	private void handleBoardTap(int x, int y) {
		// determine what tile is under this tap. 
		int	i;
		int	j;
		// The ratio canvas/(canvas − 2 × margin) is integer division and equals 1 for any margin
		// under a quarter of the width, so the column is (x − margin)/tile: x = 500 with 120 px
		// tiles gives column 4. The row uses y − mBoardY, so y = 700 with mBoardY 325 gives row 3.
		i = ((x - mBoardMargin) / mTileWidth) * (mCanvasWidth / (mCanvasWidth - mBoardMargin * 2)); 
		j = (y - mBoardY) / mTileHeight;
		// Ignored while bomb mode waits or while the previous tap has not settled.
		if (i >=0 && i < mBoard.getWidth() && j >= 0 && j < mBoard.getHeight() && mClickMode != CLICKMODE_BOMB && mHighlightFrameCounter == NRHIGHLIGHTFRAMES) { // user clicked on tile
			int oldTile = 0;
			// Visited marks for this flood only.
			boolean[][] done = new boolean[mBoard.getWidth()][mBoard.getHeight()];
			mBoardArray = mBoard.getBoardArray();

			mNrAffectedPixels = 0;
			mAffectedPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()]; // tiles affected by this tap
			for (int i2 = 0; i2 < mBoard.getWidth(); i2++) {
				for (int j2 = 0; j2 < mBoard.getHeight(); j2++) {
					mAffectedPixels[i2][j2] = false;
				}
			}

			oldTile = mBoardArray[i][j];
			// Any in-grid tap resets the idle timer, even one that removes nothing.
			mLastTapCounter = 0;
			// Colour-cycling tiles count as their current colour: with mColorBlockColor 1, code 91
			// floods as code 2.
			if (oldTile == 91) {
				if (mColorBlockColor == 0) {
					oldTile = 9;
				} else if (mColorBlockColor == 1) {
					oldTile = 2;
				} else if (mColorBlockColor == 2) {
					oldTile = 4;
				} else if (mColorBlockColor == 3) {
					oldTile = 14;
				} 
			} else if (oldTile == 70) {
				if (mColorBlockColor == 0) {
					oldTile = 5;
				} else if (mColorBlockColor == 1) {
					oldTile = 15;
				} else if (mColorBlockColor == 2) {
					oldTile = 16;
				}  else if (mColorBlockColor == 3) {
					oldTile = 17;
				}
				
			} else if (oldTile == 0) {
				// could cycle through 4 large blocks at this position, if they are there...
				if (i>0 && mBoardArray[i-1][j] == 97) {
					// Big tiles store their code only in the top-left cell, so a tap on an empty
					// cell looks left, up and up-left for an anchor and moves i, j onto it. The
					// checks run in sequence, so one tap can move twice.
					i--;
					oldTile = 97;
				}
				if (j>0 && mBoardArray[i][j-1] == 97) {
					j--;
					oldTile = 97;
				} 
				if (i>0 && j>0 && mBoardArray[i-1][j-1] == 97) {
					i--;
					j--;
					oldTile = 97;
				} 	

				
				if (i>0 && mBoardArray[i-1][j] == 100) {
					i--;
					oldTile = 100;
				}
				if (j>0 && mBoardArray[i][j-1] == 100) {
					j--;
					oldTile = 100;
				}
				if (i>0 && j>0 && mBoardArray[i-1][j-1] == 100) {
					i--;
					j--;
					oldTile = 100;
				} 	
				
				
				
				if (i>0 && mBoardArray[i-1][j] == 102) {
					i--;
					oldTile = 102;
				}
				if (j>0 && mBoardArray[i][j-1] == 102) {
					j--;
					oldTile = 102;
				} 
				if (i>0 && j>0 && mBoardArray[i-1][j-1] == 102) {
					i--;
					j--;
					oldTile = 102;
				} 	
				
				if (i>0 && mBoardArray[i-1][j] == 104) {
					i--;
					oldTile = 104;
				}
				if (j>0 && mBoardArray[i][j-1] == 104) {
					j--;
					oldTile = 104;
				} 
				if (i>0 && j>0 && mBoardArray[i-1][j-1] == 104) {
					i--;
					j--;
					oldTile = 104;
				}
			}

			if (oldTile > 0 && oldTile <= 116) {
				mAddedScore = 0; // in case of a cascade, it will be added upon
				try {
					// The three part cells are temporarily filled with code+1 so the flood sees
					// all four cells, and cleared back afterward.
					if (isBigTile(oldTile)) {
						fillBoardArrayBigTileParts(oldTile);
						floodBigTile(done, i, j, oldTile, 0);
						removeBoardArrayBigTileParts(oldTile);
					} else {
						flood(done, i, j, oldTile, 0);
					}
				} catch (Exception e) {
					
				}
				// if used with big tile, check that it finds at least more then 4 connected pixels - if not, big block can stay
				// this prevents from having to select the block in a special way (all 4 parts)
				if (isBigTile(oldTile) && mNrAffectedPixels < 5) {
					// A big tile touched by fewer than five cells adds no score; checkFlood also
					// leaves it in place.
					mAddedScore = 0;
				}
				
				// If bomb was picked up, remove whole row of pixels!
				if (oldTile == 50 || oldTile == 52) {
					// Codes 50 and 52 mark the whole row and detonate any 53 found in it. Each
					// cell is counted again, so the tap always passes the more-than-one-cell test,
					// and the score is set to 150, not added.
					for (int i2 = 0; i2 < mBoard.getWidth(); i2++) {
						mAffectedPixels[i2][j] = true;
						if (mBoardArray[i2][j] == 53) {
							bomb(i2, j);
							mSM.playSound(TPSoundManager.SndBlast);
							shakeBlocksCounter = 14;
						}						
						mNrAffectedPixels++;				
						mAddedScore = 150;
						mSM.playSound(TPSoundManager.SndLaser);
					}
				}
				// If rocket was picked up, remove a column of pixels
				if (oldTile == 51 || oldTile == 52) {
					// Codes 51 and 52 mark the whole column, so 52 clears both the row and the
					// column.
					for (int j2 = 0; j2 < mBoard.getHeight(); j2++) {
						mAffectedPixels[i][j2] = true;
						if (mBoardArray[i][j2] == 53) {
							bomb(i, j2);
							mSM.playSound(TPSoundManager.SndBlast);
							shakeBlocksCounter = 14;
						}
						mNrAffectedPixels++;
						mAddedScore = 150;
						mSM.playSound(TPSoundManager.SndLaser);		
					}
				}					
				
				// Code 53 detonates where it was tapped.
				if (oldTile == 53) {
					bomb(i, j);
					mSM.playSound(TPSoundManager.SndBlast);
					shakeBlocksCounter = 14;
				}
								
				// Codes 57 and 58 rotate their row left or right by one cell instead of removing
				// anything.
				if (oldTile == 57) {
					shiftLeft(j);
				}
				if (oldTile == 58) {
					shiftRight(j);
				}
				
				// Code 54 adds 10 percent of the current score, so 500 on 5000.
				if (oldTile == 54) {
					mAffectedPixels[i][j] = true;
					mNrAffectedPixels++;
					mSM.playSound(TPSoundManager.SndBonus);
					mAddedScore = (int)(mScore * .1f);
				} else if (oldTile == 56) {
					mAffectedPixels[i][j] = true;
					mNrAffectedPixels++;
					mSM.playSound(TPSoundManager.SndBonus);
					mAddedScore = (int)(mScore * .2f);
					// Code 56 adds 20 percent of the score plus three diamonds and a diamond
					// burst.
					mSingleton.getUser().deltaDiamonds(3);
					mDialogMessage.setMessage(mLM.mStrFoundDiamonds);
					spawnDiamonds(3);
				} else if (oldTile >= 108) { 
					// Codes 108 and above are removed singly for 10 percent of the score.
					mAffectedPixels[i][j] = true;
					mNrAffectedPixels++;
					mSM.playSound(TPSoundManager.SndBling1);
					mAddedScore = (int)(mScore * .1f);
				} else {
					// On level 9999 groups scoring under 2000 are multiplied by 25: five cells
					// give 15 × 25 = 375.
					if (mBoard.getLevelNr() == 9999 && mAddedScore < 2000 && oldTile != 53) {
						// 9999 is the puzzle game
						mAddedScore = mAddedScore * 25;
					}									
				}
				
				try {
					// a dynamite tile is affected when any tile below it in its column is
					for (int i2 = 0; i2 < mBoard.getWidth(); i2++) {
						for (int j2 = 0; j2 < mBoard.getHeight(); j2++) {
							// Code 59 is marked when any cell at or below it in its column is
							// marked, itself included.
							if (mBoardArray[i2][j2] == 59) {
								
								for (int j3 = j2; j3 < mBoard.getHeight(); j3++) {
									if (mAffectedPixels[i2][j3]) {
										mAffectedPixels[i2][j2] = true;
									}
								}
							
							}
						}
					}
				} catch (Exception e) {
					
				}
				
				// add to undo boards
				if (mNrAffectedPixels > 1) {
					// Only taps that mark more than one cell can be undone; the board is cloned
					// before checkFlood removes anything.
					mPrevBoards.add(0, mBoard.clone());
				}
				
				// update biggest selection info
				if (mNrAffectedPixels > mBiggestSurface) {
					mBiggestSurface = mNrAffectedPixels;
				}
				
				// remove tiles from board
				checkFlood(i, j, oldTile);
				
				// A move counts if enough cells are marked, if it is code 54 or 56, or if single
				// blocks are allowed. Zeroing the highlight counter schedules finishTapAction ten
				// updates later.
				if ((isBigTile(oldTile) && mNrAffectedPixels > 4) || (!isBigTile(oldTile) && mNrAffectedPixels > 1) || oldTile == 54 || oldTile == 56 || allowSingleBlocks) {
					// Taps on codes 54 and 59, and single-cell taps in single-block packs, do not
					// use up a move.
					if (!(oldTile == 54 || oldTile == 59 || (allowSingleBlocks && mNrAffectedPixels == 1))) mNrTaps++;
					mHighlightFrameCounter = 0; // trigger highlighting
					mScore += mAddedScore;
					if (oldTile == 54 || oldTile == 56) {
						mSM.playSound(TPSoundManager.SndBonus);	
					} else {
						mSM.playSound(TPSoundManager.SndClick1);
					}
					
				} else {
					// A failed tap plays a tick and explains itself: a brick message for code 55,
					// or the connected-blocks hint except for codes 57, 58 and 115 or above.
					mSM.playSound(TPSoundManager.SndTick2);
					if (oldTile == 55) {
						mDialogMessage.setMessage("Bricks can only be removed with special blocks!");
					} else if (oldTile != 57 && oldTile != 58) {
						if (mPlayMode == PLAYMODE_NORMAL && oldTile < 115) mDialogMessage.setMessage(mLM.mStrConnectedBlocks);
					}				
				}
				
				// Ripple and label use the tap point, set only for taps on codes 1 to 116.
				mLastTapAgo = 0;
				mLastTapX = x;
				mLastTapY = y;

				// add score or bonus at tile
				if (mBoard.getLevelNr() == 9999) {
					// puzzle game
					if (mAddedScore > 25) {
						// On level 9999 only scores above 25 get a label; elsewhere anything above
						// 1 does.
						addScore(mAddedScore, mLastTapX, mLastTapY);
					}
				} else {
					// all other cases
					if (mAddedScore > 1) {
						addScore(mAddedScore, mLastTapX, mLastTapY);
					}
				}
			}
			
		}
	}

	/**
	 * Anchors sit in the top-left cell of a big tile; this writes code+1 into the cells to its
	 * right, below and diagonally. The loops stop one short of the edges, so anchors on the last
	 * row or column get no parts.
	 */
	private void fillBoardArrayBigTileParts(int tile) {
		for (int i2=0; i2<mLevelWidth-1; i2++) {
			for (int j2=0; j2<mLevelHeight-1; j2++) {
				if (mBoardArray[i2][j2] == tile) {
					// fill in per 4 parts
					mBoardArray[i2+1][j2] = tile+1;
					mBoardArray[i2][j2+1] = tile+1;
					mBoardArray[i2+1][j2+1] = tile+1;
				}
			}
		}
	}
	

	/**
	 * Zeroes the cells right of, below and diagonally below-right of every cell holding code+1.
	 */
	private void removeBoardArrayBigTileParts(int tile) {
		for (int i2=0; i2<mLevelWidth-1; i2++) {
			for (int j2=0; j2<mLevelHeight-1; j2++) {
				if (mBoardArray[i2][j2] == tile+1) {
					// clear the other 3 parts
					mBoardArray[i2+1][j2] = 0;
					mBoardArray[i2][j2+1] = 0;
					mBoardArray[i2+1][j2+1] = 0;
				}
			}
		}
	}
	
	/**
	 * Bottom buttons are 15 percent of the width with a 5 percent margin. On 1080 px: bomb x >
	 * 864, rocket x > 702, undo between 216 and 378, quit x < 216. Taps count only below the board
	 * plus 30 percent of the bottom bar, only while unsolved and in normal play.
	 */
	private void handleGUITap(int x, int y) {
		// handle the GUI
		int lButWidth = (int) (mCanvasWidth*0.15f);
		int lButMargin = (int) (mCanvasWidth*0.05f);
		
		int lButtonY = (int) (mBoardY+mBoardHeight+mBottomInterfaceHeight*0.3f);

		if (mSolved == false) {
			if (y > lButtonY) { // tapped gui
				if (mPlayMode == PLAYMODE_NORMAL) {

					if (x > mCanvasWidth - lButMargin - 1 * lButWidth) { // bomb!
						// With enough diamonds the bomb only arms bomb mode; bombLevel charges
						// later. Otherwise the video dialog opens if an ad is ready.
						if (mSingleton.getUser().getDiamonds() >= mSingleton.mDiamondsPerBooster) {
							mClickMode = CLICKMODE_BOMB; // waiting for user to press tile for bomb
							mSingleton.logToServer("Tap Booster Bomb");
						} else {
							if (mSingleton.mAdManager.rewardedAdLoaded) {
								mDialogUndo.mActive = true;
								mDialogUndo.mY = mBoardHeight + mBoardY; 
								mDialogUndo.mAlpha = 0;
							} else {
								mDialogMessage.showMessage("You don't have enough diamonds!");								
							}
						}  
					} else
					
					if (x > mCanvasWidth - lButMargin - 2 * lButWidth) { // show dialog about rocket booster
						if (mSingleton.getUser().getDiamonds() >= mSingleton.mDiamondsPerBooster) {
							// The rocket runs its animation and the charge happens at frame 80;
							// the same diamond fallback as the bomb applies.
							mDialogRocket.mFrame = 1;
							mSM.playSound(TPSoundManager.SndBooster1);
						} else {
							if (mSingleton.mAdManager.rewardedAdLoaded) {
								mDialogUndo.mActive = true;
								mDialogUndo.mY = mBoardHeight + mBoardY;				
								mDialogUndo.mAlpha = 0;
							} else {
								mDialogMessage.showMessage("You don't have enough diamonds!");								
							}
						}
					} else
					
					
					if (x > lButMargin + lButWidth && x < lButMargin + 2 * lButWidth) { // undo a tap   
						// Undo is refused while the restart dialog is up, and it closes the
						// booster menu.
						if (!mDialogRestart.isActive()) {
							mDialogBooster.mActive = false;
							if (mSingleton.getUser().getDiamonds() >= mSingleton.mDiamondsPerUndo) {
								undo();
								if (mBoard.getLevelNr() <3) mSingleton.logToServer("Tap Undo");
							} else {
								if (mSingleton.mAdManager.rewardedAdLoaded) {
									mDialogUndo.mActive = true;
									mDialogUndo.mY = mBoardHeight + mBoardY; 
									mDialogUndo.mAlpha = 0;
								} else {
									mDialogMessage.showMessage("You don't have enough diamonds!");									
								}
							}
						} 
					} else
						
					if (x < lButMargin + lButWidth) { // quit game screen
						stop();
					} 					
					
				}
			}
		}
		
	}
	
	/**
	 * Settles the board after a tap. Five passes of vertical gravity, plus/minus pairs, horizontal
	 * gravity and centring let chained moves finish. Then it may spawn a bonus, plays a sound by
	 * group size, and checks for a cleared board, a stuck board, and the single-colour
	 * walkthrough.
	 */
	private void finishTapAction() {
		mSingleBlockColor = 0;
		
		for (int i2=0; i2<5; i2++) {
			// Gravity moves tiles inside mBoard, so the grid is re-read before each pass.
			mBoardArray = mBoard.getBoardArray();
			checkGravityVertical();

			checkPlusMinus();
			
			// Columns do not close up while any brick remains.
			if (!mLogic.boardHasBricks(mBoardArray)) {
				checkGravityHorizontal();
			}
			mBoardArray = mBoard.getBoardArray();
			centerBoard();	
		} 
		
		// Beyond level 9: a 1-in-280 chance of a code 54 tile, a 1-in-270 chance of code 56
		// outside arcade mode, and a guaranteed 56 on level 9 at the third move with no undos.
		if (RNG.nextInt(280) == 1 && mBoard.getLevelNr() > 9) {
			trySpawnBonus(1);
		}
		
		if (RNG.nextInt(270) == 1 && !mArcadeMode && mBoard.getLevelNr() > 9) {
			trySpawnBonus(2);
		}
		
		if (mBoard.getLevelNr() == 9 && mNrTaps == 3 && mNrUndos == 0) {
			trySpawnBonus(2);
		}
		
		// Sets where each tile should move to, so tiles animate into their new cells.
		mBoard.updateTilesTargetCanvasPosition(mTileWidth, mTileHeight, mBoardX, mBoardY);
		
		
		// One cell ticks, up to 20 a short stab, up to 52 a pickup, up to 70 another stab, and
		// more the largest sound.
		if (mNrAffectedPixels == 1) {
			mSM.playSound(TPSoundManager.SndTick3);
		} else if (mNrAffectedPixels > 1 && mNrAffectedPixels <= 20) {
			mSM.playSound(TPSoundManager.SndStabShort);
		} else if (mNrAffectedPixels > 20 && mNrAffectedPixels <= 52) {
			mSM.playSound(TPSoundManager.SndPickup);
		} else if (mNrAffectedPixels > 52 && mNrAffectedPixels <= 70) {
			mSM.playSound(TPSoundManager.SndStab2);
		} else {
			mSM.playSound(TPSoundManager.SndStab3);
		}
		
		nrTilesLeft = nrTilesLeft();
		
		// A cleared board finishes the level, except in arcade mode.
		if (mBoard.isBoardCleared() && !mArcadeMode) {
		// Check is board is empty
			finishLevel();
			
		}
		
		// Runs after every settle, so the restart dialog reopens after each move while the board
		// stays stuck.
		if (!isLevelSolvable() && !mArcadeMode) {
			mDialogRestart.start();
			mSM.playSound(TPSoundManager.SndRestart);
		}
		// The assignment inside the condition stores the single colour found. The walkthrough
		// shows at most once, only on levels below 13 without single-block rules.
		if (!showedSingleColorDialog && mBoard.getLevelNr() < 13 && !allowSingleBlocks && !showedSingleColorDialog && !mArcadeMode && !mSolved && ((mSingleBlockColor = mLogic.checkSingleColorBlock(mBoardArray)) != 0)) {
			if (!mDialogMoreTiles.mActive && mBoard.getLevelNr() < 13 && !allowSingleBlocks && !showedSingleColorDialog && !mArcadeMode && !mSolved) {
				// Re-read so the location search sees the tiles gravity just moved.
				mBoardArray = mBoard.getBoardArray(); // include most recent moved blocks
				mSingleBlockColor = mLogic.checkSingleColorBlock(mBoardArray);
				mDialogMoreTiles.start(mLM.mStrNoMoreMovesExpl1,mLM.mStrNoMoreMovesExpl2,mLM.mStrNoMoreMovesExpl3);
				showedSingleColorDialog = true; // can only show walkthrough once
				Point lPos = mLogic.checkColorLocation(mBoardArray, mSingleBlockColor);
				mSingleBlockX = lPos.x;
				mSingleBlockY = lPos.y;
			}
		}
	}

	/**
	 * Picks a random column whose top cell is empty and drops the bonus tile into its lowest empty
	 * cell, scanning up from the bottom. Only the canvas x is set here. If every top cell is
	 * filled, nothing spawns.
	 */
	private void trySpawnBonus(int bonusType)
	{
		ArrayList<Integer> availableTopElements=new ArrayList<Integer>();
		mBoardArray=mBoard.getBoardArray();
		for (int x=0;x<mLevelWidth;++x)
		{
			if (mBoardArray[x][0]==0)
			{
				availableTopElements.add(x);
			}
		}
		if (availableTopElements.size()>0)
		{
			int chosenX=availableTopElements.get(RNG.nextInt(availableTopElements.size()));
			
			// spawn in lowest available slot in column...
			for (int y=mLevelHeight-1;y>=0;--y)
			{				
				if (mBoardArray[chosenX][y]==0)
				{
					if (bonusType==1)
					{
						mBoardArray[chosenX][y]=54;
						Tile t=new Tile(54);
						t.setCanvasPositionX(mTileWidth*chosenX);
						mBoard.addTile(chosenX, y, t);
					}
					else
					{
						mBoardArray[chosenX][y]=56;
						Tile t=new Tile(56);
						t.setCanvasPositionX(mTileWidth*chosenX);
						mBoard.addTile(chosenX, y, t);
					}
					mSM.playSound(TPSoundManager.SndSparkle);
					break;
				}
			}
			
		}
		
	}
	
	/**
	 * Recursive four-way flood. Each matching cell raises mNrAffectedPixels and adds the new count
	 * to mAddedScore, so five cells score 1+2+3+4+5 = 15. Code 116 matches any group. Codes 50–69
	 * except 59, and 27, 28, 36, 49 never match. Recursion stops at depth 256, and exceptions end
	 * a branch silently.
	 */
	private void flood(boolean [][] checked,int a,int b,int tilecode,int depth)
	{
		if (a<0) return;
		if (b<0)return;
		try
		{
			// Cells above the board's last getMaxRows rows are never flooded.
			if (b<mLevelHeight-mBoard.getMaxRows()) return; 
			if (a>=mLevelWidth)return;
			if (b>=mLevelHeight)return;
			if (checked[a][b]) return;
			
			int realTile=mBoardArray[a][b];
			// color blocks are matched as the current block color
			if (realTile==91)
			{
				// Colour tiles are rewritten to their current colour only for the match test, then
				// restored below.
				if (mColorBlockColor==0)
					mBoardArray[a][b]=9;
				else if (mColorBlockColor==1)
					mBoardArray[a][b]=2;
				else if (mColorBlockColor==2)
					mBoardArray[a][b]=4;
				else if (mColorBlockColor==3)
					mBoardArray[a][b]=14;
			}
			else
				if (realTile==70)
				{
					if (mColorBlockColor==0)
						mBoardArray[a][b]=5;
					else if (mColorBlockColor==1)
						mBoardArray[a][b]=15;
					else if (mColorBlockColor==2)
						mBoardArray[a][b]=16;
					else if (mColorBlockColor==3)
						mBoardArray[a][b]=17;
				}
				
			int tile=mBoardArray[a][b];
			boolean continueflood=false;
			if ((((tile>=50)&&(tile<70))||(tile==36)||(tile==49)||(tile==27)||(tile==28))&&(tile!=59)) 
				continueflood=false;
			else
			if ((tile==tilecode)||(tile==116)) continueflood=true;
			// restore the original tile code
			mBoardArray[a][b]=realTile;
			if (continueflood)
			{ 
				mNrAffectedPixels++;
				mAddedScore+=mNrAffectedPixels;
				mAffectedPixels[a][b]=true;
				checked[a][b]=true;
				if (depth<256)
				{
					flood(checked,a-1,b,tilecode,depth+1);
					flood(checked,a+1,b,tilecode,depth+1);
					flood(checked,a,b-1,tilecode,depth+1);
					flood(checked,a,b+1,tilecode,depth+1);
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	// used for removing 2x2 big tiles..
	private void floodBigTile(boolean [][] checked,int a,int b,int tilecode,int depth)
	{
		// Same as flood, but it matches the anchor code or code+1, has no row limit and no colour
		// cycling, so it covers all four cells of a filled-in big tile.
		if (a<0) return;
		if (b<0)return;
		try
		{
			if (a>=mLevelWidth)return;
			if (b>=mLevelHeight)return;
			if (checked[a][b]) return;
			int realTile=mBoardArray[a][b];
				
			boolean continueflood=false;
			if ((((realTile>=50)&&(realTile<70))||(realTile==36)||(realTile==49)||(realTile==27)||(realTile==28))&&(realTile!=59))
				continueflood=false;
			else
			if ((realTile==tilecode)||(realTile==tilecode+1)) continueflood=true;
					
			if (continueflood)
			{
				mNrAffectedPixels++;
				mAddedScore+=mNrAffectedPixels;
				mAffectedPixels[a][b]=true;
				checked[a][b]=true;
				if (depth<256)
				{
					floodBigTile(checked,a-1,b,tilecode,depth+1);
					floodBigTile(checked,a+1,b,tilecode,depth+1);
					floodBigTile(checked,a,b-1,tilecode,depth+1);
					floodBigTile(checked,a,b+1,tilecode,depth+1);
				}
			}			
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void floodHint(boolean [][] checked,int a,int b,int tilecode,int depth)
	{
		// Same walk as flood but it only counts cells, with no wildcard and no colour cycling. All
		// of codes 50–69, 59 included, are treated as unmatchable here.
		if (a<0) return;
		if (b<0)return;
		try
		{
			if (a>=mLevelWidth)return;
			if (b>=mLevelHeight)return;
			if (checked[a][b]) return;
			int realTile=mBoardArray[a][b];
						
			if (((realTile>=50)&&(realTile<70))||(realTile==36)||(realTile==49)||(realTile==27)||(realTile==28)) return; // a tile that can't be matched...
			else
			if  ((realTile!=tilecode)) return; // boundary!!!
			checked[a][b]=true;
			mNrAffectedHintPixels++;
			if (depth<256)
			{
				floodHint(checked,a-1,b,tilecode,depth+1);
				floodHint(checked,a+1,b,tilecode,depth+1);
				floodHint(checked,a,b-1,tilecode,depth+1);
				floodHint(checked,a,b+1,tilecode,depth+1);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Marks the 5×5 square around the cell minus its four corners (Manhattan distance below 4): 21
	 * cells away from edges, each worth 250, so 5250 points. Cells off the board are clipped.
	 */
	private void bomb(int xx,int yy)
	{
		// mark tiles in the 5x5 area around the given location, without its corners
		for (int x=xx-2;x<=xx+2;++x)
		{
			for (int y=yy-2;y<=yy+2;++y)
			{
				if ((x>=0)&&(x<mBoard.getWidth())&&(y>=0)&&(y<mBoard.getHeight())&&((Math.abs(x-xx)+Math.abs(y-yy))<4))
				{
					mAffectedPixels[x][y]=true;
					mNrAffectedPixels++;
					mAddedScore+=250;
				}
			}
		}
		int x=(int)(mTileWidth*xx+mTileWidth*0.5f);
		int y=mBoardY+(int)(mTileHeight*yy+mTileHeight*0.5f);
		// The explosion sprite's x is measured from the board's left edge without the margin.
		spawnSprite(SPRITEEXPLOSION,5,x,y,0,0,0,0,0,0,0,0);
	}
	
	/**
	 * Rotates the row one cell left, moving the first tile to the end. Clearing every sprite and
	 * re-laying tiles means effects in flight disappear.
	 */
	private void shiftLeft(int row)
	{
		Tile t=mBoard.getTileAt(0, row);
		for (int p=1;p<mLevelWidth;++p)
		{
			mBoard.setTileFromPositionToPosition(p,row,p-1,row);
		}
		mBoard.setTileAt(mLevelWidth-1,row,t);
		initTiles();
    	initSprites();
    	mBoardArray=mBoard.getBoardArray();
	}
	
	/**
	 * Mirror of shiftLeft: the last tile wraps to the front.
	 */
	private void shiftRight(int row)
	{
		// move last tile to first position....
		Tile t=mBoard.getTileAt(mLevelWidth-1,row);
		for (int p=mLevelWidth-2;p>=0;--p)
		{
			mBoard.setTileFromPositionToPosition(p,row,p+1,row);
		}
		mBoard.setTileAt(0, row, t);
		initTiles();
    	initSprites();
    	mBoardArray=mBoard.getBoardArray();
	}
	
	/**
	 * Removes each vertically adjacent pair of codes 36 and 49. Within one pass the nth pair
	 * scores n × 100, so three pairs give 100 + 200 + 300 = 600. The points go straight into
	 * mScore; the mAddedScore share is what undo later subtracts.
	 */
	private void checkPlusMinus()
	{
		int foundPairs=0;
		for (int p=0;p<mLevelWidth;++p)
		{
			for (int q=0;q<mLevelHeight;++q)
			{
				if(q<mBoard.getHeight()-1)
				{
					if (((mBoardArray[p][q]==36)&&(mBoardArray[p][q+1]==49))||((mBoardArray[p][q]==49)&&(mBoardArray[p][q+1]==36)))
					{
						mBoard.removeTileAt(p, q);
						mBoard.removeTileAt(p, q+1);
						spawnTileSprite(p,q,p,q);
						spawnTileSprite(p,q+1,p,q+1);
						mBoardArray[p][q]=0;
						mBoardArray[p][q+1]=0;
						foundPairs++;
						mAddedScore+=(foundPairs*100);
						mScore+=(foundPairs*100);
					}
				}
			}
		}
	}
	
	/**
	 * Removes marked tiles column by column from the bottom up, sending each sprite away from the
	 * tapped cell. It runs only under the same conditions that make a tap count, and it resets the
	 * hint search.
	 */
	private void checkFlood(int x,int y,int tileCode)
	{
		if ((mNrAffectedPixels>1)||(tileCode==54)||(tileCode==56)||(allowSingleBlocks))
		{
			if (isBigTile(tileCode))
			{
				if (mNrAffectedPixels<5) return;
			}
			for (int p=0;p<mLevelWidth;++p)
			{
				for (int q=mLevelHeight-1;q>=0;--q)
				{
					if(mAffectedPixels[p][q])
					{
						mBoard.removeTileAt(p, q);
						spawnTileSprite(p,q,x,y);						
					}
				}
			}		
			mCurrentHintPixels=0;
			mHintPixels=new boolean[mBoard.getWidth()][mBoard.getHeight()];
		}
	}
		
	/**
	 * Turns a removed cell into sprites. The delay is 6 + 1.3 × the Manhattan distance from the
	 * tap, so three cells away waits 9 steps and removal ripples outward. Speed points away from
	 * the tap at 1/40 tile per cell, with random jitter and an upward bias.
	 */
	protected void spawnTileSprite(int px,int py,int dx,int dy)
	{
		try
		{
			int x=mTileWidth*px+mBoardX+mBoardMargin;
			int y=mTileHeight*py+mBoardY;
			int time=(int) (6+(Math.abs(px-dx)+Math.abs(py-dy))*1.3f);
			// Integer division first: two cells with 120 px tiles give 240/40 = 6 before the
			// jitter.
			float vx=(((px-dx)*mTileWidth)/40)+(RNG.nextInt(mTileWidth)-(mTileWidth/2))/6.0f;
			float vy=(((py-dy)*mTileWidth)/40)+(RNG.nextInt(mTileWidth)-mTileWidth)/6.0f;
			float ax=0;
			int tileCode=mBoardArray[px][py];
			
			{
			if (tileCode==91)
			{
				if (mColorBlockColor==0)
					tileCode=9;
				else if (mColorBlockColor==1)
					tileCode=2;
				else if (mColorBlockColor==2)
					tileCode=4;
				else if (mColorBlockColor==3)
					tileCode=14;
			}
			else
				if (tileCode==70)
				{
					if (mColorBlockColor==0)
						tileCode=5;
					else if (mColorBlockColor==1)
						tileCode=15;
					else if (mColorBlockColor==2)
						tileCode=16;
					else if (mColorBlockColor==3)
						tileCode=17;
				}


			}
			// Codes 54 and 56 float up inside a ring of stars; 59 falls with a shard; 115 pops
			// upward; 116 adds a colour sprite.
			if ((tileCode==54)||(tileCode==56))
			{
				spawnSprite(tileCode, 4, x, y, 0, -1, 0, -0.2f,0,0,time,0);					
				spawnStarCircle((int)(x+mTileWidth*0.5f), (int)(y+mTileWidth*0.5f), true);
			}
			else
			if (tileCode==59)
			{
				spawnSprite(tileCode, 0, x, y, vx, vy, ax, 1.6f,0,0,time,0);					
				spawnSprite(SPRITESHARD, 0, x, y,vx,vy,ax,1.6f,0,0,0,0);
			}			
			else
			if (tileCode==115)
			{
				spawnSprite(tileCode, 0, (int)(x-mTileWidth*0.25f), y, 0,-(0.01f+RNG.nextInt(40)/200.0f)*mTileWidth, 0,-mTileWidth*0.03f, 0, 0, 0,0);
			}
			else
			if (tileCode==116)
			{
				spawnSprite(tileCode, 3, x, y, 0, 0, 0,0, 0, 0, time, 0);
				spawnSprite(SPRITECOLOR, 8, (int)(x+mTileWidth*0.5f), (int)(y+mTileWidth*0.5f), 0, 0, 0,0, (int)(x+mTileWidth*0.5f),(int)(y+mTileWidth*0.5f), time,RNG.nextInt(30));
			}
			else
			if ((tileCode==0)||(tileCode==98)||(tileCode==101)||(tileCode==103)||(tileCode==105))
			{
				// Big-tile part codes spawn a sprite with the anchor code (code − 1), falling
				// under gravity. Empty cells spawn nothing.
				if ((tileCode==98)||(tileCode==101)||(tileCode==103)||(tileCode==105))
				{
					spawnSprite(tileCode-1, 3, x, y, vx, vy, 0, mTileHeight*0.2f, 0, 0, time, 0);
					spawnSprite(SPRITEPARTICLE, 5, x+(RNG.nextInt(mTileWidth)-3)/2,y+(RNG.nextInt(mTileWidth)-3)/2,(RNG.nextInt(12)-5)*mTileWidth*0.05f,-RNG.nextInt(8)/8.0f,0,-RNG.nextInt(8)/25.0f, 0, 0, time,RNG.nextInt(30));
				}
			}
			else
			{
				{
					spawnSprite(tileCode, 3, x, y, 0, 0, 0,0, 0, 0, time, 0);
					spawnSprite(SPRITEPARTICLE, 5, x+(RNG.nextInt(mTileWidth)-3)/2,y+(RNG.nextInt(mTileWidth)-3)/2,(RNG.nextInt(12)-5)*mTileWidth*0.05f,-RNG.nextInt(8)/8.0f,0,-RNG.nextInt(8)/25.0f, 0, 0, time,RNG.nextInt(30));
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}	
		
	/**
	 * Scans rows from the second-lowest upward and lets each movable code fall to its landing
	 * cell. Movable codes are 1–54, 56–59 and 70 or above; 55 stays put. Big tiles land one row
	 * higher and check the two cells under them. A cell covered from the left by a big tile also
	 * blocks.
	 */
	private void checkGravityVertical()
	{
		for (int p=mLevelHeight-2;p>=0;--p)
		{
			for (int q=0;q<mLevelWidth;++q)
			{
				// found a tile...
				int tileCode=mBoardArray[q][p];
				if ((((tileCode>0)&&(tileCode<55)))||((tileCode>=70))||(tileCode==57)||(tileCode==58)||(tileCode==59)||(tileCode==56))
				{
					int nextI;
					// nextI = 255 is a sentinel: once the tile lands, the step jumps i past the
					// board and ends the loop; otherwise i moves down one row.
					for (int i=p;i<mLevelHeight;i=nextI+1)
					{
						nextI=255;
						// A tile that reaches the bottom row, or the second-lowest for a big tile,
						// lands there.
						if (((!isBigTile(tileCode))&&(i==(mLevelHeight-1)))||((isBigTile(tileCode))&&(i==(mLevelHeight-2))))
						{
							mBoardArray[q][p]=0;
							mBoardArray[q][i]=tileCode;					
							mBoard.setTileFromPositionToPosition(q,p,q,i);
							i=255;
						}
						if (i<(mLevelHeight-1))
						{
							// check if position below is blocked; if so the tile lands here
							boolean blocked;
							if (!isBigTile(tileCode))
								blocked=(mBoardArray[q][i+1]!=0)||((q>0)&&(isBigTile(mBoardArray[q-1][i+1])));
							else
								blocked=(i<(mLevelHeight-2))&&(q<(mLevelWidth-1))&&((mBoardArray[q][i+2]!=0)||(mBoardArray[q+1][i+2]!=0)||((q>0)&&(isBigTile(mBoardArray[q-1][i+2]))));
							if (blocked)
							{
								mBoardArray[q][p]=0;
								mBoardArray[q][i]=tileCode;					
								mBoard.setTileFromPositionToPosition(q,p,q,i);
								continue;
							}
						}
						nextI=i;
					}
				}			
			}			
		}
	}
	
	/**
	 * Each outer pass finds the first empty column right of the first non-empty one and moves
	 * every column to its left one step right, then x = 255 ends the search, so each pass closes
	 * one gap. The grid is re-read at the start of each pass because the board moved the tiles.
	 */
	private void checkGravityHorizontal()
	{
		// doe alleen wat als er lege kolommen zijn...
		for (int p=0;p<mLevelWidth;++p)
		{
			mBoardArray=mBoard.getBoardArray();
			int x=mLogic.searchFirstNonEmptyColumn(mBoardArray);
			while (x<mLevelWidth-1)
			{
				int bottomTile=mBoardArray[x][mLevelHeight-1];
				if (mLogic.columnEmpty(mBoardArray,x))
				{
					for (int a=x-1;a>=0;--a)
					{
						for (int b=0;b<mLevelHeight;++b)
						{
							mBoardArray[a][b]=0;
							mBoardArray[a+1][b]=bottomTile;							
							mBoard.setTileFromPositionToPosition(a,b,a+1,b);
						}
					}
					x=255;
				}
				x++;
			}
		}	
	}
	
	/**
	 * Finds the first column with a tile and calls mBoard.shift with half of one less than its
	 * index: first filled column 5 gives a shift of 2, while columns 0 to 2 give 0. a = b = 255
	 * ends both loops.
	 */
	private void centerBoard()
	{
		int found=0;
		for (int a=0;a<mLevelWidth;++a)
		{
			for (int b=0;b<mLevelHeight;++b)
			{
				if (mBoardArray[a][b]>0)
				{
					found=a-1;
					a=255;
					b=255;
				}
			}
		}
		if (found/2>0)
			mBoard.shift(found/2, 0);
	}

	/**
	 * Checks whether any move is still possible. Any special code 50–69, any code 108 or above,
	 * two or more big tiles, or two orthogonally adjacent equal plain codes (1–49 or 70 and up)
	 * count as solvable. Colour-cycling tiles are compared by their stored code.
	 */
	private Boolean isLevelSolvable() {
		// checks if a move is still possible on the board;
		// returns true when there are no tiles left
		if (allowSingleBlocks)
			return true;
		if (mBoard.getLevelNr() == 9999)
			return true;
		if (nrTilesLeft() == 0)
			return true;

		int nrbigtiles = 0;
		for (int x = 0; x < mLevelWidth; x++)
			for (int y = 0; y < mLevelHeight; y++) {
				if (mBoardArray[x][y] >= 50 && mBoardArray[x][y] < 70) return true;
				// more than one big tile counts as solvable
				if (isBigTile(mBoardArray[x][y])) nrbigtiles++;
				if (mBoardArray[x][y] >= 108) return true;
			}

		if (nrbigtiles > 1) return true;

		for (int x = 0; x < mLevelWidth; x++)
			for (int y = 0; y < mLevelHeight; y++) {
				int a = mBoardArray[x][y];
				if ((a > 0 && a < 50) || a >= 70) {
					if (x > 0 && mBoardArray[x - 1][y] == a)
						return true;
					if (x < mLevelWidth - 1 && mBoardArray[x + 1][y] == a)
						return true;
					if (y > 0 && mBoardArray[x][y - 1] == a)
						return true;
					if (y < mLevelHeight - 1 && mBoardArray[x][y + 1] == a)
						return true;
				}
			}
		return false;
	}

	/**
	 * Counts cells above 0 in the cached grid, so big-tile part cells count when present.
	 */
	private int nrTilesLeft() {
		// returns the number of tiles still left displayed
		int a = 0;
		if (mBoardArray != null)
			for (int x = 0; x < mLevelWidth; x++)
				for (int y = 0; y < mLevelHeight; y++) {
					if (mBoardArray[x][y] > 0)
						a++;
				}
		return a;
	}

	/**
	 * Restores the newest saved board, clears all sprites, takes back a move and charges the undo
	 * price. Score becomes (score − last tap's score) × 0.5 − 250: 4000 with a 1000 tap gives
	 * 1250. With nothing saved, only the pointer is cleared.
	 */
	private void undo() {
		// undoes the last tap
		if (mPrevBoards.size() > 0) {
			mBoard = mPrevBoards.get(0);
			mPrevBoards.remove(0);
			this.initTiles();
			//re-initializing all buffered data.
			this.initSprites();
			mBoardArray = mBoard.getBoardArray();
			mNrTaps--;
			mSM.playSound(TPSoundManager.SndTick2);
			mBombFlashOpacity = 125;
			mBombFlashPaint.setARGB(255, 255, 255, 255);

			// roll back the score
			mScore = (int) ((mScore - mAddedScore) * .5) - 250;
			mNrUndos++;

			// reset hint data
			mCurrentHintPixels = 0;
			mHintPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

			mSingleton.getUser().deltaDiamonds(0-mSingleton.mDiamondsPerUndo) ;
		}
		mSingleBlockColor = 0;
	}

	/**
	 * Marks the level solved, switches to STATE_ANIMATING and adds the end bonuses before sending
	 * stats. Par 10 solved in 8 moves adds 2 × 15000 = 30000 and 11 + 3 + 3 = 17 XP when no undo
	 * was used. A 40 s solve adds (80000 − 40000)/5 = 8000.
	 */
	private void finishLevel() {
		// MAIN BIG FUNCTION for applying rewards, giving score bonuses and xp
		// bonuses ect...

		mSM.stopMusic(TPSoundManager.SndMusic1);
		mMode = STATE_ANIMATING; // level finished
		mSolved = true;

		mGui.mComments.initOutroComments(mSingleton.comments, mGui.mMetrics,
				 mCanvasWidth,  mCanvasHeight,  mTileWidth);
		lastLevelInPack = mSingleton.getLevelManager().isLevelLastInPack();
		mSM.playSound(TPSoundManager.SndBling1);

		// Add bonus score for hitting star tiles
		hitBonusTiles();

		LevelManager LM = Singleton.getInstance().getLevelManager();

		int bonusmoves = mBoard.getPar() - mNrTaps;
		// if more moves have been taken, then the value will be smaller then
		// zero, so correct that
		if (bonusmoves < 0)
			bonusmoves = 0;
		mScore += bonusmoves * 15000;

		mAddedXp = mBoard.getPar() + 1; // rewarding at least one xp for
											// solving a level
		if (mNrUndos == 0)
			mAddedXp += 3;

		if (mNrTaps <= mBoard.getPar())
			mAddedXp += 3;

		if (mBoard.getType().equals("customlevel")) //custom levels always get zero
		{
			mAddedXp = 0;			
		}

		mTimeBonus = (int) ((80000L - (SystemClock.elapsedRealtime() - startTime)) / 5L);
		if (mTimeBonus < 0)
			mTimeBonus = 0;
		mScore += mTimeBonus;

		if (mNrTaps <= mBoard.getBestSolution()) // Give bonus if best solution
													// is tied
			mScore += 10000;
		
		// A bombed level keeps 0 points and 0 moves and earns 1 XP.
		if (mClickMode == CLICKMODE_BOMB)
		{
			//solve for me: reset score and taps, give one xp
			mScore = 0; 
			mNrTaps = 0;
			mAddedXp = 1;
		}

		// CONNECT TO SERVER AND SEND STATS!
		LM.setSolved(true);
		ObjectItem OI = LM.getObjectItem();


		// update stars and highscore on server!!	
		if (!mBoard.getType().equals("customlevel"))		//custom levels send no scores to the server
			if (mNrTaps <= mBoard.getPar() && mScore >= mBoard.getThreeStarScore() 
					)
				LM.updateStats(OI.levelnr, mScore, mNrTaps, mBoard.mPar,
						OI.packid, OI.threestarscore, mSingleton.getUser().getDiamonds()+mSingleton.mDiamondsPerLevel, OI.bestsolution);
			else
				LM.updateStats(OI.levelnr, mScore, mNrTaps, mBoard.mPar,
					OI.packid, OI.threestarscore, mSingleton.getUser().getDiamonds(), OI.bestsolution);
		
	}


	/**
	 * Each bonus tile left on the solved board adds 10 percent of the running score, compounding:
	 * two tiles on 10000 give 11000 and then 12100.
	 */
	private void hitBonusTiles() {	
		mBoardArray = mBoard.getBoardArray();
		// scan board to get bonus tiles. 
		for (int x = 0; x < mBoard.getWidth(); x++)
			for (int y = 0; y < mBoard.getHeight(); y++) {
				if (mBoardArray[x][y] == 54 || mBoardArray[x][y] == 56)
				{
					//Get the x position
					int xpos = x * mTileWidth+mBoardX;
					//get the y position
					int ypos = y * mTileHeight+mBoardY;
					
					spawnSprite(54,4, xpos, ypos, 0,-1,0,-0.20f,0,0, 10,0);
					
					
					spawnStarCircle(xpos,ypos,true);

					//give the extra 10%
					mScore = mScore + (int) (mScore * 0.1f);

					//remove the tile from the board
					mBoard.removeTileAt(x, y);
				}
			}

		
	}
	
	/**
	 * Clears and finishes the level. The diamond charge, flash, sound and full-board removal
	 * happen only on the first call, guarded by mBombing; the server report and finishLevel run on
	 * every call. The rocket position is set to −1000 so update cannot trigger this again.
	 */
	private void bombLevel()
	{		
		mSingleton.sendBoosterToServer("boosterbomb");
		bombRocketY = -1000;
		if (!mBombing) {
			mSingleton.getUser().deltaDiamonds(0-mSingleton.mDiamondsPerBooster) ;
			mBombFlashOpacity = 160;
			mBombFlashPaint.setARGB(255, 255, 255, 255);
			mSM.playSound(TPSoundManager.SndBoom1);

			for (int x = 0; x < mBoard.getWidth(); x++)
				for (int y = 0; y < mBoard.getHeight(); y++) {
					mBoard.removeTileAt(x, y);
					   spawnTileSprite(x, y,mBoard.getWidth()/2,mBoard.getHeight()/2);
				}
		}
		shakeBlocksCounter = 14;
		
		mBombing = true;
		this.finishLevel();		
	}

	/**
	 * Returns to the start board and clones it again for the next restart, clears undo history,
	 * sprites, moves, score and undos, and leaves bomb mode.
	 */
	private void restartLevel() {
		mPrevBoards = new ArrayList<Board>();
		mBoard = mStartBoard;
		mStartBoard = mBoard.clone();
		this.initTiles();
		//re-initializing all buffered data.
		this.initSprites();
		mBoardArray = mBoard.getBoardArray();
		mNrTaps = 0;
		mScore = 0;
		mNrUndos = 0;

		mBombFlashOpacity = 255;
		mBombFlashPaint.setARGB(255, 255, 255, 255);
		mClickMode = CLICKMODE_NORMAL;
	}
	
    /**
     * Twelve small stars at 30° steps, each moving outward at 0.45 tiles per step.
     */
    private void spawnStarCircle(int x,int y,boolean big)
    {
    	for (int z=0;z<12;z++)
    	{
    		double rot = (float) (z*(Math.PI/6.0f));
    		spawnSprite(SPRITESTAR1_SMALL, 0,x,y,  (float)Math.cos(rot)*mTileWidth*0.45f,  (float)Math.sin(rot)*mTileWidth*0.45f,   0.0f,0.0f ,  0,0, 0,20);
    	}    			
    }

	/**
	 * Shows the message, adds the video reward's diamonds and starts a blue full-screen flash with
	 * a diamond burst.
	 */
	public void rewardUser() {

		mDialogMessage.showMessage("You received more diamonds!");
		mSingleton.getUser().deltaDiamonds(mSingleton.mDiamondsPerRewardedVideo);
		mRewardFlashOpacity = 255;
		mBombFlashPaint.setARGB(255, 115, 204, 255);
		mSM.playSound(TPSoundManager.SndBooster1);
		spawnDiamonds(mSingleton.mDiamondsPerRewardedVideo) ;

		
	}
	

	/**
	 * Only starts the burst; doMoreUpdates emits the sprites, at most 11.
	 */
	public void spawnDiamonds(int amount) {
		diamondSpawnCounter = 1;
		diamondSpawnLimit= amount;
		if (diamondSpawnLimit > 11) diamondSpawnLimit = 11;
		
	}

	/**
	 * Stops music and sets the stop flags. update() and render() do not check these flags
	 * themselves.
	 */
	public void stop() {
		mSM.stopMusic(0);
		isRunning = false;
		stopMe = true;

	}
	
	/**
	 * Anchor codes of the four 2×2 tiles; their part cells use the code plus one.
	 */
	private boolean isBigTile(int a)
	{
		return (a == 97 || a == 100 || a == 102 || a == 104);
	}
}
