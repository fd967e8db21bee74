/*
 * Lays out a blood pressure PDF report by drawing straight onto the writer's direct content at
 * absolute positions; it never adds elements to the Document itself. computeContentHeight drives
 * the layout. It walks a y position (topPosition) down the page and emits each section that
 * ReportSettings enables. After each element it subtracts a fixed height, and it calls ensureSpace
 * or manager.newPage() when too little room remains. The table builders fill PdfPTable instances
 * from PeriodStats and write them at x 87 with writeSelectedRows, while the chart sections render
 * chart views to bitmaps and place them as images.
 */
package app.report2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.github.mikephil.charting.charts.ScatterChart;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.MinMaxMeansAdapter;
import de.nornenex.bloodpressurecompanion.analysis.gui.widgets.PulseReadingsAdapter;

import data.DataSource;
import model.Measurement;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

import app.analysis2.PieChartFragment;
import app.measurement.BloodPressureReading;
import app.measurement.MeasurementCodes;
import app.report.PdfReportBase;
import app.report.ReportException;
import app.report.ReportSettings;
import app.stats.PeriodStats;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfPTable;

import weight.correlation.WeightCorrelationListItem;

import java.util.Collection;

/**
 * Writes the PDF report: summary tables and charts, distributions,
 * the correlation against weight and the list of readings.
 */
public class TextReportExporter extends PdfReportBase {

