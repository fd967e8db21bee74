/*
 * Lists a pulse readings summary for the selected period, or a text row when there are too few
 * measurements. populateList rebuilds the adapter each time; it runs from onCreateView when stats
 * are already set and from updateStats whenever the view exists.
 */
package app.analysis2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.PulseReadingsAdapter;

import app.analysis.ListItem;
import app.analysis.ListItemAdapter;
import app.analysis.TextListItem;
import data.DataSource;
import app.stats.PeriodStats;

import java.util.ArrayList;
import java.util.List;

public class MeasurementSummaryFragment extends AnalysisFragmentBase {
    private void populateList(View rootView) {
        List<ListItem> list = new ArrayList<>();

        if (((PeriodStats) sharedStats).getTotalCount(period) > 1) {
            list.add(new PulseReadingsAdapter(sharedStats, period));
        } else if (((PeriodStats) sharedStats).getTotalCount(period) == 1) {
            list.add(new TextListItem(getString(R.string.no_measurements_explanation2)));
        } else {
            list.add(new TextListItem(getString(R.string.no_measurements_explanation1)));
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
        // Retaining the instance keeps sharedStats and period across configuration changes, so the
        // recreated view can be filled immediately.
        this.setRetainInstance(true);
        return rootView;
    }
}
