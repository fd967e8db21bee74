/*
 * Builds a list row whose line chart shows systolic and diastolic values per weekday, Monday to
 * Sunday, for one ChartType: minimum, maximum or mean. setupMinMaxChart is static so
 * MinMaxMeansFullScreenActivity can draw the same chart from intent data. createView reuses a
 * row's holder when it has one, sets the title from the chart type, and redraws the chart from the
 * stats and period held by the RangedAnalysisItem base. It also wires the full-screen button to
 * pass those values on.
 */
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
import java.util.Calendar;

import app.analysis2.RangedAnalysisItem;
import app.stats.PeriodStats;
import data.DataSource;

public class MinMaxMeansAdapter extends RangedAnalysisItem  {
    public enum ChartType { MIN, MAX, MEANS };
    /**
     * Chosen per row at construction; selects which PeriodStats getters feed the chart and which
     * title is shown.
     */
    private final ChartType chartType;

    public MinMaxMeansAdapter(final DataSource stats, final int period, final ChartType type) {
        // stats and period are kept by RangedAnalysisItem and are read in createView as this.stats
        // and this.period.
        super(stats, period);
        chartType = type;
    }

    static public LineChart setupMinMaxChart(Context context,
                                   LineChart chart, DataSource source, int timeOfDay, ChartType chartType) {
        // The source must be a PeriodStats, or the cast throws ClassCastException. timeOfDay is
        // passed unchanged to each by-day getter.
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

        // The x index i is the weekday, so 0 is Monday and 6 is Sunday. The loop length comes from
        // the systolic array, so the diastolic array and the labels must have at least its seven
        // elements. Each Double is unboxed, so a null value from the stats throws
        // NullPointerException.
        for (int i = 0; i < systolicByDay.length; i++) {
            final Entry v1 = new Entry(systolicByDay[i].floatValue(), i);
            final Entry v2 = new Entry(diastolicByDay[i].floatValue(), i);

            systolicVals.add(v1);
            diastolicVals.add(v2);
            days.add(daysAsLabels[i]);
        }

        // Systolic set first, diastolic second; the color list below follows this order.
        final ArrayList<DataSet> sets = new ArrayList<DataSet>();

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
        // Lets the y axis start near the data instead of at zero, and prints each point's value as
        // a whole number.
        chart.setStartAtZero(false);
        chart.setDescription("");
        chart.setTouchEnabled(true);
        chart.setDrawFilled(true);
        chart.setOffsets(25, 22, 15, 15);
        chart.setValueDigits(0);
        chart.setData(data);
        // Forces a redraw with the data just set, replacing whatever this chart showed before.
        chart.invalidate();

        return chart;
    }

    /**
     * The day order Monday to Saturday, then Sunday, puts Sunday at index 6, under chart_sunday.
     * Keep it identical to getSystolicValues so both lines align per day.
     */
    private static Double[] getDiastolicValues(final int timeOfDay,
                                               final PeriodStats stats,
                                               final ChartType chartType) {
        // Every ChartType constant has a case, so null is never returned for a non-null type. A
        // null chartType makes the switch throw NullPointerException.
        Double[] values = null;

        switch (chartType) {
            case MIN:
                // The Calendar constants select the day inside PeriodStats. Their array position,
                // not their numeric value, fixes the chart x index.
                values = new Double[]{
                        stats.getMinDiastolicByDay(Calendar.MONDAY, timeOfDay),
                        stats.getMinDiastolicByDay(Calendar.TUESDAY, timeOfDay),
                        stats.getMinDiastolicByDay(Calendar.WEDNESDAY, timeOfDay),
                        stats.getMinDiastolicByDay(Calendar.THURSDAY, timeOfDay),
                        stats.getMinDiastolicByDay(Calendar.FRIDAY, timeOfDay),
                        stats.getMinDiastolicByDay(Calendar.SATURDAY, timeOfDay),
                        stats.getMinDiastolicByDay(Calendar.SUNDAY, timeOfDay)};
                break;
            case MAX:
                values = new Double[]{
                        stats.getMaxDiastolicByDay(Calendar.MONDAY, timeOfDay),
                        stats.getMaxDiastolicByDay(Calendar.TUESDAY, timeOfDay),
                        stats.getMaxDiastolicByDay(Calendar.WEDNESDAY, timeOfDay),
                        stats.getMaxDiastolicByDay(Calendar.THURSDAY, timeOfDay),
                        stats.getMaxDiastolicByDay(Calendar.FRIDAY, timeOfDay),
                        stats.getMaxDiastolicByDay(Calendar.SATURDAY, timeOfDay),
                        stats.getMaxDiastolicByDay(Calendar.SUNDAY, timeOfDay)};
                break;
            case MEANS:
                values = new Double[]{
                        stats.getMeanDiastolicByDay(Calendar.MONDAY, timeOfDay),
                        stats.getMeanDiastolicByDay(Calendar.TUESDAY, timeOfDay),
                        stats.getMeanDiastolicByDay(Calendar.WEDNESDAY, timeOfDay),
                        stats.getMeanDiastolicByDay(Calendar.THURSDAY, timeOfDay),
                        stats.getMeanDiastolicByDay(Calendar.FRIDAY, timeOfDay),
                        stats.getMeanDiastolicByDay(Calendar.SATURDAY, timeOfDay),
                        stats.getMeanDiastolicByDay(Calendar.SUNDAY, timeOfDay)};
                break;
        }

        return values;
    }

