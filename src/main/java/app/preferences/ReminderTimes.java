package app.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Calendar;

import de.nornenex.bloodpressurecompanion.R;

/**
 * The start times of the four times of day, stored as milliseconds since midnight. The defaults
 * are those of the main version's analysis: night from 0:00, morning from 7:00, afternoon from
 * 13:00 and evening from 19:00.
 */
public final class ReminderTimes {

    private static final long HOUR = 60 * 60 * 1000L;

    private ReminderTimes() {
    }

    public static long toMillisOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * HOUR + calendar.get(Calendar.MINUTE) * 60 * 1000L
                + calendar.get(Calendar.SECOND) * 1000L + calendar.get(Calendar.MILLISECOND);
    }

    private static long getTime(Context context, int key, int defaultHour) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(key), defaultHour * HOUR);
    }

    public static long getMorningTime(Context context) {
        return getTime(context, R.string.preferences_morning_key, 7);
    }

    public static long getAfternoonTime(Context context) {
        return getTime(context, R.string.preferences_afternoon_key, 13);
    }

    public static long getEveningTime(Context context) {
        return getTime(context, R.string.preferences_evening_key, 19);
    }

    public static long getNightTime(Context context) {
        return getTime(context, R.string.preferences_night_key, 0);
    }
}
