package app.backup.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.backup.BackupPreferences;
import res.AppStrings;
import res.AppXml;

/**
 * MQTT broker settings. The checkbox enables or disables every other field.
 */
public class MqttSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CheckBoxPreference enabledPref;
    private EditTextPreference serverPref;
    private EditTextPreference portPref;
    private EditTextPreference userPref;
    private EditTextPreference topicPref;
    private EditTextPreference passwordPref;
    private SharedPreferences prefs;

    /**
     * Summaries are overwritten only when the text is non-empty, so empty fields keep the summary
     * from the XML. The password summary is a fixed mask and never reveals the password or its
     * length. The port summary comes from a BackupPreferences helper, which supplies a value even
     * when nothing is stored; the user summary is the stored user name.
     */
    private void updateSummaries() {
        boolean enabled = enabledPref.isChecked();
        serverPref.setEnabled(enabled);
        portPref.setEnabled(enabled);
        userPref.setEnabled(enabled);
        topicPref.setEnabled(enabled);
        passwordPref.setEnabled(enabled);
        if (serverPref.getText() != null && !serverPref.getText().isEmpty()) {
            serverPref.setSummary(serverPref.getText());
        }
        portPref.setSummary(BackupPreferences.getMqttPort(getActivity(), prefs));
        userPref.setSummary(BackupPreferences.getMqttUser(getActivity(), prefs));
        if (topicPref.getText() != null && !topicPref.getText().isEmpty()) {
            topicPref.setSummary(topicPref.getText());
        }
        if (passwordPref.getText() != null && !passwordPref.getText().isEmpty()) {
            passwordPref.setSummary("*****");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppXml.MQTT_SETTINGS);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        enabledPref = (CheckBoxPreference) findPreference(getString(AppStrings.MQTT_ENABLED_KEY));
        serverPref = (EditTextPreference) findPreference(getString(AppStrings.SERVER_KEY));
        portPref = (EditTextPreference) findPreference(getString(AppStrings.PORT_KEY));
        userPref = (EditTextPreference) findPreference(getString(AppStrings.USER_KEY));
        topicPref = (EditTextPreference) findPreference(getString(AppStrings.TOPIC_KEY));
        passwordPref = (EditTextPreference) findPreference(getString(AppStrings.PASSWORD_KEY));
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummaries();
        // Summaries are refreshed before registering, because changes made while paused were not
        // delivered.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        updateSummaries();
    }

}
