/*
 * Shows the shared help screen and lets ActivityUtils handle menu items before the base class gets
 * them.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.view.MenuItem;

import de.nornenex.companion.commons.activities.AbstractHelpActivity;

public class HelpActivity extends AbstractHelpActivity {

    private ActivityUtils activityUtils;

    public HelpActivity() {
        this.activityUtils = new ActivityUtils(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = activityUtils.onOptionsItemSelected(item);
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        // The base handler runs only for items ActivityUtils left unconsumed.
        return consumed;
    }
}
