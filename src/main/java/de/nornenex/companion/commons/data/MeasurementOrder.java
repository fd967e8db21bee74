package de.nornenex.companion.commons.data;

/**
 * Sort order of measurements by time. The name is used as is in SQL order clauses.
 */
public enum MeasurementOrder {
    ASC, DESC
}
