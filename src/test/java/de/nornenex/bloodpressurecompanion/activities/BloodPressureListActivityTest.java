/*
 * Robolectric tests of the reading list. Before each test, three readings are stored and the list
 * is laid out: two from a second or two ago and one from two years back. The tests find row views
 * by group and child through the flat list position, tap rows to expand them, and pick
 * context-menu entries. The results are checked both in the adapter and in what Readings.stored
 * reports.
 */
package de.nornenex.bloodpressurecompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Readings;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.widgets.list.ExpandableBPListView;
import de.nornenex.bloodpressurecompanion.widgets.list.ExtendedBPListChildItem;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListAdapter;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureListActivityTest {

    /**
     * The L suffix makes the product long; 365 * 24 * 60 * 60 * 1000 = 31,536,000,000 would
     * overflow an int.
     */
    private static final long YEAR = 365L * 24 * 60 * 60 * 1000;

    private BloodPressureListActivity activity;
    private ExpandableBPListView listView;
    private AbstractExpandableMeasurementListAdapter adapter;

    @Before
    public void showThreeReadingsInTwoPeriods() {
        // The two recent readings land in group 0, and the two-year-old one lands in group 5,
        // labelled "Older".
        long now = System.currentTimeMillis();
        Readings.store(131, 81, 61, new Date(now - 2000));
        Readings.store(Readings.reading(132, 82, 62, new Date(now - 1000)));
        Readings.store(150, 95, 70, new Date(now - 2 * YEAR));
        activity = Robolectric.buildActivity(BloodPressureListActivity.class).setup().get();
        listView = (ExpandableBPListView) activity.findViewById(R.id.listview_bp);
        adapter = listView.getListAdapter();
        // The list's row views only exist after a layout pass, and row() reads them.
        layout();
    }

    private void layout() {
        // The pending main-looper work runs first, then a fixed 480 by 3000 measure and layout
        // makes the rows for every group visible.
        shadowOf(Looper.getMainLooper()).idle();
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 3000);
    }

    /** The row of a reading: flat list position = group header + its children, per group. */
    private View row(int group, int child) {
        // getChildAt counts only visible rows, so the first visible position is subtracted. For
        // example, group 0's header is flat position 0, so child 0 is flat position 1.
        return listView.getChildAt(listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
                - listView.getFirstVisiblePosition());
    }

    private void chooseFromContextMenu(int group, int child, int item) {
        // The context menu appears as an AlertDialog list; in these tests item 0 edits, 1 shares
        // and 2 deletes.
        assertTrue(listView.showContextMenuForChild(row(group, child)));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingsAreGroupedByPeriodNewestFirst() {
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(132, ((BloodPressure) adapter.getChild(0, 0)).getSystolic());
        assertEquals(131, ((BloodPressure) adapter.getChild(0, 1)).getSystolic());
        assertEquals(1, adapter.getChildrenCount(5));
        assertEquals("Older", adapter.getGroup(5));
        assertEquals("132/82 mmHg", ((TextView) row(0, 0).findViewById(R.id.measurementTextView)).getText().toString());
    }

    @Test
    public void tappingAReadingShowsItsDetails() {
        View first = row(0, 0);
        // Tapping a reading turns its row into the extended detail row; laying out again rebuilds
        // the rows so the change can be seen.
        listView.performItemClick(first, listView.getPositionForView(first), 0);
        layout();
        assertTrue(row(0, 0) instanceof ExtendedBPListChildItem);
        assertEquals("Position: Sitting",
                ((TextView) row(0, 0).findViewById(R.id.positionTextView)).getText().toString());
        // Only the tapped row is expanded.
        assertFalse(row(0, 1) instanceof ExtendedBPListChildItem);
    }

    @Test
    public void deleteRemovesExactlyThatReading() {
        View first = row(0, 0);
        listView.performItemClick(first, listView.getPositionForView(first), 0);
        layout();
        // The newest reading, 132, is expanded and then deleted.
        chooseFromContextMenu(0, 0, 2);
        layout();

        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(131, ((BloodPressure) adapter.getChild(0, 0)).getSystolic());
        // The row that moves up into the deleted reading's place is not expanded.
        assertFalse(row(0, 0) instanceof ExtendedBPListChildItem);
        // Only the deleted reading is gone; the 131 and 150 readings stay stored.
        assertEquals(2, Readings.stored().size());
        assertEquals(131, Readings.stored().get(1).getSystolic());
    }

    @Test
    public void editAndShareStartTheirScreensWithTheReading() {
        // Editing the second reading of group 0, which is 131, starts AddBloodPressureActivity
        // with the reading as a serializable extra.
        chooseFromContextMenu(0, 1, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBloodPressureActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(131, ((BloodPressure) edit.getSerializableExtra("de.nornenex.measurement.edit")).getSystolic());

        // Sharing the only reading in the "Older" group, which is 150, starts ShareActivity.
        chooseFromContextMenu(5, 0, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(150, ((BloodPressure) share.getSerializableExtra("de.nornenex.companion.commons.measurement.share")).getSystolic());
    }
}
