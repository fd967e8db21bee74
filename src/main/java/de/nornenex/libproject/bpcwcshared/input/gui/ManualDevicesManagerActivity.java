/*
 * Lists the stored device names. The user adds a name through DeviceEditDialog and removes one by
 * long press and confirmation through RemoveDeviceListener. Both paths end in refreshDeviceList,
 * which reloads the names from BackupPreferences. The measurement from the intent is not changed
 * here; it is handed back as the result when Up is pressed.
 */
package de.nornenex.libproject.bpcwcshared.input.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.backup.BackupPreferences;
import model.Measurement;
import res.AppStrings;
import app.resources.LibraryIds;
import app.resources.LibraryLayouts;
import app.resourceids.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ManualDevicesManagerActivity extends AppCompatActivity implements DeviceEditDialog.OnDevicesChangedListener
{
    /**
     * Kept only so it can be returned unchanged as the result on Up.
     */
    private Measurement measurement;
    private ListView deviceList;

    private static void cancelDialog(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }


    /**
     * The device name is the clicked row's text, so each row view must be a TextView, as the cast
     * in RemoveDeviceListener also requires. Returning true consumes the long press, so no normal
     * click follows it.
     */
    private boolean onDeviceLongClick(AdapterView parent, View view, int position, long id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setTitle(AppStrings.remove_device)
            .setMessage(String.format(getString(AppStrings.remove_device_message), ((TextView)view).getText().toString()))
            .setNegativeButton(getString(AppStrings.cancel), (dialogInterface, which)->cancelDialog(dialogInterface, which))
            .setPositiveButton(getString(AppStrings.remove), new RemoveDeviceListener(this, view));

        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }


    private void showEditDevicesDialog(View view)
    {
        DeviceEditDialog dialog = DeviceEditDialog.newInstance(this);
        dialog.show(getFragmentManager(), "edit devices");
    }


    /**
     * Package-visible so that RemoveDeviceListener can call it. It builds a fresh adapter from the
     * stored list each time rather than changing the current one.
     */
    final void refreshDeviceList()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LibraryLayouts.device_list_item, BackupPreferences.loadSortedDevices(this));
        deviceList.setAdapter(adapter);
    }


    @Override
    public void onDevicesChanged()
    {
        refreshDeviceList();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        measurement = (Measurement) getIntent().getSerializableExtra("measurement");

        setContentView(LibraryLayouts.activity_manual_devices_manager);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceList = findViewById(LibraryIds.listView_devices);

        deviceList.setOnItemLongClickListener((parent, view, position, id)->(onDeviceLongClick(parent, view, position, id)));

        FloatingActionButton addButton = findViewById(LibraryIds.fab_add_device);
        addButton.setOnClickListener((View v)->showEditDevicesDialog(v));

        // The first fill of the list reuses the change callback.
        onDevicesChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up finishes with RESULT_OK and returns the measurement it received.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("measurement", measurement);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);

    }
}
