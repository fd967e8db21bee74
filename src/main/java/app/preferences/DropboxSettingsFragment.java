/*
 * Gives the Dropbox backup base its settings: the app key from string resources, the first
 * BpcExporter extension as suffix, a new DropboxBpcBackupTask, a BpcImporter reader and the
 * preferences activity.
 */
package app.preferences;

import android.app.Activity;

import app.backup.DropboxBackupTask;
import app.backup.settings.DropboxBackupFragment;
import app.report.BackupReader;
import app.report2.BpcExporter;
import app.report2.BpcImporter;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.preferences.gui.PreferencesActivity;

/**
 * The Dropbox settings: .bpc backups of the readings in the user's Dropbox.
 */
public class DropboxSettingsFragment extends DropboxBackupFragment {

    @Override
    protected String appKey() {
        return getString(R.string.dropbox_app_key);
    }

    @Override
    protected String backupSuffix() {
        return BpcExporter.extensions[0];
    }

    @Override
    protected DropboxBackupTask backupTask() {
        // A new task is made on each call, with false as notifyOnFailure for backups started from
        // this screen.
        return new DropboxBpcBackupTask(getActivity(), false);
    }

    @Override
    protected BackupReader backupReader() {
        return new BpcImporter(getActivity());
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return PreferencesActivity.class;
    }
}
