/*
 * Takes the start date chosen in the picker opened by DateRangeFragment and writes it into that
 * fragment as the new manual start.
 */
package app.export;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

class StartDateListener implements DatePickerDialog.OnDateSetListener {
    final DateRangeFragment dateRange;

    StartDateListener(DateRangeFragment dateRange) {
        this.dateRange = dateRange;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day replace the current instant, so the time of day is now;
        // clearing presets and setting toggled to -1 marks the range manual.
        Calendar gregorianCalendar = Calendar.getInstance();
        gregorianCalendar.set(Calendar.YEAR, year);
        gregorianCalendar.set(Calendar.MONTH, month);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateRange.savedStart = gregorianCalendar.getTime();
        dateRange.displayStart = (Date) dateRange.savedStart.clone();
        dateRange.updateStartLabel();
        dateRange.setPresetChecked(false, false, false, false, false, false);
        dateRange.toggled = -1;
    }
}
