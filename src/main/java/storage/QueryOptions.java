package storage;

/**
 * Order of the readings by their timestamp.
 */
public enum QueryOptions {
    ASC, DESC
}
