package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Header row of a group of measurements in the expandable list.
 */
public class MeasurementListGroupItem extends TextView {

    /**
     * Leaves room for the group indicator on the left, in dp.
     */
    private static final int INDICATOR_SPACE_DP = 40;

    public MeasurementListGroupItem(final Context context, final String groupName) {
        super(context);
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_SPACE_DP,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding / 4, 0, padding / 4);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setGroupName(groupName);
    }

    public void setGroupName(final String groupName) {
        setText(groupName);
    }
}
