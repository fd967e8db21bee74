/*
 * Extends the report options with the paper size that the PDF writer uses for page size and
 * offsets, plus a separate bit set for charts, where each chart check tests one bit.
 */
package app.report;

import java.util.Date;

public class ReportSettings extends ReportOptions {

	private PaperSize paperSize;
	/**
	 * The graphics options, a separate bit set from the text options in ReportOptions. Equal masks
	 * don't mean the same option.
	 */
	private int graphicsFlags;
	
	public ReportSettings(Date fromDate, Date toDate, String folder, PaperSize paperSize, int textFlags, int graphicsFlags, 
			String note, long timestamp) {
		super(fromDate, toDate, folder, textFlags, note, timestamp);
		this.paperSize = paperSize;
		this.graphicsFlags = graphicsFlags;
	}

	public static enum PaperSize {
		A4, Letter
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	/**
	 * Bits: 0x1 readings, 0x2 distribution, 0x20 weight correlation, 0x40 systolic, 0x80
	 * diastolic, 0x100 summary; so 0x101 enables the readings and summary charts.
	 */
	public boolean hasWeightCorrelationChart() {
		return ((graphicsFlags & 0x20) == 0x20);
	}

	public boolean hasDiastolicDistributionChart() {
		return ((graphicsFlags & 0x80) == 0x80);
	}

	public boolean hasSystolicDistributionChart() {
		return ((graphicsFlags & 0x40) == 0x40);
	}

	public boolean hasDistributionChart() {
		return ((graphicsFlags & 0x2) == 0x2);
	}

	public boolean hasSummaryCharts() {
		return ((graphicsFlags & 0x100) == 0x100);
	}

	public boolean hasReadingsChart() {
		return ((graphicsFlags & 0x1) == 0x1);
	}

}
