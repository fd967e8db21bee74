/*
 * Holds the view resource ids of the analysis screen as shared constants.
 */
package commons;

import de.nornenex.bloodpressurecompanion.R;

/**
 * View ids of the analysis screen.
 */
public final class CommonViewIds {
    /**
     * The toolbar menu action used here is the add item.
     */
    public static final int menuActionId = R.id.action_add;
    public static final int tabLayoutId = R.id.tab_layout;
    public static final int textId = R.id.text;
    public static final int timeframeSpinnerId = R.id.timeframe_spinner;
    public static final int toolbarId = R.id.toolbar;
    public static final int viewPagerId = R.id.view_pager;
}
