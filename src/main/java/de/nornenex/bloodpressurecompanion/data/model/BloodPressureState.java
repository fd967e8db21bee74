/*
 * Categories that getBloodPressureState returns, ordered from lowest readings to highest.
 */
package de.nornenex.bloodpressurecompanion.data.model;

public enum BloodPressureState {
    NORMAL, PRE_HIGH, HIGH1, HIGH2, CRITICAL
}
