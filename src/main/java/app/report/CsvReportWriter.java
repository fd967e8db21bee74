package app.report;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Describes a class which is usable as writer for
 * reports.
 * <p/>
 * This writer only provides a protected implementation of a CSV writer
 * field.
 */
public abstract class CsvReportWriter implements ReportWriter {

    /**
     * The field is written unescaped and always followed by a comma, so a row's last field also
     * ends with one.
     */
    protected static void writeCsvField(String field, OutputStreamWriter writer) throws IOException {
        writer.append(field);
        writer.append(",");
    }
}
