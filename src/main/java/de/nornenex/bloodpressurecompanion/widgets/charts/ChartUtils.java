package de.nornenex.bloodpressurecompanion.widgets.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Shared renderer setup for the chart views; holds only static helpers.
 */
public final class ChartUtils {

    /* Hide constructor */
    private ChartUtils() {

    }

    /**
     * Configures the given renderer for a common chart view.
     *
     * @param context        The context
     * @param renderer       The renderer to used
     * @param chartTitleText The chart title res id.
     * @return the configured renderer.
     */
    protected static DefaultRenderer configureRenderer(Context context, DefaultRenderer renderer, int chartTitleText) {
        float textSize = context.getResources().getDimension(R.dimen.text_size);

        renderer.setLabelsTextSize(textSize);
        renderer.setLegendTextSize(textSize);
        renderer.setChartTitle(context.getString(chartTitleText));
        renderer.setChartTitleTextSize(textSize);

        renderer.setAxesColor(context.getResources().getColor(R.color.text));
        renderer.setLabelsColor(context.getResources().getColor(R.color.text));

        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);

        renderer.setPanEnabled(false);

        return renderer;
    }

    /**
     * Configures the given renderer for a common chart view.
     *
     * @param context        The context
     * @param renderer       The renderer to used
     * @param chartTitleText The chart title res id.
     * @param bpStats        The blood pressure stats manager
     * @param showData       Whether exiting measurement data should be displayed.
     * @return the configured renderer.
     */
    protected static XYMultipleSeriesRenderer configureRenderer(Context context, XYMultipleSeriesRenderer renderer,
                                                                int chartTitleText, BloodPressureStatisticsManager bpStats,
                                                                boolean showData) {

        // Base setup runs first, so the settings below override it, such as the gray background
        // used when there is no data.
        configureRenderer(context, renderer, chartTitleText);

        float textSize = context.getResources().getDimension(R.dimen.text_size);

        renderer.setAxisTitleTextSize(textSize);
        renderer.setChartValuesTextSize(textSize);

        renderer.setXLabelsColor(context.getResources().getColor(R.color.text));
        // The y label color is set for scale 0 only.
        renderer.setYLabelsColor(0, context.getResources().getColor(R.color.text));
        renderer.setMargins(new int[]{50, 50, 50, 50});
        renderer.setMarginsColor(Color.WHITE);
        renderer.setZoomEnabled(false);

        // The y range covers the lowest diastolic or pulse value and the highest systolic or pulse
        // value. Each is truncated to int and padded by 10. For example, diastolic min 62.7, pulse
        // min 55.9, systolic max 151.8 and pulse max 98 give 45 to 161.
        if (showData) {
            double systolicMax = bpStats.getMaxSystolic();
            double diastolicMin = bpStats.getMinDiastolic();
            double pulseRateMin = bpStats.getMinPulseRate();
            double pulseRateMax = bpStats.getMaxPulseRate();

            int yMin = Math.min(Double.valueOf(diastolicMin).intValue(), Double.valueOf(pulseRateMin).intValue());
            int yMax = Math.max(Double.valueOf(systolicMax).intValue(), Double.valueOf(pulseRateMax).intValue());

            renderer.setYAxisMax(yMax + 10);
            renderer.setYAxisMin(yMin - 10);
            // Pan limits use the unpadded range; the base setup disables panning.
            renderer.setPanLimits(new double[]{0, 0, yMin, yMax});

            renderer.setXLabels(3);
            renderer.setYLabels(3);
        } else {
            // Without data, a fixed range of 10 to 140 is used and axis labels are hidden.
            int yMin = 10;
            int yMax = 140;

            renderer.setYAxisMax(yMax);
            renderer.setYAxisMin(yMin);
            renderer.setPanLimits(new double[]{0, 0, yMin, yMax});

            renderer.setXLabels(0);
            renderer.setYLabels(0);

            renderer.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowGridX(true);
        renderer.setGridColor(context.getResources().getColor(R.color.gray));
        return renderer;
    }

    /**
     * Configures the given renderer for a common chart view.
     *
     * @param context  The context
     * @param renderer The renderer to used
     * @return the configured renderer.
     */
    protected static SimpleSeriesRenderer configureRenderer(Context context, SimpleSeriesRenderer renderer) {
        renderer.setChartValuesTextSize(context.getResources().getDimension(R.dimen.text_size));
        return renderer;
    }

}
