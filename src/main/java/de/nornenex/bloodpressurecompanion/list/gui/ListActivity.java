/*
 * Hosts the blood pressure list fragment inside the settings-style base activity, which asks this
 * class for its router and its fragment. Results of activities started from this screen are passed
 * on to that fragment while it is visible.
 */
package de.nornenex.bloodpressurecompanion.list.gui;

import android.app.Fragment;
import android.content.Intent;

import app.navigation.NavigationActivities;
import app.settings.ActivityRouter;
import bloodpressure.list.BloodPressureListFragment;
import ui.entries.SettingsActivity;

public class ListActivity extends SettingsActivity {

    private BloodPressureListFragment listFragment;


    public ListActivity() {
        super();
        // The fragment is built once, here, so createFragment hands the base class the same
        // instance that onActivityResult later forwards results to.
        listFragment = new BloodPressureListFragment();
    }


    @Override
    protected ActivityRouter createActivityRouter() {
        return NavigationActivities.getInstance();
    }


    @Override
    protected Fragment createFragment() {
        return listFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only while the fragment is visible.
        if (listFragment.isVisible()) {
            listFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
