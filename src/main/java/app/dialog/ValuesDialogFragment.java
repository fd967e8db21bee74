package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Subclasses supply the title and message resources. The message resource must take a string
 * followed by three values, and values must hold at least three entries.
 */
public abstract class ValuesDialogFragment extends DialogFragment {
    protected List<Integer> values;
    protected String name;

    /**
     * Recreated by the system (after a rotation, say), the dialog has lost the values and name
     * that its factory gave it, so it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (values == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * Reads name and values directly, so both must be set before the dialog is created.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.getTitleRes());
        // message template filled with the name and the first three values
        builder.setMessage(String.format(this.getString(this.getMessageRes()), this.name, this.values.get(0), this.values.get(1), this.values.get(2)));
        // The OK button only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                dialogInterface.dismiss();
            }
        });
        return builder.create();
    }

    protected abstract int getMessageRes();

    protected abstract int getTitleRes();
}
