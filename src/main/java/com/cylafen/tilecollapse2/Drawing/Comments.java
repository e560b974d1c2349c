/*
 * Shows outro text one '/'-separated comment at a time: each comment slides up into place and
 * scrolls left when it is too wide. initOutroComments splits the text and measures the first
 * comment. drawOutroComments then calls update on every frame. update waits 120 frames, times each
 * comment with commentFrames and advances commentIndex. The current comment is then drawn through
 * GLTools. Widths are measured with the local Paint at 0.7 of the row height, and that measurement
 * sets both the display time and whether the comment scrolls.
 */
package com.cylafen.tilecollapse2.Drawing;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.OvershootInterpolator;

import com.cylafen.tilecollapse2.Dialog;
import com.cylafen.tilecollapse2.LocalManager;
import com.cylafen.tilecollapse2.OpenGL.GLTools;
import com.cylafen.tilecollapse2.Singleton;

import javax.microedition.khronos.opengles.GL10;

public class Comments {
	String[] mComments;
	int commentFrames, commentIndex, mCommentsWidth, mCommentsX,
			commentCounter, mBoardWidth, mCanvasHeight, mCanvasWidth;
	 boolean commentScroll;
	int mLifetime = 0;
	float scale = 1; 
	Metrics mMetrics;
	Singleton mSingleton; 
	Paint  mPaintInterface = new Paint();
	OvershootInterpolator overshootInterpolator;
	boolean mCommentsEmpty = false; int frameCounter = 0;
	LocalManager mLM;
	
	public Comments(LocalManager lm, OvershootInterpolator interpolator) {
		mLM = lm;
		overshootInterpolator = interpolator;
		mSingleton = Singleton.getInstance();
	}

	public void initOutroComments(String str, Metrics metrics, int width,
			int height, int useHeight) {
 		try {
			mCanvasWidth = width;
			mCanvasHeight = height;
			mMetrics = metrics;
			mCommentsX = (int) (mCanvasWidth * 0.05f);

			// Splitting an empty string yields one empty element, so the array is never empty; the
			// flag marks that case for drawOutroComments instead.
			mCommentsEmpty = (str.equals(""));
			mComments = str.split("/");
			commentFrames = 100;
			mCommentsWidth = 100;
			Rect bounds = new Rect();
			mPaintInterface.setTextSize(useHeight * 0.7f);
			mPaintInterface.getTextBounds(mComments[commentIndex], 0,
					mComments[commentIndex].length(), bounds);
			mCommentsWidth = bounds.width();
			// The frame count follows the measured width and its minimum, as update does for the
			// next comments.
			commentFrames = mMetrics.mCommentTime
					+ (int) ((float) mCommentsWidth / (mMetrics.mCommentsSpeed * (float) (useHeight)));
			if (commentFrames < mMetrics.mCommentsMinimum) {
				commentFrames = mMetrics.mCommentsMinimum;
			}
			// Text wider than 80% of the canvas scrolls; narrower text is drawn at a fixed x.
			commentScroll = (mCommentsWidth > mCanvasWidth * 0.8f);
		} catch (Exception e) {
 		}
	}
  

	public void setBoardWidth(int width) {
		mBoardWidth = width;

	}
	
