/*
 * Holds fixed default bounds for systolic (100–140), diastolic (60–100) and pulse (40–100). It is
 * a non-instantiable holder.
 */
package de.nornenex.bloodpressurecompanion.activities;

public final class Constants {

    private Constants() {} // suppress default constructor

    public static final int DEFAULT_MIN_SYSTOLIC = 100;
    public static final int DEFAULT_MAX_SYSTOLIC = 140;

    public static final int DEFAULT_MIN_DIASTOLIC = 60;
    public static final int DEFAULT_MAX_DIASTOLIC = 100;

    public static final int DEFAULT_MIN_PULSE = 40;
    public static final int DEFAULT_MAX_PULSE = 100;
}
