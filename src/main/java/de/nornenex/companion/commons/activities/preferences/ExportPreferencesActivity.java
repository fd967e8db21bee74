package de.nornenex.companion.commons.activities.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.nornenex.companion.commons.R;

/**
 * Preferences of the export, such as the paper size of PDF documents.
 */
@SuppressWarnings("deprecation")
public class ExportPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_export);
    }
}
