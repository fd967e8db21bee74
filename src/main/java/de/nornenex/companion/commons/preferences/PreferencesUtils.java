package de.nornenex.companion.commons.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import de.nornenex.companion.commons.R;

import java.util.Calendar;

/**
 * This class helps with useful methods goes with preferences.
 *
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
        //Prevent instances
    }

    /**
     * Adds entries and entry values to the given {@link ListPreference} and sets its default
     * value and summary.
     *
     * @param c Application Context
     * @param firstDayOfWeekPref {@link ListPreference} for the "first day of week" entry
     *
     * @return the given {@link ListPreference}
     */
    public static final ListPreference setupFirstDayOfWeekListPreference(final Context c,
                                                                   final ListPreference
                                                                           firstDayOfWeekPref) {

        // Add entries
        final CharSequence[] entries = {
                String.format(c.getString(R.string.preferences_firstdayofweek_entry_default),
                              DateUtils.getDayOfWeekString(
                                      Calendar.getInstance().getFirstDayOfWeek(),
                                      DateUtils.LENGTH_LONG)),
                c.getString(R.string.monday),
                c.getString(R.string.sunday)};

        // Entries and entry values are matched by index. Index 0 is "default", labelled with the
        // locale's own first day of the week.
        firstDayOfWeekPref.setEntries(entries);

        // Add entry values
        final CharSequence[] entryValues = {"default", String.valueOf(Calendar.MONDAY),
                String.valueOf(Calendar.SUNDAY)};

        // The stored values are Calendar constants written as strings: "2" for MONDAY and "1" for
        // SUNDAY. The default value and the summary both use index 0, so the summary shows the
        // default entry whatever value is stored.
        firstDayOfWeekPref.setEntryValues(entryValues);

        // Set default value
        firstDayOfWeekPref.setDefaultValue(entryValues[0]);

        // Set summary to the default entry
        firstDayOfWeekPref.setSummary(entries[0]);

        return firstDayOfWeekPref;
    }

    /**
     * Retrieves the value of
     * {@code @string/preferences_firstdayofweek_key} from {@code SharedPreferences}.
     * Possible values are {@code "default"}, {@link Calendar#MONDAY} and
     * {@link Calendar#SUNDAY}.
     *
     * @param c Application Context
     *
     * @return {@code MONDAY} or {@code SUNDAY}; When value was {@code "default"} or not set it
     * returns the value of {@code Calendar.getInstance().getFirstDayOfWeek();}
     */
    public static final int getFirstDayOfWeekFroPreferences(final Context c) {

        int firstDayOfTheWeek;
        try {
            // If nothing is stored, the fallback is the locale's first day as a string, which
            // parses as a number. A stored "default" does not parse and is handled in the catch
            // block.
            firstDayOfTheWeek = Integer.valueOf(PreferenceManager
                                                    .getDefaultSharedPreferences(c)
                                                    .getString(c.getString(R.string
                                                                         .preferences_firstdayofweek_key),
                                                               String.valueOf(Calendar.getInstance()
                                                                                      .getFirstDayOfWeek
                                                                                              ()
                                                                             ))
            );
        }
        catch (NumberFormatException e) {
            // Occurs when the stored value is "default"; the locale's first day of week is used.
            firstDayOfTheWeek = Calendar.getInstance().getFirstDayOfWeek();
        }

        return firstDayOfTheWeek;
    }


}
