package com.cylafen.tilecollapse2;

import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;

public class Game  {

	/**
	 * One Random is shared by every Game instance.
	 */
	public static final Random RNG = new Random();
	public Board mBoard;
	protected Singleton mSingleton;
	protected LocalManager mLM;
	protected BoardLogic mLogic;
	protected TPSoundManager mSM;	

	public Boolean mSolved;
	protected int mNrUndos;
	
	public int mAddedScore;
	public int mScore; 
	public int mNrTaps;
	
	public int mLastTapX = -100;
	public int mLastTapY;
	
	public int mLastTapAgo;
	
	public int mColorBlockColor;
	public int mBiggestSurface; // biggest surface in nr of pixels when played
	
	public boolean mArcadeMode = false;
	public boolean showedSingleColorDialog = false;
	public int mSingleBlockX = 0;
	public int mSingleBlockY = 0;
	public int mSingleBlockColor = 0;
	private int mLastTapCounter = 0;
	public int nrTilesLeft = 255;
	
	public int shakeBlocksCounter = 0; // counter that triggers the blocks shake animation
	
	// Game interface variables
	protected int mCanvasWidth = 1;
	public int mBoardHeight = 1;
	public int mBoardX = 1;
	public int mBoardY = 1;
	public int mBoardMargin = 1;
	public int mTileWidth = 1;
	public int mBottomInterfaceHeight = 1;
	protected int mTileHeight = 1;
	
	public boolean mRewardVideoLoaded = false;
	
	public Dialog mDialogRestart;
	public Dialog mDialogRocket;
	public Dialog mDialogBooster;
	public Dialog mDialogUndo;
	public Dialog mDialogMoreTiles;
	public Dialog mDialogMessage;
	
	private int mNrAffectedPixels = 0;
	private int mHighlightFrameCounter;
	
	protected int mLevelWidth;
	protected int mLevelHeight;
	protected boolean[][] mAffectedPixels;
	protected int[][] mBoardArray;
	protected ArrayList<Board> mPrevBoards;
	
	// play modes
	protected int mPlayMode = 1; // 1 = normal play
	
	public int mClickMode = 1; // 2 = booster selected, waiting for tap on board
	private boolean allowSingleBlocks = false;
	
