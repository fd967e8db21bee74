/*
 * Holds one blood pressure reading on top of the shared measurement base class, with its pulse,
 * sleep time and free-text context fields, and turns the values into display text and a risk
 * category. Sleep time is stored as decimal hours and split back into hours and minutes when
 * formatted. The position and location setters reject codes whose length is not 2. The category
 * comes from comparing the systolic and diastolic values against the bounds in Constants.
 */
package de.nornenex.bloodpressurecompanion.data.model;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.companion.commons.data.model.Measurement;

import java.security.InvalidParameterException;

public class BloodPressure extends Measurement {
	private static final long serialVersionUID = -2419837193346821273L;

	public BloodPressure() {
        super();
    }

    /**
     * Sleep value that getFormattedSleepStatus shows as "-" instead of hours and minutes.
     */
    public static final double NO_SLEEP = -1;

    private int systolic;

    private int diastolic;

    private double meanArterialPressure;

    private double pulsePressure;

    private String comment;

    private String position;

    private String confoundingFactors;

    private String exertion;

    /**
     * Decimal hours, e.g. 7.5 for 7 h 30 min, or NO_SLEEP.
     */
    private double sleepStatus;

    private String device;

    private String locationOfMeasurement;

    private String method;

    private double pulseRate;

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public double getMeanArterialPressure() {
        return meanArterialPressure;
    }

    public void setMeanArterialPressure(double meanArterialPressure) {
        this.meanArterialPressure = meanArterialPressure;
    }

    public double getPulsePressure() {
        return pulsePressure;
    }

    public void setPulsePressure(double pulsePressure) {
        this.pulsePressure = pulsePressure;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Sets the position
     *
     * @param position must be exactly 2 characters long
     */
    public void setPosition(String position) throws InvalidParameterException {
        // A null code throws NullPointerException here rather than InvalidParameterException.
        if (position.length()!=2) {
            throw new InvalidParameterException("Position code has to be exactly 2 characters long.");
        }
        this.position = position;
    }

    public String getConfoundingFactors() {
        return confoundingFactors;
    }

    public void setConfoundingFactors(String confoundingFactors) {
        this.confoundingFactors = confoundingFactors;
    }

    public String getExertion() {
        return exertion;
    }

    public void setExertion(String exertion) {
        this.exertion = exertion;
    }

    public Double getSleepStatus() {
        return sleepStatus;
    }

    /**
     * Set the time slept
     *
     * @param sleepStatus decimal number of hours slept
     */
    public void setSleepStatus(Double sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    /**
     * Calculates and sets the time slept
     *
     * @param hour   hour part of the time slept
     * @param minute minute part of the time slept
     */
    public void setSleepStatus(int hour, int minute) {

        // Minutes become a fraction of an hour: 7 h 30 min gives 7 + 30/60 = 7.5.
        sleepStatus = new Double(hour) + new Double(minute) / 60.0;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getLocationOfMeasurement() {
        return locationOfMeasurement;
    }

    /**
     * Sets the location specification for that pressure
     *
     * @param locationOfMeasurement must be exactly 2 characters long
     */
    public void setLocationOfMeasurement(String locationOfMeasurement) throws InvalidParameterException {
        if (locationOfMeasurement.length() != 2) {
            throw new InvalidParameterException("Location code has to be exactly 2 characters long.");
        }
        this.locationOfMeasurement = locationOfMeasurement;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPulseRate(double pulseRate) {
        this.pulseRate = pulseRate;
    }

    public double getPulseRate() {
        return pulseRate;
    }

    public String getFormattedBloodPressure() {
        // Pulse is rounded to a whole number, so systolic 120, diastolic 80 and pulse 71.6 give
        // "120/80/72".
        return String.format("%d/%d/%d", getSystolic(), getDiastolic(), Math.round(getPulseRate()));
    }

    public String getFormattedBloodPressureWithoutPulse() {
        return String.format("%d/%d mmHg", getSystolic(), getDiastolic());
    }

    public String getFormattedSleepStatus() {
        // The Double is unboxed and compared exactly against -1.
        if (getSleepStatus() == NO_SLEEP) {
            return "-";
        } else {
            return String.format("%d h %d min", getSleepHours(), getSleepMinutes());
        }
    }

    public int getSleepHours() {
        // Truncates toward zero: 7.5 gives 7.
        return new Double(sleepStatus).intValue();
    }

    public int getSleepMinutes() {
        // Turns the fractional hour into minutes: 7.5 * 60 = 450, and 450 % 60 = 30.
        return new Double((sleepStatus * 60.0)%60.0).intValue();
    }

    public String getFormattedPulse(Context context) {
        // Without a context no string resource can be read, so the unit falls back to the literal
        // "1/min".
        if (context==null){
            return String.format("%d 1/min", Math.round(getPulseRate()));
        } else {
            return String.format("%d %s", Math.round(getPulseRate()), context.getString(R.string.unit_pulse));
        }
    }

    @Override
    public String toString() {
        // The date and time text comes from the superclass.
        return String.format("%s (%s)", getFormattedBloodPressure(), getFormattedDateTime());
    }

    public BloodPressureState getBloodPressureState() {
        // Each later test overrides the earlier ones, so the band reached by the higher of the two
        // values wins: for 135/95 the systolic value gives PRE_HIGH, the diastolic value then
        // gives HIGH1, and HIGH1 is returned.
        BloodPressureState state = BloodPressureState.CRITICAL;

        // NORMAL needs both values below their bounds; a single value at or above its bound skips
        // it.
        if (systolic < Constants.THRESHOLD_NORMAL_BP_SYS && diastolic < Constants.THRESHOLD_NORMAL_BP_DIAS) {
            state = BloodPressureState.NORMAL;
        }
        if (systolic >= Constants.THRESHOLD_NORMAL_BP_SYS && systolic < Constants.THRESHOLD_PREHIGH_BP_SYS
                || diastolic >= Constants.THRESHOLD_NORMAL_BP_DIAS && diastolic < Constants.THRESHOLD_PREHIGH_BP_DIAS) {
            state = BloodPressureState.PRE_HIGH;
        }
        if (systolic >= Constants.THRESHOLD_PREHIGH_BP_SYS && systolic < Constants.THRESHOLD_HIGH1_BP_SYS
                || diastolic >= Constants.THRESHOLD_PREHIGH_BP_DIAS && diastolic < Constants.THRESHOLD_HIGH1_BP_DIAS) {
            state = BloodPressureState.HIGH1;
        }
        if (systolic >= Constants.THRESHOLD_HIGH1_BP_SYS && systolic < Constants.THRESHOLD_HIGH2_BP_SYS
                || diastolic >= Constants.THRESHOLD_HIGH1_BP_DIAS && diastolic < Constants.THRESHOLD_HIGH2_BP_DIAS) {
            state = BloodPressureState.HIGH2;
        }
        // Systolic 180 or more, or diastolic 110 or more, gives CRITICAL whatever the other value
        // is.
        if (systolic >= Constants.THRESHOLD_HIGH2_BP_SYS || diastolic >= Constants.THRESHOLD_HIGH2_BP_DIAS) {
            state = BloodPressureState.CRITICAL;
        }
        return state;
    }
}
