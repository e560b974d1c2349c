/*
 * Shows the list of community levels and loads the one the player picks. On create, restart and
 * resume, the screen shows the loading text, hides the list and starts
 * updateCommunityLevelsFromServerTask. That task calls the level manager off the UI thread and
 * posts either afterUpdateCustomLevelsFromServer or an error text through handler. A row click
 * stores the level id in mSelectedLevelId and starts loadCustomLevelFromServerTask.
 * afterLoadLevelFromServerTask then checks the level manager's loaded state and either builds the
 * board and opens MainActivity or brings the list back with a toast. Level data lives in the
 * Singleton's LevelManager, not in this activity.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists community levels from the server. The loading text shows until a fetch succeeds, then the
 * list appears; a failed fetch says so in its place. Picking a row downloads that level and opens
 * MainActivity.
 */
public class CustomLevelSelectListViewActivity extends Activity implements View.OnClickListener {

    /**
     * The wrapper layout and the list are shown and hidden together, always opposite the loading
     * text: the text shows while work runs, and the layout and list show once levels are ready.
     */
    RelativeLayout mLayLevels;
    TextView mTxtLoading;
    ListView mLstLevels;

    private Context mContext;
    ObjectItem[] mDataLevels;
    /**
     * Id of the row last tapped, set on the UI thread before loadCustomLevelFromServerTask starts
     * and read by that task on its worker thread; starts at 1.
     */
    int mSelectedLevelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fullscreen before loading
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_levelselectlistviewtitle);
        mContext = this;
        mSelectedLevelId = 1;
        mTxtLoading = (TextView) findViewById(R.id.txtLoading);
        mLayLevels = (RelativeLayout) findViewById(R.id.layLevels);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The loading text spans the full display width at 100 px tall, with its top near
        // mid-screen; the division runs first on integers, so a 1918 px high display gives 1918 /
        // 4 = 479, times 2 = 958 rather than 959.
        RelativeLayout.LayoutParams layoutParamsLoading = new RelativeLayout.LayoutParams(display.getWidth(), 100);
        layoutParamsLoading.leftMargin = 0;
        layoutParamsLoading.topMargin = display.getHeight() / 4 * 2;
        mTxtLoading.setLayoutParams(layoutParamsLoading);

        Singleton s = Singleton.getInstance();
        Typeface typeface = s.getTypeface(1);
        mTxtLoading.setTypeface(typeface);

        mLstLevels = (ListView) findViewById(R.id.lstLevels);

        // hide while loading
        mTxtLoading.setVisibility(View.VISIBLE);
        mLstLevels.setVisibility(View.GONE);
        mLayLevels.setVisibility(View.GONE);
        mTxtLoading.setText(R.string.loading);

        // set header background color
        RelativeLayout layHeader = (RelativeLayout) findViewById(R.id.layHeader);
        layHeader.setBackgroundColor(Color.parseColor("#7abdf1")); // Blue
        TextView txtNewLevel = (TextView) findViewById(R.id.btnNewLevel);
        // This screen only lists server levels, so the header's new-level button is hidden.
        txtNewLevel.setVisibility(View.GONE);

        // The list stays hidden until afterUpdateCustomLevelsFromServer runs. If the fetch reports
        // false, the loading text says "Connection Error." instead.
        new updateCommunityLevelsFromServerTask().execute(new Object[]{null});

    }

    /**
     * Each return to the foreground hides the list again and refetches it from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // hide while loading
        mTxtLoading.setVisibility(View.VISIBLE);
        mLstLevels.setVisibility(View.GONE);
        mLayLevels.setVisibility(View.GONE);
        mTxtLoading.setText("Loading..");

        Singleton s = Singleton.getInstance();
        LevelManager levelManager = s.getLevelManager();
        // When the level manager is not initialised the intro is opened on top, but this method
        // still goes on to start the fetch.
        if (!levelManager.isInitialised()) {
            // we have no level data, go to intro
            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);
        }

        new updateCommunityLevelsFromServerTask().execute(new Object[]{null});

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // hide while loading
        mTxtLoading.setVisibility(View.VISIBLE);
        mLstLevels.setVisibility(View.GONE);
        mLayLevels.setVisibility(View.GONE);
        mTxtLoading.setText("Loading..");

        Singleton s = Singleton.getInstance();
        LevelManager levelManager = s.getLevelManager();
        if (!levelManager.isInitialised()) {
            // we have no level data, go to intro
            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);
        }

        new updateCommunityLevelsFromServerTask().execute(new Object[]{null});

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * background tasks run on the UI thread, where views may be changed.
     */
    protected Handler handler = new Handler() {
    };

    /**
     * Runs on the UI thread after a successful fetch. If getCommunityLevels returns null, the list
     * method returns without setting an adapter, but the list is still made visible.
     */
    final Runnable afterUpdateCustomLevelsFromServer = new Runnable() {
        public void run() {
            // update and show list of levels
            updateCustomLevelsListviewTask();

            mTxtLoading.setVisibility(View.GONE);
            mLstLevels.setVisibility(View.VISIBLE);
            mLayLevels.setVisibility(View.VISIBLE);

        }

    };

    // background task 1
    class updateCommunityLevelsFromServerTask extends AsyncTask {
        /**
         * Runs on an AsyncTask worker thread; no onPostExecute is defined, so all UI work is sent
         * through handler and the returned null is not used.
         */
        @Override
        protected Object doInBackground(Object... params) {

            final Singleton s = Singleton.getInstance();
            LevelManager levelManager = s.getLevelManager();
            Log.v("", "updatCustomeLevelsFromServerTask");

            // This is a blocking server call on the worker thread. A false result is logged and
            // shown in place of the loading text.
            final boolean result = levelManager.updateCommunityLevelsFromServer();
            // run this on ui thread
            if (result == true) {
                handler.post(afterUpdateCustomLevelsFromServer);

            } else {
                // error
                Log.v("", "Error");
                handler.post(new Runnable() {
                    public void run() {
                        mTxtLoading.setText("Connection Error.");
                    }
                });
            }

            return null;
        }
    }

    /**
     * Builds the adapter from the level manager's current community levels with the list_v_level
     * row layout and attaches the click handler. The handler reads getCommunityLevels again at
     * click time and indexes it by position, so that array must still match the rows shown.
     */
    protected void updateCustomLevelsListviewTask() {
        Singleton s = Singleton.getInstance();
        LevelManager levelManager = s.getLevelManager();
        ObjectItem[] data = levelManager.getCommunityLevels();
        if (data == null)
            return;
        Log.d("a", "updateCustomLevelsListviewTask " + "");

        LevelSelectAdapter adapter = new LevelSelectAdapter(mContext, R.layout.list_v_level, data);

        mLstLevels.setAdapter(adapter);

        mLstLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Singleton s = Singleton.getInstance();
                LevelManager levelManager = s.getLevelManager();

                ObjectItem[] data = levelManager.getCommunityLevels();
                // A null entry at the tapped position is ignored, leaving the list on screen.
                final ObjectItem item = data[position];
                if (item == null)
                    return;
                s.getSoundManager();
                // loading level msg
                mTxtLoading.setText("Loading '" + item.name + "'..");
                mTxtLoading.setVisibility(View.VISIBLE);
                mLstLevels.setVisibility(View.GONE);
                mLayLevels.setVisibility(View.GONE);

                // The id must be stored before the task starts, since the task takes it from this
                // field rather than from its parameters.
                mSelectedLevelId = item.id;
                Log.v("onItemClick", "mSelectedLevelId " + mSelectedLevelId);

                // load level on thread
                new loadCustomLevelFromServerTask().execute(new Object[]{null});
            }
        });

    }

    // background task 2
    class loadCustomLevelFromServerTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            Singleton s = Singleton.getInstance();
            // The boolean result is not used here; afterLoadLevelFromServerTask decides success
            // from the level manager's loaded state instead.
            s.getLevelManager().loadCustomLevelFromServer(mSelectedLevelId).booleanValue();

            // Posted whether or not the download worked, so the UI always leaves the loading text.
            handler.post(afterLoadLevelFromServerTask);

            return null;
        }
    }

    /**
     * On success the board is built from the loaded data before MainActivity starts; this activity
     * is not finished, so it stays beneath the game. On failure the list comes back with a short
     * toast.
     */
    final Runnable afterLoadLevelFromServerTask = new Runnable() {
        public void run() {
            Singleton s = Singleton.getInstance();
            LevelManager levelManager = s.getLevelManager();
            if (levelManager.isLoaded()) {
                // level loaded, init game
                levelManager.initBoardFromArray();

                // go to game activity
                Intent i = new Intent(CustomLevelSelectListViewActivity.this, MainActivity.class);
                startActivity(i);
            } else {
                // loading failed
                mTxtLoading.setVisibility(View.GONE);
                mLstLevels.setVisibility(View.VISIBLE);
                mLayLevels.setVisibility(View.VISIBLE);

                Toast toast = Toast.makeText(mContext, "Sorry, level not available.", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    };

}
