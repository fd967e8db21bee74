/*
 * Singleton lookup table from navigation menu item ids to the activity class each item opens,
 * served through ActivityRouter. The table is filled once in the private constructor when the
 * class loads, so every caller shares the same mapping.
 */
package app.navigation;

import android.app.Activity;
import android.util.SparseArray;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.AnalysisActivity;
import de.nornenex.bloodpressurecompanion.export.gui.ExportActivity;
import de.nornenex.bloodpressurecompanion.gui.InfoActivity;
import de.nornenex.bloodpressurecompanion.list.gui.ListActivity;
import de.nornenex.bloodpressurecompanion.preferences.gui.PreferencesActivity;

import app.settings.ActivityRouter;

public final class NavigationActivities implements ActivityRouter {

    private static NavigationActivities instance = new NavigationActivities();
    private SparseArray<Class<? extends Activity>> activities = new SparseArray<>();

    private NavigationActivities() {
        activities.put(R.id.menu_nav_list, ListActivity.class);
        activities.put(R.id.menu_nav_analysis, AnalysisActivity.class);
        activities.put(R.id.menu_nav_export, ExportActivity.class);
        activities.put(R.id.menu_nav_info, InfoActivity.class);
        activities.put(R.id.menu_nav_prefs, PreferencesActivity.class);
    }

    @Override
    public Class<? extends Activity> resolveActivity(int id) {
        // SparseArray.get returns null for an id that was not registered, so callers must handle
        // unknown menu items.
        return activities.get(id);
    }

    /**
     * Returns the instance created at class load; every call gets the same object.
     */
    public static synchronized NavigationActivities getInstance() {
        return instance;
    }
}
