/*
 * Wires the shared analysis screen to blood-pressure data. It supplies four chart fragments and a
 * loader that reads measurements for a time range in a background load. The loader then wraps them
 * in a BloodPressureStatisticsManager for the fragments to use. Menu handling goes to
 * ActivityUtils first and falls back to the base activity.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Context;
import android.view.MenuItem;

import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.fragments.BarChartFragment;
import de.nornenex.bloodpressurecompanion.fragments.MaxMeanMinTablesFragment;
import de.nornenex.bloodpressurecompanion.fragments.PieChartFragment;
import de.nornenex.bloodpressurecompanion.fragments.PlotFragment;
import de.nornenex.companion.commons.activities.AbstractAnalysisActivity;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.fragments.ChartFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalysisActivity extends AbstractAnalysisActivity {

    /**
     * Created once in the constructor with this activity and reused for every menu event.
     */
    private ActivityUtils activityUtils;

    public AnalysisActivity() {
        this.activityUtils = new ActivityUtils(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = activityUtils.onOptionsItemSelected(item);
        // The base class only sees items that ActivityUtils did not consume.
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    protected List<ChartFragment> createFragementsList() {
        // The list order (plot, tables, pie, bars) sets the fragment order, not the order in which
        // they are created above.
        List<ChartFragment> list = new ArrayList<>();
        MaxMeanMinTablesFragment tables = new MaxMeanMinTablesFragment();
        PieChartFragment pie = new PieChartFragment();
        BarChartFragment bars = new BarChartFragment();
        PlotFragment xyplot = new PlotFragment();

        list.add(xyplot);
        list.add(tables);
        list.add(pie);
        list.add(bars);

        return list;
    }

    @Override
    protected StatisticsLoader createStatisticsLoader(Context context, long startTimestamp, long stopTimestamp) {
        return new BloodPressureStatisticsLoader(context, startTimestamp, stopTimestamp);
    }

    /**
     * Runs off the main thread, and its result is a statistics manager built from the selected
     * measurements.
     */
    public static class BloodPressureStatisticsLoader extends StatisticsLoader {

        public BloodPressureStatisticsLoader(Context context, long startTimestamp, long stopTimestamp) {
            super(context, startTimestamp, stopTimestamp);
        }

        @Override
        public BloodPressureStatisticsManager loadInBackground() {
            Database db = new Database(getContext());
            List<BloodPressure> data;
            // A start time of -1 means no range was chosen, so every stored measurement is loaded.
            // Both branches sort ascending.
            if (startTime == -1) {
                data = db.getAllBloodPressureMeasurements(MeasurementOrder.ASC);
            } else {
                data = db.getBloodPressureMeasurementsFromTo(new Date(startTime), new Date(endTime), MeasurementOrder.ASC);
            }
            // The database is closed once the list has been read, so the manager only works on the
            // in-memory list.
            db.close();
            return new BloodPressureStatisticsManager(getContext(), data);
        }
    }
}
