/*
 * Draws the backdrop behind the board: a background bitmap, an optional drifting cloud for
 * background types 4 and 14, and a dark overlay that fades in once the puzzle is solved.
 * setSurfaceSize stores the layout sizes and rebuilds the star and cloud sprites through
 * initStars, so the sprites only fit the canvas after it runs with real dimensions. setData feeds
 * in the solved flag, and drawBackground combines it with its pause and transition flags to drive
 * the overlay through mSolvedCounter. setPaint and setShader swap or restyle the paint that draws
 * the bitmaps.
 */
package com.cylafen.tilecollapse2.Drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.cylafen.tilecollapse2.BitmapManager;
import com.cylafen.tilecollapse2.LocalManager;
import com.cylafen.tilecollapse2.Singleton;
import com.cylafen.tilecollapse2.Sprite;

import java.util.Random;

public class Background {
	protected Sprite[] mStars;
	boolean mSolved;
	private BitmapManager mBM;
	private LocalManager mLM;
	int mCanvasWidth, mCanvasHeight;
	public Paint mPaint, mPaintTitle, mPaintBlip, mPaintBoardBg;
	private Singleton mSingleton;
	int mBoardWidth, mBoardHeight, mBoardY, mBottomInterfaceY, mTitleHeight,
			mBoardMargin, mBottomInterfaceHeight, mFrameCounter;

	public boolean mDrawGradient = true;
	int nrStars = 25;
	public final int SPRITE_STAR1 = 23;
	public final int SPRITE_STAR2 = 24;
	public final int SPRITE_CLOUD1 = 25;
	public final int SPRITE_CLOUD2 = 26;

	public boolean mBackgroundAlignBottom = false;

	public int backgroundType = 0;
	private static final Random RNG = new Random();

	Matrix matrix = new Matrix();

	public Background(BitmapManager bm, LocalManager lm) {
		try {
			mStars = new Sprite[20];
			mClouds = new Sprite[6];
			mCloud5 = new Sprite();
			mSingleton = Singleton.getInstance();
			mPaint = new Paint();
			mPaintTitle = new Paint();
			mPaintBlip = new Paint();
			mPaintBoardBg = new Paint();
			mSolved = false;
			mSolvedCounter = 0;
			// The 1x1 placeholder size is applied before mBM and mLM are assigned.
			setSurfaceSize(1, 1, 1, 1, 1, 1, 1, 1);
			mBM = bm;
			mLM = lm;
		} catch (Exception e) {
			Log.v("", e.toString());
		}
		interpolator = new OvershootInterpolator(4);
	}

	OvershootInterpolator interpolator;
	protected Sprite[] mClouds;
	protected Sprite mCloud5;

	public void setSurfaceSize(int width, int height, int gameHeight,
			int gameBoardY, int bottomInterfaceY, int titleHeight,
			int bottomInterfaceHeight, int boardMargin) {
		try {
			mCanvasWidth = width;
			mCanvasHeight = height;

			mBoardWidth = width;
			mBoardHeight = gameHeight;
			mBoardY = gameBoardY;
			mBottomInterfaceY = bottomInterfaceY;
			mTitleHeight = titleHeight;
			mBoardMargin = boardMargin;
			mBottomInterfaceHeight = bottomInterfaceHeight;
			initStars();
		} catch (Exception e) {
			Log.v("", e.toString());
		}

	}

