/*
 * Lists maximum, mean and minimum statistics for the selected period, each as a chart row followed
 * by a matching adapter row, or a single text row when there are no measurements. The list is
 * rebuilt from onCreateView when stats are already set and from updateStats whenever the view
 * exists.
 */
package app.analysis2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.MinMaxMeansAdapter;

import app.analysis.ListItem;
import app.analysis.ListItemAdapter;
import app.analysis.TextListItem;
import data.DataSource;
import app.stats.PeriodStats;
import weight.correlation.StatisticChart;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends AnalysisFragmentBase {
    private void populateList(View rootView) {
        List<ListItem> list = new ArrayList<>();

        // Even one measurement is enough here, unlike the other list fragments, which need more
        // than one for their main row.
        if (((PeriodStats) sharedStats).getTotalCount(period) > 0) {
            // The six rows keep the fixed order MAX, MEANS, MIN, each chart directly followed by
            // the adapter of the same type.
            list.add(new StatisticChart(sharedStats, period, StatisticChart.Type.MAX));
            list.add(new MinMaxMeansAdapter(sharedStats, period, MinMaxMeansAdapter.ChartType.MAX));

            list.add(new StatisticChart(sharedStats, period, StatisticChart.Type.MEANS));
            list.add(new MinMaxMeansAdapter(sharedStats, period, MinMaxMeansAdapter.ChartType.MEANS));

            list.add(new StatisticChart(sharedStats, period, StatisticChart.Type.MIN));
            list.add(new MinMaxMeansAdapter(sharedStats, period, MinMaxMeansAdapter.ChartType.MIN));
        } else {
            list.add(new TextListItem(this.getString(R.string.no_measurements_explanation1)));
        }

        ((ListView) rootView.findViewById(R.id.listview)).setAdapter(new ListItemAdapter(getActivity(), list));
    }

    @Override
    public void updateStats(DataSource stats) {
        sharedStats = stats;
        if (getView() != null) populateList(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analysis, container, false);
        if (sharedStats != null) {
            populateList(rootView);
        }
        this.setRetainInstance(true);
        return rootView;
    }
}
