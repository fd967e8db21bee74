/*
 * Holds the layout resource ids of the analysis screen as shared constants.
 */
package commons;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Layouts of the analysis screen.
 */
public final class CommonLayoutIds {
    public static final int analysisLayoutId = R.layout.activity_analysis_tabs;
    public static final int listItemLayoutId = R.layout.list_item_text;
}
