package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cylafen.tilecollapse2.OpenGL.GLGameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Arcade mode, started from the main menu's arcade button: the timer pushes lines up from the
 * bottom, taps clear groups, and a full top row ends the game, whose outro leads back to the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArcadeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<? extends Activity> menu;
    private ActivityController<? extends Activity> play;
    private GLGameView view;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.prefs().edit()
                .putBoolean("privacyConsent", true).putBoolean("firststart", false).commit();
    }

    /** Ends a game still running, as Back does, so that its thread does not outlive the test. */
    @After
    public void tearDown() throws Exception {
        Host.endPlay();
    }

    /** Starts the app, taps the main menu's arcade button; answers the game once it runs. */
    private ArcadeGameView arcade() throws Exception {
        Host.launch(new Intent(context, IntroActivity.class));
        menu = Host.launch(Host.started(Host.nextStarted(8000), MainMenuActivity.class));
        menu.get().findViewById(R.id.btnArcade).performClick();
        Intent game = Host.started(Host.nextStarted(5000), MainActivity.class);
        menu.pause().stop();
        play = Host.launch(game);
        view = Host.find(play.get().getWindow().getDecorView());
        assertNotNull(view);
        assertTrue(view.mGame instanceof ArcadeGameView);
        ArcadeGameView arcade = (ArcadeGameView) view.mGame;
        assertTrue(Host.waitFor(() -> arcade.mMode == Game.STATE_RUNNING, 10000));
        return arcade;
    }

    /** Taps the cell as a finger would, at its centre on the screen. */
    private void tap(Game game, int cellX, int cellY) {
        float x = game.mBoardMargin + cellX * game.mTileWidth + game.mTileWidth / 2f;
        float y = game.mBoardY + cellY * game.mTileHeight + game.mTileHeight / 2f;
        Host.tap(view, x, y);
    }

    /** The cells of the group at the cell, found as the game's flood finds them. */
    private static int group(int[][] board, boolean[][] seen, int x, int y, int colour) {
        if (x < 0 || y < 0 || x >= board.length || y >= board[0].length || seen[x][y]) {
            return 0;
        }
        if (board[x][y] != colour && board[x][y] != BitmapManager.TILERAINBOW) {
            return 0;
        }
        seen[x][y] = true;
        return 1 + group(board, seen, x - 1, y, colour) + group(board, seen, x + 1, y, colour)
                + group(board, seen, x, y - 1, colour) + group(board, seen, x, y + 1, colour);
    }

    private static int tiles(int[][] board) {
        int n = 0;
        for (int[] column : board) {
            for (int tile : column) {
                if (tile > 0) n++;
            }
        }
        return n;
    }

    private static int[] row(int[][] board, int y) {
        int[] row = new int[board.length];
        for (int x = 0; x < board.length; x++) {
            row[x] = board[x][y];
        }
        return row;
    }

    @Test
    public void linesRiseOnTheTimerAndTapsScore() throws Exception {
        ArcadeGameView game = arcade();
        int height = game.mBoard.getHeight();

        // The next line that the timer pushes is the one waiting below the board.
        int[][] before = game.mBoard.getBoardArray();
        int[] waiting = game.mBoard.bottomLine.clone();
        assertTrue(Host.waitFor(() -> tiles(game.mBoard.getBoardArray()) > tiles(before), 6000));
        int[][] after = game.mBoard.getBoardArray();
        for (int y = 1; y < height; y++) {
            assertArrayEquals(row(before, y), row(after, y - 1));
        }
        assertArrayEquals(waiting, row(after, height - 1));
        assertEquals(0, game.mScore);

        // A group of two or more same-coloured tiles, off the bottom bar and the quit corner.
        int cellX = -1, cellY = -1, size = 0;
        for (int y = 0; y < height && cellX < 0; y++) {
            for (int x = 0; x < game.mBoard.getWidth() && cellX < 0; x++) {
                int colour = after[x][y];
                float screenX = game.mBoardMargin + (x + 0.5f) * game.mTileWidth;
                float screenY = game.mBoardY + (y + 0.5f) * game.mTileHeight;
                if (colour < BitmapManager.TILEARCADE1 || colour > BitmapManager.TILEARCADE4 || screenY > game.mCanvasHeight - game.mBottomInterfaceHeight
                        || screenX < game.mCanvasWidth * 0.24f && screenY < game.mCanvasHeight * 0.2f) {
                    continue;
                }
                int n = group(after, new boolean[after.length][height], x, y, colour);
                if (n >= 2) {
                    cellX = x;
                    cellY = y;
                    size = n;
                }
            }
        }
        assertTrue(cellX >= 0);

        tap(game, cellX, cellY);

        // Each cell of the group adds its running count, times the arcade's factor of 25.
        assertEquals(25 * size * (size + 1) / 2, game.mScore);
        assertEquals(tiles(after) - size, tiles(game.mBoard.getBoardArray()));
        assertEquals(0, game.mBoard.getBoardArray()[cellX][cellY]);
    }

    @Test
    public void fullBoardEndsTheGameAndTheOutroLeadsToTheMainMenu() throws Exception {
        ArcadeGameView game = arcade();
        LevelManager levels = Singleton.getInstance().getLevelManager();

        // Untouched, the board fills up to its top row within about eleven lines.
        assertTrue(Host.waitFor(() -> !game.mLogic.rowEmpty(game.mBoard.getBoardArray(), 0), 60000));
        assertFalse(game.mSolved);

        // The next line has no room: game over, and the board is cleared.
        assertTrue(Host.waitFor(() -> game.mSolved, 6000));
        assertEquals(Game.STATE_ANIMATING, game.mMode);
        assertTrue(levels.isSolved());
        assertTrue(Host.waitFor(() -> tiles(game.mBoard.getBoardArray()) == 0, 5000));

        // The outro plays; once the clearing countdown is over, a tap ends the screen.
        assertTrue(Host.waitFor(() -> game.mDialogOutro.mFrame > 40, 5000));
        int cells = game.mBoard.getWidth() * game.mBoard.getHeight();
        assertTrue(Host.waitFor(() -> game.solvedWaitcounter > cells, 10000));
        tap(game, game.mBoard.getWidth() / 2, game.mBoard.getHeight() / 2);
        assertTrue(Host.waitFor(() -> play.get().isFinishing(), 5000));

        // Back on the main menu, which stays: the arcade's solved flag sends it nowhere else.
        play.pause();
        menu.restart().start().resume();
        play.stop().destroy();
        assertNull(Host.nextStarted(2000));
        assertFalse(menu.get().isFinishing());
        assertFalse(levels.isSolved());
        assertFalse(Singleton.getInstance().mArcadeFromMainMenu);
    }
}
