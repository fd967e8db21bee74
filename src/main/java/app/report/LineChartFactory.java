/*
 * Supplies a LineChart built with the report's context; createView calls newView on the report's
 * handler thread.
 */
package app.report;

import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

class LineChartFactory extends PdfReportBase.ViewFactory {

	private final PdfReportBase base;
	
	LineChartFactory(PdfReportBase base) {
		base.super();
		this.base = base;
	}
	
	@Override
	protected View newView() {
		return new LineChart(base.context);
	}
}
