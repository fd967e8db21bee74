/*
 * Fills the shared time-of-day table with the average systolic, diastolic and pulse values, both
 * over all measurements and for morning, afternoon, evening and night.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

public class BPMeanMeasurementTable extends AbstractBPMeasurementTable {
	public BPMeanMeasurementTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * stats must be a BloodPressureStatisticsManager, or the cast throws ClassCastException.
	 * Averages lose their fraction when shown: readings of 120, 121 and 124 average 121.67, which
	 * convertFloatToString shows as "122". An average of NaN or exactly 0 shows "-".
	 */
	@Override
	public void setData(StatisticsManager stats) {
		BloodPressureStatisticsManager bpStats = (BloodPressureStatisticsManager) stats;
		
		this.totalSystolicLabel.setText(convertFloatToString(bpStats.getAverageSystolic()));
		this.totalDiastolicLabel.setText(convertFloatToString(bpStats.getAverageDiastolic()));
		this.totalPulseLabel.setText(convertFloatToString(bpStats.getAveragePulseRate()));
		this.morningSystolicLabel.setText(convertFloatToString(bpStats.getAverageSystolicMorning()));
		this.morningDiastolicLabel.setText(convertFloatToString(bpStats.getAverageDiastolicMorning()));
		this.morningPulseLabel.setText(convertFloatToString(bpStats.getAveragePulseRateMorning()));
		this.afternoonSystolicLabel.setText(convertFloatToString(bpStats.getAverageSystolicAfternoon()));
		this.afternoonDiastolicLabel.setText(convertFloatToString(bpStats.getAverageDiastolicAfternoon()));
		this.afternoonPulseLabel.setText(convertFloatToString(bpStats.getAveragePulseRateAfternoon()));
		this.eveningSystolicLabel.setText(convertFloatToString(bpStats.getAverageSystolicEvening()));
		this.eveningDiastolicLabel.setText(convertFloatToString(bpStats.getAverageDiastolicEvening()));
		this.eveningPulseLabel.setText(convertFloatToString(bpStats.getAveragePulseRateEvening()));
		this.nightSystolicLabel.setText(convertFloatToString(bpStats.getAverageSystolicNight()));
		this.nightDiastolicLabel.setText(convertFloatToString(bpStats.getAverageDiastolicNight()));
		this.nightPulseLabel.setText(convertFloatToString(bpStats.getAveragePulseRateNight()));
	}
}
