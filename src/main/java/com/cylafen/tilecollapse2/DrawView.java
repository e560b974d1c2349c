/*
 * Shows and edits a 16x16 tile level. onSizeChanged derives the cell size, palette column width
 * and palette top from the view width. onDraw paints the board, a highlight on the last touched
 * cell, a four-row palette of tile bitmaps, an optional scenery drawer, a frame around the
 * selected palette cell and, until it is dismissed, an intro card. A caller outside this class
 * passes touch events in view coordinates to onTouch, which dismisses the intro, picks a tile type
 * into mSelectedColor from the drawer or palette, or applies that type to the touched cell
 * according to drawMode (draw, erase or flood fill). Types 97, 100, 102 and 104 are big tiles,
 * stored as an anchor cell plus three type-0 cells to its right, below and diagonally; each
 * editing path checks for these footprints. Every bitmap comes from the BitmapManager held by
 * Singleton, and all sizes stay zero until onSizeChanged runs.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class DrawView extends View {
    /**
     * One Paint is shared by every drawing step, and its colour, style, stroke width, typeface and
     * text settings carry over from one step to the next. Each step therefore sets what it needs,
     * and onDraw sets the style back to FILL before it returns.
     */
    Paint paint = new Paint();
    /**
     * Snapshot of the tile types taken from mBoard.getBoardArray(), indexed [x][y]. onTouch takes
     * a fresh one before every edit, and floodHint reads it during a fill.
     */
    protected int[][] mBoardArray;
    /**
     * Board being edited. init builds a 16x16 default board and setBoard replaces it; both onDraw
     * and onTouch read tiles through it.
     */
    Board mBoard;
    int mBoardWidth = 0;
    int mBoardHeight = 0;
    /**
     * Side of one board cell in pixels, the view width divided by 16. Tile bitmaps are drawn 1.23
     * times this tall, so each one overhangs the row below it.
     */
    int mTileWidth = 0;

    /**
     * Top edge of the palette, 16.23 cell widths down, which is just under the bottom row's
     * overhang. Example: width 720 gives cells of 45 and a top of (int) 730.35 = 730.
     */
    int mPaletteTop = 0;
    /**
     * Width of one palette column, the view width divided by 13 because the palette has 13
     * columns. For width 720 this is 55, and the same value is used for the palette row height in
     * touch tests.
     */
    int mPaletteWidth = 0;
    /**
     * Tile type code placed by the next draw or fill. Palette and drawer taps set it, and onDraw
     * maps it back to a palette cell to frame.
     */
    int mSelectedColor = 1;
    /**
     * Cell coordinates of the most recent board touch, highlighted by onDraw. They are stored
     * before the range check on the cell.
     */
    int lastX = 0;
    int lastY = 0;
    int blinkCounter = 0;

    Singleton mSingleton;
    private int mNrAffectedPixels = 0;
    protected boolean mAffectedPixels[][];
    /**
     * Marks set by floodHint for the cells the current fill reached. Its fixed 16x16 size matches
     * the bounds floodHint uses, and onTouch repaints every marked cell.
     */
    protected boolean mHintPixels[][];

    /**
     * True until the first ACTION_UP after creation. While it is set, onDraw overlays the intro
     * and onTouch edits nothing.
     */
    boolean showIntro = true;

    Context mContext;
    /**
     * Bitmap and sound managers are taken from the Singleton in init, and every draw and sound
     * call goes through them.
     */
    BitmapManager mBM;
    protected TPSoundManager mSM;

    /**
     * Constructor used for layout inflation. Like the other constructors, it stores the context
     * for the toast in onDraw and then runs init.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DrawView(Context context) {
        super(context);
        mContext = context;

        src = new Rect();
        dest = new Rect();

        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Current edit mode, one of MODE_ERASE, MODE_DRAW or MODE_FILL. With any other value a board
     * touch still moves the highlight but changes no tile.
     */
    int drawMode = MODE_DRAW;

    /**
     * Only stores the mode, which takes effect on the next board touch; no redraw is requested.
     */
    public void setMode(int mode) {
        drawMode = mode;

    }

    /**
     * Builds a default level in which all 256 cells hold type 15. It also fills in the level
     * metadata and fetches the shared bitmap and sound managers. Each constructor calls it, so a
     * board exists before the first draw or touch.
     */
    public void init() {
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);

        mBoard = new Board(16, 16);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                Tile tile = new Tile(15);
                mBoard.addTile(x, y, tile);
            }

        }

        // Default metadata for a new level, stored on the board with it.
        mBoard.setPar(10);
        mBoard.setThreeStarScore(0);
        mBoard.setLevelName("Untitled Level");
        mBoard.setLevelId(0);

        mSingleton = Singleton.getInstance();
        mBM = mSingleton.getBitmapManager();
        mSM = mSingleton.getSoundManager();

        // Allocated here so the array exists before any fill. Each fill replaces it with a new
        // one.
        mHintPixels = new boolean[16][16];
    }

    /**
     * Paints in a fixed order: background, board rows, top strip, last-touch highlight, palette,
     * drawer or chevron, and selection frame. The intro card comes last, so it covers everything
     * else. Any exception in the palette part logs, shows a toast and finishes the editor
     * activity.
     */
    public void onDraw(Canvas c) {

        // Fills the whole view first, so cells whose type draws no bitmap (0 or below) show this
        // background.
        paint.setARGB(255, 56, 161, 234);
        c.drawRect(0, 0, mBoardWidth, mBoardHeight, paint);
        paint.setARGB(255, 240, 240, 240);

        if (mBoard != null) {

            // Rows are drawn from the bottom up, so each row's 0.23-cell overhang is painted over
            // the top of the row below it. Big-tile filler cells are type 0 and draw nothing, so
            // an anchor's 2x2 image, drawn after the row beneath it, stays on top.
            for (int y = mBoard.getHeight() - 1; y >= 0; y--) {
                for (int x = 0; x < mBoard.getWidth(); x++) {
                    paint.setARGB(255, x * 10, y * 10, 240);
                    Tile tile = mBoard.getTileAt(x, y);
                    if (tile != null) {
                        int i = tile.getType();
                        // A cell's top-left pixel is its index times the cell size. Example: cell
                        // (3, 4) with cells of 45 starts at (135, 180).
                        drawTile(i, c, x * mTileWidth, y * mTileWidth);
                    }
                }
            }

            // Covers a strip 0.23 cells tall across the top of the first row with the background
            // colour.
            paint.setARGB(255, 56, 161, 234);
            c.drawRect(0, 0, mBoardWidth, mTileWidth * 0.23f, paint);
            blinkCounter++;

            paint.setARGB(50, 255, 255, 255);
            // Translucent fill over the last touched cell, shifted down 0.2 cells. Example: lastX
            // 2, lastY 3 and cells of 45 give the rectangle (90, 144)-(135, 189).
            c.drawRect(lastX * mTileWidth, lastY * mTileWidth + mTileWidth * 0.2f, lastX * mTileWidth + mTileWidth, lastY * mTileWidth + mTileWidth * 0.2f + mTileWidth, paint);

                // The outline is drawn with STROKE over the same rectangle, and the style goes
                // back to FILL so later fills are not drawn as outlines.
                paint.setStyle(Style.STROKE);
                paint.setARGB(100, 0, 0, 0);
                // Outline of the last touched tile
                c.drawRect(lastX * mTileWidth, lastY * mTileWidth + mTileWidth * 0.2f, lastX * mTileWidth + mTileWidth, lastY * mTileWidth + mTileWidth * 0.2f + mTileWidth, paint);
                paint.setStyle(Style.FILL);

        }

        // Draw palette

        try {
            // pw is the palette column width. ph is 1.23 of it, the same height ratio as board
            // tiles, and yADD is the palette top that every palette rectangle is offset by.
            int pw = mPaletteWidth;
            int ph = (int) (mPaletteWidth * 1.23f);
            int tw = mTileWidth;
            int yADD = mPaletteTop;

            // With the drawer closed, two background-coloured rectangles are painted at the right
            // end of the palette before the bitmaps are drawn over them.
            if (!sceneryDrawerOpen) {
                paint.setARGB(255, 56, 161, 234);
                c.drawRect(tw * 12, yADD, tw * 14.6f, yADD + tw * 3, paint);
                c.drawRect(tw * 12, yADD + tw * 1.2f, mBoardWidth, yADD + tw * 2.3f, paint);
            }

            // One source rectangle, sized from a standard tile bitmap, is reused for every bitmap
            // of that size. drawBitmap scales it into each one-column slot.
            src.set(0, 0, mBM.mTilePaleGreen.getWidth(), mBM.mTilePaleGreen.getHeight());
            dest.set(pw * 0, yADD + pw * 0, pw * 1, yADD + pw * 0 + ph);
            dest.set(pw * 0, yADD + pw * 3, pw * 1, yADD + pw * 3 + ph);
            // Fourth palette row, three columns below the top. Its cells from left to right match
            // the fourth-row codes in the frame chain and in onTouch.
            c.drawBitmap(mBM.mTileColor1, src, dest, null);

            dest.set(pw * 1, yADD + pw * 3, pw * 2, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileColor2, src, dest, null);

            dest.set(pw * 2, yADD + pw * 3, pw * 3, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileBombBitmap, src, dest, null);

            dest.set(pw * 3, yADD + pw * 3, pw * 4, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileBrick, src, dest, null);

            dest.set(pw * 4, yADD + pw * 3, pw * 5, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileVerBitmap, src, dest, null);

            dest.set(pw * 5, yADD + pw * 3, pw * 6, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileHorVerBitmap, src, dest, null);

            dest.set(pw * 6, yADD + pw * 3, pw * 7, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileHorBitmap, src, dest, null);

            dest.set(pw * 7, yADD + pw * 3, pw * 8, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileWaterBitmap, src, dest, null);

            dest.set(pw * 8, yADD + pw * 3, pw * 9, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTilePGooBitmap, src, dest, null);

            // The big-tile bitmaps use their own source size and are scaled down into a single
            // palette column each.
            src.set(0, 0, mBM.mTileBig.getWidth(), mBM.mTileBig.getHeight());
            dest.set(pw * 9, yADD + pw * 3, pw * 10, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileBig, src, dest, null);
            dest.set(pw * 10, yADD + pw * 3, pw * 11, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileBig2, src, dest, null);
            dest.set(pw * 11, yADD + pw * 3, pw * 12, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileBig3, src, dest, null);
            dest.set(pw * 12, yADD + pw * 3, pw * 13, yADD + pw * 3 + ph);
            c.drawBitmap(mBM.mTileBig4, src, dest, null);

            // Back to the standard tile size for the remaining rows.
            src.set(0, 0, mBM.mTilePaleGreen.getWidth(), mBM.mTilePaleGreen.getHeight());


            // Third palette row, two columns below the top.
            dest.set(pw * 0, yADD + pw * 2, pw * 1, yADD + pw * 2 + ph);
            c.drawBitmap(mBM.mTileJungle, src, dest, null);
            dest.set(pw * 1, yADD + pw * 2, pw * 2, yADD + pw * 2 + ph);
            c.drawBitmap(mBM.mTileLime, src, dest, null);
            dest.set(pw * 2, yADD + pw * 2, pw * 3, yADD + pw * 2 + ph);
            c.drawBitmap(mBM.mTileSand, src, dest, null);
        dest.set(pw * 3, yADD + pw * 2, pw * 4, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileHotPink, src, dest, null);
        dest.set(pw * 4, yADD + pw * 2, pw * 5, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileRainbow, src, dest, null);
        dest.set(pw * 5, yADD + pw * 2, pw * 6, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileBgPink, src, dest, null);
        dest.set(pw * 6, yADD + pw * 2, pw * 7, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileStyleCyan, src, dest, null);
        dest.set(pw * 7, yADD + pw * 2, pw * 8, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileYellowBitmap, src, dest, null);
        dest.set(pw * 8, yADD + pw * 2, pw * 9, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileOrangeBitmap, src, dest, null);
        dest.set(pw * 9, yADD + pw * 2, pw * 10, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileRedBitmap, src, dest, null);
        dest.set(pw * 10, yADD + pw * 2, pw * 11, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileDarkRedBitmap, src, dest, null);
        dest.set(pw * 11, yADD + pw * 2, pw * 12, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileCrate, src, dest, null);
        dest.set(pw * 12, yADD + pw * 2, pw * 13, yADD + pw * 2 + ph);
        c.drawBitmap(mBM.mTileFence, src, dest, null);


            // Second palette row, one column below the top.
            dest.set(pw * 0, yADD + pw * 1, pw * 1, yADD + pw * 1 + ph);
            c.drawBitmap(mBM.mTileSteel, src, dest, null);
        dest.set(pw * 1, yADD + pw * 1, pw * 2, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileBlueBitmap, src, dest, null);
        dest.set(pw * 2, yADD + pw * 1, pw * 3, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileDarkblueBitmap, src, dest, null);
        dest.set(pw * 3, yADD + pw * 1, pw * 4, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileDarkBgBlue, src, dest, null);
        dest.set(pw * 4, yADD + pw * 1, pw * 5, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTilePalePurple, src, dest, null);
        dest.set(pw * 5, yADD + pw * 1, pw * 6, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTilePinkBitmap, src, dest, null);
        dest.set(pw * 6, yADD + pw * 1, pw * 7, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileLightPinkBitmap, src, dest, null);
        dest.set(pw * 7, yADD + pw * 1, pw * 8, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileStyleYellow, src, dest, null);
        dest.set(pw * 8, yADD + pw * 1, pw * 9, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileStyleOrange, src, dest, null);
        dest.set(pw * 9, yADD + pw * 1, pw * 10, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileSkinBitmap, src, dest, null);
        dest.set(pw * 10, yADD + pw * 1, pw * 11, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileBrownBitmap, src, dest, null);
        dest.set(pw * 11, yADD + pw * 1, pw * 12, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileChocolate, src, dest, null);
        dest.set(pw * 12, yADD + pw * 1, pw * 13, yADD + pw * 1 + ph);
        c.drawBitmap(mBM.mTileGooBitmap, src, dest, null);

        // First palette row at the palette top. Its last column is the drawer button, drawn as the
        // tree bitmap.
        dest.set(pw * 0, yADD + pw * 0, pw * 1, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileLightwhiteBitmap, src, dest, null);
        dest.set(pw * 1, yADD + pw * 0, pw * 2, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileWhiteBitmap, src, dest, null);
        dest.set(pw * 2, yADD + pw * 0, pw * 3, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileDarkGreyBitmap, src, dest, null);
        dest.set(pw * 3, yADD + pw * 0, pw * 4, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileBlackBitmap, src, dest, null);
        dest.set(pw * 4, yADD + pw * 0, pw * 5, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTilePaleDarkGreen, src, dest, null);
        dest.set(pw * 5, yADD + pw * 0, pw * 6, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTilePaleGreen, src, dest, null);
        dest.set(pw * 6, yADD + pw * 0, pw * 7, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileGreenBitmap, src, dest, null);
        dest.set(pw * 7, yADD + pw * 0, pw * 8, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileStyleGreen, src, dest, null);
        dest.set(pw * 8, yADD + pw * 0, pw * 9, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileDarkGreenBitmap, src, dest, null);
        dest.set(pw * 9, yADD + pw * 0, pw * 10, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileCyanBitmap, src, dest, null);
        dest.set(pw * 10, yADD + pw * 0, pw * 11, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileBonus[0], src, dest, null);
        dest.set(pw * 11, yADD + pw * 0, pw * 12, yADD + pw * 0 + ph);
        c.drawBitmap(mBM.mTileGlass, src, dest, null);

            // ---- DRAW TREE
            dest.set((int)(pw * 11.95f), yADD + pw * 0 - (int)(0.2f * tw), (int)(pw * 12.05f + pw), yADD + pw * 0 + ph - (int)(0.10f * tw));
            // The tree is drawn over the last column of the first row, slightly wider than a
            // column and raised by 0.2 cells, to mark the cell that opens the scenery drawer.
            c.drawBitmap(mBM.mTileTree, src, dest, null);


            // Open drawer: a translucent white rounded panel 1.8 cells tall sits directly above
            // the palette, inset 0.7 cells from each side. The eight scenery bitmaps go in columns
            // 1 to 8, each with its own small vertical offset. Their order matches the x
            // thresholds used by the drawer branch of onTouch.
            if (sceneryDrawerOpen) {
                paint.setARGB(220, 255, 255, 255);
                c.drawRoundRect(tw * 0.7f, (yADD - tw * 1.8f), mBoardWidth - tw * 0.7f, yADD + 0, (int)(pw * 0.2f), (int)(pw * 0.2f), paint);

                dest.set(pw * 1, (int) (yADD - tw * 0.5f - tw), pw * 2, (int) (yADD - tw * 1.75f + ph));
                c.drawBitmap(mBM.mTileTree, src, dest, null);
                dest.set(pw * 2, (int) (yADD - tw * 0.6f - tw), pw * 3, (int) (yADD - tw * 1.75 + ph));
                c.drawBitmap(mBM.mTileBall, src, dest, null);
                dest.set(pw * 3, (int) (yADD - tw * 0.5f - tw), pw * 4, (int) (yADD - tw * 1.75 + ph));
                c.drawBitmap(mBM.mTileCar, src, dest, null);
                dest.set(pw * 4, (int) (yADD - tw * 0.5f - tw), pw * 5, (int) (yADD - tw * 1.75 + ph));
                c.drawBitmap(mBM.mTileMonster1, src, dest, null);
                dest.set(pw * 5, (int) (yADD - tw * 0.6f - tw), pw * 6, (int) (yADD - tw * 1.75 + ph));
                c.drawBitmap(mBM.mTileMonster2, src, dest, null);
                dest.set(pw * 6, (int) (yADD - tw * 1.0f - tw), pw * 7, (int) (yADD - tw * 1.75 + ph));
                c.drawBitmap(mBM.mTileRocket, src, dest, null);
                dest.set(pw * 7, (int) (yADD - tw * 0.7f - tw), pw * 8, (int) (yADD - tw * 1.75 + ph));
                c.drawBitmap(mBM.mTileHouse, src, dest, null);
                dest.set(pw * 8, (int) (yADD - tw * 0.5f - tw), pw * 9, (int) (yADD - tw * 1.8 + ph));
                c.drawBitmap(mBM.mTileGrass, src, dest, null);



            }
            else {

                // ---- DRAW CHEVRON
                paint.setARGB(255, 255, 255, 255);
                // With the drawer closed, two white strokes four pixels wide form an
                // upward-pointing caret near the top of the last column.
                paint.setStrokeWidth(4);
            c.drawLine(pw * 12.2f, yADD + pw * 0 + pw * 0.5f - tw * 0.25f, pw * 12.5f, yADD + pw * 0 + pw * 0.25f - tw * 0.25f, paint);
            c.drawLine(pw * 12.5f, yADD + pw * 0 + pw * 0.25f - tw * 0.25f, pw * 12.8f, yADD + pw * 0 + pw * 0.5f - tw * 0.25f, paint);

            }

            // Selection frame: a white stroke six pixels wide, partly transparent, is drawn around
            // the palette cell whose code matches mSelectedColor. This chain has to stay in step
            // with the palette layout drawn above and with the code assignments in onTouch.
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setARGB(200, 255, 255, 255);
            // Example: mSelectedColor 25 frames the first row between 7 and 8 columns across.
            // Drawer codes 108 to 110 frame the drawer-button cell, and 111 to 115 appear nowhere
            // in this chain, so they get no frame.
            if (mSelectedColor == 15)
                c.drawRect(pw * 0, yADD + pw * 0 + pw * 0.23f, pw * 1, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 7)
                c.drawRect(pw * 1, yADD + pw * 0 + pw * 0.23f, pw * 2, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 17)
                c.drawRect(pw * 2, yADD + pw * 0 + pw * 0.23f, pw * 3, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 8)
                c.drawRect(pw * 3, yADD + pw * 0 + pw * 0.23f, pw * 4, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 90)
                c.drawRect(pw * 4, yADD + pw * 0 + pw * 0.23f, pw * 5, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 82)
                c.drawRect(pw * 5, yADD + pw * 0 + pw * 0.23f, pw * 6, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 2)
                c.drawRect(pw * 6, yADD + pw * 0 + pw * 0.23f, pw * 7, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 25)
                c.drawRect(pw * 7, yADD + pw * 0 + pw * 0.23f, pw * 8, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 19)
                c.drawRect(pw * 8, yADD + pw * 0 + pw * 0.23f, pw * 9, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 3)
                c.drawRect(pw * 9, yADD + pw * 0 + pw * 0.23f, pw * 10, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 54)
                c.drawRect(pw * 10, yADD + pw * 0 + pw * 0.23f, pw * 11, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 59)
                c.drawRect(pw * 11, yADD + pw * 0 + pw * 0.23f, pw * 12, pw * 1 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 108 || mSelectedColor == 109 || mSelectedColor == 110)
                c.drawRect(pw * 12, yADD + pw * 0 + pw * 0.23f, pw * 13, pw * 1 + pw * 0.23f + yADD, paint);

            // COLUMN TWO
            else if (mSelectedColor == 83)
                c.drawRect(pw * 0, yADD + pw * 1 + pw * 0.23f, pw * 1, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 9)
                c.drawRect(pw * 1, ph * 1 + yADD, pw * 2, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 1)
                c.drawRect(pw * 2, ph * 1 + yADD, pw * 3, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 43)
                c.drawRect(pw * 3, ph * 1 + yADD, pw * 4, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 86)
                c.drawRect(pw * 4, ph * 1 + yADD, pw * 5, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 5)
                c.drawRect(pw * 5, ph * 1 + yADD, pw * 6, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 13)
                c.drawRect(pw * 6, ph * 1 + yADD, pw * 7, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 22)
                c.drawRect(pw * 7, ph * 1 + yADD, pw * 8, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 11)
                c.drawRect(pw * 8, ph * 1 + yADD, pw * 9, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 20)
                c.drawRect(pw * 9, ph * 1 + yADD, pw * 10, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 6)
                c.drawRect(pw * 10, ph * 1 + yADD, pw * 11, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 87)
                c.drawRect(pw * 11, ph * 1 + yADD, pw * 12, pw * 2 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 41)
                c.drawRect(pw * 12, ph * 1 + yADD, pw * 13, pw * 2 + pw * 0.23f + yADD, paint);

                // COLUMN THREE
            else if (mSelectedColor == 89)
                c.drawRect(pw * 0, yADD + pw * 2 + pw * 0.23f, pw * 1, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 92)
                c.drawRect(pw * 1, yADD + pw * 2 + pw * 0.23f, pw * 2, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 88)
                c.drawRect(pw * 2, yADD + pw * 2 + pw * 0.23f, pw * 3, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 85)
                c.drawRect(pw * 3, yADD + pw * 2 + pw * 0.23f, pw * 4, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 116)
                c.drawRect(pw * 4, yADD + pw * 2 + pw * 0.23f, pw * 5, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 75)
                c.drawRect(pw * 5, yADD + pw * 2 + pw * 0.23f, pw * 6, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 12)
                c.drawRect(pw * 6, yADD + pw * 2 + pw * 0.23f, pw * 7, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 14)
                c.drawRect(pw * 7, yADD + pw * 2 + pw * 0.23f, pw * 8, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 16)
                c.drawRect(pw * 8, yADD + pw * 2 + pw * 0.23f, pw * 9, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 4)
                c.drawRect(pw * 9, yADD + pw * 2 + pw * 0.23f, pw * 10, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 18)
                c.drawRect(pw * 10, yADD + pw * 2 + pw * 0.23f, pw * 11, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 107)
                c.drawRect(pw * 11, yADD + pw * 2 + pw * 0.23f, pw * 12, pw * 3 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 106)
                c.drawRect(pw * 12, yADD + pw * 2 + pw * 0.23f, pw * 13, pw * 3 + pw * 0.23f + yADD, paint);

                // COLUMN FOUR
            else if (mSelectedColor == 91)
                c.drawRect(pw * 0, yADD + pw * 3 + pw * 0.23f, pw * 1, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 70)
                c.drawRect(pw * 1, yADD + pw * 3 + pw * 0.23f, pw * 2, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 53)
                c.drawRect(pw * 2, yADD + pw * 3 + pw * 0.23f, pw * 3, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 55)
                c.drawRect(pw * 3, pw * 3 + pw * 0.23f + yADD, pw * 4, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 51)
                c.drawRect(pw * 4, yADD + pw * 3 + pw * 0.23f, pw * 5, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 52)
                c.drawRect(pw * 5, yADD + pw * 3 + pw * 0.23f, pw * 6, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 50)
                c.drawRect(pw * 6, yADD + pw * 3 + pw * 0.23f, pw * 7, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 45)
                c.drawRect(pw * 7, yADD + pw * 3 + pw * 0.23f, pw * 8, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 42)
                c.drawRect(pw * 8, yADD + pw * 3 + pw * 0.23f, pw * 9, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 97)
                c.drawRect(pw * 9, yADD + pw * 3 + pw * 0.23f, pw * 10, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 100)
                c.drawRect(pw * 10, yADD + pw * 3 + pw * 0.23f, pw * 11, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 102)
                c.drawRect(pw * 11, yADD + pw * 3 + pw * 0.23f, pw * 12, pw * 4 + pw * 0.23f + yADD, paint);
            else if (mSelectedColor == 104)
                c.drawRect(pw * 12, yADD + pw * 3 + pw * 0.23f, pw * 13, pw * 4 + pw * 0.23f + yADD, paint);


        } catch (Exception e) {

            // Any exception while drawing the palette is logged through the Singleton and reported
            // with a toast, and then the host activity is closed. The cast needs the view's
            // context to be a LevelEditorActivity.
            mSingleton.logToServer("Crash DrawView onDraw " + e.toString());

            Toast.makeText(mContext, "Sorry, a problem occured loading level.", Toast.LENGTH_SHORT).show();
            ((LevelEditorActivity) getContext()).finish();
        }

        // The intro is drawn after everything else, so it overlays the board and palette.
        if (showIntro)
            drawIntro(c);

        // Leaves the shared Paint in FILL style for the next frame.
        paint.setStyle(Style.FILL);

    }


    /**
     * Dims the whole view with translucent black and draws a white rounded card from 14% to 50% of
     * the height. The robot bitmap goes on it if one has been loaded, followed by three centred
     * lines of text sized at 6.5% of the width. Exceptions are swallowed, so a failure leaves the
     * intro partly drawn and drawing carries on.
     */
    public void drawIntro(Canvas c) {
        try {
            paint.setARGB(100, 0, 0, 0);
            paint.setStyle(Style.FILL);
            c.drawRect(0, 0, mBoardWidth, mBoardHeight, paint);

        paint.setARGB(255, 255, 255, 255);
        c.drawRoundRect(mBoardWidth * 0.03f, 0.14f * mBoardHeight, 0.97f * mBoardWidth, 0.5f * mBoardHeight, mBoardWidth * 0.03f, mBoardWidth * 0.03f, paint);
        paint.setAlpha(255);

            // The robot bitmap is prepared by initRobotBitmap from onSizeChanged, so it can be
            // null before the first layout.
            if (mBM.mRobotBitmap != null)
                c.drawBitmap(mBM.mRobotBitmap, mBoardWidth * 0.1f, 0.2f * mBoardHeight, paint);
        paint.setARGB(255, 40, 40, 40);
        paint.setTypeface(mSingleton.getTypeface(2));
        paint.setAntiAlias(true);
        // Text size and positions scale with the view, so the card keeps the same proportions on
        // any screen.
        paint.setTextSize(mBoardWidth * 0.065f);
        paint.setTextAlign(Align.CENTER);
        c.drawText("Welcome to the", mBoardWidth * 0.61f, mBoardHeight * 0.27f, paint);

        c.drawText("level editor!", mBoardWidth * 0.61f, mBoardHeight * 0.315f, paint);
        paint.setTextAlign(Align.CENTER);
        c.drawText("Tap anywhere to begin.", mBoardWidth * 0.5f, mBoardHeight * 0.43f, paint);

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Replaces the board and does not request a redraw. The last-touch cell, selection and hint
     * marks stay as they were.
     */
    public void setBoard(Board board) {
        mBoard = board;
    }

    public Board getBoard()
    {
        return mBoard;
    }

    /**
     * Derives every layout size from the view width, so the board, the palette and their touch
     * regions scale together. Example: width 720 gives cells of 45, a palette top of 730 and
     * palette columns of 55.
     */
    protected void onSizeChanged(int width, int height, int oWidth, int oHeight) {
        super.onSizeChanged(width, height, oWidth, oHeight);
        mBoardWidth = width;
        mBoardHeight = height;
        // Integer division can leave up to 15 pixels at the right of the board with no cell.
        // onTouch drops touches there through its range check.
        mTileWidth = width / 16;
        mPaletteTop = (int)(mTileWidth * 16.23f);
        // Thirteen palette columns fit across the width, matching the 13 bitmaps drawn per palette
        // row.
        mPaletteWidth = width / 13;

        // The robot bitmap is sized from the width here, so drawIntro has no image until the first
        // layout.
        mBM.initRobotBitmap(width);
    }

    /**
     * A palette tap on the drawer-button cell opens the drawer. It is closed by a drawer pick, by
     * a board touch, or by any palette tap outside that cell.
     */
    boolean sceneryDrawerOpen = false;
    /**
     * Set when a drawer pick closes the drawer. onTouch then drops every event up to and including
     * the gesture's ACTION_UP, so a finger still moving over the board rows beneath the drawer
     * does not paint them.
     */
    boolean mJustClosedDrawer = false;

    /**
     * x and y are compared against this view's pixel sizes, so they must be in view coordinates;
     * event supplies only the action. The checks run in a fixed order: swallowed drawer gesture, intro,
     * open drawer, board, palette.
     */
    public void onTouch(MotionEvent event, int x, int y) {

        // The drawer is picked on any action, so the rest of that gesture is swallowed here,
        // including its ACTION_UP.
        if (mJustClosedDrawer)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
                mJustClosedDrawer = false;
            return;
        }

        // Only ACTION_UP dismisses the intro. Other actions fall through, but the board branch
        // requires showIntro to be false and the palette branch needs an ACTION_UP, which returns
        // here, so nothing is edited.
        if (showIntro) {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                showIntro = false;
                invalidate();
                return;
            }

        }

        // TOUCH DRAWER
        if (sceneryDrawerOpen && y > mPaletteTop - mTileWidth * 2 && y <= mPaletteTop) {

            // Drawer pick: each passed threshold overwrites the last, so the result is the highest
            // column whose left edge x passes. Example: pw 55 and x 200 pass 110 and 165 but not
            // 220, which gives 110. Because the drawer band starts two cells above the palette, it
            // overlaps the bottom board rows, and this branch runs first.
            mSelectedColor = 108;

            if (x > mPaletteWidth * 2)
                mSelectedColor = 109;
            if (x > mPaletteWidth * 3)
                mSelectedColor = 110;
            if (x > mPaletteWidth * 4)
                mSelectedColor = 111;
            if (x > mPaletteWidth * 5)
                mSelectedColor = 112;
            if (x > mPaletteWidth * 6)
                mSelectedColor = 115;
            if (x > mPaletteWidth * 7)
                mSelectedColor = 113;
            if (x > mPaletteWidth * 8)
                mSelectedColor = 114;

            // Close drawer
            sceneryDrawerOpen = false;
            // Once the pick is made the drawer closes, and the rest of this gesture is ignored
            // through mJustClosedDrawer.
            mJustClosedDrawer = true;

            invalidate();
            return;
        }



        // A board touch reacts to every action, so dragging keeps painting, erasing or filling.
        // Both axes are tested against the width because the board is drawn square.
        if (y < mBoardWidth && x < mBoardWidth && !mJustClosedDrawer && !showIntro) {
            sceneryDrawerOpen = false; // close drawer

            // Integer division maps pixels to cells. Example: x 100 with cells of 45 is column 2.
            int posX = x / mTileWidth;
            int posY = y / mTileWidth;
            lastX = posX;
            lastY = posY;
            // Drops touches beyond the last whole cell. Example: width 730 gives cells of 45, so x
            // 725 maps to column 16, which is rejected here.
            if (posX >= 0 && posY >= 0 && posX < 16 && posY < 16) {
                if (drawMode == MODE_DRAW) {

                    // BIG TILE IF-ELSE
                    if (isBigTile(mSelectedColor)) {
                        // Refuses the big tile if any of the eight neighbouring cells holds a
                        // big-tile anchor. Those are exactly the anchors whose 2x2 footprint would
                        // overlap one anchored at the touched cell, so the gesture returns without
                        // a redraw.
                        mBoardArray = mBoard.getBoardArray();
                        if (posX < mBoard.getWidth() - 1 && isBigTile(mBoardArray[posX + 1][posY])) {
                            return;
                        }
                        if (posY < mBoard.getHeight() - 1 && isBigTile(mBoardArray[posX][posY + 1])) {
                            return;
                        }
                        if (posX < mBoard.getWidth() - 1 && posY < mBoard.getHeight() - 1 && isBigTile(mBoardArray[posX + 1][posY + 1])) {
                            return;
                        }

                        if (posX > 0 && posY < mBoard.getHeight() - 1 && isBigTile(mBoardArray[posX - 1][posY + 1])) {
                            return;
                        }
                        if (posX < mBoard.getWidth() - 1 && posY > 0 && isBigTile(mBoardArray[posX + 1][posY - 1])) {
                            return;
                        }
                        if (posX > 0 && isBigTile(mBoardArray[posX - 1][posY])) {
                            return;
                        }
                        if (posX > 0 && posY > 0 && isBigTile(mBoardArray[posX - 1][posY - 1])) {
                            return;
                        }
                        if (posY > 0 && isBigTile(mBoardArray[posX][posY - 1])) {
                            return;
                        }

                        // A big tile needs a cell to its right and below. In the last column or
                        // the last row nothing is placed.
                        if (posX < mBoard.getWidth() - 1 && posY < mBoard.getHeight() - 1) {
                            Tile tile = new Tile(mSelectedColor);
                            mBoard.setTileAt(posX, posY, tile);

                            // The three footprint cells other than the anchor are set to type 0.
                            // This is how erase, fill and the small-tile checks recognise them as
                            // part of a big tile.
                            Tile emptyTile = new Tile(0);
                            mBoard.setTileAt(posX + 1, posY, emptyTile);
                            mBoard.setTileAt(posX, posY + 1, emptyTile);
                            mBoard.setTileAt(posX + 1, posY + 1, emptyTile);

                        }
                    } else {
                        // THE CHECKS
                        mBoardArray = mBoard.getBoardArray();
                        // A small tile is refused on a cell covered by a big tile, that is, one
                        // with an anchor to its left, above or above-left.
                        if (posX > 0 && isBigTile(mBoardArray[posX - 1][posY])) {
                            return;
                        }
                        if (posY > 0 && isBigTile(mBoardArray[posX][posY - 1])) {
                            return;
                        }
                        if (posX > 0 && posY > 0 && isBigTile(mBoardArray[posX - 1][posY - 1])) {
                            return;
                        }

                        // Small tiles replace only the touched cell.
                        Tile tile = new Tile(mSelectedColor);
                        mBoard.setTileAt(posX, posY, tile);
                    }

                } else if (drawMode == MODE_ERASE) {
                    // The touched cell is cleared first. Then any big-tile anchor to the left,
                    // above, or above-left, whose footprint covers this cell, is cleared too. The
                    // filler cells are already type 0, so this removes the whole 2x2 tile.
                    try {
                        // The snapshot is taken before the clear, so the anchor tests below read
                        // the types as they were when touched.
                        mBoardArray = mBoard.getBoardArray();
                        Tile emptyTile = new Tile(0);
                        mBoard.setTileAt(posX, posY, emptyTile);

                        // If we click on a big tile, delete all other tiles.
                        if (posX > 0 && isBigTile(mBoardArray[posX - 1][posY]))
                            mBoard.setTileAt(posX - 1, posY, emptyTile);

                        if (posY > 0 && isBigTile(mBoardArray[posX][posY - 1]))
                            mBoard.setTileAt(posX, posY - 1, emptyTile);

                        if (posX > 0 && posY > 0 && isBigTile(mBoardArray[posX - 1][posY - 1]))
                            mBoard.setTileAt(posX - 1, posY - 1, emptyTile);

                    } catch (Exception e) {
                    }
                } else if (drawMode == MODE_FILL && !isBigTile(mSelectedColor)) {

                    // Fresh visited marks for floodHint, sized to the board.
                    boolean[][] mAffectedPixels = new boolean[mBoard.getWidth()][mBoard.getHeight()];

                    // Repaints the 4-connected region of the touched cell's type with the selected
                    // type. mHintPixels is reallocated so cells marked by an earlier fill are not
                    // repainted. The local array shadows the field of the same name. A big tile
                    // is placed by draw mode alone: filled cell by cell, its 2x2 tiles would overlap.
                    mBoardArray = mBoard.getBoardArray();
                    // A new hint array means only cells reached by this fill get repainted.
                    mHintPixels = new boolean[16][16];
                    // The fill spreads over cells of the touched cell's original type. Example:
                    // touching a type-15 cell repaints the whole 4-connected type-15 region around
                    // it.
                    int startColor = mBoardArray[posX][posY];

                    floodHint(mAffectedPixels, posX, posY, startColor, 0);

                    // Walks the board's full size and repaints each cell floodHint marked with the
                    // selected type.
                    for (int x1 = 0; x1 < mBoard.getWidth(); x1++)
                        for (int y1 = 0; y1 < mBoard.getHeight(); y1++) {

                            if (mHintPixels[x1][y1]) {
                                Tile tile = new Tile(mSelectedColor);
                                mBoard.setTileAt(x1, y1, tile);
                            }

                        }

                }

            }
        } else if (y > mPaletteTop && event.getAction() == MotionEvent.ACTION_UP) {

            // A palette tap acts only on ACTION_UP. The drawer is closed first and reopened below
            // only when the tap lands on the drawer-button cell.
            sceneryDrawerOpen = false;

            // Plays the tick sound to confirm the palette pick.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mSM.playSound(TPSoundManager.SndTick3);
            }

            // The column is picked by thresholds that overwrite one another, so the last threshold
            // x passes wins. Example: pw 55 and x 300 pass 275 but not 330, which gives column 5,
            // code 82, the pale green bitmap drawn there.
            mSelectedColor = 15;
            if (x > mPaletteWidth * 1)
                mSelectedColor = 7;
            if (x > mPaletteWidth * 2)
                mSelectedColor = 17;
            if (x > mPaletteWidth * 3)
                mSelectedColor = 8;
            if (x > mPaletteWidth * 4)
                mSelectedColor = 90;
            if (x > mPaletteWidth * 5)
                mSelectedColor = 82;

            if (x > mPaletteWidth * 6)
                mSelectedColor = 2;
            if (x > mPaletteWidth * 7)
                mSelectedColor = 25;
            if (x > mPaletteWidth * 8)
                mSelectedColor = 19;
            if (x > mPaletteWidth * 9)
                mSelectedColor = 3;
            if (x > mPaletteWidth * 10)
                mSelectedColor = 54;
            if (x > mPaletteWidth * 11)
                mSelectedColor = 59;
            // The last column of the first row opens the drawer and selects the first scenery
            // code, 108.
            if (x > mPaletteWidth * 12) {

                // Top-right palette cell opens the scenery drawer
                if (y <= mPaletteTop + mPaletteWidth * 1) {
                    sceneryDrawerOpen = true;
                    mSelectedColor = 108;
                }
            }

            // KOLOM 2
            if (y > mPaletteTop + mPaletteWidth * 1) {
                // Rows are also chosen by overwriting. A tap below the first row redoes the column
                // choice with the codes for the lower row, so the deepest row y has passed wins.
                // Example: palette top 730 and pw 55 put y 800 in the second row.
                mSelectedColor = 83;
                if (x > mPaletteWidth * 1)
                    mSelectedColor = 9;
                if (x > mPaletteWidth * 2)
                    mSelectedColor = 1;
                if (x > mPaletteWidth * 3)
                    mSelectedColor = 43;
                if (x > mPaletteWidth * 4)
                    mSelectedColor = 86;
                if (x > mPaletteWidth * 5)
                    mSelectedColor = 5;
                if (x > mPaletteWidth * 6)
                    mSelectedColor = 13;
                if (x > mPaletteWidth * 7)
                    mSelectedColor = 22;
                if (x > mPaletteWidth * 8)
                    mSelectedColor = 11;
                if (x > mPaletteWidth * 9)
                    mSelectedColor = 20;
                if (x > mPaletteWidth * 10)
                    mSelectedColor = 6;
                if (x > mPaletteWidth * 11)
                    mSelectedColor = 87;
                if (x > mPaletteWidth * 12)
                    mSelectedColor = 41;

            }
            // KOLOM 3
            if (y > mPaletteTop + mPaletteWidth * 2) {

                // Third row, used when y is more than two columns' height below the palette top.
                if (x > mPaletteWidth * 0)
                    mSelectedColor = 89;
                if (x > mPaletteWidth * 1)
                    mSelectedColor = 92;
                if (x > mPaletteWidth * 2)
                    mSelectedColor = 88;
                if (x > mPaletteWidth * 3)
                    mSelectedColor = 85;
                if (x > mPaletteWidth * 4)
                    mSelectedColor = 116;
                if (x > mPaletteWidth * 5)
                    mSelectedColor = 75;
                if (x > mPaletteWidth * 6)
                    mSelectedColor = 12;
                if (x > mPaletteWidth * 7)
                    mSelectedColor = 14;
                if (x > mPaletteWidth * 8)
                    mSelectedColor = 16;
                if (x > mPaletteWidth * 9)
                    mSelectedColor = 4;
                if (x > mPaletteWidth * 10)
                    mSelectedColor = 18;

                if (x > mPaletteWidth * 11)
                    mSelectedColor = 45;
                if (x > mPaletteWidth * 12)
                    mSelectedColor = 42;

                if (x > mPaletteWidth * 11)
                    mSelectedColor = 107;
                if (x > mPaletteWidth * 12)
                    mSelectedColor = 106;
            }

            // KOLOM 4
            if (y > mPaletteTop + mPaletteWidth * 3) {
                // Fourth row, used when y is more than three columns' height below the palette
                // top. It holds the big-tile codes 97, 100, 102 and 104.
                if (x > mPaletteWidth * 0)
                    mSelectedColor = 91;
                if (x > mPaletteWidth * 1)
                    mSelectedColor = 70;
                if (x > mPaletteWidth * 2)
                    mSelectedColor = 53;
                if (x > mPaletteWidth * 3)
                    mSelectedColor = 55;
                if (x > mPaletteWidth * 4)
                    mSelectedColor = 51;
                if (x > mPaletteWidth * 5)
                    mSelectedColor = 52;
                if (x > mPaletteWidth * 6)
                    mSelectedColor = 50;
                if (x > mPaletteWidth * 7)
                    mSelectedColor = 45;
                if (x > mPaletteWidth * 8)
                    mSelectedColor = 42;
                if (x > mPaletteWidth * 9)
                    mSelectedColor = 97;
                if (x > mPaletteWidth * 10)
                    mSelectedColor = 100;
                if (x > mPaletteWidth * 11)
                    mSelectedColor = 102;
                if (x > mPaletteWidth * 12)
                    mSelectedColor = 104;

            }

            // Closes the drawer for palette taps left of the last column.
            if (y > mPaletteTop && x < mBoardWidth - mPaletteWidth) {
                sceneryDrawerOpen = false; // close drawer
            }

        }

        // Requests a redraw after any touch that reaches this point, so the highlight, board,
        // selection frame and drawer update.
        invalidate();

    }



    /**
     * Edit modes stored by setMode and tested in onTouch. Any other value leaves the board
     * unchanged.
     */
    public static final int MODE_ERASE = 0;
    public static final int MODE_DRAW = 1;

    public static final int MODE_FILL = 2;

    /**
     * Marks, in both checked and mHintPixels, every cell that is 4-connected to (x, y), has type
     * tilecode and is not covered by a big tile (a big-tile anchor left, above or above-left of
     * it). checked keeps a cell from being entered twice, so filling with the colour already there
     * still ends.
     * The bounds are fixed at 16 to match the 16x16 mHintPixels array; the board's own size is not
     * used.
     */
    private void floodHint(boolean checked[][], int x, int y, int tilecode, int depth) {
        // Out-of-range cells end this branch of the recursion before the arrays are indexed.
        if (x < 0)
            return;
        if (y < 0)
            return;
        if (x >= 16)
            return;
        if (y >= 16)
            return;
        if (checked[x][y] == true)
            return;
        // Only cells holding the starting type are joined to the region.
        if (mBoardArray[x][y] != tilecode)
            return;
        // Cells covered by a big tile are not entered, so a fill of type 0 cannot spread into
        // big-tile footprint cells and the fill stops at big tiles.
        if ((x > 0 && isBigTile(mBoardArray[x - 1][y])) || (y > 0 && isBigTile(mBoardArray[x][y - 1])) || (x > 0 && y > 0 && isBigTile(mBoardArray[x - 1][y - 1])))
            return;

        // Marks the cell before recursing, so a neighbour never calls back into it and every cell
        // is processed at most once.
        checked[x][y] = true;
        mHintPixels[x][y] = true;

        // Each nested call marks a new cell, so on the 16x16 grid depth stays below 256 and this
        // limit never cuts a fill short. It bounds the recursion at 257 nested calls.
        if (depth < 256) {

            depth++;
            floodHint(checked, x - 1, y, tilecode, depth);
            floodHint(checked, x + 1, y, tilecode, depth);
            floodHint(checked, x, y - 1, tilecode, depth);
            floodHint(checked, x, y + 1, tilecode, depth);

        }

    }


    /**
     * Rectangles reused by onDraw for the palette, so each frame does not allocate new ones.
     * drawTile declares locals with the same names and does not touch these.
     */
    Rect src = new Rect();
    Rect dest = new Rect();

    /**
     * Draws one cell's bitmap with its top-left at pixel (x, y): one cell wide and 1.23 cells
     * tall, or, for big tiles, two cells wide and 2.23 cells tall. Type 0 and negative types draw
     * nothing, and an unmatched positive type draws the dark blue default. Exceptions are
     * swallowed, so a missing bitmap just leaves the cell blank.
     */
    public void drawTile(int ID, Canvas canvas, int x, int y) {
        try {
            // Every standard tile bitmap shares this source size, so one source rectangle serves
            // all of them.
            Bitmap b = mBM.mTileDarkblueBitmap;
            Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
            // The destination runs 0.23 cells past the cell bottom, which is the overhang onDraw
            // accounts for by drawing rows from the bottom up.
            Rect dest = new Rect(x, y, x + mTileWidth, (int) (y + mTileWidth * 1.23f));
            Bitmap tile = b;

            // Each type code is matched to its bitmap. The palette, the frame chain and onTouch
            // use the same codes, so a new tile type has to be added in all four places.
            if (ID == 1)
                tile = mBM.mTileDarkblueBitmap;
            else if (ID == 2)
                tile = mBM.mTileGreenBitmap;
            else if (ID == 3)
                tile = mBM.mTileCyanBitmap;
            else if (ID == 4)
                tile = mBM.mTileRedBitmap;
            else if (ID == 5)
                tile = mBM.mTilePinkBitmap;
            else if (ID == 14)
                tile = mBM.mTileYellowBitmap;
            else if (ID == 7)
                tile = mBM.mTileWhiteBitmap;
            else if (ID == 15)
                tile = mBM.mTileLightwhiteBitmap;
            else if (ID == 6)
                tile = mBM.mTileBrownBitmap;
            else if (ID == 8)
                tile = mBM.mTileBlackBitmap;
            else if (ID == 9)
                tile = mBM.mTileBlueBitmap;
            else if (ID == 16)
                tile = mBM.mTileOrangeBitmap;
            else if (ID == 13)
                tile = mBM.mTileLightPinkBitmap;
            else if (ID == 17)
                tile = mBM.mTileDarkGreyBitmap;
            else if (ID == 19)
                tile = mBM.mTileDarkGreenBitmap;
            else if (ID == 18)
                tile = mBM.mTileDarkRedBitmap;
            else if (ID == 20)
                tile = mBM.mTileSkinBitmap;
            else if (ID == 23)
                tile = mBM.mTilePurpleBitmap;
            else if (ID == 50)
                tile = mBM.mTileHorBitmap;
            else if (ID == 51)
                tile = mBM.mTileVerBitmap;
            else if (ID == 52)
                tile = mBM.mTileHorVerBitmap;
            else if (ID == 53)
                tile = mBM.mTileBombBitmap;
            else if (ID == 55)
                tile = mBM.mTileBrick;
            else if (ID == 54)
                tile = mBM.mTileBonus[0];
            else if (ID == 21)
                tile = mBM.mTileStyleRed;
            else if (ID == 24)
                tile = mBM.mTileStyleGrey;
            else if (ID == 25)
                tile = mBM.mTileStyleGreen;
            else if (ID == 26)
                tile = mBM.mTileStyleBlue;
            else if (ID == 10)
                tile = mBM.mTileStylePurple;
            else if (ID == 11)
                tile = mBM.mTileStyleOrange;
            else if (ID == 12)
                tile = mBM.mTileStyleCyan;
            else if (ID == 22)
                tile = mBM.mTileStyleYellow;
            else if (ID == 72)
                tile = mBM.mTileBgGreen;
            else if (ID == 71)
                tile = mBM.mTileBgBlue;
            else if (ID == 74)
                tile = mBM.mTileBgRed;
            else if (ID == 75)
                tile = mBM.mTileBgPink;
            else if (ID == 84)
                tile = mBM.mTileBgYellow;
            else if (ID == 85)
                tile = mBM.mTileHotPink;
            else if (ID == 81)
                tile = mBM.mTileHotBlue;
            else if (ID == 86)
                tile = mBM.mTilePalePurple;
            else if (ID == 82)
                tile = mBM.mTilePaleGreen;
            else if (ID == 90)
                tile = mBM.mTilePaleDarkGreen;
            else if (ID == 83)
                tile = mBM.mTileSteel;
            else if (ID == 106)
                tile = mBM.mTileFence;

                // Scenery tiles
            else if (ID == 108)
                tile = mBM.mTileTree;
            else if (ID == 109)
                tile = mBM.mTileBall;
            else if (ID == 110)
                tile = mBM.mTileCar;
            else if (ID == 113)
                tile = mBM.mTileHouse;
            else if (ID == 111)
                tile = mBM.mTileMonster1;
            else if (ID == 112)
                tile = mBM.mTileMonster2;
            else if (ID == 114)
                tile = mBM.mTileGrass;
            else if (ID == 115)
                tile = mBM.mTileRocket;

            else if (ID == 107)
                tile = mBM.mTileCrate;
            else if (ID == 91)
                tile = mBM.mTileColor1;
            else if (ID == 70)
                tile = mBM.mTileColor2;
            else if (ID == 59)
                tile = mBM.mTileGlass;
            else if (ID == 58)
                tile = mBM.mTileShiftRightBitmap;
            else if (ID == 87)
                tile = mBM.mTileChocolate;
            else if (ID == 41)
                tile = mBM.mTileGooBitmap;
            else if (ID == 45)
                tile = mBM.mTileWaterBitmap;
            else if (ID == 42)
                tile = mBM.mTilePGooBitmap;
            else if (ID == 89)
                tile = mBM.mTileJungle;
            else if (ID == 92)
                tile = mBM.mTileLime;
            else if (ID == 88)
                tile = mBM.mTileSand;
            else if (ID == 85)
                tile = mBM.mTileHotPink;
            else if (ID == 81)
                tile = mBM.mTileHotBlue;
            else if (ID == 116)
                tile = mBM.mTileRainbow;

                // Big tiles cover 2x2 cells
            else if (ID == 97) {
                // Big tiles are scaled into a 2x2 destination plus the usual overhang. Example:
                // cell (3, 4) with cells of 45 gives (135, 180)-(225, 280).
                src.set(0, 0, mBM.mTileBig.getWidth(), mBM.mTileBig.getHeight());
                dest.set(x, y, x + mTileWidth * 2, (int) (y + mTileWidth * 2 + mTileWidth * 0.23f));
                tile = mBM.mTileBig;
            } else if (ID == 100) {
                src.set(0, 0, mBM.mTileBig.getWidth(), mBM.mTileBig.getHeight());
                dest.set(x, y, x + mTileWidth * 2, (int) (y + mTileWidth * 2 + mTileWidth * 0.23f));
                tile = mBM.mTileBig2;
            } else if (ID == 102) {
                src.set(0, 0, mBM.mTileBig.getWidth(), mBM.mTileBig.getHeight());
                dest.set(x, y, x + mTileWidth * 2, (int) (y + mTileWidth * 2 + mTileWidth * 0.23f));
                tile = mBM.mTileBig3;
            } else if (ID == 104) {
                src.set(0, 0, mBM.mTileBig.getWidth(), mBM.mTileBig.getHeight());
                dest.set(x, y, x + mTileWidth * 2, (int) (y + mTileWidth * 2 + mTileWidth * 0.23f));
                tile = mBM.mTileBig4;
            } else if (ID == 43)
                tile = mBM.mTileDarkBgBlue;

            // Codes 0 and below, such as big-tile filler cells, draw nothing.
            if (ID > 0)
                canvas.drawBitmap(tile, src, dest, null);

        } catch (Exception e) {
        }

    }

    /**
     * The four codes drawn across 2x2 cells. Draw, erase and fill all use this test to find
     * anchors.
     */
    private boolean isBigTile(int i) {
        return (i == 97 || i == 100 || i == 102 || i == 104);
    }

}
