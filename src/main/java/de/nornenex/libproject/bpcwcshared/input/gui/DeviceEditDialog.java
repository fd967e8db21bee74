/*
 * A dialog with a text field for a new device name. Add puts the name at the front of the stored
 * device list and then notifies the listener, which the manager activity uses to reload its list.
 * The listener comes from newInstance or, after the system recreates the dialog, from the hosting
 * activity in onAttach.
 */
package de.nornenex.libproject.bpcwcshared.input.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.backup.BackupPreferences;
import res.AppStrings;
import app.resources.LibraryIds;
import app.resources.LibraryLayouts;

public class DeviceEditDialog extends DialogFragment
{
    /**
     * Called after a device has been stored, so the implementer can reload its view of the list.
     */
    interface OnDevicesChangedListener {
        void onDevicesChanged();
    }

    private OnDevicesChangedListener listener;

    /**
     * The text is stored exactly as typed, so an empty field stores an empty name.
     */
    private void saveDevice(EditText editText, DialogInterface dialog, int id)
    {
        String device = editText.getText().toString();
        addDevice(device);
        dialog.cancel();
        // The listener is notified after saving, so a reload already sees the new name.
        listener.onDevicesChanged();
    }


    private static void cancelDialog(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }


    public static DeviceEditDialog newInstance(OnDevicesChangedListener listener)
    {
        DeviceEditDialog dialog = new DeviceEditDialog();
        dialog.listener = listener;
        return dialog;
    }


    /**
     * Recreated by the system (after a rotation, say), the dialog has lost the listener that
     * newInstance gave it; the activity that shows it, which listens, takes its place.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (listener == null) {
            // The hosting activity must implement the interface, or this cast throws
            // ClassCastException.
            listener = (OnDevicesChangedListener) activity;
        }
    }


    private void addDevice(String device)
    {
        // The new array is one longer, with the new name at index 0 and the old ones shifted by
        // one. For example, ["A","B"] plus "C" gives ["C","A","B"]. A name already present is
        // added again.
        String[] arr = BackupPreferences.loadSortedDevices(getActivity());
        String[] devices = new String[arr.length + 1];
        devices[0] = device;
        System.arraycopy(arr, 0, devices, 1, arr.length);
        BackupPreferences.saveDevices(getActivity(), devices);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppStrings.add_device);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dfView = inflater.inflate(LibraryLayouts.dialog_add_device, null);
        EditText deviceField = dfView.findViewById(LibraryIds.editText_device);
        builder.setView(dfView);

        builder
            .setPositiveButton(AppStrings.add, (dialog, id)->saveDevice(deviceField, dialog, id))
            .setNegativeButton(AppStrings.cancel, (dialog, id)->cancelDialog(dialog, id));

        return builder.create();
    }
}
