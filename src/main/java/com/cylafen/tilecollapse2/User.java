/*
 * Holds a player's booster counts, diamonds, id and xp. Setters store values as given, while the
 * delta methods add and, for undo boosters and diamonds, clamp the result.
 */
package com.cylafen.tilecollapse2;

public class User {
	private int mNrBoosterMoreMoves = 0;
	private int mNrBoosterBomb = 0;
	private int mNrBoosterUndo = 0;
	private int mXp = 0;
	private int mDiamonds = 0;
	private int mId = 0;
	
	public User() 
	{	
	}
	
	public int getNrBoosterMoreMoves()
	{
		return mNrBoosterMoreMoves;
	}
	
	public int getNrBoosterBomb()
	{
		return mNrBoosterBomb;
	}
	
	public int getNrBoosterUndo()
	{
		return mNrBoosterUndo;
	}
	
	public int getDiamonds()
	{
		return mDiamonds;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public void setNrBoosterMoreMoves( int n ) 
	{
		mNrBoosterMoreMoves = n;
		
	}

	public void setNrBoosterBomb( int n ) 
	{
		mNrBoosterBomb = n;
		
	}

	public void setNrBoosterUndo( int n ) 
	{
		mNrBoosterUndo = n;
		
	}

	public void setDiamonds( int n ) 
	{
		mDiamonds = n;
		
	}
	
	public void setId( int n )
	{
		mId = n;
	}

	public void deltaBoosterBomb( int n ) 
	{
		mNrBoosterBomb += n;		
	}
	
	public void deltaBoosterMoreMoves( int n )
	{
		mNrBoosterMoreMoves += n;
	}
	
	/**
	 * Only the upper limit 999 is enforced; bomb and more-moves deltas have no limit.
	 */
	public void deltaBoosterUndo( int n )
	{
		mNrBoosterUndo += n;
		if ( mNrBoosterUndo > 999 )
		{
			mNrBoosterUndo = 999;
		}
	}
	
	/**
	 * Clamped to 0..9999, so spending more than is held leaves 0.
	 */
	public void deltaDiamonds( int n )
	{
		mDiamonds += n;
		if ( mDiamonds > 9999 )
		{
			mDiamonds = 9999;
		}
		if( mDiamonds < 0 )
		{
			mDiamonds = 0;
		}
	}
	
	
	/**
	 * Nothing in this class writes mXp, so it reads 0.
	 */
	public int getXp() {
		return mXp;
	}	
}
