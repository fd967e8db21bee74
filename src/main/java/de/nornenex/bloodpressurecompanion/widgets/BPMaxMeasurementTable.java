/*
 * Fills the shared time-of-day table with the maximum systolic, diastolic and pulse values, both
 * over all measurements and for morning, afternoon, evening and night.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

public class BPMaxMeasurementTable extends AbstractBPMeasurementTable {
	
	public BPMaxMeasurementTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * stats must be a BloodPressureStatisticsManager, or the cast throws ClassCastException. Each
	 * of the fifteen cells gets its matching maximum getter through convertFloatToString, so a
	 * maximum of NaN or 0 shows "-" and 141.6 shows "142". Cells fill in the same row and column
	 * order as the base class assigns them.
	 */
	@Override
	public void setData(StatisticsManager stats) {
		BloodPressureStatisticsManager bpStats = (BloodPressureStatisticsManager) stats;
		
		this.totalSystolicLabel.setText(convertFloatToString(bpStats.getMaxSystolic()));
		this.totalDiastolicLabel.setText(convertFloatToString(bpStats.getMaxDiastolic()));
		this.totalPulseLabel.setText(convertFloatToString(bpStats.getMaxPulseRate()));
		this.morningSystolicLabel.setText(convertFloatToString(bpStats.getMaxSystolicMorning()));
		this.morningDiastolicLabel.setText(convertFloatToString(bpStats.getMaxDiastolicMorning()));
		this.morningPulseLabel.setText(convertFloatToString(bpStats.getMaxPulseRateMorning()));
		this.afternoonSystolicLabel.setText(convertFloatToString(bpStats.getMaxSystolicAfternoon()));
		this.afternoonDiastolicLabel.setText(convertFloatToString(bpStats.getMaxDiastolicAfternoon()));
		this.afternoonPulseLabel.setText(convertFloatToString(bpStats.getMaxPulseRateAfternoon()));
		this.eveningSystolicLabel.setText(convertFloatToString(bpStats.getMaxSystolicEvening()));
		this.eveningDiastolicLabel.setText(convertFloatToString(bpStats.getMaxDiastolicEvening()));
		this.eveningPulseLabel.setText(convertFloatToString(bpStats.getMaxPulseRateEvening()));
		this.nightSystolicLabel.setText(convertFloatToString(bpStats.getMaxSystolicNight()));
		this.nightDiastolicLabel.setText(convertFloatToString(bpStats.getMaxDiastolicNight()));
		this.nightPulseLabel.setText(convertFloatToString(bpStats.getMaxPulseRateNight()));

	}
}
