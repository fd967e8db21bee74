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

/**
 * The drag flag is only stored and nothing here reads it, so this chart never pans under a finger,
 * unlike MPAndroidChart, where it turns on dragging; it also draws no grid lines or x labels,
 * which that library's bar and line charts draw.
 */
public abstract class BarLineChartBase extends Chart {

    protected boolean dragEnabled = true;
    protected boolean startAtZero = true;
    protected int yLegendCount = 6;
    protected int backgroundColor = 0xfff0f0f0;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setYLegendCount(int yLegendCount) {
        this.yLegendCount = yLegendCount;
    }

    public void setBarLineBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /** min y, max y and max x index of all entries. */
    private float[] bounds() {
        float min = startAtZero ? 0 : Float.MAX_VALUE, max = startAtZero ? 0 : -Float.MAX_VALUE, maxX = 1;
        for (DataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                maxX = Math.max(maxX, e.getXIndex());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (max == min) {
            max = min + 1;
        }
        maxX = Math.max(maxX, data.getXVals() == null ? 1 : data.getXVals().size() - 1);
        return new float[]{min, max, maxX};
    }

    @Override
    protected float[] position(int setIndex, Entry entry) {
        float[] b = bounds();
        float width = getWidth() - offsetLeft - offsetRight, height = getHeight() - offsetTop - offsetBottom;
        return new float[]{offsetLeft + entry.getXIndex() / b[2] * width,
                offsetTop + height - (entry.getVal() - b[0]) / (b[1] - b[0]) * height};
    }

    /** Draws one data set in its template colour. */
    protected abstract void drawSet(Canvas canvas, int setIndex, DataSet set);

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawRect(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom, paint);
        if (data != null) {
            float[] b = bounds();
            paint.setTextSize(20);
            for (int i = 0; i < yLegendCount; i++) {
                float value = b[0] + (b[1] - b[0]) * i / Math.max(1, yLegendCount - 1);
                paint.setColor(0xff000000);
                canvas.drawText(formatValue(value), 0, position(0, new Entry(value, 0))[1], paint);
            }
            for (int i = 0; i < data.getDataSets().size(); i++) {
                paint.setColor(colorTemplate.getColor(i));
                drawSet(canvas, i, data.getDataSets().get(i));
                if (drawYValues) {
                    for (Entry e : data.getDataSets().get(i).getYVals()) {
                        float[] p = position(i, e);
                        canvas.drawText(formatValue(e.getVal()), p[0], p[1] - 8, paint);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
