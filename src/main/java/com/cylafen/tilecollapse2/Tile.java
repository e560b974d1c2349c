/*
 * Moves one board tile toward its target canvas position each update, easing sideways and falling
 * with capped acceleration and speed. setCanvasPosition places it at rest, setTargetCanvasPosition
 * starts a move, and update snaps it when close and flags a hard landing, which starts a short
 * jiggle count.
 */
package com.cylafen.tilecollapse2;

public class Tile 
{
	public int mType;
	public int mCanvasX, mCanvasY;
	public int mTargetCanvasX, mTargetCanvasY;
	public float mVX, mVY, mDVX, mDVY;
	public boolean mInCollision = false;
	public int mJiggle = 0;
	
	public Tile ( int type )
	{
		mType = type;
	}
		
	public void setCanvasPosition( int x, int y )
	{
		mCanvasX = x;
		mCanvasY = y;
		mTargetCanvasX = x;
		mTargetCanvasY = y;
	}
	
	public void setTargetCanvasPosition( int x, int y )
	{
		mTargetCanvasX = x;
		mTargetCanvasY = y;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public int getCanvasPositionX()
	{
		return mCanvasX;
	}
	
	public int getCanvasPositionY()
	{
		return mCanvasY;
	}
	
	public void setCanvasPositionX( int x )
	{
		mCanvasX = x;
	}
	
	public void setCanvasPositionY( int y )
	{
		mCanvasY = y;
	}
	
	public void update()
	{
		mInCollision = false;
			
		if ( mDVX > 9.0f )
			mDVX = 9.0f;
		if ( mDVY > 11.0f )
			mDVY = 11.0f;
		
		
  	  	// Types 109 to 115 fall with acceleration at most 1 instead of the 2 set below.
  	  	if ( mType >= 109 && mType <= 115 )
  	  	{
  	  		if ( mDVY > 1.0f )
  	  			mDVY = 1.0f;
  	  	}
  	  		
  	  	mVX += mDVX;
  	  	mVY += mDVY;
				
  	  	if ( mVX > 16.0f )
  	  		mVX = 16.0f;  	  	
  	  	if ( mVY > 80.0f )
  	  		mVY = 80.0f;

  	  	mCanvasX += mVX;	
  	  	mCanvasY += mVY;  	
				
  	  	if ( mTargetCanvasX > mCanvasX + 1.0f )
  	  		mDVX += 0.1f;
  	  	if ( mTargetCanvasX < mCanvasX - 1.0f )
  	  		mDVX += -0.1f;
  	  	if ( mTargetCanvasY > mCanvasY )
  	  		mDVY = 2.0f;
  	  	if ( mTargetCanvasX > mCanvasX + 1.0f && mVX < 0.0f )
  	  		mVX = 0.0f;
  	  	if ( mTargetCanvasX < mCanvasX - 1.0f && mVX > 0.0f )
  	  		mVX = 0.0f;
			
  	  	if ( Math.abs( mCanvasX - mTargetCanvasX ) < 12 || mCanvasX < 0 )
  	  	{
  	  		mCanvasX = mTargetCanvasX;
  	  		mDVX = 0.0f;
				mVX = 0.0f;  	  		
  	  	}
  	  	
  	  	// Snaps when close to or past the target, so a falling tile never overshoots.
  	  	if ( Math.abs( mTargetCanvasY - mCanvasY ) < 10 || mTargetCanvasY < mCanvasY )
  	  	{
  	  		// A landing faster than 20 per tick counts as a collision for this update only, since
  	  		// the flag is cleared at the start.
  	  		if ( mVY > 20.0f )
  	  		{
  	  			mInCollision = true;
  	  		}
  	  			
  	  		mCanvasY = mTargetCanvasY;
  	  		mDVY = 0.0f;
				mVY = 0.0f;  	  		
  	  	}
  	  	
  	  	if ( mInCollision )
  	  		mJiggle = 1;
  	  	// mJiggle runs 2 to 13 over the landing tick and the next eleven, then returns to 0.
  	  	if ( mJiggle > 0 )
  	  	{
  	  		mJiggle++;
  	  		if ( mJiggle > 13 )
  	  			mJiggle = 0;
  	  	}
					  	  		
		return;
	}
}
