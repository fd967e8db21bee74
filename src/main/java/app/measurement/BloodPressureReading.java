/*
 * Holds one blood pressure reading on top of the Measurement base: systolic and diastolic values,
 * pulse, two-character location and position codes, and a duration stored as decimal hours.
 * classify turns the values into a BloodPressureCategory, and getCategory, getSystolicCategory and
 * getDiastolicCategory differ only in which values it checks. The format methods build display
 * text from the getters, and toString adds the date formatted by the base class. The duration is
 * split back into whole hours and minutes for display, and a duration of -1 is shown as a dash.
 */
package app.measurement;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.R;

import java.security.InvalidParameterException;

import model.Measurement;

public class BloodPressureReading extends Measurement {

    private int diastolic;

    private double pulse;
    /**
     * Hours as a fraction, so 1.75 means 1 h 45 min.
     */
    private double duration;

    private int systolic;
    private String location;
    private String position;

    public double getPulse() {
        return pulse;
    }

    /**
     * Truncates toward zero, so 1.75 gives 1.
     */
    public int getDurationHours() {
        return Double.valueOf(duration).intValue();
    }

    /**
     * Converts to minutes and keeps only the part past the full hour, so 1.75 h becomes 105 min,
     * and 105 % 60 gives 45.
     */
    public int getDurationMinutes() {
        double minutes = duration * 60;
        double minutesOfHour = minutes % 60;
        return Double.valueOf(minutesOfHour).intValue();
    }

    public double getDuration() {
        return duration;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public void setLocation(String location) {
        // A null location throws a NullPointerException here, and any length other than 2 is
        // rejected, which is the length of every code MeasurementCodes hands out.
        if (location.length() != 2)
            throw new InvalidParameterException("Location code has to be exactly 2 characters long.");

        this.location = location;
    }

    public void setPosition(String position) {
        if (position.length() != 2)
            throw new InvalidParameterException("Position code has to be exactly 2 characters long.");

        this.position = position;
    }

    public void setPulse(double pulse) {
        this.pulse = pulse;
    }

    public void setDuration(int durationHours, int durationMinutes) {
        // The minutes are divided as doubles, so they are not truncated: 2 h 30 min gives 2 +
        // 30/60 = 2.5.
        duration = Double.valueOf(durationHours) + (Double.valueOf(durationMinutes) / 60);
    }

    /**
     * The boxed argument is unboxed on assignment, so null throws a NullPointerException, and no
     * range is checked.
     */
    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

	/**
	 * The bands are tested in ascending order and each match overwrites the result, so the highest
	 * matching band wins; with both checks on, 120/95 first gives NORMAL from the systolic value,
	 * then HIGH1 from the diastolic value, and returns HIGH1. Each int falls into exactly one band
	 * per value, so with one flag set the starting CRITICAL is always replaced or confirmed.
	 */
	private BloodPressureCategory classify(boolean checkSystolic, boolean checkDiastolic) {
		BloodPressureCategory category = BloodPressureCategory.CRITICAL;

		if ((checkSystolic && systolic < 105) || (checkDiastolic && diastolic < 60)) {
			category = BloodPressureCategory.HYPO;
		}

		if ((checkSystolic && systolic >= 105 && systolic < 130) || (checkDiastolic && diastolic >= 60 && diastolic < 85)) {
			category = BloodPressureCategory.NORMAL;
		}

		if ((checkSystolic && systolic >= 130 && systolic < 140) || (checkDiastolic && diastolic >= 85 && diastolic < 90)) {
			category = BloodPressureCategory.PRE_HIGH;
		}

		if ((checkSystolic && systolic >= 140 && systolic < 160) || (checkDiastolic && diastolic >= 90 && diastolic < 100)) {
			category = BloodPressureCategory.HIGH1;
		}

		if ((checkSystolic && systolic >= 160 && systolic < 180) || (checkDiastolic && diastolic >= 100 && diastolic < 110)) {
			category = BloodPressureCategory.HIGH2;
		}

		if ((checkSystolic && systolic >= 180) || (checkDiastolic && diastolic >= 110)) {
			category = BloodPressureCategory.CRITICAL;
		}

		return category;
	}

    public BloodPressureCategory getCategory() {
		return classify(true, true);
    }

    public BloodPressureCategory getDiastolicCategory() {
		return classify(false, true);
    }

    public BloodPressureCategory getSystolicCategory() {
		return classify(true, false);
    }

    public int getDiastolic() {
        return diastolic;
    }

    public String formatFull() {
        // The pulse is rounded to the nearest whole number, so 120/80 with a pulse of 71.6 prints
        // "120/80/72".
        return String.format("%d/%d/%d", getSystolic(), getDiastolic(), Math.round(getPulse()));
    }

    public String formatWithUnit() {
        return String.format("%d/%d mmHg", getSystolic(), getDiastolic());
    }

    public String formatReading() {
        return String.format("%d/%d", getSystolic(), getDiastolic());
    }

    public String toString() {
        return String.format("%s (%s)", formatFull(), formatDate());
    }

    public String formatPulse(Context context) {
        // Without a Context it falls back to a fixed unit text instead of the localized unit
        // resource.
        if (context == null)
            return String.format("%d 1/min", Math.round(getPulse()));
        else
            return String.format("%d %s", Math.round(getPulse()), context.getString(R.string.unit_pulse));
    }

    public String formatPulsePressure() {
        return String.format("%d mmHg", Math.round(getPulsePressure()));
    }

    public String formatDuration() {
        // An exact comparison against the -1 value; any other negative duration is formatted as
        // numbers.
        if (getDuration() == -1) {
            return "-";
        } else {
            return String.format("%d h %d min", getDurationHours(), getDurationMinutes());
        }
    }

    public String getLocation() {
        return location;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Computed from the stored values on each call, so 120/80 gives 40.0; formatPulsePressure
     * rounds this value.
     */
    public double getPulsePressure() {
        return systolic - diastolic;
    }
}
