package model;

import android.content.Context;

import java.util.Date;

/**
 * A reading of the other version: the commons measurement with the date and time it was taken, the
 * device and a comment, under the names the other version uses.
 */
public abstract class Measurement extends de.nornenex.companion.commons.data.model.Measurement {

    private static final long serialVersionUID = 1L;

    private String device = NO_STRING_ENTRY;
    private String comment = "";

    /**
     * A new reading is taken now.
     */
    protected Measurement() {
        setDateTime(new Date());
    }

    /**
     * The database id, or null for a reading that is not stored yet.
     */
    public Integer getId() {
        return databaseId;
    }

    public void setId(Integer id) {
        this.databaseId = id;
    }

    public Date getTimestamp() {
        return getDateTime();
    }

    public void setTimestamp(Date timestamp) {
        setDateTime(timestamp);
    }

    public Date getDate() {
        return getDateTime();
    }

    public void setDate(Date date) {
        setDateTime(date);
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The value in the given format, e.g. 135.4 with "%.0f" gives "135".
     */
    public static String format(double value, String pattern) {
        return String.format(pattern, value);
    }

    public String formatDate() {
        return getFormattedDateTime();
    }

    /**
     * Date and time in the device's formats.
     */
    public String formatDate(Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(getDateTime()) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(getDateTime());
    }
}
