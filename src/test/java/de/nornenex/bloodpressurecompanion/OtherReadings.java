/*
 * A test helper that builds BloodPressureReading objects with fixed location, position, device,
 * duration and comment. It saves them through storage.MeasurementDatabase on the Robolectric
 * application and reads all stored readings back. Each call opens its own database and closes it
 * before returning.
 */
package de.nornenex.bloodpressurecompanion;

import java.util.Date;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.measurement.BloodPressureReading;
import storage.MeasurementDatabase;
import storage.QueryOptions;

/** Test helper: stores and reads readings through the other version's own MeasurementDatabase. */
public final class OtherReadings {

    private OtherReadings() {
    }

    /**
     * Only the values and the time vary. Location "LA", position "SI", device "-", duration -1.0
     * and an empty comment are the same for every reading.
     */
    public static BloodPressureReading reading(int systolic, int diastolic, double pulse, Date time) {
        BloodPressureReading reading = new BloodPressureReading();
        reading.setSystolic(systolic);
        reading.setDiastolic(diastolic);
        reading.setPulse(pulse);
        reading.setLocation("LA");
        reading.setPosition("SI");
        reading.setDevice("-");
        reading.setDuration(-1.0);
        reading.setComment("");
        reading.setTimestamp(time);
        return reading;
    }

    public static BloodPressureReading store(int systolic, int diastolic, double pulse, Date time) {
        return store(reading(systolic, diastolic, pulse, time));
    }

    public static BloodPressureReading store(BloodPressureReading reading) {
        MeasurementDatabase db = new MeasurementDatabase(RuntimeEnvironment.getApplication());
        db.saveMeasurement(reading);
        db.close();
        // The same object that was passed in is returned, so callers can chain building and
        // storing.
        return reading;
    }

    /** Oldest first. */
    public static List<BloodPressureReading> stored() {
        MeasurementDatabase db = new MeasurementDatabase(RuntimeEnvironment.getApplication());
        // ASC matches the oldest-first promise of this method.
        List<BloodPressureReading> readings = db.findAll(QueryOptions.ASC);
        db.close();
        return readings;
    }
}
