package de.nornenex.bloodpressurecompanion.widgets.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListAdapter;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView;

/**
 * Widget for displaying the blood pressure list.
 * 
 */
public class ExpandableBPListView extends
        AbstractExpandableMeasurementListView {

    /**
     * Created once per view and returned by getListAdapter.
     */
    private ExpandableBPListAdapter listAdapter;

    /**
     * Constructor.
     * @param context
     *            the context for this view.
     * @param attrs
     *            optional view attributes.
     */
    public ExpandableBPListView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);

        listAdapter = new ExpandableBPListAdapter(context);
    }

    @Override
    public AbstractExpandableMeasurementListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * An adapter for displaying blood pressure measurements.
     */
    public class ExpandableBPListAdapter extends
            AbstractExpandableMeasurementListAdapter {

        /**
         * Constructor.
         * @param context
         *            the context for the widget.
         */
        public ExpandableBPListAdapter(final Context context) {
            super(context);
        }

        /**
         * Gets the child view. In this case it is an individual blood pressure
         * view item.
         * @param groupPosition
         *            the ordinal number of the parent group.
         * @param childPosition
         *            the ordinal number of the child item within a group.
         * @param isLastChild
         *            flag indicating if it is the last child item within the
         *            group.
         * @param convertView
         *            an instance of this view.
         * @param parent
         *            the parent of this view.
         * @return the prepared view for display.
         */
        public View getChildView(final int groupPosition,
                final int childPosition, final boolean isLastChild,
                final View convertView, final ViewGroup parent) {

            View returnView = convertView;

            // extendedChildrenLists is indexed like childrenLists and must hold a non-null Boolean
            // for every child. A null would fail on unboxing.
            Boolean extended =
                    (Boolean) extendedChildrenLists[groupPosition]
                            .get(childPosition);

            // With nothing to recycle, the item type is chosen only by the extended flag.
            if (returnView == null) {
                if (extended) {
                    returnView =
                            new ExtendedBPListChildItem(context,
                                    (BloodPressure) childrenLists[groupPosition]
                                            .get(childPosition));
                } else {
                    returnView =
                            new BPListChildItem(context,
                                    (BloodPressure) childrenLists[groupPosition]
                                            .get(childPosition));
                }
            } else {
                // ExtendedBPListChildItem is a subclass of BPListChildItem, so it must be tested
                // first. Reordering these branches would make every extended view match the plain
                // BPListChildItem checks.
                if (returnView instanceof ExtendedBPListChildItem && extended) {
                    ((ExtendedBPListChildItem) returnView)
                            .setMeasurement((BloodPressure) childrenLists[groupPosition]
                                    .get(childPosition));
                } else if (returnView instanceof ExtendedBPListChildItem
                        && !extended) {
                    // A recycled view of the wrong type is discarded and a new one is built, not
                    // rebound.
                    returnView =
                            new BPListChildItem(context,
                                    (BloodPressure) childrenLists[groupPosition]
                                            .get(childPosition));
                } else if (returnView instanceof BPListChildItem && !extended) {
                    ((BPListChildItem) returnView)
                            .setMeasurement((BloodPressure) childrenLists[groupPosition]
                                    .get(childPosition));

                } else if (returnView instanceof BPListChildItem && extended) {
                    returnView =
                            new ExtendedBPListChildItem(context,
                                    (BloodPressure) childrenLists[groupPosition]
                                            .get(childPosition));
                }
            }

            // A convertView of neither type is returned unchanged and is not bound to this child.
            return returnView;
        }

    }
}
