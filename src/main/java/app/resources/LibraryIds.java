/*
 * Names the devices manager's view ids as constants: the device text field, the add button and the
 * devices list.
 */
package app.resources;

import de.nornenex.bloodpressurecompanion.R;

/**
 * View ids of the devices manager.
 */
public final class LibraryIds {
    public static final int editText_device = R.id.editText_device;
    public static final int fab_add_device = R.id.fab_add_device;
    public static final int listView_devices = R.id.listView_devices;
}
