package de.nornenex.companion.commons.widgets.charts;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import org.achartengine.GraphicalView;

/**
 * A view that shows a chart of the measurements of a statistics manager.
 */
public interface ChartView {

    /**
     * Builds the chart, shows it in this view and returns it.
     */
    GraphicalView createChartView(StatisticsManager statsManager);
}
