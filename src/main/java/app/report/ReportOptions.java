/*
 * Adds to a report range a free-text note, a timestamp and a bit set choosing the text sections;
 * each has check tests one bit on its own.
 */
package app.report;

import java.util.Date;

public class ReportOptions extends ReportRange {

	/**
	 * For example, 0x21 makes hasSummaryTables and hasSystolicDistributionTable true and every
	 * other check false.
	 */
	private int textFlags;
	private String note;
	private long timestamp;

	public ReportOptions(Date fromDate, Date toDate, String folder, int textFlags, String note, long timestamp) {
		super(fromDate, toDate, folder);
		this.textFlags = textFlags;
		this.note = note;
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getNote() {
		return note;
	}

	public boolean hasDiastolicDistributionTable() {
		return ((textFlags & 0x40) == 0x40);
	}

	public boolean hasSystolicDistributionTable() {
		return ((textFlags & 0x20) == 0x20);
	}

	public boolean hasDistributionTable() {
		return ((textFlags & 0x2) == 0x2);
	}

	public boolean hasSummaryTables() {
		return ((textFlags & 0x1) == 0x1);
	}

	public boolean hasReadingNotes() {
		return ((textFlags & 0x10) == 0x10);
	}
	
	public boolean hasReadingsList() {
		return ((textFlags & 0x8) == 0x8);
	}
	

}
