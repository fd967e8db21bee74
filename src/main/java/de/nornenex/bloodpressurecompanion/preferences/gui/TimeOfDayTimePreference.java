package de.nornenex.bloodpressurecompanion.preferences.gui;

import app.preferences.ReminderTimes;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import app.settings.TimePreference;

public class TimeOfDayTimePreference extends TimePreference
{
    public TimeOfDayTimePreference(Context context) {
        this(context, null);
    }


    /**
     * Stores the picked instant as millis of day via ReminderTimes, read through a Calendar in the
     * device's default time zone.
     */
    @Override
    protected boolean persistLong(long value) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        return super.persistLong(ReminderTimes.toMillisOfDay(cal));
    }

    /**
     * The stored start, else the default from the preference screen, is a millis of the day;
     * TimePreference takes an instant, so it gets that time of day today, in whole minutes.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        long millisOfDay = restoreValue ? getPersistedLong(0) : Long.parseLong((String) defaultValue);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, (int) (millisOfDay / 3600000));
        cal.set(Calendar.MINUTE, (int) (millisOfDay / 60000 % 60));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        super.onSetInitialValue(false, String.valueOf(cal.getTimeInMillis()));
    }

    public TimeOfDayTimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOfDayTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
