/*
 * Shows the level list and opens the level the player taps. onCreate binds the views, sends the
 * player to IntroActivity if the level manager is not initialised, and fills the list through
 * updateLevelsListviewTask. Tapping an unlocked row stores its id in mSelectedLevelId and starts
 * loadLevelFromServerTask, which loads that level on a background thread. That task then posts
 * afterLoadLevelFromServerTask to the main-thread handler, which either fades into MainActivity or
 * restores the list with an error toast. onRestart and onResume share the isActivityRestarting
 * flag so that returning to the screen rebuilds the list only once.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LevelSelectListViewActivity extends Activity implements View.OnClickListener {
	TextView mTxtLoading;
	TextView mTxtLoadMessage;
	RelativeLayout mLayMain;
	RelativeLayout mLayLevels;
	RelativeLayout mLayFade;
	LinearLayout mLayLoading;
	TextView mTxtTitle;
	/**
	 * Written by the item-click listener on the UI thread and read by loadLevelFromServerTask on
	 * its background thread.
	 */
	int mSelectedLevelId;
	LocalManager mLM;
	ImageView mImgFreeboosters;
	
	private Context mContext;
	/**
	 * Runs on the UI thread through handler once the server load has returned.
	 */
	final Runnable afterLoadLevelFromServerTask = new Runnable () {
	    public void run() {
	    	Singleton S = Singleton.getInstance(); // singleton class, to organize global variables
	    	// On success the board is built at once, and the fade overlay animates in for 200 ms.
	    	// The 200 ms postDelayed matches that fade, so MainActivity opens when the screen is
	    	// covered.
	    	if (S.getLevelManager().isLoaded()) {
		    	// level successfully loaded from server, initialize this level and go straight to the gameboard
	    		mLayFade.setVisibility(View.VISIBLE);
	    		mLayFade.startAnimation(IntroActivity.getFadeInAnimation(200)); 
	    		S.getLevelManager().initBoardFromArray();
	    		mLayFade.postDelayed(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	// end of the fade, now open the main activity
		    	    	mLayFade.clearAnimation(); 
		    	    	Intent intent = new Intent(LevelSelectListViewActivity.this, MainActivity.class);
		    		    startActivity(intent);
		    	    }
	    		}, 200);
	    	} else {
	    		// On failure the list is shown again so the player can pick another level.
	    		mLayLoading.setVisibility(View.GONE);
	    		mLstLevels.setVisibility(View.VISIBLE);
	    		mLayLevels.setVisibility(View.VISIBLE);
	    		Toast.makeText(mContext, "Connection Error.", Toast.LENGTH_SHORT).show();
	    	}
	    }
	};
		
	ListView mLstLevels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		super.onCreate(savedInstanceState);        
		setContentView(R.layout.activity_levelselectlistview);
		
		mContext = this;
		final Singleton S = Singleton.getInstance(); // singleton class, to organize global variables
		mSelectedLevelId = 1;
		mTxtLoading = (TextView) findViewById(R.id.txtLoading);		
		mTxtLoadMessage = (TextView) findViewById(R.id.txtLoadMessage);
		mLayMain = (RelativeLayout) findViewById(R.id.layMain);
		mLayLevels = (RelativeLayout) findViewById(R.id.layLevels);
		mLayFade = (RelativeLayout) findViewById(R.id.layFade);
		mLayLoading = (LinearLayout) findViewById(R.id.layLoading);
		mLayLoading.setVisibility(View.GONE);
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtTitle.setTypeface(S.getTypeface(2));
			
		Typeface tf = S.getTypeface(2);		
		mLM = S.getLocalManager();
		
		mTxtLoading.setTypeface(tf);
		mTxtLoadMessage.setTypeface(tf);
		mLstLevels = (ListView) findViewById(R.id.lstLevels);	
		mLstLevels.setVisibility(View.VISIBLE);
		
		// IntroActivity is started, but this activity still finishes its own setup and stays in
		// the back stack.
		if (!S.getLevelManager().isInitialised()) {
			startActivity(new Intent(LevelSelectListViewActivity.this,IntroActivity.class));
		}
				
		S.getLevelManager().isSolved();
		updateLevelsListviewTask();
		
		mLayFade.setVisibility(View.GONE);
		
		S.getLevelManager().mNewLevelNr = -1;
		
		mImgFreeboosters = (ImageView) findViewById(R.id.imgFreeboosters);
		if (mImgFreeboosters != null) {
			mImgFreeboosters.setOnClickListener(this);
		}
		if (mImgFreeboosters != null) {
			mImgFreeboosters.setVisibility(View.GONE);
		}
		findViewById(R.id.imgBack).setOnClickListener(this);
		
		S.mForwardToLevelSelectActivity = false;
	}
	
	/**
	 * Set in onRestart, which the platform calls before onStart and onResume when a stopped
	 * activity returns. onResume sees it, skips its own list rebuild because onRestart already did
	 * one, and then clears it.
	 */
	boolean isActivityRestarting;
	
	@Override
	protected void onResume() {
		super.onResume();
		mLayLoading.setVisibility(View.GONE);
		mLstLevels.setVisibility(View.VISIBLE);
		mLayLevels.setVisibility(View.VISIBLE);
		mLayFade.setVisibility(View.GONE);
		Singleton S = Singleton.getInstance(); // singleton class, to organize global variables
		S.mForwardToLevelSelectActivity = false;
		if (!S.getLevelManager().isInitialised()) {
			startActivity(new Intent(LevelSelectListViewActivity.this,IntroActivity.class));
		}

		// The solved flag is cleared each time the screen comes back.
		if (S.getLevelManager().isSolved()) {
			Singleton.getInstance().getLevelManager().setSolved(false);
		}
		if (!isActivityRestarting) {
			updateLevelsListviewTask();
		}
		isActivityRestarting = false;
		
		if (mImgFreeboosters != null) {
			mImgFreeboosters.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isActivityRestarting = true;
		mLayLoading.setVisibility(View.GONE);
		mLstLevels.setVisibility(View.VISIBLE);
		mLayLevels.setVisibility(View.VISIBLE);
		mLayFade.setVisibility(View.GONE);
		Singleton S = Singleton.getInstance(); // singleton class, to organize global variables
		S.mForwardToLevelSelectActivity = false;
		if (!S.getLevelManager().isInitialised()) {
			startActivity(new Intent(LevelSelectListViewActivity.this,IntroActivity.class));
		}

		if (S.getLevelManager().isSolved()) {
			Singleton.getInstance().getLevelManager().setSolved(false);
		}
		updateLevelsListviewTask();
	}
	
    @Override
    public void onDestroy() {
          super.onDestroy();
     }
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * background task run on the UI thread and may touch views.
	 */
	protected Handler handler = new Handler() {
	};
	
	/**
	 * doInBackground runs off the main thread, so the network load does not block the UI; it posts
	 * the follow-up only after loadLevelFromServer returns.
	 */
	class loadLevelFromServerTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			Singleton.getInstance().getLevelManager().loadLevelFromServer(mSelectedLevelId);
			handler.post(afterLoadLevelFromServerTask);
			return null;
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	// load the levels again and display them on the listview
	//
	protected void updateLevelsListviewTask () {
		final Singleton S = Singleton.getInstance(); // singleton class, to organize global variables
		// If the manager returns null, the list keeps its previous adapter and click listener.
		ObjectItem[] objectItem = S.getLevelManager().getLevelsArrayFromSettings(3);		
		if (objectItem != null) {
			LevelSelectAdapter adapter = new LevelSelectAdapter(mContext, R.layout.list_v_level, objectItem);
			mLstLevels.setAdapter(adapter);
			// Scrolls so the last row is selected, e.g. 12 non-null items select index 11.
			int scrollToIndex = adapter.getCount() - 1; // Scroll to the last item
			mLstLevels.setSelection(scrollToIndex);		
			mLstLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The array is fetched again on every click and indexed by the clicked
					// position; a null entry there does nothing.
					ObjectItem[] objectItem = S.getLevelManager().getLevelsArrayFromSettings(3);
					ObjectItem item = objectItem[position];
					if (item != null) {
						if (!item.locked) {
							mSelectedLevelId = item.id;
							new loadLevelFromServerTask().execute((Object) null);
						} else {
				            Toast.makeText(mContext, "To unlock this level, clear the previous levels first!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(final View v) {
		// The free-boosters image does nothing, and the back image closes this screen.
		if (v.getId() == R.id.imgFreeboosters) {
			// the free boosters image was clicked: no action
		} else if (v.getId() == R.id.imgBack) {
			finish();
		}
		
	}
	
}
