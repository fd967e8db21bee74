/*
 * Holds a report's file, name and date in final fields set by the constructor, exposed through
 * getters only.
 */
package app.report;

import java.io.File;
import java.util.Date;

public class StoredReport {

	private final File file;
	private final String name;
	private final Date date;

	public StoredReport(File file, String name, Date date) {
		this.file = file;
		this.name = name;
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
	
	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

}
