/*
 * Lists every blood-pressure measurement, newest first, in an expandable list view. It plugs this
 * app's Database, icons and activities into the shared list screen. Deleting goes through the
 * Database. Editing and sharing each open another activity and pass the selected measurement as an
 * intent extra. Menu items go to ActivityUtils before the base class.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.widgets.list.ExpandableBPListView;
import de.nornenex.companion.commons.activities.AbstractAddMeasurementActivity;
import de.nornenex.companion.commons.activities.AbstractMeasurementListActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView;

import java.util.List;

public class BloodPressureListActivity extends AbstractMeasurementListActivity {

    private ActivityUtils activityUtils;

    public BloodPressureListActivity() {
        this.activityUtils = new ActivityUtils(this);
    }

    @Override
    protected void onResume() {
        // Both layout ids are passed here before super.onResume, so the content view is set before
        // the base resume logic runs.
        this.setContentView(R.layout.activity_bplist, R.layout.activity_bplist_lefties);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         boolean consumed = activityUtils.onOptionsItemSelected(item);
        // Falls back to the base class only when ActivityUtils did not handle the item.
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    protected AbstractDatabase createDatabase() {
        return new Database(getApplicationContext());
    }

    @Override
    protected List<? extends Measurement> getAllMeasurements(AbstractDatabase database) {
        // The cast relies on the database passed in being the Database from createDatabase. DESC
        // gives the list in descending order.
        return ((Database)database).getAllBloodPressureMeasurements(MeasurementOrder.DESC);
    }

    @Override
    protected void deleteMeasurement(AbstractDatabase database, Measurement measurement) {
        ((Database)database).deleteMeasurement((BloodPressure)measurement);
    }

    @Override
    protected AbstractExpandableMeasurementListView getListView() {
        // The view found under R.id.listview_bp must be an ExpandableBPListView, or this cast
        // throws.
        return (ExpandableBPListView)findViewById(R.id.listview_bp);
    }

    @Override
    protected Drawable getGroupIcon() {
        return this.getResources().getDrawable(R.drawable.ic_measurement_group);
    }

    @Override
    protected Drawable getItemIcon() {
        return this.getResources().getDrawable(R.drawable.ic_measurement_item);
    }

    @Override
    protected void handleEditAction(Measurement measurement) {
        // AddBloodPressureActivity gets the measurement under the shared edit key, so it opens it
        // for editing and does not create a new entry.
        Intent intent = new Intent(this, AddBloodPressureActivity.class);
        intent.putExtra(AbstractAddMeasurementActivity.INTENT_EXTRA_MEASUREMENT_TO_EDIT, measurement);
        this.startActivity(intent);
    }

    @Override
    protected void handleShareAction(Measurement measurement) {
        Intent intent = new Intent(this, ShareActivity.class);
        // This literal key must match the one ShareActivity.getMeasurement reads. Otherwise the
        // share screen falls back to the latest measurement.
        intent.putExtra("de.nornenex.companion.commons.measurement.share", measurement);
        this.startActivity(intent);
    }

    @Override
    public void startAddMeasurementActivity(View view) {
        this.startActivity(new Intent(getApplicationContext(), AddBloodPressureActivity.class));
    }

    @Override
    protected void updateAppWidgets() {
        // Uses a new ActivityUtils instance, not the field, to refresh the app widgets after the
        // list changes.
        new ActivityUtils(this).updateAppWidgets();
    }
}
