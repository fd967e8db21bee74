/*
 * Shared base for a backup screen: it lists timestamped backup files in the chosen directory,
 * shows how many there are and when the newest was made, and lets the user pick a directory, run a
 * backup, share a file or restore one. Subclasses supply the file suffix, the reader that restores
 * and the task that writes a backup. Listing runs on an AsyncTask whose result is kept in
 * backupFiles and drives the share and restore rows. It is redone after permission is granted,
 * after the directory preference changes and after each backup finishes. Backup and restore show a
 * non-cancelable progress dialog while they run in the background.
 */
package app.backup.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.backup.BackupPreferences;
import app.backup.FileCallback;
import app.backup.LocalBackupTask;
import backup.RestoreCallback;
import chooser.DirectoryChooser;
import app.dialog.DateTimeUtil;
import app.dialog.SummaryDialogFragment;
import sync.SyncPreconditions;
import app.report.BackupReader;
import app.report.ReportExporter;
import app.report.StoredReport;
import res.AppStrings;
import res.AppXml;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class BackupPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, RestoreCallback, FileCallback {

    /**
     * Case-sensitive suffix test on the file name only.
     */
    private boolean hasExtension(File f, String ext) {
        return f.getName().endsWith(ext);
    }

    /**
     * Returns files keyed by the timestamp parsed from their names, so the map runs from oldest to
     * newest. Subdirectories, files with another suffix and files whose names DateTimeUtil cannot
     * parse are skipped. Two files that parse to the same millisecond keep only the one visited
     * last. A missing or unlistable directory yields an empty map, which updateSummaries treats as
     * no backups.
     */
    private SortedMap<Long, File> listBackupFiles(File parent, String ext) {
        TreeMap<Long, File> files = new TreeMap<Long, File>();
        if (parent.isDirectory() && parent.listFiles() != null) {
            for (File f : parent.listFiles()) {
                if (!f.isDirectory() && hasExtension(f, ext)) {
                    Date time = DateTimeUtil.parseTimestamp(f.getName());
                    if (time != null) {
                        files.put(time.getTime(), f);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Toggles the action rows together, so the screen stays locked while the storage permission is
     * missing.
     */
    private void setButtonsEnabled(boolean enabled) {
        directoryPref.setEnabled(enabled);
        backupPref.setEnabled(enabled);
        infoPref.setEnabled(enabled);
        // Share and restore need a listing with backups, which updateSummaries enables them for.
        sharePref.setEnabled(enabled && backupFiles != null);
        restorePref.setEnabled(enabled && backupFiles != null);
    }

    /**
     * Stores the listing for the click handlers and rewrites the share and restore rows. A null or
     * empty map clears backupFiles and leaves both rows disabled. Otherwise the newest file is the
     * last key: three backups, for example, give the plural text filled with "3" and the newest
     * file's formatted time. The isAdded checks skip UI work when the task finishes after the
     * fragment has left its activity, but backupFiles is still updated.
     */
    private void updateSummaries(SortedMap<Long, File> backupFiles) {
        if (backupFiles == null || backupFiles.isEmpty()) {
            this.backupFiles = null;
            if (isAdded()) {
                sharePref.setEnabled(false);
                restorePref.setEnabled(false);
                sharePref.setSummary(AppStrings.NO_BACKUPS_SUMMARY);
                restorePref.setSummary(AppStrings.NO_BACKUPS_SUMMARY);
            }
        } else {
            this.backupFiles = backupFiles;
            File lastFile = backupFiles.get(backupFiles.lastKey());
            int numBackups = backupFiles.size();
            if (isAdded()) {
                if (numBackups > 1) {
                    sharePref.setSummary(String.format(
                            getString(AppStrings.BACKUP_FILES_SUMMARY_PLURAL),
                            String.valueOf(numBackups),
                            DateTimeUtil.formatTimestamp(getActivity(), lastFile.getName())));
                } else {
                    sharePref.setSummary(String.format(getString(AppStrings.BACKUP_FILE_SUMMARY),
                            DateTimeUtil.formatTimestamp(getActivity(), lastFile.getName())));
                }
                sharePref.setEnabled(true);
                if (numBackups > 1) {
                    restorePref.setSummary(String.format(getString(AppStrings.RESTORE_SUMMARY_PLURAL),
                            String.valueOf(numBackups),
                            DateTimeUtil.formatTimestamp(getActivity(), lastFile.getName())));
                } else {
                    restorePref.setSummary(String.format(getString(AppStrings.RESTORE_SUMMARY),
                            DateTimeUtil.formatTimestamp(getActivity(), lastFile.getName())));
                }
                restorePref.setEnabled(true);
            }
        }
    }

    /**
     * FileCallback entry point for sharing. The file is exposed through a FileProvider whose
     * authority is the package name plus ".fileprovider". The read-URI flag lets the receiving app
     * open it, and it is sent as text/plain through a chooser.
     */
    @Override
    public void accept(File file) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, getString(AppStrings.CHOOSER_TITLE)));
    }

    protected SharedPreferences prefs;
    private Preference directoryPref;
    private Preference backupPref;
    private Preference infoPref;
    private Preference sharePref;
    private Preference restorePref;

    /**
     * Null whenever the last listing found nothing; otherwise the timestamp-ordered map shown in
     * the share and restore rows.
     */
    private SortedMap<Long, File> backupFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(AppXml.BACKUP_PREFERENCES);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        directoryPref = findPreference(getString(AppStrings.BACKUP_DIR_KEY));
        // The chosen directory is written with commit(). The resulting preference change reaches
        // onSharedPreferenceChanged, which updates the summary and lists the new directory.
        directoryPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        DirectoryChooser.newInstance("",
                                BackupPreferences.getBackupDirectory(getActivity(), prefs),
                                new DirectoryChooser.Listener() {
                                    @Override
                                    public void onDirectoryChosen(String dir) {
                                        prefs.edit().putString(getString(AppStrings.BACKUP_DIR_KEY), dir).commit();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                })
                                .show(getFragmentManager(), "dir chooser");
                        return true;
                    }
                });
        backupPref = findPreference(getString(AppStrings.BACKUP_NOW_KEY));
        backupPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        // The backup task starts only when SyncPreconditions reports the
                        // permission as granted.
                        if (SyncPreconditions.isPermissionGranted(BackupPreferenceFragment.this)) {
                            new BackupTask(getActivity()).execute();
                        }
                        return true;
                    }
                });
        infoPref = findPreference(getString(AppStrings.BACKUP_INFO_KEY));
        sharePref = findPreference(getString(AppStrings.SHARE_KEY));
        sharePref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        // A single backup is shared at once. With more, ShareFileDialog lets the
                        // user choose, with the newest preselected.
                        if (backupFiles.size() == 1) {
                            accept(backupFiles.get(backupFiles.firstKey()));
                        } else {
                            ShareFileDialog.create(backupFiles, BackupPreferenceFragment.this)
                                    .show(getFragmentManager(), "share");
                        }
                        return true;
                    }
                });
        restorePref = findPreference(getString(AppStrings.RESTORE_KEY));
        restorePref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        // Same choice as sharing: a single file restores at once, and several open
                        // RestoreFileDialog, which calls back into restoreBackup.
                        if (backupFiles.size() == 1) {
                            restoreBackup(backupFiles.get(backupFiles.firstKey()));
                        } else {
                            RestoreFileDialog.create(backupFiles, BackupPreferenceFragment.this)
                                    .show(getFragmentManager(), "restore");
                        }
                        return true;
                    }
                });
        // The buttons stay disabled until the permission is granted. onRequestPermissionsResult
        // then enables them and starts the listing, which enables share and restore.
        if (SyncPreconditions.isPermissionGranted(this)) {
            setButtonsEnabled(true);
            new ListFilesTask().execute(getBackupFileExtension());
        } else {
            setButtonsEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled, and only the first result is checked. A denial leaves
        // every action row disabled.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setButtonsEnabled(true);
            new ListFilesTask().execute(getBackupFileExtension());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the directory summary is refreshed on resume. Files are listed only from onCreate,
        // a granted permission, a directory change or a finished backup.
        directoryPref.setSummary(BackupPreferences.getBackupDirectory(getActivity(), prefs));
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences runningPrefs, String key) {
        // Other keys are ignored. A directory change lists files from the new location.
        if (key.equals(getString(AppStrings.BACKUP_DIR_KEY))) {
            directoryPref.setSummary(BackupPreferences.getBackupDirectory(getActivity(), prefs));
            new ListFilesTask().execute(getBackupFileExtension());
        }
    }

    @Override
    public void restoreBackup(File file) {
        // RestoreCallback entry point, reached directly for a single backup or from
        // RestoreFileDialog.
        new RestoreTask().execute(file);
    }

    /**
     * Reads the directory off the UI thread and hands the map to updateSummaries back on the UI
     * thread.
     */
    private class ListFilesTask extends AsyncTask<String, SortedMap<Long, File>, SortedMap<Long, File>> {
        @Override
        protected SortedMap<Long, File> doInBackground(String... params) {
            return listBackupFiles(new File(BackupPreferences.getBackupDirectory(getActivity(), prefs)), params[0]);
        }

        @Override
        protected void onPostExecute(SortedMap<Long, File> result) {
            updateSummaries(result);
        }
    }

    /**
     * Wraps the subclass's task. Exporter creation and the background work are delegated to
     * getBackupTask(). This class adds the progress dialog and a fresh listing afterwards, so the
     * new file appears in the summaries.
     */
    protected class BackupTask extends LocalBackupTask {

        private ProgressDialog progressDialog;

        public BackupTask(Context context) {
            super(context);
        }

        @Override
        public ReportExporter createExporter() {
            return getBackupTask().createExporter();
        }

        @Override
        public StoredReport doInBackground(Void... params) {
            return getBackupTask().doInBackground(params);
        }

        @Override
        protected void onPostExecute(StoredReport result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            new ListFilesTask().execute(getBackupFileExtension());
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(AppStrings.BACKING_UP_MESSAGE));
            progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progressDialog.show();
        }

    }

    /**
     * Restores one file on a background thread. A null result from the reader is reported with a
     * failure toast. Otherwise the list goes to SummaryDialogFragment along with the file's
     * formatted timestamp.
     */
    private class RestoreTask extends AsyncTask<File, Integer, List<Integer>> {
        private ProgressDialog progressDialog;
        private File file;

        @Override
        protected List<Integer> doInBackground(File... params) {
            // Kept in a field so onPostExecute can label the summary with this file's timestamp.
            file = params[0];
            return getBackupReader().readBackup(file);
        }

        @Override
        protected void onPostExecute(List<Integer> result) {
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getActivity(), AppStrings.RESTORE_FAILED, Toast.LENGTH_LONG).show();
            } else {
                SummaryDialogFragment.create(result, DateTimeUtil.formatTimestamp(getActivity(), file.getName()))
                        .show(getFragmentManager(), "restore results");
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(AppStrings.RESTORING_MESSAGE));
            // Back presses and outside taps cannot dismiss the dialog while the restore runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Reader used by RestoreTask; its result list is what SummaryDialogFragment shows.
     */
    protected abstract BackupReader getBackupReader();

    /**
     * Task whose createExporter and doInBackground BackupTask delegates to.
     */
    protected abstract LocalBackupTask getBackupTask();

    // File name suffix of the backup files to list
    protected abstract String getBackupFileExtension();
}
