/*
 * Extends the shared settings fragment with the Dropbox and advanced screens it supplies through
 * factory methods. It also wires two preference entries to open the times-of-day screen and the
 * MQTT screen. Both replace the content of frameLayout_fragment, the container PreferencesActivity
 * uses, and push a back stack entry.
 */
package de.nornenex.bloodpressurecompanion.preferences.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;

import app.preferences.DropboxSettingsFragment;
import app.backup.settings.BaseSettingsFragment;
import app.backup.settings.MqttSettingsFragment;
import app.preferences.AdvancedSettingsFragment;
import app.preferences.TimesOfDayFragment;

import de.nornenex.bloodpressurecompanion.R;

public class PreferencesFragment extends BaseSettingsFragment
{

    /**
     * Returns true so the click counts as handled.
     */
    private boolean openTimeOfDayFragment(Preference preference)
    {
        getFragmentManager()
                .beginTransaction()
                .addToBackStack("")
                .replace(R.id.frameLayout_fragment, new TimesOfDayFragment())
                .commit();

        return true;
    }


    /**
     * The experimental entry opens the MQTT settings screen, also reachable back with Back.
     */
    private boolean openExperimentalFragment(Preference preference)
    {
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.frameLayout_fragment, new MqttSettingsFragment())
            .addToBackStack(null)
            .commit();
        return true;
    }


    /**
     * Supplies the Dropbox settings fragment the base class asks for.
     */
    @Override
    protected Fragment createDropboxFragment() {
        return new DropboxSettingsFragment();
    }


    /**
     * Supplies the advanced settings fragment the base class asks for.
     */
    @Override
    protected Fragment createAdvancedFragment() {
        return new AdvancedSettingsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, which must already have set up the preferences with
        // these keys; otherwise findPreference yields null here.
        findPreference(getString(R.string.preferences_timesofday_key))
                .setOnPreferenceClickListener((Preference preference)-> (openTimeOfDayFragment(preference)));

        findPreference(getString(R.string.preferences_experimental_key))
                .setOnPreferenceClickListener((Preference preference)-> (openExperimentalFragment(preference)));
    }
}
