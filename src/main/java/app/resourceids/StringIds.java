/*
 * Integer string resource ids gathered in one class. Most alias generated R.string entries, so
 * they follow the resources. defaultStringId is a fixed literal instead.
 */
package app.resourceids;

import de.nornenex.bloodpressurecompanion.R;

public final class StringIds {
    /**
     * A literal id that does not follow the generated R class.
     */
    public static final int defaultStringId = 2131623936;

    public static final int acceptButtonText = R.string.accept;

    public static final int declineButtonText = R.string.decline;

    public static final int disclaimerTitle = R.string.disclaimer_title;

    public static final int disclaimerUrl = R.string.disclaimer_url;

    public static final int drawerCloseDescription = R.string.drawer_close;

    public static final int drawerOpenDescription = R.string.drawer_open;

    public static final int negativeButtonText = R.string.cancel;

    public static final int positiveButtonText = R.string.ok;
}
