/*
 * Drives the app's server-backed features through real screens under Robolectric. Each test starts
 * from a fresh process with the GameServer running and a returning player who has given consent,
 * then follows the intents each screen fires. `mainMenu` goes from the intro to the menu, `open`
 * clicks a view and launches whatever it started, and `saveLevel` stores a level directly through
 * the `LevelManager`. `addresses` records every URI handed to the default proxy selector, so tests
 * can check which actions and schemes the app requested. Server values set with `GameServer.set`
 * must come before the screen that reads them starts.
 */
package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import server.GameServer;

/** The jobs that need the game server, through the screens as the main menu opens them, with its stand-in running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // Started before any screen launches, so the intro's login in each test has a server to
        // reach; tests that need it down stop it themselves.
        GameServer.start();
        // A returning player who has agreed to the privacy terms.
        Host.prefs().edit()
                .putBoolean("privacyConsent", true).putBoolean("firststart", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Later tests of other jobs run without the server, as before.
        GameServer.stop();
        Host.endPlay();
    }

    /** Starts the app and answers the main menu. */
    private Activity mainMenu() throws Exception {
        // Robolectric does not start an activity that another one requests: `nextStarted` takes
        // the intent the intro fired, and `launch` then creates that screen. The 8-second wait
        // leaves room for the intro's login and its 6-second fallback.
        Host.launch(new Intent(context, IntroActivity.class));
        Intent next = Host.nextStarted(8000);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return Host.launch(next).get();
    }

    /** Clicks the view and launches the screen that the click starts. */
    private static Activity open(Activity activity, int button, Class<? extends Activity> screen) throws Exception {
        // The assertion fails the test at once if the click led to a different screen, rather than
        // launching the wrong one.
        activity.findViewById(button).performClick();
        Intent next = Host.nextStarted(8000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Host.launch(next).get();
    }

    /** Saves a level to the game server as the given player does from the editor; answers its id. */
    private int saveLevel(String username, String name) throws Exception {
        // The username decides whose level this is, which the My Levels tests rely on to tell one
        // player's levels from another's.
        Singleton.getInstance().setUsername(username);
        LevelManager levelManager = Host.levels();
        // A new level is asked for from the server first, so the level gets its id there before
        // anything is saved under it.
        assertTrue(levelManager.loadNewLevelFromServer());
        levelManager.initBoardFromArray();
        // Every saved level carries a red tile at (0, 15); tests that load the level back check
        // that tile to prove it came from the server.
        levelManager.getLevelBoard().setTileAt(0, 15, new Tile(BitmapManager.TILERED));
        levelManager.saveLevelToServer(name, 5, "water");
        // Clears the app state so the save leaves nothing loaded for the next start; the id is
        // still read from the local `levelManager` reference taken before.
        Host.newProcess();
        return levelManager.mLevelId;
    }

    /** Runs the steps; answers the addresses that the app asked for meanwhile, as a proxy would see them. */
    private static List<URI> addresses(ThrowingRunnable steps) throws Throwable {
        // The list is synchronized because connections can be made from background threads while
        // the steps run.
        List<URI> asked = Collections.synchronizedList(new ArrayList<URI>());
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                // `NO_PROXY` lets every connection go direct, so recording the address does not
                // change where the app connects.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The previous selector is restored in `finally`, so a failing step does not leave the
        // recorder in place for later tests.
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(before);
        }
        // A plain copy is returned so callers can stream it without holding the synchronized
        // list's lock.
        return new ArrayList<URI>(asked);
    }

    /** Whether one of the addresses asks for the action. */
    private static boolean asks(List<URI> addresses, String action) {
        // `String.valueOf` turns a missing query into the text "null", so URIs without a query
        // simply do not match. The match is on a substring: a query "action=getlevels&pack=1"
        // matches `action` "getlevels".
        return addresses.stream().anyMatch(uri -> String.valueOf(uri.getQuery()).contains("action=" + action));
    }

    /**
     * Answers the index of the first item with exactly that name, or -1 if none matches; it casts
     * every adapter item to `ObjectItem`.
     */
    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ObjectItem) list.getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void tapTile(DrawView board, int x, int y) {
        // Taps the centre of tile (x, y) from the view's top-left, using `mTileWidth` for both
        // axes. For example, with a tile width of 40, tile (2, 1) is tapped at (100, 60).
        Host.tap(board, (x + 0.5f) * board.mTileWidth, (y + 0.5f) * board.mTileWidth);
    }

    @Test
    public void theStartLogsInWithoutThePasswordInTheAddress() throws Throwable {
        // Set before the start so that the login's answer carries 7 instead of the default.
        GameServer.set("mDiamondsPerLevel", "7");
        List<URI> asked = addresses(() -> mainMenu());
        assertTrue(Singleton.getInstance().isLoggedIn());
        assertEquals(7, Singleton.getInstance().mDiamondsPerLevel);
        assertTrue(asks(asked, "login"));
        // The password must not appear in any query string the app requested, not even in a
        // request other than the login.
        assertTrue(asked.stream().noneMatch(uri -> String.valueOf(uri.getQuery()).contains("password")));
    }

    @Test
    public void afterALoginTheStartsSixSecondFallbackDoesNotMarkTheServerOffline() throws Exception {
        mainMenu();
        assertTrue(Singleton.getInstance().isLoggedIn());
        // The result is ignored on purpose. The wait acts as a 6.5-second pause that ends early
        // only if the flag turns true, so the check below sees the state after the fallback has
        // fired.
        Host.waitFor(() -> Singleton.getInstance().serverOffline, 6500);
        assertFalse(Singleton.getInstance().serverOffline);
    }

    @Test
    public void withTheServerStoppedTheStartReachesTheMainMenuOffline() throws Exception {
        // Stops the server that `setUp` started, so the login's connection is refused.
        GameServer.stop();
        Host.launch(new Intent(context, IntroActivity.class));
        // Well before the start's 6-second fallback: the refused connection ends the login at once.
        Intent next = Host.nextStarted(3000);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Singleton.getInstance().isLoggedIn());
        // Without a login the app keeps its own value of diamonds per level, 3.
        assertEquals(3, Singleton.getInstance().mDiamondsPerLevel);
    }

    @Test
    public void theLevelEditorMakesSavesAndPlaysALevel() throws Exception {
        Activity myLevels = open(mainMenu(), R.id.imgEditor, MyLevelsSelectListViewActivity.class);
        Activity editor = open(myLevels, R.id.btnNewLevel, LevelEditorActivity.class);
        DrawView board = editor.findViewById(R.id.editorView);
        assertTrue(Host.waitFor(() -> board.getVisibility() == View.VISIBLE && board.mTileWidth > 0, 5000));
        // The id is taken before editing, so the level can be loaded back from the server under
        // the same id after saving.
        int id = Host.levels().mLevelId;

        Host.tap(board, board.mBoardWidth / 2f, board.mBoardWidth / 2f); // the welcome note
        // Palette cells are `mPaletteWidth` squares below `mPaletteTop`; this taps the second cell
        // of the first palette row.
        Host.tap(board, board.mPaletteWidth * 1.5f, board.mPaletteTop + board.mPaletteWidth * 0.5f); // white
        tapTile(board, 1, 1);
        tapTile(board, 2, 1);
        // Drawing the view into a bitmap works with the NATIVE graphics mode set on the class; the
        // pixel sampled is the centre of tile (1, 1).
        Bitmap shot = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(shot));
        assertNotEquals(Color.rgb(56, 161, 234), shot.getPixel((int) (1.5f * board.mTileWidth), (int) (1.5f * board.mTileWidth)));
        assertFalse(editor.isFinishing());
        // Erasing (2, 1) makes it empty. The fill from (10, 10) then spreads over the connected
        // empty cells, which is why (2, 1) is expected red below while (1, 1) stays white.
        editor.findViewById(R.id.btnErase).performClick();
        tapTile(board, 2, 1);
        editor.findViewById(R.id.btnFill).performClick();
        Host.tap(board, board.mPaletteWidth * 9.5f, board.mPaletteTop + board.mPaletteWidth * 2.5f); // red
        tapTile(board, 10, 10);
        editor.findViewById(R.id.mBtnBackground).performClick();
        editor.findViewById(R.id.bg2).performClick(); // water
        ((EditText) editor.findViewById(R.id.edtName)).setText("Stairs");
        ((EditText) editor.findViewById(R.id.edtPar)).setText("12");
        editor.findViewById(R.id.btnSave).performClick();

        // Saving goes straight to playing the level, so the board checked next is the one the play
        // screen holds.
        assertEquals(MainActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
        Board played = Host.levels().getLevelBoard();
        assertEquals("Stairs", played.getLevelName());
        assertEquals(12, played.getPar());
        // The theme of the played board ends with the chosen background, while the reloaded board
        // keeps the background as "water" on its own.
        assertTrue(played.getTheme().endsWith(",water"));
        assertEquals(BitmapManager.TILEWHITE, played.getTileAt(1, 1).getType());
        assertEquals(BitmapManager.TILERED, played.getTileAt(2, 1).getType());
        assertEquals(BitmapManager.TILERED, played.getTileAt(10, 10).getType());

        // Loading the level back from the server and comparing all 16 by 16 cells shows that the
        // server stored what was played.
        assertTrue(Host.levels().loadCustomLevelFromServer(id));
        Host.levels().initBoardFromArray();
        Board saved = Host.levels().getLevelBoard();
        assertEquals("Stairs", saved.getLevelName());
        assertEquals(12, saved.getPar());
        assertEquals("water", saved.getBackground());
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                assertEquals(played.getTileAt(x, y).getType(), saved.getTileAt(x, y).getType());
            }
        }
    }

    @Test
    public void theLevelEditorKeepsBigTilesWholeOnAStoredLevel() throws Exception {
        // A stored level with big tiles at (2, 2) and (6, 6), each an anchor with three empty cells under it.
        Singleton.getInstance().setUsername("anon" + UUID.randomUUID());
        assertTrue(Host.levels().loadNewLevelFromServer());
        Host.levels().initBoardFromArray();
        Host.levels().getLevelBoard().setTileAt(2, 2, new Tile(BitmapManager.TILEBIG1));
        Host.levels().getLevelBoard().setTileAt(6, 6, new Tile(BitmapManager.TILEBIG1));
        Host.levels().saveLevelToServer("Blocks", 5, "water");
        Singleton.getInstance().currentEditorLevelId = Host.levels().mLevelId;
        Activity editor = Host.launch(new Intent(context, LevelEditorActivity.class)).get();
        DrawView board = editor.findViewById(R.id.editorView);
        assertTrue(Host.waitFor(() -> board.getVisibility() == View.VISIBLE && board.mTileWidth > 0, 5000));
        Host.tap(board, board.mBoardWidth / 2f, board.mBoardWidth / 2f); // the welcome note

        editor.findViewById(R.id.btnErase).performClick();
        tapTile(board, 3, 3); // erasing first, on a cell the big tile at (2, 2) covers
        // Erasing a cell that a big tile covers clears the tile's anchor at (2, 2), so the big
        // tile goes as a whole.
        assertEquals(0, board.getBoard().getTileAt(2, 2).getType());

        editor.findViewById(R.id.btnFill).performClick();
        Host.tap(board, board.mPaletteWidth * 9.5f, board.mPaletteTop + board.mPaletteWidth * 2.5f); // red
        tapTile(board, 0, 0); // the empty cells around the big tile at (6, 6)
        assertEquals(BitmapManager.TILERED, board.getBoard().getTileAt(0, 0).getType());
        // (7, 7) is one of the cells covered by the big tile at (6, 6): the fill stops there
        // instead of treating it as empty.
        assertEquals(0, board.getBoard().getTileAt(7, 7).getType());
        Host.tap(board, board.mPaletteWidth * 9.5f, board.mPaletteTop + board.mPaletteWidth * 3.5f); // a big tile
        tapTile(board, 0, 0); // the red cells
        // The red cells leave no room for a whole big tile, so (1, 0) must not become part of one.
        assertNotEquals(BitmapManager.TILEBIG1, board.getBoard().getTileAt(1, 0).getType());
    }

    @Test
    public void myLevelsListsThisPlayersLevelsAndOpensOneInTheEditor() throws Exception {
        String player = "anon" + UUID.randomUUID();
        // The stored username is the one the app logs in with, so My Levels shows this player's
        // levels.
        Host.prefs().edit().putString("username", player).commit();
        int bridge = saveLevel(player, "Bridge");
        saveLevel(player, "Tower");
        saveLevel("anon" + UUID.randomUUID(), "Elsewhere");

        Activity myLevels = open(mainMenu(), R.id.imgEditor, MyLevelsSelectListViewActivity.class);
        ListView list = myLevels.findViewById(R.id.lstLevels);
        assertTrue(Host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null, 5000));
        // Two of the three saved levels belong to this player; the level saved under the other
        // player's name must not be listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(-1, position(list, "Elsewhere"));
        list.performItemClick(null, position(list, "Bridge"), 0);

        Intent next = Host.nextStarted(5000);
        assertEquals(LevelEditorActivity.class.getName(), next.getComponent().getClassName());
        // The editor gets the tapped level's id through the "levelid" extra.
        assertEquals(bridge, next.getIntExtra("levelid", 0));
        Activity editor = Host.launch(next).get();
        EditText name = editor.findViewById(R.id.edtName);
        assertTrue(Host.waitFor(() -> name.getText().toString().equals("Bridge"), 5000));
        assertEquals(BitmapManager.TILERED, Host.levels().getLevelBoard().getTileAt(0, 15).getType());
    }

    @Test
    public void theCommunityScreenListsTheServersLevelsAndPlaysOne() throws Exception {
        String name = "Shared " + UUID.randomUUID();
        int id = saveLevel("anon" + UUID.randomUUID(), name);
        Activity community = open(mainMenu(), R.id.imgCommunity, CustomLevelSelectListViewActivity.class);
        ListView list = community.findViewById(R.id.lstLevels);
        assertTrue(Host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null, 5000));
        // A random name keeps this level apart from levels that earlier tests saved to the same
        // server.
        int position = position(list, name);
        assertNotEquals(-1, position);
        list.performItemClick(null, position, 0);

        assertEquals(MainActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
        assertEquals(id, Host.levels().getLevelBoard().getLevelId());
        assertEquals(BitmapManager.TILERED, Host.levels().getLevelBoard().getTileAt(0, 15).getType());
    }

    @Test
    public void aCommunityLevelTappedInMyLevelsComesFromTheServerOffTheScreensThreadAndPlays() throws Exception {
        int id = saveLevel("anon" + UUID.randomUUID(), "Shared");
        Activity myLevels = open(mainMenu(), R.id.imgEditor, MyLevelsSelectListViewActivity.class);
        GridView grid = myLevels.findViewById(R.id.grdLevels);
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null, 5000));
        // The grid lists community levels by name; the tap should hand the load off to another
        // thread.
        grid.performItemClick(null, position(grid, "Shared"), 0);
        // The tap returns at once; the level comes after the server's answer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(MainActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
        assertEquals(id, Host.levels().getLevelBoard().getLevelId());
    }

    @Test
    public void playByIdPlaysAKnownIdAndRefusesAnUnknownOne() throws Exception {
        int id = saveLevel("anon" + UUID.randomUUID(), "Known");
        Activity myLevels = open(mainMenu(), R.id.imgEditor, MyLevelsSelectListViewActivity.class);

        myLevels.findViewById(R.id.btnPlayLevel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("999999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> "Level could not be loaded.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        myLevels.findViewById(R.id.btnPlayLevel).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(String.valueOf(id));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
        assertEquals("Known", Host.levels().getLevelBoard().getLevelName());
    }

    @Test
    public void playByIdWithoutANumberSaysSoAndKeepsTheListShown() throws Exception {
        String player = "anon" + UUID.randomUUID();
        Host.prefs().edit().putString("username", player).commit();
        saveLevel(player, "Mine");
        Activity myLevels = open(mainMenu(), R.id.imgEditor, MyLevelsSelectListViewActivity.class);
        ListView list = myLevels.findViewById(R.id.lstLevels);
        assertTrue(Host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null, 5000));

        myLevels.findViewById(R.id.btnPlayLevel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> "Level could not be loaded.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failure the list must stay shown and the loading text hidden, so the screen
        // does not get stuck loading.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, myLevels.findViewById(R.id.txtLoading).getVisibility());
    }

    @Test
    public void withUpdatelevelsTheLevelsComeFromGetlevelsOverHttps() throws Throwable {
        // With this flag set, the login tells the app to fetch the levels from the server.
        GameServer.set("updatelevels", "1");
        // Levels stored by an earlier version: one level in one pack.
        Host.prefs().edit()
                .putInt("nrlevels", 1).putInt("nrpacks", 1).commit();
        List<URI> asked = addresses(() -> {
            mainMenu();
            // The wait ends once the stored level count matches the number of levels in the
            // bundled file.
            int bundled = Host.levels().getLevelsJSONFromFile().getJSONArray("levels").length();
            assertTrue(Host.waitFor(() -> Host.levels().getNrLevels() == bundled, 5000));
        });
        assertTrue(asks(asked, "getlevels"));
        // Every address requested, the login included, must use a scheme other than plain http.
        assertTrue(asked.stream().noneMatch(uri -> uri.getScheme().equals("http")));
    }

    @Test
    public void withShowcommentsALevelsCommentsAreFetchedWhenItStarts() throws Exception {
        // With this flag set, the app fetches a level's comments when the level starts.
        GameServer.set("showcomments", "1");
        // On a first start the main menu opens the first level.
        Host.prefs().edit().putBoolean("firststart", true).commit();
        Host.launch(new Intent(context, IntroActivity.class));
        Intent menu = Host.nextStarted(8000);
        Host.launch(menu);
        Intent level = Host.nextStarted(8000);
        assertEquals(MainActivity.class.getName(), level.getComponent().getClassName());
        int id = Host.levels().getLevelBoard().getLevelId();
        // The two comments are posted for the level's id before the play screen is launched, so
        // its fetch finds them.
        assertNotNull(new JSONParser().getJSONFromUrl("https://www.puzzle-api.example/newtilepushapi.php?action=sendcomment&comment=Start+low&custom=false&levelid=" + id));
        assertNotNull(new JSONParser().getJSONFromUrl("https://www.puzzle-api.example/newtilepushapi.php?action=sendcomment&comment=Mind+the+bricks&custom=false&levelid=" + id));

        Host.launch(level);
        // The fetched comments are joined with "/" in the order they were posted.
        assertTrue(Host.waitFor(() -> Singleton.getInstance().comments.equals("Start low/Mind the bricks"), 5000));
    }
}
