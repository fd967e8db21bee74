/*
 * Base for list rows that build their own view, optionally carrying a statistics set for
 * subclasses.
 */
package app.analysis;

import android.content.Context;
import android.view.View;

import data.DataSource;

public abstract class ListItem {

    protected DataSource stats;

    public ListItem(final DataSource stats) {
        this.stats = stats;
    }

    public ListItem() {
    }

    public abstract View createView(final int position, final View convertView, final Context context);
}
