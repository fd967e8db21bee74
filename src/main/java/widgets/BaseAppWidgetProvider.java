/*
 * A widget provider that gives every widget instance one layout with an image button, which opens
 * the activity returned by getActivityClass.
 */
package widgets;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.nornenex.bloodpressurecompanion.R;

/**
 * A widget of one button that opens the activity the subclass names.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    protected abstract Class<? extends Activity> getActivityClass();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews is built per update and applied to each widget id.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_add);
        // Request code 0 and FLAG_IMMUTABLE give every instance the same unchangeable
        // PendingIntent for that activity.
        views.setOnClickPendingIntent(R.id.imageButton_appwidgetadd, PendingIntent.getActivity(context, 0,
                new Intent(context, getActivityClass()), PendingIntent.FLAG_IMMUTABLE));
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
