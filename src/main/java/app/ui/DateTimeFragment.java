/*
 * Base for a screen that edits one Date through date and time pickers and lets the user choose a
 * measurement device in a separate activity. onStart fills the date and time labels from the
 * shared date and sets their clicks to open the pickers. The picker callbacks write back into that
 * same Date object and refresh the labels. Tapping the icon sends the current measurement to the
 * device manager, and its result comes back through onActivityResult into setMeasurement.
 * Subclasses supply the views and the measurement.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.backup.BackupPreferences;
import model.Measurement;
import app.settings.DatePickerFragment;
import app.settings.TimePickerFragment;
import de.nornenex.libproject.bpcwcshared.input.gui.ManualDevicesManagerActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateTimeFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    protected SharedPreferences preferences;
    /**
     * onDateSet and onTimeSet change this object in place rather than replacing it, and it starts
     * as the moment the fragment is constructed.
     */
    protected Date date;

    public DateTimeFragment() {
        date = new Date();
    }

    /**
     * Called from onStart and onDateSet without a null check, so it must return a view by then.
     */
    protected abstract TextView getDateView();

    protected abstract TextView getTimeView();

    protected abstract ImageView getIconView();

    protected abstract void setMeasurement(final Measurement measurement);

    protected abstract Measurement getMeasurement();

    protected ArrayAdapter<CharSequence> populateSpinner(final Spinner spinner, final ArrayAdapter<CharSequence> arrayAdapter) {
        // Device names come from backup preferences, and with none saved the spinner still holds
        // the single placeholder.
        final String[] loadSortedDevices = BackupPreferences.loadSortedDevices(this.getActivity());
        // first entry is a placeholder for "no selection"
        final String[] array = new String[1 + loadSortedDevices.length];
        System.arraycopy(loadSortedDevices, 0, array, 1, loadSortedDevices.length);
        array[0] = "-";
        final ArrayAdapter adapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request code 0 matches the one used when the device manager is started from the icon.
        // Other results go to the superclass.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) this.setMeasurement((Measurement) intent.getSerializableExtra("measurement"));
        else super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Set only in onCreate, so preferences stays null until then.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Seeding the calendar from date keeps the current time of day. Month is zero-based, as in
     * both DatePicker and Calendar.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // setTime keeps the same Date instance that onStart's click handlers pass to the pickers.
        date.setTime(instance.getTimeInMillis());

        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getActivity());

        this.getDateView().setText(dateFormat.format(date));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The labels are refilled on every start, so changes made to date while the fragment was
        // stopped show when it returns.
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getActivity());
        this.getDateView().setText(dateFormat.format(this.date));
        this.getDateView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DatePickerFragment.newInstance(DateTimeFragment.this, date).show(DateTimeFragment.this.getFragmentManager(), null);
            }
        });
        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.getActivity());
        this.getTimeView().setText(timeFormat.format(this.date));
        this.getTimeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TimePickerFragment.newInstance(DateTimeFragment.this, date).show(DateTimeFragment.this.getFragmentManager(), null);
            }
        });
        this.getIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(getActivity(), ManualDevicesManagerActivity.class);
                // The measurement goes in as a Serializable extra under "measurement", the same
                // key onActivityResult reads back.
                intent.putExtra("measurement", getMeasurement());
                // Started from the fragment, so the result comes back to its onActivityResult,
                // whose request code 0 must match this one.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        final Calendar instance = Calendar.getInstance();

        instance.setTime(date);
        // Only hour and minute change, so seconds and milliseconds keep whatever date already
        // held, such as those left from construction.
        instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
        instance.set(Calendar.MINUTE, minute);

        date.setTime(instance.getTimeInMillis());

        // Unlike onDateSet, this allows a missing time view, and date is updated either way.
        if (this.getTimeView() != null) {
            final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.getActivity());
            this.getTimeView().setText(timeFormat.format(this.date));
        }
    }
}
