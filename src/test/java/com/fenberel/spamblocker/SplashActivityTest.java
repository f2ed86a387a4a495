/*
 * Checks that the splash screen always finishes and routes by the saved device record: a new
 * device goes to InitializationActivity, and one whose record was saved under its ANDROID_ID goes
 * to MainActivity.
 */
package com.fenberel.spamblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.fenberel.spamblocker.services.DeviceService;
import com.fenberel.spamblocker.ui.initialization.InitializationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start: the launcher opens onboarding on a new device and the main screen once it is saved. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent launch() {
        // Building the splash runs its routing at once, so the started intent can be read right
        // away.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newDeviceOpensInitialization() {
        assertEquals(InitializationActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void savedDeviceOpensMainActivity() {
        App app = App.getInstance();
        // Saving the device record with the secure ANDROID_ID is enough for the splash to treat
        // the device as known.
        new DeviceService().InitDeviceInfo(
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
