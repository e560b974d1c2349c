/*
 * Keeps the game's level and level-pack catalogue in a private SharedPreferences file, and builds
 * the playable board for the selected level. The update methods get a catalogue as JSON from a
 * remote endpoint, from the bundled raw resource, or from a secondary URL. They then copy every
 * level and pack field into index-keyed preference entries such as "lvlName3" or "packLocked0",
 * and rebuild the in-memory arrays from those entries. A play session calls setContext first, then
 * one of the load methods to fill the grid and metadata fields, then initBoardFromArray to turn
 * them into a Board. After a finished level, updateStats writes scores and unlocks the next level
 * in the pack. Most lookups scan stored indices from 0 to the last loaded count, so they depend on
 * the count set by the latest catalogue load.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance state is shared by every method. The counts, the fixed-size arrays and the decoded grid
 * fields are overwritten by whichever load ran last, so calls must follow the order described for
 * a session.
 */
public class LevelManager {

	/**
	 * Number of catalogue levels in the latest load. The index-scanning lookups, such as
	 * getIndexFromLevelId, stop at this bound.
	 */
	private int mNrLevels = 0;
	private int mNrCustomLevels = 0;
	private int mNrPacks = 0;	
    /**
     * Arrays are allocated at a fixed 512 entries, and pack arrays at 64. A catalogue with more
     * entries throws an index exception inside the parser, and that parser then returns null.
     */
    private ObjectItem[] mLevels = new ObjectItem[512];
    private ObjectItem[] mCustomLevels = new ObjectItem[512];
    private ObjectItem[] mCommunityLevels = new ObjectItem[512];
	private Pack[] mPacks = new Pack[64];
	private boolean mSolved = false;
	private boolean mLoaded = false;
	private int mLevelWidth;
	private int mLevelHeight;
	private int mPar;
	public boolean mFastround;
	private int mBestSolution;
	/**
	 * Grid of tile types indexed [x][y]: the first index runs across the width and the second down
	 * the height. It is filled by the load methods.
	 */
	private int[][] mLevelArray;	
	public int mLevelId = 0;
	/**
	 * Level number just unlocked by updateStats; -1 until then. The settings readers compare it
	 * with each level's levelnr to mark the newSolved flag.
	 */
	public int mNewLevelNr = -1;
	/**
	 * Copied from the "request" and "extra" keys of the catalogue JSON. They stay empty when the
	 * catalogue lacks those keys.
	 */
	public String mRequest = "";
	public String mExtra = "";
	
	private boolean mInitialised = false;
				
	private SharedPreferences mSettings;	
    private SharedPreferences.Editor mEditor;
	
    private Context mContext;
    private ObjectItem mObjectItem = null;
    private Board mBoard;
    
