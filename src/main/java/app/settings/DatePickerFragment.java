package app.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

/**
 * Simple dialog fragment for showing the Android DatePickerDialog.
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;
    private Date date;

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener onDateSetListener, Date initialDate) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = onDateSetListener;
        fragment.date = initialDate;

        return fragment;
    }

    /**
     * Recreated by the system (after a rotation, say), the dialog has lost the date and listener
     * that its factory gave it, so it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (date == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }
}
