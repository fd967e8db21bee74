/*
 * Smoke tests for the app's screens: each activity is built through its full setup with the extras
 * it needs, and the test passes if building throws nothing. The second test uses the navigation
 * drawer items on the list screen and the list item on the info screen, and checks which activity
 * each one starts.
 */
package de.nornenex.bloodpressurecompanion.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.AnalysisActivity;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.BloodPressurePulseReadingsFullScreenActivity;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.MinMaxMeansFullScreenActivity;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.WeightCorrelationFullScreenActivity;
import de.nornenex.bloodpressurecompanion.export.gui.ExportActivity;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ListActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ShowBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.preferences.gui.PreferencesActivity;
import de.nornenex.bloodpressurecompanion.share.gui.ShareActivity;
import de.nornenex.libproject.bpcwcshared.input.gui.ManualDevicesManagerActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.measurement.BloodPressureReading;
import app.stats.PeriodStats;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * Points the given intent at the screen, so callers only add extras. Setup runs create, start
     * and resume, and any exception there fails the test.
     */
    private static void open(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        assertNotNull(Robolectric.buildActivity(screen, intent).setup().get());
    }

    @Test
    public void everyScreenOpens() {
        // Two stored readings one hour apart give the statistics more than one point for the chart
        // screens.
        long now = System.currentTimeMillis();
        BloodPressureReading earlier = OtherReadings.store(120, 80, 70, new Date(now - 3600000L));
        BloodPressureReading latest = OtherReadings.store(150, 95, 70, new Date(now));
        PeriodStats stats = new PeriodStats(RuntimeEnvironment.getApplication(), Arrays.asList(earlier, latest));

        // These screens open without any extras.
        for (Class<? extends Activity> screen : Arrays.asList(ListActivity.class, InputActivity.class,
                AnalysisActivity.class, ExportActivity.class, ShareActivity.class, InfoActivity.class,
                PreferencesActivity.class, ManualDevicesManagerActivity.class)) {
            open(screen, new Intent());
        }
        // The detail screen reads its reading from the measurement extra.
        open(ShowBloodPressureActivity.class, new Intent().putExtra("measurement", latest));
        open(BloodPressurePulseReadingsFullScreenActivity.class, new Intent().putExtra("stats", stats));
        // This chart screen also needs a chart type, here MAX.
        open(MinMaxMeansFullScreenActivity.class, new Intent().putExtra("stats", stats).putExtra("chartType", "MAX"));
        open(WeightCorrelationFullScreenActivity.class, new Intent().putExtra("stats", stats));
    }

    @Test
    public void theDrawerItemsStartTheirScreens() {
        // Menu ids and expected activities are paired by index, so both arrays must stay in the
        // same order.
        int[] items = {R.id.menu_nav_analysis, R.id.menu_nav_export, R.id.menu_nav_info, R.id.menu_nav_prefs};
        Class<?>[] screens = {AnalysisActivity.class, ExportActivity.class, InfoActivity.class, PreferencesActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each item gets a fresh list screen, so the next started activity belongs to that
            // item only.
            ListActivity from = Robolectric.buildActivity(ListActivity.class).setup().get();
            NavigationView drawer = from.findViewById(R.id.navigationView);
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        }
        // The info screen carries its own drawer, and its list item must lead back to the list
        // screen.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ((NavigationView) info.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_nav_list, 0);
        assertEquals(ListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
