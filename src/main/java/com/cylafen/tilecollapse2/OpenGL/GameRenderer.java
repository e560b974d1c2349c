/*
 * Loads the game's textures on a background AsyncTask started from the constructor, then draws a
 * level's frames from the shared Game state through GLTools. drawFrame(GL10, Game) shows a pulsing
 * loading text until loadTask sets the game mode to STATE_RUNNING. After that it paints the
 * background, board, tiles, moving sprites, top bar, dialogs, tutorial hints, the outro and
 * priority effects, so later layers cover earlier ones. sizeChanged derives tile, board and
 * GUI-unit sizes and writes the board position back into Game, and the draw methods rely on those
 * values. surfaceCreated uploads the textures of the list passed to setSprites, shutdown deletes
 * them, and drawFrame(GL10) draws that list; fields such as mTextPaint, dialogSlide and mGirlArm
 * carry paint or animation state from frame to frame and between dialogs.
 */
package com.cylafen.tilecollapse2.OpenGL;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.cylafen.tilecollapse2.Dialog;
import com.cylafen.tilecollapse2.Game;
import com.cylafen.tilecollapse2.R;
import com.cylafen.tilecollapse2.Singleton;
import com.cylafen.tilecollapse2.Tile;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the GLGameView.Renderer callbacks: getConfigSpec, sizeChanged, surfaceCreated,
 * shutdown and two drawFrame overloads. The public sprite fields start out null and are filled by
 * loadTask.
 */
public class GameRenderer implements GLGameView.Renderer {
	/**
	 * initSprites creates the particle, star and colour sprites at 128, 64 and 128 pixels.
	 * mSpriteParticle2 is handed to mGame.drops.render; the other three are drawn by
	 * drawPrioSprites.
	 */
	public GLSprite mSpriteParticle;
	public GLSprite mSpriteParticle2;
	public GLSprite mSpriteStar;
	public GLSprite mSpriteColor;
	
	/**
	 * initBackground sets this to true for bgId 3, 7, 11, 16, 24, 25 and 100, and to false
	 * otherwise.
	 */
	boolean mBackgroundAlignBottom;

	/**
	 * dialogAddY accumulates the intro fly-out lift, and dialogSlide is the sliding offset shared
	 * by the intro and the outro.
	 */
	int dialogAddY;
	float dialogSlide;
	/**
	 * drawOutroDialogStars grows this once the level is beaten within the best solution. The stars
	 * are lifted by its value, and the side stars are pushed outward by a quarter of it.
	 */
	int shiftY;
	/**
	 * drawTopBar recomputes this from g.mPlusY plus the wiggle term. The top bar and its texts are
	 * moved up by this amount.
	 */
	int plusY;
	/**
	 * Decaying pop sizes for the three gold outro stars. drawOutroDialogStars re-arms them early
	 * in the outro and multiplies each by 0.7 per frame once its star is showing.
	 */
	float starPop1;
	float starPop2;
	float starPop3;
		
	public GLSprite mSpriteTopbar;
	
	public GLSprite mSpriteBlue;
	public GLSprite mSpriteGreen;
	public GLSprite mSpriteRed;
	public GLSprite mSpriteCyan;
	public GLSprite mSpritePink;
	public GLSprite mSpriteYellow;
	public GLSprite mSpriteDarkBlue;
	public GLSprite mSpriteWhite;
	public GLSprite mSpriteLightWhite;
	public GLSprite mSpriteLightWhite50;
	public GLSprite mSpriteBlack;
	public GLSprite mSpriteOrange;
	public GLSprite mSpriteDarkGrey;
	public GLSprite mSpritePurple;	
	public GLSprite mSpriteBrown;
	public GLSprite mSpriteDarkRed;
	public GLSprite mSpriteDarkGreen;
	public GLSprite mSpriteLightPink;
	public GLSprite mSpriteStyleRed;
	public GLSprite mSpriteStyleGrey;
	public GLSprite mSpriteStyleGreen;
	public GLSprite mSpriteStyleBlue;
	public GLSprite mSpriteStylePurple;
	public GLSprite mSpriteStyleOrange;
	public GLSprite mSpriteStyleCyan;
	public GLSprite mSpriteStyleYellow;
	public GLSprite mSpriteBgBlue;
	public GLSprite mSpriteBgRed;
	public GLSprite mSpriteBgGreen;
	public GLSprite mSpriteBgPink;
	public GLSprite mSpriteBgYellow;
	public GLSprite mSpriteHotPink;
	public GLSprite mSpriteHotBlue;
	public GLSprite mSpritePalePurple;
	public GLSprite mSpritePaleGreen;
	public GLSprite mSpritePaleDarkGreen;
	public GLSprite mSpriteSteel;
	public GLSprite mSpriteChocolate;
	public GLSprite mSpriteSand;
	public GLSprite mSpriteJungle;
	/**
	 * Sixteen animation frames for tile type 116. tileRainbowCounter counts drawn frames and
	 * advances tileRainbowFrame each time it reaches 3, so a full cycle takes 48 frames. drawTile
	 * adds x*2+y to the frame so neighbouring tiles are out of phase.
	 */
	public GLSprite[] mSpriteRainbow = new GLSprite[16];
	public int tileRainbowCounter = 0;
	public int tileRainbowFrame = 0;
	public GLSprite mSpriteLime;
	public GLSprite mSpriteGlass;
	public GLSprite mSpriteShiftRight;
	public GLSprite mSpriteStripe;
	public GLSprite mSpriteGoo;
	public GLSprite mSpritePGoo;
	public GLSprite mSpriteDarkBgBlue;
	public GLSprite mSpriteWater;
	public GLSprite mSpriteSkin;
	public GLSprite mSpriteFence;
	public GLSprite mSpriteCrate;
	public GLSprite mSpriteTree;
	public GLSprite mSpriteCar;
	public GLSprite mSpriteBall;
	public GLSprite mSpriteGrass;
	public GLSprite mSpriteHouse;
	public GLSprite mSpriteTileRocket;
	public GLSprite mSpriteMonster1;
	public GLSprite mSpriteMonster2;
	public GLSprite mSpriteShard;
	public GLSprite mSpriteBig1;
	public GLSprite mSpriteBig2;
	public GLSprite mSpriteBig3;
	public GLSprite mSpriteBig4;

	public GLSprite mSpriteBombTile;
	public GLSprite mSpriteHor;
	public GLSprite mSpriteVer;
	public GLSprite mSpriteHorVer;
	public GLSprite mSpriteBonus;
	public GLSprite mSpriteBrick;
	public GLSprite mSpriteBooster;

	public GLSprite mSpriteDiamond;
	
	public GLSprite mSpriteBoardBG;
	public GLSprite mSpriteDialogOutroBg;
	public GLSprite mSpriteRatingStar;
	public GLSprite mSpriteRatingStarGrey;
	public GLSprite mSpriteGirl;
	public GLSprite mSpriteGirl2;
	public GLSprite mSpriteGirlArm;
	public GLSprite mSpriteBtnBack;
	public GLSprite mSpriteBlueBar;
	public GLSprite mSpriteDialogBg2;
	public GLSprite mSpriteFirework;
	public GLSprite mSpriteRocket;
	public GLSprite mSpriteMoreMovesLeft;
	public GLSprite mSpriteMoreMovesRight;
	public GLSprite mSpriteQuitButton;
	public GLSprite mSpriteHand;
	public GLSprite mSpriteHand2;
	public GLSprite mSpriteBombRocket;
	public GLSprite mSpriteBoosterBoomb;
	
	public GLSprite mSpriteSolvedLevel;
	public GLSprite mSpriteNewLevelUnlocked;
	public GLSprite mSpriteBestSolution;
	public GLSprite mSpriteDialogBoosterBg;
	public GLSprite mSpriteMoreTiles1;
	public GLSprite mSpriteMoreTiles2;
	public GLSprite mSpriteTimeBonus;
	public GLSprite mSpriteMessage;
	
	public GLSprite mSpriteBackground;
	
	/**
	 * Hardware buffers are used only when vertex mode is on; setVertMode forces this flag false
	 * otherwise. makeCreate and shutdown check it before touching grid buffers.
	 */
	private boolean mUseHardwareBuffers;
	private boolean mUseVerts;
	
	/**
	 * drawOutroDialog sets this back to true on every call. It becomes false when the card would
	 * place the second girl above the canvas top.
	 */
	private boolean drawGirl2 = true;
	
	/**
	 * sizeChanged sets these. They stay 0 until the first size callback, so layout maths before
	 * then collapses to zero.
	 */
	public int mCanvasWidth;
	public int mCanvasHeight;
	
	/**
	 * Counts loading frames. drawFrame turns the count into the pulse of the loading text.
	 */
	private int mPreFrameCounter = 0;

	private Context mContext;
	private Game mGame;
	private Singleton mSingleton;
	
	/**
	 * The GLTools instance creates sprites, loads textures and draws sprites and text. The
	 * constructor creates it before starting loadTask, which calls it straight away.
	 */
	private GLTools glTools;
           
    /**
     * drawGUI draws this strip underneath the diamond price labels.
     */
    public GLSprite mSpriteLowerGUI;
    
    /**
     * Both drawFrame overloads clear the screen with this colour. It is constructed as (0, 0, 0,
     * 255) and replaced by setClearColor.
     */
    private GLGameView.Renderer.CustomColor clearColor;

	/**
	 * The Paint and GLTools are created before loadTask starts, because doInBackground uses both
	 * immediately. The task runs concurrently with rendering, so drawFrame keeps showing the
	 * loading text until it finishes.
	 */
	public GameRenderer(Context context, Game game)
	{
		mContext = context;
		mGame = game;		
		
		mSingleton = Singleton.getInstance();		
		mTextPaint = new Paint();
		
		glTools = new GLTools();	

        // execute((Void)null) passes a single null parameter, which doInBackground ignores.
        new loadTask().execute((Void)null);

        clearColor = new GLGameView.Renderer.CustomColor(0,0,0,255);
	}
	
    
	/**
	 * This loads every texture on a background thread, in the order text sprites, background, tile
	 * sprites, rectangle sprites. mMode is set to 4 only if no exception or OutOfMemoryError
	 * reaches these catches; otherwise mCrashed is set and the loading screen remains.
	 * initTextSprites and initBackground catch their own exceptions, so failures inside them do
	 * not stop the load.
	 */
	class loadTask extends AsyncTask<Void, Void, Boolean> {
        
        /**
         * Returns true whether or not loading succeeded. The outcome is carried by mGame.mMode and
         * mSingleton.mCrashed instead.
         */
        @Override protected Boolean doInBackground(Void... params) {
            
        	try {
        		initTextSprites();				
				initBackground();			
				initSprites();
				glTools.initRectangleSprites();
				
				// Set after the four init calls return, because drawFrame switches from the
				// loading screen to full drawing as soon as the mode reads STATE_RUNNING.
				mGame.mMode = Game.STATE_RUNNING;
			} catch (Exception e) {
				mSingleton.mCrashed = true;
			} catch (java.lang.OutOfMemoryError e) {
				mSingleton.mCrashed = true;
			}	
        
            return true;
        }
    }	
	
	/**
	 * Asks for an EGL config with no depth buffer, with the attribute list ending in EGL_NONE.
	 * Drawing is flat 2D in an orthographic projection, and makeCreate disables depth testing.
	 */
	@Override
	public int[] getConfigSpec() {
		int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_NONE };

