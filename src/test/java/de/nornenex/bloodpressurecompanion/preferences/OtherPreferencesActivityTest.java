/*
 * Robolectric tests for the settings activity. They cover opening each sub-screen through its
 * preference's listener, the times-of-day starts and which period a reading counts in, backup and
 * restore on the advanced screen, the MQTT check on leaving through Up, and restore dialogs across
 * activity recreation. shown() flushes fragment transactions and the main looper before reading
 * the fragment in frameLayout_fragment, so open() returns the screen that the click swapped in.
 * Backup and restore run off the main thread. The tests therefore poll with short sleeps and
 * looper idles, up to a bound, until the state they expect appears.
 */
package de.nornenex.bloodpressurecompanion.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.preferences.gui.PreferencesActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.backup.settings.MqttSettingsFragment;
import app.preferences.AdvancedSettingsFragment;
import app.preferences.DropboxSettingsFragment;
import app.preferences.ReminderTimes;
import app.preferences.TimesOfDayFragment;
import app.stats.PeriodStats;
import storage.MeasurementDatabase;

@RunWith(RobolectricTestRunner.class)
public class OtherPreferencesActivityTest {

    /**
     * executePendingTransactions commits any pending replace at once. Idling the main looper then
     * runs whatever the new fragment posted.
     */
    private static Fragment shown(PreferencesActivity settings) {
        settings.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getFragmentManager().findFragmentById(R.id.frameLayout_fragment);
    }

    /**
     * key is the string resource holding the preference key. The listener is called directly
     * instead of clicking a view, and the fragment that replaced the main screen is returned.
     */
    private static Fragment open(PreferencesActivity settings, int key) {
        PreferenceFragment main = (PreferenceFragment) shown(settings);
        Preference entry = main.findPreference(settings.getString(key));
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        return shown(settings);
    }

