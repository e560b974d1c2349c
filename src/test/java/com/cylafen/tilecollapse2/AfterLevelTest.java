/*
 * Drives the app's screens as a player would, through Host, which launches activities and hands
 * back the intents they start, while GameServer answers with the settings each test puts into it.
 * setUp and tearDown bracket every test with a fresh host and a running server. The helpers chain
 * into one path: mainMenu follows the intro to the menu, levelGrid taps on to the first pack's
 * grid, and play taps a cell, marks the started level solved and returns to the grid. Each test
 * then checks the next screen, its texts, the shared preferences and Singleton's state.
 */
package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import server.GameServer;

/**
 * What comes after a solved level, and the premium screen and the reminder: each started as the app
 * starts it, with the game server's stand-in running and its login settings switching the
 * server-driven parts on. A level is left solved as the play screen leaves it (Game.finishLevel's
 * calls on LevelManager); playing it through the GL loop is PlayTest's job.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterLevelTest {

    /**
     * The data that every "rate us" action is expected to open with ACTION_VIEW: the rating
     * screen's submit, and the message screen's extra button when its last extras field is
     * "market".
     */
    private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.cylafen.tilecollapse2");

    /**
     * The application context, used to build intents and to reach the alarm and notification
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Order matters: the host is renewed first, then the server starts, then the preferences
        // are written, so every activity launched later sees all three.
        Host.newProcess();
        GameServer.start();
        // A returning player who has agreed to the privacy terms.
        Host.prefs().edit().putBoolean("privacyConsent", true).putBoolean("firststart", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included, so no test finds a server still running
        // from the one before.
        GameServer.stop();
    }

    /**
     * Buttons are TextViews too, so this also reads a button's label, as the message test does
     * with btnExtra.
     */
    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Starts the app; answers the main menu. */
    private ActivityController<? extends Activity> mainMenu() throws Exception {
        // The intro's next started intent must target MainMenuActivity within the 8000 timeout,
        // the longest wait in these helpers; Host.started fails the test otherwise.
        Host.launch(new Intent(context, IntroActivity.class));
        return Host.launch(Host.started(Host.nextStarted(8000), MainMenuActivity.class));
    }

    /** The main menu's Levels button: answers the level grid on the first pack. */
    private ActivityController<? extends Activity> levelGrid() throws Exception {
        // Depends on mainMenu's launch: the click goes to the menu activity it returns.
        mainMenu().get().findViewById(R.id.imgLevels).performClick();
        return Host.launch(Host.started(Host.nextStarted(5000), LevelSelectGridViewActivity.class));
    }

    /** Leaves a level solved within par with three stars, as Game.finishLevel leaves it. */
    private static void solve(ObjectItem level) {
        Singleton s = Singleton.getInstance();
        // The solved flag is set before updateStats, the same order as in finishLevel.
        Host.levels().setSolved(true);
        // The score argument gets the three-star score and both move arguments get par, so the
        // level counts as three stars. The diamond total passed is the current one plus the
        // per-level reward: with 10 diamonds and a reward of 5, it passes 15.
        Host.levels().updateStats(level.levelnr, level.threestarscore, level.par, level.par, level.packid,
                level.threestarscore, s.getUser().getDiamonds() + s.mDiamondsPerLevel, level.bestsolution);
    }

    /** Solves the levels without the grid, as earlier plays would have. */
    private static void solved(int... levelIds) {
        for (int id : levelIds) {
            // Each load must succeed before solve reads getObjectItem, which then holds that
            // level; solved(370) leaves the first entry of pack 40 solved.
            assertTrue(Host.levels().loadLevelFromServer(id));
            solve(Host.levels().getObjectItem());
        }
    }

    /**
     * Taps the grid's level at the position, leaves the started level solved and brings the player
     * back to the grid, as Android does when the play screen closes. The grid then decides what
     * comes next.
     */
    private static void play(ActivityController<? extends Activity> grid, int position) throws Exception {
        AdapterView<?> cells = grid.get().findViewById(R.id.grdLevels);
        // The adapter's own cell view is passed in, with the position doubling as the item id.
        cells.performItemClick(cells.getAdapter().getView(position, null, cells), position, position);
        Host.started(Host.nextStarted(5000), MainActivity.class);
        // The grid is paused and stopped before the level is solved, so its restart and resume
        // below are what react to the new state.
        grid.pause().stop();
        solve(Host.levels().getObjectItem());
        grid.restart().resume();
    }

    // ===== Stars =====

    @Test
    public void aLowerScoreOnAThreeStarLevelKeepsItsThreeStars() throws Exception {
        mainMenu();
        // Level 370 is first solved with the full three-star score.
        solved(370);
        // Played again within par, but under the three-star score.
        ObjectItem level = Host.levels().getObjectItem();
        // Same call as solve, but with a score of 0 and the diamonds unchanged.
        Host.levels().updateStats(level.levelnr, 0, level.par, level.par, level.packid,
                level.threestarscore, Singleton.getInstance().getUser().getDiamonds(), level.bestsolution);
        assertEquals(3, Host.levels().getLevelsArrayInPackFromSettings(40)[0].status);
    }

    // ===== Pack finished =====

    @Test
    public void aFinishedPackCreditsItsDiamondsOpensTheNextPackAndOffersToUnlockIt() throws Exception {
        GameServer.set("mPackFinishedUnlockNextText", "Unlock the next pack now!");
        ActivityController<? extends Activity> grid = levelGrid();
        solved(371, 372, 373, 374);
        Singleton s = Singleton.getInstance();
        int diamonds = s.getUser().getDiamonds();
        // Checked before play, because the pack-finished screen's video button below needs a
        // loaded ad.
        assertTrue(s.mAdManager.adLoaded);

        // Levels 370 to 374 are then all solved, which completes pack 40, moves the grid to pack 1
        // and records packcompleted40.
        play(grid, 0);
        // Taken at once: a player earns the grid's rewarded ad for the shown locked pack only after
        // watching it, while the ad stand-in hands out the reward at the main looper's next turn.
        Intent intent = Host.started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), PackFinishedActivity.class);
        assertEquals(Host.levels().getPackNameFromId(1), text(grid.get(), R.id.txtTitle));
        assertEquals(1, Host.prefs().getInt("currentLevelPackId", 0));
        assertTrue(Host.prefs().getBoolean("packcompleted40", false));

        // Built directly from the captured intent; the diamond checks come after create, start and
        // resume, so the pack bonus is credited by then.
        Activity finished = Robolectric.buildActivity(PackFinishedActivity.class, intent).create().start().resume().get();
        // Both the user's total and the nrdiamonds preference must include the bonus exactly once.
        assertEquals(diamonds + s.mDiamondsPerLevelPackFinished, s.getUser().getDiamonds());
        assertEquals(s.getUser().getDiamonds(), Host.prefs().getInt("nrdiamonds", 0));
        assertEquals("Unlock the next pack now!", text(finished, R.id.txtMessageIntro));
        assertEquals(View.GONE, finished.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(View.VISIBLE, finished.findViewById(R.id.btnCancelGridview).getVisibility());
        assertTrue(Host.levels().getPackLocked(1));

        // Watching the video unlocks pack 1, shows the toast and closes the screen.
        finished.findViewById(R.id.btnWatchVideo).performClick();
        assertFalse(Host.levels().getPackLocked(1));
        assertEquals("Unlocked Level Pack!", ShadowToast.getTextOfLatestToast());
        assertTrue(finished.isFinishing());
    }

    // ===== Rating prompt =====

    @Test
    public void theRatingPromptAsksForTheStorePageOrTakesFeedback() throws Exception {
        GameServer.set("askrating", "1");
        GameServer.set("askratingmessageintro", "You solved %s levels!");
        GameServer.set("askratingmessage", "Please rate us!");
        // One solved level, so the intro's %s becomes 1.
        play(levelGrid(), 0);
        Intent intent = Host.started(Host.nextStarted(5000), AskRatingActivity.class);

        // Like and Okay must behave the same: both show the like layout and send the player to the
        // store page.
        for (int choice : new int[] {R.id.layBtnLike, R.id.layBtnOkay}) {
            // Relaunched from the same intent each time, because the previous screen finished
            // after its submit.
            Activity rating = Host.launch(intent).get();
            assertEquals("You solved 1 levels!", text(rating, R.id.txtMessageIntro));
            rating.findViewById(choice).performClick();
            assertEquals(View.VISIBLE, rating.findViewById(R.id.layLike).getVisibility());
            assertEquals(View.GONE, rating.findViewById(R.id.ratebuttons).getVisibility());
            assertEquals("Please rate us!", text(rating, R.id.txtMessage));
            rating.findViewById(R.id.btnSubmit).performClick();
            Intent store = Host.nextStarted(1000);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(STORE_PAGE, store.getData());
            assertTrue(rating.isFinishing());
        }

        Activity rating = Host.launch(intent).get();
        rating.findViewById(R.id.layBtnDontlike).performClick();
        assertEquals(View.VISIBLE, rating.findViewById(R.id.layDontlike).getVisibility());
        assertEquals("Thanks for the feedback!", text(rating, R.id.txtTitle));
        ((EditText) rating.findViewById(R.id.edtFeedback)).setText("Too hard");
        rating.findViewById(R.id.btnSend).performClick();
        assertTrue(rating.isFinishing());
        // The feedback text reaches the server as a logged line; the wait allows for it being sent
        // in the background.
        assertTrue(Host.waitFor(() -> GameServer.logged().contains("Askrating: Too hard"), 3000));
        // Dislike must not open the store page.
        assertNull(Host.nextStarted(500));
    }

    // ===== Message =====

    @Test
    public void theServersMessageAndTheGameFinishedMessageShowWithThePlayedLevels() throws Exception {
        GameServer.set("activity", "1");
        GameServer.set("activitymessage", "You played %s levels!");
        // The four comma-separated fields give title, continue label, extra button label and its
        // target.
        GameServer.set("activityextras", "News,Continue,Rate us,market");
        GameServer.set("gameFinishedText", "All %s levels done!");
        GameServer.set("gameFinishedExtras", "The End,Continue,Rate us,none");
        ActivityController<? extends Activity> grid = levelGrid();

        // First play: one level solved, so the message reads 1.
        play(grid, 0);
        Activity message = Host.launch(Host.started(Host.nextStarted(5000), MessageActivity.class)).get();
        assertEquals("News", text(message, R.id.txtTitle));
        assertEquals("You played 1 levels!", text(message, R.id.txtMessage));
        assertEquals("Rate us", text(message, R.id.btnExtra));
        message.findViewById(R.id.btnExtra).performClick();
        Intent store = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getData());
        assertTrue(message.isFinishing());

        // Together with 370 these make 20 solved levels, and replaying position 0 then gives the
        // game-finished message instead of the server one.
        solved(371, 372, 373, 374, 375, 376, 377, 378, 379, 380, 381, 382, 383, 384, 385, 386, 387, 388, 389);
        play(grid, 0);
        message = Host.launch(Host.started(Host.nextStarted(5000), MessageActivity.class)).get();
        assertEquals("The End", text(message, R.id.txtTitle));
        assertEquals("All 20 levels done!", text(message, R.id.txtMessage));
        // The target "none" hides the extra button.
        assertEquals(View.GONE, message.findViewById(R.id.btnExtra).getVisibility());
        assertTrue(Host.prefs().getBoolean("gamecompleted", false));
        message.findViewById(R.id.btnContinue).performClick();
        assertTrue(message.isFinishing());
    }

    // ===== Interstitial, or the premium screen in its place, then the next level =====

    @Test
    public void anInterstitialOrThePremiumScreenInItsPlaceComesBeforeTheNextLevel() throws Exception {
        GameServer.set("interstitialAdUnitId", "ca-app-pub-0000000000000000/1111111111");
        GameServer.set("rewardedAdUnitId", "ca-app-pub-0000000000000000/2222222222");
        // With -1 the premium screen appears whenever no interstitial is loaded.
        GameServer.set("mShowBillingAds", "-1"); // the premium screen every time no ad is loaded
        ActivityController<? extends Activity> grid = levelGrid();
        Singleton s = Singleton.getInstance();
        // The server's ad unit ids must have reached the ad manager by the time the grid is up.
        assertEquals("ca-app-pub-0000000000000000/1111111111", s.mAdManager.interstitialAdUnitId);
        assertEquals("ca-app-pub-0000000000000000/2222222222", s.mAdManager.rewardedAdUnitId);
        play(grid, 0);
        // Level 370 carries no interstitial: autoplay starts the next level at once.
        Host.started(Host.nextStarted(5000), MainActivity.class);
        assertEquals(371, Host.levels().getLevelBoard().getLevelId());
        grid.pause().stop();
        solve(Host.levels().getObjectItem());
        grid.restart().resume();
        // Level 371 carries one: autoplay waits for it; its dismissal starts the next level.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Host.started(Host.nextStarted(5000), MainActivity.class);
        assertEquals(372, Host.levels().getLevelBoard().getLevelId());

        grid.pause().stop();
        solve(Host.levels().getObjectItem());
        // Starting a new load right after the solve leaves no ready interstitial, so the premium
        // screen takes its place.
        s.mAdManager.loadInterstitial(grid.get()); // the next interstitial is still loading
        grid.restart().resume();
        Activity billing = Host.launch(Host.started(Host.nextStarted(5000), BillingActivity.class)).get();
        // The grid is stopped while the premium screen covers it and resumed after Cancel, which
        // then starts level 373.
        grid.pause().stop();
        billing.findViewById(R.id.btnCancel).performClick();
        assertTrue(billing.isFinishing());
        grid.restart().resume();
        Host.started(Host.nextStarted(5000), MainActivity.class);
        assertEquals(373, Host.levels().getLevelBoard().getLevelId());
    }

    // ===== Premium =====

    @Test
    public void thePremiumScreenShowsThePriceAndAPaidPurchaseMakesThePlayerPremium() throws Exception {
        GameServer.set("mainmenubanner", "1");
        GameServer.set("mBillingTitle", "Go Premium");
        GameServer.set("mBillingDescription", "Every pack for %s!");
        // Three bullets fill the first three rows; the fourth row is hidden.
        GameServer.set("mBillingBullets", "No ads,All packs,More levels");
        mainMenu().get().findViewById(R.id.imgFreeboosters).performClick();
        Activity billing = Host.launch(Host.started(Host.nextStarted(5000), BillingActivity.class)).get();
        assertEquals("Go Premium", text(billing, R.id.txtTitle));
        assertEquals("No ads", text(billing, R.id.txtBullet1));
        assertEquals("All packs", text(billing, R.id.txtBullet2));
        assertEquals("More levels", text(billing, R.id.txtBullet3));
        assertEquals(View.GONE, billing.findViewById(R.id.layBullet4).getVisibility());
        // The description's %s is replaced by the product price.
        assertEquals("Every pack for $2.99!", text(billing, R.id.txtMessage));

        // The billing stand-in does not pay; the screen looks at the answer every second.
        Singleton s = Singleton.getInstance();
        View upgrade = billing.findViewById(R.id.btnUpgrade);
        upgrade.performClick();
        // The condition never holds, so this simply waits 1500, long enough for the screen's
        // once-a-second check to run.
        Host.waitFor(() -> false, 1500);
        assertFalse(s.mPremium);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertTrue(Host.levels().getPackLocked(3));

        upgrade.performClick();
        // The private listener is read by reflection and handed an OK result with one purchased
        // basic_upgrade (purchaseState 1), just as a real payment would be delivered.
        Field listener = SalesManager.class.getDeclaredField("purchasesUpdatedListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(s.mSalesManager)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(
                        "{\"productIds\":[\"basic_upgrade\"],\"purchaseState\":1,\"purchaseToken\":\"token\"}", "")));
        // The upgrade button hides once the purchase is seen; premium then unlocks pack 3 and is
        // saved in the preferences.
        assertTrue(Host.waitFor(() -> upgrade.getVisibility() == View.GONE, 3000));
        assertEquals(s.mBillingPurchased, text(billing, R.id.txtMessage));
        assertTrue(s.mPremium);
        assertFalse(Host.levels().getPackLocked(3));
        assertTrue(Host.prefs().getBoolean("premium", false));
    }

    // ===== Reminder =====

    @Test
    public void leavingTheMainMenuSchedulesTheReminderWhoseNotificationOpensTheStart() throws Exception {
        GameServer.set("notificationSeconds", "3600");
        ActivityController<? extends Activity> menu = mainMenu();
        // Taken before pause, so the trigger time must be at least 3600 seconds after it: left
        // plus 3,600,000 milliseconds.
        long left = System.currentTimeMillis();
        menu.pause();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= left + 3600 * 1000L);
        // The alarm must be aimed at ReminderBroadcast.
        assertEquals(ReminderBroadcast.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast posts notification id 2; the wait allows for it being posted later.
        assertTrue(Host.waitFor(() -> shadowOf(manager).getNotification(2) != null, 2000));
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("It's been a while!", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open the intro screen within the 1000 timeout.
        notification.contentIntent.send();
        Host.started(Host.nextStarted(1000), IntroActivity.class);
    }
}
