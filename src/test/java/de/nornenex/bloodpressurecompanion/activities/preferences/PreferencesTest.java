/*
 * Drives the preference screens through Robolectric and checks what they change elsewhere: a
 * device added and removed, a slider range, and the first day of the week. Each test changes a
 * setting through the same dialog a user would use and confirms it. It then builds a fresh
 * activity, so the stored value is read anew. The helpers tap an entry, confirm its dialog and
 * fetch the device spinner, and each one idles the main looper so queued work runs before the next
 * step.
 */
package de.nornenex.bloodpressurecompanion.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Readings;
import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.activities.BloodPressureListActivity;
import de.nornenex.bloodpressurecompanion.widgets.list.ExpandableBPListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Taps the entry at the given position of a preference screen and returns the dialog it opens. */
    private static AlertDialog tap(AddPreferencesActivity activity, int position) {
        // populateItems lays out the list rows so that performItemClick can reach the entry, and
        // idling lets the dialog show before it is fetched as the latest one.
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the setting is saved before a test builds the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Spinner deviceSpinner() {
        // A new add screen on each call, so the spinner shows the devices stored at that moment.
        return (Spinner) Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get().findViewById(R.id.deviceSpinner);
    }

    @Test
    public void aDeviceAddedInThePreferencesIsOfferedWhenAddingUntilItIsRemoved() {
        AddPreferencesActivity preferences = Robolectric.buildActivity(AddPreferencesActivity.class).setup().get();
        AlertDialog newDevice = tap(preferences, 0);
        ((EditText) newDevice.findViewById(android.R.id.edit)).setText("Cuff X");
        confirm(newDevice);

        Spinner devices = deviceSpinner();
        // Two entries, one more than before the device was added, with the new device at position
        // 1.
        assertEquals(2, devices.getCount());
        assertEquals("Cuff X", devices.getItemAtPosition(1).toString());

        // the devices category lists "Cuff X" right below the entry that adds one
        confirm(tap(preferences, 2));
        // Confirming the dialog of the device entry removes the device, so a fresh spinner is back
        // to one entry.
        assertEquals(1, deviceSpinner().getCount());
    }

    @Test
    public void aSliderRangeSetInItsDialogBecomesTheAddScreensRange() {
        AddPreferencesActivity preferences = Robolectric.buildActivity(AddPreferencesActivity.class).setup().get();
        // Position 4 opens the dialog that sets the systolic slider range.
        AlertDialog systolic = tap(preferences, 4);
        ((EditText) systolic.findViewById(R.id.numberpicker_min).findViewById(R.id.edittext_timepicker)).setText("90");
        ((EditText) systolic.findViewById(R.id.numberpicker_max).findViewById(R.id.edittext_timepicker)).setText("160");
        confirm(systolic);

        AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get();
        SeekBar seekBar = (SeekBar) add.findViewById(R.id.systolicSeekBar);
        // With a range of 90 to 160 the slider spans 160 - 90 = 70 steps, and the shown value 125
        // sits at 125 - 90 = 35.
        assertEquals(70, seekBar.getMax());
        assertEquals("125", ((EditText) add.findViewById(R.id.systolicEdit)).getText().toString());
        assertEquals(35, seekBar.getProgress());
    }

    /** Whether the list shows the reading in its first group, this week. */
    private static boolean inThisWeek(String firstDayOfWeek) {
        // Setting the value on the ListPreference stores it, so the list built next reads the
        // chosen first day.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((ListPreference) preferences.findPreference(preferences.getString(R.string.preferences_firstdayofweek_key)))
                .setValue(firstDayOfWeek);
        BloodPressureListActivity list = Robolectric.buildActivity(BloodPressureListActivity.class).setup().get();
        // Group 0 holds the readings of this week, and exactly one child there means the stored
        // reading landed in it.
        return ((ExpandableBPListView) list.findViewById(R.id.listview_bp)).getListAdapter().getChildrenCount(0) == 1;
    }

    @Test
    public void theFirstDayOfTheWeekDecidesWhichReadingsAreThisWeek() {
        // the last Sunday before today, or yesterday (a Saturday) when today is a Sunday
        Calendar reading = Calendar.getInstance();
        boolean sunday = reading.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // On a Wednesday DAY_OF_WEEK is 4, so the date moves by 1 - 4 = -3 days to the Sunday
        // before; on a Sunday it moves back one day to Saturday.
        reading.add(Calendar.DATE, sunday ? -1 : Calendar.SUNDAY - reading.get(Calendar.DAY_OF_WEEK));
        Readings.store(120, 80, 60, reading.getTime());

        // With Sunday first, that Sunday opens the current week, unless today is Sunday and the
        // reading is the Saturday before. With Monday first, the Sunday closes the previous week,
        // while yesterday's Saturday falls in the week that began on Monday.
        assertEquals(!sunday, inThisWeek(String.valueOf(Calendar.SUNDAY)));
        assertEquals(sunday, inThisWeek(String.valueOf(Calendar.MONDAY)));
    }
}
