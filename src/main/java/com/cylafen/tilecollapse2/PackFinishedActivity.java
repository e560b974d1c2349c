/*
 * Shows the reward screen after a level pack is completed and hands the player the pack's diamond
 * bonus. onCreate builds a full-screen layout, passes mDiamondsPerLevelPackFinished to the user's
 * diamond total, commits it and starts a staged set of animations and a completion sound. The
 * screen then settles into one of two states. It shows a single continue button, or a watch-video
 * and cancel pair when an unlock text is configured, an ad is loaded and the next pack is locked.
 * Ambient music is posted through the handler 2600 ms later and is gated by startMusic, which
 * onClick and onPause clear so a late callback cannot restart music after the player leaves.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PackFinishedActivity extends Activity implements View.OnClickListener {
    protected SharedPreferences mSettings;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, here the main thread,
     * so startMusicCode runs on the UI thread.
     */
    protected Handler handler = new Handler() {
    };
    Singleton mSingleton;
    ImageView mImgGift;
    ImageView mImgGiftGlow;
    boolean mVideoStarted;
    boolean mStartVideoWhenLoaded;
    boolean mVideoLoaded;
    int mPackId = 0;
    /**
     * Filled in onCreate from the level manager; it is the pack that the watch-video button
     * unlocks.
     */
    int mNextPackId = 0;
    /**
     * Read only when startMusicCode fires, so clearing it before the 2600 ms delay elapses cancels
     * the music without removing the posted callback.
     */
    boolean startMusic = true;
    private ImageView mBtnContinue;
    private TextView mTxtTitle;
    private ImageView btnCancelGridview;
    private TextView txtMessageIntro;
    private ImageView btnWatchVideo;
    private Context mContext;
    LinearLayout mLayFlash;
    LinearLayout mLayMessage;
    private Runnable startMusicCode = new Runnable() {
        @Override
        public void run() {
            if (startMusic)
                mSingleton.getSoundManager().playAmbientMusic();
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why this comes first
        // and the layout is inflated later inside the try block.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.mContext = this;

        Singleton.getInstance().hideSystemUI(getWindow().getDecorView());
        this.mSingleton = Singleton.getInstance();
        try {

            setContentView(R.layout.activity_packfinished);

            Typeface tf = Singleton.getInstance().getTypeface(2);

            this.mSingleton.initRewardedAd(this);

            mSettings = getSharedPreferences("jewelcollapsefile", 0);

            // The pack id comes from shared singleton state, so the caller must set mCurrentPackId
            // before starting this activity.
            mPackId = this.mSingleton.mCurrentPackId;
            mNextPackId = this.mSingleton.getLevelManager().getNextPackId(mPackId);
            Log.v("", "nextPackId " + mNextPackId);
            this.mTxtTitle = (TextView) findViewById(R.id.txtTitle);
            this.mTxtTitle.setTypeface(this.mSingleton.getTypeface(4));

            this.mLayMessage = (LinearLayout) findViewById(R.id.layMessage);
            ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);

            txtMessageIntro = (TextView) findViewById(R.id.txtMessageIntro);
            txtMessageIntro.setTypeface(tf);
            String msg = this.mSingleton.getLevelManager().getPackMessageFromId(this.mSingleton.mCurrentPackId);
            // The pack message is a template; with a bonus of 50, "You got %s jewels" becomes "You
            // got 50 jewels". An empty or null message leaves the layout's own text in place.
            if (msg != null && !msg.equals("")) {
                String pack_jewels = "" + this.mSingleton.mDiamondsPerLevelPackFinished;
                msg = msg.replace("%s", pack_jewels);
                txtMessageIntro.setText(msg);
            }

            mBtnContinue = (ImageView) findViewById(R.id.btnContinue);
            mBtnContinue.setOnClickListener(this);

            btnCancelGridview = (ImageView) findViewById(R.id.btnCancelGridview);
            btnCancelGridview.setOnClickListener(this);
            btnWatchVideo = (ImageView) findViewById(R.id.btnWatchVideo);
            btnWatchVideo.setOnClickListener(this);

            mImgGift = (ImageView) findViewById(R.id.imgGift);
            mImgGiftGlow = (ImageView) findViewById(R.id.imgGiftGlow);
            mLayFlash = (LinearLayout) findViewById(R.id.layFlash);

            RelativeLayout layStars = (RelativeLayout) findViewById(R.id.layStar);

            // The flash overlay hides itself when its animation ends, so it no longer covers the
            // views beneath it.
            final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.flash);
            anim.setFillBefore(false);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayFlash.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLayFlash.startAnimation(anim);

            Animation animTitle = AnimationUtils.loadAnimation(mContext, R.anim.appearup17);
            animTitle.setFillBefore(false);
            // The entrance is staggered. The title starts at 1800 ms, the glow at 2000, the intro
            // text at 2400, the message box at 2800 and the continue button at 3000.
            animTitle.setStartOffset(1800);

            layStars.setOnClickListener(this);
            mTxtTitle.startAnimation(animTitle);

            mLayMessage.startAnimation(getFadeInAnimation(2800, 1000));
            txtMessageIntro.startAnimation(getFadeInAnimation(2400, 900));
            mBtnContinue.startAnimation(getFadeInAnimation(3000, 1000));

            Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.packcompleted);
            anim2.setFillBefore(false);
            this.mSingleton.getSoundManager().playSound(TPSoundManager.SndPackCompleted);

            Animation a = getFadeInAnimation(2000, 500);

            // Once the glow fade-in finishes, at 2500 ms, this listener swaps in an endlessly
            // reversing bounce so the glow keeps pulsing.
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
                    if (anim != null) {
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setRepeatCount(Animation.INFINITE);
                        mImgGiftGlow.setAnimation(anim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            layStars.startAnimation(anim2);
            mImgGiftGlow.setAnimation(a);

            final Animation anim3 = AnimationUtils.loadAnimation(mContext, R.anim.bgscroll);
            imgBackground.startAnimation(anim3);

            // The bonus is added before the layout choice below, so the diamonds are granted
            // whichever buttons are shown.
            this.mSingleton.getUser().deltaDiamonds(this.mSingleton.mDiamondsPerLevelPackFinished);
            this.mSingleton.commitDiamonds();

            //check next level pack locked
            if (!this.mSingleton.mPackFinishedUnlockNextText.equals("") && this.mSingleton.mAdManager.adLoaded &&
                    this.mSingleton.getLevelManager().getPackLocked(mNextPackId)) {
                mBtnContinue.setVisibility(View.GONE);
                btnWatchVideo.setVisibility(View.VISIBLE);
                btnCancelGridview.setVisibility(View.VISIBLE);
                txtMessageIntro.setText(this.mSingleton.mPackFinishedUnlockNextText);
            } else {
                mBtnContinue.setVisibility(View.VISIBLE);
                btnWatchVideo.setVisibility(View.GONE);
                btnCancelGridview.setVisibility(View.GONE);
            }

            //play music 2.6 sec later
            this.handler.postDelayed(startMusicCode, 2600);
        } catch (Exception e) {
            Singleton.getInstance().logToServer("Crash in packselect " + e.toString());
            finish();
        } catch (OutOfMemoryError e) {
            Singleton.getInstance().logToServer("Crash in packselect " + e.toString());
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        Singleton.getInstance();
        // Tapping the star layer counts as continue, so the player can skip ahead by tapping the
        // animation.
        if (view.getId() == R.id.btnContinue || view.getId() == R.id.layStar) {
            this.mSingleton.getSoundManager().stopMusic(0);
            startMusic = false;
            finish();
        } else if (view.getId() == R.id.btnCancelGridview) {
            this.mSingleton.getSoundManager().stopMusic(0);
            startMusic = false;
            finish();
        } else if (view.getId() == R.id.btnWatchVideo) {
            this.mSingleton.getSoundManager().stopMusic(0);
            unlockPack();
            startMusic = false;
            finish();
        }
    }

    /**
     * Reports the unlock to the server first and then records it in the level manager. Any
     * exception or OutOfMemoryError is swallowed, so a failure skips the toast and finish here
     * without reaching the caller.
     */
    private void unlockPack(){
        try {
            Singleton theSingleton = Singleton.getInstance();
            theSingleton.unlockPackToServer(mNextPackId);
            theSingleton.getLevelManager().unlockPack(mNextPackId);
            Toast toast = Toast.makeText(PackFinishedActivity.this, "Unlocked Level Pack!", Toast.LENGTH_SHORT);
            toast.show();

            finish();
        } catch (Exception e) {

        }catch (OutOfMemoryError e){

        }
    }

    /**
     * Builds an alpha fade from transparent to opaque that stays opaque afterwards. For example,
     * (3000, 1000) starts fading at 3000 ms and is fully visible at 4000 ms.
     */
    public static Animation getFadeInAnimation(int startOffset, int duration) {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setStartOffset(startOffset);
        fadeInAnimation.setFillAfter(true);
        return fadeInAnimation;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the flag here also stops a music start that is still pending, so leaving during
        // the first 2600 ms stays silent.
        startMusic = false;
        this.mSingleton.getSoundManager().stopMusic(0);
    }
}
