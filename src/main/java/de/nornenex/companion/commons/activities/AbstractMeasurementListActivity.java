/*
 * On each resume, loads every measurement from a lazily created database into the list view's
 * adapter, expands all groups, and makes a tap toggle a row's extended view. Measurement rows
 * carry their measurement in a MeasurementListItemViewMenuInfo, which the context menu reads.
 * Delete removes a measurement from the database, then from the adapter, then refreshes the app
 * widgets. The database stays open from the first resume until onDestroy. Subclasses supply the
 * database, data, list view, icons and the edit and share actions.
 */
package de.nornenex.companion.commons.activities;

import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListAdapter;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView;
import de.nornenex.companion.commons.widgets.list.AbstractMeasurementListChildItem.MeasurementListItemViewMenuInfo;

import java.util.List;

/**
 * Lists all measurements grouped by period. Tapping a measurement shows or hides its details; its
 * context menu edits, shares or deletes it. Subclasses set the layout before onResume.
 */
public abstract class AbstractMeasurementListActivity extends AbstractActivity {

    /**
     * Item ids of the context menu; onContextItemSelected dispatches on these values.
     */
    private static final int CONTEXT_MENU_EDIT = 0;
    private static final int CONTEXT_MENU_SHARE = 1;
    private static final int CONTEXT_MENU_DELETE = 2;

    private AbstractDatabase db;

    @Override
    protected void onResume() {
        super.onResume();
        // Created once and reused on later resumes; it is closed only in onDestroy.
        if (db == null) {
            db = createDatabase();
        }

        final AbstractExpandableMeasurementListView listView = getListView();
        final AbstractExpandableMeasurementListAdapter adapter = listView.getListAdapter();
        // The data is reloaded on every resume, so changes made on other screens show when the
        // user comes back.
        adapter.setData(getAllMeasurements(db));
        listView.setAdapter(adapter);
        listView.setGroupIndicator(getGroupIcon());
        listView.setChildIndicator(getItemIcon());
        // Every group starts expanded on each resume; with three groups, groups 0 to 2 are
        // expanded.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            listView.expandGroup(group);
        }
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
                    final int childPosition, final long id) {
                adapter.toggleExtended(groupPosition, childPosition);
                // Returning true marks the tap as handled.
                return true;
            }
        });
        // Long presses on the list now build the menu in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    protected void onDestroy() {
        // db is still null if the activity was destroyed before it ever resumed.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Only measurement rows get a context menu, not the group headers.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group headers carry other menu info and therefore get no items.
        if (menuInfo instanceof MeasurementListItemViewMenuInfo) {
            menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.context_list_item_edit_item);
            menu.add(0, CONTEXT_MENU_SHARE, 1, R.string.share);
            menu.add(0, CONTEXT_MENU_DELETE, 2, R.string.context_list_item_delete_item);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Items from other menus, without measurement info, go to the superclass.
        if (!(item.getMenuInfo() instanceof MeasurementListItemViewMenuInfo)) {
            return super.onContextItemSelected(item);
        }
        final Measurement measurement = ((MeasurementListItemViewMenuInfo) item.getMenuInfo()).getMeasurement();
        switch (item.getItemId()) {
        case CONTEXT_MENU_EDIT:
            handleEditAction(measurement);
            return true;
        case CONTEXT_MENU_SHARE:
            handleShareAction(measurement);
            return true;
        case CONTEXT_MENU_DELETE:
            // The stored measurement is deleted first, then its row leaves the list, and the
            // widgets refresh last so they show the remaining data.
            deleteMeasurement(db, measurement);
            removeFromList(measurement);
            updateAppWidgets();
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    private void removeFromList(final Measurement measurement) {
        final AbstractExpandableMeasurementListAdapter adapter = getListView().getListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                // Compares by identity, so only the very same object matches, not an equal copy.
                if (adapter.getChild(group, child) == measurement) {
                    adapter.removeChild(group, child);
                    // Stops after the first match, so at most one row is removed per delete.
                    return;
                }
            }
        }
    }

    protected abstract AbstractDatabase createDatabase();

    protected abstract List<? extends Measurement> getAllMeasurements(AbstractDatabase database);

    protected abstract void deleteMeasurement(AbstractDatabase database, Measurement measurement);

    protected abstract AbstractExpandableMeasurementListView getListView();

    protected abstract Drawable getGroupIcon();

    protected abstract Drawable getItemIcon();

    protected abstract void handleEditAction(Measurement measurement);

    protected abstract void handleShareAction(Measurement measurement);

    /**
     * Called from the layout's add button.
     */
    public abstract void startAddMeasurementActivity(View view);

    /**
     * Called after a measurement was deleted.
     */
    protected abstract void updateAppWidgets();
}
