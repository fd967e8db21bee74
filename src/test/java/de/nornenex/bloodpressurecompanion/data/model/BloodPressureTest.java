/*
 * Checks the band a reading gets from its systolic and diastolic values taken together.
 */
package de.nornenex.bloodpressurecompanion.data.model;

import static org.junit.Assert.assertEquals;

import de.nornenex.bloodpressurecompanion.Readings;

import java.util.Date;

import org.junit.Test;

public class BloodPressureTest {

    private static BloodPressureState state(int systolic, int diastolic) {
        return Readings.reading(systolic, diastolic, 60, new Date()).getBloodPressureState();
    }

    @Test
    public void eachReadingGetsTheBandOfItsHigherValue() {
        assertEquals(BloodPressureState.NORMAL, state(129, 84));
        assertEquals(BloodPressureState.PRE_HIGH, state(130, 70));
        assertEquals(BloodPressureState.PRE_HIGH, state(110, 85));
        assertEquals(BloodPressureState.HIGH1, state(140, 84));
        assertEquals(BloodPressureState.HIGH1, state(135, 90));
        assertEquals(BloodPressureState.HIGH2, state(160, 80));
        assertEquals(BloodPressureState.HIGH2, state(120, 100));
        assertEquals(BloodPressureState.CRITICAL, state(180, 80));
        assertEquals(BloodPressureState.CRITICAL, state(185, 86));
        assertEquals(BloodPressureState.CRITICAL, state(150, 120));
    }
}
