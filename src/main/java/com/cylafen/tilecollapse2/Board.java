/*
 * Holds a level as a width-by-height grid of Tile objects indexed [x][y], plus level metadata such
 * as par, scores, names, theme and messages. Helper methods move, shift, position and regenerate
 * tiles. getBoardArray turns the grid into an int type map, with 0 for an empty cell, in the form
 * that BoardLogic's checks take. For rising rows, createNewBottomLine fills bottomLine with the
 * next row's types, and addBottomLine shifts everything up one row and writes that row at y =
 * mH-1. If createNewBottomLine has not run first, the previous row (initially all zeros) is
 * written again. Canvas positions are cell size times index plus a margin.
 */
package com.cylafen.tilecollapse2;

import android.util.Log;

import java.util.Random;

public class Board {
    public int mW = 1;
    public int mH = 1;
    public Tile[][] mTiles;
    public int mPar = 0;
    public int mBestSolution = 0;
    public int mThreeStarScore = 0;
    public int mLevelHighscore = 0;
    public int mPackId = 0;
    private String mLevelName = "";
    private String mDifficulty = "";
    public String mMessage = "";
    public String mLoadMessage = "";
    public Boolean mHasMessage = false;
    public Boolean mHasLoadMessage = false;
    private int mLevelNr;
    public int mFakeLevelNr;
    private String mWorldHighscoreString = "";
    private String mType = "";
    public String background = "";
    public boolean mCustomLevel = false;
    /**
     * Default theme, a comma-separated list of hex colours; clone copies it across.
     */
    private String mTheme = "#fdfdfd,#95c3ea,#ffffff,#33333333,#ff5160,#333333";
    private int mLevelId;
    /**
     * A tile type favored in about a third of new bottom-row cells. createNewBottomLine replaces
     * it after every fifth row.
     */
    public int popularColor = 93;
    public int popularColorCounter;
    /**
     * Fixed at 12 entries, so createNewBottomLine and addBottomLine rely on mW being at most 12.
     */
    public int[] bottomLine = new int[12];
    public int maxRows = 16;
    private int mCanvasHeight;
    /**
     * Cells of a new array are already null; clear() leaves them that way.
     */
    public Board(int width, int height) {
        mFakeLevelNr = 0;
        mW = width;
        mH = height;
        mTiles = new Tile[width][height];
        mMessage = "";
        clear();
    }
    public void setCanvasHeight(int canvasHeight) {
        mCanvasHeight = canvasHeight;
    }
    /**
     * Each tile is recreated from its type alone, so canvas and target positions are not carried
     * over. popularColor, popularColorCounter, bottomLine and mCanvasHeight are not copied either.
     */
    @Override public Board clone() {
        Board cloneBoard = new Board(mW, mH);
        for (int y = 0; y < mH; y++) {
            for (int x = 0; x < mW; x++) {
                if(mTiles[x][y] != null) {
                    cloneBoard.addTile(x, y, new Tile(mTiles[x][y].getType()));
                }
            }
        }
        cloneBoard.setPar(mPar);
        cloneBoard.mPackId = mPackId;
        cloneBoard.setBestSolution(mBestSolution);
        cloneBoard.setThreeStarScore(mThreeStarScore);
        cloneBoard.setHighscore(mLevelHighscore);
        cloneBoard.setLevelName(mLevelName);
        cloneBoard.setType(mType);
        cloneBoard.setTheme(mTheme);
        cloneBoard.setWorldHighscoreString(mWorldHighscoreString);
        // setMessage always sets mHasMessage to true, so the next line restores the source's real
        // flag.
        cloneBoard.setMessage(mMessage);
        cloneBoard.mHasMessage = mHasMessage;
        cloneBoard.setDifficulty(mDifficulty);
        cloneBoard.maxRows = maxRows;
        cloneBoard.setLevelNr(mLevelNr);
        cloneBoard.setLevelId(mLevelId);
        cloneBoard.mFakeLevelNr = mFakeLevelNr;
        cloneBoard.setLoadMessage(mLoadMessage);
        cloneBoard.setBackground(background);
        return cloneBoard;
    }
    public int getMaxRows() {
        return maxRows;
    }
    public void clear() {
        for (int y = 0; y < mH; y++) {
            for (int x = 0; x < mW; x++) {
                mTiles[x][y] = null;
            }
        }
    }
    public int getWidth() {
        return mW;
    }
    public int getHeight() {
        return mH;
    }
    public void setBestSolution(int number) {
        mBestSolution = number;
    }
    public int getBestSolution() {
        return mBestSolution;
    }
    public void setPar(int number) {
        mPar = number;
    }
    public int getPar() {
        return mPar;
    }
    public void setThreeStarScore(int number) {
        mThreeStarScore = number;
    }
    public int getThreeStarScore() {
        return mThreeStarScore;
    }
    public String getMessage() {
        return mMessage;
    }
    /**
     * Marks a message as present even when it is an empty string.
     */
    public void setMessage(String message) {
        mMessage = message;
        mHasMessage = true;
    }
    public String getLoadMessage() {
        return mLoadMessage;
    }
    /**
     * Only a non-empty message sets the flag, and nothing here ever resets it to false.
     */
    public void setLoadMessage(String message) {
        mLoadMessage = message;
        if(!mLoadMessage.equals("")) {
            mHasLoadMessage = true;
        }
    }
    public Boolean hasMessage() {
        return mHasMessage;
    }
    public Boolean hasLoadMessage() {
        return mHasLoadMessage;
    }
    public String getLevelName() {
        return mLevelName;
    }
    public String getDifficulty() {
        return mDifficulty;
    }
    public String getTheme() {
        return mTheme;
    }
    public String getBackground() {
        return background;
    }
    public void setLevelName(String name) {
        mLevelName = name;
    }
    public void setDifficulty(String difficulty) {
        mDifficulty = difficulty;
    }
    public void setTheme(String theme) {
        mTheme = theme;
    }
    public void setBackground(String s) {
        background = s;
    }
    public String getType() {
        return mType;
    }
    /**
     * Can only turn mCustomLevel on; a later type other than "customlevel" leaves it true.
     */
    public void setType(String s) {
        mType = s;
        if(mType.equals("customlevel")) {
            mCustomLevel = true;
        }
    }
    public int getLevelId() {
        return mLevelId;
    }
    public void setLevelId(int id) {
        mLevelId = id;
    }
    public void setLevelNr(int nr) {
        mLevelNr = nr;
    }
    public int getLevelNr() {
        return mLevelNr;
    }
    public int getFakeLevelNr() {
        return mFakeLevelNr;
    }
    public void setHighscore(int score) {
        mLevelHighscore = score;
    }
    public void setWorldHighscoreString(String s) {
        mWorldHighscoreString = s;
    }
    public void addTile(int x, int y, Tile tile) {
        mTiles[x][y] = tile;
    }
    public int[][] getBoardArray() {
        int[][] boardArray = new int[mW][mH];
        for (int y = 0; y < mH; y++) {
            for (int x = 0; x < mW; x++) {
                Tile tile = mTiles[x][y];
                if(tile != null) {
                    boardArray[x][y] = tile.getType();
                } else {
                    boardArray[x][y] = 0;
                }
            }
        }
        return boardArray;
    }
    public Tile getTileAt(int x, int y) {
        return mTiles[x][y];
    }
    public void setTileAt(int x, int y, Tile tile) {
        mTiles[x][y] = tile;
    }
    /**
     * Does nothing when source and target are the same cell. Otherwise it overwrites any tile at
     * the target and empties the source.
     */
    public void setTileFromPositionToPosition(int x1, int y1, int x2, int y2) {
        if(!(x2 == x1 && y2 == y1)) {
            mTiles[x2][y2] = mTiles[x1][y1];
            mTiles[x1][y1] = null;
        }
    }
    /**
     * Coordinates past the right or bottom edge are ignored. Negative coordinates still throw.
     */
    public void removeTileAt(int x, int y) {
        if(x < mTiles.length) {
            if(y < mTiles[0].length) {
                Tile tile = mTiles[x][y];
                if(tile != null) {
                    mTiles[x][y] = null;
                }
            }
        }
    }
    /**
     * An exception from one tile is swallowed, and the tiles after it are skipped for that call.
     */
    public void update() {
        try {
            for (int y = 0; y < mH; y++) {
                for (int x = 0; x < mW; x++) {
                    Tile tile = mTiles[x][y];
                    if (tile != null) {
                        tile.update();
                    }
                }
            }
        }catch (Exception ex) {}
    }
    /**
     * Each left pass moves every column one step left, drops column 0 and empties the last column.
     * Top passes do the same for rows. For example, shift(0,1) turns a column a,b,c (top to
     * bottom) into b,c,null.
     */
    public void shift(int left, int top) {
        for(int b=0; b<left; b++) {
            for (int y = 0; y < mH; y++) {
                for (int x = 1; x < mW; x++) {
                    mTiles[x-1][y] = mTiles[x][y];
                    mTiles[x][y] = null;
                }
            }
        }
        for(int t=0; t<top; t++) {
            for(int y=1; y<mH; y++) {
                for(int x=0; x<mW; x++) {
                    mTiles[x][y-1] = mTiles[x][y];
                    mTiles[x][y] = null;
                }
            }
        }
    }
    /**
     * With cellW 40, left 10 and x 2, the target left edge is 90.
     */
    public void updateTilesTargetCanvasPosition(int cellW, int cellH, int left, int top) {
        for (int y = 0; y < mH; y++) {
            for (int x = 0; x < mW; x++) {
                Tile tile = mTiles[x][y];
                if (tile != null) {
                    tile.setTargetCanvasPosition((cellW*x)+left, (cellH*y)+top);
                }
            }
        }
    }
    /**
     * The board counts as cleared when no tile has a type in 1–53 or 71–107. Types 54–70 and 108
     * or above never block it, so a board holding only type 55 is cleared.
     */
    public boolean isBoardCleared() {

        Singleton.getInstance().getBitmapManager();

        for (int y = 0; y < mH; y++) {
            for (int x = 0; x < mW; x++) {
                if(mTiles[x][y] != null && mTiles[x][y].mType > 0) {
                    if(mTiles[x][y].mType < 54) {
                        return false;
                    }
                    else if(mTiles[x][y].mType > 70 && mTiles[x][y].mType < 108) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Counts every non-null tile, whatever its type, but starts at column 1, so column 0 is never
     * counted.
     */
    public int countTilesNoBricks() {
        int t = 0;
        for (int y = 0; y < mH; y++) {
            for (int x = 1; x < mW; x++) {
                if (mTiles[x][y] != null) {
                    t++;
                }
            }
        }
        return t;
    }
    /**
     * Logs one line per row, from column 1 onward, with "--" for an empty cell.
     */
    public void dump() {
        for (int y = 0; y < mH; y++) {
            String line = "";
            for (int x = 1; x < mW; x++) {
                if (mTiles[x][y] != null) {
                    line += " " + mTiles[x][y].getType();
                } else {
                    line += " --";
                }
            }
            Log.v("d", line);
        }
    }
    /**
     * Logs the given array in the same row format, also skipping column 0.
     */
    public void dump(int[][] boardArray) {
        for (int y = 0; y < boardArray[0].length; y++) {
            String line = "";
            for (int x = 1; x < boardArray.length; x++) {
                line += " " + boardArray[x][y];
            }
            Log.v("d", line);
        }
    }
    /**
     * Drops row 0, moves the other rows up, and fills the bottom row with fresh tiles from
     * bottomLine.
     */
    public void addBottomLine() {
        shift(0,1);

        for (int x = 0; x < mW; x++) {
            mTiles[x][mH-1] = new Tile(bottomLine[x]);
        }
    }
    /**
     * Each cell first takes a random type from specialColors. A 1 in 3 chance then replaces it
     * with popularColor, and a 1 in 40 chance replaces that with one of the five specialTiles.
     * Later draws override earlier ones.
     */
    public void createNewBottomLine(int[] specialColors, Random rand) {
        int specialTiles[] = {53, 50, 51, 52, 116};
        for(int x=0; x<mW; x++) {
            int color = specialColors[rand.nextInt(specialColors.length)];
            if(rand.nextInt(3) == 1) {
                color = popularColor;
            }
            if(rand.nextInt(40) == 1) {
                color = specialTiles[rand.nextInt(5)];
            }

            bottomLine[x] = color;
        }
        // After the fifth call, popularColor is drawn again from specialColors and the counter
        // starts over.
        popularColorCounter++;
        if(popularColorCounter >= 5) {
            popularColorCounter = 0;
            popularColor = specialColors[rand.nextInt(specialColors.length)];
        }
    }
    /**
     * Replaces every type-58 tile in rows 0–4 with a random type from specialColors. It reads rows
     * 0–4 directly, so the board needs at least five rows.
     */
    public void pruneShifts(int[] specialColors, Random rand) {
        for(int y=0; y<5; y++) {
            for(int x=0; x<mW; x++) {
                Tile t = mTiles[x][y];
                if(t != null) {
                    if (t.getType() == 58) {
                        int color = specialColors[rand.nextInt(specialColors.length)];
                        mTiles[x][y] = new Tile(color);
                    }
                }
            }
        }
    }
    /**
     * Sets the current and target positions to the same point, so tiles appear in place without
     * animating. Exceptions are swallowed.
     */
    public void initTileCanvasPositions(int cellWidth, int cellHeight, int leftMargin, int topMargin) {
        try {
            for (int y = 0; y < mH; y++) {
                for (int x = 0; x < mW; x++) {
                    Tile tile = mTiles[x][y];
                    if (tile != null) {
                        int left = (x * cellWidth) + leftMargin;
                        int top = (y * cellHeight) + topMargin;
                        tile.setCanvasPosition(left, top);
                        mTiles[x][y].setTargetCanvasPosition(left, top);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
