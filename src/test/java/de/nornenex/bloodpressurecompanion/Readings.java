/*
 * A test helper that builds BloodPressure objects with fixed position, location, device, sleep
 * status and comment, stores them through the app's Database, and lists every stored reading. Each
 * call opens its own Database on the Robolectric application and closes it before returning.
 */
package de.nornenex.bloodpressurecompanion;

import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.MeasurementOrder;

import java.util.Date;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helper: stores and reads readings through the app's own Database. */
public final class Readings {

    private Readings() {
    }

    public static BloodPressure reading(int systolic, int diastolic, double pulse, Date time) {
        BloodPressure bp = new BloodPressure();
        bp.setSystolic(systolic);
        bp.setDiastolic(diastolic);
        bp.setPulseRate(pulse);
        bp.setDateTime(time);
        bp.setPosition("SI");
        bp.setLocationOfMeasurement("LA");
        bp.setDevice("-");
        // NO_SLEEP marks a reading without a sleep entry; the activity tests expect this value
        // when the sleep fields are left empty.
        bp.setSleepStatus(BloodPressure.NO_SLEEP);
        bp.setComment("");
        return bp;
    }

    public static BloodPressure store(BloodPressure bp) {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.storeOrUpdateBloodPressureMeasurement(bp, true);
        db.close();
        return bp;
    }

    public static BloodPressure store(int systolic, int diastolic, double pulse, Date time) {
        return store(reading(systolic, diastolic, pulse, time));
    }

    public static List<BloodPressure> stored() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Ascending order is what the edit test relies on: index 0 is the reading with the earlier
        // time.
        List<BloodPressure> readings = db.getAllBloodPressureMeasurements(MeasurementOrder.ASC);
        db.close();
        return readings;
    }
}
