/*
 * Hosts one level of the tile game. onCreate reads the current level board from the shared
 * Singleton, builds an arcade or regular Game view, prepares the board through initGame, and then
 * replaces the XML layout with an OpenGL surface that holds references back to the game and to
 * this activity. The comment panel from activity_main gets its fonts and texts at start;
 * openCommentScreen restores that layout to collect a comment, and onClick hides the keyboard and
 * ends the activity. onPause stops music and may show a single interstitial while Singleton flags
 * allow it, and failures are logged to the server before finishNow closes the activity with a
 * toast.
 */
package com.cylafen.tilecollapse2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cylafen.tilecollapse2.OpenGL.GLScene;
import com.cylafen.tilecollapse2.OpenGL.GLSprite;
import com.cylafen.tilecollapse2.OpenGL.Scene;

/**
 * Touch presses are forwarded to the game view, and clicks come from the comment panel's continue
 * and cancel buttons.
 */
public class MainActivity extends Activity implements View.OnTouchListener,View.OnClickListener
{
    /**
     * Preferences store holding a play counter per level id, read and written in initGame.
     */
    protected SharedPreferences mSettings;
    protected Game gameView;
    private AdView mAdView;
    private Singleton mSingleton;

    public RelativeLayout layComment;
    public EditText edtComment;
    public TextView txtComment;
    /**
     * openCommentScreen opens the panel only while this is false.
     */
    boolean commentSent=false;
    GLSprite background;
    GLScene scene;

