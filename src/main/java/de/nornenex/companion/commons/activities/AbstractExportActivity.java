/*
 * Drives a measurement export screen whose layout, options and saved state depend on the chosen
 * format: CSV, PDF or plain text. onResume reads every setting from the default SharedPreferences,
 * inflates the format's layout and loads those values into its widgets, and saveState writes them
 * back on pause or before a format switch. The date range has two sources: the manually picked
 * start and end, which are persisted, and an effective start and end that a preset toggle may
 * overwrite. onExportClicked checks the in-app purchase, builds the options object for the current
 * format and hands the subclass-built exporter to a background task behind a progress dialog.
 */
package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter.DocumentType;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.companion.commons.data.export.PdfExportOptions;
import de.nornenex.companion.commons.data.export.PlainTextExportOptions;
import de.nornenex.companion.commons.data.model.statistics.TimeInterval;
import de.nornenex.companion.commons.data.model.statistics.TimeIntervalUtils;
import de.nornenex.companion.commons.purchase.PurchaseHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import static de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter.FORMAT_CSV;
import static de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter.FORMAT_PDF;
import static de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter.FORMAT_PLAINTEXT;
import static de.nornenex.companion.commons.data.export.ExportOptions.TARGET_SDCARD;
import static de.nornenex.companion.commons.data.export.ExportOptions.TARGET_VIAANDROID;
import static de.nornenex.companion.commons.data.export.PdfExportOptions.EXPORT_GRAPHICS_DISTRIBUTION;
import static de.nornenex.companion.commons.data.export.PdfExportOptions.EXPORT_GRAPHICS_READINGS;
import static de.nornenex.companion.commons.data.export.PlainTextExportOptions.EXPORT_TEXT_DISTRIBUTION;
import static de.nornenex.companion.commons.data.export.PlainTextExportOptions.EXPORT_TEXT_MEANS;
import static de.nornenex.companion.commons.data.export.PlainTextExportOptions.EXPORT_TEXT_VALUES;
import static de.nornenex.companion.commons.data.export.PlainTextExportOptions.EXPORT_TEXT_VALUES_DETAILS;

/**
 * Subclasses supply the database and the exporter; the other abstract hooks it calls come from the
 * parent class.
 */
public abstract class AbstractExportActivity extends AbstractExImportActivity {

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_BEGIN_INTERVAL = 0;
	private static final int DIALOG_END_INTERVAL = 1;
	private static final int DIALOG_HELP = 2;
	private static final int DIALOG_NOT_PURCHASED = 3;

	private static final String KEY_FORMAT =  "de.nornenex.bloodpressurecompanion.format";
	private static final String KEY_TARGET  = "de.nornenex.bloodpressurecompanion.target";
	private static final String KEY_SDCARDPATH = "de.nornenex.bloodpressurecompanion.sdcardpath";
	private static final String KEY_TEXTEXPORTS = "de.nornenex.bloodpressurecompanion.textexports";
	private static final String KEY_GRAPHICSEXPORT = "de.nornenex.bloodpressurecompanion.graphicsexport";
	private static final String KEY_TOGGLED = "de.nornenex.bloodpressurecompanion.toggled";
	private static final String KEY_STARTDATE = "de.nornenex.bloodpressurecompanion.startdate";
	private static final String KEY_ENDDATE = "de.nornenex.bloodpressurecompanion.enddate";
	private static final String KEY_USERNAME = "de.nornenex.bloodpressurecompanion.username";
	private static final String KEY_USERSDAYOFBIRTH = "de.nornenex.bloodpressurecompanion.usersdayofbirth";
	
	/**
	 * Indexes into toggleButtons and values of toggled; NO_ONE means the manual interval is in
	 * use.
	 */
	private static final int TOGGLE_TODAY = 0;
	private static final int TOGGLE_THISWEEK = 1;
	private static final int TOGGLE_LASTSEVENDAYS = 2;
	private static final int TOGGLE_LASTTHIRTYDAYS = 3;
	private static final int TOGGLE_THISYEAR = 4;
	private static final int TOGGLE_ALL = 5;
	private static final int NO_ONE = -1;

