/*
 * Shows a generic message screen whose text and labels come from the shared singleton, optionally
 * with a button that opens the app's store page. mActivityExtras is a comma-separated list read by
 * position: title, continue label, extra-button label, and a mode in which "market" makes the
 * extra button visible. Setup failures are logged and close the screen.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MessageActivity extends Activity implements OnClickListener {

	
	private Button btnContinue;
	private Button btnExtra;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		// remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mContext = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);	
		
		
		
		
		Singleton singleton = Singleton.getInstance();

        try {
			Typeface typefaceBold = Singleton.getInstance().getTypeface(2);
			btnContinue = (Button) this.findViewById(R.id.btnContinue);
			btnContinue.setTypeface(typefaceBold);
			btnContinue.setOnClickListener(this);
			btnExtra = (Button) this.findViewById(R.id.btnExtra);
			btnExtra.setTypeface(typefaceBold);
			btnExtra.setOnClickListener(this);

			TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
			TextView txtMessage = (TextView) this.findViewById(R.id.txtMessage);
			txtTitle.setTypeface(singleton.getTypeface(4));
			txtMessage.setTypeface(singleton.getTypeface(2));

			String message = Singleton.getInstance().mActivityMessage;
			if (message != null && !message.equals("")) {
				// RULE: If message contains %s, replace it with # of played
				// levels.
				message = message.replace("%s",
						singleton.getPlayedLevels() + "");
				txtMessage.setText(message);
			} else {
				txtMessage.setText(message);
			}

			// Fewer than four comma-separated fields, or a null extras string, throws here. The
			// catch then closes the screen.
			String[] extras = singleton.mActivityExtras.split(",");
			txtTitle.setText(extras[0]);
			btnContinue.setText(extras[1]);
			btnExtra.setText(extras[2]);

			// Any mode other than market leaves the extra button's visibility as the layout sets
			// it.
			if (extras[3].equals("market")) {
				btnExtra.setVisibility(View.VISIBLE);
			}

			Singleton.getInstance().logToServer(
					"Message Activity message READ "
							+ Singleton.getInstance().mActivityMessage);
		}
		catch(Exception e){
			Singleton.getInstance().logToServer("Crash in mActivityMessage " + e.toString());
			finish();
		}


	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnContinue) {			
			finish();		
		}
		else if (v.getId() == R.id.btnExtra) {
			Singleton.getInstance().logToServer("Askrating SUBMIT");
						
			// Opens this package's store listing through the market: scheme. The flags keep it out
			// of history and place it in its own document task.
			Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			      Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
			      Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						
			try {
			    startActivity(goToMarket);
			} catch (Exception e) {
				Singleton.getInstance().logToServer("Message Gotomarket EXCEPTION");
			}
			finally{
				// finish runs whether or not the store app could be started, so this screen closes
				// after every tap on the extra button.
				finish();
			}			
		}
		
	}

}
