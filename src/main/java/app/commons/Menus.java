package app.commons;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Menu of the share screen.
 */
public final class Menus {
    public static final int share = R.menu.menu_share;
}
