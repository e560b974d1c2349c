/*
 * Runs the splash screen: it sets up the shared Singleton (fonts, sound, locale, unique id,
 * sales), loads settings from SharedPreferences and loads levels locally, then logs in on a
 * background AsyncTask. Two paths race to leave the screen: the login task and a 6-second timeout
 * runnable posted on the handler. Both end in the synchronized startGame, whose startedGame flag
 * lets only the first caller open a screen. That screen is MainMenuActivity or GDPRActivity,
 * depending on privacy consent. The Try Again button runs the login task again, and state passes
 * to later screens through Singleton fields and preference keys.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class IntroActivity extends Activity implements View.OnClickListener {

    private ImageView imgLogo;

    /**
     * Carries the 6-second timeout posted in onCreate, so serverTimeOutCode runs on the main thread.
     */
    protected  Handler handler = new Handler() {


    };

    private Context mContext;
    protected SharedPreferences mSettings;

    boolean updateLevels = true;
    boolean startedGame = false;
    boolean updatedLevelsAlready;
    /**
     * Set at the end of onCreate, so the onResume that follows onCreate doesn't start a second
     * login.
     */
    boolean loggedInAlready = false;
    /**
     * Read from "firststart", which defaults to true and is then written false, so it is true only
     * on the first launch that finds no stored value.
     */
    boolean mFirstStart;

    protected TextView mTxtLoading;
    protected Button mBtnTryAgain;
    protected LinearLayout mLayTryAgain;
    protected TextView mTxtMessage;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system UI is hidden again each time the window regains focus.
        if (hasFocus) {
            Singleton singleton = Singleton.getInstance();
            singleton.hideSystemUI(getWindow().getDecorView());
        }
    }


    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies before any view is created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Singleton singleton = Singleton.getInstance();

        setContentView(R.layout.activity_intro);

        mContext = this;

        // The level manager gets its context before any level loading further down.
        singleton.getLevelManager().setContext(this);

        Typeface tfMikado = Typeface.createFromAsset(getAssets(),"fonts/Mikado.otf");
        Typeface tfMedium = Typeface.createFromAsset(getAssets(),"fonts/HVD Fonts - MikadoMedium.otf");
        Typeface tfPanama = Typeface.createFromAsset(getAssets(),"fonts/Panama-Bold.otf");
        Typeface tfMikadoSub = Typeface.createFromAsset(getAssets(),"fonts/Mikado.otf");

        // Fonts are stored under numeric slots 1 to 4, and slots 1 and 4 load the same file.
        // LevelCommunityAdapter reads slot 4.
        singleton.setTypeface(1, tfMikado);
        singleton.setTypeface(2, tfMedium);
        singleton.setTypeface(3,tfPanama);
        singleton.setTypeface(4, tfMikadoSub);

        singleton.setContext(this);
        singleton.initSoundManager();

        singleton.initLocalManager();

        singleton.initUniqueId();

        singleton.initSalesManager(this);

        mTxtLoading = (TextView) findViewById(R.id.txtLoading);
        mTxtMessage = (TextView) findViewById(R.id.txtMessage);
        mLayTryAgain = (LinearLayout) findViewById((R.id.layTryAgain));
        mBtnTryAgain = (Button) findViewById((R.id.btnTryAgain));

        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        ImageView imgLoading = (ImageView) findViewById(R.id.imgLoading);

        mBtnTryAgain.setOnClickListener(this);

        mTxtLoading.setTypeface(tfMedium);

        Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);

        // The null checks skip the animation when either the resource or the view is missing.
        if (rotation != null) {
            if (imgLoading != null) {
                rotation.setRepeatMode(Animation.RESTART);
                rotation.setRepeatCount(Animation.INFINITE);

                imgLoading.startAnimation(rotation);
            }
        }

        Animation bounce = AnimationUtils.loadAnimation(mContext, R.anim.bounce);

        if (bounce != null) {
            if (imgLogo != null) {
                bounce.setRepeatMode(Animation.REVERSE);
                bounce.setRepeatCount(Animation.INFINITE);

                imgLogo.startAnimation(bounce);
            }
        }

        try {
            // elapsedRealtime counts from boot, so wall-clock changes don't affect this start
            // time.
            singleton.startTime = SystemClock.elapsedRealtime();
        }

        catch (Exception ex) {

        }


        mSettings = getSharedPreferences("jewelcollapsefile",
                MODE_PRIVATE);

        SharedPreferences.Editor editor = mSettings.edit();

        mFirstStart = mSettings.getBoolean("firststart", true);
        singleton.mFirstStart = mFirstStart;

        // "firststart" is cleared right after being read, with a synchronous commit, so any later
        // launch counts as not first even if this one stops early.
        editor.putBoolean("firststart", false).commit();

        if (mFirstStart) {
            editor.putBoolean("autoplay", true).commit();
        }

        boolean privacyconsent = mSettings.getBoolean("privacyConsent", false);

        if (!mFirstStart) {
            singleton.privacyConsent = true;
        }

        singleton.privacyConsent = privacyconsent;

        boolean privacynpa = mSettings.getBoolean("privacyNpa", false);
        singleton.privacyNpa = privacynpa;

        singleton.mColorBlindEnabled = mSettings.getBoolean("colorblindenabled", false);

        // Premium also sets 500 diamonds, but only when a user object already exists.
        boolean mPremium = mSettings.getBoolean("premium", false);
        if (mPremium) {
            singleton.mPremium = true;
            if (singleton.getUser() != null) {
                singleton.getUser().setDiamonds(500);
            }
        }

        // A missing "lastlogin" defaults to 0, the epoch, which gives a very large minute count.
        Long lastlogin = mSettings.getLong("lastlogin",0);

        Date then = new Date(lastlogin);

        Date now = new Date(System.currentTimeMillis());

        long millis = now.getTime() - then.getTime();

        long minutes = TimeUnit.MINUTES.convert(millis, TimeUnit.MILLISECONDS);

        singleton.minutesAgo = minutes;

        Log.v("", " singleton.minutesAgo " + singleton.minutesAgo);

        // 7200 minutes is five days. For example, a last login 3 days ago gives 259,200,000 ms, or
        // 4320 minutes, so the level update is turned off unless this is the first start.
        if (minutes < 7200) {
            updateLevels = false;
        }

        if (mFirstStart) {
            updateLevels = true;
        }

        if (mSettings != null) {
            String mUsername = mSettings.getString("username","");
            // A missing username gets an "anon" plus UUID name, which is stored right away so
            // later launches reuse it.
            if (mUsername.equals("")) {
                mUsername = generateRandomUsername();
            }

            editor.putString("username", mUsername).commit();

            singleton.setUsername(mUsername);

            // Levels load from local data first. If that yields zero levels or zero packs, they
            // are reloaded from file.
            singleton.getLevelManager().updateLevelsOffline();

            if (singleton.getLevelManager().getNrLevels() == 0) {
                singleton.logToServer("OHNO getNrLevels == 0 trying to fix");
                singleton.getLevelManager().updateLevelsFromFile();
            }

            if (singleton.getLevelManager().getNrPacks() == 0) {
                singleton.logToServer("OHNO getNrPacks == 0 trying to fix");
                singleton.getLevelManager().updateLevelsFromFile();
            }

            // If login has not succeeded within 6 s, serverTimeOut starts the game offline;
            // startedGame keeps the screen from launching twice.
            handler.postDelayed(serverTimeOutCode, 6000);

            new loginTask().execute((Object) null);

            loggedInAlready = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate normally sets loggedInAlready first, so this starts a login only if onCreate
        // skipped it.
        if (!loggedInAlready) {
            new loginTask().execute((Object) null);
        }
    }

    @Override
    public void onClick(View v) {
        // Try Again restores the loading text, hides the retry panel and reruns the login task.
        if (v == mBtnTryAgain) {
            mTxtLoading.setVisibility(View.VISIBLE);
            mLayTryAgain.setVisibility(View.GONE);
            updatedLevelsAlready = false;
            updateLevels = true;
            new loginTask().execute((Object) null);
        }
    }

    /**
     * fillAfter keeps the final alpha once the animation ends. This one goes from transparent to
     * opaque.
     */
    public static Animation getFadeInAnimation(int duration) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        fadeIn.setStartOffset(0);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }

    /**
     * The reverse of getFadeInAnimation: alpha goes from 1 to 0 and stays at 0 afterwards.
     */
    public static Animation getFadeOutAnimation(int duration) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        fadeOut.setStartOffset(0);
        fadeOut.setFillAfter(true);
        return fadeOut;
    }


    public String generateRandomUsername() {
        // Produces "anon" followed by the 36-character UUID string.
        return "anon" + UUID.randomUUID().toString();
    }


    // Create runnable for posting
    private Runnable serverTimeOutCode = new Runnable() {

        @Override
        public void run() {
            serverTimeOut();
        }
    };


    /**
     * Runs on the main thread through the handler. It shows a slow-loading message, marks the
     * server offline, makes sure some levels exist, then calls startGame, which does nothing if
     * login already started the game.
     */
    private void serverTimeOut() {

        Log.v("", " serverTimeOut");

        Singleton singleton = Singleton.getInstance();

        String mUsername = mSettings.getString("username", "");
        String mPassword = mSettings.getString("password", "");

        singleton.setUsername(mUsername);

        mTxtLoading.setText("Loading takes longer than usual..");
        mTxtLoading.setVisibility(View.VISIBLE);

        singleton.serverOffline = true;

        if (singleton.getLevelManager().getNrLevels() == 0) {
            singleton.getLevelManager().updateLevelsFromFile();
        }

        startGame();
    }


    /**
     * Runs the login off the main thread and ends in startGame, whichever way the login goes.
     */
    class loginTask extends AsyncTask {

        protected Object doInBackground(Object[] params) {

            Log.v("", " loginTask");

            Singleton singleton = Singleton.getInstance();

            if (mSettings != null) {
                String mUsername = mSettings.getString("username", "");
                String mPassword = mSettings.getString("password", "");

                // Diamonds default to 30. Premium users get at least 100: a stored 40 becomes 100,
                // while a stored 250 stays 250.
                int mDiamonds = mSettings.getInt("nrdiamonds", 30);

                if (singleton.mPremium && mDiamonds < 100) {
                    mDiamonds = 100;
                }
                singleton.logIn(mUsername, mPassword, mDiamonds);
            }


            // A failed login switches to offline mode, but the game still starts below; a
            // successful one cancels the 6-second timeout, so it won't mark the server offline.
            if (!singleton.isLoggedIn()) {
                singleton.mOfflineMode = true;
            } else {
                handler.removeCallbacks(serverTimeOutCode);
            }

            Log.v("", " loginTask startGame");
            // The server level update runs as its own task and isn't waited for, so startGame goes
            // ahead straight away.
            if (singleton.updatelevels) {
                new updateLevelsFromServerTask().execute((Object) null);
            }

            if (singleton.unlockpacks) {
                singleton.getLevelManager().unlockPacks();
            }

                startGame();


            return null;
        }
    }
    class updateLevelsFromServerTask extends AsyncTask {

        /**
         * Any exception from the server update is swallowed, so the levels already loaded stay in
         * use.
         */
        protected Object doInBackground(Object[] params) {

            try {
                Singleton singleton = Singleton.getInstance();
                singleton.getLevelManager().updateLevelsFromServer();
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Called from both the timeout (main thread) and the login task (background thread); only the
     * first call opens a screen.
     */
    public synchronized void startGame() {

        Singleton singleton = Singleton.getInstance();

        if (!startedGame) {
                startedGame = true;

            // A privacyContent value of "skip" counts as consent and bypasses the GDPR screen.
            if (singleton.privacyContent.equals("skip")) {
                singleton.privacyConsent = true;
            }

                if (singleton.privacyConsent) {
                    Intent mainmenuIntent = new Intent(IntroActivity.this, MainMenuActivity.class);
                    startActivity(mainmenuIntent);

                } else {
                    Intent gdprIntent = new Intent(IntroActivity.this, GDPRActivity.class);
                    startActivity(gdprIntent);
                }

            }
        else {
            Log.v("", " game did not start");
        }

        return;
    }

}
