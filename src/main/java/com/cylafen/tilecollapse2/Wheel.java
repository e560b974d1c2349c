/*
 * Runs a bonus wheel spin and a highscore screen, both driven by frame counters the caller passes
 * in on each call. The constructor picks the stopping angle once. renderWheel eases the dial
 * toward it, fixes the result message at counter 250 and exposes a reward type for one call at 330
 * through getRewardType. renderHighscores draws, on a Canvas, a table parsed once from the
 * singleton's slash-separated highscore string, sliding rows in by its own call count. Paints,
 * slide offsets and counters persist across calls, and nothing here resets them.
 */
package com.cylafen.tilecollapse2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.cylafen.tilecollapse2.Drawing.GUI;
import com.cylafen.tilecollapse2.OpenGL.GLSprite;
import com.cylafen.tilecollapse2.OpenGL.GLTools;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Wheel {
	
	int mShowHighscoreCounter = 0;
	/**
	 * One slide counter per name/score pair, indexed i / 2 for the pair starting at odd index i,
	 * so ten pairs fit.
	 */
	int rowSlide[] = new int[10];
	/**
	 * Score at index 20 of the split string, the last score in the ten-pair table; it stays 0 when
	 * there are fewer than 21 entries.
	 */
	int mLowestHighscore = 0;
	public GLSprite mSpriteWheel;

	
	
	boolean renderWheel = false;

    Paint mPaintDialog = new Paint();
    Paint mPaintInterface = new Paint();

	/**
	 * Holds a reward type only for the current call: renderWheel resets it to 0 on every call and
	 * sets it only when its counter is exactly 330.
	 */
	int reward = 0;
    public final int REWARD_NOTHING = 1;
    public final int REWARD_SMALLDIAMONDS = 2;
    public final int REWARD_BIGDIAMONDS = 3;
    public final int REWARD_POINTS = 4;
	
    OvershootInterpolator mLooseOi;
	Matrix matrix;
	protected Handler handler;
	private SoundManager mSM;
	Random RNG;
	
	Singleton mSingleton;
	
	
	
	String won, headline;
	
	// Wheel
	float wheelPosition;
	/**
	 * Target angle in degrees; its value modulo 360 picks one of eight 45-degree sectors, for both
	 * the message and the reward.
	 */
	int desiredWheelPosition;
    public String[] mHighscores;
	protected Rect rectSpriteSrc;
	protected Rect rectSpriteDest;
	
    public Wheel(OvershootInterpolator LooseOi, Matrix matrix1, 
    		                           Handler handler1, SoundManager SoundM) {
        
    	mLooseOi = LooseOi;
    	matrix = matrix1;
    	handler = handler1;
        mSM = SoundM;
        RNG = new Random();

		// Get the Singleton
        mSingleton = Singleton.getInstance();
        
        // Wheel
		wheelPosition = 0;
		// nextInt(1000) gives 0 to 999, so the target is 700 to 1699. A target in the lost-points
		// sector becomes 1150, which is 70 modulo 360 and so lands in the ten-diamond sector.
		desiredWheelPosition = RNG.nextInt(1000) + 700;

		// Never stop on the "lost your points" field
		if(desiredWheelPosition % 360 > 135
				&& desiredWheelPosition % 360 <= 180)
			desiredWheelPosition = 1150;

        // Get highscores
		mHighscores = mSingleton.mHighscoresString.split("/");
		// Index 0 is the title, 1 to 20 are ten name/score pairs, and 21 and 22 are the player's
		// lines; the lowest score is read only when all pairs are present.
		if(mHighscores.length > 20)
			mLowestHighscore = Integer.parseInt(mHighscores[20]);

		rectSpriteSrc = new Rect();
		rectSpriteDest = new Rect();
		
        // Paint for the dialog text
   
        mPaintDialog.setTextAlign(Paint.Align.CENTER);
        mPaintDialog.setTypeface(mSingleton.getTypeface(4));
        mPaintDialog.setFilterBitmap(true);
        mPaintDialog.setAntiAlias(true);
    }


	public void  renderWheel(GL10 gl, GLTools glTools, GUI thisGUI, 
			int screenWidth, int screenHeight, int gScaleFactor, int K, 
			int spare2, int cameraShake, BitmapManager mBitmapManager, int gPoints, int gWheelCounter) {
		
		try {
			
			renderWheel = true;
			// The message is fixed once at counter 250, well before it is shown after 330. Sector
			// bounds are open below and closed above, so exactly 45 counts as the first sector.
			if(gWheelCounter == 250) {
				
				if (desiredWheelPosition % 360 >= 0 && desiredWheelPosition % 360 <= 45)
					won = "Better luck next time!";
				else if (desiredWheelPosition % 360 > 45 && desiredWheelPosition % 360 <= 90)
					won = "You win 10 diamonds!";
				else if (desiredWheelPosition % 360 > 90 && desiredWheelPosition % 360 <= 135)
					won = "Bad luck!";
				else if (desiredWheelPosition % 360 > 135 && desiredWheelPosition % 360 <= 180)
					won = "You lost your points!";
				else if (desiredWheelPosition % 360 > 180 && desiredWheelPosition % 360 <= 225)
					won = "You win 5 diamonds!";
				else if (desiredWheelPosition % 360 > 225 && desiredWheelPosition % 360 <= 270)
					won = "Bad luck!";
				else if (desiredWheelPosition % 360 > 270 && desiredWheelPosition % 360 <= 315)
					won = "You win 10.000 Points!";
				else if (desiredWheelPosition % 360 > 315)
					won = "You win 5 diamonds!";
				
			}

			// Headline
			headline = mSingleton.getLocalManager().mStrSpinTheWheel;
					
			// The world highscore is fetched again unless the spin is past 260 and the player
			// beats a known positive world score.
			if (gPoints < mSingleton.mWorldHighscore || gWheelCounter <= 260 || mSingleton.mWorldHighscore <= 0) {
				mSingleton.getHighscore();
			}
			
			float f = gWheelCounter - 80;
			
			float preInterpolation = thisGUI.clamF(f, 0, 20) / 20;
			mLooseOi.getInterpolation(preInterpolation);
				
				// Fades the dialog in: at counter 90 alpha is 140, and from 99 on it is clamped to
				// 255.
				int alpha = thisGUI.clam((gWheelCounter - 80) * 14, 0, 255);
				// Dialog transparency
				
				mPaintInterface.setAlpha(alpha);
				
			// After 145 the dial closes 1/24 of the remaining gap per call, so it slows near the
			// target; from 0 toward 1000 it moves 41.7, then 39.9. Before 145 it moves only
			// 1/10000 of the gap.
			if(gWheelCounter == 145) {
				
				mSM.playSound(mSM.SndWheel);
			}
			
			// Dial moves and slows down
			if(gWheelCounter > 145 && wheelPosition < desiredWheelPosition)
				wheelPosition += (desiredWheelPosition - wheelPosition) / 24;
			else if(wheelPosition < desiredWheelPosition)
				wheelPosition += (desiredWheelPosition - wheelPosition) / 10000;
			
			
			// Wheel turns around
			glTools.drawSpriteRotate(gl, mSpriteWheel, screenWidth / 2, screenHeight * 0.5f - cameraShake * K * 0.4f, screenWidth * 0.8f, true, 50);
			
			
			// Middle
			rectSpriteSrc.set(111, 111, 220, 220);
			rectSpriteDest.set(
					(int)(screenWidth *0.83 + cameraShake * gScaleFactor * 0.4f), (int)(screenHeight *0.47), 
					(int)(screenWidth *0.93) + cameraShake * gScaleFactor, (int)(screenHeight *0.53));
			
			
			mPaintDialog.setARGB(255, 0, 0, 0);
			int titleX = (int) ((screenWidth/2 - cameraShake * K * 0.5f));
			int titleY = (int) ((screenHeight*0.25f));
			if(gWheelCounter > 70)
				glTools.drawText(gl, headline, titleX , titleY, gScaleFactor * 1.3f, true, 0);
			
			// Because reward is cleared here, a caller sees a reward only between the call with
			// counter 330 and the next call.
			reward = 0;
			// Reward type for the wheel's final position
			if(gWheelCounter == 330) {
				
				// Follows the message sectors: 70 gives REWARD_BIGDIAMONDS and the lost-points
				// sector gives 0. Sectors 0-45, 90-135 and 225-270 fall through to REWARD_NOTHING.
				if (desiredWheelPosition % 360 > 45 && desiredWheelPosition % 360 <= 90)
					reward =  REWARD_BIGDIAMONDS; // 3
				else if (desiredWheelPosition % 360 > 135 && desiredWheelPosition % 360 <= 180)
					reward =  0;
				else if (desiredWheelPosition % 360 > 180 && desiredWheelPosition % 360 <= 225)
					reward =  REWARD_SMALLDIAMONDS; // 2
				else if (desiredWheelPosition % 360 > 270 && desiredWheelPosition % 360 <= 315)
					reward =  REWARD_POINTS; // 4
				else if (desiredWheelPosition % 360 > 315)
					reward =  REWARD_SMALLDIAMONDS; // 2
				else 
					reward =  REWARD_NOTHING; // 1
			}
			
			// After 330 the result stays on screen. The session score becomes the world highscore
			// when it beats a known positive one.
			if(gWheelCounter > 330) {
			
				glTools.drawText(gl, won, 
						(screenWidth/2 + cameraShake * K), (int)(screenHeight*0.78f), gScaleFactor * 1.3F, true, 0);
				
				glTools.drawText(gl, won, 
						(screenWidth/2 + cameraShake * K), (int)(screenHeight*0.78f), gScaleFactor * 1.3F, true, 0);
				
				int alpha2 = thisGUI.clam((gWheelCounter - 220) * 20, 0, 255);
				mPaintInterface.setAlpha(alpha2);

				int alpha3 = thisGUI.clam(cameraShake * 40, 0, 255);
				mPaintInterface.setARGB(alpha3, 0, 0, 0);
				
				if(gPoints > mSingleton.mWorldHighscore && mSingleton.mWorldHighscore > 0)
					mSingleton.setWorldHighscore(gPoints);
				
			}
			
		} catch (Exception e) {

			// A failure is logged at verbose level with an empty tag, and the rest of the frame is
			// skipped.
			Log.v("", e.toString());	
		}
	}


	/**
	 * Returns non-zero only between the renderWheel call with counter 330 and the next renderWheel
	 * call.
	 */
	public int getRewardType() {

		return reward;
	}
	
	/**
	 * Places a dot at the given distance from (x, y) along the angle in degrees. The angle is
	 * negated because screen y grows downward, so positive angles turn counter-clockwise; angle 90
	 * with distance 10 gives (x, y - 10).
	 */
	private void drawPoint(Canvas canvas, int x, int y, int distance,
			float angle, float radius) {
		
		double angleInRadians = -angle * Math.PI / 180;
		int pickupLocationX = (int) (x + (double) distance * Math.cos(angleInRadians));
		int pickupLocationY = (int) (y + (double) distance * Math.sin(angleInRadians));
		
		canvas.drawCircle(pickupLocationX, pickupLocationY, radius, mPaintDialog);
	}
	

	/**
	 * Each call advances the reveal by one step, so the animation speed follows the call rate.
	 * Separate try blocks let the continue button and the overlay still draw when the table fails.
	 */
	public void renderHighscores(Canvas canvas, GUI thisGUI, int screenWidth, 
			int screenHeight, int gScaleFactor, int K, int fontAscent,
			int cameraShake, BitmapManager mBitmapManager, int gPoints, int gWheelCounterResultPage) {

		int show;
		try {
			
			if (mHighscores.length <= 0)
				return;
				
			mShowHighscoreCounter++;
				
			canvas.drawBitmap(mBitmapManager.mBtnContinueBitmap, screenWidth/2 - mBitmapManager.mBtnContinueBitmap.getWidth()/2  + cameraShake * gScaleFactor * 0.5f , screenHeight*0.8f, mPaintInterface);
				
				

			mPaintDialog.setTextSize(fontAscent*0.26f);	
			mPaintDialog.setARGB(255, 24, 24, 24);
			// Each text is drawn twice at the same spot, first as a dark stroke and then as a
			// white fill, which gives outlined lettering.
			mPaintDialog.setStyle(Paint.Style.STROKE);
			canvas.drawText(mHighscores[0], screenWidth*0.5f, screenHeight*0.23f, mPaintDialog);
	
			mPaintDialog.setARGB(255, 255, 255, 255);
			mPaintDialog.setStyle(Paint.Style.FILL);
			canvas.drawText(mHighscores[0], screenWidth*0.5f, screenHeight*0.23f, mPaintDialog);

			// One more entry every 5 calls, capped at 20, so a name/score pair appears every 10
			// calls and i / 2 stays within rowSlide's 10 slots.
			show = mShowHighscoreCounter/5;
			if(show > 20)
				show = 20;
			
		} catch (Exception e) {
			
			Log.v("", e.toString());
			return;
		}

		try {
				
			// Name and score pairs slide in one after another
			for(int i = 1; i < show; i+=2) {
			    	
	            mPaintDialog.setStyle(Paint.Style.STROKE);
	            	
	            mPaintDialog.setTextAlign(Paint.Align.RIGHT);
	            mPaintDialog.setTextSize(fontAscent*0.14f);
	            // Each visible row's counter rises once per call. b starts at a tenth of the
	            // screen height and falls by height/200 per call, reaching 0 after 20 calls. With
	            // height 1000, b goes 95, 90, ... 0 while alpha 255 - 2b rises from 65 to 255, so
	            // the row slides up and fades in.
	            rowSlide[i/2]++;
	        	int b = thisGUI.clam((int) (screenHeight * 0.1f - (rowSlide[i/2]) * screenHeight/ 200), 0, screenHeight);
	            mPaintDialog.setARGB(thisGUI.clam(255 - b * 2, 0, 255), 24, 24, 24);
	            // Row y is screenHeight/50 (integer division) times i, plus 28% of the height,
	            // plus the slide offset. Names are right-aligned at 45% of the width, and scores
	            // are left-aligned from 55%.
	            canvas.drawText(mHighscores[i], screenWidth*0.45f, screenHeight/50 * i + screenHeight*0.28f + b, mPaintDialog);
	            // Scores get locale grouping separators, so 12345 shows as 12,345 in English
	            // locales. A non-numeric entry throws and ends the table for this call.
	            String temp = String.format("%,d", Integer.parseInt(mHighscores[i+1]));
	            mPaintDialog.setTextAlign(Paint.Align.LEFT);
	            canvas.drawText(temp, screenWidth*0.55f, screenHeight/50 * i + screenHeight*0.28f + b, mPaintDialog);
	            	
	            mPaintDialog.setARGB(thisGUI.clam(255 - b * 2, 0, 255), 255, 255, 255);
	            mPaintDialog.setStyle(Paint.Style.FILL);
	            	
	            mPaintDialog.setTextAlign(Paint.Align.RIGHT);
	            canvas.drawText(mHighscores[i], screenWidth*0.45f, screenHeight/50 * i + screenHeight*0.28f + b, mPaintDialog);
	            mPaintDialog.setTextAlign(Paint.Align.LEFT);
	            canvas.drawText(temp, screenWidth*0.55f, screenHeight/50 * i + screenHeight*0.28f + b, mPaintDialog);

					
			}
				
			// Your Score
				
            mPaintDialog.setTextSize(fontAscent*0.12f);
            mPaintDialog.setTextAlign(Paint.Align.CENTER);
            // The player's two lines appear only once all ten pairs are revealed and the score
            // reaches the lowest table entry; if index 21 or 22 is missing, the exception skips
            // them.
            if(show == 20 && gPoints >= mLowestHighscore) {

                mPaintDialog.setTextSize(fontAscent*0.12f);
                mPaintDialog.setARGB(255, 24, 24, 24);
                mPaintDialog.setStyle(Paint.Style.STROKE);
                canvas.drawText(mHighscores[21], screenWidth*0.5f, screenHeight*0.305f + screenHeight/50 * 21, mPaintDialog);
                canvas.drawText(mHighscores[22], screenWidth*0.5f, screenHeight*0.315f + screenHeight/50 *22, mPaintDialog);

                mPaintDialog.setARGB(255, 255, 255, 255);
                mPaintDialog.setStyle(Paint.Style.FILL);
                canvas.drawText(mHighscores[21], screenWidth*0.5f, screenHeight*0.305f +  screenHeight/50 * 21, mPaintDialog);
                canvas.drawText(mHighscores[22], screenWidth*0.5f, screenHeight*0.315f +  screenHeight/50 * 22, mPaintDialog);
                	
			}		
			
		} catch (Exception e) {
			
			Log.v("", e.toString());
		}

		try {
				
			// Full alpha is restored here because the wheel screen may have left mPaintInterface
			// faded or darkened.
			mPaintInterface.setAlpha(255);
				
			// Continue
			canvas.drawBitmap(mBitmapManager.mBtnContinueBitmap, screenWidth/2 - mBitmapManager.mBtnContinueBitmap.getWidth()/2  + cameraShake * gScaleFactor * 0.5f , screenHeight*0.8f, mPaintInterface);
				
			// Dark layer over the screen
			int alpha3 = thisGUI.clam(cameraShake * 40, 0, 255);
			// The overlay darkens with camera shake: 0 is invisible, 3 gives alpha 120, and 7 or
			// more is capped at 255.
			mPaintInterface.setARGB(alpha3, 0, 0, 0);
			canvas.drawRect(0, 0, screenWidth, screenHeight, mPaintInterface);
			
		} catch (Exception e) {
			
			Log.v("", e.toString());
		}
		
	}
}
