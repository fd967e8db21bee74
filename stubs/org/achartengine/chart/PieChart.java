/*
 * Stand-in for AChartEngine 1.1.0, which no registry serves: only the members this app calls.
 * The model and renderer classes keep what they are given; GraphicalView draws the series.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** Draws one slice per category value, in the colour of the series renderer at the same index. */
public class PieChart extends AbstractChart {

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private int centerX;
    private int centerY;

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        drawBackground(renderer, canvas, x, y, width, height, paint);
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        float radius = Math.min(width, height) * 0.35f;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float angle = 0;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < series.getItemCount() && i < renderer.getSeriesRendererCount(); i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }
}
