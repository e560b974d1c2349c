/*
 * Shows a static help screen with styled titles and text, plus buttons to leave, compose an email
 * to support, or open the privacy policy in a browser. onCreate styles the views and registers
 * this activity as their click listener. onClick then dispatches on the tapped view's id.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpActivity extends Activity   implements View.OnClickListener {

	Button mBtnContinue;
	ImageView mImgBack;
	Button btnContact;
	Button btnPrivacy;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        mContext = this;

		super.onCreate(savedInstanceState);
		// fullscreen before loading
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_help);

		Singleton s = Singleton.getInstance();
		// Titles use typeface 4 and body text typeface 2, except txtTitle6, which takes the
		// smaller body face.
		Typeface typefaceDefaultSmall = s.getTypeface(2);
		Typeface typeface = s.getTypeface(4);

		mBtnContinue = (Button) findViewById(R.id.btnContinue);
		mBtnContinue.setOnClickListener(this);
		mBtnContinue.setTypeface(typefaceDefaultSmall);
		mImgBack = (ImageView) findViewById(R.id.imgBack);
		mImgBack.setOnClickListener(this);

		TextView txtTitle1 = (TextView) findViewById(R.id.txtTitle1);
		TextView txtTitle2 = (TextView) findViewById(R.id.txtTitle2);
		TextView txtTitle3 = (TextView) findViewById(R.id.txtTitle3);
		TextView txtText1 = (TextView) findViewById(R.id.txtText1);
		TextView txtText2 = (TextView) findViewById(R.id.txtText2);
        TextView txtTitle4 = (TextView) findViewById(R.id.txtTitle4);
        TextView txtText4 = (TextView) findViewById(R.id.txtText4);
		TextView txtTitle5 = (TextView) findViewById(R.id.txtTitle5);
		TextView txtTitle6 = (TextView) findViewById(R.id.txtTitle6);

		txtTitle1.setTypeface(typeface);
		txtTitle2.setTypeface(typeface);
		txtTitle3.setTypeface(typeface);
		txtText1.setTypeface(typefaceDefaultSmall);
		txtText2.setTypeface(typefaceDefaultSmall);
		txtTitle4.setTypeface(typeface);
		txtText4.setTypeface(typefaceDefaultSmall);
		txtTitle5.setTypeface(typeface);
		txtTitle6.setTypeface(typefaceDefaultSmall);

		btnContact = (Button) findViewById(R.id.btnContact);
		btnContact.setTypeface(s.getTypeface(2));
		btnContact.setOnClickListener(this);
        btnPrivacy = (Button) findViewById(R.id.btnPrivacy);
        btnPrivacy.setTypeface(s.getTypeface(2));
        btnPrivacy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The continue button and the back image both just close the screen.
		if (v.getId() == R.id.btnContinue) {
			finish();
		} else if (v.getId() == R.id.imgBack) {
			finish();
		} else if (v.getId() == R.id.btnContact) {
			// send email

			Intent intent = new Intent(Intent.ACTION_SEND);
			// A plain-text send intent with the recipient and subject filled in and an empty body;
			// wrapping it in a chooser has the player pick the email app each time.
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@gamestudio.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Question about Collapse!");
			intent.putExtra(Intent.EXTRA_TEXT, ""); // empty body

			mContext.startActivity(Intent.createChooser(intent, "Select your Email app:"));
        } else if (v.getId() == R.id.btnPrivacy) {

            // link to website privacy policy
            try {
                // Opens the privacy policy page with a view intent; if no app can show it, the
                // exception is caught and nothing happens.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.gamestudio.example/privacy_policy_app/"));
                startActivity(intent);
            } catch (Exception e) {
            }



        }
	}

}
