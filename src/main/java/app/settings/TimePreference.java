/*
 * Lets the user pick a time of day in a preference dialog and saves it as epoch milliseconds. The
 * dialog view is a TimePicker built in code, filled from the shared calendar when bound. A
 * positive close writes the hour and minute back, refreshes the summary, and persists the value if
 * the change listener agrees. The initial value is read from storage or parsed from a default
 * attribute.
 */
package app.settings;

import app.resourceids.StringIds;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePreference extends DialogPreference {
    private Calendar calendar;
    private TimePicker timePicker = null;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);

        setPositiveButtonText(StringIds.positiveButtonText);
        setNegativeButtonText(StringIds.negativeButtonText);
        calendar = Calendar.getInstance();
    }

    @Override
    public CharSequence getSummary() {
        // calendar is set only after the superclass constructor returns, so any earlier call
        // returns no summary.
        if (calendar == null) {
            return null;
        }

        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getContext());
        return timeFormat.format(new Date(calendar.getTimeInMillis()));
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        this.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected View onCreateDialogView() {
        // A fresh picker is built each time the dialog opens, and the field keeps it for binding
        // and closing.
        this.timePicker = new TimePicker(getContext(), null, 0);
        return this.timePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Only the hour and minute change. For example, picking 7:05 sets HOUR_OF_DAY 7 and
            // MINUTE 5, while the date and seconds stay as they were.
            calendar.set(Calendar.HOUR_OF_DAY, this.timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, this.timePicker.getCurrentMinute());

            setSummary(getSummary());

            // If the listener returns false, calendar and summary hold the new time but it is not
            // saved.
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
            } else {
                // With a default, the persisted value is read as a string, falling back to that
                // default, then parsed as milliseconds.
                calendar.setTimeInMillis(Long.parseLong(getPersistedString((String) defaultValue)));
            }
        } else {
            if (defaultValue == null) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.setTimeInMillis(Long.parseLong((String) defaultValue));
            }
        }

        setSummary(getSummary());
    }
}
