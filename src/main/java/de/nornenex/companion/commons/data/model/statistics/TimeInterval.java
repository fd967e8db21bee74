package de.nornenex.companion.commons.data.model.statistics;

/**
 * A time interval given by its start and end in epoch milliseconds.
 */
public class TimeInterval {

    private final long startTime;
    private final long endTime;

    public TimeInterval(final long startTime, final long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