    /**
     * Must run before any method that touches mSettings or mEditor. All persisted catalogue and
     * progress data lives in this one preferences file, and the single editor created here is
     * reused by most writers.
     */
    public void setContext(Context context)
    {
    	mContext = context;
    	mSettings = mContext.getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);
    	mEditor = mSettings.edit();
    }

    /**
     * Turns the grid and metadata from the last successful load into a Board. It needs
     * mLevelArray, the dimensions and mObjectItem to be set by loadLevelFromServer,
     * loadNewLevelFromServer or loadCustomLevelFromServer. Without them it throws a
     * NullPointerException.
     */
    public void initBoardFromArray()
    {
    	mBoard = new Board(mLevelWidth, mLevelHeight);
    	for (int i=0;i<mLevelWidth;i++)
    	{
    		for (int j=0;j<mLevelHeight;j++)
    		{
    			// Each cell gets its own Tile built from the stored integer type. Column i and row
    			// j map straight to board coordinates.
    			mBoard.addTile(i, j, new Tile(mLevelArray[i][j]));
    		}
    	}
    	
    	mBoard.setPar(mPar);
    	mBoard.setBestSolution(mBestSolution);
    	mBoard.setThreeStarScore(mObjectItem.threestarscore);
    	mBoard.setType(mObjectItem.type);
    	mBoard.setLevelName(mObjectItem.name);
    	mBoard.setDifficulty(mObjectItem.difficulty);
    	mBoard.setTheme(mObjectItem.theme);
    	mBoard.setBackground(mObjectItem.background);
    	mBoard.setLevelNr(mObjectItem.levelnr);
    	mBoard.setLevelId(mObjectItem.id);
    	
    	mBoard.mPackId = mObjectItem.packid;
    	
    	mBoard.maxRows = mObjectItem.maxrows;

    	// The board receives the raw fakeLevelNr first. Only after that is the item's value 1
    	// replaced by its real level number. A level with levelnr 7 and fakeLevelNr 1 gives the
    	// board 1, while the item then holds 7.
    	mBoard.mFakeLevelNr = mObjectItem.fakeLevelNr;
    	if (mObjectItem.fakeLevelNr == 1)
    	{
    		mObjectItem.fakeLevelNr = mObjectItem.levelnr;
    	}
    }
    
    public void setLevelBoard(Board board)
    {
    	mBoard = board;
    }
    
    public Board getLevelBoard()
    {
    	return mBoard;
    }
    
    public ObjectItem getObjectItem()
    {
    	return mObjectItem;
    }
    
	public ObjectItem[] getLevels()
	{
		return mLevels;
	}
	
	public ObjectItem[] getCustomLevels()
	{
		return mCustomLevels;
	}

	public ObjectItem[] getCommunityLevels()
	{
		return mCommunityLevels;
	}
	
    
    /**
     * Rebuilds mLevels and mPacks, then marks the manager initialised, and always returns true.
     * When the server is flagged offline it reads only stored settings. Otherwise it parses
     * freshly fetched JSON with no language suffix. Any array that comes back null from parsing
     * falls back to the copy in settings.
     */
    protected Boolean updateLevelsFromServer()
    {
    	if (Singleton.getInstance().serverOffline)
    	{    	
    		Singleton.getInstance().logToServer("updateLevelsFromServer serverOffline");
    		// Passing 3 as the locked limit loads every level up to and including the third locked
    		// one. Later slots stay null, so a list shows only a few locked levels ahead of the
    		// player.
    		mLevels = getLevelsArrayFromSettings(3);
    		mPacks = getPacksArrayFromSettings();
    		mInitialised = true;    		 
    	} else
    	{
	    	JSONObject levels = getLevelsJSON();
			if (levels != null)
			{
				mLevels = getLevelsArrayFromJSON(levels, "");
				mPacks = getPacksArrayFromJSON(levels, "");
		    	try
		    	{
		    		mRequest = levels.getString("request");
			    	mExtra = levels.getString("extra");
		    	} catch (Exception e)
		    	{
		    		Singleton.getInstance().logToServer("CRASH updateLevelsFromServer 135 "+e.toString());
		    	}
			} else
			{
				
				mLevels = getLevelsArrayFromSettings(3);
				mPacks = getPacksArrayFromSettings();
			}
			// The JSON parsers return null on the first bad entry. Reloading from settings then
			// restores the last catalogue that was committed successfully.
			if (mLevels == null)
			{
				mLevels = getLevelsArrayFromSettings(3);
			}
			if (mPacks == null)
			{
				mPacks = getPacksArrayFromSettings();
			}
			mInitialised = true;
    	}
		return true;
    }
    
    /**
     * Same flow as the server path, but the catalogue always comes from the bundled raw resource.
     * The current language picks a field suffix: "nld" gives "_nl" and "deu" gives "_de". The
     * parsers then read keys such as "name_nl" in place of "name".
     */
    protected Boolean updateLevelsFromFile()
    {    	
    	Log.v("", " updateLevelsFromFile");
    	Singleton.getInstance().logToServer("updateLevelsFromFile");
	   	String suffix = "";
    	
	   	JSONObject levels = getLevelsJSONFromFile();
		if (levels != null)
		{
			if (Singleton.getInstance().getLocalManager().mLanguage.equals("nld"))
				suffix = "_nl";
			if (Singleton.getInstance().getLocalManager().mLanguage.equals("deu"))
				suffix = "_de";
			mLevels = getLevelsArrayFromJSON(levels, suffix);
			mPacks = getPacksArrayFromJSON(levels, suffix);

	    	try
	    	{
	    		mRequest = levels.getString("request");
		    	mExtra = levels.getString("extra");
	    	} catch (Exception e)
	    	{
	    		Singleton.getInstance().logToServer("CRASH updateLevelsFromServer 135 "+e.toString());
	    	}
		} else
		{
			
			mLevels = getLevelsArrayFromSettings(3);
			mPacks = getPacksArrayFromSettings();
		}
		if (mLevels == null)
		{
			mLevels = getLevelsArrayFromSettings(3);
		}
		if (mPacks == null)
		{
			mPacks = getPacksArrayFromSettings();
		}
		mInitialised = true;
		return true;
    }
    
    /**
     * Loads the catalogue purely from what earlier loads persisted, with no parsing at all. It
     * still sets mInitialised even when the stored count is 0 and both arrays come back empty.
     */
    protected Boolean updateLevelsOffline()
    {
		Singleton.getInstance().logToServer("updateLevelsOffline");
		mLevels = getLevelsArrayFromSettings(3);
		mPacks = getPacksArrayFromSettings();
		mInitialised = true;
		return true;
    }
        
	/**
	 * Tries three sources in order: the remote catalogue endpoint with user, device, version and
	 * language parameters, then the bundled raw resource, then a secondary URL. Each later source
	 * is tried only when the previous parse gave null. A thrown exception skips the remaining
	 * sources and returns null.
	 */
	protected JSONObject getLevelsJSON()
	{	
		try
		{
			//call parser
			JSONParser parser = new JSONParser();
			Singleton singleton = Singleton.getInstance();
			// The username, MAC, unique id and language are URL-encoded with the platform default
			// charset. The version is appended as it is.
			JSONObject json = parser.getJSONFromUrl("https://www.tileserver.example/newtilepushapi.php?action=getlevels&username="+URLEncoder.encode(singleton.getUsername())+"&m="+URLEncoder.encode(singleton.getMac())+"&deviceid="+URLEncoder.encode(singleton.getUniqueId())+"&version="+singleton.getVersion()+"&lang="+URLEncoder.encode(singleton.getLocalManager().mLanguage));
			
			if (json == null)
			{
				json = parser.getJSONFromString(getLevelsString());
			}
			
    		if (json == null)
    		{
    			Singleton.getInstance().logToServer("getLevelsJSON USED BACKUPLEVELS");
    			json = parser.getJSONFromUrl("https://www.backuphost.example/tplevels.php");
    		}
						
			return json;
		} catch(Exception e)
		{
    		Singleton.getInstance().logToServer("CRASH getLevelsJSON 156 "+e.toString());
		}
		return null;	
	}
	
	protected JSONObject getLevelsJSONFromFile()
	{	
		try
		{
			//call parser
			JSONParser parser = new JSONParser();
			JSONObject json = parser.getJSONFromString(getLevelsString());
    		Singleton.getInstance().logToServer("GetLevelsJSON FROM FILE ");
			return json;
		} catch(Exception e)
		{
    		Singleton.getInstance().logToServer("CRASH getLevelsJSONFromFile 156 "+e.toString());
		}
		return null;	
	}
	
	/**
	 * Reads the raw levels resource line by line and re-appends a newline after each line. If an
	 * IOException occurs, the text read so far is returned and the streams may stay open.
	 */
	protected String getLevelsString()
	{
		InputStream inputStream = mContext.getResources().openRawResource(R.raw.levels);
		BufferedReader reader = new BufferedReader(new 
		InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line;
		try{
			
			while( ( line = reader.readLine() ) != null){
				sb.append(line+"\n");
			}
			inputStream.close();
			reader.close();
		}
		catch(IOException io){ 
			Singleton.getInstance().logToServer("CRASH getLevelsString "+io.toString());
		}
		return sb.toString();
	}

	/**
	 * Rebuilds level items from the index-keyed preference entries, from 0 to the stored
	 * "nrlevels". Each missing key falls back to the literal default given. For example, a missing
	 * lock key counts as locked, and missing max rows gives 20. Returns an empty 512-slot array
	 * when setContext was never called. Returns null after any exception, once it has logged the
	 * error and reloaded the catalogue from the bundled file.
	 */
	protected ObjectItem[] getLevelsArrayFromSettings(int maxLockedLevels)
	{
		ObjectItem[] levels = new ObjectItem[512];
	
		if (mSettings != null)
		{
			mNrLevels = mSettings.getInt("nrlevels",0);
			int lockedLevels = 0;
	
			try
			{
				for (int i=0;i<mNrLevels;i++)
				{
					// The check runs before the item is read, so the level that reaches the limit
					// is still included. With limit 3 and locks stored as F,F,T,T,T,T, indices 0
					// to 4 are created and index 5 stays null.
					if (lockedLevels < maxLockedLevels)
					{
						levels[i] = new ObjectItem();
						levels[i].id = mSettings.getInt("lvlId"+i,0);
						levels[i].name = mSettings.getString("lvlName"+i,"Level");
						levels[i].picture = mSettings.getString("lvlPicture"+i,"");
						levels[i].type = mSettings.getString("lvlType"+i,"level");
						levels[i].details = mSettings.getString("lvlDetails"+i,"");
						levels[i].levelnr = mSettings.getInt("lvlLevelnr"+i,0);
						levels[i].packid = mSettings.getInt("lvlPackid"+i,0);
						
						levels[i].width = mSettings.getInt("lvlWidth"+i,0);
						levels[i].height = mSettings.getInt("lvlHeight"+i,0);
						levels[i].par = mSettings.getInt("lvlPar"+i,0);
						levels[i].fastround = mSettings.getBoolean("lvlFastround"+i,false);
						levels[i].bestsolution = mSettings.getInt("lvlBestsolution"+i,0);
						levels[i].threestarscore = mSettings.getInt("lvlThreestarscore"+i,0);
						levels[i].highscorename = mSettings.getString("lvlHighscorename"+i,"Unknown");
						levels[i].difficulty = mSettings.getString("lvlDifficulty"+i,"Unknown");
						levels[i].theme = mSettings.getString("lvlTheme"+i,"#ffffff,#95ebff,#ffffff,#ff80d486,#ff5160,#444444,bcf2ff");
						levels[i].background = mSettings.getString("lvlBackground"+i,"");
						levels[i].loadmessage = mSettings.getString("lvlLoadmessage"+i,"");
						levels[i].status = mSettings.getInt("lvlStatus"+i,0);
						levels[i].hint = mSettings.getString("lvlHint"+i,"Unknown");
						levels[i].hintnrplays = mSettings.getInt("lvlHintnrplays"+i,0);
						levels[i].highscore = mSettings.getInt("lvlHighscore"+i,0);
						levels[i].locked = mSettings.getBoolean("lvlLocked"+i,true);
						levels[i].foundbestsolution = mSettings.getBoolean("lvlFoundBestsolution"+i, false);
						
						levels[i].ad = mSettings.getBoolean("lvlAd"+i, false);
						
						levels[i].maxrows = mSettings.getInt("lvlMaxrows"+i, 20);
						
						levels[i].fakeLevelNr = mSettings.getInt("lvlFakeLevelNr"+i, 1);
						
						if (levels[i].locked == true)
							lockedLevels++;
					}
				}
				
				// newSolved marks the level whose number matches mNewLevelNr while the next stored
				// level is still locked. The last index is skipped because it has no successor to
				// compare with.
				for (int i=0;i<mNrLevels;i++)
				{
					if (i < mNrLevels-1)
					{
						if (levels[i] != null && levels[i+1] != null)
						{
							levels[i].newSolved = false;
							if (levels[i].levelnr == mNewLevelNr && levels[i+1].locked == true)
								levels[i].newSolved = true;
						}
					}
				}
				
				// When the second level is still locked, the first is always flagged as newly
				// solved, whatever mNewLevelNr holds.
				if (levels[1] != null && levels[1].locked)
				{
					levels[0].newSolved = true;
				}
				
			}
			catch (Exception e)
			{
	    		Singleton.getInstance().logToServer("CRASH getLevelsArrayFromSettings 198 mNrLevels: "+mNrLevels+" "+e.toString());
				updateLevelsFromFile();
				return null;
			}
		}		
		return levels;
	}
	
	/**
	 * Collects only the levels whose stored pack id equals packid, and packs them into slots
	 * 0..n-1 in stored order. Unlike the general reader, it does not cap locked levels. The first
	 * match is forced unlocked, both in the result and in preferences.
	 */
	protected ObjectItem[] getLevelsArrayInPackFromSettings(int packid)
	{
		ObjectItem[] levels = new ObjectItem[512];
	
		if (mSettings != null)
		{
			mNrLevels = mSettings.getInt("nrlevels",0);
	
			try
			{
				int n = 0;
				for (int i=0;i<mNrLevels;i++)
				{
					int lvlpackid = mSettings.getInt("lvlPackid"+i,0);
					
					if (lvlpackid == packid)
					{
						levels[n] = new ObjectItem();
						levels[n].id = mSettings.getInt("lvlId"+i,0);
						levels[n].name = mSettings.getString("lvlName"+i,"Level");
						levels[n].picture = mSettings.getString("lvlPicture"+i,"");
						levels[n].type = mSettings.getString("lvlType"+i,"level");
						levels[n].details = mSettings.getString("lvlDetails"+i,"");
						levels[n].levelnr = mSettings.getInt("lvlLevelnr"+i,0);
						levels[n].packid = mSettings.getInt("lvlPackid"+i,0);
						levels[n].width = mSettings.getInt("lvlWidth"+i,0);
						levels[n].height = mSettings.getInt("lvlHeight"+i,0);
						levels[n].par = mSettings.getInt("lvlPar"+i,0);
						levels[n].fastround = mSettings.getBoolean("lvlFastround"+i,false);
						levels[n].bestsolution = mSettings.getInt("lvlBestsolution"+i,0);
						levels[n].threestarscore = mSettings.getInt("lvlThreestarscore"+i,0);
						levels[n].highscorename = mSettings.getString("lvlHighscorename"+i,"Unknown");
						levels[n].difficulty = mSettings.getString("lvlDifficulty"+i,"Unknown");
						levels[n].theme = mSettings.getString("lvlTheme"+i,"#ffffff,#95ebff,#ffffff,#ff80d486,#ff5160,#444444,bcf2ff");
						levels[n].background = mSettings.getString("lvlBackground"+i,"");
						levels[n].loadmessage = mSettings.getString("lvlLoadmessage"+i,"");
						levels[n].status = mSettings.getInt("lvlStatus"+i,0);
						levels[n].hint = mSettings.getString("lvlHint"+i,"Unknown");
						levels[n].hintnrplays = mSettings.getInt("lvlHintnrplays"+i,0);
						levels[n].highscore = mSettings.getInt("lvlHighscore"+i,0);
						levels[n].locked = mSettings.getBoolean("lvlLocked"+i,true);
						levels[n].foundbestsolution = mSettings.getBoolean("lvlFoundBestsolution"+i, false);
						levels[n].maxrows = mSettings.getInt("lvlMaxrows"+i, 20);
						levels[n].fakeLevelNr = mSettings.getInt("lvlFakeLevelNr"+i, 1);
						
						if (n == 0)//the first level of a pack is always unlocked
						{
							levels[n].locked = false;
							// Persisting the unlock keeps later lookups by index, such as
							// isLockedFromLevelNr, in step with the pack view.
							mEditor.putBoolean("lvlLocked"+i,false);
						} 
						
						levels[n].ad = mSettings.getBoolean("lvlAd"+i, false);
						
						n++;
					}
					
					// Commits once for each stored level scanned, not once per match. An index
					// with no match therefore still writes any edits queued earlier in the shared
					// editor.
					mEditor.commit();
				}
				
				// The loop runs to the global level count, but it reads compacted pack slots.
				// Pairs past n are both null and are skipped.
				for (int i=0;i<mNrLevels;i++)
				{

					if (i < mNrLevels-1)
					{
						if (levels[i] != null && levels[i+1] != null)
						{
							levels[i].newSolved = false;
							if (levels[i].levelnr == mNewLevelNr && levels[i+1].locked == true)
								levels[i].newSolved = true;
						}
					}
				}
				
				if (levels[1] != null && levels[1].locked)
				{
					levels[0].newSolved = true;
				}
				
			}
			catch (Exception e)
			{
	    		Singleton.getInstance().logToServer("CRASH getLevelsArrayFromSettings 198"+e.toString());
				return null;
			}
		}		
		return levels;
	}
    
	
	/**
	 * Rebuilds pack entries from preference keys, from 0 to the stored "nrpacks". Missing keys
	 * fall back to the defaults given: a locked, non-premium pack with 4 grid columns. A stored
	 * count of 0 is reported to the server log and returns an empty 64-slot array.
	 */
	protected Pack[] getPacksArrayFromSettings()
	{
		Pack[] packs = new Pack[64];
		
		if (mSettings != null)
		{
			mNrPacks = mSettings.getInt("nrpacks",0);
			
			if (mNrPacks == 0)
			{
				Singleton.getInstance().logToServer("CRASH OHNO mNrPacks == 0");
			}
			
			try
			{
				for (int i=0;i<mNrPacks;i++)
				{
					packs[i] = new Pack();
					packs[i].id = mSettings.getInt("packId"+i,0);
					packs[i].name = mSettings.getString("packName"+i,"Level Pack");
					packs[i].message = mSettings.getString("packMessage"+i,"");
					packs[i].gridColumns = mSettings.getInt("packGridcolumns"+i,4);
					packs[i].description = mSettings.getString("packDescription"+i,"");
					packs[i].picture = mSettings.getString("packPicture"+i,"");
					packs[i].previousPackId = mSettings.getInt("packPreviouspackid"+i,0);
					packs[i].nextPackId = mSettings.getInt("packNextpackid"+i,0);
					packs[i].locked = mSettings.getBoolean("packLocked"+i,true);
					packs[i].premium = mSettings.getBoolean("packPremium"+i,false);
					Log.i("pack","settingpack " + i + " locked: " + packs[i].locked );
				}
				
			}
			catch (Exception e)
			{
				Log.e("pack","settingpack " + e.toString());
	    		Singleton.getInstance().logToServer("CRASH getPacksArrayFromSettings 198"+e.toString());
				return null;
			}
		}		
		return packs;
	}
	
	
	/**
	 * Parses the "levels" array and writes every field into the shared editor under the element's
	 * index. It reads the localised name, difficulty and load message through the lang suffix. The
	 * stored count "nrlevels" is written only when every entry parses. On any failure it returns
	 * null, and edits queued before the failing field stay in the shared editor until its next
	 * commit.
	 */
	protected ObjectItem[] getLevelsArrayFromJSON(JSONObject json, String lang)
	{

		int lastLevelId = 0;
		ObjectItem[] levels = new ObjectItem[512];

		try
		{
			JSONArray levelItems = json.getJSONArray("levels");

			mNrLevels = 0;
			for (int i=0;i<levelItems.length();i++)
			{					
				levels[i] = new ObjectItem();
				JSONObject levelItem = levelItems.getJSONObject(i);
				
				// Numeric fields arrive as JSON strings and go through Integer.parseInt. A
				// non-numeric value throws, and that aborts the whole catalogue.
				levels[i].id = Integer.parseInt(levelItem.getString("id"));
				
				mEditor.putInt("lvlId"+i, levels[i].id);
				
				lastLevelId = levels[i].id;

				levels[i].name = levelItem.getString("name"+lang);
				mEditor.putString("lvlName"+i, levels[i].name);
				levels[i].tiledata = levelItem.getString("tiledata");
				mEditor.putString("lvlTiledata"+i, levels[i].tiledata);
				levels[i].picture = levelItem.getString("picture");
				mEditor.putString("lvlPicture"+i, levels[i].picture);
				levels[i].details = levelItem.getString("details");
				mEditor.putString("lvlDetails"+i, levels[i].details);
				levels[i].levelnr = Integer.parseInt(levelItem.getString("levelnr"));
				mEditor.putInt("lvlLevelnr"+i, levels[i].levelnr);
				levels[i].packid = Integer.parseInt(levelItem.getString("packid"));
				mEditor.putInt("lvlPackid"+i, levels[i].packid);
				levels[i].width = Integer.parseInt(levelItem.getString("width"));
				mEditor.putInt("lvlWidth"+i, levels[i].width);
				levels[i].height = Integer.parseInt(levelItem.getString("height"));
				mEditor.putInt("lvlHeight"+i, levels[i].height);
				levels[i].par = Integer.parseInt(levelItem.getString("par"));
				mEditor.putInt("lvlPar"+i, levels[i].par);
				levels[i].bestsolution = Integer.parseInt(levelItem.getString("bestsolution"));
				mEditor.putInt("lvlBestsolution"+i, levels[i].bestsolution);
				levels[i].threestarscore = Integer.parseInt(levelItem.getString("threestarscore"));
				mEditor.putInt("lvlThreestarscore"+i, levels[i].threestarscore);
				levels[i].difficulty = levelItem.getString("difficulty"+lang);
				mEditor.putString("lvlDifficulty"+i, levels[i].difficulty);
				levels[i].theme = levelItem.getString("theme");
				mEditor.putString("lvlTheme"+i, levels[i].theme);
				levels[i].background = levelItem.getString("background");
				mEditor.putString("lvlBackground"+i, levels[i].background);
				levels[i].loadmessage = levelItem.getString("loadmessage"+lang);
				mEditor.putString("lvlLoadmessage"+i, levels[i].loadmessage);
				// The hint is optional in the JSON. When it is absent, whatever the new item
				// already holds is what gets stored.
				if (levelItem.has("hint"))
					levels[i].hint = levelItem.getString("hint");
				mEditor.putString("lvlHint"+i, levels[i].hint);
				
				
				// Lock state is never taken from the JSON. It keeps the player's stored lock at
				// this index, or locked when no lock is stored yet. Unlocks survive a catalogue
				// refresh only while a level keeps its position.
				boolean currentlocked = mSettings.getBoolean("lvlLocked"+i,true);
				
				levels[i].locked = currentlocked;
				
				String ad;
				ad = levelItem.getString("ad");
				levels[i].ad = false;
				// The ad flag is true only for the exact string "true". The fastround flag below
				// needs the string "1".
				if (ad.equals("true"))
					levels[i].ad = true;
				
				mEditor.putBoolean("lvlAd"+i, levels[i].ad);
				
				String fastround;
				fastround = levelItem.getString("fastround");
				levels[i].fastround = false;
				if (fastround.equals("1"))
					levels[i].fastround = true;
				
				mEditor.putBoolean("lvlFastround"+i, levels[i].fastround);
				
				levels[i].hintnrplays = Integer.parseInt(levelItem.getString("hintnrplays"));
				mEditor.putInt("lvlHintnrplays"+i, levels[i].hintnrplays);
				
				levels[i].maxrows = Integer.parseInt(levelItem.getString("maxrows"));
				mEditor.putInt("lvlMaxrows"+i, levels[i].maxrows);
				
				levels[i].fakeLevelNr = Integer.parseInt(levelItem.getString("fakelevelnr"));
				mEditor.putInt("lvlFakeLevelNr"+i, levels[i].fakeLevelNr);
				
				
				mNrLevels++;
			}

			mEditor.commit();

		}
    	catch (Exception e)
    	{

    		Singleton.getInstance().logToServer("CRASH "+lastLevelId+" getLevelsArrayFromJSON 284 "+e.toString());

    		return null;
    	}
		mEditor.putInt("nrlevels",mNrLevels).commit();

		return levels;
	}
	
	/**
	 * Parses the "packs" array the same way and stores each field by index, with the lang suffix
	 * on name, description and message. A bad element makes it return null at once. "nrpacks" is
	 * not written in that case.
	 */
	protected Pack[] getPacksArrayFromJSON(JSONObject json, String lang)
	{

		Pack[] packs = new Pack[64];

		try
		{
			JSONArray packItems = json.getJSONArray("packs");

			mNrPacks = 0;
			for (int i=0;i<packItems.length();i++)
			{
				try
				{
				packs[i] = new Pack();
				JSONObject packItem = packItems.getJSONObject(i);
				
				packs[i].id = Integer.parseInt(packItem.getString("id"));
				mEditor.putInt("packId"+i, packs[i].id);
				packs[i].name = packItem.getString("name"+lang);
				mEditor.putString("packName"+i, packs[i].name);
				packs[i].description = packItem.getString("description"+lang);
				mEditor.putString("packDescription"+i, packs[i].description);
											
				packs[i].message = packItem.getString("message"+lang);
				mEditor.putString("packMessage"+i, packs[i].message);
				
				packs[i].picture = packItem.getString("picture");
				mEditor.putString("packPicture"+i, packs[i].picture);
				boolean currentlocked = mSettings.getBoolean("packLocked"+i,true);
				packs[i].gridColumns = Integer.parseInt(packItem.getString("gridcolumns"));
				mEditor.putInt("packGridcolumns"+i, packs[i].gridColumns);
				packs[i].previousPackId = Integer.parseInt(packItem.getString("previouspackid"));
				mEditor.putInt("packPreviouspackid"+i, packs[i].previousPackId);
				packs[i].nextPackId = Integer.parseInt(packItem.getString("nextpackid"));
				mEditor.putInt("packNextpackid"+i, packs[i].nextPackId);
				// The pack's lock starts from the stored value, defaulting to locked. The server
				// can only clear it, by sending "locked" as 0, never set it again. Index 0 is
				// always unlocked. A stored unlock and a server value of 1 therefore stay
				// unlocked.
				boolean newval = currentlocked;
				if (Integer.parseInt(packItem.getString("locked")) == 0)
				{
					newval = false;
				}
				if (i == 0)
				{
					newval = false;
				}
				mEditor.putBoolean("packLocked"+i, newval);
				packs[i].locked = newval;
				
				Log.i("pack","pack " + i + " locked: " + packs[i].locked );
				
				// Premium is true only when the parsed value equals 1. Any other integer stores
				// false.
				int premium = Integer.parseInt(packItem.getString("premium"));
				boolean premiumBool = false;
				if (premium == 1)
					premiumBool = true;
				
				mEditor.putBoolean("packPremium"+i, premiumBool);
				packs[i].premium = premiumBool;
				
				mNrPacks++;
				}
		    	catch (Exception e)
		    	{
		    		Singleton.getInstance().logToServer("CRASH getPacksArrayFromJSON 284 "+e.toString());
		    		return null;
		    	}

			}
			mEditor.commit();
		}
    	catch (Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH getPacksArrayFromJSON 284 "+e.toString());
    		return null;
    	}

		mEditor.putInt("nrpacks",mNrPacks).commit();
		
		return packs;
	}

	
    /**
     * Despite the name, it reads the level from stored preferences by id and decodes its
     * comma-separated tile data into mLevelArray. Returns false when the id is unknown or the data
     * is malformed. mSolved and mLoaded are cleared first, so a failed load leaves mLoaded false
     * while mObjectItem keeps the previous level.
     */
    public Boolean loadLevelFromServer(int levelid)
    {
    	mSolved = false;
    	mLoaded = false;
    	ObjectItem level = getLevelObjectItem(levelid);
    	if (level != null)
    	{


	    	try
	    	{
	    		String[] tiles = level.tiledata.split(",");
	    		// The product is taken in long so that huge dimensions cannot wrap to a small int.
	    		// Fewer tiles than width×height cells fails before the array is allocated.
	    		if ((long)level.width * level.height > tiles.length)
	    			throw new IllegalArgumentException("tiledata "+tiles.length);
		    	mLevelArray = new int[level.width][level.height];
	    		
	    		mLevelWidth = level.width;
				mLevelHeight = level.height;
				mPar = level.par;
				mFastround = level.fastround;
				mBestSolution = level.bestsolution;
				
				int nr = 0;
				// Tiles are stored row by row: tile nr = j·width + i. For width 3 and height 2,
				// the sixth value (nr 5) goes to mLevelArray[2][1].
				for (int j=0;j<level.height;j++)
				{
					for (int i=0;i<level.width;i++)
					{
						if (tiles[nr] != null)
						{
							// Spaces are stripped before parsing, so "3, 4" decodes as 3 and 4.
							// Any other non-numeric token throws and fails the load.
							int tile = Integer.parseInt(tiles[nr].replace(" ", ""));
							mLevelArray[i][j] = tile;
						}
			    		nr++;
					}
				}
				
	    	} catch (Exception e)
	    	{
	    		Singleton.getInstance().logToServer("CRASH loadLevelFromServer 318"+e.toString());
	    		
	    		return false;
	    	}

	    	mObjectItem = level;
	    	mLoaded = true;
			return true;
    	}
    	return false;
    }

	/**
	 * Sets up the endless mode without any tile data. It creates a 12×13 board tagged with level
	 * number 9999, which updateStats treats as arcade. It marks the placeholder item for ads. It
	 * does not touch mLoaded or mLevelArray, so initBoardFromArray is not part of this path.
	 */
	public boolean initArcadeLevel()
	{
		mObjectItem = new ObjectItem();
		mObjectItem.levelnr = 9999;
		
		Board arcadeboard = new Board(12,13);
		arcadeboard.setLevelNr(9999);
		arcadeboard.setLevelName("Endless Mode");
		arcadeboard.setTheme("#fdfdfd,#95c3ea,#ffffff,#33333333,#ff5160,#333333,#477ba7,arcade");
		
		mObjectItem.ad = true;

		
		
		setLevelBoard(arcadeboard);
		
		return true;
	}

    /**
     * Fetches one level from the remote "getnewlevel" action and decodes it with the same
     * validation and row-by-row tile layout as loadLevelFromServer. Returns false when the fetch,
     * the field parsing or the tile decoding fails.
     */
    public Boolean loadNewLevelFromServer()
    {
    	mSolved = false;
    	mLoaded = false;
    	JSONObject newlevel = getNewLevelJSON();
    	if (newlevel != null)
    	{
    		ObjectItem level = getLevelObjectItemFromJSON(newlevel);
    		if (level != null)
    		{
		    	try
		    	{
					String[] tiles = level.tiledata.split(",");
					if ((long)level.width * level.height > tiles.length)
						throw new IllegalArgumentException("tiledata "+tiles.length);
			    	mLevelArray = new int[level.width][level.height];
					
					mLevelWidth = level.width;
					mLevelHeight = level.height;
					
					mPar = level.par;
					mFastround = level.fastround;
					
					mBestSolution = level.bestsolution;
					
					int nr = 0;
					for (int j=0;j<level.height;j++)
					{
						for (int i=0;i<level.width;i++)
						{
							if (tiles[nr] != null)
							{
								int tile = Integer.parseInt(tiles[nr].replace(" ", ""));
								mLevelArray[i][j] = tile;
							}
				    		nr++;
						}
					}
					
		    	} catch (Exception e)
		    	{
		    		Singleton.getInstance().logToServer("CRASH loadNewLevelFromServer 358"+e.toString());
		    		return false;
		    	}

				mObjectItem = level;
				mLoaded = true;
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Loads a user-made level by id through the "getcustomlevel" action. It shares the tile
     * decoding of the other loaders but also reads a background from the theme string.
     */
    public Boolean loadCustomLevelFromServer(int id)
    {
    	mSolved = false;
    	mLoaded = false;
    	JSONObject newlevel = getCustomLevelJSON(id);
    	if (newlevel != null)
    	{
    		ObjectItem level = getCustomLevelObjectItemFromJSON(newlevel);
    		if (level != null)
    		{
		    	try
		    	{
					String[] tiles = level.tiledata.split(",");
					if ((long)level.width * level.height > tiles.length)
						throw new IllegalArgumentException("tiledata "+tiles.length);
			    	mLevelArray = new int[level.width][level.height];
					
					mLevelWidth = level.width;
					mLevelHeight = level.height;
					
					mPar = level.par;
					mFastround = level.fastround;
					
					mBestSolution = level.bestsolution;
					
					// When the theme has more than seven comma-separated parts, a non-empty eighth
					// part replaces the level's background. Shorter themes keep the background
					// from the JSON.
					String[] themeSplit =  level.theme.split(",");
					if (themeSplit.length > 7)
					{
						String background = themeSplit[7];
						if (!background.equals(""))
							level.background = background;
					}
					
					int nr = 0;
					for (int j=0;j<level.height;j++)
					{
						for (int i=0;i<level.width;i++)
						{
							if (tiles[nr] != null)
							{
								int tile = Integer.parseInt(tiles[nr].replace(" ", ""));
								mLevelArray[i][j] = tile;
							}
				    		nr++;
						}
					}
					
		    	} catch (Exception e)
		    	{
		    		Singleton.getInstance().logToServer("CRASH "+e.toString());
		    		return false;
		    	}

				mObjectItem = level;
				mLoaded = true;
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Builds the request for the next new level from the user, device and version values. It
     * returns the parsed response, or null when an exception is thrown.
     */
    protected JSONObject getNewLevelJSON()
    {		
    	try
		{
			//call parser
			JSONParser parser = new JSONParser();
			Singleton singleton = Singleton.getInstance();
			String jsonurl = "https://www.tileserver.example/newtilepushapi.php?action=getnewlevel&username="+URLEncoder.encode(singleton.getUsername())+"&m="+URLEncoder.encode(singleton.getMac())+"&deviceid="+URLEncoder.encode(singleton.getUniqueId())+"&version="+singleton.getVersion();
			Log.v("", jsonurl);
			JSONObject json = parser.getJSONFromUrl(jsonurl);
						
			return json;
		} catch(Exception e)
		{
			Log.v("levelmanager", "Exception "+e.toString());
			Singleton.getInstance().logToServer("CRASH "+e.toString());
			e.printStackTrace();
		}
		return null;	
    }
    
    protected JSONObject getCustomLevelJSON(int id)
    {		
    	try
		{
			//call parser
			JSONParser parser = new JSONParser();
			Singleton singleton = Singleton.getInstance();
			String jsonurl = "https://www.tileserver.example/newtilepushapi.php?action=getcustomlevel&id="+id+"&username="+URLEncoder.encode(singleton.getUsername())+"&m="+URLEncoder.encode(singleton.getMac())+"&deviceid="+URLEncoder.encode(singleton.getUniqueId())+"&version="+singleton.getVersion();
			Log.v("", jsonurl);
			JSONObject json = parser.getJSONFromUrl(jsonurl);
						
			return json;
		} catch(Exception e)
		{
			Singleton.getInstance().logToServer("CRASH "+e.toString());
		}
		return null;	
    }
    
    /**
     * Looks a level up in preferences by id and returns null when the stored id is 0. For an
     * unknown id the index is -1, so every key read is like "lvlId-1", and the default id 0 then
     * makes it return null.
     */
    protected ObjectItem getLevelObjectItem(int levelid)
    {

    	ObjectItem level;
    	try
    	{
	    	int i = getIndexFromLevelId(levelid);
	    
			level = new ObjectItem();
			level.id = mSettings.getInt("lvlId"+i,0);
			level.name = mSettings.getString("lvlName"+i,"Level");
			level.picture = mSettings.getString("lvlPicture"+i,"");
			level.type = mSettings.getString("lvlType"+i,"level");
			level.details = mSettings.getString("lvlDetails"+i,"");
    		level.tiledata = mSettings.getString("lvlTiledata"+i,"");
			level.levelnr = mSettings.getInt("lvlLevelnr"+i,0);
			level.packid = mSettings.getInt("lvlPackid"+i,0);
			level.width = mSettings.getInt("lvlWidth"+i,0);
			level.height = mSettings.getInt("lvlHeight"+i,0);
			level.par = mSettings.getInt("lvlPar"+i,0);
			level.bestsolution = mSettings.getInt("lvlBestsolution"+i,0);
			level.threestarscore = mSettings.getInt("lvlThreestarscore"+i,0);
			level.highscorename = mSettings.getString("lvlHighscorename"+i,"Unknown");
			level.difficulty = mSettings.getString("lvlDifficulty"+i,"Unknown");
			level.theme = mSettings.getString("lvlTheme"+i,"#ffffff,#95ebff,#ffffff,#ff80d486,#ff5160,#444444");
			level.background = mSettings.getString("lvlBackground"+i,"");
			level.loadmessage = mSettings.getString("lvlLoadmessage"+i,"");
			level.status = mSettings.getInt("lvlStatus"+i,0);
			level.hint = mSettings.getString("lvlHint"+i,"Unknown");
			level.hintnrplays = mSettings.getInt("lvlHintnrplays"+i,0);
			level.highscore = mSettings.getInt("lvlHighscore"+i, 0);
			// Here a missing lock key defaults to unlocked, while the catalogue readers default to
			// locked.
			level.locked = mSettings.getBoolean("lvlLocked"+i, false);
			level.foundbestsolution = mSettings.getBoolean("lvlFoundBestsolution"+i, false);
			level.ad = mSettings.getBoolean("lvlAd"+i, false);
			
			level.fastround = mSettings.getBoolean("lvlFastround"+i, false);
			
			level.maxrows = mSettings.getInt("lvlMaxrows"+i, 20);
			
			level.fakeLevelNr = mSettings.getInt("lvlFakeLevelNr"+i, 1);
			
			if (level.id != 0)
			{
				
			} else
			{	
				return null;
			}
    	} catch(Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH "+e.toString());
    		e.printStackTrace();
    		return null;
    	}
		return level;
    }    
    
    /**
     * Maps the "level" object of a single-level response into an item and records its id in
     * mLevelId. Unlike the catalogue parser, it takes "type", "highscorename" and "status" from
     * the JSON, and reads "locked" as true only for the string "true". The load message is
     * optional; every other field is required.
     */
    protected ObjectItem getLevelObjectItemFromJSON(JSONObject newlevel)
    {
    	ObjectItem level;
    	
    	try
   		{
			level = new ObjectItem();
			
			JSONObject levelItem = newlevel.getJSONObject("level");
			
			level.id = Integer.parseInt(levelItem.getString("id"));
			getIndexFromLevelId(level.id);
			mLevelId = level.id;
			level.name = levelItem.getString("name");
			level.picture = levelItem.getString("picture");
			level.type = levelItem.getString("type");
			level.details = levelItem.getString("details");
			level.tiledata = levelItem.getString("tiledata");
			level.levelnr = Integer.parseInt(levelItem.getString("levelnr"));
			level.packid = Integer.parseInt(levelItem.getString("packid"));
			level.width = Integer.parseInt(levelItem.getString("width"));
			level.height = Integer.parseInt(levelItem.getString("height"));
			level.par = Integer.parseInt(levelItem.getString("par"));
			level.bestsolution = Integer.parseInt(levelItem.getString("bestsolution"));
			level.threestarscore = Integer.parseInt(levelItem.getString("threestarscore"));
			level.highscorename = levelItem.getString("highscorename");
			level.difficulty = levelItem.getString("difficulty");
			level.theme = levelItem.getString("theme");
			level.background = levelItem.getString("background");
			if (levelItem.has("loadmessage"))
				level.loadmessage = levelItem.getString("loadmessage");
			level.status = Integer.parseInt(levelItem.getString("status"));
			level.hint = levelItem.getString("hint");
			level.hintnrplays = Integer.parseInt(levelItem.getString("hintnrplays"));
			String locked = levelItem.getString("locked");
			level.locked = false;
			if (locked.equals("true"))
				level.locked = true;
			level.maxrows = Integer.parseInt(levelItem.getString("maxrows"));
			
			level.fakeLevelNr = Integer.parseInt(levelItem.getString("fakelevelnr"));
    	} catch(Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH "+e.toString());
    		e.printStackTrace();
    		return null;
    	}
		return level;
    }  

    /**
     * Same mapping as getLevelObjectItemFromJSON, used for custom-level responses. It also writes
     * mLevelId.
     */
    protected ObjectItem getCustomLevelObjectItemFromJSON(JSONObject newlevel)
    {
    	ObjectItem level = new ObjectItem();
    	
    	try
   		{
			
			JSONObject levelItem = newlevel.getJSONObject("level");
			
			level.id = Integer.parseInt(levelItem.getString("id"));
			getIndexFromLevelId(level.id);
			mLevelId = level.id;
			level.name = levelItem.getString("name");
			level.picture = levelItem.getString("picture");
			level.type = levelItem.getString("type");
			level.details = levelItem.getString("details");
			level.tiledata = levelItem.getString("tiledata");
			level.levelnr = Integer.parseInt(levelItem.getString("levelnr"));
			level.packid = Integer.parseInt(levelItem.getString("packid"));
			level.width = Integer.parseInt(levelItem.getString("width"));
			level.height = Integer.parseInt(levelItem.getString("height"));
			level.par = Integer.parseInt(levelItem.getString("par"));
			level.bestsolution = Integer.parseInt(levelItem.getString("bestsolution"));
			level.threestarscore = Integer.parseInt(levelItem.getString("threestarscore"));
			level.highscorename = levelItem.getString("highscorename");
			level.difficulty = levelItem.getString("difficulty");
			level.theme = levelItem.getString("theme");
			level.background = levelItem.getString("background");
			if (levelItem.has("loadmessage"))
				level.loadmessage = levelItem.getString("loadmessage");
			level.status = Integer.parseInt(levelItem.getString("status"));
			level.hint = levelItem.getString("hint");
			level.hintnrplays = Integer.parseInt(levelItem.getString("hintnrplays"));
			String locked = levelItem.getString("locked");
			level.locked = false;
			if (locked.equals("true"))
				level.locked = true;
			level.maxrows = Integer.parseInt(levelItem.getString("maxrows"));
			
			level.fakeLevelNr = Integer.parseInt(levelItem.getString("fakelevelnr"));
    	} catch(Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH "+e.toString());
    		e.printStackTrace();
    		return null;
    	}
		return level;
    }  

    
	/**
	 * Linear scan of stored ids from 0 to mNrLevels. Returns the first matching index, or -1 when
	 * none matches.
	 */
	public int getIndexFromLevelId(int id)
	{
		int index = -1;
		int i;
		for (i=0;i<mNrLevels;i++)
		{
			int levelid = mSettings.getInt("lvlId"+i,0);
			if (levelid == id)
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Returns the first index whose stored level number equals nr. When nothing matches it returns
	 * 0, which cannot be told apart from a real match at index 0.
	 */
	public int getIndexFromLevelNr(int nr)
	{
		int index = 0;
		int i;
		for (i=0;i<mNrLevels;i++)
		{
			int levelnr = mSettings.getInt("lvlLevelnr"+i,0);
			if (levelnr == nr)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Resolves a level number to its stored id, returning 0 when no level has that number.
	 */
	public int getIdFromLevelNr(int nr)
	{
		int levelid = 0;
		int i;
		for (i=0;i<mNrLevels;i++)
		{
			int levelnr = mSettings.getInt("lvlLevelnr"+i,0);
			if (levelnr == nr)
			{
				levelid = mSettings.getInt("lvlId"+i,0);
				break;
			}
		}
		return levelid;
	}

	
	/**
	 * A number with no stored level counts as locked. A matched level with no lock key also counts
	 * as locked.
	 */
	public boolean isLockedFromLevelNr(int nr)
	{
		boolean locked = true;
		int i;
		for (i=0;i<mNrLevels;i++)
		{
			int levelnr = mSettings.getInt("lvlLevelnr"+i,0);
			if (levelnr == nr)
			{
				locked = mSettings.getBoolean("lvlLocked"+i,true);
				break;
			}
		}
		return locked;
	}
	
    public int getNrLevels() {
    	return mNrLevels;
    }

    public int getNrPacks() {
    	return mNrPacks;
    }
    
    public int getNrCustomLevels() {
    	return mNrCustomLevels;
    }
	
    public boolean isInitialised()
    {
    	return mInitialised;
    }
    
    public boolean isSolved()
    {
    	return mSolved;
    }

    public boolean isLoaded()
    {
    	return mLoaded;
    }
    
    public void setSolved(boolean solved)
    {
    	mSolved = solved;
    }
    
    /**
     * Serialises the current board row by row, with a comma after each tile type. A 2×2 board with
     * types 1,2 / 3,4 gives "1,2,3,4,". It uploads the result under the current item's id. Returns
     * true only when the response's "result" equals "ok". A missing board, item or name returns
     * false.
     */
    public Boolean saveLevelToServer(String name, int par, String background)
    {
    	try
    	{
    		String data = "";
    		for (int i=0;i<mLevelHeight;i++)
    		{
				for (int j=0;j<mLevelWidth;j++)
				{
					data  += mBoard.getTileAt(j,i).getType()+",";
				}
    		}
    		if (mObjectItem != null && name != null)
    		{
    			JSONObject saveResult = getSaveLevelToServerJSON(mObjectItem.id,name,par, background, data);
    			return saveResult != null && saveResult.getString("result").equals("ok");
    		}
    			
    	} catch (Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH saveLevelToServer "+e.toString());
    	}
    	return false;
    }
    
    /**
     * Sends the save request with URL-encoded name, background and identity values. The tile
     * string and par are appended as they are. Returns null when the request or parse fails.
     */
    protected JSONObject getSaveLevelToServerJSON(int levelid, String name, int par, String background, String data)
    {		
    	JSONObject saveResult = null;
    	try
		{
			//call parser
			JSONParser parser = new JSONParser();
			Singleton singleton = Singleton.getInstance();
			saveResult = parser.getJSONFromUrl("https://www.tileserver.example/newtilepushapi.php?action=savelevel&id="+levelid+"&name="+URLEncoder.encode(name)+"&background="+URLEncoder.encode(background)+"&par="+par+"&data="+data+"&username="+URLEncoder.encode(singleton.getUsername())+"&m="+URLEncoder.encode(singleton.getMac())+"&deviceid="+URLEncoder.encode(singleton.getUniqueId())+"&version="+singleton.getVersion());
						
			return saveResult;
		}
    	catch (Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH getSaveLevelToServerJSON 625"+e.toString());
    	}
    	return saveResult;
    }
    
 
    /**
     * Replaces the community list only when the fetch succeeds; on failure it returns false and
     * keeps the old list. The parsed array is stored even if parsing stopped part way.
     */
    protected Boolean updateCommunityLevelsFromServer()
    {
		JSONObject communitylevels = getCommunityLevelsJSON();
		if (communitylevels != null)
		{
			mCommunityLevels = getCustomLevelsArray(communitylevels);
			mInitialised = true;
			return true;
		}
		return false;
    }
    
	protected JSONObject getCommunityLevelsJSON()
	{	
		try
		{
			//call parser
			JSONParser parser = new JSONParser();
			Singleton singleton = Singleton.getInstance();
			JSONObject json = parser.getJSONFromUrl("https://www.tileserver.example/newtilepushapi.php?action=getcustomlevels&username="+URLEncoder.encode(singleton.getUsername())+"&m="+URLEncoder.encode(singleton.getMac())+"&deviceid="+URLEncoder.encode(singleton.getUniqueId())+"&version="+singleton.getVersion());
						
			return json;
		} catch(Exception e)
		{
			Singleton.getInstance().logToServer("CRASH "+e.toString());
		}
		return null;	
	}
	
    /**
     * Same as the community refresh, but for the player's own levels. Both refreshes reset the
     * shared custom-level count.
     */
    protected Boolean updateMyLevelsFromServer()
    {
		JSONObject mylevels = getMyLevelsJSON();
		if (mylevels != null)
		{
			mCustomLevels = getCustomLevelsArray(mylevels);
			mInitialised = true;
			return true;
		}
		return false;
    }
    
	protected JSONObject getMyLevelsJSON()
	{	
		try
		{

			JSONParser parser = new JSONParser();
			Singleton singleton = Singleton.getInstance();
			String url = "https://www.tileserver.example/newtilepushapi.php?action=getmylevels&username="+URLEncoder.encode(singleton.getUsername())+"&m="+URLEncoder.encode(singleton.getMac())+"&deviceid="+URLEncoder.encode(singleton.getUniqueId())+"&version="+singleton.getVersion();
			Log.v("", url);
			JSONObject json = parser.getJSONFromUrl(url);
						
			return json;
		} catch(Exception e)
		{
			Singleton.getInstance().logToServer("CRASH "+e.toString());
		}
		return null;	
	}
	
	/**
	 * Builds list items from a "levels" array, with fixed placeholders for difficulty, theme,
	 * background and load message. A parse error stops the loop but still returns the entries read
	 * so far. mNrCustomLevels counts only those fully parsed entries.
	 */
	protected ObjectItem[] getCustomLevelsArray(JSONObject levels)
	{
		ObjectItem[] customlevels = new ObjectItem[512];

		try
		{
			JSONArray levelItems = levels.getJSONArray("levels");

			mNrCustomLevels = 0;
			for (int i=0;i<levelItems.length();i++)
			{					
				customlevels[i] = new ObjectItem();
				JSONObject levelItem = levelItems.getJSONObject(i);
				
				customlevels[i].id = Integer.parseInt(levelItem.getString("id"));
				customlevels[i].name = levelItem.getString("name");
				customlevels[i].picture = levelItem.getString("picture");
				customlevels[i].type = levelItem.getString("type");
				customlevels[i].details = levelItem.getString("details");
				customlevels[i].levelnr = Integer.parseInt(levelItem.getString("levelnr"));
				customlevels[i].width = Integer.parseInt(levelItem.getString("width"));
				customlevels[i].height = Integer.parseInt(levelItem.getString("height"));
				customlevels[i].par = Integer.parseInt(levelItem.getString("par"));
				customlevels[i].bestsolution = Integer.parseInt(levelItem.getString("bestsolution"));
				customlevels[i].threestarscore = Integer.parseInt(levelItem.getString("threestarscore"));
				customlevels[i].highscorename = levelItem.getString("highscorename");
				customlevels[i].difficulty = "unknown";
				customlevels[i].theme = "#ffffff,#95ebff,#ffffff,#ff80d486,#ff5160,#444444";
				customlevels[i].background = "";
				customlevels[i].loadmessage = "";
				customlevels[i].status = Integer.parseInt(levelItem.getString("status"));
				customlevels[i].hint = levelItem.getString("hint");
				customlevels[i].hintnrplays = Integer.parseInt(levelItem.getString("hintnrplays"));
				String locked = levelItem.getString("locked");
				customlevels[i].locked = false;
				if (locked.equals("true"))
					customlevels[i].locked = true;
				customlevels[i].maxrows = Integer.parseInt(levelItem.getString("maxrows"));
				
				customlevels[i].fakeLevelNr = Integer.parseInt(levelItem.getString("fakelevelnr"));
				
				mNrCustomLevels++;
			}

		}
    	catch (Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH "+e.toString());
    	}
	
		return customlevels;
	}
	
	/**
	 * Records a finished level. It sets found-best and status flags for the level's stored index,
	 * unlocks the next level in the same pack, keeps the best score, and adds to the running
	 * totals. Everything is written in one commit. Returns false after an exception, in which case
	 * nothing is committed.
	 */
	protected boolean updateStats(int levelnr, int score, int nrTaps, int par, int packid, int threestarscore, int diamonds, int bestsolution)
	{
		try
		{
			
			Singleton.getInstance().logToServer("DIAMONDS "+diamonds);
			
			// Star status is 3 when score reaches threestarscore, 2 when taps are within par, and
			// 1 otherwise. Going over par forces 1 even with a high score. For example, 5 taps
			// with par 6 and score 900 against 800 gives 3, while 7 taps gives 1.
			int status;
			if (nrTaps <= par)
				status = 2;
			else
				status = 1;
			if  (score >= threestarscore)
				status = 3;
			if (nrTaps > par)
				status = 1;
			
							
			// A fresh editor is taken here, so the commit below holds only this method's edits
			// plus this call's writes.
			mEditor = mSettings.edit();

			// When the pack has no later level, the next number is 0. getIndexFromLevelNr then
			// resolves to 0 unless some level is numbered 0, so the lock key at index 0 is the one
			// cleared.
			int nextlevelnr = getNextLevelNumberInPack(levelnr, packid);

			int idx = getIndexFromLevelNr(nextlevelnr);

			int curidx = getIndexFromLevelNr(levelnr);
			
			
			if (nrTaps <= bestsolution)
			{
				mEditor.putBoolean("lvlFoundBestsolution"+curidx, true);
			}
			
			
			if (levelnr != 9999) //9999 is reserved for arcade
			{
				mEditor.putBoolean("lvlLocked"+idx, false);
				mNewLevelNr = nextlevelnr;
				Singleton.getInstance().logToServer("UNLOCK "+levelnr+"   nrtaps "+nrTaps);
				//Total levels
				int totalLevels = mSettings.getInt("totalLevels", 0);
				totalLevels++;
				mEditor.putInt("totalLevels", totalLevels);
			}
			
			mEditor.putInt("lvlScore"+curidx, score);
			
			int currentHighscore = mSettings.getInt("lvlHighscore"+curidx,0);
			if (score > currentHighscore)
			{
				mEditor.putInt("lvlHighscore"+curidx, score);
			}
			
 			// Stored status only rises, so replaying a three-star level for one star keeps 3.
 			// Arcade runs never change it.
 			if (levelnr != 9999 && status > mSettings.getInt("lvlStatus"+curidx, 0))
				mEditor.putInt("lvlStatus"+curidx, status);
			
			//Total taps
			int totalTaps = mSettings.getInt("totalTaps", 0);
			totalTaps += nrTaps;
			mEditor.putInt("totalTaps", totalTaps);
			
			//Total score
			int totalScore = mSettings.getInt("totalScore", 0);
			totalScore += score;
			mEditor.putInt("totalScore", totalScore);
			
			//Total Stars
			int totalStars= mSettings.getInt("totalStars", 0);
			// The total adds the status of this play, not the change in stored status. Replays
			// therefore add stars again.
			totalStars += status;
			mEditor.putInt("totalStars", totalStars);
			
			//Total Blocks
			int totalBlocks= mSettings.getInt("totalBlocks", 0);
			int w = mSettings.getInt("lvlWidth"+curidx,0);
			int h = mSettings.getInt("lvlHeight"+curidx,0);
			// Each play adds the level's stored width×height. An unmatched level number resolves
			// to index 0 and uses that level's size.
			totalBlocks += w*h;
			mEditor.putInt("totalBlocks", totalBlocks);
			
			
			mEditor.putInt("nrdiamonds",diamonds);
			
			mEditor.commit();
			return true;
			
	    	} catch (Exception e)
	    	{
	    		Singleton.getInstance().logToServer("CRASH updateStatsToServer "+e.toString());
	    	}
    	return false;
	}
	
	/**
	 * Clears the lock on every pack index below mNrPacks in a single commit. Errors, including
	 * OutOfMemoryError, are only logged.
	 */
	public void unlockPacks()
	{
		try
		{
			for (int i=0;i<mNrPacks;i++)
			{
					mEditor.putBoolean("packLocked"+i,false);
			}
			mEditor.commit();
    	} catch (Exception e)
    	{
    		Singleton.getInstance().logToServer("CRASH unlockPacks "+e.toString());
    	} catch (OutOfMemoryError e)
    	{
    		Singleton.getInstance().logToServer("CRASH unlockPacks "+e.toString());
    	}
		
	}
	
	/**
	 * Scans stored indices in order and returns the first level in the pack numbered above the
	 * current one, or 0 when none exists. The result is the true next level only if levels are
	 * stored in ascending number order. A missing pack key reads as pack 1.
	 */
	protected int getNextLevelNumberInPack(int currentlevelnr, int packid)
	{
		int result = 0;
		for (int i=0;i<mNrLevels;i++)
		{
			int levelnr = mSettings.getInt("lvlLevelnr"+i,0);
			int levelpackid = mSettings.getInt("lvlPackid"+i,1);
			if (levelpackid == packid && levelnr > currentlevelnr)
			{
				return levelnr;
			}
		}
		return result;
	}
	
	/**
	 * Commits an unlock for every stored pack index carrying this id, so duplicate ids are all
	 * unlocked.
	 */
	public void unlockPack(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				mEditor.putBoolean("packLocked"+i,false);
				mEditor.commit();
				Log.i("pack","pack " + i + "unlocked!!!!");
			}
		}
	}
	
	/**
	 * The pack lookups below each scan stored pack indices for the first matching id. They return
	 * the stored value, or a literal fallback when no pack matches.
	 */
	public String getPackNameFromId(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				return mSettings.getString("packName"+i, "Level Pack");
			}
		}
		return "Level Pack";
	}
	
	/**
	 * With no matching pack it returns "Level Pack", and a matched pack without a description
	 * returns "Description".
	 */
	public String getPackDescriptionFromId(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				return mSettings.getString("packDescription"+i, "Description");
			}
		}
		return "Level Pack";
	}
	
	public String getPackMessageFromId(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				return mSettings.getString("packMessage"+i, "");
			}
		}
		return "Level Pack";
	}
	
	public int getGridcolumnsFromId(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				return mSettings.getInt("packGridcolumns"+i, 4);
			}
		}
		return 4;
	}

	public int getPreviousPackId(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				return mSettings.getInt("packPreviouspackid"+i, 0);
			}
		}
		return 0;
	}

	public int getNextPackId(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				return mSettings.getInt("packNextpackid"+i, 0);
			}
		}
		return 0;
	}
	
	/**
	 * An unknown pack id reports unlocked, while a known pack with no stored lock key reports
	 * locked.
	 */
	public boolean getPackLocked(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				boolean locked = mSettings.getBoolean("packLocked"+i, true);
				return locked;
			}
		}
		return false;
	}
	
	public void dumpPackLocked() //logs the lock state of every pack
	{
		for (int i=0;i<mNrPacks;i++)
		{
			Log.i("pack","check  " + mSettings.getInt("packId"+i,0) + " " + mSettings.getBoolean("packLocked"+i, true));
		}
	}
	
	public boolean getPackPremium(int id)
	{
		for (int i=0;i<mNrPacks;i++)
		{
			if (mSettings.getInt("packId"+i,0) == id)
			{
				boolean premium = mSettings.getBoolean("packPremium"+i, false);
				
				return premium;
			}
		}
		return false;
	}

	/**
	 * Fills completion, star and level counts on the given packs from the stored levels. It
	 * reloads them with a locked limit of 300, so levels past the 300th locked one are left out.
	 * Any exception is swallowed, which leaves the packs' earlier values.
	 */
	public void updatePackProgression(Pack[] packs)
	{
		try
		{
		ObjectItem[] levels = getLevelsArrayFromSettings(300);
		
		int nrLevels = 0;
		int nrSolved = 0;
		int nrStars = 0;
		for (int i=0;i<packs.length;i++)
		{
			if (packs[i] != null)
			{
				nrLevels = 0;
				nrSolved = 0;
				nrStars = 0;

			for (int j=0;j<levels.length;j++)
			{
				if (levels[j] != null)
				{
					if (levels[j].packid == packs[i].id)
					{
						nrLevels++;
					
						if (levels[j].status > 0)
						nrSolved++;
						
						nrStars += levels[j].status;
				
					}
				}
			}
			// Completion is the whole-percent share of levels with any status. For example, 3
			// solved of 4 gives (int)(0.75·100) = 75, and a pack with no levels gives 0.
			if (nrLevels == 0)
				packs[i].completion = 0;
			else
				packs[i].completion = (int)((float)nrSolved/nrLevels*100.0f);
			packs[i].nrStars = nrStars;
			packs[i].nrLevels = nrLevels;
			}
		}
    	} catch (Exception e)
    	{
    		
    	}
   	}
	
	/**
	 * Returns true for any level id above 1000 without looking further. Otherwise it returns true
	 * only when the board's level number is the highest number among stored levels of its pack,
	 * and false if reading them fails.
	 */
	public boolean isLevelLastInPack()
	{
		int currentLevelNr = this.getLevelBoard().getLevelNr();
		int levelpackid = this.getLevelBoard().mPackId;
		int levelId = this.getLevelBoard().getLevelId();
		
		if (levelId > 1000)
			return true;
		
		boolean lastInPack = true;
		try
		{
		int lastLevelNr = 0;
		ObjectItem[] levels = getLevelsArrayFromSettings(512);
		for (int i=0;i<levels.length;i++)
		{
			if (levels[i] != null)
			{
				if (levels[i].packid == levelpackid)
				{
					if (levels[i].levelnr > lastLevelNr)
					{
						lastLevelNr = levels[i].levelnr;
					}
				}
			}
		}
		if (currentLevelNr != lastLevelNr)
		{
			lastInPack = false;
		}
		} catch(Exception e)
		{
			lastInPack = false;
		}
		return lastInPack;
	}
	
	
	
	/**
	 * A pack counts as completed when every stored level in it has status above 1, that is, was
	 * finished within par. A pack id with no levels gives 0 ≥ 0, so it counts as completed. An
	 * exception yields false.
	 */
	public boolean packCompleted(int packid)
	{
		boolean completed = false;
		try
		{
		ObjectItem[] levels = getLevelsArrayFromSettings(512);
		int nrLevels = 0;
		int nrSolved = 0;
		for (int i=0;i<levels.length;i++)
		{
			if (levels[i] != null)
			{
				if (levels[i].packid == packid)
				{
					nrLevels++;
					if (levels[i].status > 1)
					{
						nrSolved++;
					}
				}
			}
		}
		if (nrSolved >= nrLevels)
		{
			completed = true;
		}
		} catch(Exception e)
		{
			
		}
		return completed;
	}

	/**
	 * Same test over every stored level regardless of pack. With no stored levels it also returns
	 * true.
	 */
	public boolean gameCompleted()
	{
		boolean completed = false;
		try
		{
		ObjectItem[] levels = getLevelsArrayFromSettings(512);
		int nrLevels = 0;
		int nrSolved = 0;
		for (int i=0;i<levels.length;i++)
		{
			if (levels[i] != null)
			{
					nrLevels++;
					if (levels[i].status > 1)
					{
						nrSolved++;
					}
			}
		}
		if (nrSolved >= nrLevels)
		{
			completed = true;
		}
		} catch(Exception e)
		{
			
		}
		return completed;
	}
	
	/**
	 * A background of one to three characters is treated as a level id. It is replaced by that
	 * level's own background from mLevels: "12" becomes the background of level id 12. A
	 * non-numeric short value throws and resets the result to "". Longer values are returned
	 * unchanged.
	 */
	public String getBackgroundString()
	{
		String background = "";
		try
		{
			background = getLevelBoard().getBackground();
			if (!background.equals("") && background.length() < 4)
			{
				for (int i=0;i<mNrLevels;i++)
				{
					if (mLevels[i] != null && mLevels[i].id == Integer.parseInt(background))
					{
						background = mLevels[i].background;
	    				break;
					}
				}
			}
		} catch (Exception e)
		{
			Log.v("", e.toString());
			background = "";
		}	
		return background;
	}
}
