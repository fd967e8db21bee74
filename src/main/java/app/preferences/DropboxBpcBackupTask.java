package app.preferences;

import android.app.Activity;
import android.content.Context;

import app.backup.DropboxBackupTask;
import app.report.ReportExporter;
import app.report.ReportRange;
import app.report.StoredReport;
import app.report2.BpcExporter;
import app.report2.ExportTask;
import de.nornenex.bloodpressurecompanion.preferences.gui.PreferencesActivity;

/**
 * The Dropbox backup: uploads all readings as a .bpc file and keeps the four newest backups
 * there. A failure points to the Dropbox settings.
 */
public class DropboxBpcBackupTask extends DropboxBackupTask {

    public DropboxBpcBackupTask(Context context, boolean notifyOnFailure) {
        super(context, notifyOnFailure);
    }

    @Override
    public ReportExporter createExporter() {
        return new ExportTask(context, new ReportRange(null, null, null), ReportExporter.DocumentType.IMPORTABLE, 15);
    }

    @Override
    public StoredReport doInBackground(Void... voids) {
        StoredReport report = super.doInBackground(voids);
        deleteOldBackups(BpcExporter.extensions);
        return report;
    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return PreferencesActivity.class;
    }
}