	private SharedPreferences prefs;
	private AbstractDatabase db;
	/**
	 * Defaults used only when no value has been stored yet under the matching key.
	 */
	private int format = FORMAT_PDF;
	private int target = TARGET_VIAANDROID;
	/**
	 * The effective interval handed to the exporter; a preset toggle writes its computed times
	 * into these.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * The user-picked interval, the only dates saveState stores; unchecking a preset restores the
	 * effective dates from these.
	 */
	private Date manualStartDate;
	private Date manualEndDate;
	/**
	 * The active preset index or NO_ONE, persisted so onResume can recompute that preset relative
	 * to the current time.
	 */
	private int toggled;
	private int textExports;
	private int graphicsExports;
	private String sdCardPath;
	private String username;
	private String usersDayOfBirth;
	private SlidingDrawer slidingDrawer;

	private ProgressDialog progressDialog;

	/**
	 * Sized for the six TOGGLE_ constants and filled in onResume after the layout is set.
	 */
	private ToggleButton toggleButtons[] = new ToggleButton[6];
	private Button startDateButton;
	private Button endDateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefs is needed by onResume, which the framework calls after onCreate.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The database is opened here once and closed in onDestroy; onAllClicked queries it.
		db = createDatabase();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The receiver keeps the export button's lock icon current while the screen is visible;
		// onPause unregisters it.
		IntentFilter inAppPurchaseIntentFilter = new IntentFilter();
		inAppPurchaseIntentFilter.addAction("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED");
		registerReceiver(inAppPurchaseBroadcastReceiver, inAppPurchaseIntentFilter);

		// All state is read in onResume rather than onCreate, because a format change calls
		// onResume again to rebuild the screen from the freshly committed prefs.
		format = prefs.getInt(KEY_FORMAT, format);
		
		// With nothing stored, both manual dates default to now; each effective date starts as a
		// copy so that presets never alter the manual values.
		manualStartDate = new Date(prefs.getLong(KEY_STARTDATE, new Date().getTime()));
		startDate = (Date) manualStartDate.clone();
		manualEndDate = new Date(prefs.getLong(KEY_ENDDATE, new Date().getTime()));
		endDate = (Date) manualEndDate.clone();
		// The first visit starts on the all-measurements preset.
		toggled = prefs.getInt(KEY_TOGGLED, TOGGLE_ALL);
		target = prefs.getInt(KEY_TARGET, target);
		// Defaults with every bit set, so on first use every text and graphics checkbox starts
		// checked.
		textExports = prefs.getInt(KEY_TEXTEXPORTS, 15);
		graphicsExports = prefs.getInt(KEY_GRAPHICSEXPORT, 7);
		// The default path is the app name between two separators, e.g. "/AppName/".
		sdCardPath = prefs.getString(KEY_SDCARDPATH, File.separator + getString(R.string.app_name) + File.separator);
		username = prefs.getString(KEY_USERNAME, "");
		usersDayOfBirth = prefs.getString(KEY_USERSDAYOFBIRTH, "");

		// formats: plain text, PDF and CSV
		switch (format) {

		// CSV has no options drawer, so the scroll view needs no bottom margin; the other two
		// formats reserve 50 pixels for the drawer handle.
		case FORMAT_CSV:
			setContentView(R.layout.activity_export_csv, R.layout.activity_export_csv_lefties);
			setBottomMarginOfScrollView(0);
			break;

		case FORMAT_PDF:
			setContentView(R.layout.activity_export_pdf, R.layout.activity_export_pdf_lefties);
			setBottomMarginOfScrollView(50);
			break;

		case FORMAT_PLAINTEXT:
			setContentView(R.layout.activity_export_plain, R.layout.activity_export_plain_lefties);
			setBottomMarginOfScrollView(50);
			break;
		}
		
		// Everything below looks views up in the layout just set, so it must follow the switch.
		Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

