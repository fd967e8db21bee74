/*
 * Runs the details tab of the input screen: date and time through DateTimeFragment, measuring
 * location and position, device, sleep duration and comment. InputActivity calls setMeasurement to
 * show a reading and collectValues to copy the tab's fields into one. setMeasurement only touches
 * views once onCreateView has set rootView; before that it just keeps the reading, which onResume
 * shows after rebuilding the device spinner. For a new reading without sleep of its own, the last
 * sleep ending today is read from a content provider.
 */
package de.nornenex.bloodpressurecompanion.input.gui;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.backup.BackupPreferences;
import de.nornenex.bloodpressurecompanion.R;
import model.Measurement;
import app.measurement.BloodPressureReading;
import app.measurement.MeasurementCodes;
import app.measurement.SleepHistory;
import app.ui.DateTimeFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailsFragment extends DateTimeFragment {
    /**
     * Rebuilt by populateSpinner on each resume and after a missing device is added, so positions
     * are always looked up in the current list.
     */
    private ArrayAdapter<CharSequence> deviceAdapter;
    private TextView dateView;
    private TextView timeView;
    private View rootView;
    private Spinner devicesSpinner;
    /**
     * The reading last handed to setMeasurement, kept so onResume can show it again once the views
     * exist.
     */
    private BloodPressureReading measurement;
    private Spinner positionSpinner;
    private Spinner locationSpinner;
    private ImageView editDevicesImage;
    private EditText hoursEdit;
    private EditText minutesEdit;
    private EditText commentEdit;

    // Reads the duration of the last sleep ending today from the 'Sleep as Android' app, in hours
    private Double readSleepHours() {
        String[] column = new String[] {"startTime", "toTime"};
        Calendar date = Calendar.getInstance();
        // Midnight today.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        Long dayStart = date.getTimeInMillis();
        // Only sleeps that end after midnight today are returned. A sleep from 23:00 yesterday to
        // 06:30 today counts; one that ended yesterday evening does not.
        String selection = "toTime > " + dayStart;

        // Only startTime and toTime are fetched. With no sort order given, rows arrive in the
        // provider's own order.
        CursorLoader loader = new CursorLoader(getActivity(), SleepHistory.HISTORY_URI, column, selection, null, null);
        Cursor cursor;
        try {
            // loadInBackground runs the query on this thread. A missing provider, a denied
            // permission or a null inside the loader is caught and counts as no data.
            cursor = loader.loadInBackground();
        } catch (SQLiteException | SecurityException | NullPointerException e) {
            Log.e(getClass().getSimpleName(), "Can't get sleep data from 'Sleep as Android' app", e);
            return null;
        }
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        // The last row is taken as the sleep to show. Which sleep that is depends on the
        // provider's row order.
        cursor.moveToLast();
        int toTimeColumnIndex = cursor.getColumnIndex("toTime");
        int startTimeColumnIndex = cursor.getColumnIndex("startTime");
        Long toTime = cursor.getLong(toTimeColumnIndex);
        Long startTime = cursor.getLong(startTimeColumnIndex);
        // Long division cuts the span to whole minutes before it becomes hours: 27,060,000 ms
        // gives 451 minutes, so 451 / 60 ≈ 7.52 hours.
        Double hours = Double.valueOf((toTime - startTime) / 1000 / 60) / 60;
        cursor.close();
        return hours;
    }

    @Override
    protected TextView getDateView() {
        return dateView;
    }

    @Override
    protected ImageView getIconView() {
        return editDevicesImage;
    }

    /**
     * What both tabs hold now; the devices manager is handed it and hands it back.
     */
    @Override
    protected Measurement getMeasurement() {
        // collectMeasurement also stores the collected reading as InputActivity's current one, so
        // the activity and this tab agree on what goes out.
        return ((InputActivity) getActivity()).collectMeasurement();
    }

    @Override
    protected TextView getTimeView() {
        return timeView;
    }

    /**
     * With null, the tab shows the current date and time and leaves the spinners, sleep and
     * comment as they are. With a reading, its date and codes are shown.
     */
    @Override
    public void setMeasurement(Measurement measurement) {
        this.measurement = (BloodPressureReading) measurement;

        if (rootView == null) {
            return;
        }

        if (measurement == null) {
            date = new Date();
        } else {
            date = this.measurement.getDate();
        }

        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        timeView.setText(timeFormat.format(date));

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        dateView.setText(dateFormat.format(date));

        if (measurement != null) {
            MeasurementCodes measurementCodes = new MeasurementCodes(getActivity());
            String location = measurementCodes.findLocationByCode(this.measurement.getLocation());
            locationSpinner.setSelection(((ArrayAdapter<CharSequence>) locationSpinner.getAdapter()).getPosition(location));

            String position = measurementCodes.findPositionByCode(this.measurement.getPosition());
            positionSpinner.setSelection(((ArrayAdapter<CharSequence>) positionSpinner.getAdapter()).getPosition(position));

            // A device of "-" means none and leaves the spinner alone. A device not in the saved
            // list is added to it and the spinner rebuilt, so the getPosition call below finds it.
            if (!this.measurement.getDevice().equals("-")) {
                int index = deviceAdapter.getPosition(this.measurement.getDevice());
                if (index < 0) {
                    // The device is appended to the saved names and the whole list saved back, so
                    // it stays offered for later readings too.
                    String[] deviceArray = BackupPreferences.loadSortedDevices(getActivity());
                    List<String> devices = new ArrayList<>(Arrays.asList(deviceArray));
                    devices.add(this.measurement.getDevice());
                    BackupPreferences.saveDevices(getActivity(), devices.toArray(new String[devices.size()]));
                    deviceAdapter = populateSpinner(devicesSpinner, deviceAdapter);
                }
                devicesSpinner.setSelection(deviceAdapter.getPosition(this.measurement.getDevice()));
            }

            // The reading's own sleep, rounded to whole minutes (getDurationMinutes truncates, which
            // would show 1 h 40 as 1 h 39); a reading without one leaves the fields as they are.
            if (this.measurement.getDuration() > 0) {
                long sleepMinutes = Math.round(this.measurement.getDuration() * 60);
                hoursEdit.setText(String.valueOf(sleepMinutes / 60));
                minutesEdit.setText(String.valueOf(sleepMinutes % 60));
            }

            // A comment of "-" stands for none and leaves the comment field unchanged.
            if(!this.measurement.getComment().equals("-")) {
                commentEdit.setText(this.measurement.getComment());
            }
        }

        // Stored sleep data fills in a reading that is not stored yet and has no sleep of its
        // own; an edited reading keeps its own. 7.5 h shows as 7 and 30.
        if (this.measurement == null || this.measurement.getId() == null && this.measurement.getDuration() <= 0) {
            // A null result, from no provider, an error or no matching rows, leaves the sleep
            // fields as they are.
            Double hours = readSleepHours();
            if (hours != null) {
                hoursEdit.setText(String.valueOf(hours.intValue()));
                Double minutes = hours * 60;
                minutes = minutes % 60;
                minutesEdit.setText(String.valueOf(minutes.intValue()));
            }
        }

        ((InputActivity) getActivity()).setDetailsFragment(this);
    }

    /**
     * Writes this tab's date, location, position, device, sleep and comment into the given reading
     * and returns that same object. Each spinner must have a selection, because toString() is
     * called on getSelectedItem().
     */
    public Measurement collectValues(Measurement measurement) {
        BloodPressureReading bpReading = (BloodPressureReading) measurement;
        // The date and time shown and picked on this tab.
        bpReading.setDate(date);
        MeasurementCodes measurementCodes = new MeasurementCodes(getActivity());
        // The spinner texts here are the same kind of text that findLocationByCode and
        // findPositionByCode put into the spinners in setMeasurement.
        measurementCodes.applyLocation(bpReading, locationSpinner.getSelectedItem().toString());
        measurementCodes.applyPosition(bpReading, positionSpinner.getSelectedItem().toString());
        bpReading.setDevice(devicesSpinner.getSelectedItem().toString());

        String hours = hoursEdit.getText().toString();
        String minutes = minutesEdit.getText().toString();

        try {
            // An empty or non-numeric hours or minutes field throws here, and the duration becomes
            // -1. setMeasurement's getDuration() > 0 test then treats that as no sleep.
            bpReading.setDuration(Integer.valueOf(hours), Integer.valueOf(minutes));
        } catch (NumberFormatException e) {
            bpReading.setDuration(-1.00);
        }

        bpReading.setComment(commentEdit.getText().toString().trim());

        return bpReading;
    }

    /**
     * The devices manager hands back the reading it was given; the next onResume shows it on both
     * tabs. A device that the manager removed is no longer selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 with RESULT_OK is the devices manager's answer. Every other result goes
        // to DateTimeFragment.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            BloodPressureReading reading = (BloodPressureReading) intent.getSerializableExtra("measurement");
            // The check runs against the list as the manager left it. Setting "-" keeps
            // setMeasurement from re-adding a deleted device through its missing-device branch.
            if (!Arrays.asList(BackupPreferences.loadSortedDevices(getActivity())).contains(reading.getDevice())) {
                reading.setDevice("-");
            }
            ((InputActivity) getActivity()).setPendingMeasurement(reading);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as measurement outlive a
        // rotation, while onCreateView binds fresh views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound anew on each creation, and setMeasurement tests rootView to know they
        // exist.
        rootView = inflater.inflate(R.layout.fragment_input_details, container, false);
        dateView = (TextView) rootView.findViewById(R.id.textview_date);
        timeView = (TextView) rootView.findViewById(R.id.textview_time);
        editDevicesImage = (ImageView) rootView.findViewById(R.id.imageview_edit_devices);
        positionSpinner = (Spinner) rootView.findViewById(R.id.positionSpinner);
        locationSpinner = (Spinner) rootView.findViewById(R.id.measurementLocationSpinner);
        hoursEdit = (EditText) rootView.findViewById(R.id.sleepHourEditText);
        minutesEdit = (EditText) rootView.findViewById(R.id.sleepMinutesEditText);
        devicesSpinner = (Spinner) rootView.findViewById(R.id.spinner_devices);
        commentEdit = (EditText) rootView.findViewById(R.id.edittext_comment);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device list is rebuilt before the reading is shown, so a device the manager just
        // added can be selected.
        deviceAdapter = populateSpinner(devicesSpinner, deviceAdapter);
        setMeasurement(measurement);
    }
}
