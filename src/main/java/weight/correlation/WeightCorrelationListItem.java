/*
 * Draws a scatter chart of each blood pressure reading's systolic and diastolic values against the
 * body weight estimated for the moment it was taken. Weights and their unit come from another
 * app's content providers. The weight series becomes a cubic spline over timestamps, which is
 * evaluated at each reading's time, converted when the unit is pounds, and grouped by exact weight
 * in a sorted map. Those weights are then mapped onto integer x indices between the smallest and
 * largest weight. A missing provider or unit, too few weights, or a weight range of zero makes the
 * builders return null instead of a chart.
 */
package weight.correlation;

import org.apache.commons.math3.exception.NonMonotonicSequenceException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.ScatterChart;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.WeightCorrelationFullScreenActivity;

import app.analysis2.RangedAnalysisItem;
import app.analysis2.LinearAxisLabels;
import app.measurement.BloodPressureReading;
import app.stats.PeriodStats;
import data.DataSource;
import model.Measurement;
import model.UnitConverter;
import storage.QueryOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class WeightCorrelationListItem extends RangedAnalysisItem {

    public WeightCorrelationListItem(DataSource stats, int period) {
        super(stats, period);
    }

    /**
     * Reuses a recycled row through its ViewHolder and inflates a new one only when none is given;
     * the chart is rebuilt on every call, so a recycled row always shows this item's stats and
     * period.
     */
    @Override
    public View createView(int position, View view, final Context context) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_weight_correlation, null);

            holder.chart = (ScatterChart) view.findViewById(R.id.chart);
            ImageView fullscreen = (ImageView) view.findViewById(R.id.imageview_fullscreen);
            fullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WeightCorrelationFullScreenActivity.class);

                    // The stats are cast to PeriodStats here and in buildChartWithHandler, so this
                    // item only works with DataSource objects of that type; the period travels
                    // under the key "timeOfDay".
                    intent.putExtra("stats", (PeriodStats) stats);
                    intent.putExtra("timeOfDay", period);

                    context.startActivity(intent);
                }
            });

            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        buildChart(context, holder.chart, stats, period);

        return view;
    }

    private static CursorLoader loadWeightUnitLoader(Context context){
        String[] projection = new String[]{"WEIGHTUNIT"};
        return new CursorLoader(context,
                Uri.parse("content://de.nornenex.weightcompanion.contentprovider.units/weight"),
                projection, null, null, null);
    }

    private static CursorLoader loadWeightLoader(Context context){
        String[] projection = new String[]{"TIMESTAMP", "WEIGHT"};
        return new CursorLoader(context,
                Uri.parse("content://de.nornenex.weightcompanion.contentprovider/weights"),
                projection, null, null,
                "TIMESTAMP " + QueryOptions.ASC.toString());
    }

    /**
     * Without a handler both loaders are created on the calling thread, and their loadInBackground
     * queries run synchronously there as well.
     */
    public static ScatterChart buildChart(Context context, ScatterChart chart, DataSource stats, int period){
        return buildChartWithHandler(context, chart, stats, period, null);
    }

    /**
     * With a handler, only the creation of each CursorLoader is posted to the handler's thread,
     * while the queries still run on the calling thread. The caller blocks on a latch until each
     * creation finishes, so it must not be the handler's own thread, or the posted runnable never
     * runs and await never returns.
     */
    public static ScatterChart buildChartWithHandler(
            final Context context, ScatterChart chart, DataSource stats, int period, Handler handler){
        final Boolean isPounds = isUnitPounds(context, handler);

        PeriodStats s = (PeriodStats) stats;

        ArrayList<Entry> systolicValues = new ArrayList<>();
        ArrayList<Entry> diastolicValues = new ArrayList<>();

        //assign the blood pressure readings to weights
        //this doubles as a sorted set of weights
        TreeMap<Double, List<BloodPressureReading>> weight2bp = new TreeMap<>();
        // Null unless at least three weights with strictly increasing timestamps could be read.
        PolynomialSplineFunction interpolation = loadInterpolatedWeights(context, handler);
        if(isPounds == null || interpolation == null){
            return null;
        }

        Double min = null, max = null;
        for(Measurement m : s.getEntries(period)){
            BloodPressureReading reading = (BloodPressureReading) m;

            //assign weight to reading
            double weight;
            try{
                // The spline's x axis is epoch milliseconds, and OutOfRangeException is thrown for
                // readings before the first or after the last weight timestamp.
                weight = interpolation.value(reading.getDate().getTime());
                if(isPounds){
                    weight = UnitConverter.convert((float) weight);
                }
            }
            catch (OutOfRangeException ex){
                //blood pressure measured outside of measured weight interval, we can't/don't guess weight
                Log.d(WeightCorrelationListItem.class.getSimpleName(),
                        "Out of range, will be ignored: " + reading);
                continue;
            }

            // The first reading that survives sets both bounds; later ones only widen them.
            if(min == null){
                min = weight;
                max = weight;
            }
            else{
                //keep track of max/min weight
                min = Math.min(min, weight);
                max = Math.max(max, weight);
            }

            //add the readings to a list within the weight
            //this might be the first or not depending on previous readings
            if(!weight2bp.containsKey(weight)){
                weight2bp.put(weight, new ArrayList<BloodPressureReading>());
            }
            weight2bp.get(weight).add(reading);
        }

        // Both bounds stay null when no reading fell inside the weight interval, and they are
        // equal when every reading got the same weight; either way there is no range, and
        // scaleToIndex would divide by zero.
        if(java.util.Objects.equals(max, min)){
            //no valid blood pressure readings in range of available weights
            return null;
        }

        //one y point per thousandth of the weight range
        int ypoints = (int) Math.round((max - min) * 1000);
        fillScatterPoints(weight2bp, systolicValues, diastolicValues, ypoints, min, max);

        //one y point wasn't enough, retry with proper number for this timeframe
        if(ypoints < systolicValues.size()){
            ypoints = systolicValues.size();
            systolicValues.clear();
            diastolicValues.clear();
            fillScatterPoints(weight2bp, systolicValues, diastolicValues, ypoints, min, max);
        }

        if(weight2bp.isEmpty()){
            //no readings for this time span
            return null;
        }

        ArrayList<DataSet> dataSets = new ArrayList<>();
        dataSets.add(new DataSet(systolicValues, 1));
        dataSets.add(new DataSet(diastolicValues, 2));

        // The axis labels receive the same slot count and bounds that scaleToIndex used, so the
        // labels match the indices.
        ChartData data = new ChartData(
                new LinearAxisLabels(ypoints, min, max),
                dataSets);

        chart.setData(data);
        ColorTemplate template = new ColorTemplate();
        // The colour order matches the dataset order added above: systolic first, diastolic
        // second.
        template.addDataSetColors(new int[]{R.color.chart_systolic, R.color.chart_diastolic}, context);
        chart.setColorTemplate(template);
        chart.setDrawYValues(false);
        chart.setHighlightEnabled(true);
        chart.setDragEnabled(true);
        chart.setDescription("");
        chart.setTouchEnabled(true);
        chart.setStartAtZero(false);
        chart.setScatterShapes(new ScatterChart.ScatterShape[]{ScatterChart.ScatterShape.CIRCLE, ScatterChart.ScatterShape.CIRCLE});
        chart.setScatterShapeSize(16f);
        chart.setOffsets(35, 25, 20, 15);
        chart.invalidate();

        return chart;
    }

    /**
     * TreeMap keys iterate in ascending order, so x indices never decrease, and each reading adds
     * exactly one systolic and one diastolic entry with the same index.
     */
    private static void fillScatterPoints(SortedMap<Double, List<BloodPressureReading>> weight2bp,
                                          ArrayList<Entry> systolicValues, ArrayList<Entry> diastolicValues,
                                          int ypoints, double min, double max){
        for(Double weight : weight2bp.keySet()){
            //one xvalue per weight, might have multiple bp readings for a weight
            int xind = scaleToIndex(weight, ypoints, min, max);

            for(BloodPressureReading reading : weight2bp.get(weight)){
                systolicValues.add(new Entry(reading.getSystolic(), xind));
                diastolicValues.add(new Entry(reading.getDiastolic(), xind));
            }
        }
    }

    /**
     * Scales value from interval between min and max to an interval from 0 to intervals.
     */
    private static int scaleToIndex(double value, int intervals, double min, double max){
        return (int) Math.round((value - min) * intervals / (max - min));
    }

    private static PolynomialSplineFunction loadInterpolatedWeights(final Context context, Handler handler){
        CursorLoader weightLoader;
        if(handler == null){
            weightLoader = loadWeightLoader(context);
        }
        else{
            final CountDownLatch countDown = new CountDownLatch(1);
            final AtomicReference<CursorLoader> ref = new AtomicReference<>();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ref.set(loadWeightLoader(context));
                    countDown.countDown();
                }
            });

            try {
                countDown.await();
            } catch (InterruptedException e) {
                Log.e(WeightCorrelationListItem.class.getSimpleName(),
                        "Failed to create view required for bitmap creation", e);
                return null;
            }

            weightLoader = ref.get();
        }

        Cursor weights;
        try{
            // A SecurityException from the query is treated as the weight app being unavailable,
            // and it yields null.
            weights = weightLoader.loadInBackground();
        }
        catch (SecurityException ex){
            //WeightCompanion not installed
            Log.d(WeightCorrelationListItem.class.getSimpleName(),
                    "Latest WeightCompanion not installed", ex);
            return null;
        }

        // An empty or null cursor yields null, and a non-null cursor is closed before returning.
        if(weights == null || weights.getCount() <= 0){
            if(weights != null){
                weights.close();
            }
            return null;
        }

        // The arrays are sized to the full row count; rows skipped below leave unused slots at the
        // end, which copyOf trims to the first i values.
        double[] ts = new double[weights.getCount()];
        double[] ws = new double[weights.getCount()];

        int i = 0;
        while(weights.moveToNext()){
            long tempTs = weights.getLong(weights.getColumnIndex("TIMESTAMP"));

            //timestamps must be strictly increasing for the interpolation
            if(i != 0 && !(tempTs > ts[i - 1])){
                Log.e(WeightCorrelationListItem.class.getSimpleName(), "skipped timestamp, because it was not strictly increasing (" + tempTs + "<=" + ts[i - 1] + ")");
                continue;
            }

            ts[i] = tempTs;
            ws[i] = weights.getFloat(weights.getColumnIndex("WEIGHT"));
            i++;
        }
        weights.close();

        // SplineInterpolator needs at least three points, so two kept rows or fewer yield null.
        if(i <= 2){
            return null;
        }

        try{
            return new SplineInterpolator().interpolate(
                    Arrays.copyOf(ts, i), Arrays.copyOf(ws, i));
        }
        catch (NonMonotonicSequenceException ex){
            Log.e(WeightCorrelationListItem.class.getSimpleName(),
                    "interpolating weight values failed", ex);
            return null;
        }
    }

    /**
     * Tri-state result: TRUE if the first unit row equals the localized R.string.unit_lb, FALSE
     * for any other unit, and null when the provider is unavailable, has no rows, or waiting for
     * the loader was interrupted.
     */
    private static Boolean isUnitPounds(final Context context, Handler handler){
        CursorLoader unitLoader;
        if(handler == null){
            unitLoader = loadWeightUnitLoader(context);
        }
        else{
            final CountDownLatch countDown = new CountDownLatch(1);
            final AtomicReference<CursorLoader> ref = new AtomicReference<>();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ref.set(loadWeightUnitLoader(context));
                    countDown.countDown();
                }
            });

            try {
                countDown.await();
            } catch (InterruptedException e) {
                Log.e(WeightCorrelationListItem.class.getSimpleName(),
                        "Failed to create view required for bitmap creation", e);
                return null;
            }

            unitLoader = ref.get();
        }

        String unit;
        Cursor cursor;
        try{
            cursor = unitLoader.loadInBackground();
        }
        catch (SecurityException ex){
            Log.d(WeightCorrelationListItem.class.getSimpleName(),
                    "Latest WeightCompanion not installed", ex);
            return null;
        }

        // Only the first row of the unit cursor is read.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            int unitInd = cursor.getColumnIndex("WEIGHTUNIT");
            unit = cursor.getString(unitInd);
            cursor.close();

            return unit.equals(context.getString(R.string.unit_lb));
        }
        if(cursor != null){
            cursor.close();
        }

        return null;
    }

    /**
     * Caches the chart view with the row, so a recycled row does not need to look it up again.
     */
    private static class ViewHolder{
        protected ScatterChart chart;
    }
}
