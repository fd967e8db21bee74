/*
 * Drives the input screen end to end. Values are set on the wheels, spinners and text fields of
 * both tabs, and the save menu item is clicked. The tests then check the result intent, the stored
 * reading, and side effects such as the backup file and the device list. Other tests cover a round
 * trip to the device manager whose result arrives between restart and resume, sleep durations read
 * from a fake content provider, and entered state kept across stop and recreation. The helpers
 * open the details tab and answer the date dialog, idling the main looper after each step so
 * posted work finishes.
 */
package de.nornenex.bloodpressurecompanion.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;
import de.nornenex.libproject.bpcwcshared.input.gui.ManualDevicesManagerActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.backup.BackupPreferences;
import app.measurement.BloodPressureReading;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    /**
     * Fields on the second pager page exist only after switching to it and letting the looper run,
     * so tests reach those views through this helper.
     */
    private static InputActivity openWithDetailsTab(ActivityController<InputActivity> controller) {
        InputActivity input = controller.setup().get();
        ((ViewPager) input.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /**
     * The month is zero-based, as in Calendar. The dialog is taken as the latest one shown after
     * the date field is clicked.
     */
    private static void pickDate(InputActivity input, int year, int month, int day) {
        input.findViewById(R.id.textview_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewReadingComesBackWithTheValuesOfBothTabs() {
        // With one saved device, the spinner lists the placeholder at index 0 and that device at
        // index 1.
        BackupPreferences.saveDevices(RuntimeEnvironment.getApplication(), new String[]{"Cuff X"});
        // Granted so that the automatic backup can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InputActivity input = openWithDetailsTab(Robolectric.buildActivity(InputActivity.class));
        ((WheelView) input.findViewById(R.id.wheel_systolic)).setCurrentItem(135);
        ((WheelView) input.findViewById(R.id.wheel_diastolic)).setCurrentItem(85);
        ((WheelView) input.findViewById(R.id.wheel_pulse)).setCurrentItem(72);
        ((Spinner) input.findViewById(R.id.positionSpinner)).setSelection(2);
        ((Spinner) input.findViewById(R.id.measurementLocationSpinner)).setSelection(1);
        ((Spinner) input.findViewById(R.id.spinner_devices)).setSelection(1);
        ((EditText) input.findViewById(R.id.sleepHourEditText)).setText("7");
        ((EditText) input.findViewById(R.id.sleepMinutesEditText)).setText("30");
        ((EditText) input.findViewById(R.id.edittext_comment)).setText(" after a walk ");
        pickDate(input, 2024, Calendar.MARCH, 10);
        // The action_settings item saves the reading and finishes the screen with a result.
        shadowOf(input).clickMenuItem(R.id.action_settings);

        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // The result carries the saved reading as a serializable extra under measurement.
        BloodPressureReading reading = (BloodPressureReading) shadowOf(input).getResultIntent().getSerializableExtra("measurement");
        assertEquals("135/85/72", reading.formatFull());
        // Spinner selections 2 and 1 are expected to map to these position and location codes.
        assertEquals("SI", reading.getPosition());
        assertEquals("RA", reading.getLocation());
        assertEquals("Cuff X", reading.getDevice());
        // Seven hours and 30 minutes give 7 + 30/60 = 7.5 hours.
        assertEquals(7.5, reading.getDuration(), 0.001);
        // Surrounding spaces of the comment are trimmed when it is saved.
        assertEquals("after a walk", reading.getComment());
        Calendar day = Calendar.getInstance();
        day.setTime(reading.getDate());
        assertEquals(10, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        // Matching id and date show that the stored row and the returned reading are the same
        // record.
        BloodPressureReading stored = OtherReadings.stored().get(0);
        assertEquals(reading.getId(), stored.getId());
        assertEquals(reading.getDate(), stored.getDate());
        assertEquals("Cuff X", stored.getDevice());

        // auto backup is on: the reading is backed up into the backup folder, and the screen closes
        assertTrue(input.isFinishing());
        // The backup folder comes from the preferences, and list() returns null until that folder
        // exists.
        java.io.File folder = new java.io.File(BackupPreferences.getBackupDirectory(input,
                android.preference.PreferenceManager.getDefaultSharedPreferences(input)));
        // The backup is written asynchronously, so the loop advances the looper in 10 ms steps, up
        // to 500 times, until a file appears.
        for (int i = 0; i < 500 && (folder.list() == null || folder.list().length == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(folder.list()[0].endsWith(".bpc"));
    }

    @Test
    public void aTripToTheDevicesManagerKeepsWhatWasEnteredAndTheDevicesItLeft() {
        // The only device is the one chosen below and then deleted in the manager.
        BackupPreferences.saveDevices(RuntimeEnvironment.getApplication(), new String[]{"Cuff X"});
        ActivityController<InputActivity> controller = Robolectric.buildActivity(InputActivity.class);
        InputActivity input = openWithDetailsTab(controller);
        ((WheelView) input.findViewById(R.id.wheel_systolic)).setCurrentItem(131);
        ((WheelView) input.findViewById(R.id.wheel_diastolic)).setCurrentItem(84);
        ((WheelView) input.findViewById(R.id.wheel_pulse)).setCurrentItem(66);
        ((Spinner) input.findViewById(R.id.positionSpinner)).setSelection(2);
        ((Spinner) input.findViewById(R.id.spinner_devices)).setSelection(1);
        ((EditText) input.findViewById(R.id.sleepHourEditText)).setText("6");
        ((EditText) input.findViewById(R.id.sleepMinutesEditText)).setText("45");
        ((EditText) input.findViewById(R.id.edittext_comment)).setText("before the trip");
        pickDate(input, 2025, Calendar.JANUARY, 10);
        // The time dialog is answered the same way as the date dialog, here setting 6:50.
        input.findViewById(R.id.textview_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(6, 50);
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        input.findViewById(R.id.imageview_edit_devices).performClick();
        // The screen starts the manager for a result. This intent is reused to build the manager
        // and later to deliver its result.
        Intent manage = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(ManualDevicesManagerActivity.class.getName(), manage.getComponent().getClassName());
        // Pausing and stopping mirror the input screen going to the background while the manager
        // is shown.
        controller.pause().stop();

        // the manager adds "Boso Medicus" and removes "Cuff X", the device that was chosen
        ManualDevicesManagerActivity manager = Robolectric.buildActivity(ManualDevicesManagerActivity.class, manage).setup().get();
        // The floating button opens a dialog for a new device name.
        manager.findViewById(R.id.fab_add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText_device)).setText("Boso Medicus");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = manager.findViewById(R.id.listView_devices);
        // The new device is listed first, so the earlier device sits at index 1.
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("Cuff X", devices.getAdapter().getItem(1));
        // A long press on the earlier device asks for confirmation, and the positive button
        // removes it.
        devices.getOnItemLongClickListener().onItemLongClick(devices, devices.getAdapter().getView(1, null, devices), 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, devices.getAdapter().getCount());
        // Up navigation finishes the manager with RESULT_OK.
        assertTrue(shadowOf(manager).clickMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

        // back on the input screen, as Android returns to it
        controller.restart();
        // The result is delivered after restart and before resume, the order Android uses when it
        // returns to an activity.
        shadowOf(input).receiveResult(manage, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner device = input.findViewById(R.id.spinner_devices);
        assertEquals(2, device.getAdapter().getCount());
        assertEquals("Boso Medicus", device.getAdapter().getItem(1));
        // The chosen device no longer exists, so the selection falls back to the placeholder.
        assertEquals("-", device.getSelectedItem());
        // The wheels keep the values entered before the trip.
        assertEquals(131, ((WheelView) input.findViewById(R.id.wheel_systolic)).getCurrentItem());

        shadowOf(input).clickMenuItem(R.id.action_settings);
        BloodPressureReading stored = OtherReadings.stored().get(0);
        assertEquals("131/84/66", stored.formatFull());
        assertEquals("SI", stored.getPosition());
        assertEquals("-", stored.getDevice());
        // Six hours and 45 minutes give 6 + 45/60 = 6.75 hours.
        assertEquals(6.75, stored.getDuration(), 0.001);
        assertEquals("before the trip", stored.getComment());
        Calendar time = Calendar.getInstance();
        time.setTime(stored.getDate());
        assertEquals(10, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, time.get(Calendar.MONTH));
        assertEquals(2025, time.get(Calendar.YEAR));
        assertEquals(6, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(50, time.get(Calendar.MINUTE));
        // The saved device list now holds only the added name.
        assertArrayEquals(new String[]{"Boso Medicus"}, BackupPreferences.loadSortedDevices(input));
    }

    /** Sleep as Android's records: one sleep that ended half an hour ago, seven and a half hours long. */
    public static class SleepRecords extends android.content.ContentProvider {
        /**
         * Serves one row whatever the query: a sleep that ended 30 minutes before now and started
         * 450 minutes (7.5 hours) before its end. The input screen is expected to show this as 7
         * and 30.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] arguments, String order) {
            android.database.MatrixCursor records = new android.database.MatrixCursor(new String[]{"startTime", "toTime"});
            long end = System.currentTimeMillis() - 30 * 60000L;
            records.addRow(new Object[]{end - 450 * 60000L, end});
            return records;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    @Test
    public void aNewReadingTakesTheSleepOfSleepAsAndroidAndAnEditThatLeavesTheSleepAloneKeepsIt() {
        // Registers the fake provider under the authority the input screen queries for sleep
        // records.
        Robolectric.buildContentProvider(SleepRecords.class).create("com.urbandroid.sleep.history");
        InputActivity first = Robolectric.buildActivity(InputActivity.class).setup().get();
        // A new reading takes its sleep from the provider's row, 7 h 30 min.
        assertEquals("7", ((EditText) first.findViewById(R.id.sleepHourEditText)).getText().toString());
        assertEquals("30", ((EditText) first.findViewById(R.id.sleepMinutesEditText)).getText().toString());

        // The stored reading has its own sleep of 7 h 20 min, which differs from the provider's,
        // so the test can tell which source the edit screen uses.
        BloodPressureReading slept = OtherReadings.reading(165, 95, 70, new java.util.Date(1710061200000L));
        slept.setDuration(7, 20);
        OtherReadings.store(slept);
        // Passing the stored reading under this extra opens the screen in edit mode.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class)
                .putExtra("de.nornenex.measurement.edit", OtherReadings.stored().get(0));
        InputActivity input = Robolectric.buildActivity(InputActivity.class, edit).setup().get();
        // In edit mode the screen shows the reading's own sleep, not the provider's.
        assertEquals("7", ((EditText) input.findViewById(R.id.sleepHourEditText)).getText().toString());
        assertEquals("20", ((EditText) input.findViewById(R.id.sleepMinutesEditText)).getText().toString());
        ((WheelView) input.findViewById(R.id.wheel_systolic)).setCurrentItem(158);
        shadowOf(input).clickMenuItem(R.id.action_settings);

        List<BloodPressureReading> stored = OtherReadings.stored();
        // Saving an edit replaces the reading rather than adding a second one.
        assertEquals(1, stored.size());
        assertEquals(158, stored.get(0).getSystolic());
        // The kept duration is 7 + 20/60, about 7.333 hours.
        assertEquals(7 + 20 / 60.0, stored.get(0).getDuration(), 0.0001);
    }

    @Test
    public void whatWasEnteredStaysWhenTheScreenComesBack() {
        ActivityController<InputActivity> controller = Robolectric.buildActivity(InputActivity.class);
        InputActivity input = openWithDetailsTab(controller);
        ((WheelView) input.findViewById(R.id.wheel_systolic)).setCurrentItem(131);
        ((EditText) input.findViewById(R.id.edittext_comment)).setText("before a call");
        // Stop and restart keep the same activity instance, and the entered values must survive
        // without being reset on start or resume.
        controller.pause().stop().restart().start().resume();
        assertEquals(131, ((WheelView) input.findViewById(R.id.wheel_systolic)).getCurrentItem());
        assertEquals("before a call", ((EditText) input.findViewById(R.id.edittext_comment)).getText().toString());
    }

    @Test
    public void dialogsOpenWhenTheScreenIsRecreatedCloseOrStillAddTheirDevice() {
        ActivityController<InputActivity> controller = Robolectric.buildActivity(InputActivity.class);
        // The date dialog is left open while the screen is recreated, and afterwards the time
        // dialog gets the same treatment.
        openWithDetailsTab(controller).findViewById(R.id.textview_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.textview_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither picker is restored as a framework dialog fragment after recreation.
        assertTrue(controller.get().getFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof android.app.DialogFragment));

        // The manager is given an empty reading under the measurement extra.
        ActivityController<ManualDevicesManagerActivity> manager = Robolectric.buildActivity(ManualDevicesManagerActivity.class,
                new Intent().putExtra("measurement", new BloodPressureReading())).setup();
        manager.get().findViewById(R.id.fab_add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This time the add dialog stays open across recreation. The latest dialog is then the one
        // on the new instance, and confirming it must still add the device.
        manager.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText_device)).setText("Cuff Y");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no saved devices, the new name is the only entry, at index 0.
        assertEquals("Cuff Y", ((ListView) manager.get().findViewById(R.id.listView_devices)).getAdapter().getItem(0));
    }
}
