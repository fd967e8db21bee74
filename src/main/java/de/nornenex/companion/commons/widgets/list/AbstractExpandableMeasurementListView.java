/*
 * Makes a context menu opened on a measurement row carry that row's own menu info instead of the
 * list's position info. For any other row, such as a group header, the list's info is passed on
 * unchanged. Subclasses supply the adapter.
 */
package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.ExpandableListView;

/**
 * Expandable list of measurements grouped by period. A context menu opened on a measurement row
 * carries that row's {@link AbstractMeasurementListChildItem.MeasurementListItemViewMenuInfo}.
 */
public abstract class AbstractExpandableMeasurementListView extends ExpandableListView {

    public AbstractExpandableMeasurementListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract AbstractExpandableMeasurementListAdapter getListAdapter();

    @Override
    protected ContextMenuInfo getContextMenuInfo() {
        final ContextMenuInfo info = super.getContextMenuInfo();
        // targetView is the row the menu was opened on.
        if (info instanceof ExpandableListContextMenuInfo
                && ((ExpandableListContextMenuInfo) info).targetView instanceof AbstractMeasurementListChildItem) {
            return ((AbstractMeasurementListChildItem) ((ExpandableListContextMenuInfo) info).targetView).getContextMenuInfo();
        }
        return info;
    }
}
