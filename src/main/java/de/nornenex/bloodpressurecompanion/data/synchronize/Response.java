/*
 * Base for parsed server replies; getTime returns the parsed time times 1000, e.g. 42 becomes
 * 42000.
 */
package de.nornenex.bloodpressurecompanion.data.synchronize;

public class Response {
    private static final int FACTOR_MILLI = 1000;

    private long time;

    public long getTime() {
        return time * FACTOR_MILLI;
    }
}
