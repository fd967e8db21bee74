package de.nornenex.companion.commons.data.export;

import java.util.Date;

/**
 * implementation of {@link ExportOptions export options} for a PDF document export
 */
public class PdfExportOptions extends PlainTextExportOptions {

    /** readings should be exported as graphics. */
    public static final int EXPORT_GRAPHICS_READINGS = 0x1;
    /** distribution data should be exported as graphics. */
    public static final int EXPORT_GRAPHICS_DISTRIBUTION = 0x2;

    /**
     * Keep this value unchanged so that serialized options stay readable.
     */
    private static final long serialVersionUID = -7099724172170607155L;

    /**
     * Bit set of EXPORT_GRAPHICS_* flags, which can be combined. For example, 0x3 exports both the
     * readings and the distribution graphics.
     */
    private int graphicsExport;

    /**
     * creates a new "options object" storing all given parameters
     * @param startDate the start date of the export range
     * @param endDate the end date of the export range
     * @param target the target of the export can be either {@link #TARGET_VIAANDROID} or {@link #TARGET_SDCARD}
     * @param sdCardPath the sub path to use while writing to the SD card.
     * @param textExports flags indicating what data should be exported as numerical values: any combination of
     * {@link #EXPORT_TEXT_MEANS}, {@link #EXPORT_TEXT_DISTRIBUTION}, {@link #EXPORT_TEXT_VALUES}
     * and {@link #EXPORT_TEXT_VALUES_DETAILS} as a bit flag
     * @param graphicsExport flags indicating what data should be exported as graphics: any combination of
     * {@link #EXPORT_GRAPHICS_READINGS} and {@link #EXPORT_GRAPHICS_DISTRIBUTION} as a bit flag
     * @param username the user's name to know for whom this document is intended.
     * @param usersDayOfBirth the user's day of birth.
     */
    public PdfExportOptions(final Date startDate, final Date endDate, final int target, final String sdCardPath,
                               final int textExports, final int graphicsExport, final String username,
                               final String usersDayOfBirth) {
        super(startDate, endDate, target, sdCardPath, textExports, username, usersDayOfBirth);
        this.graphicsExport = graphicsExport;
    }

    public boolean isGraphicsReadingsExported() {
        // True whenever the readings bit is set, whatever other bits are set.
        return (graphicsExport & EXPORT_GRAPHICS_READINGS) == EXPORT_GRAPHICS_READINGS;
    }

    public boolean isGraphicsDistributionExported() {
        return (graphicsExport & EXPORT_GRAPHICS_DISTRIBUTION) == EXPORT_GRAPHICS_DISTRIBUTION;
    }
}
