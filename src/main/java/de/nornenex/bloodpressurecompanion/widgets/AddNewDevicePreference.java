/*
 * Preference whose text dialog adds a device name: on confirm, the typed text goes to the front of
 * the stored device array and the device list is refreshed.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.activities.preferences.AddPreferencesActivity;

public class AddNewDevicePreference extends EditTextPreference {

	public AddNewDevicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Cancelling changes nothing. The store runs before refreshDevicesInList so the refresh
	 * already sees the new entry.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			storeNewDevice(getEditText().getText().toString());
			AddPreferencesActivity.refreshDevicesInList();
		}
	}
	
	/**
	 * Builds an array one longer, with the new name at index 0 and the old entries shifted up; for
	 * example, [A, B] plus C gives [C, A, B]. The text is stored as typed, with no trimming or
	 * duplicate check here.
	 */
	private void storeNewDevice(String device) {
		String[] currentDevices = AddPreferencesActivity.getStoredDevices(getContext());
		String[] newDevices = new String[currentDevices.length + 1];
		newDevices[0] = device;
		System.arraycopy(currentDevices, 0, newDevices, 1, currentDevices.length);
		AddPreferencesActivity.store(getContext(), newDevices);
	}
}
