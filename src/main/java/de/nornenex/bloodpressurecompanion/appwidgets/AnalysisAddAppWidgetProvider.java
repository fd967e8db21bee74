package de.nornenex.bloodpressurecompanion.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import de.nornenex.bloodpressurecompanion.R;

/**
 * this class provides the widget with the current pulse and blood pressure
 * value beside a large add button
 */
public class AnalysisAddAppWidgetProvider extends AnalysisAppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		onUpdate(context, appWidgetManager, appWidgetIds,
				R.layout.appwidget_analysis_add);
	}
}
