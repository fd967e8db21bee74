/*
 * Configuration screen variant that reuses the parent's choose-and-store flow but renders through
 * AnalysisAddAppWidgetProvider with the analysis_add layout.
 */
package de.nornenex.bloodpressurecompanion.appwidgets;

import android.appwidget.AppWidgetManager;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.Database;

/**
 * this class provides an activity to configure the widget
 */
public class AnalysisAddAppWidgetConfigurer extends
		AnalysisAppWidgetConfigurer {

	@Override
	protected void configureViews(Database db) {

		new AnalysisAddAppWidgetProvider().configureViews(this,
				AppWidgetManager.getInstance(this), appWidgetId, db,
				R.layout.appwidget_analysis_add);

	}
}
