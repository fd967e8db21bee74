package de.nornenex.companion.commons.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;

/**
 * Just a minimum wrapper around Activity for not duplicating the
 * functionality needed for every activity.
 * 
 */
public abstract class AbstractActivity extends Activity {

    private ActivityUtils activityUtils;
    
    /**
     * Constructor.
     */
    public AbstractActivity() {
        // Created in the constructor with this activity, so it exists before any lifecycle
        // callback uses it.
        activityUtils = new ActivityUtils(this);
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog ids that ActivityUtils does not handle (it returns null) fall back to the
        // platform implementation.
        Dialog dialog = activityUtils.onCreateDialog(id);
        if(dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes Android display the menu.
        activityUtils.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Sets content views with ads and correct user interface for left and
     * right handed users simultaneously.
     * @param contentAdv
     *            the layout id with ad banner for right-handed users.
     * @param content
     *            the layout id without ad banner for right-handed users.
     */
    protected void setContentViewWithAd(final int contentAdv,
            final int content) {
        activityUtils.setContentViewWithAd(contentAdv, content);
    }

    /**
     * Sets content views with ads and correct user interface for left and
     * right handed users simultaneously.
     * @param contentAdv
     *            the layout id with ad banner for right-handed users.
     * @param content
     *            the layout id without ad banner for right-handed users.
     * @param contentAdvLefties
     *            the layout id with ad banner for left-handed users.
     * @param contentLefties
     *            the layout id without ad banner for left-handed users.
     */
    protected void setContentViewWithAd(final int contentAdv,
            final int content, final int contentAdvLefties,
            final int contentLefties) {
        activityUtils.setContentViewWithAd(contentAdv, content, contentAdvLefties,
                contentLefties);
    }

    /**
     * Sets the correct view for left and
     * right handed users simultaneously.
     * @param content
     *            the layout id without ad banner for right-handed users.
     * @param contentLefties
     *            the layout id without ad banner for left-handed users.
     */
    protected void setContentView(final int content, final int contentLefties) {
        activityUtils.setContentView(content, contentLefties);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // The background is applied only after the layout is set.
        super.setContentView(layoutResID);
        activityUtils.setBackground();
    }

}
