package de.nornenex.companion.commons;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

/**
 * Small helpers for the screens of the companion apps.
 */
public final class Utils {

    /**
     * Content wider than this (in dp) gets margins on wide screens.
     */
    private static final int MAX_CONTENT_WIDTH_DP = 600;

    private Utils() {
        // Utility class not for instantiation
    }

    /**
     * Centres the content of the root view on screens wider than {@link #MAX_CONTENT_WIDTH_DP} by
     * padding it left and right. Narrower screens keep the full width.
     */
    public static void setScreenDependentMargin(final Activity activity, final RelativeLayout root) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int margin = Math.max(0, (metrics.widthPixels - (int) (MAX_CONTENT_WIDTH_DP * metrics.density)) / 2);
        root.setPadding(margin, root.getPaddingTop(), margin, root.getPaddingBottom());
    }

    /**
     * Looks up the sliding drawer and labels its handle with the given title.
     */
    public static SlidingDrawer setupSlidingDrawer(final Activity activity, final int slidingDrawerId, final String title) {
        final SlidingDrawer slidingDrawer = (SlidingDrawer) activity.findViewById(slidingDrawerId);
        ((TextView) slidingDrawer.getHandle()).setText(title);
        return slidingDrawer;
    }
}
