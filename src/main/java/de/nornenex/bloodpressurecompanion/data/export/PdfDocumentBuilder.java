/*
 * Builds the blood-pressure part of a PDF report on top of a shared PDF builder base class. The
 * base class supplies the context, the page start positions and the cell, header and chart helpers
 * used here. createMeasurementSpecificDocumentPart is the entry point: depending on the export
 * options it writes summary tables, a distribution chart and table, and a readings chart and
 * values table. It tracks a vertical position y that moves down the page and is reset whenever a
 * new page starts. Charts are rendered off screen from chart views into bitmaps on a thread that
 * is first given a Looper. All tables are drawn at absolute positions through the writer's direct
 * content rather than added to the document flow.
 */
package de.nornenex.bloodpressurecompanion.data.export;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.bloodpressurecompanion.data.DisplayNameToCodeConverter;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.widgets.charts.BPSystolicDiastolicPulsePlot;
import de.nornenex.bloodpressurecompanion.widgets.charts.BPTypePieChart;
import de.nornenex.companion.commons.data.export.AbstractPdfDocumentBuilder;
import de.nornenex.companion.commons.data.export.DocumentException;
import de.nornenex.companion.commons.data.export.PdfExportOptions;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.util.List;

import org.achartengine.GraphicalView;

/**
 * Supplies the header text and the measurement section for blood pressure exports; the rest of the
 * document comes from the base class.
 */
public class PdfDocumentBuilder extends AbstractPdfDocumentBuilder {

    /**
     * Left x coordinate, in PDF points, used for every table written here; the readings chart is
     * placed at the same x.
     */
    private static final float TABLE_LEFT = 87f;

    public PdfDocumentBuilder(Context context) {
        super(context);
    }

    @Override
    protected String createDocumentHeader() {
        // The header is a fixed localized string and does not depend on the exported data.
        return this.context.getString(R.string.export_plaintext_report);
    }

