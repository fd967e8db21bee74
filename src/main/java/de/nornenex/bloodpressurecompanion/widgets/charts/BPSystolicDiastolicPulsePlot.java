/*
 * Draws a time chart of the blood pressure measurements, with systolic, diastolic and pulse lines
 * plus two dashed horizontal lines at the maximum systolic and diastolic values. createChartView
 * reads the statistics manager's data list into parallel lists and builds five series renderers
 * through setRenderer. It then hands dates and values to buildDateDataset, which produces series
 * in the same five-slot order as the titles, colors and strokes. When the manager's count is zero,
 * a placeholder reading is plotted so the chart still has a point to draw, and the built view
 * replaces any earlier child of this layout.
 */
package de.nornenex.bloodpressurecompanion.widgets.charts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.widgets.charts.ChartView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The chart, showing time line evolution of systolic, diastolic and pulse values.
 */
public class BPSystolicDiastolicPulsePlot extends FrameLayout implements ChartView {

    /**
     * Latest chart view, replaced on each createChartView call.
     */
    private GraphicalView view;

    public BPSystolicDiastolicPulsePlot(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public BPSystolicDiastolicPulsePlot(Context context) {
        super(context);
    }

    @Override
    public GraphicalView createChartView(StatisticsManager statsManager) {
        BloodPressureStatisticsManager bpStatsManager = (BloodPressureStatisticsManager) statsManager;
        Resources resources = getContext().getResources();

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // When the data list is empty, the shared setup applies the fixed 10..140 y range and the
        // gray background used for placeholder charts.
        ChartUtils.configureRenderer(getContext(), renderer, R.string.plotchart_values_title, bpStatsManager, bpStatsManager.getDataList().size() > 0);

        // Five entries, matched by index to the five series: systolic, diastolic and pulse, then
        // max systolic and max diastolic drawn dashed in the systolic and diastolic colors.
        int[] colors = new int[]{resources.getColor(R.color.chart_systolic), resources.getColor(R.color.chart_diastolic),
                resources.getColor(R.color.chart_pulserate), resources.getColor(R.color.chart_systolic),
                resources.getColor(R.color.chart_diastolic)};
        BasicStroke[] strokes = new BasicStroke[]{BasicStroke.SOLID, BasicStroke.SOLID, BasicStroke.SOLID, BasicStroke.DASHED,
                BasicStroke.DASHED};
        setRenderer(renderer, colors, strokes);

        List<Double> systolics = new ArrayList<Double>();
        List<Double> diastolics = new ArrayList<Double>();
        List<Double> pulses = new ArrayList<Double>();
        List<Date> timestamps = new ArrayList<Date>();

        // Fills four parallel lists with one entry per measurement in data list order, so index k
        // of every list refers to the same reading.
        for (Measurement measurement : bpStatsManager.getDataList()) {
            BloodPressure bp = (BloodPressure) measurement;
            systolics.add((double) bp.getSystolic());
            diastolics.add((double) bp.getDiastolic());
            pulses.add(bp.getPulseRate());
            timestamps.add(bp.getDateTime());
        }

        List<Double> systolicMaxs = new ArrayList<Double>();
        List<Double> diastolicMaxs = new ArrayList<Double>();
        // Maximums appear both as extra y-axis labels and as single-value lists that
        // buildDateDataset stretches into horizontal lines.
        if (bpStatsManager.getCount() > 0) {
            // Labels are rounded to whole numbers, so a maximum of 141.6 is labeled 142 at height
            // 141.6.
            renderer.addYTextLabel(bpStatsManager.getMaxSystolic(), String.format("%d", Math.round(bpStatsManager.getMaxSystolic())));
            renderer.addYTextLabel(bpStatsManager.getMaxDiastolic(), String.format("%d", Math.round(bpStatsManager.getMaxDiastolic())));
            systolicMaxs.add(bpStatsManager.getMaxSystolic());
            diastolicMaxs.add(bpStatsManager.getMaxDiastolic());
        } else {
            // Placeholder reading of 120/80 with pulse 70 at the current time, whose values also
            // feed the max lines.
            BloodPressure bp = new BloodPressure();
            bp.setSystolic(120);
            bp.setDiastolic(80);
            bp.setPulseRate(70.0);
            bp.setDateTime(new Date());
            systolics.add((double) bp.getSystolic());
            diastolics.add((double) bp.getDiastolic());
            pulses.add(bp.getPulseRate());
            timestamps.add(bp.getDateTime());
            systolicMaxs.add((double) bp.getSystolic());
            diastolicMaxs.add((double) bp.getDiastolic());
        }

        Date dates[] = timestamps.toArray(new Date[timestamps.size()]);

        List<List<Double>> values = new ArrayList<List<Double>>();
        values.add(systolics);
        values.add(diastolics);
        values.add(pulses);
        values.add(systolicMaxs);
        values.add(diastolicMaxs);

        // A single timestamp would give a zero-width axis, so 10 seconds are added on each side.
        // Otherwise the first and last entries bound the axis, which covers the whole range when
        // the list is in time order.
        if (dates.length == 1) {
            renderer.setXAxisMin(dates[0].getTime() - 10000);
            renderer.setXAxisMax(dates[0].getTime() + 10000);
        } else if (dates.length > 1) {
            renderer.setXAxisMin(dates[0].getTime());
            renderer.setXAxisMax(dates[timestamps.size() - 1].getTime());
        }

        String[] titles = new String[5];
        titles[0] = getContext().getString(R.string.systolic);
        titles[1] = getContext().getString(R.string.diastolic);
        titles[2] = getContext().getString(R.string.pulse);
        titles[3] = getContext().getString(R.string.systolic_max);
        titles[4] = getContext().getString(R.string.diastolic_max);
        // The x labels use the default locale's short date pattern.
        view = ChartFactory.getTimeChartView(getContext(), buildDateDataset(titles, dates, values), renderer, ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern());
        removeAllViews();
        addView(view);
        return view;
    }

    /**
     * Series 0 to 2 get one point per date, taking yValues.get(i).get(k) for xValues[k], so those
     * lists must be at least as long as the date array.
     */
    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, Date[] xValues, List<List<Double>> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < 3; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xV = xValues;
            List<Double> yV = yValues.get(i);
            for (int k = 0; k < xV.length; k++) {
                series.add(xV[k], yV.get(k));
            }
            dataset.addSeries(series);
        }

        // the max series are horizontal lines from the first to the last timestamp
        for (int i = 3; i < titles.length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xV = xValues;
            List<Double> yV = yValues.get(i);
            // Only the first value of each max list is read. With no dates the series stays empty,
            // and with one date both points share that timestamp.
            if (xValues.length > 0) {
                series.add(xV[0], yV.get(0));
                series.add(xV[xValues.length - 1], yV.get(0));
            }
            dataset.addSeries(series);
        }

        return dataset;
    }

    /**
     * Adds one line renderer per color, taking strokes[i] for colors[i], so strokes needs at least
     * as many entries as colors; renderers are matched to dataset series by position.
     */
    protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, BasicStroke[] strokes) {
        renderer.setPointSize(5);
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            ChartUtils.configureRenderer(getContext(), r);
            r.setColor(colors[i]);
            r.setStroke(strokes[i]);
            // Point style with a point size of 5 marks each reading on its line.
            r.setPointStyle(PointStyle.POINT);
            renderer.addSeriesRenderer(r);
        }
    }

}
