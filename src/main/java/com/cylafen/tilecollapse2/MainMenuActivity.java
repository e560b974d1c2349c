/*
 * Runs the game's main menu screen. onCreate wires the menu images to this click listener, starts
 * the logo and play-button bounce animations, swaps in Base64 images held on the Singleton, and
 * handles first-start sound or auto-play. onClick routes each tapped view to another activity,
 * toggles sound on the shared sound manager, or opens a color-blind prompt that saves the choice
 * to shared preferences. onResume consumes one-shot Singleton flags (solved level, arcade from
 * menu, forward to level select) to redirect the player, replays entry animations and refreshes
 * the banner and premium images. Level loading runs on loadLevelFromServerTask, which reads
 * mCurrentLevelId and posts afterLoadLevelFromServerTask back through handler, so the id must be
 * set before the task executes.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdListener;

public class MainMenuActivity extends Activity implements View.OnClickListener {
	/**
	 * Built with the no-argument constructor while the activity is created, so it binds to the
	 * main thread's looper; runnables posted from the background task therefore run where
	 * startActivity and Toast may be called.
	 */
	protected Handler handler = new Handler() {
	};
	private Context mContext;
	private SharedPreferences mSettings;
	private SharedPreferences.Editor mEditor;
	ImageView mImgCommunity;
	ImageView mImgArcade;
	ImageView mImgLogo;
	ImageView mImgPremium;
	ImageView mImgFreeboosters;
	ImageView mImgEditor;
	ImageView mImgLevels;
	ImageView mBtnHelp;
	ImageView mBtnSoundEnabled;
	ImageView mBtnSoundDisabled;
	ImageView mBtnSettings;
	ImageView mImgQuit;
	ImageView mImgBackground;
	TextView txtVersion;
	boolean mRewardedVideoFailedToLoad;
	/**
	 * Read by pollingCode, which grants the reward when this is false.
	 */
	private boolean mVideoStarted;
	/**
	 * Counts logo taps since onCreate; the version line appears from the second tap on.
	 */
	int mNrLogoTaps;

	/**
	 * Level id read by loadLevelFromServerTask; startFirstLevel and startNextLevel overwrite it
	 * before they execute the task.
	 */
	private int mCurrentLevelId = 730;

	AdListener adListener = new AdListener() {
		@Override
		public void onAdOpened() {
			Singleton.getInstance().logToServer("show Interstitial Ad MyLevelsSelectActivity");
		}

		@Override
		public void onAdClosed() {
			// When an ad is dismissed, a new one is requested with this activity's context.
			Singleton.getInstance().loadAd(mContext);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Singleton.getInstance().hideSystemUI(getWindow().getDecorView());
		mContext = this;

		mNrLogoTaps = 0;

		setContentView(R.layout.activity_mainmenurect);

		Singleton gi = Singleton.getInstance();

		// Opens IntroActivity on top when levels are not yet initialised; setup of this menu
		// continues underneath either way.
		if (!gi.getLevelManager().isInitialised()) {
			Intent intent = new Intent(this, IntroActivity.class);
			startActivity(intent);
		}

		gi.logToServer("Starting admanager");
		gi.initAdManager(this);

		mImgLevels = (ImageView) findViewById(R.id.imgLevels);
		mImgLevels.setOnClickListener(this);

		mImgCommunity = (ImageView) findViewById(R.id.imgCommunity);
		mImgCommunity.setOnClickListener(this);

		mImgEditor = (ImageView) findViewById(R.id.imgEditor);
		mImgEditor.setOnClickListener(this);

		mBtnHelp = (ImageView) findViewById(R.id.btnHelp);
		mBtnHelp.setOnClickListener(this);

		mBtnSoundEnabled = (ImageView) findViewById(R.id.btnSoundEnabled);
		mBtnSoundEnabled.setOnClickListener(this);

		mBtnSoundDisabled = (ImageView) findViewById(R.id.btnSoundDisabled);
		mBtnSoundDisabled.setOnClickListener(this);

		mBtnSettings = (ImageView) findViewById(R.id.btnSettings);
		mBtnSettings.setOnClickListener(this);

		txtVersion = (TextView) findViewById(R.id.txtVersion);

		// A layout without imgBack makes findViewById return null; the resulting
		// NullPointerException is swallowed and mImgQuit stays null.
		try {
			mImgQuit = (ImageView) findViewById(R.id.imgBack);
			mImgQuit.setOnClickListener(this);
		} catch (Exception e) {
		}

		mImgBackground = (ImageView) findViewById(R.id.imgBackground);

		mImgArcade = (ImageView) findViewById(R.id.btnArcade);
		mImgArcade.setOnClickListener(this);

		mImgFreeboosters = (ImageView) findViewById(R.id.imgFreeboosters);
		// This image is optional in the layout, so every later use checks for null.
		if (mImgFreeboosters != null) {
			mImgFreeboosters.setOnClickListener(this);
		}

		mImgLogo = (ImageView) findViewById(R.id.imgLogo);
		mImgLogo.setOnClickListener(this);

		mImgPremium = (ImageView) findViewById(R.id.imgPremium);

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bouncingpre);

		if (animation != null && mImgLogo != null) {
			// The intro bounce plays once; its end listener then switches to the looping bounce.
			animation.setRepeatCount(0);
			// After the intro bounce, keep the logo bouncing forever
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// Reassigning the parameter only changes the local reference; REVERSE with
					// INFINITE makes the new animation ping-pong until the view is cleared.
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bouncing);

					if (animation != null && mImgLogo != null) {
						animation.setRepeatMode(Animation.REVERSE);
						animation.setRepeatCount(Animation.INFINITE);
						mImgLogo.startAnimation(animation);
					}

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			mImgLogo.startAnimation(animation);

		}

		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bouncingquick);
		if (animation2 != null && mImgLevels != null) {
			// The play-button bounce is skipped in show-only-play mode.
			if (gi.mainmenuShowOnlyPlay == false) {
				animation2.setRepeatMode(Animation.REVERSE);
				animation2.setRepeatCount(Animation.INFINITE);
				mImgLevels.startAnimation(animation2);
			}
		}

		// set background image

		if (gi.strImgBackground != null && !gi.strImgBackground.equals("") && mImgBackground != null) {
			try {
				// Each image block below follows this pattern: skip on a null or empty string and
				// keep the layout image, otherwise decode Base64 to bytes, then to a Bitmap.
				// Malformed Base64 throws IllegalArgumentException, caught by the Exception
				// branch; OutOfMemoryError is an Error, so it needs its own catch.
				byte[] bytebackground = Base64.decode(gi.strImgBackground, Base64.DEFAULT);
				Bitmap bmpBackground = BitmapFactory.decodeByteArray(bytebackground, 0, bytebackground.length);

				mImgBackground.setImageBitmap(bmpBackground);
			} catch (OutOfMemoryError e) {
				Singleton.getInstance().logToServer("CRASH memory mImgBackground lvelselectgridview " + e.toString());
			} catch (Exception e) {
				Singleton.getInstance().logToServer("CRASH mImgBackground lvelselectgridview " + e.toString());
			}

		}

		if (gi.strImgStudio != null && !gi.strImgStudio.equals("") && mImgEditor != null) {
			try {
				byte[] bytebackground = Base64.decode(gi.strImgStudio, Base64.DEFAULT);
				Bitmap bmpBackground = BitmapFactory.decodeByteArray(bytebackground, 0, bytebackground.length);

				mImgEditor.setImageBitmap(bmpBackground);
			} catch (OutOfMemoryError e) {
				Singleton.getInstance().logToServer("CRASH memory mLayEditor lvelselectgridview " + e.toString());
			} catch (Exception e) {
				Singleton.getInstance().logToServer("CRASH mLayEditor lvelselectgridview " + e.toString());
			}

		}

		if (gi.strImgBanner != null && !gi.strImgBanner.equals("") && mImgFreeboosters != null) {
			try {
				byte[] bytebackground = Base64.decode(gi.strImgBanner, Base64.DEFAULT);
				Bitmap bmpBackground = BitmapFactory.decodeByteArray(bytebackground, 0, bytebackground.length);

				mImgFreeboosters.setImageBitmap(bmpBackground);
			} catch (OutOfMemoryError e) {
				Singleton.getInstance().logToServer("CRASH memory mImgFreeboosters  " + e.toString());
			} catch (Exception e) {
				Singleton.getInstance().logToServer("CRASH mImgFreeboosters  " + e.toString());
			}

		}

		// strImgArcade

		if (gi.strImgArcade != null && !gi.strImgArcade.equals("") && mImgArcade != null) {
			try {
				byte[] bytebackground = Base64.decode(gi.strImgArcade, Base64.DEFAULT);
				Bitmap bmpBackground = BitmapFactory.decodeByteArray(bytebackground, 0, bytebackground.length);

				mImgArcade.setImageBitmap(bmpBackground);
			} catch (OutOfMemoryError e) {
				Singleton.getInstance().logToServer("CRASH memory strImgArcade  " + e.toString());
			} catch (Exception e) {
				Singleton.getInstance().logToServer("CRASH strImgArcade  " + e.toString());
			}

		}

		// strImgLogo

		if (gi.strImgLogo != null && !gi.strImgLogo.equals("") && mImgLogo != null) {
			try {
				byte[] bytebackground = Base64.decode(gi.strImgLogo, Base64.DEFAULT);
				Bitmap bmpBackground = BitmapFactory.decodeByteArray(bytebackground, 0, bytebackground.length);

				mImgLogo.setImageBitmap(bmpBackground);
			} catch (OutOfMemoryError e) {
				Singleton.getInstance().logToServer("CRASH memory strImgLogo  " + e.toString());
			} catch (Exception e) {
				Singleton.getInstance().logToServer("CRASH strImgLogo  " + e.toString());
			}

		}

		// mSettings supplies the saved level pack id in onClick, and mEditor stores the
		// color-blind choice.
		mSettings = getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);
		mEditor = mSettings.edit();

		// init fadeout
		RelativeLayout layFade = (RelativeLayout) findViewById(R.id.layFade);
		layFade.setVisibility(View.VISIBLE);
		// The full-screen overlay is shown, then faded out with IntroActivity's fade-out animation
		// (argument 1300), revealing the menu.
		Animation animation3 = IntroActivity.getFadeOutAnimation(1300);
		layFade.startAnimation(animation3);

		// On first start, either the first level loads immediately or exactly one of the two sound
		// buttons is shown to match mSoundEnabled. That button fades in via
		// getFadeInAnimation(600, 500): hidden for 600 ms, then fully opaque by 1100 ms.
		if (gi.mFirstStart) {
			if (gi.mFirstStartPlay == true) {
				startFirstLevel();
			} else {

				if (gi.getSoundManager().mSoundEnabled) {
					mBtnSoundEnabled.setVisibility(View.VISIBLE);
					mBtnSoundDisabled.setVisibility(View.GONE);
					gi.getSoundManager().mSoundEnabled = true;
					Animation animation1 = MainMenuActivity.getFadeInAnimation(600, 500);
					mBtnSoundEnabled.startAnimation(animation1);

					gi.getSoundManager().playIntroMusic();
				} else {

					mBtnSoundEnabled.setVisibility(View.GONE);
					mBtnSoundDisabled.setVisibility(View.VISIBLE);
					gi.getSoundManager().mSoundEnabled = false;
					Animation animation1 = MainMenuActivity.getFadeInAnimation(600, 500);
					mBtnSoundDisabled.startAnimation(animation1);
				}
			}
		}

		// Show the level update message, if any
		if (gi.updatelevels == true) {
			// Shows nothing when the text is empty; mUpdatingLevelsText must not be null or equals
			// throws.
			if (!gi.mUpdatingLevelsText.equals(""))
				Toast.makeText(mContext, gi.mUpdatingLevelsText, Toast.LENGTH_LONG).show();
		}

		// Built once here; the second logo tap makes it visible.
		txtVersion.setText("Version: " + gi.mVersion + "     Game Id: " + gi.getUser().getId());

		if (gi.mPremium) {
			mImgPremium.setVisibility(View.VISIBLE);
			// Only this path calls enablePremium; onResume and onRestart merely update the image's
			// visibility.
			gi.enablePremium();
		} else {
			mImgPremium.setVisibility(View.INVISIBLE);
		}

		// A failure while loading the ad is swallowed so the menu still finishes opening.
		try {
			gi.loadAd(mContext);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		Singleton gi = Singleton.getInstance();

		// Each branch matches one view id; ids without a branch are ignored.
		if (v.getId() == R.id.imgLevels) {

			gi.getSoundManager().stopMusic(0);

			Intent intent = new Intent(this, LevelSelectGridViewActivity.class);
			// Opens the level pack saved under currentLevelPackId, or pack 40 when none was saved.
			intent.putExtra("packid", mSettings.getInt("currentLevelPackId", 40));
			startActivity(intent);

		}

		else if (v.getId() == R.id.imgLogo) {

			mNrLogoTaps++;
			if (mNrLogoTaps > 1) {
				txtVersion.setVisibility(View.VISIBLE);
			}

		} else if (v.getId() == R.id.imgCommunity) {// Custom Levels...

			gi.getSoundManager().stopMusic(0);

			Intent intent = new Intent(this, CustomLevelSelectListViewActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.imgEditor) {

			gi.getSoundManager().stopMusic(0);

			Intent intent = new Intent(this, MyLevelsSelectListViewActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.btnHelp) {
			Singleton.getInstance().logToServer("HELP");

			Intent intent = new Intent(this, HelpActivity.class);

			startActivity(intent);
		} 
		else if (v.getId() == R.id.btnArcade) {
			Singleton.getInstance().logToServer("ARCADE");

			// The arcade level is prepared before MainActivity starts; mArcadeFromMainMenu makes
			// onResume keep the player on this menu after the arcade level is solved, instead of
			// opening level select.
			gi.getLevelManager().initArcadeLevel();
			gi.mArcadeFromMainMenu=true;

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} 
		else if (v.getId() == R.id.btnSoundEnabled) {
			// Detaches any fade or bounce still attached to either button, so the visibility swap
			// is not overlaid by a leftover animation transform.
			mBtnSoundEnabled.setAnimation(null);
			mBtnSoundDisabled.setAnimation(null);
			mBtnSoundEnabled.setVisibility(View.GONE);
			mBtnSoundDisabled.setVisibility(View.VISIBLE);

			// The flag lives on the shared sound manager, so other screens and onResume see the
			// change.
			gi.getSoundManager().mSoundEnabled = false;
			gi.getSoundManager().stopMusic(0);

		} else if (v.getId() == R.id.btnSoundDisabled) {

			mBtnSoundEnabled.setAnimation(null);
			mBtnSoundDisabled.setAnimation(null);
			mBtnSoundEnabled.setVisibility(View.VISIBLE);
			mBtnSoundDisabled.setVisibility(View.GONE);
			gi.getSoundManager().mSoundEnabled = true;
			gi.getSoundManager().playIntroMusic();

		} else if (v.getId() == R.id.imgBack) {

			// Ends this activity and removes its task from the recent-apps list.
			finishAndRemoveTask();
		} else if (v.getId() == R.id.imgFreeboosters) {// Billing
			Intent intent = new Intent(this, BillingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btnSettings) {

			// The positive button turns color-blind mode on and the negative button turns it off;
			// any other button value changes nothing.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:

								Singleton.getInstance().mColorBlindEnabled=true;
								// commit writes synchronously under colorblindenabled; only the
								// Singleton flag and the stored value change here, which is why
								// the toast asks for a restart.
								mEditor.putBoolean("colorblindenabled", true).commit();
								Singleton.getInstance().logToServer("Color Blind Mode enabled.");
								Toast.makeText(mContext, "Color Blind Mode enabled. Please restart the game for the changes to take effect.", Toast.LENGTH_SHORT).show();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								Singleton.getInstance().mColorBlindEnabled=false;
								mEditor.putBoolean("colorblindenabled", false).commit();
								Singleton.getInstance().logToServer("Color Blind Mode disabled.");
								Toast.makeText(mContext, "Color Blind Mode disabled. Please restart the game for the changes to take effect.", Toast.LENGTH_SHORT).show();
								break;

						}
					} catch (Exception e) {

					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getResources().getString(R.string.enablecolorblindmode))
					.setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener)
					.setNegativeButton(mContext.getResources().getString(R.string.no), dialogClickListener).show();

		} else if (v.getId() == R.id.imgPlane) {

			Toast.makeText(mContext, "Welcome to Collapse. Beep. Boop.", Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("", "MainMenu onResume");

		Singleton gi = Singleton.getInstance();
		Singleton.getInstance().hideSystemUI(getWindow().getDecorView());

		// The solved flag is reset first, so each solve redirects only once. An arcade level
		// started from this menu returns here; any other solved level opens level select with pack
		// id 1.
		if (gi.getLevelManager().isSolved()) {
			gi.getLevelManager().setSolved(false);

			if (gi.mArcadeFromMainMenu == true) {
				gi.mArcadeFromMainMenu=false;
				// Send player back to main menu
			} else {
				Intent intent = new Intent(this, LevelSelectGridViewActivity.class);
				intent.putExtra("packid", 1);
				startActivity(intent);
			}
		}

		// Another one-shot flag, set for example by startFirstLevel; useSwipeLevelSelect chooses
		// between the list screen and the grid screen, which receives mCurrentPackId.
		if (gi.mForwardToLevelSelectActivity == true) {
			gi.mForwardToLevelSelectActivity = false;

			if (gi.useSwipeLevelSelect == true) {
				Intent intent = new Intent(this, LevelSelectListViewActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LevelSelectGridViewActivity.class);
				intent.putExtra("packid", gi.mCurrentPackId);
				startActivity(intent);
			}
		}

		// Staggered entry bounces for the menu buttons. Any exception is logged and skips the rest
		// of this block, including the sound-button visibility and the music.
		try {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup1);
			mImgArcade.startAnimation(animation);

			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup2);
			mImgEditor.startAnimation(animation);

			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup3);
			mBtnHelp.startAnimation(animation);

			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup4);
			mBtnSettings.startAnimation(animation);

			// Music is restarted on every resume while sound is enabled, because onPause always
			// stops it.
			if (gi.getSoundManager().mSoundEnabled) {
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup5);
				mBtnSoundEnabled.startAnimation(animation);

				mBtnSoundEnabled.setVisibility(View.VISIBLE);
				mBtnSoundDisabled.setVisibility(View.GONE);

				gi.getSoundManager().playIntroMusic();
			} else {
				mBtnSoundEnabled.setVisibility(View.GONE);
				mBtnSoundDisabled.setVisibility(View.VISIBLE);

				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup5);
				mBtnSoundDisabled.startAnimation(animation);
			}

		} catch (Exception e) {
			gi.logToServer("CRASH Animations mainmenu 445");

		}

		// The banner is hidden first and shown again only when mainmenubanner is on and the user
		// is not premium.
		if (mImgFreeboosters != null)
			mImgFreeboosters.setVisibility(View.GONE);

		// The failure flag is cleared before a new rewarded ad is initialised and loaded.
		mRewardedVideoFailedToLoad = false;
		gi.initRewardedAd(this);

		if (mImgFreeboosters != null) {
			if (gi.mainmenubanner == true && gi.mPremium == false) {
				mImgFreeboosters.setVisibility(View.VISIBLE);
			} else {
				mImgFreeboosters.setVisibility(View.GONE);

			}
		}

		if (gi.mPremium) {
			Singleton.getInstance().logToServer("Setting premium banner");
			mImgPremium.setVisibility(View.VISIBLE);
		} else {
			mImgPremium.setVisibility(View.INVISIBLE);
		}

		gi.loadRewardedAd();

		// Nothing in this activity shows these two images again, so once hidden they stay hidden
		// for this instance.
		if (gi.mainmenuShowOnlyPlay == true) {
			mImgArcade.setVisibility(View.GONE);
			mImgEditor.setVisibility(View.GONE);
		}

		// The fade overlay replays on every resume, this time with argument 1000.
		RelativeLayout layFade = (RelativeLayout) findViewById(R.id.layFade);
		layFade.setVisibility(View.VISIBLE);
		Animation animation3 = IntroActivity.getFadeOutAnimation(1000);
		layFade.startAnimation(animation3);

	}

	/**
	 * Runs on the main thread after the background load. isLoaded decides the outcome: the board
	 * is built and MainActivity opens, or a connection-error toast is shown.
	 */
	final Runnable afterLoadLevelFromServerTask = new Runnable() {
		public void run() {

			Singleton gi = Singleton.getInstance();

			// Start the level activity
			if (gi.getLevelManager().isLoaded()) {

				gi.getLevelManager().initBoardFromArray();

				Intent intent = new Intent(MainMenuActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "Connection Error.", Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * Fades from transparent to opaque over speed ms after waiting offset ms; fillAfter keeps the
	 * view opaque once the animation ends.
	 */
	public static Animation getFadeInAnimation(int offset, int speed) {
		Animation animation;
		animation = new AlphaAnimation(0, 1);
		animation.setDuration(speed);
		animation.setStartOffset(offset);
		animation.setFillAfter(true);
		return animation;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Singleton gi = Singleton.getInstance();

		// Runs when returning from the stopped state and restarts music only if sound is enabled.
		if (gi.getSoundManager().mSoundEnabled)
			gi.getSoundManager().playIntroMusic();

		if (gi.mPremium) {
			mImgPremium.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Grants the reward through the Singleton and confirms it with a toast.
	 */
	public void onRewarded() {
		Singleton.getInstance().rewardUser();
		Singleton.getInstance().logToServer("VideoAd Rewarded");
		Toast.makeText(this, "You received new diamonds!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Grants the reward when mVideoStarted is false and logs that the video did not start.
	 */
	private Runnable pollingCode = new Runnable() {
		public void run() {
			if (mVideoStarted == false) {
				onRewarded();
				Singleton.getInstance().logToServer("Video didnt start, got the boosters.");

			}

		}
	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; finishAffinity also finishes the activities
		// below it in the task that share its affinity.
		super.onBackPressed();
		Singleton.getInstance().logToServer("QUIT");

		Singleton.getInstance().getSoundManager().stopMusic(0);

		this.finishAffinity();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A reminder is scheduled on every pause, including when another game screen opens.
		startNotificationReminder();
		Singleton gi = Singleton.getInstance();

		gi.getSoundManager().stopMusic(0);

		Singleton.getInstance().logToServer("MainMenu onPause");
	}

	/**
	 * Walks the level array from the start, skipping null entries, records each unlocked level's
	 * id and stops at the first locked one. Example: ids 5 and 6 unlocked, then 7 locked, gives 6.
	 * A null array, or a first entry that is locked, leaves the id at 11.
	 */
	private void startNextLevel() {

		ObjectItem[] testLevelsArray = Singleton.getInstance().getLevelManager().getLevelsArrayFromSettings(512);
		mCurrentLevelId = 11;
		if (testLevelsArray != null) {
			try {
				// Pick the last unlocked level
				for (int i = 0; i < testLevelsArray.length; i++) {
					if (testLevelsArray[i] != null) {
						if (testLevelsArray[i].locked == true) {
							break;
						} else {
							mCurrentLevelId = testLevelsArray[i].id;
						}
					}
				}
			} catch (Exception e) {
			}

		}

		Singleton.getInstance().getSoundManager().stopMusic(0);

		loadLevelFromServerTask loadLevelFromServerTask = new loadLevelFromServerTask();
		loadLevelFromServerTask.execute(new Object[] { null });

	}

	private void startFirstLevel() {

		// Fixed level id plus the forward flag, so that after this level the next onResume sends
		// the player to level select.
		mCurrentLevelId = 370;
		Singleton.getInstance().mForwardToLevelSelectActivity = true;

		Singleton.getInstance().getSoundManager().stopMusic(0);

		loadLevelFromServerTask loadLevelFromServerTask = new loadLevelFromServerTask();
		loadLevelFromServerTask.execute(new Object[] { null });

	}

	/**
	 * Raw AsyncTask: doInBackground runs on a worker thread and its null result is unused. The
	 * boolean returned by loadLevelFromServer is discarded; success is read later through
	 * isLoaded.
	 */
	class loadLevelFromServerTask extends AsyncTask {

		@Override
		protected Object doInBackground(final Object... params) {

			// The result is checked afterwards through isLoaded()
			Singleton.getInstance().getLevelManager().loadLevelFromServer(mCurrentLevelId).booleanValue();
			// Posting to handler moves the continuation back to the main thread.
			handler.post(afterLoadLevelFromServerTask);

			return null;
		}

	}

	private void startNotificationReminder() {
		// Schedule a reminder broadcast after notificationSeconds

		try {
			Singleton gi = Singleton.getInstance();

			// Reminders are scheduled only while sendNotification is set; sentNotification records
			// that one was scheduled.
			if (gi.sendNotification == false) {
				return;
			}
			gi.sentNotification = true;
			gi.logToServer("startNotificationReminder");

			// Notification channels exist only from API 26; the channel id "#123" matches the
			// builder below. Creating a channel that already exists does not change its
			// importance.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				CharSequence name = "my notification";
				String description = "Test";
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel channel = new NotificationChannel("#123", name, importance);
				channel.setDescription(description);
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				NotificationManager notificationManager = getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(channel);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "#123")
					.setSmallIcon(R.drawable.ic_launcher_old)
					.setContentTitle("Hello, attention!")
					.setContentText("Here's the notification you were looking for!")
					.setPriority(NotificationCompat.PRIORITY_DEFAULT);

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainMenuActivity.this);

			Log.i("notification", "   222 dol it");

			Intent nintent = new Intent(this, ReminderBroadcast.class);
			// FLAG_CANCEL_CURRENT with request code 0 cancels the pending intent from an earlier
			// pause, so only the newest scheduled reminder can fire.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, nintent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			long nowMillis = System.currentTimeMillis();
			// Converts seconds to milliseconds; for example, 3600 seconds gives 3,600,000 ms after
			// now.
			long delayMillis = 1000 * gi.notificationSeconds;
			// RTC_WAKEUP uses wall-clock time and wakes the device; from API 19, set may deliver
			// the alarm inexactly.
			manager.set(AlarmManager.RTC_WAKEUP,nowMillis + delayMillis,pendingIntent);
		} catch (Exception | Error e) {
		}
	}
}
