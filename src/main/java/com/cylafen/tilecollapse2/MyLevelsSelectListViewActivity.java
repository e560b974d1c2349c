/*
 * Lists the player's own levels in a list and community levels in a grid, both fetched from a
 * server by background tasks. Each task asks the level manager to refresh, then posts a runnable
 * to the handler, and that runnable builds the adapter and switches between the loading text and
 * the list. Tapping an own level opens the editor; tapping a community level or entering a level
 * id downloads that level and opens the game screen. An interstitial ad can show on return from a
 * solved community level, and closing it triggers another refresh of own levels.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

public class MyLevelsSelectListViewActivity extends Activity implements
		OnClickListener {

	private Context mContext;

	GridView mGrdLevels;
	ListView mLstLevels;
	Button mBtnNewLevel;
	Button mBtnPlayLevel;
	TextView mTxtCommunity;

	/**
	 * mSelectedLevelId holds the level chosen from the list or grid, and mEnterLevelId holds the
	 * id typed into the dialog. The download tasks read both on a background thread.
	 */
	int mSelectedLevelId;
	int mEnterLevelId;

	TextView mTxtLoading;

	ObjectItem[] mDataLevels;

	// Handler for posting code to the UI thread.
	protected Handler handler = new Handler() {

	};

	AdListener adListener = new AdListener() {
		public void onAdOpened() {
			Singleton.getInstance().logToServer(
					"show Interstitial Ad MyLevelsSelectActivity");
		}

		// Closing the ad requests the next ad and starts a fresh load of own levels. Its result
		// replaces the loading text.
		public void onAdClosed() {
			Singleton.getInstance().loadAd(mContext);

			updateMyLevelsFromServerTask task = new updateMyLevelsFromServerTask();
			task.execute((Void[]) null);
		}
	};

	ImageView mBtnBack;
	RelativeLayout mLayLevels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_levelselectlistviewtitle);

		mContext = this;

		mSelectedLevelId = 1;
		mTxtLoading = (TextView) findViewById(R.id.txtLoading);
		mLayLevels = (RelativeLayout) findViewById(R.id.layLevels);

		Singleton singleton = Singleton.getInstance();

		Singleton.getInstance().hideSystemUI(getWindow().getDecorView());
		
		Typeface tf = singleton.getTypeface(2);
		
		mTxtLoading.setTypeface(tf);
		mTxtLoading.setText(R.string.loading);

		mLstLevels = (ListView) findViewById(R.id.lstLevels);
		mLstLevels.setVisibility(View.VISIBLE);

		mBtnNewLevel = (Button) findViewById(R.id.btnNewLevel);
		mBtnNewLevel.setTypeface(tf);
		mBtnNewLevel.setOnClickListener(this);
		
		mBtnPlayLevel = (Button) findViewById(R.id.btnPlayLevel);
		mBtnPlayLevel.setTypeface(tf);
		mBtnPlayLevel.setOnClickListener(this);
		
		mBtnBack = (ImageView) this.findViewById(R.id.imgBack);
		mBtnBack.setOnClickListener(this);
		
		TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);	
		txtTitle.setTypeface(singleton.getTypeface(4));
				
		TextView txtDescription = (TextView) this.findViewById(R.id.txtDescription);
		txtDescription.setTypeface(singleton.getTypeface(2));
		
		mTxtCommunity = (TextView) findViewById(R.id.txtCommunity);
		mTxtCommunity.setTypeface(singleton.getTypeface(2));
		// The community caption stays hidden until a community refresh succeeds and its runnable
		// runs.
		mTxtCommunity.setText(singleton.mLevelsCommunityText);
		
		RelativeLayout layHeader = (RelativeLayout) findViewById(R.id.layHeader);
		
		mGrdLevels = (GridView) findViewById(R.id.grdLevels);

		// Async Task to Access the web
		updateMyLevelsFromServerTask task = new updateMyLevelsFromServerTask();
		// Both refreshes start here and report back later through handler posts, so the screen
		// first shows the loading text.
		task.execute((Void[]) null);
		
		mTxtCommunity.setVisibility(View.GONE);
		updateCommunityLevelsFromServerTask task2 = new updateCommunityLevelsFromServerTask();
		task2.execute((Void[]) null);
		
		// The connection check runs after the tasks were started. Without a connection the user
		// sees a toast and the screen closes.
		if (!singleton.isConnected()){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.noconnectionmylevels), Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Each resume shows the loading text and hides the list. Only a successful own-levels
		// refresh, or a failed load by typed id, shows the list again.
		mTxtLoading.setVisibility(View.VISIBLE);
		mLstLevels.setVisibility(View.GONE);
		mTxtLoading.setText(mContext.getResources().getString(
				R.string.loading));

		Singleton singleton = Singleton.getInstance();
		
		// If the level manager is not initialised, the intro screen is opened on top.
		if (!singleton.getLevelManager().isInitialised()){
			Intent intentIntro = new Intent(this, IntroActivity.class);
			startActivity(intentIntro);
		}

		// Show Interstitial Ad when returning from Community Level.
		try {
			// The ad needs all of these: this screen launched a community level (the grid click
			// sets mArcadeFromMainMenu), ads after community levels are enabled, the user is not
			// premium, the level was solved and an ad is loaded. The flag is cleared for any
			// solved level, so one run gives at most one ad, even when no ad was loaded.
			if (singleton.mArcadeFromMainMenu
					&& singleton.adaftercommunitylevel) {

				boolean isPremium = singleton.mPremium;
				if (isPremium) {
				} else {
					if (singleton.getLevelManager().isSolved()) {
						singleton.mArcadeFromMainMenu = false;
						if (singleton.mAdManager.adLoaded) {

							singleton.mAdManager
									.showInterstitialAd(this);
						} else {

						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("custom", ex.toString());
		}
	}

	@Override
	protected void onRestart() {
		// onRestart runs before onResume when the user returns from another screen. A return
		// therefore starts an own-levels refresh while onResume shows the loading state.
		super.onRestart();
		mTxtLoading.setVisibility(View.VISIBLE);
		mLstLevels.setVisibility(View.GONE);
		
		mTxtLoading.setText(mContext.getResources().getString(
				R.string.loading));
		
		Singleton singleton = Singleton.getInstance();
		
		if (!singleton.getLevelManager().isInitialised()){
			Intent intentIntro = new Intent(this, IntroActivity.class);
			startActivity(intentIntro);
		}
		
		updateMyLevelsFromServerTask task = new updateMyLevelsFromServerTask();
		task.execute((Void[]) null);

	}

	public void onDestroy() {
		super.onDestroy();
	}

	class updateMyLevelsFromServerTask extends
			AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {

			Singleton singleton = Singleton.getInstance();

			boolean result = singleton.getLevelManager()
					.updateMyLevelsFromServer();

			// The refresh runs on the background thread. On success the UI work is posted to the
			// handler, because views may only be touched from the main thread. On failure only a
			// log line is written, so the loading text stays.
			if (result) {
				handler.post(afterUpdateMyLevelsFromServer);
			} else {
				Log.v("", "Error");
			}

			return null;
		}
	}
	
	class updateCommunityLevelsFromServerTask extends
	AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {

			Singleton singleton = Singleton.getInstance();
			
			try{
				// Exceptions from the community refresh are swallowed. The caption then stays
				// hidden and no grid adapter is set.
				boolean result = singleton.getLevelManager()
					.updateCommunityLevelsFromServer();

				if (result) {
					handler.post(afterUpdateCommunityLevelsFromServer);
				}
			}
			catch (Exception e){
				
			}

			return null;
		}
	}

	// Runnable after Updating the Level Listview
	final Runnable afterUpdateMyLevelsFromServer = new Runnable() {
		public void run() {

			updateMyLevelsListviewTask();

			mTxtLoading.setVisibility(View.GONE);
			mLstLevels.setVisibility(View.VISIBLE);
			mLayLevels.setVisibility(View.VISIBLE);

			getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);

			// With zero own levels, the list is hidden again and the loading text is reused to
			// show the no-levels message.
			if (Singleton.getInstance().getLevelManager()
					.getNrCustomLevels() == 0) {
				// Hide List and say no Levels yet.
				mLstLevels.setVisibility(View.GONE);

				mTxtLoading.setText(mContext.getResources().getString(
						R.string.nolevelsyet));

				mTxtLoading.setVisibility(View.VISIBLE);

			}
		}
	};
	
	final Runnable afterUpdateCommunityLevelsFromServer = new Runnable() {
		public void run() {

			updateCommunityLevelsListviewTask();
		}
	};

	protected void updateMyLevelsListviewTask() {

		ObjectItem[] result = Singleton.getInstance().getLevelManager()
				.getCustomLevels();

		if (result != null) {
			LevelSelectAdapter adapter = new LevelSelectAdapter(mContext,
					R.layout.list_v_level, result);
			mLstLevels.setAdapter(adapter);

			mLstLevels.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {

					// The click handler reads the custom levels again and indexes them by
					// position. This relies on that array matching the one the adapter was built
					// from. Null entries are ignored.
					ObjectItem[] customlevels = Singleton.getInstance()
							.getLevelManager().getCustomLevels();
					if (customlevels[position] != null) {

						mTxtLoading.setVisibility(View.VISIBLE);
						mLstLevels.setVisibility(View.GONE);


						ObjectItem currentObj = customlevels[position];
						mSelectedLevelId = currentObj.id;

						Intent intent = new Intent(
								MyLevelsSelectListViewActivity.this,
								LevelEditorActivity.class);
						intent.putExtra("levelid", mSelectedLevelId);
						// The id goes both into the intent extra and into the singleton's
						// currentEditorLevelId. The new-level button passes 0 instead.
						Singleton.getInstance().currentEditorLevelId = mSelectedLevelId;
						startActivity(intent);

					}
				}
			});
		}
	}

	protected void updateCommunityLevelsListviewTask() {

		try {
			ObjectItem[] result = Singleton.getInstance().getLevelManager()
					.getCommunityLevels();

			// The caption becomes visible even when the result is null.
			mTxtCommunity.setVisibility(View.VISIBLE);
			
			if (result != null) {
				LevelCommunityAdapter adapter = new LevelCommunityAdapter(mContext,
						R.layout.grid_v_communitylevel, result, 3);
				mGrdLevels.setAdapter(adapter);

				mGrdLevels.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> listView, View view,
							int position, long id) {

						// As with own levels, the array is fetched again and indexed by the
						// clicked position.
						ObjectItem[] communitylevels = Singleton.getInstance()
								.getLevelManager().getCommunityLevels();

						ObjectItem currentObj = communitylevels[position];

						if (currentObj != null) {
							mSelectedLevelId = currentObj.id;
							// This flag lets onResume show an interstitial when the player comes
							// back after solving this level.
							Singleton.getInstance().mArcadeFromMainMenu = true;
							startLevel();
						}
					}
				});
				
				// The grid fades in over 400 ms, with no delay, each time it is filled.
				Animation fadeInAnimation = getFadeInAnimation(0, 400);
				mGrdLevels.startAnimation(fadeInAnimation);
			}
		} catch (Exception e) {

		}
	}
	
    /**
     * Same fade helper as on the pack-finished screen: alpha goes from 0 to 1 after offset ms,
     * over duration ms, and holds the opaque end state.
     */
    public static Animation getFadeInAnimation(int offset, int duration) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setStartOffset(offset);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Called from a grid click. The level download runs in a background task, which hands the
	 * result back to the UI thread.
	 */
	public void startLevel() {

		startLevelTask task = new startLevelTask();
		task.execute((Void[]) null);
	}

	// Loads the community level chosen in the grid
	class startLevelTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {

			Singleton singleton = Singleton.getInstance();
			// The download result is not returned. The runnable checks the level manager's loaded
			// state instead, so a failed download is reported there.
			singleton.getLevelManager()
					.loadCustomLevelFromServer(mSelectedLevelId);

			handler.post(afterStartLevelTask);

			return null;
		}
	}

	// Runnable after loading the community level chosen in the grid
	final Runnable afterStartLevelTask = new Runnable() {
		public void run() {

			Singleton singleton = Singleton.getInstance();
			LevelManager levelManager = singleton.getLevelManager();

			// Play Level
			if (levelManager.isLoaded() && levelManager.getObjectItem() != null) {

				singleton.getLevelManager().initBoardFromArray();

				singleton.getSoundManager().stopMusic(0);
				Intent intent = new Intent(
						MyLevelsSelectListViewActivity.this,
						MainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "Connection Error.", Toast.LENGTH_SHORT)
						.show();
			}

			// The play is logged whether or not the level loaded.
			singleton.logToServer("PLAY COMMUNITY" + mSelectedLevelId);
		}
	};

	// Loads the level with the entered ID
	class loadCustomLevelFromServerTask extends
			AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {

			Singleton singleton = Singleton.getInstance();
			singleton.getLevelManager()
					.loadCustomLevelFromServer(mEnterLevelId);

			handler.post(afterLoadCustomLevelFromServerTask);

			return null;
		}
	}

	// Runnable after loading a custom level from the server
	final Runnable afterLoadCustomLevelFromServerTask = new Runnable() {
		public void run() {

			Singleton singleton = Singleton.getInstance();

			// Play Level

			if (singleton.getLevelManager().isLoaded()) {

				singleton.getLevelManager().initBoardFromArray();

				Intent intent = new Intent(
						MyLevelsSelectListViewActivity.this,
						MainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "Level could not be loaded.",
						Toast.LENGTH_SHORT).show();

				mTxtLoading.setVisibility(View.GONE);
				mLstLevels.setVisibility(View.VISIBLE);

			}

		}
	};

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnNewLevel) {

			mTxtLoading.setText(R.string.creatingnewlevel);
			mTxtLoading.setVisibility(View.VISIBLE);
			mLstLevels.setVisibility(View.GONE);

			// The editor gets id 0 here, whereas tapping an existing level passes that level's id.
			Singleton.getInstance().currentEditorLevelId = 0;

			Intent intent = new Intent(MyLevelsSelectListViewActivity.this,
					LevelEditorActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.imgBack) {
			finish();
		} else if (v.getId() == R.id.btnPlayLevel) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Enter Level ID");

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			// The phone keypad still allows non-digits, and empty input throws on parse. That
			// lands in the catch below with a toast, before the list is hidden.
			input.setInputType(InputType.TYPE_CLASS_PHONE);

			alert.setView(input).setMessage(
					"Received a Level ID? Enter it here to play the level.");

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						
						mEnterLevelId = Integer.parseInt(input.getText()
								.toString());

						// A valid number hides the list behind the loading text before the
						// download task starts. The task reads mEnterLevelId on its own thread.
						mTxtLoading.setVisibility(View.VISIBLE);
						mLstLevels.setVisibility(View.GONE);

						loadCustomLevelFromServerTask task = new loadCustomLevelFromServerTask();
						task.execute((Void[]) null);

					} catch (Exception e) {
						Toast.makeText(mContext, "Level could not be loaded.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
							dialog.cancel();
						}
					});

			alert.show();
		}
	}
}
