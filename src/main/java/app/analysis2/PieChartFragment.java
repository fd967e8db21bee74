/*
 * Shows the share of measurements per category for the selected period as a pie chart with a
 * matching table, filtered by systolic and diastolic checkboxes. Each update discards the previous
 * chart and table views, builds new ones, chooses between an explanation card and the chart card,
 * and then attaches the new views to the layout. Checkbox changes only send a broadcast; within
 * this fragment the views are rebuilt only through updateStats or onCreateView. setupPieChart is
 * static and can fill any PieChart from a DataSource that is a PeriodStats.
 */
package app.analysis2;

import org.apache.commons.lang3.ArrayUtils;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.charts.PieChart;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.nornenex.bloodpressurecompanion.R;

import data.DataSource;
import app.stats.PeriodStats;
import weight.correlation.PieTableView;

import java.util.ArrayList;
import java.util.List;

public class PieChartFragment extends AnalysisFragmentBase {
    /**
     * This fragment's own views. updateView removes the current ones before addViews replaces
     * them.
     */
    private PieChart pieChart;
    private PieTableView pieTable;

    /**
     * Creates a new table and chart that are not yet attached; the table sits above the checkbox
     * row, and the chart stretches from the top of the parent down to the table. The table needs
     * its id set before the chart's ABOVE rule can refer to it.
     */
    private void addViews() {
        final int padding = (int) getResources().getDimension(R.dimen.textview_margin);

        pieTable = new PieTableView(getActivity());
        pieTable.setId(12);
        pieTable.setPadding(padding, 0, padding, padding);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ABOVE, R.id.linearlayout_checkboxes);
        pieTable.setLayoutParams(params2);
        pieTable.setBackgroundColor(getResources().getColor(R.color.card_background));

