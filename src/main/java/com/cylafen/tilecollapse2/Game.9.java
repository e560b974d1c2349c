package com.cylafen.tilecollapse2;

import android.graphics.Paint;
import android.os.SystemClock;
import com.cylafen.tilecollapse2.Drawing.GUI;

import java.util.ArrayList;

public class Game {

	protected Singleton mSingleton;

	public int mMode;

	protected TPSoundManager mSM;
	public GUI mGui;

	// declaring board related variables
	protected int[][] mBoardArray;
	public Board mBoard;
	public Board mStartBoard;
	protected ArrayList<Board> mPrevBoards;

	protected boolean isRunning = false;
	public boolean lastLevelInPack = false;
	public int mAddedScore;
	protected int mAddedXp;
	public int shakeBlocksCounter = 0;
	public boolean mBombing = false;
	int diamondSpawnCounter = 0;
	int diamondSpawnLimit = 5;

	// actual gameplay related variables
	public int mSingleBlockColor = 0; // used to select color of the single
										// block
	public int mClickMode = 1; // 1 is normal mode, 2 is solve for me mode
	private boolean allowSingleBlocks = false;
	public int nrTilesLeft = 255;
	public int mNrTaps;
	protected int mNrUndos;
	public int mScore;
	public Dialog mDialogMessage;

	// solve-for-me gameplay variables
	public boolean[][] mHintPixels;

	// offset for board drawing
	protected int mCanvasHeight = 1;
	protected int mCanvasWidth = 1;
	public int mBoardX = 1;
	public int mBoardY = 1;
	public int mTileWidth = 1;
	protected int mTileHeight = 1;
	private int mCurrentHintPixels = 0;
	private int i = 0;
	public int bombRocketY = 0;

	protected int mLevelWidth;
	protected int mLevelHeight;

	// used to make the bomb flash
	public int mBombFlashOpacity = 0;
	protected Paint mBombFlashPaint;

	protected int mMoreMovesFlashOpacity = 0;

	public int mTimeBonus;
	public Boolean mSolved;
	public boolean stopMe;
	long startTime;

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

		// A single big tile alone does not make the level solvable.
		if (nrbigtiles > 1) return true;

		for (int x = 0; x < mLevelWidth; x++)
			for (int y = 0; y < mLevelHeight; y++) {
				int a = mBoardArray[x][y];
				// Values 1 to 49 and 70 or above need an equal value in an orthogonal neighbour.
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
	 * Counts every cell above zero; a null array gives 0.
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

	private void undo() {
		// undoes the last tap
		if (mPrevBoards.size() > 0) {
			mBoard = mPrevBoards.get(0);
			mPrevBoards.remove(0);
			this.initTiles();
			//re-initializing all buffered data.
			this.initSprites();
			// Must follow the board swap, or later scans read the previous board's array.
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
			// Sized to the restored board so hint lookups stay in bounds.
			mHintPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

			mSingleton.getUser().deltaDiamonds(0-mSingleton.mDiamondsPerUndo) ;
		}
		mSingleBlockColor = 0;
	}

	private void finishLevel() {
		// MAIN BIG FUNCTION for applying rewards, giving score bonuses and xp
		// bonuses ect...

		mSM.stopMusic(TPSoundManager.SndMusic1);
		mMode = 5; // level finished
		mSolved = true;

		mGui.mComments.initOutroComments(mSingleton.comments, mGui.mMetrics,
				 mCanvasWidth,  mCanvasHeight,  mTileWidth);
		lastLevelInPack = mSingleton.getLevelManager().isLevelLastInPack();
		mSM.playSound(TPSoundManager.SndBling1);

		// Add bonus score for hitting star tiles
		hitBonusTiles();

		LevelManager LM = Singleton.getInstance().getLevelManager();

		// Par 10 with 7 taps gives 3 bonus moves, worth 45000.
		int bonusmoves = mBoard.getPar() - mNrTaps;
		// if more moves have been taken, then the value will be smaller then
		// zero, so correct that
		if (bonusmoves < 0)
			bonusmoves = 0;
		mScore += bonusmoves * 15000;

		// Par 5 gives 6 xp, up to 12 with no undos and taps at or under par.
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

		// Counts down from 80 seconds since startTime, at one point per 5 ms; 30000 ms elapsed
		// gives 10000 points, and anything past 80 s gives 0.
		mTimeBonus = (int) ((80000L - (SystemClock.elapsedRealtime() - startTime)) / 5L);
		if (mTimeBonus < 0)
			mTimeBonus = 0;
		mScore += mTimeBonus;

		if (mNrTaps <= mBoard.getBestSolution()) // Give bonus if best solution
													// is tied
			mScore += 10000;
		
		// Must stay after every bonus above, since it overrides score, taps and xp.
		if (mClickMode == 2)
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
				LM.updateStatsToServer(OI.levelnr, mScore, mNrTaps, mBoard.mPar,
						OI.packid, OI.threestarscore, mSingleton.getUser().getDiamonds()+mSingleton.mDiamondsPerLevel, OI.bestsolution);
			else
				LM.updateStatsToServer(OI.levelnr, mScore, mNrTaps, mBoard.mPar,
					OI.packid, OI.threestarscore, mSingleton.getUser().getDiamonds(), OI.bestsolution);
		
	}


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
	
	private void bombLevel()
	{		
		mSingleton.sendBoosterToServer("boosterbomb");
		bombRocketY = -1000;
		// A repeat call skips the diamond charge and tile clearing, but still sends the booster
		// and finishes the level again.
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

	private void restartLevel() {
		mPrevBoards = new ArrayList<Board>();
		mBoard = mStartBoard;
		// Keeps a separate Board object as the start board for the next restart.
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
		mClickMode = 1;
	}
	
    private void spawnStarCircle(int x,int y,boolean big)
    {
    	for (int z=0;z<12;z++)
    	{
    		// Twelve steps of 30 degrees make a full circle, at a radius of 0.45 tile widths.
    		double rot = (float) (z*(Math.PI/6.0f));
    		spawnSprite(211, 0,x,y,  (float)Math.cos(rot)*mTileWidth*0.45f,  (float)Math.sin(rot)*mTileWidth*0.45f,   0.0f,0.0f ,  0,0, 0,20);
    	}    			
    }

	public void rewardUser() {

		mDialogMessage.showMessage("You received more diamonds!");
		mSingleton.getUser().deltaDiamonds(mSingleton.mDiamondsPerRewardedVideo);
		mMoreMovesFlashOpacity = 255;
		mBombFlashPaint.setARGB(255, 115, 204, 255);
		mSM.playSound(TPSoundManager.SndBooster1);
		spawnDiamonds(mSingleton.mDiamondsPerRewardedVideo) ;

		
	}
	

	public void spawnDiamonds(int amount) {
		diamondSpawnCounter = 1;
		diamondSpawnLimit= amount;
		// At most 11 diamonds are spawned, whatever the amount.
		if (diamondSpawnLimit > 11) diamondSpawnLimit = 11;
		
	}

	public void stop() {
		mSM.stopMusic(0);
		isRunning = false;
		stopMe = true;

	}
	
	private boolean isBigTile(int a)
	{
		return (a == 97 || a == 100 || a == 102 || a == 104);
	}

}
