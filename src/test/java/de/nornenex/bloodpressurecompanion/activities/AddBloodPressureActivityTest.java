/*
 * Robolectric tests of AddBloodPressureActivity. They type values into the systolic, diastolic and
 * pulse fields, press the add button and check what Readings.stored() returns. They cover new and
 * edited readings with their details, the confirmation when systolic is not above diastolic, the
 * rating prompt on the tenth save, the add button's enabled state, values carried over from the
 * last reading, and setting a field by touching its slider.
 */
package de.nornenex.bloodpressurecompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Readings;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddBloodPressureActivityTest {

    /**
     * A null intent opens the screen for a new reading. The three values are only typed in;
     * nothing is saved until the add button is clicked.
     */
    private static AddBloodPressureActivity enter(Intent intent, String sys, String dia, String pulse) {
        AddBloodPressureActivity activity = Robolectric.buildActivity(AddBloodPressureActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.systolicEdit)).setText(sys);
        ((EditText) activity.findViewById(R.id.diastolicEdit)).setText(dia);
        ((EditText) activity.findViewById(R.id.pulseEdit)).setText(pulse);
        return activity;
    }

    @Test
    public void addsReadingsWithTheirDetails() {
        AddBloodPressureActivity activity = enter(null, "135", "85", "72");
        ((Spinner) activity.findViewById(R.id.positionSpinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.measurementLocationSpinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.sleepHourEditText)).setText("7");
        ((EditText) activity.findViewById(R.id.sleepMinutesEditText)).setText("30");
        ((EditText) activity.findViewById(R.id.commentEditText)).setText("after a walk");
        // Saving a valid reading finishes the activity, which is what isFinishing confirms.
        activity.findViewById(R.id.button_addbp).performClick();
        assertTrue(activity.isFinishing());

        // the second reading starts from the first one's values
        AddBloodPressureActivity second = enter(null, "121", "79", "64");
        second.findViewById(R.id.button_addbp).performClick();

        List<BloodPressure> readings = Readings.stored();
        assertEquals(2, readings.size());
        // The test does not rely on list order, so it picks the first reading by its systolic
        // value and the other one by elimination.
        BloodPressure first = readings.get(0).getSystolic() == 135 ? readings.get(0) : readings.get(1);
        assertEquals(85, first.getDiastolic());
        assertEquals(72.0, first.getPulseRate(), 0.0);
        // Position spinner index 2 is stored as "SI" and location index 1 as "RA". The edit test
        // uses the same index-to-code mapping.
        assertEquals("SI", first.getPosition());
        assertEquals("RA", first.getLocationOfMeasurement());
        // Sleep of 7 hours and 30 minutes is stored as 7 + 30/60 = 7.5.
        assertEquals(7.5, first.getSleepStatus(), 0.001);
        assertEquals("after a walk", first.getComment());
        assertEquals("-", first.getDevice());
        BloodPressure other = readings.get(0) == first ? readings.get(1) : readings.get(0);
        assertEquals("121/79 mmHg", other.getFormattedBloodPressureWithoutPulse());
        // The second reading left the sleep fields empty, so it is stored with NO_SLEEP.
        assertEquals(BloodPressure.NO_SLEEP, other.getSleepStatus(), 0.0);
    }

    @Test
    public void editingChangesThatReadingOnly() {
        // The two times differ by 10 ms, so in ascending order the systolic-130 reading comes
        // first and is the one edited.
        Readings.store(130, 80, 60, new Date(1700000000130L));
        Readings.store(140, 80, 60, new Date(1700000000140L));
        BloodPressure toEdit = Readings.stored().get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBloodPressureActivity.class);
        // The reading to change is handed over as an extra under this key; without it the screen
        // would add a new reading.
        intent.putExtra("de.nornenex.measurement.edit", toEdit);
        AddBloodPressureActivity activity = Robolectric.buildActivity(AddBloodPressureActivity.class, intent).setup().get();
        assertEquals("130", ((EditText) activity.findViewById(R.id.systolicEdit)).getText().toString());
        // The stored position "SI" shows up as spinner index 2 when the form is prefilled.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.positionSpinner)).getSelectedItemPosition());
        ((EditText) activity.findViewById(R.id.systolicEdit)).setText("150");
        activity.findViewById(R.id.button_addbp).performClick();

        List<BloodPressure> readings = Readings.stored();
        // Editing updates the row in place: the count stays 2, the database id is kept, location
        // and position are unchanged, and the 140 reading is untouched.
        assertEquals(2, readings.size());
        assertEquals(150, readings.get(0).getSystolic());
        assertEquals(toEdit.getDatabaseId(), readings.get(0).getDatabaseId());
        assertEquals("LA", readings.get(0).getLocationOfMeasurement());
        assertEquals("SI", readings.get(0).getPosition());
        assertEquals(140, readings.get(1).getSystolic());
    }

    @Test
    public void systolicNotAboveDiastolicAsksFirst() {
        // Systolic 80 is not above diastolic 90, so clicking add shows a dialog and stores nothing
        // until the user confirms.
        AddBloodPressureActivity activity = enter(null, "80", "90", "70");
        activity.findViewById(R.id.button_addbp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(Readings.stored().isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the reading is
        // saved before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, Readings.stored().get(0).getSystolic());
    }

    @Test
    public void everyTenthSaveAsksForARating() {
        // The counter starts at 9, so this save is the tenth. It stores the reading but shows a
        // rating dialog instead of finishing. The key must match the preference key the activity
        // reads, exactly as written.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("de.nornenex.bloobpressurecompanion.bloodpressure.add.count", 9).commit();
        AddBloodPressureActivity activity = enter(null, "120", "80", "70");
        activity.findViewById(R.id.button_addbp).performClick();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(1, Readings.stored().size());
    }

    @Test
    public void anEmptiedFieldDisablesTheAddButtonUntilItIsFilled() {
        AddBloodPressureActivity activity = enter(null, "120", "80", "70");
        Button add = (Button) activity.findViewById(R.id.button_addbp);
        EditText systolic = (EditText) activity.findViewById(R.id.systolicEdit);
        systolic.requestFocus();
        // Emptying a required field disables add; typing a value back in enables it again.
        systolic.setText("");
        assertFalse(add.isEnabled());
        systolic.setText("125");
        assertTrue(add.isEnabled());
    }

    @Test
    public void addComesBackOnlyWhenNoFieldIsEmpty() {
        AddBloodPressureActivity activity = enter(null, "120", "80", "70");
        Button add = (Button) activity.findViewById(R.id.button_addbp);
        EditText diastolic = (EditText) activity.findViewById(R.id.diastolicEdit);
        EditText pulse = (EditText) activity.findViewById(R.id.pulseEdit);
        diastolic.requestFocus();
        diastolic.setText("");
        pulse.requestFocus();
        pulse.setText("");
        pulse.setText("75");
        // Pulse is filled again but diastolic is still empty, so add stays disabled until
        // diastolic is filled too.
        assertFalse(add.isEnabled());
        diastolic.requestFocus();
        diastolic.setText("82");
        assertTrue(add.isEnabled());
    }

    @Test
    public void aValueBeyondTheSliderRangeStaysAsTyped() {
        enter(null, "142", "91", "77").findViewById(R.id.button_addbp).performClick();
        // A new screen opened after a save is prefilled with that save's values, so systolic shows
        // "142".
        AddBloodPressureActivity next = Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get();
        assertEquals("142", ((EditText) next.findViewById(R.id.systolicEdit)).getText().toString());
        EditText pulse = (EditText) next.findViewById(R.id.pulseEdit);
        pulse.requestFocus();
        pulse.setText("80");
        next.findViewById(R.id.button_addbp).performClick();
        List<BloodPressure> readings = Readings.stored();
        // Only pulse changed to 80, so the second reading is found by its pulse and must keep the
        // prefilled 142/91.
        BloodPressure second = readings.get(0).getPulseRate() == 80 ? readings.get(0) : readings.get(1);
        assertEquals("142/91 mmHg", second.getFormattedBloodPressureWithoutPulse());
    }

    @Test
    public void draggingTheSliderOfTheFocusedFieldSetsIt() {
        AddBloodPressureActivity activity = enter(null, "120", "80", "70");
        EditText systolic = (EditText) activity.findViewById(R.id.systolicEdit);
        systolic.requestFocus();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.systolicSeekBar);
        // The seek bar is laid out 40 by 400 pixels by hand, so it has a size that touch positions
        // can map onto.
        bar.layout(0, 0, 40, 400);
        // A touch-down at the middle of the width, at the bottom end of the track (height minus
        // bottom padding), sets the focused systolic field to 100.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, bar.getHeight() - bar.getPaddingBottom(), 0));
        assertEquals(String.valueOf(100), systolic.getText().toString());
    }
}
