/*
 * Plain data holder for one level entry, returned by the level manager and shown by the level
 * adapters. Its id is what the level screens pass to the editor and to server downloads. Every
 * string field except type starts as an empty string, not null.
 */
package com.cylafen.tilecollapse2;

public class ObjectItem {

	public boolean locked;
	public boolean newSolved;
	public int levelnr; // nr inside of a level package
	public int id;
	public String name = "";
	public String details = "";
	public String picture = "";
	public String highscorename = "";
	public String hint = "";
	public String difficulty = "";
	public String type;
	public String theme = "";
	public int highscore;
	public int hintnrplays;
	int packid;
	public boolean fastround;
	public int status;
	public int par;
	public int bestsolution;
	public String background = "";
	public String loadmessage = ""; 
	public int threestarscore;
	public int width;
	public int height;
	public boolean ad = false;
	public boolean foundbestsolution = false;
	public String tiledata = "";
	int maxrows = 20;
	int fakeLevelNr = 0;
}
