package app.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Simple dialog fragment for showing the Android TimePickerDialog.
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;
    private Date time;

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener onTimeSetListener, Date initialTime) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.listener = onTimeSetListener;
        fragment.time = initialTime;

        return fragment;
    }

    /**
     * Recreated by the system (after a rotation, say), the dialog has lost the time and listener
     * that its factory gave it, so it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (time == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(), listener, hour, minute,
                                    DateFormat.is24HourFormat(getActivity()));
    }
}
