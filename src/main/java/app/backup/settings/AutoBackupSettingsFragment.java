/*
 * Builds the automatic backup settings screen from XML and keeps each field's enabled state and
 * summary in step with the stored values. onCreate looks up the preferences once. onResume
 * refreshes them and starts listening, onPause stops listening, and every change recomputes the
 * whole screen through updateSummaries. Username and password are usable only when the master
 * checkbox is on and the Wi-Fi-only box is also checked.
 */
package app.backup.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import res.AppStrings;
import res.AppXml;

public class AutoBackupSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CheckBoxPreference enabledPref;
    private EditTextPreference intervalPref;
    private ListPreference frequencyPref;
    private CheckBoxPreference wifiOnlyPref;
    private EditTextPreference usernamePref;
    private EditTextPreference passwordPref;
    private SharedPreferences prefs;

    /**
     * Recomputes everything from the current state, so the order of calls never matters.
     * wifiOnlyPref.isEnabled() is read after it was set from the master box. Clearing the master
     * box therefore disables the credentials even while Wi-Fi-only stays checked. Username and
     * password summaries change only for non-empty text, and the password shows a fixed mask.
     */
    private void updateSummaries() {
        boolean enabled = enabledPref.isChecked();
        intervalPref.setEnabled(enabled);
        frequencyPref.setEnabled(enabled);
        wifiOnlyPref.setEnabled(enabled);
        enabled = wifiOnlyPref.isEnabled() && wifiOnlyPref.isChecked();
        usernamePref.setEnabled(enabled);
        passwordPref.setEnabled(enabled);
        intervalPref.setSummary(intervalPref.getText());
        frequencyPref.setSummary(frequencyPref.getValue());
        if (usernamePref.getText() != null && !usernamePref.getText().isEmpty()) {
            usernamePref.setSummary(usernamePref.getText());
        }
        if (passwordPref.getText() != null && !passwordPref.getText().isEmpty()) {
            passwordPref.setSummary("*****");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppXml.AUTO_BACKUP_SETTINGS);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        enabledPref = (CheckBoxPreference) findPreference(getString(AppStrings.AUTO_ENABLED_KEY));
        intervalPref = (EditTextPreference) findPreference(getString(AppStrings.INTERVAL_KEY));
        frequencyPref = (ListPreference) findPreference(getString(AppStrings.FREQUENCY_KEY));
        wifiOnlyPref = (CheckBoxPreference) findPreference(getString(AppStrings.WIFI_ONLY_KEY));
        usernamePref = (EditTextPreference) findPreference(getString(AppStrings.AUTO_USERNAME_KEY));
        passwordPref = (EditTextPreference) findPreference(getString(AppStrings.AUTO_PASSWORD_KEY));
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before registering picks up values changed while the screen was paused, when
        // no listener was attached.
        updateSummaries();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        updateSummaries();
    }

}
