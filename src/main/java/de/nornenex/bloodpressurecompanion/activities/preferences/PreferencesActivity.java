/*
 * Main settings screen, loaded from the prefs XML. Two entries open the add-devices screen and the
 * export screen through explicit intents, and PreferencesUtils prepares the first-day-of-week list
 * in onCreate. While the screen is resumed it listens for preference changes, so the list's
 * summary shows the chosen entry text. The listener is registered in onResume and removed in
 * onPause.
 */
package de.nornenex.bloodpressurecompanion.activities.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.companion.commons.activities.preferences.ExportPreferencesActivity;
import de.nornenex.companion.commons.preferences.PreferencesUtils;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Kept from onCreate so that onResume and the change listener can update its summary.
	 */
	private ListPreference firstDayOfWeekPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs);

		// attach Listener to add preferences activity
		Preference addPref = findPreference(getString(R.string.preferences_add_key));
		addPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference pref) {

				Intent openAddPrefs = new Intent(pref.getContext(),
						AddPreferencesActivity.class);
				startActivity(openAddPrefs);
				return true;
			}
		});

		// attach Listener to export preferences activity
		Preference exportPref = findPreference(getString(R.string.preferences_export_key));
		exportPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference pref) {

						Intent openExportPrefs = new Intent(pref.getContext(),
								ExportPreferencesActivity.class);
						startActivity(openExportPrefs);
						return true;
					}
				});

		// create list preferences for first day of week preference
		firstDayOfWeekPref = (ListPreference) findPreference(getString(R.string.preferences_firstdayofweek_key));
		// The helper's return value replaces the field, so later summary updates act on the
		// preference it returns.
		firstDayOfWeekPref = PreferencesUtils.setupFirstDayOfWeekListPreference(getApplicationContext(), firstDayOfWeekPref);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// set entry text as summary of list preference
		if (firstDayOfWeekPref.getEntry() != null)
			firstDayOfWeekPref.setSummary(firstDayOfWeekPref.getEntry());

		// Registered here and unregistered in onPause, so changes are handled only while the
		// screen is in front. The summary set just above covers the value as it stood on entry.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {

		// Only the first-day-of-week key updates the summary, and other changed keys are ignored.
		// getEntry gives the display text that matches the newly stored value.
		if (key.equals(getString(R.string.preferences_firstdayofweek_key)))
			firstDayOfWeekPref.setSummary(firstDayOfWeekPref.getEntry());
	}
}
