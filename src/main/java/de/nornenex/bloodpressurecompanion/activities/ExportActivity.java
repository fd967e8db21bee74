/*
 * Adapts the shared export screen to blood-pressure data. It supplies the Database, an exporter
 * for the chosen options and document type, and the plain-text file extension. The paid
 * export/import product id comes from a string resource. When a purchase is needed, that id is
 * passed to PurchaseActivity.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.export.MeasurementsExporter;
import de.nornenex.companion.commons.activities.AbstractExportActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter;
import de.nornenex.companion.commons.data.export.ExportOptions;

public class ExportActivity extends AbstractExportActivity {

    private ActivityUtils activityUtils;

    public ExportActivity() {
        this.activityUtils = new ActivityUtils(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = activityUtils.onOptionsItemSelected(item);
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    protected AbstractDatabase createDatabase() {
        return new Database(this);
    }

    @Override
    protected void startPurchaseActivity() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        // The product id travels as an extra so the purchase screen can offer this specific
        // extension.
        intent.putExtra("de.nornenex.companion.commons.purchase.productid", getInAppExImportKey());
        this.startActivity(intent);
    }

    @Override
    protected AbstractMeasurementsExporter createtMeasurementsExporter(ExportOptions exportOptions, AbstractMeasurementsExporter.DocumentType documentType) {
        // Each call builds a new exporter bound to this activity and to the given options and
        // document type.
        return new MeasurementsExporter(this, exportOptions, documentType);
    }

    @Override
    protected String getInAppExImportKey() {
        return this.getString(R.string.inapp_eximport);
    }

    @Override
    public String getFileExtensionForPlainText() {
        // The same extension is returned by ImportActivity, so files exported as plain text can be
        // imported again.
        return "bpc";
    }
}
