/*
 * Builds the blood-pressure part of a plain-text export report by writing onto an
 * OutputStreamWriter supplied by the caller. createMeasurementSpecificDocumentPart reads
 * PlainTextExportOptions and writes, in fixed order, an optional summary block (max, mean and min
 * tables), an optional distribution table and then a value list that is written in every case,
 * detailed or simple. Each table fills a MiniTemplator template, loaded through the inherited
 * readTemplate, with figures from a BloodPressureStatisticsManager, to which the generic
 * StatisticsManager is cast. The value list walks the manager's data list and casts each
 * Measurement to BloodPressure. Missing resources and I/O errors are rethrown as
 * DocumentException.
 */
package de.nornenex.bloodpressurecompanion.data.export;

import android.content.Context;
import android.content.res.Resources;

import biz.source_code.miniTemplator.MiniTemplator;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.BloodPressureStatisticsManager;
import de.nornenex.bloodpressurecompanion.data.DisplayNameToCodeConverter;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.data.export.AbstractPlainTextDocumentBuilder;
import de.nornenex.companion.commons.data.export.DocumentException;
import de.nornenex.companion.commons.data.export.PlainTextExportOptions;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Creates the plain text report.
 */
public class PlainTextDocumentBuilder extends AbstractPlainTextDocumentBuilder {

    /**
     * The context goes to the base class, and this class reads the inherited context field for
     * string resources and the display-name converter.
     */
    public PlainTextDocumentBuilder(Context context) {
        super(context);
    }

