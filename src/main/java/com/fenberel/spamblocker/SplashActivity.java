/*
 * Launch screen that routes on whether DeviceService has stored info for this device's ANDROID_ID:
 * with none it opens InitializationActivity, otherwise MainActivity.
 */
package com.fenberel.spamblocker;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberel.spamblocker.services.DeviceService;
import com.fenberel.spamblocker.ui.initialization.InitializationActivity;

public class SplashActivity extends AppCompatActivity {
    private final DeviceService _deviceService = new DeviceService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_welcome);

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if(_deviceService.GetDeviceInfo(androidId) == null) {//if there is no saved device id
            startActivity(new Intent(this, InitializationActivity.class));
            // finish removes the splash from the back stack, so Back from the next screen does not
            // return here.
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
