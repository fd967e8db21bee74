package app.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import data.DataSource;
import res.AppStrings;

/**
 * Describes a class which is able to export saved entries
 * into shareable reports.
 * <p/>
 * Call {@link #generateReport()} to get a file with your
 * exported entries.
 */
public abstract class ReportExporter {

    public enum DocumentType {
        PDF, CSV, IMPORTABLE
    }

    /**
     * Static and shared by all exporters; the constructor rebuilds it with the same contents.
     */
    private static SparseIntArray oneToZeroMap = createOneToZeroMap();

    private static SparseIntArray zeroToOneMap = createZeroToOneMap();

    private final ReportWriter generator;
    private final DocumentType documentType;
    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private String fileExtension;
    private final ReportRange reportSettings;

    /**
     * Creates a new exporter.
     * <p/>
     * Throws an exception, if the given document type is not supported.
     *
     * @param context For internal usage.
     * @param type    Which type of document shall be created.
     */
    protected ReportExporter(final Context context, final ReportRange reportSettings, final DocumentType type) {
        this.context = context;
        this.reportSettings = reportSettings;
        oneToZeroMap = createOneToZeroMap();

        if (type == DocumentType.CSV) {
            fileExtension = ".csv";
            this.documentType = DocumentType.CSV;
        } else if (type == DocumentType.PDF) {
            fileExtension = ".pdf";
            this.documentType = DocumentType.PDF;
        } else if (type == DocumentType.IMPORTABLE) {
            // Called during construction, before subclass field initializers run, so it must not
            // depend on them. A missing dot is added: "csv" becomes ".csv".
            fileExtension = getFileExtension();
            if (!fileExtension.startsWith(".")) {
                fileExtension = "." + fileExtension;
            }
            this.documentType = DocumentType.IMPORTABLE;
        } else {
            // Reached only for null, or for an enum constant added without a branch here.
            throw new IllegalArgumentException("Given document type not supported: " + type);
        }

        // Runs after documentType is set. Like getFileExtension, it runs before subclass fields
        // are initialized.
        generator = createGenerator(this.documentType);
    }

    protected static SparseIntArray createZeroToOneMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(0, 1);
        map.put(1, 2);
        map.put(2, 3);
        return map;
    }

    /**
     * Maps one-based indexes to zero-based ones.
     */
    protected static SparseIntArray createOneToZeroMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(1, 0);
        map.put(2, 1);
        map.put(3, 2);
        return map;
    }

    protected abstract ReportWriter createGenerator(final DocumentType type);

    protected abstract String getFileExtension();

    /**
     * Unmapped input falls back to 1: toOneBased(2) is 3, toOneBased(7) is 1. toZeroBased falls
     * back to 0: toZeroBased(3) is 2.
     */
    public static int toOneBased(final int zeroBased) {
        return zeroToOneMap.get(zeroBased, 1);
    }

    public static int toZeroBased(final int oneBased) {
        return oneToZeroMap.get(oneBased, 0);
    }

    /**
     * Creates new report based on the current settings.
     * <p/>
     * The result holds the file of the generated report, or an
     * error message if the generation failed.
     */
    public StoredReport generateReport() {
        DateFormat d = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat t = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        Date day = new Date();
        // Form: <app name>-<short date>-<medium time><extension>.
        String fileName = context.getString(AppStrings.app_name) + String.format("-%s-%s%s", d.format(day), t.format(day), fileExtension);
        if (documentType == DocumentType.IMPORTABLE) {
            // Importable files get a millisecond prefix, so names stay unique and sort by creation
            // time.
            fileName = new Date().getTime() + "_" + fileName;
        }
        // Time colons become dots, spaces are dropped, and separators (short dates may contain
        // '/') become '-', so the result is a single file name.
        fileName = fileName.replace(":", ".").replace(" ", "").replace(File.separator, "-");

        File createdFile = null;
        String error = null;
        Date fileCreated = null;

        try {
            File f;
            if (reportSettings.getFolder() != null) {
                f = new File(reportSettings.getFolder());
            } else {
                f = new File(context.getCacheDir(), "shared-reports");
            }
            // The mkdirs() result is ignored; if the folder is missing, FileOutputStream throws
            // FileNotFoundException, which is handled below.
            f.mkdirs();
            f = new File(f, fileName);

            FileOutputStream output = new FileOutputStream(f);
            try {
                generator.write(context, output, createTableData(reportSettings), reportSettings);
                output.flush();
                // Set only once the file is written. Both stay null on any failure, and callers
                // read the null file as a failed report whose name is the error.
                createdFile = f;
                fileCreated = new Date();
            } finally {
                output.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(getClass().getSimpleName(), "report generation failed", e);
            error = String.format(context.getString(AppStrings.error_report_failed), e.getMessage());
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "report generation failed", e);
            error = String.format(context.getString(AppStrings.error_report_failed), e.getMessage());
        } catch (ReportException e) {
            Log.e(getClass().getSimpleName(), "report generation failed", e);
            error = String.format(context.getString(AppStrings.error_report_failed), e.getMessage());
        }

        return new StoredReport(createdFile, error, fileCreated);
    }

    /**
     * Creates the data source for the given report range.
     *
     * @return Created source for reports.
     */
    public abstract DataSource createTableData(ReportRange reportRange);
}