		Spinner formatSpinner = (Spinner) findViewById(R.id.spinner_formats);
		// Setting the selection may fire onItemSelected; the format comparison there stops it from
		// rebuilding when the position maps to the current format.
		formatSpinner.setSelection(AbstractMeasurementsExporter.getPositionByFormat(format));
		formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// On a real change the old format's widget values are saved first, because the
				// next onResume replaces the layout and its views.
				if (format != AbstractMeasurementsExporter.getFormatByPosition(position)) {
					saveState();
					format = AbstractMeasurementsExporter.getFormatByPosition(position);
					prefs.edit().putInt(KEY_FORMAT, format).commit();
					// Calling onResume again inflates the new layout and reloads every field from
					// prefs.
					onResume();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}

		});

		// The button texts need startDate and endDate, which are set above from prefs.
		startDateButton = (Button) findViewById(R.id.button_begininterval);
		setStartDateButtonsText();
		endDateButton = (Button) findViewById(R.id.button_endinterval);
		setEndStateButtonsText();
		toggleButtons[TOGGLE_TODAY] = (ToggleButton) findViewById(R.id.togglebutton_today);
		toggleButtons[TOGGLE_THISWEEK] = (ToggleButton) findViewById(R.id.togglebutton_currentweek);
		toggleButtons[TOGGLE_LASTSEVENDAYS] = (ToggleButton) findViewById(R.id.togglebutton_lastsevendays);
		toggleButtons[TOGGLE_LASTTHIRTYDAYS] = (ToggleButton) findViewById(R.id.togglebutton_lastthirtydays);
		toggleButtons[TOGGLE_THISYEAR] = (ToggleButton) findViewById(R.id.togglebutton_currentyear);
		toggleButtons[TOGGLE_ALL] = (ToggleButton) findViewById(R.id.togglebutton_all);
		// Restores the stored preset, recomputing its dates for today, or keeps the manual dates
		// when toggled is NO_ONE.
		setToggle();
		EditText sdCardPathEditText = (EditText) findViewById(R.id.edittext_sdpath);
		sdCardPathEditText.setText(sdCardPath);
		RadioGroup targetRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_target);
		// targets: 0 = via Android, 1 = SD card
		if (target == TARGET_SDCARD) {
			targetRadioGroup.check(((RadioButton) findViewById(R.id.radio_sdcard)).getId());
		} else {
			targetRadioGroup.check(((RadioButton) findViewById(R.id.radio_viaandroid)).getId());	
		}
		((EditText) findViewById(R.id.edittext_sdpath)).setEnabled(((RadioButton) findViewById(R.id.radio_sdcard)).isChecked());
		
			// The radio state decides both the target and whether the path field can be edited;
			// the path text is read only when exporting or saving.
			targetRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			    public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (((RadioButton) findViewById(R.id.radio_viaandroid)).isChecked()) {
						target = TARGET_VIAANDROID;
						sdCardPathEditText.setEnabled(false);
					} else {
						target = TARGET_SDCARD;
						sdCardPathEditText.setEnabled(true);
					}
			    }
			    		
			});
			
			// Only the PDF and plain-text layouts get the options drawer, so slidingDrawer stays
			// null for CSV and onBackPressed then skips it.
			if ((format == FORMAT_PDF)||(format == FORMAT_PLAINTEXT)) {
				slidingDrawer =  Utils.setupSlidingDrawer(this, R.id.slidingdrawer_options, getString(R.string.export_options));
			}
			
			// CSV has no checkboxes or user fields, so nothing here applies to it.
			switch (format) {
			
			// PDF deliberately falls through to the plain-text case: it gets the graphics options plus all
			// plain-text options.
			case FORMAT_PDF:
				setGraphicsExports();

			case FORMAT_PLAINTEXT:
				setupCheckboxDetailsHandling();
				setTextExports();
				setUserInformation();
				
				break;
			
			}
			
			// Shows the lock icon when the export is not purchased.
			updateExportButtonDrawable();
			
			
	}
	
	
	/**
	 * Registered in onResume and unregistered in onPause, so purchase changes are only handled
	 * while the screen is in front.
	 */
	private BroadcastReceiver inAppPurchaseBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateExportButtonDrawable();
		}
		
	};

	@Override
	protected void onPause() {
		super.onPause();
		
		// Matches the registration in onResume; the format and all options are then committed so
		// the next visit restores them.
		unregisterReceiver(inAppPurchaseBroadcastReceiver);

		prefs.edit().putInt(KEY_FORMAT, format).commit();
		saveState();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		db.close();
		// An export that is still running finds its dialog already gone with this activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Works with the showDialog ids; Activity calls this only the first time an id is shown and
	 * then reuses the dialog, so a date picker opens on the date it was built with.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog returnDialog; 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	Calendar calendar = Calendar.getInstance();
		WebView webView;

		switch (id) {

		case DIALOG_BEGIN_INTERVAL:
			// The pickers open on the effective dates, which may come from a preset rather than
			// the manual interval.
			calendar.setTime(startDate);
			returnDialog = new DatePickerDialog(this, new BeginIntervalSetListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;

		case DIALOG_END_INTERVAL:
			calendar.setTime(endDate);
			returnDialog = new DatePickerDialog(this, new EndIntervalSetListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;

		case DIALOG_HELP:
			builder.setTitle(getString(R.string.export_format_help_dialog_title));
			webView = new WebView(this);
			// The help text is a page whose location is a string resource, shown in a WebView
			// inside the dialog.
			webView.loadUrl(getString(R.string.export_format_help_dialog_message_path));
			builder.setView(webView);
		    builder.setCancelable(true);
		    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.cancel();
		                }
		            });
		    returnDialog = builder.create();
			break;

		// Offered when export is attempted without the purchase; the positive button leads to the
		// purchase screen.
		case DIALOG_NOT_PURCHASED:
			builder.setTitle(R.string.dialog_notpurchased_title);
			builder.setMessage(R.string.export_dialog_notpurchased_message);
			builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startPurchaseActivity();
					dialog.dismiss();							
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();							
				}
			});
			returnDialog = builder.create();
			break;

		default:
			returnDialog = super.onCreateDialog(id);
			break;
		}

		return returnDialog; 
	}

	/**
	 * Handles the start-date picker: updates the stored manual start, copies it into the effective
	 * start and switches the screen to the manual interval.
	 */
	private class BeginIntervalSetListener extends IntervalSetListener {
		
		/**
		 * monthOfYear is 0-based, as Date.setMonth expects. The time of day from the previous
		 * manual date is kept. The day is set to the 1st before the year and month, so that a
		 * stored 31st cannot roll the picked month over into the next one.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			manualStartDate.setDate(1);
			manualStartDate.setYear(year - YEAR_CORRECTION);
			manualStartDate.setMonth(monthOfYear);
			manualStartDate.setDate(dayOfMonth);
			startDate = (Date) manualStartDate.clone();
			setStartDateButtonsText();
			// A picked date no longer matches any preset, so every toggle button is shown
			// unchecked and the manual interval is in use.
			setToggleButtonStates(false, false, false, false, false, false);
			toggled = NO_ONE;
		}
		
	}

	private class EndIntervalSetListener extends IntervalSetListener {
		
		/**
		 * Same steps as the start listener, applied to the end date and its button.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			manualEndDate.setDate(1);
			manualEndDate.setYear(year - YEAR_CORRECTION);
			manualEndDate.setMonth(monthOfYear);
			manualEndDate.setDate(dayOfMonth);
			endDate = (Date) manualEndDate.clone();
			setEndStateButtonsText();
			setToggleButtonStates(false, false, false, false, false, false);
			toggled = NO_ONE;
		}
		
	}

	/**
	 * Shares the year offset between the two date listeners.
	 */
	private abstract class IntervalSetListener implements DatePickerDialog.OnDateSetListener {
		// Date.setYear expects the year minus 1900
		protected static final int YEAR_CORRECTION = 1900;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_export, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		if ((slidingDrawer != null) && (slidingDrawer.isOpened())) {
			slidingDrawer.close();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Persists the manual dates rather than the effective ones, so a preset is recomputed for the
	 * current day on the next resume instead of being frozen. Text options and user fields are
	 * written only for PDF and plain text, and graphics options only for PDF, matching the formats
	 * whose widgets onResume fills.
	 */
	private void saveState() {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong(KEY_STARTDATE, manualStartDate.getTime());
		prefsEditor.putLong(KEY_ENDDATE, manualEndDate.getTime());
		prefsEditor.putInt(KEY_TOGGLED, toggled);
		prefsEditor.putInt(KEY_TARGET, target);
		prefsEditor.putString(KEY_SDCARDPATH, ((EditText) findViewById(R.id.edittext_sdpath)).getText().toString());
		
		if ((format == FORMAT_PDF)||(format == FORMAT_PLAINTEXT)) {
			prefsEditor.putInt(KEY_TEXTEXPORTS, getTextExports());
			prefsEditor.putString(KEY_USERNAME, ((EditText) findViewById(R.id.edittext_username)).getText().toString());
			prefsEditor.putString(KEY_USERSDAYOFBIRTH, ((EditText) findViewById(R.id.edittext_usersdayofbirth)).getText().toString());
		}
		if (format == FORMAT_PDF) {
			prefsEditor.putInt(KEY_GRAPHICSEXPORT, getGraphicsExports());
		}
		
		prefsEditor.commit();
	}

	/**
	 * Removes the compound drawables when purchased, otherwise puts the system lock icon on the
	 * right side of the button.
	 */
	private void updateExportButtonDrawable() {
		Button exportButton = (Button) findViewById(R.id.button_export);
		
		if (PurchaseHelper.getInstance(this).isPurchased(getInAppExImportKey())) {
			exportButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			exportButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_secure), null);
		}
	}

	// OnClick Handler

	public void onHelpClicked(View view) {
		showDialog(DIALOG_HELP);
	}

	public void onBeginIntervalClicked(View view) {
		showDialog(DIALOG_BEGIN_INTERVAL);
	}

	public void onEndIntervalClicked(View view) {
		showDialog(DIALOG_END_INTERVAL);
	}
	
	/**
	 * The preset handlers share one pattern: when checked, the preset's start and end times are
	 * written into the effective dates; when unchecked, onIntervalClicked restores the manual
	 * interval. Then the button row is updated so this preset is the only one shown checked.
	 */
	public void onTodayClicked(View view) {
		boolean checked = ((ToggleButton) view).isChecked();

		if (checked) {
			TimeInterval timeInterval =  TimeIntervalUtils.getTimeIntervalOfToday(getApplicationContext());
			startDate.setTime(timeInterval.getStartTime());
			endDate.setTime(timeInterval.getEndTime());
			toggled = TOGGLE_TODAY;
		}

		// Passing !checked means only an unchecking click falls back to the manual interval.
		onIntervalClicked(!checked);
		setToggleButtonStates(checked, false, false, false, false, false);
	}

	/**
	 * setToggleButtonStates takes today, last seven days, this week, last thirty days, this year
	 * and all in that order, which differs from the TOGGLE_ index order.
	 */
	public void onCurrentWeekClicked(View view) {
		boolean checked = ((ToggleButton) view).isChecked();

		if (checked) {
			TimeInterval timeInterval =  TimeIntervalUtils.getTimeIntervalOfCurrentWeek(getApplicationContext());
			startDate.setTime(timeInterval.getStartTime());
			endDate.setTime(timeInterval.getEndTime());
			toggled = TOGGLE_THISWEEK;
		}

		onIntervalClicked(!checked);
		setToggleButtonStates(false, false, checked, false, false, false);
	}
	
	public void onLastSevenDaysClicked(View view) {
		boolean checked = ((ToggleButton) view).isChecked();

		if (checked) {
			TimeInterval timeInterval =  TimeIntervalUtils.getTimeIntervalOfLastSevenDays(getApplicationContext());
			startDate.setTime(timeInterval.getStartTime());
			endDate.setTime(timeInterval.getEndTime());
			toggled = TOGGLE_LASTSEVENDAYS;
		}

		onIntervalClicked(!checked);
		setToggleButtonStates(false, checked, false, false, false, false);
	}
	
	public void onLastThirtyDaysClicked(View view) {
		boolean checked = ((ToggleButton) view).isChecked();

		if (checked) {
			TimeInterval timeInterval =  TimeIntervalUtils.getTimeIntervalOfLastThirtyDays(getApplicationContext());
			startDate.setTime(timeInterval.getStartTime());
			endDate.setTime(timeInterval.getEndTime());
			toggled = TOGGLE_LASTTHIRTYDAYS;
		}

		onIntervalClicked(!checked);
		setToggleButtonStates(false, false, false, checked, false, false);
	}
	
	public void onCurrentYearClicked(View view) {
		boolean checked = ((ToggleButton) view).isChecked();

		if (checked) {
			TimeInterval timeInterval =  TimeIntervalUtils.getTimeIntervalOfCurrentYear(getApplicationContext());
			startDate.setTime(timeInterval.getStartTime());
			endDate.setTime(timeInterval.getEndTime());
			toggled = TOGGLE_THISYEAR;
		}

		onIntervalClicked(!checked);
		setToggleButtonStates(false, false, false, false, checked, false);
	}
	
	/**
	 * The range runs from the earliest stored measurement to now.
	 */
	public void onAllClicked(View view) {
		boolean checked = ((ToggleButton) view).isChecked();

		if (checked) {
    		// With no measurements there is no earliest timestamp, so the range collapses to now.
    		if (db.getNumberOfMeasurements() == 0) {
				// New objects are assigned here, so the manual dates are left untouched.
				startDate = new Date();
    		} else {
				startDate.setTime(db.getEarliestMeasurementTimestamp());
    		}
			endDate = new Date();
			toggled = TOGGLE_ALL;
		}

		onIntervalClicked(!checked);
		setToggleButtonStates(false, false, false, false, false, checked);
	}
	
	/**
	 * Reached from every preset handler; with manually true it copies the manual dates into the
	 * effective ones and clears toggled, and it always refreshes both button texts.
	 */
	private void onIntervalClicked(boolean manually) {
		if (manually){
			startDate = (Date) manualStartDate.clone();
			endDate = (Date) manualEndDate.clone();
			toggled = NO_ONE;
		}
		setStartDateButtonsText();
		setEndStateButtonsText();
	}

	/**
	 * Without the purchase, only the not-purchased dialog is shown and no export starts.
	 */
	public void onExportClicked(View view) {
		if (PurchaseHelper.getInstance(this).isPurchased(getInAppExImportKey())) {
			// The user fields stay null for CSV, whose layout this class does not fill with them.
			String sdPath = ((EditText) findViewById(R.id.edittext_sdpath)).getText().toString();
			String username = null;
			String dayOfBirth = null;
			if ((format == FORMAT_PDF)||(format == FORMAT_PLAINTEXT)) {
				username = ((EditText) findViewById(R.id.edittext_username)).getText().toString();
				dayOfBirth = ((EditText) findViewById(R.id.edittext_usersdayofbirth)).getText().toString();
			}

			// Each branch builds the options type its format needs: CSV only the range, target and
			// location; plain text adds the text flags and user fields; PDF also adds the graphics
			// flags.
			AbstractMeasurementsExporter exporter = null;

			switch (format) {
			case FORMAT_CSV:
				ExportOptions options;
				// An SD card export uses the edited path, while an export via Android gets the app
				// name in its place.
				if (target == TARGET_SDCARD) {
					options = new ExportOptions(startDate, endDate, target, sdPath);
				} else {
					options = new ExportOptions(startDate, endDate, target, getString(R.string.app_name));
				}
				exporter = createtMeasurementsExporter(options, DocumentType.CSV);
				break;
			
			case FORMAT_PDF:
				PdfExportOptions pdfExportOptions;
				if (target == TARGET_SDCARD) {
					pdfExportOptions = new PdfExportOptions(startDate, endDate, target, ((EditText) findViewById(R.id.edittext_sdpath)).getText().toString(), getTextExports(), getGraphicsExports(), username, dayOfBirth);
				} else {
					pdfExportOptions = new PdfExportOptions(startDate, endDate, target, getString(R.string.app_name), getTextExports(), getGraphicsExports(), username, dayOfBirth);
				}
				exporter = createtMeasurementsExporter(pdfExportOptions, DocumentType.PDF);
				break;

			case FORMAT_PLAINTEXT:
				PlainTextExportOptions plainExportOptions;
				if (target == TARGET_SDCARD) {
					plainExportOptions = new PlainTextExportOptions(startDate, endDate, target, sdPath, getTextExports(), username, dayOfBirth);
				} else {
					plainExportOptions = new PlainTextExportOptions(startDate, endDate, target, getString(R.string.app_name), getTextExports(), username, dayOfBirth);
				}
				exporter = createtMeasurementsExporter(plainExportOptions, DocumentType.PLAINTEXT);

				break;

			}
			// The dialog is indeterminate and cannot be cancelled; ExportTask dismisses it when
			// the export returns.
			progressDialog = ProgressDialog
					.show(this,
							String.format(getString(R.string.export_progressdialog_title),
									getFileExtensionForPlainText()),
							getString(R.string.export_progressdialog_message), true, false);
			// The export runs off the UI thread; the exporter is created on the UI thread because
			// creating it reads values from the views.
			new ExportTask().execute(exporter);
		} else {
			showDialog(DIALOG_NOT_PURCHASED);
		} 
	}
	
	/**
	 * Runs one exporter per execution; its single result is the message to show, or null for none.
	 */
	private class ExportTask extends AsyncTask<AbstractMeasurementsExporter, Integer, String> {

		@Override
		protected String doInBackground(AbstractMeasurementsExporter... exporter) {
			return exporter[0].export();
		}
		
		@Override
		protected void onPostExecute(String toastText) {
			progressDialog.dismiss();
			if (toastText != null) {
				Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Checks the stored preset's button first, since each handler reads the button's checked
	 * state; calling the handler with it recomputes that preset's dates and refreshes the button
	 * row. With NO_ONE nothing is checked and the manual dates stay in effect.
	 */
	private void setToggle() {
		if (toggled != NO_ONE) {
			toggleButtons[toggled].setChecked(true);
		} 

		switch (toggled) {

		case TOGGLE_TODAY:
			onTodayClicked(toggleButtons[TOGGLE_TODAY]);
			break;

		case TOGGLE_THISWEEK:
			onCurrentWeekClicked(toggleButtons[TOGGLE_THISWEEK]);
			break;

		case TOGGLE_LASTSEVENDAYS:
			onLastSevenDaysClicked(toggleButtons[TOGGLE_LASTSEVENDAYS]);
			break;

		case TOGGLE_LASTTHIRTYDAYS:
			onLastThirtyDaysClicked(toggleButtons[TOGGLE_LASTTHIRTYDAYS]);
			break;

		case TOGGLE_THISYEAR:
			onCurrentYearClicked(toggleButtons[TOGGLE_THISYEAR]);
			break;

		case TOGGLE_ALL:
			onAllClicked(toggleButtons[TOGGLE_ALL]);
			break;

		
		}
	}
	
	// text export flags: 1 = means, 2 = distribution, 4 = values, 8 = value details
	private int getTextExports() {
		// Builds the text flags by ORing one flag per checked box; for example, distribution and
		// values checked give EXPORT_TEXT_DISTRIBUTION | EXPORT_TEXT_VALUES.
		int exports = 0;

		if (((CheckBox) findViewById(R.id.checkbox_text_distribution)).isChecked()) {
			exports = exports | EXPORT_TEXT_DISTRIBUTION;
		}
		if (((CheckBox) findViewById(R.id.checkbox_text_values)).isChecked()) {
			exports = exports | EXPORT_TEXT_VALUES;
		}
		if (((CheckBox) findViewById(R.id.checkbox_text_values_details)).isChecked()) {
			exports = exports | EXPORT_TEXT_VALUES_DETAILS;
		}
		// A NoSuchFieldError raised while resolving the means checkbox is caught, so the means
		// flag is simply left unset.
		try {
			if (((CheckBox) findViewById(R.id.checkbox_text_means)).isChecked()) {
				exports = exports | EXPORT_TEXT_MEANS;
			}
		} catch (NoSuchFieldError error) {
		}

		return exports;
	}

	/**
	 * Loads the name and day of birth read from prefs in onResume into their fields; only called
	 * for PDF and plain text.
	 */
	private void setUserInformation() {
		((EditText) findViewById(R.id.edittext_username)).setText(username);
		((EditText) findViewById(R.id.edittext_usersdayofbirth)).setText(usersDayOfBirth);
	}

	/**
	 * The details box is enabled only while the values box is checked. onResume registers this
	 * before setTextExports, so a restore that changes the values box also updates the details
	 * box.
	 */
	private void setupCheckboxDetailsHandling() {
	    ((CheckBox) findViewById(R.id.checkbox_text_values)).setOnCheckedChangeListener(
	    		new CheckBox.OnCheckedChangeListener() {

	                @Override
	                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    ((CheckBox)findViewById(R.id.checkbox_text_values_details)).setEnabled(isChecked);
	                }
	        });
	}

	/**
	 * Each box is checked only when every bit of its flag is set in textExports; a
	 * NoSuchFieldError for the means box leaves that box as the layout defines it.
	 */
	private void setTextExports() {
		((CheckBox) findViewById(R.id.checkbox_text_distribution)).setChecked((textExports & EXPORT_TEXT_DISTRIBUTION) == EXPORT_TEXT_DISTRIBUTION);
		((CheckBox) findViewById(R.id.checkbox_text_values)).setChecked((textExports & EXPORT_TEXT_VALUES) == EXPORT_TEXT_VALUES);
		((CheckBox) findViewById(R.id.checkbox_text_values_details)).setChecked((textExports & EXPORT_TEXT_VALUES_DETAILS) == EXPORT_TEXT_VALUES_DETAILS);
		try {
			((CheckBox) findViewById(R.id.checkbox_text_means)).setChecked((textExports & EXPORT_TEXT_MEANS) == EXPORT_TEXT_MEANS);
		} catch (NoSuchFieldError error) {
		}
	}


	// graphics export flags: 1 = timeline, 2 = distribution
	private int getGraphicsExports() {
		// Builds the graphics flags the same way as getTextExports, from the two graphics
		// checkboxes.
		int exports = 0;

		if (((CheckBox) findViewById(R.id.checkbox_graphic_timeline)).isChecked()) {
			exports = exports | EXPORT_GRAPHICS_READINGS;
		}
		if (((CheckBox) findViewById(R.id.checkbox_graphic_distribution)).isChecked()) {
			exports = exports | EXPORT_GRAPHICS_DISTRIBUTION;
		}

		return exports;
	}
	
	/**
	 * Checks each graphics box only when its flag's bits are all set in graphicsExports.
	 */
	private void setGraphicsExports() {
		((CheckBox) findViewById(R.id.checkbox_graphic_timeline)).setChecked((graphicsExports & EXPORT_GRAPHICS_READINGS) == EXPORT_GRAPHICS_READINGS);
		((CheckBox) findViewById(R.id.checkbox_graphic_distribution)).setChecked((graphicsExports & EXPORT_GRAPHICS_DISTRIBUTION) == EXPORT_GRAPHICS_DISTRIBUTION);
	}

	/**
	 * Button text is the weekday pattern "E, " followed by the locale's date format, so a Monday
	 * shows as "Mon, " plus the date in an English locale.
	 */
	private void setStartDateButtonsText() {
		startDateButton.setText(DateFormat.format("E, ", startDate) + DateFormat.getDateFormat(this).format(startDate));

	}
	private void setEndStateButtonsText() {
		endDateButton.setText(DateFormat.format("E, ", endDate) + DateFormat.getDateFormat(this).format(endDate));
	}

	/**
	 * Each argument sets one button directly, so callers pass false for all buttons they want
	 * cleared.
	 */
	private void setToggleButtonStates(boolean todayChecked, boolean lastSevenDaysChecked, boolean lastwWeekChecked, boolean lastMonthChecked, boolean thisYearChecked, boolean allChecked) {
		toggleButtons[TOGGLE_TODAY].setChecked(todayChecked);
		toggleButtons[TOGGLE_LASTSEVENDAYS].setChecked(lastSevenDaysChecked);
		toggleButtons[TOGGLE_THISWEEK].setChecked(lastwWeekChecked);
		toggleButtons[TOGGLE_LASTTHIRTYDAYS].setChecked(lastMonthChecked);
		toggleButtons[TOGGLE_THISYEAR].setChecked(thisYearChecked);
		toggleButtons[TOGGLE_ALL].setChecked(allChecked);
	}

	/**
	 * The scroll view's parent must be a RelativeLayout for this cast; the margin is in pixels.
	 */
	private void setBottomMarginOfScrollView(int bottomMargin) {
		RelativeLayout.LayoutParams params = null;
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		params.bottomMargin = bottomMargin;
		scrollView.setLayoutParams(params);
	}

	/**
	 * Subclasses return the exporter for the given options and document type; onExportClicked
	 * calls this with CSV, PDF or PLAINTEXT to match the format.
	 */
	protected abstract AbstractMeasurementsExporter createtMeasurementsExporter(ExportOptions exportOptions, DocumentType type);
}
