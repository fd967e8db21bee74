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
 * Exports the readings of a period that fall in the times of day of timesOfDay.
 */
public class ExportTask extends ReportExporter {
    private final int timesOfDay;

    /**
     * @param context the context.
     * @param period the period.
     * @param dt the document type.
     * @param timesOfDay the key handed to {@link PeriodStats#getEntries(int)}.
     */
    public ExportTask(Context context, ReportRange period, DocumentType dt, int timesOfDay) {
        super(context, period, dt);
        this.timesOfDay = timesOfDay;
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

        // The first PeriodStats only applies getEntries(timesOfDay). Its result is copied into a new
        // list and wrapped again as the data source.
        return new PeriodStats(context, new ArrayList<>(new PeriodStats(context, values).getEntries(timesOfDay)));
    }

    @Override
    public String getFileExtension() {
        // This always returns ".bpc", whatever the document type.
        return BpcExporter.extensions[0];
    }
}
