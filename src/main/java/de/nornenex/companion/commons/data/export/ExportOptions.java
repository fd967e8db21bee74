package de.nornenex.companion.commons.data.export;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * provides the implementation of export options
 */
public class ExportOptions implements Serializable {

    /** Android was chosen as a target */
    public static final int TARGET_VIAANDROID = 0;
    /** SD card was chosen as a target */
    public static final int TARGET_SDCARD = 1;

    /**
     * Keep this value unchanged so that serialized options stay readable.
     */
    private static final long serialVersionUID = 4230608422129327039L;

    private Date startDate;
    private Date endDate;
    private int target;
    private String sdCardPath;

    /**
     * creates a new "options object" storing all given parameters
     * @param startDate the start date of the export range
     * @param endDate the end date of the export range
     * @param target the target of the export can be either {@link #TARGET_VIAANDROID} or {@link #TARGET_SDCARD}
     * @param sdCardPath the sub path to use while writing to the SD card.
     */
    public ExportOptions(final Date startDate, final Date endDate, final int target, final String sdCardPath) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.target = target;
        // sdCardPath must not be null.
        this.sdCardPath = checkAndCleanupSdCardPath(sdCardPath);
    }

    /**
     * @return the start date of the export range
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the end date of the export range
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return the target of the export either {@link #TARGET_VIAANDROID} or {@link #TARGET_SDCARD}
     */
    public int getTarget() {
        return target;
    }

    /**
     * @return the sub path to use while writing to the SD card.
     */
    public String getSdCardPath() {
        return sdCardPath;
    }

    /**
     * Makes the path start and end with a single separator, unless it already starts and ends with
     * one. Examples: "a" and "a/" give "/a/", "//a//b" gives "/a//b/", and "" or "/" give "/".
     * Inner doubled separators are kept.
     */
    private String checkAndCleanupSdCardPath(final String sdCardPathPreference) {
        String sdCardPath = sdCardPathPreference;
        if (!sdCardPath.matches(File.separator + ".*" + File.separator)) {
            while (sdCardPath.startsWith(File.separator)) {
                sdCardPath = sdCardPath.substring(1, sdCardPath.length());
            }
            sdCardPath = File.separator + sdCardPath;
            while (sdCardPath.endsWith(File.separator)) {
                sdCardPath = sdCardPath.substring(0, sdCardPath.length()-1);
            }
            sdCardPath = sdCardPath + File.separator;
        }
        return sdCardPath;
    }
}
