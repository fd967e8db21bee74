/*
 * Background task that asks a subclass-supplied exporter for a report, uploads the report file to
 * the root of the linked Dropbox folder, and removes the local copy. A failed step is expressed as
 * a StoredReport with no file and the message in its name; onPostExecute then shows that message
 * as a notification or a toast. The Dropbox client is built in the constructor from a credential
 * cached in the default preferences, and every Dropbox operation is skipped when no credential
 * exists. Subclasses can also call deleteOldBackups to prune the remote folder to the four newest
 * timestamped files.
 */
package app.backup;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.dialog.DateTimeUtil;
import app.report.ReportExporter;
import app.report.StoredReport;
import res.AppIcons;
import res.AppStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

public abstract class DropboxBackupTask extends AsyncTask<Void, Void, StoredReport> {

    protected Context context;
    /**
     * Chooses how a failure is reported: a notification when true, a toast otherwise.
     */
    private boolean notifyOnFailure;
    /**
     * Stays null when no credential could be loaded; each Dropbox method checks it before use.
     */
    private DbxClientV2 client;

    public DropboxBackupTask(Context context, boolean notifyOnFailure) {
        this.context = context;
        this.notifyOnFailure = notifyOnFailure;

        DbxCredential credential = loadCredential(context);
        if (credential != null) {
            DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("BackupApp/1.0");
            // Rebuilds the credential from the access token, refresh token and app key, passing
            // -1L as the expiry time instead of the stored one.
            client = new DbxClientV2(config.build(),
                    new DbxCredential(credential.getAccessToken(), -1L, credential.getRefreshToken(),
                            credential.getAppKey()));
        }
    }

