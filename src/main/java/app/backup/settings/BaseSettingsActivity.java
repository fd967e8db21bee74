/*
 * Base settings screen that installs a toolbar with an Up arrow and, when the user leaves, checks
 * the MQTT forwarding settings kept in the default shared preferences. onBackPressed reads the
 * forwarding switch through BackupPreferences, tests port, server and topic for emptiness and the
 * server for an absolute URI, and on a failure stores the switch as off before finishing. Up from
 * the toolbar first pops the fragment back stack and only goes through the same check once that
 * stack is empty.
 */
package app.backup.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.backup.BackupPreferences;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class BaseSettingsActivity extends AppCompatActivity {

    /**
     * Only the forwarding switch is cleared; the port, server and topic values stay stored so the
     * user can correct them later.
     */
    private void disableMqttForwarding(SharedPreferences preferences) {
        // commit() writes synchronously, so the switch is stored before the activity closes.
        preferences.edit().putBoolean(getString(AppStrings.MQTT_ENABLED_KEY), false).commit();
    }

    /**
     * When MQTT forwarding is on, required values are checked. Each failure shows a toast and
     * turns forwarding off. Navigation is never blocked.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (BackupPreferences.isMqttEnabled(this, preferences)) {
            // The chain stops at the first empty value, so it shows one toast at most; for
            // example, an empty port plus an empty topic shows only the missing-port message.
            if (BackupPreferences.getMqttPort(this, preferences).isEmpty()) {
                Toast.makeText(this, AppStrings.error_missing_port, Toast.LENGTH_LONG).show();
                disableMqttForwarding(preferences);
            } else if (BackupPreferences.getMqttServer(this, preferences).isEmpty()) {
                Toast.makeText(this, AppStrings.error_missing_uri, Toast.LENGTH_LONG).show();
                disableMqttForwarding(preferences);
            } else if (BackupPreferences.getMqttServer(this, preferences).isEmpty()) {
                Toast.makeText(this, AppStrings.error_missing_uri, Toast.LENGTH_LONG).show();
                disableMqttForwarding(preferences);
            } else if (BackupPreferences.getMqttTopic(this, preferences).isEmpty()) {
                Toast.makeText(this, AppStrings.error_missing_topic, Toast.LENGTH_LONG).show();
                disableMqttForwarding(preferences);
            }

            try {
                // This parse runs no matter which branch above ran. A bare name with no scheme,
                // such as mqtt-host, parses without error but is not absolute, so it takes the
                // first failure path.
                URI uri = new URI(BackupPreferences.getMqttServer(this, preferences));
                if (!uri.isAbsolute()) {
                    Toast.makeText(this, AppStrings.error_invalid_uri, Toast.LENGTH_LONG).show();
                    Log.e(getClass().getSimpleName(), "Given URI is not absolute: " +
                            BackupPreferences.getMqttServer(this, preferences));
                    disableMqttForwarding(preferences);
                }
            } catch (URISyntaxException e) {
                Toast.makeText(this, AppStrings.error_invalid_uri, Toast.LENGTH_LONG).show();
                Log.e(getClass().getSimpleName(), "Given URI is not valid: " +
                        BackupPreferences.getMqttServer(this, preferences));
                disableMqttForwarding(preferences);
            }
        }

        // Runs last, so the toasts and the commit happen before the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_settings);

        // The toolbar is installed first because getSupportActionBar() is dereferenced right after
        // it.
        setSupportActionBar((Toolbar) findViewById(AppIds.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Each press of the Up arrow undoes one nested settings screen on the platform
            // fragment back stack.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                // Leaving through Up is checked like leaving through Back.
                onBackPressed();
            }
            // Returning true marks Up as handled, so the default handling does not run as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
