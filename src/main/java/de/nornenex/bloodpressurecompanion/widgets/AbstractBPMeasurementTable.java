/*
 * Base view for the three-column blood-pressure tables. Its constructor inflates one shared layout
 * into this frame and looks up fifteen text cells: a systolic, a diastolic and a pulse cell for
 * the total row and for each of four times of day. Subclasses implement setData to read one family
 * of statistics and write each value through convertFloatToString. All subclasses therefore share
 * the cell lookup and the number formatting.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

public abstract class AbstractBPMeasurementTable extends FrameLayout {
	
	protected TextView totalSystolicLabel, totalDiastolicLabel, totalPulseLabel;
	protected TextView morningSystolicLabel, morningDiastolicLabel, morningPulseLabel;
	protected TextView afternoonSystolicLabel, afternoonDiastolicLabel, afternoonPulseLabel;
	protected TextView eveningSystolicLabel, eveningDiastolicLabel, eveningPulseLabel;
	protected TextView nightSystolicLabel, nightDiastolicLabel, nightPulseLabel;
	
	public AbstractBPMeasurementTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflating with this as the root attaches the layout's views to the frame, which lets the
		// findViewById calls below find them. The cells must be looked up only after this call, or
		// every field would be null.
		inflate(getContext(), R.layout.table_bp_max_mean_min, this);
		
		totalSystolicLabel = (TextView) findViewById(R.id.timeofdaytable_systolic_total);
		totalDiastolicLabel = (TextView) findViewById(R.id.timeofdaytable_diastolic_total);
		totalPulseLabel = (TextView) findViewById(R.id.timeofdaytable_pulse_total);
		morningSystolicLabel = (TextView) findViewById(R.id.timeofdaytable_systolic_morning);
		morningDiastolicLabel = (TextView) findViewById(R.id.timeofdaytable_diastolic_morning);
		morningPulseLabel = (TextView) findViewById(R.id.timeofdaytable_pulse_morning);
		afternoonSystolicLabel = (TextView) findViewById(R.id.timeofdaytable_systolic_afternoon);
		afternoonDiastolicLabel = (TextView) findViewById(R.id.timeofdaytable_diastolic_afternoon);
		afternoonPulseLabel = (TextView) findViewById(R.id.timeofdaytable_pulse_afternoon);
		eveningSystolicLabel = (TextView) findViewById(R.id.timeofdaytable_systolic_evening);
		eveningDiastolicLabel = (TextView) findViewById(R.id.timeofdaytable_diastolic_evening);
		eveningPulseLabel = (TextView) findViewById(R.id.timeofdaytable_pulse_evening);
		nightSystolicLabel = (TextView) findViewById(R.id.timeofdaytable_systolic_night);
		nightDiastolicLabel = (TextView) findViewById(R.id.timeofdaytable_diastolic_night);
		nightPulseLabel = (TextView) findViewById(R.id.timeofdaytable_pulse_night);
	}
	
	/**
	 * Shows a statistic as a whole number, with NaN and an exact zero both shown as "-".
	 * Math.round rounds half up, so 119.5 becomes "120" and 72.4 becomes "72". A value such as 0.3
	 * is not exactly zero, so it rounds to "0" rather than "-".
	 */
	protected String convertFloatToString(double x) {
		return (Double.isNaN(x) || x == 0) ? "-" : String.format("%d", Math.round(x));
	}
	
	public abstract void setData(StatisticsManager stats);
}
