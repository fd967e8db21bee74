/*
 * Widget that shows either the newest blood pressure measurement or the average of all of them,
 * with pulse, a rating-band image and an add button. For each id it reads the display kind stored
 * by the configurer, fetches data from one Database opened per update batch, fills a RemoteViews
 * from the given layout and pushes it. Subclasses can reuse the same rendering with another layout
 * through the onUpdate overload that takes a layout id. onDeleted removes the per-widget keys so
 * that settings for removed widgets do not stay behind.
 */
package de.nornenex.bloodpressurecompanion.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.MeasurementOrder;

import java.util.List;

/**
 * this class provides the widget with the current pulse and blood pressure
 * value
 */
public class AnalysisAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		onUpdate(context, appWidgetManager, appWidgetIds,
				R.layout.appwidget_analysis);
	}

	/**
	 * One Database serves every id in the batch and is closed after the loop.
	 */
	protected void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, int layoutId) {

		// get database
		Database db = new Database(context);

		for (int id : appWidgetIds)
			configureViews(context, appWidgetManager, id, db, layoutId);

		db.close();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// delete all ids that are now deleted
		for (int appWidgetId : appWidgetIds)
			prefsEditor
					.remove(AnalysisAppWidgetConfigurer.PREFS_KEY_APPWIDGETID_PREFIX
							+ String.valueOf(appWidgetId));

		// All removals are written in a single commit after the loop.
		prefsEditor.commit();
	}

	public void configureViews(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Database db,
			int layoutId) {

		// ----- get kind of measurement that shall be shown from prefs
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// A widget with no stored kind falls back to LATEST, for example one updated before its
		// setup finished.
		int kindOfMeasurement = prefs.getInt(
				AnalysisAppWidgetConfigurer.PREFS_KEY_APPWIDGETID_PREFIX
						+ String.valueOf(appWidgetId),
				AnalysisAppWidgetConfigurer.PREFS_VALUE_LATEST);

		// ----- OnClick for button -> open AddBloodPressureActivity
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

		Intent intent = new Intent(context, AddBloodPressureActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		views.setOnClickPendingIntent(R.id.imageButton_appwidgetadd,
				pendingIntent);

		// ----- get blood pressure to show
		BloodPressure bp = null;
		// Any other stored value leaves bp null and the type label unchanged, which leads to the
		// placeholder branch below.
		switch (kindOfMeasurement) {
		case AnalysisAppWidgetConfigurer.PREFS_VALUE_LATEST:
			views.setTextViewText(R.id.textView_addappwidget_type,
					context.getString(R.string.appwidget_latestshort));
			bp = db.getLatestBloodPressureMeasurement();
			break;

		case AnalysisAppWidgetConfigurer.PREFS_VALUE_AVERAGE:
			views.setTextViewText(R.id.textView_addappwidget_type,
					context.getString(R.string.appwidget_averageshort));
			List<BloodPressure> bps = db
					.getAllBloodPressureMeasurements(MeasurementOrder.ASC);
			// With no measurements the average is skipped, and bp stays null.
			if (!bps.isEmpty()) {
				BloodPressureStatisticsManager statManager = new BloodPressureStatisticsManager(
						context, bps);
				bp = new BloodPressure();
				// Averages are rounded half-up to whole numbers, e.g. 80.5 becomes 81 and 80.4
				// becomes 80, and then narrowed to int. The pulse is passed on as the statistics
				// manager returns it.
				bp.setDiastolic(new Long(Math.round(statManager.getAverageDiastolic())).intValue());
				bp.setSystolic(new Long(Math.round(statManager.getAverageSystolic())).intValue());
				bp.setPulseRate(statManager.getAveragePulseRate());
			}
			break;
		}

		// bp is null when there is no latest measurement or the list to average was empty. In both
		// cases the values show "-" and the normal band.
		if (bp == null) {

			// there is no measurement, so set TextView and
			// ImageView to default value
			views.setTextViewText(R.id.textView_addappwidget_measurement, "-");
			views.setTextViewText(R.id.textView_addappwidget_measurement_pulse,
					"-");
			views.setImageViewResource(R.id.imageView_appwidget_rating,
					R.drawable.ratingband_bpnormal);

		} else {
			// there is a measurement, so show blood pressure and
			// pulse
			views.setTextViewText(R.id.textView_addappwidget_measurement,
					bp.getFormattedBloodPressureWithoutPulse());
			views.setTextViewText(R.id.textView_addappwidget_measurement_pulse,
					bp.getFormattedPulse(context));

			// The rating image follows the state of the values shown; for an average, that means
			// the rounded averages. A state not listed here leaves the image as the layout sets
			// it.
			switch (bp.getBloodPressureState()) {
			case NORMAL:
				views.setImageViewResource(R.id.imageView_appwidget_rating,
						R.drawable.ratingband_bpnormal);
				break;
			case PRE_HIGH:
				views.setImageViewResource(R.id.imageView_appwidget_rating,
						R.drawable.ratingband_bpprehigh);
				break;
			case HIGH1:
				views.setImageViewResource(R.id.imageView_appwidget_rating,
						R.drawable.ratingband_bphigh1);
				break;
			case HIGH2:
				views.setImageViewResource(R.id.imageView_appwidget_rating,
						R.drawable.ratingband_bphigh2);
				break;
			case CRITICAL:
				views.setImageViewResource(R.id.imageView_appwidget_rating,
						R.drawable.ratingband_bpcrisis);
				break;
			}
		}

		// Replaces the widget's whole view with these RemoteViews.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