    /**
     * The manager must really be a BloodPressureStatisticsManager and its data list must hold only
     * BloodPressure items, because the helpers cast without checking and would throw
     * ClassCastException otherwise.
     */
    @Override
    protected void createMeasurementSpecificDocumentPart(StatisticsManager manager, PlainTextExportOptions exportOptions, OutputStreamWriter streamWriter) throws DocumentException {
        try {
            // The summary block always writes its three tables in the order maximum, mean,
            // minimum, each under its own heading.
            if (exportOptions.isTextMeansExported()) {
                streamWriter.append("\n=============================\n");
                streamWriter.append("    " + context.getResources().getString(R.string.export_summary) + "\n");
                streamWriter.append("=============================\n\n\n");
                // Flushing after each section passes the text written so far to the underlying
                // stream before the next template writes to it.
                streamWriter.flush();

                appendMax(manager, streamWriter);
                appendMeans(manager, streamWriter);
                appendMin(manager, streamWriter);
            }

            if (exportOptions.isTextDistributionExported()) {
                appendDist(manager, streamWriter);
            }

            // A value list is always written; the option only decides whether each row also gets
            // the location, position, sleep status and device line.
            if (exportOptions.isTextValuesDateilsExported()) {
                appendValueOverview(manager, streamWriter, true);
            } else {
                //No other list, so we have to add the simple one.
                appendValueOverview(manager, streamWriter, false);
            }
        } catch (Resources.NotFoundException e) {
            // Resource lookup failures and I/O errors both leave this method as DocumentException
            // with the original exception as its cause.
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * The headline is the localized export_plaintext_report string.
     */
    @Override
    protected String createDocumentHeadline() {
        return context.getString(R.string.export_plaintext_report);
    }

    /**
     * Writes the report_values template as a header with no variables set, then one block per
     * measurement in the order of manager.getDataList(), each ending with a dashed separator line.
     */
    private void appendValueOverview(StatisticsManager manager, OutputStreamWriter streamWriter, boolean detailed) throws MiniTemplator.TemplateSyntaxException, IOException {
        // One converter per call serves every row, turning stored location and position codes back
        // into display names.
        DisplayNameToCodeConverter converter = new DisplayNameToCodeConverter(context);

        MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
        tempSpec.templateText = readTemplate(R.raw.report_values);

        MiniTemplator template = new MiniTemplator(tempSpec);

        // The header output comes first, so the rows below follow the column labels that the
        // template provides.
        template.generateOutput(streamWriter);

        for (Measurement measurement : manager.getDataList()) {
            BloodPressure bp = (BloodPressure) measurement;
            // %4d needs integer values, so the pulse rate is rounded first; for example a pulse of
            // 71.6 prints as "  72" after the date, systolic and diastolic columns.
            streamWriter.append(String.format("%s        %4d        %4d        %4d", bp.getFormattedDateTime(), bp.getSystolic(), bp.getDiastolic(), Math.round(bp.getPulseRate())));

            // "-" is treated as the no-comment marker, so the comment line is left out for it; a
            // null comment would throw a NullPointerException here.
            if (!bp.getComment().equals("-")) {
                streamWriter.append(String.format("\n%s", bp.getComment()));
            }

            // The detail line is the export_txt_format_line string filled with four arguments:
            // location name, position name, formatted sleep status and device.
            if (detailed) {
                streamWriter.append("\n---\n");
                streamWriter.append(context.getString(R.string.export_txt_format_line,
                        converter.getLocationDisplayName(bp.getLocationOfMeasurement()),
                        converter.getPositionDisplayName(bp.getPosition()), bp.getFormattedSleepStatus(), bp.getDevice()));
            }

            streamWriter.append("\n-----------------------------------------------------------\n");
        }

        streamWriter.flush();
    }

    /**
     * Writes the max heading, then fills report_mean with the fifteen maxima per time of day and
     * in total.
     */
    private void appendMax(StatisticsManager manager, OutputStreamWriter streamWriter) throws DocumentException, IOException {
        streamWriter.append("\n " + context.getResources().getString(R.string.table_max) + "\n");
        streamWriter.append("=============================\n");
        streamWriter.flush();

        BloodPressureStatisticsManager bpManager = (BloodPressureStatisticsManager) manager;

        try {
            MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
            // Max, mean and min all load the same report_mean layout, so all three set the same
            // fifteen variable names (sys, dia and pulse for morning, afternoon, evening, night
            // and total).
            tempSpec.templateText = readTemplate(R.raw.report_mean);

            MiniTemplator template = new MiniTemplator(tempSpec);

            template.setVariable("sys_morning", wrapNaN(bpManager.getMaxSystolicMorning()));
            template.setVariable("sys_afternoon", wrapNaN(bpManager.getMaxSystolicAfternoon()));
            template.setVariable("sys_evening", wrapNaN(bpManager.getMaxSystolicEvening()));
            template.setVariable("sys_night", wrapNaN(bpManager.getMaxSystolicNight()));
            template.setVariable("sys_total", wrapNaN(bpManager.getMaxSystolic()));

            template.setVariable("dia_morning", wrapNaN(bpManager.getMaxDiastolicMorning()));
            template.setVariable("dia_afternoon", wrapNaN(bpManager.getMaxDiastolicAfternoon()));
            template.setVariable("dia_evening", wrapNaN(bpManager.getMaxDiastolicEvening()));
            template.setVariable("dia_night", wrapNaN(bpManager.getMaxDiastolicNight()));
            template.setVariable("dia_total", wrapNaN(bpManager.getMaxDiastolic()));

            template.setVariable("pulse_morning", wrapNaN(bpManager.getMaxPulseRateMorning()));
            template.setVariable("pulse_afternoon", wrapNaN(bpManager.getMaxPulseRateAfternoon()));
            template.setVariable("pulse_evening", wrapNaN(bpManager.getMaxPulseRateEvening()));
            template.setVariable("pulse_night", wrapNaN(bpManager.getMaxPulseRateNight()));
            template.setVariable("pulse_total", wrapNaN(bpManager.getMaxPulseRate()));

            // The filled template is written to the same writer right after the heading text above
            // it.
            template.generateOutput(streamWriter);
            streamWriter.flush();
        } catch (Resources.NotFoundException e) {
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * Writes the mean heading and fills report_mean with the fifteen averages per time of day and
     * overall, passing each through wrapNaN exactly as appendMax and appendMin do.
     */
    private void appendMeans(StatisticsManager manager, OutputStreamWriter streamWriter) throws DocumentException, IOException {
        streamWriter.append("\n " + context.getResources().getString(R.string.table_mean) + "\n");
        streamWriter.append("=============================\n");
        streamWriter.flush();

        BloodPressureStatisticsManager bpManager = (BloodPressureStatisticsManager) manager;

        try {
            MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
            tempSpec.templateText = readTemplate(R.raw.report_mean);

            MiniTemplator template = new MiniTemplator(tempSpec);

            template.setVariable("sys_morning", wrapNaN(bpManager.getAverageSystolicMorning()));
            template.setVariable("sys_afternoon", wrapNaN(bpManager.getAverageSystolicAfternoon()));
            template.setVariable("sys_evening", wrapNaN(bpManager.getAverageSystolicEvening()));
            template.setVariable("sys_night", wrapNaN(bpManager.getAverageSystolicNight()));
            template.setVariable("sys_total", wrapNaN(bpManager.getAverageSystolic()));

            template.setVariable("dia_morning", wrapNaN(bpManager.getAverageDiastolicMorning()));
            template.setVariable("dia_afternoon", wrapNaN(bpManager.getAverageDiastolicAfternoon()));
            template.setVariable("dia_evening", wrapNaN(bpManager.getAverageDiastolicEvening()));
            template.setVariable("dia_night", wrapNaN(bpManager.getAverageDiastolicNight()));
            template.setVariable("dia_total", wrapNaN(bpManager.getAverageDiastolic()));

            template.setVariable("pulse_morning", wrapNaN(bpManager.getAveragePulseRateMorning()));
            template.setVariable("pulse_afternoon", wrapNaN(bpManager.getAveragePulseRateAfternoon()));
            template.setVariable("pulse_evening", wrapNaN(bpManager.getAveragePulseRateEvening()));
            template.setVariable("pulse_night", wrapNaN(bpManager.getAveragePulseRateNight()));
            template.setVariable("pulse_total", wrapNaN(bpManager.getAveragePulseRate()));

            template.generateOutput(streamWriter);
            streamWriter.flush();
        } catch (Resources.NotFoundException e) {
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * Writes the min heading, then fills report_mean with the fifteen minima per time of day and
     * in total.
     */
    private void appendMin(StatisticsManager manager, OutputStreamWriter streamWriter) throws DocumentException, IOException {
        streamWriter.append("\n " + context.getResources().getString(R.string.table_min) + "\n");
        streamWriter.append("=============================\n");
        streamWriter.flush();

        BloodPressureStatisticsManager bpManager = (BloodPressureStatisticsManager) manager;

        try {
            MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
            // Uses the same report_mean layout as the maximum and mean tables, with the minimum
            // getters bound to the same variable names.
            tempSpec.templateText = readTemplate(R.raw.report_mean);

            MiniTemplator template = new MiniTemplator(tempSpec);

            template.setVariable("sys_morning", wrapNaN(bpManager.getMinSystolicMorning()));
            template.setVariable("sys_afternoon", wrapNaN(bpManager.getMinSystolicAfternoon()));
            template.setVariable("sys_evening", wrapNaN(bpManager.getMinSystolicEvening()));
            template.setVariable("sys_night", wrapNaN(bpManager.getMinSystolicNight()));
            template.setVariable("sys_total", wrapNaN(bpManager.getMinSystolic()));

            template.setVariable("dia_morning", wrapNaN(bpManager.getMinDiastolicMorning()));
            template.setVariable("dia_afternoon", wrapNaN(bpManager.getMinDiastolicAfternoon()));
            template.setVariable("dia_evening", wrapNaN(bpManager.getMinDiastolicEvening()));
            template.setVariable("dia_night", wrapNaN(bpManager.getMinDiastolicNight()));
            template.setVariable("dia_total", wrapNaN(bpManager.getMinDiastolic()));

            template.setVariable("pulse_morning", wrapNaN(bpManager.getMinPulseRateMorning()));
            template.setVariable("pulse_afternoon", wrapNaN(bpManager.getMinPulseRateAfternoon()));
            template.setVariable("pulse_evening", wrapNaN(bpManager.getMinPulseRateEvening()));
            template.setVariable("pulse_night", wrapNaN(bpManager.getMinPulseRateNight()));
            template.setVariable("pulse_total", wrapNaN(bpManager.getMinPulseRate()));

            template.generateOutput(streamWriter);
            streamWriter.flush();
        } catch (Resources.NotFoundException e) {
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * Turns a statistic into its table cell text; a null value throws a NullPointerException,
     * since isNaN is called on the unboxed Double.
     */
    private String wrapNaN(Double value) {
        // NaN is printed as a dash placeholder instead of Java's "NaN" text.
        if (value.isNaN()) {
            return "  -  ";
        } else {
            // At least four characters with one decimal, using the default locale's separator; for
            // example 123.456 becomes "123.5" and 5.0 becomes " 5.0".
            return String.format("%4.1f", value);
        }
    }

    /**
     * Fills report_dist with a count and a percentage for each of five classes (normal, pre,
     * hyper1, hyper2, crisis), read from the blood-pressure statistics manager.
     */
    private void appendDist(StatisticsManager manager, OutputStreamWriter streamWriter) throws DocumentException {
        BloodPressureStatisticsManager bpManager = (BloodPressureStatisticsManager) manager;
        try {
            MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
            tempSpec.templateText = readTemplate(R.raw.report_dist);

            MiniTemplator template = new MiniTemplator(tempSpec);

            // Counts and percentages are only formatted when at least one measurement exists; with
            // zero measurements every cell gets a dash instead.
            if (bpManager.getCountMeasurements() > 0) {
                template.setVariable("normal_count", String.format("%5d", bpManager.getCountNormalMeasurements()));
                // Counts are right-aligned to five characters and percentages get two decimals
                // plus a literal percent sign; for example 12 and 33.333 become "   12" and "33.33
                // %".
                template.setVariable("normal_percent", String.format("%.2f %%", bpManager.getPercentageNormalMeasurements()));

                template.setVariable("pre_count", String.format("%5d", bpManager.getCountPrehighMeasurements()));
                template.setVariable("pre_percent", String.format("%.2f %%", bpManager.getPercentagePrehighMeasurements()));

                template.setVariable("hyper1_count", String.format("%5d", bpManager.getCountHigh1Measurements()));
                template.setVariable("hyper1_percent", String.format("%.2f %%", bpManager.getPercentageHigh1Measurements()));

                template.setVariable("hyper2_count", String.format("%5d", bpManager.getCountHigh2Measurements()));
                template.setVariable("hyper2_percent", String.format("%.2f %%", bpManager.getPercentageHigh2Measurements()));

                template.setVariable("crisis_count", String.format("%5d", bpManager.getCountCriticalMeasurements()));
                template.setVariable("crisis_percent", String.format("%.2f %%", bpManager.getPercentageCriticalMeasurements()));
            } else {
                // All ten variables are still set in the empty case, so every count and percentage
                // cell of the template shows "-".
                template.setVariable("normal_count", "-");
                template.setVariable("normal_percent", "-");

                template.setVariable("pre_count", "-");
                template.setVariable("pre_percent", "-");

                template.setVariable("hyper1_count", "-");
                template.setVariable("hyper1_percent", "-");

                template.setVariable("hyper2_count", "-");
                template.setVariable("hyper2_percent", "-");

                template.setVariable("crisis_count", "-");
                template.setVariable("crisis_percent", "-");

            }

            // Unlike the summary tables, this section writes no heading of its own before the
            // template output.
            template.generateOutput(streamWriter);
            streamWriter.flush();
        } catch (Resources.NotFoundException e) {
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        }


    }
}
