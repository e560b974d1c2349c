/*
 * Lists the level packs and opens the level grid for the tapped pack; it also offers a
 * rewarded-video route to unlock a pack. updatePacksListviewTask reads the pack array from the
 * level manager, updates its progression and binds it to the list through PackSelectAdapter. It
 * runs in onCreate and onRestart, and in onResume unless a restart has just rebuilt the list.
 * tryUnlockPack stores mSelectedLevelPackId and opens the unlock overlay. The watch-video button
 * then shows a rewarded ad, and its reward reaches unlockPack through onRewarded while
 * rewardUnlockPack is set; pollingCode unlocks anyway if no video has started within 2000 ms.
 * Music stops on every click, on back and on pause, except on the pause caused by choosing a pack.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class PackSelectActivity extends Activity implements View.OnClickListener {
    LocalManager mLM;
    /**
     * Set in onRestart and checked in onResume, which Android runs after onRestart. This keeps the
     * pack list from being rebuilt twice on a return to the activity.
     */
    boolean isActivityRestarting;
    ImageView mImgBack;
    RelativeLayout mLayLevels;
    RelativeLayout mLayFade;
    RelativeLayout mLayUnlockPack;
    RelativeLayout mLayMain;
    ImageView mBtnCancel;
    ImageView mBtnWatchVideo;
    ListView mLstLevels;
    LinearLayout mLayLoading;
    TextView mTxtLoading;
    ImageView mImgFreeboosters;
    TextView mTxtLoadMessage;
    boolean mVideoLoaded;
    boolean mVideoStarted;
    /**
     * When true, the watch-video button unlocks the selected pack at once instead of showing an
     * ad.
     */
    boolean mVideoFailedToLoad;
    boolean mStartVideoWhenLoaded;
    int mSelectedLevelId;
    /**
     * The pack chosen in tryUnlockPack. Every unlock route in this class uses it: the button, the
     * polling fallback and the reward callback.
     */
    int mSelectedLevelPackId;
    /**
     * Tells onRewarded whether a reward should unlock mSelectedLevelPackId (true) or give the
     * general user reward (false); onRewarded resets it after each reward.
     */
    boolean rewardUnlockPack;
    protected Handler handler = new Handler() {
    };
    /**
     * Set when a pack is tapped, so the onPause that follows leaves the music playing across the
     * move to the level grid.
     */
    boolean mToPackPressed = false;
    private Context mContext;
    private TextView mTxtTitle;
    private TextView mTxtPackName;
    private TextView mTxtPackDescription;
    private TextView mTxtSubtitle;
    private TextView mTxtUnlockTitle;

    /**
     * Runs 2000 ms after the video is requested. It unlocks the selected pack only if the ad
     * manager's mVideoStarted is still false at that moment.
     */
    private Runnable pollingCode = new Runnable() {
        @Override
        public void run() {
            //if the video didn't start, unlock the pack anyway
            if (!Singleton.getInstance().mAdManager.mVideoStarted) {
                unlockPack(mSelectedLevelPackId);
                Singleton s = Singleton.getInstance();
                s.logToServer("Video didnt start, pack unlocked.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Singleton.getInstance().hideSystemUI(getWindow().getDecorView());

        // The layout is inflated only after the title feature and fullscreen flags are set,
        // because the window feature must be requested first.
        setContentView(R.layout.activity_levelselectlistview);
        mContext = this;
        Singleton s = Singleton.getInstance();
        this.mSelectedLevelId = 1;
        mTxtLoading = (TextView) findViewById(R.id.txtLoading);
        mTxtLoadMessage = (TextView) findViewById(R.id.txtLoadMessage);
        mLayMain = (RelativeLayout) findViewById(R.id.layMain);
        mLayLevels = (RelativeLayout) findViewById(R.id.layLevels);
        mLayFade = (RelativeLayout) findViewById(R.id.layFade);
        mLayLoading = (LinearLayout) findViewById(R.id.layLoading);
        mLayUnlockPack = (RelativeLayout) findViewById(R.id.layUnlockPack);
        mLayLoading.setVisibility(View.GONE);
        this.mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        this.mTxtTitle.setTypeface(s.getTypeface(4));
        this.mTxtTitle.setText(mContext.getResources().getString(R.string.selectlevelpack));

        this.mTxtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        this.mTxtSubtitle.setTypeface(s.getTypeface(2));
        this.mTxtUnlockTitle = (TextView) findViewById(R.id.txtUnlockTitle);
        this.mTxtUnlockTitle.setTypeface(s.getTypeface(2));

        this.mTxtPackName = (TextView) findViewById(R.id.txtPackName);
        this.mTxtPackName.setTypeface(s.getTypeface(2));
        this.mTxtPackDescription = (TextView) findViewById(R.id.txtPackDescription);
        this.mTxtPackDescription.setTypeface(s.getTypeface(2));

        mBtnCancel = (ImageView) findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnWatchVideo = (ImageView) findViewById(R.id.btnWatchVideo);
        mBtnWatchVideo.setOnClickListener(this);
        mImgBack = (ImageView) findViewById(R.id.imgBack);
        mImgBack.setOnClickListener(this);

        this.mTxtPackDescription.setText(s.mUnlockPackDescriptionText);
        this.mTxtUnlockTitle.setText(s.mUnlockPackTitleText);

        Typeface tf = s.getTypeface(2);
        mLM = s.getLocalManager();
        mTxtLoading.setTypeface(tf);
        mTxtLoadMessage.setTypeface(tf);

        this.mLstLevels = (ListView) findViewById(R.id.lstLevels);
        this.mLstLevels.setVisibility(View.VISIBLE);

        // An uninitialised level manager sends the player to IntroActivity, but this activity
        // still finishes its setup and stays on the back stack.
        if (!s.getLevelManager().isInitialised()) {
            Intent i2 = new Intent(PackSelectActivity.this, IntroActivity.class);
            startActivity(i2);
        }


        ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
        // The background image arrives as a Base64 string. If the bytes are not a decodable image,
        // decodeByteArray returns null and setImageBitmap(null) clears the view; decode errors and
        // memory exhaustion are only logged.
        if (s.strImgIntro != null && !s.strImgIntro.equals("") && imgBackground != null) {
            try {
                byte[] decodeValue = Base64.decode(s.strImgIntro, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(decodeValue, 0, decodeValue.length);
                imgBackground.setImageBitmap(bmp);
            } catch (OutOfMemoryError e) {
                Singleton.getInstance().logToServer("CRASH memory mImgBackground packselect " + e.toString());
            } catch (Exception e) {
                Singleton.getInstance().logToServer("CRASH mImgBackground packselect " + e.toString());
            }
        }


        updatePacksListviewTask();
        //hide
        mLayFade.setVisibility(View.GONE);

        s.getLevelManager().mNewLevelNr = -1;


        this.mImgFreeboosters = (ImageView) findViewById(R.id.imgFreeboosters);
        if (this.mImgFreeboosters != null) {
            this.mImgFreeboosters.setOnClickListener(this);
        }

        s.mForwardToLevelSelectActivity = false;

    }

    @Override
    protected void onResume() {
        super.onResume();

        this.mLayLoading.setVisibility(View.GONE);
        this.mLstLevels.setVisibility(View.VISIBLE);
        this.mLayLevels.setVisibility(View.VISIBLE);
        mLayFade.setVisibility(View.GONE);
        Singleton s = Singleton.getInstance();
        s.mForwardToLevelSelectActivity = false;

        if (!s.getLevelManager().isInitialised()) {
            Intent i2 = new Intent(PackSelectActivity.this, IntroActivity.class);
            startActivity(i2);
        }
        if (!isActivityRestarting)
            updatePacksListviewTask();
        isActivityRestarting = false;

        // The free-boosters image is hidden on every resume, and onCreate is always followed by
        // onResume.
        if (this.mImgFreeboosters != null)
            this.mImgFreeboosters.setVisibility(View.GONE);

        try {
            // Failures while loading the list entrance animation are ignored, so the list still
            // shows without it.
            if (mTxtTitle != null) {
                Animation a = AnimationUtils.loadAnimation(mContext, R.anim.appearup6);
                mLstLevels.startAnimation(a);
            }
        } catch (Exception e) {

        }

        s.getSoundManager().playAmbientMusic();
        Log.v("", "onResume load");

        // Reset so that a later pause, not caused by choosing a pack, stops the music again.
        mToPackPressed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        isActivityRestarting = true;

        this.mLayLoading.setVisibility(View.GONE);
        this.mLstLevels.setVisibility(View.VISIBLE);
        this.mLayLevels.setVisibility(View.VISIBLE);
        mLayFade.setVisibility(View.GONE);
        Singleton s = Singleton.getInstance();
        s.mForwardToLevelSelectActivity = false;

        if (!s.getLevelManager().isInitialised()) {
            Intent i2 = new Intent(PackSelectActivity.this, IntroActivity.class);
            startActivity(i2);
        }
        // This rebuild is why onResume skips its own rebuild while isActivityRestarting is set.
        updatePacksListviewTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Music keeps playing only when the pause comes from tapping a pack.
        if (!mToPackPressed) {
            Singleton s = Singleton.getInstance();
            s.getSoundManager().stopMusic(0);
        }
        Singleton.getInstance().logToServer("PackSelectActivity onPause");
    }

    protected void updatePacksListviewTask() {
        Singleton s = Singleton.getInstance();
        Pack[] packs = s.getLevelManager().getPacksArrayFromSettings();

        // The progression update runs before the null check, so the level manager receives the
        // array even when it is null.
        s.getLevelManager().updatePackProgression(packs);
        if (packs != null) {
            PackSelectAdapter itemsAdapter =
                    new PackSelectAdapter(mContext, R.layout.list_v_pack, packs);
            this.mLstLevels.setAdapter(itemsAdapter);
            this.mLstLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Singleton s = Singleton.getInstance();
                    // The array is read again at tap time instead of using the one bound to the
                    // adapter, and position indexes this fresh copy.
                    Pack[] packs = s.getLevelManager().getPacksArrayFromSettings();
                    Pack pack = packs[position];

                    if (pack != null) {
                        {
                            // The flag must be set before startActivity and finish, because both
                            // lead to onPause, which reads it.
                            mToPackPressed = true;

                            Intent i = new Intent(PackSelectActivity.this, LevelSelectGridViewActivity.class);
                            i.putExtra("packid", pack.id);
                            startActivity(i);
                            // Finishing removes the pack list from the back stack, so leaving the
                            // level grid does not return here.
                            finish();
                        }
                    }
                }
            });
        }
    }


    /**
     * Records which pack the overlay is about to unlock. The bounce animation is optional, since
     * its failure is ignored and the overlay is shown regardless.
     */
    private void tryUnlockPack(int packId) {
        Singleton s = Singleton.getInstance();
        this.mSelectedLevelPackId = packId;
        try {
            FrameLayout contentFrame = (FrameLayout) findViewById(R.id.layUnlockPackContentFrame);
            Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceup0);
            contentFrame.startAnimation(a);
        } catch (Exception e) {

        }
        mLayUnlockPack.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        Singleton s = Singleton.getInstance();
        // Music stops before the view is identified, so every click here, cancel and back
        // included, silences it.
        s.getSoundManager().stopMusic(0);
        if (v.getId() == R.id.imgFreeboosters) {
            // rewardUnlockPack is cleared on this path, so onRewarded gives the general reward
            // instead of a pack unlock, even after a pack video that ended without a reward.
            rewardUnlockPack = false;
            if (s.mRewardedAd != null) {
                s.mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        onRewarded(null);
                    }
                });
            }
        } else if (v.getId() == R.id.btnCancel) {
            mLayUnlockPack.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnWatchVideo) {
            // The video comes from the ad manager. If none is loaded yet, only
            // mStartVideoWhenLoaded is recorded and the overlay stays open.
            if (s.mAdManager.rewardedAdLoaded) {
                mLayUnlockPack.setVisibility(View.GONE);

                // When mVideoFailedToLoad is set, the pack is unlocked straight away.
                if (mVideoFailedToLoad) {
                    unlockPack(mSelectedLevelPackId);
                } else {
                    if (s.mAdManager.rewardedAdLoaded) {
                        try {
                            // mVideoStarted is cleared before the poll is posted, so a true value
                            // left over from an earlier video cannot suppress the 2000 ms
                            // fallback.
                            s.mAdManager.mVideoStarted = false;
                            this.handler.postDelayed(this.pollingCode, 2000);

                            // The flag must be set before the ad is shown, because the reward
                            // callback reads it to decide between a pack unlock and the general
                            // reward.
                            rewardUnlockPack = true;
                            s.mAdManager.showRewardedAd(PackSelectActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    onRewarded(null);
                                }
                            });
                        } catch (Exception ex) {
                            // If showing the ad throws, the pack is unlocked anyway.
                            unlockPack(mSelectedLevelPackId);
                        }
                    } else {
                        unlockPack(mSelectedLevelPackId);
                    }
                }
            } else {
                // While no rewarded ad is loaded, the overlay stays open and only this flag is
                // recorded.
                mStartVideoWhenLoaded = true;
            }
        } else if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    /**
     * The reward argument is not read, and the listeners in this class pass null. The result
     * depends only on rewardUnlockPack.
     */
    public void onRewarded(RewardItem reward) {
        if (this.rewardUnlockPack) {
            unlockPack(mSelectedLevelPackId);
        } else {
            Singleton s = Singleton.getInstance();
            s.rewardUser();
            s.logToServer("VideoAd Rewarded");
            Toast toast = Toast.makeText(PackSelectActivity.this, "Level Pack unlocked!", Toast.LENGTH_SHORT);
            toast.show();
            s.logToServer("DIAMONDS " + s.getUser().getDiamonds());
        }
        // Cleared after every reward, so the next reward gives the general reward unless a pack
        // video sets the flag again.
        rewardUnlockPack = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the unlock overlay first if it is open, and only a second press leaves the
        // activity.
        if (mLayUnlockPack.getVisibility() == View.VISIBLE) {
            mLayUnlockPack.setVisibility(View.GONE);
        } else {
            Singleton s = Singleton.getInstance();
            s.getSoundManager().stopMusic(0);
            finish();
        }
    }

    /**
     * Reports the unlock to the server and then to the level manager, closes the overlay and
     * rebuilds the list so the pack shows as unlocked. Any exception or OutOfMemoryError is
     * swallowed, skipping the remaining steps.
     */
    private void unlockPack(int nextPackId) {
        try {
            Singleton theSingleton = Singleton.getInstance();
            theSingleton.unlockPackToServer(nextPackId);
            theSingleton.getLevelManager().unlockPack(nextPackId);
            Toast toast = Toast.makeText(PackSelectActivity.this, "Your Level Pack is unlocked!", Toast.LENGTH_SHORT);
            toast.show();
            mLayUnlockPack.setVisibility(View.GONE);

            updatePacksListviewTask();
        } catch (Exception e) {

        }catch (OutOfMemoryError e){

        }
    }
}
