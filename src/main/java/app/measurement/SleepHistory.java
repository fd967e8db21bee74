package app.measurement;

import android.net.Uri;

/**
 * Definitions for the access to the Android Sleep History Provider.
 */
public final class SleepHistory {

    /**
     * The URI to the provider.
     */
    public static final Uri HISTORY_URI = Uri.parse("content://com.urbandroid.sleep.history/records");

}
