package de.nornenex.companion.commons.data.model.statistics;

import android.content.Context;

import de.nornenex.companion.commons.preferences.PreferencesUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * This class helps to find start and end dates of several time intervals.
 * 
 */
public class TimeIntervalUtils {

    /**
     * Unit factors for turning days into milliseconds: one day is 24 * 60 * 60 * 1000 = 86,400,000
     * ms.
     */
    private static final int SECONDS = 60;
    private static final int MINUTES = 60;
    private static final int HOURS = 24;
    private static final int SEVEN_DAYS = 7;
    private static final int THIRTY_DAYS = 30;
    /**
     * This is a long, so the product is finished in long arithmetic. Thirty days is 2,592,000,000
     * ms, which would overflow an int.
     */
    private static final long MILLI = 1000L;

    /**
     * Calculates the current date and creates a new TimeInterval with the current day as {@code
     * start} and {@code end} with time values at 00:00:00 and 23:59:59.
     *
     * @param c Required for preference data
     *
     * @return A new TimeInterval with the current day as {@code start} and {@code end} with time
     * values at 00:00:00 and 23:59:59
     */
    public static TimeInterval getTimeIntervalOfToday(final Context c) {

        Calendar calendar = createCurrentCalendar(c);

        // Both setters change the same calendar, so the start must be read into a long before the
        // end is set.
        long lowestMillisOfTheDay  = setHoursMinutesSecondsToStartDay(calendar).getTimeInMillis();
        long highestMillisOfTheDay = setHoursMinutesSecondsToEndDay(calendar).getTimeInMillis();

        return new TimeInterval(lowestMillisOfTheDay, highestMillisOfTheDay);
    }

