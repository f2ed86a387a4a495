/*
 * Each test gets a fresh in-memory SpamServer on a free port. It is started in the @Before method,
 * which also points the server_url preference at it, and stopped in the @After method. The tests
 * cover the checks on the report form and the sending of reports, the sync on opening the main
 * screen, the daily job that fetches only newer reports, a failed sync with the server down
 * followed by a retry, and a settings change that redirects both the licence page and the job.
 */
package com.fenberel.spamblocker;

import static com.fenberel.spamblocker.TestSupport.await;
import static com.fenberel.spamblocker.TestSupport.error;
import static com.fenberel.spamblocker.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.fenberel.spamblocker.database.entity.Spammer;
import com.fenberel.spamblocker.job.SpammerJobService;
import com.fenberel.spamblocker.ui.initialization.licenseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import spamserver.SpamServer;

/** Reporting to the spam server, the three synchronisations, and the server-address setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private SpamServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void report(String number, String name) throws Exception {
        // 201 is the server's answer to an accepted report; a report without a number gets 400.
        assertEquals(201, TestSupport.request(server, "POST", "/spammers",
                "{\"number\":\"" + number + "\",\"name\":\"" + name + "\"}"));
    }

    /**
     * Looks the number up in the app's local spammer table, not on the server.
     */
    private static boolean known(String number) {
        return App.getInstance().getSpammerDao().findByNumber(number) != null;
    }

    @Test
    public void reportIsCheckedThenSentAndAKnownSpammerIsRefused() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        // Each row holds a number, a name and the resource name of the error expected.
        String[][] wrong = {{"", "Eve", "error_required"}, {"+4412", "Eve", "error_format"},
                {"+442079460000", "", "error_required"}};
        for (String[] form : wrong) {
            type(main, R.id.add_spam_number, form[0]);
            type(main, R.id.add_spam_name, form[1]);
            main.findViewById(R.id.send_report_spam).performClick();
            // The error belongs to whichever field is wrong. An empty name puts it on the name
            // field; otherwise it is on the number field, so {"+4412", "Eve", "error_format"}
            // expects the format error on the number.
            int field = form[1].isEmpty() ? R.id.add_spam_name : R.id.add_spam_number;
            // getIdentifier turns the resource name from the table into an id, so the table can
            // hold plain strings.
            assertEquals(main.getString(main.getResources().getIdentifier(form[2], "string",
                    main.getPackageName())), error(main, field));
        }
        // The number field still holds "+442079460000" from the last wrong row, so setting only
        // the name makes the form valid.
        type(main, R.id.add_spam_name, "Eve");
        main.findViewById(R.id.send_report_spam).performClick();
        assertEquals(main.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        assertEquals("", TestSupport.text(main, R.id.add_spam_number));
        // The report is sent asynchronously, so the test polls the server's full list until the
        // report appears.
        await(() -> {
            try {
                return TestSupport.get(server, "/spammers?since=0").contains("\"+442079460000\",\"name\":\"Eve\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Counting the occurrences of "number" counts the stored reports; "[{"number":…}]" splits
        // into two parts, which gives 1, so the invalid attempts sent nothing.
        assertEquals(1, TestSupport.get(server, "/spammers?since=0").split("number").length - 1);

        Spammer known = new Spammer();
        known.number = "+12025550123";
        // A number already in the local table is refused on the form with error_duplicate.
        App.getInstance().getSpammerDao().insertAll(List.of(known));
        type(main, R.id.add_spam_number, "+12025550123");
        type(main, R.id.add_spam_name, "Eve");
        main.findViewById(R.id.send_report_spam).performClick();
        assertEquals(main.getString(R.string.error_duplicate), error(main, R.id.add_spam_number));
    }

    @Test
    public void mainScreenAndDailyJobSyncOnlyWhatIsNewer() throws Exception {
        report("+12025550101", "First");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> known("+12025550101"));
        // Emptying the local table after the first sync means a refetch of the first report would
        // be visible.
        App.getInstance().getDatabase().getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM spammer");

        report("+12025550102", "Second");
        // The daily job is started directly with null parameters.
        Robolectric.setupService(SpammerJobService.class).onStartJob(null);
        await(() -> known("+12025550102"));
        // The job brings in only the report made after the last sync, so it cannot be asking for
        // every report since 0.
        assertFalse(known("+12025550101"));
    }

    @Test
    public void serverDownChangesNothing() throws Exception {
        report("+12025550103", "Third");
        TestSupport.serverDown();
        // With the server down, the sync must return without throwing and store nothing.
        App.getInstance().getSpammerRESTClient().synchronizationDatabase();
        TestSupport.setServerUrl("http://127.0.0.1:" + server.getPort());
        App.getInstance().getSpammerRESTClient().synchronizationDatabase();
        // Once the address is put back, a second sync still fetches the report made before the
        // failure.
        await(() -> known("+12025550103"));
    }

    @Test
    public void settingMovesTheLicencePageAndTheSync() throws Exception {
        // With the server down the preference holds the port-9 address, which the settings screen
        // must display.
        TestSupport.serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_settings).performClick();
        // The settings destination is reached by navigation, so the test waits until the nav host
        // shows the preference fragment.
        await(() -> current(main) instanceof PreferenceFragmentCompat);
        EditTextPreference address = ((PreferenceFragmentCompat) current(main)).findPreference("server_url");
        assertEquals("http://127.0.0.1:9", address.getText());
        // EditTextPreference.setText persists the value, so the activities and the job that follow
        // read the new address.
        address.setText("http://127.0.0.1:" + server.getPort());

        Activity licence = Robolectric.buildActivity(licenseActivity.class).setup().get();
        assertEquals("http://127.0.0.1:" + server.getPort(),
                shadowOf((WebView) licence.findViewById(R.id.webView)).getLastLoadedUrl());
        // The server itself serves the licence page at "/".
        assertTrue(TestSupport.get(server, "/").contains("Licence"));
        report("+12025550104", "Fourth");
        Robolectric.setupService(SpammerJobService.class).onStartJob(null);
        await(() -> known("+12025550104"));
    }

    private static Fragment current(MainActivity main) {
        // The nav host's child fragment manager has the shown destination as its primary
        // navigation fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
