/*
 * Steps one sprite per update call, using mType to pick its motion: velocity plus acceleration,
 * growth, a pull toward the upper right, or easing to mTargetX/mTargetY. Each call counts lifetime
 * and waits out mQueue ticks before moving, and clears mActive when the sprite leaves the canvas
 * set by setCanvasSize or hits a lifetime limit; callers read isActive.
 */
package com.cylafen.tilecollapse2;

public class Sprite 
{	
	////////////////////////////////////////
	// Types
	////////////////////////////////////////
	public final static int TYPE_NORMAL			= 0;
	public final static int TYPE_ANIMATED		= 1;
	public final static int TYPE_LIMITED		= 3;
	public final static int TYPE_GROW			= 4;
	public final static int TYPE_SLOW			= 5;
	public final static int TYPE_SUPERNORMAL	= 6;
	public final static int TYPE_DIAMOND		= 7;
	public final static int TYPE_GROWFLASH		= 8;
	
	////////////////////////////////////////
	// Data
	////////////////////////////////////////
	public int mTargetX, mTargetY;
	/**
	 * Positions are integers, so each compound += of a float velocity truncates the fraction.
	 */
	public int mX, mY;
	public float mVX, mVY, mDVX, mDVY;
	public float mW, mH;
	public int mSprite;
	public Boolean mActive = true;
	public int mLifeTime; // Always increases
	public int mCanvasWidth = 1280;
	public int mCanvasHeight = 1280;
	public int mType = TYPE_NORMAL;
	/**
	 * Number of update calls to skip before moving; lifetime still counts during the wait.
	 */
	public int mQueue;
	
	
	////////////////////////////////////////
	// Functions
	////////////////////////////////////////
	public Sprite()
	{
		mX = 0;
		mY = 0;		
		mW = 64;
		mH = 64;
		mSprite = 1;
		mActive = false;
		mLifeTime = 0;
	}
	
	public Sprite ( int sprite, int _x, int _y )
	{
		mX = _x;
		mY = _y;		
		mW = 64; // TODO: Use correct width
		mH = 64; // TODO: Use correct height
		mSprite = sprite;
		mActive = true;
		mLifeTime = 0;
	}	
	
	public void setCanvasSize( int w, int h )
	{
		mCanvasHeight = h;
		mCanvasWidth = w;
	}
	
	public void setType ( int type )
	{
		mType = type;
	}
	
	public Boolean isActive()
	{
		return mActive;
	}
	
	public int getX()
	{
		return mX;
	}
	public int getY()
	{
		return mY;
	}
	
	public float getWidth()
	{
		return mW;
	}
	
	public float getHeight()
	{
		return mH;
	}
	
	public void update() 
	{
		// Counted before the active check, so lifetime advances even for inactive or queued
		// sprites.
		mLifeTime++;
		
		if ( !mActive || mSprite <= 0 )
			return;
		
		if ( mQueue != 0 )
		{
			mQueue--;
			return;
		}
		
		// SLOW and LIMITED share this motion and these exit rules, then get extra rules below.
		if ( mType == TYPE_NORMAL || mType == TYPE_LIMITED || mType == TYPE_GROW || mType == TYPE_SLOW )
		{
			mVX += mDVX;
			mVY += mDVY;
			
			mX += mVX;	
			mY += mVY;
			
			if ( mX < -mW || mY < -mH )
				mActive = false;
			if ( mX > mCanvasWidth || mY >= mCanvasHeight )
				mActive = false;
			
			if ( mLifeTime == 100 )
				mActive = false;
		}
		
		if ( mType == TYPE_LIMITED && mLifeTime == 25 )
		{
			mActive = false;
		}
		
		if ( mType == TYPE_GROWFLASH )
		{
			// Grows 8% per tick but never below half the canvas width; on a 1280 canvas 64 becomes
			// 69.12, is raised to 640 square, then grows to 691.2.
			mW *= 1.08f;
			mH *= 1.08f;
			
			if ( mW < 0.50f * mCanvasWidth )
			{
				mW = 0.50f * mCanvasWidth;
				mH = 0.50f * mCanvasWidth;
			}
			
			if ( mLifeTime == 40 )
			{
				mActive = false;
			}
		}
				
		if ( mType == TYPE_SLOW )
		{
			mVX *= 0.90f;			
			if ( mX >= 0.99f * mCanvasWidth || mY >= mCanvasHeight || mY < 0 )
				mActive = false;
		}
		
		if ( mType == TYPE_SUPERNORMAL )
		{
			mVX += mDVX;
			mVY += mDVY;
			
			mX += mVX;	
			mY += mVY;
		}
		
		if ( mType == TYPE_DIAMOND )
		{
  	  		if ( mX < mCanvasWidth * 0.84f )
  	  			mDVX += 0.01;
  	  		if ( mY > mCanvasHeight * 0.07f )
  	  			mDVY += -0.12;	  		
  	  		
  	  		// Horizontal velocity pulls toward 84% of canvas width plus the drift; with width 1280
  	  		// and mX 875, mVX = 0.055*200.2 + mDVX, about 11.01 + mDVX.
  	  		mVX = 0.0f - 0.055f * ( mX - 0.84f*mCanvasWidth ) + mDVX;
  	  		
  	  		mVY += mDVY;  	  		
  	  		mX += mVX;	
  	  		mY += mVY;
  	  		
  	  		if ( mX < 0.0f - mW || mY < 0.07f * mCanvasHeight )
  	  		{
  	  			mActive = false;  
  	  			mX = mCanvasWidth;
  	  		}
  	  		if ( mX > mCanvasWidth || mY >= mCanvasHeight )
  	  			mActive = false;
		}
		
		else
		// All remaining types move towards the target position
		if ( mType != TYPE_NORMAL && mType != TYPE_LIMITED && mType != TYPE_GROW && mType != TYPE_SLOW && mType != TYPE_SUPERNORMAL )
		{
  	  		mVX += mDVX;
  	  		mVY += mDVY;
  	  		
  	  		// Integer division of the remaining distance: 90 px gives 22, which is capped to 20.
  	  		// Only positive speeds are capped.
  	  		mVX = (mTargetX - mX) / 4;
  	  		if ( mVX > 20.0f )
  	  			mVX = 20.00f;
  	  		mVY = (mTargetY - mY) / 4;
  	  		if ( mVY > 10.0f )
  	  			mVY = 10.00f;
				
  	  		mX += mVX;	
  	  		mY += mVY;  	
				
  	  		if ( Math.abs( mX - mTargetX ) < 2 )
  	  		{
  	  			mX = mTargetX;
  	  			mDVX = 0.0f;
  	  			mVX = 0.0f;
  	  		}
  	  	
  	  		if ( Math.abs( mTargetY - mY ) < 2 )
  	  		{
  	  			mY = mTargetY;
  	  			mDVY = 0.0f;
  	  			mVY = 0.0f;
  	  		}
		}
	}
	
	
}
