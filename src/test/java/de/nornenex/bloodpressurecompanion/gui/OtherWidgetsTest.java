/*
 * Checks the home screen widgets through Robolectric's app widget manager shadow. Widgets are
 * created from their provider and layout, their rendered views are read for text, and clicks on
 * them are followed to the activity they start. The configuration screens are opened for an
 * existing widget id. Each must start out cancelled, and on OK it must return that id and finish.
 */
package de.nornenex.bloodpressurecompanion.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.gui.widgets.app.AddAppWidgetConfigurationActivity;
import de.nornenex.bloodpressurecompanion.gui.widgets.app.AddAppWidgetProvider;
import de.nornenex.bloodpressurecompanion.gui.widgets.app.LastAndAddAppWidgetConfigurationActivity;
import de.nornenex.bloodpressurecompanion.gui.widgets.app.LastAndAddAppWidgetProvider;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ListActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class OtherWidgetsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets the shadow of the current
     * application's widget manager.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    private String text(int id, int view) {
        // Reads from the view the shadow inflated from the widget's latest remote views, so it
        // reflects the last update.
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    private String clicked(int id, int view) {
        widgets.getViewFor(id).findViewById(view).performClick();
        // Each click's intent is consumed from the application's queue of started activities, so
        // consecutive calls see consecutive clicks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private Activity configure(Class<? extends Activity> screen, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity configuration = Robolectric.buildActivity(screen, intent).setup().get();
        // A configuration screen that starts with RESULT_CANCELED leaves no widget behind if the
        // user backs out.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configuration).getResultCode());
        return configuration;
    }

    private void ok(Activity configuration, int id) {
        configuration.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
        // The default of -1 makes a missing widget id fail the check.
        assertEquals(id, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configuration.isFinishing());
    }

    @Test
    public void lastAndAddShowsTheNewestReadingAndFollowsNewOnes() {
        // Of these two readings the second has the later time, so it is the one the widget must
        // show.
        OtherReadings.store(120, 80, 60, new Date(1000000000000L));
        OtherReadings.store(150, 95, 81, new Date(1100000000000L));
        int id = widgets.createWidget(LastAndAddAppWidgetProvider.class, R.layout.appwidget_last_add_dark);
        assertEquals("150/95", text(id, R.id.textview_measurement));
        assertEquals("mmHg", text(id, R.id.textview_unit));

        // The third reading is newer still, and idling lets the resulting widget update run.
        OtherReadings.store(118, 76, 64, new Date(1200000000000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("118/76", text(id, R.id.textview_measurement));
        assertEquals(InputActivity.class.getName(), clicked(id, R.id.imageview_add));
        assertEquals(ListActivity.class.getName(), clicked(id, R.id.linearlayout_last));

        Activity configuration = configure(LastAndAddAppWidgetConfigurationActivity.class, id);
        // Choosing the light theme is saved as 1 under a key made of a fixed prefix and the widget
        // id. The lookup's default of 0 shows whether anything was written.
        configuration.findViewById(R.id.radio_theme_light).performClick();
        ok(configuration, id);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("de.nornenex.bloodpressurecompanion.appwidgets." + id, 0));
        // After the theme change the widget still shows the newest reading.
        assertEquals("118/76", text(id, R.id.textview_measurement));
    }

    @Test
    public void theAddWidgetsButtonOpensTheInputScreen() {
        int id = widgets.createWidget(AddAppWidgetProvider.class, R.layout.appwidget_add);
        ok(configure(AddAppWidgetConfigurationActivity.class, id), id);
        assertEquals(InputActivity.class.getName(), clicked(id, R.id.imageButton_appwidgetadd));
    }
}
