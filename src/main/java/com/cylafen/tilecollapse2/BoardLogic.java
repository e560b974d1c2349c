/*
 * Answers queries about an int type map indexed [x][y], where 0 means empty. Its only state is the
 * level size, which bounds every loop and must not exceed the array's dimensions. The queries find
 * the first column holding a tile, test whether a column or row counts as empty, look for bricks
 * or a board of only type 15, and find a type that occurs exactly once and where it is.
 */
package com.cylafen.tilecollapse2;

import android.graphics.Point;

public class BoardLogic {

    private int mLevelWidth;
    private int mLevelHeight;
    public static final int TILEBRICK = 55;

    public BoardLogic(int width, int height) {
        mLevelWidth = width;
        mLevelHeight = height;
    }

    public void setLevelSize(int width, int height) {
        mLevelWidth = width;
        mLevelHeight = height;
    }
    /**
     * Scans column by column. An empty board also returns 0, the same as a board whose first tile
     * is in column 0.
     */
    public int searchFirstNonEmptyColumn(int[][] board) {
        for(int x=0; x<mLevelWidth; x++) {
            for(int y=0; y<mLevelHeight; y++) {
                if(board[x][y] > 0) {
                    return x;
                }
            }
        }

        return 0;
    }
    /**
     * A column counts as empty only if it has no positive value and, for every row y, the column
     * to its left holds none of types 97, 100, 102 or 104 at row y or row y+1. For example, if
     * board[2][5] is 100, column 3 is not empty.
     */
    public boolean columnEmpty(int[][] board, int columnNumber) {
        for(int y=0;y<mLevelHeight; y++) {
            if(board[columnNumber][y] > 0) {
                return false;
            } else {
                int lowerLeftSide = 0;
                int upperLeftSide = 0;
                if(columnNumber > 0) {
                    lowerLeftSide = board[columnNumber-1][y];
                }
                    if(lowerLeftSide == 97 || lowerLeftSide == 100 || lowerLeftSide == 102 || lowerLeftSide == 104) {
                        return false;
                    }
                if(columnNumber > 0 && y+1 < mLevelHeight) {
                    upperLeftSide = board[columnNumber-1][y+1];
                }
                if(upperLeftSide == 97 || upperLeftSide == 100 || upperLeftSide == 102 || upperLeftSide == 104) {
                    return false;
                }
            }
        }
        return true;
    }
    public boolean boardHasBricks(int[][] board) {
        for(int x=0; x<mLevelWidth; x++) {
            for(int y=0; y<mLevelHeight; y++) {
                if(board[x][y] == TILEBRICK) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * True only when there is at least one tile and every tile is type 15. An empty board returns
     * false.
     */
    public boolean boardOnlyWhite(int[][] board) {
        int tilesCount = 0;
        for(int x=0; x<mLevelWidth; x++) {
            for(int y=0; y<mLevelHeight; y++) {
                if(board[x][y] != 0) {
                    tilesCount++;
                }
                if(board[x][y] != 15 && board[x][y] != 0) {
                    return false;
                }
            }
        }
        if(tilesCount == 0) {
            return false;
        }
        return true;
    }
    /**
     * Returns 0 if any of types 50–53 or 55–58 is present. Otherwise it returns the smallest type
     * from 1 to 254 that occurs exactly once; for types {3, 3, 7} that is 7. It returns 0 if no
     * type occurs once.
     */
    public int checkSingleColorBlock(int[][] board) {
        int[] uniqueColors = new int[255];
        try {
            for (int x = 0; x < mLevelWidth; x++) {
                for (int y = 0; y < mLevelHeight; y++) {
                    if (board[x][y] == 50 || board[x][y] == 51 || board[x][y] == 52 || board[x][y] == 53 || board[x][y] == TILEBRICK || board[x][y] == 56 || board[x][y] == 57 || board[x][y] == 58) {
                        return 0;
                    }
                }
            }

            for (int x = 0; x < mLevelWidth; x++) {
                for (int y = 0; y < mLevelHeight; y++) {
                    if (board[x][y] == 50 || board[x][y] == 51 || board[x][y] == 52 || board[x][y] == 53 || board[x][y] == TILEBRICK || board[x][y] == 56 || board[x][y] == 57 || board[x][y] == 58) {
                        return 0;
                        }
                    }
                }
            for (int x = 0; x < mLevelWidth; x++) {
                for (int y = 0; y < mLevelHeight; y++) {
                    // Values of 255 or more are skipped. A negative value makes the index throw,
                    // and the catch returns 0.
                    if(board[x][y] < 255) {
                        uniqueColors[board[x][y]]++;
                    }
                }
            }

            for(int x=1; x<255; x++) {
                if (uniqueColors[x] == 1) {
                    if (x != 50 && x != 51 && x != 52 && x != 53 && x != TILEBRICK && x != 56 && x != 57 && x != 58) {
                        return x;
                    }
                }
            }
        } catch (Exception ex) {

        }
    return 0;
    }
    /**
     * Returns the first match in column-major order, or null when the type is absent or indexing
     * fails.
     */
    public Point checkColorLocation(int[][] levelMap, int colorId) {
        try {
            for (int x = 0; x < mLevelWidth; x++) {
                for (int y = 0; y < mLevelHeight; y++) {
                    if (levelMap[x][y] == colorId) {
                        return new Point(x, y);
                    }
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }
    /**
     * Only positive values count as tiles, so negative values leave the row empty.
     */
    public boolean rowEmpty(int[][] board, int rowNumber) {
        for(int x=0; x<mLevelWidth; x++) {
            if(board[x][rowNumber] > 0) {
                return false;
            }
        }
        return true;
    }

}
