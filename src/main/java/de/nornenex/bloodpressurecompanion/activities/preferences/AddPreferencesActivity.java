/*
 * Shows the stored list of device names as a preference category and lets the user delete one
 * after a yes/no dialog. The names live in default shared preferences under the devices key as a
 * JSON string array, which getStoredDevices reads and store writes with Gson. onCreate must run
 * first, because refreshDevicesInList uses the static context and category it sets. Each deletion
 * reads the list, removes the name, writes the list back and rebuilds the category.
 */
package de.nornenex.bloodpressurecompanion.activities.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import de.nornenex.bloodpressurecompanion.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class AddPreferencesActivity extends PreferenceActivity {

	/**
	 * Set in onCreate and used by the static refresh and by the click handlers, so static callers
	 * depend on an activity having been created.
	 */
	static Context context;

	private static PreferenceCategory devicesPrefCat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs_add);
		AddPreferencesActivity.context = this;

		// This is the category that refreshDevicesInList empties and refills. Its key is the same
		// string used as the shared-preferences key for the stored JSON.
		devicesPrefCat = (PreferenceCategory) findPreference(getString(R.string.preferences_add_devices_key));
		
		refreshDevicesInList();
	}

	
	/**
	 * Rebuilds the category from storage. It clears all entries, then adds one placeholder titled
	 * no_one when nothing is stored, or one clickable entry per name in sorted order.
	 */
	public static void refreshDevicesInList() {
		
		final String[] devices = getStoredDevices(context);
		
		devicesPrefCat.removeAll();

		if (devices.length == 0) {
			Preference devicePref = new Preference(context);
			devicePref.setTitle(R.string.no_one);
			devicesPrefCat.addPreference(devicePref);
		} else {
			for (final String device : devices) {
				Preference devicePref = new Preference(context);
				devicePref.setTitle(device);
				// Each listener captures its own device name, so the dialog and the removal act on
				// the entry that was clicked.
				devicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference pref) {
						final Context c = AddPreferencesActivity.context;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								c);
						builder.setTitle(
								R.string.dialog_preferences_add_deletedevice_title)
								.setMessage(
										c.getString(
												R.string.dialog_preferences_add_deletedevice_body_one)
												+ device
												+ c.getString(
														R.string.dialog_preferences_add_deletedevice_body_two))
								.setIcon(android.R.drawable.ic_menu_delete)
								.setNegativeButton(c.getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										})
								.setPositiveButton(
										c.getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// The removal is stored before the refresh, so the
												// rebuilt list reads the updated JSON.
												removeDevice(c, device);
												refreshDevicesInList();

											}

											private void removeDevice(
													Context callingContext,
													String name) {

												// get devices
												String[] devices = getStoredDevices(callingContext);

												// create new list an remove
												// device
												List<String> devicesAsList = Arrays
														.asList(devices);

												// Arrays.asList returns a fixed-size list whose
												// remove throws, so it is first copied into an
												// ArrayList. remove(Object) drops only the first
												// equal name, e.g. ["a","b","b"] minus "b" gives
												// ["a","b"].
												devicesAsList = new ArrayList<String>(
														devicesAsList);
												devicesAsList.remove(name);

												// update shared prefs
												devices = devicesAsList
														.toArray(new String[0]);

												store(c, devices);
											}
										});
						AlertDialog dialog = builder.create();

						dialog.show();

						// Returning true marks the click as handled.
						return true;
					}
				});
				devicesPrefCat.addPreference(devicePref);

			}
		}
	}

	/**
	 * Reads the JSON array stored under the devices key, defaulting to "[]" so an empty store
	 * yields a zero-length array. It returns the names sorted in natural String order, e.g.
	 * ["b","A","a"] becomes ["A","a","b"].
	 */
	public static String[] getStoredDevices(Context callingContext) {
		// get devices
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(callingContext);
		String rawDevices = prefs.getString(
				callingContext
						.getString(R.string.preferences_add_devices_key),
				"[]");
		Gson gson = new Gson();
		String[] devices = gson.fromJson(rawDevices, String[].class);

		Arrays.sort(devices);
		return devices;
	}

	/**
	 * Overwrites the whole stored list with the JSON form of the given array. commit writes
	 * synchronously, so a following getStoredDevices sees the new value.
	 */
	public static void store(Context callingContext, String[] devices) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(callingContext);

		Gson gson = new Gson();
		String rawUpdatedDevices = gson.toJson(devices);

		prefs.edit()
				.putString(
						callingContext
								.getString(R.string.preferences_add_devices_key),
						rawUpdatedDevices).commit();
	}

}
