/*
 * Top-level settings screen that opens the MQTT and automatic backup sub-screens. Clicking either
 * of the two preferences replaces the settings container's content with a new sub-screen. The
 * transaction is added to the back stack, so Back returns here, and returning true marks the click
 * as handled.
 */
package app.backup.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import res.AppIds;
import res.AppStrings;
import res.AppXml;

public class MainSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppXml.MAIN_SETTINGS);

        Preference pref = findPreference(getString(AppStrings.MQTT_ENABLED_KEY));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                // A new fragment instance is created on every click.
                getFragmentManager().beginTransaction().replace(AppIds.SETTINGS_CONTAINER, new MqttSettingsFragment())
                        .addToBackStack(null).commit();
                return true;
            }
        });

        pref = findPreference(getString(AppStrings.AUTO_BACKUP_KEY));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                getFragmentManager().beginTransaction().replace(AppIds.SETTINGS_CONTAINER, new AutoBackupSettingsFragment())
                        .addToBackStack(null).commit();
                return true;
            }
        });
    }
}
