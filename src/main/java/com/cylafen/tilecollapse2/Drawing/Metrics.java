/*
 * Holds tunable layout positions, text sizes, color channels, blur settings and delays as public
 * fields with built-in defaults, and initFromString overwrites them from a single comma-separated
 * string by fixed index. Each entry is parsed as a float or an int to match its field, and entries
 * equal to "1" become true. A parse or index failure is caught and logged through
 * Singleton.logToServer. Fields assigned before the failing entry keep their new values, and the
 * rest keep what they had.
 */
package com.cylafen.tilecollapse2.Drawing;

import com.cylafen.tilecollapse2.Singleton;

public class Metrics {
    /**
     * Defaults for indices 0 to 11. The Sq variants at indices 6 to 8 are separate values and are
     * not derived from the plain Y values.
     */
    public float mMovesX  = 0.28f;
    public float mScoreX = 0.55f;
    public float mDiamondsX  = 0.89f;
    public float mMovesY = 0.55f;
    public float mScoreY = 0.55f;
    public float mDiamondsY = 0.55f;
    public float mMovesYSq = 0.55f;
    public float mScoreYSq = 0.55f;
    public float mDiamondsYSq = 0.55f;
    public float mTextSize = 0.12f;
    public float mTextSizeSmaller = 0.115f;
    public float mTextSizeScore = 0.135f;
    public float mScoreSize = 0.07f;

    public float mBgOutroRatio = 1.25f;
    /**
     * Parsed with Integer.parseInt from index 77, so an entry such as "400.0" there throws and
     * stops the update at that point.
     */
    public int onlyWhiteTapCounter = 400;

    public float mIntroMovesX  = 0.42f;
    public float mIntroMovesY = 0.69f;
    public float mIntroDifficultyX = 0.7f;
    public float mIntroDifficultyY = 0.69f;
    public float mIntroTitleY  = 0.30f;
    public float mIntroDescriptionY  = 0.435f;

    /**
     * Has no initializer, so it stays 0 unless initFromString gets as far as index 80.
     */
    public float mIntroLevelNrY;

    public float mIntroIconMovesX = 0.3f;
    public float mIntroIconMovesY = 0.7f;
    public float mIntroIconMovesSize = 0.15f;
    public float mIntroIconDifficultyX  = 0.6f;
    public float mIntroIconDifficultyY  = 0.7f;
    public float mIntroIconDifficultySize = 0.15f;
    public float mIntroDetailsY = 0.8f;
    public float mIntroDetailsS = 0.042f;
    /**
     * These color parts come from indices 25 to 27, while the size mIntroDetailsS declared above
     * them is read after them, from index 28.
     */
    public int mIntroDetailsR = 200;
    public int mIntroDetailsG = 200;
    public int mIntroDetailsB = 200;
    public int mIntroDescriptionR = 200;
    public int mIntroDescriptionG = 200;
    public int mIntroDescriptionB = 200;
    public int blurMask = 4;
    public int blurAlpha = 100;

    /**
     * False until index 35 is exactly "1"; any other text, including "true", gives false.
     */
    public boolean addComments;
    public float mStarBaseY  = 0.24f;
    public float mStrGreatStroke = 0.12f;

    public float mCommentsSpeed = 0.12f;
    public float mCommentsSize = 0.045f;
    public float mCommentsY = 0.95f;
    /**
     * Starts at 0 and is set only from index 70.
     */
    public float mCommentsBGY;

    public float addCommentsY;

    public int mCommentBGA = 255;
    public int mCommentBGR = 255;
    public int mCommentBGG = 255;
    public int mCommentBGB = 255;

    public boolean mCommentStroke = false;
    public int mCommentA = 255;
    public int mCommentR = 0;
    public int mCommentG = 0;
    public int mCommentB = 0;
    /**
     * Starts at 0 and is read from index 46.
     */
    public float mCommentsTapLeaveSize;

    public boolean mCommentTapLeaveStroke;
    public int mCommentTapLeaveR = 0;
    public int mCommentTapLeaveG = 0;
    public int mCommentTapLeaveB = 0;

    /**
     * Red and green start at 0 by default int initialization, the same as the explicit 0 on blue;
     * all three come from indices 54 to 56.
     */
    public int mCommentStrokeR;
    public int mCommentStrokeG;
    public int mCommentStrokeB = 0;

    public int mCommentFieldTextR;
    public int mCommentFieldTextG;
    public int mCommentFieldTextB = 0;
    public float mCommentFieldTextSize;
    public float mCommentFieldY;

    public int mCommentFieldBGA;
    public int mCommentFieldBGR;
    public int mCommentFieldBGG;
    public int mCommentFieldBGB;

    public int mCommentFieldStrokeR;
    public int mCommentFieldStrokeG;
    public int mCommentFieldStrokeB;
    public boolean mCommentField;

    /**
     * These three start at 0 and are read from indices 71 to 73.
     */
    public int mCommentTime;
    public int mCommentScrollDelay;
    public int mCommentsMinimum;

    public int mShowHighScoreDelay = 2000;

    public float mTextSizeSquareScreenMultiplier = 1.3f;

