/*
 * Layout resource identifiers: two fixed integers and one taken from the generated R class.
 */
package app.settings;

import de.nornenex.bloodpressurecompanion.R;

public final class LayoutIds {
    public static final int timePickerLayout = 2131492892;
    public static final int datePickerLayout = 2131492929;

    public static final int tabbedActivity = R.layout.activity_tabbed;
}
