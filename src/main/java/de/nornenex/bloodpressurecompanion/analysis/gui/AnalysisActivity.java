/*
 * Hosts the blood-pressure analysis screen on top of AbstractAnalysisActivity. It supplies four
 * analysis fragments with their tab titles, a loader that reads stored readings, and a spinner
 * that picks the interval passed to every fragment. The loader's PeriodStats reaches
 * dispatchStats, which sets each fragment's period from timeInterval before handing it the data.
 * Choosing a spinner item changes timeInterval and, once currentStats holds data, re-dispatches it
 * at once. The spinner position is saved to the default SharedPreferences in onPause and restored
 * in onStart.
 */
package de.nornenex.bloodpressurecompanion.analysis.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;

import app.analysis.AbstractAnalysisActivity;
import app.analysis.AnalysisFragment;
import app.analysis2.AnalysisFragmentBase;
import app.analysis2.CorrelationFragment;
import app.analysis2.MeasurementSummaryFragment;
import app.analysis2.PieChartFragment;
import app.analysis2.StatisticsFragment;
import app.navigation.NavigationActivities;
import app.settings.ActivityRouter;
import app.stats.PeriodStats;
import app.measurement.BloodPressureReading;
import storage.MeasurementDatabase;
import storage.QueryOptions;
import data.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalysisActivity extends AbstractAnalysisActivity {

    /**
     * Background loader that turns the readings in the requested time range into one PeriodStats
     * for the fragments.
     */
    public static class ReadingsLoader extends AnalysisLoader {
        public ReadingsLoader(Context context, long startTime, long endTime) {
            super(context, startTime, endTime);
        }

        @Override
        public PeriodStats loadInBackground() {
            final MeasurementDatabase mdb = new MeasurementDatabase(getContext());
            final List<BloodPressureReading> measurements;

            // A startTime of -1 means no range, so all readings are read. Either way the rows come
            // in ascending date order, which the pulse chart relies on to find the first and last
            // reading.
            if (startTime == -1)
                measurements = mdb.findAll(QueryOptions.ASC);
            else
                measurements = mdb.findBetween(new Date(startTime), new Date(endTime), QueryOptions.ASC);

            // The database is closed before building PeriodStats, which only needs the list
            // already read.
            mdb.close();

            return new PeriodStats(getContext(), measurements);
        }
    }

    /**
     * The default matches spinner position 0, so fragments get 15 even before any item event has
     * fired.
     */
    private int timeInterval = 15;
    private Spinner timeSpinner;

    @Override
    protected ActivityRouter createActivityRouter() {
        return NavigationActivities.getInstance();
    }

    @Override
    protected List<AnalysisFragment> createFragments() {
        // Four fragments; createTabTitles lists its four titles in this same order.
        List<AnalysisFragment> list = new ArrayList<AnalysisFragment>();
        final MeasurementSummaryFragment summaryFragment = new MeasurementSummaryFragment();
        final StatisticsFragment statisticsFragment = new StatisticsFragment();
        final PieChartFragment pieChartFragment = new PieChartFragment();
        final CorrelationFragment correlationFragment = new CorrelationFragment();

        list.add(summaryFragment);
        list.add(statisticsFragment);
        list.add(pieChartFragment);
        list.add(correlationFragment);

        return list;
    }

    @Override
    protected AnalysisLoader createLoader(Context ctx, long startTime, long endTime) {
        return new ReadingsLoader(ctx, startTime, endTime);
    }

    @Override
    protected List<String> createTabTitles() {
        // Same order as createFragments: readings, statistics, distribution, scatter chart values.
        final List<String> tabTitles = new ArrayList<String>();

        tabTitles.add(getString(R.string.readings));
        tabTitles.add(getString(R.string.statistics));
        tabTitles.add(getString(R.string.distribution));
        tabTitles.add(getString(R.string.scatterchart_values_title));

        return tabTitles;
    }

    @Override
    protected void onMenuActionSelected() {
        startActivity(new Intent(this, InputActivity.class));
    }

    @Override
    protected void dispatchStats(DataSource source) {
        // The period must be set before updateStats so each fragment computes with the current
        // interval. Each attached fragment must be an AnalysisFragmentBase, or the cast throws
        // ClassCastException.
        for (AnalysisFragment fragment : attachedFragments) {
            ((AnalysisFragmentBase)fragment).setPeriod(timeInterval);
            fragment.updateStats(source);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.analysis_timeintervals_day));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        // The spinner is built in code rather than in a layout, and is filled from the
        // analysis_timeintervals_day array.
        timeSpinner = new Spinner(this);
        timeSpinner.setAdapter(adapter);
        timeSpinner.setLayoutParams(layoutParams);
        timeSpinner.setSelection(0);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the item position to the interval: 0 gives 15, 1 gives 2, 2 gives 4, 3
                // gives 8, 4 gives 1. Any other position leaves the previous value in place.
                switch (position) {
                    case 0:
                        timeInterval = 15;
                        break;
                    case 1:
                        timeInterval = 2;
                        break;
                    case 2:
                        timeInterval = 4;
                        break;
                    case 3:
                        timeInterval = 8;
                        break;
                    case 4:
                        timeInterval = 1;
                }
                // Before the loader has delivered, currentStats is null, so only the interval is
                // stored for the next dispatch.
                if (currentStats != null)
                    dispatchStats(currentStats);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This runs after super.onCreate, so the layout holding the filter container is already
        // set.
        final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.linearlayout_spinner_filter);
        linearLayout.addView(timeSpinner);
    }

    @Override
    public void onPause() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Same key as in onStart; both must change together or the saved position is lost.
        final String key = "de.nornenex.bloodpressurecompanion.preferences.analyze.active_timeofday";
        editor.putInt(key, timeSpinner.getSelectedItemPosition());
        // commit writes synchronously, so the position is stored before super.onPause runs.
        editor.commit();
        super.onPause();
    }

    @Override
    public void onStart() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String key = "de.nornenex.bloodpressurecompanion.preferences.analyze.active_timeofday";
        // A missing key gives position 0, which is the interval 15.
        timeSpinner.setSelection(sp.getInt(key, 0));
        super.onStart();
    }
}
