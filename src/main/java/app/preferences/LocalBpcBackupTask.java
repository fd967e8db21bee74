/*
 * Adds a preference-chosen folder to the local backup task: the exporter writes an importable
 * report there, and after the base doInBackground returns, older .bpc files in that folder are
 * pruned.
 */
package app.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import app.backup.BackupPreferences;
import app.backup.LocalBackupTask;
import app.report.ReportExporter;
import app.report.ReportRange;
import app.report.StoredReport;
import app.report2.BpcExporter;
import app.report2.ExportTask;

/**
 * The automatic backup: writes all readings as a .bpc file into the backup folder and keeps the
 * four newest backups there.
 */
public class LocalBpcBackupTask extends LocalBackupTask {

    public LocalBpcBackupTask(Context context) {
        super(context);
    }

    private String getFolder() {
        return BackupPreferences.getBackupDirectory(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Override
    public ReportExporter createExporter() {
        // The folder is passed as the third ReportRange argument, with no start or end date.
        return new ExportTask(context, new ReportRange(null, null, getFolder()), ReportExporter.DocumentType.IMPORTABLE, 15);
    }

    @Override
    public StoredReport doInBackground(Void... voids) {
        StoredReport report = super.doInBackground(voids);
        // Pruning runs whatever report came back, and reads the folder preference again rather
        // than reusing the exporter's value.
        deleteOldBackups(new File(getFolder()), BpcExporter.extensions);
        return report;
    }
}
