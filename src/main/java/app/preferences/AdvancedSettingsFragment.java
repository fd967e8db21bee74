package app.preferences;

import app.backup.LocalBackupTask;
import app.backup.settings.BackupPreferenceFragment;
import app.report.BackupReader;
import app.report2.BpcExporter;
import app.report2.BpcImporter;

/**
 * The advanced settings: local .bpc backups of the readings, written and restored on the device.
 */
public class AdvancedSettingsFragment extends BackupPreferenceFragment {

    @Override
    protected BackupReader getBackupReader() {
        return new BpcImporter(getActivity());
    }

    @Override
    protected LocalBackupTask getBackupTask() {
        return new LocalBpcBackupTask(getActivity());
    }

    @Override
    protected String getBackupFileExtension() {
        return BpcExporter.extensions[0];
    }
}
