package res;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Preference screens of the other version.
 */
public final class AppXml {
    /**
     * The experimental preferences screen is reached under the MQTT_SETTINGS name.
     */
    public static final int MQTT_SETTINGS = R.xml.preferences_experimental;
    public static final int BACKUP_PREFERENCES = R.xml.preferences_backup;
    public static final int dropbox_preferences = R.xml.preferences_dropbox;
}
