/*
 * Share variant of the file choice dialog: the factory sets the files and the FileCallback, and
 * the chosen file goes to accept. In BackupPreferenceFragment, accept opens the system share
 * chooser.
 */
package app.backup.settings;

import app.backup.FileCallback;
import res.AppStrings;

import java.io.File;
import java.util.SortedMap;

public class ShareFileDialog extends FileChoiceDialog {

    public static ShareFileDialog create(SortedMap<Long, File> files, FileCallback callback) {
        ShareFileDialog dialog = new ShareFileDialog();
        dialog.files = files;
        dialog.callback = callback;
        return dialog;
    }

    private FileCallback callback;

    @Override
    protected int getTitleResId() {
        return AppStrings.SHARE_TITLE;
    }

    @Override
    protected int getPositiveButtonResId() {
        return AppStrings.SHARE_BUTTON;
    }

    @Override
    protected void onFileChosen(File file) {
        callback.accept(file);
    }

}
