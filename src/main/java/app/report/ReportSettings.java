package app.report;

import java.util.Date;

public class ReportSettings extends ReportOptions {

	private PaperSize paperSize;
	/**
	 * flags2 is a separate bit set from flags in ReportOptions. Equal masks don't mean the same
	 * option.
	 */
	private int flags2;
	
	public ReportSettings(Date fromDate, Date toDate, String folder, PaperSize paperSize, int flags, int flags2, 
			String note, long timestamp) {
		super(fromDate, toDate, folder, flags, note, timestamp);
		this.paperSize = paperSize;
		this.flags2 = flags2;
	}

	public static enum PaperSize {
		A4, Letter
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	/**
	 * Each test checks only its own bit and ignores every other bit.
	 */
	public boolean isFlag20() {
		return ((flags2 & 0x20) == 0x20);
	}

	public boolean isFlag80() {
		return ((flags2 & 0x80) == 0x80);
	}

	public boolean isFlag40() {
		return ((flags2 & 0x40) == 0x40);
	}

	public boolean isFlag2() {
		return ((flags2 & 0x2) == 0x2);
	}

	public boolean isFlag100() {
		return ((flags2 & 0x100) == 0x100);
	}

	public boolean isFlag1() {
		return ((flags2 & 0x1) == 0x1);
	}

}
