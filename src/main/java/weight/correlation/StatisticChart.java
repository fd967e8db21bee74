/*
 * A list item of the analysis list. Each time its view is created, it inflates a statistic row and
 * fills it with the maximum, minimum or mean systolic, diastolic and pulse values for the period.
 * The Type given at construction chooses which statistic, and stats and period come from
 * RangedAnalysisItem.
 */
package weight.correlation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.analysis2.RangedAnalysisItem;
import app.stats.PeriodStats;
import data.DataSource;
import de.nornenex.bloodpressurecompanion.R;

/**
 * A row of the statistics tab: the maximum, mean or minimum systolic, diastolic and pulse values
 * of the period's readings at the chosen times of day.
 */
public class StatisticChart extends RangedAnalysisItem {

    public enum Type { MAX, MEANS, MIN }

    private final Type type;

    public StatisticChart(DataSource stats, int period, Type type) {
        super(stats, period);
        this.type = type;
    }

    @Override
    public View createView(int position, View convertView, Context context) {
        // A new view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_statistic, null);
        PeriodStats s = (PeriodStats) stats;
        int title;
        double[] values;
        // values holds systolic, diastolic and pulse in that order, each printed with no decimals.
        // For example {135.4, 84.6, 71.5} gives "135/85 mmHg   72" followed by the pulse unit.
        switch (type) {
            case MAX:
                title = R.string.table_max;
                values = new double[]{s.getMaxSystolic(period), s.getMaxDiastolic(period), s.getMaxPulse(period)};
                break;
            case MIN:
                title = R.string.table_min;
                values = new double[]{s.getMinSystolic(period), s.getMinDiastolic(period), s.getMinPulse(period)};
                break;
            // The default branch serves MEANS.
            default:
                title = R.string.table_mean;
                values = new double[]{s.getMeanSystolic(period), s.getMeanDiastolic(period), s.getMeanPulse(period)};
        }
        ((TextView) view.findViewById(R.id.textview_statistic_title)).setText(title);
        ((TextView) view.findViewById(R.id.textview_statistic_values)).setText(String.format("%.0f/%.0f mmHg   %.0f %s",
                values[0], values[1], values[2], context.getString(R.string.unit_pulse)));
        return view;
    }
}
