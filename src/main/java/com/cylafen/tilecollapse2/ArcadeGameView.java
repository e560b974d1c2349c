/*
 * Runs the arcade mode of the tile game: instead of fixed levels, two runnables posted on the
 * view's handler keep the board growing from the bottom. pollingCode pushes the pending bottom
 * line onto the board every interval milliseconds, shrinking that interval each time.
 * revealPollingCode uncovers that pending line in the preview strip one tile per twelfth of an
 * interval. When row 0 (the row the flash check treats as the top) is occupied at a tick,
 * finishLevel ends the game and solvedWaitcounter starts counting frames. From then on,
 * doMoreUpdates clears the board four cells per frame, onTouch ignores input, and render draws the
 * game-over text and later schedules the highscore display.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ArcadeGameView extends Game {

	/**
	 * Reset to 0 on every line tick; nothing else in this class reads it.
	 */
	int intervalCounter = 0;
	/**
	 * Zero while the game runs; set to 1 when the game ends, then raised by one each frame in
	 * updateSolvedWaitCounter, so it counts frames since game over.
	 */
	int solvedWaitcounter = 0;
	/**
	 * Milliseconds between new bottom lines. It starts at 4100 and is lowered on each tick by
	 * pollingCode down to a floor of 485.
	 */
	int interval = 4100;
	int [] palette = {BitmapManager.TILEARCADE1,BitmapManager.TILEARCADE2,BitmapManager.TILEARCADE3,BitmapManager.TILEARCADE4};
	/**
	 * Row-major index of the next cell to clear after game over; only ever grows.
	 */
	int removeTileCounter = 0;

	/**
	 * The arcade intro banner, which replaces the standard intro that initDialogs dismisses.
	 */
	Dialog mDialogArcadeIntro;

	int textY;

	public ArcadeGameView(Context context) { 
		super(context);
		try
		{

			mPlayMode = PLAYMODE_ARCADE;
			// Both runnables reschedule themselves, so posting each once here starts the two
			// independent loops.
			handler.post(pollingCode);
			handler.post(revealPollingCode);

			mDialogArcadeIntro = new Dialog();
			// With mFrame stepping up while it is at most 171, the banner advances until frame 172
			// and is drawn while the frame is below 170.
			mDialogArcadeIntro.mNrFrames = 171;

		} catch (Exception e) {mSingleton.logToServer("CRASH ArcadeGameView " + e.toString());}// end of catch
	};// end of constructor


	@Override protected void doMoreUpdates() {
		try {

			if (mDialogArcadeIntro.mFrame <= mDialogArcadeIntro.mNrFrames)
			{
				mDialogArcadeIntro.mFrame++;
			}

			updateSolvedWaitCounter();

			// An outro that has started is pushed straight to frame 40, skipping its first 39
			// frames.
			if (mDialogOutro.mFrame > 0 && mDialogOutro.mFrame < 40)
			{
				mDialogOutro.mFrame = 40;
			}


			// Formats with the default locale's grouping separator, so 12345 becomes "12,345" in
			// English.
			mDisplayScoreString = String.format("%,d", mDisplayScore);

		} catch (Exception e) {};

	}// end of doMoreUpdates



	// /////////////////////////////////////////////////////////////////////
	// custom polling code
	// /////////////////////////////////////////////////////////////////////
	private Runnable pollingCode = new Runnable() // adds a new bottom line every interval
	{
		public void run()
		{

			// Once the game is over, this check fails and the loop ends without rescheduling.
			if (mSolved == false && solvedWaitcounter == 0)
			{

				intervalCounter = 0;

				// If row 0 already holds tiles, pushing another line would overflow the board, so
				// the game ends instead.
				boolean emptyLine = mLogic.rowEmpty(mBoard.getBoardArray(), 0);

				if (emptyLine == false)
				{
					// Raised before finishLevel so that the next doMoreUpdates begins clearing the
					// board.
					solvedWaitcounter ++;
					finishLevel();
				} else {

					// add new bottom line
					mBoard.addBottomLine();
					mBoard.createNewBottomLine(palette, Game.RNG);

				}

				// Tile sprites and the cached board array are rebuilt because the board contents
				// just changed.
				initTiles();
				mBoardArray = mBoard.getBoardArray();


				// Both checks run in order on the updated value, so the interval falls by 90 ms
				// per tick while above 2200 and by 23 below that. Trace: 4100, 4010, and so on to
				// 2210, then 2187, and then down to 508 and finally 485, where both checks stop.
				if (interval > 500)
				{
					interval -= 23;
				}
				if (interval > 2200)
				{
					interval -= 67;
				}

				// flash when the top row got filled
				if (mLogic.rowEmpty(mBoard.getBoardArray(), 0) == false)
				{
					mBombFlashPaint.setARGB(100,255,246,220);
					mBombFlashOpacity = 100;
				}


				{

					// restart the reveal of the bottom line
					revealCounter = 0;
					shiftY = mTileHeight;

					// When isRunning is false the chain stops here, and nothing in this class
					// posts it again.
					if (isRunning)
					{
						handler.postDelayed(pollingCode,interval);
					}

				}

			}// end of if not solved

		}// end of run method
	};// end of polling runnable


	// /////////////////////////////////////////////////////////////////////
	// POLLING FOR THE REVEAL EFFECT
	// /////////////////////////////////////////////////////////////////////
	private Runnable revealPollingCode = new Runnable() // reveals the next tile of the bottom line
	{
		public void run()
		{
			if (mSolved == false && solvedWaitcounter == 0)
			{
				// Capped at 12, the number of preview slots render draws.
				if (revealCounter < 12)
				{
					revealCounter += 1;
				}


				if (isRunning)
				{
					// Twelve steps per interval make the preview fill in one interval. At the
					// start this is 4100 / 12 = 341 ms per tile; at the 485 ms floor it is 40 ms.
					handler.postDelayed(revealPollingCode,interval / 12);

				}
			}// end of not solved
		}// end of run method
	};// end of reveal polling runnable



	////////////////////////////////////////////////////////////////////////////////
	@Override public void setLevelBoard(Board board)
	////////////////////////////////////////////////////////////////////////////////
	{

		// The board starts with two generated lines pushed on. A third is generated but left
		// pending as the first preview line.
		super.setLevelBoard(board);

		for (int i=0; i<2;i++)
		{
			mBoard.createNewBottomLine(palette, Game.RNG);
			mBoard.addBottomLine();

		}
		mBoard.createNewBottomLine(palette, Game.RNG);

	}


	@Override public void initDialogs()
	{
		super.initDialogs();

		// Arcade mode has its own intro banner, so the standard intro is closed right after the
		// base class creates it.
		mDialogIntro.dismiss();

	}// end of f

	////////////////////////////////////////////////////////////////////////////////
	protected void finishLevel()
	////////////////////////////////////////////////////////////////////////////////
	{
		// Marks the game solved and state animating, which stops both polling loops at their next
		// run.
		mSM.stopMusic(TPSoundManager.SndMusic1);
		mSM.playSound(TPSoundManager.SndBling1);
		mMode = STATE_ANIMATING;
		mSolved = true;
		mGui.mComments.initOutroComments(mSingleton.comments,mGui.mMetrics, mCanvasWidth, mCanvasHeight, mTileWidth);
		LevelManager levelManager = Singleton.getInstance().getLevelManager();
		levelManager.setSolved(true);


		// update after solved
		mSingleton.updateScore(mScore);

		// Arcade always awards 10 XP, whatever the score.
		mAddedXp = 10;
		try
		{


			levelManager.setSolved(true);
			// Any failure while recording stats or logging is swallowed, so the end-of-game flow
			// and the board clearing still proceed.
			levelManager.updateStats(9999,mScore,mNrTaps,mBoard.mPar,0,1,mSingleton.getUser().getDiamonds(),1);

			mSingleton.logToServer("END ARCADE " + mScore);

		} catch (Exception e) {

		}


	}//f


	private void updateSolvedWaitCounter()
	{

		// The counter advances once per update after game over, including the first frame, which
		// moves it from 1 to 2.
		if (solvedWaitcounter > 0)
		{
			solvedWaitcounter ++;
		}

		{

			// Clearing runs while the counter is below width*height+2. At four cells per frame,
			// that covers more than all cells.
			if (solvedWaitcounter > 0 && solvedWaitcounter < mBoard.getWidth() * mBoard.getHeight()+2)
			{
				// loop through all the tiles and make them disappear
				for (int i=0; i<4;i++)
				{
					// Converts the running index to board coordinates. With a width of 8, index 10
					// gives cellX 2 and cellY 1.
					int cellY = removeTileCounter / mBoard.getWidth();
					int cellX = removeTileCounter % mBoard.getWidth();

					// Indexes past the last cell give cellY >= height and are skipped, so the
					// extra iterations near the end do nothing.
					if (cellX < mBoard.getWidth() && cellY < mBoard.getHeight())
					{
						spawnTileSprite(cellX, cellY, cellX, cellY);
						mBoard.removeTileAt(cellX, cellY);
					}
					removeTileCounter += 1;
				}// end of for i






				// The sprites are rebuilt so the removed cells disappear from the board drawing.
				initTiles();

			}// end of if moment

		}

	}// end of update solved waitcounter function

	@Override public void onTouch(int cellX, int cellY)
	{
		// Touches are dropped while the counter is from 1 to width*height-3, which keeps the
		// player from playing on a board that is being cleared.
		if (solvedWaitcounter > 0 && solvedWaitcounter < mBoard.getWidth() * mBoard.getHeight()-2)
		{
			//ignore input
		} else {
			super.onTouch(cellX, cellY);
		}
	}



	////////////////////////////////////////////////////////////////////////////////
	@Override public void render(Canvas canvas)
	////////////////////////////////////////////////////////////////////////////////
	{

		super.render(canvas);

		mPaintDialog.setStrokeWidth(mBoardWidth * 0.01f);

		if (mSolved == false) {

			try {
				// render the bottom line
				mPaintInterface.setARGB(255,60,60,60);
				canvas.drawRect(0, (int) (mCanvasHeight-mTileHeight*1.1f), mCanvasWidth,  (int) (mCanvasHeight-mTileHeight*0.55f), mPaintInterface);
				mPaintInterface.setARGB(255,0,0,0);
				canvas.drawRect(0, (int) (mCanvasHeight-mTileHeight*0.55f), mCanvasWidth,  mCanvasHeight, mPaintInterface);


				// Draws only the first revealCounter tiles of the pending line, at one tile width
				// per slot from the board margin, just above the canvas bottom.
				for (int i=0; i< revealCounter;i++)
				{
					screenX = mBoardMargin + i * mTileWidth;
					screenY = mCanvasHeight - mTileHeight;
					if (i < 12) mGui.drawTile(canvas,mBoard.bottomLine[i],screenX,screenY,0,0,0,mTileWidth,mTileHeight,mPaintSprites);
				}// end of for i


				screenY = mBoardY - mTileWidth;


				rectSpriteSrc.set(0, 298, 639, 320);
				rectSpriteDest.set(0, (int)(screenY + mTileHeight * 0.45f), mCanvasWidth, (int)(screenY + mTileHeight * 1.1f));

				// Fades in over the first frames: alpha is 40 per frame and reaches full at frame
				// 7.
				mPaintInterface.setAlpha(mGui.clam(mFrameCounter * 40, 0, 255));
				rectSpriteSrc.set(224,0,374,150);
				rectSpriteDest.set((int)(0f+mCanvasWidth * 0.02f), (int)(0f+mCanvasWidth * 0.23f), (int)(0f+mCanvasWidth * 0.2f ), (int)(0f+mCanvasWidth * 0.41f));
				canvas.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);
				mPaintInterface.setAlpha(255);

				// bottom bar

				rectSpriteSrc.set(0, 222, 639, 290);


				// On square screens the bar is inset to the board margins rather than spanning the
				// full width.
				if (this.mGui.squareScreen)
				{
					rectSpriteDest.set((int)(mBoardMargin * 0.9f), (int) (mCanvasHeight-mTileHeight*1.1f), mCanvasWidth - mBoardMargin, mCanvasHeight);//
				} else {
					rectSpriteDest.set(0, (int) (mCanvasHeight-mTileHeight*1.1f), mCanvasWidth, mCanvasHeight);//
				}
				canvas.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);


			} catch (Exception e) {
			}
		}// end of if not solved yet

		renderArcadeIntroDialog(canvas);



		if (mSolved == true && solvedWaitcounter>50 && mScore < 10000)
		{


			if (mRenderWheel == true)
			{

			} else {

			}

		}// end of if solved and started last frames

		int titleY = (int) (mCanvasHeight * 0.11f);
		int opacity = 0;
		// The highscore title stays hidden until frame 150, then fades in and reaches full opacity
		// by frame 159, since 9 × 30 exceeds 255.
		opacity = mGui.clam((mFrameCounter - 150) * 30, 0, 255);

		mPaintInterface.setTextSize(mTopInterfaceHeight * 0.12f);
		mPaintInterface.setTextAlign(Paint.Align.CENTER);

			if ((mSolved == true && mScore < 10000) || mShowHighscore == true)
			{
				// don't show title
			} else {

				mPaintInterface.setARGB(opacity, 0,0,0);
				canvas.drawText("Highscore: " + mHighscoreString, mCanvasWidth * 0.5f, (titleY + mCanvasHeight * 0.043f), mPaintInterface);
				mPaintInterface.setARGB(opacity, 255,255,255);
				canvas.drawText("Highscore: " + mHighscoreString, mCanvasWidth * 0.5f, (titleY + mCanvasHeight * 0.04f), mPaintInterface);

			}


		// The game-over text is shown only for scores of 10000 and above, during frames 1 to 89
		// after game over.
		if (solvedWaitcounter > 0 && solvedWaitcounter < 90 && mScore >= 10000)
		{
			opacity =  mGui.clam(solvedWaitcounter*20, 0,120);
			if (solvedWaitcounter > 70) opacity =  mGui.clam((70-solvedWaitcounter)*20, 0,120);
			mPaintInterface.setARGB(opacity, 0,0,0);


			int textX = mCanvasWidth /2;
			if (solvedWaitcounter < 0)
			{
				int amountX = (int) ((10 - solvedWaitcounter) * mCanvasWidth * 0.1f);
				textX += amountX;
			};

			// After frame 60 the text slides left by 10% of the canvas width per frame, so it is a
			// full width away by frame 70.
			if (solvedWaitcounter > 60)
			{
				int amountX = (int) ((solvedWaitcounter - 60) * mCanvasWidth * 0.1f);
				textX -= amountX;
			};

			mPaintDialog.setTextSize(mTopInterfaceHeight * 0.3f);

			int textY = mCanvasHeight;
			// Over the first 20 frames the text rises from the bottom edge to mid-screen, with an
			// overshoot at the end.
			textY = mCanvasHeight - (int) (mCanvasHeight * 0.5f * mOvershootInterpolator.getInterpolation(mGui.clamF(solvedWaitcounter / 20.0f, 0, 1)));

			mPaintDialog.setStyle(Paint.Style.STROKE);
			mPaintDialog.setARGB(255,20,20,20);
			canvas.drawText(mLM.mStrGameOver, textX, textY, mPaintDialog);
			mPaintDialog.setStyle(Paint.Style.FILL);
			mPaintDialog.setARGB(255,255,255,255);
			canvas.drawText(mLM.mStrGameOver, textX, textY, mPaintDialog);
		}

		// The counter passes 300 once, so the highscore display is scheduled once, after the
		// metrics' delay.
		if (solvedWaitcounter == 300)
		{
			handler.postDelayed(showHighScoreCode, mGui.mMetrics.mShowHighScoreDelay);
		}

		// A black overlay fades out over the first 20 frames: alpha 255 at frame 0 and 27 at frame
		// 19.
		if (mFrameCounter < 20)
		{
			opacity = mGui.clam(255 - mFrameCounter * 12, 0, 255);
			mPaintInterface.setARGB(opacity, 0,0,0);
			canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mPaintInterface );
		}

	}// end of render

	private Runnable showHighScoreCode = new Runnable() // shows the highscore after a delay
	{
		public void run()
		{
			mShowHighscore = true;
		}// end of run method
	};// end of show highscore runnable



	public void renderArcadeIntroDialog(Canvas canvas)
	{

		float textSize = mTopInterfaceHeight * 0.3f;

		mPaintDialog.setTextSize(textSize);
		mPaintDialog.setTypeface(mSingleton.getTypeface(4));
		mPaintDialog.setTextAlign(Paint.Align.CENTER);
		mPaintDialog.setAntiAlias(true);

		int posX = mCanvasWidth / 2;

		// The text slides in from the right, starting 3 canvas widths away at frame 0 and centred
		// by frame 30. After frame 140 it slides out to the left.
		if (mDialogArcadeIntro.mFrame < 30) posX += (int) ((30 - mDialogArcadeIntro.mFrame) * mCanvasWidth * 0.1f);
		if (mDialogArcadeIntro.mFrame > 140) posX -= (int) ((mDialogArcadeIntro.mFrame - 140) * mCanvasWidth * 0.1f);


		mPaintDialog.setARGB(255, 0,0,0);

		// The text is placed just below the middle of the board: 45% of its height plus 5% of the
		// canvas height.
		textY = mBoardY + (int)(mBoardHeight * 0.45f);

		if (mDialogArcadeIntro.mFrame < 170)
		{
			textSize = mTopInterfaceHeight * 0.13f;

			mPaintDialog.setTextSize(textSize);


			mPaintDialog.setARGB(255, 0,0,0);


			textY += (int)(mCanvasHeight * 0.05f);

			mPaintDialog.setARGB(255, 24,24,24);

			// outline
			mPaintDialog.setStyle(Paint.Style.STROKE);
			canvas.drawText(mLM.mStrCollectPoints, posX, textY, mPaintDialog);

			// draw the fill on top
			mPaintDialog.setStyle(Paint.Style.FILL);
			mPaintDialog.setARGB(255, 255,255,255);
			canvas.drawText(mLM.mStrCollectPoints, posX, textY, mPaintDialog);



		}


	}//f

	////////////////////////////////////////////////////////////////////////////////
	@Override protected void renderOutroDialog(Canvas canvas)
	////////////////////////////////////////////////////////////////////////////////
	{

		// The standard outro is drawn only for scores below 10000 without the wheel. Otherwise
		// only the priority sprites are drawn.
		if (mScore < 10000 && mRenderWheel == false)
		{
			super.renderOutroDialog(canvas);
		} else {

			drawPrioSprites(canvas,mSprites);

		}


	}


}// end of class
