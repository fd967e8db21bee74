/*
 * A read-only list of stepCount plus one short-format date labels, spaced evenly from startTime to
 * endTime and computed in get instead of stored.
 */
package app.analysis;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateLabelList extends ArrayList<String> {

    private final DateFormat dateFormat;

    private final long startTime;

    private final long endTime;

    private final int stepCount;

    public DateLabelList(final int stepCount, final long startTime, final long endTime) {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        this.startTime = startTime;
        this.endTime = endTime;
        this.stepCount = stepCount;
    }

    @Override
    public int size() {
        return stepCount + 1;
    }

    @Override
    public String get(final int index) {
        // Multiplying before dividing keeps precision. For example, a step count of 4 from 0 to
        // 400 ms gives 200 ms at index 2, and index 4 returns endTime exactly.
        final long dateLong = startTime + (endTime - startTime) * index / stepCount;

        final Date date = new Date(dateLong);
        return dateFormat.format(date);
    }
}
