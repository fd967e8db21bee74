/*
 * Setup activity shown when an analysis widget is placed. It reads the widget id from the
 * launching intent. On OK it stores the chosen display kind, latest or average, in default shared
 * preferences under the prefix plus the id, renders the widget once through configureViews, and
 * returns RESULT_OK with the id. Subclasses override configureViews to choose another provider and
 * layout.
 */
package de.nornenex.bloodpressurecompanion.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.AbstractActivity;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.companion.commons.Utils;

/**
 * this class provides an activity to configure the widget
 */
public class AnalysisAppWidgetConfigurer extends AbstractActivity {

	/**
	 * Per-widget key prefix: for example, widget id 7 maps to this prefix followed by "7". The
	 * provider reads and deletes the same keys.
	 */
	protected static final String PREFS_KEY_APPWIDGETID_PREFIX = "de.nornenex.bloodpressurecompanion.appwidgets.";

	/**
	 * Stored values for the display kind. The provider treats a missing entry as LATEST.
	 */
	protected static final int PREFS_VALUE_LATEST = 0;

	protected static final int PREFS_VALUE_AVERAGE = 1;

	protected int appWidgetId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set return value, to enable proper handling if user abort setup
		setResult(RESULT_CANCELED);

		setContentView(R.layout.activity_configureappwidget,
				R.layout.activity_configureappwidget_lefties);
		Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));
		
		// set appWidgetId extra
		Bundle extras = getIntent().getExtras();

		// Without extras there is no widget id, so the activity ends with the canceled result set
		// above.
		if (extras == null) {
			finish();
			return;
		}

		// If the extra is absent, INVALID_APPWIDGET_ID is used as the id.
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	/**
	 * is called from layout xml
	 * 
	 * @param view
	 */
	public void onOkClicked(View view) {
		RadioGroup kindOfMeasurementGroup = (RadioGroup) findViewById(R.id.radiogroup_measurementtype);
		// If no known radio button is checked, PREFS_VALUE_LATEST is kept.
		int prefsValue = PREFS_VALUE_LATEST;
		switch (kindOfMeasurementGroup.getCheckedRadioButtonId()) {
		case R.id.radio_type_latest:
			prefsValue = PREFS_VALUE_LATEST;
			break;
		case R.id.radio_type_avergage:
			prefsValue = PREFS_VALUE_AVERAGE;
			break;
		}

		// get default prefs
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// store values
		prefsEditor.putInt(
				PREFS_KEY_APPWIDGETID_PREFIX + String.valueOf(appWidgetId),
				prefsValue).commit();

		// create view
		Database db = new Database(this);
		// The database is opened only for this one render and closed right after it.
		configureViews(db);
		db.close();

		// set result
		Intent resultValue = new Intent();
		// The result carries the widget id so the host knows which widget finished setup.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	protected void configureViews(Database db) {

		new AnalysisAppWidgetProvider().configureViews(this,
				AppWidgetManager.getInstance(this), appWidgetId, db,
				R.layout.appwidget_analysis);

	}
}
