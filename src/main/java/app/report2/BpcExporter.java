/*
 * Writes every reading from the data source as one comma-separated line in UTF-16, after a fixed
 * English header, in the column order that BpcImporter reads back by position. Timestamps are
 * epoch milliseconds and numbers use Java's default toString forms, so values need no locale
 * handling. Device and comment go through escapeCsv, and each row ends with a $$$ marker column.
 */
package app.report2;

import android.content.Context;

import app.measurement.BloodPressureReading;
import app.report.CsvReportWriter;
import app.report.ReportException;
import app.report.ReportRange;
import data.DataSource;
import model.Measurement;
import org.apache.commons.lang3.StringEscapeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;

public class BpcExporter extends CsvReportWriter {
    /**
     * Index 0, the form with the dot, is what ExportTask returns as the file extension.
     */
    public static final String[] extensions = {".bpc", "bpc"};

    @Override
    public void write(Context context, OutputStream os, DataSource data, ReportRange period) throws ReportException {
        Collection<? extends Measurement> measurements = data.getMeasurements();

        try {
            // Java's UTF-16 charset writes big-endian text with a byte order mark at the start of
            // the stream.
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-16");

            // print header
            writer.append("Timestamp");
            writer.append(",");
            writer.append("Systolic");
            writer.append(",");
            writer.append("Diastolic");
            writer.append(",");
            writer.append("Pulse rate");
            writer.append(",");
            writer.append("Pulse pressure");
            writer.append(",");
            writer.append("Location of measurement");
            writer.append(",");
            writer.append("Position");
            writer.append(",");
            writer.append("Device");
            writer.append(",");
            writer.append("Duration of sleep");
            writer.append(",");
            writer.append("Comment");
            writer.append(",");
            // With the trailing comma before the newline, the header has an empty field after its
            // ten names.
            writer.append("\n");

            // iterate over all entries
            for (Measurement m : measurements) {
                // Every measurement must be a BloodPressureReading; any other type throws
                // ClassCastException here.
                BloodPressureReading reading = (BloodPressureReading) m;

                // date
                writeCsvField(String.valueOf(reading.getDate().getTime()), writer);
                // systolic
                writeCsvField(Integer.toString(reading.getSystolic()), writer);
                // diastolic
                writeCsvField(Integer.toString(reading.getDiastolic()), writer);
                // pulse
                writeCsvField(Double.toString(reading.getPulse()), writer);
                // pulse pressure
                writeCsvField(Double.toString(reading.getPulsePressure()), writer);
                // location
                writeCsvField(reading.getLocation(), writer);
                // position
                writeCsvField(reading.getPosition(), writer);
                // device
                try {
                    writeCsvField(StringEscapeUtils.escapeCsv(reading.getDevice()), writer);
                } catch (IndexOutOfBoundsException e) {
                    // The failure is rethrown unchecked with the raw device name, so it passes the
                    // IOException handler below and is not wrapped in ReportException.
                    throw new RuntimeException("Escaping following device name failed: " + reading.getDevice(), e);
                }
                // duration
                writeCsvField(String.valueOf(reading.getDuration()), writer);
                // comment
                try {
                    // The comment is appended directly rather than through writeCsvField, so the
                    // separator before the end marker is written explicitly in the next step.
                    writer.append(StringEscapeUtils.escapeCsv(reading.getComment()));
                } catch (IndexOutOfBoundsException e) {
                    throw new RuntimeException("Escaping following comment failed: " + reading.getComment(), e);
                }
                // idle value
                writer.append(",$$$");

                writer.append("\n");
            } // for (BloodPressureReading)

            writer.flush();
            // Closing the writer also closes the OutputStream passed in.
            writer.close();
        } catch (IOException e) {
            throw new ReportException(e);
        }
    }
}
