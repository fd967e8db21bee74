/*
 * Writes the blood pressure measurements held by a statistics manager as delimited text: a header
 * row of ten column names, then one row per measurement in list order. The date is written as
 * epoch milliseconds and the numbers as plain strings, the form the importer in this package
 * parses back.
 */
package de.nornenex.bloodpressurecompanion.data.export;

import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.export.AbstractExportDocumentBuilder;
import de.nornenex.companion.commons.data.export.DocumentException;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class CsvDocumentBuilder extends AbstractExportDocumentBuilder
{
    public static final String FILE_EXTENSION_BPC = "bpc";


    @Override
    public void createDocument(OutputStream os, StatisticsManager statisticsManager, ExportOptions options) throws DocumentException
    {
        // Every element is cast to BloodPressure below, so a list holding any other Measurement
        // type fails with a ClassCastException.
        List<? extends Measurement> bpList = statisticsManager.getDataList();

        BloodPressure bp;

        try
        {
            OutputStreamWriter osw = new OutputStreamWriter(os);

            osw.append("Timestamp");
            osw.append(DELIMITER);

            osw.append("Systolic");
            osw.append(DELIMITER);

            osw.append("Diastolic");
            osw.append(DELIMITER);

            osw.append("Pulse rate");
            osw.append(DELIMITER);

            osw.append("Pulse pressure");
            osw.append(DELIMITER);

            osw.append("Location of measurement");
            osw.append(DELIMITER);

            osw.append("Position");
            osw.append(DELIMITER);

            osw.append("Device");
            osw.append(DELIMITER);

            osw.append("Duration of sleep");
            osw.append(DELIMITER);

            osw.append("Comment");
            osw.append(DELIMITER);

            osw.append("\n");

            for (Measurement m : bpList)
            {
                bp = (BloodPressure)m;

                // getTime() gives epoch milliseconds, e.g. 1500000000000, which the importer turns
                // back into a Date with new Date(Long.valueOf(token)).
                addCell(String.valueOf(bp.getDateTime().getTime()), osw);

                addCell(Integer.toString(bp.getSystolic()), osw);
                addCell(Integer.toString(bp.getDiastolic()), osw);
                addCell(Double.toString(bp.getPulseRate()), osw);
                addCell(Double.toString(bp.getPulsePressure()), osw);

                addCell(bp.getLocationOfMeasurement(), osw);
                addCell(bp.getPosition(), osw);
                // Only device and comment go through escapeCsv, which wraps a value containing a
                // comma, quote or line break in quotes and doubles inner quotes, so free text
                // stays one field.
                addCell(StringEscapeUtils.escapeCsv(bp.getDevice()), osw);
                addCell(String.valueOf(bp.getSleepStatus()), osw);
                // The comment is appended directly instead of through addCell and is followed by
                // END_OF_LINE; the importer accepts a line only if this yields exactly eleven
                // tokens.
                osw.append(StringEscapeUtils.escapeCsv(bp.getComment()));
                osw.append(END_OF_LINE);

                osw.append("\n");
            }
            // Closing the writer also closes the caller's stream.
            osw.flush();
            osw.close();
        }
        catch (IOException e)
        {
            throw new DocumentException(e);
        }
    }
}
