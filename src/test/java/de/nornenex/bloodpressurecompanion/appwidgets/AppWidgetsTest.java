/*
 * Places home-screen widgets through Robolectric's AppWidgetManager shadow and checks what they
 * show. storeReadings stores two readings before each test. place creates a widget, runs its
 * configuration activity with the widget id, picks a type through a radio button and confirms, so
 * the provider draws the view that text and band read back. The tests cover the latest and average
 * types, a new reading reaching a placed widget, the cleanup on deletion and the add button.
 */
package de.nornenex.bloodpressurecompanion.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Readings;
import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {

    /**
     * Set before each test; every helper reads widget views through it.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void storeReadings() {
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Two readings, the second one being the newer: 165/95 with pulse 81.
        Readings.store(120, 80, 60, new Date(1000000000000L));
        Readings.store(165, 95, 81, new Date(1100000000000L));
    }

    /** Places a widget as a launcher does: creates it, then runs its configuration screen. */
    private int place(Class<? extends AnalysisAppWidgetProvider> provider, int layout,
            Class<? extends AnalysisAppWidgetConfigurer> configurer, int radioButton) {
        int id = widgets.createWidget(provider, layout);
        Intent configure = new Intent(RuntimeEnvironment.getApplication(), configurer)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<? extends AnalysisAppWidgetConfigurer> controller = Robolectric.buildActivity(configurer, configure).setup();
        controller.get().findViewById(radioButton).performClick();
        // onOkClicked is called directly with a null view, so the handler must not depend on its
        // argument.
        controller.get().onOkClicked(null);
        // The configurer must answer RESULT_OK and hand back the same widget id in its result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(id, shadowOf(controller.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    private String text(int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    private int band(int id) {
        // Compares the rating image by the drawable resource it was created from.
        return shadowOf(((ImageView) widgets.getViewFor(id).findViewById(R.id.imageView_appwidget_rating)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void latestWidgetShowsTheNewestReadingAndFollowsNewOnes() {
        int id = place(AnalysisAppWidgetProvider.class, R.layout.appwidget_analysis,
                AnalysisAppWidgetConfigurer.class, R.id.radio_type_latest);
        assertEquals("Latest", text(id, R.id.textView_addappwidget_type));
        // Shows the newer of the two readings.
        assertEquals("165/95 mmHg", text(id, R.id.textView_addappwidget_measurement));
        assertEquals("81 1/min", text(id, R.id.textView_addappwidget_measurement_pulse));
        // 165/95 falls into the band drawn by ratingband_bphigh2.
        assertEquals(R.drawable.ratingband_bphigh2, band(id));

        AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.systolicEdit)).setText("118");
        ((EditText) add.findViewById(R.id.diastolicEdit)).setText("76");
        // Saving through the add screen updates the placed widget without placing it again.
        add.findViewById(R.id.button_addbp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("118/76 mmHg", text(id, R.id.textView_addappwidget_measurement));
        assertEquals(R.drawable.ratingband_bpnormal, band(id));
    }

    @Test
    public void averageWidgetShowsTheMeanAndForgetsItsSettingWhenDeleted() {
        int id = place(AnalysisAddAppWidgetProvider.class, R.layout.appwidget_analysis_add,
                AnalysisAddAppWidgetConfigurer.class, R.id.radio_type_avergage);
        assertEquals("Average", text(id, R.id.textView_addappwidget_type));
        // Means of the two readings: (120 + 165) / 2 = 142.5 is shown as 143 and (80 + 95) / 2 =
        // 87.5 as 88, so halves round up.
        assertEquals("143/88 mmHg", text(id, R.id.textView_addappwidget_measurement));
        // (60 + 81) / 2 = 70.5 is shown as 71.
        assertEquals("71 1/min", text(id, R.id.textView_addappwidget_measurement_pulse));
        assertEquals(R.drawable.ratingband_bphigh1, band(id));

        // Calls onDeleted directly, as the manager would when the widget is removed, then checks
        // that the setting stored under the key prefix plus the id is gone.
        widgets.getAppWidgetProviderFor(id).onDeleted(RuntimeEnvironment.getApplication(), new int[] {id});
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("de.nornenex.bloodpressurecompanion.appwidgets." + id));
    }

    @Test
    public void theAddButtonOpensTheAddScreen() {
        // The add widget needs no configuration, so it is created without place.
        int id = widgets.createWidget(AddAppWidgetProvider.class, R.layout.appwidget_add);
        View button = widgets.getViewFor(id).findViewById(R.id.imageButton_appwidgetadd);
        button.performClick();
        // The click starts an activity through the application, whose shadow records it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddBloodPressureActivity.class.getName(), started.getComponent().getClassName());
    }
}
