/*
 * Turns a string whose text before the first underscore is epoch milliseconds into a Date, and
 * renders that Date as the device's locale date and time joined by " - ".
 */
package app.dialog;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public final class DateTimeUtil {
    public static Date parseTimestamp(final String timestamp) {
        try {
            // Only the text before the first "_" is parsed, so "123_a" gives a Date 123 ms after
            // the epoch, and a string with no underscore is parsed whole.
            return new Date(Long.valueOf(timestamp.split("_")[0]));
        }
        catch (NumberFormatException ignored) {
            return null;
        }
    }

    public static String formatTimestamp(final Context context, final String fileName) {
        final Date timestamp = parseTimestamp(fileName);

        final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        // An unparsable prefix gives an empty label instead of an exception.
        if (timestamp == null) {
            return "";
        }

        return String.format("%s - %s", dateFormat.format(timestamp), timeFormat.format(timestamp));
    }
}
