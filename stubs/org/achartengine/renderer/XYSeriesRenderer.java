/*
 * Stand-in for AChartEngine 1.1.0, which no registry serves: only the members this app calls.
 * The model and renderer classes keep what they are given; GraphicalView draws the series.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private BasicStroke stroke = BasicStroke.SOLID;
    private PointStyle pointStyle;

    public BasicStroke getStroke() {
        return stroke;
    }

    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
    }

    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }
}
