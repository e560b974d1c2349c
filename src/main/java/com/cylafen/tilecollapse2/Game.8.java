package com.cylafen.tilecollapse2;

import java.util.ArrayList;
import java.util.Random;

public class Game  {
	public static final Random RNG = new Random();
	
    private boolean allowSingleBlocks=false;

    public int mBoardX=1;
	public int mBoardY=1;
	public int mBoardMargin=1;
	public int mTileWidth=1;
	protected int mTileHeight=1;
	private int mNrAffectedPixels=0;
	
	public int mAddedScore;
	public int mColorBlockColor;
	public Board mBoard;
	
	protected boolean [][] mAffectedPixels;
	public boolean [][] mHintPixels;
	protected int [][] mBoardArray;
	private int mCurrentHintPixels=0;
	private int mNrAffectedHintPixels=0;
	
	// level info
	protected int mLevelWidth;
	protected int mLevelHeight;
	public int mScore;
	protected TPSoundManager mSM;
	private int i=0;
	protected BoardLogic mLogic;
		
	
	private void trySpawnBonus(int ttt)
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
			// Only columns with an empty top cell qualify. The bonus lands in the lowest empty
			// cell of the chosen column.
			int chosenX=availableTopElements.get(RNG.nextInt(availableTopElements.size()));
			
