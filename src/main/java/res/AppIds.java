/*
 * Gives names to view ids from the generated R class. TOOLBAR and toolbar hold the same id,
 * R.id.toolbar, so code may use either name.
 */
package res;

import de.nornenex.bloodpressurecompanion.R;

/**
 * View ids of the other version's entry list and settings screens.
 */
public final class AppIds {
    public static final int ADD_BUTTON = R.id.fab_add;
    public static final int EMPTY_CARD = R.id.empty_card;
    public static final int ENTRY_LIST = R.id.entry_list;
    public static final int FRAGMENT_CONTAINER = R.id.frameLayout_fragment;
    public static final int HEADER_TEXT = R.id.header_text;
    public static final int TOOLBAR = R.id.toolbar;
    public static final int toolbar = R.id.toolbar;
    public static final int RADIO_GROUP = R.id.radio_group;
}
