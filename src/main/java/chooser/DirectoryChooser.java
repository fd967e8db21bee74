/*
 * Shows a dialog listing the subfolders of the current folder, plus a ".." entry for its parent
 * unless the folder is the app's external documents folder. Picking an entry opens a new chooser
 * on that folder with the same listener and tag. OK reports the open folder's absolute path to the
 * listener, and Cancel calls onCancel. The folder and listener are set only through newInstance,
 * before the dialog is built.
 */
package chooser;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Lets the user pick a folder inside the app's documents folder, the only place backups may go
 * from Android 10 on: a tap on a subfolder opens it, ".." goes back up, OK chooses the open one.
 */
public class DirectoryChooser extends DialogFragment {

    public interface Listener {
        void onDirectoryChosen(String dir);

        void onCancel();
    }

    /**
     * Folder whose subfolders are listed; also the dialog title and the path OK reports.
     */
    private File directory;
    private Listener listener;

    public static DirectoryChooser newInstance(String title, String initialDir, Listener listener) {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.directory = new File(initialDir);
        chooser.listener = listener;
        return chooser;
    }

    private File getRoot() {
        return getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<File> entries = new ArrayList<>();
        // At the documents root no ".." entry is added, so browsing cannot climb above it.
        if (!directory.equals(getRoot()) && directory.getParentFile() != null) {
            entries.add(directory.getParentFile());
        }
        // listFiles gives null when the path is no readable folder, which leaves the list with at
        // most the ".." entry.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                }
            }
        }
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            // Only the parent entry can equal the parent file, since every other entry is a child,
            // so exactly that row reads "..".
            names[i] = entries.get(i).equals(directory.getParentFile()) ? ".." : entries.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(directory.getAbsolutePath())
                .setItems(names, (dialog, which) -> newInstance("", entries.get(which).getAbsolutePath(), listener)
                        .show(getFragmentManager(), getTag()))
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onDirectoryChosen(directory.getAbsolutePath()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onCancel())
                .create();
    }
}
