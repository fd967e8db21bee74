/*
 * Lets the user pick a date in a preference dialog and saves it as epoch milliseconds. The dialog
 * view comes from a layout resource, and its DatePicker is looked up once. Binding fills the
 * picker from the shared calendar, and a positive close writes the picked day back. The initial
 * value is read from storage or parsed from a default attribute.
 */
package app.settings;

import app.resourceids.ViewIds;
import app.resourceids.StringIds;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * An preference for selecting a date, based on {@link android.preference.DialogPreference}.
 */
public class DatePreference extends DialogPreference {
    protected Context context;
    protected Calendar calendar;
    protected DatePicker datePicker = null;

    public DatePreference(Context context) {
        this(context, null);
    }

    public DatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public DatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        calendar = Calendar.getInstance();

        setPositiveButtonText(StringIds.positiveButtonText);
        setNegativeButtonText(StringIds.negativeButtonText);

        setDialogLayoutResource(LayoutIds.datePickerLayout);
    }

    @Override
    public CharSequence getSummary() {
        // calendar is assigned only after the superclass constructor returns, so any call before
        // that gets no summary.
        if (calendar == null) {
            return null;
        }

        java.text.DateFormat dateFormat = DateFormat.getDateFormat(getContext());
        return dateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // datePicker was found in onCreateDialogView, which DialogPreference calls before binding.
        // Both sides count months from zero, so no shift is needed.
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                              calendar.get(Calendar.MONTH),
                              calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setCalendarViewShown(false);
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();

        datePicker = (DatePicker) view.findViewById(ViewIds.datePicker);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Only year, month and day are overwritten, so the time of day already in calendar is
            // kept in the saved milliseconds.
            calendar.set(Calendar.YEAR, datePicker.getYear());
            calendar.set(Calendar.MONTH, datePicker.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

            setSummary(getSummary());

            // The summary has already changed. If the listener returns false, the calendar keeps
            // the new date but nothing is persisted.
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // The default stays a string and is later passed to Long.parseLong, so it must be a plain
        // millisecond count.
        return array.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
            } else {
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
