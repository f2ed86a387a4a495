/*
 * Static helpers shared by the tests. One group writes the server_url preference that the app
 * reads for every request, or talks to the server over raw HTTP as another user's app would. await
 * steps the main looper until a background result shows up. Others read and fill TextInputLayout
 * fields. The rest stand in for the phone's contact and call-log providers with in-memory SQLite
 * tables and step through the permission dialog and the two pickers. Order matters: continueDialog
 * must follow the click that shows the dialog, and pickContact or pickCall must follow the step
 * that started the picker intent.
 */
package com.fenberel.spamblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.fenberel.spamblocker.ui.selectcalllog.SelectCallLogActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import spamserver.SpamServer;

/** Shared set-up of the tests: the spam server, the phone's providers, and waiting on the app. */
final class TestSupport {
    /** Points the server address at a closed port of this machine. */
    static void serverDown() {
        // ServerTest expects this exact address to appear as the value of the settings field.
        setServerUrl("http://127.0.0.1:9");
    }

    /** Starts the spam server's replacement on a free port and points the setting at it. */
    static SpamServer startServer() throws IOException {
        // Port 0 lets the system choose a free port, which getPort then reads back.
        SpamServer server = new SpamServer(0);
        setServerUrl("http://127.0.0.1:" + server.getPort());
        return server;
    }

    static void setServerUrl(String url) {
        // commit writes synchronously, so the address is stored before the next activity or sync
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("server_url", url).commit();
    }

    /** Sends a request to the server, as another user's app would; returns the status. */
    static int request(SpamServer server, String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setRequestMethod(method);
        // A null body sends the request with no content, as a plain GET.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and returns 4xx statuses without throwing, so callers
        // can assert on a 400.
        return connection.getResponseCode();
    }

    static String get(SpamServer server, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        // getInputStream throws an IOException on an error status, so use this only for paths that
        // succeed.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs the callbacks that background work has posted to the main thread
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a result that arrives on the last
            // pass still counts.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The short sleep gives background threads time to make progress between looper
                // runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String text(Activity activity, int id) {
        // Fails with ClassCastException if the id is not a TextInputLayout; String.valueOf turns
        // the Editable into plain text.
        return String.valueOf(((TextInputLayout) activity.findViewById(id)).getEditText().getText());
    }

    static void type(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        // Returns null when the field shows no error.
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Stands in for a provider of the phone (call log, contacts): one SQLite table, made by the
     * given statements, that answers every query on the authority.
     */
    static void phoneProvider(String authority, String... statements) {
        // Passing null creates an in-memory database, which the provider below keeps in use.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // A new registration on the same authority replaces the earlier one, so each pick starts
        // from its own rows.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                    String sortOrder) {
                // Every query reads the table "rows" whatever the URI, so the statements must
                // create that table, and the columns that are asked for must exist in it.
                return db.query("rows", projection, selection, args, null, null, sortOrder);
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Presses the permission dialog's continue button, granting the permission if asked. */
    static void continueDialog(Activity activity, String permission) {
        // Whether the permission is held is read before the click, because the click may request
        // it.
        boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        // The dialog's continue action is its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Running the looper lets the click's work, such as the permission request or the picker
        // launch, take place before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        if (!granted) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            // Robolectric shows no system dialog, so the permission is granted on the shadow
            // application and the activity's callback is called by hand with the request's own
            // code.
            shadowOf(activity.getApplication()).grantPermissions(permission);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
    }

    /** Answers the contact picker that the activity opened with the stand-in's contact. */
    static void pickContact(Activity activity) {
        // The provider must be registered before the result is delivered, because the activity
        // queries the returned URI while handling it.
        phoneProvider("com.android.contacts",
                "CREATE TABLE rows (display_name TEXT, data1 TEXT)",
                "INSERT INTO rows VALUES ('Alice Spammer', '+44 20 7946 0000')");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertTrue(picker.getAction().equals(Intent.ACTION_PICK));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        // Running the looper lets the result handling posted to the main thread fill the form
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first call in the call-log picker that the activity opened. */
    static void pickCall(Activity activity) {
        // The two calls have different dates; the assertions below expect the later one (2000) in
        // the first position.
        phoneProvider("call_log",
                "CREATE TABLE rows (number TEXT, name TEXT, date INTEGER)",
                "INSERT INTO rows VALUES ('+12025550100', 'Old Caller', 1000)",
                "INSERT INTO rows VALUES ('+12025550199', 'New Caller', 2000)");
        // This is the intent the form started; the picker below is built from it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // As when the process was killed while the picker was shown: no static field is set.
        for (Field field : SelectCallLogActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        Activity picker = Robolectric.buildActivity(SelectCallLogActivity.class, next).setup().get();
        ListView calls = picker.findViewById(R.id.call_logs_list);
        // Both provider rows are listed.
        assertEquals(2, calls.getAdapter().getCount());
        View newest = calls.getAdapter().getView(0, null, calls);
        assertEquals("New Caller", ((TextView) newest.findViewById(R.id.call_log_name)).getText().toString());
        assertEquals("+12025550199", ((TextView) newest.findViewById(R.id.call_log_number)).getText().toString());
        // Choosing position 0 takes the newest call and closes the picker.
        calls.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
    }

    private TestSupport() {
    }
}
