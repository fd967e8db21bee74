/*
 * Writes readings as a human-readable CSV in UTF-16. Header names come from string resources, and
 * dates and times use the default locale's formats. Location and position codes are shown through
 * MeasurementCodes, and a "-" placeholder or a non-positive duration becomes an empty field.
 * Unlike the .bpc layout, there is no epoch timestamp, no pulse pressure and no end marker.
 */
package app.report2;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.R;

import app.measurement.BloodPressureReading;
import app.measurement.MeasurementCodes;
import app.report.CsvReportWriter;
import app.report.ReportException;
import app.report.ReportRange;
import data.DataSource;
import model.Measurement;
import org.apache.commons.lang3.StringEscapeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Collection;

public class CsvExporter extends CsvReportWriter {
    @Override
    public void write(Context context, OutputStream os, DataSource data, ReportRange period) throws ReportException {
        Collection<? extends Measurement> measurements = data.getMeasurements();

        try {
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-16");

            // print header
            writer.append(context.getString(R.string.date));
            writer.append(",");
            writer.append(context.getString(R.string.time));
            writer.append(",");
            writer.append(context.getString(R.string.systolic));
            writer.append(",");
            writer.append(context.getString(R.string.diastolic));
            writer.append(",");
            writer.append(context.getString(R.string.pulse));
            writer.append(",");
            writer.append(context.getString(R.string.measurement_location));
            writer.append(",");
            writer.append(context.getString(R.string.position));
            writer.append(",");
            writer.append(context.getString(R.string.device));
            writer.append(",");
            writer.append(context.getString(R.string.sleep));
            writer.append(",");
            writer.append(context.getString(R.string.comment));
            // There are ten header names with no trailing comma, one for each data column below.
            writer.append("\n");

            // iterate over all entries
            for (Measurement m : measurements) {
                BloodPressureReading reading = (BloodPressureReading) m;

                // date
                java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                String content = df.format(reading.getDate());
                writeCsvField(StringEscapeUtils.escapeCsv(content), writer);
                // time
                df = DateFormat.getTimeInstance(DateFormat.SHORT);
                content = df.format(reading.getDate());
                writeCsvField(StringEscapeUtils.escapeCsv(content), writer);
                // systolic
                writeCsvField(Integer.toString(reading.getSystolic()), writer);
                // diastolic
                writeCsvField(Integer.toString(reading.getDiastolic()), writer);
                // pulse
                writeCsvField(Integer.toString(Double.valueOf(reading.getPulse()).intValue()), writer);
                // location
                MeasurementCodes codes = new MeasurementCodes(context);
                writeCsvField(codes.findLocationByCode(reading.getLocation()), writer);
                // position
                writeCsvField(codes.findPositionByCode(reading.getPosition()), writer);
                // device
                if (reading.getDevice().equals("-")) {
                    writeCsvField("", writer);
                } else {
                    try {
                        writeCsvField(StringEscapeUtils.escapeCsv(reading.getDevice()), writer);
                    } catch (IndexOutOfBoundsException e) {
                        throw new RuntimeException("Escaping following device name failed: " + reading.getDevice(), e);
                    }
                }
                // duration
                if (reading.getDuration() > 0.)
                    writeCsvField(StringEscapeUtils.escapeCsv(String.format("%.1f", reading.getDuration())), writer);
                else
                    writeCsvField("", writer);
                // comment
                if (reading.getComment().equals("-")) {
                    // The comment is the last column and is appended without writeCsvField, so a
                    // "-" comment leaves the row ending right after the duration field.
                    writer.append("");
                } else {
                    // line breaks in the comment must be prohibited
                    try {
                        writer.append(StringEscapeUtils.escapeCsv(reading.getComment().replace("\n", " ")));
                    } catch (IndexOutOfBoundsException e) {
                        throw new RuntimeException("Escaping following comment failed: " + reading.getComment(), e);
                    }
                }

                writer.append("\n");
            } // for (BloodPressureReading)

            writer.flush();
            // Closing the writer also closes the caller's OutputStream.
            writer.close();
        } catch (IOException e) {
            throw new ReportException(e);
        }
    }
}
