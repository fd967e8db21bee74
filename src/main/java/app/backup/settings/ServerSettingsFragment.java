/*
 * Settings screen with a single text preference whose summary mirrors its stored text. The summary
 * is refreshed on resume and whenever that key changes while the screen is visible.
 */
package app.backup.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import res.AppStrings;
import res.AppXml;

public class ServerSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private EditTextPreference summaryPref;

    /**
     * Leaves the XML summary in place when the text is null or empty.
     */
    protected void updateSummary() {
        if (summaryPref.getText() != null && !summaryPref.getText().isEmpty()) {
            summaryPref.setSummary(summaryPref.getText());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppXml.SERVER_SETTINGS);
        summaryPref = (EditTextPreference) findPreference(getString(AppStrings.SERVER_SUMMARY_KEY));
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummary();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to other keys are ignored. Unlike updateSummary, an emptied value switches to a
        // dedicated empty-value string instead of keeping the old summary.
        if (key.equals(getString(AppStrings.SERVER_SUMMARY_KEY))) {
            if (summaryPref.getText().isEmpty()) {
                summaryPref.setSummary(getString(AppStrings.SERVER_SUMMARY_EMPTY));
            } else {
                summaryPref.setSummary(summaryPref.getText());
            }
        }
    }

}
