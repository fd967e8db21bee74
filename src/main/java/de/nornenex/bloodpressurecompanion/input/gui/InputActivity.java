/*
 * Hosts the two-tab input screen for a blood pressure reading, with ValuesFragment on tab 0 and
 * DetailsFragment on tab 1. On resume it picks the reading to show on both tabs, in this order:
 * one held over from a pause or handed back by the devices manager, then one passed in for
 * editing, then a new reading preset from the latest stored one, then none. Saving merges both
 * tabs into the current reading, stores it, returns it as the result, may start backups, and
 * finishes.
 */
package de.nornenex.bloodpressurecompanion.input.gui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;

import app.backup.BackupPreferences;
import de.nornenex.bloodpressurecompanion.R;
import model.Measurement;
import androidx.legacy.app.FragmentPagerAdapter;
import app.measurement.BloodPressureReading;
import storage.MeasurementDatabase;
import sync.SyncPreconditions;
import app.preferences.LocalBpcBackupTask;
import app.preferences.DropboxBpcBackupTask;
import app.ui.TabbedActivity;

public class InputActivity extends TabbedActivity {
    private MeasurementDatabase database;
    /**
     * Replaced through setValuesFragment and setDetailsFragment each time a fragment shows a
     * reading with its views present.
     */
    private ValuesFragment valuesFragment = new ValuesFragment();
    private DetailsFragment detailsFragment = new DetailsFragment();
    /**
     * The reading both tabs write into. collectMeasurement replaces it with the merged result, so
     * an edited reading keeps the fields no tab touches.
     */
    private BloodPressureReading measurement = new BloodPressureReading();
    /**
     * Set by onPause or by DetailsFragment after the devices manager returns. onResume shows it
     * once, clears it, and prefers it over the edit extra.
     */
    private BloodPressureReading pendingMeasurement = null;

    private void saveMeasurement(BloodPressureReading measurement) {
        database.saveMeasurement(measurement);
    }

    private void showMeasurement(Measurement measurement) {
        valuesFragment.showMeasurement(measurement);
        detailsFragment.setMeasurement(measurement);
    }

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        // getItem hands out the held fragment fields, and titles past tab 1 are empty. getCount
        // fixes the pager at two tabs.
        return new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.values);
                    case 1:
                        return getString(R.string.details);
                }
                return "";
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return valuesFragment;
                    case 1:
                        return detailsFragment;
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
    }

    @Override
    protected void closeActivity() {
        // Leaving without saving reports RESULT_CANCELED, with no reading attached.
        setResult(Activity.RESULT_CANCELED);
        super.closeActivity();
    }

    /**
     * Values go in first, then details, into the current reading, so an edited reading keeps its
     * other fields.
     */
    BloodPressureReading collectMeasurement() {
        // Both fragments read their own views, so this needs both views created; onPause checks
        // that before calling it.
        BloodPressureReading measurement = (BloodPressureReading) valuesFragment.collectMeasurement(this.measurement);
        measurement = (BloodPressureReading) detailsFragment.collectValues(measurement);
        this.measurement = measurement;
        return measurement;
    }

    @Override
    public void onSaveSelected() {
        // The same object is saved and returned.
        BloodPressureReading measurement = collectMeasurement();
        saveMeasurement(measurement);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("measurement", measurement);
        setResult(Activity.RESULT_OK, returnIntent);

        // This backup starts whenever the account is authorised, regardless of the auto-backup
        // setting below.
        if (BackupPreferences.isDropboxAuthorized(this, preferences)) {
            new DropboxBpcBackupTask(this, true)
                    .execute();
        }

        // With auto-backup on, the local backup and finish happen only when
        // SyncPreconditions.isMet holds, and otherwise the activity stays open.
        // onRequestPermissionsResult with request code 0 later starts the backup or turns
        // auto-backup off, and finishes either way.
        if (BackupPreferences.isAutoBackupEnabled(this, preferences)) {
            if(SyncPreconditions.isMet(this)) {
                new LocalBpcBackupTask(this).execute();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * DetailsFragment calls this each time it shows a reading with its views present.
     */
    protected void setDetailsFragment(DetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    protected void setValuesFragment(ValuesFragment valuesFragment) {
        this.valuesFragment = valuesFragment;
    }

    /**
     * The reading that the devices manager hands back, with what both tabs held before the trip.
     */
    protected void setPendingMeasurement(BloodPressureReading pendingMeasurement) {
        this.pendingMeasurement = pendingMeasurement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database lives from here until onDestroy closes it. Saving and the latest-reading
        // lookup in onResume both use it.
        database = new MeasurementDatabase(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.activity_input, menu);
       return true;
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied. finish() runs for any request code, not only 0.
        if(requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LocalBpcBackupTask(this).execute();
            } else {
                BackupPreferences.disableAutoBackup(this, preferences);
            }
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // What both tabs hold comes back on resume, as the reading shown first. Before the first
        // layout the tabs have no views yet, and nothing was entered.
        if (valuesFragment.getView() != null && detailsFragment.getView() != null) {
            pendingMeasurement = collectMeasurement();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingMeasurement != null) {
            measurement = pendingMeasurement;
            pendingMeasurement = null;
            showMeasurement(measurement);
        } else if (getIntent() != null && getIntent().getSerializableExtra("de.nornenex.measurement.edit") != null) {
            measurement = (BloodPressureReading) getIntent().getSerializableExtra("de.nornenex.measurement.edit");
            showMeasurement(measurement);
            getSupportActionBar().setTitle(R.string.edit);
        } else {
            BloodPressureReading lastMeasurement = database.findLatest();

            // A new reading takes the stored one's values, location, position and device. Date,
            // sleep and comment are not copied, so DetailsFragment may fill sleep from the sleep
            // provider.
            if (lastMeasurement != null) {
                // Copy the most important values
                measurement = new BloodPressureReading();
                measurement.setSystolic(lastMeasurement.getSystolic());
                measurement.setDiastolic(lastMeasurement.getDiastolic());
                measurement.setPulse(lastMeasurement.getPulse());
                measurement.setLocation(lastMeasurement.getLocation());
                measurement.setPosition(lastMeasurement.getPosition());
                measurement.setDevice(lastMeasurement.getDevice());
                showMeasurement(measurement);
            } else {
                // null makes the wheels show 120, 80 and 70, and the details tab show the current
                // date and time.
                showMeasurement(null);
            }
        }
    }
}
