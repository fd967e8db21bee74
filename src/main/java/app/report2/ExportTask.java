package app.report2;

import android.content.Context;

import app.report.ReportExporter;
import app.report.ReportRange;
import app.report.ReportWriter;
import app.stats.PeriodStats;
import data.DataSource;
import storage.QueryOptions;
import storage.MeasurementDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports readings for a period and caps the entries at limit.
 */
public class ExportTask extends ReportExporter {
    private final int limit;

    /**
     * @param context контекст.
     * @param period период.
     * @param dt тип документа.
     * @param limit значение, передаваемое в {@link PeriodStats#getEntries(int)}.
     */
    public ExportTask(Context context, ReportRange period, DocumentType dt, int limit) {
        super(context, period, dt);
        this.limit = limit;
    }

    /**
     * Создаёт генератор выходного файла для заданного типа документа.
     * @param dt тип документа.
     * @return генератор или null для неизвестного типа.
     */
    @Override
    protected ReportWriter createGenerator(DocumentType dt) {
        // Returning null means there is no generator for dt.
        if (dt == DocumentType.CSV)
            return new CsvExporter();
        else if (dt == DocumentType.PDF)
            return new TextReportExporter(context, handler);
        else if (dt == DocumentType.IMPORTABLE)
            return new BpcExporter();
        else
            return null;
    }

    @Override
    public DataSource createTableData(ReportRange period) {
        MeasurementDatabase db = new MeasurementDatabase(context);
        List values;

        // If either bound is missing, every measurement is loaded in ascending order.
        if (period.getFromDate() == null || period.getToDate() == null)
            values = db.findAll(QueryOptions.ASC);
        else
            values = db.findBetween(period.getFromDate(), period.getToDate(), QueryOptions.ASC);

        // The values are already loaded, so the database can be closed before the stats are built.
        db.close();

        // The first PeriodStats only applies getEntries(limit). Its result is copied into a new
        // list and wrapped again as the data source.
        return new PeriodStats(context, new ArrayList<>(new PeriodStats(context, values).getEntries(limit)));
    }

    @Override
    public String getFileExtension() {
        // This always returns ".bpc", whatever the document type.
        return BpcExporter.extensions[0];
    }
}