    /**
     * Lays out the optional sections in a fixed order and returns the y position below the last
     * one, so the caller knows where free space starts. The offsets after each element are fixed
     * estimates of its height, except for the values table, which reports its own end position.
     * Example: with only the summary option set, y ends at yStartFollowPages minus 220 on the
     * second page.
     */
    @Override
    protected float createMeasurementSpecificDocumentPart(StatisticsManager mng, PdfExportOptions exportOptions, Document document, PdfWriter writer)
            throws DocumentException {

        // The cast assumes the caller passes the blood pressure statistics manager; any other
        // StatisticsManager throws ClassCastException here.
        BloodPressureStatisticsManager statMng = (BloodPressureStatisticsManager) mng;
        // y starts at the base class's first-page start and then only decreases, so larger values
        // are higher on the page.
        float y = yStartFirstPage;

        PdfContentByte cb = writer.getDirectContent();

        // summary page
        if (exportOptions.isTextMeansExported()) {
            addSubHeader(cb, context.getResources().getString(R.string.export_summary), y);
            // Space reserved below the sub header before the first table header.
            y -= 50f;

            // add max table
            addTableHeader(cb, context.getResources().getString(R.string.table_max), y);
            y -= 20f;
            addMaxTable(statMng, writer, y);
            // 20 points for the header plus 180 for the table are fixed estimates; a taller table
            // would run into the next header.
            y -= 180f;

            // add mean table
            addTableHeader(cb, context.getResources().getString(R.string.table_mean), y);
            y -= 20f;
            addMeansTable(statMng, writer, y);
            y -= 180f;

            // The min table always starts on a new page, so the summary section spans two pages
            // whenever it is exported.
            document.newPage();

            // add min table
            y = yStartFollowPages;
            // y must be reset after newPage because positions are absolute and drawing on the new
            // page starts at the top again.
            addTableHeader(cb, context.getResources().getString(R.string.table_min), y);
            y -= 20f;
            addMinTable(statMng, writer, y);
            y -= 200f;

        }

        // These stay null when neither chart option is set; they are only read inside branches
        // guarded by the same options.
        Bitmap bmp1 = null;
        Bitmap bmp2 = null;
        // Both charts are rendered whenever either chart option is set, even if only one of them
        // is drawn later.
        if (exportOptions.isGraphicsDistributionExported() || exportOptions.isGraphicsReadingsExported()) {
            // preparing Looper for chart generation
            try {
                // If the thread already has a Looper, prepare throws; the warning is logged and
                // rendering continues with the existing Looper.
                Looper.prepare();
            } catch (RuntimeException e) {
                Log.w(getClass().getSimpleName(), "preparing Looper failed", e);
            }

            // graphics page
            BPTypePieChart bpTypePieChart = new BPTypePieChart(context);
            // The view is rasterized right away, so the bitmap holds the statistics as they are at
            // this moment.
            GraphicalView chartView1 = bpTypePieChart.createChartView(statMng);
            bmp1 = createBitmapFromView(chartView1);

            BPSystolicDiastolicPulsePlot bpPlot = new BPSystolicDiastolicPulsePlot(context);
            GraphicalView chartView2 = bpPlot.createChartView(statMng);
            bmp2 = createBitmapFromView(chartView2);

            // cleaning Looper
            Looper.myLooper().quit();
        }
        // The distribution section goes on the current page below the previous content, with no
        // page-break check.
        if (exportOptions.isTextDistributionExported() || exportOptions.isGraphicsDistributionExported()) {

            // add table header
            addSubHeader(cb, context.getResources().getString(R.string.cattable_distribution), y);
            y -= 30f;

            if (exportOptions.isGraphicsDistributionExported()) {
                // add chart 1
                addChart(writer.getDirectContent(), bmp1, 363.63635f, 272.72726f, 107f, y);
                // About 272.7 points of chart height plus a small gap; the distribution table
                // starts below it.
                y -= 280f;
            }
            if (exportOptions.isTextDistributionExported()) {
                // add distribution table
                addDistributionTable(statMng, writer, y);
                y -= 200f;
            }
        }
        // Before the readings section a page break is forced when less than the needed room
        // remains: 400 points if the chart is drawn, 300 otherwise. Example: at y = 350 with the
        // readings chart on, a new page starts; with only the table, it stays on this page.
        if (exportOptions.isTextValuesExported() || exportOptions.isGraphicsReadingsExported()) {
            int spaceToRemain = exportOptions.isGraphicsReadingsExported() ? 400 : 300;
            if (y < spaceToRemain) {
                document.newPage();
                y = yStartFollowPages;
            }
            addSubHeader(cb, context.getResources().getString(R.string.export_values), y);
            y -= 30f;

            // The readings chart is drawn at 400 by 300 points, the same 4:3 shape as the 800 by
            // 600 bitmap, so it is not distorted.
            if (exportOptions.isGraphicsReadingsExported()) {
                // add chart 2
                addChart(writer.getDirectContent(), bmp2, 400f, 300f, 87f, y);
                y = y - 300f;
            }
            if (exportOptions.isTextValuesExported()) {
                // add data table
                y = addValuesTable(statMng, exportOptions.isTextValuesDateilsExported(), document, writer, y);
                // Extra gap below the values table, whose end position comes back from
                // addValuesTable after any page breaks it made.
                y -= 70f;
            }
        }

        return y;
    }

