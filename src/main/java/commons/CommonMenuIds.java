package commons;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Menu of the analysis screen.
 */
public final class CommonMenuIds {
    public static final int analysisMenuId = R.menu.menu_analysis;
}
