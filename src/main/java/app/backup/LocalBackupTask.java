/*
 * Background task that builds a report on local storage through a subclass-supplied exporter and,
 * on the main thread, shows a toast when generation failed. Subclasses can call deleteOldBackups
 * to keep only the four newest timestamped backup files in a directory.
 */
package app.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.dialog.DateTimeUtil;
import app.report.ReportExporter;
import app.report.StoredReport;

import java.io.File;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class LocalBackupTask extends AsyncTask<Void, Void, StoredReport> {

    protected Context context;

    public LocalBackupTask(Context context) {
        this.context = context;
    }

    /**
     * Keys files by the timestamp parsed from their names, so iteration runs oldest first; files
     * without a matching suffix or a parseable timestamp are left out.
     */
    private SortedMap<Long, File> sortBackupFilesByDate(File[] storageDirContent, String[] suffixes) {
        TreeMap<Long, File> backupFileList = new TreeMap<>();

        for (File file : storageDirContent) {
            for (String extension : suffixes) {
                if (file.getName().endsWith(extension)) {

                    Date timeStamp = DateTimeUtil.parseTimestamp(file.getName());
                    if (timeStamp != null) {
                        backupFileList.put(timeStamp.getTime(),
                                file);
                        break;
                    }

                }
            }
        }
        return backupFileList;
    }

    protected void deleteOldBackups(File storagePath, String[] suffixes) {
        int maxFiles = 4;

        if (storagePath.exists() && storagePath.isDirectory()) {
            File[] storageDirContent = storagePath.listFiles();

            // Quick check on the raw entry count: matching backups can never outnumber the
            // directory entries, so four or fewer entries means nothing to prune.
            if (storageDirContent != null && storageDirContent.length > maxFiles) {
                SortedMap<Long, File> backupFiles =
                        sortBackupFilesByDate(storagePath.listFiles(), suffixes);

                // Example: 7 timestamped backups give deleteCount 3, removing the three oldest.
                int deleteCount = backupFiles.size() - maxFiles;

                if (deleteCount > 0) {
                    int deletedSoFar = 0;
                    for (File fileToDelete : backupFiles.values()) {
                        // The delete result is ignored, so a file that cannot be removed still
                        // counts toward deleteCount.
                        fileToDelete.delete();
                        if (++deletedSoFar == deleteCount) break;
                    }
                }
            }
        }
    }

    @Override
    public StoredReport doInBackground(Void... voids) {
        return createExporter().generateReport();
    }

    public abstract ReportExporter createExporter();

    @Override
    protected void onPostExecute(StoredReport result) {
        // A missing file with a message in the name marks failure; the message is shown as a
        // toast.
        if (result.getFile() == null && result.getName() != null) {
            Log.e(getClass().getSimpleName(), "backup failed");
            Toast.makeText(context, result.getName(), Toast.LENGTH_LONG).show();
        } else {
            Log.i(getClass().getSimpleName(), "created backup: " + result.getFile()
                    .getAbsolutePath());
        }
    }
}
