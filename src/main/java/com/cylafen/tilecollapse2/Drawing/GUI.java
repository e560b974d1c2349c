/*
 * Draws the in-game interface on an Android Canvas. It covers the top bar (moves left, diamonds,
 * score), the bottom bar with diamond prices, floating "+score" popups, several hint and offer
 * overlays, the end-of-level dialog with its counting score, and single tiles chosen by a numeric
 * type code. Callers push the per-frame game state through setData, and the draw methods then read
 * those fields. initTheme turns a comma-separated colour string into paints and a gradient shader
 * for the Background. All methods share a handful of Paint objects and two scratch rectangles, so
 * each method sets every paint property it relies on before drawing.
 */
package com.cylafen.tilecollapse2.Drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cylafen.tilecollapse2.BitmapManager;
import com.cylafen.tilecollapse2.Dialog;
import com.cylafen.tilecollapse2.LevelManager;
import com.cylafen.tilecollapse2.LocalManager;
import com.cylafen.tilecollapse2.Singleton;
import com.cylafen.tilecollapse2.User;

/**
 * Collects the drawing state for one game screen. Its collaborators (user, locale strings, level
 * manager, typefaces, metrics string) are fetched from the Singleton when the object is built.
 * Many fields are package-visible, so layout sizes and flags can be set from outside before
 * drawing.
 */
public class GUI {

