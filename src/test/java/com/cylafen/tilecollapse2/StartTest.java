/*
 * Robolectric tests of where the intro screen leads. Without privacyConsent set, launching
 * IntroActivity must start GDPRActivity; with it stored as true in the preferences, it must start
 * MainMenuActivity. Each test calls Host.newProcess first. startsAfterIntro launches the intro and
 * returns the class name of the next activity started, with a limit of 8000 passed to the wait.
 */
package com.cylafen.tilecollapse2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private String startsAfterIntro() throws Exception {
        Host.launch(new Intent(context, IntroActivity.class));
        return Host.nextStarted(8000).getComponent().getClassName();
    }

    @Test
    public void firstStartAsksForConsent() throws Exception {
        assertEquals(GDPRActivity.class.getName(), startsAfterIntro());
    }

    @Test
    public void storedConsentOpensMainMenu() throws Exception {
        // commit writes synchronously, so the consent flag is already stored when the intro
        // activity is launched and reads it.
        Host.prefs().edit()
                .putBoolean("privacyConsent", true).commit();
        assertEquals(MainMenuActivity.class.getName(), startsAfterIntro());
    }
}