		return configSpec;
	}
	
	/**
	 * Hands the list to GLTools and keeps it for makeCreate, shutdown and drawFrame(GL10). Until
	 * this is called mSprites is null, and those three skip their sprite work.
	 */
	public void setSprites(ArrayList<GLSprite> sprites)
	{
		glTools.setSprites(sprites, mContext);
		mSprites = sprites;
	}
	
	/**
	 * A single Paint is reconfigured before each text sprite is rendered. initTextSprites and the
	 * restart, more-tiles, outro and message dialogs each set typeface, size and colour
	 * themselves, because a previous user may have changed any of them.
	 */
	public Paint mTextPaint;

	/**
	 * Builds the intro dialog sprite and the fixed text sprites from localized strings and the
	 * current board. Failures are logged and swallowed: sprites assigned before the failing call
	 * keep their values, and later ones stay unset.
	 */
	public void initTextSprites()
	{
		try
		{

			mTextPaint.setTypeface(mSingleton.getTypeface(2));
			mTextPaint.setLetterSpacing(-0.03f);			
			mTextPaint.setTextSize(56f);			
			mTextPaint.setAntiAlias(true);
			mTextPaint.setARGB(0xFF, mGame.mGui.mMetrics.mIntroDescriptionR, mGame.mGui.mMetrics.mIntroDescriptionG, mGame.mGui.mMetrics.mIntroDescriptionB);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setStyle(Paint.Style.FILL);	
			
			// Default intro text puts the localized prompt on the first line and a second line
			// built from the board's par. When the board has a load message, it replaces both
			// lines.
			String strDifficulty = mSingleton.getLocalManager().mStrSolveThisLevel1 + "\n"
					+ mSingleton.getLocalManager().getStrSolveThisLevel2(mGame.mBoard.getPar());
			
			if (mGame.mBoard.hasLoadMessage())
			{
				strDifficulty = mGame.mBoard.getLoadMessage();
											
				// long load messages are wrapped onto two lines
				if (strDifficulty.length() > 24)
				{
					// Splits at the first space at index 26 or later, and that space stays at the
					// start of the second line. For example, a 40-character message with spaces at
					// 20 and 30 becomes its first 30 characters, a newline, and the rest. When no
					// space follows index 25, indexOf returns -1 and the text stays on one line.
					int pos = strDifficulty.indexOf(" ", 26);
					
					if (pos > 0)
					{
						String str1 = strDifficulty.substring(0, pos);
						String str2 = strDifficulty.substring(pos);
						
						strDifficulty = str1 + "\n" + str2;
					}
				}
			}
			
			// For example, with par 12 this line reads 12, the localized moves word, a bar and the
			// board's difficulty.
			String strMoves = mGame.mBoard.getPar()+" "+mSingleton.getLocalManager().mStrMoves+" | "+mGame.mBoard.getDifficulty();
			String strLevelName = mGame.mBoard.getLevelName();
			String strLevelNr = mSingleton.getLocalManager().mStrLevel+" "+mGame.mBoard.getFakeLevelNr();

			// The intro sprite is stored on the Singleton, not on this renderer. drawIntroDialog
			// draws it at 95% of the canvas width.
			mSingleton.mSpriteDialogBg = glTools.createIntroTextSprite(mContext, strLevelName, strDifficulty, strMoves, strLevelNr, mGame.mGui.mMetrics);
			
			// The solved and new-level headlines use size 74 in black. The best-solution line
			// switches back to the intro description colour before it is rendered.
			mTextPaint.setTextSize(74f);			
			mTextPaint.setARGB(0xFF, 0, 0, 0);
			mSpriteSolvedLevel = glTools.createTextSprite(mSingleton.getLocalManager().mStrSolvedLevel, mTextPaint, true);	
			
			mSpriteNewLevelUnlocked= glTools.createTextSprite(mSingleton.getLocalManager().mStrNewLevelUnlocked, mTextPaint, false);
			
			mTextPaint.setARGB(0xFF, mGame.mGui.mMetrics.mIntroDescriptionR, mGame.mGui.mMetrics.mIntroDescriptionG, mGame.mGui.mMetrics.mIntroDescriptionB);
			
			mSpriteBestSolution = glTools.createTextSprite(mSingleton.getLocalManager().mStrBestSolution, mTextPaint, true);			
			
			mTextPaint.setARGB(0xFF, 0,0,0);
			mTextPaint.setTypeface(mSingleton.getTypeface(1));		
			mTextPaint.setLetterSpacing(-0.03f);			
			mTextPaint.setTextSize(60f);
			mTextPaint.setTextSize(56f);
			
			mTextPaint.setARGB(0xFF,mGame.mGui.mMetrics.mIntroDescriptionR,mGame.mGui.mMetrics.mIntroDescriptionG,mGame.mGui.mMetrics.mIntroDescriptionB);		
			
			mTextPaint.setARGB(0xFF, 255, 255, 255);
			mTextPaint.setTextSize(46f);	
					
			mTextPaint.setTypeface(mSingleton.getTypeface(2));		
			mTextPaint.setTextSize(56f);
			
			// mDiamondsPerRewardedVideo is read once here. A later change to that value is not
			// reflected until initTextSprites runs again.
			String s = "Would you like to watch a video ad\nto receive " + mSingleton.mDiamondsPerRewardedVideo + " free diamonds?";
			
			mSpriteDialogBoosterBg = glTools.createBoosterTextSprite(mContext, s);
		}
		catch (Exception e)
		{
			// An ordinary exception only writes a server log entry, and loading continues with
			// whatever sprites were built.
			Singleton.getInstance().logToServer("CRASH initTextSprites " + e.toString());
		}
		catch (java.lang.OutOfMemoryError e)
		{
			// An OutOfMemoryError also flags low memory on the Singleton. Because it is caught
			// here, it does not reach loadTask's catch, so loading still finishes and mMode is
			// set.
			Singleton.getInstance().setLowMemory();			
			Singleton.getInstance().logToServer(" OutOfMemoryError initTextSprites " + e.toString());
		}
	}		

	/**
	 * The sprite list given by setSprites. It is separate from g.mSprites, the game's moving
	 * sprites that drawSprites and drawPrioSprites read.
	 */
	private ArrayList<GLSprite> mSprites;
		
	/**
	 * Creates the tile, effect and GUI sprites. Tile faces are requested at mTileMaxSize, rainbow
	 * frames at half that, effects and big tiles at fixed sizes, and GUI art without a size
	 * argument. There is no catch here, so a failure propagates to loadTask, which sets mCrashed
	 * and leaves the mode unchanged, keeping the loading screen up.
	 */
	public void initSprites()
	{
		mSpriteTopbar = glTools.createSprite(mContext, R.drawable.topbar);		
		
		mSpriteBlue = glTools.createSprite(mContext, R.drawable.tileblue, Singleton.getInstance().mTileMaxSize);												
		mSpriteGreen = glTools.createSprite(mContext, R.drawable.tilegreen, Singleton.getInstance().mTileMaxSize);
		mSpriteRed = glTools.createSprite(mContext, R.drawable.tilered, Singleton.getInstance().mTileMaxSize);		
		mSpriteCyan = glTools.createSprite(mContext, R.drawable.tilecyan, Singleton.getInstance().mTileMaxSize);
		mSpritePink = glTools.createSprite(mContext, R.drawable.tilepink, Singleton.getInstance().mTileMaxSize);		
		mSpriteYellow = glTools.createSprite(mContext, R.drawable.tileyellow, Singleton.getInstance().mTileMaxSize);
		mSpriteDarkBlue = glTools.createSprite(mContext, R.drawable.tiledarkblue, Singleton.getInstance().mTileMaxSize);		
		mSpriteWhite = glTools.createSprite(mContext, R.drawable.tilewhite, Singleton.getInstance().mTileMaxSize);
		mSpriteLightWhite = glTools.createSprite(mContext, R.drawable.tilelightwhite, Singleton.getInstance().mTileMaxSize);		
		mSpriteLightWhite50 = glTools.createSprite(mContext, R.drawable.tilelightwhite50, Singleton.getInstance().mTileMaxSize);		
		
		mSpriteBlack = glTools.createSprite(mContext, R.drawable.tileblack, Singleton.getInstance().mTileMaxSize);	
		mSpriteOrange = glTools.createSprite(mContext, R.drawable.tileorange, Singleton.getInstance().mTileMaxSize);
		mSpriteDarkGrey = glTools.createSprite(mContext, R.drawable.tiledarkgrey, Singleton.getInstance().mTileMaxSize);

		mSpritePurple = glTools.createSprite(mContext, R.drawable.tilepurple, Singleton.getInstance().mTileMaxSize);
		mSpriteBrown = glTools.createSprite(mContext, R.drawable.tilebrown, Singleton.getInstance().mTileMaxSize);
		
		mSpriteDarkGreen = glTools.createSprite(mContext, R.drawable.tiledarkgreen, Singleton.getInstance().mTileMaxSize);
		mSpriteDarkRed = glTools.createSprite(mContext, R.drawable.tiledarkred, Singleton.getInstance().mTileMaxSize);
		mSpriteLightPink = glTools.createSprite(mContext, R.drawable.tilelightpink, Singleton.getInstance().mTileMaxSize);
		
		mSpriteStyleRed = glTools.createSprite(mContext, R.drawable.tilestylered, Singleton.getInstance().mTileMaxSize);
		mSpriteStyleGrey = glTools.createSprite(mContext, R.drawable.tilestylegrey, Singleton.getInstance().mTileMaxSize);
		mSpriteStyleGreen = glTools.createSprite(mContext, R.drawable.tilestylegreen, Singleton.getInstance().mTileMaxSize);
		mSpriteStyleBlue = glTools.createSprite(mContext, R.drawable.tilestyleblue, Singleton.getInstance().mTileMaxSize);
		mSpriteStylePurple = glTools.createSprite(mContext, R.drawable.tilestylepurple, Singleton.getInstance().mTileMaxSize);
		mSpriteStyleOrange = glTools.createSprite(mContext, R.drawable.tilestyleorange, Singleton.getInstance().mTileMaxSize);
		mSpriteStyleCyan = glTools.createSprite(mContext, R.drawable.tilestylecyan, Singleton.getInstance().mTileMaxSize);
		mSpriteStyleYellow = glTools.createSprite(mContext, R.drawable.tilestyleyellow, Singleton.getInstance().mTileMaxSize);

		mSpriteBgBlue = glTools.createSprite(mContext, R.drawable.tilebgblue, Singleton.getInstance().mTileMaxSize);
		mSpriteBgRed = glTools.createSprite(mContext, R.drawable.tilebgred, Singleton.getInstance().mTileMaxSize);
		mSpriteBgGreen = glTools.createSprite(mContext, R.drawable.tilebggreen, Singleton.getInstance().mTileMaxSize);
		mSpriteBgPink = glTools.createSprite(mContext, R.drawable.tilebgpink, Singleton.getInstance().mTileMaxSize);
		mSpriteBgYellow = glTools.createSprite(mContext, R.drawable.tilebgyellow, Singleton.getInstance().mTileMaxSize);
		
		mSpriteHotPink = glTools.createSprite(mContext, R.drawable.tilehotpink, Singleton.getInstance().mTileMaxSize);
		mSpriteHotBlue = glTools.createSprite(mContext, R.drawable.tilehotblue, Singleton.getInstance().mTileMaxSize);
		
		mSpritePalePurple = glTools.createSprite(mContext, R.drawable.tilepalepurple, Singleton.getInstance().mTileMaxSize);
		mSpritePaleGreen = glTools.createSprite(mContext, R.drawable.tilepalegreen, Singleton.getInstance().mTileMaxSize);
		mSpritePaleDarkGreen = glTools.createSprite(mContext, R.drawable.tilepaledarkgreen, Singleton.getInstance().mTileMaxSize);
		
		mSpriteSteel = glTools.createSprite(mContext, R.drawable.tilesteel, Singleton.getInstance().mTileMaxSize);
		mSpriteChocolate = glTools.createSprite(mContext, R.drawable.tilechocolate, Singleton.getInstance().mTileMaxSize);
		mSpriteSand = glTools.createSprite(mContext, R.drawable.tilesand, Singleton.getInstance().mTileMaxSize);
		mSpriteJungle = glTools.createSprite(mContext, R.drawable.tilejungle, Singleton.getInstance().mTileMaxSize);
		// Rainbow frames use half the maximum tile size, but drawTile still stretches them to the
		// full tile width.
		mSpriteRainbow[0] = glTools.createSprite(mContext, R.drawable.tilerainbow0, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[1] = glTools.createSprite(mContext, R.drawable.tilerainbow1, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[2] = glTools.createSprite(mContext, R.drawable.tilerainbow2, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[3] = glTools.createSprite(mContext, R.drawable.tilerainbow3, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[4] = glTools.createSprite(mContext, R.drawable.tilerainbow4, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[5] = glTools.createSprite(mContext, R.drawable.tilerainbow5, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[6] = glTools.createSprite(mContext, R.drawable.tilerainbow6, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[7] = glTools.createSprite(mContext, R.drawable.tilerainbow7, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[8] = glTools.createSprite(mContext, R.drawable.tilerainbow8, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[9] = glTools.createSprite(mContext, R.drawable.tilerainbow9, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[10] = glTools.createSprite(mContext, R.drawable.tilerainbow10, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[11] = glTools.createSprite(mContext, R.drawable.tilerainbow11, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[12] = glTools.createSprite(mContext, R.drawable.tilerainbow12, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[13] = glTools.createSprite(mContext, R.drawable.tilerainbow13, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[14] = glTools.createSprite(mContext, R.drawable.tilerainbow14, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteRainbow[15] = glTools.createSprite(mContext, R.drawable.tilerainbow15, (int)(Singleton.getInstance().mTileMaxSize*0.5f));
		mSpriteLime = glTools.createSprite(mContext, R.drawable.tilelime, Singleton.getInstance().mTileMaxSize);
		mSpriteGlass = glTools.createSprite(mContext, R.drawable.tileglass, Singleton.getInstance().mTileMaxSize);
		mSpriteShiftRight = glTools.createSprite(mContext, R.drawable.tileshiftright, Singleton.getInstance().mTileMaxSize);
		mSpriteStripe = glTools.createSprite(mContext, R.drawable.tilestripe, Singleton.getInstance().mTileMaxSize);
		mSpriteGoo = glTools.createSprite(mContext, R.drawable.tilegoo, Singleton.getInstance().mTileMaxSize);
		mSpritePGoo = glTools.createSprite(mContext, R.drawable.tilepgoo, Singleton.getInstance().mTileMaxSize);
		mSpriteDarkBgBlue = glTools.createSprite(mContext, R.drawable.tilebgdarkblue, Singleton.getInstance().mTileMaxSize);
		mSpriteWater = glTools.createSprite(mContext, R.drawable.tilewater, Singleton.getInstance().mTileMaxSize);
		mSpriteSkin = glTools.createSprite(mContext, R.drawable.tileskin, Singleton.getInstance().mTileMaxSize);
		
		mSpriteFence = glTools.createSprite(mContext, R.drawable.tilefence, Singleton.getInstance().mTileMaxSize);
		mSpriteCrate = glTools.createSprite(mContext, R.drawable.tilecrate, Singleton.getInstance().mTileMaxSize);
		mSpriteTree = glTools.createSprite(mContext, R.drawable.tiletree, Singleton.getInstance().mTileMaxSize);
		mSpriteCar = glTools.createSprite(mContext, R.drawable.tilecar, Singleton.getInstance().mTileMaxSize);
		mSpriteBall = glTools.createSprite(mContext, R.drawable.tileball, Singleton.getInstance().mTileMaxSize);
		mSpriteGrass = glTools.createSprite(mContext, R.drawable.tilegrass, Singleton.getInstance().mTileMaxSize);
		mSpriteHouse = glTools.createSprite(mContext, R.drawable.tilehouse, Singleton.getInstance().mTileMaxSize);
		mSpriteTileRocket = glTools.createSprite(mContext, R.drawable.tilerocket, Singleton.getInstance().mTileMaxSize);
		mSpriteMonster1 = glTools.createSprite(mContext, R.drawable.tilemonster1, Singleton.getInstance().mTileMaxSize);
		mSpriteMonster2 = glTools.createSprite(mContext, R.drawable.tilemonster2, Singleton.getInstance().mTileMaxSize);
		// Effect and 2x2 tile textures use fixed sizes independent of mTileMaxSize: 64 for the
		// shard and 256 for the four big tiles.
		mSpriteShard = glTools.createSprite(mContext, R.drawable.shard, 64);
		mSpriteBig1 = glTools.createSprite(mContext, R.drawable.tilebig, 256);
		mSpriteBig2 = glTools.createSprite(mContext, R.drawable.tilebig2, 256);
		mSpriteBig3 = glTools.createSprite(mContext, R.drawable.tilebig3, 256);
		mSpriteBig4 = glTools.createSprite(mContext, R.drawable.tilebig4, 256);

		mSpriteBombTile = glTools.createSprite(mContext, R.drawable.tilebomb1, Singleton.getInstance().mTileMaxSize);
		mSpriteHor = glTools.createSprite(mContext, R.drawable.tilehor, Singleton.getInstance().mTileMaxSize);
		mSpriteVer = glTools.createSprite(mContext, R.drawable.tilever, Singleton.getInstance().mTileMaxSize);
		mSpriteHorVer = glTools.createSprite(mContext, R.drawable.tilehorver, Singleton.getInstance().mTileMaxSize);

		mSpriteBonus = glTools.createSprite(mContext, R.drawable.tilebonus, Singleton.getInstance().mTileMaxSize);
		mSpriteBrick = glTools.createSprite(mContext, R.drawable.tilebrick, Singleton.getInstance().mTileMaxSize);

		mSpriteBooster= glTools.createSprite(mContext, R.drawable.tilebooster, Singleton.getInstance().mTileMaxSize);

		mSpriteParticle= glTools.createSprite(mContext, R.drawable.particle, 128);
		mSpriteParticle2= glTools.createSprite(mContext, R.drawable.particle2, 128);
		mSpriteStar = glTools.createSprite(mContext, R.drawable.spritestar2, 64);
		mSpriteColor = glTools.createSprite(mContext, R.drawable.spritecolor, 128);

		mSpriteBoardBG = glTools.createSprite(mContext, R.drawable.boardbg);

		mSpriteLowerGUI = glTools.createSprite(mContext, R.drawable.lowergui);

		mSpriteDialogOutroBg = glTools.createSprite(mContext, R.drawable.dialogoutro);
				
		mSpriteRatingStar = glTools.createSprite(mContext, R.drawable.spriteratingstar);
		mSpriteRatingStarGrey = glTools.createSprite(mContext, R.drawable.spriteratingstargrey);		

		// The intro, more-tiles, message and outro dialogs share the girl, second girl and arm
		// sprites. Each dialog places them relative to its own y position.
		mSpriteGirl = glTools.createSprite(mContext, R.drawable.girl);
		mSpriteGirl2 = glTools.createSprite(mContext, R.drawable.girl2);
		mSpriteGirlArm = glTools.createSprite(mContext, R.drawable.girlarm);
		
		mSpriteBtnBack = glTools.createSprite(mContext, R.drawable.btnback);
		mSpriteBlueBar = glTools.createSprite(mContext, R.drawable.bluebar);
		
		mSpriteDialogBg2 = glTools.createSprite(mContext, R.drawable.dialogbgimage2);
		mSpriteFirework = glTools.createSprite(mContext, R.drawable.firework);
		mSpriteRocket = glTools.createSprite(mContext, R.drawable.moremovesrocket);
		mSpriteMoreMovesLeft = glTools.createSprite(mContext, R.drawable.moremovesleft);
		mSpriteMoreMovesRight = glTools.createSprite(mContext, R.drawable.moremovesright);

		mSpriteDiamond = glTools.createSprite(mContext, R.drawable.diamond);

		mSpriteQuitButton =  glTools.createSprite(mContext, R.drawable.quitbutton);
		
		mSpriteHand = glTools.createSprite(mContext, R.drawable.tutorialhand);
		
		mSpriteBombRocket = glTools.createSprite(mContext, R.drawable.bombrocket);
		
		mSpriteBoosterBoomb = glTools.createSprite(mContext, R.drawable.boosterboomb);
		
		mSpriteHand2 = glTools.createSprite(mContext, R.drawable.tutorialhand2);
	}
	
	/**
	 * Replaces the background chosen by initBackground. drawFrame draws whatever sprite is set
	 * here first, at the origin and full canvas width.
	 */
	public void setBackground(GLSprite s)
	{
		mSpriteBackground = s;
	}

	/**
	 * Hardware buffers are honoured only together with vertex mode, so setVertMode(false, true)
	 * leaves both flags false.
	 */
	public void setVertMode(boolean useVerts, boolean hardware)
	{
		mUseVerts = useVerts;
		mUseHardwareBuffers = (useVerts) ? hardware : false;
	}
    
    /**
     * sizeChanged sets this when height divided by width is at most 1.37. For example, 1080x1440
     * gives 1.33 and counts as square, while 1080x1920 gives 1.78 and does not. drawTopBar reads
     * mGame.mGui.squareScreen, not this field.
     */
    boolean squareScreen =false;
	
	/**
	 * These start at 1 and are replaced in sizeChanged. mGuiUnitWidth is a sixteenth of the board
	 * width, and it scales most text, hand and effect sizes.
	 */
	protected int mTileWidth = 1;
	protected int mGuiUnitWidth = 1;
	protected int mTileHeight = 1;
	public int mBoardWidth;
	public int mBoardMargin;
	public int mBoardHeight;

	/**
	 * Tension 3 makes values overshoot 1 before settling. For example, getInterpolation(0.8) is
	 * 0.04*(4*(-0.2)+3)+1 = 1.088, while 0 maps to 0 and 1 maps to 1. Dialog widths, score pops
	 * and booster pops use it for their bounce.
	 */
	OvershootInterpolator overshootInterpolator = new OvershootInterpolator(3f); 
	
	/**
	 * Incremented on every drawFireworks call.
	 */
	int drawFireworksCounter = 0;
		
	/**
	 * Outro girl positions: girlY is the first girl's y, and girl2Y is how far the second girl
	 * sits from the outro dialog's y.
	 */
	float girlY = 0F;
	float girl2Y = 0F;
	
	/**
	 * Formatted once at outro frame 70 and baked into mSpriteTimeBonus.
	 */
	String strOutroBonus = "0";
	String strMovesLeftBonus = "0";
	
	/**
	 * Paints one game frame. While the game is in neither STATE_RUNNING nor STATE_ANIMATING, only
	 * the loading text is drawn. Otherwise layers go from back to front: background, drops, board,
	 * tiles, sprites, top bar, message, GUI, dialogs, hints, bomb effects, outro, floating scores,
	 * priority sprites, and finally the flyout loading text. Moving a call changes what covers
	 * what.
	 */
	@Override
	public void drawFrame(GL10 gl, Game g)
	{
		// Clearing is guarded separately so that a failure there does not stop the rest of the
		// frame.
		try
		{
			gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
		catch (Exception e)
		{
		}
		
		if (g.mMode != Game.STATE_RUNNING && g.mMode != Game.STATE_ANIMATING)
		{
			// level is still loading
			try
			{
				// The text size is 0.9u + sin(counter/20)*0.1u, where u is mGuiUnitWidth.
				// counter/20 is integer division, so the size steps once per 20 frames. With u =
				// 67 and counter 40, sin(2) = 0.909 gives about 60.3 + 6.1 = 66.4.
				mPreFrameCounter++;
				if (glTools != null)
				{
					glTools.drawText(gl, mSingleton.getLocalManager().mStrLoading, mCanvasWidth/2, (int)(mCanvasHeight*0.72f),
							(float)(mGuiUnitWidth*0.9f + Math.sin(mPreFrameCounter/20)*mGuiUnitWidth*0.1f), true, 0);
				}
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			// The rainbow animation advances here once per three game frames; tileRainbowFrame
			// runs from 0 to 15 and wraps.
			if (++tileRainbowCounter == 3)
			{
				if (++tileRainbowFrame > 15) tileRainbowFrame = 0;
				tileRainbowCounter = 0;
			}
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			// Vertex-mode drawing is bracketed by this Grid.beginDrawing and the Grid.endDrawing
			// at the end of this branch.
			if (mUseVerts) Grid.beginDrawing(gl, true, false);
			
			// The background goes first so that everything else lands on top of it.
			glTools.drawSprite(gl, mSpriteBackground, 0, 0, mCanvasWidth, false);
			
			// Drops are rendered only while the level is unsolved, and behind the board
			// background.
			if (!mGame.mSolved && mGame.drops != null) mGame.drops.render(gl, glTools, mSpriteParticle2);
			
			if (!mGame.mSolved)
			{
				// The board panel is inset by mGame.mBoardMargin on both sides. Its y follows the
				// board's y plus boardYanimationMargin, the same offset that drawTiles adds.
				glTools.drawSprite(gl, mSpriteBoardBG, mGame.mBoardMargin, g.mBoardY+mGame.boardYanimationMargin, mCanvasWidth-mGame.mBoardMargin*2, false);
			}
			
			// Tiles come first, then moving sprites, then the top bar, so pieces passing under the
			// bar are hidden by it.
			drawTiles(gl);
			drawSprites(gl, g);
			drawTopBar(gl, g);
			
			if (mGame.mDialogMessage != null) drawMessageDialog(gl, mGame.mDialogMessage);
			
			// Outside arcade mode the lower GUI is drawn. Arcade mode instead shows a back button,
			// the revealed part of the board's bottom line, and the blue bar.
			if (!mGame.mArcadeMode)
			{
				drawGUI(gl, g);
			}
			else
			{
				glTools.drawSprite(gl, mSpriteBtnBack, mCanvasWidth*0.02f, (int)(mCanvasWidth*0.23f), (int)(mCanvasWidth*0.13f), false);
				
				// bottomLine tiles are laid out left to right, one tile width apart, at the canvas
				// bottom; revealCounter sets how many are shown.
				for (int i=0; i<g.revealCounter; i++)
				{
					drawTile(gl, 0, 0, g.mBoard.bottomLine[i], mTileWidth*i+g.mBoardMargin, mCanvasHeight-mTileHeight, 0, 0, 0);
				}
				
				// Drawn after the revealed tiles, so the bar covers them where the two overlap.
				glTools.drawSprite(gl, mSpriteBlueBar, 0, mCanvasHeight-mTileHeight*1.05f, mCanvasWidth, false);
			}
			
			// The arcade highscore shows for the first 300 game frames, unless the level is solved
			// with a score under 10000.
			if (mGame.mArcadeMode && (!mGame.mSolved || mGame.mScore >= 10000) && mGame.mFrameCounter < 300)
			{
				glTools.drawText(gl, "Highscore: "+mGame.mHighscoreString, mCanvasWidth/2, 0.12f*mCanvasHeight, mGuiUnitWidth*0.5f, true, 0);
			}
			
			drawRestartDialog(gl, mGame.mDialogRestart);
			drawMoreTilesDialog(gl, mGame.mDialogMoreTiles);
			
			if (mGame.mDialogRocket.mFrame > 0) drawRocketDialog(gl, mGame.mDialogRocket);
			if (mGame.mDialogUndo.mActive) drawUndoDialog(gl, mGame.mDialogUndo);
			
			// On level 1 the intro is dismissed each frame until two taps have been made, instead
			// of being drawn.
			if (g.mBoard.getLevelNr() == 1 && g.mNrTaps < 2) g.mDialogIntro.dismiss();
			else drawIntroDialog(gl, g);
			
			if (g.mBoard.getLevelNr() == 1 && !mGame.mSolved)
			{
				// The level-1 hand follows the tutorial target while mTutorialFrameCounter is
				// below 220. It sits 3u left of tutorialX and moves a further 0.1u along both axes
				// for each unit that tutorialA is below 10. For example, tutorialA 5 shifts it by
				// 0.5u.
				if (g.tutorialX > 0 && g.mTutorialFrameCounter < 220)
				{
					glTools.drawSprite(gl, mSpriteHand, mGame.tutorialX-mGuiUnitWidth*3-mGuiUnitWidth*0.1f*(10-mGame.tutorialA),
							mGame.tutorialY+mGuiUnitWidth*0.1f*(10-mGame.tutorialA), mGuiUnitWidth*3, false);
				}
				
				// Tutorial text appears after frame 230, so frames 220 to 230 show neither hand
				// nor text. The second line sits 0.75u from the first.
				if (g.mTutorialFrameCounter > 230)
				{
					glTools.drawText(gl, mSingleton.getLocalManager().mStrTutorial3_1, mCanvasWidth/2, mCanvasHeight*0.8f, mGuiUnitWidth*0.85f, true, 0);
					glTools.drawText(gl, mSingleton.getLocalManager().mStrTutorial3_2, mCanvasWidth/2, mCanvasHeight*0.8f+mGuiUnitWidth*0.75f, mGuiUnitWidth*0.85f, true, 0);
				}
			}
			
			if (g.mBoard.getLevelNr() == 2 && !mGame.mDialogMoreTiles.mActive && !mGame.mSolved)
			{
				glTools.drawText(gl, mSingleton.getLocalManager().mStrMoreBlocks9, mCanvasWidth/2, mCanvasHeight*0.8f, mGuiUnitWidth*0.7f, true, 0);
				glTools.drawText(gl, mSingleton.getLocalManager().mStrMoreBlocks10, mCanvasWidth/2, mCanvasHeight*0.8f+mGuiUnitWidth*0.7f, mGuiUnitWidth*0.7f, true, 0);
			}
			
			// Idle hint for levels 2 to 4. It shows when the last tap is older than handTapsAgo
			// and no single block, single-colour dialog, bombing or solved state is present.
			if (mGame.mLastTapAgo > mSingleton.handTapsAgo && mGame.mSingleBlockColor == 0
					&& !mGame.showedSingleColorDialog && mGame.mBoard.getLevelNr() < 5 && !mGame.mSolved
					&& !mGame.mBombing && mGame.mBoard.getLevelNr() != 1)
			{
				drawTutorialHand(gl);
			}
			
			// Single-block hint, shown below level 10 outside arcade mode. The hand points at the
			// block's board cell, using mTileWidth for both axes because sizeChanged makes tiles
			// square. The undo hint is added unless the more-tiles dialog is up.
			if (mGame.mSingleBlockColor > 0 && mGame.mBoard.getLevelNr() < 10 && !mGame.mArcadeMode)
			{
				glTools.drawSprite(gl, mSpriteHand, mGame.mBoardX+mGame.mSingleBlockX*mTileWidth-mGuiUnitWidth*2.36f,
						mGame.mBoardY+mGame.mSingleBlockY*mTileWidth+mGuiUnitWidth*0.8f, mGuiUnitWidth*3, false);
				
				if (!mGame.mDialogMoreTiles.isActive()) drawUndoHandDialog(gl);
			}
			
			// Bomb targeting mode shows a dark overlay (alpha 140), two text lines, the moving
			// hand and a quit button. It stays until the bomb rocket starts (bombRocketY above 0)
			// or bombing begins.
			if (mGame.mClickMode == Game.CLICKMODE_BOMB && !mGame.mBombing && mGame.bombRocketY == 0)
			{
				glTools.drawBlackRectangle(gl, 140);
				glTools.drawText(gl, mSingleton.getLocalManager().mStrBomb1, mCanvasWidth/2, mCanvasHeight*0.482f, mGuiUnitWidth*1.3f, true, 0);
				glTools.drawText(gl, mSingleton.getLocalManager().mStrBomb2, mCanvasWidth/2, mCanvasHeight*0.482f+mGuiUnitWidth*1.3f, mGuiUnitWidth*1.3f, true, 0);
				drawTutorialHand(gl);
				glTools.drawSprite(gl, mSpriteQuitButton, mCanvasWidth*0.8f, 0.2f*mCanvasWidth, mBoardWidth*0.13f, false);
			}
			
			if (mGame.bombRocketY > 0)
			{
				glTools.drawSprite(gl, mSpriteBombRocket, mCanvasWidth*0.5f, mGame.bombRocketY, mCanvasWidth*0.13f, true);
			}
			
			// mBombCounter is advanced here in the renderer, once per drawn frame. The explosion
			// starts at 1.3W, shrinks by 0.02W per frame, and is drawn while it stays above W/2.
			// With W = 1080 it starts at 1382.4 and stops at counter 40, where it equals 540.
			if (mGame.mBombing)
			{
				mGame.mBombCounter++;
				float size = mCanvasWidth*1.3f - mGame.mBombCounter*mCanvasWidth*0.02f;
				if (size > mCanvasWidth/2)
				{
					glTools.drawSprite(gl, mSpriteBoosterBoomb, mCanvasWidth/2, mCanvasHeight*0.5f-size/2f, size, true);
				}
			}
			
			// The outro comes after the game UI so that its dimming covers the UI. Floating scores
			// and priority sprites follow it and stay visible above.
			drawOutro(gl, g);
			
			// Ten score slots are checked. A slot shows while its counter is below 70, matching
			// the 70-frame length passed to renderScore.
			for (int i=0; i<10; i++)
			{
				if (mGame.scores[i] != null && mGame.scores[i].counter < 70)
				{
					renderScore(gl, mGame.scores[i].counter, 70, mGame.scores[i].strScore, mGame.scores[i].x, mGame.scores[i].y);
				}
			}
			
			drawPrioSprites(gl, g);
			
			// Once the flyout reaches 17, the loading text is drawn above the outro's black fade,
			// whose alpha is flyout*10 capped at 255.
			if (mGame.mDialogOutroFlyout >= 17)
			{
				glTools.drawText(gl, mSingleton.getLocalManager().mStrLoading, mCanvasWidth/2, 0.72f*mCanvasHeight, 0.9f*mGuiUnitWidth, true, 0);
			}
			
			if (mUseVerts) Grid.endDrawing(gl);
		}
	}
	
	/**
	 * Moves the hand around (0.1W, 0.65H) by up to 0.03W, with x and y shifting in opposite
	 * directions. sin(frame/5) repeats about every 31 frames, and the offset is truncated to whole
	 * pixels.
	 */
	public void drawTutorialHand(GL10 gl)
	{
		double sin = (Math.sin( (double)mGame.mFrameCounter / 5F));
		
		float offset = (int)(sin*mCanvasWidth*0.03f);
    	float tmpX = mCanvasWidth*0.1f+offset;
    	float tmpY = mCanvasHeight*0.65f-offset;
    	
    	glTools.drawSprite(gl,  mSpriteHand,  tmpX, tmpY, mGuiUnitWidth*3, false);
	}
	
	/**
	 * Sizes the undo prompt from its frame. dialogX starts at 0.025W and is pulled left by
	 * overshoot(frame/10)*0.1B, where B is the board width; the width is then (W - 0.1B) -
	 * dialogX. With W = B = 1080, frame 0 gives a width of 945, frame 8 (overshoot 1.088) about
	 * 1062, and frame 10 gives 1053. The height keeps a 0.8935547 aspect, and it is written into
	 * the dialog together with the centred y.
	 */
	public void drawUndoDialog(GL10 gl, Dialog dialog)
	{
		glTools.drawBlackRectangle(gl, dialog.mAlpha);
    			
		float dialogAdd = (mBoardWidth*0.1f);				
		int dialogX   = (int)(mCanvasWidth*0.025 - overshootInterpolator.getInterpolation((glTools.clam(dialog.mFrame,0,10)/10.f))*dialogAdd);
		int dialogW = ((int)(mCanvasWidth-mBoardWidth*0.05f*2))-dialogX;
    	dialog.mHeight = (int)(0.8935547f*dialogW);
    	dialog.mY = mCanvasHeight/2-dialog.mHeight/2;
    	
		glTools.drawSprite(gl, mSpriteDialogBoosterBg, mCanvasWidth/2, mCanvasHeight/2-dialog.mHeight/2, dialogW, true);
	}
	
	/**
	 * Draws the undo hint hand above the lower interface, bobbing by 0.005W. The two lines of text
	 * sit 2.3 and 2.0 bottom-interface heights from the canvas bottom.
	 */
	public void drawUndoHandDialog(GL10 gl)
	{
		double sin = (Math.sin( (double)mGame.mFrameCounter / 5F));
		
    	int tmpX = (int)(mCanvasWidth*0.28f);
    	int tmpY = (int)(mCanvasHeight-mGame.mBottomInterfaceHeight*1.65f)+(int)(sin*mCanvasWidth*0.005f);
    	
    	glTools.drawSprite(gl,  mSpriteHand2,  tmpX, tmpY, mCanvasWidth*0.113f, false);
    	
    	glTools.drawText(gl, mSingleton.getLocalManager().mStrPressUndo1, mCanvasWidth/2,  mCanvasHeight-mGame.mBottomInterfaceHeight*2.3f, mGuiUnitWidth*1.0f, true, 0);
    	glTools.drawText(gl, mSingleton.getLocalManager().mStrPressUndo2, mCanvasWidth/2,  mCanvasHeight-mGame.mBottomInterfaceHeight*2.0f, mGuiUnitWidth*1.0f, true, 0);
	}
	
	/**
	 * Renders the non-null fireworks with the firework sprite. A firework whose exploding lifetime
	 * passes 40 is restarted from the bottom centre (W/2, H), so fireworks keep repeating while
	 * the outro is on screen.
	 */
	public void drawFireworks(GL10 gl)
	{				
		glTools.clam(drawFireworksCounter*2,0,55);
		
		drawFireworksCounter ++;
		
		for (int i=0; i<mGame.mFireworks.length; i++)
		{
			if (mGame.mFireworks[i] != null)
			{				
				mGame.mFireworks[i].render(gl, glTools, mSpriteFirework);
				if (mGame.mFireworks[i].mExplodingLifetime > 40) mGame.mFireworks[i].reset(mCanvasWidth/2, mCanvasHeight, false);
			}
		}
	}
	
	/**
	 * Runs only once the level is solved. The dim grows as (frame-20)*5 up to 130, so it starts at
	 * frame 20 and reaches its maximum at frame 46. The outro card and, outside arcade mode, its
	 * stars sit above the dim. Once the flyout passes 0, the flyout fade covers everything,
	 * reaching 255 at flyout 26.
	 */
	public void drawOutro(GL10 gl, Game g)
	{
		if (g.mSolved)
		{
			glTools.drawBlackRectangle(gl, glTools.clam( (g.mDialogOutro.mFrame-20)*5,0,130));
    		    		
    		if (mGame.mSolved) drawFireworks(gl);
    		
			drawOutroDialog(gl, g.mDialogOutro, g.mBoard.getPar(), g.mTimeBonus, g.mDialogOutroFlyout, g.mRenderWheel, g.mArcadeMode, g.mBoard.mBestSolution);
			
			if (!mGame.mArcadeMode) drawOutroDialogStars(gl, g.mDialogOutro, g.mBoard.getPar(), 3000, g.mBoard.getBestSolution());
			
			if (mGame.mDialogOutroFlyout > 0)
			{
				glTools.drawBlackRectangle(gl, glTools.clam(mGame.mDialogOutroFlyout*10, 0, 255));
			}
		}
	}

	/**
	 * Arm offset shared by the intro, more-tiles and message dialogs. It eases toward 20 after
	 * dialog frame 25 and toward 5 after frame 185. Because it is a field, it keeps its value from
	 * one dialog to the next.
	 */
	private float mGirlArm;
	
	/**
	 * Captured at outro frame 1 as par minus taps. It can be negative; the bonus built from it is
	 * clamped to 0.
	 */
	private int mMovesLeft;
	/**
	 * The score shown in the outro, counted up toward mGame.mScore by drawOutroDialog.
	 */
	int mOutroDisplayScore;
	
	/**
	 * Runs while frame < mNrFrames. At frame 1 the slide offset is set to 3u and then shrinks by
	 * 10% per frame, leaving about 1.05u after ten frames, which eases the card into place at
	 * 0.3H. During the flyout, dialogAddY pulls the card away. The arm and girl are drawn first so
	 * the card covers them.
	 */
	public void drawIntroDialog(GL10 gl, Game g)
	{
		if (g.mDialogIntro.mFrame < g.mDialogIntro.mNrFrames)
		{
			if (g.mDialogIntro.mFrame == 1) dialogSlide = mGuiUnitWidth*3;
			
			// The height keeps the intro sprite's 0.796875 aspect at 95% of the canvas width.
			g.mDialogIntro.mHeight = (int)(mCanvasWidth*0.95f*0.796875f);
	 		g.mDialogIntro.mY = (int)(mCanvasHeight*0.3f+dialogAddY+dialogSlide);			
								
	    	dialogSlide *= 0.9f;
	    					
			// The dim fades with the flyout: alpha 150 at flyout 0, down to 0 at flyout 25.
			glTools.drawBlackRectangle(gl, 150-g.mDialogIntroFlyout*6);
			
			// dialogAddY is an int, so the compound subtraction truncates. With u = 67 and flyout
			// 5 it drops by 16.75, stored as -16 when starting from 0. The step grows with the
			// square of the flyout, so the card accelerates away.
			dialogAddY -= g.mDialogIntroFlyout*g.mDialogIntroFlyout*mGuiUnitWidth*0.01f;						
			
			if (g.mDialogIntro.mFrame > 25)
			{
				// The arm eases by a sixteenth of the remaining gap: from 0 it reaches 1.25, then
				// about 2.42, approaching 20.
				if (mGirlArm < 20) mGirlArm += (20-mGirlArm)/16;
			}
			
			if (g.mDialogIntro.mFrame > 185)
			{
				if (mGirlArm > 5) mGirlArm += (5-mGirlArm)/30;
			}
			
			glTools.drawSprite(gl, mSpriteGirlArm, mCanvasWidth*0.23f+mCanvasWidth*0.0005f*mGirlArm, g.mDialogIntro.mY+mCanvasWidth*0.01f-mCanvasWidth*0.002f*mGirlArm, mCanvasWidth*0.18f, false);
    		
    		glTools.drawSprite(gl, mSpriteGirl, -mCanvasWidth*0.1f, g.mDialogIntro.mY-mCanvasWidth*0.25f, mCanvasWidth*0.65f, false);

	    	glTools.drawSprite(gl,  mSingleton.mSpriteDialogBg, mCanvasWidth*0.025f, g.mDialogIntro.mY, mCanvasWidth*0.95f, false);
	    	
	    	// A fade-in from black over the game's first frames: alpha 255 at game frame 0, 155 at
	    	// frame 10, and nothing left around frame 26. It uses g.mFrameCounter, not the dialog
	    	// frame.
	    	glTools.drawBlackRectangle(gl, 255-g.mFrameCounter*10);
		}
	}
	
	/**
	 * plusY is g.mPlusY (0 in arcade) plus a wiggle of sin(w*0.5)*w*0.01*tileHeight. For example,
	 * with w = 10 and a tile height of 120, sin(5) = -0.959 gives -11.5, truncated to -11.
	 */
	public void drawTopBar(GL10 gl, Game g)
	{
		plusY = g.mPlusY;
		int movesLeft = 0;
		
		if (g.mArcadeMode) plusY = 0;
		
		// wiggle the top bar
		plusY = (int)(plusY + Math.sin(g.mTopBarWiggle*0.5f)*g.mTopBarWiggle*mTileHeight*0.01);
		
		// Text y is 0.045W, or 0.1H times mMovesYSq on square screens, minus plusY so the texts
		// move with the bar.
		float textY = (int)(mCanvasWidth*0.1f*0.45f) - plusY;
		if (mGame.mGui.squareScreen) textY = (int)(mCanvasHeight*0.1f*mGame.mGui.mMetrics.mMovesYSq) - plusY;
		
		float textSize = mCanvasHeight*mGame.mGui.mMetrics.mScoreSize;
		
		if (g.mGui.squareScreen)
		{
			glTools.drawSprite(gl, mSpriteTopbar, 0, (int)(mCanvasHeight*0.003f-plusY), mCanvasWidth, false);
		}
		else
		{
			glTools.drawSprite(gl, mSpriteTopbar, 0, -plusY, mCanvasWidth, false);
		}
		
		// %,d inserts the default locale's grouping separators; for example, 12345 becomes 12,345
		// in an English locale.
		glTools.drawText(gl, String.format("%,d", mGame.mDisplayScore), mGame.mGui.mMetrics.mScoreX*mCanvasWidth, textY, textSize, true, 0);
		
		if (g.mCustomLevel)
		{
			glTools.drawText(gl, "LEVEL ID: "+g.mBoard.getLevelId(), mCanvasWidth*0.86f, mCanvasHeight*0.14f-plusY, mGuiUnitWidth*0.55f, true, 0);
		}
		
		// The moves-left counter does not go negative: par 10 with 12 taps displays 0.
		int left = mGame.mBoard.mPar - mGame.mNrTaps;
		if (left >= 0) movesLeft = left;
		
		if (g.mArcadeMode)
		{
			glTools.drawText(gl, "-", mCanvasWidth*g.mGui.mMetrics.mMovesX, textY, textSize, true, 0);
		}
		else
		{
			glTools.drawText(gl, ""+movesLeft, mCanvasWidth*g.mGui.mMetrics.mMovesX, textY, textSize, true, 0);
		}
		
		// The diamond count is skipped while no user is loaded.
		if (mSingleton.getUser() != null)
		{
			glTools.drawText(gl, ""+mSingleton.getUser().getDiamonds(), mCanvasWidth*g.mGui.mMetrics.mDiamondsX, textY, textSize, true, 0);
		}
	}
	
	/**
	 * Draws the lower GUI strip at 0.89H, shifted by g.mPlusY, and the diamond prices on it. The
	 * undo price sits at 0.33W and the booster price at 0.715W on one line, with the booster price
	 * repeated at 0.878W slightly further down.
	 */
	public void drawGUI(GL10 gl, Game g)
	{	
		glTools.drawSprite(gl,  mSpriteLowerGUI, 0, (int)(mCanvasHeight*0.89f+g.mPlusY), mCanvasWidth,    false);
		float y = mCanvasHeight*0.89f+mCanvasWidth*0.1f*1.09f+g.mPlusY;
		
		glTools.drawText(gl,  ""+Singleton.getInstance().mDiamondsPerUndo, mCanvasWidth*0.33f, y, mCanvasWidth*0.042f, true, 0);
		glTools.drawText(gl,  ""+Singleton.getInstance().mDiamondsPerBooster, mCanvasWidth*0.715f, y, mCanvasWidth*0.042f, true, 0);
		
		float y2 = mCanvasHeight*0.89f+mCanvasWidth*0.1f*1.2f+g.mPlusY;
		glTools.drawText(gl,  ""+Singleton.getInstance().mDiamondsPerBooster, mCanvasWidth*0.878f, y2, mCanvasWidth*0.042f, true, 0);
	}
	
	/**
	 * Draws board tiles in two passes. The first pass runs from the highest row index down to 0
	 * and draws regular tiles plus type 116, with shake, jiggle and hint sheen. The second pass
	 * runs from row 0 upward and draws types 108 and above except 116; drawTile renders these
	 * larger than a cell, so they are painted over regular tiles. Any exception ends tile drawing
	 * for the frame and is logged.
	 */
	public void drawTiles(GL10 gl)
	{
		try
		{
			// Level 9999 drops the board's vertical animation offset before the tiles use it.
			if (mGame.mBoard.getLevelNr() == 9999) mGame.boardYanimationMargin = 0;
			
			for (int y = mGame.mBoard.getHeight()-1; y>=0; y--)
			{
				for (int x = 0; x<mGame.mBoard.getWidth(); x++)
				{
					Tile tile = mGame.mBoard.mTiles[x][y];
								
					if (tile != null)
					{
						int type = tile.getType();
						
						// oversized tiles are drawn in the second pass
						if (type >= 108 && type != 116) continue;						
						
						int shakeX = 0;
						
						// Row-dependent shake with an amplitude of u*(12-y)*0.008. With u = 67,
						// row 2 moves up to 5.36 px and row 12 not at all. frameCounter/2 is
						// integer division.
						if (mGame.shakeBlocks)
						{	
							double v = Math.sin(mGame.mFrameCounter/2 + y*14);
							shakeX = (int)(v * mGuiUnitWidth * (12-y) * 0.008f);
						}
						
						// A running shakeBlocksCounter replaces the row shake. The sine term is
						// truncated to whole pixels before being multiplied by the counter. For
						// example, u = 67 and counter 5 give sin(10) = -0.544, so -1.46 is
						// truncated to -1 and becomes -5 px.
						if (mGame.shakeBlocksCounter > 0)
						{
							double v = Math.sin(mGame.shakeBlocksCounter*2);							
							shakeX = (int)(v * mGuiUnitWidth * 0.04f);	
							shakeX *= mGame.shakeBlocksCounter;
						}
						
						// Jiggle lifts the tile by |sin(j*0.15)*(13-j)*tileHeight*0.11|. For
						// example, j = 5 with a tile height of 120 gives 0.682*8*13.2 ≈ 71.98,
						// truncated to 71; j = 0 gives 0.
						int t =  (int)(Math.sin(tile.mJiggle*0.15f)*(13-tile.mJiggle)*mTileHeight*0.11f);
						int jiggle = Math.abs(t);
												
						int xDraw = tile.mCanvasX+mGame.mBoardMargin+shakeX;						
						int yDraw = (int)(tile.mCanvasY-jiggle+mGame.boardYanimationMargin);
										
						// Only a positive mGame.shiftY moves the tiles.
						if (mGame.shiftY > 0) yDraw += mGame.shiftY;
						
						// A tile is drawn only when yDraw is greater than boardY + boardHeight -
						// tileHeight*(maxRows+1) plus the animation margin; tiles at or past that
						// cutoff are not drawn.
						if (yDraw > mGame.mBoardY+mGame.mBoardHeight-mTileHeight*(mGame.mBoard.getMaxRows()+1)+mGame.boardYanimationMargin)
						{						
							drawTile(gl, tile.mType, x, y, xDraw, yDraw, mGame.mSpriteAnimationCounter, mGame.mColorBlockColor, mGame.mColorBlockAnimationCounter);
						}
						
						// The hint sheen runs while mHintPixelCounter is between 51 and 99. The
						// length check avoids indexing an empty hint array.
						if (mGame.mHintPixelCounter > 50 && mGame.mHintPixelCounter < 100 && mGame.mHintPixels.length > 0 && mGame.mHintPixels[x][y])
						{
							// The sheen is a diagonal band: a = (x + y - 2c + 160)*2 - 60, folded
							// above 32 as 64 - a, limited to 0..64 and multiplied by 7, then
							// capped at 128 for type 8. For example, x = 3, y = 4 and c = 60 give
							// 47*2 - 60 = 34, which folds to 30 and becomes 210.
							int sheenAlpha = y-mGame.mHintPixelCounter*2+160+x;
							sheenAlpha *= 2;
							sheenAlpha -= 60;
							if (sheenAlpha > 32) sheenAlpha = 64-sheenAlpha;
							sheenAlpha = glTools.clam(sheenAlpha, 0, 64)*7;
							int max = (tile.getType() == 8) ? 128 : 255;
							sheenAlpha = glTools.clam(sheenAlpha, 0,  max);
							
							// The value sets how many half-white overlays are stacked on the tile:
							// one above 0, two above 60, three above 140 and four above 200. The
							// 210 from the example above draws four.
							if (sheenAlpha > 0)
							{
								glTools.drawSprite(gl, mSpriteLightWhite50, xDraw, yDraw, mTileWidth, false);
								if (sheenAlpha > 60) glTools.drawSprite(gl, mSpriteLightWhite50, xDraw, yDraw, mTileWidth, false);
								if (sheenAlpha > 140) glTools.drawSprite(gl, mSpriteLightWhite50, xDraw, yDraw, mTileWidth, false);
								if (sheenAlpha > 200) glTools.drawSprite(gl, mSpriteLightWhite50, xDraw, yDraw, mTileWidth, false);
							}
						}												
					}
				}		
			}	
			
			for (int y = 0; y<mGame.mBoard.getHeight(); y++)
			{
				for (int x = 0; x<mGame.mBoard.getWidth(); x++)
				{
					Tile tile = mGame.mBoard.mTiles[x][y];
								
					if (tile != null)
					{
						int type = tile.getType();
						
						if (type < 108) continue;
						if (type == 116) continue;
						
						int shakeX = 0;
						
						if (mGame.shakeBlocks)
						{	
							double v = Math.sin(mGame.mFrameCounter/2 + y*14);
							shakeX = (int)(v * mGuiUnitWidth * (12-y) * 0.008f);
						}
						
						if (mGame.shakeBlocksCounter > 0)
						{
							double v = Math.sin(mGame.shakeBlocksCounter*2);							
							shakeX = (int)(v * mGuiUnitWidth * 0.04f);	
							shakeX *= mGame.shakeBlocksCounter;
						}								
															
						if (tile == null) continue; 
						
						// Tall tiles use a gentler jiggle curve than the first pass:
						// sin(j*0.2)*(10-j) instead of sin(j*0.15)*(13-j).
						int jiggle = Math.abs((int) (Math.sin(tile.mJiggle * 0.2f) * (10 - tile.mJiggle)
								* mTileHeight * 0.11f));

						int xDraw = tile.mCanvasX + mGame.mBoardMargin + shakeX;
						int yDraw = (int) (tile.mCanvasY - jiggle + mGame.boardYanimationMargin);

						if (mGame.shiftY > 0)
							yDraw += mGame.shiftY;

						if (yDraw > mGame.mBoardY + mGame.mBoardHeight
								- mTileHeight * (mGame.mBoard.getMaxRows() + 1) + mGame.boardYanimationMargin)
						{
							drawTile(gl, tile.mType, x, y, xDraw, yDraw, mGame.mSpriteAnimationCounter,
									mGame.mColorBlockColor, mGame.mColorBlockAnimationCounter);
						}						
					}
				}		
			}			
		}
		catch (Exception ex)
		{
			// Logged with an empty tag at verbose level. The rest of the board is not drawn this
			// frame.
			Log.v("", "v"+ex.toString());
		}
	}
	
	/**
	 * Draws the game's moving tile sprites from g.mSprites, choosing the face by tile type code.
	 * Each sprite is raised by mQueue+8 and inset by f% of a tile per side, where f = 100 -
	 * clamF((mQueue+8)*6, 0, 100). For example, mQueue 4 gives f = 28 and a width of 0.44 tiles,
	 * while mQueue 9 or more gives the full tile. The first exception stops the loop for the
	 * frame.
	 */
	public void drawSprites(GL10 gl, Game g)
	{		
		for (int i=0; i<Game.MAX_SPRITES; i++)
		{	
			try
			{			
				if(g.mSprites[i] != null)
				{					
					if (g.mSprites[i].mActive)
					{
						int x = g.mSprites[i].getX();
						int y = g.mSprites[i].getY()-(g.mSprites[i].mQueue+8);
						
						float f = 100f-glTools.clamF((g.mSprites[i].mQueue+8)*6, 0f, 100f);
						
						float fX =  mTileWidth/100f*f;
						float fY =  mTileHeight/100f*f;
														
						// Particles still at queue 0 are left to drawPrioSprites, which runs after
						// the dialogs.
						if(g.mSprites[i].mSprite == Game.SPRITEPARTICLE && g.mSprites[i].mQueue == 0)
						{
							// drawn in drawPrioSprites
						}
						else if(g.mSprites[i].mSprite == 9)
						{
							glTools.drawSprite(gl, mSpriteBlue, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth - fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 1)
						{
							glTools.drawSprite(gl, mSpriteDarkBlue, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth - fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 2)
						{
							glTools.drawSprite(gl, mSpriteGreen, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth - fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 3)
						{
							glTools.drawSprite(gl, mSpriteCyan, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth - fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 4)
						{
							glTools.drawSprite(gl, mSpriteRed, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth - fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 5)
						{
							glTools.drawSprite(gl, mSpritePink, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth - fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 14)
						{
							glTools.drawSprite(gl, mSpriteYellow, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 7)
						{
							glTools.drawSprite(gl, mSpriteWhite, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 15)
						{
							glTools.drawSprite(gl, mSpriteLightWhite, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 6)
						{
							glTools.drawSprite(gl, mSpriteBrown, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}						
						else if(g.mSprites[i].mSprite == 20)
						{
							glTools.drawSprite(gl, mSpriteSkin, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 106)
						{
							glTools.drawSprite(gl, mSpriteFence, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 108)
						{
							glTools.drawSprite(gl, mSpriteTree, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 110)
						{
							glTools.drawSprite(gl, mSpriteCar, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 109)
						{
							glTools.drawSprite(gl, mSpriteBall, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 111)
						{
							glTools.drawSprite(gl, mSpriteMonster1, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 112)
						{
							glTools.drawSprite(gl, mSpriteMonster2, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 113)
						{
							glTools.drawSprite(gl, mSpriteHouse, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 114)
						{
							glTools.drawSprite(gl, mSpriteGrass, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 115)
						{
							// The rocket sprite is drawn at 1.6 tile widths without the inset.
							glTools.drawSprite(gl, mSpriteTileRocket, x, y,  (int)(mTileWidth*1.6f),  false);							
						}	
						else if(g.mSprites[i].mSprite == 107)
						{
							glTools.drawSprite(gl, mSpriteCrate, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 8)
						{
							glTools.drawSprite(gl, mSpriteBlack, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 16)
						{
							glTools.drawSprite(gl, mSpriteOrange, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 13)
						{
							glTools.drawSprite(gl, mSpriteLightPink, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}						
						else if(g.mSprites[i].mSprite == 17)
						{
							glTools.drawSprite(gl, mSpriteDarkGrey, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 18)
						{
							glTools.drawSprite(gl, mSpriteDarkRed, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 19)
						{
							glTools.drawSprite(gl, mSpriteDarkGreen, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 23)
						{
							glTools.drawSprite(gl, mSpritePurple, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 21)
						{
							glTools.drawSprite(gl, mSpriteStyleRed, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 24)
						{
							glTools.drawSprite(gl, mSpriteStyleGrey, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 25)
						{
							glTools.drawSprite(gl, mSpriteStyleGreen, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 26)
						{
							glTools.drawSprite(gl, mSpriteStyleBlue, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 10)
						{
							glTools.drawSprite(gl, mSpriteStylePurple, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 11)
						{
							glTools.drawSprite(gl, mSpriteStyleOrange, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 12)
						{
							glTools.drawSprite(gl, mSpriteStyleCyan, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 22)
						{
							glTools.drawSprite(gl, mSpriteStyleYellow, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}						
						else if(g.mSprites[i].mSprite == 72)
						{
							glTools.drawSprite(gl, mSpriteBgGreen, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}						
						else if(g.mSprites[i].mSprite == 71)
						{
							glTools.drawSprite(gl, mSpriteBgBlue, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 74)
						{
							glTools.drawSprite(gl, mSpriteBgRed, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}						
						else if(g.mSprites[i].mSprite == 75)
						{
							glTools.drawSprite(gl, mSpriteBgPink, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 84)
						{
							glTools.drawSprite(gl, mSpriteBgYellow, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 85)
						{
							glTools.drawSprite(gl, mSpriteHotPink, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 81)
						{
							glTools.drawSprite(gl, mSpriteHotBlue, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 86)
						{
							glTools.drawSprite(gl, mSpritePalePurple, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 82)
						{
							glTools.drawSprite(gl, mSpritePaleGreen, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 90)
						{
							glTools.drawSprite(gl, mSpritePaleDarkGreen, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 83)
						{
							glTools.drawSprite(gl, mSpriteSteel, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 87)
						{
							glTools.drawSprite(gl, mSpriteChocolate, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 88)
						{
							glTools.drawSprite(gl, mSpriteSand, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 89)
						{
							glTools.drawSprite(gl, mSpriteJungle, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 92)
						{
							glTools.drawSprite(gl, mSpriteLime, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 59)
						{
							glTools.drawSprite(gl, mSpriteGlass, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 58)
						{
							glTools.drawSprite(gl, mSpriteShiftRight, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 40)
						{
							glTools.drawSprite(gl, mSpriteStripe, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 41)
						{
							glTools.drawSprite(gl, mSpriteGoo, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 42)
						{
							glTools.drawSprite(gl, mSpritePGoo, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 43)
						{
							glTools.drawSprite(gl, mSpriteDarkBgBlue, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 45)
						{
							glTools.drawSprite(gl, mSpriteWater, (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 116)
						{
							// As a moving sprite, the rainbow tile shows its first frame rather
							// than the animated frame that drawTile picks.
							glTools.drawSprite(gl, mSpriteRainbow[0], (int)(x+fX), (int)(y+fY),  (int)(mTileWidth- fX*2),  false);							
						}
						else if(g.mSprites[i].mSprite == 97)
						{
							// The 2x2 tiles double both the inset and the width.
							glTools.drawSprite(gl, mSpriteBig1, (int)(x+fX*2), (int)(y+fY*2),  (int)(mTileWidth*2 - fX*4),  false);
						}
						else if(g.mSprites[i].mSprite == 100)
						{
							glTools.drawSprite(gl, mSpriteBig2, (int)(x+fX*2), (int)(y+fY*2),  (int)(mTileWidth*2 - fX*4),  false);
						}
						else if(g.mSprites[i].mSprite == 102)
						{
							glTools.drawSprite(gl, mSpriteBig3, (int)(x+fX*2), (int)(y+fY*2),  (int)(mTileWidth*2 - fX*4),  false);
						}
						else if(g.mSprites[i].mSprite == 104)
						{
							glTools.drawSprite(gl, mSpriteBig4, (int)(x+fX*2), (int)(y+fY*2),  (int)(mTileWidth*2 - fX*4),  false);
						}
					}
				}
			}
			catch (Exception e)
			{
				break;
			}
		}
	}
	
	/**
	 * Draws effect sprites that must sit above dialogs and the outro: queue-0 particles, booster
	 * and bonus pops, diamonds, explosions, stars, colour sweeps and shards. The first exception
	 * stops the loop for this frame.
	 */
	public void drawPrioSprites(GL10 gl, Game g)
	{		
		for (int i=0; i<Game.MAX_SPRITES; i++)
		{	
			try
			{			
				if(g.mSprites[i] != null)
				{
					if (g.mSprites[i].mActive)
					{
						int x = g.mSprites[i].getX();
						int y = g.mSprites[i].getY();
																		
						if(g.mSprites[i].mSprite == Game.SPRITEPARTICLE && g.mSprites[i].mQueue == 0)
						{
							// Particles grow as their lifetime runs down: growth =
							// 0.9u*(55-life)/55, drawn at size 0.4u+growth and shifted back by
							// growth. Life 55 gives 0.4u and life 0 gives 1.3u.
							float value = (55-g.mSprites[i].mLifeTime);
							float growth = mGuiUnitWidth*0.9f*value/55f;

							glTools.drawSprite(gl, mSpriteParticle, (int)(x-growth), (int)(y-growth), (int)(mGuiUnitWidth*0.4f+growth), true);
						}
						else if(g.mSprites[i].mSprite == 56)
						{
							// Booster and bonus pop. f = life/15, capped at 1, drives an overshoot
							// swell of 0.8 tiles, minus 0.01 tiles per life frame and a further
							// 0.04 per frame once life passes 30; the sprite is drawn while life
							// is below 50. For example, with a 100 px tile and life 12,
							// overshoot(0.8) = 1.088 gives 87 - 12 = 75 and a 250 px sprite.
							float f = g.mSprites[i].mLifeTime / 15f;
							if(f>1f) f = 1f;
							float xAdd = (float) (mTileWidth*overshootInterpolator.getInterpolation(f)*0.8f - mTileWidth * 0.01 *  g.mSprites[i].mLifeTime);
														
							if ( g.mSprites[i].mLifeTime > 30) xAdd -= (float) (mTileWidth * 0.04 * g.mSprites[i].mLifeTime);
														
							if (g.mSprites[i].mLifeTime < 50) 
							{
								glTools.drawSprite(gl, mSpriteBooster, (int)(x-xAdd), (int)(y-xAdd*1.23f), (int)(mTileWidth*1f + xAdd*2), false);							
							}
						}
						else if(g.mSprites[i].mSprite == 54)
						{
							float f = g.mSprites[i].mLifeTime / 15f;
							if(f>1f) f = 1f;
							float xAdd = (float) (mTileWidth*overshootInterpolator.getInterpolation(f)*0.8f - mTileWidth * 0.01 *  g.mSprites[i].mLifeTime);
														
							if ( g.mSprites[i].mLifeTime > 30) xAdd -= (float) (mTileWidth * 0.04 * g.mSprites[i].mLifeTime);
														
							if (g.mSprites[i].mLifeTime < 50) 
							{
								glTools.drawSprite(gl, mSpriteBonus, (int)(x-xAdd), (int)(y-xAdd*1.23f), (int)(mTileWidth*1f + xAdd*2), false);							
							}
						}
						else if(g.mSprites[i].mSprite == 99)
						{
							glTools.drawSprite(gl, mSpriteDiamond, x, y, (int)(mTileWidth*1.7f),  true);							
						}
						else if(g.mSprites[i].mSprite == Game.SPRITEEXPLOSION)
						{
							// The explosion starts large and shrinks with the square of lifetime:
							// extra = tileWidth*(60 - life²)*0.06. Life 0 adds 3.6 tiles per side
							// and life 7 adds 0.66.
							float t = 60f - g.mSprites[i].mLifeTime*g.mSprites[i].mLifeTime;
							float extra = mTileWidth*t*0.06f;
							glTools.drawSprite(gl, mSpriteBoosterBoomb, (int)(x-extra), (int)(y-extra), (int)(mTileWidth + extra *2f),  false);
						}
						else if(g.mSprites[i].mSprite == Game.SPRITESTAR1_SMALL && g.mSprites[i].mLifeTime > 0)
						{
							// Stars grow as life counts down, with f = 0.5u*(16-life)/16. The game
							// sprite's velocity fields are damped by 10% here, so the star slows
							// down once per rendered frame.
							float f = mGuiUnitWidth * 0.5f * (16-g.mSprites[i].mLifeTime) / 16f;
							
							g.mSprites[i].mVY *= 0.9f;
							g.mSprites[i].mDVY *= 0.9f;
							g.mSprites[i].mVX *= 0.9f;
							
							if (mGuiUnitWidth-f > 0) glTools.drawSprite(gl, mSpriteStar, 
									(int)(x-f*0.5f),
									(int)(y-f*0.5f), 
									(int)(mGuiUnitWidth*1.2f+f), true);							
						}
						else if(g.mSprites[i].mSprite == Game.SPRITECOLOR && g.mSprites[i].mLifeTime > 0 && g.mSprites[i].mLifeTime < 40)
						{
							// Colour sweeps are drawn from the sprite's raw mX, mY and mW fields,
							// with y offset by half the width, for lifetimes 1 to 39.
							glTools.drawSprite(gl, mSpriteColor, g.mSprites[i].mX, g.mSprites[i].mY - g.mSprites[i].mW*0.5f, g.mSprites[i].mW,  true);
						}
						else if(g.mSprites[i].mSprite == Game.SPRITESHARD)
						{
							glTools.drawSprite(gl, mSpriteShard, x, y, mGuiUnitWidth*1f,  true);							
						}
					}
				}
			}
			catch (Exception e)
			{
				break;
			}
		}
	}
	
	/**
	 * Maps a tile type code to its sprite and draws it at (xDraw, yDraw). Some codes share a face
	 * (9 and 93, 2 and 94, 4 and 95, 15 and 96), and codes not listed draw nothing. x and y only
	 * set the rainbow phase. spriteAnimationCounter enlarges bonus and booster tiles, and the
	 * colour-block arguments select and flash types 91 and 70.
	 */
	public void drawTile(GL10 gl, int type, int x, int y, int xDraw, int yDraw, int spriteAnimationCounter, int colorBlockColor, int colorBlockAnimationCounter)
	{
		if (type == 1)
		{
			glTools.drawSprite(gl, mSpriteDarkBlue, xDraw, yDraw, mTileWidth, false);
		}
		else if (type == 9 || type == 93)
		{
			glTools.drawSprite(gl, mSpriteBlue, xDraw, yDraw, mTileWidth, false);
		}
		else if (type == 2 || type == 94)
		{
			glTools.drawSprite(gl, mSpriteGreen, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 3)
		{
			glTools.drawSprite(gl, mSpriteCyan, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 4 || type == 95)
		{
			glTools.drawSprite(gl, mSpriteRed, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 5)
		{
			glTools.drawSprite(gl, mSpritePink, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 14)
		{
			glTools.drawSprite(gl, mSpriteYellow, xDraw, yDraw, mTileWidth, false);							
		}		
		else if (type == 7)
		{
			glTools.drawSprite(gl, mSpriteWhite, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 15 || type == 96)
		{
			glTools.drawSprite(gl, mSpriteLightWhite, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 6)
		{
			glTools.drawSprite(gl, mSpriteBrown, xDraw, yDraw, mTileWidth, false);							
		}		
		else if (type == 8)
		{
			glTools.drawSprite(gl, mSpriteBlack, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 16)
		{
			glTools.drawSprite(gl, mSpriteOrange, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 13)
		{
			glTools.drawSprite(gl, mSpriteLightPink, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 17)
		{
			glTools.drawSprite(gl, mSpriteDarkGrey, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 18)
		{
			glTools.drawSprite(gl, mSpriteDarkRed, xDraw, yDraw, mTileWidth, false);							
		}		
		else if (type == 19)
		{
			glTools.drawSprite(gl, mSpriteDarkGreen, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 20)
		{
			glTools.drawSprite(gl, mSpriteSkin, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 106)
		{
			glTools.drawSprite(gl, mSpriteFence, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 116)
		{
			// The frame is (tileRainbowFrame + 2x + y) mod 16; for example, frame 5 at x = 3, y =
			// 2 gives 13.
			glTools.drawSprite(gl, mSpriteRainbow[(tileRainbowFrame+x*2+y*1)%16], xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 108)
		{
			// Types 108 to 115 are drawn oversized and shifted so they overhang their cell. For
			// example, with a 100 px tile the tree is drawn 140 px wide at xDraw-20, yDraw-50.
			glTools.drawSprite(gl, mSpriteTree, xDraw-mTileWidth*0.2f, yDraw-mTileWidth*0.5f, mTileWidth*1.4f, false);
		}
		else if (type == 110)
		{
			glTools.drawSprite(gl, mSpriteCar, xDraw-mTileWidth*0.3f, yDraw-mTileWidth*0.6f, mTileWidth*1.6f, false);
		}
		else if (type == 113)
		{
			glTools.drawSprite(gl, mSpriteHouse, xDraw-mTileWidth*0.2f, yDraw-mTileWidth*0.5f, mTileWidth*1.4f, false);
		}
		else if (type == 111)
		{
			glTools.drawSprite(gl, mSpriteMonster1, xDraw-mTileWidth*0.2f, yDraw-mTileWidth*0.5f, mTileWidth*1.4f, false);
		}
		else if (type == 112)
		{
			glTools.drawSprite(gl, mSpriteMonster2, xDraw-mTileWidth*0.2f, yDraw-mTileWidth*0.5f, mTileWidth*1.4f, false);
		}
		else if (type == 114)
		{
			glTools.drawSprite(gl, mSpriteGrass, xDraw-mTileWidth*0.3f, yDraw-mTileWidth*0.6f, mTileWidth*1.6f, false);
		}
		else if (type == 115)
		{
			glTools.drawSprite(gl, mSpriteTileRocket, xDraw-mTileWidth*0.2f, yDraw-mTileWidth*1.1f, mTileWidth*1.4f, false);
		}
		else if (type == 109)
		{
			glTools.drawSprite(gl, mSpriteBall, xDraw-mTileWidth*0.1f, yDraw-mTileWidth*0.2f, mTileWidth*1.2f, false);
		}
		else if (type == 107)
		{													
			glTools.drawSprite(gl, mSpriteCrate, xDraw, yDraw, mTileWidth, false);							
		}				
		else if (type == 23)
		{
			glTools.drawSprite(gl, mSpritePurple, xDraw, yDraw, mTileWidth, false);							
		}																
		else if (type == 50)
		{													
			glTools.drawSprite(gl, mSpriteHor, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 51)
		{													
			glTools.drawSprite(gl, mSpriteVer, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 52)
		{													
			glTools.drawSprite(gl, mSpriteHorVer, xDraw, yDraw, mTileWidth, false);							
		}		
		else if (type == 53)
		{													
			glTools.drawSprite(gl, mSpriteBombTile, xDraw, yDraw, mTileWidth, false);							
		}		
		else if (type == 55)
		{													
			glTools.drawSprite(gl, mSpriteBrick, xDraw, yDraw, mTileWidth, false);							
		}		
		else if (type == 54)
		{
			// From counter 50 the face is drawn 10% larger and shifted by 5%, so it stays centred
			// on the cell.
			if (spriteAnimationCounter < 50)
			{
				glTools.drawSprite(gl, mSpriteBonus, xDraw, yDraw, mTileWidth, false);
			}
			else
			{
				glTools.drawSprite(gl, mSpriteBonus, xDraw-mTileWidth*0.05f, yDraw-mTileWidth*0.05f, mTileWidth*0.1f+mTileWidth, false);	
			}
		}
		else if (type == 56)
		{
			if (spriteAnimationCounter < 50)
			{
				glTools.drawSprite(gl, mSpriteBooster, xDraw, yDraw, mTileWidth, false);
			}
			else
			{
				glTools.drawSprite(gl, mSpriteBooster, xDraw-mTileWidth*0.05f, yDraw-mTileWidth*0.05f, mTileWidth*0.1f+mTileWidth, false);
			}
		}
		else if (type == 21)
		{													
			glTools.drawSprite(gl, mSpriteStyleRed, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 24)
		{													
			glTools.drawSprite(gl, mSpriteStyleGrey, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 25)
		{													
			glTools.drawSprite(gl, mSpriteStyleGreen, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 26)
		{													
			glTools.drawSprite(gl, mSpriteStyleBlue, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 10)
		{													
			glTools.drawSprite(gl, mSpriteStylePurple, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 11)
		{													
			glTools.drawSprite(gl, mSpriteStyleOrange, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 12)
		{													
			glTools.drawSprite(gl, mSpriteStyleCyan, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 22)
		{													
			glTools.drawSprite(gl, mSpriteStyleYellow, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 72)
		{													
			glTools.drawSprite(gl, mSpriteBgGreen, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 71)
		{													
			glTools.drawSprite(gl, mSpriteBgBlue, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 74)
		{													
			glTools.drawSprite(gl, mSpriteBgRed, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 75)
		{													
			glTools.drawSprite(gl, mSpriteBgPink, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 84)
		{													
			glTools.drawSprite(gl, mSpriteBgYellow, xDraw, yDraw, mTileWidth, false);							
		}				
		else if (type == 85)
		{													
			glTools.drawSprite(gl, mSpriteHotPink, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 81)
		{													
			glTools.drawSprite(gl, mSpriteHotBlue, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 86)
		{													
			glTools.drawSprite(gl, mSpritePalePurple, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 82)
		{													
			glTools.drawSprite(gl, mSpritePaleGreen, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 90)
		{													
			glTools.drawSprite(gl, mSpritePaleDarkGreen, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 83)
		{													
			glTools.drawSprite(gl, mSpriteSteel, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 87)
		{													
			glTools.drawSprite(gl, mSpriteChocolate, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 88)
		{													
			glTools.drawSprite(gl, mSpriteSand, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 89)
		{													
			glTools.drawSprite(gl, mSpriteJungle, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 92)
		{													
			glTools.drawSprite(gl, mSpriteLime, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 59)
		{													
			glTools.drawSprite(gl, mSpriteGlass, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 58)
		{													
			glTools.drawSprite(gl, mSpriteShiftRight, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 40)
		{													
			glTools.drawSprite(gl, mSpriteStripe, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 41)
		{													
			glTools.drawSprite(gl, mSpriteGoo, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 42)
		{													
			glTools.drawSprite(gl, mSpritePGoo, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 43)
		{													
			glTools.drawSprite(gl, mSpriteDarkBgBlue, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 45)
		{													
			glTools.drawSprite(gl, mSpriteWater, xDraw, yDraw, mTileWidth, false);							
		}
		else if (type == 91)
		{
			// color-cycling block
			if (colorBlockColor == 0)
			{
				glTools.drawSprite(gl, mSpriteBlue, xDraw, yDraw, mTileWidth, false);
			}
			else if (colorBlockColor == 1)
			{
				glTools.drawSprite(gl, mSpriteGreen, xDraw, yDraw, mTileWidth, false);
			} 
			else if (colorBlockColor == 2)
			{
				glTools.drawSprite(gl, mSpriteRed, xDraw, yDraw, mTileWidth, false);
			} 
			else if (colorBlockColor == 3)
			{
				glTools.drawSprite(gl, mSpriteYellow, xDraw, yDraw, mTileWidth, false);
			}
			
			// A counter below 4 adds the half-white overlay as a flash. A colour value outside 0
			// to 3 draws no base face, leaving only that overlay or nothing.
			if (colorBlockAnimationCounter < 4)
			{
				glTools.drawSprite(gl, mSpriteLightWhite50, xDraw, yDraw, mTileWidth, false);
			}
		}
		else if (type == 70)
		{
			if (colorBlockColor == 0)
			{
				glTools.drawSprite(gl, mSpritePink, xDraw, yDraw, mTileWidth, false);
			}
			else if (colorBlockColor == 1)
			{
				glTools.drawSprite(gl, mSpriteLightWhite, xDraw, yDraw, mTileWidth, false);
			} 
			else if (colorBlockColor == 2)
			{
				glTools.drawSprite(gl, mSpriteOrange, xDraw, yDraw, mTileWidth, false);
			} 
			else if (colorBlockColor == 3)
			{
				glTools.drawSprite(gl, mSpriteDarkGrey, xDraw, yDraw, mTileWidth, false);
			}
			
			if (colorBlockAnimationCounter < 4)
			{
				glTools.drawSprite(gl, mSpriteLightWhite50, xDraw, yDraw, mTileWidth, false);
			}
		}
		else if (type == 97)
		{			
			// Big tiles are drawn with separate width and height, 2.05 by 2.3 tile widths,
			// starting at the cell's position.
			glTools.drawSpriteWH(gl, mSpriteBig1, xDraw, yDraw, mTileWidth*2.05f,  mTileWidth*2.3f);
		}
		else if (type == 100)
		{			
			glTools.drawSpriteWH(gl, mSpriteBig2, xDraw, yDraw, mTileWidth*2.05f,  mTileWidth*2.3f);
		}
		else if (type == 102)
		{			
			glTools.drawSpriteWH(gl, mSpriteBig3, xDraw, yDraw, mTileWidth*2.05f,  mTileWidth*2.3f);
		}
		else if (type == 104)
		{			
			glTools.drawSpriteWH(gl, mSpriteBig4, xDraw, yDraw, mTileWidth*2.05f,  mTileWidth*2.3f);
		}
	}
	
	/**
	 * Derives the layout from the surface size and writes board geometry into Game. For example,
	 * 1080x1920 with an 8x10 board outside arcade gives: ratio 1.78, not square; margin 0; tiles
	 * 135; u 67; board height 1350 + 31 = 1381; bottom interface 211; top bar 192. boardY is then
	 * (1920-192-236)/2 + 192 - 690 = 248.
	 */
	@Override
	public void sizeChanged(GL10 gl, int w, int h)
	{
		gl.glViewport(0, 0, w, h);
		mCanvasWidth = w;
		mCanvasHeight = h;
		
		mBoardMargin = 0;
		// Arcade mode keeps a 1.5% margin and square screens outside arcade use 6%; at 1080 px
		// wide these give 16 and 64 px.
		if (mGame.mArcadeMode) mBoardMargin = (int)(mCanvasWidth*0.015f);
			
		squareScreen = ((float)mCanvasHeight / (float)mCanvasWidth) <= 1.37;		
		
		if (squareScreen && !mGame.mArcadeMode) mBoardMargin = (int)(mCanvasWidth*0.06f);
		
		mBoardWidth = mCanvasWidth - mBoardMargin*2;
		// Integer division leaves any remainder unused; for example, 1080 px over 7 columns gives
		// 154 per tile and 2 px to spare.
		mTileWidth = mBoardWidth/(mGame.mBoard.getWidth());		
		mGuiUnitWidth = mBoardWidth/16;
		
		mTileHeight = mBoardWidth/(mGame.mBoard.getWidth())*1;
		mBoardHeight = (mTileHeight)*mGame.mBoard.getHeight() + (int)(mTileHeight*0.23);
		
		mGame.mTopInterfaceHeight = (int) (mCanvasHeight*0.2f); 
		mGame.mBottomInterfaceHeight = (int)(mCanvasHeight*0.11f);
		
		if (squareScreen) mGame.mBottomInterfaceHeight = (int)(mCanvasHeight*0.11f);
		
		mGame.mBoardX = 0;
		// By default the board sits directly on the bottom interface. Taller screens then centre
		// it between the top bar and 1.12 bottom heights, and arcade mode places it 1.2 tile
		// heights plus the margin from the bottom.
		mGame.mBoardY = mCanvasHeight-mGame.mBottomInterfaceHeight-mBoardHeight;
		mGame.mTopBarHeight = (int) (mCanvasHeight*0.1f);
		
		if (!squareScreen) mGame.mBoardY = (((mCanvasHeight-mGame.mTopBarHeight-(int)(mGame.mBottomInterfaceHeight*1.12f))/2)+mGame.mTopBarHeight-(mBoardHeight/2));
		if (mGame.mArcadeMode) mGame.mBoardY = mCanvasHeight-mBoardHeight-(int)(mTileHeight*1.2f)-mBoardMargin;
										
		glTools.setSize(w, h);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The orthographic projection maps one unit to one pixel across the surface.
		gl.glOrthof(0, w, 0, h, 0, 1);

		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending, so sprite transparency and the black dimming rectangles blend
		// with what lies underneath.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// 0x10000 is 1.0 in 16.16 fixed point, so the current colour is opaque white and textures
		// are drawn untinted.
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);

 		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Sets fixed GL state for 2D drawing and uploads the textures of the setSprites list. With
	 * hardware buffers on, it first invalidates the existing grid buffers and then generates
	 * buffers for grids that report none. The grey clear colour set here is overridden by
	 * clearColor in both drawFrame methods.
	 */
	private void makeCreate(GL10 gl)
	{
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST );

		gl.glClearColor(.5f,  .5f, .5f, 1);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);	
		
		if (mSprites != null)
		{
			if (mUseHardwareBuffers)
			{
				for (int i = 0; i < mSprites.size(); i++)
				{
					mSprites.get(i).getGrid().invalidateHardwareBuffers();
				}
			}

			for (int i = 0; i < mSprites.size(); i++)
			{
				GLSprite sprite = mSprites.get(i);
				if (sprite != null)
				{
					glTools.loadTexture(gl, sprite);
		
					if (mUseHardwareBuffers)
					{
						Grid grid = sprite.getGrid();
						if (!grid.usingHardwareBuffers())
							grid.generateHardwareBuffers(gl);
					}
				}
			}
		}
	}

	@Override
	public void surfaceCreated(GL10 gl)
	{
		makeCreate(gl);
	}

	/**
	 * Deletes the textures of sprites whose resource id is not -1 and zeroes their texture names.
	 * Grid buffers are released when hardware buffers are on.
	 */
	@Override
	public void shutdown(GL10 gl)
	{
		if (mSprites != null)
		{
			int name[] = new int[1];
			for (int i = 0; i < mSprites.size(); i++)
			{
				GLSprite sprite = mSprites.get(i);
				if (sprite != null)
				{
					// Sprites with resource id -1 keep their texture name untouched.
					if (sprite.getResourceId() != -1)
					{
						name[0] = sprite.getTextureName();
						gl.glDeleteTextures(1, name, 0);
						sprite.setTextureName(0);
					}

					if (mUseHardwareBuffers)
					{
						Grid grid = sprite.getGrid();
						grid.releaseHardwareBuffers(gl);
					}
				}
			}
		}
	}
	
	/**
	 * Draws a floating '+ score' text that pops, rises and shrinks. popScale =
	 * overshoot(min(5*counter/nrFrames, 1)); for example, counter 10 of 70 gives overshoot(0.714)
	 * ≈ 1.15. The size is 1.5u times that, at least 30 px, and x is limited to W minus the size.
	 */
	public void renderScore(GL10 gl, int counter, int nrFrames, String scoreStr,int x,int y)
	{
		float progress = 1f;		
		float popScale = 1f;
		
		float shrinkSteps = 1f;
		
		progress = (counter/(float)nrFrames);
		popScale = progress * 5f;
		if (popScale > 1f) popScale = 1f;
		popScale = overshootInterpolator.getInterpolation(popScale);
		
		float size = mGuiUnitWidth*1.5f;
		
		size = size*popScale;
		
		if (size<30) size = 30;
		
		if (x>mCanvasWidth-size)
		{
			x = mCanvasWidth-(int)(size);
		}
		
		// In the last six frames (counter 64 to 69 of 70) the size drops by shrinkSteps/25:
		// counter 64 keeps 76% and counter 69 keeps 56%. The text also rises by counter*0.0018H,
		// about 238 px by counter 69 on a 1920 px canvas.
		if (counter > nrFrames-7)
		{
			shrinkSteps = ((counter - nrFrames)+12);
			
			size = size - (shrinkSteps * (size/25));
			if (size < 2) size = 2;
			y -= mGuiUnitWidth*0.05f;
		}
		
		glTools.drawText(gl, "+ "+scoreStr, x, y-counter*mCanvasHeight*0.0018f,  size, true, 0);	
	}
	
	/**
	 * Shows the no-more-moves dialog while frame < mNrFrames. At frame 1 it renders its two text
	 * sprites into mSpriteMoreTiles1 and 2, the same fields drawMoreTilesDialog fills, so
	 * whichever dialog last reached frame 1 decides their text. The dim grows by 3 per frame up to
	 * 60, reached at frame 20, and the card keeps a 0.53274685 aspect.
	 */
	public void drawRestartDialog(GL10 gl, Dialog dialog)
	{
		if (dialog.mFrame < dialog.mNrFrames)
		{
			if (dialog.mFrame == 1)
			{
				mTextPaint.setTypeface(mSingleton.getTypeface(1));		
				mTextPaint.setLetterSpacing(-0.03f);			
				mTextPaint.setTextSize(74f);
				
				mTextPaint.setAntiAlias(true);
				
				mTextPaint.setARGB(255, 20,20,20);		
				mTextPaint.setStyle(Paint.Style.FILL);
				
				mSpriteMoreTiles1 = glTools.createTextSprite(mSingleton.getLocalManager().mStrNoMoreMoves, mTextPaint, true);
				
				mTextPaint.setTypeface(mSingleton.getTypeface(2));		
				mTextPaint.setTextSize(56f);
				mTextPaint.setARGB(0xFF,mGame.mGui.mMetrics.mIntroDescriptionR,mGame.mGui.mMetrics.mIntroDescriptionG,mGame.mGui.mMetrics.mIntroDescriptionB);
				
				mSpriteMoreTiles2 = glTools.createTextSprite(mSingleton.getLocalManager().mStrTryAgain, mTextPaint, true);				
			}						
								
			glTools.drawBlackRectangle(gl, glTools.clam(dialog.mFrame*3, 0, 60));
			
			float dialogAdd = (mBoardWidth*0.1f);
			int dialogX   = (int)(mCanvasWidth*0.025 - overshootInterpolator.getInterpolation((glTools.clam(dialog.mFrame,0,10)/10.f))*dialogAdd);
			int dialogW = ((int)(mCanvasWidth-mBoardWidth*0.05f*2))-dialogX;
	    	dialog.mHeight = (int)(0.53274685f*dialogW);			
	    	
	    	glTools.drawSprite(gl,  mSpriteDialogBg2, mCanvasWidth/2, mCanvasHeight/2-dialog.mHeight/2, dialogW,  true);
			
			// The headline sits at the canvas centre minus 0.28 card heights and the subtitle at
			// the centre minus 0.04.
			float tmpY = mCanvasHeight/2-dialog.mHeight*0.28f;
	    	glTools.drawSprite(gl,  mSpriteMoreTiles1, mCanvasWidth/2, tmpY, dialogW,  true);	
	    	
	    	tmpY = mCanvasHeight/2-dialog.mHeight*0.04f;
	    	glTools.drawSprite(gl,  mSpriteMoreTiles2, mCanvasWidth/2, tmpY, dialogW,  true);			
		}
	}
	
	/**
	 * Uses the same sizing as the restart dialog, with text taken from the dialog: mStr1 as the
	 * headline, and mStr2 and mStr3 joined by a newline. The girl and her arm are placed relative
	 * to dialog.mY and share mGirlArm with the intro.
	 */
	public void drawMoreTilesDialog(GL10 gl, Dialog dialog)
	{
		if (dialog.mFrame < dialog.mNrFrames)
		{
			if (dialog.mFrame == 1)
			{
				mTextPaint.setTypeface(mSingleton.getTypeface(1));		
				mTextPaint.setLetterSpacing(-0.03f);			
				mTextPaint.setTextSize(74f);
				
				mTextPaint.setAntiAlias(true);
				
				mTextPaint.setARGB(255, 20, 20, 20);		
				mTextPaint.setStyle(Paint.Style.FILL);
				
				mSpriteMoreTiles1 = glTools.createTextSprite(dialog.mStr1, mTextPaint, true);
				
				mTextPaint.setTypeface(mSingleton.getTypeface(2));		
				mTextPaint.setTextSize(56f);
				mTextPaint.setARGB(0xFF,mGame.mGui.mMetrics.mIntroDescriptionR,mGame.mGui.mMetrics.mIntroDescriptionG,mGame.mGui.mMetrics.mIntroDescriptionB);
				
				mSpriteMoreTiles2 = glTools.createTextSprite(dialog.mStr2+"\n"+dialog.mStr3, mTextPaint, true);				
			}						
								
			glTools.drawBlackRectangle(gl, glTools.clam(dialog.mFrame*3, 0, 60));
			
			float dialogAdd = (mBoardWidth*0.1f);
			int dialogX   = (int)(mCanvasWidth*0.025 - overshootInterpolator.getInterpolation((glTools.clam(dialog.mFrame,0,10)/10.f))*dialogAdd);
			int dialogW = ((int)(mCanvasWidth-mBoardWidth*0.05f*2))-dialogX;
	    	dialog.mHeight = (int)(0.53274685f*dialogW);
	    	dialog.mY = mCanvasHeight/2-dialog.mHeight/2;
	    	
	    	if (dialog.mFrame > 25)
			{
				if (mGirlArm < 20) mGirlArm += (20-mGirlArm)/16;
			}
			
			if (dialog.mFrame > 185)
			{
				if (mGirlArm > 5) mGirlArm += (5-mGirlArm)/30;
			}

	    	glTools.drawSprite(gl, mSpriteGirlArm, mCanvasWidth*0.23f+mCanvasWidth*0.0005f*mGirlArm, dialog.mY-mCanvasWidth*0.03f-mCanvasWidth*0.002f*mGirlArm, mCanvasWidth*0.18f, false);
    		glTools.drawSprite(gl, mSpriteGirl, -mCanvasWidth*0.1f, dialog.mY-mCanvasWidth*0.3f, mCanvasWidth*0.65f, false);
	    		    	
	    	glTools.drawSprite(gl,  mSpriteDialogBg2, mCanvasWidth/2, dialog.mY, dialogW,  true);
			
			float tmpY = mCanvasHeight/2-dialog.mHeight*0.28f;
	    	glTools.drawSprite(gl,  mSpriteMoreTiles1, mCanvasWidth/2, tmpY, dialogW,  true);	
	    	
	    	tmpY = mCanvasHeight/2-dialog.mHeight*0.04f;
	    	glTools.drawSprite(gl,  mSpriteMoreTiles2, mCanvasWidth/2, tmpY, dialogW,  true);			
		}
	}
	
	/**
	 * Lays out and animates the outro card. Frame 1 captures moves left and puts the girl at the
	 * canvas height, frame 70 renders the bonus text sprite, and after frame 70 the card, second
	 * girl and texts slide in by dialogSlide. dialog.mY, mHeight and mWidth are written here and
	 * read by drawOutroDialogStars.
	 */
	public void drawOutroDialog(GL10 gl, Dialog dialog, int par, int timeBonus, int dialogFlyout, boolean renderWheel, boolean isArcadeMode, int bestSolution)
	{	
		if (dialog.mFrame < 100)
		{
			if (!isArcadeMode)
			{
				int y = mCanvasHeight;
				glTools.drawText(gl, mSingleton.getLocalManager().mStrLevelCleared, mCanvasWidth*0.5f, y - y * 0.5f, mGuiUnitWidth*1.5f, true, 0.7f * dialog.mFrame);
			}
		}
		  		
		drawGirl2 = true;
		if (dialog.mFrame == 1)
    	{   
			mMovesLeft = par-mGame.mNrTaps;    		
    		girlY = mCanvasHeight;    		
    	}
		
		// The first girl eases toward 0.54H by a fifth of the gap per frame during frames 1 to 59.
		// On a 1920 px canvas she goes from 1920 toward 1036.8, with a first step to 1743.4. After
		// frame 60 she moves back by u per frame, capped at the canvas height.
		if (dialog.mFrame > 0 && dialog.mFrame < 60) girlY = (float)(girlY - (girlY - mCanvasHeight*0.54)/5);
		// After frame 80, girl2Y eases toward 0.58W by a fifth of the gap; the second girl is
		// drawn at dialog.mY minus girl2Y.
		if (dialog.mFrame > 80)  girl2Y = (float)(girl2Y - (girl2Y - mCanvasWidth*0.58)/5);
		
		if (dialog.mFrame > 60)
		{
			girlY += mGuiUnitWidth;
			if (girlY > mCanvasHeight) girlY = mCanvasHeight;
		}
		
		glTools.drawSprite(gl, mSpriteGirl, -mCanvasWidth*0.15f, girlY, mCanvasWidth*1f, false);
		
		// The card height keeps a 1.2433 aspect at 90% width, which is 1208 on a 1080 px canvas,
		// and the card is centred at 0.59H. The flyout moves it by flyout²*0.2u, which is 335 px
		// at flyout 5 with u = 67.
		int tmpH = (int)(mCanvasWidth*0.9f*1.2433f);

		float tmpY = mCanvasHeight*0.59f - tmpH * 0.5f;
    	
    	dialog.mHeight = tmpH;
    	
		dialog.mY = (int)(tmpY - mGuiUnitWidth * (dialogFlyout*dialogFlyout) * 0.2f);
		
		// hide the second girl when she would leave the screen
		if (dialog.mY-mCanvasWidth*0.58 < 0) drawGirl2 = false;
		
		// Without the second girl, the card recentres at 0.5H. For example, on 1080x1920, mY 528
		// minus 626.4 is negative, so the card moves to 960 - 604 = 356.
		if (!drawGirl2) dialog.mY = (int) (mCanvasHeight*0.5f - tmpH * 0.5f - (dialogFlyout*dialogFlyout) * mGuiUnitWidth * 0.2f);	
    	
    	dialog.mWidth = (int)(mCanvasWidth*0.95f);
    	
		// At frame 70 the bonus strings are formatted and baked into mSpriteTimeBonus. The time
		// bonus is clamped at 0, and the moves bonus is 250 per move left, so 3 moves give 750.
		// The headline depends on lastLevelInPack (empty in arcade), and the best-solution line
		// appears when taps are within bestSolution.
		if(dialog.mFrame == 70)
		{
			strOutroBonus = String.format("%,d", timeBonus<0?0:timeBonus);			
			
			mTextPaint.setTypeface(mSingleton.getTypeface(2));
			mTextPaint.setLetterSpacing(-0.03f);			
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextAlign(Paint.Align.CENTER);	

			mTextPaint.setStyle(Paint.Style.FILL);
			
			mTextPaint.setTextSize(74f);
			
			String solvedLevelStr = mGame.mArcadeMode ? "" :mGame.lastLevelInPack ? mSingleton.getLocalManager().mStrSolvedLevel : mSingleton.getLocalManager().mStrNewLevelUnlocked;
						
			int bonusMoves = mMovesLeft*250;
						
			strMovesLeftBonus = String.format("%,d", bonusMoves<0?0:bonusMoves);
		
			String timeBonusTmp = mSingleton.getLocalManager().mStrTimeBonus + ": " + strOutroBonus;
			String movesLeftBonusTmp = "Moves Left Bonus: " + strMovesLeftBonus;
			
			String bestSolutionStr = (mGame.mNrTaps <= bestSolution) ? mSingleton.getLocalManager().mStrBestSolution : "";
			
			// The flag passed here is true outside arcade mode when taps exceed par.
			mSpriteTimeBonus = glTools.createOutroTextSprite(solvedLevelStr, timeBonusTmp, bestSolutionStr, movesLeftBonusTmp, mTextPaint, !mGame.mArcadeMode && mGame.mNrTaps > par, mGame.mGui.mMetrics);
		}
    	
		// dialogSlide holds the canvas width through frame 70 and then shrinks by 20% per frame,
		// so the card slides in from the right. Ten frames later it is about 0.107W, or 116 px on
		// a 1080 px canvas.
		if (dialog.mFrame <= 70) dialogSlide = mCanvasWidth;
		
		if (dialog.mFrame > 70)
		{
			dialogSlide *= 0.8f;
			
			if (drawGirl2) glTools.drawSprite(gl, mSpriteGirl2, dialogSlide+mCanvasWidth*0.5f, dialog.mY-girl2Y, mCanvasWidth*1f, true);
			
        	glTools.drawSprite(gl, mSpriteDialogOutroBg, dialogSlide+(mCanvasWidth*0.025f), dialog.mY, mCanvasWidth*0.95f, false);        	
			
    		float tmpY2 = dialog.mY+dialog.mHeight*0.07f;
    		
    		// Level 9999 shows the game-over title instead of the usual title.
    		if (mGame.mBoard.getLevelNr() == 9999)
			{
				glTools.drawText(gl, mSingleton.getLocalManager().mStrGameOver, dialogSlide+(mCanvasWidth/2), tmpY2,  mGuiUnitWidth*1.6f, true, 0);
			}
			else
			{
				glTools.drawText(gl, mSingleton.getLocalManager().mStrGreat, dialogSlide+(mCanvasWidth/2), tmpY2,  mGuiUnitWidth*1.8f, true, 0);
			}
    		
    		if (mGame.mScore > 0)
    		{
    			float tmpY3 = dialog.mY+dialog.mHeight*0.49f;
    			
    			if (!mGame.mArcadeMode && dialog.mFrame > 70)
    			{
    				glTools.drawSprite(gl, mSpriteTimeBonus, dialogSlide+mCanvasWidth/2, tmpY3, mCanvasWidth*0.65f, true);
    			}
    		}
    		
    		if (dialog.mFrame > 80)
    		{
    			// The displayed score closes a sixth of the gap per frame and snaps to the score
    			// once within 50. For example, counting toward 6000 from 0 shows 1000, then 1833.
    			if (mOutroDisplayScore < mGame.mScore)
    			{
    				mOutroDisplayScore = mOutroDisplayScore + (mGame.mScore-mOutroDisplayScore)/6;
    				if (mGame.mScore - mOutroDisplayScore < 50) mOutroDisplayScore = mGame.mScore;
    			}
    			
    			if (mOutroDisplayScore > mGame.mScore) mOutroDisplayScore = mGame.mScore;
    		}
    		
    		String message = mSingleton.getLocalManager().mStrScore +": ";
    		message = message+String.format("%,d", mOutroDisplayScore);	  
    		
    		tmpY2 = (int)(dialog.mY+dialog.mHeight*0.73f);
    		
    		glTools.drawText(gl, message, dialogSlide+(mCanvasWidth/2), tmpY2,  mGuiUnitWidth*1.37f, true, 0);
		}
	}
	
	/**
	 * One star is given when over par, two when within par, and three when within par with a score
	 * of at least getThreeStarScore(). Timing follows frame/mNrFrames: grey stars appear from
	 * 0.18, the gold stars at 0.28, 0.4 and 0.5. Each pop value is re-armed early on and then
	 * decays 30% per frame to make the pop.
	 */
	public void drawOutroDialogStars(GL10 gl, Dialog dialog, int par, int timeBonus, int bestSolution)
	{
		int stars;
		
		if (mGame.mNrTaps <= mGame.mBoard.getPar())
		{
            if (mGame.mScore >= mGame.mBoard.getThreeStarScore())
            {
            	stars = 3;
            }
            else
            {
            	stars = 2;
            }			
		}
		else
		{
			stars = 1;
		}
		
		if (dialog.mFrame > 0)
		{				    		
        	// With mNrFrames 200, the pop values are re-armed until frame 30, the grey stars
        	// appear from frame 36, and the gold stars at 56, 80 and 100.
        	float progress = (float) dialog.mFrame / (float)dialog.mNrFrames;
        	
        	if (progress < 0.15f) starPop1 = mGuiUnitWidth*3;
        	
        	if (progress < 0.4f) starPop2 = mCanvasWidth*0.25f;
        	if (progress < 0.5f) starPop3 = mCanvasWidth*0.25f;
        	        	
        	if (progress < 0.18f) return;
			
			float size = mCanvasWidth*0.27f;
			
        	float y = dialog.mY+dialog.mHeight*0.25f;
        	
        	// When the level is beaten within the best solution with a positive score, shiftY
        	// climbs to amount, 1.5% of the card height, from progress 0.652. With a height of
        	// 1208 the amount is 18, and shiftY goes 7, 14, 21 over three frames.
        	if (mGame.mNrTaps <= bestSolution && mGame.mScore > 0)
        	{
        		int amount = (int) (dialog.mHeight*0.4f-dialog.mHeight*0.385f);
        	
        		if (progress >= 0.652f)
        		{
        			if (shiftY < amount)
        			{
        				shiftY = (int) (shiftY  + (dialog.mHeight*0.4f-(amount - shiftY))/60f);
        			}
        			
        			y -= shiftY;
        		}
        	}
        	
        	// The side stars are 0.8 size and pushed outward by shiftY/4. The middle star is full
        	// size and offset by -0.05 card heights in y.
        	float x1 = dialogSlide + dialog.mWidth*0.52f - size*1.5f - shiftY/4;
        	
        	double valUp = starPop1<0?0:starPop1;
        	
        	// grey background stars
        	glTools.drawSprite(gl, mSpriteRatingStarGrey, x1+size*0.2f, y, size*0.8f, false);
        	glTools.drawSprite(gl, mSpriteRatingStarGrey, dialogSlide + dialog.mWidth*0.52f - size*0.5f, y-dialog.mHeight*0.05f, size, false);
        	glTools.drawSprite(gl, mSpriteRatingStarGrey, dialogSlide + dialog.mWidth*0.52f + size*0.5f + shiftY/4, y, size*0.8f, false);
        	
        	if (progress < 0.28f) return;
				
			// starPop1 is copied into valUp before this decay, so the first gold frame uses the
			// full re-armed value.
			starPop1 *= 0.7f;
			if (starPop1<0) starPop1=0;
			
			// pulse = (pop + shiftY/10) * clamF(sin(frame/9), 0.5, 1) * u/7, with the sine limited
			// to 0.5..1. shiftY/10 is integer division, so a shiftY of 21 adds 2. The second and
			// third stars use frame offsets of 8 and 16, with shiftY/8 and shiftY/10, so the stars
			// pulse one after another.
			double pulse = (valUp+shiftY/10) * glTools.clamF((float)Math.sin(mGame.mFrameCounter/9f), 0.5f, 1f) * mGuiUnitWidth / 7.0;
			
			glTools.drawSprite(gl, mSpriteRatingStar, (float)(x1+size*0.2f-pulse*2), (float)(y-pulse*2),     	
					(float)(size*0.8f+pulse), false);
			    					    
		    if (stars >= 2 && progress >= 0.4f) 
		    {
		    	double value3 = starPop2<0?0:starPop2;
		    	
				starPop2 *= 0.7f;
				if (starPop2<0) starPop2=0;
		    	
		    	double value2 = (value3+shiftY/8) * glTools.clamF((float)Math.sin((mGame.mFrameCounter-8f)/9f), 0.5f, 1f) * mGuiUnitWidth / 7.0;
		    	
		    	float x2 = dialogSlide + dialog.mWidth*0.52f - size*0.5f;
		    	float y2 = y - dialog.mHeight*0.05f;
		    	
		    	glTools.drawSprite(gl, mSpriteRatingStar, (float)(x2-value2), 
						(float)(y2-value2*2),
						(float)(size+value2*2), false);
		    }

			if (stars >= 3 && progress >= 0.5f)
			{
				double value4 = starPop3<0?0:starPop3;
				
				starPop3 *= 0.7f;
				if (starPop3<0) starPop3=0;
	        	
		    	double value2 = (value4+shiftY/10) * (glTools.clamF((float)Math.sin((mGame.mFrameCounter-16f)/9f), 0.5f, 1f) * mGuiUnitWidth / 7.0f);
		    	
		    	float x3 = dialogSlide + dialog.mWidth*0.52f + size*0.5f + shiftY/4;
		    	
				glTools.drawSprite(gl, mSpriteRatingStar, 
						(float)(x3+value2), 
						(float)(y-value2*2),
						(float)(size*0.8f+value2*2), false);
			}
        }    		
	}
			
	/**
	 * Reads the eighth comma-separated theme field and picks the background drawable. A missing or
	 * unknown field keeps bgId 1, the default background, and 'no' picks the empty one; for
	 * example, 'water' gives bgId 5 and the castle image. String.split drops trailing empty
	 * fields, so an empty eighth field also keeps the default. The sprite goes into
	 * mSpriteBackground, and errors are logged and leave it unchanged.
	 */
	public GLSprite initBackground()
	{
	try
	{    
		int bgId = 1;
	
	String[] themeSplit = mGame.mBoard.getTheme().split(",");
	
	if (themeSplit.length > 7)
	{
		if (themeSplit[7].equals("no")) bgId = 0;
		else if (themeSplit[7].equals("starsdark")) bgId = 3;
		else if (themeSplit[7].equals("starslight")) bgId = 4;
		else if (themeSplit[7].equals("water")) bgId = 5;
		else if (themeSplit[7].equals("flowers")) bgId = 6;
			
		else if (themeSplit[7].equals("hex")) bgId = 7; 
		else if (themeSplit[7].equals("diamonds")) bgId = 8;
		else if (themeSplit[7].equals("skyline")) bgId = 9;
			
		else if (themeSplit[7].equals("clouds")) bgId = 10;
		else if (themeSplit[7].equals("noise")) bgId = 11;			
		else if (themeSplit[7].equals("stars2")) bgId = 12;

		else if (themeSplit[7].equals("swirl")) bgId = 13;
		else if (themeSplit[7].equals("polygon")) bgId = 14;
		else if (themeSplit[7].equals("diagonals")) bgId = 15;			
		else if (themeSplit[7].equals("rainbow")) bgId = 16;
		
		else if (themeSplit[7].equals("hairspray")) bgId = 17;
		else if (themeSplit[7].equals("park")) bgId = 18;
		else if (themeSplit[7].equals("park2")) bgId = 19;
		else if (themeSplit[7].equals("rocket")) bgId = 20;
		
		else if (themeSplit[7].equals("pyramids")) bgId = 21;
		else if (themeSplit[7].equals("stones")) bgId = 22;
		else if (themeSplit[7].equals("blue")) bgId = 23;
		else if (themeSplit[7].equals("arcade")) bgId = 24;
		
		else if (themeSplit[7].equals("ice")) bgId = 25;
	}
	
	// Computed before the sprite is created, so the flag is set even if creation fails.
	mBackgroundAlignBottom = (bgId == 3) || (bgId == 11) || (bgId == 7) || (bgId == 16) || (bgId == 100) || bgId == 25 || bgId == 24;	
	
	if (bgId == 0)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.backgroundempty);
	}
	else if (bgId == 1)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.background);
	}
	else if (bgId == 3)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bggradientbrightblur2);
	}
	else if (bgId == 4)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bggradientbright3);
	}
	else if (bgId == 5)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.castle);
	}
	else if (bgId == 6)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.backgroundcubes);
	}
	else if (bgId == 7)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.space2);
	}
	else if (bgId == 8)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.candy);
	}
	else if (bgId == 9)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.backgroundskyline);
	}
	else if (bgId == 10)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bgclouds);
	}
	else if (bgId == 11)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.space1);
	}
	else if (bgId == 12)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bgstars2);
	}
	else if (bgId == 13)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bgswirl);
	}
	else if (bgId == 14)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.polygon);
	}
	else if (bgId == 15)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.park);
	}
	else if (bgId == 16)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.backgroundstripes);
	}
	else if (bgId == 17)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.hairspray);
	}
	else if (bgId == 18)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.park);
	}
	else if (bgId == 19)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.park2);
	}
	else if (bgId == 20)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.rocket);
	}
	else if (bgId == 21)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.pyramids);
	}
	else if (bgId == 22)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.stones);
	}	
	else if (bgId == 23)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.park);
	}
	else if (bgId == 24)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bgarcade);
	}
	else if (bgId == 25)
	{
		mSpriteBackground = glTools.createBackgroundSprite(mContext, R.drawable.bgice);
	}
	}
	catch (OutOfMemoryError e)
	{
		Singleton.getInstance().logToServer("CRASH initBackground "+e.toString());
	}
	catch (Exception e)
	{
		Singleton.getInstance().logToServer("CRASH initBackground "+e.toString());
	}

	return null;		
	}
	
	/**
	 * Animates the more-moves rocket. y decreases from H by 0.004H per frame up to frame 80, then
	 * by 0.03H per frame; with H = 1920, frame 80 gives 1305 and frame 90 gives 729. Each frame
	 * the sprite is nudged sideways by nextInt(6)-3, that is -3 to 2 steps of 0.0012W. mHeight and
	 * the rocket size are both 0.2H.
	 */
	public void drawRocketDialog(GL10 gl, Dialog dialog)
	{
		int rocketSize = dialog.mHeight = (int)(mCanvasHeight*0.2f);
		int shakeX = (int)(mCanvasWidth*0.0012*(Game.RNG.nextInt(6)-3));
		
		dialog.mY = (int)(mCanvasHeight - dialog.mFrame*(mCanvasHeight*0.004f));
		
		// rocket speeds up after frame 80
		if (dialog.mFrame > 80)
		{
			dialog.mY = (int)(mCanvasHeight - mCanvasHeight*0.004f*80f) - (int)((dialog.mFrame-80)*(mCanvasHeight*0.03f));
		}
		
		glTools.drawSprite(gl, mSpriteRocket, mBoardWidth/2+shakeX, dialog.mY, rocketSize, true);
		// The two side sprites mirror each other about the canvas centre, and both move with
		// dialog.mY at 0.7 per pixel.
		glTools.drawSprite(gl, mSpriteMoreMovesLeft, dialog.mY*0.7f+mCanvasWidth*0.6f, mCanvasHeight*0.5f, mCanvasWidth*0.2f, true);
		glTools.drawSprite(gl, mSpriteMoreMovesRight, mCanvasWidth-dialog.mY*0.7f-mCanvasWidth*0.6f, mCanvasHeight*0.5f, mCanvasWidth*0.2f, true);
	}
	
	/**
	 * Shows dialog.mMessage in a card placed from the bottom interface. Frame 1 renders the
	 * message sprite, wrapped like the intro load message. The slide overshoots in over the first
	 * 10% of frames, holds at dialog.mHeight until 95%, then drops back. At 5%, overshoot(0.5) =
	 * 1.25 puts it 25% beyond rest; at 97%, overshoot(0.2) = 0.872 leaves 0.128 heights.
	 */
	private void drawMessageDialog(GL10 gl, Dialog dialog)
	{
		// An exception while building or drawing the message is swallowed, skipping the message
		// for that frame.
		try
		{
			if (dialog.mActive && dialog.mFrame < dialog.mNrFrames)
			{
				if (dialog.mFrame == 1)
				{
					mTextPaint.setTypeface(mSingleton.getTypeface(2));
					mTextPaint.setLetterSpacing(-0.03f);
					mTextPaint.setAntiAlias(true);
					mTextPaint.setARGB(0xFF, mGame.mGui.mMetrics.mIntroDescriptionR, mGame.mGui.mMetrics.mIntroDescriptionG, mGame.mGui.mMetrics.mIntroDescriptionB);
					mTextPaint.setTextAlign(Paint.Align.CENTER);
					mTextPaint.setStyle(Paint.Style.FILL);
					mTextPaint.setTextSize(54f);
					
					// long messages are wrapped onto two lines
					if (dialog.mMessage.length() > 24)
					{
						int pos = dialog.mMessage.indexOf(" ", 26);
						
						if (pos > 0)
						{
							mSpriteMessage = glTools.createTextSprite(dialog.mMessage.substring(0, pos) + "\n" + dialog.mMessage.substring(pos), mTextPaint, true);
						}
						else
						{
							mSpriteMessage = glTools.createTextSprite(dialog.mMessage, mTextPaint, true);
						}
					}
					else
					{
						mSpriteMessage = glTools.createTextSprite(dialog.mMessage, mTextPaint, true);
					}
				}
				
				float value = (float)dialog.mFrame / dialog.mNrFrames;
				float slide = 0f;
				
				if (value >= 0f && value < 0.1)
				{
					slide = dialog.mHeight*overshootInterpolator.getInterpolation(value*10f);
				}
				else if (value >= 0.1 && value < 0.95)
				{
					slide = dialog.mHeight;
				}
				else if (value >= 0.95)
				{
					slide = dialog.mHeight*(1f-overshootInterpolator.getInterpolation((value-0.95f)*10f));
				}
				
				dialog.mY = mCanvasHeight - mGame.mBottomInterfaceHeight;
				float tmpY = dialog.mY - slide;
				
				glTools.drawSprite(gl, mSpriteGirlArm, mCanvasWidth*0.23f+mCanvasWidth*0.0005f*mGirlArm, mCanvasWidth*0.01f+tmpY-mCanvasWidth*0.002f*mGirlArm, mCanvasWidth*0.11f, false);
				glTools.drawSprite(gl, mSpriteGirl, -mCanvasWidth*0.02f, tmpY-mCanvasWidth*0.2f, mCanvasWidth*0.45f, false);
				glTools.drawSprite(gl, mSpriteDialogBg2, mCanvasWidth/2, tmpY, mCanvasWidth*1.4f, true);
				
				float textY = dialog.mY - slide + dialog.mHeight*0.4f;
				glTools.drawSprite(gl, mSpriteMessage, mCanvasWidth/2, textY, mCanvasWidth, true);
			}
		}
		catch (Exception e)
		{
		}
	}
				
	/**
	 * Draws the setSprites list using each sprite's own draw call. A sprite flagged dirty has its
	 * old texture deleted and reloaded first, so changed content is uploaded before drawing.
	 * Returns at once while no list has been set.
	 */
	@Override
	public void drawFrame(GL10 gl)
	{				
		if (mSprites == null) return;
	
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		if (mUseVerts) Grid.beginDrawing(gl, true, false);
		
		gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);			
				
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);	
		
		int n = mSprites.size();
		for (int i = 0; i < n; i++)
		{
			GLSprite sprite = mSprites.get(i);
			
			if (sprite != null)
			{							
				// reload the texture of sprites whose content changed
				if (sprite.dirty)
				{												
					int name[] = new int[1];
					name[0] = sprite.getTextureName();
					
					gl.glDeleteTextures(1, name, 0);					
					glTools.loadTexture(gl, sprite);
				}
				
				sprite.draw(gl);
			}
		}	

		if (mUseVerts) Grid.endDrawing(gl);
	}

	/**
	 * Takes effect on the next frame of either drawFrame.
	 */
	public void setClearColor(CustomColor color)
	{
		clearColor = color;
	}	
	
}
