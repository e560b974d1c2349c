/*
 * Shows the levels of one level pack in a grid and starts the level the player taps. Arrow buttons
 * and horizontal swipes move between packs, and a locked pack can be unlocked through a rewarded
 * video. When the player returns from a solved level, updateLevelStats decides whether to show an
 * interstitial ad or a billing screen. finishFinishingLevelStats then opens at most one follow-up
 * screen or autoplays the next level. A self-rescheduling runnable rotates the status line through
 * play statistics. Shared state lives in the Singleton and in the "jewelcollapsefile" preferences,
 * which hold the current pack id and the autoplay flag.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Random;

/**
 * The activity is its own click listener for the header buttons and its own gesture listener. Only
 * onFling does any work, and gestures reach it only through the grid touch listener that onCreate
 * installs when the fling threshold is positive.
 */
public class LevelSelectGridViewActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {

    private Context mContext;
    RelativeLayout mLayLevels, mLayFade, mLayUnlockPack;
    TextView mTxtTitle, mTxtSubtitle, mTxtStatus, mTxtDescription, mTxtUnlockTitle, mTxtPackName, mTxtPackDescription;
    LocalManager mLM;
    GridView mGrdLevels;
    Singleton mSingleton;
    protected SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;
    boolean mShowBilling = false;
    /**
     * Number (not id) of the level last started, set in startLevel. startNextLevel asks the level
     * manager for the level that follows it in mPackId.
     */
    int mLastLevelNr = 1;
    ImageView mImgAutoplay,mImgLeft,mImgRight, mImgBack,mImgList,mBtnCancel,mBtnWatchVideo;
    ImageView mImgPremium;
    /**
     * statusIterator picks which statistic setStatusText shows (0 to 4) and wraps back to 0 at 5.
     * mTotalStars is recomputed in every onResume.
     */
    int statusIterator=0, mTotalStars=0;
    /**
     * mGridColumns is passed to each new LevelGridAdapter. onCreate replaces the default 4 with
     * the column count of the starting pack.
     */
    int mTotalLevels=0, mPackId, mGridColumns = 4;
    /**
     * Level id handed to loadLevelFromServer; it is set either by a grid tap or by startNextLevel.
     */
    int mSelectedLevelId;
    /**
     * mShowAd and mAdShown are decided per solved level in updateLevelStats. A true mAdShown stops
     * autoplay in finishFinishingLevelStats, because the ad callback starts the next level
     * instead. mShowPackFinished and mGameCompleted are one-shot flags, cleared once their screen
     * is launched.
     */
    boolean mStartVideoWhenLoaded = false,mShowAd, mAdShown,mSaveSuccess,mLevelsUpdated, mShowPackFinished, mPlayedArcade, mGameCompleted;
    boolean mVideoFailedToLoad, mVideoLoaded;
    /**
     * Reset to true on every resume. Any branch that opens another screen or starts a level clears
     * it, so ambient music only restarts when the player stays on this grid.
     */
    boolean mPlayAmbientMusic = true;
    /**
     * Forced to true in onCreate. The switch toggles it, and setAutoplaySwitch stores each new
     * value under "autoplay".
     */
    boolean mAutoplay = true;
    /**
     * Lets onPause tell leaving by the back button (music keeps playing) apart from any other
     * pause (music stops).
     */
    boolean mBackPressed = false;
    /**
     * Flips on every setStatusText call, so the Singleton status message, when non-empty, gets
     * every other turn.
     */
    boolean mShowStatusMessage = false;

    GestureDetector gestureDetector;

    /**
     * A Handler with no overrides, used only to schedule pollingCode and pollingCodeAd on the
     * looper of the thread that builds the activity.
     */
    protected Handler handler = new Handler() {
    };

