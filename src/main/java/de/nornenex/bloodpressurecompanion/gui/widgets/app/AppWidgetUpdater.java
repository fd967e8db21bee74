package de.nornenex.bloodpressurecompanion.gui.widgets.app;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the widgets: on the broadcasts MeasurementDatabase sends when a reading is added,
 * updated or deleted, the last-and-add widgets show the latest reading again.
 */
public class AppWidgetUpdater extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        updateLastAndAddAppWidgets(context);
    }

    public static void updateAddAppWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new AddAppWidgetProvider().onUpdate(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, AddAppWidgetProvider.class)));
    }

    public static void updateLastAndAddAppWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new LastAndAddAppWidgetProvider().onUpdate(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, LastAndAddAppWidgetProvider.class)));
    }
}
