/*
 * Asks the player to rate the game. Three animated choices switch the screen's panels. "Like" and
 * "okay" reveal the layLike panel, whose submit button opens the app's store page. "Don't like"
 * reveals a feedback form, whose send button logs the typed text through the singleton's server
 * log. Every choice is logged, and any failure while building the views logs the error and closes
 * the activity.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AskRatingActivity extends Activity implements View.OnClickListener  { 
	private Context mContext;
	private TextView mTxtMessage;
	private TextView mTxtTitle;
	private Button mBtnSubmit;
	private Button mBtnCancel;
	private Button mBtnSend;
	private Button mBtnDontlikeCancel;
	private LinearLayout layLike;
	private LinearLayout layDontlike;
	private LinearLayout layRatebuttons;
	private EditText edtFeedback;
	private TextView txtMessageIntro;


	private LinearLayout imgLike;
	private LinearLayout imgOkay;
	private LinearLayout imgDontlike;
	protected SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window settings come before setContentView, because the title feature must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		mContext = this;

		//Set layout
		setContentView(R.layout.activity_askrating);

		try
		{
			Typeface faceMedium = Singleton.getInstance().getTypeface(2);
			mTxtTitle = (TextView) findViewById(R.id.txtTitle);
			mTxtMessage = (TextView) findViewById(R.id.txtMessage);
			mTxtTitle.setTypeface(faceMedium);
			Typeface face = Singleton.getInstance().getTypeface(4);
			mTxtMessage.setTypeface(face);

			txtMessageIntro = (TextView) findViewById(R.id.txtMessageIntro);
			txtMessageIntro.setTypeface(faceMedium);

			((TextView) findViewById(R.id.txtLike)).setTypeface(faceMedium);
			((TextView) findViewById(R.id.txtOkay)).setTypeface(faceMedium);
			((TextView) findViewById(R.id.txtDontlike)).setTypeface(faceMedium);

			edtFeedback = (EditText) findViewById(R.id.edtFeedback); 

			mBtnSubmit = (Button) findViewById(R.id.btnSubmit); 
			mBtnSubmit.setTypeface(faceMedium);
			mBtnSubmit.setOnClickListener(this); 

			mBtnCancel = (Button) findViewById(R.id.btnCancel); 
			mBtnCancel.setTypeface(faceMedium);
			mBtnCancel.setOnClickListener(this); 

			mBtnSend = (Button) findViewById(R.id.btnSend); 
			mBtnSend.setTypeface(faceMedium);
			mBtnSend.setOnClickListener(this); 

			mBtnDontlikeCancel = (Button) findViewById(R.id.btnDontlikeCancel); 
			mBtnDontlikeCancel.setTypeface(faceMedium);
			mBtnDontlikeCancel.setOnClickListener(this); 

			imgLike = (LinearLayout)findViewById(R.id.layBtnLike);
			imgLike.setOnClickListener(this);
			imgOkay = (LinearLayout)findViewById(R.id.layBtnOkay);
			imgOkay.setOnClickListener(this);
			imgDontlike = (LinearLayout)findViewById(R.id.layBtnDontlike);
			imgDontlike.setOnClickListener(this);

			// Each choice gets its own animation resource, so the three choices appear one after
			// another rather than together.
			Animation animText = AnimationUtils.loadAnimation
			        (getApplicationContext(), R.anim.appearup6);
			if ((animText != null) && (imgLike != null))
			{
				// Start the animation.
				imgLike.startAnimation(animText);
			} 

		    animText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appearup7);

			if ((animText != null) && (imgOkay != null))
			{
				// Start the animation.
				imgOkay.startAnimation(animText);
			} 

			animText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appearup8);


			if ((animText != null) && (imgDontlike != null))
			{
				// Start the animation.
				imgDontlike.startAnimation(animText);
			} 

		    layLike = (LinearLayout) findViewById(R.id.layLike);
		    layDontlike = (LinearLayout) findViewById(R.id.layDontlike);

		    layRatebuttons = (LinearLayout) findViewById(R.id.ratebuttons);

			mTxtMessage.setText(Singleton.getInstance().mAskRatingMessage); 
			// Every "%s" in the intro text is replaced by the count of played levels; "%s levels"
			// with 12 played becomes "12 levels".
			txtMessageIntro.setText(Singleton.getInstance().mAskRatingMessageIntro.replace("%s", "" + Singleton.getInstance().getPlayedLevels())); 

			ImageView img = (ImageView) findViewById(R.id.imgGift);

	        Animation anim = new AlphaAnimation(0.0f, 1.0f);
	        // Without fill-after, the image would snap back to transparent when the one-second
	        // fade ends.
	        anim.setFillAfter( true ); //Needed to keep the result of the animation
	        anim.setDuration(1000); 
	        anim.setRepeatMode(0);
	        anim.setRepeatCount(0);
	        img.startAnimation(anim);


		} catch (Exception e) {
			Singleton.getInstance().logToServer("Crash in askrating " + e.toString());
			finish();
		}

	};

	public void onClick(View v) 
	{
		if (v.getId() == R.id.btnSubmit)
		{
			Singleton.getInstance().logToServer("Askrating SUBMIT");
			// The store page is addressed by this app's own package name, so the link follows the
			// package the app is installed under.
			Uri marketUri = Uri.parse("market://details?id=" + mContext.getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			// NO_HISTORY keeps the store screen off the back stack. MULTIPLE_TASK with
			// NEW_DOCUMENT opens it in a separate task.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(marketIntent);

		} catch (Exception e) {
			Singleton.getInstance().logToServer("CRASH Askrating " + e.toString());
		} finally {
			finish();
		}
		} else if (v.getId() == R.id.btnCancel || v.getId() == R.id.btnDontlikeCancel)
		{
			Singleton.getInstance().logToServer("Askrating NO THANKS");
			finish();
		} else if (v.getId() == R.id.layBtnLike)
		{
			Singleton.getInstance().logToServer("Askrating LOVE");
			layLike.setVisibility(View.VISIBLE);
			layRatebuttons.setVisibility(View.GONE);
			txtMessageIntro.setVisibility(View.GONE);
			mTxtTitle.setVisibility(View.GONE);
		} else if (v.getId() == R.id.layBtnOkay)
		{
			Singleton.getInstance().logToServer("Askrating LIKE");
			layLike.setVisibility(View.VISIBLE);
			layRatebuttons.setVisibility(View.GONE);
			txtMessageIntro.setVisibility(View.GONE);
			mTxtTitle.setVisibility(View.GONE);
		} else if (v.getId() == R.id.layBtnDontlike)
		{
			Singleton.getInstance().logToServer("Askrating DONT LIKE");
			// The title stays visible here with new text, while the positive branches hide it.
			mTxtTitle.setText("Thanks for the feedback!");
			layDontlike.setVisibility(View.VISIBLE);
			layRatebuttons.setVisibility(View.GONE);
			txtMessageIntro.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btnSend)
		{
			try
			{ 
				// The feedback is sent only as part of a server log line. If reading the field
				// fails, a fixed message is logged instead, and the activity closes either way.
				String txt = edtFeedback.getText().toString();
				Singleton.getInstance().logToServer("Askrating: " + txt);
			} catch (Exception  e)
			{
				Singleton.getInstance().logToServer("Askrating: crash on send");
			} 
			finish();
		}
	}

}
