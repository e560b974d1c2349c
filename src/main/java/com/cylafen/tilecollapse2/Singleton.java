/*
 * Holds the game's app-wide state in one lazily created instance: the manager objects, fonts,
 * preferences, the current user, and many texts, flags and tuning values that start with built-in
 * defaults and are mostly replaced by the login reply. logIn sends user and device details to the
 * game's web API and copies the reply into these fields. Other methods send comments, booster use,
 * rewards, pack unlocks and log lines to the same endpoint, some on background AsyncTasks and some
 * blocking the caller until the reply arrives. setContext must run before anything that reads
 * preferences, shows a toast or builds the device id, and initUniqueId should run before requests
 * that carry a device id. Diamonds, the highscore and premium status are saved to shared
 * preferences with synchronous commits.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.cylafen.tilecollapse2.OpenGL.GLSprite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Singleton
{
	/**
	 * The single shared instance, created by the first getInstance call and then returned to every
	 * later caller.
	 */
	private static Singleton mInstance = null;	
	
	private LevelManager mLevelManager;
	
	private BitmapManager mBitmapManager;
	
	private LocalManager mLocalManager;
	
	public SalesManager mSalesManager;

	/**
	 * One Random shared by the whole app, so callers need not create their own.
	 */
	public static final Random RNG = new Random();
	
	private TPSoundManager mSoundManager;
	
	private Typeface mTfEd;
	
	private Typeface mTfExistence;
	
	private Typeface mTfExistenceBold;
	
	private Typeface mTfMikadoBold;
	
	/**
	 * Opened by setContext; getHighscore reads it and throws if setContext has not run yet.
	 */
	private SharedPreferences mSettings;
	
	/**
	 * One editor kept for the life of the instance; commitDiamonds, updateScore and enablePremium
	 * each put a value on it and then commit it.
	 */
	private SharedPreferences.Editor mEditor;
	
	private User mUser;
	
	/**
	 * Becomes true only on an ok login reply and is never set back to false in this class.
	 */
	private boolean mLoggedIn = false;
	
	private String mUsername = "";
	
	/**
	 * The message from the most recent failed login step, read through getLastError; the built-in
	 * messages start with a space.
	 */
	private String mLastError = "";
	
	public int mLastLevelNr = 1;
	
	public String mGiftMessage = "";
	
	/**
	 * Comma-separated entries read by position through getThemeColor; the login reply replaces the
	 * whole string, empty or not.
	 */
	public String mTheme = "#004498,#77d7f3,#74d3f1,#004498,#fd496c,#ffffff,#ffffffff,#ffdddddd,#ccffffff,#00ffffff,0,0,0,160,0,0,0,100,#ffffff,50,#478ce1,#ffffff,30,#fffff8e3";

	/**
	 * Comma-separated tuning values that the login reply's metrics value replaces whole, with no
	 * check for an empty reply.
	 */
	public String mMetrics = "0.19f,0.525f,0.88f,.482f,.294f,.482f,.474f,.474f,.474f,.130f,.115f,.130f,0,.65f,.7f,.60f,.18f,.36f,.2f,.55f,.1f,.5f,.55f,.1f,.65f,160,160,160,.032f,10,50,100,.08,.04,0,1,.98,255,255,255,255,0,255,0,0,0,.04,3,50,.05f,1,254,255,255,0,0,0,1,0,0,0,.04f,1.05f,255,255,255,255,128,128,128,.94f,8,20,50,2500,1.4f,1.3f,400,.23f,.1f,.015f,.05f";
	
	public String comments = "";
	
	public boolean mAskRating = false;
	
	public boolean mAskActivity = false;
	
	public String mAskRatingMessage = "We're happy that you like Collapse! Would you mind taking a moment to give us a nice review? It won't take more than a minute. Thanks for your support!";

	public String mActivityMessage = "";
	
	public String mGameFinishedText = "You have completed all 237 levels of Collapse! I hope you had fun playing my game, and if you did, please leave a nice review in the Google Play store!\n\nStay tuned for new level packs in the future! Thank you for playing. We'd really appreciate if you took a minute to tell the world!\n\nWould you like to leave a short review in Google Play?";
	
	public String mAskRatingMessageIntro = "What do you think about Collapse! Puzzle Gallery?";
	
	public String mGameFinishedExtras = "Congratulations!,Close,Go to Google Play,market";
			
	public String mActivityExtras = "1,2,3,4";
	
	public String mAddCommentMessage = "Tap here to leave a comment!";
	
	public String mStatusMessage = "";
	
	public boolean mShowBanner  = false;
	
	public boolean showcomments  = false;
	
	public int mWorldHighscore = 0;
		
	public boolean enableAppLovin = false;

	public String mWorldHighscoreString = "0";
	
	public String mHighscoresString = "";
	
	public int mGridColumns = 4;
	
	public int mDiamondsPerLevelPack = 50;
	
	public int mDiamondsPerBooster = 25;
	
	public int mDiamondsPerRewardedVideo = 50;
	
	public int mDiamondsPerLevelPackFinished = 5;
	
	public int mDiamondsPerLevel = 3;
	
	public int mDiamondsPerUndo = 3;
	
	public boolean mAskDiamonds  = false;

	public boolean mBannerToPlayStore  = false;
	
	public String privacyContent = "We don't hold or process any user data or personally-identifiable information from your phone. We do use ads provided by Google Admob. You may check Google Admob's GDPR regulations if you need more information: https://policies.google.com/technologies/partner-sites. See the Privacy Policy for more information. You can contact us in the Help section of this game.";

	public String privacyTitle = "We care about your privacy!";

	public String mUnlockPackTitleText = "Unlock this Level Pack?";
	
	public String mUnlockPackDescriptionText = "View this video ad to unlock this level pack!";

	public String mUnlockWatchVideoText = "Watch Video Ad";
	
	public String mLevelsCommunityText = "Levels from the community";
	
	public String privacyYes = "I Agree";

	public String privacyNo = "No Thanks";

	public String privacyAction = "";
	
	public float outroDialogRX = 0.075f;
	
	public int mFlingTreshold = 50;
	
	/**
	 * Both ad unit ids are overwritten on login, and the same strings are also written into the
	 * AdManager's fields.
	 */
	public String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";	
	public String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

	public AdManager mAdManager;
		
	public boolean mWasInMainActivity = false;
	
	public String mBillingTitle = "Upgrade to Premium";
	public String mBillingDescription = "Play Collapse! without ads and unlock all Level Packs for just %s!";
	public String mBillingBullets = "No Ads,Get 54 exclusive new Level Packs!,Unlock all Level Packs!,";
	public String mBillingButton = "Upgrade";
	public String mBillingPurchased = "Thank you for your purchase! You have enabled all the premium features!";
	public String mBillingPending = "Hang on! Your purchase in being verified.. Please stay on this screen until your purchase is confirmed!";
	public String mBillingFailed = "Sorry, something went wrong while processing your purchase. Please contact us via help@game-support.example for more information.";
	public String mPackFinishedUnlockNextText = "";
	
	/**
	 * Both billing limits are overwritten from the login reply; mShowBillingAdsShown is only ever
	 * set here.
	 */
	public int mShowBillingAds = 90;
	public int mShowBillingAdsMax = 5;
	public int mShowBillingAdsShown = 0;
	public boolean mCameFromBillingAd = false;
	public boolean mBillingAdClosed = false;
	
	/**
	 * Builds the instance on first use; the constructor does not set a context, so setContext must
	 * still be called before the init methods.
	 */
	public static Singleton getInstance() {

		if(mInstance == null) {
			mInstance = new Singleton();
		}
		return mInstance;
	}

	public InterstitialAd mInterstitial;
	
	public RewardedAd mRewardedAd;

	public GLSprite mSpriteDialogBg;

	public boolean sentNotification = false;
	
	public int notificationSeconds;
	
	public long startTime;
	
	public boolean sendNotification = false;
	
	public boolean privacyConsent =false;
	
	public boolean privacyNpa = false;
	
	public boolean mColorBlindEnabled = false;
	
	public boolean tagForChildDirectedTreatment = true;
	
	/**
	 * Creates every manager and a blank user up front, so the getters and init methods always have
	 * objects to work with, even before any context exists.
	 */
	private Singleton()
	{	
		mLevelManager = new LevelManager();
		
		mSoundManager = new TPSoundManager();
		
		mBitmapManager = new BitmapManager();
		
		mLocalManager = new LocalManager();

		mAdManager = new AdManager();
		
		mSalesManager = new SalesManager();

		mOfflineMode = false;
				
		mUser = new User();
	}
	
	public LevelManager getLevelManager()
	{
		return mLevelManager;
	}
	
	public BitmapManager getBitmapManager()
	{
		return mBitmapManager;
	}
	
	public LocalManager getLocalManager()
	{
		return mLocalManager;
	}
	
	public Context mContext;

	JSONParser jParser = new JSONParser();
	
	public Boolean mOfflineMode = false;
	
	/**
	 * Must run before the init methods, isConnected, initUniqueId and every preference read or
	 * write, because all of them use mContext, mSettings or mEditor.
	 */
	public void setContext(Context context)
	{	
		mContext = context;
		
		// Mode 0 is private mode, so only this app can read the preferences file.
		mSettings = context.getSharedPreferences("jewelcollapsefile", 0);
		
		mEditor = mSettings.edit();		
	}
	
	public long minutesAgo = 0;
	
	public int mVersion = 248;
	
	public boolean mHalfTheAds = false;
	
	public boolean serverOffline = false;
	
	public boolean mFirstStart = false;
	
	public boolean mAds = false;

	public boolean mPremium = false;
	
	public int surfaceWidth = 0;
	
	public int currentEditorLevelId = 0;
	
	/**
	 * Skipped without a message when the ad manager is missing; the activity is passed through to
	 * AdManager.initialize.
	 */
	public void initAdManager(Activity activity)
	{
		if(mAdManager != null)
		{
			mAdManager.initialize(activity);
		}
	}
	
	public void initSalesManager(Context context)
	{
		// Sends a log line before starting, so the server sees the attempt even if initialize then
		// fails.
		logToServer("starting SalesManager");
		
		if(mSalesManager != null)
		{
			mSalesManager.initialize(context);
		}
	}
	
	public void initSoundManager()
	{
		if(mSoundManager != null)
		{
			mSoundManager.initSounds(mContext);	
		}
	}
		
	/**
	 * Same as initBitmapManager(false), except that it also sends a log line when the manager or
	 * the context is missing.
	 */
	public void initBitmapManager()
	{
		if(mBitmapManager != null && mContext != null)
		{
			// initialize returns false when the bitmaps cannot be loaded, and the user is then
			// shown a short out-of-memory toast.
			if(!mBitmapManager.initialize(mContext.getResources(), false))
			{	
				Toast.makeText(mContext, "Oh no, Collapse ran out of memory on your device!", Toast.LENGTH_SHORT).show();	
				
				logToServer("initBitmapManager Collapse ran out of memory 1");
			}
		}
		else
		{
			logToServer("initBitmapManager Collapse ran out of memory 2");
		}
	}
	
	public int previousBoardWidth = 0;
	
	public boolean lowMemory = false;
	
	/**
	 * Shows the toast only on the first call, because lowMemory stays true afterwards; any
	 * failure, including OutOfMemoryError, only sets mCrashed.
	 */
	public void setLowMemory()
	{
		try{
			
			if(lowMemory == false)
			{
				Toast.makeText(mContext, "Your phone is running low on memory. Image quality reduced.", Toast.LENGTH_SHORT).show();
			}
			
			lowMemory = true;
		}
		catch(Exception e) {
			mCrashed = true;
		}
		catch(OutOfMemoryError e) {
			mCrashed = true;
		}
	}
	
	/**
	 * The force flag goes straight to BitmapManager.initialize; unlike the no-arg version, nothing
	 * is logged when the manager or the context is missing.
	 */
	public void initBitmapManager(boolean force)
	{
		if(mBitmapManager != null && mContext != null)
		{
			if(!mBitmapManager.initialize(mContext.getResources(), force))
			{	
				Toast.makeText(mContext, "Oh no, Collapse ran out of memory on your device!", Toast.LENGTH_SHORT).show();	
				
				logToServer("initBitmapManagerForce Collapse ran out of memory 3");
			}
		}
	}
	
	public void initLocalManager()
	{
		if(mLocalManager != null)
		{
			mLocalManager.init(mContext);	
		}
	}
	
	public TPSoundManager getSoundManager() {
		return mSoundManager;
	}

	public String getUsername() {
		return mUsername;
	}
	
	public void setUsername(String u)
	{
		mUsername = u;
	}
	
	public User getUser() {
		return mUser;
	}
	
	/**
	 * Returns true when there is an active network that is connected or connecting; a missing
	 * context or a failing system call is logged and gives false.
	 */
	public boolean isConnected() {
		
		try
		{
	        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        
	        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
		}
	    catch(Exception e)
	    {
	    	logToServer("CRASH logIn 151" +e.toString());
	    }
        return false;
	}
	
	public Boolean isLoggedIn() {
		return mLoggedIn;
	}
			
	/**
	 * Starts a fresh User with the given diamond count, asks the server to log in, and on an ok
	 * result copies the reply into the instance's fields before returning true. It returns false
	 * on an error result, a bad reply or no reply, leaving a message in mLastError. The request
	 * runs on the calling thread.
	 */
	public boolean logIn(String username, String password, int diamonds)
	{
		mUsername = username;
		
		mUser = new User();
		
		mUser.setDiamonds(diamonds);
		
		// get JSON data from URL
		JSONObject json = getLogInJSON(username, password);
				
		// A null reply means getLogInJSON failed, and the else branch then replaces its message
		// with " Connection Error.".
		if(json != null)
		{			
			String text = "";
						
			try
			{
				// Every key read in this block must be present: getString throws JSONException on
				// a missing key, and control jumps to the catch, leaving the fields already
				// assigned with their new values.
				String status = json.getString("result");	
				
				if(status.equals("ok"))
				{
					mLoggedIn = true;
					
					mUsername = username;
					
					mLastLevelNr = Integer.parseInt(json.getString("lastlevelnr"));
					
					mGiftMessage = json.getString("giftmessage");
					
					String showbanner = json.getString("banner");
					
					// Flags like this one are only switched on by a "1"; any other value leaves
					// the current setting as it is, so a later login cannot turn them off.
					if(showbanner.equals("1")) {
						mShowBanner = true;
					}
					
					String askrating = json.getString("askrating");
					
					if(askrating.equals("1")) {
						mAskRating = true;
					}
					
					String askactivity = json.getString("activity");
					
					if(askactivity.equals("1")) {
						mAskActivity = true;
					}
					
					String askratingmessage = json.getString("askratingmessage");
					
					// For most texts an empty server value means keep the built-in default; the
					// second getString returns the same value as the first.
					if(!askratingmessage.equals("")) {
						mAskRatingMessage = json.getString("askratingmessage");
					}
					
					String askratingmessageintro = json.getString("askratingmessageintro");
					
					if(!askratingmessageintro.equals("")) {
						mAskRatingMessageIntro = json.getString("askratingmessageintro");
					}
					
					String prc = json.getString("privacyContent");
					if(!prc.equals("")) {
						privacyContent = json.getString("privacyContent");
					}
					
					String pty = json.getString("privacyTitle");
					if(!pty.equals("")) {
						privacyTitle = json.getString("privacyTitle");
					}
					
					String ult = json.getString("mUnlockPackTitleText");
					if(!ult.equals("")) {
						mUnlockPackTitleText = json.getString("mUnlockPackTitleText");
					}
					
					String udt = json.getString("mUnlockPackDescriptionText");
					if(!udt.equals("")) {
						mUnlockPackDescriptionText = json.getString("mUnlockPackDescriptionText");
					}
					
					String uwt = json.getString("mUnlockWatchVideoText");
					if(!uwt.equals("")) {
						mUnlockWatchVideoText = json.getString("mUnlockWatchVideoText");
					}
					
					String lct = json.getString("mLevelsCommunityText");
					if(!lct.equals("")) {
						mLevelsCommunityText = json.getString("mLevelsCommunityText");
					}						

					String pry = json.getString("privacyYes");
					if(!pry.equals("")) {
						privacyYes = json.getString("privacyYes");
					}
					
					String prn = json.getString("privacyNo");
					if(!prn.equals("")) {
						privacyNo = json.getString("privacyNo");
					}
					
					String prz = json.getString("privacyAction");
					if(!prz.equals("")) {
						privacyAction = json.getString("privacyAction");
					}					
					
					String cmt = json.getString("commentMessage");
					if(!cmt.equals("")) {
						mCommentMessage = json.getString("commentMessage");
					}
					
					String cmt2 = json.getString("commentText");
					if(!cmt2.equals("")) {
						mCommentText = json.getString("commentText");
					}
					
					String acmt2 = json.getString("arcadeCommentText");
					if(!acmt2.equals("")) {
						mArcadeCommentText = json.getString("arcadeCommentText");
					}
					
					String ult2 = json.getString("mUpdatingLevelsText");
					if(!ult2.equals("")) {
						mUpdatingLevelsText = json.getString("mUpdatingLevelsText");
					}	
					
					String activitymessage = json.getString("activitymessage");
					
					if(!activitymessage.equals("")) {
						mActivityMessage = json.getString("activitymessage");
					}
					
					String activityextras = json.getString("activityextras");
					
					if(!activityextras.equals("")) {
						mActivityExtras = json.getString("activityextras");
					}
					
					String addcommentmessage = json.getString("mAddCommentMessage");
					
					if(!addcommentmessage.equals("")) {
						mAddCommentMessage = json.getString("mAddCommentMessage");
					}
					
					String statusmessage = json.getString("statusmessage");
					
					// Unlike the other texts, an empty status message clears the field, so an old
					// status never carries over into a new login.
					if(!statusmessage.equals("")) {
						mStatusMessage = json.getString("statusmessage");
					}
					else {
						mStatusMessage = "";
					}
					
					String gamefinishedtext = json.getString("gameFinishedText");
					
					if(!gamefinishedtext.equals("")) {
						mGameFinishedText = json.getString("gameFinishedText");
					}
					
					String gamefinishedextras = json.getString("gameFinishedExtras");
					
					if(!gamefinishedextras.equals("")) {
						mGameFinishedExtras = json.getString("gameFinishedExtras");
					}
					
					String imgplane = json.getString("imgplane");
					if(!imgplane.equals("")) {
						strImgPlane = json.getString("imgplane");
					}
					
					String imgbackground = json.getString("imgbackground");
					if(!imgbackground.equals("")) {
						strImgBackground = json.getString("imgbackground");
					}
					
					String imgbackground2 = json.getString("imgbackground2");
					if(!imgbackground2.equals("")) {
						strImgIntro = json.getString("imgbackground2");
					}
					
					String imgstudio = json.getString("imgstudio");
					if(!imgstudio.equals("")) {
						strImgStudio = json.getString("imgstudio");
					}
					
					String imgarcade = json.getString("imgarcade");
					if(!imgarcade.equals("")) {
						strImgArcade = json.getString("imgarcade");
					}
					
					String imgbanner = json.getString("imgbanner");
					if(!imgbanner.equals("")) {
						strImgBanner = json.getString("imgbanner");
					}
					
					String imglowergui = json.getString("imglowergui");
					if(!imglowergui.equals("")) {
						strImgLowerGui = json.getString("imglowergui");
					}	

					String imgcontinue = json.getString("imgcontinue");
					if(!imgcontinue.equals("")) {
						strImgContinue = json.getString("imgcontinue");
					}
					
					String imgtopbar = json.getString("imgtopbar");
					if(!imgtopbar.equals("")) {
						strImgTopbar = json.getString("imgtopbar");
					}
					
					String imgdialogbg = json.getString("imgdialogbg");
					if(!imgdialogbg.equals("")) {
						strImgDialogBg = json.getString("imgdialogbg");
					}
					
					String imgdialogbg2 = json.getString("imgdialogbg2");
					if(!imgdialogbg2.equals("")) {
						strImgDialogBg2 = json.getString("imgdialogbg2");
					}
					
					String imgiconboostermoremoves = json.getString("imgiconboostermoremoves");
					if(!imgiconboostermoremoves.equals("")) {
						strImgiconboostermoremoves = json.getString("imgiconboostermoremoves");
					}
					
					String imglogo = json.getString("imglogo");
					if(!imglogo.equals("")) {
						strImgLogo = json.getString("imglogo");
					}
					
					// parseInt throws NumberFormatException on a non-numeric value; that lands in
					// the generic catch, which logs it but does not set mLastError.
					setWorldHighscore(Integer.parseInt(json.getString("worldhighscore")));	
										
					String highscoresstring = json.getString("highscoresstring");
					
					if(!highscoresstring.equals("")) {
						mHighscoresString = json.getString("highscoresstring");
					}
					
					if(json.getString("useSwipeLevelSelect").equals("1")) {
						useSwipeLevelSelect = true;
					}
					
					if(json.getString("firstStartPlay").equals("0")) {
						mFirstStartPlay = false;
					}
					if(json.getString("ads").equals("1")) {
						mAds = true;
					}
					if(json.getString("premium").equals("1")) {
						mPremium = true;
					}
					
					// Theme and metrics are replaced even when the reply holds an empty string,
					// and getThemeColor then falls back to its default color.
					mTheme = json.getString("theme");
					
					mMetrics = json.getString("metrics");
										
					mUser.setNrBoosterBomb(Integer.parseInt(json.getString("nrboosterbomb")));
					
					mUser.setNrBoosterMoreMoves(Integer.parseInt(json.getString("nrboostermoremoves")));	
					
					mUser.setId(Integer.parseInt(json.getString("userid")));

					// The server can only raise the undo count, never lower it; for example, if
					// the user object holds 5 and the reply says 3, it stays at 5.
					int nrfreeundos = Integer.parseInt(json.getString("nrboosterundo"));
					
					if(nrfreeundos > mUser.getNrBoosterUndo())
					{
						mUser.setNrBoosterUndo(nrfreeundos);
					}
										
					// The same floor rule for diamonds, measured against the count passed into
					// logIn: a local 10 with a server 20 becomes 20, but a server 5 keeps 10.
					int nrFreeDiamonds = Integer.parseInt(json.getString("nrdiamonds"));
					
					if(nrFreeDiamonds > mUser.getDiamonds()) {
						mUser.setDiamonds(nrFreeDiamonds);
					}
					
					notificationSeconds = Integer.parseInt(json.getString("notificationSeconds"));

					// A positive number of seconds is what turns notifications on; zero or less
					// leaves sendNotification as it was.
					if(notificationSeconds > 0)
					{
						sendNotification = true;
					}
					
					mLocalManager.mStrWorldHighscore = json.getString("strworldhighscore");
					
					mGridColumns = Integer.parseInt(json.getString("gridcolumns"));
					
					outroDialogRX = Float.parseFloat(json.getString("outroDialogRX"));
										
					mDiamondsPerBooster = Integer.parseInt(json.getString("mDiamondsPerBooster"));
					
					mDiamondsPerLevelPack = Integer.parseInt(json.getString("mDiamondsPerLevelPack"));
					
					mDiamondsPerRewardedVideo = Integer.parseInt(json.getString("mDiamondsPerRewardedVideo"));
					
					mDiamondsPerLevel = Integer.parseInt(json.getString("mDiamondsPerLevel"));
					
					mDiamondsPerLevelPackFinished = Integer.parseInt(json.getString("mDiamondsPerLevelPackFinished"));
					
					mDiamondsPerUndo = Integer.parseInt(json.getString("mDiamondsPerUndo"));
					
					mFlingTreshold = Integer.parseInt(json.getString("mFlingTreshold"));
																
					String askdiamonds = json.getString("askdiamonds");
					
					if(askdiamonds.equals("1")) {
						mAskDiamonds = true;
					}

					String bannertoplaystore = json.getString("bannertoplaystore");
					
					if(bannertoplaystore.equals("1")) {
						mBannerToPlayStore = true;
					}	
					
					String enableApplovin = json.getString("enableAppLovin");
					
					if(enableApplovin.equals("1")) {
						enableAppLovin = true;
					}	
					
					// These flags are set both ways, so each login fully decides their value.
					String tagForChildDirectedTreatment2 = json.getString("tagForChildDirectedTreatment");
					
					if(tagForChildDirectedTreatment2.equals("1")) {
						tagForChildDirectedTreatment = true;
					}	
					else {
						tagForChildDirectedTreatment = false;
					}
					
					String mainmenubanner2 = json.getString("mainmenubanner");
					
					if(mainmenubanner2.equals("1")) {
						mainmenubanner = true;
					}
					else {
						mainmenubanner = false;
					}
					
					String mainmenuShowOnlyPlay2 = json.getString("mainmenuShowOnlyPlay");
					
					if(mainmenuShowOnlyPlay2.equals("1")) {
						mainmenuShowOnlyPlay = true;
					}
					else {
						mainmenuShowOnlyPlay = false;
					}
					
					String updatelevels2 = json.getString("updatelevels");
					
					if(updatelevels2.equals("1")) {
						updatelevels = true;
					}
					else {
						updatelevels = false;
					}
					
					String unlockpacks2 = json.getString("unlockpacks");
					
					if(unlockpacks2.equals("1")) {
						unlockpacks = true;
					}
					else {
						unlockpacks = false;
					}
					
					String showcomments2 = json.getString("showcomments");
					
					if(showcomments2.equals("1")) {
						showcomments = true;
					}
					else {
						showcomments = false;
					}
					
					max_ad_content_rating = json.getString("max_ad_content_rating");
					
					// The chained assignment stores the same id both here and in the AdManager, so
					// the two stay the same.
					rewardedAdUnitId = mAdManager.rewardedAdUnitId = json.getString("rewardedAdUnitId");

					interstitialAdUnitId = mAdManager.interstitialAdUnitId = json.getString("interstitialAdUnitId");
					
					
					String mBillingTitle2 = json.getString("mBillingTitle");
					if(!mBillingTitle2.equals("")) {
						mBillingTitle = json.getString("mBillingTitle");
					}
					
					String mBillingDescription2 = json.getString("mBillingDescription");
					if(!mBillingDescription2.equals("")) {
						mBillingDescription = json.getString("mBillingDescription");
					}
					
					String mBillingBullets2 = json.getString("mBillingBullets");
					if(!mBillingBullets2.equals("")) {
						mBillingBullets = json.getString("mBillingBullets");
					}
					
					String mBillingButton2 = json.getString("mBillingButton");
					if(!mBillingButton2.equals("")) {
						mBillingButton = json.getString("mBillingButton");
					}
					
					String mBillingPurchased2 = json.getString("mBillingPurchased");
					if(!mBillingPurchased2.equals("")) {
						mBillingPurchased = json.getString("mBillingPurchased");
					}
					
					String mBillingPending2 = json.getString("mBillingPending");
					if(!mBillingPending2.equals("")) {
						mBillingPending = json.getString("mBillingPending");
					}
					
					String mBillingFailed2 = json.getString("mBillingFailed");
					if(!mBillingFailed2.equals("")) {
						mBillingFailed = json.getString("mBillingFailed");
					}

					String mPackFinishedUnlockNextText2 = json.getString("mPackFinishedUnlockNextText");
					if(!mPackFinishedUnlockNextText2.equals("")) {
						mPackFinishedUnlockNextText = json.getString("mPackFinishedUnlockNextText");
					}
					
					mTileMaxSize = Integer.parseInt(json.getString("mTileMaxSize"));
					
					mInterstitialMinimumFakeLeverNr = Integer.parseInt(json.getString("mInterstitialMinimumFakeLeverNr"));
					
					mShowBillingAds = Integer.parseInt(json.getString("mShowBillingAds"));
					mShowBillingAdsMax = Integer.parseInt(json.getString("mShowBillingAdsMax"));
					
					nagInterstitialElapsedSeconds = Integer.parseInt(json.getString("nagInterstitialElapsedSeconds"));
					
					nagInterstitialFakeLevelNr = Integer.parseInt(json.getString("nagInterstitialFakeLevelNr"));
					
					String ninshowtmp = json.getString("nagInterstitialShow");
										
					if(ninshowtmp.equals("1")) {
						nagInterstitialShow = true;
					}	
					
					// Test ads and the half-ads mode can only be switched on here, and each switch
					// is reported to the server log.
					String testads = json.getString("setTestAds");
					if(testads.equals("1")) { 
						mAdManager.setTestAds(true); 
						
						logToServer("setTestAds(true)");
					}			
					String halftheads = json.getString("halfTheAds");
					if(halftheads.equals("1")) { 
						mHalfTheAds = true; 
						
						logToServer("mHalfTheAds(true)");
					}			
					
					handTapsAgo = Integer.parseInt(json.getString("handTapsAgo"));

					return true;
				}
				else
				{
					// On a non-ok result the server's text becomes the error message shown to
					// callers through getLastError.
					text = json.getString("text");
					Log.v("",text);
					mLastError = text;
				}
	        } 			 
			catch (JSONException e)
			{ 
				// A reply that is not valid JSON, or is missing a key, ends here; the message
				// replaces any earlier one.
				logToServer("CRASH logIn 151" +e.toString());
				mLastError = " Invalid response from server.";	            
			}  
		    catch (Exception e)
		    {
		    	// Other failures, such as a bad number, are only logged, so mLastError keeps
		    	// whatever it held before.
		    	logToServer("CRASH logIn 151" +e.toString());
		    }
		}
		else
		{
			mLastError = " Connection Error.";
		}
		
		// error
		return false;
	}
	
	/**
	 * Keeps the number and its display text in step; with the default locale's grouping, 1234567
	 * becomes "1,234,567".
	 */
	public void setWorldHighscore(int value) {
		mWorldHighscore = value;
		
		mWorldHighscoreString = String.format("%,d", value);
	}
	
	/**
	 * Builds the login URL from the username, platform, version, device id, language and
	 * minutesAgo, each URL-encoded, and returns the parsed reply. On any exception it returns null
	 * after logging and setting mLastError.
	 */
	protected JSONObject getLogInJSON(String username, String password)
	{			
		try
		{
			// mUniqueId is empty until initUniqueId runs, so calling logIn earlier sends an empty
			// device id.
			String str = "https://www.puzzle-api.example/newtilepushapi.php?action=login&username=" + URLEncoder.encode(username) + "&platform=android&version=" + mVersion + "&deviceid=" + URLEncoder.encode(mUniqueId) + "&lang=" + URLEncoder.encode(mLocalManager.mLanguage) + "&minutesago=" + URLEncoder.encode(String.valueOf(minutesAgo));
			Log.v("url ",str);
			// the password goes in the POST body, so it never reaches an address that is logged
			return jParser.getJSONFromUrl(str, "password=" + URLEncoder.encode(password));
		}
	    catch(Exception e)
	    {
	    	logToServer("CRASH getLogInJSON 171" +e.toString());
	    	
			// logIn overwrites this message with " Connection Error." as soon as it sees the null
			// return.
			mLastError = " Error code 24.";
	    }
			
		return null;
	}
	
	public int mCurrentPackId = 40;
	
	/**
	 * Returns a 40-character lowercase hex SHA-1 of the username joined to a fixed suffix, or an
	 * empty string if hashing fails; several request URLs send it as the m parameter.
	 */
	public String getMac() {		
		
		try
		{
			return SHA1(mUsername+"YOUR_MAC_SALT");
		}
	    catch(Exception e)
	    {	
	    	return "";	
	    }
	}
	 
	/**
	 * Turns each byte into two lowercase hex digits, high nibble first; for example, the byte 0xA3
	 * gives "a3", and a 20-byte SHA-1 digest gives 40 characters.
	 */
	private static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
			for (byte b : data) { 
       		// The mask after the unsigned shift keeps only the top nibble, even for negative
       		// bytes, which Java sign-extends to int.
       		int halfbyte = (b >>> 4) & 0x0F;
       		int two_halfs = 0;
       		// The do-while runs exactly twice: the first pass writes the high nibble, then loads
       		// the low nibble for the second pass.
       		do { 
       			buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); halfbyte = b & 0x0F; 
       		} while(two_halfs++ < 1); 
       	} 
    
		return buf.toString(); 
	} 

	/**
	 * Hashes the text's ISO-8859-1 bytes with SHA-1 and returns them as hex; both checked
	 * exceptions come from the algorithm or charset lookups.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
			MessageDigest md; 
			md = MessageDigest.getInstance("SHA-1"); 
			byte[] sha1hash; 
			// In ISO-8859-1 each character is one byte, so text.length() covers the whole array;
			// characters outside that charset are replaced when encoded.
			md.update(text.getBytes("iso-8859-1"), 0, text.length()); 
			sha1hash = md.digest(); 
			return convertToHex(sha1hash); 
	} 
	
	public int getVersion() {
		return mVersion;
	}
	
	public String getLastError() {
		return mLastError;
	}
	
	public int handTapsAgo = 350;
	
    /**
     * Reports that a booster of the given type was used, then checks the result key of the object
     * that getSendBoosterToServerJSON hands back; any exception while reading it gives false.
     */
    public boolean sendBoosterToServer(String boosterType) {
    	
		Log.v("a", "sendBoosterToServer " + boosterType);
		
		JSONObject json = getSendBoosterToServerJSON(boosterType);	
		
		if(json != null)
		{			
			try
			{							
				String status = json.getString("result");	
				
				if(status.equals("ok"))
				{
					return true;
				}
				else
				{
					Log.v("a", "sendBoosterToServer " + "result was not ok");						
				}
				
	        } 			 
			catch (Exception e)
			{ }
		}
		return false;
    	
    }
	
    /**
     * The request goes out on a SendToServerTask in the background, and this method returns a
     * newly created JSONObject straight away without waiting for the reply.
     */
    private JSONObject getSendBoosterToServerJSON(String boosterType)
	{
		try
		{
			String username = getUsername();
			String mac = getMac();
			int version = getVersion();
						
			// The booster type and mac go into the URL as they are, while the username and device
			// id are URL-encoded.
			String url = "https://www.puzzle-api.example/newtilepushapi.php?action=usebooster&type=" + boosterType + "&username=" + URLEncoder.encode(username) + "&m="+mac + "&deviceid=" + URLEncoder.encode(mUniqueId)+"&version="+version;
			
			JSONObject jobj = new JSONObject();
			
			new SendToServerTask().execute(url);

			return jobj;
		}
		catch(Exception e) {	
			Log.v("booster", e.toString());
			return null;	
		}
	}
    
    /**
     * Posts a comment for a level and returns true only when the object handed back holds result
     * "ok"; as with boosters, the request itself runs in the background.
     */
    public boolean sendCommentToServer(String value, int levelNr, boolean custom) {
    	
		JSONObject json = getSendCommentToServerJSON(value, levelNr, custom);	
		
		if(json != null)
		{			
			try
			{							
				String status = json.getString("result");	
				
				if(status.equals("ok"))
				{
					return true;
				}
				else
				{
					Log.v("a", "sendBoosterToServer " + "result was not ok");						
				}
				
	        } 			 
			catch (Exception e)
			{ }
		}
		return false;
    	
    }
    
    private JSONObject getSendCommentToServerJSON(String value, int levelNr, boolean custom)
	{
		try
		{
			String username = getUsername();
			String mac = getMac();
			int version = getVersion();

			// The comment is encoded explicitly as UTF-8, and the boolean custom appears in the
			// URL as "true" or "false".
			String url = "https://www.puzzle-api.example/newtilepushapi.php?action=sendcomment&comment=" + URLEncoder.encode(value, "UTF-8") + "&custom=" + custom + "&levelid=" + levelNr + "&username=" + URLEncoder.encode(username) + "&m=" + mac + "&deviceid=" + URLEncoder.encode(mUniqueId)+"&version=" + version;
			
			JSONObject jobj = new JSONObject();
			
			new SendToServerTask().execute(url);
			
			return jobj;
		}
		catch(Exception e) {
			Log.v("booster", e.toString());
			return null;	
		}
	}
	
    /**
     * Blocks until the server answers, then stores its value string in the comments field; a
     * missing reply or a missing key gives false, and only the missing key is logged.
     */
    public boolean getCommentsFromServer(int levelNr, boolean custom) {

		JSONObject json = getCommentsFromServerJSON(levelNr, custom);	
		
		if(json != null)
		{			
			
			try
			{							
				comments = json.getString("value");
				return true;
	        } 			 
			catch (Exception e)
			{ 
				logToServer("getCommentsFromServer" + e.toString());
			}
		}
		return false;
    	
    }
    
    private JSONObject getCommentsFromServerJSON(int levelNr, boolean custom)
	{
		try
		{
			String username = getUsername();
			String mac = getMac();
			int version = getVersion();

			String url = "https://www.puzzle-api.example/newtilepushapi.php?action=getcomments&custom=" + custom + "&levelid=" + levelNr + "&username=" + URLEncoder.encode(username) + "&m=" + mac + "&deviceid=" + URLEncoder.encode(mUniqueId)+"&version=" + version;
			
			// Unlike the send methods, this reads the reply on the calling thread, so the caller
			// waits for the network.
			return jParser.getJSONFromUrl(url);
		}
		catch(Exception e) {
			Log.v("booster", e.toString());
			return null;	
		}
	}
    
    
    /**
     * Tells the server a rewarded booster was earned and waits for the reply; true only when
     * result is "ok".
     */
    public boolean rewardBoosterToServer() {
    	
		Log.v("a", "sendBoosterToServer ");
		
		JSONObject json = getRewardBoosterToServerJSON();	
		
		if(json != null)
		{			
			try
			{							
				String status = json.getString("result");	
				
				if(status.equals("ok"))
				{
					return true;
				}
				else
				{
					Log.v("a", "sendBoosterToServer " + "result was not ok");						
				}
				
	        } 			 
			catch (Exception e)
			{ }
		}
		return false;
    	
    }
    
    private JSONObject getRewardBoosterToServerJSON()
	{
		try
		{
			String username = getUsername();
			String mac = getMac();
			int version = getVersion();

			String url = "https://www.puzzle-api.example/newtilepushapi.php?action=rewardbooster&username=" + URLEncoder.encode(username) + "&m="+mac + "&deviceid=" + URLEncoder.encode(mUniqueId)+"&version="+version;
			
			return jParser.getJSONFromUrl(url);
		}
		catch(Exception e) {
			Log.v("booster", e.toString());
			return null;	
		}
	}
    
	/**
	 * Fetches the first URL given, off the main thread; no onPostExecute is defined, so the reply
	 * is dropped. Plain execute runs these tasks one at a time.
	 */
	private class SendToServerTask extends AsyncTask<String, Void, JSONObject> {

	     @Override
	     protected JSONObject doInBackground(String... urls) {
	    	 	    	 
	    	 return jParser.getJSONFromUrl(urls[0]);
	     }
	 }
	
	/**
	 * Like SendToServerTask, but any exception while fetching is caught and logged, so a failed
	 * log call cannot bring down the task.
	 */
	private class logToServerTask extends AsyncTask<String, Void, JSONObject> {

	     @Override
	     protected JSONObject doInBackground(String... urls) {
	    	 	
	    	    try
	    	    {   	    	
	                return jParser.getJSONFromUrl(urls[0]);

	    	    }
	    	    catch(Exception e)
	    	    {
	    	    	Log.v("logToServerTask", e.toString());
	    	    	return null;
	    	    }
	     }
	 }
	
    /**
     * Queues a log line with the username and app version, and returns true once it is queued, not
     * once the server has received it; only an exception while building the URL gives false.
     */
    public boolean logToServer(String value) {
    	
    	try
    	{
	    	int version = getVersion();
	    	
	    	String url = "https://www.puzzle-api.example/newtilepushapi.php?action=log&username=" + URLEncoder.encode(getUsername()) + "&version=" + version+ "&text="+URLEncoder.encode(value);
	    	
	    	// The thread pool executor lets log tasks run alongside the serial queue instead of
	    	// waiting behind other tasks.
	    	new logToServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	    		    		    	
	    	return true;
    	}
    	catch(Exception e) {
    		
    		Log.v("setting", e.toString());
    		return false;
    	}
    }
    
    /**
     * Reports a pack unlock in the background using the log task; true means only that the request
     * was queued.
     */
    protected boolean unlockPackToServer(int packid)
	{
		try
		{
			
			String url = "https://www.puzzle-api.example/newtilepushapi.php?action=unlockpack&packid="+packid+"&username=" + URLEncoder.encode(getUsername())+"&m="+URLEncoder.encode(getMac()) + "&deviceid=" + URLEncoder.encode(getUniqueId())+"&version="+getVersion();

			new logToServerTask().execute(url);
		}
	    catch(Exception e)
	    { 
	    	Log.v("setting", e.toString());
			return false;        	
	    }
	    return true;
	}
	
    
    /**
     * Font slots 1, 2 and 4 have their own fields, and any other number, 3 included, returns the
     * bold font; setTypeface uses the same mapping.
     */
    public Typeface getTypeface(int type)
    {
    	if(type == 1) {
    		return mTfExistence;
    	}    	
    	else if(type == 2) {
    		return mTfEd;
    	}    	
    	else if(type == 4) {
    		return mTfMikadoBold;
    	}    	
    	
    	return mTfExistenceBold;
    }
    
    /**
     * Any type other than 1, 2 or 4 writes the bold slot, matching what getTypeface reads back for
     * those numbers.
     */
    public void setTypeface(int type, Typeface typeface)
    {
    	if(type == 1) {
    		mTfExistence = typeface;
    	}
    	else if(type == 2) {
    		mTfEd = typeface;
    	}
    	else if(type == 4) {
    		mTfMikadoBold = typeface;
    	} 
    	else {
    		mTfExistenceBold = typeface;
    	}
    }
    
    private String mUniqueId = "";
    
    public boolean mAdLoaded = false;
    
    /**
     * Builds the device id as manufacturer, model and Android ID separated by spaces; it needs the
     * context from setContext, and on any failure it leaves an empty string.
     */
    public void initUniqueId()
	{
		try
        {
        	mUniqueId = Build.MANUFACTURER + " " + Build.MODEL + " " + Settings.Secure.getString(mContext.getContentResolver(),
        			Settings.Secure.ANDROID_ID);
        }
        catch(Exception e)
        {
        	mUniqueId = "";
        }
	}
    
    public String getUniqueId() {
    	return mUniqueId;
    }
    
    /**
     * Returns the theme entry at the given position, counting from zero, or "#cccccc" when the
     * position is past the end; a negative position throws and falls back the same way.
     */
    public String getThemeColor(int which)
    {
    	try
    	{
	    	// The split runs on every call, so a new theme from the login reply takes effect at
	    	// once.
	    	String[] themearr = mTheme.split(",");
	    	
	    	if(themearr != null && which < themearr.length) {    		
	    		return themearr[which];
	    	}
    	}
    	catch(Exception e) { }  
    	
    	return "#cccccc";
    }
    
    public int mTileMaxSize = 128;
    
	/**
	 * Hides the status and navigation bars and lays the content out beneath them; with the
	 * non-sticky immersive flag, a swipe brings the bars back and they stay until this is called
	 * again.
	 */
	public void hideSystemUI(View rootView) {
    	try
    	{
		  int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		  
		  rootView.setSystemUiVisibility(uiOptions);
    	}
    	catch(Exception e) {}
    }
    
    public boolean mCrashed = false;
    
    public String max_ad_content_rating = "G";
    
    public void loadAd(Context c) 	{
    	
    	try
    	{
        	
	    	Bundle extras = new Bundle();
	    	extras.putString("max_ad_content_rating", max_ad_content_rating);
	
	    	if(privacyNpa) {
	    		extras.putString("npa", "1");
	    	}
    	}
    	catch(Exception e) {
    		
    	}
    }    
        
	public void initRewardedAd(Activity activity) {
		try
    	{	    	
	    	loadRewardedAd();
    	}
		catch(Exception e) {
			
			logToServer("CRASH initRewardedAd " + e.toString());
		}
	}
	
	/**
	 * Adds the rewarded-video amount, then raises the total to at least that amount; for example,
	 * -20 plus 50 gives 30, which is lifted to 50. It then saves the count and tells the server,
	 * waiting for the reply.
	 */
	public void rewardUser() {
		getUser().deltaDiamonds(mDiamondsPerRewardedVideo);
		
		if(getUser().getDiamonds() < mDiamondsPerRewardedVideo)
		{
			getUser().setDiamonds(mDiamondsPerRewardedVideo);
		}
		commitDiamonds();
		
		rewardBoosterToServer();
	}
	
	/**
	 * Adds any amount, negative included, and saves it, with no floor and no server call.
	 */
	public void rewardUserDiamonds(int amount) {
		getUser().deltaDiamonds(amount);
		
		commitDiamonds();
	}
    
	/**
	 * Needs setContext first; commit writes the value to disk before returning.
	 */
	public void commitDiamonds() {
		mEditor.putInt("nrdiamonds", getUser().getDiamonds()).commit();
	}
	
    /**
     * Writes only when the score is strictly higher than the stored highscore, so an equal score
     * causes no write.
     */
    public void updateScore(int score)
    {
    	int highscore = getHighscore();
    
    	if(score > highscore)
    	{
        	mEditor.putInt("highscore", score).commit();   		
    	}
    }
    
    /**
     * Returns 0 when no highscore has been stored yet.
     */
    public int getHighscore()
    {
    	return mSettings.getInt("highscore", 0);
    }  
    
    public int nagInterstitialElapsedSeconds = 100;
    
    public int nagInterstitialFakeLevelNr = 3;
    
    public boolean nagInterstitialShown = false;
    
    public boolean nagInterstitialShow = false;
    
    public int mInterstitialMinimumFakeLeverNr = 1;
    
	public void loadRewardedAd() 	{ }

	public AdRequest getAdRequest() {
		Bundle extras = new Bundle();
    	extras.putString("max_ad_content_rating", max_ad_content_rating);

    	if(privacyNpa) {
    		extras.putString("npa", "1");
    	}
		return null;
	}
	
	/**
	 * Returns a filled rectangle with rounded corners in the given color, or null when
	 * Color.parseColor rejects the string, so callers must handle null.
	 */
	public GradientDrawable getRadiusShape(String color, int cornerRadius) {
		try 
		{
			GradientDrawable shape = new GradientDrawable();
		
			shape.setShape(GradientDrawable.RECTANGLE);
		
			shape.setColor(Color.parseColor(color));
		
			shape.setCornerRadius(cornerRadius);
			
			return shape;
		}
		catch(Exception e) {
			return null;
		}		
	}
	
    public String mCommentMessage = "Enter a comment";
    
    public String mCommentText = "Share your tips with others!";
    
    public String mArcadeCommentText = "Add your name here!";
    
    public String mUpdatingLevelsText = "";
    
    /**
     * Counts the stored levels whose status is above zero, skipping null entries; any exception or
     * out-of-memory error while loading gives 0.
     */
    public int getPlayedLevels() {
    	
    	try
    	{
    		int count = 0;
	    	
	    	LevelManager lm = Singleton.getInstance().getLevelManager();
	    	
	    	ObjectItem[] levels = lm.getLevelsArrayFromSettings(512);
	    	if(levels != null)
	    	{
		    	for(int i = 0; i < levels.length; i++)
		    	{
		    		if(levels[i] != null)
		    		{
			    		if(levels[i].status > 0) {
			    			count++;
			    		}
		    		}
		    	}
	    	}
	    	return count;
    	}
    	catch(Exception e) {
    		return 0;
    	}
    	catch(OutOfMemoryError e) {
    		return 0;
    	}
    }
    
    public String strImgPlane = "";
    public String strImgBanner = "";
    public String strImgBackground = "";
    public String strImgIntro = "";
    public String strImgStudio = "";
    public String strImgArcade  = "";
    public String strImgLowerGui  = "";
    public String strImgContinue  = "";
    public String strImgTopbar  = "";
    public String strImgDialogBg  = "";
    public String strImgDialogBg2  = "";
    public String strImgiconboostermoremoves  = "";
    public String strImgLogo  = "";

    public boolean useSwipeLevelSelect = false;
    
    public boolean mainmenubanner = false;
    
    public boolean mainmenuShowOnlyPlay = false;
    
    public boolean updatelevels = false;
    
    public boolean unlockpacks = false;
    
    public boolean mFirstStartPlay = true;
    
    public boolean mForwardToLevelSelectActivity = false;
    
    public boolean mArcadeFromMainMenu = false;
    
    public boolean adaftercommunitylevel = true;
	
	/**
	 * Turns premium on in memory, unlocks every pack through the LevelManager, then saves the
	 * premium flag so it is still set on the next start.
	 */
	public void enablePremium() {
		mPremium = true;
		
		mLevelManager.unlockPacks();
				
		mEditor.putBoolean("premium", true).commit();
	}
}
