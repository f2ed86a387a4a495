package com.fenberel.spamblocker.ui.initialization;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberel.spamblocker.R;
import com.fenberel.spamblocker.services.DeviceService;

/**
 * First welcome screen, with three entry points: start onboarding (opens the permission screen),
 * read the license (opens the license screen), or change the language (opens the system locale
 * settings). It does not finish itself, so pressing back on any of those screens returns here.
 */
public class InitializationActivity extends AppCompatActivity {
    private final DeviceService _deviceService = new DeviceService();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_welcome);
        // Assumes the theme supplies an action bar; if getSupportActionBar returns null, this call
        // throws.
        this.getSupportActionBar().hide();
        Button startButton = findViewById(R.id.start_app_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the permission and role step; that screen finishes onboarding and opens
                // MainActivity.
                Intent intent = new Intent(InitializationActivity.this, permissionAccessActivity.class);
                InitializationActivity.this.startActivity(intent);
            }
        });
        TextView licenseOpen = findViewById(R.id.give_availability);
        licenseOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InitializationActivity.this, licenseActivity.class);
                InitializationActivity.this.startActivity(intent);
            }
        });
        var changeLanguage = findViewById(R.id.change_language_content);
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system language settings; a new language takes effect in this app only
                // when its resources are reloaded.
                Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
                InitializationActivity.this.startActivity(intent);
            }
        });
    }

}
