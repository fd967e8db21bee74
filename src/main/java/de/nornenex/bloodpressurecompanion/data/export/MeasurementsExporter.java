/*
 * Supplies the blood-pressure-specific parts of an export: a document builder picked by document
 * type, the measurements loaded from the database for the options' date range, and the file
 * extension used for plain-text output.
 */
package de.nornenex.bloodpressurecompanion.data.export;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter;
import de.nornenex.companion.commons.data.export.ExportDocumentBuilder;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.util.List;

public class MeasurementsExporter extends AbstractMeasurementsExporter
{
    public MeasurementsExporter(Context context, ExportOptions options, DocumentType docType)
    {
        super(context, options, docType);
    }

    @Override
    protected ExportDocumentBuilder createExportDocumentBuilder(DocumentType docType)
    {
        // Stays null for any document type other than CSV, PLAINTEXT or PDF, and that null is what
        // gets returned.
        ExportDocumentBuilder builder = null;

        if(docType == DocumentType.CSV)
        {
            builder = new CsvDocumentBuilder();
        }
        else if(docType == DocumentType.PLAINTEXT)
        {
            builder = new PlainTextDocumentBuilder(context);
        }
        else if(docType == DocumentType.PDF)
        {
            builder = new PdfDocumentBuilder(context);
        }

        return builder;
    }

    @Override
    protected StatisticsManager createStatisticsManager(ExportOptions options)
    {
        Database db;

        List<BloodPressure> resultSet;
        StatisticsManager statisticsManager;

        // The database is opened for this one query and closed before the statistics manager is
        // built, so the manager works only on the already loaded list.
        db = new Database(context);
        // Ascending order puts the oldest measurement first, which becomes the row order the CSV
        // builder writes.
        resultSet = db.getBloodPressureMeasurementsFromTo(options.getStartDate(), options.getEndDate(), MeasurementOrder.ASC);
        db.close();

        statisticsManager = new BloodPressureStatisticsManager(context, resultSet);
        return statisticsManager;
    }

    @Override
    public String getFileExtensionForPlainText()
    {
        return CsvDocumentBuilder.FILE_EXTENSION_BPC;
    }
}
