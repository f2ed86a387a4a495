/*
 * Synchronises the local spammer table with the server and posts reports to it, using
 * HttpURLConnection and JSON. Both public actions queue on one single-thread executor, so they
 * never overlap and run in the order they were called. A sync reads the latest UpdateSpammer date
 * and fetches the spammers reported since then. It then stores them in one transaction, together
 * with a new date one past the newest reported time.
 */
package com.fenberel.spamblocker.rest;

import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.database.entity.Spammer;
import com.fenberel.spamblocker.database.entity.UpdateSpammer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the spam server at the address in the server_url setting. Both calls run on one
 * background thread; a server that is down or answers an error changes nothing.
 */
public class SpammerRESTClient {
    private static final String TAG = "SpammerRESTClient";

    private final App app;
    /**
     * A single thread, so tasks run in order and the DAO calls stay off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SpammerRESTClient(App app) {
        this.app = app;
    }

    /** The server address from the settings; the licence page is its root. */
    public String getServerUrl() {
        // Read on every request, so a changed setting takes effect on the next call.
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getString("server_url", app.getString(R.string.default_server_url));
    }

    /**
     * Stores the spammers reported since the last synchronisation, and records from when the
     * next one asks.
     */
    public void synchronizationDatabase() {
        executor.execute(() -> {
            UpdateSpammer last = app.getUpdateSpammerDao().getLast();
            // 0 on the first run, which asks for every spammer.
            long since = last == null ? 0 : last.date;
            try {
                JSONArray items = new JSONArray(request("GET", "/spammers?since=" + since, null));
                List<Spammer> spammers = new ArrayList<>();
                UpdateSpammer update = new UpdateSpammer();
                // Starts at since, so a batch whose times are all older cannot move the point
                // back.
                update.date = since;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Spammer spammer = new Spammer();
                    spammer.number = item.getString("number");
                    // A missing name gives an empty string. A missing number or time throws
                    // JSONException, and then none of the batch is stored.
                    spammer.name = item.optString("name");
                    spammers.add(spammer);
                    // Example: with since 100 and items at times 150 and 120, the date becomes
                    // 151, just after the newest item.
                    update.date = Math.max(update.date, item.getLong("time") + 1);
                }
                // With an empty answer no row is written, and the next sync asks from the same
                // point.
                if (!spammers.isEmpty()) {
                    // Spammers and the new point are committed together; if either fails, neither
                    // is kept, and the same items are fetched again next time.
                    app.getDatabase().runInTransaction(() -> {
                        app.getSpammerDao().insertAll(spammers);
                        app.getUpdateSpammerDao().insert(update);
                    });
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "Synchronisation failed", e);
            }
        });
    }

    public void reportSpammer(Spammer spammer) {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("number", spammer.number)
                        .put("name", spammer.name);
                // The response body is read and dropped; only a status of 300 or more, or an I/O
                // error, counts as failure.
                request("POST", "/spammers", body.toString());
            } catch (IOException | JSONException e) {
                Log.w(TAG, "Report failed", e);
            }
        });
    }

    /**
     * Returns the response body as UTF-8 text, or throws IOException on a network error or a
     * status of 300 or more.
     */
    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                // Only a request with a body sends one; setDoOutput allows getOutputStream to be
                // used.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A 3xx status that reaches this check counts as failure, like a 4xx or 5xx.
            if (connection.getResponseCode() >= 300) {
                throw new IOException(method + " " + path + ": " + connection.getResponseCode());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two reads stays intact.
            return text.toString("UTF-8");
        } finally {
            // In finally, so the connection is released after an error status or exception too.
            connection.disconnect();
        }
    }
}
