/*
 * Robolectric tests that seed readings through OtherReadings, then drive the readings list, its
 * detail screen, the input screen and the older BloodPressureListActivity, checking both what is
 * shown and what ends up stored. The helpers build fixed 2024 dates, force the RecyclerView
 * through a fixed layout so view holders exist, and read text from a row or from one of its child
 * views. Each test builds its activities with setup() and passes started intents and result
 * intents between them by hand, because Robolectric only records a started activity and never
 * launches it. Idling the main looper lets posted work, such as a list refresh, run before the
 * asserts.
 */
package de.nornenex.bloodpressurecompanion.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.activities.BloodPressureListActivity;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ListActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ShowBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.widgets.list.ExpandableBPListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.measurement.BloodPressureReading;
import kankan.wheel.widget.WheelView;
import ui.entries.EntryListFragment;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * Gives 09:00 on the given day of 2024 in the default time zone. clear() first zeroes seconds
     * and milliseconds, so equal arguments give equal dates. month is a zero-based Calendar month
     * constant.
     */
    private static Date day(int month, int day) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, month, day, 9, 0);
        return time.getTime();
    }

    /**
     * Measures and lays out the list at exactly 480 by 4000 pixels. Without a layout pass the
     * RecyclerView binds no view holders, and findViewHolderForAdapterPosition returns null. The
     * height leaves room to bind every row these tests create, so callers run it again after the
     * adapter changes.
     */
    private static RecyclerView rows(Activity list) {
        RecyclerView rows = list.findViewById(R.id.entry_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows;
    }

    /**
     * A view of 0 means the row itself is the TextView, which is how month headers are read. Any
     * other value is an id looked up inside the row. A position with no bound holder throws a
     * NullPointerException.
     */
    private static String text(RecyclerView rows, int position, int view) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) (view == 0 ? row : row.findViewById(view))).getText().toString();
    }

    /**
     * Stores one October reading and two November readings, oldest first, so the list should hold
     * two month headers and three readings.
     */
    private static void storeThree() {
        OtherReadings.store(120, 80, 60, day(Calendar.OCTOBER, 5));
        OtherReadings.store(130, 85, 65, day(Calendar.NOVEMBER, 3));
        OtherReadings.store(140, 90, 70, day(Calendar.NOVEMBER, 20));
    }

    @Test
    public void readingsShowNewestFirstUnderTheirMonths() {
        storeThree();
        RecyclerView rows = rows(Robolectric.buildActivity(ListActivity.class).setup().get());
        // Three readings plus two headers give five items: November at 0, then the 20th before the
        // 3rd (newest first), then October at 3.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("November 2024", text(rows, 0, 0));
        assertEquals("140/90 mmHg", text(rows, 1, R.id.measurementTextView));
        assertEquals("130/85 mmHg", text(rows, 2, R.id.measurementTextView));
        assertEquals("October 2024", text(rows, 3, 0));
        assertEquals("120/80 mmHg", text(rows, 4, R.id.measurementTextView));
        // headers and rows span the list
        assertEquals(480, rows.findViewHolderForAdapterPosition(0).itemView.getWidth());
        assertEquals(480, rows.findViewHolderForAdapterPosition(1).itemView.getWidth());
    }

    @Test
    public void aSwipeDeletesAReadingAndUndoBringsItBack() throws ReflectiveOperationException {
        storeThree();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView rows = rows(list);
        // swipeCallback is a private field of EntryListFragment. Reading it by reflection lets the
        // test call onSwiped directly instead of faking a drag gesture.
        java.lang.reflect.Field swipe = EntryListFragment.class.getDeclaredField("swipeCallback");
        swipe.setAccessible(true);
        EntryListFragment fragment = (EntryListFragment) list.getFragmentManager().findFragmentById(R.id.frameLayout_fragment);
        ((ItemTouchHelper.SimpleCallback) swipe.get(fragment)).onSwiped(rows.findViewHolderForAdapterPosition(4), ItemTouchHelper.RIGHT);
        // Runs the deletion work that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the only October reading also removes its header, so five items become three.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(2, OtherReadings.stored().size());

        // Clicking the snackbar's action is the undo.
        list.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Lays the same RecyclerView out again so the restored rows get view holders.
        rows(list);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("October 2024", text(rows, 3, 0));
        assertEquals("120/80 mmHg", text(rows, 4, R.id.measurementTextView));
        assertEquals(120, OtherReadings.stored().get(0).getSystolic());
        assertEquals(3, OtherReadings.stored().size());
    }

    @Test
    public void anEditFromTheReadingsScreenChangesThatReadingOnly() {
        storeThree();
        // Keeps the id of the second stored reading (130/85). The final assert uses it to show the
        // edit changed this reading in place.
        Integer id = OtherReadings.stored().get(1).getId();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Position 2 is 130/85: the header sits at 0 and 140/90 at 1.
        rows(list).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowBloodPressureActivity.class.getName(), show.getComponent().getClassName());

        // The intent recorded from the list builds the detail screen, as if the list had launched
        // it.
        ActivityController<ShowBloodPressureActivity> screen = Robolectric.buildActivity(ShowBloodPressureActivity.class, show).setup();
        assertEquals("130/85", ((TextView) screen.get().findViewById(R.id.textView_blood_pressure)).getText().toString());
        shadowOf(screen.get()).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), edit.getComponent().getClassName());

        InputActivity input = Robolectric.buildActivity(InputActivity.class, edit).setup().get();
        ((WheelView) input.findViewById(R.id.wheel_systolic)).setCurrentItem(133);
        shadowOf(input).clickMenuItem(R.id.action_settings);
        // receiveResult calls the detail screen's onActivityResult with the input screen's result,
        // as if that screen had finished.
        shadowOf(screen.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertEquals("133/85", ((TextView) screen.get().findViewById(R.id.textView_blood_pressure)).getText().toString());

        List<BloodPressureReading> stored = OtherReadings.stored();
        assertEquals(3, stored.size());
        assertEquals(120, stored.get(0).getSystolic());
        assertEquals(133, stored.get(1).getSystolic());
        assertEquals(85, stored.get(1).getDiastolic());
        assertEquals(140, stored.get(2).getSystolic());
        // The count is still three and the id is the same, so the edit replaced the reading and
        // added none.
        assertEquals(id, stored.get(1).getId());
    }

    @Test
    public void deleteOnTheReadingsScreenRemovesItFromListAndDatabase() {
        storeThree();
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        RecyclerView rows = rows(controller.get());
        // Position 1 is the newest reading, 140/90.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent show = shadowOf(controller.get()).getNextStartedActivity();
        ShowBloodPressureActivity screen = Robolectric.buildActivity(ShowBloodPressureActivity.class, show).setup().get();
        // fab_add starts an activity whose intent carries the shown reading under the share key.
        // Only its systolic value is checked.
        screen.findViewById(R.id.fab_add).performClick();
        assertEquals(140, ((BloodPressureReading) shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra("de.nornenex.companion.commons.measurement.share")).getSystolic());
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // Hands the detail screen's delete result back to the list, which refreshes on the main
        // looper.
        shadowOf(controller.get()).receiveResult(show, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // One November reading remains, so both headers stay: four items.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(2, OtherReadings.stored().size());
        assertEquals(130, OtherReadings.stored().get(1).getSystolic());
    }

    @Test
    public void anEmptyDatabaseShowsTheEmptyCardAndTheAddButtonOpensTheInput() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_card).getVisibility());
        assertEquals(0, rows(list).getAdapter().getItemCount());
        list.findViewById(R.id.fab_add).performClick();
        assertEquals(InputActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bothVersionsShareTheReadings() {
        // Readings and OtherReadings each write through one of the two versions. The list shows
        // both readings, newest first by date.
        de.nornenex.bloodpressurecompanion.Readings.store(125, 82, 61, day(Calendar.SEPTEMBER, 1));
        OtherReadings.store(135, 88, 70, day(Calendar.SEPTEMBER, 2));
        RecyclerView rows = rows(Robolectric.buildActivity(ListActivity.class).setup().get());
        assertEquals("135/88 mmHg", text(rows, 1, R.id.measurementTextView));
        assertEquals("125/82 mmHg", text(rows, 2, R.id.measurementTextView));
        assertEquals(2, de.nornenex.bloodpressurecompanion.Readings.stored().size());
    }

    @Test
    public void theMainVersionShowsAndAddsReadingsInTheDatabaseThatTheOtherVersionCreated() {
        // Stored a minute before now, so it is older than the reading added below.
        OtherReadings.store(135, 88, 70, new Date(System.currentTimeMillis() - 60000));
        BloodPressureListActivity mainList = Robolectric.buildActivity(BloodPressureListActivity.class).setup().get();
        ExpandableBPListView readings = mainList.findViewById(R.id.listview_bp);
        // getChild(0, 0) is the first reading of the first group.
        assertEquals(135, ((BloodPressure) readings.getListAdapter().getChild(0, 0)).getSystolic());

        AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.systolicEdit)).setText("121");
        ((EditText) add.findViewById(R.id.diastolicEdit)).setText("79");
        ((EditText) add.findViewById(R.id.pulseEdit)).setText("64");
        // button_addbp saves the values typed into the three fields.
        add.findViewById(R.id.button_addbp).performClick();
        List<BloodPressure> stored = de.nornenex.bloodpressurecompanion.Readings.stored();
        assertEquals(2, stored.size());
        // The main version's store returns the older reading first.
        assertEquals("135/88 mmHg", stored.get(0).getFormattedBloodPressureWithoutPulse());
        assertEquals("121/79 mmHg", stored.get(1).getFormattedBloodPressureWithoutPulse());
        // The other version counts the same two readings.
        assertEquals(2, OtherReadings.stored().size());
    }
}
