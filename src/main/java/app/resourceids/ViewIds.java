/*
 * View ids used by the app's screens. The first two are fixed literals, and the rest alias
 * generated R.id entries.
 */
package app.resourceids;

import de.nornenex.bloodpressurecompanion.R;

public final class ViewIds {
    public static final int timeframeSpinnerId = 2131361794;

    public static final int pagerId = 2131361806;

    public static final int datePicker = R.id.datePicker;

    public static final int drawerLayout = R.id.drawerLayout;

    public static final int homeMenuId = R.id.menu_nav_list;

    public static final int navigationView = R.id.navigationView;

    public static final int toolbar = R.id.toolbar;
}
