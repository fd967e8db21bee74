/*
 * Draws a plot of systolic, diastolic and pulse values from a StatisticsManager. The manager and
 * the view may arrive in either order. onCreateView and setData each call init only when the other
 * is already present, so the plot is built once both exist.
 */
package de.nornenex.bloodpressurecompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.widgets.charts.BPSystolicDiastolicPulsePlot;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;

public class PlotFragment extends ChartFragment {

    private static final long serialVersionUID = 5385838233998360090L;


    /**
     * Creates properly inflated View.
     **/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_analysis_plot,
                container, false);
        // Builds the plot from statistics that were set before the view was inflated.
        if (statsManager != null) {
            init(view);
        }
        return view;
    }

    /**
     * Registers StatisticsManager and fills plot with data.
     *
     * @param statManager
     */

    @Override
    public void setData(StatisticsManager statManager) {
        statsManager = statManager;
        // If there is no view yet, the manager is stored for onCreateView to use.
        if (getView() != null) {
            init(getView());
        }
    }

    /**
     * Is used to fill Plot with Data.
     */
    private void init(final View view) {

        // Looks up the plot in the given view and builds it from the stored manager. A later
        // setData rebuilds it with the new data.
        final BPSystolicDiastolicPulsePlot xyPlot = (BPSystolicDiastolicPulsePlot) view
                .findViewById(R.id.analyze_detail_xyplot);
        xyPlot.createChartView(statsManager);

    }

}
