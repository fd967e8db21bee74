/*
 * Restore variant of the file choice dialog: the factory sets the files and the RestoreCallback,
 * and the chosen file is passed to restoreBackup. The title and the confirm button use the same
 * restore string.
 */
package app.backup.settings;

import backup.RestoreCallback;
import res.AppStrings;

import java.io.File;
import java.util.SortedMap;

public class RestoreFileDialog extends FileChoiceDialog {

    public static RestoreFileDialog create(SortedMap<Long, File> files, RestoreCallback callback) {
        RestoreFileDialog dialog = new RestoreFileDialog();
        dialog.files = files;
        dialog.callback = callback;
        return dialog;
    }

    private RestoreCallback callback;

    @Override
    protected int getTitleResId() {
        return AppStrings.RESTORE_TITLE;
    }

    @Override
    protected int getPositiveButtonResId() {
        return AppStrings.RESTORE_TITLE;
    }

    @Override
    protected void onFileChosen(File file) {
        callback.restoreBackup(file);
    }
}
