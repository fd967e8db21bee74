/*
 * Robolectric tests of the analysis screen. Each test stores readings through Readings at fixed
 * January 2024 times, starts AnalysisActivity, and waits until the category table has been filled.
 * It then reads single cells of the maximum, mean and minimum time-of-day tables and of the
 * category detail table. Because the expected numbers are worked out from the stored readings,
 * changing a reading changes several assertions.
 */
package de.nornenex.bloodpressurecompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Readings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    /** A reading on the given day of January 2024 (the 1st is a Monday) at the given time. */
    private static void store(int day, int hour, int minute, int systolic, int diastolic, int pulse) {
        Calendar time = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds that getInstance would carry over
        // from the current time, so every stored time is exactly the given minute.
        time.clear();
        time.set(2024, Calendar.JANUARY, day, hour, minute);
        Readings.store(systolic, diastolic, pulse, time.getTime());
    }

    private static AnalysisActivity showAnalysis() throws InterruptedException {
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        TextView total = (TextView) activity.findViewById(R.id.measurementtypetable_normal_amount);
        // The normal-amount cell is empty until the results are shown, so the loop sleeps and runs
        // the main looper up to 200 times of 10 ms, about two seconds. If the cell is still empty
        // after that, the method returns anyway and the assertions fail.
        for (int i = 0; i < 200 && total.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(AnalysisActivity activity, int table, int cell) {
        // The same cell ids occur in every table, so the cell is looked up inside the given table
        // view rather than in the whole activity.
        return ((TextView) activity.findViewById(table).findViewById(cell)).getText().toString();
    }

    @Test
    public void tablesShowMaxMeanMinByTimeOfDayAndTheCategories() throws InterruptedException {
        store(1, 8, 0, 120, 80, 58);     // Monday morning, normal
        store(1, 9, 0, 140, 90, 70);     // Monday morning, hypertension 1
        store(5, 12, 30, 170, 105, 66);  // Friday morning, hypertension 2
        store(2, 15, 0, 135, 86, 80);    // Tuesday afternoon, high normal
        store(3, 20, 0, 185, 86, 90);    // Wednesday evening, crisis
        store(4, 3, 0, 150, 120, 50);    // Thursday night, crisis
        AnalysisActivity activity = showAnalysis();

        // The Friday 12:30 reading counts as morning, so the morning maximum is its 170.
        assertEquals("170", text(activity, R.id.analyze_max_table, R.id.timeofdaytable_systolic_morning));
        // The morning systolics are 120, 140 and 170; 430 / 3 = 143.33, which is shown as 143.
        assertEquals("143", text(activity, R.id.analyze_mean_table, R.id.timeofdaytable_systolic_morning));
        assertEquals("120", text(activity, R.id.analyze_min_table, R.id.timeofdaytable_systolic_morning));
        assertEquals("58", text(activity, R.id.analyze_min_table, R.id.timeofdaytable_pulse_morning));
        assertEquals("86", text(activity, R.id.analyze_max_table, R.id.timeofdaytable_diastolic_afternoon));
        assertEquals("185", text(activity, R.id.analyze_max_table, R.id.timeofdaytable_systolic_evening));
        // The only night reading has diastolic 120, so its mean is 120.
        assertEquals("120", text(activity, R.id.analyze_mean_table, R.id.timeofdaytable_diastolic_night));
        assertEquals("185", text(activity, R.id.analyze_max_table, R.id.timeofdaytable_systolic_total));
        // All six systolics sum to 120 + 140 + 170 + 135 + 185 + 150 = 900, and 900 / 6 = 150.
        assertEquals("150", text(activity, R.id.analyze_mean_table, R.id.timeofdaytable_systolic_total));
        assertEquals("50", text(activity, R.id.analyze_min_table, R.id.timeofdaytable_pulse_total));

        int table = R.id.analyze_piechart_detail_table;
        assertEquals("1", text(activity, table, R.id.measurementtypetable_normal_amount));
        // One of the six readings is normal, and 1 / 6 is 16.67 %.
        assertEquals("16.67 %", text(activity, table, R.id.measurementtypetable_normal_percent));
        assertEquals("1", text(activity, table, R.id.measurementtypetable_prehigh_amount));
        assertEquals("1", text(activity, table, R.id.measurementtypetable_high1_amount));
        assertEquals("1", text(activity, table, R.id.measurementtypetable_high2_amount));
        assertEquals("2", text(activity, table, R.id.measurementtypetable_critical_amount));
        // Two of the six readings are crises, and 2 / 6 is 33.33 %.
        assertEquals("33.33 %", text(activity, table, R.id.measurementtypetable_critical_percent));
    }

    @Test
    public void withoutReadingsThePagesStayEmpty() throws InterruptedException {
        AnalysisActivity activity = showAnalysis();
        // With no readings, the statistic cells show "-" while the category counts show 0 and the
        // percentages 0.00 %.
        assertEquals("-", text(activity, R.id.analyze_max_table, R.id.timeofdaytable_systolic_total));
        assertEquals("-", text(activity, R.id.analyze_mean_table, R.id.timeofdaytable_pulse_night));
        assertEquals("0", text(activity, R.id.analyze_piechart_detail_table, R.id.measurementtypetable_critical_amount));
        assertEquals("0.00 %", text(activity, R.id.analyze_piechart_detail_table, R.id.measurementtypetable_normal_percent));
    }
}
