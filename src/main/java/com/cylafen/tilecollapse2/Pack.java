/*
 * Data holder for one level pack. A new pack defaults to locked, completion 100, four grid
 * columns, and next and previous pack ids of 0.
 */
package com.cylafen.tilecollapse2;

public class Pack {
	
	public int id;
	public String name;
	public String description;
	public String picture;
	public String message;

	public  boolean locked = true;
	public  int completion = 100;
	public int nrStars = 0;
	public int nrLevels = 0;
	public int gridColumns = 4;
	
	public int nextPackId = 0;
	public int previousPackId = 0;
	public boolean premium = false;
	
}
