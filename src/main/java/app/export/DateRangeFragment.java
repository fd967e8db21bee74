/*
 * Lets the user choose the export date range and format. It keeps two ranges: the saved one, set
 * only by the date pickers and persisted, and the displayed one, which getStartDate and getEndDate
 * hand to the export. Six preset toggles fill the displayed range; unchecking the active preset
 * copies the saved range back, and toggled records the active preset or -1 for the manual range.
 * State is read from default SharedPreferences in onCreate, reapplied through restoreSelection
 * once the views exist, and written on pause and whenever the format spinner changes.
 */
package app.export;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import storage.BackupStore;
import date.DateRange;
import date.DateRanges;
import app.report.ReportExporter;
import de.nornenex.bloodpressurecompanion.R;
import app.settings.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;

public class DateRangeFragment extends Fragment {
    /**
     * Manual range from the pickers; displayStart and displayEnd are always separate objects, so
     * presets that call setTime on them leave this range intact.
     */
    Date savedStart;
    private Date savedEnd;
    Date displayStart;
    private Date displayEnd;
    protected View rootView;
    private TextView startLabel;
    private TextView endLabel;
    /**
     * Index into presetButtons of the active preset, or -1 when the displayed range is the saved
     * manual one.
     */
    int toggled;

    /**
     * Export format numbered 1 to 3 as in startExport; the spinner shows it zero-based.
     */
    private int format = 1;

    private ExportOptionsFragment optionsFragment;

    /**
     * Slot order: 0 year to date, 1 last 14 days, 2 last 7 days, 3 last 28 days, 4 last 52 weeks,
     * 5 all readings; filled in onCreateView.
     */
    private ToggleButton[] presetButtons = new ToggleButton[6];
    private SharedPreferences prefs;

    private BackupStore store;

    private void onLast14DaysClick(View view) {
        this.applyLast14Days();
    }

    private void onLast7DaysClick(View view) {
        this.applyLast7Days();
    }

    private void onLast28DaysClick(View view) {
        this.applyLast28Days();
    }

    private void onLast52WeeksClick(View view) {
        this.applyLast52Weeks();
    }

    private void onAllClick(View view) {
        this.applyAll();
    }

    /**
     * Each preset handler reads its button after the click, when a ToggleButton has already
     * flipped itself: a newly checked button computes its range, and a button just unchecked falls
     * back to the saved range. All spans from the store's first timestamp to now, or starts now
     * too when the store is empty.
     */
    private void applyAll() {
        final boolean overrule = presetButtons[5].isChecked();
        if (overrule) {
            if (store.count() == 0L) {
                displayStart = new Date();
            } else {
                displayStart.setTime(store.getFirstTimestamp());
            }
            displayEnd = new Date();
            toggled = 5;
        }
        // restoreSavedRange runs in both cases because it also redraws the labels;
        // setPresetChecked then leaves at most this button checked.
        restoreSavedRange(!overrule);
        setPresetChecked(false, false, false, false, false, overrule);
    }

    /**
     * When saved is true, clones the manual range into the display and marks no preset active;
     * labels are refreshed either way.
     */
    private void restoreSavedRange(boolean saved) {
        if (saved) {
            displayStart = (Date) savedStart.clone();
            displayEnd = (Date) savedEnd.clone();
            toggled = -1;
        }
        updateStartLabel();
        updateEndLabel();
    }

    private void applyLast7Days() {
        final boolean overrule = presetButtons[2].isChecked();
        if (overrule) {
            final DateRange dateRange = DateRanges.last7(getActivity());
            displayStart.setTime(dateRange.getStart());
            displayEnd.setTime(dateRange.getEnd());
            toggled = 2;
        }
        restoreSavedRange(!overrule);
        setPresetChecked(false, overrule, false, false, false, false);
    }

    private void applyLast28Days() {
        final boolean overrule = this.presetButtons[3].isChecked();
        if (overrule) {
            final DateRange dateRange = DateRanges.last28(getActivity());
            displayStart.setTime(dateRange.getStart());
            displayEnd.setTime(dateRange.getEnd());
            toggled = 3;
        }
        restoreSavedRange(!overrule);
        setPresetChecked(false, false, false, overrule, false, false);
    }

