/*
 * Full-screen celebration screen shown when a level pack is finished. It reads the current pack's
 * message, fills in the diamond reward, plays a timed set of view animations and a sound, and then
 * credits the reward to the user. onCreate builds everything inside one try block, and any failure
 * logs to the server and closes the screen. Because the diamond award is the last step, a failure
 * before it skips the award. Tapping the continue button or the star area closes the screen.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MapActivity extends Activity implements OnClickListener {



    private TextView mTxtTitle;
    private TextView txtMessageIntro;
    protected SharedPreferences mSettings;
    private ImageView mBtnContinue;
    private Context mContext;



    ImageView mImgGift;
    ImageView mImgGiftGlow;
    LinearLayout mLayFlash;
    LinearLayout mLayMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mContext = this;
        Singleton.getInstance().hideSystemUI(getWindow().getDecorView());
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_packfinished);
            Singleton singleton = Singleton.getInstance();
            Typeface typefaceRegular = singleton.getTypeface(2);

            Typeface typefaceBold = singleton.getTypeface(4);

            mTxtTitle = (TextView) findViewById(R.id.txtTitle);

            mTxtTitle.setTypeface(typefaceBold);

            mLayMessage = (LinearLayout) findViewById(R.id.layMessage);
            ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
            txtMessageIntro = (TextView) findViewById(R.id.txtMessageIntro);

            txtMessageIntro.setTypeface(typefaceRegular);

            // The message belongs to the pack whose id is held in the shared singleton. A null or
            // empty message leaves the layout's own text in place.
            String message = singleton.getLevelManager().getPackMessageFromId(singleton.mCurrentPackId);

            if (message != null && !message.equals("")){
                // Every %s becomes the diamond reward. For example, a reward of 10 turns "Earn %s
                // diamonds" into "Earn 10 diamonds".
                message = message.replace("%s", singleton.mDiamondsPerLevelPackFinished+"");
                txtMessageIntro.setText(message);
            }
            mBtnContinue = (ImageView) findViewById(R.id.btnContinue);
            mBtnContinue.setOnClickListener(this);


            mImgGift = (ImageView) findViewById(R.id.imgGift);
            mImgGiftGlow = (ImageView) findViewById(R.id.imgGiftGlow);
            mLayFlash = (LinearLayout) findViewById(R.id.layFlash);

            Animation aniFlash = AnimationUtils.loadAnimation(mContext, R.anim.flash);
            aniFlash.setFillBefore(false);
            // When the flash finishes, the flash layer is set to GONE, so it no longer covers the
            // gift or takes layout space.
            aniFlash.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayFlash.setVisibility(View.GONE);
                }
            });

            mLayFlash.startAnimation(aniFlash);


            RelativeLayout layStar = (RelativeLayout) findViewById(R.id.layStar);

            Animation aniTitle = AnimationUtils.loadAnimation(mContext, R.anim.appearup17);
            aniTitle.setFillBefore(false);
            // Timeline from creation, in milliseconds: the flash and gift animations start at
            // once, the title starts at 1800, the glow fades in from 2000 to 2500, the message
            // from 2800 to 3800 and the continue button from 3000 to 4000.
            aniTitle.setStartOffset(1800);

            layStar.setOnClickListener(this);
            mTxtTitle.startAnimation(aniTitle);


            mLayMessage.startAnimation(getFadeInAnimation(2800,1000));
            mBtnContinue.startAnimation(getFadeInAnimation(3000,1000));



            Animation aniGift = AnimationUtils.loadAnimation(mContext, R.anim.packcompleted);
            aniGift.setFillBefore(false);


            singleton.getSoundManager().playSound(singleton.getSoundManager().SndPackCompleted);

            Animation aniGlowIn = getFadeInAnimation(2000, 500);
            aniGlowIn.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Once the glow has faded in, this bounce replaces it and repeats forever,
                    // reversing each cycle. The glow therefore pulses until the screen closes.
                    Animation aniBumpGlow = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
                    if (aniBumpGlow!=null) {
                        aniBumpGlow.setRepeatMode(Animation.REVERSE);
                        aniBumpGlow.setRepeatCount(Animation.INFINITE);
                        mImgGiftGlow.setAnimation(aniBumpGlow);
                    }
                }
            });
            layStar.startAnimation(aniGift);

            mImgGiftGlow.setAnimation(aniGlowIn);
            imgBackground.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bgscroll));

            // Add Diamonds
            singleton.getUser().deltaDiamonds(singleton.mDiamondsPerLevelPackFinished);
            singleton.commitDiamonds();

        }
        catch (java.lang.Exception ex)
        {
            Singleton.getInstance().logToServer("Crash in packselect " + ex.toString());
            finish();
        }
        catch (java.lang.OutOfMemoryError ex)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to get the
            // same log-and-close handling.
            Singleton.getInstance().logToServer("Crash in packselect " + ex.toString());
            finish();
        }


    }
    @Override
    public void onClick(View v) {
        // The continue button and the star layout both close the screen. Clicks on other views are
        // ignored.
        if (v.getId() == R.id.btnContinue || v.getId() == R.id.layStar) {
            finish();
        }
    }

    /**
     * Builds a fade from transparent to opaque that waits offset ms, runs for duration ms and
     * keeps the opaque end state through fillAfter. For example, (2800, 1000) ends fully visible
     * 3800 ms after it is started.
     */
    public static Animation getFadeInAnimation(int offset, int duration) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        animation.setStartOffset(offset);
        animation.setFillAfter(true);
        return animation;
    }

}
