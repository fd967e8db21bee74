/*
 * Lists individual blood-pressure readings in a table. setData clears the table and adds a header
 * row with date, systolic, diastolic and pulse captions. It then adds one row per reading, in list
 * order, with the same four columns. Rows are rebuilt from scratch on every call, so the views
 * themselves are the only state kept between calls.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

import java.text.DateFormat;
import java.util.List;

public class BPTable extends TableLayout {

	/**
	 * Column indices start at zero, so the three value columns stretch to share spare width while
	 * the date column keeps its natural width.
	 */
	public BPTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setColumnStretchable(1, true);
		setColumnStretchable(2, true);
		setColumnStretchable(3, true);
	}
	
	public void setData(List<BloodPressure> data) {
		// Clearing first makes setData replace the rows rather than append to them. An empty list
		// leaves only the header row, and a null list throws NullPointerException at the loop.
		removeAllViews();
		
		// These formats follow the device's locale and its 12- or 24-hour setting. They are
		// created once per call and reused for every row.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		int textColor = getContext().getResources().getColor(R.color.text);

		TableRow row = new TableRow(getContext());
		final TextView dateCaptionLabel = new TextView(getContext()); 
		dateCaptionLabel.setText(R.string.chart_date);
		dateCaptionLabel.setTextAppearance(getContext(), R.style.TextAppearance_Nornenex_Header);

		final TextView sysCaptionLabel = new TextView(getContext()); 
		sysCaptionLabel.setText(R.string.systolic);
		sysCaptionLabel.setTextAppearance(getContext(), R.style.TextAppearance_Nornenex_Header);

		final TextView diaCaptionLabel = new TextView(getContext()); 
		diaCaptionLabel.setText(R.string.diastolic);
		diaCaptionLabel.setTextAppearance(getContext(), R.style.TextAppearance_Nornenex_Header);
		
		final TextView pulseCaptionLabel = new TextView(getContext()); 
		pulseCaptionLabel.setText(R.string.pulse);
		pulseCaptionLabel.setTextAppearance(getContext(), R.style.TextAppearance_Nornenex_Header);
		
		row.addView(dateCaptionLabel);
		row.addView(sysCaptionLabel);
		row.addView(diaCaptionLabel);
		row.addView(pulseCaptionLabel);
		addView(row);
	
		for (BloodPressure bp : data) {
			row = new TableRow(getContext());
			
			final TextView dateLabel = new TextView(getContext());
			
			// Date and time are joined by one space. Two lines are allowed so a long locale format
			// can wrap instead of widening the date column.
			final String measurementTime = new StringBuilder(dateFormat.format(bp.getDateTime())).append(" ").append(timeFormat.format(bp.getDateTime())).toString();
			dateLabel.setText(measurementTime);
			dateLabel.setMaxLines(2);
			dateLabel.setGravity(Gravity.RIGHT);
			dateLabel.setTextColor(textColor);
			row.addView(dateLabel);
			
			final TextView sysLabel = new TextView(getContext());
			sysLabel.setText(Integer.toString(bp.getSystolic()));
			sysLabel.setGravity(Gravity.RIGHT);
			sysLabel.setTextColor(textColor);
			row.addView(sysLabel);
			
			final TextView diaLabel = new TextView(getContext());
			diaLabel.setText(Integer.toString(bp.getDiastolic()));
			diaLabel.setGravity(Gravity.RIGHT);
			diaLabel.setTextColor(textColor);
			row.addView(diaLabel);
			
			final TextView pulseLabel = new TextView(getContext());
			// The pulse is rounded to a whole number, so 71.5 shows "72". Systolic and diastolic
			// go through Integer.toString unchanged.
			pulseLabel.setText(Long.toString(Math.round(bp.getPulseRate())));
			pulseLabel.setGravity(Gravity.RIGHT);
			pulseLabel.setTextColor(textColor);
			row.addView(pulseLabel);
			
			addView(row);

		}
		
	}
}
