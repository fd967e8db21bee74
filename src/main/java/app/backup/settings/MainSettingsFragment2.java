/*
 * Top-level settings screen that opens sub-screens in place. Each of its four items replaces the
 * fragment container with another fragment and pushes the transaction on the back stack, so
 * popping the stack returns here. The general screen comes from an overridable factory, the
 * categories screen is fixed, and the backup and restore screens come from abstract factories that
 * subclasses supply. The first-day-of-week list is set up through BackupPreferences. Its summary
 * shows the chosen entry and is refreshed on resume and whenever that preference changes while the
 * screen is showing.
 */
package app.backup.settings;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import app.backup.BackupPreferences;

import app.settings.SettingsFragment;

import res.AppIds;
import res.AppStrings;

public abstract class MainSettingsFragment2 extends SettingsFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference listPreference;

    /**
     * A subclass can swap in a different general screen without touching the click handler.
     */
    protected Fragment createGeneralFragment() {
        return new GeneralSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookups rely on super.onCreate having added preferences with these keys; a missing
        // key would make findPreference return null, and the listener call would then throw.
        Preference myPref = findPreference(getString(AppStrings.pref_key_general));
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // replace removes the current screen from the container, and addToBackStack lets a
                // pop bring it back.
                getFragmentManager().beginTransaction()
                        .replace(AppIds.fragment_container,
                                createGeneralFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });

        listPreference = (ListPreference)findPreference(getString(AppStrings.pref_key_first_day_of_week));
        // The returned preference replaces the field, so later summary updates act on whatever
        // setupFirstDayOfWeekPreference hands back.
        listPreference = BackupPreferences.setupFirstDayOfWeekPreference(getActivity(), listPreference);

        Preference categoriesPref = findPreference(getString(AppStrings.pref_key_categories));
        categoriesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getFragmentManager().beginTransaction()
                        .replace(AppIds.fragment_container,
                                new MainSettingsFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });

        Preference restorePref = findPreference(getString(AppStrings.pref_key_restore));
        restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getFragmentManager().beginTransaction()
                        .replace(AppIds.fragment_container,
                                createRestoreFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });

        Preference backupPref = findPreference(getString(AppStrings.pref_key_backup));
        backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getFragmentManager().beginTransaction()
                        .replace(AppIds.fragment_container,
                                createBackupFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener
                (this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getEntry() is null when the stored value matches no entry; in that case the existing
        // summary is kept.
        if (listPreference.getEntry() != null) {
            listPreference.setSummary(listPreference.getEntry());
        }

        // The summary was already brought up to date above, which covers changes made while the
        // listener was unregistered.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener
                (this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(AppStrings.pref_key_first_day_of_week))) {
            // Other keys are ignored; only the first-day-of-week list shows its entry as the
            // summary.
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Each subclass supplies the screens opened by the backup and restore items.
     */
    protected abstract Fragment createBackupFragment();

    protected abstract Fragment createRestoreFragment();
}