    /**
     * Writes the maxima per time of day plus a total row, then writes every row (0 to -1) with its
     * top edge at y and left edge at TABLE_LEFT. The means and min tables follow the same pattern
     * with other getters.
     */
    private void addMaxTable(BloodPressureStatisticsManager statMng, PdfWriter writer, float y) {

        // The template already holds the two header rows, so each data row is four cells: label,
        // systolic, diastolic, pulse.
        PdfPTable maxTable = createSummaryTableTemplate();
        Resources resources = context.getResources();

        // fill table with data
        // morning
        maxTable.addCell(createFirstColumnCell(resources.getString(R.string.table_morning)));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxSystolicMorning())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxDiastolicMorning())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxPulseRateMorning())));

        // afternoon
        maxTable.addCell(createFirstColumnCell(resources.getString(R.string.table_afternoon)));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxSystolicAfternoon())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxDiastolicAfternoon())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxPulseRateAfternoon())));

        // evening
        maxTable.addCell(createFirstColumnCell(resources.getString(R.string.table_evening)));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxSystolicEvening())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxDiastolicEvening())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxPulseRateEvening())));

        // night
        maxTable.addCell(createFirstColumnCell(resources.getString(R.string.table_night)));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxSystolicNight())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxDiastolicNight())));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxPulseRateNight())));

        // total
        int cellColSpan = 2;
        maxTable.addCell(createFirstColumnCell(resources.getString(R.string.table_total), cellColSpan));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxSystolic()), cellColSpan));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxDiastolic()), cellColSpan));
        maxTable.addCell(createValueCell(convertFloatToString(statMng.getMaxPulseRate()), cellColSpan));

        // write table
        maxTable.writeSelectedRows(0, -1, 0, -1, TABLE_LEFT, y, writer.getDirectContent());
    }

    /**
     * Same layout as the max table, filled with averages; each value is formatted through
     * convertFloatToString from the base class.
     */
    private void addMeansTable(BloodPressureStatisticsManager statMng, PdfWriter writer, float y) {

        PdfPTable meansTable = createSummaryTableTemplate();
        Resources resources = context.getResources();

        // fill table with data
        // morning
        meansTable.addCell(createFirstColumnCell(resources.getString(R.string.table_morning)));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageSystolicMorning())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageDiastolicMorning())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAveragePulseRateMorning())));

        // afternoon
        meansTable.addCell(createFirstColumnCell(resources.getString(R.string.table_afternoon)));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageSystolicAfternoon())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageDiastolicAfternoon())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAveragePulseRateAfternoon())));

        // evening
        meansTable.addCell(createFirstColumnCell(resources.getString(R.string.table_evening)));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageSystolicEvening())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageDiastolicEvening())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAveragePulseRateEvening())));

        // night
        meansTable.addCell(createFirstColumnCell(resources.getString(R.string.table_night)));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageSystolicNight())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageDiastolicNight())));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAveragePulseRateNight())));

        // total
        int cellColSpan = 2;
        meansTable.addCell(createFirstColumnCell(resources.getString(R.string.table_total), cellColSpan));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageSystolic()), cellColSpan));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAverageDiastolic()), cellColSpan));
        meansTable.addCell(createValueCell(convertFloatToString(statMng.getAveragePulseRate()), cellColSpan));

        // write table
        meansTable.writeSelectedRows(0, -1, 0, -1, TABLE_LEFT, y, writer.getDirectContent());
    }

    /**
     * Same layout again with minima; the caller always places it at the top of a following page.
     */
    private void addMinTable(BloodPressureStatisticsManager statMng, PdfWriter writer, float y) {
        PdfPTable minTable = createSummaryTableTemplate();
        Resources resources = context.getResources();

        // fill table with data
        // morning
        minTable.addCell(createFirstColumnCell(resources.getString(R.string.table_morning)));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinSystolicMorning())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinDiastolicMorning())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinPulseRateMorning())));

        // afternoon
        minTable.addCell(createFirstColumnCell(resources.getString(R.string.table_afternoon)));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinSystolicAfternoon())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinDiastolicAfternoon())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinPulseRateAfternoon())));

        // evening
        minTable.addCell(createFirstColumnCell(resources.getString(R.string.table_evening)));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinSystolicEvening())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinDiastolicEvening())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinPulseRateEvening())));

        // night
        minTable.addCell(createFirstColumnCell(resources.getString(R.string.table_night)));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinSystolicNight())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinDiastolicNight())));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinPulseRateNight())));

        // total
        int cellColSpan = 2;
        minTable.addCell(createFirstColumnCell(resources.getString(R.string.table_total), cellColSpan));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinSystolic()), cellColSpan));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinDiastolic()), cellColSpan));
        minTable.addCell(createValueCell(convertFloatToString(statMng.getMinPulseRate()), cellColSpan));

        // write table
        minTable.writeSelectedRows(0, -1, 0, -1, TABLE_LEFT, y, writer.getDirectContent());
    }

    /**
     * Writes all readings as table rows across as many pages as needed. Once the table is taller
     * than the room between y and a bottom margin, it is written out and restarted on a new page.
     * Returns the y below the last written part, or the top of a fresh page if too little room is
     * left.
     */
    private float addValuesTable(BloodPressureStatisticsManager statMng, boolean withDetails, Document document, PdfWriter writer, float y)
            throws DocumentException {

        // Bottom margin to keep free; detail rows add two full-width lines per reading, so more
        // room is kept for them.
        int spaceToRemain;
        if (withDetails) {
            spaceToRemain = 120;
        } else {
            spaceToRemain = 80;
        }

        // create table
        PdfPTable valuesTable = createSummaryTableTemplate();

        // write table
        List<BloodPressure> dataList = (List<BloodPressure>) statMng.getDataList();
        // Tracks whether the latest iteration just flushed the table; it is reset every iteration,
        // so only a flush caused by the final row counts.
        boolean tablePagePrinted = false;
        for (int i = 0; i < dataList.size(); i++) {
            BloodPressure bp = dataList.get(i);
            addRowToValuesTable(valuesTable, bp, withDetails);
            tablePagePrinted = false;
            // Checked after each row is added, so the row that crosses the limit is still written
            // on this page. Example: at y = 700 without details, the table is flushed once it is
            // taller than 620 points.
            if (valuesTable.getTotalHeight() > y - spaceToRemain) {
                valuesTable.writeSelectedRows(0, -1, 0, -1, TABLE_LEFT, y, writer.getDirectContent());
                tablePagePrinted = true;
                document.newPage();
                y = yStartFollowPages;
                // A fresh template starts the next page with the two header rows again, so each
                // page's table has its own column headings.
                valuesTable = createSummaryTableTemplate();
            }
        }
        // Skipped when the final row triggered a flush, because the fresh template then holds only
        // headers and y stays at the top of the new page. With an empty data list, only the header
        // rows are written.
        if (!tablePagePrinted) {
            valuesTable.writeSelectedRows(0, -1, 0, -1, TABLE_LEFT, y, writer.getDirectContent());
            // Only this path subtracts the written height; after a flush y already marks the start
            // of a new page.
            y -= valuesTable.getTotalHeight();
        }

        // If the remaining room is at most the margin plus 20 points (140 with details, 100
        // without), later content starts on a new page.
        if (y <= spaceToRemain + 20) {
            document.newPage();
            y = yStartFollowPages;
        }

        return y;
    }

    /**
     * Adds one reading as a four-cell row; with details, two full-width rows follow, one for the
     * comment and one for location, position, device and sleep status.
     */
    private void addRowToValuesTable(PdfPTable valuesTable, BloodPressure bp, boolean withDetails) {

        valuesTable.addCell(createFirstColumnCell(bp.getFormattedDateTime()));
        valuesTable.addCell(createValueCell(String.valueOf(bp.getSystolic())));
        valuesTable.addCell(createValueCell(String.valueOf(bp.getDiastolic())));
        valuesTable.addCell(createValueCell(String.valueOf(bp.getPulseRate())));

        if (withDetails) {
            PdfPCell cell = createDetailsCell(bp.getComment());
            // A column span of 4 makes the cell fill a whole row of the four-column table.
            cell.setColspan(4);
            valuesTable.addCell(cell);

            // Location and position are stored as codes and turned into display names here; a new
            // converter is created for each row.
            DisplayNameToCodeConverter nameConverter = new DisplayNameToCodeConverter(context);
            String location = nameConverter.getLocationDisplayName(bp.getLocationOfMeasurement());
            String position = nameConverter.getPositionDisplayName(bp.getPosition());

            // The localized format string receives four arguments in this order: location,
            // position, device, sleep status.
            cell = createDetailsCell(String.format(context.getResources().getString(R.string.export_details_cell), location, position, bp.getDevice(), bp
                    .getFormattedSleepStatus()));
            cell.setColspan(4);
            valuesTable.addCell(cell);
        }
    }

    /**
     * Creates a four-column, 413-point-wide table holding two rows, column names and then units.
     * It is used by the summary tables and by each page of the values table.
     */
    private PdfPTable createSummaryTableTemplate() {
        PdfPTable maxTable = new PdfPTable(4);
        // Marks the names and units rows as the table's header rows.
        maxTable.setHeaderRows(2);
        maxTable.setTotalWidth(413f);
        Resources resources = context.getResources();

        maxTable.addCell(createHeaderCell(""));
        maxTable.addCell(createHeaderCell(resources.getString(R.string.systolic)));
        maxTable.addCell(createHeaderCell(resources.getString(R.string.diastolic)));
        maxTable.addCell(createHeaderCell(" " + resources.getString(R.string.pulse)));
        maxTable.addCell(createSubHeaderCell(""));
        maxTable.addCell(createSubHeaderCell(" mmHg"));
        maxTable.addCell(createSubHeaderCell(" mmHg"));
        maxTable.addCell(createSubHeaderCell("1/min"));
        return maxTable;
    }

    /**
     * Writes a three-column table with the count and percentage for each blood pressure category
     * from normal to critical, placed at y; unlike the other tables it has no units row.
     */
    private void addDistributionTable(BloodPressureStatisticsManager statMng, PdfWriter writer, float y) {
        PdfPTable tableDistribution = new PdfPTable(3);
        tableDistribution.setTotalWidth(413f);

        Resources resources = context.getResources();
        tableDistribution.addCell(createHeaderCell(""));
        tableDistribution.addCell(createHeaderCell(resources.getString(R.string.cattable_count)));
        tableDistribution.addCell(createHeaderCell(resources.getString(R.string.cattable_distribution)));

        tableDistribution.addCell(createFirstColumnCell(resources.getString(R.string.table_normal)));
        tableDistribution.addCell(createValueCell(String.valueOf(statMng.getCountNormalMeasurements())));
        // Percentages use two decimals and the default locale, so 12.5 becomes "12.50 %".
        tableDistribution.addCell(createValueCell(String.format("%.2f %%", statMng.getPercentageNormalMeasurements())));

        tableDistribution.addCell(createFirstColumnCell(resources.getString(R.string.table_prehigh)));
        tableDistribution.addCell(createValueCell(String.valueOf(statMng.getCountPrehighMeasurements())));
        tableDistribution.addCell(createValueCell(String.format("%.2f %%", statMng.getPercentagePrehighMeasurements())));

        tableDistribution.addCell(createFirstColumnCell(resources.getString(R.string.table_high1)));
        tableDistribution.addCell(createValueCell(String.valueOf(statMng.getCountHigh1Measurements())));
        tableDistribution.addCell(createValueCell(String.format("%.2f %%", statMng.getPercentageHigh1Measurements())));

        tableDistribution.addCell(createFirstColumnCell(resources.getString(R.string.table_high2)));
        tableDistribution.addCell(createValueCell(String.valueOf(statMng.getCountHigh2Measurements())));
        tableDistribution.addCell(createValueCell(String.format("%.2f %%", statMng.getPercentageHigh2Measurements())));

        tableDistribution.addCell(createFirstColumnCell(resources.getString(R.string.table_critical)));
        tableDistribution.addCell(createValueCell(String.valueOf(statMng.getCountCriticalMeasurements())));
        tableDistribution
                .addCell(createValueCell(String.format("%.2f %%", statMng.getPercentageCriticalMeasurements())));

        // add distribution table to page
        tableDistribution.writeSelectedRows(0, -1, 0, -1, TABLE_LEFT, y, writer.getDirectContent());
    }

    /**
     * Renders a chart view to a bitmap without attaching it to a window: the view is laid out at a
     * fixed size and drawn through its drawing cache.
     */
    private Bitmap createBitmapFromView(GraphicalView chartView) {

        // A white background keeps the chart from being transparent in the PDF.
        chartView.setBackgroundColor(Color.WHITE);
        chartView.setDrawingCacheEnabled(true);

        // get screen size of device
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics are used only on old API levels, to shrink the bitmap to the screen
        // width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int sizeWidth = 800;
        int sizeHeight = 600;
        // Below Honeycomb, screens narrower than 800 pixels use the screen width with a 1.3 ratio.
        // Example: a width of 480 gives a height of 480 / 1.3 = 369.23, truncated to 369.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && displayMetrics.widthPixels < 800) {
            sizeWidth = displayMetrics.widthPixels;

            Double dHeight = sizeWidth / 1.3;
            sizeHeight = dHeight.intValue();
        }
        // set view size
        chartView.layout(0, 0, sizeWidth, sizeHeight);

        // The layout call above gives the view its size before the cache is built from it.
        chartView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        chartView.buildDrawingCache(true);
        // The bitmap is taken from the cache before the cache is disabled and destroyed below.
        Bitmap b = Bitmap.createBitmap(chartView.getDrawingCache());

        chartView.setDrawingCacheEnabled(false);
        chartView.destroyDrawingCache();
        return b;
    }

}
