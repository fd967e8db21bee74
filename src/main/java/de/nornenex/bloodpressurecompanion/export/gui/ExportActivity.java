package de.nornenex.bloodpressurecompanion.export.gui;

import app.export.DateRangeFragment;
import app.export.BaseExportActivity;
import app.report2.ExportTask;
import app.navigation.NavigationActivities;
import options.ExportDateRangeFragment;
import app.report.ReportExporter;
import app.report.ReportRange;
import app.settings.ActivityRouter;
import storage.MeasurementDatabase;
import storage.BackupStore;

public class ExportActivity extends BaseExportActivity {
    @Override
    protected ActivityRouter createActivityRouter() {
        return NavigationActivities.getInstance();
    }
    
    @Override
    protected BackupStore createStore() {
        return new MeasurementDatabase(this);
    }
    
    @Override
    protected DateRangeFragment createDateFragment() {
        return new ExportDateRangeFragment();
    }
    
    @Override
    protected ReportExporter createExporter(ReportRange range, ReportExporter.DocumentType documentType) {
        // This cast only works because createDateFragment returns a ExportDateRangeFragment. Change that
        // override and this one must change with it, or the cast fails.
        return new ExportTask(this, range, documentType, ((ExportDateRangeFragment) dateFragment).getTimesOfDay());
    }
}
