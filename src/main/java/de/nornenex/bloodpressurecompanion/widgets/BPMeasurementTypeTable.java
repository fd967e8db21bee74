/*
 * Two-column table showing how many measurements fall into each of five classes: normal, prehigh,
 * high1, high2 and critical. The constructor inflates the layout and looks up an amount cell and a
 * percent cell for each class. setData then writes the count and the percentage for each class.
 * Both numbers come from the statistics object as they are, and this view does no arithmetic of
 * its own.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

public class BPMeasurementTypeTable extends FrameLayout {
	
	private TextView normalAmountLabel, normalPercentLabel;
	private TextView prehighAmountLabel, prehighPercentLabel;
	private TextView high1AmountLabel, high1PercentLabel;
	private TextView high2AmountLabel, high2PercentLabel;
	private TextView criticalAmountLabel, criticalPercentLabel;

	public BPMeasurementTypeTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The layout must be inflated into this frame before the lookups below, because
		// findViewById searches only this view's children.
		inflate(getContext(), R.layout.table_bp_measurement_type, this);
		
		normalAmountLabel = (TextView) findViewById(R.id.measurementtypetable_normal_amount);
		normalPercentLabel = (TextView) findViewById(R.id.measurementtypetable_normal_percent);
		prehighAmountLabel = (TextView) findViewById(R.id.measurementtypetable_prehigh_amount);
		prehighPercentLabel = (TextView) findViewById(R.id.measurementtypetable_prehigh_percent);
		high1AmountLabel = (TextView) findViewById(R.id.measurementtypetable_high1_amount);
		high1PercentLabel = (TextView) findViewById(R.id.measurementtypetable_high1_percent);
		high2AmountLabel = (TextView) findViewById(R.id.measurementtypetable_high2_amount);
		high2PercentLabel = (TextView) findViewById(R.id.measurementtypetable_high2_percent);
		criticalAmountLabel = (TextView) findViewById(R.id.measurementtypetable_critical_amount);
		criticalPercentLabel = (TextView) findViewById(R.id.measurementtypetable_critical_percent);
	}

	/**
	 * stats must be a BloodPressureStatisticsManager, or the cast throws ClassCastException.
	 * Counts are written as plain integers, so a zero count shows "0" rather than the "-" used by
	 * the time-of-day tables. Percentages get two decimals and a percent sign, where "%%" is the
	 * escaped literal: 12.5 becomes "12.50 %". String.format uses the default locale, so some
	 * devices show "12,50 %".
	 */
	public void setData(StatisticsManager stats) {
		BloodPressureStatisticsManager bpStats = (BloodPressureStatisticsManager) stats;
		
		int countNormals = bpStats.getCountNormalMeasurements();
		int countPrehighs = bpStats.getCountPrehighMeasurements();
		int countHigh1 = bpStats.getCountHigh1Measurements();
		int countHigh2 = bpStats.getCountHigh2Measurements();
		int countCriticals = bpStats.getCountCriticalMeasurements();

		bpStats.getCountMeasurements();
		
		normalAmountLabel.setText(Integer.toString(countNormals));
		normalPercentLabel.setText(String.format("%.2f %%", bpStats.getPercentageNormalMeasurements()));
		prehighAmountLabel.setText(Integer.toString(countPrehighs));
		prehighPercentLabel.setText(String.format("%.2f %%", bpStats.getPercentagePrehighMeasurements()));
		high1AmountLabel.setText(Integer.toString(countHigh1));
		high1PercentLabel.setText(String.format("%.2f %%", bpStats.getPercentageHigh1Measurements()));
		high2AmountLabel.setText(Integer.toString(countHigh2));
		high2PercentLabel.setText(String.format("%.2f %%", bpStats.getPercentageHigh2Measurements()));
		criticalAmountLabel.setText(Integer.toString(countCriticals));
		criticalPercentLabel.setText(String.format("%.2f %%", bpStats.getPercentageCriticalMeasurements()));
	}
}
