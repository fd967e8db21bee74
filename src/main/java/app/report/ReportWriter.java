/*
 * Writes a report from a DataSource to an output stream, failing with ReportException.
 */
package app.report;

import android.content.Context;

import data.DataSource;

import java.io.OutputStream;

public interface ReportWriter {

	public void write(Context context, OutputStream out, DataSource dataSource, ReportRange options) throws ReportException;

}
