/*
 * Writes a plain text report into a stream. createDocument writes the subclass's headline, then
 * lines for the name, date of birth and period built from localized format strings. It then hands
 * the same writer to the subclass for the measurement part and flushes at the end. Any IOException
 * from writing is wrapped in a DocumentException. readTemplate gives subclasses the text of a raw
 * resource.
 */
package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.text.format.DateFormat;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Base class for plain text reports: a headline with the user and the period, followed by the
 * measurement specific part.
 */
public abstract class AbstractPlainTextDocumentBuilder extends AbstractExportDocumentBuilder {

    protected Context context;

    public AbstractPlainTextDocumentBuilder(final Context context) {
        this.context = context;
    }

    /**
     * The options must be {@link PlainTextExportOptions}.
     */
    @Override
    public void createDocument(final OutputStream os, final StatisticsManager statisticsManager, final ExportOptions options) throws DocumentException {
        // The cast throws ClassCastException for any other kind of options, and that exception is
        // not wrapped in a DocumentException.
        final PlainTextExportOptions plainOptions = (PlainTextExportOptions) options;
        // The writer uses the platform's default charset and is flushed but not closed here, so
        // the caller keeps ownership of the stream.
        final OutputStreamWriter writer = new OutputStreamWriter(os);
        try {
            writer.append(createDocumentHeadline()).append("\n\n");
            writer.append(String.format(context.getString(R.string.export_pdf_name), orDash(plainOptions.getUsername()))).append("\n");
            writer.append(String.format(context.getString(R.string.export_pdf_bornat), orDash(plainOptions.getDayOfBirth()))).append("\n");
            // Both dates use the device's date format for the user's locale settings.
            final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            writer.append(String.format(context.getString(R.string.export_pdf_period),
                    dateFormat.format(options.getStartDate()), dateFormat.format(options.getEndDate()))).append("\n");
            createMeasurementSpecificDocumentPart(statisticsManager, plainOptions, writer);
            // The writer buffers its output, so without this flush text written by the subclass
            // could stay in the buffer and never reach os.
            writer.flush();
        } catch (IOException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * Writes the part of the report that depends on the kind of measurement.
     */
    protected abstract void createMeasurementSpecificDocumentPart(StatisticsManager manager, PlainTextExportOptions exportOptions, OutputStreamWriter streamWriter) throws DocumentException;

    protected abstract String createDocumentHeadline();

    /**
     * Reads a raw resource as UTF-8 text.
     */
    protected String readTemplate(final int rawResId) throws IOException {
        final InputStream in = context.getResources().openRawResource(rawResId);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at the end of the stream, and a short read copies only the
            // count of bytes it returned.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Example: null and "" both give "-", while "x" is returned as is.
     */
    private static String orDash(final String value) {
        return value == null || value.length() == 0 ? "-" : value;
    }
}
