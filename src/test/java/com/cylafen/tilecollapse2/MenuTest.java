/*
 * Drives the app's menus in Robolectric through Host, the way a player would. Each test clears the
 * process-wide Singleton, stops GameServer, stores its settings, launches IntroActivity, and then
 * launches by hand each Activity intent that the app asks for. Host.nextStarted reads those
 * requests from the application's shadow while it runs the main looper in step with real time.
 * That is why the clicked helper both clicks a view and checks which class the click asked for.
 * Where a test needs a solved level, it writes that level's stats straight into LevelManager.
 * Tests that rely on the login's answer start GameServer and set its keys before the main menu is
 * reached.
 */
package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.GameServer;

/**
 * The menus and choosing a level: each screen started as the app starts it, its controls used as a
 * player uses them. The login fails here (no server) except where a job rests on the login's
 * answer; those tests start the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The page that both the consent screen's policy link and Help's privacy button must open with
     * ACTION_VIEW. The tests compare it through Uri.parse, so both sides are parsed the same way.
     */
    private static final String POLICY = "http://www.gamestudio.example/privacy_policy_app/";

    /**
     * This is the same application that Host.prefs reads from, so settings written through it are
     * the ones the Activities see.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears Singleton's instance field through reflection, after ending any play screens
        // still running. The next getInstance then builds fresh managers, so pack locks and sound
        // state do not carry over from an earlier test.
        Host.newProcess();
        // With the server stopped, the login fails by default. Only tests that call
        // GameServer.start get server answers such as firstStartPlay.
        GameServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped again so that a server started by one test never answers the next test's login.
        GameServer.stop();
    }

    /** Starts the app for a player who has agreed to the privacy terms; answers the main menu. */
    private Activity mainMenu(boolean firstStart) throws Exception {
        // Uses commit rather than apply so that the values are written before IntroActivity reads
        // them. With privacyConsent true, the intro goes on to the main menu instead of the
        // consent screen that the consent test reaches.
        Host.prefs().edit().putBoolean("privacyConsent", true).putBoolean("firststart", firstStart).commit();
        // Only the intro's next request matters, so its controller is dropped.
        Host.launch(new Intent(context, IntroActivity.class));
        // Allows up to 8000 ms of main-looper time. A null intent, or one naming any class other
        // than MainMenuActivity, fails the test inside Host.started.
        return Host.launch(Host.started(Host.nextStarted(8000), MainMenuActivity.class)).get();
    }

    /** The main menu's Levels button, on the stored pack: answers the level grid. */
    private static Activity levelGrid(Activity menu) throws Exception {
        // The grid opens the pack stored under currentLevelPackId. Tests that leave it unset
        // expect pack 40, as the grid tests assert.
        return Host.launch(clicked(menu, R.id.imgLevels, LevelSelectGridViewActivity.class)).get();
    }

    /** Clicks the view; answers the Activity intent that the click asked for. */
    private static Intent clicked(Activity activity, int viewId, Class<? extends Activity> screen) throws Exception {
        // performClick runs the listener at once. Robolectric only records the startActivity call
        // it makes, so the next line fetches that intent.
        activity.findViewById(viewId).performClick();
        // Waits up to 5000 ms because a click may ask for its screen from work posted to the main
        // looper.
        return Host.started(Host.nextStarted(5000), screen);
    }

    /** The next Activity intents that the app asks for, by class name, whatever their order. */
    private static Map<String, Intent> nextStartedByClassName(int count) throws Exception {
        Map<String, Intent> started = new HashMap<String, Intent>();
        // The map is keyed by class name, so a second request for the same class replaces the
        // first and the loop keeps waiting. For example, with count 2 after a first start,
        // MainActivity and LevelSelectGridViewActivity come back in whichever order the app asked
        // for them.
        while (started.size() < count) {
            Intent next = Host.nextStarted(8000);
            // Each wait is bounded at 8000 ms, and a timeout fails here, so the loop cannot spin
            // forever.
            assertNotNull(next);
            started.put(next.getComponent().getClassName(), next);
        }
        return started;
    }

    /** Taps the item at the position, with the view that the list's adapter makes for it. */
    private static void tapItem(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row. The position is passed as the
        // item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static View item(AdapterView<?> list, int position, int viewId) {
        // Builds a new row on each call, so it shows what the adapter would draw now; two calls
        // never return the same view.
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    /** The drawable resource that the image view shows. */
    private static int image(View view) {
        // getCreatedFromResId is the resource id that Robolectric recorded when the bitmap was
        // decoded. The casts throw if the view is not an ImageView showing a BitmapDrawable.
        return shadowOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Activity activity, int viewId) {
        return text(activity.findViewById(viewId));
    }

    /** Leaves the level as the game leaves a level solved within par with three stars (playing it is PlayTest's job). */
    private static void solved(int levelId) {
        // The level must be known, or loadLevelFromServer answers false and the test fails here,
        // before its object item is read.
        assertTrue(Host.levels().loadLevelFromServer(levelId));
        ObjectItem level = Host.levels().getObjectItem();
        // Passes the level's own three-star score and par, each twice, with 0 in between.
        // Afterwards the grid shows iconstars3 for the level and the next level is unlocked, as
        // the grid and list tests expect.
        Host.levels().updateStats(level.levelnr, level.threestarscore, level.par, level.par, level.packid,
                level.threestarscore, 0, level.bestsolution);
    }

    private static void fling(View view, float fromX, float toX) {
        // All three events share this down time. The move comes 10 ms after the down and the up 10
        // ms later, which gives a fast swipe that the grid reads as a fling.
        long down = SystemClock.uptimeMillis();
        // Half the view's height keeps every event inside the view.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    // ===== Consent =====

    @Test
    public void consentAnswersAreStoredAndOpenTheMainMenuAndThePolicyLinkOpensItsPage() throws Exception {
        Host.launch(new Intent(context, IntroActivity.class));
        // No privacyConsent is stored after the process reset, so the intro asks for the consent
        // screen instead of the main menu.
        Intent consent = Host.started(Host.nextStarted(8000), GDPRActivity.class);

        Activity gdpr = Host.launch(consent).get();
        gdpr.findViewById(R.id.txtPrivacyPolicy).performClick();
        // A null here fails at getAction with a NullPointerException, not with an assertion
        // message.
        Intent page = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(POLICY), page.getData());

        clicked(gdpr, R.id.btnContinue, MainMenuActivity.class);
        assertTrue(gdpr.isFinishing());
        assertTrue(Host.prefs().getBoolean("privacyConsent", false));
        // The default of true means this check passes only if the consent screen stored false.
        assertFalse(Host.prefs().getBoolean("privacyNpa", true));

        // Launches a fresh consent screen from the same intent. The Cancel answer then overwrites
        // what Continue stored.
        gdpr = Host.launch(consent).get();
        clicked(gdpr, R.id.btnCancel, MainMenuActivity.class);
        assertTrue(gdpr.isFinishing());
        // Cancel also stores consent and reaches the main menu; it differs from Continue only in
        // privacyNpa.
        assertTrue(Host.prefs().getBoolean("privacyConsent", false));
        assertTrue(Host.prefs().getBoolean("privacyNpa", false));
    }

    // ===== Main menu =====

    @Test
    public void mainMenuButtonsOpenTheirScreens() throws Exception {
        // Stored before launch so that the Levels click has to carry pack 2 as its packid extra.
        // The default of 0 would show a missing extra.
        Host.prefs().edit().putInt("currentLevelPackId", 2).commit();
        Activity menu = mainMenu(false);

        assertEquals(2, clicked(menu, R.id.imgLevels, LevelSelectGridViewActivity.class).getIntExtra("packid", 0));
        clicked(menu, R.id.imgCommunity, CustomLevelSelectListViewActivity.class);
        clicked(menu, R.id.imgEditor, MyLevelsSelectListViewActivity.class);
        // Before MainActivity is asked for, the arcade button sets up the level board with level
        // number 9999 and marks the run as coming from the main menu.
        clicked(menu, R.id.btnArcade, MainActivity.class);
        assertEquals(9999, Host.levels().getLevelBoard().getLevelNr());
        assertTrue(Singleton.getInstance().mArcadeFromMainMenu);
    }

    @Test
    public void settingsAsksAboutColourBlindModeAndStoresTheAnswer() throws Exception {
        Activity menu = mainMenu(false);

        menu.findViewById(R.id.btnSettings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared with the string resource rather than with literal text.
        assertEquals(menu.getString(R.string.enablecolorblindmode), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click to its listener through the main looper
        // The default of false means only a stored true passes. The toast is matched with
        // startsWith because more text follows the first sentence.
        assertTrue(Host.prefs().getBoolean("colorblindenabled", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Color Blind Mode enabled."));

        menu.findViewById(R.id.btnSettings).performClick();
        // The negative answer switches the mode off again, and a default of true proves that false
        // was stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Host.prefs().getBoolean("colorblindenabled", true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Color Blind Mode disabled."));
    }

    @Test
    public void soundButtonsSwitchSoundOffAndOn() throws Exception {
        Activity menu = mainMenu(false);
        View on = menu.findViewById(R.id.btnSoundEnabled);
        View off = menu.findViewById(R.id.btnSoundDisabled);
        // After the process reset, sound starts on.
        assertEquals(View.VISIBLE, on.getVisibility());

        on.performClick();
        // Each button switches the sound manager's flag, hides itself and shows the other, so
        // exactly one of the two is visible.
        assertFalse(Singleton.getInstance().getSoundManager().mSoundEnabled);
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());

        off.performClick();
        assertTrue(Singleton.getInstance().getSoundManager().mSoundEnabled);
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
    }

    @Test
    public void theSecondTapOnTheLogoShowsTheVersionAndGameId() throws Exception {
        Activity menu = mainMenu(false);
        View version = menu.findViewById(R.id.txtVersion);

        menu.findViewById(R.id.imgLogo).performClick();
        // A single tap leaves the version hidden.
        assertEquals(View.GONE, version.getVisibility());
        menu.findViewById(R.id.imgLogo).performClick();
        assertEquals(View.VISIBLE, version.getVisibility());
        Singleton s = Singleton.getInstance();
        // The exact format, with five spaces before Game Id, built from Singleton's version and
        // the user's id.
        assertEquals("Version: " + s.mVersion + "     Game Id: " + s.getUser().getId(), text(menu, R.id.txtVersion));
    }

    @Test
    public void backAndTheBackButtonCloseTheApp() throws Exception {
        Activity menu = mainMenu(false);
        menu.onBackPressed();
        assertTrue(menu.isFinishing());

        // The first menu is finishing, so a fresh instance is launched from the same intent to try
        // the Back image.
        menu = Host.launch(menu.getIntent()).get();
        menu.findViewById(R.id.imgBack).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aFirstStartPlaysTheFirstLevelThenTheMainMenuForwardsToTheLevelGrid() throws Exception {
        GameServer.start();
        // Set before the main menu is reached so that the login's answer carries firstStartPlay.
        GameServer.set("firstStartPlay", "1");
        // With firststart true, the menu asks for both the first level and the level grid.
        mainMenu(true);

        Map<String, Intent> started = nextStartedByClassName(2);
        assertNotNull(started.get(MainActivity.class.getName()));
        // Level 370 is the first level of pack 40, which is the cell the grid tests treat as
        // unlocked.
        assertEquals(370, Host.levels().getLevelBoard().getLevelId());
        assertEquals(40, started.get(LevelSelectGridViewActivity.class.getName()).getIntExtra("packid", 0));
    }

    // ===== Level grid =====

    @Test
    public void theLevelGridShowsThePackWithItsStarsAndLocks() throws Exception {
        Activity menu = mainMenu(false);
        // Solved only after the main menu is up, before the grid reads the stats.
        solved(370);
        Activity grid = levelGrid(menu);
        AdapterView<?> cells = grid.findViewById(R.id.grdLevels);

        assertEquals(Host.levels().getPackNameFromId(40), text(grid, R.id.txtTitle));
        assertEquals(Host.levels().getPackDescriptionFromId(40), text(grid, R.id.txtDescription));
        // Pack 40 has five cells. Cell 0 is solved with three stars, cell 1 is unlocked by that
        // solve but shows no stars, and cell 2 stays locked.
        assertEquals(5, cells.getAdapter().getCount());
        assertEquals(View.VISIBLE, item(cells, 0, R.id.imgStars).getVisibility());
        assertEquals(R.drawable.iconstars3, image(item(cells, 0, R.id.imgStars)));
        assertEquals(View.GONE, item(cells, 0, R.id.imgLocked).getVisibility());
        assertEquals(View.GONE, item(cells, 1, R.id.imgStars).getVisibility());
        assertEquals(View.GONE, item(cells, 1, R.id.imgLocked).getVisibility());
        assertEquals(View.VISIBLE, item(cells, 2, R.id.imgLocked).getVisibility());
    }

    @Test
    public void aLockedLevelWhosePictureIsNoImageStillShowsItsLock() throws Exception {
        Activity menu = mainMenu(false);
        // Stored levels are indexed from 0 to nrlevels minus 1. This loop finds the index whose
        // lvlId is 372, the grid's third cell, and replaces its picture with the Base64 of plain
        // text.
        for (int i = 0; i < Host.prefs().getInt("nrlevels", 0); i++) {
            if (Host.prefs().getInt("lvlId" + i, 0) == 372) {
                Host.prefs().edit().putString("lvlPicture" + i, Base64.encodeToString("no image".getBytes(), Base64.DEFAULT)).commit();
            }
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: data that is no image decodes to nothing
        AdapterView<?> cells = levelGrid(menu).findViewById(R.id.grdLevels);

        // Undecodable picture data falls back to the nopicture drawable, and the lock is still
        // drawn over it.
        assertEquals(R.drawable.nopicture, image(item(cells, 2, R.id.imgPicture)));
        assertEquals(View.VISIBLE, item(cells, 2, R.id.imgLocked).getVisibility());
        assertEquals(View.GONE, item(cells, 2, R.id.imgStars).getVisibility());
    }

    @Test
    public void leavingTheLevelGridStopsItsStatusLine() throws Exception {
        ActivityController<? extends Activity> controller = Host.launch(clicked(mainMenu(false), R.id.imgLevels, LevelSelectGridViewActivity.class));
        Activity grid = controller.get();
        grid.findViewById(R.id.imgBack).performClick();
        controller.pause().stop().destroy();
        // The text is read only after destroy, so any later change could come only from work still
        // posted to the main looper.
        String status = text(grid, R.id.txtStatus);

        // Thirteen seconds of main-looper time is enough for any posted status update to run if it
        // had not been stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(status, text(grid, R.id.txtStatus));
    }

    @Test
    public void theLevelGridPlaysAnUnlockedLevelAndSaysALockedOneIsLocked() throws Exception {
        Activity grid = levelGrid(mainMenu(false));
        AdapterView<?> cells = grid.findViewById(R.id.grdLevels);

        // With no level solved, cell 1 is still locked, so the tap only shows a toast and asks for
        // no screen.
        tapItem(cells, 1);
        assertEquals("To unlock this level, clear the previous levels first!", ShadowToast.getTextOfLatestToast());

        tapItem(cells, 0);
        Host.started(Host.nextStarted(5000), MainActivity.class);
        assertEquals(370, Host.levels().getLevelBoard().getLevelId());
    }

    @Test
    public void theArrowsAndAFlingMoveToTheNextAndPreviousPack() throws Exception {
        Activity grid = levelGrid(mainMenu(false));
        View cells = grid.findViewById(R.id.grdLevels);
        String first = Host.levels().getPackNameFromId(40);
        String next = Host.levels().getPackNameFromId(Host.levels().getNextPackId(40));
        // On pack 40 the left arrow is hidden, so there is no previous pack to move to.
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.imgLeft).getVisibility());

        grid.findViewById(R.id.imgRight).performClick();
        assertEquals(next, text(grid, R.id.txtTitle));
        // Moving to another pack also stores it as the current pack, so the next launch opens it.
        assertEquals(Host.levels().getNextPackId(40), Host.prefs().getInt("currentLevelPackId", 0));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.imgLeft).getVisibility());
        grid.findViewById(R.id.imgLeft).performClick();
        assertEquals(first, text(grid, R.id.txtTitle));

        // Dragging from 90 to 10 percent of the width goes to the next pack; the reverse drag goes
        // back.
        fling(cells, cells.getWidth() * 0.9f, cells.getWidth() * 0.1f);
        assertEquals(next, text(grid, R.id.txtTitle));
        fling(cells, cells.getWidth() * 0.1f, cells.getWidth() * 0.9f);
        assertEquals(first, text(grid, R.id.txtTitle));
        assertEquals(40, Host.prefs().getInt("currentLevelPackId", 0));
    }

    @Test
    public void aLockedPackShowsItsUnlockPanelAndTheWatchVideoButtonUnlocksIt() throws Exception {
        Activity grid = levelGrid(mainMenu(false));
        int locked = Host.levels().getNextPackId(40);
        // In a fresh process, the pack after 40 starts locked.
        assertTrue(Host.levels().getPackLocked(locked));
        View panel = grid.findViewById(R.id.layUnlockPack);

        grid.findViewById(R.id.imgRight).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(Host.levels().getPackNameFromId(locked), text(grid, R.id.txtPackName));

        grid.findViewById(R.id.btnWatchVideo).performClick();
        // The unlock arrives later than the click, so the test waits up to 5000 ms for it.
        assertTrue(Host.waitFor(() -> !Host.levels().getPackLocked(locked), 5000));
        assertTrue(Singleton.getInstance().mAdManager.mVideoStarted);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Unlocked Level Pack!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLevelOfAPremiumPackOpensThePremiumScreenForAPlayerWhoHasNotPaid() throws Exception {
        // Pack 3 is premium, and the grid must open it from the stored setting.
        Host.prefs().edit().putInt("currentLevelPackId", 3).commit();
        Activity grid = levelGrid(mainMenu(false));
        assertTrue(Host.levels().getPackPremium(3));
        assertEquals(View.VISIBLE, grid.findViewById(R.id.imgPremiumGrid).getVisibility());
        // The grid offers its rewarded ad for a locked pack at once; the ad stand-in rewards it.
        assertTrue(Host.waitFor(() -> !Host.levels().getPackLocked(3), 5000));

        tapItem(grid.findViewById(R.id.grdLevels), 0);
        // For a player who has not paid, tapping a level of a premium pack asks for
        // BillingActivity instead of MainActivity.
        Host.started(Host.nextStarted(5000), BillingActivity.class);
    }

    @Test
    public void autoplaySwitchesOffAndOn() throws Exception {
        Activity grid = levelGrid(mainMenu(false));
        View autoplay = grid.findViewById(R.id.imgAutoplay);
        // Autoplay starts on; each click switches both the toggle image and the stored setting.
        assertEquals(R.drawable.toggleon, image(autoplay));

        autoplay.performClick();
        assertEquals(R.drawable.toggleoff, image(autoplay));
        assertFalse(Host.prefs().getBoolean("autoplay", true));

        autoplay.performClick();
        assertEquals(R.drawable.toggleon, image(autoplay));
        assertTrue(Host.prefs().getBoolean("autoplay", false));
    }

    // ===== Pack list =====

    @Test
    public void theListButtonOpensThePackListWhichShowsProgressAndLocksAndOpensAPack() throws Exception {
        Activity menu = mainMenu(false);
        solved(370);
        Activity grid = levelGrid(menu);
        Activity packList = Host.launch(clicked(grid, R.id.imgList, PackSelectActivity.class)).get();
        // The list button closes the grid as it opens the pack list.
        assertTrue(grid.isFinishing());
        AdapterView<?> rows = packList.findViewById(R.id.lstLevels);
        Pack[] packs = Host.levels().getPacksArrayFromSettings();

        // The list has one row for each pack, and row order follows getPacksArrayFromSettings.
        assertEquals(Host.levels().getNrPacks(), rows.getAdapter().getCount());
        assertEquals(packs[0].name, text(item(rows, 0, R.id.txtName)));
        assertEquals(R.drawable.progress30, image(item(rows, 0, R.id.imgProgress))); // 1 of 5 levels solved
        assertEquals(View.INVISIBLE, item(rows, 0, R.id.imgLocked).getVisibility());
        assertTrue(packs[1].locked);
        // A locked pack hides its progress image and shows the locked drawable instead.
        assertEquals(View.GONE, item(rows, 1, R.id.imgProgress).getVisibility());
        assertEquals(View.VISIBLE, item(rows, 1, R.id.imgLocked).getVisibility());
        assertEquals(R.drawable.locked, image(item(rows, 1, R.id.imgLocked)));

        tapItem(rows, 1);
        // Tapping a row opens the grid on that row's pack id and closes the list.
        assertEquals(packs[1].id, Host.started(Host.nextStarted(5000), LevelSelectGridViewActivity.class).getIntExtra("packid", 0));
        assertTrue(packList.isFinishing());
    }

    // ===== Level list =====

    @Test
    public void withUseSwipeLevelSelectTheMainMenuOpensTheLevelListWhichPlaysAnUnlockedLevelAndGoesBack() throws Exception {
        GameServer.start();
        // With useSwipeLevelSelect set, the first start asks for the level list instead of the
        // grid.
        GameServer.set("useSwipeLevelSelect", "1");
        mainMenu(true);
        Intent list = nextStartedByClassName(2).get(LevelSelectListViewActivity.class.getName());
        assertNotNull(list);
        solved(370);

        Activity levelList = Host.launch(list).get();
        AdapterView<?> rows = levelList.findViewById(R.id.lstLevels);
        // The levels in order up to the third locked one; the solved level unlocked the next.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(Host.levels().getLevelObjectItem(371).name, text(item(rows, 1, R.id.txtName)));
        // An unlocked row shows customlevel as its picture, and a locked row shows the locked
        // drawable in that place.
        assertEquals(R.drawable.customlevel, image(item(rows, 1, R.id.imgPicture)));
        assertEquals(R.drawable.locked, image(item(rows, 2, R.id.imgPicture)));

        tapItem(rows, 1);
        Host.started(Host.nextStarted(5000), MainActivity.class);
        // Tapping row 1 loads level 371, the level after the solved 370.
        assertEquals(371, Host.levels().getLevelBoard().getLevelId());

        levelList.findViewById(R.id.imgBack).performClick();
        assertTrue(levelList.isFinishing());
    }

    // ===== Help =====

    @Test
    public void helpAsksForAMailAppAndThePolicyPage() throws Exception {
        Activity help = Host.launch(clicked(mainMenu(false), R.id.btnHelp, HelpActivity.class)).get();

        help.findViewById(R.id.btnContact).performClick();
        // The contact button wraps an ACTION_SEND mail intent in a chooser, so the mail is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@gamestudio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        help.findViewById(R.id.btnPrivacy).performClick();
        Intent page = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(POLICY), page.getData());
    }

    @Test
    public void continueAndBackCloseHelp() throws Exception {
        // The intent is kept so that a fresh Help screen can be launched from it for the Back
        // test.
        Intent intent = clicked(mainMenu(false), R.id.btnHelp, HelpActivity.class);
        Activity help = Host.launch(intent).get();
        help.findViewById(R.id.btnContinue).performClick();
        assertTrue(help.isFinishing());

        help = Host.launch(intent).get();
        help.findViewById(R.id.imgBack).performClick();
        assertTrue(help.isFinishing());
    }
}
