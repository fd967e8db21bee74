/*
 * Checked exception carrying a report-writing failure as its cause.
 */
package app.report;

public class ReportException extends Exception {

	public ReportException(Throwable e) {
		super(e);
	}
	
}
