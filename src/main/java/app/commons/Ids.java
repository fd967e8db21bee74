/*
 * Collects the share screen's R.id values as named constants: the close and share menu items, the
 * text field and three template ids.
 */
package app.commons;

import de.nornenex.bloodpressurecompanion.R;

/**
 * View and menu ids of the share screen.
 */
public final class Ids {
    public static final int menu_close = R.id.menu_close;
    public static final int menu_share = R.id.menu_share;
    public static final int share_text = R.id.share_text;
    public static final int template_one = R.id.template_one;
    public static final int template_two = R.id.template_two;
    public static final int template_three = R.id.template_three;
}
