/*
 * Shows a full-screen page in a WebView, loaded from the address held in the singleton's
 * mActivityMessage, with a single button that closes the activity. Loading is logged, and any
 * exception while setting up the views is logged and closes the activity.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class AskActivity extends Activity implements View.OnClickListener  { 
	private Context mContext;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window settings come before setContentView, because the title feature must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		mContext = this;

		//Set layout
		setContentView(R.layout.activity_ask);

		try
		{
			Typeface faceMedium = Singleton.getInstance().getTypeface(2);

			mBtnSubmit = (Button) findViewById(R.id.btnSubmit); 
			mBtnSubmit.setTypeface(faceMedium);
			mBtnSubmit.setOnClickListener(this); 

			WebView web =(WebView)findViewById(R.id.webview);
			if (web == null)
			{
				Singleton.getInstance().logToServer("Ask Activity NO WEBVIEW " + Singleton.getInstance().mActivityMessage);
				finish();
			}
			// mActivityMessage is used as the URL to load, and the same value appears in the log
			// lines.
			web.loadUrl(Singleton.getInstance().mActivityMessage);
			web.getSettings().setJavaScriptEnabled(true); 

			Singleton.getInstance().logToServer("Ask Activity message READ " + Singleton.getInstance().mActivityMessage);
		} catch (Exception e) {
			Singleton.getInstance().logToServer("Crash in mActivityMessage " + e.toString());
			finish();
		}

	};

	public void onClick(View v) 
	{
		if (v.getId() == R.id.btnSubmit)
		{
			finish();
		}
	}

}
