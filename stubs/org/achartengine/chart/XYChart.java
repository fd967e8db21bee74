/*
 * Stand-in for AChartEngine 1.1.0, which no registry serves: only the members this app calls.
 * The model and renderer classes keep what they are given; GraphicalView draws the series.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Draws each series as a line through its points, within the renderer's margins and axis range. */
public class XYChart extends AbstractChart {

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    protected float bottom;
    private float left, xScale, yScale;
    private double xMin, yMin;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        // Only the background, the lines and the point circles are drawn here; the library's
        // XYChart also draws axes, labels, grid and legend.
        drawBackground(renderer, canvas, x, y, width, height, paint);
        int[] margins = renderer.getMargins();
        left = x + margins[1];
        bottom = y + height - margins[2];
        double xMax = renderer.getXAxisMax();
        double yMax = renderer.getYAxisMax();
        xMin = renderer.getXAxisMin();
        yMin = renderer.getYAxisMin();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                // Axis bounds that were set are still widened here to take in every point, whereas
                // the library keeps a set bound fixed and derives only unset bounds from the data.
                xMin = Math.min(xMin, series.getX(k));
                xMax = Math.max(xMax, series.getX(k));
                yMin = Math.min(yMin, series.getY(k));
                yMax = Math.max(yMax, series.getY(k));
            }
        }
        xScale = (float) ((width - margins[1] - margins[3]) / Math.max(xMax - xMin, 1e-9));
        yScale = (float) ((height - margins[0] - margins[2]) / Math.max(yMax - yMin, 1e-9));
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            paint.setColor(seriesRenderer.getColor());
            paint.setPathEffect(null);
            if (seriesRenderer instanceof XYSeriesRenderer
                    && ((XYSeriesRenderer) seriesRenderer).getStroke() == BasicStroke.DASHED) {
                paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
            }
            drawSeries(canvas, dataset.getSeriesAt(i), i, paint);
        }
        paint.setPathEffect(null);
    }

    protected void drawSeries(Canvas canvas, XYSeries series, int index, Paint paint) {
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        for (int k = 0; k < series.getItemCount(); k++) {
            float px = toX(series.getX(k));
            float py = toY(series.getY(k));
            canvas.drawCircle(px, py, renderer.getPointSize() / 2, paint);
            if (k > 0) {
                canvas.drawLine(toX(series.getX(k - 1)), toY(series.getY(k - 1)), px, py, paint);
            }
        }
    }

    protected float toX(double value) {
        return left + (float) (value - xMin) * xScale;
    }

    protected float toY(double value) {
        return bottom - (float) (value - yMin) * yScale;
    }
}
