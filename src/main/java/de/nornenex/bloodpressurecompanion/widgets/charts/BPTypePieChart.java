/*
 * Draws a pie chart of how many measurements fall into each blood pressure class, with one slice
 * for each class that has at least one measurement. createChartView adds a series entry and a
 * matching colored renderer together for each slice so their positions line up, then wraps a
 * PieChart in a view placed as this layout's only child. The pie is centered from the layout size
 * reported to onSizeChanged, and before any size is known a display-based default is used.
 */
package de.nornenex.bloodpressurecompanion.widgets.charts;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.widgets.charts.ChartView;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * This chart shows the relative share of all BP measurements classification (e.g. 30% low/normal, 20% elevated etc.)
 */
public class BPTypePieChart extends FrameLayout implements ChartView {

    /**
     * Kept so that onSizeChanged can recenter a chart that already exists.
     */
    private PieChart pieChart;
    private GraphicalView view;
    /**
     * Pie center in pixels, where -1 means no size has been seen yet.
     */
    private int centerX = -1;
    private int centerY = -1;
    /**
     * Stored for the window service lookup that reads the display metrics.
     */
    private Context context;

    public BPTypePieChart(Context context) {
        super(context);
        this.context = context;
    }

    public BPTypePieChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public GraphicalView createChartView(StatisticsManager statsManager) {
        BloodPressureStatisticsManager bpStatsManager = (BloodPressureStatisticsManager) statsManager;
        CategorySeries series = new CategorySeries("");
        DefaultRenderer renderer = new DefaultRenderer();
        ChartUtils.configureRenderer(getContext(), renderer, R.string.piechart_distribution_title);

        // With no measurements the chart shows one gray slice of weight 1, labeled as empty, with
        // its value hidden.
        if (bpStatsManager.getCountMeasurements() == 0) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.gray));
            renderer.addSeriesRenderer(r);
            r.setDisplayChartValues(false);
            series.add(getContext().getString(R.string.piechart_no_measurements), 1);
        }

        // Each class adds its renderer and its entry in the same step, so the renderer at index i
        // colors slice i; a class with a zero count adds neither.
        if (bpStatsManager.getCountNormalMeasurements() > 0) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.nornenex));
            renderer.addSeriesRenderer(r);
            series.add(getContext().getString(R.string.table_normal), bpStatsManager.getCountNormalMeasurements());
        }
        if (bpStatsManager.getCountPrehighMeasurements() > 0) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.bpprehigh));
            renderer.addSeriesRenderer(r);
            series.add(getContext().getString(R.string.table_prehigh), bpStatsManager.getCountPrehighMeasurements());
        }
        if (bpStatsManager.getCountHigh1Measurements() > 0) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.bphigh1));
            renderer.addSeriesRenderer(r);
            series.add(getContext().getString(R.string.table_high1), bpStatsManager.getCountHigh1Measurements());
        }
        if (bpStatsManager.getCountHigh2Measurements() > 0) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.bphigh2));
            renderer.addSeriesRenderer(r);
            series.add(getContext().getString(R.string.table_high2), bpStatsManager.getCountHigh2Measurements());
        }
        if (bpStatsManager.getCountCriticalMeasurements() > 0) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.bpcrisis));
            renderer.addSeriesRenderer(r);
            series.add(getContext().getString(R.string.table_critical), bpStatsManager.getCountCriticalMeasurements());
        }

        renderer.setShowLegend(false);

        pieChart = new PieChart(series, renderer);
        // The default center is 400, 300 before layout. Before Honeycomb, on a display narrower
        // than 800 pixels, the center comes from the width instead: for 480 pixels x is 240 and y
        // is 480 / 1.3 / 2 = 184.6, truncated to 184.
        if (centerX == -1 || centerY == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            centerX = 400;
            centerY = 300;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (metrics.widthPixels / 2 < 400) {
                    centerX = metrics.widthPixels / 2;
                    centerY = Double.valueOf(metrics.widthPixels / 1.3 / 2).intValue();
                }
            }
        }
        pieChart.setCenterX(centerX);
        pieChart.setCenterY(centerY);

        view = new GraphicalView(getContext(), pieChart);
        removeAllViews();
        addView(view);
        invalidate();
        return view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        if (pieChart != null) {
            pieChart.setCenterX(centerX);
            pieChart.setCenterY(centerY);
            view.invalidate();
            invalidate();
        }
    }
}