    /**
     * Hides the system bars again each time the window regains focus, so the full-screen mode set
     * up in onCreate returns after focus moves away and back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Singleton.getInstance().hideSystemUI(getWindow().getDecorView());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and both setContentView calls.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Singleton.getInstance().hideSystemUI(getWindow().getDecorView());
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        mSettings = getSharedPreferences("jewelcollapsefile", 0);
        mSingleton=Singleton.getInstance();
        RelativeLayout.LayoutParams layoutParams;
        mSingleton.loadAd(this);
        mSingleton.mWasInMainActivity=true;

        setContentView(R.layout.activity_main);
        RelativeLayout layGL=(RelativeLayout)findViewById(R.id.layMain);

        // A failure while preparing the comment panel is only logged, so the level still starts
        // without it.
        try {
            layComment = (RelativeLayout) findViewById(R.id.layComment);//the comment layout
            edtComment = (EditText) findViewById(R.id.edtComment);
            edtComment.setTypeface(mSingleton.getTypeface(2));
            edtComment.setHint(mSingleton.mCommentMessage); //set comment hint
            Button btnContinue = (Button) findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(this);
            btnContinue.setTypeface(mSingleton.getTypeface(2));
            layComment.setVisibility(View.GONE); //hide the comment panel
            txtComment = (TextView) findViewById(R.id.txtMessage);
            txtComment.setTypeface(mSingleton.getTypeface(2));
            // Each "%s" in the comment text becomes the level name; for a level named Forest,
            // "Rate %s" becomes "Rate Forest".
            txtComment.setText(mSingleton.mCommentText.replace("%s", mSingleton.getLevelManager().getLevelBoard().getLevelName() + ""));
        }
        catch(Exception ex)
        {
            mSingleton.logToServer("Crash MainActivity comment"+ex.toString());
        }
        // The game view is built only when the level board is reachable through the Singleton;
        // otherwise finishNow closes the activity with a toast.
        if(mSingleton!=null&&mSingleton.getLevelManager()!=null&&mSingleton.getLevelManager().getLevelBoard()!=null)
        {
            // Level number 9999 picks ArcadeGameView; any other number picks the regular Game.
            if (mSingleton.getLevelManager().getLevelBoard().getLevelNr() == 9999) {
                gameView = new ArcadeGameView(this);
            } else {
                gameView = new Game(this);
            }
        }
        else
        {
            finishNow();
        }

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.layComment); //show ad above comment

        if(gameView!=null)
        {
            // The game view receives this activity before initialise is called.
            gameView.mActivity=this;
            gameView.initialise();
        }
        else
        {
            finishNow();
        }

        try
        {

            if(gameView!=null)
            {
                // Clears both reward video flags so the new level begins with no video marked as
                // loaded or failed.
                gameView.mRewardVideoFailed=false;
                gameView.mRewardVideoLoaded=false;
            }
        }
        catch(Exception ex)
        {
            Singleton.getInstance().logToServer("CRASH 138 MainActivity "+ex.toString());
        }

        // mShowBanner decides between requesting a banner ad and hiding the banner view;
        // OutOfMemoryError is caught in its own clause because it is an Error, not an Exception.
        if(mSingleton.mShowBanner==true) {
            try {


                AdRequest adRequest = mSingleton.getAdRequest();
                if(mAdView!=null) {
                    mAdView.loadAd(adRequest);
                }

            } catch (Exception ex) {
                Singleton.getInstance().logToServer("CRASH MainActivity " + ex.toString());
            } catch (OutOfMemoryError ex) {
                Singleton.getInstance().logToServer("CRASH OUTOFMEMORY MainActivity " + ex.toString());
            }
        }
        else
        {
            if(mAdView!=null)
            mAdView.setVisibility(View.GONE);
        }

        initGame(); //sets the level board and the onscreen hint message before the scene is created

       // The GL scene is built after initGame, so it receives a game view whose board is already
       // set.
       scene=new GLScene(this,gameView);//create an opengl scene canvas

        scene.getSurfaceView().mGame=gameView; //set the gameview of this class for communication with the opengl class
        createScene();
        // This second setContentView replaces activity_main with the GL surface, so the comment
        // views found earlier stay off screen until openCommentScreen sets that layout again.
        setContentView(scene.getSurfaceView()); //render the scene

        scene.getSurfaceView().mActivity=this; //set the activity so we can communicate from the opengl thread


    }
    private Scene createScene()
    {
        return scene;
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons take the same path: hide the keyboard, hide the panel, call sendComment and
        // finish; an exception anywhere in it is swallowed, so the steps after the failing one are
        // skipped.
        if(v.getId()==R.id.btnContinue||v.getId()==R.id.btnCancel) {
            try {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(findViewById(R.id.edtComment).getWindowToken(), 0);

                layComment.setVisibility(View.GONE);
                sendComment();
                finish();
            } catch (Exception ex) {
            }
        }
    }



    @Override
    protected void onPause()
    {
        super.onPause();
        mSingleton.getSoundManager().stopMusic(0);
        // Integer division turns milliseconds since the Singleton start time into whole seconds,
        // so 12500 ms gives 12.
        long elapsedSeconds=(SystemClock.elapsedRealtime()-mSingleton.startTime)/1000L;
        mSingleton.logToServer("MainActivity onPause elapsedSeconds "+elapsedSeconds);
        // The guards run in order: a solved level, then a fake level number above the limit, then
        // the ad flags; either early return leaves the interstitial unshown.
        if(gameView.mSolved) //do not show interstitial if level is succeeded
        {
            return;
        }
        if(gameView.mBoard.getFakeLevelNr()>mSingleton.nagInterstitialFakeLevelNr) //if fake level is too high then do not show
        {
            return;
        }
        // The interstitial appears only when enabled, when the pause comes before the
        // elapsed-seconds threshold, and when it has not been shown; the shown flag is set before
        // the ad call, so later pauses skip it while the flag stays true.
        if(mSingleton.nagInterstitialShow==true&&elapsedSeconds<mSingleton.nagInterstitialElapsedSeconds&&mSingleton.nagInterstitialShown==false)
        {
            mSingleton.logToServer("Show NagInterstitial");
            mSingleton.nagInterstitialShown=true;
            mSingleton.mAdManager.showInterstitialAd(this);


        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();



    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the game view's drawing surface when its holder and surface exist, then drops
        // the game view reference.
        if(gameView!=null&&gameView.holder!=null&&gameView.holder.getSurface()!=null) {
            gameView.holder.getSurface().release();
        }
        gameView=null;

        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        // Logs the end of play and stops the game before closing the activity.
        Singleton.getInstance().logToServer("END");
        gameView.stop();
        finish();
    }

    protected void initGame()
    {
        // Counts this play, applies the level's hint and load message, starts the comment fetch,
        // then hands the board to the game view; the two try blocks keep a failure in the first
        // part from stopping the game setup.
        Board board=mSingleton.getLevelManager().getLevelBoard();
        try{
            // The counter key joins "nrplays" with the level id; a level with id 42 played twice
            // before stores 3 under "nrplays42", and commit writes it before the method goes on.
            int nrplays=mSettings.getInt("nrplays"+board.getLevelId(),0)+1;
            mSettings.edit().putInt("nrplays" + board.getLevelId(), nrplays).commit();
            if(mSingleton.getLevelManager().getObjectItem()!=null)
            {
                // An empty hint leaves the board's messages untouched.
                if(!mSingleton.getLevelManager().getObjectItem().hint.equals(""))
                {
                    String hint=mSingleton.getLevelManager().getObjectItem().hint;
                    // With hintnrplays at 3, plays 1 and 2 only keep the hint in mMessage, while
                    // from play 3 setMessage shows it on screen.
                    if(nrplays>=mSingleton.getLevelManager().getObjectItem().hintnrplays) //show hint once the level has been played enough times
                    {
                        board.setMessage(hint);
                    }
                    board.mMessage=hint;
                }
                board.setLoadMessage(mSingleton.getLevelManager().getObjectItem().loadmessage);
            }
            if(mSingleton.showcomments)
            {
                // Runs on the thread pool executor, so the fetch can run alongside other
                // AsyncTasks.
                new getCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //start thread to retrieve comments
            }

        }
        catch(Exception ex)
        {
            Singleton.getInstance().logToServer("CRASH initGame1 "+ex.toString());
        }
        try {
            // The game view is initialised before it receives the board; a failure here leaves no
            // playable level, so the activity is closed.
            gameView.initGame();
            gameView.setLevelBoard(board); //now call setlevel and init arrays etc.
        }
        catch(Exception ex)
        {
            Singleton.getInstance().logToServer("CRASH initGame2 "+ex.toString());
            finishNow();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only ACTION_DOWN is handled and consumed; every other action returns false.
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            gameView.onTouch((int) event.getX(), (int) event.getY());
            if(mSingleton.showcomments&&1==2) {
                openCommentScreen(); //disabled: show a comment screen after a move
            }
            return true;
        }
        else
        {
            return false;
        }

    }

    public void openCommentScreen()
    {
        if(mSingleton.showcomments==true&&commentSent==false) {
            try {


                // Sets activity_main again and looks the panel views up anew, since the GL surface
                // took over the content view in onCreate; both buttons are wired to onClick.
                setContentView(R.layout.activity_main);
                layComment.setVisibility(View.VISIBLE);//show the comment screen
                layComment = (RelativeLayout) findViewById(R.id.layComment);
                edtComment = (EditText) findViewById(R.id.edtComment);
                edtComment.setTypeface(mSingleton.getTypeface(2));
                edtComment.setHint(mSingleton.mCommentMessage); //set comment hint
                Button btnContinue = (Button) findViewById(R.id.btnContinue);
                btnContinue.setOnClickListener(this);
                btnContinue.setTypeface(mSingleton.getTypeface(2));
                Button btnCancel = (Button) findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(this);
                btnCancel.setTypeface(mSingleton.getTypeface(2));
                txtComment = (TextView) findViewById(R.id.txtMessage);
                txtComment.setTypeface(mSingleton.getTypeface(2));
                txtComment.setText(mSingleton.mCommentText.replace("%s", mSingleton.getLevelManager().getLevelBoard().getLevelName() + ""));

                // Arcade play takes its own text and no hint, set on the views just looked up.
                if (gameView.mPlayMode == Game.PLAYMODE_ARCADE) {
                    txtComment.setText(Singleton.getInstance().mArcadeCommentText);
                    edtComment.setHint("");
                }


                ImageView imgLevel = (ImageView) findViewById(R.id.imgLevel);
                // The level picture is Base64 text decoded with flags 0 (DEFAULT), turned into a
                // bitmap and scaled to 160 by 160 pixels without filtering.
                byte[] decodedByte = Base64.decode(mSingleton.getLevelManager().getObjectItem().picture, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 160, 160, false);
                imgLevel.setImageBitmap(resizedBitmap);


                // The edit field takes focus first so the implicit keyboard request has a target.
                edtComment.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
            }
            catch(Exception ex)
            {
                Singleton.getInstance().logToServer("CRASH openCommentScreen "+ex.toString());
            }

        }
    }
    public void finishNow()
    {
        // Logs, shows a toast and stops the game; a failure while stopping is ignored, so finish
        // is still reached.
        Singleton.getInstance().logToServer("Gameview CRASH finishNow");
        try {
            Toast.makeText(this, "Something went wrong, please restart the game.", Toast.LENGTH_LONG).show();
            gameView.stop();
        }
        catch(Exception ex)
        {

        }
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true with no items added leaves the options menu empty.
        return true;
    }

    public void sendComment()
    {
    }



    //retrieves the comments in a background thread
    class getCommentsTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object... params)
        {
            try {
                // Comments are cleared before the request, so text from an earlier level is not
                // kept when the request fails; the fetch uses the current level id and whether it
                // is a custom level, and the task returns null.
                Singleton.getInstance().comments="";
                boolean customLevel=Singleton.getInstance().getLevelManager().getLevelBoard().mCustomLevel;
                Singleton.getInstance().getCommentsFromServer(Singleton.getInstance().getLevelManager().getLevelBoard().getLevelId(), customLevel);
            }
            catch(Exception ex)
            {
                Singleton.getInstance().logToServer("CRASH getCommentsTask "+ex.toString());
            }
            return null;
        }
    }

}
