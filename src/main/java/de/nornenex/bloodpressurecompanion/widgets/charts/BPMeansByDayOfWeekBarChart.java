/*
 * Builds a bar chart of the mean systolic and diastolic values for each weekday, Monday to Sunday,
 * from a blood pressure statistics manager. createChartView collects the fourteen averages, lets
 * buildBarRenderer make one colored renderer per series and buildBarDataset turn the arrays into
 * chart series in the same order, then places the resulting view as the only child of this layout.
 * Each call replaces the chart shown before.
 */
package de.nornenex.bloodpressurecompanion.widgets.charts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.widgets.charts.ChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A stacked bar chart, showing two bars for systolic and diastolic each day of week, build by taking the mean of all measurements.
 */
public class BPMeansByDayOfWeekBarChart extends FrameLayout implements ChartView {

    /**
     * Upper x-axis bound. The seven bars sit at x 1 through 7, so a range of 0.5 to 7.5 leaves
     * half a bar width of room at each end.
     */
    private static final double SEVEN_DAYS = 7.5;

    /**
     * Averages from the latest createChartView call, with index 0 for Monday through 6 for Sunday.
     * An entry is null for a weekday with no measurements, and buildBarDataset draws that as zero.
     */
    private Double[] systolicWeek = null;
    private Double[] diastolicWeek = null;

    public BPMeansByDayOfWeekBarChart(Context context) {
        super(context);
    }

    public BPMeansByDayOfWeekBarChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BPMeansByDayOfWeekBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The cast requires a BloodPressureStatisticsManager; any other StatisticsManager type throws
     * ClassCastException here.
     */
    @Override
    public GraphicalView createChartView(StatisticsManager statsManager) {
        BloodPressureStatisticsManager bpStatsManager = (BloodPressureStatisticsManager) statsManager;
        // Listed Monday first rather than in Calendar constant order (where Sunday is 1), so that
        // position i matches the x label i + 1 added below.
        systolicWeek = new Double[] {bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.MONDAY),
                bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.TUESDAY),
                bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.WEDNESDAY),
                bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.THURSDAY),
                bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.FRIDAY),
                bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.SATURDAY),
                bpStatsManager.getAverageSystolicByDayOfWeek(Calendar.SUNDAY)};
        diastolicWeek = new Double[] {bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.MONDAY),
                bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.TUESDAY),
                bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.WEDNESDAY),
                bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.THURSDAY),
                bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.FRIDAY),
                bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.SATURDAY),
                bpStatsManager.getAverageDiastolicByDayOfWeek(Calendar.SUNDAY)};

        Resources resources = getContext().getResources();
        String[] titles = new String[]{resources.getString(R.string.systolic), resources.getString(R.string.diastolic)};

        // Values, titles and colors share one order, systolic then diastolic, and the renderer at
        // index i colors the series at index i.
        List<Double[]> values = new ArrayList<Double[]>();
        values.add(systolicWeek);
        values.add(diastolicWeek);
        int[] colors = new int[]{resources.getColor(R.color.chart_systolic), resources.getColor(R.color.chart_diastolic)};

        XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
        // With an empty data list the shared setup fixes the y range to 10..140, hides axis labels
        // and grays the background. Otherwise the range spans the data with 10 units of padding.
        ChartUtils.configureRenderer(getContext(), renderer, R.string.barchart_meansoverweek_title, bpStatsManager, statsManager.getDataList().size() > 0 ? true : false);

        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // This explicit x range keeps all seven weekday slots visible, even when some of their
        // values are zero.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(SEVEN_DAYS);

        renderer.setShowGrid(true);
        renderer.setGridColor(getResources().getColor(R.color.gray));
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            // Values are printed on the bars only when there is data, so the empty placeholder
            // chart shows no numbers.
            seriesRenderer.setDisplayChartValues(statsManager.getDataList().size() > 0 ? true : false);
        }

        // Zero numeric x labels suppresses the default number ticks, leaving only the weekday text
        // labels at positions 1 to 7.
        renderer.setXLabels(0);
        renderer.addXTextLabel(1, getContext().getString(R.string.chart_monday));
        renderer.addXTextLabel(2, getContext().getString(R.string.chart_tuesday));
        renderer.addXTextLabel(3, getContext().getString(R.string.chart_wednesday));
        renderer.addXTextLabel(4, getContext().getString(R.string.chart_thursday));
        renderer.addXTextLabel(5, getContext().getString(R.string.chart_friday));
        renderer.addXTextLabel(6, getContext().getString(R.string.chart_saturday));
        renderer.addXTextLabel(7, getContext().getString(R.string.chart_sunday));

        renderer.setBarSpacing(0.2f);

        // Removing existing children first keeps a single chart in this layout when the method
        // runs again.
        GraphicalView view = ChartFactory.getBarChartView(getContext(), buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);
        removeAllViews();
        addView(view);
        invalidate();
        return view;
    }

    /**
     * Builds one series per title, pairing titles[i] with values.get(i), so values needs at least
     * as many arrays as there are titles.
     */
    private XYMultipleSeriesDataset buildBarDataset(String[] titles, List<Double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        final int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            Double[] v = values.get(i);
            for (Double value : v) {
                // days without measurements have no mean
                if (value == null) {
                    series.add(0);
                } else {
                    // Rounds each mean up to a whole number, so 127.2 becomes 128 and the printed
                    // bar values show no decimals.
                    series.add(Math.ceil(value));
                }
            }
            // Converting category entries to x/y points places the seven values at x positions 1
            // to 7, under the weekday labels.
            dataset.addSeries(series.toXYSeries());
        }

        return dataset;
    }

    /**
     * Creates one renderer per color in array order, and that order must match the dataset's
     * series order.
     */
    private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        for (int aColor : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(aColor);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

}
