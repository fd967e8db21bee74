package app.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.nornenex.bloodpressurecompanion.R;

/**
 * The start times of morning, afternoon, evening and night, which ReminderTimes reads.
 */
public class TimesOfDayFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_times_of_day);
    }
}
