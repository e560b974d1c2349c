/*
 * Asks the player for privacy consent, with the title, body and button labels taken from Singleton
 * fields, and records the answer. Either button, or a preset privacyAction of "yes" or "no", goes
 * through btnYes or btnNo. Those methods write privacyConsent and privacyNpa to shared
 * preferences, set the Singleton's privacyNpa, open MainMenuActivity and finish. Only when the
 * screen is really shown does onCreate also start the ad manager; a privacyContent of "no" skips
 * the screen without asking.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GDPRActivity extends Activity implements View.OnClickListener {
	private Context mContext;

	private Button mBtnContinue;
	private Button mBtnCancel;

	private TextView mTxtTitle;
	private TextView mTxtMessage;
    private TextView mTxtPrivacy;
    
    /**
     * Preferences file written by btnYes and btnNo; it is opened only when an answer is given.
     */
    protected SharedPreferences mSettings;
	
    private LinearLayout layLike;
    private LinearLayout layDontlike;
    private LinearLayout layRatebuttons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen before loading
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mContext = this;
		setContentView(R.layout.activity_gdpr);

		try {


			Singleton s = Singleton.getInstance();
			Typeface typeface = s.getTypeface(4);

			mTxtTitle = (TextView) findViewById(R.id.txtTitle);
			mTxtMessage = (TextView) findViewById(R.id.txtMessage);
			mTxtTitle.setTypeface(typeface);
			mTxtMessage.setTypeface(s.getTypeface(2));

			mBtnContinue = (Button) findViewById(R.id.btnContinue);
			mBtnContinue.setTypeface(typeface);
			mBtnContinue.setOnClickListener(this);

			mBtnCancel = (Button) findViewById(R.id.btnCancel);
			mBtnCancel.setTypeface(typeface);
			mBtnCancel.setOnClickListener(this);


			// animation on continue button
			Singleton singleton = Singleton.getInstance();
			// The continue button zooms back and forth without end; the null checks skip the
			// animation if it or the button is missing.
			Animation zoomIn = AnimationUtils.loadAnimation(mContext, R.anim.bouncingquick);
			
			if (zoomIn != null && mBtnContinue != null) {
				zoomIn.setRepeatMode(Animation.REVERSE);
				zoomIn.setRepeatCount(Animation.INFINITE);
				mBtnContinue.startAnimation(zoomIn);
			}
				
			mTxtPrivacy = (TextView) findViewById(R.id.txtPrivacyPolicy);
			mTxtPrivacy.setOnClickListener(this);

			mTxtMessage.setText(Singleton.getInstance().privacyContent);
            mTxtMessage.setMovementMethod(new ScrollingMovementMethod());

			// An empty label from the Singleton leaves the layout's own button text in place.
			if (!singleton.privacyYes.equals(""))
				mBtnContinue.setText(singleton.privacyYes);
			if (!singleton.privacyNo.equals(""))
				mBtnCancel.setText(singleton.privacyNo);

			mTxtTitle.setText(Singleton.getInstance().privacyTitle);

			// A preset privacyAction answers without user input. Those methods open the main menu
			// and call finish(), so onCreate ends here (the main menu sets up the ad manager).
			if (Singleton.getInstance().privacyAction.equals("yes"))
				btnYes();
			if (Singleton.getInstance().privacyAction.equals("no"))
				btnNo();
			if (isFinishing())
				return;

			// Content equal to "no" skips this screen, and onCreate ends here too.
			if (Singleton.getInstance().privacyContent.equals("no")) {
				// no privacy needed
				Intent i = new Intent(this, MainMenuActivity.class);
				startActivity(i);
				finish();
				return;
			}

			// Reached only when the screen is actually shown to the player, so the ad manager
			// starts here and not on any of the skip paths above.
			singleton.logToServer("Starting admanager");

			// init ad manager
			singleton.initAdManager(this);
            singleton.logToServer("Show GDPRActivity");

		} catch(Exception e) {
			// Any exception during setup is reported through logToServer and the activity closes
			// without opening the main menu.
			Singleton.getInstance().logToServer("Crash in gdpr "+ e.toString());
			finish();
		}

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnContinue) {

			btnYes();
			
		} else if (v.getId() == R.id.btnCancel) {
			btnNo();
		} else if (v.getId() == R.id.txtPrivacyPolicy) {

            // link to website privacy policy
            try {
                // Opens the policy page with a view intent; if no app can handle it, the exception
                // is swallowed and the screen stays as it is.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.gamestudio.example/privacy_policy_app/"));
                startActivity(intent);
            } catch (Exception e) {
            }



        }

	}

	/**
	 * Both answers save privacyConsent as true, so it records that a choice was made; privacyNpa
	 * is false here and true in btnNo, and the same value goes into the Singleton for the current
	 * run. Preference or view errors are swallowed so the main menu still opens and this screen
	 * still finishes.
	 */
	private void btnYes() {
		try {
			mBtnContinue.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
			mTxtMessage.setText("Loading..");

			mSettings = getSharedPreferences("jewelcollapsefile", 0);
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putBoolean("privacyConsent", true).apply();
			editor.putBoolean("privacyNpa", false).apply();

			Singleton.getInstance().privacyNpa = false;
			Singleton.getInstance().logToServer("Privacy Consent");

		} catch(Exception e) {

		}

        // go to main menu
        Intent i = new Intent(this, MainMenuActivity.class);
        startActivity(i);
        finish();
	}

	/**
	 * Same steps as btnYes, except that privacyNpa is stored and set as true and a different
	 * message is logged.
	 */
	private  void btnNo(){

		try {
			mBtnContinue.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
			mTxtMessage.setText("Loading..");

			mSettings = getSharedPreferences("jewelcollapsefile", 0);
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putBoolean("privacyConsent", true).apply();
			editor.putBoolean("privacyNpa", true).apply();

			Singleton.getInstance().privacyNpa = true;
			Singleton.getInstance().logToServer("Privacy NO Consent");


		} catch(Exception e) {

		}

        // go to main menu
        Intent i = new Intent(this, MainMenuActivity.class);
        startActivity(i);
        finish();

	}
}