    private void applyLast14Days() {
        final boolean overrule = this.presetButtons[1].isChecked();
        if (overrule) {
            final DateRange dateRange = DateRanges.last14(getActivity());
            displayStart.setTime(dateRange.getStart());
            displayEnd.setTime(dateRange.getEnd());
            toggled = 1;
        }
        restoreSavedRange(!overrule);
        setPresetChecked(false, false, overrule, false, false, false);
    }

    private void applyLast52Weeks() {
        final boolean overrule = this.presetButtons[4].isChecked();
        if (overrule) {
            final DateRange dateRange = DateRanges.last52(getActivity());
            displayStart.setTime(dateRange.getStart());
            displayEnd.setTime(dateRange.getEnd());
            toggled = 4;
        }
        restoreSavedRange(!overrule);
        setPresetChecked(false, false, false, false, overrule, false);
    }

    private void applyYearToDate() {
        final boolean overrule = this.presetButtons[0].isChecked();
        if (overrule) {
            final DateRange dateRange = DateRanges.yearToDate(getActivity());
            displayStart.setTime(dateRange.getStart());
            displayEnd.setTime(dateRange.getEnd());
            toggled = 0;
        }
        restoreSavedRange(!overrule);
        setPresetChecked(overrule, false, false, false, false, false);
    }

    /**
     * Persists the manual range and the active preset, not the displayed range, which
     * restoreSelection recomputes from the preset on the next creation. commit writes
     * synchronously.
     */
    protected void saveState() {
        SharedPreferences.Editor e = prefs.edit();

        e.putLong("de.nornenex.bloodpressurecompanion.startdate", savedStart.getTime());
        e.putLong("de.nornenex.bloodpressurecompanion.enddate", savedEnd.getTime());
        e.putInt("de.nornenex.bloodpressurecompanion.toggled", toggled);

        e.commit();
    }

    /**
     * Shows the abbreviated weekday, a comma, then the date in the user's locale date format.
     */
    private void updateEndLabel() {
        endLabel.setText(android.text.format.DateFormat.format("E, ", displayEnd) + DateFormat.getDateFormat(
                        getActivity()).format(displayEnd));
    }

    final void updateStartLabel() {
        startLabel.setText(android.text.format.DateFormat.format("E, ", displayStart) +
                        DateFormat.getDateFormat(getActivity()).format(displayStart));
    }

    /**
     * Checks the persisted preset first so that its apply method sees it checked and recomputes its
     * range. With -1, the saved manual range copied in onCreate stays shown.
     */
    private void restoreSelection() {
        if (toggled != -1) {
            presetButtons[toggled].setChecked(true);
        }
        switch (toggled) {
            case 0:
                applyYearToDate();
                break;
            case 1:
                applyLast14Days();
                break;
            case 2:
                applyLast7Days();
                break;
            case 3:
                applyLast28Days();
                break;
            case 4:
                applyLast52Weeks();
                break;
            case 5:
                applyAll();
                break;
        }
    }

    /**
     * The arguments are not in button order. yearToDate drives button 0, last14 button 1, last7 button 2,
     * last28 button 3, last52 button 4 and all button 5. Passing all false leaves no preset
     * checked.
     */
    final void setPresetChecked(boolean yearToDate, boolean last7, boolean last14, boolean last28, boolean last52, boolean all) {
        presetButtons[0].setChecked(yearToDate);
        presetButtons[2].setChecked(last7);
        presetButtons[1].setChecked(last14);
        presetButtons[3].setChecked(last28);
        presetButtons[4].setChecked(last52);
        presetButtons[5].setChecked(all);
    }

    /**
     * The picker opens on the displayed start; StartDateListener stores the choice as the new
     * manual start.
     */
    private void onStartLabelClick(View view) {
        DatePickerFragment.newInstance(new StartDateListener(this), displayStart).show(getFragmentManager(), null);
    }

