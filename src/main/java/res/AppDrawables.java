package res;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Images of the other version's reports.
 */
public final class AppDrawables {
    public static final int logo = R.drawable.logo;
}
