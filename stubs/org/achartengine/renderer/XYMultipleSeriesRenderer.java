/*
 * Stand-in for AChartEngine 1.1.0, which no registry serves: only the members this app calls.
 * The model and renderer classes keep what they are given; GraphicalView draws the series.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Orientation, label counts, text labels, grid, text sizes, label and margin colours, zoom,
     * pan limits and alignment are stored without getters and change nothing drawn, unlike in the
     * library.
     */
    private Orientation orientation = Orientation.HORIZONTAL;
    private double xAxisMin = Double.MAX_VALUE;
    private double xAxisMax = -Double.MAX_VALUE;
    private double yAxisMin = Double.MAX_VALUE;
    private double yAxisMax = -Double.MAX_VALUE;
    private int xLabels;
    private int yLabels;
    private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
    private final Map<Double, String> yTextLabels = new HashMap<Double, String>();
    private boolean showGrid;
    private boolean showGridX;
    private int gridColor;
    private double barSpacing;
    private float pointSize = 3;
    private float axisTitleTextSize;
    private float chartValuesTextSize;
    private int xLabelsColor;
    private int yLabelsColor;
    private int[] margins = new int[] {20, 30, 10, 20};
    private int marginsColor;
    private boolean zoomEnabled;
    private double[] panLimits;
    private Paint.Align yLabelsAlign;

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /** Unset axis bounds leave the range to the data. */
    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setShowGridX(boolean showGrid) {
        this.showGridX = showGrid;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public void setAxisTitleTextSize(float textSize) {
        this.axisTitleTextSize = textSize;
    }

    public void setChartValuesTextSize(float textSize) {
        this.chartValuesTextSize = textSize;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    /**
     * The scale argument is ignored and a single colour is kept, whereas the library keeps a
     * Y-label colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    /** Top, left, bottom, right. */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }
}
