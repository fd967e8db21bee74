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

    public TimeOfDayTimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOfDayTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
