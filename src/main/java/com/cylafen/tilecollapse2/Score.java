/*
 * Holds a score with its display text, together with counter and x/y position fields.
 */
package com.cylafen.tilecollapse2;

public class Score {
    public int score;
    public String strScore = "";
    public int counter;
    public int x;
    public int y;

    public void setScore(int points) {
        score = points;
        // The "%,d" format groups digits using the default locale, so 1234567 becomes "1,234,567"
        // in English locales.
        strScore = String.format("%,d", score);

    }
}
