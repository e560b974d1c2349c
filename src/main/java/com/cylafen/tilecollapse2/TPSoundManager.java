/*
 * Adds a public collision flag, default false, to SoundManager.
 */
package com.cylafen.tilecollapse2;

public class TPSoundManager extends SoundManager
{
	
	public boolean mPlayCollision = false;	
	
	public TPSoundManager()
	{
		super();
	}
	
}
