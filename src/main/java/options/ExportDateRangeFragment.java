package options;

import app.export.DateRangeFragment;

/**
 * The date range tab of the export screen.
 */
public class ExportDateRangeFragment extends DateRangeFragment {

    /**
     * The times of day whose readings are exported, as the keys of PeriodStats combine them:
     * 15 takes all four.
     */
    public int getTimesOfDay() {
        return 15;
    }
}
