package res;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Icons of the other version's notifications.
 */
public final class AppIcons {
    public static final int notificationIcon = R.drawable.ic_notification;
}
