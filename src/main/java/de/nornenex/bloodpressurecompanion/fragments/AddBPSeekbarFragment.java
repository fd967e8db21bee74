/*
 * Builds the blood-pressure entry form: systolic, diastolic and pulse each get a text field paired
 * with a vertical seek bar, and the ranges come from preferences with defaults. One
 * InputChangedListener per pair is registered on both widgets, so a change on either side goes
 * through it. setMeasurement writes text into the fields and then calls initProgress on each
 * listener. updateMeasurement parses the non-empty fields back into a BloodPressure. onCreateView
 * must run before either method, because the widget and listener fields stay null until then.
 */
package de.nornenex.bloodpressurecompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.nornenex.bloodpressurecompanion.R;
import static de.nornenex.companion.commons.Constants.PREFS_KEY_SUFFIX_MIN;
import static de.nornenex.companion.commons.Constants.PREFS_KEY_SUFFIX_MAX;
import de.nornenex.bloodpressurecompanion.activities.Constants;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.fragments.AbstractAddMeasurementSeekbarFragment;
import de.nornenex.companion.commons.widgets.VerticalSeekBar;

public class AddBPSeekbarFragment extends AbstractAddMeasurementSeekbarFragment {


	/**
	 * This field and the other widget fields are assigned only in onCreateView.
	 */
	private EditText systolicEditText = null;

	private VerticalSeekBar systolicSeekBar = null;

	private EditText diastolicEditText = null;

	private VerticalSeekBar diastolicSeekBar = null;

	private EditText pulseEditText = null;

	private VerticalSeekBar pulseSeekBar = null;

	/**
	 * Kept as fields so that setMeasurement can call initProgress on them after it changes the
	 * text.
	 */
	private InputChangedListener systolicChangeListener = null;
	private InputChangedListener diastolicChangeListener = null;
	private InputChangedListener pulseChangeListener = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View returnView = inflater.inflate(R.layout.fragment_addbp_seekbars, container, false);

		systolicEditText = (EditText) returnView.findViewById(R.id.systolicEdit);
		systolicSeekBar = (VerticalSeekBar) returnView.findViewById(R.id.systolicSeekBar);

		diastolicEditText = (EditText) returnView.findViewById(R.id.diastolicEdit);
		diastolicSeekBar = (VerticalSeekBar) returnView.findViewById(R.id.diastolicSeekBar);

		pulseEditText = (EditText) returnView.findViewById(R.id.pulseEdit);
		pulseSeekBar = (VerticalSeekBar) returnView.findViewById(R.id.pulseSeekBar);


		// Seek bar positions start at 0, so each bar's max is the width of its range. For example,
		// a min of 40 and a max of 130 give positions 0 to 90. The range minimum is passed to each
		// listener below.
		diastolicSeekBar.setMax(getDiastolicMax() - getDiastolicMin());
		systolicSeekBar.setMax(getSystolicMax() - getSystolicMin());
		pulseSeekBar.setMax(getPulseMax() - getPulseMin());

		systolicChangeListener = new InputChangedListener(systolicEditText, systolicSeekBar, getSystolicMin());
		diastolicChangeListener = new InputChangedListener(diastolicEditText, diastolicSeekBar, getDiastolicMin());
		pulseChangeListener = new InputChangedListener(pulseEditText, pulseSeekBar, getPulseMin());


		// Each listener is attached to both its text field and its seek bar, so one object handles
		// edits from either widget.
		systolicEditText.addTextChangedListener(systolicChangeListener);
		systolicSeekBar.setOnSeekBarChangeListener(systolicChangeListener);

		diastolicEditText.addTextChangedListener(diastolicChangeListener);
		diastolicSeekBar.setOnSeekBarChangeListener(diastolicChangeListener);

		pulseEditText.addTextChangedListener(pulseChangeListener);
		pulseSeekBar.setOnSeekBarChangeListener(pulseChangeListener);

