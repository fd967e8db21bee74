/*
 * Screen for entering a new blood pressure measurement or for editing one passed in the intent.
 * Systolic, diastolic and pulse come from a seekbar fragment, and a sliding details drawer holds
 * date, time, sleep, comment, device, position and location. Each onStart either loads the
 * measurement to edit or prefills the readings from the latest stored one and the sleep time from
 * the SleepAsAndroidConstants provider. It then attaches watchers that drop the sleep droid button
 * once sleep is edited. Adding checks systolic against diastolic, possibly through a confirmation
 * dialog, and handleMeasurement then stores the record, saves choices and the add count in prefs,
 * refreshes widgets, and either finishes or asks for a rating.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.preferences.AddPreferencesActivity;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.DisplayNameToCodeConverter;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.data.thirdparty.SleepAsAndroidConstants;
import de.nornenex.bloodpressurecompanion.fragments.AddBPSeekbarFragment;
import de.nornenex.companion.commons.OnEmptyTextEditListener;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.activities.AbstractAddMeasurementActivity;

import java.text.DateFormat;
import java.util.Calendar;

public class AddBloodPressureActivity extends AbstractAddMeasurementActivity {

	/**
	 * Removes the sleepDroidButton from sleepStatusLayout the first time its sleep field changes.
	 * Each instance keeps its own flag, so the hours and minutes watchers each remove the button
	 * at most once. If the button is already gone, the flag stays false and the lookup just finds
	 * null.
	 */
	public class SleepStatusTextWatcher implements TextWatcher {

		private boolean sleepStatusHintTextViewRemoved = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!sleepStatusHintTextViewRemoved) {
				if (sleepStatusLayout.findViewById(R.id.sleepDroidButton) != null) {
					sleepStatusLayout.removeView(sleepStatusLayout.findViewById(R.id.sleepDroidButton));
					sleepStatusHintTextViewRemoved = true;
				}
			}
		}
	}

	/**
	 * Dialog ids for showDialog. RATING_DIALOG is left to the superclass, so these must
	 * differ from it.
	 */
	private static final int SYS_DIAS_VIOLATION_CONFIRMATION_DIALOG = 3;
	private static final int SLEEP_DROID_DIALOG = 4;
	/**
	 * Created anew in each onStart and kept in fields so that onStop and onRestoreInstanceState
	 * can detach exactly these instances.
	 */
	private TextWatcher sleepHourTextWatcher;
	private TextWatcher sleepMinutesTextWatcher;

	/**
	 * Preference keys that remember the last position and location as spinner indices and the last
	 * device as its name, so the next entry starts with them.
	 */
	private static final String SELECTED_POSITION = "SELECTED_POSITION";
	private static final String SELECTED_LOCATION = "SELECTED_LOCATION";
	private static final String SELECTED_DEVICE = "SELECTED_DEVICE";

	/**
	 * Edits systolic, diastolic and pulse. Values reach bloodPressure through updateMeasurement
	 * and reach the seekbars through setMeasurement.
	 */
	private AddBPSeekbarFragment seekbarFragment = new AddBPSeekbarFragment();
	/**
	 * The measurement being built. In edit mode onStart replaces it with the measurement from the
	 * intent.
	 */
	private BloodPressure bloodPressure = new BloodPressure();

	private Database db;

	private Spinner positionSpinner;
	private Spinner locationOfMeasurementSpinner;
	private Spinner deviceSpinner;

	private ArrayAdapter<CharSequence> deviceNameAdapter;

	private Button detailsTimeButton;
	private Button detailsDateButton;
	private EditText sleepHoursEditText;
	private EditText sleepMinutesEditText;
	private EditText commentEditText;

	private Button addButton;
	private SlidingDrawer slidingDrawer;
	private LinearLayout sleepStatusLayout;

	private ActivityUtils activityUtils = new ActivityUtils(this);

	/**
	 * These accessors hand the views found in onCreate to the superclass; they return null until
	 * onCreate has run.
	 */
	@Override
	protected Button getDetailsDateButton() {
		return detailsDateButton;
	}

	@Override
	protected Button getDetailsTimeButton() {
		return detailsTimeButton;
	}

	@Override
	protected Button getAddButton() {
		return addButton;
	}

	@Override
	protected SlidingDrawer getSlidingDrawer() {
		return slidingDrawer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbp);

		// Configure SlidingDrawer
		slidingDrawer = Utils.setupSlidingDrawer(this, R.id.slidingDrawer_details, getString(R.string.details));

		// optional screen width margin
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);
		Utils.setScreenDependentMargin(this, rootView);

		// other UI instances

		addButton = (Button) findViewById(R.id.button_addbp);
		addButton.setText(R.string.add);

		seekbarFragment.setListener(new OnEmptyTextEditListener(addButton));

		// Using replace rather than add keeps a single seekbar fragment in the container even when
		// onCreate runs again after recreation.
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction trans = fragManager.beginTransaction();
		trans.replace(R.id.fragmentContainer, seekbarFragment);
		trans.commit();

		db = new Database(getApplicationContext());

		sleepStatusLayout = (LinearLayout) findViewById(R.id.sleepStatusLayout);
		positionSpinner = (Spinner) findViewById(R.id.positionSpinner);
		locationOfMeasurementSpinner = (Spinner) findViewById(R.id.measurementLocationSpinner);
		deviceSpinner = (Spinner) findViewById(R.id.deviceSpinner);

		// Builds the device list before the other spinners are restored. onStart rebuilds it, so
		// devices added in the preferences show up on return.
		updateDeviceSpinner();

		// Restored by stored index with a default of 0, so reordering these spinners' entries
		// would change what gets selected.
		positionSpinner.setSelection(prefs.getInt(SELECTED_POSITION, 0));
		locationOfMeasurementSpinner.setSelection(prefs.getInt(SELECTED_LOCATION, 0));

		detailsTimeButton = (Button) findViewById(R.id.detailsTimeButton);
		detailsDateButton = (Button) findViewById(R.id.detailsDateButton);

		sleepHoursEditText = (EditText) findViewById(R.id.sleepHourEditText);
		sleepMinutesEditText = (EditText) findViewById(R.id.sleepMinutesEditText);

		commentEditText = (EditText) findViewById(R.id.commentEditText);
	}

	/**
	 * The shared start, preferences and import items go to ActivityUtils first; anything it does
	 * not handle falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = activityUtils.onOptionsItemSelected(item);
		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Puts a "-" entry in front of the stored devices, so stored {"A", "B"} becomes {"-", "A",
	 * "B"}, and then reselects the last used device by name. A saved "-" or a name that is no
	 * longer in the list leaves the first entry selected.
	 */
	private void updateDeviceSpinner() {
		String[] devices = AddPreferencesActivity.getStoredDevices(this);
		String[] temp = devices;
		devices = new String[temp.length + 1];
		System.arraycopy(temp, 0, devices, 1, temp.length);
		devices[0] = "-";
		deviceNameAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, devices);
		deviceNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(deviceNameAdapter);

		String selectedDevice = prefs.getString(SELECTED_DEVICE, "-");
		if (!selectedDevice.equals("-")) {
			for (int i = 0; i < devices.length; i++) {
				if (devices[i].equals(selectedDevice)) {
					deviceSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		updateDeviceSpinner();

		// check if an existing measurement should be edited
		BloodPressure bloodPressureToEdit = (BloodPressure) this.getIntent().getSerializableExtra(
				INTENT_EXTRA_MEASUREMENT_TO_EDIT);
		// Edit mode: the intent's measurement fills every view and the button is relabelled. The
		// sleep droid button is dropped because sleep comes from the stored record.
		if (bloodPressureToEdit != null) {
			bloodPressure = bloodPressureToEdit;
			seekbarFragment.setMeasurement(bloodPressure);
			setViewsFromBloodPressure(bloodPressure);
			addButton.setText(R.string.context_list_item_edit_item);
			sleepStatusLayout.removeView(sleepStatusLayout.findViewById(R.id.sleepDroidButton));
		} else {
			// nothing to edit - apply defaults from the latest measurement
			BloodPressure latestMeasurement = db.getLatestBloodPressureMeasurement();
			if (latestMeasurement != null) {
				// set bloodpressure, but keep current date/time
				bloodPressure.setSystolic(latestMeasurement.getSystolic());
				bloodPressure.setDiastolic(latestMeasurement.getDiastolic());
				bloodPressure.setPulseRate(latestMeasurement.getPulseRate());
				seekbarFragment.setMeasurement(bloodPressure);
			} else {
				// With no stored measurement at all, the fragment is given null instead of values.
				seekbarFragment.setMeasurement(null);
			}

			// The hours come back as a fraction. For 7.5, the hours field gets "7", and 7.5 * 60 =
			// 450, 450 % 60 = 30 goes into the minutes field. Without a value the sleep droid
			// button is removed, so it only appears next to prefilled sleep values.
			Double sleepStatus = tryToGetSleepStatusFromSleepAsAndroid();
			if (sleepStatus != null) {
				sleepHoursEditText.setText(String.valueOf(sleepStatus.intValue()));
				Double minutes = Double.valueOf(sleepStatus * 60);
				minutes %= 60;
				sleepMinutesEditText.setText(String.valueOf(minutes.intValue()));
			} else {
				sleepStatusLayout.removeView(sleepStatusLayout.findViewById(R.id.sleepDroidButton));
			}

		}

		// The watchers are attached only after the prefill above, so that setText neither removes
		// the sleep droid button nor runs the minutes clamp.
		sleepHourTextWatcher = new SleepStatusTextWatcher();
		sleepHoursEditText.addTextChangedListener(sleepHourTextWatcher);
		// Also rewrites any number above 60 as "60", so 75 becomes 60. That setText fires the
		// watcher again, which reads 60 and stops there. Empty or non-numeric text is left as it
		// is.
		sleepMinutesTextWatcher = new SleepStatusTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				try {
					int sleepMinutes = Integer.valueOf(s.toString());
					if (sleepMinutes > 60)
						sleepMinutesEditText.setText("60");
				} catch (NumberFormatException e) {
				}
			}
		};
		sleepMinutesEditText.addTextChangedListener(sleepMinutesTextWatcher);
	}

	@Override
	protected void onStop() {
		// onStart adds the watchers anew, so the ones of this start go here.
		sleepHoursEditText.removeTextChangedListener(sleepHourTextWatcher);
		sleepMinutesEditText.removeTextChangedListener(sleepMinutesTextWatcher);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current seekbar values merged into bloodPressure so they survive recreation;
		// onRestoreInstanceState hands them back to the fragment.
		outState.putSerializable(KEY_MEASUREMENT_TO_SAVE, seekbarFragment.updateMeasurement(bloodPressure));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		seekbarFragment.setMeasurement((BloodPressure) savedInstanceState.getSerializable(KEY_MEASUREMENT_TO_SAVE));
		// onRestoreInstanceState runs after onStart has attached the watchers, so they are removed
		// before super restores the EditText contents. Otherwise the restored text would remove
		// the sleep droid button and pass through the minutes clamp.
		sleepHoursEditText.removeTextChangedListener(sleepHourTextWatcher);
		sleepMinutesEditText.removeTextChangedListener(sleepMinutesTextWatcher);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Collects the seekbar values and the chosen date and time into bloodPressure. It then stores
	 * the measurement at once, or, when systolic is not above diastolic, leaves storing to the
	 * confirmation dialog.
	 */
	public void onAddClicked(View view) {
		bloodPressure = (BloodPressure) seekbarFragment.updateMeasurement(bloodPressure);
		// Update bloodPressure with individual details
		bloodPressure.setDateTime(detailDateTime);

		if (checkBloodPressureForSanity(bloodPressure)) {
			handleMeasurement(bloodPressure);
		}
	}

	public void onSleepDroidClicked(View view) {
		showDialog(SLEEP_DROID_DIALOG);
	}

	/**
	 * Both the Add button and the dialog's Yes button end here. This fills in the drawer and
	 * spinner details and stores or updates the record, then saves the count and choices,
	 * refreshes the widgets, and either closes or asks for a rating.
	 */
	private void handleMeasurement(BloodPressure bloodPressure) {
		DisplayNameToCodeConverter displayNameConverter = new DisplayNameToCodeConverter(this);

		displayNameConverter.updateLocationOfMeasurement(bloodPressure, locationOfMeasurementSpinner
				.getSelectedItem().toString());
		displayNameConverter.updatePosition(bloodPressure, positionSpinner.getSelectedItem().toString());

		bloodPressure.setDevice(deviceSpinner.getSelectedItem().toString());

		String sleepHourStatus = sleepHoursEditText.getText().toString();
		String sleepMinutesStatus = sleepMinutesEditText.getText().toString();
		try {
			// Both fields must parse as integers. An empty or invalid field stores NO_SLEEP, which
			// setViewsFromBloodPressure reads as "no sleep status".
			bloodPressure.setSleepStatus(Integer.valueOf(sleepHourStatus), Integer.valueOf(sleepMinutesStatus));
		} catch (NumberFormatException e) {
			bloodPressure.setSleepStatus(Double.valueOf(BloodPressure.NO_SLEEP));
		}

		bloodPressure.setComment(commentEditText.getText().toString());

		db.storeOrUpdateBloodPressureMeasurement(bloodPressure, true);

		// The add counter only advances while rating prompts are still wanted. It is committed
		// here, before the rating check below reads it back.
		if (prefs.getBoolean(PREFS_KEY_ASKAGAIN_RATING, true)) {
			int countBPAdded = prefs.getInt(PREFS_KEY_ADDCOUNT, 0) + 1;
			prefs.edit().putInt(PREFS_KEY_ADDCOUNT, countBPAdded).commit();
		}

		// Saved only after the measurement is stored, so the next new entry starts with the same
		// position, location and device.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SELECTED_POSITION, positionSpinner.getSelectedItemPosition());
		editor.putInt(SELECTED_LOCATION, locationOfMeasurementSpinner.getSelectedItemPosition());
		if (deviceSpinner.getCount() > 0)
			editor.putString(SELECTED_DEVICE, deviceSpinner.getSelectedItem().toString());
		else
			editor.putString(SELECTED_DEVICE, "-");
		editor.commit();

		// The widgets are told to update only after the measurement has been stored.
		new ActivityUtils(this).updateAppWidgets();

		// Every tenth stored measurement (count 10, 20, ...) shows the rating dialog and keeps the
		// activity open. Otherwise the activity closes.
		if (prefs.getBoolean(PREFS_KEY_ASKAGAIN_RATING, true)
				&& prefs.getInt(PREFS_KEY_ADDCOUNT, 0) % RATING_ADD_COUNT == 0) {
			// every tenth stored measurement asks for a rating
			showDialog(RATING_DIALOG);
		} else {
			finish();
		}
	}

	/**
	 * Returns false and shows the confirmation dialog when systolic does not exceed diastolic, as
	 * in 80/90 or 90/90, unless the user has turned that question off. A reading of 120/80 passes.
	 */
	private boolean checkBloodPressureForSanity(BloodPressure bp) {
		boolean result = true;
		if (bp.getSystolic() <= bp.getDiastolic()
				&& prefs.getBoolean(PREFS_KEY_ASKAGAIN_ADDBP, true)) {
			showDialog(SYS_DIAS_VIOLATION_CONFIRMATION_DIALOG);
			result = false;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SYS_DIAS_VIOLATION_CONFIRMATION_DIALOG:
			String dialogMessage = getString(R.string.addbp_confirmation_dialog_message);
			final View dialogView = createAskAgainDialogView(dialogMessage);
			AlertDialog.Builder confirmationDialogBuilder = createAskAgainDialogBuilder(dialogView);
			final CheckBox confirmAskAgainCheckBox = (CheckBox) dialogView
					.findViewById(R.id.checkbox_dialog_showagain);

			confirmationDialogBuilder.setTitle(R.string.addbp_confirmation_dialog_title);
			// showDialog keeps the dialog built here for later calls, so this listener rereads the
			// seekbars and date at click time instead of using a measurement captured now. It then
			// stores without repeating the sanity check.
			confirmationDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					bloodPressure = (BloodPressure) seekbarFragment.updateMeasurement(bloodPressure);
					bloodPressure.setDateTime(detailDateTime);
					handleMeasurement(bloodPressure);
					dialog.dismiss();
					// Both buttons pass the checkbox to setAskAgainPreference under
					// PREFS_KEY_ASKAGAIN_ADDBP, the same key that checkBloodPressureForSanity
					// reads.
					setAskAgainPreference(confirmAskAgainCheckBox,
							PREFS_KEY_ASKAGAIN_ADDBP);
				}
			});
			confirmationDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					setAskAgainPreference(confirmAskAgainCheckBox,
							PREFS_KEY_ASKAGAIN_ADDBP);
				}
			});

			dialog = confirmationDialogBuilder.create();
			break;
		case SLEEP_DROID_DIALOG:
			AlertDialog.Builder sleepdroidDialog = new AlertDialog.Builder(this);
			sleepdroidDialog.setTitle(getString(R.string.help_sleepdroid_dialog_title));
			WebView webView = new WebView(this);
			webView.loadUrl(getString(R.string.help_sleepdroid_dialog_message_path));
			sleepdroidDialog.setView(webView);
			sleepdroidDialog.setCancelable(true);
			sleepdroidDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = sleepdroidDialog.create();
			break;
		// Every other id, RATING_DIALOG included, is built by the superclass.
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Looks for provider records that end after today's midnight and returns the duration of the
	 * last returned row in hours. Returns null when there is no such row.
	 */
	private Double tryToGetSleepStatusFromSleepAsAndroid() {
		Double result = null;
		// select values from sleep as android
		String[] projection = { SleepAsAndroidConstants.Record.START_TIME, SleepAsAndroidConstants.Record.TO_TIME };
		// Midnight of the current day in the device's time zone. A record that ended before it,
		// such as one from yesterday afternoon, is not matched.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long lastMidnight = midnight.getTimeInMillis();
		String selection = "toTime > " + lastMidnight;

		CursorLoader cl = new CursorLoader(this, SleepAsAndroidConstants.Record.CONTENT_URI, projection, selection,
				null, null);
		// Runs the query directly on the calling thread rather than through a LoaderManager. A
		// null cursor or one with no rows leaves the result null.
		Cursor cursor = cl.loadInBackground();
		if (cursor != null && cursor.getCount() > 0) {
			// No sort order is given, so this is whichever matching row the provider returns last.
			cursor.moveToLast();
			long startTime = cursor.getLong(cursor.getColumnIndex(SleepAsAndroidConstants.Record.START_TIME));
			long endTime = cursor.getLong(cursor.getColumnIndex(SleepAsAndroidConstants.Record.TO_TIME));
			// Truncates to whole minutes before dividing by 60. For example, 27,030,000 ms gives
			// 450 minutes, which is 7.5 hours.
			long diff = (endTime - startTime) / 1000 / 60;
			result = Double.valueOf(diff) / 60;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Copies a stored measurement into every view. This covers the seekbars, the date and time
	 * labels in the locale's formats, the sleep fields unless NO_SLEEP, the comment unless "-",
	 * and the three spinners. It also sets detailDateTime, so saving an edit keeps the original
	 * time unless the user changes it.
	 */
	private void setViewsFromBloodPressure(BloodPressure bp) {
		DisplayNameToCodeConverter nameConverter = new DisplayNameToCodeConverter(this);

		seekbarFragment.setMeasurement(bp);

		// update date time
		detailDateTime = bp.getDateTime();
		DateFormat format = android.text.format.DateFormat.getTimeFormat(this);
		detailsTimeButton.setText(format.format(detailDateTime));
		format = android.text.format.DateFormat.getDateFormat(this);
		detailsDateButton.setText(format.format(detailDateTime));

		// update fields in details drawer
		if (bp.getSleepStatus() != BloodPressure.NO_SLEEP) {
			sleepHoursEditText.setText(String.valueOf(bp.getSleepHours()));
			sleepMinutesEditText.setText(String.valueOf(bp.getSleepMinutes()));
		}
		if (!bp.getComment().equals("-"))
			commentEditText.setText(bp.getComment());
		// The device is matched by name in the adapter that updateDeviceSpinner built.
		int position = deviceNameAdapter.getPosition(bp.getDevice());
		deviceSpinner.setSelection(position);

		// update config fields

		if (bp.getLocationOfMeasurement() != null) {
			// The stored location code is turned into its display name and then into a spinner
			// index. A null code skips this and keeps the current selection, and position below is
			// handled the same way.
			String locationOfMeasurement = nameConverter.getLocationDisplayName(bp.getLocationOfMeasurement());
			position = ((ArrayAdapter<CharSequence>) locationOfMeasurementSpinner.getAdapter())
					.getPosition(locationOfMeasurement);
			locationOfMeasurementSpinner.setSelection(position);
		}

		if (bp.getPosition() != null) {
			String measurementPosition = nameConverter.getPositionDisplayName(bp.getPosition());
			position = ((ArrayAdapter<CharSequence>) positionSpinner.getAdapter()).getPosition(measurementPosition);
			positionSpinner.setSelection(position);
		}
	}
}
