package de.nornenex.companion.commons.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;

import de.nornenex.companion.commons.R;

/**
 * Behaviour shared by all activities of the companion apps. It is created in the activities'
 * constructors, so it touches the activity only from its other methods.
 */
public class ActivityUtils {

    /**
     * Dialog ids shown by purchase screens: the store's billing service cannot be reached, and
     * the store's purchase screen could not be started.
     */
    public static final int DIALOG_MARKET_UNAVAILABLE = -3;
    public static final int DIALOG_MARKET_ACTIVITY_FAILED = -4;

    protected Activity activity;

    public ActivityUtils(final Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the dialog for the shared dialog ids, or null for any other id
     */
    public Dialog onCreateDialog(final int id) {
        switch (id) {
        case DIALOG_MARKET_UNAVAILABLE:
        case DIALOG_MARKET_ACTIVITY_FAILED:
            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.purchase)
                    .setMessage(R.string.dialog_market_unavailable)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        default:
            return null;
        }
    }

    /**
     * Adds the items start, preferences and import.
     */
    public void onCreateOptionsMenu(final Menu menu) {
        activity.getMenuInflater().inflate(R.menu.options, menu);
    }

    /**
     * No ads are shown, so the layout without ad banner is used.
     */
    public void setContentViewWithAd(final int contentAdv, final int content) {
        activity.setContentView(content);
    }

    public void setContentViewWithAd(final int contentAdv, final int content, final int contentAdvLefties,
            final int contentLefties) {
        setContentView(content, contentLefties);
    }

    /**
     * There is no left-handed setting, so the right-handed layout is used.
     */
    public void setContentView(final int content, final int contentLefties) {
        activity.setContentView(content);
    }

    public void setBackground() {
        activity.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }
}
