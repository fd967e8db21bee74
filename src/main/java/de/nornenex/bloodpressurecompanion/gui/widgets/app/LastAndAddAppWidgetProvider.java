/*
 * Draws the widget that shows the latest stored reading next to an add button. onUpdate opens one
 * MeasurementDatabase, redraws each requested widget id with it, then closes it. updateWidget
 * picks a dark or light layout from the widget's stored theme. It wires the add image to
 * InputActivity and the last-reading area to ListActivity, fills in the latest reading or dashes,
 * and pushes the views to the AppWidgetManager.
 */
package de.nornenex.bloodpressurecompanion.gui.widgets.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ListActivity;

import java.text.DateFormat;

import app.measurement.BloodPressureReading;
import storage.MeasurementDatabase;

public class LastAndAddAppWidgetProvider extends AppWidgetProvider {
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, MeasurementDatabase measurementDatabase) {
        RemoteViews views;

        // Theme 0 is the dark layout
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("de.nornenex.bloodpressurecompanion.appwidgets." + String.valueOf(appWidgetId), 0) == 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_last_add_dark);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_last_add_light);
        }

        views.setOnClickPendingIntent(R.id.imageview_add, PendingIntent.getActivity(context, 0, new Intent(context, InputActivity.class), PendingIntent.FLAG_IMMUTABLE));
        views.setOnClickPendingIntent(R.id.linearlayout_last, PendingIntent.getActivity(context, 0, new Intent(context, ListActivity.class), PendingIntent.FLAG_IMMUTABLE));

        BloodPressureReading lastMeasurement = measurementDatabase.findLatest();
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);

        // With nothing stored, the value and the date show a dash, and the unit view keeps
        // whatever the layout holds.
        if (lastMeasurement == null) {
            views.setTextViewText(R.id.textview_measurement, "-");
            views.setTextViewText(R.id.textview_date, "-");
        } else {
            // The formatted text is split at spaces, and only the first two pieces are used. A
            // text like "120/80 mmHg" would give "120/80" and "mmHg". The text must contain a
            // space, or index 1 throws.
            String[] valueAndUnit = lastMeasurement.formatWithUnit().split(" ");
            views.setTextViewText(R.id.textview_measurement, valueAndUnit[0]);
            views.setTextViewText(R.id.textview_unit, valueAndUnit[1]);
            views.setTextViewText(R.id.textview_date, dateFormat.format(lastMeasurement.getDate()));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One database serves every widget in this update and is closed after the loop, so
        // updateWidget must not keep a reference to it.
        MeasurementDatabase measurementDatabase = new MeasurementDatabase(context);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, measurementDatabase);
        }

        measurementDatabase.close();
    }
}
