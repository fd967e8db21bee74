/*
 * Writes the measurements to a report file on external storage and then either offers it through
 * Android's share chooser or reports where it was saved. The constructor fixes the document type
 * and file extension and obtains the builder from the subclass. export() names the file from the
 * current date and time and lets the builder fill it using a StatisticsManager from the subclass.
 * It turns any failure into a user message. Static helpers translate between format constants and
 * selection list positions through a two-way map.
 */
package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public abstract class AbstractMeasurementsExporter {

    /**
     * Format constants differ from list positions: PDF is listed first, see
     * createSupportedFormatsAsMap.
     */
    public static final int FORMAT_PLAINTEXT = 0;
    public static final int FORMAT_PDF = 1;
    public static final int FORMAT_CSV = 2;

    public static final String PLAIN_TEXT_OPTIONS_EXTRA = "options_extra_plain";
    public static final String PDF_OPTIONS_EXTRA = "options_extra_pdf";
    public static final String CSV_OPTIONS_EXTRA = "options_extra_csv";

    private static final String REPORT_GENERATION_FAILED = "report generation failed";

    /**
     * Shared by the static position lookups; each constructor call rebuilds it with the same
     * contents.
     */
    private static BidiMap formatsMap = createSupportedFormatsAsMap();

    public static enum DocumentType {
        PDF, CSV, PLAINTEXT
    }

    protected Context context;
    private ExportOptions options;
    private DocumentType docType;
    private ExportDocumentBuilder documentBuilder;

    private String fileExtension;

    protected AbstractMeasurementsExporter(Context context, ExportOptions options, DocumentType docType) {

        this.context = context;
        this.options = options;
        AbstractMeasurementsExporter.formatsMap = AbstractMeasurementsExporter.createSupportedFormatsAsMap();

        if (docType == DocumentType.CSV) {
            // CSV takes its extension from the subclass; the other types use fixed extensions.
            this.fileExtension = getFileExtensionForPlainText();
            this.docType = DocumentType.CSV;
        }
        else if (docType == DocumentType.PLAINTEXT) {
            this.fileExtension = "txt";
            this.docType = DocumentType.PLAINTEXT;
        }
        else if (docType == DocumentType.PDF) {
            this.fileExtension = "pdf";
            this.docType = DocumentType.PDF;
        }
        else {
            // A null docType also ends here, since it matches none of the branches.
            throw new IllegalArgumentException("Given document type not supported: " + docType);
        }

        // Runs during the base constructor, before any subclass field initializers, so the
        // override must not depend on subclass fields.
        this.documentBuilder = createExportDocumentBuilder(this.docType);
    }

    protected abstract String getFileExtensionForPlainText();

    protected abstract StatisticsManager createStatisticsManager(ExportOptions options);

    protected abstract ExportDocumentBuilder createExportDocumentBuilder(DocumentType docType);

    protected static BidiMap createSupportedFormatsAsMap() {

        // Keys are format constants and values are list positions: PDF 0, plain text 1, CSV 2; a
        // bidirectional map needs both sides unique.
        BidiMap formatsMap = new DualHashBidiMap();
        formatsMap.put(FORMAT_PDF, 0);
        formatsMap.put(FORMAT_PLAINTEXT, 1);
        formatsMap.put(FORMAT_CSV, 2);
        return formatsMap;
    }

    public static int getFormatByPosition(int position) {

        // E.g. position 2 gives FORMAT_CSV and position 0 gives FORMAT_PDF; positions outside 0 to
        // 2 fall back to plain text.
        BidiMap inverseBidiMap = formatsMap.inverseBidiMap();
        return inverseBidiMap.containsKey(position) ? (Integer) inverseBidiMap.get(position) : FORMAT_PLAINTEXT; // fallback is plaintext
    }

    public static int getPositionByFormat(int format) {

        // E.g. FORMAT_PLAINTEXT (0) gives position 1.
        return formatsMap.containsKey(format) ? (Integer) formatsMap.get(format) : 0; // fallback is pdf
    }

    /**
     * Starts the export of the measurements.
     * 
     * @return a message to show to the user, or null if there is none
     */
    public String export() {

        Date now = new Date();

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        // The name is the localized prefix plus the short date, the medium time and the extension.
        String fileName = context.getString(R.string.export_plaintext_filenameprefix) + String.format("-%s-%s.%s", dateFormat.format(now), timeFormat.format(now), fileExtension);
        // Characters unusable in file names are rewritten: a time such as "12:30:05 PM" becomes
        // "12.30.05PM", and separators from the date format become dashes.
        fileName = fileName.replace(":", ".");
        fileName = fileName.replace(" ", "");
        fileName = fileName.replace(File.separator, "-");

        String msg = null;
        File file = null;

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The configured path is appended to the storage root as is, so it needs a leading
                // separator.
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + options.getSdCardPath());
                path.mkdirs();
                file = new File(path, fileName);
                FileOutputStream fos = new FileOutputStream(file);

                // A builder failure is thrown on as an IOException, so the caller shows the
                // export_failed message on the main thread.
                generateReport(documentBuilder, options, fos);

                fos.flush();
                fos.close();
            }
            else {
                throw new IOException("external storage not mounted");
            }
        }
        catch (FileNotFoundException e) {
            // Both catch blocks return the localized export_failed text with the exception
            // message; FileNotFoundException covers a file that cannot be created or opened.
            Log.e(getClass().getSimpleName(), REPORT_GENERATION_FAILED, e);
            msg = String.format(context.getString(R.string.export_failed), e.getMessage());
            return msg;
        }
        catch (IOException e) {
            Log.e(getClass().getSimpleName(), REPORT_GENERATION_FAILED, e);
            msg = String.format(context.getString(R.string.export_failed), e.getMessage());
            return msg;
        }

        // export was successful -> open further now (share via Android or SD card)
        switch (options.getTarget()) {
        case ExportOptions.TARGET_VIAANDROID:
            shareViaAndroid(this.docType, file);
            break;
        case ExportOptions.TARGET_SDCARD:
            msg = String.format(context.getString(R.string.export_successful_sdcard), file.getAbsolutePath());
            break;
        }

        return msg;
    }

    private FileOutputStream generateReport(ExportDocumentBuilder documentBuilder, ExportOptions options, FileOutputStream fos) throws IOException {

        try {
            documentBuilder.createDocument(fos, createStatisticsManager(options), options);
        }
        catch (DocumentException e) {
            // The stream is closed here because the caller's flush and close are skipped once the
            // exception propagates.
            fos.close();
            // Uses the cause's message when there is one, else the DocumentException's own.
            throw new IOException(e.getCause() != null ? e.getCause().getMessage() : e.getMessage(), e);
        }
        return fos;
    }

    private void shareViaAndroid(DocumentType docType, File file) {

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        switch (docType) {
        case PDF:
            // The MIME type tells the chooser which apps can receive the file.
            i.setType("application/pdf");
            break;
        case CSV:
            i.setType("text/comma-separated-values");
            break;
        case PLAINTEXT:
            i.setType("text/plain");
            break;
        }
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Lets the receiving app read the file URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(i, this.context.getString(R.string.export_share_title)));
    }
}
