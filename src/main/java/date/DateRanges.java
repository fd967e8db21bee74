package date;

import android.content.Context;

import java.util.Calendar;

/**
 * The preset periods of the export and the analysis: each ends now and starts at the beginning of
 * a day.
 */
public final class DateRanges {

    private DateRanges() {
    }

    /**
     * From the start of the day days - 1 days ago to now, so the last 7 days include today.
     */
    private static DateRange lastDays(int days) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 1 - days);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return new DateRange(start.getTimeInMillis(), System.currentTimeMillis());
    }

    public static DateRange last7(Context context) {
        return lastDays(7);
    }

    public static DateRange last14(Context context) {
        return lastDays(14);
    }

    public static DateRange last28(Context context) {
        return lastDays(28);
    }

    /**
     * The last 52 weeks.
     */
    public static DateRange last52(Context context) {
        return lastDays(52 * 7);
    }

    public static DateRange yearToDate(Context context) {
        return lastDays(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    public static DateRange last91(Context context) {
        return lastDays(91);
    }

    public static DateRange last182(Context context) {
        return lastDays(182);
    }
}