    /**
     * On first use no serialized credential exists yet, so the credential is taken from the
     * Dropbox auth flow and its toString() form is cached. Later calls parse the cached form. If
     * parsing fails, the cached value is removed and null is returned, so the next call falls back
     * to the auth flow again.
     */
    public static DbxCredential loadCredential(Context context) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String serializedCredential = preferences.getString(context.getString(AppStrings.prefKeyDropboxCredential), null);
        DbxCredential credential = null;
        if (serializedCredential == null) {
            credential = Auth.getDbxCredential();
            if (credential != null) {
                preferences.edit()
                        .putString(context.getString(AppStrings.prefKeyDropboxCredential), credential.toString())
                        .commit();
            }
        } else {
            try {
                credential = DbxCredential.Reader.readFully(serializedCredential);
            } catch (JsonReadException e) {
                Log.e(DropboxBackupTask.class.getSimpleName(),
                        "Failed to read serialized Dropbox credential", e);
                preferences.edit()
                        .remove(context.getString(AppStrings.prefKeyDropboxCredential))
                        .commit();
            }
        }
        return credential;
    }

    /**
     * Keys each file by the timestamp parsed from its name. The TreeMap iterates oldest first, and
     * two files with the same timestamp keep only the later-listed name.
     */
    private SortedMap<Long, String> listBackupFiles(String[] suffixes) {
        TreeMap<Long, String> backupFileList = new TreeMap<>();
        if (client == null) return backupFileList;
        try {
            // Lists the root of the app's Dropbox folder; folders are ignored.
            for (Metadata metadata : client.files().listFolder("").getEntries()) {
                if (metadata instanceof FileMetadata) {
                    for (String extension : suffixes) {
                        String filename = metadata.getName();
                        // Only names ending in one of the suffixes and carrying a parseable
                        // timestamp are kept. The break stops checking further suffixes once a
                        // name has been added.
                        if (filename.endsWith(extension)) {

                            Date timeStamp = DateTimeUtil.parseTimestamp(filename);
                            if (timeStamp != null) {
                                backupFileList.put(timeStamp.getTime(),
                                        filename);
                                break;
                            }

                        }
                    }

                }
            }
        } catch (DbxException e) {
            // A listing error is logged and the map returned as built so far, so pruning then has
            // nothing to delete.
            Log.e(getClass().getSimpleName(), "Failed to list files in Dropbox", e);
        }
        return backupFileList;
    }

    /**
     * Keeps the four newest backups. Example: with 6 matching files, deleteCount is 2, and the
     * ascending map removes the two oldest.
     */
    protected void deleteOldBackups(String[] suffixes) {
        if (client == null) return;
        int maxFiles = 4;

        SortedMap<Long, String> backupFiles =
                listBackupFiles(suffixes);

        // Zero or negative when there are four or fewer backups, in which case nothing is deleted.
        int deleteCount = backupFiles.size() - maxFiles;

        if (deleteCount > 0) {
            int deletedSoFar = 0;
            for (String fileToDelete : backupFiles.values()) {
                try {
                    client.files().delete("/" + fileToDelete);

                } catch (DbxException e) {
                    Log.e(getClass().getSimpleName(), "Failed to delete file in Dropbox", e);
                }
                // A failed delete still counts toward deleteCount, so no newer file is removed in
                // its place.
                if (++deletedSoFar == deleteCount) break;
            }
        }
    }

    @Override
    public StoredReport doInBackground(Void... voids) {
        if (client == null) {
            // Without a client, the task fails at once with the generic Dropbox error message and
            // no report is generated.
            return new StoredReport(null, context.getString(AppStrings.errorDropboxBackupFailed), null);
        }
        StoredReport report = createExporter().generateReport();
        File reportFile = report.getFile();
        // A report that failed has no file, and its name holds the message.
        if (reportFile == null) {
            return report;
        }

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(reportFile);
            // Uploads under the local file's name at the Dropbox root; the returned metadata is
            // used only for logging its revision.
            FileMetadata status = client
                    .files()
                    .uploadBuilder("/" + reportFile.getName())
                    .uploadAndFinish(inputStream);
            Log.i(getClass().getSimpleName(), "Backup file successfully uploaded to Dropbox. " +
                    "Rev is: " + status.getRev());
            reportFile.delete();
        } catch (FileNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Backup file not found", e);
            // Each catch replaces the report with a failure report, so onPostExecute treats the
            // run as failed even though a report was generated.
            report = new StoredReport(null, context.getString(AppStrings.errorBackupFileNotFound), null);
        } catch (DbxException e) {
            Log.e(getClass().getSimpleName(), "Failed to upload backup file to Dropbox", e);
            report = new StoredReport(null, context.getString(AppStrings.errorDropboxBackupFailed), null);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Failed to upload backup file to Dropbox", e);
            report = new StoredReport(null, context.getString(AppStrings.errorDropboxBackupFailed), null);
        } finally {
            // The local report file is removed after an upload that succeeded or failed alike; a
            // second delete after success just returns false.
            if (reportFile != null) reportFile.delete();
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Failed to close file input stream", e);
            }
        }
        return report;
    }

    /**
     * Called once per run, on the background thread.
     */
    public abstract ReportExporter createExporter();

    /**
     * Only needed when a failure notification is built; it is the target of the notification's
     * tap.
     */
    protected abstract Class<? extends Activity> getActivityClass();

    @Override
    protected void onPostExecute(StoredReport result) {
        // Failure is recognised by a missing file together with a message in the name field.
        if (result.getFile() == null && result.getName() != null) {
            Log.e(getClass().getSimpleName(), "backup failed");
            if (notifyOnFailure) {
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(AppIcons.notificationIcon)
                                .setContentTitle(context.getString(AppStrings.notificationBackupFailedTitle))
                                .setContentText(context.getString(AppStrings.notificationBackupFailedText))
                                .setAutoCancel(true);

                Intent resultIntent = new Intent(context, getActivityClass());
                // The extra tells the opened activity to show the Dropbox screen.
                resultIntent.putExtra("SHOW_DROPBOX_FRAGMENT", true);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Adds the activity's declared parent stack so that Back from the notification
                // target navigates up instead of leaving the app.
                stackBuilder.addParentStack(getActivityClass());
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, refreshing
                // its extras. FLAG_IMMUTABLE is required for pending intents on Android 12 and
                // later.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );
                builder.setContentIntent(resultPendingIntent);

                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 means a new failure notification replaces the previous one
                // instead of stacking.
                manager.notify(0, builder.build());
            } else {
                // The failure message carried in the report's name is shown directly.
                Toast.makeText(context, result.getName(), Toast.LENGTH_LONG).show();
            }

        } else {
            Log.i(getClass().getSimpleName(), "created backup: " + result.getFile()
                    .getAbsolutePath());
        }
    }
}
