/*
 * Shows a correlation chart for the selected period inside a single-row list, or a text row
 * explaining why it cannot. Before adding the chart row, it test-builds the chart on a separately
 * inflated item view and falls back to an explanation when that build returns null. Rendering
 * happens in onCreateView when stats already exist, or in updateStats once the view exists, so
 * either call order ends with a filled list.
 */
package app.analysis2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.ScatterChart;

import de.nornenex.bloodpressurecompanion.R;

import app.analysis.ListItem;
import app.analysis.ListItemAdapter;
import app.analysis.TextListItem;
import data.DataSource;
import app.stats.PeriodStats;
import weight.correlation.WeightCorrelationListItem;

import java.util.ArrayList;
import java.util.List;

public class CorrelationFragment extends AnalysisFragmentBase {
    private void populateList(View rootView) {
        // Inflated only as a target for the test build; this view is never placed in the list.
        final View listItemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_weight_correlation, null);
        List<ListItem> list = new ArrayList<>();

        // Two or more measurements try the chart; a count of exactly one gets one explanation,
        // anything lower another.
        if (((PeriodStats) sharedStats).getTotalCount(period) > 1) {
            if (WeightCorrelationListItem.buildChart(getActivity(),
                    (ScatterChart) listItemView.findViewById(R.id.chart), sharedStats, period)
                    != null) {
                list.add(new WeightCorrelationListItem(sharedStats, period));
            } else {
                list.add(new TextListItem(this.getString(R.string.no_measurements_explanation9)));
            }
        } else if (((PeriodStats) sharedStats).getTotalCount(period) > 0) {
            list.add(new TextListItem(this.getString(R.string.no_measurements_explanation2)));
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
