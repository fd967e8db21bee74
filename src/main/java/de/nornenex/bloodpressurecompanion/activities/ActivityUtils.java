/*
 * Shared helper for the app's activities. It turns three common menu items into starts of
 * StartActivity, PreferencesActivity and ImportActivity, and it tells both home-screen widget
 * providers to redraw. Callers try onOptionsItemSelected first and use their own handling only
 * when it returns false.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.preferences.PreferencesActivity;
import de.nornenex.bloodpressurecompanion.appwidgets.AnalysisAddAppWidgetProvider;
import de.nornenex.bloodpressurecompanion.appwidgets.AnalysisAppWidgetProvider;

public class ActivityUtils extends de.nornenex.companion.commons.activities.ActivityUtils {

	public ActivityUtils(Activity activity) {
		super(activity);
	}

	/**
	 * Returns true only for the start, preferences and import ids. Any other item returns false
	 * and starts nothing.
	 */
	protected boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menu_activity_start:
			activity.startActivity(new Intent(activity.getBaseContext(), StartActivity.class));
			result = true;
			break;
		case R.id.menu_activity_preferences:
			activity.startActivity(new Intent(activity.getBaseContext(), PreferencesActivity.class));
			result = true;
			break;
		case R.id.menu_activity_import:
			activity.startActivity(new Intent(activity.getBaseContext(), ImportActivity.class));
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Sends each of the two providers an explicit ACTION_APPWIDGET_UPDATE broadcast that carries
	 * the ids of all its placed widgets. The ids are looked up again on every call, so the array
	 * can be empty when no widget of that kind is placed.
	 */
	public void updateAppWidgets() {
		Intent updateIntent = new Intent(activity, AnalysisAppWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] allWidgetIds = AppWidgetManager.getInstance(activity.getApplicationContext())
				.getAppWidgetIds(new ComponentName(activity, AnalysisAppWidgetProvider.class.getName()));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		activity.sendBroadcast(updateIntent);

		updateIntent = new Intent(activity, AnalysisAddAppWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		allWidgetIds = AppWidgetManager.getInstance(activity.getApplicationContext())
				.getAppWidgetIds(new ComponentName(activity, AnalysisAddAppWidgetProvider.class.getName()));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		activity.sendBroadcast(updateIntent);
	}
}
