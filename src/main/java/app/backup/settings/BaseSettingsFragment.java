/*
 * Builds the main preference list from XML and hooks its Dropbox and advanced entries to open, in
 * the shared fragment frame, the screens the subclass creates.
 */
package app.backup.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import app.backup.BackupPreferences;
import de.nornenex.bloodpressurecompanion.R;
import res.AppStrings;

/**
 * The main settings list: the first day of the week, and entries that open the Dropbox and the
 * advanced screens the subclass creates, each with a back-stack entry.
 */
public abstract class BaseSettingsFragment extends PreferenceFragment {

    protected abstract Fragment createDropboxFragment();

    protected abstract Fragment createAdvancedFragment();

    /**
     * Replacing the content frame and adding a back-stack entry lets Back return to this list;
     * returning true reports the click as handled.
     */
    private boolean open(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_fragment, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be added before the findPreference calls below, which would otherwise find
        // nothing.
        addPreferencesFromResource(R.xml.preferences_main);
        // The first-day-of-week key must name a ListPreference in the XML, or this cast fails.
        BackupPreferences.setupFirstDayOfWeekPreference(getActivity(),
                (ListPreference) findPreference(getString(AppStrings.prefKeyFirstDayOfWeek)));
        findPreference(getString(R.string.preferences_dropbox_key))
                .setOnPreferenceClickListener(preference -> open(createDropboxFragment()));
        findPreference(getString(R.string.preferences_advanced_key))
                .setOnPreferenceClickListener(preference -> open(createAdvancedFragment()));
    }
}
