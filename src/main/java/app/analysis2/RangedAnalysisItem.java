/*
 * A list item that stores, besides its stats, the period it was created for.
 */
package app.analysis2;

import app.analysis.ListItem;
import data.DataSource;

public abstract class RangedAnalysisItem extends ListItem {
    protected int period;

    public RangedAnalysisItem(DataSource stats, int period) {
        super(stats);
        this.period = period;
    }
}
