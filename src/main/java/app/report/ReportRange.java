/*
 * Holds a report's from and to dates and a folder, normalising a non-null folder once in the
 * constructor so it begins and ends with the file separator; a null folder stays null.
 */
package app.report;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class ReportRange implements Serializable {

	private final Date fromDate;
	private final Date toDate;
	private final String folder;

	public ReportRange(Date fromDate, Date toDate, String folder) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		if (folder != null) {
			this.folder = normalizePath(folder);
		}
		else {
			this.folder = folder;
		}
	}

	/**
	 * A value already matching separator, anything, separator is kept as is; otherwise "reports//"
	 * becomes "/reports/", and "" or "/" becomes "/".
	 */
	private String normalizePath(String fld) {
		String folderRegEx = File.separator + ".*" + File.separator;
		if (!fld.matches(folderRegEx)) {
			while (fld.startsWith(File.separator)) {
				fld = fld.substring(1, fld.length());
			}
			fld = File.separator + fld;
			while (fld.endsWith(File.separator)) {
				fld = fld.substring(0, fld.length()-1);
			}
			fld = fld + File.separator;
		}
		return fld;
	}
	
	public Date getToDate() {
		return toDate;
	}

	public String getFolder() {
		return folder;
	}

	public Date getFromDate() {
		return fromDate;
	}
	

}
