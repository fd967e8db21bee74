package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import de.nornenex.bloodpressurecompanion.R;

import java.util.ArrayList;

import app.analysis2.RangedAnalysisItem;
import app.stats.PeriodStats;
import data.DataSource;

/**
 * List item showing a weekly minimum, maximum or mean chart, selected by ChartType.
 */
public class MinMaxMeansAdapter extends RangedAnalysisItem  {
    public enum ChartType { MIN, MAX, MEANS };
    private final ChartType chartType;

    public MinMaxMeansAdapter(final DataSource stats, final int period, final ChartType type) {
        super(stats, period);
        chartType = type;
    }

    /**
     * Static so the list item and MinMaxMeansFullScreenActivity draw the same chart. Both value
     * arrays and the labels hold seven entries, and index 0 is labeled chart_monday.
     */
    static public LineChart setupMinMaxChart(Context context,
                                   LineChart chart, DataSource source, int timeOfDay, ChartType chartType) {
        final PeriodStats stats = (PeriodStats) source;
        final Double[] systolicByDay = getSystolicValues(timeOfDay, stats, chartType);
        final Double[] diastolicByDay = getDiastolicValues(timeOfDay, stats, chartType);
        final String[] daysAsLabels = new String[]{
                context.getString(R.string.chart_monday),
                context.getString(R.string.chart_tuesday),
                context.getString(R.string.chart_wednesday),
                context.getString(R.string.chart_thursday),
                context.getString(R.string.chart_friday),
                context.getString(R.string.chart_saturday),
                context.getString(R.string.chart_sunday)
        };
        final ArrayList<Entry> systolicVals = new ArrayList<Entry>();
        final ArrayList<Entry> diastolicVals = new ArrayList<Entry>();
        final ArrayList<String> days = new ArrayList<String>();

        // Each index i is one day: the systolic and diastolic points share x = i and take
        // daysAsLabels[i] as their label. floatValue is called on every element, so the getters
        // must not return null.
        for (int i = 0; i < systolicByDay.length; i++) {
            final Entry v1 = new Entry(systolicByDay[i].floatValue(), i);
            final Entry v2 = new Entry(diastolicByDay[i].floatValue(), i);

            systolicVals.add(v1);
            diastolicVals.add(v2);
            days.add(daysAsLabels[i]);
        }

        final ArrayList<DataSet> sets = new ArrayList<DataSet>();

        // Two sets, matching the two color ids below, with systolic first.
        sets.add(new DataSet(systolicVals, 1));
        sets.add(new DataSet(diastolicVals, 2));
        final ChartData data = new ChartData(days, sets);
        final ColorTemplate colorTemplate = new ColorTemplate();

        colorTemplate.addDataSetColors(new int[]{
                R.color.chart_systolic, R.color.chart_diastolic}, context);
        chart.setColorTemplate(colorTemplate);
        chart.setDrawYValues(true);
        chart.setLineWidth(4f);
        chart.setYLegendCount(3);
        chart.setCircleSize(3f);
        chart.setHighlightEnabled(true);
        chart.setDragEnabled(true);
        chart.setStartAtZero(false);
        chart.setDescription("");
        chart.setTouchEnabled(true);
        chart.setDrawFilled(true);
        chart.setOffsets(25, 22, 15, 15);
        chart.setValueDigits(0);
        chart.setData(data);
        chart.invalidate();

        return chart;
    }

    /**
     * The category order 2..7 then 1 puts category 1 at index 6, under the chart_sunday label.
     * Keep it identical to getSystolicValues so both lines align per day.
     */
    private static Double[] getDiastolicValues(final int timeOfDay,
                                               final PeriodStats stats,
                                               final ChartType chartType) {
        // Stays null only if no case matches. Every case builds seven values.
        Double[] values = null;

        switch (chartType) {
            case MIN:
                values = new Double[]{
                        stats.getMinCategoryDiastolic(2, timeOfDay),
                        stats.getMinCategoryDiastolic(3, timeOfDay),
                        stats.getMinCategoryDiastolic(4, timeOfDay),
                        stats.getMinCategoryDiastolic(5, timeOfDay),
                        stats.getMinCategoryDiastolic(6, timeOfDay),
                        stats.getMinCategoryDiastolic(7, timeOfDay),
                        stats.getMinCategoryDiastolic(1, timeOfDay)};
                break;
            case MAX:
                values = new Double[]{
                        stats.getMaxCategoryDiastolic(2, timeOfDay),
                        stats.getMaxCategoryDiastolic(3, timeOfDay),
                        stats.getMaxCategoryDiastolic(4, timeOfDay),
                        stats.getMaxCategoryDiastolic(5, timeOfDay),
                        stats.getMaxCategoryDiastolic(6, timeOfDay),
                        stats.getMaxCategoryDiastolic(7, timeOfDay),
                        stats.getMaxCategoryDiastolic(1, timeOfDay)};
                break;
            case MEANS:
                values = new Double[]{
                        stats.getMeanCategoryDiastolic(2, timeOfDay),
                        stats.getMeanCategoryDiastolic(3, timeOfDay),
                        stats.getMeanCategoryDiastolic(4, timeOfDay),
                        stats.getMeanCategoryDiastolic(5, timeOfDay),
                        stats.getMeanCategoryDiastolic(6, timeOfDay),
                        stats.getMeanCategoryDiastolic(7, timeOfDay),
                        stats.getMeanCategoryDiastolic(1, timeOfDay)};
                break;
        }

        return values;
    }

