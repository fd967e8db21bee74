/*
 * Fills the shared time-of-day table with the minimum systolic, diastolic and pulse values, both
 * over all measurements and for morning, afternoon, evening and night.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

public class BPMinMeasurementTable extends AbstractBPMeasurementTable {
	public BPMinMeasurementTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * stats must be a BloodPressureStatisticsManager, or the cast throws ClassCastException. Each
	 * minimum passes through convertFloatToString, so a minimum of NaN or exactly 0 shows "-", the
	 * same as a missing value, and 58.5 shows "59".
	 */
	@Override
	public void setData(StatisticsManager stats) {
		BloodPressureStatisticsManager bpStats = (BloodPressureStatisticsManager) stats;
		
		this.totalSystolicLabel.setText(convertFloatToString(bpStats.getMinSystolic()));
		this.totalDiastolicLabel.setText(convertFloatToString(bpStats.getMinDiastolic()));
		this.totalPulseLabel.setText(convertFloatToString(bpStats.getMinPulseRate()));
		this.morningSystolicLabel.setText(convertFloatToString(bpStats.getMinSystolicMorning()));
		this.morningDiastolicLabel.setText(convertFloatToString(bpStats.getMinDiastolicMorning()));
		this.morningPulseLabel.setText(convertFloatToString(bpStats.getMinPulseRateMorning()));
		this.afternoonSystolicLabel.setText(convertFloatToString(bpStats.getMinSystolicAfternoon()));
		this.afternoonDiastolicLabel.setText(convertFloatToString(bpStats.getMinDiastolicAfternoon()));
		this.afternoonPulseLabel.setText(convertFloatToString(bpStats.getMinPulseRateAfternoon()));
		this.eveningSystolicLabel.setText(convertFloatToString(bpStats.getMinSystolicEvening()));
		this.eveningDiastolicLabel.setText(convertFloatToString(bpStats.getMinDiastolicEvening()));
		this.eveningPulseLabel.setText(convertFloatToString(bpStats.getMinPulseRateEvening()));
		this.nightSystolicLabel.setText(convertFloatToString(bpStats.getMinSystolicNight()));
		this.nightDiastolicLabel.setText(convertFloatToString(bpStats.getMinDiastolicNight()));
		this.nightPulseLabel.setText(convertFloatToString(bpStats.getMinPulseRateNight()));
	}
}
