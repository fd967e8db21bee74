/*
 * Shows a bar chart of blood-pressure means by day of week, built from a StatisticsManager. The
 * statistics may arrive before or after the view exists. Both onCreateView and setData funnel into
 * init, and each checks that the other half is ready.
 */
package de.nornenex.bloodpressurecompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.widgets.charts.BPMeansByDayOfWeekBarChart;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;

public class BarChartFragment extends ChartFragment {

	private static final long serialVersionUID = -1853053727537232882L;


	/**
	 * Assigned only in init, so it stays null until a view and statistics are both present.
	 */
	private BPMeansByDayOfWeekBarChart barChart;


	/**
	 * Creates properly inflated View.
	 **/
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_analysis_barchart, container, false);
		// setData may have run before the view existed. In that case the stored statistics are
		// drawn now.
		if (statsManager != null) {
			init(view);
		}
		return view;
	}

	/**
	 * Registers StatisticsManager and fills barChart with data.
	 * 
	 * @param statManager
	 */

	@Override
	public void setData(StatisticsManager statManager) {
		statsManager = statManager;
		// If the view is not created yet, only the manager is stored, and onCreateView draws it
		// later.
		if (getView() != null)
		{
			init(getView());
		}

	}

	/**
	 * Runs again on every new setData while the view exists, building the chart again from the
	 * current manager.
	 */
	private void init(View view) {		
		barChart = (BPMeansByDayOfWeekBarChart) view.findViewById(R.id.analyze_detail_barchart);
		barChart.createChartView(statsManager);

	}

}
