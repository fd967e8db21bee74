/*
 * Adapts the shared import screen to blood-pressure data. The chosen files are handed to
 * MeasurementsImporter, which runs on the application context, and its integer list is returned to
 * the base class. The purchase flow and file extension match ExportActivity.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.export.MeasurementsImporter;
import de.nornenex.companion.commons.activities.AbstractImportActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;

import java.io.File;
import java.util.List;

public class ImportActivity extends AbstractImportActivity {

    private ActivityUtils activityUtils;

    public ImportActivity() {
        this.activityUtils = new ActivityUtils(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = activityUtils.onOptionsItemSelected(item);
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    protected List<Integer> importMeasurements(List<File> filesToImport) {
        // Uses a fresh importer on each call. Its result is passed through unchanged.
        return new MeasurementsImporter(getApplicationContext()).importMeasurements(filesToImport);
    }

    @Override
    protected AbstractDatabase createDatabase() {
        return new Database(this);
    }

    @Override
    protected void startPurchaseActivity() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        // Sends the same product id that ExportActivity sends, so one purchase covers both
        // screens.
        intent.putExtra("de.nornenex.companion.commons.purchase.productid", getInAppExImportKey());
        this.startActivity(intent);
    }

    @Override
    protected String getInAppExImportKey() {
        return this.getString(R.string.inapp_eximport);
    }

    @Override
    public String getFileExtensionForPlainText() {
        // Must stay equal to ExportActivity's value so that exported plain-text files are
        // recognised.
        return "bpc";
    }
}