    /**
     * Only forwards the Android context and handler to the base class; no state of its own is set
     * up here.
     */
    public TextReportExporter(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    @Override
    protected String getTitle() {
        // The title comes from a localized string resource, so it follows the device language.
        return context.getString(R.string.export_plaintext_report);
    }

    /**
     * Emits the sections in a fixed order: summary (max, mean, min), distribution title, combined,
     * systolic and diastolic distributions, correlation against weight, then values (line chart
     * and readings list). topPosition is a y coordinate in points that falls as content is placed
     * and jumps back to pageHeight on every new page. The returned value is the y on the current
     * page where the last section ended, not a height summed over pages.
     */
    @Override
    protected float computeContentHeight(DataSource source, ReportSettings settings,
                                         Document manager, PdfWriter writer) throws ReportException {
        // The cast requires the DataSource to be a PeriodStats; any other type throws
        // ClassCastException before anything is drawn.
        PeriodStats stats = (PeriodStats) source;
        float topPosition = pageWidth;

        Resources resources = context.getResources();

        PdfContentByte writerCanvas = writer.getDirectContent();
        // Either flag alone opens the summary section, and the max, mean and min subtitles are
        // drawn even when only tables or only charts are enabled.
        boolean drawTables = settings.hasSummaryTables();
        boolean drawCharts = settings.hasSummaryCharts();

        // With no readings the summary and every distribution section are skipped; the correlation
        // and line chart further below need at least two readings.
        if (source.getCount() > 0
                && (drawTables || drawCharts)) {
            drawSectionTitle(writerCanvas,
                    resources.getString(R.string.export_summary),
                    topPosition);

            // Worked example for the max row with tables and charts on: 50 pt below the section
            // title, 20 for the subtitle, 140 for the table and 260 for the chart, so the title
            // plus this row use 470 pt.
            topPosition -= 50;

            // max readings
            drawSubtitle(writerCanvas,
                    resources.getString(R.string.table_max),
                    topPosition);
            topPosition -= 20;

            if (drawTables) {
                // The table is written with its top edge at topPosition, and the 140 pt step below
                // is fixed rather than the table's measured height, so adding rows to the table
                // needs a matching change to this step.
                addMaxTable(stats, writer, topPosition);
                topPosition -= 140;
            }

            if (drawCharts) {
                // The chart is first rendered to a 1000 by 800 bitmap and then placed as an image.
                // MinMaxMeansAdapter gets the same argument 15 in all three rows, and only the
                // ChartType (MAX, MEANS or MIN) differs.
                Bitmap bitmap = renderToBitmap(
                        MinMaxMeansAdapter.setupMinMaxChart(
                                context,
                                createLineChart(),
                                source,
                                15,
                                MinMaxMeansAdapter.ChartType.MAX
                        ), 1000, 800);

                drawImage(writer.getDirectContent(), bitmap,
                        318.18182f /* x */,
                        236.36363f /* y */,
                        137.0f /* left */, topPosition);

                topPosition -= 260;
            }

            // ensure space for next row
            topPosition = ensureSpace(manager, topPosition, 200);

            // mean readings
            drawSubtitle(writerCanvas,
                    resources.getString(R.string.table_mean),
                    topPosition);

            topPosition -= 20;

            if (drawTables) {
                addMeanTable(stats, writer, topPosition);
                topPosition -= 140;
            }

            // The mean chart needs 300 pt rather than the 200 checked before the subtitle, so the
            // chart moves to a new page when less than 300 pt remain, even if the table above fit.
            topPosition = ensureSpace(manager, topPosition, 300);

            if (drawCharts) {
                Bitmap bitmap = renderToBitmap(
                        MinMaxMeansAdapter.setupMinMaxChart(
                                context,
                                createLineChart(),
                                source,
                                15,
                                MinMaxMeansAdapter.ChartType.MEANS
                        ), 1000, 800);

                drawImage(writer.getDirectContent(), bitmap,
                        318.18182f /* x */,
                        236.36363f /* y */,
                        137.0f /* left */, topPosition);

                topPosition -= 260;
            }

            // ensure space for next row
            topPosition = ensureSpace(manager, topPosition, 200);

            // min readings
            drawSubtitle(writerCanvas,
                    resources.getString(R.string.table_min),
                    topPosition);

            topPosition -= 20;

            if (drawTables) {
                addMinTable(stats, writer, topPosition);
                topPosition -= 140;
            }

            topPosition = ensureSpace(manager, topPosition, 300);

            if (drawCharts) {
                Bitmap bitmap = renderToBitmap(
                        MinMaxMeansAdapter.setupMinMaxChart(
                                context,
                                createLineChart(),
                                source,
                                15,
                                MinMaxMeansAdapter.ChartType.MIN
                        ), 1000, 800);

                drawImage(writer.getDirectContent(), bitmap,
                        318.18182f /* x */,
                        236.36363f /* y */,
                        137.0f /* left */, topPosition);

                topPosition -= 260;
            }

            // Extra 20 pt gap after the whole summary section, applied whether or not the last
            // chart was drawn.
            topPosition -= 20;
        }

        // The distribution section title is drawn once if any of the six distribution flags is
        // set, even when only one of the three blocks below follows.
        if (source.getCount() > 0
                && (settings.hasDistributionTable()
                || settings.hasDistributionChart()
                || settings.hasSystolicDistributionTable()
                || settings.hasSystolicDistributionChart()
                || settings.hasDiastolicDistributionTable()
                || settings.hasDiastolicDistributionChart())) {
            // When less than 400 pt remain, the title moves to a new page together with the first
            // block that follows it.
            topPosition = ensureSpace(manager, topPosition, 400);

            // draw title
            drawSectionTitle(writerCanvas,
                    resources.getString(R.string.export_distribution),
                    topPosition);

            // Only 30 pt separate the section title from the first distribution block.
            topPosition -= 30;
        }

        // distribution, systolic & diastolic
        if (source.getCount() > 0
                && (settings.hasDistributionTable()
                || settings.hasDistributionChart())) {
            // setupPieChart gets true, true here; the systolic block passes true, false and the
            // diastolic block false, true, the same pairs each block hands to
            // addDistributionTable.
            if (source.getCount() > 0 && settings.hasDistributionChart()) {
                Bitmap bitmap = renderToBitmap(
                        PieChartFragment.setupPieChart(
                                context,
                                createCustomChart(),
                                source,
                                15,
                                true,
                                true
                        ), 1000, 800);

                drawImage(writer.getDirectContent(), bitmap,
                        318.18182f /* x */,
                        236.36363f /* y */,
                        137.0f /* left */, topPosition);

                // 250 pt is approx. 8.8 cm.
                topPosition -= 250;
            }

            // Checked after the chart, so the table, which the step below sizes at 180 pt, starts
            // a new page when under 200 pt remain.
            topPosition = ensureSpace(manager, topPosition, 200);

            if (settings.hasDistributionTable()) {
                // The flag pair true, true is passed to every Filtered count and percentage getter
                // inside the table.
                addDistributionTable(stats, true, true,
                        context.getString(R.string.export_distribution),
                        writer, topPosition);

                // 180 pt is approx. 6.3 cm
                topPosition -= 180;
            }
        }

        // distribution, systolic
        if (source.getCount() > 0
                && (settings.hasSystolicDistributionTable()
                || settings.hasSystolicDistributionChart())) {
            // The reserve here follows the combined distribution chart flag, not the systolic
            // chart flag: 280 pt when that chart is enabled, otherwise 200 pt.
            if (settings.hasDistributionChart()) {
                topPosition = ensureSpace(manager, topPosition, 280);
            } else {
                topPosition = ensureSpace(manager, topPosition, 200);
            }

            // draw title
            drawSubtitle(writerCanvas,
                    resources.getString(R.string.export_distribution_systolic),
                    topPosition);

            // Only 5 pt below the subtitle here, compared with 20 pt under the summary subtitles.
            topPosition -= 5;

            if (settings.hasSystolicDistributionChart()) {
                Bitmap bitmap = renderToBitmap(
                        PieChartFragment.setupPieChart(
                                context,
                                createCustomChart(),
                                source,
                                15,
                                true,
                                false
                        ), 1000, 800);

                drawImage(writer.getDirectContent(), bitmap,
                        318.18182f /* x */,
                        236.36363f /* y */,
                        137.0f /* left */, topPosition);

                // 250 pt is approx. 8.8 cm.
                topPosition -= 250;
            }

            topPosition = ensureSpace(manager, topPosition, 200);

            if (settings.hasSystolicDistributionTable()) {
                addDistributionTable(stats, true, false,
                        context.getString(R.string.export_distribution),
                        writer, topPosition);

                // 180 pt is approx. 6.3 cm
                topPosition -= 180;
            }
        }

        // distribution, diastolic
        if (source.getCount() > 0
                && (settings.hasDiastolicDistributionTable()
                || settings.hasDiastolicDistributionChart())) {
            // Same reserve rule as the systolic block, again keyed on the combined chart flag.
            if (settings.hasDistributionChart()) {
                topPosition = ensureSpace(manager, topPosition, 280);
            } else {
                topPosition = ensureSpace(manager, topPosition, 200);
            }

            // draw title
            drawSubtitle(writerCanvas,
                    resources.getString(R.string.export_distribution_diastolic),
                    topPosition);

            topPosition -= 5;

            if (settings.hasDiastolicDistributionChart()) {
                Bitmap bitmap = renderToBitmap(
                        PieChartFragment.setupPieChart(
                                context,
                                createCustomChart(),
                                source,
                                15,
                                false,
                                true
                        ), 1000, 800);

                drawImage(writer.getDirectContent(), bitmap,
                        318.18182f /* x */,
                        231.81818f /* y */,
                        137.0f /* left */, topPosition);

                // 250 pt is approx. 8.8 cm.
                topPosition -= 250;
            }

            topPosition = ensureSpace(manager, topPosition, 200);

            if (settings.hasDiastolicDistributionTable()) {
                addDistributionTable(stats, false, true,
                        context.getString(R.string.export_distribution),
                        writer, topPosition);

                // 180 pt is approx. 6.3 cm
                topPosition -= 180;
            }
        }

        // Correlation diastolic/systolic against weight
        if (source.getCount() > 1
                && settings.hasWeightCorrelationChart()) {
            // The chart builder receives the inherited handler along with the source and the
            // argument 15.
            ScatterChart scatterChart = WeightCorrelationListItem.buildChartWithHandler(
                    context, createScatterChart(), source, 15,
                    handler);

            // A null chart skips the whole section including its title, leaving topPosition
            // unchanged.
            if (scatterChart != null) {
                Bitmap bitmap = renderToBitmap(scatterChart, 1200, 1000);

                // The bitmap already exists at this point, so a page break here only changes where
                // it is placed. Worked example from y: title at y, chart top at y - 35, legend at
                // y - 355, section end at y - 375.
                topPosition = ensureSpace(manager, topPosition, 400);

                // draw title
                drawSectionTitle(writerCanvas,
                        resources.getString(
                                R.string.section_title_correlationagainstweight
                        ), topPosition);

                topPosition -= 35;

                // draw chart
                drawImage(writerCanvas, bitmap,
                        386.36362f /* x */,
                        295.45453f /* y */,
                        107.0f /* left */, topPosition);

                topPosition -= 320;

                // The legend sits directly under the chart, 320 pt below the chart's top position.
                drawCorrelationLegend(writerCanvas, topPosition);
                topPosition -= 20;
            }
        }

        // Line chart + Readings?
        if ((source.getCount() > 0 && settings.hasReadingsList())
                || (source.getCount() > 1 && settings.hasReadingsChart())) {
            // With the readings chart chosen, the values section always starts a new page, even
            // with a single reading when the line chart below is skipped (it needs count > 1).
            if (settings.hasReadingsChart()) {
                // separate page
                manager.newPage();
                topPosition = pageHeight;
            } else {
                // Without the readings chart, the values title only needs 120 pt to stay on the
                // current page.
                topPosition = ensureSpace(manager, topPosition, 120);
            }

            drawSectionTitle(writerCanvas,
                    resources.getString(R.string.export_values),
                    topPosition);

            topPosition -= 35;

            // Line chart?
            if (source.getCount() > 1 && settings.hasReadingsChart()) {
                // The line chart is rendered at 1800 by 1500 and placed with drawRotatedImage,
                // whose last argument is true. Its legend labels in drawDistributionLegend are
                // likewise drawn rotated by 90 degrees.
                Bitmap bitmap = renderToBitmap(
                        PulseReadingsAdapter.drawPulseChart(
                                context,
                                createLineChart(),
                                source,
                                15
                        ), 1800, 1500);
                drawRotatedImage(writerCanvas, bitmap,
                        550.0f /* x */,
                        410.0f /* y */,
                        87.0f /* left */, topPosition, true);
                // The rotated chart is given a fixed 610 pt, and the legend is drawn at the y that
                // results.
                topPosition -= 610;

                drawDistributionLegend(writerCanvas,
                        topPosition);

                // new page
                manager.newPage();
                // The chart takes the rest of its page, so the readings list, if enabled, starts
                // at the top of a new one.
                topPosition = pageHeight;

            }

            // readings?
            if (settings.hasReadingsList()) {
                // addReadingsSection may break pages itself and returns the y below its last
                // table, or pageHeight if it started a new page at the end.
                topPosition = addReadingsSection(stats,
                        settings.hasReadingNotes(),
                        manager, writer,
                        topPosition);
                // A 70 pt gap follows the list, even when the list just returned pageHeight for a
                // fresh page.
                topPosition -= 70;
            }
        }

        return topPosition;
    }

    /**
     * Starts a new page (manager.newPage()) and restarts at pageHeight when fewer than limit pt remain.
     * Otherwise the position is returned unchanged.
     */
    private float ensureSpace(Document manager, float topPosition,
                              int limit) {
        // Strict comparison, so a position exactly equal to limit stays on the page. Example: with
        // limit 200, topPosition 150 breaks, while 200 or 250 does not.
        if (topPosition < limit) {
            manager.newPage();
            topPosition = pageHeight;
        }

        return topPosition;
    }

    /**
     * Draws three labels, systolic, diastolic and pulse, rotated 90 degrees at x 127, 157 and 182
     * from the same y. Each has a 3 by 9 pt filled swatch 5 pt to its left, with its lower edge 15
     * pt below top.
     */
    protected void drawDistributionLegend(PdfContentByte canvas, float top) {
        // Text output must sit between beginText and endText; the swatches are painted after
        // endText because path operators such as rectangle and fill are not allowed inside a PDF
        // text object.
        canvas.beginText();
        // This fill sets the text colour. The swatch fills below replace it, and the canvas keeps
        // the last swatch colour after this method returns, since no graphics state is saved or
        // restored.
        canvas.setColorFill(textColor);
        canvas.setFontAndSize(font, 12f);
        canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, context.getString(R.string.systolic), 127f /* x */, top /*y*/, 90.0f /* rotate*/);
        canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, context.getString(R.string.diastolic), 157f /* x */, top /*y*/, 90.0f /* rotate*/);
        canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, context.getString(R.string.pulse), 182f /* x */, top /*y*/, 90.0f /* rotate*/);

        canvas.endText();

        // Each swatch sets its own fill before rectangle and fill; without that call it would be
        // painted in the previous colour.
        canvas.setRGBColorFill(205, 36, 36);
        canvas.rectangle(122.0f, top - 15.0f, 3.0f, 9.0f);
        canvas.fill();

        canvas.setRGBColorFill(36, 67, 137);
        canvas.rectangle(152.0f, top - 15.0f, 3.0f, 9.0f);
        canvas.fill();

        canvas.setRGBColorFill(0, 128, 0);
        canvas.rectangle(177.0f, top - 15.0f, 3.0f, 9.0f);
        canvas.fill();
    }

    /**
     * Horizontal legend for the correlation chart: systolic and diastolic labels at x 155 and 225
     * on baseline top. Each is preceded by a filled circle of radius 3, centred 8 pt to its left
     * and 4 pt above the baseline, in the same two RGB fills used for the systolic and diastolic
     * swatches in drawDistributionLegend.
     */
    protected void drawCorrelationLegend(PdfContentByte canvas, float top) {
        canvas.beginText();
        canvas.setColorFill(textColor);
        canvas.setFontAndSize(font, 12f);
        canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, context.getString(R.string.systolic), 155f /* x */, top /*y*/, 0);
        canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, context.getString(R.string.diastolic), 225f /* x */, top /*y*/, 0);

        canvas.endText();

        canvas.setRGBColorFill(205, 36, 36);
        canvas.circle(147.0f, top + 4.0f, 3.0f);
        canvas.fill();

        canvas.setRGBColorFill(36, 67, 137);
        canvas.circle(217.0f, top + 4.0f, 3.0f);
        canvas.fill();
    }

    /**
     * Adds one four-cell row per reading: a bold date, then centred systolic, diastolic and pulse.
     * With createNotes it adds two more full-width rows, so a reading then spans three table rows.
     */
    private void addReadingRow(PdfPTable table,
                               BloodPressureReading reading,
                               boolean createNotes) {
        table.addCell(createBoldText(reading.formatDate(context)));
        table.addCell(createCenteredText(String.valueOf(reading.getSystolic())));
        table.addCell(createCenteredText(String.valueOf(reading.getDiastolic())));
        table.addCell(createCenteredText(String.valueOf(reading.getPulse())));

        if (createNotes) {
            // With notes, each reading gets two extra cells, comment then details. Both have
            // setColspan(4), matching the table's four columns.
            PdfPCell cell = createLeftText(reading.getComment());
            cell.setColspan(4);
            table.addCell(cell);

            // A new MeasurementCodes is built for every reading with notes; it turns the stored
            // location and position codes into the text placed in the details line.
            MeasurementCodes codes = new MeasurementCodes(context);
            String arm = codes.findLocationByCode(reading.getLocation());
            String position = codes.findPositionByCode(reading.getPosition());

            // Argument order arm, position, device, sleep must match the placeholders in
            // export_details_line.
            cell = createLeftText(String.format(
                    context.getResources().getString(R.string.export_details_line),
                    arm, position, reading.getDevice(), reading.formatDuration()));
            cell.setColspan(4);
            table.addCell(cell);
        }
    }

    /**
     * Builds a four-column category table. The header row has two empty cells, then a count title
     * and columnTitle. Six rows follow, each with a colour box, a bold label, a count and a
     * percentage. The systolic and diastolic flags go unchanged to every Filtered getter of
     * PeriodStats, together with the argument 15.
     */
    private void addDistributionTable(PeriodStats stats,
                                      boolean systolic,
                                      boolean diastolic,
                                      String columnTitle,
                                      PdfWriter writer,
                                      float topPosition) {
        final PdfPTable table = new PdfPTable(4);

        try {
            // Relative widths 1:7:5:5 of the 413 pt total give 413 / 18 = 22.94 pt per unit, about
            // 22.9, 160.6, 114.7 and 114.7 pt. If setWidths fails, the error is only logged and
            // the table is still filled and written.
            table.setWidths(new int[]{1, 7, 5, 5});
        } catch (DocumentException ex) {
            Log.e(getClass().getSimpleName(),
                    "creating table failed", ex);
        }

        // writeSelectedRows places the table absolutely, so it takes its column widths from this
        // total width.
        table.setTotalWidth(413);

        // titles
        Resources resources = context.getResources();
        table.addCell(createCenterText(""));
        table.addCell(createCenterText(""));
        table.addCell(createCenterText(resources.getString(
                R.string.cattable_count)));
        table.addCell(createCenterText(columnTitle));

        // hypo
        int hypoColorVal = context.getResources()
                .getColor(R.color.hypo);

        // The resource colour is split into its red, green and blue components for the colour box,
        // so any alpha in the colour is not passed on.
        table.addCell(createColorBox(Color.red(hypoColorVal),
                Color.green(hypoColorVal),
                Color.blue(hypoColorVal)));
        table.addCell(createBoldText(resources.getString(
                R.string.table_hypo)));
        table.addCell(createCenteredText(String.valueOf(
                stats.getHypoCountFiltered(15,
                        systolic, diastolic))));
        // The percentage uses String.format with the default locale, so 12.345 prints as 12.35 %
        // or 12,35 % depending on the device; %% yields the literal percent sign.
        table.addCell(createCenteredText(String.format("%.2f %%",
                stats.getHypoPercentFiltered(15,
                        systolic, diastolic))));

        // normal
        int normalColorVal = context.getResources()
                .getColor(R.color.nornenex);

        table.addCell(createColorBox(Color.red(normalColorVal),
                Color.green(normalColorVal),
                Color.blue(normalColorVal)));

        table.addCell(createBoldText(resources.getString(
                R.string.table_normal)));
        table.addCell(createCenteredText(String.valueOf(
                stats.getNormalCountFiltered(15, systolic, diastolic))));
        table.addCell(createCenteredText(String.format("%.2f %%",
                stats.getNormalPercentFiltered(15, systolic, diastolic))));

        // prehigh
        int prehighColorVal = context.getResources()
                .getColor(R.color.bpprehigh);

        table.addCell(createColorBox(Color.red(prehighColorVal),
                Color.green(prehighColorVal),
                Color.blue(prehighColorVal)));

        table.addCell(createBoldText(resources.getString(
                R.string.table_prehigh)));
        table.addCell(createCenteredText(String.valueOf(
                stats.getPreHighCountFiltered(15, systolic, diastolic))));
        table.addCell(createCenteredText(String.format("%.2f %%",
                stats.getPreHighPercentFiltered(15, systolic, diastolic))));

        // high 1
        int high1ColorVal = context.getResources()
                .getColor(R.color.bphigh1);

        table.addCell(createColorBox(Color.red(high1ColorVal),
                Color.green(high1ColorVal),
                Color.blue(high1ColorVal)));

        table.addCell(createBoldText(resources.getString(
                R.string.table_high1)));
        table.addCell(createCenteredText(String.valueOf(
                stats.getHigh1CountFiltered(15, systolic, diastolic))));
        table.addCell(createCenteredText(String.format("%.2f %%",
                stats.getHigh1PercentFiltered(15, systolic, diastolic))));

        // high 2
        int high2ColorVal = context.getResources()
                .getColor(R.color.bphigh2);

        table.addCell(createColorBox(Color.red(high2ColorVal),
                Color.green(high2ColorVal),
                Color.blue(high2ColorVal)));

        table.addCell(createBoldText(resources.getString(
                R.string.table_high2)));
        table.addCell(createCenteredText(String.valueOf(
                stats.getHigh2CountFiltered(15, systolic, diastolic))));
        table.addCell(createCenteredText(String.format("%.2f %%",
                stats.getHigh2PercentFiltered(15, systolic, diastolic))));

        // critical
        int criticalColorVal = context.getResources()
                .getColor(R.color.bpcrisis);

        table.addCell(createColorBox(Color.red(criticalColorVal),
                Color.green(criticalColorVal),
                Color.blue(criticalColorVal)));

        table.addCell(createBoldText(resources.getString(
                R.string.table_critical)));
        table.addCell(createCenteredText(String.valueOf(
                stats.getCriticalCountFiltered(15, systolic, diastolic))));
        table.addCell(createCenteredText(String.format("%.2f %%",
                stats.getCriticalPercentFiltered(15, systolic, diastolic))));

        // create
        table.writeSelectedRows(0, -1, 0, -1,
                87.0f,
                topPosition,
                writer.getDirectContent());
    }

    /**
     * Fills the five data rows of a newReadingsTable. The morning, afternoon, evening and night
     * rows pass 2, 4, 8 and 1 to the PeriodStats getters, and the total row passes 15 and builds
     * its cells with the sized helpers, which take an extra 2. Every value goes through
     * Measurement.format with the pattern %.0f. The table is written at x 87 with its top at
     * topPosition, and the caller then steps down a fixed 140 pt.
     */
    private void addMaxTable(PeriodStats stats, PdfWriter writer,
                             float topPosition) {
        final PdfPTable table = newReadingsTable();
        Resources resources = context.getResources();

        // morning
        table.addCell(createBoldText(resources.getString(R.string.table_morning)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxSystolic(2),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxDiastolic(2),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxPulse(2),
                "%.0f")));

        // afternoon
        table.addCell(createBoldText(resources.getString(R.string.table_afternoon)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxSystolic(4),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxDiastolic(4),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxPulse(4),
                "%.0f")));

        // evening
        table.addCell(createBoldText(resources.getString(R.string.table_evening)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxSystolic(8),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxDiastolic(8),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxPulse(8),
                "%.0f")));

        // night
        table.addCell(createBoldText(resources.getString(R.string.table_night)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxSystolic(1),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxDiastolic(1),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMaxPulse(1),
                "%.0f")));

        // total
        table.addCell(createBoldStyledText(resources.getString(R.string.table_total),
                2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMaxSystolic(15),
                "%.0f"), 2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMaxDiastolic(15),
                "%.0f"), 2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMaxPulse(15),
                "%.0f"), 2));

        // create
        table.writeSelectedRows(0, -1, 0, -1,
                87.0f,
                topPosition,
                writer.getDirectContent());
    }

    /**
     * Same row layout and period arguments as addMaxTable, reading the getMean values. The
     * caller's fixed 140 pt step applies to all three summary tables, so their row counts must
     * stay in step.
     */
    private void addMeanTable(PeriodStats stats, PdfWriter writer,
                              float topPosition) {
        final PdfPTable table = newReadingsTable();
        Resources resources = context.getResources();

        // morning
        table.addCell(createBoldText(resources.getString(R.string.table_morning)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanSystolic(2),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanDiastolic(2),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanPulse(2),
                "%.0f")));

        // afternoon
        table.addCell(createBoldText(resources.getString(R.string.table_afternoon)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanSystolic(4),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanDiastolic(4),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanPulse(4),
                "%.0f")));

        // evening
        table.addCell(createBoldText(resources.getString(R.string.table_evening)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanSystolic(8),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanDiastolic(8),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanPulse(8),
                "%.0f")));

        // night
        table.addCell(createBoldText(resources.getString(R.string.table_night)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanSystolic(1),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanDiastolic(1),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMeanPulse(1),
                "%.0f")));

        // total
        table.addCell(createBoldStyledText(resources.getString(R.string.table_total),
                2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMeanSystolic(15),
                "%.0f"), 2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMeanDiastolic(15),
                "%.0f"), 2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMeanPulse(15),
                "%.0f"), 2));

        // create
        table.writeSelectedRows(0, -1, 0, -1,
                87.0f,
                topPosition,
                writer.getDirectContent());
    }

    /**
     * Same layout and period arguments as addMaxTable and addMeanTable, reading the getMin values.
     */
    private void addMinTable(PeriodStats stats, PdfWriter writer,
                             float topPosition) {
        final PdfPTable table = newReadingsTable();
        Resources resources = context.getResources();

        // morning
        table.addCell(createBoldText(resources.getString(R.string.table_morning)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinSystolic(2),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinDiastolic(2),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinPulse(2),
                "%.0f")));

        // afternoon
        table.addCell(createBoldText(resources.getString(R.string.table_afternoon)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinSystolic(4),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinDiastolic(4),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinPulse(4),
                "%.0f")));

        // evening
        table.addCell(createBoldText(resources.getString(R.string.table_evening)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinSystolic(8),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinDiastolic(8),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinPulse(8),
                "%.0f")));

        // night
        table.addCell(createBoldText(resources.getString(R.string.table_night)));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinSystolic(1),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinDiastolic(1),
                "%.0f")));
        table.addCell(createCenteredText(Measurement.format(
                stats.getMinPulse(1),
                "%.0f")));

        // total
        table.addCell(createBoldStyledText(resources.getString(R.string.table_total),
                2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMinSystolic(15),
                "%.0f"), 2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMinDiastolic(15),
                "%.0f"), 2));
        table.addCell(createSizedCenteredText(Measurement.format(
                stats.getMinPulse(15),
                "%.0f"), 2));

        // create
        table.writeSelectedRows(0, -1, 0, -1,
                87.0f,
                topPosition,
                writer.getDirectContent());
    }

    /**
     * Every table built here starts with two rows, column titles and a units row, and callers
     * append rows of exactly four cells. addReadingsSection builds a fresh one after each page
     * break, so the titles reappear at the top of every page of the list.
     */
    private PdfPTable newReadingsTable() {
        final PdfPTable table = new PdfPTable(4);

        // These two rows are marked as headers, and writeSelectedRows(0, -1, ...) still writes
        // them as rows 0 and 1 of the selection.
        table.setHeaderRows(2);
        table.setTotalWidth(413);

        // titles
        Resources resources = context.getResources();
        table.addCell(createCenterText(""));
        table.addCell(createCenterText(resources.getString(
                R.string.systolic)));
        table.addCell(createCenterText(resources.getString(
                R.string.diastolic)));
        table.addCell(createCenterText(" " + resources.getString(
                R.string.pulse)));

        table.addCell(createSmallBoldText(""));
        table.addCell(createSmallBoldText(" mmHg"));
        table.addCell(createSmallBoldText(" mmHg"));
        table.addCell(createSmallBoldText("1/min"));

        return table;
    }

    /**
     * Appends readings one at a time and measures the table after each. Once its height passes
     * topPosition - spacePerEntry, the table so far is written at topPosition, a page is started
     * and a fresh table with headers begins. Example without notes: at topPosition 700 the limit
     * is 620, so the table is flushed when it grows past 620 pt.
     */
    private float addReadingsSection(PeriodStats stats,
                                     boolean withNotes, Document manager,
                                     PdfWriter writer, float topPosition) {
        final int spacePerEntry;

        // space kept free below the table before a page break
        if (!withNotes) {
            spacePerEntry = 80;
        } else {
            spacePerEntry = 120;
        }

        // Records whether the last reading caused a flush. In that case the new table holds only
        // headers and is not written, so no lone header block lands on the next page.
        boolean newPage = false;

        PdfPTable table = newReadingsTable();
        // The raw Collection cast lets this compile whatever getMeasurements() declares. An element
        // that is not a BloodPressureReading throws ClassCastException here.
        for (BloodPressureReading reading
                : (Collection<BloodPressureReading>) (Collection) stats.getMeasurements()) {
            addReadingRow(table, reading, withNotes);

            // The reading that crosses the limit stays in the table being flushed, so the written
            // block can reach up to one entry into the reserved space below topPosition -
            // spacePerEntry.
            if (table.getTotalHeight() > topPosition - spacePerEntry) {
                table.writeSelectedRows(0, -1, 0, -1,
                        87.0f, topPosition,
                        writer.getDirectContent());
                manager.newPage();
                topPosition = pageHeight;
                newPage = true;

                table = newReadingsTable();
            } else {
                newPage = false;
            }
        }

        // With no measurements the loop never runs and newPage stays false, so a table with just
        // the two header rows is written.
        if (!newPage) {
            table.writeSelectedRows(0, -1, 0, -1,
                    87.0f, topPosition, writer.getDirectContent());
            // topPosition only drops here. After a mid-loop flush it was reset to pageHeight, and
            // the rows written on the new page are subtracted now.
            topPosition = topPosition - table.getTotalHeight();
        }

        // Example without notes: the threshold is 80 + 20 = 100 pt, so a list ending at y 90
        // starts another page and returns pageHeight, while one ending at 150 returns 150.
        if (topPosition > (spacePerEntry + 20)) {
            return topPosition;
        }

        manager.newPage();
        return pageHeight;
    }
}