    /**
     * Reschedules itself every 6000 ms, so each run advances the status line by one step, until
     * onDestroy removes it. setStatusText also runs from onResume and onRestart, which moves the
     * same rotation.
     */
    private Runnable pollingCode = new Runnable() { // set the status message every few seconds

        @Override
        public void run() {
            setStatusText();
            // The fade-in restarts on every run, so each new text appears over 200 ms. fillAfter
            // leaves it fully opaque until the next run.
            mTxtStatus.startAnimation(getFadeInAnimation(0, 200));
            handler.postDelayed(pollingCode, 6000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView further down; the framework
        // rejects the request once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Singleton.getInstance().hideSystemUI(getWindow().getDecorView());

        mPackId = getIntent().getIntExtra("packid", 40); // 40 is the default pack

        mSingleton = Singleton.getInstance();
        gestureDetector = new GestureDetector(this, this);
        // Columns are looked up for the pack passed in the intent. Switching packs later does not
        // change this value.
        mGridColumns = mSingleton.getLevelManager().getGridcolumnsFromId(mPackId);

        setContentView(R.layout.activity_levelselectgridview3);

        mContext = this;

        // remember the current level pack
        mSettings = getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);
        // commit() writes synchronously. The same key is rewritten whenever the pack changes
        // through the arrows, a swipe, or the pack-finished path.
        mEditor = mSettings.edit();
        mEditor.putInt("currentLevelPackId", mPackId).commit();

        mSelectedLevelId = 1;

        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        mTxtSubtitle = (TextView)findViewById(R.id.txtSubtitle);
        mTxtStatus = (TextView)findViewById(R.id.txtStatus);
        mTxtDescription = (TextView)findViewById(R.id.txtDescription);
        mLayLevels = (RelativeLayout)findViewById(R.id.layLevels);
        mLayFade = (RelativeLayout)findViewById(R.id.layFade);
        mLayUnlockPack = (RelativeLayout)findViewById(R.id.layUnlockPack);
        mImgAutoplay = (ImageView)findViewById(R.id.imgAutoplay);

        mImgLeft = (ImageView)findViewById(R.id.imgLeft);
        mImgRight = (ImageView)findViewById(R.id.imgRight);
        mImgBack = (ImageView)findViewById(R.id.imgBack);
        mImgList = (ImageView)findViewById(R.id.imgList);

        mLM = mSingleton.getLocalManager();

        // An exception anywhere in this view setup is reported through logToServer and onCreate
        // carries on with the background image. The statements after the failing line are skipped.
        try {
            mTxtTitle.setTypeface(mSingleton.getTypeface(4));
            mTxtSubtitle.setTypeface(mSingleton.getTypeface(2));
            mTxtStatus.setTypeface(mSingleton.getTypeface(2));
            // The description view is optional in the layout; every use in this class checks it
            // for null.
            if (mTxtDescription != null) {
                mTxtDescription.setTypeface(mSingleton.getTypeface(2));
            }

            TextView txtAutoplay = (TextView)findViewById(R.id.txtAutoplay);
            txtAutoplay.setTypeface(mSingleton.getTypeface(2));
            mTxtUnlockTitle = (TextView)findViewById(R.id.txtUnlockTitle);
            mTxtUnlockTitle.setTypeface(mSingleton.getTypeface(4));
            mTxtPackName = (TextView)findViewById(R.id.txtPackName);
            mTxtPackName.setTypeface(mSingleton.getTypeface(2));
            mTxtPackDescription = (TextView)findViewById(R.id.txtPackDescription);
            mTxtPackDescription.setTypeface(mSingleton.getTypeface(2));
            mTxtPackDescription.setText(mSingleton.mUnlockPackDescriptionText);
            mTxtUnlockTitle.setText(mSingleton.mUnlockPackTitleText);

            mGrdLevels = (GridView)findViewById(R.id.grdLevels);
            mGrdLevels.setVisibility(View.VISIBLE);
            mBtnWatchVideo = (ImageView) findViewById(R.id.btnWatchVideo);
            mBtnWatchVideo.setOnClickListener(this);
            mImgPremium = (ImageView)findViewById(R.id.imgPremiumGrid);

            mImgAutoplay.setOnClickListener(this);
            mImgLeft.setOnClickListener(this);
            mImgRight.setOnClickListener(this);
            mImgBack.setOnClickListener(this);
            mImgList.setOnClickListener(this);

            // Launches IntroActivity but does not return, so the rest of onCreate still runs.
            // onResume and onRestart repeat the same check.
            if (!mSingleton.getLevelManager().isInitialised()) { // levels need to be reinitialised
                Intent intent = new Intent(this, IntroActivity.class);
                startActivity(intent);
            }
            // The gesture detector's result is returned from onTouch. Because onDown returns
            // false, the down event is not consumed and the grid keeps its own taps and scrolling;
            // only a fling that onFling handles returns true.
            if (mSingleton.mFlingTreshold > 0) {
                mGrdLevels.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
            mBtnCancel = (ImageView)findViewById(R.id.btnCancelGridview);
            mBtnCancel.setOnClickListener(this);
        }
        catch(Exception e){
            mSingleton.logToServer("CRASH 180 LSGVActivity " + e.toString());

        }
        ImageView img = (ImageView)findViewById(R.id.imgBackground);
        // Decodes the Base64 image only when the string is non-empty and the view exists.
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be logged
        // instead of ending the activity.
        if (mSingleton.strImgIntro != null && !mSingleton.strImgIntro.equals("") && img != null) {
            try {
                byte[] array = Base64.decode(mSingleton.strImgIntro, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(array, 0, array.length);
                img.setImageBitmap(bmp);
            } catch (java.lang.OutOfMemoryError e) {
                Singleton.getInstance().logToServer("CRASH memory mImgBackground lvelselectgridview " + e.toString());

            }
            catch(Exception e){
                Singleton.getInstance().logToServer("CRASH mImgBackground lvelselectgridview " + e.toString());

            }
        }

        mSingleton.getLevelManager().mNewLevelNr = -1;

        mSingleton.mFirstStart = false;


        Random r = new Random();
        // nextInt(5) yields 0 to 4, so the first statistic shown differs from visit to visit.
        statusIterator = r.nextInt(5);

        // post runs pollingCode on the next loop pass, and from then on it reschedules itself
        // every 6000 ms.
        handler.post(pollingCode);

        if (mSingleton.getLevelManager().isSolved()) {
            // The solved flag is cleared before the stats run, so onRestart and onResume, which
            // test the same flag, do not process the same result twice.
            Singleton.getInstance().getLevelManager().setSolved(false);
            updateLevelStats();
        }
        // Autoplay is switched on at every creation. This class only ever writes the stored
        // "autoplay" value and never reads it back.
        mAutoplay = true;
        setAutoplaySwitch();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSingleton.logToServer("onResume");
        // Totals are recomputed on each resume, so the status line includes levels finished in the
        // game screen.
        mTotalStars = getTotalStars();
        mTotalLevels = mSingleton.getPlayedLevels();

        // startLevel leaves the "loading" text in place, and setStatusText returns early while
        // that text is shown. Clearing it lets the rotation resume.
        mTxtStatus.setText("");

        mGrdLevels.setVisibility(View.VISIBLE);
        mLayLevels.setVisibility(View.VISIBLE);
        Singleton s = Singleton.getInstance();
        if (!s.getLevelManager().isInitialised()) {
            Intent intent = new Intent(this, IntroActivity.class); // levels need to be reinitialised
            startActivity(intent);
        }
        if (s.getLevelManager().isSolved()) {
            s.getLevelManager().setSolved(false);
            updateLevelStats();
        }
        setStatusText();

        // The fade layer is hidden while the grid is rebuilt, then shown with an 800 ms fade-out.
        // fillAfter keeps it transparent even though it stays VISIBLE.
        mLayFade.setVisibility(View.GONE);

        updateLevelsListviewTask();

        try {
            mLayFade.setVisibility(View.VISIBLE);
            mLayFade.startAnimation(getFadeOutAnimation(0,800));
            mGrdLevels.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appearup4));
        }
        catch (Exception e) {
            mLayFade.setVisibility(View.GONE);
        }

        // The rewarded ad is prepared again on every resume, so the unlock button has a fresh ad
        // to show.
        s.initRewardedAd(this);
        mTxtPackDescription.setText(Singleton.getInstance().mUnlockPackDescriptionText);

        mPlayAmbientMusic = true;

        // finishFinishingLevelStats sets mCameFromBillingAd and clears mBillingAdClosed before
        // opening the billing screen shown in place of an interstitial. Once that screen counts as
        // closed and autoplay is on, the next level starts here, as it would after an ad is
        // dismissed.
        if (s.mCameFromBillingAd && s.mBillingAdClosed) {
            s.mCameFromBillingAd = false;

            if (mAutoplay) {
                // fade out screen!
                mLayFade.setVisibility(View.VISIBLE);
                mLayFade.startAnimation(getFadeOutAnimation(2000, 800));
                Singleton.getInstance().logToServer("Close Interstitial");

                startNextLevel();

                // Music stays off because a level is being started.
                mPlayAmbientMusic = false;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Singleton.getInstance().logToServer("LevelSelectGridView onPause");

        if (!mBackPressed) { // stop the music, unless the activity is left with the back button
            Singleton.getInstance().getSoundManager().stopMusic(0);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        mGrdLevels.setVisibility(View.VISIBLE);
        mLayLevels.setVisibility(View.VISIBLE);
        Singleton s = Singleton.getInstance();
        if (!s.getLevelManager().isInitialised()) {
            Intent intent = new Intent(this, IntroActivity.class); // levels need to be reinitialised
            startActivity(intent);
        }
        // onRestart is followed by onResume, which calls setStatusText again, so one return to
        // this screen advances the status rotation twice.
        setStatusText();
        // check on which activity we came back
        if (s.getLevelManager().isSolved()) {
            Singleton.getInstance().getLevelManager().setSolved(false);

            updateLevelStats();
        }
        else if (s.mWasInMainActivity) {
            s.mWasInMainActivity = false;
            Singleton.getInstance().getSoundManager().playAmbientMusic();
            // this makes sure the ambient music starts playing again after coming back from MainActivity.
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the status rotation, which would otherwise keep rescheduling itself after the
        // activity is gone.
        handler.removeCallbacks(pollingCode);
    }


    /**
     * Shows the levels of the current level pack in the grid.
     */
    protected void updateLevelsListviewTask() {

        // show levels using a level pack id
        Singleton s = Singleton.getInstance();
        mTxtTitle.setText(s.getLevelManager().getPackNameFromId(mPackId));
        if (mTxtDescription != null) {
            mTxtDescription.setText(s.getLevelManager().getPackDescriptionFromId(mPackId));
        }

        // A positive id means a neighbouring pack exists. The arrow is made INVISIBLE rather than
        // GONE, so the header layout does not shift.
        int previousPackId = s.getLevelManager().getPreviousPackId(mPackId);
        int nextPackId = s.getLevelManager().getNextPackId(mPackId);
        Log.v("", "previousPackId "+previousPackId + " nextPackId " +nextPackId);
        if (previousPackId > 0) {
            mImgLeft.setVisibility(View.VISIBLE);
        }
        else {
            mImgLeft.setVisibility(View.INVISIBLE);
        }
        if (nextPackId > 0) {
            mImgRight.setVisibility(View.VISIBLE);
        }
        else {
            mImgRight.setVisibility(View.INVISIBLE);
        }

        // check if pack is locked
        if (s.getLevelManager().getPackLocked(mPackId)) {

            mSingleton.mAdManager.showRewardedInterstitialAd(this, listener);

            try {
                FrameLayout layContent = (FrameLayout) findViewById(R.id.layUnlockPackContentFrame);
                layContent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup0));
            }
            catch (Exception e) {}

            mLayUnlockPack.setVisibility(View.VISIBLE);
            mTxtPackDescription.setText(Singleton.getInstance().mUnlockPackDescriptionText);
        }
        else {
            mLayUnlockPack.setVisibility(View.GONE);
        }

        if (s.getLevelManager().getPackPremium(mPackId)) {
            mImgPremium.setVisibility(View.VISIBLE);
        }
        else {
            mImgPremium.setVisibility(View.GONE);
        }

        mTxtPackName.setText(s.getLevelManager().getPackNameFromId(mPackId));

        // When the level manager returns null, the grid keeps the adapter and click listener it
        // already had.
        ObjectItem[] o = Singleton.getInstance().getLevelManager().getLevelsArrayInPackFromSettings(mPackId);
        if (o != null) {

            LevelGridAdapter adapter = new LevelGridAdapter(mContext, R.layout.grid_v_level, o, mGridColumns);

            mGrdLevels.setAdapter(adapter);
            // Selecting the last item scrolls the grid to the end of the pack.
            mGrdLevels.setSelection(adapter.getCount() - 1);
            // set on-click listener
            mGrdLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Singleton s = Singleton.getInstance();

                    // The array is read again at tap time, so the lock state is current. position
                    // indexes this fresh array, not the adapter's copy.
                    ObjectItem[] o = s.getLevelManager().getLevelsArrayInPackFromSettings(mPackId);
                    ObjectItem item = o[position];
                    if (item != null) {

                        // Checks run in priority order: a locked pack shows the unlock overlay, a
                        // premium pack without a purchase opens billing, and only then is the
                        // level's own lock considered.
                        if (s.getLevelManager().getPackLocked(mPackId)) {

                            try {
                                FrameLayout layContent = (FrameLayout) findViewById(R.id.layUnlockPackContentFrame);
                                layContent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup0));
                            }
                            catch (Exception e) {}

                            mLayUnlockPack.setVisibility(View.VISIBLE);
                            mTxtPackDescription.setText(Singleton.getInstance().mUnlockPackDescriptionText);
                        }
                        // check if premium and not yet premium account, so show billing screen
                        else if (!s.mPremium && s.getLevelManager().getPackPremium(mPackId)) {
                            try {
                                Intent intent = new Intent( LevelSelectGridViewActivity.this, BillingActivity.class);
                                startActivity(intent);
                            }
                            catch (Exception e) {

                            }
                        }
                        else {
                            // For an unlocked level, the tapped cell grows and the status shows
                            // the loading text, which also blocks setStatusText from overwriting
                            // it. The fade layer then covers the grid before startLevel runs.
                            if (!item.locked) {
                                v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow));
                                mTxtStatus.setText(getResources().getString(R.string.loading));
                                mLayFade.setVisibility(View.VISIBLE);
                                mLayFade.startAnimation(getFadeInAnimation(0,500));
                                mSelectedLevelId = item.id;
                                // The pack is taken from the item itself and stored in the
                                // Singleton for the game screen.
                                Singleton.getInstance().mCurrentPackId = item.packid;
                                startLevel();
                            } else {
                                Toast.makeText(mContext, "To unlock this level, clear the previous levels first!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                }

            });
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // Only horizontal travel in pixels counts. With a threshold of 100, a swipe from x=400 to
        // x=250 gives 150 and moves to the next pack, while one from x=250 to x=400 moves to the
        // previous pack. The method always returns true.
        Singleton s = Singleton.getInstance();
        int flingThreshold = s.mFlingTreshold;

        //=== DETECT LEFT/RIGHT FLING ========================
        if ((e1.getX() - e2.getX()) > flingThreshold) {
            mSingleton.getSoundManager().playSound(SoundManager.SndWipe);
            mSingleton.logToServer("fling toNextPack");
            toNextPack();

        }

        if ((e2.getX() - e1.getX()) > flingThreshold) {
            mSingleton.getSoundManager().playSound(SoundManager.SndWipe);
            mSingleton.logToServer("fling toPreviousPack");
            toPreviousPack();
        }



        return true;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override

    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * load the selected level and start it.
     */
    public void startLevel() {

        Singleton s = Singleton.getInstance();

        // FIRST!!
        mPlayedArcade = false;

        // The result is checked straight after the call, so this path depends on the load having
        // finished by the time it returns.
        s.getLevelManager().loadLevelFromServer(mSelectedLevelId);
        LevelManager l = s.getLevelManager();
        if (l.isLoaded() && l.getObjectItem() != null) {
            // Remembering the number lets startNextLevel find the level that follows this one once
            // the player comes back.
            mLastLevelNr = l.getObjectItem().levelnr;// so it shows the next level. !!!
            s.getLevelManager().initBoardFromArray();
            mTxtStatus.setText(getResources().getString(R.string.loading));
            s.getSoundManager().stopMusic(0);

            Intent intent = new Intent(mContext, MainActivity.class);
            overridePendingTransition(0, 0); // so the previous activity isn't shown in between the transition.

            startActivity(intent);

        }
        else {
            // On failure the grid is shown again with an error toast, and the tap does not leave
            // this screen.
            mGrdLevels.setVisibility(View.VISIBLE);
            mLayLevels.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, "Connection Error.", Toast.LENGTH_SHORT).show();
        }
        // The level id is logged whether or not the load succeeded.
        s.logToServer("PLAY "+mSelectedLevelId);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgAutoplay) {
            // The new state is shown and saved at once by setAutoplaySwitch.
            mAutoplay = !mAutoplay;


            setAutoplaySwitch();

        }
        else if (v.getId() == R.id.imgLeft) {
            toPreviousPack();
        }
        else if (v.getId() == R.id.imgRight) {
            toNextPack();
        }
        else if (v.getId() == R.id.imgBack) {
            finish();
        }
        else if (v.getId() == R.id.imgList) {
            // This activity is finished after launching the pack list, so going back from the list
            // does not return here.
            Intent intent = new Intent(this, PackSelectActivity.class);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.btnCancelGridview) {
            // Closing the overlay also drops any pending request to start a video once it loads.
            mLayUnlockPack.setVisibility(View.GONE);
            mStartVideoWhenLoaded = false;
        }
        else if (v.getId() == R.id.btnWatchVideo) {
            // When an ad is loaded, the overlay is hidden and the ad is shown, with a 3000 ms
            // fallback and an unlock on any exception. When none is loaded, the pack unlocks at
            // once. Every branch ends in an unlock, except a video that starts and then ends
            // without a reward.
            if (mSingleton.mAdManager.rewardedAdLoaded) {

                mLayUnlockPack.setVisibility(View.GONE);

                if (mVideoFailedToLoad) {
                    unlockPack();
                }
                else {
                    if (mSingleton.mAdManager.rewardedAdLoaded) {
                        try {
                            mSingleton.mAdManager.mVideoStarted = false; // must be called before the video starts
                            // pollingCodeAd runs 3000 ms later and unlocks the pack if the video
                            // has not started by then.
                            handler.postDelayed(pollingCodeAd, 3000);

                            mSingleton.mAdManager.showRewardedAd(this, listener);

                            mStartVideoWhenLoaded = false;
                        } catch (Exception e) {
                            unlockPack();
                        }
                    }
                    else {
                        unlockPack(); // just unlock it if the video isnt available
                    }
                }

            }
            else {
                // The flag is set and the pack is unlocked straight away; no ad is shown on this
                // branch.
                mStartVideoWhenLoaded = true;
                mTxtPackDescription.setText("Loading...");
                unlockPack(); // just unlock it if the video isnt available
            }

        }
    }

    /**
     * A neighbour id of 0 means there is no pack in that direction, and nothing changes. Otherwise
     * the new pack is stored, the grid is rebuilt and it slides in from the matching side.
     */
    private void toPreviousPack() {
        Singleton s = Singleton.getInstance();
        int previousPackId = s.getLevelManager().getPreviousPackId(mPackId);
        if (previousPackId != 0) {
            mPackId = previousPackId;
            mEditor.putInt("currentLevelPackId", mPackId).commit();
            updateLevelsListviewTask();
            mGrdLevels.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appearright));
        }
    }
    private void toNextPack() {
        Singleton s = Singleton.getInstance();
        int nextPackId = s.getLevelManager().getNextPackId(mPackId);
        if (nextPackId != 0) {
            mPackId = nextPackId;
            mEditor.putInt("currentLevelPackId", mPackId).commit();
            updateLevelsListviewTask();
            mGrdLevels.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appearleft));
        }
    }

    @Override
    public void onBackPressed() {
        // onPause runs after this method returns, so mBackPressed is already set when onPause
        // decides whether to stop the music.
        super.onBackPressed();
        mBackPressed = true;
        finish();
    }

    private void setStatusText() {
        try {
            // not when loading
            if (mTxtStatus.getText().equals(getResources().getString(R.string.loading))) return;

            // Lifetime totals are read fresh on every call, so the figures follow what the game
            // screen has saved.
            SharedPreferences mSettings = mContext.getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);
            int totalMovesPlayed = mSettings.getInt("totalTaps", 0);
            int totalScore = mSettings.getInt("totalScore", 0);
            int totalBlocks = mSettings.getInt("totalBlocks", 0);

            // ===== STATUS MESSAGE ============
            Singleton s = Singleton.getInstance();
            String statusMessage = s.mStatusMessage;

            // every other cycle show the status message, if there is one;
            // otherwise cycle through the statistics.
            if (mShowStatusMessage && !statusMessage.equals("")) {
                mTxtStatus.setText(statusMessage);

            } else if (s.mCrashed) {
                // The crash notice replaces the statistics on every turn not given to the status
                // message.
                mTxtStatus.setText("\nAn unexpected error has occured. Please restart this game.\n");
            } else {
                switch (statusIterator) {
                    case 0:
                        // moves
                        mTxtStatus.setText(getResources().getString(R.string.totalmovesplayed) + ": " +
                                String.format("%,d", totalMovesPlayed));
                        break;
                    case 1:
                        mTxtStatus.setText(getResources().getString(R.string.totallevelsplayed) + ": " +
                                String.format("%,d", mTotalLevels));
                        break;
                    case 2:
                        // score
                        mTxtStatus.setText(getResources().getString(R.string.totalscore) + ": " + String.format("%,d", totalScore) + " " + getResources().getString(R.string.points));
                        break;
                    case 3:
                        // stars
                        mTxtStatus.setText(getResources().getString(R.string.totalstars) + ": " + mTotalStars + " " + getResources().getString(R.string.outof) + " " + mTotalLevels * 3);
                        break;
                    default:
                        // blocks
                        mTxtStatus.setText(getResources().getString(R.string.totalblockscleared) + ": " +
                                String.format("%,d", totalBlocks));


                        break;
                }
            }
            // Wrapping at 5 keeps the index on the five switch cases; value 4 falls through to the
            // default case (blocks).
            statusIterator++;
            if (statusIterator >= 5)
                statusIterator = 0;

            // change message for the next cycle
            mShowStatusMessage = !mShowStatusMessage;
        }
        catch (Exception | OutOfMemoryError e) {

        }
    }

    private int getTotalStars() {
        try {
            LevelManager l = Singleton.getInstance().getLevelManager();
            // Adds the status of every non-null item as its star count; null entries are skipped.
            // Any exception or out-of-memory error yields 0.
            ObjectItem[] mainArray = l.getLevelsArrayFromSettings(512); // ADD ALL LEVELS
            int totalStars = 0;
            for (int i = 0; i < mainArray.length; i++) {
                ObjectItem itm = mainArray[i];
                if (itm != null) totalStars += itm.status;
            }
            return totalStars;
        }
        catch (Exception | OutOfMemoryError e) {

            return 0;
        }
    }


    /**
     * A static helper. fillAfter keeps the final alpha once the animation ends, and the offset
     * delays the start: (2000, 800) begins after 2 s and ends at 2.8 s.
     */
    public static Animation getFadeInAnimation(int offset, int duration) {
        // fade an inner view
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(duration);
        fadeIn.setStartOffset(offset);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }

    public static Animation getFadeOutAnimation(int offset, int duration) {
        // fade an inner view
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration);
        fadeOut.setStartOffset(offset);
        fadeOut.setFillAfter(true);
        return fadeOut;
    }

    private void startNextLevel(){
        LevelManager lm = Singleton.getInstance().getLevelManager();
        // The level number after mLastLevelNr in the current pack is converted to its id. If that
        // level is locked, nothing starts and the grid stays on screen.
        int levelnr = lm.getNextLevelNumberInPack(mLastLevelNr, mPackId);
        int levelid = lm.getIdFromLevelNr(levelnr);
        if (!lm.isLockedFromLevelNr(levelnr)) {
            mSelectedLevelId = levelid;
            startLevel();
        }
    }

    private void updateLevelStats() {
        Singleton s = Singleton.getInstance();
        ObjectItem itemCurrent = s.getLevelManager().getObjectItem();
        // With no current level to score, the activity simply closes.
        if (itemCurrent == null) {
            finish();
            return;
        }
        mShowAd = true;
        mAdShown = false;
        try {
            // The ad is skipped if the level is not marked for ads, the player is premium, or the
            // level number is below the configured minimum.
            if (!itemCurrent.ad || s.mPremium || itemCurrent.fakeLevelNr < s.mInterstitialMinimumFakeLeverNr) {
                mShowAd = false;
            }

            // With half the ads enabled, even numbers never show one: level 12 shows none, while
            // level 13 can if the rules above allow it.
            if (itemCurrent.fakeLevelNr % 2 == 0 && mSingleton.mHalfTheAds) mShowAd = false;

            mSaveSuccess = true;
            mLevelsUpdated = true;

            // if the game is completed, you can keep playing them, but don't show a message again..
            if (mPlayedArcade == false && s.getLevelManager().gameCompleted()) {
                // set in preferences
                String key = "gamecompleted";
                // The completion key is written on every win, but mGameCompleted is set only the
                // first time, so the message appears once. Pack completion is checked only when
                // the game is not complete.
                boolean gameCompleted = mSettings.getBoolean(key, false);

                mEditor.putBoolean("gamecompleted", true).commit();
                if (!gameCompleted) mGameCompleted = true;

            } else if (mPlayedArcade == false && s.getLevelManager().packCompleted(itemCurrent.packid)) {

                String key = "packcompleted"+itemCurrent.packid;
                boolean packCompleted = mSettings.getBoolean(key, false);
                mEditor.putBoolean(key, true).commit();
                if (!packCompleted) mShowPackFinished = true;
            }
        }
        catch(Exception e){
            // After logging, finish() is requested but this method keeps running into the ad logic
            // below.
            Singleton.getInstance().logToServer("CRASH levelselectgridviewactivity 134 " + e.toString());
            finish();
        }

        //=== SHOW INTERSTITIAL ========
        if (mShowAd) {
            mPlayAmbientMusic = false;
            // The interstitial is shown only when it is loaded and neither a rating prompt nor a
            // pack-finished screen is due. Setting mAdShown makes autoplay wait for the callback
            // below.
            if (s.mAdManager.adLoaded) {
                if (!Singleton.getInstance().mAskRating && !mShowPackFinished) {
                    mSingleton.mAdManager.showInterstitialAd(this);
                    mSingleton.mAdManager.setCallBack(callback);
                    Singleton.getInstance().logToServer("Show Interstitial");
                    mAdShown = true;
                }
            }
            // if the ad isn't loaded, sometimes show the billing screen instead
            else if (!s.mPremium) {
                // nextInt(100) gives 0 to 99. With mShowBillingAds at 70, values 71 to 99 pass,
                // which is 29 chances in 100. The number of times is also capped by
                // mShowBillingAdsMax.
                int rand = new Random().nextInt(100);
                if (rand > s.mShowBillingAds && s.mShowBillingAdsShown < s.mShowBillingAdsMax) {
                    mShowBilling = true;
                    mAdShown = true;
                }
            }
        }

        finishLevelStats();

    }


    public void finishLevelStats() {
        Singleton s = Singleton.getInstance();

        // Music stays off when an interstitial is due and no other screen takes its place.
        if (mShowAd && !s.mAskRating && !s.mAskActivity && !mShowPackFinished && ! mShowBilling) {
            mPlayAmbientMusic = false;
        }
        finishFinishingLevelStats();
    }
    public void finishFinishingLevelStats() {

        Singleton s = Singleton.getInstance();

        // At most one follow-up runs, in this order: rating prompt, message screen, pack finished,
        // game completed, billing screen, then autoplay.
        if (s.mAskRating) {
            s.mAskRating = false;
            mPlayAmbientMusic = false;
            Intent intent = new Intent( LevelSelectGridViewActivity.this, AskRatingActivity.class);
            startActivity(intent);
        }
        else if (s.mAskActivity) {
            mPlayAmbientMusic = false;
            s.mAskActivity = false;

            Intent intent = new Intent( LevelSelectGridViewActivity.this, MessageActivity.class);
            startActivity(intent);
        }
        else if (mShowPackFinished) {
            mPlayAmbientMusic = false;

            mShowPackFinished = false;

            // The grid moves to the next pack before PackFinishedActivity opens, so returning
            // shows the new pack.
            int nextPackId = Singleton.getInstance().getLevelManager().getNextPackId(mPackId);
            if (nextPackId != 0) {
                mPackId = nextPackId;
                mEditor.putInt("currentLevelPackId", mPackId).commit();
                updateLevelsListviewTask();
            }

            Intent intent = new Intent( LevelSelectGridViewActivity.this, PackFinishedActivity.class);

            startActivity(intent);
            overridePendingTransition(0, 0); // so the previous activity isn't shown in between the transition.
        }
        else {
            if (mGameCompleted) {
                mPlayAmbientMusic = false;
                Singleton.getInstance().logToServer("Game COMPLETED!");
                mGameCompleted = false; // so the message only shows the first time
                s.mActivityMessage = s.mGameFinishedText;
                s.mActivityExtras = s.mGameFinishedExtras;
                Intent intent = new Intent(LevelSelectGridViewActivity.this, MessageActivity.class);
                startActivity(intent);
            }
            else if (mShowBilling) {
                mPlayAmbientMusic = false;
                mShowBilling = false;
                // The shown counter enforces the mShowBillingAdsMax cap. The two flags let
                // onResume start the next level once the billing screen is closed.
                s.mShowBillingAdsShown++;
                s.mCameFromBillingAd = true;
                s.mBillingAdClosed = false;
                Intent intent = new Intent(LevelSelectGridViewActivity.this, BillingActivity.class);
                startActivity(intent);
            }
            else if (mAutoplay) {
                    mPlayAmbientMusic = false;
                    // When an ad was shown, the next level starts from the ad callback instead, so
                    // it is not started twice.
                    if (!mAdShown) {
                        startNextLevel();
                    }
            }
        }

        // Only reached with the flag still true when no branch above launched a screen or a level.
        if (mPlayAmbientMusic) {
            s.getSoundManager().playAmbientMusic();
        }

    }

    //====AUTOPLAY SWITCH===========

    public void setAutoplaySwitch() {
        // The toggle image is decoded from resources on every change, and the new value is
        // committed to preferences.
        if (mAutoplay) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.toggleon);
            mImgAutoplay.setImageBitmap(bmp);

        }
        else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.toggleoff);
            mImgAutoplay.setImageBitmap(bmp);
        }
        mEditor.putBoolean("autoplay", mAutoplay).commit();
    }

    private void unlockPack() {

        try {
            Singleton s = Singleton.getInstance();
            // The unlock is sent to the server and applied locally, then the grid is rebuilt so
            // the overlay and level states reflect the new lock state. Failures are swallowed.
            s.unlockPackToServer(mPackId);
            s.getLevelManager().unlockPack(mPackId);
            mSingleton.logToServer("Unlocked level pack " + mPackId);
            Toast.makeText(this, "Unlocked Level Pack!", Toast.LENGTH_SHORT).show();
            mLayUnlockPack.setVisibility(View.GONE);
            updateLevelsListviewTask();
        }
        // this just to avoid the crashes
        catch(Exception | OutOfMemoryError e){

        }
    }

    FullScreenContentCallback callback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Whether dismissed or failed to show, the screen fades in after 2 s and the next
            // level starts, so autoplay continues either way.
            super.onAdDismissedFullScreenContent();
            mLayFade.setVisibility(View.VISIBLE);
            mLayFade.startAnimation(getFadeOutAnimation(2000,800));
            mSingleton.logToServer("onAdDismissedFullScreenContent");
            Log.d("adManager", "onAdDismissedFullScreenContent");

            startNextLevel();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            mLayFade.setVisibility(View.VISIBLE);
            mLayFade.startAnimation(getFadeOutAnimation(2000,800));
            mSingleton.logToServer("onAdDismissedFullScreenContent");
            Log.d("adManager", "onAdDismissedFullScreenContent");

            startNextLevel();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }
    };

    /**
     * Scheduled by the watch-video button; once the video has started, only its reward unlocks.
     */
    private Runnable pollingCodeAd = new Runnable() { // unlock the pack if the video didn't start

        @Override
        public void run() {
            // mVideoStarted was reset to false just before showRewardedAd, so it is still false
            // here only if the ad manager did not mark the video as started within 3000 ms.
            if (!mSingleton.mAdManager.mVideoStarted) {
                unlockPack();
                Singleton.getInstance().logToServer("Video didnt start, pack unlocked.");
                Log.d("admanager", "Video didnt start, pack unlocked.");
            }
        }
    };

    /**
     * Shared by the rewarded interstitial requested in updateLevelsListviewTask and the rewarded
     * ad from the watch-video button. It restores the pack description that onClick may have
     * replaced with "Loading..." before unlocking.
     */
    OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            Log.d("adManager", "The user earned the reward.");
            mSingleton.logToServer("VideoAd Rewarded GRIDVIEW");
            mTxtPackDescription.setText(Singleton.getInstance().mUnlockPackDescriptionText);


            unlockPack();
        }
    };
}
