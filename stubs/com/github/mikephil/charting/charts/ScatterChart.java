/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class ScatterChart extends BarLineChartBase {

    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE, CROSS }

    private ScatterShape[] shapes = {ScatterShape.SQUARE};
    private float shapeSize = 12f;

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScatterShapes(ScatterShape[] shapes) {
        this.shapes = shapes;
    }

    public void setScatterShapeSize(float shapeSize) {
        this.shapeSize = shapeSize;
    }

    @Override
    protected void drawSet(Canvas canvas, int setIndex, DataSet set) {
        float half = shapeSize / 2;
        for (Entry e : set.getYVals()) {
            float[] p = position(setIndex, e);
            if (shapes[setIndex % shapes.length] == ScatterShape.CIRCLE) {
                canvas.drawCircle(p[0], p[1], half, paint);
            } else {
                canvas.drawRect(p[0] - half, p[1] - half, p[0] + half, p[1] + half, paint);
            }
        }
    }
}
