/*
 * Base dialog that shows a set of timestamped files as radio buttons and hands the chosen one to a
 * subclass. Subclass factories fill files before the dialog is shown. onCreateDialog builds one
 * radio per entry in timestamp order and preselects the newest. The positive button maps the
 * checked radio back to its file and passes it to onFileChosen. Title and button labels come from
 * the subclass.
 */
package app.backup.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DateTimeUtil;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import java.io.File;
import java.util.SortedMap;

public abstract class FileChoiceDialog extends DialogFragment {

    protected SortedMap<Long, File> files;

    /**
     * Recreated by the system (after a rotation, say), the dialog has lost the files and callback
     * that its factory gave it, so it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (files == null) {
            // With showsDialog off, onCreateDialog, which reads files, is not run.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitleResId());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(AppLayouts.FILE_CHOICE, null);
        // Radio view ids are the loop index 0..n-1, so the checked id is also the key into this
        // map. For keys t1<t2<t3 the radios get ids 0, 1 and 2, and id 2, the newest, starts
        // checked.
        final SparseArray<File> radioFiles = new SparseArray<File>();
        RadioButton[] radios = new RadioButton[files.size()];
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(AppIds.RADIO_GROUP);
        int i = 0;
        for (Long time : files.keySet()) {
            radios[i] = new RadioButton(getActivity());
            radios[i].setId(i);
            radios[i].setText(DateTimeUtil.formatTimestamp(getActivity(), files.get(time).getName()));
            radios[i].setChecked(i == files.size() - 1);
            radioFiles.put(i, files.get(time));
            radioGroup.addView(radios[i]);
            i++;
        }
        builder.setView(dialogView);
        builder.setPositiveButton(getPositiveButtonResId(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFileChosen(radioFiles.get(radioGroup.getCheckedRadioButtonId()));
                dialog.cancel();
            }
        });
        builder.setNegativeButton(AppStrings.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    protected abstract int getTitleResId();

    protected abstract int getPositiveButtonResId();

    protected abstract void onFileChosen(File file);
}
