/*
 * Shows the app's preference screen, built from the settings XML resource.
 */
package com.fenberel.spamblocker.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.fenberel.spamblocker.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences are stored under the keys the XML defines.
        addPreferencesFromResource(R.xml.settings);
    }
}
