package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.cylafen.tilecollapse2.OpenGL.GLGameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GameServer;

/**
 * Playing a level: the play screen started as the level grid starts it, its render loop running on
 * the renderer's stand-in, and taps given to the play screen's view where a player would tap. The
 * login fails here (no server), so the server's values keep their defaults. Levels are those of the
 * bundled level file; the taps are worked out from each level's board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<? extends Activity> screen;
    private GLGameView view;
    private Game game;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        GameServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        // A render loop left running would keep EGL from the next test's play screen.
        if (game != null) {
            game.stop();
        }
        assertTrue(Host.waitFor(() -> renderLoops() == 0, 5000));
    }

    private static long renderLoops() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("GLThread")).count();
    }

    private static Singleton app() {
        return Singleton.getInstance();
    }

    private static int diamonds() {
        return app().getUser().getDiamonds();
    }

    /** Starts the app for a returning player with the given diamonds; answers the main menu it opens. */
    private Intent startApp(int diamonds) throws Exception {
        Host.prefs().edit()
                .putBoolean("privacyConsent", true).putBoolean("firststart", false)
                .putInt("nrdiamonds", diamonds).commit();
        Host.launch(new Intent(context, IntroActivity.class));
        Intent menu = Host.nextStarted(8000);
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        return menu;
    }

    /** Opens the level as the level grid does, and waits until the game runs. */
    private void play(int levelId) throws Exception {
        assertTrue(app().getLevelManager().loadLevelFromServer(levelId));
        app().getLevelManager().initBoardFromArray();
        screen = Host.launch(new Intent(context, MainActivity.class));
        view = Host.find(screen.get().getWindow().getDecorView());
        game = view.mGame;
        assertTrue(Host.waitFor(() -> game.mMode == Game.STATE_RUNNING, 5000));
        // The first tap closes the level's opening dialog.
        tap(game.mCanvasWidth / 2, game.mCanvasHeight / 2);
        assertTrue(Host.waitFor(() -> !game.mDialogIntro.isActive() && !game.mDialogMoreTiles.isActive(), 3000));
    }

    private void tap(int x, int y) {
        Host.tap(view, x, y);
    }

    /** Lets the game run the given number of frames. */
    private void frames(int n) throws Exception {
        int frame = game.mFrameCounter;
        assertTrue(Host.waitFor(() -> game.mFrameCounter >= frame + n, 3000));
    }

    /** Taps, then lets the game run the frames that finish a tap. */
    private void tapAndWait(int x, int y) throws Exception {
        tap(x, y);
        frames(12);
    }

    /** Taps the board cell in column x, row y. */
    private void tapCell(int x, int y) throws Exception {
        tapAndWait(game.mBoardMargin + x * game.mTileWidth + game.mTileWidth / 2,
                game.mBoardY + y * game.mTileHeight + game.mTileHeight / 2);
    }

    /** Taps the bottom bar at the given share of the width (undo 0.27, more moves 0.72, bomb 0.9). */
    private void tapButton(float share) throws Exception {
        tapAndWait((int) (game.mCanvasWidth * share), game.mCanvasHeight - game.mBottomInterfaceHeight / 2);
    }

    private int[][] board() {
        return game.mBoard.getBoardArray();
    }

    /** A board as the game holds it, [column][row], from its rows written top down. */
    private static int[][] columns(String... rows) {
        int[][] board = new int[rows[0].trim().split(" +").length][rows.length];
        for (int y = 0; y < rows.length; y++) {
            String[] cells = rows[y].trim().split(" +");
            for (int x = 0; x < cells.length; x++) {
                board[x][y] = Integer.parseInt(cells[x]);
            }
        }
        return board;
    }

    private ObjectItem[] pack40() {
        return app().getLevelManager().getLevelsArrayInPackFromSettings(40);
    }

    @Test
    public void solvedLevelOpensTheNext() throws Exception {
        startApp(30);
        assertTrue(pack40()[3].locked);
        play(372); // pack 40, level 3
        tapCell(4, 5);
        // The group of four is gone and the tiles above it have fallen.
        assertArrayEquals(columns(
                "14 14  2  2  0  0",
                " 2  9  9  9 14  0",
                " 2  2  2  9  9  0",
                " 2  2  2 14  9 14",
                " 9  9  2 14 14  9",
                " 9 14  9 14 14 14",
                "14 14  9 14  9  9"), board());
        assertEquals(1, game.mNrTaps);
        assertTrue(game.mScore > 0);
        int[][] taps = {{1, 1}, {0, 1}, {2, 5}, {1, 3}, {2, 5}};
        for (int[] cell : taps) {
            tapCell(cell[0], cell[1]);
        }
        assertTrue(game.mSolved);
        assertEquals(6, game.mNrTaps);
        assertTrue(app().getLevelManager().isSolved());
        // Within par and over the three-star score: the outro pays the level's diamonds.
        assertTrue(Host.waitFor(() -> diamonds() == 30 + app().mDiamondsPerLevel, 8000));
        tap(game.mCanvasWidth / 2, game.mCanvasHeight / 2);
        assertTrue(Host.waitFor(() -> screen.get().isFinishing(), 3000));

        LevelSelectGridViewActivity grid = (LevelSelectGridViewActivity) Host.launch(new Intent(context, LevelSelectGridViewActivity.class).putExtra("packid", 40)).get();
        ObjectItem solved = (ObjectItem) grid.mGrdLevels.getAdapter().getItem(2);
        ObjectItem next = (ObjectItem) grid.mGrdLevels.getAdapter().getItem(3);
        assertEquals(3, solved.status);
        assertFalse(next.locked);
    }

    @Test
    public void undoTakesBackTheMove() throws Exception {
        startApp(30);
        play(372);
        int[][] start = board();
        tapCell(4, 5);
        assertFalse(Arrays.deepEquals(start, board()));
        tapButton(0.27f);
        assertArrayEquals(start, board());
        assertEquals(0, game.mNrTaps);
        assertEquals(30 - app().mDiamondsPerUndo, diamonds());
        assertEquals(3, game.mBoard.getLevelNr());
    }

    @Test
    public void bombSkipsTheLevel() throws Exception {
        startApp(30);
        play(372);
        tapButton(0.9f);
        assertEquals(Game.CLICKMODE_BOMB, game.mClickMode);
        tap(game.mCanvasWidth / 2, game.mCanvasHeight / 2);
        // The render loop sets mSolved before it stores the level as solved.
        assertTrue(Host.waitFor(() -> game.mSolved && !pack40()[3].locked, 3000));
        assertEquals(30 - app().mDiamondsPerBooster, diamonds());
        assertTrue(app().getLevelManager().isSolved());
    }

    @Test
    public void bombWithoutDiamondsSaysSo() throws Exception {
        startApp(10);
        play(372);
        tapButton(0.9f);
        assertNotEquals(Game.CLICKMODE_BOMB, game.mClickMode);
        assertTrue(game.mDialogMessage.isActive());
        assertEquals("You don't have enough diamonds!", game.mDialogMessage.mMessage);
        assertEquals(10, diamonds());
    }

    @Test
    public void moreMovesGivesThreeMoves() throws Exception {
        startApp(30);
        play(372);
        int par = game.mBoard.getPar();
        tapButton(0.72f);
        assertTrue(Host.waitFor(() -> game.mBoard.getPar() == par + 3, 5000));
        assertEquals(30 - app().mDiamondsPerBooster, diamonds());
        assertEquals("You now have three more moves!", game.mDialogMessage.mMessage);
        // The booster's five sprites fly off together.
        assertTrue(Host.waitFor(() -> boosterSprites() == 5, 1000));
    }

    private int boosterSprites() {
        int n = 0;
        for (Sprite sprite : game.mSprites) {
            if (sprite != null && sprite.mActive && sprite.mSprite == 99) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void noMoveLeftOffersTheRestart() throws Exception {
        startApp(30);
        play(373); // pack 40, level 4
        int[][] start = board();
        int[][] taps = {{1, 2}, {3, 4}, {0, 4}, {1, 6}, {1, 6}};
        for (int[] cell : taps) {
            tapCell(cell[0], cell[1]);
        }
        assertTrue(game.mDialogRestart.isActive());
        tapAndWait(game.mCanvasWidth / 2, game.mCanvasHeight / 2);
        assertFalse(game.mDialogRestart.isActive());
        assertArrayEquals(start, board());
        assertEquals(0, game.mNrTaps);
        assertEquals(4, game.mBoard.getLevelNr());
    }

    @Test
    public void videoOfferAddsTheVideosDiamonds() throws Exception {
        // The main menu loads the rewarded video.
        Host.launch(startApp(10));
        assertTrue(Host.waitFor(() -> app().mAdManager.rewardedAdLoaded, 3000));
        play(372);
        // Too few diamonds for the bomb: the game offers the video.
        tapButton(0.9f);
        assertTrue(game.mDialogUndo.mActive);
        tapAndWait((int) (game.mCanvasWidth * 0.75f), game.mDialogUndo.mY + game.mDialogUndo.mHeight / 2);
        assertTrue(Host.waitFor(() -> diamonds() == 10 + app().mDiamondsPerRewardedVideo, 3000));
        assertEquals("You received more diamonds!", game.mDialogMessage.mMessage);
    }

    @Test
    public void videoOfferWithoutVideoGivesTheDiamondsOnce() throws Exception {
        startApp(10);
        play(372);
        // The diamonds in the top bar offer the video.
        tapAndWait((int) (game.mCanvasWidth * 0.85f), game.mTopBarHeight / 2);
        assertTrue(game.mDialogUndo.mActive);
        tapAndWait((int) (game.mCanvasWidth * 0.75f), game.mDialogUndo.mY + game.mDialogUndo.mHeight / 2);
        assertEquals(10 + app().mDiamondsPerRewardedVideo, diamonds());
    }

    @Test
    public void tutorialPlaysItsTaps() throws Exception {
        startApp(30);
        play(370); // pack 40, level 1
        assertTrue(Host.waitFor(() -> game.mNrTaps == 3, 6000));
        frames(12);
        int[][] taps = {{0, 4}, {0, 4}, {2, 4}};
        for (int[] cell : taps) {
            tapCell(cell[0], cell[1]);
        }
        assertTrue(game.mSolved);
    }

    @Test
    public void backLeavesTheLevel() throws Exception {
        startApp(30);
        play(372);
        tapCell(4, 5);
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertTrue(Host.waitFor(() -> renderLoops() == 0, 3000));
        assertFalse(app().getLevelManager().isSolved());
    }

    @Test
    public void theNextLevelsMusicReplacesTheLastOnesWhichIsReleased() throws Exception {
        // Music files that the media player can play; each player the app makes is kept here.
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startApp(30);
        play(372);
        assertEquals(1, players.size());
        screen.get().onBackPressed();
        assertTrue(Host.waitFor(() -> renderLoops() == 0, 3000));
        play(373);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }
}
