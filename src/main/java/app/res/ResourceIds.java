package app.res;

import de.nornenex.bloodpressurecompanion.R;

/**
 * View and menu ids of the tabbed input screen.
 */
public final class ResourceIds {
    public static final int close = R.id.action_close;
    public static final int pager = R.id.view_pager;
    public static final int save = R.id.action_settings;
    public static final int tabs = R.id.tab_layout;
}
