/*
 * Lets the player edit a tile board, name it, set its par and pick a background, then save it to
 * the server and play it. onCreate builds the fullscreen screen, scales the shared bitmaps to the
 * editor view and wires the controls to this activity's click and touch handlers. Each onResume
 * hides the board and starts a background task that loads either a new level (when the shared
 * editor level id is 0) or the stored one. That task posts a Runnable to handler, which fills the
 * editor and fields on the main thread and sets mLoaded. Saving is skipped until then; a
 * successful save hands the edited board to the shared LevelManager and opens MainActivity.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Serves as the click listener for the buttons, the twelve background swatches and the name field,
 * and as the touch listener for the editor view and both text fields.
 */
public class LevelEditorActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private Context mContext;
    /**
     * Board view, hidden until a level has loaded; its tile and board widths are used to scale the
     * shared bitmaps.
     */
    private DrawView mEditorView;
    /**
     * Set to true only in the after-load Runnables, when LevelManager reports a loaded level;
     * onClick does not start a save while it is false.
     */
    private boolean mLoaded;
    private LinearLayout mLayBackgrounds;
    private EditText edtName,edtPar;
    private ImageView bg1,bg2,bg3,bg4,bg5,bg6,bg7,bg8,bg9,bg10,bg11,bg12;
    private ImageView mBtnBack,mBtnSave,mBtnHelp,mBtnErase,mBtnDraw,mBtnFill,mBtnBackground;
    private TextView txtLoading;
    /**
     * mName and mBackground hold the values that the save task and afterSaveLevelToServerTask
     * read; mBackground is either a swatch key or the loaded level's background.
     */
    private String mName,mBackground;
    private int mPar;


    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it from
     * doInBackground run on the UI thread, where views may be changed.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // permitAll lifts every StrictMode check for this thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try
        {
            getIntent();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Singleton.getInstance().hideSystemUI(getWindow().getDecorView());

            Singleton singleton = Singleton.getInstance();
            // Level id chosen before this screen opened; 0 means a new level is requested.
            mLevelId = singleton.currentEditorLevelId;

            Typeface customFont;
            customFont = singleton.getTypeface(2);

            setContentView(R.layout.activity_leveleditor);

            mEditorView = (DrawView) findViewById(R.id.editorView);
            // Editor touches are routed through onTouch below rather than handled by the view's
            // own listener.
            mEditorView.setOnTouchListener(this);
            mEditorView.setVisibility(View.GONE);

            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // Height-to-width ratio in pixels; for example, 1200 x 1000 gives 1.2, which takes the
            // branch below.
            float ratio = (float)displayMetrics.heightPixels / (float)displayMetrics.widthPixels;

            // Less elongated screens: place the board below the name row with side margins
            if (ratio < 1.28)
            {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins are 5% of the screen width on each side, for example 50 px each on a
                // 1000 px wide screen.
                param.setMargins((int) (displayMetrics.widthPixels * 0.05f),0,(int) (displayMetrics.widthPixels * 0.05f),0);
                param.addRule(RelativeLayout.BELOW, R.id.layName);
                mEditorView.setLayoutParams(param);
            }
            
            Log.v("","ration "+ratio);


            // Init main bitmaps
            singleton.getBitmapManager().setResources(mContext.getResources());
            singleton.getBitmapManager().initBitmaps();
            // Bitmaps are scaled to the editor view's current tile width and board width, with the
            // remaining arguments passed as fixed values.
            singleton.getBitmapManager().scaleBitmaps(mEditorView.mTileWidth,0,0,null,100,mEditorView.mBoardWidth);

            mLoaded = false;

            mBtnSave =(ImageView) findViewById(R.id.btnSave);
            mBtnSave.setOnClickListener(this);
            mBtnHelp =(ImageView) findViewById(R.id.btnHelp);
            mBtnHelp.setOnClickListener(this);
            mBtnBack =(ImageView) findViewById(R.id.btnBack);
            mBtnBack.setOnClickListener(this);

            mBtnErase =(ImageView) findViewById(R.id.btnErase);
            mBtnErase.setOnClickListener(this);
            mBtnDraw =(ImageView) findViewById(R.id.btnDraw);
            mBtnDraw.setOnClickListener(this);
            mBtnFill =(ImageView) findViewById(R.id.btnFill);
            mBtnFill.setOnClickListener(this);

            mBtnBackground =(ImageView) findViewById(R.id.mBtnBackground);
            mBtnBackground.setOnClickListener(this);

            mBtnHelp =(ImageView) findViewById(R.id.btnHelp);
            mBtnHelp.setOnClickListener(this);

            bg1 =(ImageView) findViewById(R.id.bg1);bg1.setOnClickListener(this);
            bg2 =(ImageView) findViewById(R.id.bg2);bg2.setOnClickListener(this);
            bg3 =(ImageView) findViewById(R.id.bg3);bg3.setOnClickListener(this);
            bg4 =(ImageView) findViewById(R.id.bg4);bg4.setOnClickListener(this);
            bg5 =(ImageView) findViewById(R.id.bg5);bg5.setOnClickListener(this);
            bg6 =(ImageView) findViewById(R.id.bg6);bg6.setOnClickListener(this);
            bg7 =(ImageView) findViewById(R.id.bg7);bg7.setOnClickListener(this);
            bg8 =(ImageView) findViewById(R.id.bg8);bg8.setOnClickListener(this);
            bg9 =(ImageView) findViewById(R.id.bg9);bg9.setOnClickListener(this);
            bg10 =(ImageView) findViewById(R.id.bg10);bg10.setOnClickListener(this);
            bg11 =(ImageView) findViewById(R.id.bg11);bg11.setOnClickListener(this);
            bg12 =(ImageView) findViewById(R.id.bg12);bg12.setOnClickListener(this);


            txtLoading =(TextView) findViewById(R.id.txtLoading);
            txtLoading.setTypeface(singleton.getTypeface(2));
            TextView txtBackground =(TextView) findViewById(R.id.txtBackground);
            txtBackground.setTypeface(singleton.getTypeface(2));
            edtName =(EditText) findViewById(R.id.edtName);
            edtName.setTypeface(customFont);
            edtName.setOnTouchListener(this);
            edtName.setOnClickListener(this);

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);

            edtPar =(EditText) findViewById(R.id.edtPar);
            edtPar.setTypeface(customFont);
            edtPar.setOnTouchListener(this);
            mLayBackgrounds =(LinearLayout) findViewById(R.id.mLayBackgrounds);
            // The background picker opens only through mBtnBackground and closes again when a
            // swatch is chosen.
            mLayBackgrounds.setVisibility(View.GONE);

            singleton.currentEditorLevelId = mLevelId;

            SharedPreferences prefs;
            prefs = mContext.getSharedPreferences("jewelcollapsefile", Context.MODE_PRIVATE);
            // commit writes the flag synchronously before onCreate continues.
            prefs.edit().putBoolean("startedEditor", true).commit();
        }
        catch (Exception ex)
        {
            // Any failure while building the screen shows a toast and closes the activity.
            Toast.makeText(mContext, "Sorry, an unexpected error has occured.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    /**
     * A click listener for all buttons
     * @param view
     */
    @Override
    public void onClick(final View view) {
        try
        {
            if (view.getId() == R.id.btnSave)
            {
                mName = edtName.getText().toString();
                // parseInt throws on an empty or non-numeric field, so the catch at the end shows
                // the error toast and nothing is saved. Values above 99 are cut to 99; for
                // example, 150 becomes 99.
                mPar = Integer.parseInt(edtPar.getText().toString());
                if (mPar > 99) mPar = 99;

                // Before the first load finishes, a click only reads the two fields.
                if (mLoaded)
                {
                    // A new task is made per click because an AsyncTask instance can be executed
                    // only once.
                    saveLevelToServerTask task = new saveLevelToServerTask();
                    task.execute((Void) null);
                    Toast.makeText(mContext, "Loading..", Toast.LENGTH_SHORT).show();
                }
            }
            else if (view.getId() == R.id.btnErase)
            {
                // Each tool button sets the view's mode and swaps all three icons, so only the
                // chosen tool shows its active drawable.
                mEditorView.setMode(DrawView.MODE_ERASE);
                mBtnErase.setImageDrawable(getResources().getDrawable(R.drawable.iconerase_active, getApplicationContext().getTheme()));
                mBtnDraw.setImageDrawable(getResources().getDrawable(R.drawable.icondraw, getApplicationContext().getTheme()));
                mBtnFill.setImageDrawable(getResources().getDrawable(R.drawable.iconfill, getApplicationContext().getTheme()));
            }
            else if (view.getId() == R.id.btnDraw){
                mEditorView.setMode(DrawView.MODE_DRAW);
                mBtnErase.setImageDrawable(getResources().getDrawable(R.drawable.iconerase, getApplicationContext().getTheme()));
                mBtnDraw.setImageDrawable(getResources().getDrawable(R.drawable.icondraw_active, getApplicationContext().getTheme()));
                mBtnFill.setImageDrawable(getResources().getDrawable(R.drawable.iconfill,getApplicationContext().getTheme()));
            }
            else if (view.getId() == R.id.btnFill){
                mEditorView.setMode(DrawView.MODE_FILL);
                mBtnErase.setImageDrawable(getResources().getDrawable(R.drawable.iconerase, getApplicationContext().getTheme()));
                mBtnDraw.setImageDrawable(getResources().getDrawable(R.drawable.icondraw, getApplicationContext().getTheme()));
                mBtnFill.setImageDrawable(getResources().getDrawable(R.drawable.iconfill_active, getApplicationContext().getTheme()));
            }
            else if (view.getId() == R.id.btnHelp)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Help");
                String helpText =  "Welcome to the Level Studio.\n\nSelect a color at the bottom row of tiles and draw on the screen, then click 'Play Level'.\n\nYou can share your levels by sharing the Level ID. Any levels you have made, may be used as official levels in Collapse!";
                builder.setMessage(helpText).setCancelable(false).setPositiveButton("ok", null);
                builder.show();
            }
            else if (view.getId() == R.id.edtName)
            {
                String s = edtName.getText().toString();
                // Clears the default name on tap so the player need not delete it; any other name
                // is kept.
                if (s.equals("Untitled Level"))
                {
                    edtName.setText("");
                }
            }
            else if (view.getId() == R.id.mBtnBackground)
            {
                mLayBackgrounds.setVisibility(View.VISIBLE);
            }
            else if (view.getId() == R.id.bg1)
            {
                // Each swatch stores its background key, which the save path appends to the theme
                // string, and closes the picker.
                mBackground = "arcade";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg2)
            {
                mBackground = "water";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg3)
            {
                mBackground = "starsdark";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg4)
            {
                mBackground = "hairspray";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg5)
            {
                mBackground = "ice";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg6)
            {
                mBackground = "starslight";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg7)
            {
                mBackground = "pyramids";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg8)
            {
                mBackground = "diamonds";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg9)
            {
                mBackground = "hex";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg10)
            {
                mBackground = "skyline";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg11)
            {
                mBackground = "rainbow";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.bg12)
            {
                mBackground = "park2";
                mLayBackgrounds.setVisibility(View.GONE);
            }
            else if (view.getId() == R.id.btnBack){
                finish();
            }

        }
        catch (Exception ex)
        {
            // Catches failures from any branch, including the par parse above, and keeps the
            // editor open.
            Toast.makeText(mContext, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Editor touches are passed to the view with integer coordinates and consumed; returning
        // false for the text fields leaves their normal focus and typing behaviour in place.
        if(view.getId() == R.id.editorView)
        {
            mEditorView.onTouch(motionEvent, (int) motionEvent.getX(),(int) motionEvent.getY());
            return true;
        }
        else
            return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns to the loading state each time the screen comes back, because the level is
        // fetched again below.
        mEditorView.setVisibility(View.GONE);
        txtLoading.setVisibility(View.VISIBLE);

        mLevelId = Singleton.getInstance().currentEditorLevelId;
        if (mLevelId == 0)
        {
            loadNewLevelFromServerTask task = new loadNewLevelFromServerTask();
            task.execute((Void) null);
        }
        else
        {
            // The custom-load task reads the id back from LevelManager rather than from this
            // activity, so it must be stored there first.
            Singleton.getInstance().getLevelManager().mLevelId = mLevelId;
            loadCustomLevelFromServerTask task = new loadCustomLevelFromServerTask();
            task.execute((Void) null);
        }

        Singleton.getInstance().getLevelManager().setSolved(false);

        try
        {
            // Failures while reinitialising the bitmap manager are ignored so that resuming still
            // completes.
            Singleton.getInstance().initBitmapManager(true);
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Save Level Task
     */
    class saveLevelToServerTask extends AsyncTask<Void, Void, Void> {
        // Saves the level to the server off the UI thread
        @Override
        protected Void doInBackground(Void... params) {
            LevelManager levelManager = Singleton.getInstance().getLevelManager();
            // Runs on the background thread; the returned flag decides which Runnable is posted to
            // the main thread.
            boolean saved = levelManager.saveLevelToServer(mName, mPar, mBackground);
            // The level is played only once the server has stored it.
            if (saved) {
                handler.post(afterSaveLevelToServerTask);
            } else {
                // The failure toast is posted too, so that it is shown from the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "Sorry, something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
    /**
     * Runs on the main thread after a successful save. It copies the name, the par and a theme
     * string ending in the chosen background key into the editor's board, passes that board to
     * LevelManager and starts MainActivity.
     */
    final Runnable afterSaveLevelToServerTask = new Runnable() {
        public void run() {
            Singleton singleton = Singleton.getInstance();
            LevelManager levelManager  = Singleton.getInstance().getLevelManager();
            Board board = mEditorView.getBoard();
            board.setLevelName(mName);
            board.setPar(mPar);
            // The colour entries are fixed; only the last comma-separated entry changes with the
            // chosen background.
            board.setTheme("#fdfdfd,#95c3ea,#ffffff,#33333333,#ff5160,#333333,#477ba7,"+mBackground);
            levelManager.setLevelBoard(board);
            // Reset to 0 before MainActivity starts.
            singleton.previousBoardWidth = 0;

            Intent intent = new Intent(LevelEditorActivity.this, MainActivity.class);
            startActivity(intent);
        }
    };



    /**
     * Load New Level Task
     */
    class loadNewLevelFromServerTask extends AsyncTask<Void, Void, Void> {
        // Loads the level from the server off the UI thread
        @Override
        protected Void doInBackground(Void... params) {
            LevelManager levelManager = Singleton.getInstance().getLevelManager();
            levelManager.loadNewLevelFromServer();
            // Posted whether or not the load succeeded; the Runnable checks isLoaded itself.
            handler.post(afterLoadNewLevelFromServerTask);
            return null;
        }
    }
    /**
     * If LevelManager reports no loaded level, nothing changes: the loading text stays visible and
     * mLoaded keeps its value. Exceptions here are swallowed in the same way.
     */
    final Runnable afterLoadNewLevelFromServerTask = new Runnable() {
        public void run() {

            try
            {
                Singleton singleton = Singleton.getInstance();
                LevelManager levelManager = Singleton.getInstance().getLevelManager();
                if (levelManager.isLoaded())
                {
                    mLoaded = true;


                    // Builds the board from the loaded data before it is handed to the view and
                    // read for the name and par.
                    levelManager.initBoardFromArray();
                    // Stores the new level's id, so a later onResume takes the custom-load branch
                    // when that id is non-zero.
                    singleton.currentEditorLevelId = levelManager.mLevelId;

                    mEditorView.setBoard(levelManager.getLevelBoard());
                    mEditorView.setVisibility(View.VISIBLE);
                    txtLoading.setVisibility(View.GONE);
                    // Draw the Board for the 1st time
                    mEditorView.invalidate();

                    edtName.setText(levelManager.getLevelBoard().getLevelName());
                    edtPar.setText(String.valueOf(levelManager.getLevelBoard().getPar()));

                    // New levels start with the same background key as the last swatch.
                    mBackground = "park2";


                }
            }
            catch (Exception ex)
            {


            }

        }
    };


    /**
     * Shared by onCreate and onResume, and refreshed from Singleton.currentEditorLevelId each time
     * before use.
     */
    int mLevelId = 0;

    /**
     * Load Custom Level Task
     */
    class loadCustomLevelFromServerTask extends AsyncTask<Void, Void, Void> {
        // Loads the level from the server off the UI thread
        @Override
        protected Void doInBackground(Void... params) {
            Singleton singleton = Singleton.getInstance();
            int levelId = singleton.getLevelManager().mLevelId;
            LevelManager levelManager = Singleton.getInstance().getLevelManager();
            levelManager.loadCustomLevelFromServer(levelId);
            handler.post(afterLoadCustomLevelFromServerTask);
            return null;
        }
    }
    /**
     * Works like the new-level path, except that the shared editor id is left unchanged and
     * mBackground is taken from the loaded board.
     */
    final Runnable afterLoadCustomLevelFromServerTask = new Runnable() {
        public void run() {
            LevelManager levelManager  = Singleton.getInstance().getLevelManager();
            try
            {
                if (levelManager.isLoaded())
                {
                    mLoaded = true;
                    levelManager.initBoardFromArray();

                    mEditorView.setBoard(levelManager.getLevelBoard());
                    mEditorView.setVisibility(View.VISIBLE);
                    txtLoading.setVisibility(View.GONE);
                    // Draw the Board for the 1st time
                    mEditorView.invalidate();

                    edtName.setText(levelManager.getLevelBoard().getLevelName());
                    edtPar.setText(String.valueOf(levelManager.getLevelBoard().getPar()));
                    mBackground = levelManager.getLevelBoard().getBackground();

                }
            }
            catch (Exception ex)
            {

            }

        }
    };


}