        pieChart = new PieChart(getActivity());
        pieChart.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.addRule(RelativeLayout.ABOVE, pieTable.getId());
        pieChart.setLayoutParams(params3);
    }

    /**
     * Adds one slice per category with a count above zero, in the fixed order hypo, normal,
     * prehigh, high1, high2, critical, keeping labels, entries and color ids as parallel lists.
     * Values are shown as percentages with one digit, without labels or touch, and the passed
     * chart itself is returned after invalidate.
     */
    public static PieChart setupPieChart(Context context, PieChart chart, DataSource stats, int period, boolean containsSystolic, boolean containsDiastolic) {
        PeriodStats periodStats = ((PeriodStats) stats);

        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // Only categories with measurements get a slice; the index counts the slices added so far
        int emptySteps = 0;

        int hypoCount = periodStats.getHypoCountFiltered(period, containsSystolic, containsDiastolic);
        if (hypoCount > 0) {
            yVals1.add(new Entry(hypoCount, 0));
            xVals.add(context.getString(R.string.table_hypo));
            colors.add(R.color.hypo);
            emptySteps++;
        }

        int normalCount = periodStats.getNormalCountFiltered(period,
                containsSystolic, containsDiastolic);
        if (normalCount > 0) {
            // Example: hypo 0, normal 5, prehigh 3 gives entries (5, 0) and (3, 1) with labels
            // normal and prehigh, since emptySteps only grows when a slice is added.
            yVals1.add(new Entry(normalCount, emptySteps));
            xVals.add(context.getString(R.string.table_normal));
            colors.add(R.color.nornenex);
            emptySteps++;
        }

        int preHighCount = periodStats.getPreHighCountFiltered(period,
                containsSystolic, containsDiastolic);
        if (preHighCount > 0) {
            yVals1.add(new Entry(preHighCount, emptySteps));
            xVals.add(context.getString(R.string.table_prehigh));
            colors.add(R.color.bpprehigh);
            emptySteps++;
        }

        int high1Count = periodStats.getHigh1CountFiltered(period,
                containsSystolic, containsDiastolic);
        if (high1Count > 0) {
            yVals1.add(new Entry(high1Count, emptySteps));
            xVals.add(context.getString(R.string.table_high1));
            colors.add(R.color.bphigh1);
            emptySteps++;
        }

        int high2Count = periodStats.getHigh2CountFiltered(period,
                containsSystolic, containsDiastolic);
        if (high2Count > 0) {
            yVals1.add(new Entry(high2Count, emptySteps));
            xVals.add(context.getString(R.string.table_high2));
            colors.add(R.color.bphigh2);
            emptySteps++;
        }

        int criticalCount = periodStats.getCriticalCountFiltered(period,
                containsSystolic, containsDiastolic);
        if (criticalCount > 0) {
            yVals1.add(new Entry(criticalCount, emptySteps));
            xVals.add(context.getString(R.string.table_critical));
            // Critical is the last category, so the counter is not incremented after it.
            colors.add(R.color.bpcrisis);
        }

        ArrayList<DataSet> dataSets = new ArrayList<>();

        DataSet set1 = new DataSet(yVals1, 1);
        dataSets.add(set1);

        ChartData data = new ChartData(xVals, dataSets);

        ColorTemplate pieColorTemplate = new ColorTemplate();
        // colors holds color resource ids, one per added slice and in slice order, unboxed to an
        // int array and handed with the context to the template.
        pieColorTemplate.addColorsForDataSets(ArrayUtils.toPrimitive(colors.toArray(new Integer[colors.size()])), context);
        chart.setColorTemplate(pieColorTemplate);

        chart.setDescription("");

        chart.setDrawYValues(true);
        // Slice values appear as percentages of the slice total rather than raw counts, with the
        // one decimal digit set below.
        chart.setUsePercentValues(true);
        chart.setDrawXValues(false);

        chart.setDrawCenterText(false);
        chart.setDrawHoleEnabled(false);
        chart.setTouchEnabled(false);
        chart.setValueDigits(1);
        chart.setData(data);

        chart.invalidate(); // refresh

        return chart;
    }

    /**
     * Removing the previous chart and table before addViews keeps repeated updates from stacking
     * extra views in the layout.
     */
    private void updateView(View rootView) {
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.relativelayout_pie_table);
        root.removeView(pieChart);
        root.removeView(pieTable);
        addViews();

        final CardView cardViewPieTable = (CardView) rootView.findViewById(R.id.cardView_pie_table);
        final CardView cardViewExplanation = (CardView) rootView.findViewById(R.id.cardView_explanation);
        final TextView textViewNoValues = (TextView) rootView.findViewById(R.id.textview_no_values);

        final CheckBox systolicCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_systolic);
        final CheckBox diastolicCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_diastolic);
        // Listeners are set again on each update, replacing the previous ones, and each captures
        // the other checkbox of this view.
        systolicCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSystolicChecked(diastolicCheckBox, buttonView, isChecked));
        diastolicCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDiastolicChecked(systolicCheckBox, buttonView, isChecked));

        // Three outcomes: no measurements shows the general explanation, measurements with both
        // boxes unchecked show the checkbox explanation, and otherwise the table and chart are
        // filled with the current filter.
        if (((PeriodStats) sharedStats).getTotalCount(period) > 0) {
            if (!systolicCheckBox.isChecked() && !diastolicCheckBox.isChecked()) {
                cardViewExplanation.setVisibility(View.VISIBLE);
                textViewNoValues.setText(R.string.no_sys_dias_explanation);

                cardViewPieTable.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the explanation card's space in the layout.
                cardViewExplanation.setVisibility(View.INVISIBLE);

                cardViewPieTable.setVisibility(View.VISIBLE);
                pieTable.update(sharedStats, period,
                        systolicCheckBox.isChecked(), diastolicCheckBox.isChecked());
                setupPieChart(getActivity(), pieChart, sharedStats, period,
                        systolicCheckBox.isChecked(), diastolicCheckBox.isChecked());
            }
        } else {
            cardViewExplanation.setVisibility(View.VISIBLE);
            textViewNoValues.setText(R.string.no_measurements_explanation1);

            cardViewPieTable.setVisibility(View.GONE);
        }

        // The new views are attached in every branch, even while their card is hidden.
        root.addView(pieTable);
        root.addView(pieChart);
    }

    /**
     * Unchecking systolic disables the diastolic box, so it cannot then be unchecked by tapping;
     * the diastolic handler mirrors this. Neither handler redraws the fragment; they only send the
     * invalidate broadcast.
     */
    private static void onSystolicChecked(CheckBox diastolicCheckBox, CompoundButton buttonView, boolean isChecked) {
        diastolicCheckBox.setEnabled(isChecked);

        Context context = buttonView.getContext();
        context.sendBroadcast(new Intent("de.nornenex.companion.commons.activities.AbstractAnalysisActivity.invalidate"));
    }

    private static void onDiastolicChecked(CheckBox systolicCheckBox, CompoundButton buttonView, boolean isChecked) {
        systolicCheckBox.setEnabled(isChecked);

        Context context = buttonView.getContext();
        context.sendBroadcast(new Intent("de.nornenex.companion.commons.activities.AbstractAnalysisActivity.invalidate"));
    }

    @Override
    public void updateStats(DataSource stats) {
        sharedStats = stats;
        // Before the view exists, only the stats are stored, and onCreateView draws them later.
        if (getView() != null) updateView(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analysis_type, container, false);
        if (sharedStats != null) {
            updateView(rootView);
        }
        this.setRetainInstance(true);
        return rootView;
    }
}