        /**
         * Same category order as getDiastolicValues. Changing one without the other shifts the two
         * lines against each other.
         */
        private static Double[] getSystolicValues(final int timeOfDay,
                                                  final PeriodStats stats,
                                                  final ChartType chartType) {
        Double[] values = null;

        switch (chartType) {
            case MIN:
                values = new Double[]{
                        stats.getMinCategorySystolic(2, timeOfDay),
                        stats.getMinCategorySystolic(3, timeOfDay),
                        stats.getMinCategorySystolic(4, timeOfDay),
                        stats.getMinCategorySystolic(5, timeOfDay),
                        stats.getMinCategorySystolic(6, timeOfDay),
                        stats.getMinCategorySystolic(7, timeOfDay),
                        stats.getMinCategorySystolic(1, timeOfDay)};
                break;
            case MAX:
                values = new Double[]{
                        stats.getMaxCategorySystolic(2, timeOfDay),
                        stats.getMaxCategorySystolic(3, timeOfDay),
                        stats.getMaxCategorySystolic(4, timeOfDay),
                        stats.getMaxCategorySystolic(5, timeOfDay),
                        stats.getMaxCategorySystolic(6, timeOfDay),
                        stats.getMaxCategorySystolic(7, timeOfDay),
                        stats.getMaxCategorySystolic(1, timeOfDay)};
                break;
            case MEANS:
                values = new Double[]{
                        stats.getMeanCategorySystolic(2, timeOfDay),
                        stats.getMeanCategorySystolic(3, timeOfDay),
                        stats.getMeanCategorySystolic(4, timeOfDay),
                        stats.getMeanCategorySystolic(5, timeOfDay),
                        stats.getMeanCategorySystolic(6, timeOfDay),
                        stats.getMeanCategorySystolic(7, timeOfDay),
                        stats.getMeanCategorySystolic(1, timeOfDay)};
                break;
        }

        return values;
    }

    /**
     * A ChartType without a case here leaves the previous title text in place.
     */
    public static void setChartTitle(TextView textView, ChartType chartType) {
        switch (chartType) {
            case MIN:
                textView.setText(R.string.table_min_day);
                break;
            case MAX:
                textView.setText(R.string.table_max_day);
                break;
            case MEANS:
                textView.setText(R.string.table_mean_day);
                break;
        }
    }

    @Override
    public View createView(int position, View view, Context context) {
        MinMaxMeansAdapter.MinMaxMeansViewHolder holder;

        // A view without a holder tag is treated like a missing one and inflated anew.
        if (view == null || view.getTag() == null) {
            holder = new MinMaxMeansAdapter.MinMaxMeansViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_min_max_means_chart, null);
            holder.chart = (LineChart) view.findViewById(R.id.chart);
            view.setTag(holder);
        } else {
            holder = (MinMaxMeansAdapter.MinMaxMeansViewHolder) view.getTag();
        }

        // Set on every bind, because a recycled row may have opened another item's chart.
        final ImageView frameFullscreen = (ImageView)view.findViewById(R.id.imageview_fullscreen);
        frameFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(context,
                        MinMaxMeansFullScreenActivity.class);
                intent.putExtra("stats", (PeriodStats)stats);
                intent.putExtra("timeOfDay", period);
                // Passed by name and rebuilt with ChartType.valueOf in the full-screen
                // activity.
                intent.putExtra("chartType", chartType.name());
                context.startActivity(intent);
            }
        });

        // The title is set on every bind, because a recycled row may have shown another chart
        // type.
        final TextView textView =
                (TextView)view.findViewById(R.id.textview_charttitle);
        setChartTitle(textView, chartType);
        setupMinMaxChart(context, holder.chart, this.stats, this.period, chartType);

        return view;
    }

    /**
     * Caches the chart so that recycled rows skip findViewById.
     */
    static private class MinMaxMeansViewHolder {
        protected LineChart chart;
    }
}
