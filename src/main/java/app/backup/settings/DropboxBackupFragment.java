/*
 * Settings screen for Dropbox backups: it links and unlinks an account, lists backups at the
 * Dropbox root path, runs a new backup, shares a backup as a link and restores one into the app. A
 * boolean authorized flag in the default shared preferences decides the link state. When the flag
 * is set, onResume builds a DbxClientV2 from the stored credential and starts a background
 * listing. The listing lands in the backups map, keyed by a timestamp parsed from each file name,
 * and that map drives the summaries and the enabled state of the share and restore items.
 * Subclasses supply the app key, the file suffix, the backup task, the reader and the activity
 * class.
 */
package app.backup.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.backup.BackupPreferences;
import app.backup.DropboxBackupTask;
import app.backup.FileCallback;
import backup.RestoreCallback;

import app.dialog.DateTimeUtil;
import app.dialog.SummaryDialogFragment;

import app.report.BackupReader;
import app.report.ReportExporter;
import app.report.StoredReport;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import com.dropbox.core.v2.files.Metadata;

import com.dropbox.core.v2.sharing.SharedLinkMetadata;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import res.AppStrings;
import res.AppXml;

import sync.SyncPreconditions;

public abstract class DropboxBackupFragment
        extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, FileCallback, RestoreCallback {

    /**
     * Built in onResume only when the account is linked and a credential is stored. The listing,
     * share and restore paths all call Dropbox through it, so they need onResume to have built it
     * first.
     */
    private DbxClientV2 dropboxClient;
    protected SharedPreferences preferences;
    private Preference signInPreference;
    private Preference linkedPreference;
    private Preference sharePreference;
    private Preference restorePreference;
    private Preference syncPreference;
    /**
     * Backups keyed by epoch milliseconds, oldest first. Null means none were found or the listing
     * has not finished. It is never an empty map, because updateBackups stores null for an empty
     * result.
     */
    private SortedMap<Long, File> backups;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppXml.dropbox_preferences);
        // This field is also used by onSharedPreferenceChanged, which reads through it rather than
        // through its own argument.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        signInPreference = findPreference(getString(AppStrings.pref_key_dropbox_link));
        signInPreference.setOnPreferenceClickListener(preference -> onLinkClicked(preference));

        sharePreference = findPreference(getString(AppStrings.pref_key_dropbox_share));
        sharePreference.setOnPreferenceClickListener(
                preference -> onShareClicked(preference));

        restorePreference = findPreference(getString(AppStrings.pref_key_dropbox_restore));
        restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is listed yet while the listing still runs.
                if (backups == null) {
                    return true;
                }
                // With one backup there is nothing to choose, so it is restored directly; here
                // firstKey and lastKey name the same entry.
                if (backups.size() == 1) {
                    restoreBackup(backups.get(backups.firstKey()));
                } else {
                    // This fragment is passed as the RestoreCallback, whose restoreBackup starts
                    // the download task.
                    RestoreFileDialog.create(backups, DropboxBackupFragment.this).show(
                            getFragmentManager(), "restore");
                }
                return true;
            }
        });
        // This is only the starting state; refreshPreferenceState and updateBackups later
        // overwrite the flag.
        restorePreference.setEnabled(SyncPreconditions.areMet(getActivity()));

        syncPreference = findPreference(getString(AppStrings.pref_key_dropbox_sync));
        syncPreference.setOnPreferenceClickListener(preference -> onSyncClicked(preference));

        linkedPreference = findPreference(getString(AppStrings.pref_key_dropbox_linked));
    }

    /**
     * Used whenever there is no backup list: share and restore are turned off and both summaries
     * say there are no backups.
     */
    private void disablePreferences() {
        sharePreference.setEnabled(false);
        restorePreference.setEnabled(false);
        sharePreference.setSummary(AppStrings.summary_no_backups);
        restorePreference.setSummary(AppStrings.summary_no_backups);
    }

    private void enableRestorePreference() {
        restorePreference.setEnabled(true);
    }

    /**
     * Reads the value and defaults to false when the key is absent. onLinkClicked only ever stores
     * true or removes the key, so this agrees with the contains() tests used elsewhere.
     */
    private boolean isLinked() {
        return preferences.getBoolean(getString(AppStrings.pref_key_dropbox_authorized), false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        if (requestCode == 0) {
            // An empty result array leaves restore as it is; only a grant of the first permission
            // enables it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableRestorePreference();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (isLinked()) {
            DbxCredential token = DropboxBackupTask.loadCredential(getActivity());
            // onLinkClicked writes the flag before the OAuth flow starts, so the flag can exist
            // without a credential. Clearing it here makes the screen offer linking again.
            if (token == null) {
                preferences.edit().remove(getString(AppStrings.pref_key_dropbox_authorized)).commit();
                refreshPreferenceState();
            } else {
                DbxRequestConfig.Builder configBuilder = DbxRequestConfig.newBuilder("ExampleApp/1.0");
                // A new client is built on every resume from the stored access token, refresh
                // token and app key.
                dropboxClient = new DbxClientV2(configBuilder.build(),
                        new DbxCredential(token.getAccessToken(), -1L, token.getRefreshToken(),
                                token.getAppKey()));
                // The network listing runs off the main thread; the item states are updated in its
                // onPostExecute.
                new RefreshBackupListTask().execute(backupSuffix());
                updateLinkPreference();
            }
        } else {
            refreshPreferenceState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so directory changes are only handled while the
        // screen is visible.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener
                (this);
    }

    private void refreshPreferenceState() {
        updateLinkPreference();

        // The presence of the key, not its value, counts as authorized.
        boolean authorized = preferences.contains(getString(AppStrings.pref_key_dropbox_authorized));
        syncPreference.setEnabled(authorized);
        linkedPreference.setEnabled(authorized);
        // Without a list, share and restore stay disabled even when linked; with a list, they
        // follow the link state.
        if (backups == null) {
            disablePreferences();
        } else {
            restorePreference.setEnabled(authorized);
            sharePreference.setEnabled(authorized);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences,
                                          String key) {
        // Only a change of the backup directory matters here: the sign-in summary then shows the
        // directory, and the list is fetched again.
        if (key.equals(getString(AppStrings.pref_key_backup_directory))) {
            signInPreference.setSummary(BackupPreferences.getBackupDirectory(getActivity(),
                    this.preferences));
            new RefreshBackupListTask().execute(backupSuffix());
        }
    }

    private boolean onLinkClicked(Preference preference) {
        // Works as a toggle. Unlinking only removes the flag. Linking sets the flag and opens the
        // Dropbox PKCE sign-in; onResume then looks for the credential through
        // DropboxBackupTask.loadCredential.
        if (preferences.contains(getString(AppStrings.pref_key_dropbox_authorized))) {
            preferences.edit().remove(getString(AppStrings.pref_key_dropbox_authorized)).commit();
            refreshPreferenceState();
        } else {
            preferences.edit().putBoolean(getString(AppStrings.pref_key_dropbox_authorized), true).commit();
            Auth.startOAuth2PKCE(getActivity(),
                    appKey(),
                    DbxRequestConfig.newBuilder("ExampleApp/1.0").build());
        }
        return true;
    }

    private boolean onShareClicked(Preference preference) {
        // Nothing is listed yet while the listing still runs.
        if (backups == null) {
            return true;
        }
        // A single backup is shared directly through accept; several backups open a chooser dialog
        // with this fragment as the FileCallback.
        if (backups.size() == 1) {
            accept(backups.get(backups.firstKey()));
        } else {
            ShareFileDialog.create(backups, this).show(
                    getFragmentManager(), "share");
        }
        return true;
    }

    private boolean onSyncClicked(Preference preference) {
        // Runs a new backup through the subclass task; the list is refreshed when it finishes (see
        // DropboxLoadTask.onPostExecute).
        new DropboxLoadTask(getActivity()).execute();
        return true;
    }

    private String toPath(String name) {
        // Dropbox paths are absolute from the root: for example, the name backup.xml gives
        // /backup.xml, which matches the root folder that listBackups reads.
        return String.format("/%s", name);
    }

    @Override
    public void restoreBackup(final File backupFile) {
        new RestoreBackupTask().execute(backupFile);
    }

    @Override
    public void accept(final File file) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Creating the link is a network call, so it runs on a separate thread, and the chooser is
        // started from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A DbxException here is only logged; the user sees no message.
                    SharedLinkMetadata sharedLink = dropboxClient.sharing()
                            .createSharedLinkWithSettings(toPath(file.getName()));
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedLink.getUrl());
                    startActivity(Intent.createChooser(sendIntent,
                            getString(AppStrings.title_share_link_chooser)));
                } catch (DbxException e) {
                    Log.e(getClass().getSimpleName(),
                            "Failed to get shared link for backup file: " + file.getName(), e);
                }
            }
        }).start();
    }

    /**
     * Keeps only entries of type FileMetadata whose name ends with fileSuffix and yields a timestamp. Two
     * names with the same timestamp keep the one listed last. If the listing call fails, the
     * result is an empty map.
     */
    public SortedMap<Long, File> listBackups(String fileSuffix) {
        SortedMap<Long, File> files = new TreeMap<>();
        try {
            for (Metadata entry : dropboxClient.files().listFolder("").getEntries()) {
                if (entry instanceof FileMetadata) {
                    if (matchesSuffix(entry.getName(), fileSuffix)) {
                        // Files whose names do not parse to a timestamp are dropped. Because keys
                        // are epoch milliseconds, the TreeMap orders backups from oldest to
                        // newest.
                        Date parsedTimestamp = DateTimeUtil.parseTimestamp(entry.getName());
                        if (parsedTimestamp != null) {
                            files.put(parsedTimestamp.getTime(),
                                    new File(entry.getName().replace("/", "")));
                        }
                    }
                }
            }
        } catch (DbxException e) {
            Log.e(getClass().getSimpleName(), "Failed to list files in Dropbox", e);
        }
        return files;
    }

    private boolean matchesSuffix(String name, String fileSuffix) {
        // The match is case-sensitive: a suffix of .XML does not match a name ending in .xml.
        return name.endsWith(fileSuffix);
    }

    private void updateBackups(SortedMap<Long, File> backups) {
        // An empty listing is stored as null, so readers of the field only test for null.
        if (backups == null || backups.isEmpty()) {
            this.backups = null;
            // The field is always updated, but the preference views are touched only while the
            // fragment is still attached, because the listing can finish after it has been
            // detached.
            if (isAdded()) {
                disablePreferences();
            }
        } else {
            this.backups = backups;
            // lastKey is the newest timestamp, so the summaries name the most recent backup. For
            // example, keys 1000 and 2000 give a count of 2 and the backup stored at 2000.
            File mostRecentBackup = backups.get(backups.lastKey());
            final int count = backups.size();
            if (isAdded()) {
                // The plural string takes the count and the date; the singular string takes only
                // the date.
                if (count > 1) {
                    sharePreference.setSummary(String.format(getString(AppStrings.summary_share_backups),
                            String.valueOf(count),
                            DateTimeUtil.formatTimestamp(getActivity(),
                                    mostRecentBackup.getName())));
                } else {
                    sharePreference.setSummary(String.format(getString
                                    (AppStrings.summary_share_backup),
                            DateTimeUtil.formatTimestamp(getActivity(),
                                    mostRecentBackup.getName())));
                }
                sharePreference.setEnabled(true);
                if (count > 1) {
                    restorePreference.setSummary(String.format(getString(AppStrings.summary_restore_backups),
                            String.valueOf(count),
                            DateTimeUtil.formatTimestamp(getActivity(),
                                    mostRecentBackup.getName())));
                } else {
                    restorePreference.setSummary(String.format(getString(AppStrings.summary_restore_backup),
                            DateTimeUtil.formatTimestamp(getActivity
                                            (),
                                    mostRecentBackup.getName())));
                }
                restorePreference.setEnabled(true);
            }
        }
    }

    private void updateLinkPreference() {
        if (preferences.contains(getString(AppStrings.pref_key_dropbox_authorized))) {
            signInPreference.setTitle(AppStrings.title_dropbox_unlink);
            signInPreference.setSummary(AppStrings.summary_dropbox_unlink);
        } else {
            signInPreference.setTitle(AppStrings.title_dropbox_link);
            signInPreference.setSummary(AppStrings.summary_dropbox_link);
        }
    }

    /**
     * Dropbox app key passed to the PKCE sign-in.
     */
    protected abstract String appKey();

    /**
     * File name ending that listBackups uses to pick out backups of this kind.
     */
    protected abstract String backupSuffix();

    /**
     * Its exporter and background work are reused by DropboxLoadTask.
     */
    protected abstract DropboxBackupTask backupTask();

    /**
     * Imports the downloaded file. Its list is shown by SummaryDialogFragment, and null is treated
     * as a failed restore.
     */
    protected abstract BackupReader backupReader();

    protected abstract Class<? extends Activity> activityClass();

    /**
     * Adapter around the subclass task: export and background work are delegated to backupTask(),
     * while this class adds a blocking progress dialog and a refresh of the list.
     */
    private class DropboxLoadTask extends DropboxBackupTask {

        private ProgressDialog progressDialog;

        public DropboxLoadTask(Context context) {
            super(context, false);
        }

        @Override
        public ReportExporter createExporter() {
            return backupTask().createExporter();
        }

        @Override
        public StoredReport doInBackground(Void... params) {
            // The other task's method is called directly on this task's worker thread; that task
            // is never executed as an AsyncTask of its own.
            return backupTask().doInBackground(params);
        }

        @Override
        protected Class<? extends Activity> getActivityClass() {
            return activityClass();
        }

        @Override
        protected void onPostExecute(StoredReport storedReport) {
            // The superclass handling runs first; then the dialog closes and the list is fetched
            // again so the new backup appears.
            super.onPostExecute(storedReport);
            progressDialog.dismiss();
            new RefreshBackupListTask().execute(backupSuffix());
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(AppStrings.progress_backing_up));
            // The dialog cannot be cancelled, so the user waits until the backup finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private class RefreshBackupListTask extends AsyncTask<String,
            SortedMap<Long, File>, SortedMap<Long, File>> {

        @Override
        protected SortedMap<Long, File> doInBackground(String... params) {
            // params[0] is the backup suffix passed by every caller.
            return listBackups(params[0]);
        }

        @Override
        protected void onPostExecute(SortedMap<Long, File> backups) {
            // Order matters: refreshPreferenceState reads the field set here and then limits share
            // and restore to the link state.
            updateBackups(backups);
            if (isAdded()) {
                refreshPreferenceState();
            }
        }
    }

    private class RestoreBackupTask extends AsyncTask<File, Integer, List<Integer>> {

        private ProgressDialog progressDialog;
        private File backupFile;

        @Override
        protected List<Integer> doInBackground(File... params) {
            // Kept for onPostExecute, which shows the backup's timestamp in the summary dialog.
            backupFile = params[0];
            List<Integer> result = null;
            File pendingtempFile = null;
            InputStream is = null;
            try {
                is = dropboxClient.files()
                        .download(toPath(backupFile.getName()))
                        .getInputStream();

                // the download is stored in a temporary file, which is read and deleted again
                File inputDirectory = new File(getActivity()
                        .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                // The temporary copy sits in the backup folder under the app's external Documents
                // directory and has the same name as the Dropbox file.
                pendingtempFile = new File(inputDirectory + "/" + getString(AppStrings.backup_folder_name),
                        backupFile.getName());

                // The download is decoded as UTF-16 and written back as UTF-16, so the reader
                // receives a UTF-16 file.
                String backupContent = IOUtils.toString(is, "UTF-16");
                FileUtils.writeStringToFile(pendingtempFile, backupContent, "UTF-16");

                result = backupReader().readBackup(pendingtempFile);

                // The file is deleted again in finally, which covers the failure paths; after
                // success that second delete finds nothing.
                pendingtempFile.delete();
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Failed to store backup file (downloaded from " +
                        "Dropbox)", e);
            } catch (DbxException e) {
                Log.e(getClass().getSimpleName(), "Failed to store backup file (downloaded from " +
                        "Dropbox)", e);
            } finally {
                if (pendingtempFile != null) {
                    pendingtempFile.delete();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(getClass().getSimpleName(), "Failed to close input stream", e);
                    }
                }
            }
            // Null when the download, the write or the read failed; onPostExecute turns that into
            // a failure toast.
            return result;
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getActivity(), AppStrings.toast_restore_failed,
                        Toast.LENGTH_LONG).show();
            } else {
                // The dialog title is the timestamp formatted from the backup file name.
                SummaryDialogFragment.create(result,
                        DateTimeUtil.formatTimestamp(getActivity(), backupFile.getName())).show
                        (getFragmentManager(), "restore results");
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown before the download starts and dismissed in onPostExecute whatever the
            // outcome.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(AppStrings.progress_restoring));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
