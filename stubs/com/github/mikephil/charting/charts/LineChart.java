/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class LineChart extends BarLineChartBase {

    private float lineWidth = 1f;
    private float circleSize = 4f;
    private boolean drawFilled;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    @Override
    protected void drawSet(Canvas canvas, int setIndex, DataSet set) {
        Path line = new Path();
        float[] first = null, last = null;
        for (Entry e : set.getYVals()) {
            float[] p = position(setIndex, e);
            if (first == null) {
                first = p;
                line.moveTo(p[0], p[1]);
            } else {
                line.lineTo(p[0], p[1]);
            }
            last = p;
            canvas.drawCircle(p[0], p[1], circleSize, paint);
        }
        if (first == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        if (drawFilled) {
            line.lineTo(last[0], getHeight() - offsetBottom);
            line.lineTo(first[0], getHeight() - offsetBottom);
            line.close();
            paint.setAlpha(60);
            canvas.drawPath(line, paint);
            paint.setAlpha(255);
        }
    }
}
