package backup;

import java.io.File;

/**
 * Restores the readings of a chosen backup file.
 */
public interface RestoreCallback {
    void restoreBackup(File file);
}
