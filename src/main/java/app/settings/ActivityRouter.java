/*
 * Maps drawer menu item ids to the activity classes they open.
 */
package app.settings;

import android.app.Activity;

public interface ActivityRouter {
    /**
     * The result is started by an intent and compared with the current activity's class.
     */
    Class <? extends Activity> resolveActivity(int menuId);
}
