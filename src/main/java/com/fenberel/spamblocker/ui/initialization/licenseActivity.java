/*
 * Shows the license page from the spam REST client's server address in a WebView, with JavaScript
 * turned on. Both the accept button and the up arrow only close the screen; the up arrow also
 * clears the app-wide black number first.
 */
package com.fenberel.spamblocker.ui.initialization;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberel.spamblocker.App;
import com.fenberel.spamblocker.R;

public class licenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        // Enabling both the up indicator and the home button makes the arrow arrive in
        // onOptionsItemSelected as android.R.id.home.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.setTitle(this.getString(R.string.license_title));
        Button agree = findViewById(R.id.accept_license);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting stores nothing; it just returns to the welcome screen.
                licenseActivity.this.finish();
            }
        });
        WebView webPage = findViewById(R.id.webView);
        WebSettings webSettings = webPage.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webPage.loadUrl(App.getInstance().getSpammerRESTClient().getServerUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Resets the shared black-number selection before leaving.
            App.getInstance().setBlackNumber(null);
            this.finish();
        }

        // Still passed to super after finish, so the default handling runs as well.
        return super.onOptionsItemSelected(item);
    }
}
