package app.commons;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Layout of the share screen.
 */
public final class Layouts {
    public static final int activity_share = R.layout.activity_share_text;
}
