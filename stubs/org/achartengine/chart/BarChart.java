/*
 * Stand-in for AChartEngine 1.1.0, which no registry serves: only the members this app calls.
 * The model and renderer classes keep what they are given; GraphicalView draws the series.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Draws a bar from the x axis to each value; stacked bars of all series stand at the same x. */
public class BarChart extends XYChart {

    public enum Type {
        DEFAULT, STACKED
    }

    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    @Override
    protected void drawSeries(Canvas canvas, XYSeries series, int index, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        int count = type == Type.STACKED ? 1 : dataset.getSeriesCount();
        float slot = (toX(1) - toX(0)) / (1 + (float) renderer.getBarSpacing());
        float width = slot / count;
        for (int k = 0; k < series.getItemCount(); k++) {
            float start = toX(series.getX(k)) - slot / 2 + (type == Type.STACKED ? 0 : index * width);
            canvas.drawRect(start, toY(series.getY(k)), start + width, Math.min(toY(0), bottom), paint);
        }
    }
}
