/*
 * Builds the list row that charts each reading over time. The chart has systolic, diastolic and
 * pulse lines, flat lines at 130 and 85, and flat lines at the period's maximum systolic and
 * diastolic. drawPulseChart is static so BloodPressurePulseReadingsFullScreenActivity can draw the
 * same chart. scaleToChartX maps each timestamp into the range 0 to length, where length is the
 * span in whole minutes, raised to the reading count when that is larger. Each reading's comment
 * travels in its entries so CommentToastListener can show it on tap.
 */
package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.LineChart;

import de.nornenex.bloodpressurecompanion.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import app.analysis.DateLabelList;
import app.analysis2.RangedAnalysisItem;
import app.measurement.BloodPressureReading;
import app.stats.PeriodStats;
import data.DataSource;
import model.Measurement;

public class PulseReadingsAdapter extends RangedAnalysisItem {
    public PulseReadingsAdapter(final DataSource stats, final int period) {
        super(stats, period);
    }

    public static LineChart drawPulseChart(Context context, LineChart chart, final DataSource source, final int timeOfDay) {
        final PeriodStats stats = (PeriodStats) source;
        final ArrayList<Entry> systolicVals = new ArrayList<Entry>();
        final ArrayList<Entry> diastolicVals = new ArrayList<Entry>();
        final ArrayList<Entry> pulseVals = new ArrayList<Entry>();
        final ArrayList<Entry> systolicLimit = new ArrayList<Entry>();
        final ArrayList<Entry> diastolicLimit = new ArrayList<Entry>();
        final ArrayList<Entry> maxSystolaVals = new ArrayList<Entry>();
        final ArrayList<Entry> maxDiastolaVals = new ArrayList<Entry>();

        final double maxSystolic = stats.getMaxSystolic(timeOfDay);
        final double maxDiastolic = stats.getMaxDiastolic(timeOfDay);

        // Readings are taken as ordered by date: index 0 gives the start of the span and the last
        // index its end. At least one entry is needed for this indexing.
        final Collection<? extends Measurement> coll = stats.getEntries(timeOfDay);
        final BloodPressureReading[] readings =
                coll.toArray(new BloodPressureReading[coll.size()]);

        final long lastToTime = readings[readings.length - 1].getDate().getTime();
        final long firstFromTime = readings[0].getDate().getTime();
        final int MINUTES_STEP = 60000;
        // Whole minutes between the first and last reading, by long division. Example: a first and
        // last reading 1,800,000 ms apart give a length of 30.
        int length = Math.round((lastToTime - firstFromTime) / MINUTES_STEP);

        // Ensures at least one x step per reading. Example: five readings within two minutes give
        // a length of 5 instead of 2.
        if (length < readings.length)
            length = readings.length;

        for (final Measurement m : stats.getEntries(timeOfDay)) {
            final BloodPressureReading r = (BloodPressureReading) m;
            final Integer chartX = scaleToChartX(r.getDate(), length, firstFromTime, lastToTime);

            // The comment is attached as entry data for CommentToastListener. Limit and maximum
            // entries get none, so tapping them shows no toast.
            systolicVals.add(new Entry(r.getSystolic(), chartX, r.getComment()));
            diastolicVals.add(new Entry(r.getDiastolic(), chartX, r.getComment()));
            pulseVals.add(new Entry((float) r.getPulse(), chartX, r.getComment()));

            // Reference entries are added at every reading's x, so these lines span exactly the
            // readings.
            systolicLimit.add(new Entry(
                    130f, chartX));
            diastolicLimit.add(new Entry(
                    85f, chartX));
            maxSystolaVals.add(new Entry((float)maxSystolic, chartX));
            maxDiastolaVals.add(new Entry((float)maxDiastolic, chartX));
        }

        final ArrayList<DataSet> sets = new ArrayList<DataSet>();

        // Seven sets: two limit lines, the three reading lines, then the two maximum lines. The
        // colors below are listed in this same order.
        sets.add(new DataSet(systolicLimit, 88));
        sets.add(new DataSet(diastolicLimit, 98));
        sets.add(new DataSet(systolicVals, 1));
        sets.add(new DataSet(diastolicVals, 2));
        sets.add(new DataSet(pulseVals, 3));
        // horizontal lines at the maximum values
        sets.add(new DataSet(maxSystolaVals, 17));
        sets.add(new DataSet(maxDiastolaVals, 27));

        // The x labels come from a DateLabelList built with the same length and time span that
        // scaleToChartX uses.
        final ChartData data =
                new ChartData(new DateLabelList(length, firstFromTime, lastToTime), sets);
        final ColorTemplate colorTemplate = new ColorTemplate();

        colorTemplate.addDataSetColors(new int[]{
                R.color.chart_normal, R.color.chart_normal,
                R.color.chart_systolic, R.color.chart_diastolic,
                R.color.chart_pulserate, R.color.chart_systolic,
                R.color.chart_diastolic
        }, context);

        chart.setColorTemplate(colorTemplate);
        chart.setDrawYValues(false);
        chart.setLineWidth(5f);
        chart.setCircleSize(3f);
        chart.setHighlightEnabled(true);
        chart.setDragEnabled(true);
        chart.setStartAtZero(false);
        chart.setDescription("");
        chart.setTouchEnabled(true);
        chart.setDrawFilled(false);
        chart.setOffsets(25, 22, 15, 5);
        chart.setYLegendCount(5);
        chart.setBarLineBackgroundColor(Color.WHITE);
        chart.setValueDigits(0);
        chart.setData(data);
        chart.invalidate();

        return chart;
    }
    // scale to x values for the chart for each timestamp of the readings
    // counting from the start of the timespan in minutes
    private static Integer scaleToChartX(final Date date, final int maxSteps,
                                         final long firstFromTime, final long lastToTime) {
        // all readings share one timestamp
        if (lastToTime == firstFromTime)
            return 0;
        // Multiplies the offset by maxSteps and divides by the span, all in long arithmetic, which
        // truncates before Math.round. With a span of 1,800,000 ms and maxSteps 30, a reading
        // 720,000 ms in lands at x = 12.
        return Math.round((date.getTime() - firstFromTime) * maxSteps / (lastToTime - firstFromTime));
    }

    /**
     * Caches the row's chart so a recycled view needs no lookup for it.
     */
    static private class PulseViewHolder {
        protected LineChart chart;
    }

    @Override
    public View createView(int position, View view, Context context) {
        final PulseViewHolder holder;

        // A new row gets its holder and chart listener once. Recycled rows reuse the holder from
        // the tag.
        if (view == null) {
            holder = new PulseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_bp_pulse_readings, null);
            holder.chart = (LineChart)view.findViewById(R.id.chart);
            holder.chart.setOnChartValueSelectedListener(new CommentToastListener(context));
            view.setTag(holder);
        }
        else {
            // A recycled view is expected to carry the PulseViewHolder tag set above.
            holder = (PulseViewHolder) view.getTag();
        }

        final ImageView frameFullscreen = (ImageView)view.findViewById(R.id.imageview_fullscreen);
        frameFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(context,
                        BloodPressurePulseReadingsFullScreenActivity.class);
                // The intent carries the stats and period of the item this row shows now; the
                // listener is set on every bind, since a recycled row may have shown another.
                intent.putExtra("stats", (PeriodStats)stats);
                intent.putExtra("timeOfDay", period);
                context.startActivity(intent);
            }
        });

        // The chart is redrawn with this item's data on every bind.
        drawPulseChart(context, holder.chart, this.stats, this.period);

        return view;
    }
}
