/*
 * Home-screen widget that, for each widget id the system asks it to update, builds a RemoteViews
 * from the add layout whose image button launches AddBloodPressureActivity. It then pushes that
 * view to the widget.
 */
package de.nornenex.bloodpressurecompanion.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;

/**
 * this class provides the app widget that lets you add a new blood pressure
 * measurement
 */
public class AddAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int id : appWidgetIds)
			configureViews(context, appWidgetManager, id);
	}

	public void configureViews(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		// ----- OnClick for button -> open AddBloodPressureActivity
		Intent intent = new Intent(context, AddBloodPressureActivity.class);

		// Request code 0 and flags 0 are the same for every widget id, so every widget of this
		// kind gets an equivalent PendingIntent for the same activity intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_add);
		views.setOnClickPendingIntent(R.id.imageButton_appwidgetadd,
				pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