    private void onEndDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The calendar starts at the current instant and only year, month and day are replaced, so
        // the stored end keeps the current time of day. Picking an end makes the range manual:
        // both end dates take the pick, every preset is unchecked and toggled becomes -1.
        Calendar gregorianCalendar = Calendar.getInstance();
        gregorianCalendar.set(Calendar.YEAR, year);
        gregorianCalendar.set(Calendar.MONTH, month);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        savedEnd = gregorianCalendar.getTime();
        displayEnd = (Date) savedEnd.clone();
        updateEndLabel();
        setPresetChecked(false, false, false, false, false, false);
        toggled = -1;
    }

    private void onEndLabelClick(View view) {
        DatePickerFragment.newInstance(this::onEndDateSet, displayEnd).show(getFragmentManager(), null);
    }

    private void onYearToDateClick(View view) {
        this.applyYearToDate();
    }

    public Date getEndDate() {
        return displayEnd;
    }

    protected int getFormat() {
        return format;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        format = prefs.getInt("de.nornenex.bloodpressurecompanion.format", format);
        if (format != 1 && format != 2) {
            format = 1;
            prefs.edit().putInt("de.nornenex.bloodpressurecompanion.format", format).commit();
        }
        // Missing dates default to the current instant.
        savedStart = new Date(prefs.getLong("de.nornenex.bloodpressurecompanion.startdate", new Date().getTime()));
        displayStart = (Date) savedStart.clone();

        savedEnd = new Date(prefs.getLong("de.nornenex.bloodpressurecompanion.enddate", new Date().getTime()));
        displayEnd = (Date) savedEnd.clone();
        // Without a stored preset the fragment starts on 5, the all-readings preset.
        toggled = prefs.getInt("de.nornenex.bloodpressurecompanion.toggled", 5);

        // Requires a BaseExportActivity host; the options fragment is refreshed when the format
        // changes, and the store serves the all-readings preset.
        optionsFragment = ((BaseExportActivity) getActivity()).getOptionsFragment();

        store = ((BaseExportActivity) getActivity()).getStore();

        // A retained instance keeps these fields across configuration changes and onCreate is not
        // called again for it, so the preferences are read once per instance.
        setRetainInstance(true);
    }

    public Date getStartDate() {
        return displayStart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_date_range, container, false);
        Spinner formatSpinner = (Spinner) rootView.findViewById(R.id.format_spinner);
        // setSelection runs before the listener is attached; the listener's comparison also
        // ignores reports of the format already held.
        formatSpinner.setSelection(ReportExporter.toZeroBased(format));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // On a real change: save the range, store the new format at once, and call both
                // fragments' onResume directly so the options tab shows or hides its graphics
                // section for the new format.
                if (format != ReportExporter.toOneBased(i)) {
                    saveState();
                    format = ReportExporter.toOneBased(i);
                    prefs.edit().putInt("de.nornenex.bloodpressurecompanion.format", format).commit();
                    optionsFragment.onResume();
                    onResume();
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        startLabel = (TextView) rootView.findViewById(R.id.start_date);
        updateStartLabel();
        startLabel.setOnClickListener(this::onStartLabelClick);
        endLabel = (TextView) rootView.findViewById(R.id.end_date);
        updateEndLabel();
        endLabel.setOnClickListener(this::onEndLabelClick);
        presetButtons[0] = (ToggleButton) rootView.findViewById(R.id.preset_0);
        presetButtons[0].setOnClickListener(this::onYearToDateClick);
        presetButtons[1] = (ToggleButton) rootView.findViewById(R.id.preset_1);
        presetButtons[1].setOnClickListener(this::onLast14DaysClick);
        presetButtons[2] = (ToggleButton) rootView.findViewById(R.id.preset_2);
        presetButtons[2].setOnClickListener(this::onLast7DaysClick);
        presetButtons[3] = (ToggleButton) rootView.findViewById(R.id.preset_3);
        presetButtons[3].setOnClickListener(this::onLast28DaysClick);
        presetButtons[4] = (ToggleButton) rootView.findViewById(R.id.preset_4);
        presetButtons[4].setOnClickListener(this::onLast52WeeksClick);
        presetButtons[5] = (ToggleButton) rootView.findViewById(R.id.preset_5);
        presetButtons[5].setOnClickListener(this::onAllClick);

        // Must follow the label and button setup, since the preset handlers update labels and
        // button states.
        restoreSelection();

        return rootView;
    }

    /**
     * Closes the store obtained from the host activity, the same instance the activity holds.
     */
    @Override public void onDestroy() {
        store.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Format and range are persisted on every pause so a later onCreate restores them.
        prefs.edit().putInt("de.nornenex.bloodpressurecompanion.format", format).commit();
        saveState();
    }
}
