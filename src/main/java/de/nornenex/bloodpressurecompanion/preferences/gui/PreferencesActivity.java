/*
 * Shows the preference screen in frameLayout_fragment. When the start intent has
 * SHOW_DROPBOX_FRAGMENT set to true, the Dropbox settings are placed over it as a back stack
 * entry, so Back leads to the main preferences.
 */
package de.nornenex.bloodpressurecompanion.preferences.gui;

import android.os.Bundle;

import app.preferences.DropboxSettingsFragment;
import app.backup.settings.BaseSettingsActivity;
import de.nornenex.bloodpressurecompanion.R;

public class PreferencesActivity extends BaseSettingsActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragments itself, so they are added only
        // on first creation; this avoids replacing the restored ones.
        if (savedInstanceState == null) {
            getFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout_fragment, new PreferencesFragment())
                .commit();

            if (getIntent()
                    .getBooleanExtra("SHOW_DROPBOX_FRAGMENT", false))
            {
                // Placed after the main fragment and added to the back stack, so the main
                // preferences stay underneath it.
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout_fragment, new DropboxSettingsFragment())
                    .addToBackStack(null)
                    .commit();
            }
        }
    }


}
