package com.cylafen.tilecollapse2;

import android.util.Log;

/**
 * Used for dialog boxes.
 */
public class Dialog {
	
	public int mFrame;
	public int mNrFrames;
	public int mWidth;
	public int mHeight;
	public int mX;
	public int mY;
	public int mAlpha;

	public String mMessage;
	public Boolean mActive;
	
	public Boolean mHasMessage;
	public int mStatus;

	public String mStr1;
	public String mStr2;
	public String mStr3;
	
	public boolean drawEasterEgg;

	
	/**
	 * Constructor
	 */	
	public Dialog() {
		mFrame = 0;
		mNrFrames =1;
		mWidth = 1;
		mHeight = 1;
		mX = 1;
		mY = 1;
		mAlpha = 0;
		mMessage = "";
		mActive = false;
		mHasMessage = false;
		mStatus = 0;
		mStr1 = "";
		mStr2 = "";
		mStr3 = "";	
	
	}
	

        /**
         * Sets the message to display.
         */	
	public void initMessage(String message) {
		mFrame = 0;
		mNrFrames = 100;
		mMessage = message;
		mActive = false;
		mHasMessage = false;	
	}

	/**
         * Updates the frame, once a frame loop.
         */	
	public void update() {
		
		// mFrame only advances while active and stops at mNrFrames. Reaching that count turns the
		// dialog off. After setMessage (180 frames) this takes 180 update() calls.
		if (mActive == true) {
			if (mFrame < mNrFrames) {
				mFrame++;
			}
		}
		
		if (mFrame == mNrFrames) {
			if (mActive == true) {
				// reached end of dialog
				mActive = false;
			}			
		}	
	}	
	
	/**
     * Starts the dialog.
     */	
	public void start() {
		mFrame = 0;
		mActive = true;
	}
	
	/**
     * Starts the dialog.
     */	
	public void start(String str1, String str2, String str3) {
		mFrame = 0;
		mActive = true;
		mStr1 = str1;
		mStr2 = str2;
		mStr3 = str3;
	}

	/**
	* Sets the message to display
	 */
	public void setMessage(String message) {

		Log.v("setMessage",message);

		mMessage = message;
		mY = 0;
		mHasMessage = true;
		mFrame = 0;
		mActive = true;		
		mNrFrames = 180;

		drawEasterEgg = false;
		// This is an exact, case-sensitive match. Any other text clears the flag.
		if (message.equals("Where is it?")) drawEasterEgg = true;

	}

    /**
     * Shows an existing message.
     */
    public void showMessage(String message) {
        setMessage(message);
        // Starting at frame 1 leaves one frame fewer than setMessage alone, 179 of 180.
        mFrame = 1;
    }

    /**
     * Hides an existing message.
     */
    public void dismiss() {
    	// Pushing mFrame past mNrFrames makes isActive() false. It also stops update()'s equality
    	// check from ever matching.
    	mFrame = mNrFrames + 1;
    	mActive = false;
    }

    /**
     * Returns whether the dialog has frames left to show.
     */
    public boolean isActive() {
       // This depends only on the frame count, not on mActive. Right after initMessage (frame 0 of
       // 100) it returns true even though mActive is false.
       return (mFrame < mNrFrames);
	}
			
	
}
