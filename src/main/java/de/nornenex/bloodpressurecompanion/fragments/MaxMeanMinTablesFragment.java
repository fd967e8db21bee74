/*
 * Fills three tables in the analysis layout, for maximum, mean and minimum readings, from a
 * StatisticsManager. Data and view can arrive in either order. onCreateView draws the tables if
 * statistics were already set, and setData draws them if the view already exists. Both paths use
 * init, which hands the same manager to each table.
 */
package de.nornenex.bloodpressurecompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.widgets.BPMaxMeasurementTable;
import de.nornenex.bloodpressurecompanion.widgets.BPMeanMeasurementTable;
import de.nornenex.bloodpressurecompanion.widgets.BPMinMeasurementTable;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;

public class MaxMeanMinTablesFragment extends ChartFragment {

    private static final long serialVersionUID = 6116481123633878913L;


    /**
     * Creates properly inflated View.
     **/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_analysis_tables, container, false);
        // Covers setData being called before the view was inflated.
        if (statsManager != null) {
            init(view);
        }
        return view;
    }

    /**
     * Registers StatisticsManager and fills Tables with data.
     *
     * @param manager
     */

    @Override
    public void setData(StatisticsManager manager) {
        statsManager = manager;

        // Without a view, the manager is only stored, and onCreateView fills the tables once it
        // inflates.
        if (getView() != null) {
            init(getView());
        }

    }

    /**
     * Is used to fill Tables with Data.
     */
    private void init(View view) {
        // Each table is looked up in the given view and receives the shared manager. Every table
        // must exist in the layout, or the call on it fails with NullPointerException.
        final BPMaxMeasurementTable maxTable = (BPMaxMeasurementTable) view.findViewById(R.id.analyze_max_table);
        maxTable.setData(statsManager);

        final BPMeanMeasurementTable meanTable = (BPMeanMeasurementTable) view.findViewById(R.id.analyze_mean_table);
        meanTable.setData(statsManager);

        final BPMinMeasurementTable minTable = (BPMinMeasurementTable) view.findViewById(R.id.analyze_min_table);
        minTable.setData(statsManager);
    }


}
