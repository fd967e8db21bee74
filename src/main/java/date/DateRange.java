package date;

/**
 * A period from one point in time to another.
 */
public class DateRange {

    private final long start;
    private final long end;

    public DateRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Epoch milliseconds of the start.
     */
    public long getStart() {
        return start;
    }

    /**
     * Epoch milliseconds of the end.
     */
    public long getEnd() {
        return end;
    }
}
