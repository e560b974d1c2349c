/*
 * Plays a timed celebration screen and closes on a tap. onCreate starts a full-screen flash and a
 * star zoom at once. The gift glow, title, message and continue button then enter after set
 * delays, and once the glow has faded in it switches to an endless bounce. Tapping the button or
 * the star ends the activity.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameFinishedActivity extends Activity implements View.OnClickListener {
	private Context mContext;

	private Button mBtnContinue;
	/**
	 * Full-screen layer the flash animation plays on; it is set to GONE when the flash ends, so it
	 * is removed from the layout once the flash is over.
	 */
	LinearLayout mLayFlash;

	ImageView mImgGiftGlow;
	ImageView mImgGift;
	private TextView mTxtTitle;
	protected SharedPreferences mSettings;
	private TextView txtMessageIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen before loading
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mContext = this;
		setContentView(R.layout.activity_packfinished);

		try {

			Singleton s = Singleton.getInstance();

			Typeface typefaceDefaultSmall = s.getTypeface(2);
			mTxtTitle = (TextView) findViewById(R.id.txtTitle);
			mTxtTitle.setTypeface(s.getTypeface(4));
			txtMessageIntro = (TextView) findViewById(R.id.txtMessageIntro);
			txtMessageIntro.setTypeface(typefaceDefaultSmall);

			mBtnContinue = (Button) findViewById(R.id.btnContinue);
			mBtnContinue.setTypeface(typefaceDefaultSmall);
			mBtnContinue.setOnClickListener(this);

			mImgGift = (ImageView) findViewById(R.id.imgGift);
			mImgGiftGlow = (ImageView) findViewById(R.id.imgGiftGlow);
			mLayFlash = (LinearLayout) findViewById(R.id.layFlash);

			// flash screen
			Animation flash = AnimationUtils.loadAnimation(mContext, R.anim.flash);
			flash.setFillBefore(false);
			flash.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					mLayFlash.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			mLayFlash.startAnimation(flash);

			// show text, gift, star with different animations
			RelativeLayout layStar = (RelativeLayout) findViewById(R.id.layStar);

			// The title enters 1.8 s in, the message fades in from 2.8 s and the button from 3.0
			// s, so the text appears one piece after another.
			Animation a = AnimationUtils.loadAnimation(mContext, R.anim.appearup17);
			a.setFillBefore(false);
			a.setStartOffset(1800);
			layStar.setOnClickListener(this);

			mTxtTitle.startAnimation(a);

			txtMessageIntro.startAnimation(getFadeInAnimation(2800, 1000));


			mBtnContinue.startAnimation(getFadeInAnimation(3000, 1000));

			// animation star
			Animation zoomInStar = AnimationUtils.loadAnimation(mContext, R.anim.packcompleted);
			zoomInStar.setFillBefore(false);

			// fade in gift glow, then keep it bouncing
			Animation fadeInGlow = getFadeInAnimation(2000, 500);
			// The glow fades in from 2.0 s to 2.5 s; when that ends its animation is replaced by
			// an endlessly reversing bounce, which is skipped if the bounce resource fails to
			// load.
			fadeInGlow.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					Animation b = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
					if (b != null) {
						b.setRepeatMode(Animation.REVERSE);
						b.setRepeatCount(Animation.INFINITE);
						mImgGiftGlow.setAnimation(b);
					}


				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			layStar.startAnimation(zoomInStar);
			mImgGiftGlow.setAnimation(fadeInGlow);

		} catch (Exception e) {
			// Any setup failure is logged to the server and the screen closes.
			Singleton.getInstance().logToServer("Crash in packselect " + e.toString());
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// The continue button and the star both simply close the screen.
		if (v.getId() == R.id.btnContinue) {
			finish();
		} else if (v.getId() == R.id.layStar) {
			finish();
		}
	}

	/* alpha fade-in after a start offset, kept after it ends */
	public static Animation getFadeInAnimation(int startOffset, int fadeInDuration)
	{
		// Alpha goes from 0 to 1: for example getFadeInAnimation(2800, 1000) holds the view at
		// zero alpha during the 2.8 s offset and reaches full opacity at 3.8 s, and setFillAfter
		// keeps it opaque after that instead of snapping back.
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1f);
		fadeInAnimation.setDuration(fadeInDuration);
		fadeInAnimation.setStartOffset(startOffset);
		fadeInAnimation.setFillAfter(true);
		return fadeInAnimation;
	}

}