	/**
	 * Replaces all stars and clouds, using the current canvas size as exclusive random bounds, so
	 * both dimensions must be positive.
	 */
	public void initStars() {
		mStars = new Sprite[nrStars];
		for (int i = 0; i < nrStars; i++) {
			int x = RNG.nextInt(mCanvasWidth);
			int y = RNG.nextInt(mCanvasHeight);
			mStars[i] = new Sprite(SPRITE_STAR1, x, y);

			// Stars drift sideways by -0.2 to 0.2, start moving up and get a downward mDVY: at
			// width 1000, mVY is -18 and mDVY is 18/24 - 0.2 = 0.55.
			mStars[i].mVX = (float) (RNG.nextInt(5) - 2) / 10f;
			mStars[i].mVY = -mCanvasWidth * 0.018f;
			mStars[i].mDVX = 0;
			mStars[i].mDVY = -mStars[i].mVY / 24f - 0.2f;
			mStars[i].mQueue = 0;
			mStars[i].mActive = true;
			mStars[i].mLifeTime = 0;
			mStars[i].setType(0);
			mStars[i].setCanvasSize(mCanvasWidth, mCanvasHeight);
		}
		mClouds = new Sprite[6];
		for (int i = 0; i < mClouds.length; i++) {
			// Clouds spawn in the lower 80% of the canvas and drift left at 2 to 6 times 0.0003 of
			// the width, e.g. 0.6 to 1.8 at width 1000.
			int y = (int) (mCanvasHeight * 0.2) + RNG.nextInt((int) (mCanvasHeight * 0.8));
			int x = RNG.nextInt(mCanvasWidth);
			mClouds[i] = new Sprite(SPRITE_CLOUD1 + RNG.nextInt(2), x, y);
			mClouds[i].mVX = -((float) (RNG.nextInt(5) + 2) * mCanvasWidth * 0.0003f);
			mClouds[i].mVY = 0;
			mClouds[i].mQueue = 0;
			mClouds[i].mActive = true;
			mClouds[i].mLifeTime = 0;
			mClouds[i].mH = RNG.nextInt(150) + 105;
			mClouds[i].setType(6);
		}

		mCloud5 = new Sprite(SPRITE_CLOUD1 + RNG.nextInt(2), mCanvasWidth,
				(int) (0f - mCanvasHeight * 0.2));
		mCloud5.mVX = (float) (0 - mCanvasWidth * 0.02);
		mCloud5.mVY = (float) (mCanvasWidth * 0.011);
		mCloud5.setType(6);
	}

	int mSolvedCounter = 0;

	public void drawBackground(Canvas canvas, boolean pause,
			boolean pauseBackground, boolean transitioning) {
		try {
			if (mBM.mBackgroundBitmap != null) {
				if (mBackgroundAlignBottom) {
					canvas.drawBitmap(mBM.mBackgroundBitmap, 0, mCanvasHeight
							- mBM.mBackgroundBitmap.getHeight(), mPaint);
				} else {
					canvas.drawBitmap(mBM.mBackgroundBitmap, 0, 0, mPaint);
				}
			}

			if (backgroundType == 14 || backgroundType == 4) {
				if (mBM.mCloud1Bitmap != null) {
					mCloud5.update();
					canvas.drawBitmap(mBM.mCloud1Bitmap,
							(int) mCloud5.mX, (int) mCloud5.mY, mPaint);
					// The limit is rerolled on each call, so the cloud travels 5 to 10 canvas
					// widths beyond its own width off the left edge before returning at the right
					// edge with a y from -0.4 to +0.5 of the height.
					if (mCloud5.mX < 0 - mBM.mCloud1Bitmap.getWidth()
							- RNG.nextInt(mCanvasWidth * 5) - mCanvasWidth * 5) {
						mCloud5.mX = mCanvasWidth;
						mCloud5.mY = (int) (0f - mCanvasHeight * 0.4 + RNG
								.nextInt(10) * mCanvasHeight * 0.1);
					}
				}
			}

			mPaint.setAlpha(255);

			// The counter grows only on frames that are both solved and background-paused, and
			// outside the constructor nothing here resets it.
			if (mSolved && pauseBackground) {
				mSolvedCounter++;
				// Alpha starts rising at count 5 and climbs 4 per frame to its cap of 120 at count
				// 35; a transition holds it at 120 and, past count 150, fades it 5 per frame to 0
				// at count 174.
				int alpha = (mSolvedCounter * 4) - 20;
				if (alpha > 120) {
					alpha = 120;
				}
				if (alpha < 0) {
					alpha = 0;
				}
				if (transitioning && alpha < 120) {
					alpha = 120;
				}

				if (transitioning && mSolvedCounter > 150) {
					alpha = 120 - (mSolvedCounter - 150) * 5;
				}

				if (alpha < 0) {
					alpha = 0;
				}
				if (alpha > 0) {
					mPaintBoardBg.setARGB(alpha, 0, 0, 0);
					canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight,
							mPaintBoardBg);
				}
			}
		} catch (Exception e) {

		}

	}

	public void setPaint(Paint p, Paint bg) {
		mPaint = p;
		mPaintBoardBg = bg;
	}

	public void setData(int frameCounter, boolean solved) {
		mFrameCounter = frameCounter;
		mSolved = solved;
	}

	public void setShader(Shader shader) {
		if (mPaint != null) {
			mPaint.setShader(shader);
		}
	}

	public void updateFireworks() {

	}

	/**
	 * Checks min first, so max wins when min exceeds max.
	 */
	public float clamp(float n, float min, float max) {

		if (n < min) {
			n = min;
		}

		if (n > max) {
			n = max;
		}

		return n;
	}

	public int clamp(int n, int min, int max) {

		if (n < min) {
			n = min;
		}

		if (n > max) {
			n = max;
		}

		return n;
	}

}
