/*
 * Builds a table of readings per blood pressure category from a PeriodStats. update clears the
 * table, adds a header row, and then adds one row per category in a fixed order from hypo to
 * critical. Each category row shows the count and the percentage for the given period and
 * systolic/diastolic filter. The two addRow overloads turn a string label and its numbers into
 * text cells.
 */
package weight.correlation;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.stats.PeriodStats;
import data.DataSource;
import de.nornenex.bloodpressurecompanion.R;

/**
 * The table under the category pie: count and share of the readings in each category, by the
 * systolic values, the diastolic values or both.
 */
public class PieTableView extends TableLayout {

    public PieTableView(Context context) {
        super(context);
        setStretchAllColumns(true);
    }

    public void update(DataSource stats, int period, boolean systolic, boolean diastolic) {
        // The cast throws a ClassCastException if stats is any DataSource other than a
        // PeriodStats.
        PeriodStats s = (PeriodStats) stats;
        // Removing the old rows first makes repeated updates replace the table instead of
        // appending to it.
        removeAllViews();
        // The header's first cell is empty so that the count and distribution titles line up over
        // their columns.
        addRow("", getContext().getString(R.string.cattable_count), getContext().getString(R.string.cattable_distribution));
        addRow(R.string.table_hypo, s.getHypoCountFiltered(period, systolic, diastolic), s.getHypoPercentFiltered(period, systolic, diastolic));
        addRow(R.string.table_normal, s.getNormalCountFiltered(period, systolic, diastolic), s.getNormalPercentFiltered(period, systolic, diastolic));
        addRow(R.string.table_prehigh, s.getPreHighCountFiltered(period, systolic, diastolic), s.getPreHighPercentFiltered(period, systolic, diastolic));
        addRow(R.string.table_high1, s.getHigh1CountFiltered(period, systolic, diastolic), s.getHigh1PercentFiltered(period, systolic, diastolic));
        addRow(R.string.table_high2, s.getHigh2CountFiltered(period, systolic, diastolic), s.getHigh2PercentFiltered(period, systolic, diastolic));
        addRow(R.string.table_critical, s.getCriticalCountFiltered(period, systolic, diastolic), s.getCriticalPercentFiltered(period, systolic, diastolic));
    }

    private void addRow(int label, int count, double percent) {
        // The percentage gets two decimals and a literal percent sign, for example 12.5 gives
        // "12.50 %". The decimal separator follows the default locale.
        addRow(getContext().getString(label), String.valueOf(count), String.format("%.2f %%", percent));
    }

    private void addRow(String... cells) {
        TableRow row = new TableRow(getContext());
        for (String cell : cells) {
            TextView text = new TextView(getContext());
            text.setText(cell);
            row.addView(text);
        }
        addView(row);
    }
}
