package de.nornenex.companion.commons.data.export;

import java.util.Date;

/**
 * implementation of {@link ExportOptions export options} for a plain text document export
 */
public class PlainTextExportOptions extends ExportOptions {

    /** means should be exported as numerical values. */
    public static final int EXPORT_TEXT_MEANS = 0x1;
    /** distribution data should be exported as numerical values. */
    public static final int EXPORT_TEXT_DISTRIBUTION = 0x2;
    /** all readings should be exported as numerical values. */
    public static final int EXPORT_TEXT_VALUES = 0x4;
    /** details should be added to the readings. */
    public static final int EXPORT_TEXT_VALUES_DETAILS = 0x8;

    /**
     * Keep this value unchanged so that serialized options stay readable.
     */
    private static final long serialVersionUID = -4901352749652480393L;

    /**
     * Bit set checked by the is...Exported methods. Each check is true only when all bits of its
     * flag are set.
     */
    private int textExports;
    private String username;
    private String dayOfBirth;

    /**
     * creates a new "options object" storing all given parameters
     * @param startDate the start date of the export range
     * @param endDate the end date of the export range
     * @param target the target of the export can be either {@link #TARGET_VIAANDROID} or {@link #TARGET_SDCARD}
     * @param sdCardPath the sub path to use while writing to the SD card.
     * @param textExports flags indicating what data should be exported as numerical values: any combination of
     * {@link #EXPORT_TEXT_MEANS}, {@link #EXPORT_TEXT_DISTRIBUTION}, {@link #EXPORT_TEXT_VALUES}
     * and {@link #EXPORT_TEXT_VALUES_DETAILS} as a bit flag
     * @param username the user's name to know for whom this document is intended.
     * @param dayOfBirth the user's day of birth.
     */
    public PlainTextExportOptions(final Date startDate, final Date endDate, final int target, final String sdCardPath,
                               final int textExports, final String username, final String dayOfBirth) {
        super(startDate, endDate, target, sdCardPath);
        this.textExports = textExports;
        // Name and day of birth may be null. The PDF header prints "-" for null or empty values.
        this.username = username;
        this.dayOfBirth = dayOfBirth;
    }

    /**
     * @return the user's name, to know for whom this document is intended.
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the user's day of birth.
     */
    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public boolean isTextMeansExported() {
        return (textExports & EXPORT_TEXT_MEANS) == EXPORT_TEXT_MEANS;
    }

    public boolean isTextDistributionExported() {
        return (textExports & EXPORT_TEXT_DISTRIBUTION) == EXPORT_TEXT_DISTRIBUTION;
    }

    public boolean isTextValuesExported() {
        return (textExports & EXPORT_TEXT_VALUES) == EXPORT_TEXT_VALUES;
    }

    public boolean isTextValuesDateilsExported() {
        // True whenever bit 0x8 is set.
        return (textExports & EXPORT_TEXT_VALUES_DETAILS) == EXPORT_TEXT_VALUES_DETAILS;
    }
}
