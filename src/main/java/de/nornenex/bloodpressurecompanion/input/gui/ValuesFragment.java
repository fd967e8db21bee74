/*
 * Runs the values tab: three wheels for systolic, diastolic and pulse, each offering 0 to 300.
 * showMeasurement moves the wheels to a reading, or to 120, 80 and 70 when there is none.
 * collectMeasurement writes the wheel positions back into a reading. A reading shown before the
 * views exist is kept and applied in onCreateView.
 */
package de.nornenex.bloodpressurecompanion.input.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import kankan.wheel.widget.adapters.NumericWheelAdapter;
import de.nornenex.bloodpressurecompanion.R;
import kankan.wheel.widget.WheelView;
import model.Measurement;
import app.measurement.BloodPressureReading;

public class ValuesFragment extends Fragment {
    private View rootView;
    private WheelView systolicWheel;
    private WheelView diastolicWheel;
    private WheelView pulseWheel;
    private BloodPressureReading measurement;

    public void showMeasurement(Measurement measurement) {
        // The reading is kept even without views, so onCreateView can apply it once the wheels
        // exist.
        this.measurement = (BloodPressureReading) measurement;

        if (rootView == null) {
            return;
        }

        if (measurement == null) {
            systolicWheel.setCurrentItem(120);
            diastolicWheel.setCurrentItem(80);
            pulseWheel.setCurrentItem(70);
        } else {
            systolicWheel.setCurrentItem(this.measurement.getSystolic());
            diastolicWheel.setCurrentItem(this.measurement.getDiastolic());
            // Pulse is a double on the reading and is truncated to a whole wheel item, so 72.9
            // shows as 72.
            pulseWheel.setCurrentItem(Double.valueOf(this.measurement.getPulse()).intValue());
        }

        ((InputActivity) getActivity()).setValuesFragment(this);
    }

    public Measurement collectMeasurement(Measurement measurement) {
        BloodPressureReading bpReading = (BloodPressureReading) measurement;
        // The given reading is changed in place and returned. The wheel indices go in directly as
        // values, so pulse always comes back as a whole number.
        bpReading.setSystolic(systolicWheel.getCurrentItem());
        bpReading.setDiastolic(diastolicWheel.getCurrentItem());
        bpReading.setPulse(pulseWheel.getCurrentItem());
        return bpReading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the held reading outlives a rotation and
        // is shown again when onCreateView rebuilds the wheels.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_addbp_wheels, container, false);
        systolicWheel = (WheelView) rootView.findViewById(R.id.wheel_systolic);
        // Because each wheel starts at 0, an item index equals its value: setCurrentItem(120)
        // selects 120, and getCurrentItem returns the value itself.
        systolicWheel.setViewAdapter(new NumericWheelAdapter(container.getContext(), 0, 300));
        systolicWheel.setInterpolator(new LinearInterpolator());

        diastolicWheel = (WheelView) rootView.findViewById(R.id.wheel_diastolic);
        diastolicWheel.setViewAdapter(new NumericWheelAdapter(container.getContext(), 0, 300));
        diastolicWheel.setInterpolator(new LinearInterpolator());

        pulseWheel = (WheelView) rootView.findViewById(R.id.wheel_pulse);
        pulseWheel.setViewAdapter(new NumericWheelAdapter(container.getContext(), 0, 300));
        pulseWheel.setInterpolator(new LinearInterpolator());

        // Ensure scroller shows correct values
        showMeasurement(measurement);

        return rootView;
    }
}
