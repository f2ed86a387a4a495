/*
 * Robolectric tests that walk through onboarding. The welcome screen's three buttons open the
 * permission screen, the licence screen and the system language settings. The licence screen loads
 * whatever address the server_url preference holds and closes on accept or Up. The permission
 * screen asks for the call-screening role: a refusal leaves it open, and a grant opens the main
 * screen and starts a sync that copies the server's reports into the local spammer table. The
 * server address reaches the app only through that shared preference, which TestSupport writes
 * before each activity is built.
 */
package com.fenberel.spamblocker;

import static com.fenberel.spamblocker.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.fenberel.spamblocker.ui.initialization.InitializationActivity;
import com.fenberel.spamblocker.ui.initialization.licenseActivity;
import com.fenberel.spamblocker.ui.initialization.permissionAccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import spamserver.SpamServer;

/** Welcome, licence and the call-screening role request that ends onboarding. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void welcomeOpensOnboardingLicenceAndLanguageSettings() {
        // setup() runs create, start and resume, so the layout is inflated and the click listeners
        // are attached before any button is pressed.
        Activity welcome = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        welcome.findViewById(R.id.start_app_btn).performClick();
        // getNextStartedActivity takes intents from the shadow's queue in order, so each assertion
        // sees only the intent started by the click just before it.
        assertEquals(permissionAccessActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.give_availability).performClick();
        assertEquals(licenseActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.change_language_content).performClick();
        assertEquals(Settings.ACTION_LOCALE_SETTINGS,
                shadowOf(welcome).getNextStartedActivity().getAction());
    }

    @Test
    public void licenceShowsTheServerPageAndClosesOnAcceptOrUp() {
        // The page address is read from the preference while the activity is set up, so it must be
        // written before the build. The shadow WebView only records the URL, so nothing needs to
        // listen on port 3001.
        TestSupport.setServerUrl("http://127.0.0.1:3001");
        Activity licence = Robolectric.buildActivity(licenseActivity.class).setup().get();
        WebView page = licence.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:3001", shadowOf(page).getLastLoadedUrl());
        licence.findViewById(R.id.accept_license).performClick();
        assertTrue(licence.isFinishing());

        // A new instance is built because the first one is already finishing. clickMenuItem with
        // android.R.id.home acts like the action bar's Up arrow.
        licence = Robolectric.buildActivity(licenseActivity.class).setup().get();
        shadowOf(licence).clickMenuItem(android.R.id.home);
        assertTrue(licence.isFinishing());
    }

    @Test
    public void grantedRoleSavesDeviceSyncsAndOpensMain() throws Exception {
        // The server starts, and a report is posted as another user's app would, before
        // onboarding, so the sync that follows the grant has a row to bring in.
        SpamServer server = TestSupport.startServer();
        TestSupport.request(server, "POST", "/spammers", "{\"number\":\"+12025550123\",\"name\":\"Robo\"}");
        Activity onboarding = Robolectric.buildActivity(permissionAccessActivity.class).setup().get();

        onboarding.findViewById(R.id.accept_license).performClick();
        // The role request is an activity started for result. The same intent is answered twice
        // below, first with a refusal and then with a grant.
        Intent request = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
        shadowOf(onboarding).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled request starts nothing and keeps the screen open, so the user can try again.
        assertNull(shadowOf(onboarding).getNextStartedActivity());
        assertFalse(onboarding.isFinishing());

        shadowOf(onboarding).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        // The sync completes outside the main thread, so await runs the main looper and polls the
        // local table for up to ten seconds.
        await(() -> App.getInstance().getSpammerDao().findByNumber("+12025550123") != null);

        // A splash built now goes to the main screen, which shows that the grant also saved the
        // device record that SplashActivityTest switches on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
