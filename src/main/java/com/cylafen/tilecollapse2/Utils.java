/*
 * Clamps an int or float into a range; max is checked first, so when min > max the result is min.
 */
package com.cylafen.tilecollapse2;

public class Utils
{
	public int clam( int a, int min, int max )
	{
		if ( a > max )
			a = max;
		if ( a < min )
			a = min;
		
		return a;
	}
	
	public float clamF( float a, float min, float max )
	{
		if ( a > max )
			a = max;
		if ( a < min )
			a = min;
		
		return a;
	}
}
