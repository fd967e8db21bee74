/*
 * Blood pressure severity bands, ordered from lowest to highest.
 */
package app.measurement;

public enum BloodPressureCategory {
	HYPO, NORMAL, PRE_HIGH, HIGH1, HIGH2, CRITICAL
}
