/*
 * Supplies the blood pressure parts of the generic entry list screen: a MeasurementDatabase as
 * data source, entries from findAll with the DESC option, rows from BloodPressureListAdapter, and
 * InputActivity for adding. The casts in loadEntries and saveEntry rely on dataSource being the
 * MeasurementDatabase created here.
 */
package bloodpressure.list;

import android.app.Activity;
import android.content.Intent;

import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;

import java.util.List;

import app.measurement.BloodPressureReading;
import model.Measurement;
import storage.BackupStore;
import storage.MeasurementDatabase;
import storage.QueryOptions;
import ui.entries.EntryAdapter;
import ui.entries.EntryListFragment;

/**
 * Fragment for showing the history of blood pressure measurements.
 */
public class BloodPressureListFragment extends EntryListFragment {
    @Override
    protected BackupStore createDataSource() {
        return new MeasurementDatabase(getActivity());
    }

    @Override
    protected List<? extends Measurement> loadEntries(BackupStore dataSource) {
        return ((MeasurementDatabase)dataSource).findAll(QueryOptions.DESC);
    }

    @Override
    protected EntryAdapter createAdapter() {
        return new BloodPressureListAdapter(getActivity());
    }

    @Override
    protected void onAddClicked() {
        Intent i = new Intent(getActivity(), InputActivity.class);
        startActivity(i);
    }

    /**
     * Returns the same object, now holding the id that saveMeasurement gave the stored row.
     */
    @Override
    protected Measurement saveEntry(Measurement entry) {
        // clear the id first, so the reading is stored as a new row, then take the new row's id
        entry.setId(null);
        // The entry must be a BloodPressureReading.
        entry.setId(((MeasurementDatabase)dataSource).saveMeasurement((BloodPressureReading) entry));
        return entry;
    }

    @Override
    public void onActivityResult(int code, int resultCode, Intent intent) {
        // Code 11 matches the request code BloodPressureListAdapter uses for the detail screen. On
        // an OK result, a position above 0 goes to showDeletedSnackbar, and a missing extra reads
        // as -1 and shows nothing. Every other result goes to the superclass.
        if(code == 11 && resultCode == Activity.RESULT_OK) {
            int deletedPosition = intent.getIntExtra("position", -1);
            if(deletedPosition > 0) {
                showDeletedSnackbar(deletedPosition);
            }
        } else {
            super.onActivityResult(code, resultCode, intent);
        }
    }
}