        /**
         * Same day order as getDiastolicValues. Changing one without the other shifts the two
         * lines against each other.
         */
        private static Double[] getSystolicValues(final int timeOfDay,
                                                  final PeriodStats stats,
                                                  final ChartType chartType) {
        Double[] values = null;

        switch (chartType) {
            case MIN:
                // Same Monday-to-Sunday positions as the diastolic getter, using the systolic
                // values.
                values = new Double[]{
                        stats.getMinSystolicByDay(Calendar.MONDAY, timeOfDay),
                        stats.getMinSystolicByDay(Calendar.TUESDAY, timeOfDay),
                        stats.getMinSystolicByDay(Calendar.WEDNESDAY, timeOfDay),
                        stats.getMinSystolicByDay(Calendar.THURSDAY, timeOfDay),
                        stats.getMinSystolicByDay(Calendar.FRIDAY, timeOfDay),
                        stats.getMinSystolicByDay(Calendar.SATURDAY, timeOfDay),
                        stats.getMinSystolicByDay(Calendar.SUNDAY, timeOfDay)};
                break;
            case MAX:
                values = new Double[]{
                        stats.getMaxSystolicByDay(Calendar.MONDAY, timeOfDay),
                        stats.getMaxSystolicByDay(Calendar.TUESDAY, timeOfDay),
                        stats.getMaxSystolicByDay(Calendar.WEDNESDAY, timeOfDay),
                        stats.getMaxSystolicByDay(Calendar.THURSDAY, timeOfDay),
                        stats.getMaxSystolicByDay(Calendar.FRIDAY, timeOfDay),
                        stats.getMaxSystolicByDay(Calendar.SATURDAY, timeOfDay),
                        stats.getMaxSystolicByDay(Calendar.SUNDAY, timeOfDay)};
                break;
            case MEANS:
                values = new Double[]{
                        stats.getMeanSystolicByDay(Calendar.MONDAY, timeOfDay),
                        stats.getMeanSystolicByDay(Calendar.TUESDAY, timeOfDay),
                        stats.getMeanSystolicByDay(Calendar.WEDNESDAY, timeOfDay),
                        stats.getMeanSystolicByDay(Calendar.THURSDAY, timeOfDay),
                        stats.getMeanSystolicByDay(Calendar.FRIDAY, timeOfDay),
                        stats.getMeanSystolicByDay(Calendar.SATURDAY, timeOfDay),
                        stats.getMeanSystolicByDay(Calendar.SUNDAY, timeOfDay)};
                break;
        }

        return values;
    }

    /**
     * Sets the title string for the chart type, both in the row and in full screen; a null type
     * throws in the switch.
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

        // Inflates a fresh row when there is no view to reuse or the view carries no holder tag.
        // Otherwise the cached chart is taken from the tag.
        if (view == null || view.getTag() == null) {
            holder = new MinMaxMeansAdapter.MinMaxMeansViewHolder();
            // Inflated without a parent, so the layout parameters of the row's XML root are not
            // applied.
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
                // The extra keys stats, timeOfDay and chartType must match what
                // MinMaxMeansFullScreenActivity reads. The stats are put as a Serializable.
                final Intent intent = new Intent(context,
                        MinMaxMeansFullScreenActivity.class);
                intent.putExtra("stats", (PeriodStats)stats);
                intent.putExtra("timeOfDay", period);
                // The enum name lets the full-screen activity restore the type with
                // ChartType.valueOf.
                intent.putExtra("chartType", chartType.name());
                context.startActivity(intent);
            }
        });

        final TextView textView =
                (TextView)view.findViewById(R.id.textview_charttitle);
        setChartTitle(textView, chartType);
        // Redraws on every bind from this item's stats and period, replacing whatever chart a
        // recycled row showed.
        setupMinMaxChart(context, holder.chart, this.stats, this.period, chartType);

        return view;
    }

    /**
     * Caches only the chart; the title and full-screen button are still looked up on each bind.
     */
    static private class MinMaxMeansViewHolder {
        protected LineChart chart;
    }
}