    /**
     * Does nothing for null. The string needs at least 82 entries, because index 81 is the last
     * one read. With only 81 entries, everything up to index 80 is set, then params[81] throws and
     * mScoreSize keeps its old value. String.split drops trailing empty entries, so a string
     * ending in ",," is shorter than it looks. Float.parseFloat tolerates surrounding spaces such
     * as " 0.3", but Integer.parseInt rejects " 200".
     */
    public void initFromString(String pos) {
        if (pos != null) {
            try {
                String[] params = pos.split(",");
                mMovesX = Float.parseFloat(params[0]);
                mScoreX  = Float.parseFloat(params[1]);
                mDiamondsX   = Float.parseFloat(params[2]);
                mMovesY = Float.parseFloat(params[3]);
                mScoreY = Float.parseFloat(params[4]);
                mDiamondsY = Float.parseFloat(params[5]);
                mMovesYSq = Float.parseFloat(params[6]);
                mScoreYSq = Float.parseFloat(params[7]);
                mDiamondsYSq = Float.parseFloat(params[8]);
                mTextSize = Float.parseFloat(params[9]);
                mTextSizeSmaller = Float.parseFloat(params[10]);
                mTextSizeScore = Float.parseFloat(params[11]);

                mIntroMovesX  = Float.parseFloat(params[12]);
                mIntroMovesY = Float.parseFloat(params[13]);
                mIntroDifficultyX   = Float.parseFloat(params[14]);
                mIntroDifficultyY = Float.parseFloat(params[15]);
                mIntroTitleY  = Float.parseFloat(params[16]);
                mIntroDescriptionY = Float.parseFloat(params[17]);

                mIntroIconMovesX = Float.parseFloat(params[18]);
                mIntroIconMovesY = Float.parseFloat(params[19]);
                mIntroIconMovesSize = Float.parseFloat(params[20]);
                mIntroIconDifficultyX = Float.parseFloat(params[21]);
                mIntroIconDifficultyY = Float.parseFloat(params[22]);
                mIntroIconDifficultySize = Float.parseFloat(params[23]);

                mIntroDetailsY = Float.parseFloat(params[24]);
                mIntroDetailsR = Integer.parseInt(params[25]);
                mIntroDetailsG = Integer.parseInt(params[26]);
                mIntroDetailsB = Integer.parseInt(params[27]);
                mIntroDetailsS = Float.parseFloat(params[28]);

                mIntroDescriptionR = Integer.parseInt(params[29]);
                mIntroDescriptionG = Integer.parseInt(params[30]);
                mIntroDescriptionB = Integer.parseInt(params[31]);

                // Indices 32 to 34 and 36 are not read here, but they must still be present so
                // that every later index stays aligned.
                addComments = params[35].equals("1");
                mCommentBGA = Integer.parseInt(params[37]);
                mCommentBGR = Integer.parseInt(params[38]);
                mCommentBGG = Integer.parseInt(params[39]);
                mCommentBGB = Integer.parseInt(params[40]);

                mCommentStroke = params[41].equals("1");
                mCommentA = Integer.parseInt(params[42]);
                mCommentR = Integer.parseInt(params[43]);
                mCommentG = Integer.parseInt(params[44]);
                mCommentB = Integer.parseInt(params[45]);

                mCommentsTapLeaveSize = Float.parseFloat(params[46]);

                blurMask = Integer.parseInt(params[47]);
                blurAlpha = Integer.parseInt(params[48]);

                addCommentsY = Float.parseFloat(params[49]);

                mCommentTapLeaveStroke = params[50].equals("1");
                mCommentTapLeaveR = Integer.parseInt(params[51]);
                mCommentTapLeaveG  = Integer.parseInt(params[52]);
                mCommentTapLeaveB  = Integer.parseInt(params[53]);

                mCommentStrokeR = Integer.parseInt(params[54]);
                mCommentStrokeG = Integer.parseInt(params[55]);
                mCommentStrokeB = Integer.parseInt(params[56]);

                mCommentField = params[57].equals("1");
                mCommentFieldTextR = Integer.parseInt(params[58]);
                mCommentFieldTextG  = Integer.parseInt(params[59]);
                mCommentFieldTextB  = Integer.parseInt(params[60]);
                mCommentFieldTextSize = Float.parseFloat(params[61]);
                mCommentFieldY = Float.parseFloat(params[62]);

                mCommentFieldBGA = Integer.parseInt(params[63]);
                mCommentFieldBGR = Integer.parseInt(params[64]);
                mCommentFieldBGG  = Integer.parseInt(params[65]);
                mCommentFieldBGB  = Integer.parseInt(params[66]);

                mCommentFieldStrokeR = Integer.parseInt(params[67]);
                mCommentFieldStrokeG = Integer.parseInt(params[68]);
                mCommentFieldStrokeB = Integer.parseInt(params[69]);

                mCommentsBGY = Float.parseFloat(params[70]);
                mCommentTime = Integer.parseInt(params[71]);
                mCommentScrollDelay = Integer.parseInt(params[72]);

                mCommentsMinimum = Integer.parseInt(params[73]);

                mShowHighScoreDelay = Integer.parseInt(params[74]);
                mTextSizeSquareScreenMultiplier = Float.parseFloat(params[75]);
                mBgOutroRatio = Float.parseFloat(params[76]);
                onlyWhiteTapCounter = Integer.parseInt(params[77]);
                mStarBaseY = Float.parseFloat(params[78]);
                mStrGreatStroke = Float.parseFloat(params[79]);
                mIntroLevelNrY = Float.parseFloat(params[80]);

                mScoreSize = Float.parseFloat(params[81]);

            } catch (Exception e) {
                // Catches every exception type, including NumberFormatException and
                // ArrayIndexOutOfBoundsException. The message carries the exception text but no
                // field name.
                Singleton.getInstance().logToServer("Metrics init CRASH: "+e.toString());
            }
        }

    }
}
