/*
 * Exercises the analysis screen and its full-screen charts against readings from March 2024,
 * reading results straight from the views of its tabs. open stores three readings, waits until the
 * statistics tab has an adapter and moves the pager, and all tests but one start from it. The
 * helpers find a fragment by type and pull texts or views out of the statistics list and the pie
 * and table layout. WeightDiary serves weights through a content provider, giving the correlation
 * tab a second source; its static arrays are read on every query.
 */
package de.nornenex.bloodpressurecompanion.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.AnalysisActivity;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.BloodPressurePulseReadingsFullScreenActivity;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.MinMaxMeansFullScreenActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.analysis2.CorrelationFragment;
import app.analysis2.MeasurementSummaryFragment;
import app.analysis2.PieChartFragment;
import app.analysis2.StatisticsFragment;
import app.measurement.BloodPressureCategory;

@RunWith(RobolectricTestRunner.class)
public class OtherAnalysisActivityTest {

    /**
     * clear zeroes every field first, so the result carries only the given day and hour, with
     * minutes, seconds and milliseconds at zero.
     */
    private static java.util.Date at(int day, int hour) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.MARCH, day, hour, 0);
        return time.getTime();
    }

    private static <T extends Fragment> T tab(AnalysisActivity analysis, Class<T> type) {
        // Returns the first attached fragment of the type, and fails the test with the class name
        // when there is none.
        for (Fragment fragment : analysis.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Texts of the statistics rows, e.g. "Maximum 160/100 mmHg   90 1/min". */
    private static String statistics(AnalysisActivity analysis) {
        ListView rows = tab(analysis, StatisticsFragment.class).getView().findViewById(R.id.listview);
        StringBuilder texts = new StringBuilder();
        // Steps by two, so positions 0, 2, 4 and so on are read and the odd positions between them
        // are skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i += 2) {
            View row = rows.getAdapter().getView(i, null, rows);
            texts.append(((TextView) row.findViewById(R.id.textview_statistic_title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.textview_statistic_values)).getText()).append('\n');
        }
        return texts.toString();
    }

    private static <T extends View> T child(AnalysisActivity analysis, Class<T> type) {
        // Searches only the direct children of the pie and table layout, returning the first one
        // of the type.
        ViewGroup pie = tab(analysis, PieChartFragment.class).getView().findViewById(R.id.relativelayout_pie_table);
        for (int i = 0; i < pie.getChildCount(); i++) {
            if (type.isInstance(pie.getChildAt(i))) {
                return type.cast(pie.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** A column of the category table, hypo to critical: 1 the counts, 2 the shares. */
    private static String column(AnalysisActivity analysis, int column) {
        TableLayout table = child(analysis, TableLayout.class);
        StringBuilder counts = new StringBuilder();
        // Starts at row 1, leaving out the table's first row; cells are joined with single spaces
        // and the trailing space is trimmed.
        for (int i = 1; i < table.getChildCount(); i++) {
            counts.append(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(column)).getText()).append(' ');
        }
        return counts.toString().trim();
    }

    private static int countOf(AnalysisActivity analysis, Class<? extends View> type) {
        ViewGroup pie = tab(analysis, PieChartFragment.class).getView().findViewById(R.id.relativelayout_pie_table);
        int count = 0;
        for (int i = 0; i < pie.getChildCount(); i++) {
            // Counts the direct children of the type, so a layout that stacked a second chart or
            // table on a redraw would give a count above one.
            count += type.isInstance(pie.getChildAt(i)) ? 1 : 0;
        }
        return count;
    }

    private static AnalysisActivity open() throws InterruptedException {
        // Three readings on three days: two in the morning at 8 and 9 o'clock and one at 20
        // o'clock.
        OtherReadings.store(120, 80, 60, at(10, 8));
        OtherReadings.store(140, 90, 70, at(11, 9));
        OtherReadings.store(160, 100, 90, at(12, 20));
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        // Polls up to 300 times with a 10 ms sleep, about three seconds, until the statistics list
        // has an adapter, because the readings arrive through tasks whose results are posted to
        // the main looper.
        for (int i = 0; i < 300 && (tab(analysis, StatisticsFragment.class).getView() == null
                || ((ListView) tab(analysis, StatisticsFragment.class).getView().findViewById(R.id.listview)).getAdapter() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((androidx.viewpager.widget.ViewPager) analysis.findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return analysis;
    }

    @Test
    public void theTabsCountTheReadingsOfThePeriod() throws InterruptedException {
        AnalysisActivity analysis = open();
        // The mean of 120, 140 and 160 is 140, the mean of 80, 90 and 100 is 90, and the pulse
        // mean (60 + 70 + 90) / 3 = 73.33 is shown as 73.
        assertEquals("Maximum 160/100 mmHg   90 1/min\nMean 140/90 mmHg   73 1/min\nMinimum 120/80 mmHg   60 1/min\n", statistics(analysis));
        // One reading each in the second, fourth and fifth of the six categories.
        assertEquals("0 1 0 1 1 0", column(analysis, 1));

        // mornings only
        Spinner timeOfDay = (Spinner) ((LinearLayout) analysis.findViewById(R.id.linearlayout_spinner_filter)).getChildAt(1);
        // Position 1 of the time-of-day spinner keeps the readings at 8 and 9 o'clock and drops
        // the one at 20 o'clock.
        timeOfDay.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Two readings remain: (120 + 140) / 2 = 130, (80 + 90) / 2 = 85 and (60 + 70) / 2 = 65.
        assertEquals("Maximum 140/90 mmHg   70 1/min\nMean 130/85 mmHg   65 1/min\nMinimum 120/80 mmHg   60 1/min\n", statistics(analysis));
        assertEquals("0 1 0 1 0 0", column(analysis, 1));
        // Each of the two remaining readings is half of the count, shown with two decimals.
        assertEquals("0.00 % 50.00 % 0.00 % 50.00 % 0.00 % 0.00 %", column(analysis, 2));
        // a low diastolic beside a normal systolic counts as normal, the higher of the two bands
        assertEquals(BloodPressureCategory.NORMAL, OtherReadings.reading(120, 50, 60, at(1, 8)).getCategory());
    }

    @Test
    public void thePeriodSpinnerWaitsForTheReadingsOfAllEightPeriods() {
        List<Runnable> loads = new ArrayList<>();
        // Tasks are queued in the list instead of executed, so the test decides when each period
        // finishes loading.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        Spinner periods = analysis.findViewById(R.id.timeframe_spinner);
        // One load for each of the eight periods.
        assertEquals(8, loads.size());
        for (int i = 0; i < 7; i++) {
            loads.get(i).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Seven finished loads are not enough; the spinner stays disabled until the eighth one is
        // done.
        assertFalse(periods.isEnabled());
        loads.get(7).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(periods.isEnabled());
    }

    @Test
    public void eachOpenDistributionTabRedrawsOnlyItsOwnChartAndTable() throws InterruptedException {
        AnalysisActivity first = open();
        // A second analysis screen is open at the same time; after the first one is filtered and
        // redrawn, its layout must still hold exactly one table and one pie.
        open();
        Spinner timeOfDay = (Spinner) ((LinearLayout) first.findViewById(R.id.linearlayout_spinner_filter)).getChildAt(1);
        timeOfDay.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countOf(first, TableLayout.class));
        assertEquals(1, countOf(first, PieChart.class));
    }

    /**
     * A fixed screen size and density give the views real sizes, so heights and edges can be
     * compared.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDistributionPieShowsAboveItsTableWithASliceForEachCountedCategory() throws InterruptedException {
        AnalysisActivity analysis = open();
        PieChart pie = child(analysis, PieChart.class);
        TableLayout table = child(analysis, TableLayout.class);
        assertTrue(pie.getHeight() > 0);
        // The pie sits above the table, and the table above the checkboxes, compared by view
        // edges.
        assertTrue(pie.getBottom() <= table.getTop());
        assertTrue(table.getBottom() <= analysis.findViewById(R.id.linearlayout_checkboxes).getTop());
        // one slice for each category that the table counts (0 1 0 1 1 0), with its label and count
        List<String> labels = new ArrayList<>();
        List<Float> counted = new ArrayList<>();
        // Collects the label and count of every table row whose count is above zero, in table
        // order, to compare with the pie's slices.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            float count = Float.parseFloat(((TextView) row.getChildAt(1)).getText().toString());
            if (count > 0) {
                labels.add(((TextView) row.getChildAt(0)).getText().toString());
                counted.add(count);
            }
        }
        List<Float> slices = new ArrayList<>();
        for (Entry slice : pie.getData().getDataSets().get(0).getYVals()) {
            slices.add(slice.getVal());
        }
        assertEquals(Arrays.asList("Normal", "Hypertension 1", "Hypertension 2"), labels);
        // The pie's x values are the slice labels, in the same order as the table rows.
        assertEquals(labels, pie.getData().getXVals());
        assertEquals(counted, slices);
    }

    /** A weight diary: weights at the given times, in kg. */
    public static class WeightDiary extends ContentProvider {
        /**
         * Static so that both provider instances created by the test serve the same arrays, which
         * a test can replace between queries; times and weights must have the same length.
         */
        static long[] times;
        static float[] weights;
        /**
         * Every cursor handed out is kept, so a test can check afterwards that the caller closed
         * each one.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            // The path "/weight" answers with the unit of the weights as a one-row cursor; any
            // other path returns one row for each entry of times and weights.
            if (uri.getPath().equals("/weight")) {
                MatrixCursor unit = new MatrixCursor(new String[]{"WEIGHTUNIT"});
                unit.addRow(new Object[]{"kg"});
                handedOut.add(unit);
                return unit;
            }
            MatrixCursor rows = new MatrixCursor(new String[]{"TIMESTAMP", "WEIGHT"});
            for (int i = 0; i < times.length; i++) {
                rows.addRow(new Object[]{times[i], weights[i]});
            }
            handedOut.add(rows);
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    @Test
    public void threeWeightsPlotEveryReadingBetweenTheFirstAndTheLastWeight() throws InterruptedException {
        // Weights at midnight on the 1st, 5th and 9th of March.
        WeightDiary.times = new long[]{at(1, 0).getTime(), at(5, 0).getTime(), at(9, 0).getTime()};
        WeightDiary.weights = new float[]{80f, 81.5f, 80.5f};
        // The same class is registered under two authorities, one for the unit and one for the
        // weights.
        Robolectric.buildContentProvider(WeightDiary.class).create("de.nornenex.weightcompanion.contentprovider.units");
        Robolectric.buildContentProvider(WeightDiary.class).create("de.nornenex.weightcompanion.contentprovider");
        // Readings at 8 o'clock on the 1st to the 7th, all inside the span of the weights.
        for (int day = 1; day <= 7; day++) {
            OtherReadings.store(120 + day, 80, 60, at(day, 8));
        }
        AnalysisActivity analysis = open();
        ListView rows = tab(analysis, CorrelationFragment.class).getView().findViewById(R.id.listview);
        ScatterChart chart = rows.getAdapter().getView(0, null, rows).findViewById(R.id.chart);
        // the three readings of open() lie after the last weight and are left out
        assertEquals(7, chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals(7, chart.getData().getDataSets().get(1).getYVals().size());
        // At least the unit and the weights were queried, and every cursor was closed.
        assertTrue(WeightDiary.handedOut.size() >= 2);
        for (Cursor cursor : WeightDiary.handedOut) {
            assertTrue(cursor.isClosed());
        }

        // one weight all along leaves nothing to correlate
        WeightDiary.weights = new float[]{80f, 80f, 80f};
        // getView builds the chart anew and queries the provider again, so the new weights apply.
        chart = rows.getAdapter().getView(0, null, rows).findViewById(R.id.chart);
        assertEquals(null, chart.getData());
    }

    @Test
    public void theFullScreenChartsOpenWithTheEntriesOfTheirRows() throws InterruptedException {
        AnalysisActivity analysis = open();
        ListView summary = tab(analysis, MeasurementSummaryFragment.class).getView().findViewById(R.id.listview);
        // Row 0 of the summary opens the full-screen blood pressure and pulse chart, and its
        // intent is used to build that activity below.
        summary.getAdapter().getView(0, null, summary).findViewById(R.id.imageview_fullscreen).performClick();
        Intent pulse = shadowOf(analysis).getNextStartedActivity();
        LineChart chart = Robolectric.buildActivity(BloodPressurePulseReadingsFullScreenActivity.class, pulse).setup().get().findViewById(R.id.chart);
        // Data set 2 holds the three readings of open(), and its last entry has the value 160, the
        // systolic value stored for the 12th.
        assertEquals(7, chart.getData().getDataSets().size());
        assertEquals(3, chart.getData().getDataSets().get(2).getYVals().size());
        assertEquals(160f, chart.getData().getDataSets().get(2).getYVals().get(2).getVal(), 0f);
        BloodPressurePulseReadingsFullScreenActivity pulseScreen = (BloodPressurePulseReadingsFullScreenActivity) chart.getContext();
        // The exit icon finishes the full-screen activity.
        pulseScreen.findViewById(R.id.imageview_fullscreen_exit).performClick();
        assertTrue(pulseScreen.isFinishing());
        // A row bound while the whole day is shown, kept so it can be recycled after the filter
        // changes.
        View allDayRow = summary.getAdapter().getView(0, null, summary);
        Spinner timeOfDay = (Spinner) ((LinearLayout) analysis.findViewById(R.id.linearlayout_spinner_filter)).getChildAt(1);
        timeOfDay.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinding the recycled row after the change must open the chart with the current filter:
        // spinner position 1 goes out as the timeOfDay extra 2.
        summary.getAdapter().getView(0, allDayRow, summary).findViewById(R.id.imageview_fullscreen).performClick();
        assertEquals(2, shadowOf(analysis).getNextStartedActivity().getIntExtra("timeOfDay", 0));
        timeOfDay.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        ListView statistics = tab(analysis, StatisticsFragment.class).getView().findViewById(R.id.listview);
        // Row 1 opens the chart of the maxima, and its intent is kept to build that screen below.
        View maximaRow = statistics.getAdapter().getView(1, null, statistics);
        maximaRow.findViewById(R.id.imageview_fullscreen).performClick();
        Intent maxima = shadowOf(analysis).getNextStartedActivity();
        // a recycled row opens the chart of the item that it shows now
        statistics.getAdapter().getView(3, maximaRow, statistics).findViewById(R.id.imageview_fullscreen).performClick();
        assertEquals("MEANS", shadowOf(analysis).getNextStartedActivity().getStringExtra("chartType"));
        MinMaxMeansFullScreenActivity screen = Robolectric.buildActivity(MinMaxMeansFullScreenActivity.class, maxima).setup().get();
        LineChart week = screen.findViewById(R.id.chart);
        // The first data set of the maxima chart holds seven entries.
        assertEquals(7, week.getData().getDataSets().get(0).getYVals().size());
        assertTrue(((TextView) screen.findViewById(R.id.textview_charttitle)).getText().length() > 0);
    }
}
