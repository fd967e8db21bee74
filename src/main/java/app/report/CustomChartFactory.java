/*
 * Creates a PieChart with the report's context when PdfReportBase's ViewFactory runs newView on
 * the handler thread.
 */
package app.report;

import com.github.mikephil.charting.charts.PieChart;
import android.view.View;

class CustomChartFactory extends PdfReportBase.ViewFactory {

	private final PdfReportBase base;
	
	CustomChartFactory(PdfReportBase base) {
		base.super();
		this.base = base;
	}
	
	@Override
	protected View newView() {
		return new PieChart(base.context);
	}
}
