/*
 * Names the devices manager's layouts as constants: the manager screen, one device list row and
 * the add-device dialog.
 */
package app.resources;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Layouts of the devices manager.
 */
public final class LibraryLayouts {
    public static final int activity_manual_devices_manager = R.layout.activity_manual_devices_manager;
    public static final int device_list_item = R.layout.device_list_item;
    public static final int dialog_add_device = R.layout.dialog_add_device;
}
