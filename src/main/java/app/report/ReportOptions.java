package app.report;

import java.util.Date;

public class ReportOptions extends ReportRange {

	private int flags;
	private String note;
	private long timestamp;

	public ReportOptions(Date fromDate, Date toDate, String folder, int flags, String note, long timestamp) {
		super(fromDate, toDate, folder);
		this.flags = flags;
		// The note may be null. The PDF header prints a null or empty note as "-".
		this.note = note;
		// A timestamp of zero or less prints as "-". Otherwise it is read as milliseconds, like
		// java.util.Date.
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getNote() {
		return note;
	}

	public boolean hasFlag40() {
		return ((flags & 0x40) == 0x40);
	}

	public boolean hasFlag20() {
		return ((flags & 0x20) == 0x20);
	}

	public boolean hasFlag2() {
		return ((flags & 0x2) == 0x2);
	}

	public boolean hasFlag1() {
		return ((flags & 0x1) == 0x1);
	}

	public boolean hasFlag10() {
		return ((flags & 0x10) == 0x10);
	}
	
	public boolean hasFlag8() {
		return ((flags & 0x8) == 0x8);
	}
	

}