    /**
     * Calculates the current week and creates a new TimeInterval with the first day of the week as
     * {@code start} and the end of today as {@code end}
     *
     * @param c Required for preference data
     *
     * @return A new TimeInterval with the first day of the week as {@code start} and the end of
     * today as {@code end}
     */
    public static TimeInterval getTimeIntervalOfCurrentWeek(final Context c) {
        Calendar currentCalendar = createCurrentCalendar(c);
        int currentDayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). If the week starts on Monday (2) and
        // today is Sunday (1), then 1 - 2 = -1, and adding 7 gives 6 days back.
        int daysToFirstDayOfWeek = currentDayOfWeek - currentCalendar.getFirstDayOfWeek();
        if (daysToFirstDayOfWeek < 0) {
            daysToFirstDayOfWeek = daysToFirstDayOfWeek + 7;
        }
        // Steps back whole 24-hour spans from the current time. The time of day is reset to
        // midnight on the next line.
        currentCalendar.setTimeInMillis(currentCalendar.getTimeInMillis() -
                (daysToFirstDayOfWeek * HOURS * MINUTES * SECONDS * MILLI));
        long lowestMillisOfWeek = setHoursMinutesSecondsToStartDay(currentCalendar)
                            .getTimeInMillis();
        // Uses a fresh calendar because currentCalendar has already been moved to the first day of
        // the week.
        long highestMillisOfWeek = setHoursMinutesSecondsToEndDay(
                createCurrentCalendar(c)).getTimeInMillis();
        return new TimeInterval(lowestMillisOfWeek, highestMillisOfWeek);
    }

    /**
     * Calculates the last seven days.
     *
     * @param c Required for preference data
     *
     * @return A new TimeInterval with start at 7 days before today and {@code end} at the end of
     * today.
     */
    public static TimeInterval getTimeIntervalOfLastSevenDays(final Context c) {
        return getTimeIntervalOfLastXDays(c, SEVEN_DAYS);
    }

    /**
     * Calculates the current month and creates a new TimeInterval with the first day of the month
     * as {@code start} and the end of today as {@code end}
     *
     * @param c Required for preference data
     *
     * @return A new TimeInterval with the first day of the month as {@code start} and the end of
     * today as {@code end}
     */
    public static TimeInterval getTimeIntervalOfCurrentMonth(final Context c) {
        Calendar calendar = createCurrentCalendar(c);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // Only the date changes here. The current time of day stays until it is reset on the next
        // line.
        calendar.set(currentYear, currentMonth, 1);

        long lowestMillisOfTheMonth = setHoursMinutesSecondsToStartDay(calendar).getTimeInMillis();
        // Uses a fresh calendar because the other one now points to the first of the month.
        long higestMillisOfTheMonth = setHoursMinutesSecondsToEndDay(createCurrentCalendar(c))
                                                        .getTimeInMillis();

        return new TimeInterval(lowestMillisOfTheMonth, higestMillisOfTheMonth);
    }

    /**
     * Calculates the last thirty days.
     *
     * @param c Required for preference data
     *
     * @return A new TimeInterval with start at 30 days before today and {@code end} at the end of
     * today.
     */
    public static TimeInterval getTimeIntervalOfLastThirtyDays(final Context c) {
        return getTimeIntervalOfLastXDays(c, THIRTY_DAYS);
    }

    /**
     * Calculates the current year and creates a new TimeInterval with the first day of the year as
     * {@code start} and the end of today as {@code end}
     *
     * @param c Required for preference data
     *
     * @return A new TimeInterval with the first day of the year as {@code start} and the end of
     * today as {@code end}
     */
    public static TimeInterval getTimeIntervalOfCurrentYear(final Context c) {
        Calendar calendar = createCurrentCalendar(c);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.set(currentYear, Calendar.JANUARY, 1);

        long lowestMillisOfTheYear = setHoursMinutesSecondsToStartDay(calendar).getTimeInMillis();
        long highestMillisOfTheYear = setHoursMinutesSecondsToEndDay(createCurrentCalendar(c))
                                                    .getTimeInMillis();

        return new TimeInterval(lowestMillisOfTheYear, highestMillisOfTheYear);
    }

    /**
     * Sets hours, minutes and seconds of the given calendar to 0 (start of the day). <br> Days,
     * month and year stay untouched.
     */
    private static Calendar setHoursMinutesSecondsToStartDay(final Calendar c) {

        // Calendar.set with these fields leaves MILLISECOND untouched, so the milliseconds of the
        // current time carry over. The same applies to the end of the day.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        return c;
    }
    /**
     * Sets hours, minutes and seconds of the given calendar to 23:59:59 (end of the day). <br>
     * Days, month and year stay untouched.
     */
    private static Calendar setHoursMinutesSecondsToEndDay(final Calendar c) {

        c.set(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                23,
                59,
                59);

        return c;
    }

    /**
     * Returns a time interval with the start of today minus the given days.
     *
     * @param c    Required for preference data
     * @param days The number of days for the time interval minus today
     *
     * @return A time interval with start will be today minus the given days.
     */
    private static TimeInterval getTimeIntervalOfLastXDays(final Context c, final int days) {

        Calendar calendar = createCurrentCalendar(c);
        // The start is the beginning of the day that lies `days` days back, so the interval covers
        // days + 1 calendar days. For 7, that is the last seven days plus today, eight days in
        // all.
        calendar.setTimeInMillis(
                calendar.getTimeInMillis() - (days * HOURS * MINUTES * SECONDS * MILLI));

        long lowestMillisOfDaysAgo = setHoursMinutesSecondsToStartDay(calendar).getTimeInMillis();

        long highestMillisOfThisDay = setHoursMinutesSecondsToEndDay(
                createCurrentCalendar(c)).getTimeInMillis();

        return new TimeInterval(lowestMillisOfDaysAgo, highestMillisOfThisDay);
    }

    private static Calendar createCurrentCalendar(final Context c) {
        Calendar currentCalendar = Calendar.getInstance();
        // The first day of the week comes from the preferences. Of the intervals here, only the
        // current week depends on it.
        currentCalendar.setFirstDayOfWeek(PreferencesUtils.getFirstDayOfWeekFroPreferences(c));
        currentCalendar.setTime(new Date());
        return currentCalendar;
    }
}
