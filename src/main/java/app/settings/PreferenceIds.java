/*
 * Resource identifier of the preferences XML that SettingsFragment loads.
 */
package app.settings;

public final class PreferenceIds {
    public static final int preferencesXml = 2131886083;
}