		return returnView;

	}

	@Override
	public void setMeasurement(Measurement measurement) {

		// With no measurement, each field starts at the midpoint of its range, using integer
		// division. For example, 60 and 180 give 120, while 40 and 131 give 85.
		if (measurement == null){

			diastolicEditText.setText(String.valueOf((getDiastolicMax() + getDiastolicMin()) / 2));
			systolicEditText.setText(String.valueOf((getSystolicMax() + getSystolicMin()) / 2));
			pulseEditText.setText(String.valueOf((getPulseMax() + getPulseMin()) / 2));

		} else {

			// The cast requires a BloodPressure. Any other Measurement subtype throws
			// ClassCastException here.
			BloodPressure bloodPressure = (BloodPressure) measurement;
			systolicEditText.setText(String.valueOf(bloodPressure.getSystolic()));
			diastolicEditText.setText(String.valueOf(bloodPressure.getDiastolic()));
			// The pulse is rounded to the nearest whole number before display, so a rate of 72.6
			// shows as 73.
			pulseEditText.setText(String.valueOf(Math.round(bloodPressure.getPulseRate())));

		}

		// These calls come after all three setText calls, so each listener works from the text
		// just written.
		systolicChangeListener.initProgress();
		diastolicChangeListener.initProgress();
		pulseChangeListener.initProgress();

	}


	@Override
	public Measurement updateMeasurement(Measurement measurement) {

		// Changes the given object in place and returns that same object. A field left empty keeps
		// the measurement's previous value for it.
		BloodPressure bloodPressure = (BloodPressure) measurement;

		if (!systolicEditText.getText().toString().equals("")){
			// Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
			bloodPressure.setSystolic(Integer.valueOf(systolicEditText.getText().toString()));
		}

		if (!diastolicEditText.getText().toString().equals("")){
			bloodPressure.setDiastolic(Integer.valueOf(diastolicEditText.getText().toString()));
		}

		if (!pulseEditText.getText().toString().equals("")){
			bloodPressure.setPulseRate(Integer.valueOf(pulseEditText.getText().toString()));
		}

		return bloodPressure;

	}


	/**
	 * Liefert den korrekten String für einen Wert des Seekbars (Charakteristikum kann abweichen, z.B. logarithmisch genutzt werden).
	 *
	 * @param seekbarValue der Wert des Seekbars
	 * @return der String
	 */
	@Override
	public String getTextFromSeekbarValue(int seekbarValue) {

		// The mapping is linear, so the seek bar value is shown unchanged as its decimal string.
		return String.valueOf(seekbarValue);

	}


	/**
	 * Ermittelt den korrekten Seekbarwert für einen Wert des Textfelds (Charakteristikum kann abweichen, z.B. logarithmisch genutzt werden).
	 *
	 * @param textValue der Wert des Text
	 * @return der Seekbarwert
	 */
	@Override
	public int getSeekbarValueFromText(String textValue) {

		// This is the inverse of getTextFromSeekbarValue. Empty or non-numeric text makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(textValue);

	}



	/**
	 * Each range getter builds the preference key from the value's key string plus the min or max
	 * suffix. It falls back to the Constants default when no value is stored, and it reads
	 * preferences again on every call.
	 */
	private int getDiastolicMin(){

		return prefs.getInt(getString(R.string.preferences_add_sliders_diastolic_key) + PREFS_KEY_SUFFIX_MIN, Constants.DEFAULT_MIN_DIASTOLIC);

	}


	private int getDiastolicMax(){

		return prefs.getInt(getString(R.string.preferences_add_sliders_diastolic_key) + PREFS_KEY_SUFFIX_MAX, Constants.DEFAULT_MAX_DIASTOLIC);

	}


	private int getSystolicMin(){

		return prefs.getInt(getString(R.string.preferences_add_sliders_systolic_key) + PREFS_KEY_SUFFIX_MIN, Constants.DEFAULT_MIN_SYSTOLIC);

	}


	private int getSystolicMax(){

		return prefs.getInt(getString(R.string.preferences_add_sliders_systolic_key) + PREFS_KEY_SUFFIX_MAX, Constants.DEFAULT_MAX_SYSTOLIC);

	}


	private int getPulseMin(){

		return prefs.getInt(getString(R.string.preferences_add_sliders_pulse_key) + PREFS_KEY_SUFFIX_MIN, Constants.DEFAULT_MIN_PULSE);
	}


	private int getPulseMax(){

		return prefs.getInt(getString(R.string.preferences_add_sliders_pulse_key) + PREFS_KEY_SUFFIX_MAX, Constants.DEFAULT_MAX_PULSE);

	}


}
