/*
 * Loads the settings screen from an XML resource and attaches click handlers to four preferences,
 * each found by a key held in a string resource. The handlers open an email composer, the store
 * listing, a store search and the about screen. Each handler returns true to mark the click as
 * handled.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import de.nornenex.libproject.sharedresources.AboutActivity;

public abstract class SettingsFragment extends PreferenceFragment {

    private boolean sendEmail(Preference preference) {
        // ACTION_SENDTO with a bare mailto: URI restricts the choice to email apps; recipient and
        // subject go in as extras.
        final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.emailSubject));
        startActivity(intent);

        return true;
    }

    private boolean openStoreListing(Preference preference) {
        startActivity(new Intent(Intent.ACTION_VIEW)
                              .setData(Uri.parse("market://details?id=" + getString(StringIds.storeAppId))));
        return true;
    }

    private boolean showAbout(Preference preference) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(PreferenceIds.preferencesXml);

        // Each findPreference result is used directly, so every key must exist in the loaded XML.
        findPreference(getString(StringIds.emailPreferenceKey))
                .setOnPreferenceClickListener(this::sendEmail);

        findPreference(getString(StringIds.storePreferenceKey))
                .setOnPreferenceClickListener(this::openStoreListing);

        findPreference(getString(StringIds.publisherPreferenceKey))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public synchronized boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                                .setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
                        startActivity(intent);
                        return true;
                    }
                });

        // Add custom about activity
        findPreference(getString(StringIds.aboutPreferenceKey))
                .setOnPreferenceClickListener(this::showAbout);
    }

}