    private static PreferencesActivity settings() {
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /**
     * Searches the view tree depth first and returns the first TimePicker, or null if none is
     * found. The loop re-checks instanceof on each pass, so a leaf view ends it at once.
     */
    private static TimePicker picker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachEntryOpensItsScreenAndBackReturns() {
        PreferencesActivity settings = settings();
        assertTrue(open(settings, R.string.preferences_timesofday_key) instanceof TimesOfDayFragment);
        // Pops back to the main screen, because open() casts the shown fragment to the main
        // PreferenceFragment.
        settings.getFragmentManager().popBackStackImmediate();
        assertTrue(open(settings, R.string.preferences_experimental_key) instanceof MqttSettingsFragment);
        settings.getFragmentManager().popBackStackImmediate();
        assertTrue(open(settings, R.string.preferences_dropbox_key) instanceof DropboxSettingsFragment);
        settings.getFragmentManager().popBackStackImmediate();
        assertTrue(open(settings, R.string.preferences_advanced_key) instanceof AdvancedSettingsFragment);

        // With this extra the activity opens straight on the Dropbox screen.
        PreferencesActivity dropbox = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("SHOW_DROPBOX_FRAGMENT", true)).setup().get();
        DropboxSettingsFragment screen = (DropboxSettingsFragment) shown(dropbox);
        assertEquals("Link Dropbox", screen.findPreference(dropbox.getString(R.string.pref_key_dropbox_link)).getTitle().toString());
        // While no account is linked, the sync and linked entries are disabled.
        assertFalse(screen.findPreference(dropbox.getString(R.string.pref_key_dropbox_sync)).isEnabled());
        assertFalse(screen.findPreference(dropbox.getString(R.string.pref_key_dropbox_linked)).isEnabled());
        Preference link = screen.findPreference(dropbox.getString(R.string.pref_key_dropbox_link));
        link.getOnPreferenceClickListener().onPreferenceClick(link);
        // Clicking link starts the Dropbox SDK's auth activity.
        assertEquals("com.dropbox.core.android.AuthActivity", shadowOf(dropbox).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Swaps U+202F, a narrow no-break space that time formatting can put before AM or PM, for a
     * plain space so the expected strings use ordinary spaces.
     */
    private static String summary(PreferenceFragment screen, int key) {
        return screen.findPreference(screen.getString(key)).getSummary().toString().replace('\u202f', ' ');
    }

    @Test
    public void theTimesOfDayShowTheStartsInUseAndAStartSetUnderAnyTimeZoneMovesAReading() {
        // Saves the default zone so the finally block can restore it. Otherwise later tests would
        // run under Berlin time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar sixAndThirtySeconds = Calendar.getInstance();
            sixAndThirtySeconds.set(2024, Calendar.MARCH, 10, 6, 0, 30);
            PeriodStats before = new PeriodStats(RuntimeEnvironment.getApplication(),
                    Arrays.asList(OtherReadings.reading(120, 80, 60, sixAndThirtySeconds.getTime())));
            // With the default starts, a reading at 06:00:30 counts in period 1 and not in period
            // 2.
            assertEquals(1, before.getTotalCount(1));
            assertEquals(0, before.getTotalCount(2));

            PreferencesActivity settings = settings();
            TimesOfDayFragment times = (TimesOfDayFragment) open(settings, R.string.preferences_timesofday_key);
            assertEquals("7:00 AM", summary(times, R.string.preferences_morning_key));
            assertEquals("1:00 PM", summary(times, R.string.preferences_afternoon_key));
            assertEquals("7:00 PM", summary(times, R.string.preferences_evening_key));
            assertEquals("12:00 AM", summary(times, R.string.preferences_night_key));

            // Clicking the preference opens its time dialog.
            times.findPreference(settings.getString(R.string.preferences_morning_key)).performClick(times.getPreferenceScreen());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The picker has no id to look up, so it is found by searching the dialog's decor
            // view.
            TimePicker time = picker(dialog.getWindow().getDecorView());
            assertEquals(7, time.getHour());
            assertEquals(0, time.getMinute());
            // Moving the morning start from 7:00 to 6:00 puts 06:00:30 after it.
            time.setHour(6);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("6:00 AM", summary(times, R.string.preferences_morning_key));
            // The start is stored as milliseconds after midnight: 6 × 3,600,000 = 21,600,000 for
            // 6:00.
            assertEquals(6 * 3600000L, ReminderTimes.getMorningTime(settings));

            PeriodStats after = new PeriodStats(RuntimeEnvironment.getApplication(),
                    Arrays.asList(OtherReadings.reading(120, 80, 60, sixAndThirtySeconds.getTime())));
            // The same instant now moves from period 1 to period 2.
            assertEquals(0, after.getTotalCount(1));
            assertEquals(1, after.getTotalCount(2));

            // the screen opened again shows the stored start
            settings.getFragmentManager().popBackStackImmediate();
            times = (TimesOfDayFragment) open(settings, R.string.preferences_timesofday_key);
            assertEquals("6:00 AM", summary(times, R.string.preferences_morning_key));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aBackupFromTheSettingsRestoresTheReadingsIntoAnEmptyDatabase() throws InterruptedException {
        // Backups are written to external storage, so the permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The two timestamps are 86,400,000 ms apart, with the 140/90 reading later.
        OtherReadings.store(120, 80, 60, new java.util.Date(1710061200000L));
        OtherReadings.store(140, 90, 70, new java.util.Date(1710147600000L));
        PreferencesActivity settings = settings();
        AdvancedSettingsFragment backups = (AdvancedSettingsFragment) open(settings, R.string.preferences_advanced_key);
        Preference backup = backups.findPreference(settings.getString(R.string.pref_key_backup_now));
        // Backup runs in the background. Restore is only enabled once a backup exists to offer.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        Preference restore = backups.findPreference(settings.getString(R.string.pref_key_backup_restore));
        // Polls up to 500 times at 10 ms, about five seconds, running main-looper work each time.
        for (int i = 0; i < 500 && !restore.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(restore.getSummary().toString().startsWith("Restore the backup of "));

        // Deletes the readings straight through the database so the restore fills an empty one.
        MeasurementDatabase db = new MeasurementDatabase(RuntimeEnvironment.getApplication());
        for (app.measurement.BloodPressureReading reading : OtherReadings.stored()) {
            db.delete(reading);
        }
        db.close();
        assertEquals(0, OtherReadings.stored().size());
        // Restore also runs in the background. The loop waits until both readings are back or 500
        // tries pass.
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        for (int i = 0; i < 500 && OtherReadings.stored().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, OtherReadings.stored().size());
        // The later reading comes back second, with all three values.
        assertEquals("140/90/70", OtherReadings.stored().get(1).formatFull());

        // restoring again finds both readings stored and keeps them
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        // There is no state change to poll for, so the loop just waits about a second before
        // counting.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, OtherReadings.stored().size());
    }

    @Test
    public void leavingThroughUpChecksTheMqttSettingsAsBackDoes() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the activity sees MQTT as enabled.
        prefs.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_mqtt_enabled), true).commit();
        PreferencesActivity settings = settings();
        // clickMenuItem returns whether the item was handled. android.R.id.home is the Up button.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        // The default of true means this passes only if the key is now stored as false.
        assertFalse(prefs.getBoolean(settings.getString(R.string.pref_key_mqtt_enabled), true));
    }

    /**
     * Each round sleeps 10 ms so background threads can advance, then runs the queued main-looper
     * tasks.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void restoreWaitsForTheListingAndItsDialogsCloseWhenTheScreenIsRecreated() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OtherReadings.store(120, 80, 60, new java.util.Date(1710061200000L));
        AdvancedSettingsFragment backups = (AdvancedSettingsFragment) open(settings(), R.string.preferences_advanced_key);
        Preference backup = backups.findPreference(backups.getString(R.string.pref_key_backup_now));
        // The backup folder as the app derives it from the default preferences.
        java.io.File folder = new java.io.File(app.backup.BackupPreferences.getBackupDirectory(backups.getActivity(),
                android.preference.PreferenceManager.getDefaultSharedPreferences(backups.getActivity())));
        // Makes two backups. Each round waits until the folder holds that many files.
        for (int made = 1; made <= 2; made++) {
            backup.getOnPreferenceClickListener().onPreferenceClick(backup);
            // folder.list() returns null while the folder does not exist yet.
            for (int i = 0; i < 500 && (folder.list() == null || folder.list().length < made); i++) {
                idle(1);
            }
            Thread.sleep(2);
        }

        // while the listing runs, restore is off
        java.util.List<Runnable> queued = new java.util.ArrayList<>();
        // Paused AsyncTasks now go into queued instead of running, so the backup listing cannot
        // finish.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(queued::add);
        org.robolectric.android.controller.ActivityController<PreferencesActivity> controller =
                Robolectric.buildActivity(PreferencesActivity.class).setup();
        backups = (AdvancedSettingsFragment) open(controller.get(), R.string.preferences_advanced_key);
        Preference restore = backups.findPreference(backups.getString(R.string.pref_key_backup_restore));
        // Restore stays disabled while the listing is pending.
        assertFalse(restore.isEnabled());
        // Resets the executor before running the queued tasks, so tasks started later run
        // normally.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        queued.forEach(Runnable::run);
        idle(5);
        assertTrue(restore.isEnabled());

        // the choice of two backups, then its answer, each recreated with the screen
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity must drop the choice dialog tagged "restore" rather than bring
        // it back.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, controller.get().getFragmentManager().findFragmentByTag("restore"));
        backups = (AdvancedSettingsFragment) shown(controller.get());
        // Calls restoreBackup directly with the first file, which skips the choice dialog.
        backups.restoreBackup(folder.listFiles()[0]);
        // Waits for the results dialog before recreating the activity again.
        for (int i = 0; i < 500 && controller.get().getFragmentManager().findFragmentByTag("restore results") == null; i++) {
            idle(1);
        }
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, controller.get().getFragmentManager().findFragmentByTag("restore results"));
    }
}
