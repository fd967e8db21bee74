package res;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Layouts of the other version's entry list and settings screens.
 */
public final class AppLayouts {
    public static final int ENTRY_HEADER = R.layout.entry_header;
    public static final int ENTRY_LIST = R.layout.fragment_entry_list;
    public static final int FRAGMENT_ACTIVITY = R.layout.activity_fragment;
    public static final int activity_settings = R.layout.activity_settings;
    public static final int FILE_CHOICE = R.layout.dialog_file_choice;
}