	public void drawOutroComments(GL10 gl10, GLTools glTools, Dialog dialog, int step,
			boolean alive, boolean animatingExit) {
		try {
			// update runs before the showcomments check, so the timers advance even while comments
			// are hidden.
			update(step);
			if (mSingleton.showcomments) { 
				int animationA;
				if (mCommentsEmpty && mMetrics.addComments
						&& mMetrics.mCommentField
						&& !alive) {
					// Alpha rises 15 per dialog frame from frame 100 and is capped at
					// mCommentFieldBGA; t below goes from 0 to 1 over frames 100 to 120.
					animationA = clam((dialog.mFrame - 100) * 15, 0,
							mMetrics.mCommentFieldBGA);

					if (dialog.mFrame > 90) {
						// x grows 1.4 steps per frame after frame 100 and is kept half a step
						// inside each canvas edge.
						int animationX = (int) (((float) (dialog.mFrame - 100) * step) * 1.4F);
						animationX = clam(animationX, (int)(step*0.5f),
								(int)(mCanvasWidth - step*0.5f));
						mPaintInterface.setStyle(Paint.Style.FILL);

						mPaintInterface.setARGB(mMetrics.mCommentFieldBGA,
								mMetrics.mCommentFieldBGR,
								mMetrics.mCommentFieldBGG,
								mMetrics.mCommentFieldBGB);

						mPaintInterface.setStyle(Paint.Style.STROKE);
						mPaintInterface.setStrokeWidth(2);

						mPaintInterface.setARGB(animationA,
								mMetrics.mCommentFieldStrokeR,
								mMetrics.mCommentFieldStrokeG,
								mMetrics.mCommentFieldStrokeB);

						int animationY = (int) (mMetrics.mCommentFieldY);
						float t = clamF((float) (dialog.mFrame - 100) / 20f, 0f,
								1f);
						float value = overshootInterpolator.getInterpolation(t);

						mPaintInterface.setTextSize(mCanvasWidth
								* mMetrics.mCommentFieldTextSize);
						mPaintInterface.setARGB(255,
								mMetrics.mCommentFieldTextR,
								mMetrics.mCommentFieldTextG,
								mMetrics.mCommentFieldTextB);
						mPaintInterface.setStyle(Paint.Style.FILL);
						mPaintInterface.setTextAlign(Paint.Align.LEFT);
						mPaintInterface.setTextAlign(Paint.Align.CENTER);

					}
				} else {
					boolean animate = true;
					if (frameCounter > 160) {
						animate = false;
					}
					if (!mMetrics.addComments) {
						animate = false;
					}

					// Nothing is drawn during the first 120 counted frames, the same delay update
					// waits before it starts timing comments.
					if (frameCounter > 120) {
						int animationX = (int) (((float) (frameCounter - 95) * step) * 1.2F);
						animationX = clam(animationX, 0, mCanvasWidth);

						// The comment slides up from 10% of the canvas height below its target
						int animationY = (int) (mCanvasHeight * mMetrics.mCommentsY);
						float t = clamF((float) (commentCounter) / 18f, 0f,
								1f);
						float value = overshootInterpolator
								.getInterpolation(t);
						// The offset 0.1h*(1 - value) shrinks to zero over 18 frames;
						// OvershootInterpolator(4) carries value above 1 on the way, so the text
						// rises past its target and settles back.
						animationY = (int) (animationY - (mCanvasHeight * 0.1f * value - mCanvasHeight * 0.1f));
						mPaintInterface.setARGB(mMetrics.mCommentA,
								mMetrics.mCommentR, mMetrics.mCommentG,
								mMetrics.mCommentB);
						mPaintInterface.setStyle(Paint.Style.FILL);
						// Scrolling text is drawn at mCommentsX, which update moves left; short
						// text is pinned at half the canvas width and passed with the flag true.
						if (commentScroll) {
							glTools.drawText(gl10, mComments[commentIndex],
									mCommentsX, animationY, mCanvasWidth
											* mMetrics.mCommentsSize, false,
									0);
						} else {
							mCommentsX = (int) (mCanvasWidth * 0.5f);
							glTools.drawText(gl10, mComments[commentIndex],
									mCommentsX, animationY, mCanvasWidth
											* mMetrics.mCommentsSize, true,
									0);
						}
						mPaintInterface.setTextAlign(Paint.Align.CENTER);
					}
				}
			}
			mPaintInterface.setAlpha(255);
		} catch (Exception e) {
 		}
	}

	public void update(int step) { 
		try {
			frameCounter++;
			if (frameCounter > 120) {
				commentCounter++;
				// A single comment that scrolls starts again from the left when its time is up.
				if (commentCounter > commentFrames) {
					// With several comments the index wraps to 0 after the last one, and the next
					// comment is measured at 0.7 step, with step in place of useHeight; e.g.
					// mCommentTime 60, width 500, speed 0.1 and step 50 give 60 + 500/5 = 160
					// frames.
					if (mComments.length > 1) {
						commentIndex++;
						if (commentIndex >= mComments.length) {
							commentIndex = 0;
						}
						commentCounter = 0;
						mCommentsX = (int) (mCanvasWidth * 0.05f);
						Rect bounds = new Rect();
						mPaintInterface.setTextSize(0.7f * step);
						mPaintInterface.getTextBounds(mComments[commentIndex], 0,
								mComments[commentIndex].length(), bounds);
						mCommentsWidth = bounds.width();
						commentScroll = (mCommentsWidth > mCanvasWidth * 0.8f);

						commentFrames = mMetrics.mCommentTime
								+ (int) ((float) mCommentsWidth / (mMetrics.mCommentsSpeed * (float) (step)));
						if (commentFrames < mMetrics.mCommentsMinimum) {
							commentFrames = mMetrics.mCommentsMinimum;
						}
					} else if (commentScroll) {
						commentCounter = 0;
						mCommentsX = (int) (mCanvasWidth * 0.05f);
					}
				}
				// Scrolling starts only after mCommentScrollDelay frames of the current comment
				// and then moves mCommentsSpeed*step pixels per frame.
				if (commentCounter > mMetrics.mCommentScrollDelay
						&& commentScroll) {
					mCommentsX -= mMetrics.mCommentsSpeed * step;
				}
			}
		} catch (Exception e) {
 		}
	}
	
	/**
	 * Checks max before min, so min wins when the bounds cross, unlike Background.clamp.
	 */
	public int clam(int n, int min, int max) {

		if (n > max) {
			n = max;

		}
		if (n < min) {
			n = min;

		}
		return n;
	}
	
	public float clamF(float n, float min, float max) {

		if (n > max) {
			n = max;

		}
		if (n < min) {
			n = min;

		}
		return n;
	}

}
