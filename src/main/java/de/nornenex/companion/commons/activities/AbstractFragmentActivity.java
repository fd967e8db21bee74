/*
 * Routes dialog creation and options-menu setup through a shared ActivityUtils helper, as the
 * non-fragment activities do.
 */
package de.nornenex.companion.commons.activities;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

/**
 * Like {@link AbstractActivity}, for activities that hold support fragments.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

    private final ActivityUtils activityUtils = new ActivityUtils(this);

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The helper handles the ids it knows; null means it does not, and the platform builds the
        // dialog instead.
        Dialog dialog = activityUtils.onCreateDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        activityUtils.onCreateOptionsMenu(menu);
        // Returning true lets the menu the helper filled be shown.
        return true;
    }
}
