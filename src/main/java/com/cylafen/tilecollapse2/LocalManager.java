/*
 * Holds the game's localized UI strings, loaded from Android string resources by init(context),
 * which other classes then read directly as public fields. Before init, fields with an initializer
 * read as empty text, and those without one are null. Some strings are stored uppercased with the
 * default locale when they are loaded. The get methods fill numbers or names into the loaded
 * templates and rely on init having run. init also records the default locale's language code in
 * mLanguage.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;

import java.util.Locale;

public class LocalManager {
	
    public String mStrSolveThisLevel1 = "";
    public String mStrSolveThisLevel2 = "";
    public String mStrLevelCleared = "";
    public String mStrNewLevelUnlocked = "";
    /**
     * No initializer, so this and the other fields without one stay null until init runs.
     */
    public String mStrLoadingLevelname;
    public String mStrLoading;
    public String mStrSavingData;
    public String mStrLevel = "";
    public String mStrTimeBonus;
    public String mStrTilesLeft;
    public String mStrLevelUC;
    public String mStrMoves;
    public String mStrMoveUC;
    public String mStrMovesUC;
    public String mStrScore;
    public String mStrLocked;
    public String mStrYourScore;
    public String mStrGameOver;
    public String mStrLetsgo;
    public String mStrGreat;
    public String mStrTotalScore;
    public String mStrTutorial1_1 = "";
    public String mStrTutorial1_2 = "";
    public String mStrTutorial2_1 = "";
    public String mStrTutorial2_2 = "";
    public String mStrTutorial3_1 = "";
    public String mStrTutorial3_2 = "";
    public String mStrBestSolution = "";
    public String mStrBoosters;
    public String mStrGetMoreUndos = "";
    public String mStrSpinTheWheel = "";
    public String mStrCollectPoints = "";
    public String mStrContinue = "";
    public String mStrSolvedLevel = "";
    public String mStrGotDiamonds = "";
    public String mStrMoreBlocks1 = "";    
    public String mStrMoreBlocks2 = "";    
    public String mStrMoreBlocks3 = "";    
    public String mStrMoreBlocks4 = "";    
    public String mStrMoreBlocks5 = "";    
    public String mStrMoreBlocks6 = "";
    public String mStrWelcome = "";
    public String mStrWelcome2 = "";
    public String mStrMoreBlocks7 = "";
    public String mStrMoreBlocks8 = "";
    public String mStrMoreBlocks9 = "";
    public String mStrMoreBlocks10 = "";
    public String mStrBomb1 = "";
    public String mStrBomb2 = "";
    public String mStrUndo;
    public String mStrBack;
    public String mStrNoMoreMoves = "";
    public String mStrTryAgain = "";
    public String mStrNoMoreMovesExpl1 = "";
    public String mStrNoMoreMovesExpl2 = "";
    public String mStrNoMoreMovesExpl3 = "";
    public String mStrNoMoreMovesExpl4 = "";
    public String mStrConnectedBlocks = "";
    /**
     * init never assigns this one, so it always keeps its English default.
     */
    public String mStrWorldHighscore = "Daily World Highscore";
    public String mStrFoundDiamonds = "";
    public String mStrMovesHand1 = "";
    public String mStrMovesHand2 = "";
    public String mStrPressUndo1 = "";
    public String mStrPressUndo2 = "";
    public String mStrTapComment = "";
    /**
     * Set in init from the already uppercased level-cleared text, so it measures that form.
     */
    public int mLevelClearedLength;
    /**
     * A three-letter ISO 639-2 code from the default locale; it stays at the two-letter "en" only
     * if getISO3Language throws.
     */
    public String mLanguage;
    
	/**
	 * Has to run before any field is read; each call reads the resources again for the context's
	 * current configuration and overwrites every field it assigns.
	 */
	public void init(Context context) {
		mStrSolveThisLevel1 = context.getResources().getString(R.string.solvethislevel1);
		mStrSolveThisLevel2 = context.getResources().getString(R.string.solvethislevel2);
		// toUpperCase without an argument uses the default locale, as do the other uppercased
		// strings here.
		mStrLevelCleared = context.getResources().getString(R.string.levelcleared).toUpperCase();
		mLevelClearedLength = mStrLevelCleared.length();
		mStrNewLevelUnlocked = context.getResources().getString(R.string.newlevelunlocked);
		mStrLoadingLevelname = context.getResources().getString(R.string.loadinglevelname);
		mStrLoading = context.getResources().getString(R.string.loading);
		mStrSavingData = context.getResources().getString(R.string.savingdata);
		mStrLevel = context.getResources().getString(R.string.level);
		mStrTimeBonus = context.getResources().getString(R.string.timebonus);
		
		mStrTilesLeft = context.getResources().getString(R.string.tilesleft).toUpperCase();
		// Reads the same resource as mStrLevel, keeping both the plain and the uppercased form.
		mStrLevelUC = context.getResources().getString(R.string.level).toUpperCase();
		mStrMoves = context.getResources().getString(R.string.moves);
		mStrMoveUC = context.getResources().getString(R.string.move).toUpperCase();
		// Derived from the stored moves text instead of reading the resource again.
		mStrMovesUC = mStrMoves.toUpperCase();
		mStrScore = context.getResources().getString(R.string.score);
		mStrLocked = context.getResources().getString(R.string.locked);
		mStrYourScore = context.getResources().getString(R.string.yourscore);
		mStrGameOver = context.getResources().getString(R.string.gameover).toUpperCase();
		mStrLetsgo = context.getResources().getString(R.string.letsgo);
		mStrGreat = context.getResources().getString(R.string.great);
		mStrTotalScore = context.getResources().getString(R.string.totalscore);
		
		mStrContinue = context.getResources().getString(R.string.continue1);
		
		mStrTutorial1_1 = context.getResources().getString(R.string.tutorial1_1);
		mStrTutorial1_2 = context.getResources().getString(R.string.tutorial1_2);
		mStrTutorial2_1 = context.getResources().getString(R.string.tutorial2_1);
		mStrTutorial2_2 = context.getResources().getString(R.string.tutorial2_2);
		mStrTutorial3_1 = context.getResources().getString(R.string.tutorial3_1);
		mStrTutorial3_2 = context.getResources().getString(R.string.tutorial3_2);
		// Appends a fixed 10000 with the default locale's grouping separator, e.g. ": 10,000" in a
		// US locale.
		mStrBestSolution = context.getResources().getString(R.string.bestsolution) + ": " + String.format("%,d", 10000);
		mStrGetMoreUndos = context.getResources().getString(R.string.getmoreundos).toUpperCase();
		mStrSpinTheWheel = context.getResources().getString(R.string.fastround);
		mStrCollectPoints = context.getResources().getString(R.string.collectpoints);
		mStrSolvedLevel = context.getResources().getString(R.string.solvedlevel);
		mStrGotDiamonds = context.getResources().getString(R.string.gotdiamonds);
		
		mStrMoreBlocks1 = context.getResources().getString(R.string.moreblocks1);
		mStrMoreBlocks2 = context.getResources().getString(R.string.moreblocks2);
		mStrMoreBlocks3 = context.getResources().getString(R.string.moreblocks3);
		mStrMoreBlocks4 = context.getResources().getString(R.string.moreblocks4);
		mStrMoreBlocks5 = context.getResources().getString(R.string.moreblocks5);
		mStrMoreBlocks6 = context.getResources().getString(R.string.moreblocks6);
		mStrMoreBlocks7 = context.getResources().getString(R.string.moreblocks7);
		mStrMoreBlocks8 = context.getResources().getString(R.string.moreblocks8);
		mStrMoreBlocks9 = context.getResources().getString(R.string.moreblocks9);
		mStrMoreBlocks10 = context.getResources().getString(R.string.moreblocks10);
		mStrWelcome = context.getResources().getString(R.string.welcome);
		mStrWelcome2 = context.getResources().getString(R.string.welcome2);
		mStrBomb1 = context.getResources().getString(R.string.bomb1);
		mStrBomb2 = context.getResources().getString(R.string.bomb2);
		mStrUndo = context.getResources().getString(R.string.undo);
		mStrBack = context.getResources().getString(R.string.back);
		mStrBoosters = context.getResources().getString(R.string.boosters).toUpperCase();
		mStrNoMoreMoves = context.getResources().getString(R.string.nomoremoves);
		mStrTryAgain = context.getResources().getString(R.string.tryagain);
		mStrNoMoreMovesExpl1 = context.getResources().getString(R.string.nomoremovesexpl1);
		mStrNoMoreMovesExpl2 = context.getResources().getString(R.string.nomoremovesexpl2);		
		mStrNoMoreMovesExpl3 = context.getResources().getString(R.string.nomoremovesexpl3);		
		mStrNoMoreMovesExpl4 = context.getResources().getString(R.string.nomoremovesexpl4);
		mStrConnectedBlocks = context.getResources().getString(R.string.connectedblocks);
		mStrFoundDiamonds = context.getResources().getString(R.string.founddiamonds);
		mStrMovesHand1 = context.getResources().getString(R.string.moveshand1);
		mStrMovesHand2 = context.getResources().getString(R.string.moveshand2);
		mStrPressUndo1 = context.getResources().getString(R.string.undo1);
		mStrPressUndo2 = context.getResources().getString(R.string.undo2);
		mStrTapComment = context.getResources().getString(R.string.tapcomment);
		
		mLanguage = "en";
		try {
			mLanguage = Locale.getDefault().getISO3Language();
		} catch (Exception e) {}
		
	}
	
	/**
	 * Uses a plain text replace rather than String.format, so every "%s" is replaced and no other
	 * % sequence can throw; for a template "x %s" and 7 the result is "x 7". Before init the
	 * template is empty, so the result is empty.
	 */
	public String getStrDiamonds (int diamondsCount) {
		// replaces the %s char inside this string by the diamondscount
		return mStrGotDiamonds.replace("%s", "" + diamondsCount);
	}
	
	/**
	 * String.format uses the default locale; the template's specifier must accept an int, such as
	 * %d or %s, and a template with no specifier comes back unchanged because extra arguments are
	 * ignored.
	 */
	public String getStrSolveThisLevel2 (int movesCount) {
		// formats the movescount into this string
		return String.format(mStrSolveThisLevel2, movesCount);
	}
	
	/**
	 * An empty name gives the plain loading text; any other name is formatted into the level-name
	 * template, e.g. "Forest" fills its %s.
	 */
	public String getStrLoading (String levelName) {
		if (levelName.equals("")) {
			return mStrLoading;
		} else {
			return String.format(mStrLoadingLevelname, levelName);
		}
	}
	
	/**
	 * Joins with a single space and no grouping separator, e.g. score 1500 gives the text followed
	 * by " 1500".
	 */
	public String getStrYourScore (int score) {
		// appends the score to this string
		return mStrYourScore + " " + score;
	}
	
	
}