    /**
     * Scratch alpha shared between draw methods. drawUndoDialog(Canvas) paints its text with
     * whatever value the last method left here.
     */
    int alpha;
    int mNrTaps;
    int mPar;
    int plusY, mTitleHeight;
    int shiftY;
    float textY;
    /**
     * Text caches filled by drawOutroDialog and renderScore. They are rebuilt on every call that
     * uses them.
     */
    String s = "", strScore = "", strOutroScore = "", strOutroBonus = "0";
    private String mStrBackground = "";
    private boolean customLevel = false;
    private int mLevelId = 0;
    int mCanvasWidth, mCanvasHeight;
    int mBoardWidth;
    /**
     * Text form of the highscore argument of setData, which is what the top bar shows as the
     * score.
     */
    String mDisplayScore = "";
    /**
     * Vertical slide offset that grows with the solved counter. The top bar moves up by it and the
     * bottom bar moves down by it.
     */
    int mPlusY;
    float mOutroDialogBitmapMargin;
    /**
     * Star sizes for the outro dialog. drawOutroDialog resets each one to the grey star bitmap
     * width early in the dialog animation.
     */
    float starPop1, starPop2, starPop3;
    public Paint mPaintInterface, mPaintTutorial, mPaintBackground, mPaintButtons, mPaintTitles, mPaintTitleBackound,
    mPaintTitleBackound2, mPaintTitle, mPaintOutroBackound, mPaintOutroBackgroundBorder, mPaintBoardBg, mPaintOutroText;
    /**
     * The text size for the top bar is recomputed in drawText. drawGUI and the custom-level label
     * reuse whatever value was stored last.
     */
    float mStrGreatTextsizeScaler = 0.27f, textSize;
    public Background mBackground;
    int mSolvedCounter = 0;
    float outroDialogRX = 0.075f;
    public boolean squareScreen = false, wideScreen = false;
    boolean drawMovesShadow = true;
    /**
     * When true, numbers are shown with thousands separators and get an extra blurred dark stroke
     * for a soft shadow.
     */
    private boolean mFast;
    Rect bounds;
    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.NORMAL);
    OvershootInterpolator overshootInterpolator, overshootInterpolator2;
    AnticipateOvershootInterpolator overshootInterpolatorExtreme;
    public Metrics mMetrics = new Metrics();
    public Comments mComments;
    int mBottomInterfaceHeight;
    /**
     * Tile count used for display. setData lets it fall toward the real count by at most one per
     * call, but lets it jump up at once.
     */
    int mDisplayNrTiles;
    int mNrTiles;
    int mFrameCounter;
    int mScore;
    /**
     * Score shown in the outro dialog, which counts up toward mScore once the dialog is past frame
     * 80.
     */
    int mOutroDisplayScore;
    int y = 0;
    private String mLevelName, mTheme;
    boolean mSolved = false;

    private Singleton mSingleton;
    User user;

    int mLevelNr, mBoardY, mBoardX, mBoardMargin, mBoardHeight, mTopInterfaceHeight;
    /**
     * Scratch source and destination rectangles reused by every sprite draw. Their contents only
     * mean something right after they are set.
     */
    private Rect rectSpriteSrc, rectSpriteDest;
    private BitmapManager mBM;
    private LocalManager mLM;
    private LevelManager mLevelManager;
    int mBottomInterfaceY;
    boolean drawOutroBorder = true;
    int outroBGR = 20, outroBGG = 20, outroBGB = 20, outroBGAlpha = 160;
    int outroBGScoreA = 80, outroBGScoreR = 0, outroBGScoreG = 0, outroBGScoreB = 0;
    Typeface mTfExistence, mTfEd;
    /**
     * Semi-transparent black, parsed once in the constructor.
     */
    public int shadowColor = 0;

    /**
     * The order of steps matters here. mBackground must exist before initTheme runs, because
     * initTheme hands paints and shaders to it. The metrics must be parsed before the blur filter
     * is rebuilt from their radius.
     */
    public GUI(BitmapManager bitmapManager) {
        mSingleton = Singleton.getInstance();
        user = mSingleton.getUser();
        mLM = mSingleton.getLocalManager();
        mLevelManager = mSingleton.getLevelManager();
        mTfExistence = mSingleton.getTypeface(2);
        mTfEd = mSingleton.getTypeface(2);

        mPaintInterface = new Paint();
        mPaintInterface.setFilterBitmap(false);
        mPaintTutorial = new Paint();
        mPaintTutorial.setTextAlign(Paint.Align.CENTER);
        mPaintTutorial.setTypeface(mSingleton.getTypeface(2));
        mPaintBackground = new Paint();
        mPaintBackground.setFilterBitmap(false);
        mPaintButtons = new Paint();
        mPaintButtons.setFilterBitmap(false);
        mPaintTitles = new Paint();
        mPaintTitles.setFilterBitmap(false);
        mPaintTitleBackound = new Paint();
        mPaintTitleBackound.setFilterBitmap(false);
        mPaintTitleBackound2 = new Paint();
        mPaintTitleBackound2.setFilterBitmap(false);
        mPaintTitle = new Paint();
        mPaintTitle.setLetterSpacing(-0.04f);
        mPaintOutroBackound = new Paint();
        mPaintOutroBackound.setFilterBitmap(false);
        mPaintOutroBackgroundBorder = new Paint();
        mPaintBoardBg = new Paint();
        mPaintBoardBg.setFilterBitmap(false);
        mPaintOutroText = new Paint();

        rectSpriteSrc = new Rect();
        rectSpriteDest = new Rect();
        bounds = new Rect();
        overshootInterpolator2 = new OvershootInterpolator(2.0f);

        // Marks the level as custom when the board type is "customlevel" and remembers its id for
        // the top-bar label. Any exception here, such as a missing board, leaves customLevel false
        // and mLevelId 0.
        try {
            String type = mSingleton.getLevelManager().getLevelBoard().getType();
            if (type.equals("customlevel")) {
                customLevel = true;
                mLevelId = mSingleton.getLevelManager().getLevelBoard().getLevelId();
            }
        } catch (Exception ex) {}

        mLevelName = "Untitled";
        // Default theme of seven colours. By position, entry 0 is the title background, 1 the base
        // background, 4 the buttons and 6 the second gradient colour.
        mTheme = "#ffffff,#95ebff,#ffffff,#ff80d486,#ff5160,#444444,#b7f2ff";

        mBM = bitmapManager;

        mPaintInterface.setTypeface(mTfExistence);
        mPaintTitles.setTypeface(mTfExistence);
        mPaintTitle.setTypeface(mTfExistence);
        mPaintTitle.setAntiAlias(true);
        mPaintTitles.setAntiAlias(true);
        mPaintTitle.setFilterBitmap(false);
        mPaintTitle.setLetterSpacing(-0.04f);
        mPaintTitles.setFilterBitmap(false);
        mPaintInterface.setLetterSpacing(-0.01f);

        // Stars start at the grey star bitmap width. If that bitmap is not loaded, the exception
        // is swallowed and the sizes stay 0.
        try {
            starPop1 = mBM.mRatingStarGreyBitmap.getWidth();
            starPop2 = starPop1;
            starPop3 = starPop1;
        } catch (Exception ex) {}

        mBackground = new Background(mBM, mLM);
        setSurfaceSize(1, 1, 1, 1, 1);

        overshootInterpolator = new OvershootInterpolator(0.3f);
        overshootInterpolatorExtreme = new AnticipateOvershootInterpolator(5.0f);

        // The gradient is built from mTitleHeight, mCanvasHeight and mBottomInterfaceHeight as
        // they are right now. If those sizes change later, initTheme has to run again, for example
        // through setLevelName.
        initTheme();
        mStrBackground = mLevelManager.getBackgroundString();

        shadowColor = Color.parseColor("#99000000");

        // Replaces the Metrics made by the field initializer with one filled from the Singleton's
        // metrics string. The blur filter below then takes its radius from it.
        mMetrics = new Metrics();
        mMetrics.initFromString(mSingleton.mMetrics);
        blurMaskFilter = new BlurMaskFilter(mMetrics.blurMask, BlurMaskFilter.Blur.NORMAL);
        mComments = new Comments(mLM, overshootInterpolator2);
    }

    /**
     * Takes the frame's game state. The score text, solved flag and tile count are stored for the
     * draw methods. It also forwards the frame counter and solved flag to the Background and
     * recomputes the bar slide offset.
     */
    public void setData(int taps, int par, int highscore, int score, boolean solved, int nrtiles, int framecounter, int solvedCounter) {
        mSolvedCounter = solvedCounter;
        mNrTaps = taps;
        mPar = par;

        // With mFast, the default locale's grouping separator is used, so 1234567 becomes
        // "1,234,567" in an English locale. Otherwise the plain digits are used.
        if (mFast) {
            mDisplayScore = String.format("%,d", highscore);
        } else {
            mDisplayScore = "" + highscore;
        }

        mScore = score;
        mSolved = solved;
        mNrTiles = nrtiles;
        mFrameCounter = framecounter;

        // Lowers the shown tile count by one step per call, so a drop from 30 to 25 tiles takes
        // five calls. A rise is shown at once.
        if (mDisplayNrTiles > nrtiles) {
            mDisplayNrTiles--;
        }
        if (mDisplayNrTiles < nrtiles) {
            mDisplayNrTiles = nrtiles;
        }

        mBackground.setData(mFrameCounter, mSolved);
        // The offset grows with the square of the solved counter. On a 2000 px tall canvas, a
        // counter of 10 gives 2000 * 0.0012 * 100 = 240 px. A counter of 29 gives 2018, which is
        // capped to 2000.
        mPlusY = (int) ((double) mCanvasHeight * 0.0012d * mSolvedCounter * mSolvedCounter);
        if (mPlusY > mCanvasHeight) {
            mPlusY = mCanvasHeight;
        }
    }

    /**
     * Stores the level's name, number and theme string, then rebuilds all theme-dependent paints
     * and the background shader.
     */
    public void setLevelName(String levelName, int levelNr, String theme) {
        mLevelName = levelName;
        mLevelNr = levelNr;
        mTheme = theme;
        initTheme();
    }

    /**
     * Reads the theme as comma-separated colours by index. Entry 0 is the title background, 1 the
     * base background, 4 the buttons, and 6, 8 and 10 are further gradient stops. Entry 9 is the
     * second title background. A null theme leaves everything unchanged.
     */
    public void initTheme() {
        if (mTheme != null) {
            String[] tmp = mTheme.split(",");
            // Any failure, such as an unparsable colour or too few entries for an index used,
            // jumps to the empty catch. Settings made before the failing step stay applied and
            // later ones are skipped.
            try {
                mPaintBackground.setColor(Color.parseColor(tmp[1]));
                mPaintBackground.setAlpha(255);
                mBackground.setPaint(mPaintBackground, mPaintBoardBg);

                mPaintTitleBackound.setColor(Color.parseColor(tmp[0]));
                int shadowColor2 = Color.parseColor(tmp[0]) - 3355443;
                mPaintTitleBackound2.setColor(shadowColor2);
                mPaintTitles.setARGB(255, 44, 44, 44);
                mPaintBoardBg.setARGB(40, 255, 255, 255);
                mPaintButtons.setColor(Color.parseColor(tmp[4]));
                mPaintTitle.setARGB(255, 44, 44, 44);

                // With nine or more entries, a three-stop vertical gradient runs from the title
                // bottom to the top of the bottom bar. It uses colours 1, 6 and 8 at 0%, 60% and
                // 90% of that span.
                if (tmp.length > 8) {
                    int color1 = Color.parseColor(tmp[1]);
                    int color2 = Color.parseColor(tmp[6]);
                    int color3 = Color.parseColor(tmp[8]);
                    LinearGradient linearGradient = new LinearGradient(
                            0.0f, mTitleHeight,
                            0.0f, mCanvasHeight - mBottomInterfaceHeight,
                            new int[]{color1, color2, color3},
                            new float[]{0.0f, 0.6f, 0.9f},
                            Shader.TileMode.CLAMP);
                    mBackground.setShader(linearGradient);
                } else if (tmp.length > 6 && !tmp[6].equals("")) {
                    LinearGradient linearGradient = new LinearGradient(
                            0.0f, (float) mTitleHeight * 1.1f,
                            0.0f, (float) mCanvasHeight - mBottomInterfaceHeight * 1.1f,
                            Color.parseColor(tmp[1]),
                            Color.parseColor(tmp[6]),
                            Shader.TileMode.CLAMP);
                    mBackground.setShader(linearGradient);
                } else {
                    LinearGradient linearGradient = new LinearGradient(
                            0.0f, mTitleHeight,
                            0.0f, mCanvasHeight - mBottomInterfaceHeight * 1.1f,
                            Color.parseColor(tmp[1]),
                            Color.parseColor(tmp[1]),
                            Shader.TileMode.CLAMP);
                    mBackground.setShader(linearGradient);
                }

                mBackground.mDrawGradient = true;

                // Short themes of seven entries or fewer are swapped for an eight-entry default.
                // The shader already set above stays, but later checks and later initTheme calls
                // see the new string.
                if (tmp.length <= 7) {
                    mTheme = "#fdfdfd,#95c3ea,#ffffff,#33333333,#ff5160,#333333,#477ba7,park2";
                    tmp = mTheme.split(",");
                }

                if (mTheme.equals("#ffffff,#95ebff,#ffffff,#ff80d486,#ff5160,#444444,#b7f2ff")) {
                }

                // Copies the background type from the bitmap manager. For the listed type codes
                // the Background is aligned to the bottom edge.
                mBackground.backgroundType = mBM.backgroundType;
                mBackground.mBackgroundAlignBottom =
                        mBackground.backgroundType == 3
                                || mBackground.backgroundType == 11
                                || mBackground.backgroundType == 7
                                || mBackground.backgroundType == 16
                                || mBackground.backgroundType == 100
                                || mBackground.backgroundType == 25
                                || mBackground.backgroundType == 24;

                // An explicit entry 9 overrides the second title background colour set earlier
                // from entry 0.
                if (tmp.length > 9) {
                    mPaintTitleBackound2.setColor(Color.parseColor(tmp[9]));
                }

                // With eleven or more entries, a four-stop gradient at 0%, 30%, 60% and 90%
                // replaces the three-stop one set above.
                if (tmp.length > 10) {
                    int color1 = Color.parseColor(tmp[1]);
                    int color2 = Color.parseColor(tmp[6]);
                    int color3 = Color.parseColor(tmp[8]);
                    int color4 = Color.parseColor(tmp[10]);
                    LinearGradient linearGradient = new LinearGradient(
                            0.0f, mTitleHeight,
                            0.0f, mCanvasHeight - mBottomInterfaceHeight,
                            new int[]{color1, color2, color3, color4},
                            new float[]{0.0f, 0.3f, 0.6f, 0.9f},
                            Shader.TileMode.CLAMP);
                    mBackground.setShader(linearGradient);
                }

                mPaintTitleBackound.setAlpha(255);
                mPaintTitle.setTypeface(mSingleton.getTypeface(4));
                mPaintTitles.setTypeface(mSingleton.getTypeface(4));
                mPaintTitles.setTextAlign(Paint.Align.CENTER);
                mPaintTitle.setTextAlign(Paint.Align.CENTER);
                mPaintInterface.setTextAlign(Paint.Align.CENTER);
                drawMovesShadow = true;
                // The moves shadow is only drawn when the second title background is fully opaque.
                if (mPaintTitleBackound2.getAlpha() < 255) drawMovesShadow = false;
            } catch (Exception e) {}
        }
    }

    /**
     * Draws the top bar for one frame: bar bitmap, optional custom level id, moves left, diamonds
     * and score. It then draws the bottom bar unless the moves dialog is showing. Each number is
     * drawn as a dark stroke and then a white fill at the same spot, which gives outlined text.
     */
    public void drawText(Canvas canvas, int lastTapAgo, boolean showBoosterDialog, boolean showMovesDialog, int topbarFrame) {
        // While the moves dialog is shown, the bars are pulled back to their rest position. This
        // clears mPlusY itself until the next setData.
        if (showMovesDialog) mPlusY = 0;

        plusY = mPlusY;
        // A wobble whose size grows linearly with topbarFrame. The sine flips sign every few
        // frames, so the bar bounces up and down around its slide offset.
        double yWave = (Math.sin((float) topbarFrame * 0.6f) * topbarFrame) * mTitleHeight * 0.004;
        plusY = (int) (plusY + yWave);

        // Fills the top half-bar strip in light blue, which covers the gap above the bar when the
        // wobble pushes it downward.
        if (topbarFrame > 0) {
            mPaintInterface.setARGB(255, 108, 197, 255);
            canvas.drawRect(0.0f, 0.0f, mCanvasWidth, mBM.mTopbarBitmap.getHeight() * 0.5f, mPaintInterface);
        }

        if (squareScreen) {
            canvas.drawBitmap(mBM.mTopbarBitmap, 0.0f, mCanvasHeight * 0.003f - plusY, mPaintInterface);
        } else {
            canvas.drawBitmap(mBM.mTopbarBitmap, 0.0f, 0 - plusY, mPaintInterface);
        }

        // The fade-in alpha follows the frame counter and is clamped to 0..255 by the Background.
        alpha = mBackground.clamp(mFrameCounter * 15 - 50, 0, 255);

        mPaintTitle.setAlpha(alpha);
        mPaintTitle.setTextSize(textSize);

        // This label is drawn before textSize is recomputed below, so it uses the size stored by
        // the previous call, which is 0 on the very first call.
        if (customLevel && !mSolved) {
            mPaintTitle.setTextAlign(Paint.Align.RIGHT);
            mPaintTitle.setTextSize(textSize * 0.5f);
            mPaintTitle.setARGB(255, 24, 24, 24);
            mPaintTitle.setStyle(Paint.Style.STROKE);
            canvas.drawText("LEVEL ID: " + mLevelId,
                    mCanvasWidth * 0.96f, mTitleHeight * 1.05f, mPaintTitle);
            mPaintTitle.setARGB(255, 255, 255, 255);
            mPaintTitle.setStyle(Paint.Style.FILL);
            canvas.drawText("LEVEL ID: " + mLevelId,
                    mCanvasWidth * 0.96f, mTitleHeight * 1.05f, mPaintTitle);
        }
        // Other top-bar text relies on centred alignment, so it is restored after the
        // right-aligned label.
        mPaintTitle.setTextAlign(Paint.Align.CENTER);

        // When more taps than par have been used, the count stays at 0 instead of going negative.
        int movesLeft = mPar - mNrTaps;
        if (movesLeft < 0) {
            movesLeft = 0;
        }

        // Base size is a metrics fraction of the top interface height. On square screens it is
        // scaled again by its own multiplier.
        textSize = mTopInterfaceHeight * mMetrics.mTextSize;
        if (squareScreen) {
            textSize = textSize * mMetrics.mTextSizeSquareScreenMultiplier;
        }

        mPaintTitle.setTypeface(mSingleton.getTypeface(4));

        // A fresh tap enlarges the moves text. Right after it the text is 40 / 300, about 13%
        // bigger. The scale falls to zero 7 frames later, since 7 * 6.3 is greater than 40.
        float scaler = ((40.0f - (lastTapAgo * 6.3f)) / 300.0f);
        scaler = clamF(scaler, 0.0f, 1.0f);
        // Out of moves, the text pulses instead of reacting to taps. The scale swings between
        // -0.06 and +0.06, so the size varies from 94% to 106% with a period of about 31 frames
        // (2π * 5). This value is not clamped.
        if (movesLeft == 0) {
            scaler = 0.0f + ((float) Math.sin((float) mFrameCounter / 5.0f) * 0.06f);
        }

        mPaintTitle.setTextSize(textSize);
        int h = mBM.mTopbarBitmap.getHeight();
        // Only the moves count uses mPaintTitles and the tap scale. The diamonds and score keep
        // the unscaled size on mPaintTitle.
        mPaintTitles.setTextSize(textSize * (1.0f + scaler));

        // Vertical positions are metrics fractions of the top bar bitmap height, with separate
        // fractions for square screens. They are shifted up by the slide offset.
        y = (int) (h * mMetrics.mMovesY) - plusY;
        if (squareScreen) y = (int) (h * mMetrics.mMovesYSq) - plusY;

        if (movesLeft == 0) {
            float r = (float) Math.sin((float) mFrameCounter / 5.0f) * 0.04f;
            y = (int) (y + (r + 0.0f * h));
        }
        // The outline pass uses a stroke width of 0.8% of the board width, drawn in near-black
        // before the white fill.
        mPaintTitles.setARGB(255, 24, 24, 24);
        mPaintTitles.setStyle(Paint.Style.STROKE);
        mPaintTitles.setStrokeWidth(mBoardWidth * 0.008f);

        if (showMovesDialog) {
            canvas.drawText("-", mCanvasWidth * mMetrics.mMovesX, y, mPaintTitles);
            mPaintTitles.setStyle(Paint.Style.FILL);
            mPaintTitles.setARGB(255, 255, 255, 255);
            canvas.drawText("-", mCanvasWidth * mMetrics.mMovesX, y, mPaintTitles);
        } else {
            canvas.drawText(movesLeft + "", mCanvasWidth * mMetrics.mMovesX, y, mPaintTitles);
            mPaintTitles.setStyle(Paint.Style.FILL);
            mPaintTitles.setARGB(255, 255, 255, 255);
            canvas.drawText(movesLeft + "", mCanvasWidth * mMetrics.mMovesX, y, mPaintTitles);
        }

        // The shadow pass draws a blurred stroke over the number with the metrics alpha. The mask
        // filter is cleared afterwards so that later text on this paint is not blurred.
        if (mFast) {
            mPaintTitles.setMaskFilter(blurMaskFilter);
            mPaintTitles.setStyle(Paint.Style.STROKE);
            // The width is divided by 16 in integer arithmetic first, so a 1080 px canvas gives 67
            // * 0.05 = 3.35 px.
            mPaintTitles.setStrokeWidth((mCanvasWidth / 16) * 0.05f);
            mPaintTitles.setARGB(mMetrics.blurAlpha, 0, 0, 0);
            if (showMovesDialog) {
                canvas.drawText("-", mCanvasWidth * mMetrics.mMovesX, y, mPaintTitles);
            } else {
                canvas.drawText("" + movesLeft, mCanvasWidth * mMetrics.mMovesX, y, mPaintTitles);
            }
            mPaintTitles.setMaskFilter(null);
        }

        y = (int) (h * mMetrics.mDiamondsY) - plusY;
        if (squareScreen) y = (int) (h * mMetrics.mDiamondsYSq) - plusY;

        // Diamonds are only drawn when the Singleton returned a user.
        if (user != null) {
            mPaintTitle.setARGB(255, 24, 24, 24);
            mPaintTitle.setStyle(Paint.Style.STROKE);
            mPaintTitle.setStrokeWidth(mBoardWidth * 0.008f);
            canvas.drawText(user.getDiamonds() + "", mCanvasWidth * mMetrics.mDiamondsX, y, mPaintTitle);
            mPaintTitle.setStyle(Paint.Style.FILL);
            mPaintTitle.setARGB(255, 255, 255, 255);
            canvas.drawText(user.getDiamonds() + "", mCanvasWidth * mMetrics.mDiamondsX, y, mPaintTitle);

            if (mFast) {
                mPaintTitle.setMaskFilter(blurMaskFilter);
                mPaintTitle.setStyle(Paint.Style.STROKE);
                mPaintTitle.setStrokeWidth((mCanvasWidth / 16) * 0.05f);
                mPaintTitle.setARGB(mMetrics.blurAlpha, 0, 0, 0);
                canvas.drawText("" + user.getDiamonds(), mCanvasWidth * mMetrics.mDiamondsX, y, mPaintTitle);
                mPaintTitle.setMaskFilter(null);
            }
        }

        y = (int) (h * mMetrics.mScoreY) - plusY;
        if (squareScreen) y = (int) (h * mMetrics.mScoreYSq) - plusY;

        // Scores above 100000 switch to the smaller metrics size. The reduced size stays in
        // textSize, so drawGUI sizes its labels from it too.
        if (mScore > 100000) {
            textSize = mTopInterfaceHeight * mMetrics.mTextSizeSmaller;
        }
        mPaintTitle.setTextSize(textSize);
        mPaintTitle.setARGB(255, 24, 24, 24);
        mPaintTitle.setStyle(Paint.Style.STROKE);
        mPaintTitle.setStrokeWidth(mBoardWidth * 0.008f);
        canvas.drawText(mDisplayScore + "", mCanvasWidth * mMetrics.mScoreX, y, mPaintTitle);
        mPaintTitle.setStyle(Paint.Style.FILL);
        mPaintTitle.setARGB(255, 255, 255, 255);
        canvas.drawText(mDisplayScore + "", mCanvasWidth * mMetrics.mScoreX, y, mPaintTitle);

        if (mFast) {
            mPaintTitle.setMaskFilter(blurMaskFilter);
            mPaintTitle.setStyle(Paint.Style.STROKE);
            mPaintTitle.setStrokeWidth((mCanvasWidth / 16) * 0.05f);
            mPaintTitle.setARGB(mMetrics.blurAlpha, 0, 0, 0);
            canvas.drawText(mDisplayScore + "", mCanvasWidth * mMetrics.mScoreX, y, mPaintTitle);
            mPaintTitle.setMaskFilter(null);
        }

        // The bottom bar is drawn here as part of the top bar pass, so callers do not draw it
        // separately.
        if (!showMovesDialog) {
            drawGUI(canvas);
        }
    }

    /**
     * Draws the bottom bar bitmap, shifted down by the slide offset. Over it go three price labels
     * at fixed fractions of the canvas width: the undo price and the booster price twice. They are
     * drawn at half the last top-bar text size, stroke first and then fill.
     */
    public void drawGUI(Canvas canvas) {
        mPaintInterface.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(mBM.mLowerGuiBitmap, 0, mBottomInterfaceY + mPlusY, mPaintInterface);

        mPaintTitle.setTextSize(textSize * 0.5f);
        // The labels sit at 64% of the bottom bitmap's height below its top edge and move with the
        // bar.
        int textY = (int) (mBottomInterfaceY + (mBM.mLowerGuiBitmap.getHeight() * 0.64f)) + mPlusY;

        mPaintTitle.setARGB(255, 24, 24, 24);
        mPaintTitle.setStyle(Paint.Style.STROKE);
        mPaintTitle.setStrokeWidth(mBoardWidth * 0.007f);
        canvas.drawText(mSingleton.mDiamondsPerUndo + "", mCanvasWidth * 0.34f, textY, mPaintTitle);
        canvas.drawText(mSingleton.mDiamondsPerBooster + "", mCanvasWidth * 0.735f, textY, mPaintTitle);
        canvas.drawText(mSingleton.mDiamondsPerBooster + "", mCanvasWidth * 0.895f, textY, mPaintTitle);
        mPaintTitle.setStyle(Paint.Style.FILL);
        mPaintTitle.setARGB(255, 255, 255, 255);
        canvas.drawText(mSingleton.mDiamondsPerUndo + "", mCanvasWidth * 0.34f, textY, mPaintTitle);
        canvas.drawText(mSingleton.mDiamondsPerBooster + "", mCanvasWidth * 0.735f, textY, mPaintTitle);
        canvas.drawText(mSingleton.mDiamondsPerBooster + "", mCanvasWidth * 0.895f, textY, mPaintTitle);
    }

    /**
     * Draws the popup only until its frame counter reaches its frame count. The screen dims, the
     * dialog background grows with an anticipate-overshoot bounce, and its three text lines fade
     * in.
     */
    public void drawMoreTilesDialog(Canvas canvas, Dialog dialog) {
        if (dialog.mFrame < dialog.mNrFrames) {

            // The dim grows 3 alpha per frame and stops at 60, which it reaches on frame 20.
            mPaintInterface.setARGB(clam(dialog.mFrame * 3, 0, 60), 0, 0, 0);
            canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mPaintInterface);

            // The growth runs over 12 frames. The text is invisible up to frame 8 and fully opaque
            // from frame 19 on, since (19 - 8) * 25 = 275 is clamped to 255.
            float scaler = clamF((float) dialog.mFrame / 12.0f, 0.0f, 1.0f);
            alpha = clam((dialog.mFrame - 8) * 25, 0, 255);

            float w = mBoardWidth;
            w *= 0.1f;
            int w2Max = (int) (mCanvasWidth - (mBoardWidth * 0.05f) * 2.0f);

            // The width is the full canvas minus 5% board-width margins on each side, adjusted by
            // the interpolated tenth of the board width. With canvas and board both 1000 px, w2Max
            // is 900. At interpolation 0, w2 = 900 - 50 = 850. At 1, w2 = 900 - (50 - 100) = 950.
            // During the anticipate dip it is briefly narrower than 850, and during the overshoot
            // briefly wider than 950.
            int w2 = (int) ((mCanvasWidth * 0.05) - (overshootInterpolatorExtreme.getInterpolation(scaler) * w));
            w2 = w2Max - w2;

            // The destination height is the width times the bitmap's height/width ratio, so the
            // background keeps its aspect, centred on the canvas.
            float whRatio = mBM.mDialogBg2Bitmap.getHeight() / (float) mBM.mDialogBg2Bitmap.getWidth();
            rectSpriteDest.set(
                    (mCanvasWidth / 2) - (w2 / 2),
                    (int) ((mCanvasHeight / 2) - ((whRatio * w2) / 2)),
                    (mCanvasWidth / 2) + (w2 / 2),
                    (int) ((mCanvasHeight / 2) + ((whRatio * w2) / 2)));
            rectSpriteSrc.set(0, 0, mBM.mDialogBg2Bitmap.getWidth() - 1, mBM.mDialogBg2Bitmap.getHeight() - 1);
            canvas.drawBitmap(mBM.mDialogBg2Bitmap, rectSpriteSrc, rectSpriteDest, mPaintOutroBackound);

            mPaintInterface.setStyle(Paint.Style.FILL);
            float h1 = mCanvasWidth * 0.065f;
            // Titles shorter than 22 characters get the larger size: 7.5% of the canvas width
            // instead of 6.5%.
            if (dialog.mStr1.length() < 22) {
                h1 = mCanvasWidth * 0.075f;
            }
            mPaintInterface.setTextSize(h1);
            mPaintInterface.setTypeface(mSingleton.getTypeface(4));
            mPaintInterface.setARGB(alpha, 20, 20, 20);
            mPaintInterface.setAntiAlias(true);
            canvas.drawText(dialog.mStr1, mCanvasWidth / 2, (mCanvasHeight / 2) - mBM.mDialogBg2Bitmap.getHeight() * 0.07f, mPaintInterface);

            mPaintInterface.setTypeface(mSingleton.getTypeface(2));
            mPaintInterface.setARGB(alpha, 70, 70, 70);
            mPaintInterface.setTextSize(mCanvasWidth * 0.05f);
            canvas.drawText(dialog.mStr2, mCanvasWidth / 2, (mCanvasHeight / 2) + mBM.mDialogBg2Bitmap.getHeight() * 0.12f, mPaintInterface);
            canvas.drawText(dialog.mStr3, mCanvasWidth / 2, (mCanvasHeight / 2) + mBM.mDialogBg2Bitmap.getHeight() * 0.24f, mPaintInterface);

            // Resets the shared paint's alpha so later users start opaque.
            mPaintInterface.setAlpha(255);
        }
    }

    /**
     * Draws a floating "+str" label that rises from (x, y) as i goes from 0 to nrFrames. It grows
     * with an overshoot during the first fifth of its life and shrinks and fades during its last
     * frames.
     */
    public void renderScore(Canvas canvas, int i, int nrFrames, String str, int x, int y) {
        float textSize = mTopInterfaceHeight * 0.17f;
        // The growth phase covers the first fifth of the frames. With nrFrames 50, v reaches 1 at
        // i 10 and stays there.
        float v = (i / (float) nrFrames) * 5.0f;
        if (v > 1) {
            v = 1;
        }
        textSize = overshootInterpolator2.getInterpolation(v) * textSize;
        // Small results are raised to 30 px so the label stays readable during growth.
        if (textSize < 30) {
            textSize = 30;
        }

        mPaintInterface.setAntiAlias(true);
        mPaintInterface.setTextAlign(Paint.Align.CENTER);
        mPaintInterface.clearShadowLayer();

        // Moves the label left so it does not run past the right edge of the board.
        if (x > mBoardWidth - textSize) {
            x = mBoardWidth - (int) textSize;
        }

        int alpha = 255;
        // For the last six frames, nf runs from 6 to 12. Each step removes a 25th of the size per
        // nf, so at the last frame 48% of the size is gone and alpha falls from 165 to 75, which
        // the clamp below lifts to 80.
        if (i > nrFrames - 7) {
            int nf = (i - nrFrames) + 12;
            textSize -= (textSize / 25.0f) * nf;
            if (textSize < 2) {
                textSize = 2;
            }
            y = (int) (y - (mTitleHeight * 0.01f));
            alpha = 255 - (nf * 15);
        }

        strScore = "+ " + str;
        // Alpha never drops below 80, so the label stays faintly visible to the end.
        alpha = clam(alpha, 80, 255);
        mPaintInterface.setARGB(alpha, 0, 0, 0);
        mPaintInterface.setTextSize(textSize);
        mPaintInterface.setTypeface(mSingleton.getTypeface(4));
        mPaintInterface.setStyle(Paint.Style.STROKE);
        mPaintInterface.setStrokeWidth(mBoardWidth * 0.007f);
        // The label rises 0.18% of the canvas height per frame. On a 2000 px canvas that is 180 px
        // after 50 frames.
        canvas.drawText(strScore, x, y - (mCanvasHeight * i * 0.0018f), mPaintInterface);
        mPaintInterface.setARGB(alpha, 255, 255, 255);
        mPaintInterface.setStyle(Paint.Style.FILL);
        mPaintInterface.setStrokeWidth(0.0f);
        canvas.drawText(strScore, x, y - (mCanvasHeight * i * 0.0018f), mPaintInterface);

        if (mFast) {
            mPaintInterface.setMaskFilter(blurMaskFilter);
            mPaintInterface.setStyle(Paint.Style.STROKE);
            mPaintInterface.setStrokeWidth((mCanvasWidth / 16) * 0.05f);
            mPaintInterface.setARGB(mMetrics.blurAlpha, 0, 0, 0);
            canvas.drawText(strScore, x, y - (i * mCanvasHeight * 0.0018f), mPaintInterface);
            mPaintInterface.setMaskFilter(null);
        }

        mPaintInterface.setAlpha(255);
    }

    /**
     * Right-aligns the input in a field of the given width and turns every space into '0'. This
     * includes spaces inside the input, so ("42", 5) gives "00042" and ("a b", 5) gives "00a0b".
     * An input longer than the width is returned unpadded.
     */
    public static String padLeft(String inputString, int length) {
        String str = String.format("%1$" + length + "s", inputString).replace(' ', '0');
        return str;
    }

    /**
     * Shows the tutorial hand only while the dialog is active. It uses the same delayed fade as
     * the moves hint.
     */
    public void drawTutorialDialog(Canvas canvas, Dialog dialog) {
        if (dialog.mActive) {
            // The hand stays invisible until frame 52, where 52 * 20 - 1024 = 16, and is fully
            // opaque from frame 64 on.
            alpha = clam((mFrameCounter * 20) - 1024, 0, 255);
            mPaintInterface.setAlpha(alpha);
            drawTutorialHand(canvas);
            mPaintInterface.setAlpha(255);
        }
    }

    /**
     * Shows the booster icon bobbing near the top bar with two hint lines beside it. It fades in
     * on the same frame schedule as the tutorial hand.
     */
    public void drawMovesHandDialog(Canvas canvas) {
        alpha = clam((mFrameCounter * 20) - 1024, 0, 255);
        mPaintInterface.setAlpha(alpha);
        mPaintInterface.setAntiAlias(true);
        // The bob offset swings by 0.5% of the canvas width with a period of about 31 frames, and
        // moves the icon diagonally.
        int w = (int) (Math.sin((float) mFrameCounter / 5.0f) * mCanvasWidth * 0.005f);
        // Cuts the icon out of the booster atlas by fixed pixel coordinates. The destination is
        // 15% of the canvas width wide and 14% tall.
        rectSpriteSrc.set(540, 0, 639, 84);
        rectSpriteDest.set((int) ((mCanvasWidth * 0.22f) - w), (int) ((mCanvasHeight * 0.08f) - w), (int) ((mCanvasWidth * 0.37f) - w), (int) ((mCanvasHeight * 0.08f) - w + (mCanvasWidth * 0.14f)));
        canvas.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);

        mPaintInterface.setARGB(alpha, 0, 0, 0);
        mPaintInterface.setTextSize(mCanvasWidth * 0.04f);
        mPaintInterface.setTypeface(mSingleton.getTypeface(2));
        // The hint lines are left-aligned at 40% of the width. Alignment is set back to centre
        // afterwards because the other methods on this paint expect it.
        mPaintInterface.setTextAlign(Paint.Align.LEFT);

        mPaintInterface.setStyle(Paint.Style.STROKE);
        mPaintInterface.setStrokeWidth(mBoardWidth * 0.007f);
        canvas.drawText(mLM.mStrMovesHand1, mCanvasWidth * 0.4f, mCanvasHeight * 0.15f, mPaintInterface);
        canvas.drawText(mLM.mStrMovesHand2, mCanvasWidth * 0.4f, (mCanvasHeight * 0.15f) + (mCanvasWidth * 0.05f), mPaintInterface);
        mPaintInterface.setARGB(alpha, 255, 255, 255);
        mPaintInterface.setStyle(Paint.Style.FILL);
        canvas.drawText(mLM.mStrMovesHand1, mCanvasWidth * 0.4f, mCanvasHeight * 0.15f, mPaintInterface);
        canvas.drawText(mLM.mStrMovesHand2, mCanvasWidth * 0.4f, (mCanvasHeight * 0.15f) + (mCanvasWidth * 0.05f), mPaintInterface);

        mPaintInterface.setTextAlign(Paint.Align.CENTER);

        mPaintInterface.setAlpha(255);
    }

    /**
     * Draws the undo hint just above the bottom bar: an atlas icon bobbing vertically and two text
     * lines to its right. The icon is always opaque, and the text uses the alpha field left by
     * earlier draws.
     */
    public void drawUndoDialog(Canvas canvas) {
        mPaintInterface.setAlpha(255);
        mPaintInterface.setAntiAlias(true);
        int w = (int) (Math.sin((float) mFrameCounter / 5.0f) * mCanvasWidth * 0.005f);

        rectSpriteSrc.set(330, 150, 395, 211);
        rectSpriteDest.set(
                (int) (mCanvasWidth * 0.28f),
                (int) (mCanvasHeight - (mBottomInterfaceHeight * 1.65f)) + w,
                (int) (mCanvasWidth * 0.4f),
                (int) ((mCanvasHeight - (mBottomInterfaceHeight * 1.65f)) + (mCanvasWidth * 0.113f)) + w);
        canvas.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);

        mPaintInterface.setARGB(alpha, 0, 0, 0);
        mPaintInterface.setTextSize(mCanvasWidth * 0.04f);
        mPaintInterface.setTypeface(mSingleton.getTypeface(2));
        mPaintInterface.setTextAlign(Paint.Align.LEFT);

        mPaintInterface.setStyle(Paint.Style.STROKE);
        mPaintInterface.setStrokeWidth(mBoardWidth * 0.007f);
        canvas.drawText(mLM.mStrPressUndo1, mCanvasWidth * 0.4f, mCanvasHeight - (mBottomInterfaceHeight * 1.7f), mPaintInterface);
        canvas.drawText(mLM.mStrPressUndo2, mCanvasWidth * 0.4f, (mCanvasHeight - (mBottomInterfaceHeight * 1.7f)) + (mCanvasWidth * 0.05f), mPaintInterface);
        mPaintInterface.setARGB(alpha, 255, 255, 255);
        mPaintInterface.setStyle(Paint.Style.FILL);
        canvas.drawText(mLM.mStrPressUndo1, mCanvasWidth * 0.4f, mCanvasHeight - (mBottomInterfaceHeight * 1.7f), mPaintInterface);
        canvas.drawText(mLM.mStrPressUndo2, mCanvasWidth * 0.4f, (mCanvasHeight - (mBottomInterfaceHeight * 1.7f)) + (mCanvasWidth * 0.05f), mPaintInterface);

        mPaintInterface.setTextAlign(Paint.Align.CENTER);

        mPaintInterface.setAlpha(255);
    }

    /**
     * The hand's image moves diagonally by up to 3% of the canvas width, in step with the frame
     * counter.
     */
    public void drawTutorialHand(Canvas canvas) {
        int w = (int) (Math.sin((float) mFrameCounter / 5.0f) * mCanvasWidth * 0.03f);
        canvas.drawBitmap(mBM.mDialogTutBitmap, (mCanvasWidth * 0.1f) + w, (mCanvasHeight * 0.65f) - w, mPaintInterface);
    }

    /**
     * Animates the end-of-level dialog through dialog.mFrame. The fraction of frames done (scaler)
     * drives the steps: background fade-in, then the result message from 0.26, then the score line
     * from 0.27. The score counts up after frame 80, and the bitmap shrinks from an inset after
     * frame 60.
     */
    public void drawOutroDialog(Canvas canvas, Dialog dialog, int par, int bonus, int nrWrongTaps, boolean showDoneBtn, boolean showShareScoreBtn, int highscoreTaps) {
        mPaintInterface.setAntiAlias(true);

        // During the first 10 frames, the bonus text is fixed, with negative bonuses shown as 0.
        // The dialog is also placed so its bitmap centres at 48% of the canvas height: 2000 px
        // canvas and 800 px bitmap give mY = 960 - 400 = 560.
        if (dialog.mFrame < 10) {
            strOutroBonus = String.format("%,d", bonus < 0 ? 0 : bonus);
            dialog.mY = (int) ((mCanvasHeight * 0.48f) - (mBM.mDialogOutroBitmap.getHeight() / 2));
        }

        if (dialog.mFrame > 80) {
            if (mOutroDisplayScore < mScore) {
                // Each frame closes a fourteenth of the gap. From 0 toward 1400, the first step
                // adds 100. The snap once the gap is under 50 ends the count, because gap / 14
                // becomes 0 for gaps under 14.
                mOutroDisplayScore += (mScore - mOutroDisplayScore) / 14;
                if ((mScore - mOutroDisplayScore) < 50) {
                    mOutroDisplayScore = mScore;
                }
            }
            if (mOutroDisplayScore > mScore) {
                mOutroDisplayScore = mScore;
            }
        }

        strOutroScore = mOutroDisplayScore + "";
        if (mFast) {
            strOutroScore = String.format("%,d", mOutroDisplayScore);
        }

        // Nothing is drawn on frame 0. Afterwards, scaler is the finished fraction of the
        // animation.
        if (dialog.mFrame > 0) {
            float scaler = dialog.mFrame / (float) dialog.mNrFrames;
            // The stars are held at the grey star width until their own thresholds of 10%, 20% and
            // 25% are passed.
            if (scaler < 0.1f) {
                starPop1 = mBM.mRatingStarGreyBitmap.getWidth();
            }
            if (scaler < 0.2f) {
                starPop2 = mBM.mRatingStarGreyBitmap.getWidth();
            }
            if (scaler < 0.25f) {
                starPop3 = mBM.mRatingStarGreyBitmap.getWidth();
            }

            float ratio = (float) mBM.mDialogOutroBitmap.getHeight() / mBM.mDialogOutroBitmap.getWidth();
            float h1 = mCanvasWidth * 0.09f;
            mPaintOutroText.setTextSize(h1);
            mPaintOutroText.setTypeface(mSingleton.getTypeface(1));
            mPaintInterface.setTypeface(mSingleton.getTypeface(1));
            mPaintOutroText.setAntiAlias(true);
            mPaintOutroText.setTextAlign(Paint.Align.CENTER);

            // The background fades in between 20% and 30% of the animation. At scaler 0.22, alpha
            // is 0.02 * 2500 = 50, which the 1.9 factor below raises to 95. It is fully opaque
            // from about 0.254.
            alpha = 0;
            float fadeIn = scaler - 0.2f;
            if (scaler >= 0.2f && scaler <= 0.3f) {
                alpha = clam((int) (fadeIn * 2500.0f), 0, 255);
            } else if (scaler > 0.3f) {
                alpha = 255;
            }

            int w1 = (int) (mCanvasWidth * 0.02f);
            alpha = (int) (alpha * 1.9f);
            alpha = clam(alpha, 0, 255);
            mPaintOutroBackound.setAntiAlias(true);
            mPaintOutroBackound.setAlpha(alpha);
            dialog.mHeight = mBM.mDialogOutroBitmap.getHeight();

            rectSpriteSrc.set(0, 0, mBM.mDialogOutroBitmap.getWidth() - 1, mBM.mDialogOutroBitmap.getHeight() - 1);
            if (dialog.mFrame > 60) {
                // After frame 60, the side inset goes from 30% of the canvas width to 0 over 12
                // frames with a mild overshoot. On a 1000 px canvas, frame 66 gives about 300 -
                // 300 * 0.9125 ≈ 26 px. Before then the inset keeps its last value.
                mOutroDialogBitmapMargin = (int) ((mCanvasWidth * 0.3) - (mCanvasWidth * 0.3 * overshootInterpolator.getInterpolation(clam(dialog.mFrame - 60, 0, 12) / 12.0f)));
            }
            // Vertical insets are the side inset times the bitmap's height/width ratio, so the
            // drawn dialog keeps its aspect while shrinking.
            rectSpriteDest.set(
                    (int) (w1 + mOutroDialogBitmapMargin),
                    (int) (dialog.mY + (mOutroDialogBitmapMargin * ratio)),
                    (int) ((mCanvasWidth - w1) - mOutroDialogBitmapMargin),
                    (int) ((dialog.mY + dialog.mHeight) - (mOutroDialogBitmapMargin * ratio)));
            canvas.drawBitmap(mBM.mDialogOutroBitmap, rectSpriteSrc, rectSpriteDest, mPaintOutroBackound);

            mPaintInterface.setStyle(Paint.Style.FILL);
            // Each wrong tap darkens the whole screen by 20 alpha until the done button appears.
            // It is fully black from 13 wrong taps on.
            if (nrWrongTaps > 0 && !showDoneBtn) {
                alpha = clam(nrWrongTaps * 20, 0, 255);
                mPaintInterface.setARGB(alpha, 0, 0, 0);
                canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mPaintInterface);
            }

            mPaintInterface.setAlpha(alpha);
            mPaintInterface.setARGB(255, 134, 71, 5);

            // The text is centred on half the dialog width unless the message block below moves it
            // to the canvas centre.
            float textX = 0.0f + dialog.mWidth / 2;

            mPaintOutroText.setLetterSpacing(-0.04f);

            // The message block is skipped for level number 9999. Its alpha rises 5120 per unit of
            // scaler, so 0.28 gives 102 and it is full at about 0.31.
            if (scaler >= 0.26f && mLevelNr != 9999) {
                alpha = (int) ((scaler - 0.26f) * 5120.0f);
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 255) {
                    alpha = 255;
                }
                mPaintInterface.setAlpha(alpha);

                textX = mCanvasWidth * 0.5f;
                mPaintInterface.setTextSize(h1 * 0.5f);
                mPaintInterface.setTypeface(mSingleton.getTypeface(2));

                mPaintInterface.setStyle(Paint.Style.FILL);
                mPaintInterface.setARGB(alpha, mMetrics.mIntroDescriptionR, mMetrics.mIntroDescriptionG, mMetrics.mIntroDescriptionB);
                float outroYOffset = dialog.mY + (dialog.mHeight * 0.52f);

                // Within par, the best-solution line and its icon appear only if the taps also
                // match the highscore taps, at least 40% of the animation has passed and the score
                // is positive.
                if (mNrTaps <= par) {
                    mPaintInterface.setTextSize(h1 * 0.65f);

                    mPaintInterface.setTextSize(h1 * 0.5f);
                    outroYOffset += h1 * 0.6f;

                    if (mNrTaps <= highscoreTaps && scaler >= 0.4f && mScore > 0) {
                        canvas.drawText(mLM.mStrBestSolution, textX, outroYOffset, mPaintInterface);
                        rectSpriteSrc.set(408, 112, 544, 215);
                        rectSpriteDest.set(
                                (int) (mCanvasWidth * 0.78f),
                                (int) (outroYOffset - (mCanvasWidth * 0.045f)),
                                (int) (mCanvasWidth * 0.85f),
                                (int) (outroYOffset + (mCanvasWidth * 0.014f)));
                        canvas.drawBitmap(mBM.mIconBoosterMoreMovesBitmap, rectSpriteSrc, rectSpriteDest, mPaintInterface);
                    }
                } else if (par > 0) {
                    float yOffset = dialog.mY + (dialog.mHeight * 0.53f) + (h1 * 0.5f);
                    canvas.drawText(mLM.mStrSolveThisLevel2, textX, yOffset, mPaintInterface);
                    canvas.drawText(mLM.mStrTimeBonus + ": " + strOutroBonus, textX, yOffset + (h1 * 0.9f), mPaintInterface);
                }
            }

            // The score line uses whatever alpha the preceding steps left in the shared field.
            if (scaler >= 0.27f) {
                mPaintInterface.setTextSize(h1 * 0.8f);
                mPaintInterface.setTypeface(mSingleton.getTypeface(4));
                mPaintInterface.setARGB(alpha, 0, 0, 0);
                mPaintInterface.setStyle(Paint.Style.FILL);

                // The score sits at 74% of the dialog height below its top.
                int yOffset1 = (int) (dialog.mY + (dialog.mHeight * 0.74f));
                canvas.drawText(mLM.mStrScore + ": " + strOutroScore, textX, yOffset1, mPaintInterface);
                mPaintInterface.setStyle(Paint.Style.FILL);

                mPaintOutroText.setTextSize(h1 * 0.45f);
                mPaintOutroText.setTypeface(mSingleton.getTypeface(2));
            }

            mPaintInterface.setARGB(alpha, 255, 255, 255);

            mPaintInterface.setAlpha(255);
        }
    }

    /**
     * Draws one tile at (x, y) by its type code. Plain types draw their bitmap at its own size.
     * Special types are stretched to boardWidth wide and 1.23 * boardWidth tall. Codes that match
     * no branch draw nothing.
     */
    public void drawTile(Canvas canvas, int colorType, int x, int y, int frameNr, int tileSubType, int vanishFrame, int boardWidth, int boardHeight, Paint paint) {
        paint.setAlpha(255);
        // Drawing goes through this local paint, so only the alpha reset above touches the
        // caller's paint, and the caller's other settings have no effect on tiles.
        Paint paint2 = new Paint();
        BitmapManager bm = mBM;

        if (colorType == 1) {
            canvas.drawBitmap(bm.mTileDarkblueBitmap, x, y, paint2);
        } else if (colorType == 2) {
            canvas.drawBitmap(bm.mTileGreenBitmap, x, y, paint2);
        } else if (colorType == 3) {
            canvas.drawBitmap(bm.mTileCyanBitmap, x, y, paint2);
        } else if (colorType == 4) {
            canvas.drawBitmap(bm.mTileRedBitmap, x, y, paint2);
        } else if (colorType == 5) {
            canvas.drawBitmap(bm.mTilePinkBitmap, x, y, paint2);
        } else if (colorType == 14) {
            canvas.drawBitmap(bm.mTileYellowBitmap, x, y, paint2);
        } else if (colorType == 7) {
            canvas.drawBitmap(bm.mTileWhiteBitmap, x, y, paint2);
        } else if (colorType == 15) {
            canvas.drawBitmap(bm.mTileLightwhiteBitmap, x, y, paint2);
        } else if (colorType == 6) {
            canvas.drawBitmap(bm.mTileBrownBitmap, x, y, paint2);
        } else if (colorType == 8) {
            canvas.drawBitmap(bm.mTileBlackBitmap, x, y, paint2);
        } else if (colorType == 9) {
            canvas.drawBitmap(bm.mTileBlueBitmap, x, y, paint2);
        } else if (colorType == 16) {
            canvas.drawBitmap(bm.mTileOrangeBitmap, x, y, paint2);
        } else if (colorType == 13) {
            canvas.drawBitmap(bm.mTileLightPinkBitmap, x, y, paint2);
        } else if (colorType == 17) {
            canvas.drawBitmap(bm.mTileDarkGreyBitmap, x, y, paint2);
        } else if (colorType == 19) {
            canvas.drawBitmap(bm.mTileDarkGreenBitmap, x, y, paint2);
        } else if (colorType == 18) {
            canvas.drawBitmap(bm.mTileDarkRedBitmap, x, y, paint2);
        } else if (colorType == 20) {
            canvas.drawBitmap(bm.mTileSkinBitmap, x, y, paint2);
        } else if (colorType == 23) {
            canvas.drawBitmap(bm.mTilePurpleBitmap, x, y, paint2);
        } else if (colorType == 50) {
            // The stretched height is 1.23 times the width: a boardWidth of 100 draws a 100 x 123
            // px tile.
            rectSpriteSrc.set(0, 0, bm.mTileHorBitmap.getWidth() - 1, mBM.mTileHorBitmap.getHeight() - 1);
            rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
            canvas.drawBitmap(mBM.mTileHorBitmap, rectSpriteSrc, rectSpriteDest, paint2);
        } else if (colorType == 51) {
            rectSpriteSrc.set(0, 0, bm.mTileVerBitmap.getWidth() - 1, mBM.mTileVerBitmap.getHeight() - 1);
            rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
            canvas.drawBitmap(mBM.mTileVerBitmap, rectSpriteSrc, rectSpriteDest, paint2);
        } else if (colorType == 52) {
            rectSpriteSrc.set(0, 0, bm.mTileHorVerBitmap.getWidth() - 1, mBM.mTileHorVerBitmap.getHeight() - 1);
            rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
            canvas.drawBitmap(mBM.mTileHorVerBitmap, rectSpriteSrc, rectSpriteDest, paint2);
        } else if (colorType == 53) {
            rectSpriteSrc.set(0, 0, bm.mTileBombBitmap.getWidth() - 1, mBM.mTileBombBitmap.getHeight() - 1);
            rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
            canvas.drawBitmap(mBM.mTileBombBitmap, rectSpriteSrc, rectSpriteDest, paint2);
        } else if (colorType == 55) {
            canvas.drawBitmap(bm.mTileBrick, x, y, paint2);
        } else if (colorType == 54) {
            // This type switches from its first bitmap to its alternate one once frameNr reaches
            // 20.
            if (frameNr < 20) {
                rectSpriteSrc.set(0, 0, bm.mTileBonus[0].getWidth() - 1, mBM.mTileBonus[0].getHeight() - 1);
                rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
                canvas.drawBitmap(mBM.mTileBonus[0], rectSpriteSrc, rectSpriteDest, paint2);
            } else {
                rectSpriteSrc.set(0, 0, bm.mTileBonusAlt.getWidth() - 1, mBM.mTileBonusAlt.getHeight() - 1);
                rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
                canvas.drawBitmap(mBM.mTileBonusAlt, rectSpriteSrc, rectSpriteDest, paint2);
            }
        } else if (colorType == 56) {
            rectSpriteSrc.set(0, 0, bm.mTileBooster.getWidth() - 1, mBM.mTileBooster.getHeight() - 1);
            rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
            canvas.drawBitmap(mBM.mTileBooster, rectSpriteSrc, rectSpriteDest, paint2);
        } else if (colorType == 21) {
            canvas.drawBitmap(bm.mTileStyleRed, x, y, paint2);
        } else if (colorType == 24) {
            canvas.drawBitmap(bm.mTileStyleGrey, x, y, paint2);
        } else if (colorType == 25) {
            canvas.drawBitmap(bm.mTileStyleGreen, x, y, paint2);
        } else if (colorType == 26) {
            canvas.drawBitmap(bm.mTileStyleBlue, x, y, paint2);
        } else if (colorType == 10) {
            canvas.drawBitmap(bm.mTileStylePurple, x, y, paint2);
        } else if (colorType == 11) {
            canvas.drawBitmap(bm.mTileStyleOrange, x, y, paint2);
        } else if (colorType == 12) {
            canvas.drawBitmap(bm.mTileStyleCyan, x, y, paint2);
        } else if (colorType == 22) {
            canvas.drawBitmap(bm.mTileStyleYellow, x, y, paint2);
        } else if (colorType == 72) {
            canvas.drawBitmap(bm.mTileBgGreen, x, y, paint2);
        } else if (colorType == 71) {
            canvas.drawBitmap(bm.mTileBgBlue, x, y, paint2);
        } else if (colorType == 74) {
            canvas.drawBitmap(bm.mTileBgRed, x, y, paint2);
        } else if (colorType == 75) {
            canvas.drawBitmap(bm.mTileBgPink, x, y, paint2);
        } else if (colorType == 84) {
            canvas.drawBitmap(bm.mTileBgYellow, x, y, paint2);
        } else if (colorType == 85) {
            canvas.drawBitmap(bm.mTileHotPink, x, y, paint2);
        } else if (colorType == 81) {
            canvas.drawBitmap(bm.mTileHotBlue, x, y, paint2);
        } else if (colorType == 86) {
            canvas.drawBitmap(bm.mTilePalePurple, x, y, paint2);
        } else if (colorType == 82) {
            canvas.drawBitmap(bm.mTilePaleGreen, x, y, paint2);
        } else if (colorType == 90) {
            canvas.drawBitmap(bm.mTilePaleDarkGreen, x, y, paint2);
        } else if (colorType == 83) {
            canvas.drawBitmap(bm.mTileSteel, x, y, paint2);
        } else if (colorType == 87) {
            canvas.drawBitmap(bm.mTileChocolate, x, y, paint2);
        } else if (colorType == 88) {
            canvas.drawBitmap(bm.mTileSand, x, y, paint2);
        } else if (colorType == 89) {
            canvas.drawBitmap(bm.mTileJungle, x, y, paint2);
        } else if (colorType == 92) {
            canvas.drawBitmap(bm.mTileLime, x, y, paint2);
        } else if (colorType == 59) {
            canvas.drawBitmap(bm.mTileGlass, x, y, paint2);
        } else if (colorType == 58) {
            rectSpriteSrc.set(0, 0, bm.mTileShiftRightBitmap.getWidth() - 1, mBM.mTileShiftRightBitmap.getHeight() - 1);
            rectSpriteDest.set(x, y, x + boardWidth, (int) (y + (boardWidth * 1.23)));
            canvas.drawBitmap(mBM.mTileShiftRightBitmap, rectSpriteSrc, rectSpriteDest, paint2);
        } else if (colorType == 40) {
            canvas.drawBitmap(bm.mTileStripeBitmap, x, y, paint2);
        } else if (colorType == 41) {
            canvas.drawBitmap(bm.mTileGooBitmap, x, y, paint2);
        } else if (colorType == 42) {
            canvas.drawBitmap(bm.mTilePGooBitmap, x, y, paint2);
        } else if (colorType == 43) {
            canvas.drawBitmap(bm.mTileDarkBgBlue, x, y, paint2);
        } else if (colorType == 45) {
            canvas.drawBitmap(bm.mTileWaterBitmap, x, y, paint2);
        } else if (colorType == 93) {
            canvas.drawBitmap(bm.mTileArcade1Bitmap, x, y, paint2);
        } else if (colorType == 94) {
            canvas.drawBitmap(bm.mTileArcade2Bitmap, x, y, paint2);
        } else if (colorType == 95) {
            canvas.drawBitmap(bm.mTileArcade3Bitmap, x, y, paint2);
        } else if (colorType == 96) {
            canvas.drawBitmap(bm.mTileArcade4Bitmap, x, y, paint2);
        } else if (colorType == 91) {
            // This type picks one of four colour bitmaps by tileSubType 0 to 3. Other subtypes
            // draw only the flash below.
            if (tileSubType == 0) {
                canvas.drawBitmap(bm.mTileBlueBitmap, x, y, paint2);
            } else if (tileSubType == 1) {
                canvas.drawBitmap(bm.mTileGreenBitmap, x, y, paint2);
            } else if (tileSubType == 2) {
                canvas.drawBitmap(bm.mTileRedBitmap, x, y, paint2);
            } else if (tileSubType == 3) {
                canvas.drawBitmap(bm.mTileYellowBitmap, x, y, paint2);
            }
            // A white flash fades out over the first 10 vanish frames, with alpha 255 - 25 per
            // frame. Frame 4 gives 155, and from frame 10 on nothing is drawn.
            if (vanishFrame < 10) {
                paint2.setARGB(255 - (vanishFrame * 25), 255, 255, 255);
                canvas.drawRect(x, y, x + boardWidth, y + boardHeight, paint2);
                paint2.setAlpha(255);
            }
        } else if (colorType == 70) {
            // Same scheme as type 91 with a different set of four colours.
            if (tileSubType == 0) {
                canvas.drawBitmap(bm.mTilePinkBitmap, x, y, paint2);
            } else if (tileSubType == 1) {
                canvas.drawBitmap(bm.mTileLightwhiteBitmap, x, y, paint2);
            } else if (tileSubType == 2) {
                canvas.drawBitmap(bm.mTileOrangeBitmap, x, y, paint2);
            } else if (tileSubType == 3) {
                canvas.drawBitmap(bm.mTileDarkGreyBitmap, x, y, paint2);
            }
            if (vanishFrame < 10) {
                paint2.setARGB(255 - (vanishFrame * 25), 255, 255, 255);
                canvas.drawRect(x, y, x + boardWidth, y + boardHeight, paint2);
                paint2.setAlpha(255);
            }
        } else if (colorType == 97) {
            canvas.drawBitmap(bm.mTileBig, x, y, paint2);
        } else if (colorType == 100) {
            canvas.drawBitmap(bm.mTileBig2, x, y, paint2);
        } else if (colorType == 102) {
            canvas.drawBitmap(bm.mTileBig3, x, y, paint2);
        } else if (colorType == 104) {
            canvas.drawBitmap(bm.mTileBig4, x, y, paint2);
        }
    }

    /**
     * Draws the video-ad offer: a black veil at the dialog's own alpha, the dialog bitmap at 2.5%
     * of the canvas width from the left, and two centred text lines. The text is positioned
     * relative to the bomb icon width.
     */
    public void drawUndoDialog(Canvas canvas, Dialog dialog) {
        mPaintOutroBackound.setARGB(dialog.mAlpha, 0, 0, 0);
        canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, mPaintOutroBackound);
        // Alpha is reset so the dialog bitmap draws opaque over the veil.
        mPaintOutroBackound.setAlpha(255);

        canvas.drawBitmap(mBM.mDialogBoosterBitmap, mCanvasWidth * 0.025f, dialog.mY, mPaintOutroBackound);

        float iconWidth = mBM.mIconBoosterBombBitmap.getWidth();
        // Text positions are multiples of the icon width below dialog.mY. The lines sit at 1.35 +
        // 1.41 and 1.35 + 1.85 icon widths down.
        float yOffset = (iconWidth * 1.35f) + dialog.mY;
        mPaintInterface.setStyle(Paint.Style.FILL);

        mPaintInterface.setARGB(255, 60, 60, 60);
        mPaintInterface.setTypeface(mSingleton.getTypeface(4));
        mPaintInterface.setAntiAlias(true);
        mPaintInterface.setTextAlign(Paint.Align.CENTER);
        mPaintInterface.setTextSize(iconWidth * 0.5f);
        mPaintInterface.setLetterSpacing(-0.04f);

        mPaintInterface.setTextSize(iconWidth * 0.37f);
        mPaintInterface.setTypeface(mSingleton.getTypeface(2));
        mPaintInterface.setARGB(255, 20, 20, 20);
        canvas.drawText("Would you like to watch a video ad", mCanvasWidth * 0.5f, yOffset + (iconWidth * 1.41f), mPaintInterface);
        canvas.drawText("to receive " + mSingleton.mDiamondsPerRewardedVideo + " free diamonds?", mCanvasWidth * 0.5f, yOffset + (iconWidth * 1.85f), mPaintInterface);
    }

    /**
     * The value is returned clamped to the range min..max. If min is greater than max, the result
     * is always min.
     */
    public int clam(int value, int min, int max) {
        if (value > max) {
            value = max;
        }
        if (value >= min) {
            min = value;
        }
        return min;
    }

    /**
     * The value is clamped to min..max, with the lower bound applied last. If min is greater than
     * max, the result is always min.
     */
    public float clamF(float value, float min, float max) {
        if (value > max) {
            value = max;
        }
        if (value < min) {
            value = min;
        }
        return value;
    }

    public void setSurfaceSize(int w, int h, int interfaceHeight, int buttonY, int buttonOffsetX) {
    }
}