			// spawn in lowest available slot in column...
			for (int y=mLevelHeight-1;y>=0;--y)
			{				
				if (mBoardArray[chosenX][y]==0)
				{
					if (ttt==1)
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
	
	private void flood(boolean [][] checked,int a,int b,int tilecode,int depth)
	{
		if (a<0) return;
		if (b<0)return;
		try
		{
			// Rows above mLevelHeight minus getMaxRows() are outside the playable area and stop
			// the flood.
			if (b<mLevelHeight-mBoard.getMaxRows()) return; 
			if (a>=mLevelWidth)return;
			if (b>=mLevelHeight)return;
			if (checked[a][b]) return;
			
			// The cell is overwritten with the matching colour code only so the comparison below
			// sees it, and it is restored before the flood recurses, so the board keeps its
			// original codes.
			int realTile=mBoardArray[a][b];
			// color blocks are matched as the current block color
			if (realTile==91)
			{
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
			// Codes 50 to 69 (except 59), 36, 49, 27 and 28 never extend a flood, even when equal
			// to tilecode. Code 116 always does.
			if ((((tile>=50)&&(tile<70))||(tile==36)||(tile==49)||(tile==27)||(tile==28))&&(tile!=59)) 
				continueflood=false;
			else
			if ((tile==tilecode)||(tile==116)) continueflood=true;
			// restore the original tile code
			mBoardArray[a][b]=realTile;
			boolean shouldStop=!continueflood;
			if (!shouldStop)
			{ 
				mNrAffectedPixels++;
				// Each newly reached cell adds its running count, so if the counter starts at 0,
				// four cells score 1+2+3+4=10.
				mAddedScore+=mNrAffectedPixels;
				mAffectedPixels[a][b]=true;
				checked[a][b]=true;
				// The depth cap bounds recursion, so cells more than 256 steps from the start are
				// never reached.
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
					
			boolean shouldStop=!continueflood;
			if (!shouldStop)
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
			// The cell is marked before recursing so each cell is counted only once.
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
	
	private void bomb(int xx,int yy)
	{
		// mark tiles in the 5x5 area around the given location, without its corners
		for (int x=xx-2;x<=xx+2;++x)
		{
			for (int y=yy-2;y<=yy+2;++y)
			{
				// A Manhattan distance below 4 drops only the four corners, so an interior bomb
				// marks 21 cells worth 5250 points.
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
		spawnSprite(213,5,x,y,0,0,0,0,0,0,0,0);
	}
	
	private void shiftLeft(int row)
	{
		// The first tile is saved before it is overwritten and then wraps round to the last
		// column.
		Tile t=mBoard.getTileAt(0, row);
		for (int p=1;p<mLevelWidth;++p)
		{
			mBoard.setTileFromPositionToPosition(p,row,p-1,row);
		}
		mBoard.setTileAt(mLevelWidth-1,row,t);
		// The tiles and sprites are rebuilt and mBoardArray is re-read so that they match the
		// shifted board.
		initTiles();
    	initSprites();
    	mBoardArray=mBoard.getBoardArray();
	}
	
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
	
	private void checkPlusMinus()
	{
		int foundPairs=0;
		for (int p=0;p<mLevelWidth;++p)
		{
			for (int q=0;q<mLevelHeight;++q)
			{
				if(q<mBoard.getHeight()-1)
				{
					// A 36 and 49 pair in either vertical order is cleared. The k-th pair in one
					// pass adds k*100, so three pairs give 600.
					if (((mBoardArray[p][q]==36)&&(mBoardArray[p][q+1]==49))||((mBoardArray[p][q]==49)&&(mBoardArray[p][q+1]==36)))
					{
						mBoard.removeTileAt(p, q);
						mBoard.removeTileAt(p, q+1);
						// spawnTileSprite reads mBoardArray, so it must run before the cells are
						// zeroed.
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
	
	private void checkFlood(int x,int y,int tileCode)
	{
		// At least two cells are needed unless the code is 54 or 56 or single blocks are allowed.
		// Big tiles need at least five.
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
		
	protected void spawnTileSprite(int px,int py,int dx,int dy)
	{
		try
		{
			int x=mTileWidth*px+mBoardX+mBoardMargin;
			int y=mTileHeight*py+mBoardY;
			// The lifetime grows with distance from the clicked cell. A distance of 3 gives 6+3.9,
			// truncated to 9.
			int time=(int) (6+(Math.abs(px-dx)+Math.abs(py-dy))*1.3f);
			// nextInt needs mTileWidth above 0. Otherwise the exception is swallowed and no sprite
			// spawns.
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
			if ((tileCode==54)||(tileCode==56))
			{
				spawnSprite(tileCode, 4, x, y, 0, -1, 0, -0.2f,0,0,time,0);					
				spawnStarCircle((int)(x+mTileWidth*0.5f), (int)(y+mTileWidth*0.5f), true);
			}
			else
			if (tileCode==59)
			{
				spawnSprite(tileCode, 0, x, y, vx, vy, ax, 1.6f,0,0,time,0);					
				spawnSprite(210, 0, x, y,vx,vy,ax,1.6f,0,0,0,0);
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
				spawnSprite(214, 8, (int)(x+mTileWidth*0.5f), (int)(y+mTileWidth*0.5f), 0, 0, 0,0, (int)(x+mTileWidth*0.5f),(int)(y+mTileWidth*0.5f), time,RNG.nextInt(30));
			}
			else
			if ((tileCode==0)||(tileCode==98)||(tileCode==101)||(tileCode==103)||(tileCode==105))
			{
				// These codes spawn the sprite of the preceding code, and code 0 spawns nothing.
				if ((tileCode==98)||(tileCode==101)||(tileCode==103)||(tileCode==105))
				{
					spawnSprite(tileCode-1, 3, x, y, vx, vy, 0, mTileHeight*0.2f, 0, 0, time, 0);
					spawnSprite(203, 5, x+(RNG.nextInt(mTileWidth)-3)/2,y+(RNG.nextInt(mTileWidth)-3)/2,(RNG.nextInt(12)-5)*mTileWidth*0.05f,-RNG.nextInt(8)/8.0f,0,-RNG.nextInt(8)/25.0f, 0, 0, time,RNG.nextInt(30));
				}
			}
			else
			{
				{
					spawnSprite(tileCode, 3, x, y, 0, 0, 0,0, 0, 0, time, 0);
					spawnSprite(203, 5, x+(RNG.nextInt(mTileWidth)-3)/2,y+(RNG.nextInt(mTileWidth)-3)/2,(RNG.nextInt(12)-5)*mTileWidth*0.05f,-RNG.nextInt(8)/8.0f,0,-RNG.nextInt(8)/25.0f, 0, 0, time,RNG.nextInt(30));
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}	
		
	private void checkGravityVertical()
	{
		// Rows are scanned upward from the second-lowest row, so the tiles below settle before the
		// ones above them fall.
		for (int p=mLevelHeight-2;p>=0;--p)
		{
			for (int q=0;q<mLevelWidth;++q)
			{
				// found a tile...
				int tileCode=mBoardArray[q][p];
				if ((((tileCode>0)&&(tileCode<55)))||((tileCode>=70))||(tileCode==57)||(tileCode==58)||(tileCode==59)||(tileCode==56))
				{
					int nextI;
					for (int i=p;i<mLevelHeight;i=nextI+1)
					{
						nextI=255;
						// A big tile spans two rows, so it lands on mLevelHeight-2 rather than the
						// bottom row.
						if (((!isBigTile(tileCode))&&(i==(mLevelHeight-1)))||((isBigTile(tileCode))&&(i==(mLevelHeight-2))))
						{
							mBoardArray[q][p]=0;
							mBoardArray[q][i]=tileCode;					
							mBoard.setTileFromPositionToPosition(q,p,q,i);
							// Setting 255 (and skipping nextI=i after a landing) ends the fall
							// loop once the tile has moved.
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
	
	private void checkGravityHorizontal()
	{
		// doe alleen wat als er lege kolommen zijn...
		for (int p=0;p<mLevelWidth;++p)
		{
			mBoardArray=mBoard.getBoardArray();
			int x=mLogic.searchFirstNonEmptyColumn(mBoardArray);
			while (x<mLevelWidth-1)
			{
				int tt=mBoardArray[x][mLevelHeight-1];
				if (mLogic.columnEmpty(mBoardArray,x))
				{
					for (int a=x-1;a>=0;--a)
					{
						for (int b=0;b<mLevelHeight;++b)
						{
							mBoardArray[a][b]=0;
							mBoardArray[a+1][b]=tt;							
							mBoard.setTileFromPositionToPosition(a,b,a+1,b);
						}
					}
					// After one shift the scan restarts, and the outer loop repeats this up to
					// mLevelWidth times.
					x=255;
				}
				x++;
			}
		}	
	}
	
	private void centerBoard()
	{
		int found=0;
		for (int a=0;a<mLevelWidth;++a)
		{
			for (int b=0;b<mLevelHeight;++b)
			{
				if (mBoardArray[a][b]>0)
				{
					// found is the first non-empty column minus one. A first column of 5 shifts
					// the board by 2, and columns 0 to 2 cause no shift.
					found=a-1;
					a=255;
					b=255;
				}
			}
		}
		if (found/2>0)
			mBoard.shift(found/2, 0);
	}
}
