/*
 * Shows the distribution of blood-pressure types as a pie chart, with a matching detail table,
 * both fed from one StatisticsManager. The manager and the view can become available in either
 * order. onCreateView and setData each call init only once the other one is present, so the chart
 * and table are filled when both exist.
 */
package de.nornenex.bloodpressurecompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.widgets.BPMeasurementTypeTable;
import de.nornenex.bloodpressurecompanion.widgets.charts.BPTypePieChart;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;

public class PieChartFragment extends ChartFragment {

    private static final long serialVersionUID = 2046248389565669861L;


    /**
     * Creates properly inflated View.
     *
     * @return View
     **/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_analysis_piechart,
                container, false);
        // Draws statistics that setData delivered before the view was created.
        if (statsManager != null) {
            init(view);
        }
        return view;
    }

    /**
     * Registers StatisticsManager and fills pieChart with data.
     *
     * @param statManager
     */

    @Override
    public void setData(StatisticsManager statManager) {
        statsManager = statManager;
        // Before the view exists, the manager is only stored, and onCreateView applies it later.
        if (getView() != null) {
            init(getView());
        }

    }

    /**
     * The pie chart and the table read from the same manager, so their contents come from one data
     * set. Calling init again replaces both with the current data.
     */
    private void init(View view) {

        final BPTypePieChart pieChart = (BPTypePieChart) view
                .findViewById(R.id.analyze_detail_piechart);
        pieChart.createChartView(statsManager);

        final BPMeasurementTypeTable bpTable = (BPMeasurementTypeTable) view
                .findViewById(R.id.analyze_piechart_detail_table);
        bpTable.setData(statsManager);

    }

}