	private void handleBoardTap(int x, int y) {
		// determine what tile is under this tap. 
		int	i;
		int	j;
		// Integer division: with a canvas of 1080 and a margin of 20, 1080 / 1040 is 1, so the
		// column is just (x - margin) / tile width.
		i = ((x - mBoardMargin) / mTileWidth) * (mCanvasWidth / (mCanvasWidth - mBoardMargin * 2)); 
		j = (y - mBoardY) / mTileHeight;
		// mHighlightFrameCounter is set to 0 by a scoring tap below; board taps are only accepted
		// when it equals 10, and never while a booster waits for its target.
		if (i >=0 && i < mBoard.getWidth() && j >= 0 && j < mBoard.getHeight() && mClickMode != 2 && mHighlightFrameCounter == 10) { // user clicked on tile
			int oldTile = 0;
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
			mLastTapCounter = 0;
			// Tiles 91 and 70 resolve to a concrete tile per mColorBlockColor 0 to 3; any other
			// color value leaves the tile as it is.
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
				// Filler cells are written as tile+1 so the flood can reach all four cells of a
				// big tile, then cleared again. Any exception from the flood is swallowed and the
				// tap goes on with what was marked.
				try {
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
					mAddedScore = 0;
				}
				
				// If bomb was picked up, remove whole row of pixels!
				if (oldTile == 50 || oldTile == 52) {
					// Tiles 50 and 52 clear the whole row, 51 and 52 the whole column, so 52
					// clears both. The score is a flat 150, not a sum, and any dynamite (53) on
					// the line detonates.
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
				
				if (oldTile == 53) {
					bomb(i, j);
					mSM.playSound(TPSoundManager.SndBlast);
					shakeBlocksCounter = 14;
				}
								
				if (oldTile == 57) {
					shiftLeft(j);
				}
				if (oldTile == 58) {
					shiftRight(j);
				}
				
				if (oldTile == 54) {
					mAffectedPixels[i][j] = true;
					mNrAffectedPixels++;
					mSM.playSound(TPSoundManager.SndBonus);
					// Bonus tiles pay a share of the current score, truncated: a score of 1234
					// adds 123 here and 246 for tile 56.
					mAddedScore = (int)(mScore * .1f);
				} else if (oldTile == 56) {
					mAffectedPixels[i][j] = true;
					mNrAffectedPixels++;
					mSM.playSound(TPSoundManager.SndBonus);
					mAddedScore = (int)(mScore * .2f);
					mSingleton.getUser().deltaDiamonds(3);
					mDialogMessage.setMessage(mLM.mStrFoundDiamonds);
					spawnDiamonds(3);
				} else if (oldTile >= 108) { 
					mAffectedPixels[i][j] = true;
					mNrAffectedPixels++;
					mSM.playSound(TPSoundManager.SndBling1);
					mAddedScore = (int)(mScore * .1f);
				} else {
					// In the puzzle level, small non-dynamite groups are multiplied by 25; a group
					// already worth 2000 or more is not.
					if (mBoard.getLevelNr() == 9999 && mAddedScore < 2000 && oldTile != 53) {
						// 9999 is the puzzle game
						mAddedScore = mAddedScore * 25;
					}									
				}
				
				try {
					// a dynamite tile is affected when any tile below it in its column is
					for (int i2 = 0; i2 < mBoard.getWidth(); i2++) {
						for (int j2 = 0; j2 < mBoard.getHeight(); j2++) {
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
					// The snapshot is taken before checkFlood changes the board; the newest one
					// sits at index 0.
					mPrevBoards.add(0, mBoard.clone());
				}
				
				// update biggest selection info
				if (mNrAffectedPixels > mBiggestSurface) {
					mBiggestSurface = mNrAffectedPixels;
				}
				
				// remove tiles from board
				checkFlood(i, j, oldTile);
				
				// A big tile needs more than four cells, a normal tile more than one; bonus tiles
				// and allowSingleBlocks always count.
				if ((isBigTile(oldTile) && mNrAffectedPixels > 4) || (!isBigTile(oldTile) && mNrAffectedPixels > 1) || oldTile == 54 || oldTile == 56 || allowSingleBlocks) {
					// Tiles 54 and 59 and single-cell removals in single-block mode do not cost a
					// tap.
					if (!(oldTile == 54 || oldTile == 59 || (allowSingleBlocks && mNrAffectedPixels == 1))) mNrTaps++;
					mHighlightFrameCounter = 0; // trigger highlighting
					mScore += mAddedScore;
					if (oldTile == 54 || oldTile == 56) {
						mSM.playSound(TPSoundManager.SndBonus);	
					} else {
						mSM.playSound(TPSoundManager.SndClick1);
					}
					
				} else {
					mSM.playSound(TPSoundManager.SndTick2);
					if (oldTile == 55) {
						mDialogMessage.setMessage("Bricks can only be removed with special blocks!");
					} else if (oldTile != 57 && oldTile != 58) {
						if (mPlayMode == 1 && oldTile < 115) mDialogMessage.setMessage(mLM.mStrConnectedBlocks);
					}				
				}
				
				mLastTapAgo = 0;
				mLastTapX = (int) x;
				mLastTapY = (int) y;

				// add score or bonus at tile
				if (mBoard.getLevelNr() == 9999) {
					// puzzle game
					if (mAddedScore > 25) {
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
	 * For every anchor equal to tile, writes tile+1 into the cells to its right, below and
	 * diagonal. The loops stop one short of each edge so those neighbours stay in bounds.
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
	 * For every cell equal to tile+1, sets its right, lower and diagonal neighbours to 0.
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
	 * Buttons are 15% of the canvas wide with a 5% margin. On a 1000 wide canvas: bomb x > 800,
	 * rocket 650 to 800, undo 200 to 350, quit below 200. The bomb test must stay first because
	 * its area also satisfies the rocket test.
	 */
	private void handleGUITap(int x, int y) {
		// handle the GUI
		int lButWidth = (int) (mCanvasWidth*0.15f);
		int lButMargin = (int) (mCanvasWidth*0.05f);
		
		// Only taps below the board bottom plus 30% of the bottom interface height reach the
		// buttons.
		int lButtonY = (int) (mBoardY+mBoardHeight+mBottomInterfaceHeight*0.3f);

		if (mSolved == false) {
			if (y > lButtonY) { // tapped gui
				if (mPlayMode == 1) {

					if (x > mCanvasWidth - lButMargin - 1 * lButWidth) { // bomb!
						if (mSingleton.getUser().getDiamonds() >= mSingleton.mDiamondsPerBooster) {
							mClickMode = 2; // waiting for user to press tile for bomb
							mSingleton.logToServer("Tap Booster Bomb");
						} else {
							if (mRewardVideoLoaded) {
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
							mDialogRocket.mFrame = 1;
							mSM.playSound(TPSoundManager.SndBooster1);
						} else {
							if (mRewardVideoLoaded) {
								mDialogUndo.mActive = true;
								mDialogUndo.mY = mBoardHeight + mBoardY;				
								mDialogUndo.mAlpha = 0;
							} else {
								mDialogMessage.showMessage("You don't have enough diamonds!");								
							}
						}
					} else
					
					
					if (x > lButMargin + lButWidth && x < lButMargin + 2 * lButWidth) { // undo a tap   
						if (!mDialogRestart.isActive()) {
							mDialogBooster.mActive = false;
							if (mSingleton.getUser().getDiamonds() >= mSingleton.mDiamondsPerUndo) {
								undo();
								if (mBoard.getLevelNr() <3) mSingleton.logToServer("Tap Undo");
							} else {
								if (mRewardVideoLoaded) {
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
	
	private void finishTapAction() {
		mSingleBlockColor = 0;
		
		// Five passes let falling and sliding tiles settle after one another; sideways gravity is
		// skipped while bricks remain.
		for (int i2=0; i2<5; i2++) {
			mBoardArray = mBoard.getBoardArray();
			checkGravityVertical();

			checkPlusMinus();
			
			if (!mLogic.boardHasBricks(mBoardArray)) {
				checkGravityHorizontal();
			}
			mBoardArray = mBoard.getBoardArray();
			centerBoard();	
		} 
		
		// Each bonus roll hits 1 time in 280 or 270 and only after level 9; level 9 gives bonus 2
		// on the third tap if no undo was used.
		if (RNG.nextInt(280) == 1 && mBoard.getLevelNr() > 9) {
			trySpawnBonus(1);
		}
		
		if (RNG.nextInt(270) == 1 && !mArcadeMode && mBoard.getLevelNr() > 9) {
			trySpawnBonus(2);
		}
		
		if (mBoard.getLevelNr() == 9 && mNrTaps == 3 && mNrUndos == 0) {
			trySpawnBonus(2);
		}
		
		mBoard.updateTilesTargetCanvasPosition(mTileWidth, mTileHeight, mBoardX, mBoardY);
		
		
		// The sound is picked by group size: 1, 2 to 20, 21 to 52, 53 to 70, and above 70.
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
		
		if (mBoard.isBoardCleared() && !mArcadeMode) {
		// Check is board is empty
			finishLevel();
			
		}
		
		if (!isLevelSolvable() && !mArcadeMode) {
			mDialogRestart.start();
			mSM.playSound(TPSoundManager.SndRestart);
		}
		// The condition assigns mSingleBlockColor; it is recomputed inside from a fresh board
		// array. The walkthrough shows at most once per Game, since showedSingleColorDialog is
		// never reset here.
		if (!showedSingleColorDialog && mBoard.getLevelNr() < 13 && !allowSingleBlocks && !showedSingleColorDialog && !mArcadeMode && !mSolved && ((mSingleBlockColor = mLogic.checkSingleColorBlock(mBoardArray)) != 0)) {
			if (!mDialogMoreTiles.mActive && mBoard.getLevelNr() < 13 && !allowSingleBlocks && !showedSingleColorDialog && !mArcadeMode && !mSolved) {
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
}
