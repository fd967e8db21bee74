/*
 * Handles the positive button of the remove-device confirmation. It reads the name from the
 * long-pressed row, saves the stored list without that name, and has the manager activity reload
 * its list.
 */
package de.nornenex.libproject.bpcwcshared.input.gui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.BackupPreferences;

class RemoveDeviceListener implements DialogInterface.OnClickListener
{
    final ManualDevicesManagerActivity activity;
    final View view;

    RemoveDeviceListener(ManualDevicesManagerActivity activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }


    private void removeDevice(String device)
    {
        String[] arr = BackupPreferences.loadSortedDevices(activity);
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
        // removing.
        List<String> currentDevices = Arrays.asList(arr);
        List<String> devices = new ArrayList<>(currentDevices);
        // Only the first equal entry is removed. A name not found leaves the list unchanged, but
        // the list is saved anyway.
        devices.remove(device);

        BackupPreferences.saveDevices(activity, devices.toArray(new String[0]));
        activity.refreshDeviceList();
    }


    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
        removeDevice(((TextView) view).getText().toString());
    }
}
